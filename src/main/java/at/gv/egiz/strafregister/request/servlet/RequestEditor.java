/*
 * Runs a multi-step online application for a register certificate inside one Struts dispatch
 * action, where a request parameter picks the step method. The init step asks the citizen card
 * software (BKU) for the identity link, and proveidl verifies it and derives sector identifiers.
 * proveidl keeps a RequestFormBean in the session under "storedRequest" and answers with a
 * read-certificate request whose DataURL leads to provecert. provecert checks the signing
 * certificate and shows the form, and signform builds a signature request from the validated
 * input. verifysignedform verifies the signed form, stores the intake record and prepares payment,
 * and finalize checks the payment callback and releases the record. SRBException failures become
 * an ErrorFormBean forwarded to "error", with a link back to init.
 */
package at.gv.egiz.strafregister.request.servlet;

import asit.framework.xml.IdentityLink;
import asit.moa.client.verify.VerifyResult;
import asit.moa.client.verify.VerifySignatureClient;

import at.gv.egiz.strafregister.SRBException;
import at.gv.egiz.strafregister.config.SRBConfiguration;
import at.gv.egiz.strafregister.data.EingangsDaten;
import at.gv.egiz.strafregister.not.store.profile.VerificationProfileImpl;
import at.gv.egiz.strafregister.request.data.EPSBean;
import at.gv.egiz.strafregister.request.data.ErrorFormBean;
import at.gv.egiz.strafregister.request.data.RequestFormBean;
import at.gv.egiz.strafregister.request.data.ResultSLFormBean;
import at.gv.egiz.strafregister.request.eps.EPSClientException;
import at.gv.egiz.strafregister.request.eps.EPSRequest;
import at.gv.egiz.strafregister.request.util.CertificateUtil;
import at.gv.egiz.strafregister.request.util.Constants;
import at.gv.egiz.strafregister.request.util.InfoMail;
import at.gv.egiz.strafregister.request.util.RequestUtil;
import at.gv.egiz.strafregister.request.util.ZKopfClient;
import at.gv.egiz.strafregister.util.BpkUtil;
import at.gv.egiz.strafregister.util.DatabaseUtil;
import at.gv.egiz.strafregister.util.EingangsDatenParser;
import at.gv.egiz.strafregister.util.HibernateUtil;
import at.gv.egiz.strafregister.util.StrutsUtils;
import at.gv.egovernment.moa.util.DOMUtils;

import iaik.x509.X509Certificate;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.actions.DispatchAction;
import org.w3c.dom.Document;

/**
 * Implementation of <strong>DispatchAction </strong> that handles the
 * individual steps of the application process in the same Struts action,
 * selected by the value of a parameter in the request.
 */
public class RequestEditor extends DispatchAction {
	private static Logger log_ = Logger.getLogger(RequestEditor.class);
	
	/**
	 * Texts shown to the user for the certificate check codes returned by signature verification.
	 * They are read only through ERROR_MESSAGES. Code 0 is never looked up, because the lookup
	 * runs only when the certificate code is non-zero.
	 */
	private static String MESSAGE_0 = "Eine formal korrekte Zertifikatskette vom Signatorzertifikat zu einem vertrauenswürdigen Wurzelzertifikat konnte konstruiert werden. Jedes Zertifikat dieser Kette ist zum in der Anfrage angegebenen Prüfzeitpunkt gültig."; 
	private static String MESSAGE_1 = "Es konnte keine formal korrekte Zertifikatskette vom Signatorzertifikat zu einem vertrauenswürdigen Wurzelzertifikat konstruiert werden.";
	private static String MESSAGE_2 = "Eine formal korrekte Zertifikatskette vom Signatorzertifikat zu einem vertrauenswürdigen Wurzelzertifikat konnte konstruiert werden. Für zumindest ein Zertifikat dieser Kette fällt der Prüfzeitpunkt nicht in das Gültigkeitsintervall.";
	private static String MESSAGE_3 = "Eine formal korrekte Zertifikatskette vom Signatorzertifikat zu einem vertrauenswürdigen Wurzelzertifikat konnte konstruiert werden. Für alle Zertifikate dieser Kette fällt der Prüfzeitpunkt in das jeweilige Gültigkeitsintervall. Für zumindest ein Zertifikat konnte der Zertifikatstatus nicht festgestellt werden.";
	private static String MESSAGE_4 = "Eine formal korrekte Zertifikatskette vom Signatorzertifikat zu einem vertrauenswürdigen Wurzelzertifikat konnte konstruiert werden. Für alle Zertifikate dieser Kette fällt der Prüfzeitpunkt in das jeweilige Gültigkeitsintervall. Zumindest ein Zertifikat ist zum Prüfzeitpunkt widerrufen.";
	private static String MESSAGE_5 = "Eine formal korrekte Zertifikatskette vom Signatorzertifikat zu einem vertrauenswürdigen Wurzelzertifikat konnte konstruiert werden. Für alle Zertifikate dieser Kette fällt der Prüfzeitpunkt in das jeweilige Gültigkeitsintervall. Kein Zertifikat dieser Kette ist zum Prüfzeitpunkt widerrufen. Zumindest ein Zertifikat ist zum Prüfzeitpunkt gesperrt.";
	/**
	 * Code 99 is the case where the certificate was not checked because the signature check itself
	 * failed, so it can appear alongside the signature error text.
	 */
	private static String MESSAGE_99 ="Die Prüfung der Signaturprüfdaten wurde nicht durchgeführt, da bei der Prüfung der Gültigkeit der Signatur ein Fehler aufgetreten ist.";
	/**
	 * Maps Integer check codes to message texts. Lookups use a new Integer, which matches by
	 * equals. A code that is not in the table yields null, and callers fall back to a generic
	 * certificate error text.
	 */
	private static Hashtable ERROR_MESSAGES = new Hashtable();
	
	static {
	  // Filled once when the class loads, before any request is dispatched. Every dispatch method
	  // reads the table and none writes to it.
	  ERROR_MESSAGES.put(new Integer(0), MESSAGE_0);
	  ERROR_MESSAGES.put(new Integer(1), MESSAGE_1);
	  ERROR_MESSAGES.put(new Integer(2), MESSAGE_2);
	  ERROR_MESSAGES.put(new Integer(3), MESSAGE_3);
	  ERROR_MESSAGES.put(new Integer(4), MESSAGE_4);
	  ERROR_MESSAGES.put(new Integer(5), MESSAGE_5);
	  ERROR_MESSAGES.put(new Integer(99), MESSAGE_99);
	}
	
	/**
	 * Writes a minimal HTML page containing the application version straight to the response. It
	 * returns null so Struts does not forward anywhere after the body is written.
	 */
	public ActionForward version(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response) throws ServletException, IOException {
		response.setHeader("Content-type","text/html");
		String ret = "<html><head><title>Version</title></head><body>" + at.gv.egiz.strafregister.Constants.VERSION + "</body></html>";
		// The bytes come from the platform default charset, not from a charset declared in the
		// header.
		response.getOutputStream().write(ret.getBytes());
		return null;
	}
	
	/**
	 * Step 1: prepares the page that sends the identity-link read request to the BKU and lets the
	 * user choose a BKU. Nothing is stored in the session here.
	 */
	public ActionForward init(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response) throws ServletException, IOException {
		
		log_.debug("Antragssystem: init");
		// The request texts and BKU URLs come from the "slrequests" bundle. The second argument
		// picks which variant of that bundle is loaded.
		ResourceBundle slrequests = ResourceBundle.getBundle("slrequests",Constants.VERSION_1_1);
		String sessionId = RequestUtil.getSessionId(request);
		log_.debug("Session-Id: "+sessionId);
		// Builds the bean from the read request, the absolute RequestEditor.do URL and the session
		// id. The last argument names "proveidl" as the step the BKU response is sent to.
		ResultSLFormBean resultBean = new ResultSLFormBean(
				slrequests.getString("request.infobox.read.identitylink"),
				request.getScheme()+"://"+request.getServerName()+":"+request.getServerPort()+request.getContextPath()+"/RequestEditor.do",
				sessionId,
				"proveidl");
		// The server URL excludes the context path, while the data URL passed above includes it.
		resultBean.setServerurl(request.getScheme()+"://"+request.getServerName()+":"+request.getServerPort());
		resultBean.setBkuurla1(slrequests.getString("bku.url.a1"));
		resultBean.setBkuurlsmartcard(slrequests.getString("bku.url.smartcard"));
		resultBean.setTitel("Ausstellung einer Strafregisterbescheinigung - Schritt 1: Auslesen der Bürgerkarte");
		resultBean.setMessage("Wählen Sie Ihre Bürgerkarte.");
		
		// Store form bean as attribute
		request.setAttribute("resultBean", resultBean);
		return (mapping.findForward("init"));
	}
	
	/**
	 * Step 2: receives the BKU's identity link as the XMLResponse parameter, verifies it and
	 * prepares the session bean. The outer try turns any SRBException into the error page. The
	 * inner try rethrows SRBException unchanged and wraps every other exception in one generic
	 * SRBException, so every failure ends on the error page.
	 */
	public ActionForward proveidl(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)
			throws ServletException, IOException {
		log_.debug("Antragssystem: prove_idl.");
		try {
		IdentityLink retrievedIDL = null;
		try {
			log_.debug("New form object");
            RequestFormBean formObject = new RequestFormBean();
            // A missing XMLResponse parameter, or a request without a character encoding, raises a
            // NullPointerException here. The generic catch turns it into the fixed "cannot verify"
            // message.
            retrievedIDL = RequestUtil.createIdentityLink(request.getParameter("XMLResponse").getBytes(request.getCharacterEncoding()));
			log_.debug("Identitylink created.");
            String selectedBKU = request.getParameter("selectedbku_");
			log_.debug("SelectedBKU: " + selectedBKU);
			// VERIFY
			// The Identity Link
			VerificationProfileImpl verificationProfile = new VerificationProfileImpl();
			VerifySignatureClient verifyClient = verificationProfile.getMoaspProfile().getMOASPClient();
			// The identity link is checked against the trust profile configured for identity
			// links. verifysignedform uses a separate profile for signed forms.
			verifyClient.setTrustProfileID(SRBConfiguration.getRequestConfiguration("moasp.trustprofile.identitylink"));
			VerifyResult result = retrievedIDL.verifySignatureOnIdentityLink(verifyClient);
	        // A code of 0 means the check passed. Both codes must be 0 for the link to be
	        // accepted.
	        boolean moaResultCertCheck = (result.getCertificateCheckCode() == 0);
	        boolean moaResultSignatureCheck = (result.getSignatureCheckCode() == 0);
	        log_.debug("IdentityLink: Cert-Status = " + moaResultCertCheck + "; Signature-Status = " + moaResultSignatureCheck);
	        // Error text example: signature code 0 and certificate code 2 give the headline plus
	        // MESSAGE_2. Certificate code 7, which is not in the table, gives the headline plus
	        // the generic certificate text.
	        if(!(moaResultCertCheck && moaResultSignatureCheck)) {
		  		String errorMessage = "Signatur auf Personenbindung nicht validierbar!<p/>";
		  		if(!moaResultSignatureCheck) {
		  			errorMessage+="Bei der Überprüfung des Werts der Signatur ist ein Fehler aufgetreten.<p/>";
		  		}
		  		if(!moaResultCertCheck) {
		  			String message = (String)ERROR_MESSAGES.get(new Integer(result.getCertificateCheckCode()));
		  			if(message == null) {
		  				message = "Bei der Überprüfung des Zertifikats ist ein Fehler aufgetreten.";
		  			}
		  			errorMessage+=message;
		  		}
		  		throw new SRBException(errorMessage);
	        }
			// The base id is taken from the identity link and turned into two sector identifiers.
			// The "SR-RG" value is kept as it is, while the "ZU" value is encrypted with the
			// configured key and the current date before it is stored.
			String stammzahl = (String) retrievedIDL.getIdentifications().get(
					"urn:publicid:gv.at:baseid");
			String bPK_ZP = BpkUtil.calcBPK(stammzahl, "SR-RG");
			String bPK_ZU = BpkUtil.calcBPK(stammzahl, "ZU");
			String encbPK_ZU = BpkUtil.encryptBPK(bPK_ZU, "ZU", new Date(),
					SRBConfiguration.getZUbPKEncKey());
			log_.debug("Givenname: " + retrievedIDL.getGivenName()
					+ "; Familyname: " + retrievedIDL.getSurname()
					+ "; Date-of-Birth: " + retrievedIDL.getDateOfBirth()
					+ "; vzbPK: " + encbPK_ZU);
			formObject.setFormSubjectGivenName_(retrievedIDL.getGivenName());
			formObject.setFormSubjectFamilyName_(retrievedIDL.getSurname());
			formObject.setFormSubjectDateOfBirth_(retrievedIDL.getDateOfBirth());
			formObject.setSessionBPKEncXX_(bPK_ZP);
			formObject.setSessionBPKEncZU_(encbPK_ZU);
			formObject.setSessionIdentityLink_(retrievedIDL);
			formObject.setSelectedbku_(selectedBKU);
			// Asks the delivery service whether the encrypted ZU identifier has an account. If it
			// does, electronic delivery is preselected. signform repeats this check if the user
			// keeps electronic delivery.
			boolean hasDeliveryAccount = ZKopfClient.exists(
					formObject.getSessionBPKEncZU_());
			if (hasDeliveryAccount) {
				formObject.setDeliveryElectronical_(true);
			}
			request.setAttribute("hasDeliveryAccount",
					new Boolean(hasDeliveryAccount));
			// Marks signform as the action the form will submit to.
			formObject.setAction("signform");
			// provecert, signform and verifysignedform read this bean from the session. If the
			// session expires, those steps show the "session expired" error.
			request.getSession().setAttribute("storedRequest", formObject);
			// READ SIGNATURE CERT
			log_.debug("Now reading signature certificate.");
			String readCertRequest = RequestUtil.getReadCertificateRequest();
			// Forward to BKU
			response.setContentType("application/x-www-form-urlencoded");
			// Session id goes into the DataURL so that the BKU response reaches provecert
			HttpSession session = request.getSession(true);
			// getSession(true) returns the session already used above, so the id written into the
			// URL is the one that holds storedRequest.
			String dataURL = RequestUtil.getFullPath(request, "RequestEditor.do") + ";jsessionid=" + session.getId() + "?action=provecert";
			log_.debug("Redirecting to DataURL: " + dataURL);
			// The response body is form-encoded. It carries two UTF-8 encoded parameters,
			// XMLRequest and DataURL, that the BKU reads directly.
			String bkuHTML =
				  "XMLRequest=" + URLEncoder.encode(readCertRequest, "UTF-8") + "&"
				+ "DataURL=" + URLEncoder.encode(dataURL, "UTF-8");
			System.out.println(bkuHTML);
			response.getWriter().write(bkuHTML);
			// Returning null tells Struts that the response has already been written.
			return null;
		} catch(SRBException e) {
			throw e;
		} catch(Exception e) {
			log_.error(e);
			e.printStackTrace();
			throw new SRBException("Die Signatur der Personenbindung kann nicht verifiziert werden!");
		}
		} catch(SRBException e) {
			log_.error(e);
			e.printStackTrace();
			ErrorFormBean errorFormBean = new ErrorFormBean(
					request.getScheme()+"://"+request.getServerName()+":"+request.getServerPort(),
					request.getContextPath()+"/RequestEditor.do?action=init",
					e.getMessage(),
					"Fehler");
			request.setAttribute("errorBean", errorFormBean);
			return (mapping.findForward("error"));
		} 
	}
	
	/**
	 * Step 2b: receives the signature certificate from the BKU, checks it against the session bean
	 * and shows the input form. Only SRBException is caught here, so other exceptions leave the
	 * method.
	 */
	public ActionForward provecert(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		try {
			log_.debug("Checking signature certificate.");
			String xmlResponse = request.getParameter("XMLResponse");
			// A missing response is reported as an error before the session is checked.
			if (xmlResponse == null) {
				throw new SRBException("Parameter XMLResponse fehlt.");
			}
			RequestFormBean formObject = (RequestFormBean)request.getSession().getAttribute("storedRequest");
			if(formObject == null) {
				ErrorFormBean errorFormBean = new ErrorFormBean(
						request.getScheme()+"://"+request.getServerName()+":"+request.getServerPort(),
						request.getContextPath()+"/RequestEditor.do?action=init",
						"Ihre Sitzung ist bereits abgelaufen. Starten Sie die Antragstellung neu.",
						"Fehler");
				request.setAttribute("errorBean", errorFormBean);
				return (mapping.findForward("error"));
			}
			Document xmlResponseDocument = null;
			try {
				// Any parse failure is replaced by one fixed user message, and the original
				// exception is not logged.
				xmlResponseDocument = DOMUtils.parseDocument(xmlResponse, false, null, null);
			} catch(Exception e) {
				throw new SRBException("Fehler beim Auslesen des Signaturzertifikats aufgetreten.");
			}
			log_.debug("Parsing certificate.");
			X509Certificate cert = RequestUtil.extractCert(xmlResponseDocument.getDocumentElement());
			log_.debug("Certificate parsed.");
			// The certificate is checked together with the session bean, so the bean's identity
			// data take part in the check.
			CertificateUtil.checkCertificate(cert, formObject);
			log_.debug("Now redirecting to input form.");
			// Copies between the Struts form and the session bean, with the arguments in the
			// reverse order of the copy in signform so the data move the other way.
			StrutsUtils.copyProperties(form, formObject);
			return (mapping.findForward("form"));
		} catch(SRBException e) {
			ErrorFormBean errorFormBean = new ErrorFormBean(
					request.getScheme()+"://"+request.getServerName()+":"+request.getServerPort(),
					request.getContextPath()+"/RequestEditor.do?action=init",
					e.getMessage(),
					"Fehler");
			request.setAttribute("errorBean", errorFormBean);
			return (mapping.findForward("error"));
		}
	}
	
	/**
	 * Forwards to the "test" mapping without touching the session or the form.
	 */
	public ActionForward form(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response) throws ServletException, IOException {
		log_.debug("Antragssystem: form");
		return (mapping.findForward("test"));
	}
	
		/**
		 * Step 3: validates the submitted form, builds the XML form and the signature request, and
		 * forwards to the signing page. It needs the session bean created in proveidl.
		 */
		public ActionForward signform(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
			log_.debug("Antragssystem: signform");
			RequestFormBean formObject = (RequestFormBean)request.getSession().getAttribute("storedRequest");
			if(formObject == null) {
				ErrorFormBean errorFormBean = new ErrorFormBean(
						request.getScheme()+"://"+request.getServerName()+":"+request.getServerPort(),
						request.getContextPath()+"/RequestEditor.do?action=init",
						"Ihre Sitzung ist bereits abgelaufen. Starten Sie die Antragstellung neu.",
						"Fehler");
				request.setAttribute("errorBean", errorFormBean);
				return (mapping.findForward("error"));
			}
			
			ActionMessages messages = new ActionMessages();
	        // Validate the form.
	        messages.add(form.validate(mapping, request));
	        // Any validation message sends the user back to the form with the messages saved. In
	        // that case the session bean has not yet been changed.
	        if (!messages.isEmpty()) {
	            saveErrors(request, messages);
	            return (mapping.findForward("form"));
	        }
			log_.debug("Electronic delivery before copy: "+formObject.isDeliveryElectronical_());
			// The user's input is copied into the session bean first, so finaliseForm and
			// createXMLForm build the XML from the submitted values, and the signature request is
			// created from that XML afterwards.
			StrutsUtils.copyProperties(formObject, form);
			log_.debug("Electronic delivery after copy: "+formObject.isDeliveryElectronical_());
			// Try to generate form object
			formObject.finaliseForm();
			formObject.createXMLForm();
			log_.debug("Electronic delivery: "+formObject.isDeliveryElectronical_());
			// If the user keeps electronic delivery, the account check is repeated. A missing
			// account sends the user back to the form with a message. An exception from the lookup
			// is only logged, and processing continues as if an account existed.
			if(formObject.isDeliveryElectronical_()) {
				try {
					boolean exists = ZKopfClient.exists(formObject.getSessionBPKEncZU_());
					log_.debug("Has electronic delivery account: "+exists);
					if(!exists) {
						messages.add(
								StrutsUtils.getLiteralMessage("Sie haben sich für die elektronische Zustellung entschieden," +
								" sind jedoch nicht bei einem <a href=\"https://www.zustellung.gv.at/\" target=\"blank_\">" +
								"elektronischen Zustelldienst</a> registriert."));
				        saveErrors(request, messages);
				        return (mapping.findForward("form"));
					}
				} catch(Exception e) {
					log_.warn("Fehler bei Überprüfung der Empfängeradresse",e);
				}
			}
			// This request carries the XML form created above for the user to sign in the BKU.
			String slSignatureRequest = formObject.createSignatureRequest();
			log_.debug(slSignatureRequest);
			
			// The BKU response will be sent to verifysignedform. The BKU chosen in proveidl is
			// passed on so the signing page targets the same one.
			ResultSLFormBean resultBean = new ResultSLFormBean(
					slSignatureRequest,
					request.getScheme()+"://"+request.getServerName()+":"+request.getServerPort()+request.getContextPath()+"/RequestEditor.do",
					RequestUtil.getSessionId(request),
				"verifysignedform");
			resultBean.setTitel("Ausstellung einer Strafregisterbescheinigung - Schritt 3: Formular unterschreiben");
			resultBean.setMessage("Signieren Sie Ihren Antrag mit Ihrer Bürgerkarte.");

			resultBean.setBkuurlselected(
					formObject.getSelectedbku_());
			// Store form bean as attribute
			request.setAttribute("resultBean", resultBean);
			// Stores the updated bean again under the same key, so verifysignedform sees the XML
			// form that was signed.
			request.getSession().setAttribute("storedRequest", formObject);
			return (mapping.findForward("sign"));
		}
		
			/**
			 * Step 4: verifies the signed form, creates and stores the intake record, and prepares
			 * the payment request. Any SRBException inside the try leads to the error page instead
			 * of the payment step.
			 */
			public ActionForward verifysignedform(
				ActionMapping mapping,
				ActionForm form,
				HttpServletRequest request,
				HttpServletResponse response) throws ServletException, IOException {
				log_.debug("Antragssystem: verifysignedform");
				// Retrieve signature response
				String slsigresponse = request.getParameter("XMLResponse");
				log_.debug(slsigresponse);
				RequestFormBean formObject = (RequestFormBean)request.getSession().getAttribute("storedRequest");
				if(formObject == null) {
					ErrorFormBean errorFormBean = new ErrorFormBean(
							request.getScheme()+"://"+request.getServerName()+":"+request.getServerPort(),
							request.getContextPath()+"/RequestEditor.do?action=init",
							"Ihre Sitzung ist bereits abgelaufen. Starten Sie die Antragstellung neu.",
							"Fehler");
					request.setAttribute("errorBean", errorFormBean);
					return (mapping.findForward("error"));
				}
				// VERIFY USING MOASP
				VerificationProfileImpl verificationProfile = new VerificationProfileImpl();
				VerifySignatureClient verifyClient = verificationProfile.getMoaspProfile().getMOASPClient();
				// Signed forms are checked against the trust profile for citizen card signatures,
				// not the identity-link profile.
				verifyClient.setTrustProfileID(SRBConfiguration.getRequestConfiguration("moasp.trustprofile.bksignatures"));
				EPSBean resultBean = null;
				try {
					// The signed response is verified by the session bean against the form it
					// created in signform.
					VerifyResult result = formObject.verifySignatureOnForm(
							slsigresponse.getBytes(request.getCharacterEncoding()),
							verifyClient);
			        boolean moaResultCertCheck = (result.getCertificateCheckCode() == 0);
			        boolean moaResultSignatureCheck = (result.getSignatureCheckCode() == 0);
			        log_.debug("Signed-Request: Cert-Status = " + moaResultCertCheck + "; Signature-Status = " + moaResultSignatureCheck);
			        // Builds the error text the same way proveidl does, with a signed-form
			        // headline. Unknown certificate codes fall back to the generic certificate
			        // text.
			        if(!(moaResultCertCheck && moaResultSignatureCheck)) {
				  		String errorMessage = "Signatur auf Antrag konnte nicht erfolgreich geprüft werden!<p/>";
				  		if(!moaResultSignatureCheck) {
				  			errorMessage+="Bei der Überprüfung des Werts der Signatur ist ein Fehler aufgetreten.<p/>";
				  		}
				  		if(!moaResultCertCheck) {
				  			String message = (String)ERROR_MESSAGES.get(new Integer(result.getCertificateCheckCode()));
				  			if(message == null) {
				  				message = "Bei der Überprüfung des Zertifikats ist ein Fehler aufgetreten.";
				  			}
				  			errorMessage+=message;
				  		}
				  		throw new SRBException(errorMessage);
			        }
		        	// The signer certificate must match one of the public keys in the identity
		        	// link from proveidl. Any exception here rejects the application.
		        	try {
		        		RequestUtil.validateCertificateAgainstIdentitylink(
		            		result.getCertificate(),
						formObject.getSessionIdentityLink_().getPublicKeys());
		        	} catch(Exception e) {
		    			log_.error(e);
		    			e.printStackTrace();
						log_.info("Signatur am Antrag ist nicht mit der Personenbindung prüfbar! Antrag wird abgewiesen.");
						throw new SRBException("Signatur am Antrag ist nicht mit der Personenbindung prüfbar!");
		        	}
					log_.info("Signatur am Antrag konnte mit Schlüssel aus Personenbindung verifiziert werden.");
					// Generate Antrag
					String antragsID = null;
					String xmlE = null;
					EingangsDaten xmlEObject = null;
					// Creates the application number, builds the intake XML, parses it into an
					// EingangsDaten object and saves it through Hibernate. Any failure in these
					// steps becomes one SRBException, and the cause is only logged.
					try {
						antragsID = formObject.generateAntragsID();
						log_.info("Gewaehlte Antrags-Nr.: " + antragsID);
						xmlE = formObject.createXMLEingangsDaten();
						log_.debug(xmlE);
						xmlEObject = EingangsDatenParser.parse(
								RequestUtil.createXMLDocument(
										xmlE.getBytes("UTF-8"),
										"EingangsProtokoll").getDocumentElement());
						HibernateUtil.save(xmlEObject);
						log_.info("Antrag " + antragsID + " wurde angelegt.");
					} catch (Exception e) {
						log_.error(e);
						throw new SRBException("Kann Eingangsobjekt nicht anlegen!");
					}
					// EPS
					// set payment information
					EPSRequest epsrequest = formObject.generateEPSRequest(
							SRBConfiguration.getRequestConfiguration("eps.bank.id"),
							SRBConfiguration.getRequestConfiguration("eps.appl.id"), 
							SRBConfiguration.getRequestConfiguration("eps.amount"));
					// generate request digest
					String epsHMAC = epsrequest
							.getHMACHex(SRBConfiguration.getRequestConfiguration("eps.hmac.key"));
					resultBean = new EPSBean();
					resultBean.setEps2handlerurl(SRBConfiguration.getRequestConfiguration("eps.handler.url"));
					resultBean.setHmac_hex(epsHMAC);
					resultBean.setTitel("Ausstellung einer Strafregisterbescheinigung - Schritt 4: Bezahlung");
					resultBean.setMessage("Ihr Antrag wurde gepr&uuml;ft und angenommen. Sie werden nun zur Bezahlung weitergeleitet. Erste wenn die Bezahlung vollends abgeschlossen wurde, kann Ihr Antrag bearbeitet werden.");
					// A failure to obtain the payment token aborts with an error, even though the
					// intake record has already been saved.
					try {
						resultBean.setPaymenttoken(epsrequest.getPaymentToken());
					} catch (EPSClientException e) {
						log_.error(e);
						throw new SRBException("EPS-Zahlung konnte nicht initiert werden!");
					}
		        } catch(SRBException e) {
		        	log_.error(e);
					e.printStackTrace();
					ErrorFormBean errorFormBean = new ErrorFormBean(
							request.getScheme()+"://"+request.getServerName()+":"+request.getServerPort(),
							request.getContextPath()+"/RequestEditor.do?action=init",
							e.getMessage(),
							"Fehler");
					request.setAttribute("errorBean", errorFormBean);
					return (mapping.findForward("error"));
		        }
				// Reached only when no SRBException occurred, so the bean is fully filled before
				// the forward to the payment handler.
				request.setAttribute("resultBean", resultBean);
				return (mapping.findForward("initiateeps"));
			}

			/**
			 * Step 5: handles the payment confirmation callback, checks it against the stored
			 * intake record and releases the record. It then sends the info mail and shows the
			 * final page. It does not use the session bean.
			 */
			public ActionForward finalize(
				ActionMapping mapping,
				ActionForm form,
				HttpServletRequest request,
				HttpServletResponse response) throws ServletException, IOException {
				log_.debug("Antragssystem: finalize");
			    EingangsDaten edObject = null;

				try {
			    	String sessionid = request.getParameter("session");
			    	String appid = request.getParameter("appid");
			    	String eps2details =  request.getParameter("eps2details");
			    	log_.info("Zahlungsbestaetigung: session = " + sessionid + "; appid = " + appid + "; eps-status = " + eps2details);
			    	// The appid parameter must match the configured payment application id,
			    	// ignoring case. A missing appid is rejected as well.
			    	if(appid == null || !appid.equalsIgnoreCase(SRBConfiguration.getRequestConfiguration("eps.appl.id"))) {
			    		throw new SRBException("Die für Ihren Antrag erhaltene Zahlungsbestätigung ist nicht für dieses Antragsverfahren bestimmt!");
			    	}
		    		// The "session" parameter is used as the intake number to find the record. A
		    		// database exception is only logged, which leaves the record null and produces
		    		// the "cannot be assigned" error.
		    		try {
		    			edObject = DatabaseUtil.getEingangsDatenByEingangsNummer(sessionid);
		    		} catch(Exception e) {
		    			log_.error(e);
		    		}
		    		if(edObject == null) {
			    		throw new SRBException("Die erhaltene Zahlungsbestätigung kann keinem Antrag zugeordnet werden!");
		    		}
		    		if(edObject.getPaymentConfirmationData() == null) {
			    		throw new SRBException("Für Ihren Antrag wurde noch keine Zahlungsbestätigung erhalten!");
		    		}
		    		if(edObject.getPaymentStatus() == null) {
			    		throw new SRBException("Für Ihren Antrag wurde noch keine Zahlungsbestätigung erhalten - Bezahlungsstatus unbekannt!");
		    		}
		    		// The stored status must match eps2details, ignoring case. Example: stored
		    		// "ok" and received "nok" do not match, so the record is saved with status
		    		// ERROR and the request is rejected.
		    		if(!edObject.getPaymentStatus().equalsIgnoreCase(eps2details)) {
			    		// Status ungleich - setze auf Error
		    			edObject.setPaymentStatus("ERROR");
		    			HibernateUtil.update(edObject);
			    		throw new SRBException("Der erhaltenen Bezahlunsstatus stimmt nicht mit dem zuvor ermittelten Status überein!");
		    		}
		    		// A confirmed "nok" deletes the intake record before the error is shown.
		    		if(edObject.getPaymentStatus().equalsIgnoreCase("nok")) {
		    			HibernateUtil.delete(edObject);
			    		throw new SRBException("Die Zahlung wurde nicht durchgeführt.");
		    		}
		    		// Only "ok" or "vok" (any case) continue. Example: stored and received "OK"
		    		// match, pass this check, and the record is set to OFFEN.
		    		if(!edObject.getPaymentStatus().equalsIgnoreCase("ok") && !edObject.getPaymentStatus().equalsIgnoreCase("vok")) {
			    		throw new SRBException("Die Zahlung wurde nicht bestätigt.");
		    		}
		    		// Set status 0 -> open, handed over to the back office
		    		edObject.setStatus(EingangsDaten.OFFEN);
		    		HibernateUtil.update(edObject);
		    		log_.info(sessionid+": Antrag mit status offen an das Backoffice übergeben.");
			    } catch(SRBException e) {
		        	log_.error("Fehler bei Pruefung der Zahlungsbestaetigung!");
		        	log_.error(e);
					e.printStackTrace();
					ErrorFormBean errorFormBean = new ErrorFormBean(
							request.getScheme()+"://"+request.getServerName()+":"+request.getServerPort(),
							request.getContextPath()+"/RequestEditor.do?action=init",
							e.getMessage(),
							"Fehler");
					request.setAttribute("errorBean", errorFormBean);
					return (mapping.findForward("error"));
		        }
				
    		// Send mail
    		InfoMail mail = new InfoMail(
    			SRBConfiguration.getRequestConfiguration("infomail.smtp"),
    			SRBConfiguration.getRequestConfiguration("infomail.sender"),
    			SRBConfiguration.getRequestConfiguration("infomail.sendermail"),
    			SRBConfiguration.getInfomailTemplate());
    		// Runs only after the try block completes, so edObject is a record that passed every
    		// payment check.
    		mail.sendInfoMail(edObject);
		    ResultSLFormBean resultBean = new ResultSLFormBean();
		    resultBean.setServerurl(request.getScheme()+"://"+request.getServerName()+":"+request.getServerPort());
		    // The final page links to the application's index page instead of back to
		    // RequestEditor.do.
		    resultBean.setContext(request.getContextPath()+"/index.html");
		    resultBean.setTitel("Ausstellung einer Strafregisterbescheinigung - Erfolgreich abgeschlossen");
		    resultBean.setMessage("Ihr Antrag wurde entgegengenommen und die Bezahlung positiv bestätigt.");
		    request.setAttribute("resultBean", resultBean);
			return (mapping.findForward("final"));
		}
	
}
