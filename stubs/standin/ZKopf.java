/* Stand-in for ZKopf, the directory of the electronic delivery services (HTTPS, GET ?gvZbPK=<vzbPK>): decrypts the
   encrypted delivery bPK with the ZU private key and answers <Success> when that bPK has a registered delivery account,
   else <Error>404</Error>. Registered bPKs: stubs/data/zkopf/accounts.txt; TLS key (CN=localhost): zkopf.p12. */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ZKopf {

    private static final String DIR = "stubs/data/zkopf/";

    /** The bPKs (context ZU) of the citizens registered with a delivery service. */
    public final Set<String> accounts = new HashSet<>();
    private final PrivateKey zuKey;
    private final HttpsServer server;

    public ZKopf(int port) throws Exception {
        for (String line : Files.readAllLines(Paths.get(DIR + "accounts.txt"))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                accounts.add(line.trim());
            }
        }
        zuKey = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Files.readAllBytes(Paths.get(DIR + "zu-private.der"))));
        char[] password = "srbtest".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(DIR + "zkopf.p12")) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/zk", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws java.io.IOException {
        String answer;
        try {
            String vzbPK = Hosts.parse(ex.getRequestURI().getRawQuery()).get("gvZbPK");
            Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
            rsa.init(Cipher.DECRYPT_MODE, zuKey);
            // "Ver:1::urn:publicid:gv.at:cdid+ZU::<bPK>::<date>"
            String[] parts = new String(rsa.doFinal(Base64.getMimeDecoder().decode(vzbPK)), StandardCharsets.UTF_8)
                    .split("::");
            if (parts.length != 4 || !parts[1].endsWith("+ZU")) {
                throw new IllegalArgumentException("no ZU bPK");
            }
            answer = accounts.contains(parts[2]) ? "<Success>Zustelldienst vorhanden</Success>" : "<Error>404</Error>";
        } catch (Exception e) {
            answer = "<Error>400</Error>";
        }
        Hosts.reply(ex, 200, "text/xml; charset=UTF-8", "<ZKopfResponse>" + answer + "</ZKopfResponse>");
    }
}
