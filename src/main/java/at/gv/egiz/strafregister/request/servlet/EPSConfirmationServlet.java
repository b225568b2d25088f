/*
 * Receives payment confirmations that the EPS handler posts, either as URL-encoded form fields or
 * as a multipart upload, and takes from them the confirmation, its token and a hex HMAC. These are
 * checked through EPSResponse with the configured "eps.hmac.key". The remittance identifier must
 * start with "SRB" and name a stored request that has no confirmation yet. Status and raw
 * confirmation are then written to that record via Hibernate, and the handler gets an XML <OK/> or
 * <NOK/> back.
 */
package at.gv.egiz.strafregister.request.servlet;

import at.gv.egiz.strafregister.SRBException;
import at.gv.egiz.strafregister.config.SRBConfiguration;
import at.gv.egiz.strafregister.data.EingangsDaten;
import at.gv.egiz.strafregister.request.eps.EPSResponse;
import at.gv.egiz.strafregister.util.DatabaseUtil;
import at.gv.egiz.strafregister.util.HibernateUtil;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.log4j.Logger;

/**
 * Hier werden die Bestaetigungen des EPS-Handlers gespeichert.
 */
public class EPSConfirmationServlet extends HttpServlet {
  
  /**
   * GET requests take the same path as POST, so the handler may use either method.
   */
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    doPost(request, response);
  }
  
  /**
   * Platziert die Bezahlungsinformation in der DB zu der entsprechenden Eingangsnummer.
   */
  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    log_.debug("Erhalte Zahlungsbestaetigung.");
		String paymentconfirmation = null;
		String paymentconfirmationtoken = null;
		String hmac_hex = null;
		String contentType = request.getContentType();

		// indexOf rather than equals lets a content type with extra attributes such as a charset
		// still match; any other or missing type goes to the multipart parser.
		if ((contentType != null) && (contentType.indexOf("application/x-www-form-urlencoded") != -1)) {
      // Get Parameters
			paymentconfirmation = request.getParameter("paymentconfirmation"); 
			paymentconfirmationtoken = request.getParameter("paymentconfirmationtoken"); 
			hmac_hex = request.getParameter("hmac_hex");
		} else {
			DiskFileUpload upload = new DiskFileUpload();
			List /* FileItem */ items = null;
      // Get Parameters.
			try {				
				items = upload.parseRequest(request);
			} catch (Exception e) {
        // TODO gute Fehlermeldung
				e.printStackTrace();
        // An unparsable body answers <NOK/> at once; without the return the loop below would run
        // on a null list.
        sendResponse(response, false);
        return;
			}

			for (int i = 0; i < items.size(); i++) {
				FileItem fi = (FileItem) items.get(i);
				if ("paymentconfirmation".equals(fi.getFieldName())) {
					// Field bytes are turned into text with the platform default charset.
					paymentconfirmation = new String(fi.get());
				}
				if ("paymentconfirmationtoken".equals(fi.getFieldName())) {
					paymentconfirmationtoken = new String(fi.get());
					System.out.println("confirmservice: " + paymentconfirmationtoken);
				}
				if ("hmac_hex".equals(fi.getFieldName())) {
					hmac_hex = new String(fi.get());
					System.out.println("confirmservice: " + hmac_hex);
				}
			}
			
			// A multipart body lacking any of the three fields is refused with <NOK/> before any
			// HMAC check.
			if ((paymentconfirmation == null) || (paymentconfirmationtoken == null) || (hmac_hex == null)) {
        // TODO NOK nur bei lokalen Fehlern?
        log_.info("Es muessen alle 3 Parameter vorhanden sein.");
        sendResponse(response, false);
        return;
      }
			
		} // Content-type

		log_.debug("Check Bank Confirmation.");
    
    // Check EPS Response.
    try {
      // Check HMAC
      EPSResponse response_ = new EPSResponse(paymentconfirmation, paymentconfirmationtoken, hmac_hex, SRBConfiguration.getRequestConfiguration("eps.hmac.key"));
      String requestNr = response_.getRemittanceIdentifier();
      
      EingangsDaten edObject = null;
      
      // The identifier must carry the "SRB" prefix; null or any other value throws, which the
      // catch below turns into <NOK/>.
      if (requestNr == null || !requestNr.startsWith("SRB")) {
        log_.info("Fehlerhafte Antwort von EPS-Handler!");
        throw new SRBException("Fehlerhafte Antwort von EPS-Handler fuer " + requestNr);
      } else {
        log_.debug("Checking Payment-Confirmation for " + requestNr);
      }
      
      edObject = DatabaseUtil.getEingangsDatenByEingangsNummer(requestNr);
      
      // An unknown request or one that already holds confirmation data is refused, so a record is
      // written at most once even if the handler resends.
      if (edObject == null) {
        throw new SRBException("Die erhaltene Zahlungsbestätigung (für " + requestNr + ") kann keinem Antrag zugeordnet werden!");
      } else if (edObject.getPaymentConfirmationData() != null) {
        throw new SRBException("Für diesen Antrag (" + requestNr + ") liegt bereits eine Bezahlung vor!");
      }
      
      // OK, VOK and NOK are each stored as status along with the confirmation bytes; any other
      // status code writes nothing yet still answers <OK/>.
      if ("OK".equals(response_.getStatusCode())) {
        edObject.setPaymentStatus("OK");
        edObject.setPaymentConfirmationData(paymentconfirmation.getBytes());
        HibernateUtil.update(edObject);
        log_.info(requestNr + ": Bezahlungsinformationen abgelegt; Status " + "OK");
      } else if ("VOK".equals(response_.getStatusCode())) {
        edObject.setPaymentStatus("VOK");
        edObject.setPaymentConfirmationData(paymentconfirmation.getBytes());
        HibernateUtil.update(edObject);
        log_.info(requestNr + ": Bezahlungsinformationen abgelegt; Status " + "VOK");
      } else if ("NOK".equals(response_.getStatusCode())) {
        edObject.setPaymentStatus("NOK");
        edObject.setPaymentConfirmationData(paymentconfirmation.getBytes());
        HibernateUtil.update(edObject);
        log_.info(requestNr + ": Bezahlungsinformationen abgelegt; Status " + "NOK");
      }
      
    } catch (Exception e) {
      // TODO gute Fehlermeldung
      e.printStackTrace();
      // Every failure in the check, lookup or update is logged and answered with <NOK/>.
      log_.info(e.getMessage());
      sendResponse(response, false);
      return;
    }

    sendResponse(response, true);
	} // doPost.
  
  /**
   * Sendet die Antwort an EPS.
   */
  protected void sendResponse(HttpServletResponse response, boolean ok) throws IOException {
    // For ok=true the body is the XML declaration directly followed by <OK/>, e.g. <?xml
    // version="1.0" encoding="UTF-8"?><OK/>; otherwise it ends in <NOK/>.
    String retStr = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    retStr += ok ? "<OK/>" : "<NOK/>";
    log_.debug("Antwort an EPS Handler: " + retStr);
    
    response.setContentType("text/xml");
    // Length and payload both come from getBytes() with the same default charset, so the declared
    // length matches the bytes written.
    response.setContentLength(retStr.getBytes().length);
    response.getOutputStream().write(retStr.getBytes());
    response.getOutputStream().flush();
  }
  
  static Logger log_ = Logger.getLogger(EPSConfirmationServlet.class);

}
