/* Stand-in for IAIK's ECC provider iaik.security.ecc.provider.ECCProvider: elliptic curves come from the JDK
   (SunEC); adding the provider checks that the JDK offers them. */
package iaik.security.ecc.provider;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;

public class ECCProvider {

    /** Makes sure EC keys and ECDSA signatures are available (from the JDK). */
    public static void addAsProvider() throws NoSuchAlgorithmException {
        // Only checks availability and adds nothing to java.security.Security, unlike IAIK's,
        // which installs its ECC provider.
        KeyFactory.getInstance("EC");
        Signature.getInstance("SHA256withECDSA");
    }
}
