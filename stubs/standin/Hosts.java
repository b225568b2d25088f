/* Launcher of the stand-in hosts of the citizens' request, on the ports srb_config.xml and slrequests_11.properties
   name: BKU (citizen card environment, 3495), ZKopf (HTTPS, 8443), EPS bank (8090), mail server (GreenMail: SMTP 3025,
   POP3 3110 with login = password = the recipient's address). Run from the project root:
   mvn exec:java@hosts [-Dexec.args=<application URL>] (default http://localhost:8080/srb).
   Tests start them in-process with start(). */
package standin;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Hosts {

    public Bku bku;
    public ZKopf zkopf;
    public EpsBank bank;
    public GreenMail smtp;

    /** Starts all hosts; appBase is the application's URL (the bank sends the browser back there). */
    public static Hosts start(String appBase) throws Exception {
        Hosts hosts = new Hosts();
        try {
            hosts.smtp = new GreenMail(new ServerSetup[] { new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
                    new ServerSetup(3110, "127.0.0.1", ServerSetup.PROTOCOL_POP3) });
            hosts.smtp.start();
            hosts.bku = new Bku(3495, "stubs/data/bku/citizen.properties");
            hosts.zkopf = new ZKopf(8443);
            hosts.bank = new EpsBank(8090, appBase);
        } catch (Exception e) {
            hosts.stop();
            throw e;
        }
        return hosts;
    }

    public void stop() {
        if (bank != null) bank.stop();
        if (zkopf != null) zkopf.stop();
        if (bku != null) bku.stop();
        if (smtp != null) smtp.stop();
    }

    public static void main(String[] args) throws Exception {
        String appBase = args.length > 0 ? args[0] : "http://localhost:8080/srb";
        start(appBase);
        System.out.println("Stand-in hosts for " + appBase + ": BKU http://localhost:3495/http-security-layer-request,"
                + " ZKopf https://localhost:8443/zk, EPS bank http://localhost:8090/eps/pay,"
                + " SMTP 127.0.0.1:3025, POP3 127.0.0.1:3110");
    }

    /** Fields of an application/x-www-form-urlencoded text (UTF-8). */
    static Map<String, String> parse(String form) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&")) {
            int eq = pair.indexOf('=');
            fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    static String encode(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> f : fields.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(f.getKey(), StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(f.getValue(), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    static void reply(HttpExchange ex, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
