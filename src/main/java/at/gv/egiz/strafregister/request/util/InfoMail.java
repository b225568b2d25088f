package at.gv.egiz.strafregister.request.util;

import asit.moa.client.deliver.address.Adressat;
import asit.moa.client.deliver.mail.MailDeliveryClient;

import at.gv.egiz.strafregister.data.EingangsDaten;

import org.apache.log4j.Logger;

/**
 * Senden von Info-Mails.
 */
public class InfoMail {

	private String smtpServer_;
	private String senderEMailAdress_;
	private String contentTemplate_;
	private String senderName_;
	public static final String REQUEST_ID = "REQUEST_ID";
	
	/**
	 * Liest die Konfiguration aus.
	 * 
	 * @param smtpserver Name des SMTP-Servers.
	 * @param senderName Name des Anzeigenamens des Informationsdienstes.
	 * @param senderemailaddress_ EMail-Adresse des Informationsdienstes.
	 * @param mailcontenttemplate Vorlage des Mailtextes; das "Keyword" REQUEST_ID wird
	 * durch die Eingangsnummer ersetzt, die Preambel (Sehr ...) wird dem Text vorangestellt.
	 */
	public InfoMail(String smtpserver, String senderName, String senderemailaddress_, String mailcontenttemplate) {
		this.smtpServer_ = smtpserver;
		this.senderEMailAdress_ = senderemailaddress_;
		this.contentTemplate_ = mailcontenttemplate;
		this.senderName_ = senderName;
	}

	/**
	 * Sendet Info-Mail an den Antragssteller.
	 */
	public void sendInfoMail(EingangsDaten edObject) {
    
		String receivedEMailAdress = null;
    String receivedGender = null;
    String receivedFamilyName = null;
    String receivedRequestID = null;

    /*
     * Aus zum Hibernate-Objekt konvertierten Daten lesen.
     */
		receivedEMailAdress = edObject.getEmail();
    receivedGender = edObject.getGeschlecht();
    receivedFamilyName = edObject.getFamilienname();
    receivedRequestID = edObject.getEingangsNummer();
    
    /*
     * Akad. Grad muss mit Leerzeichen nachfolgen.
     */
    String akademischerGrad = edObject.getAkademischerGrad();
    // "---" means no degree. Any other value gets a trailing space so that the degree and the
    // family name stay apart, e.g. "Dr." becomes "Dr. " in front of the name.
    if ("---".equals(akademischerGrad)) {
      akademischerGrad = "";
    } else {
      akademischerGrad += " ";
    }
    
    /*
     * Preambel konstruieren.
     */
    String mailpreambel = "Sehr geehrte/r AntragsstellerIn!";
    // Gender is compared case-insensitively. Any value other than male or female keeps the neutral
    // greeting.
    if (receivedGender.equalsIgnoreCase("male")) {
      mailpreambel = "Sehr geehrter Herr " + akademischerGrad + receivedFamilyName + "!";
    } else if (receivedGender.equalsIgnoreCase("female")) {
      mailpreambel = "Sehr geehrte Frau " + akademischerGrad + receivedFamilyName + "!";
    }
    
		// Delivery errors are only logged and never rethrown, so a failed mail does not reach the
		// caller.
		try {
			Adressat deliveryaddress = new Adressat();
			deliveryaddress.setAInternetAdress(receivedEMailAdress);
			MailDeliveryClient mailDeliveryClient = new MailDeliveryClient();

			mailDeliveryClient.setMailSubject("Strafregisterauszug - Ihr Antrag");

			mailDeliveryClient.setMailText(prepareMailContent(mailpreambel, receivedRequestID));
			
			mailDeliveryClient.setReceiver(deliveryaddress);
			mailDeliveryClient.sendRequest(smtpServer_);
			mailDeliveryClient.setMailSender(senderName_);
			mailDeliveryClient.setMailSenderAddress(senderEMailAdress_);
			mailDeliveryClient.deliver();
		} catch (Exception e) {
      e.printStackTrace();
			log_.error("Fehler beim Senden der Info-Mail.");
      log_.error(e);
		}
	}
  
  private String prepareMailContent(String preambel, String requestID) {
    // The preamble stands on its own line above the template text.
    String toreturn = preambel + "\n";
    // replaceAll replaces every occurrence and reads REQUEST_ID as a regex and requestID as a
    // replacement string, so "$" or "\" in requestID would be interpreted. Example: "Nr.
    // REQUEST_ID" with "SRB123" gives "Nr. SRB123".
    toreturn += contentTemplate_.replaceAll(REQUEST_ID, requestID);
    return toreturn;
  }

  private static Logger log_ = Logger.getLogger(InfoMail.class);
}
