/* Stand-in for IAIK's iaik.security.rsa.RSAPublicKey: an RSA public key read from its X.509 encoding by the JDK. */
package iaik.security.rsa;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

/**
 * Only the X.509-encoded form can build a key in this stub; the IAIK class also has a constructor
 * that takes the modulus and the public exponent.
 */
public class RSAPublicKey implements java.security.interfaces.RSAPublicKey {

    private static final long serialVersionUID = 1L;

    private final java.security.interfaces.RSAPublicKey key;

    /** @param x509Encoded the key's SubjectPublicKeyInfo (DER) */
    public RSAPublicKey(byte[] x509Encoded) throws InvalidKeyException {
        try {
            key = (java.security.interfaces.RSAPublicKey) KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(x509Encoded));
        } catch (GeneralSecurityException e) {
            throw new InvalidKeyException("No X.509 encoded RSA public key", e);
        }
    }

    public BigInteger getModulus() {
        return key.getModulus();
    }

    public BigInteger getPublicExponent() {
        return key.getPublicExponent();
    }

    public String getAlgorithm() {
        return key.getAlgorithm();
    }

    public String getFormat() {
        return key.getFormat();
    }

    public byte[] getEncoded() {
        return key.getEncoded();
    }
}
