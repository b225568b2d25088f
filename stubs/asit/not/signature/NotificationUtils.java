/* Stand-in for A-SIT's asit.not.signature.NotificationUtils: verifies a notification reconstructed from its printout.
   The signature value is over the Exclusive C14N form of
   <signedNotification><notification .../><signingTime>dd.MM.yyyy HH:mm:ss</signingTime></signedNotification>
   (SHA256withRSA); the signed notification then gets <signatureValue> (base64) appended. */
package asit.not.signature;

import asit.moa.client.verify.VerifyResult;
import asit.not.NotificationException;
import asit.not.config.storage.StoreConfiguration;
import asit.not.store.data.Template;
import asit.not.store.profile.StyleSheetProfile;

import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NotificationUtils {

    static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

    /** Extension of qualified certificates (RFC 3739 QCStatements). */
    private static final String QC_STATEMENTS = "1.3.6.1.5.5.7.1.3";

    /**
     * Checks <code>signatureValue</code> (base64, white space ignored) against the verification profile's certificate
     * over the element rebuilt from <code>notification</code> and <code>signingTime</code>. The certificate check
     * passes when that certificate was valid at the signing time.
     * The store, request, stylesheet profile/versions and attachments are not needed to rebuild the signed data.
     */
    public static VerifyResult verifyNotification(StoreConfiguration store, HttpServletRequest request,
            Template template, StyleSheetProfile styleSheetProfile, int sVersion, int tVersion,
            Element notification, String signingTime, String signatureValue, List attachments)
            throws NotificationException {
        X509Certificate certificate = template.getVerificationProfile().getCertificate();
        if (certificate == null) {
            throw new NotificationException("Das Zertifikat des Verifikationsprofils kann nicht gelesen werden.");
        }
        VerifyResult result = new VerifyResult();
        result.setCertificate(certificate);
        try {
            java.security.cert.X509Certificate cert = (java.security.cert.X509Certificate) CertificateFactory
                    .getInstance("X.509").generateCertificate(new ByteArrayInputStream(certificate.getEncoded()));
            result.setQualifiedCertificate(cert.getExtensionValue(QC_STATEMENTS) != null);

            Date time = parseSigningTime(signingTime);
            byte[] value = decode(signatureValue);
            boolean valid = false;
            if (time != null && value != null) {
                Element signed = createSignedNotification(notification.getOwnerDocument(), notification,
                        formatSigningTime(time));
                Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
                verifier.initVerify(cert.getPublicKey());
                verifier.update(canonicalize(signed));
                try {
                    valid = verifier.verify(value);
                } catch (SignatureException e) {
                    // a value that is no signature of this key (e.g. of the wrong length)
                }
            }
            result.setSignatureCheckCode(valid ? 0 : 1);
            result.setCertificateCheckCode(validAt(cert, time == null ? new Date() : time) ? 0 : 1);
        } catch (Exception e) {
            throw new NotificationException(e);
        }
        return result;
    }

    /** Whether the certificate was valid at the given time (the verification profile's certificate is trusted). */
    private static boolean validAt(java.security.cert.X509Certificate cert, Date time) {
        try {
            cert.checkValidity(time);
            return true;
        } catch (CertificateException e) {
            return false;
        }
    }

    static String formatSigningTime(Date time) {
        return timeFormat().format(time);
    }

    /** The typed-in signing time, null when missing or malformed. */
    private static Date parseSigningTime(String text) {
        if (text == null) {
            return null;
        }
        ParsePosition position = new ParsePosition(0);
        Date time = timeFormat().parse(text.trim(), position);
        return position.getIndex() == text.trim().length() ? time : null;
    }

    /** The typed-in base64 signature value (white space ignored), null when missing or malformed. */
    private static byte[] decode(String base64) {
        try {
            return base64 == null ? null : Base64.getMimeDecoder().decode(base64.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static SimpleDateFormat timeFormat() {
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("Europe/Vienna"));
        format.setLenient(false);
        return format;
    }

    /** <code>&lt;signedNotification></code> holding the notification and the signing time. */
    static Element createSignedNotification(Document doc, Element notification, String signingTime) {
        Element signed = doc.createElementNS(null, "signedNotification");
        signed.appendChild(notification);
        Element time = doc.createElementNS(null, "signingTime");
        time.appendChild(doc.createTextNode(signingTime));
        signed.appendChild(time);
        return signed;
    }

    /** Exclusive XML canonicalisation (without comments) of the element. */
    static byte[] canonicalize(Element element) throws Exception {
        CanonicalizationMethod c14n = XMLSignatureFactory.getInstance("DOM")
                .newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null);
        OctetStreamData data = (OctetStreamData) c14n.transform(
                new OctetStreamData(new ByteArrayInputStream(serialize(element))), null);
        return data.getOctetStream().readAllBytes();
    }

    /** The element as a UTF-8 XML document. */
    static byte[] serialize(Element element) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        t.transform(new DOMSource(element), new StreamResult(bos));
        return bos.toByteArray();
    }
}
