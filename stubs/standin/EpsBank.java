/* Stand-in for the EPS payment bank (e-payment standard; billing): /eps/pay takes the payment token and its HMAC,
   checks the HMAC and shows the amount; /eps/confirm answers paid (OK) only on the payer's explicit "pay" action,
   else not paid (NOK), posts the confirmation to the application's EPSConfirmationServlet and sends the browser to
   RequestEditor.do?action=finalize. HMAC key: stubs/data/eps/bank.properties (shared with the application). */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.Base64;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public class EpsBank {

    private final String appBase;
    private final byte[] key;
    private final HttpServer server;

    /** @param appBase the application's URL, e.g. http://localhost:8080/srb */
    public EpsBank(int port, String appBase) throws Exception {
        this.appBase = appBase;
        Properties settings = new Properties();
        try (Reader in = new FileReader("stubs/data/eps/bank.properties", StandardCharsets.UTF_8)) {
            settings.load(in);
        }
        key = settings.getProperty("hmac.key").getBytes(StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/eps/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws java.io.IOException {
        try {
            Map<String, String> in = Hosts.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String token = in.get("paymenttoken");
            if (token == null || in.get("hmac_hex") == null || !MessageDigest.isEqual(
                    hmac(token).getBytes(), in.get("hmac_hex").trim().toLowerCase().getBytes())) {
                Hosts.reply(ex, 400, "text/html; charset=UTF-8", page("Zahlungsauftrag ung&uuml;ltig (HMAC)", ""));
                return;
            }
            Element t = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(Base64.getMimeDecoder().decode(token))).getDocumentElement();
            String number = text(t, "RemittanceIdentifier"), amount = text(t, "Amount"), currency = text(t, "Currency");
            if (ex.getRequestURI().getPath().endsWith("/pay")) {
                Hosts.reply(ex, 200, "text/html; charset=UTF-8", page("Bezahlung " + Bku.esc(number),
                        "<p>Betrag: " + Bku.esc(amount + " " + currency) + "</p><form method=\"post\" action=\"confirm\">"
                        + "<input type=\"hidden\" name=\"paymenttoken\" value=\"" + Bku.esc(token) + "\"/>"
                        + "<input type=\"hidden\" name=\"hmac_hex\" value=\"" + Bku.esc(in.get("hmac_hex")) + "\"/>"
                        + "<input type=\"submit\" name=\"pay\" value=\"Bezahlen\"/> <input type=\"submit\" value=\"Abbrechen\"/>"
                        + "</form>"));
                return;
            }
            if (!ex.getRequestURI().getPath().endsWith("/confirm")) {
                Hosts.reply(ex, 404, "text/plain", "not found");
                return;
            }
            String status = in.containsKey("pay") ? "OK" : "NOK";
            String confirmation = Base64.getEncoder().encodeToString(("<EPSConfirmation><RemittanceIdentifier>"
                    + Bku.esc(number) + "</RemittanceIdentifier><StatusCode>" + status + "</StatusCode><BankId>"
                    + Bku.esc(text(t, "BankId")) + "</BankId><Amount>" + Bku.esc(amount) + "</Amount><Currency>"
                    + Bku.esc(currency) + "</Currency><PaymentReferenceIdentifier>" + UUID.randomUUID()
                    + "</PaymentReferenceIdentifier><Timestamp>" + Instant.now() + "</Timestamp></EPSConfirmation>")
                    .getBytes(StandardCharsets.UTF_8));
            Map<String, String> post = new LinkedHashMap<>();
            post.put("paymentconfirmation", confirmation);
            post.put("paymentconfirmationtoken", token);
            post.put("hmac_hex", hmac(confirmation + "." + token));
            HttpResponse<String> r = HttpClient.newHttpClient().send(
                    HttpRequest.newBuilder(URI.create(appBase + "/EPSConfirmationServlet"))
                            .header("Content-Type", "application/x-www-form-urlencoded")
                            .POST(HttpRequest.BodyPublishers.ofString(Hosts.encode(post))).build(),
                    HttpResponse.BodyHandlers.ofString());
            System.out.println("EPS bank: " + number + " " + status + ", application answered " + r.body());
            ex.getResponseHeaders().set("Location", appBase + "/RequestEditor.do?action=finalize&session="
                    + URLEncoder.encode(number, "UTF-8") + "&appid=" + URLEncoder.encode(text(t, "ProcedureId"), "UTF-8")
                    + "&eps2details=" + status);
            ex.sendResponseHeaders(302, -1);
            ex.close();
        } catch (Exception e) {
            e.printStackTrace();
            Hosts.reply(ex, 500, "text/plain; charset=UTF-8", "EPS bank: " + e);
        }
    }

    private String hmac(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return HexFormat.of().formatHex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    private static String text(Element e, String name) {
        return e.getElementsByTagName(name).item(0).getTextContent().trim();
    }

    private static String page(String title, String body) {
        return "<html><head><title>EPS-Bank</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }
}
