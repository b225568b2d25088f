/*
 * Runs two command-line programs inside the test JVM, from the project root so that their relative
 * paths resolve. One checks that the test data generator leaves exactly 100 open entries, both in
 * the database and on the list page. The other captures the standard output of the Test main,
 * decrypts the long base64 value it prints with a private key from the stubs, and checks the start
 * of the plaintext.
 */
package at.gv.egiz.strafregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.gv.egiz.strafregister.util.CreateTestData;
import at.gv.egiz.strafregister.util.DatabaseUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

import org.junit.Test;

/** The two mains, run from the project root. */
public class MainsTest extends WebAppTestBase {

    @Test
    public void createTestDataLeavesHundredOpenEntries() throws Exception {
        CreateTestData.main(new String[0]);
        assertEquals(100, DatabaseUtil.getEntriesCount(0));
        assertTrue(get("AntragEditor.do?action=show&filter=0").contains("Offen (100)"));
    }

    @Test
    public void testPrintsEncryptedZuBpk() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Output is captured here and restored in finally, so a failing main does not leave
        // System.out redirected.
        System.setOut(new PrintStream(bos, true, "UTF-8"));
        try {
            at.gv.egiz.strafregister.request.servlet.Test.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Keeps only the first run of 100 or more base64 characters plus padding, dropping all
        // surrounding text.
        String printed = bos.toString("UTF-8").replaceAll("(?s).*?([A-Za-z0-9+/]{100,}=*).*", "$1");
        // The padding scheme and provider must match how the value was encrypted, or decryption
        // fails.
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding", "SunJCE");
        rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Files.readAllBytes(Paths.get("stubs/data/zkopf/zu-private.der")))));
        String plain = new String(rsa.doFinal(Base64.getDecoder().decode(printed)), "UTF-8");
        assertTrue(plain, plain.startsWith("Ver:1::urn:publicid:gv.at:cdid+ZU::"));
    }
}
