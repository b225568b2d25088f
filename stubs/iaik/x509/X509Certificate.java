/* Stand-in for IAIK's iaik.x509.X509Certificate: wraps the JDK certificate. */
package iaik.x509;

import iaik.asn1.structures.Name;
import iaik.security.ecc.ecdsa.ECPublicKey;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

/**
 * Unlike the IAIK class, which extends java.security.cert.X509Certificate, this stub only wraps a
 * JDK certificate, so it cannot be passed where a JDK certificate is expected.
 */
public class X509Certificate {

    private final java.security.cert.X509Certificate certificate;

    /** Reads a DER or PEM encoded certificate. */
    public X509Certificate(InputStream in) throws CertificateException {
        certificate = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(in);
    }

    public X509Certificate(byte[] encoded) throws CertificateException {
        this(new ByteArrayInputStream(encoded));
    }

    /** The subject's key; EC keys as IAIK {@link ECPublicKey}s, as the IAIK toolkit gives them. */
    public PublicKey getPublicKey() {
        PublicKey key = certificate.getPublicKey();
        if (key instanceof java.security.interfaces.ECPublicKey) {
            return new ECPublicKey((java.security.interfaces.ECPublicKey) key);
        }
        return key;
    }

    public Name getSubjectDN() {
        return new Name(certificate.getSubjectX500Principal());
    }

    public Name getIssuerDN() {
        return new Name(certificate.getIssuerX500Principal());
    }

    public BigInteger getSerialNumber() {
        return certificate.getSerialNumber();
    }

    public byte[] getEncoded() throws CertificateEncodingException {
        return certificate.getEncoded();
    }
}
