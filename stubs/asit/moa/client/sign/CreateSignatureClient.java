/* Stand-in for the MOA-SS client asit.moa.client.sign.CreateSignatureClient: signs with the key of a key group,
   i.e. the key with alias <keygroup> in the keystore <folder>/<keygroup>.p12, whose password is the property
   "password" of <folder>/<keygroup>.properties (<folder> = the default address). */
package asit.moa.client.sign;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Properties;

public class CreateSignatureClient {

    private String folder;
    private String keyIdentifier;

    public void setDefaultAddress(String folder) {
        this.folder = folder;
    }

    public void setKeyIdentifier(String keyIdentifier) {
        this.keyIdentifier = keyIdentifier;
    }

    /** The SHA256withRSA signature value of <code>data</code>. */
    public byte[] sign(byte[] data) throws IOException, GeneralSecurityException {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(new File(folder, keyIdentifier + ".properties"))) {
            settings.load(in);
        }
        char[] password = settings.getProperty("password", "").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(folder, keyIdentifier + ".p12"))) {
            keyStore.load(in, password);
        }
        PrivateKey key = (PrivateKey) keyStore.getKey(keyIdentifier, password);
        if (key == null) {
            throw new KeyStoreException("Key group " + keyIdentifier + " has no key.");
        }
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(key);
        signature.update(data);
        return signature.sign();
    }
}
