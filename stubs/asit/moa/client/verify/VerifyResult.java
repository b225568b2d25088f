/* Stand-in for the MOA-SP client's asit.moa.client.verify.VerifyResult: outcome of a signature verification.
   Subject, issuer and serial number are those of the signer certificate. */
package asit.moa.client.verify;

import iaik.asn1.structures.Name;
import iaik.x509.X509Certificate;

import java.math.BigInteger;

public class VerifyResult {

    private int signatureCheckCode;
    private int certificateCheckCode;
    private X509Certificate certificate;
    private boolean qualifiedCertificate;

    /** 0 when the signature value and references are valid, else 1. */
    public int getSignatureCheckCode() {
        return signatureCheckCode;
    }

    public void setSignatureCheckCode(int signatureCheckCode) {
        this.signatureCheckCode = signatureCheckCode;
    }

    /** 0 when the signer certificate is in the trust profile, else 1. */
    public int getCertificateCheckCode() {
        return certificateCheckCode;
    }

    public void setCertificateCheckCode(int certificateCheckCode) {
        this.certificateCheckCode = certificateCheckCode;
    }

    /** The signer certificate. */
    public X509Certificate getCertificate() {
        return certificate;
    }

    public void setCertificate(X509Certificate certificate) {
        this.certificate = certificate;
    }

    public boolean isQualifiedCertificate() {
        return qualifiedCertificate;
    }

    public void setQualifiedCertificate(boolean qualifiedCertificate) {
        this.qualifiedCertificate = qualifiedCertificate;
    }

    public Name getSubjectName() {
        return certificate.getSubjectDN();
    }

    public Name getIssuerName() {
        return certificate.getIssuerDN();
    }

    /** The serial number of the signer certificate (with the issuer name it identifies the certificate). */
    public BigInteger getIssuerSerial() {
        return certificate.getSerialNumber();
    }
}
