/* Stand-in for IAIK's iaik.security.ecc.ecdsa.ECPublicKey: wraps the JDK's EC public key. */
package iaik.security.ecc.ecdsa;

import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;

public class ECPublicKey implements java.security.interfaces.ECPublicKey {

    private static final long serialVersionUID = 1L;

    private final java.security.interfaces.ECPublicKey key;

    public ECPublicKey(java.security.interfaces.ECPublicKey key) {
        this.key = key;
    }

    public ECPoint getW() {
        return key.getW();
    }

    public ECParameterSpec getParams() {
        return key.getParams();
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

    /** Same point on the same curve. */
    public boolean equals(Object other) {
        if (!(other instanceof java.security.interfaces.ECPublicKey)) {
            return false;
        }
        java.security.interfaces.ECPublicKey o = (java.security.interfaces.ECPublicKey) other;
        return getW().equals(o.getW()) && getParams().getCurve().equals(o.getParams().getCurve());
    }

    public int hashCode() {
        return getW().hashCode();
    }
}
