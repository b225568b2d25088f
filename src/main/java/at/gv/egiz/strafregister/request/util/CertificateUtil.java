package at.gv.egiz.strafregister.request.util;

import at.gv.egiz.strafregister.request.data.RequestFormBean;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Name;
import iaik.x509.X509Certificate;

/**
 * Hilfsklasse zur Überprüfung von Stammdaten/Zertifikaten.
 */
public class CertificateUtil {

  /**
   * Prüft, ob im Zertifikat Attribute des Benutzers stehen, die im Formular nicht gesetzt sind.
   * Z.B. akademischer Grad.
   */
  public static void checkCertificate(X509Certificate cert, RequestFormBean formObject) {
    // The form's degree is overwritten only when the certificate has a title RDN; otherwise the
    // form value is kept.
    if (getATrustAcademicDegree(cert) != null) formObject.setFormSubjectAcademicDegree_(getATrustAcademicDegree(cert));
    // weitere Elemente nach Bedarf..
  }
  
  private static String getATrustAcademicDegree(X509Certificate userCertificate) {
    // The cast requires the subject DN to be an IAIK Name; any other Principal type throws
    // ClassCastException.
    Name subjectDN = (Name) userCertificate.getSubjectDN();
    return subjectDN.getRDN(ObjectID.title);
  }
  
  public static void main(String[] args) {
    // for testing only.
    
  }

}
