/*
 * Handles the back-office requests for incoming applications stored as EingangsDaten records:
 * listing and searching them, loading one into the edit form, showing its data as HTML or PDF,
 * reporting counts and a CSV export, and issuing the certificate. Each public method is a Struts
 * dispatch target. It reads an id or filter request parameter and loads records through
 * DatabaseUtil or a Hibernate session. It then either forwards to a named view with request
 * attributes, or writes the response itself and returns null. Issuing runs through
 * issue_notification, which fills the configured template via doUpdateTemplate, builds the PDF
 * stylesheet via loadPDFStyleSheet, hands both to IssueHelper and then stores the resulting status
 * and signed notification on the record. The preview and certificate views reuse the same helpers
 * with a PDFConverter, write the PDF into the web application's temp directory and redirect the
 * browser there.
 */
package at.gv.egiz.strafregister.servlet;

import asit.common.Utils;
import asit.moa.client.deliver.address.Identification;
import asit.moa.client.deliver.moazs.DeliveryResponse;
import asit.not.NotificationException;
import asit.not.config.storage.StoreConfiguration;
import at.gv.egiz.strafregister.pdf.PDFConverter;
import asit.not.person.Adressat;
import asit.not.person.KompNatuerlichePerson;
import asit.not.signature.IssueHelper;
import asit.not.signature.IssueResult;
import asit.not.signature.ReceiverData;
import asit.not.template.DefaultTextElementFactory;
import asit.not.template.EditorFactory;
import asit.not.template.Template;
import asit.not.template.TextElementFactory;
import asit.not.template.wysiwyg.WYSIWYGEditor;

import at.gv.egiz.strafregister.Constants;
import at.gv.egiz.strafregister.config.SRBConfiguration;
import at.gv.egiz.strafregister.data.EingangsDaten;
import at.gv.egiz.strafregister.not.store.address.AdressatImpl;
import at.gv.egiz.strafregister.not.store.config.StoreConfigurationImpl;
import at.gv.egiz.strafregister.util.CustomHttpServletRequest;
import at.gv.egiz.strafregister.util.DatabaseUtil;
import at.gv.egiz.strafregister.util.EingangsDatenParser;
import at.gv.egiz.strafregister.util.HibernateSearch;
import at.gv.egiz.strafregister.util.HibernateUtil;
import at.gv.egiz.strafregister.util.SachbearbeiterUtil;
import at.gv.egiz.strafregister.util.StrutsUtils;

import iaik.utils.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.apache.xpath.XPathAPI;
import org.hibernate.Session;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * DispatchAction picks the public methods with the Struts action signature by name; the private
 * issue_notification is reached only through manual and electronic, which differ only in the
 * electronic flag.
 */
public class AntragEditor extends DispatchAction {

	private static Logger log_ = Logger.getLogger(AntragEditor.class);

	/**
	  * Shows the version.
	  * @param mapping
	  * @param form
	  * @param request
	  * @param response
	  * @return
	  * @throws ServletException
	  * @throws IOException
	  */
	public ActionForward version(ActionMapping mapping,
	ActionForm form,
	HttpServletRequest request,
	HttpServletResponse response)
	  throws ServletException, IOException {
	  // No charset is declared, and ret.getBytes() encodes with the platform default charset.
	  response.setHeader("Content-type", "text/html");
	  String ret = "<html><head><title>Version</title></head>" +
		"<body>" + Constants.VERSION + "</body></html>";
	  response.getOutputStream().write(ret.getBytes());
	  // Returning null tells Struts the response has already been written, so no forward is looked
	  // up.
	  return null;
	}
	
	/**
	 * Fuegt einen Eintrag mit den Eingangsdaten hinzu. 
	 * Nur für Demozwecke!
	 */
	public ActionForward add_dummy(ActionMapping mapping,
		 ActionForm form,
		 HttpServletRequest request,
		 HttpServletResponse response)
  throws ServletException, IOException {

  try {
  // The list shown afterwards is fixed to open entries, which is the status the new record gets
  // below, so the new entry appears in it.
  int filterValue = EingangsDaten.OFFEN;

	// The sample input is read from the classpath root and parsed namespace-aware into the same
	// structure real incoming data uses.
	InputStream dummysource = AntragEditor.class.getResourceAsStream("/dummy/eingangsdaten.xml"); 

	Document dummydoc = Utils.readDocFromIsNS(dummysource);
  EingangsDaten ed = EingangsDatenParser.parse(dummydoc.getDocumentElement());
  // The parsed data's received date and status are overwritten, so every dummy entry counts as
  // freshly received and open.
  ed.setEingangsDatum(new java.util.Date());
  ed.setStatus(EingangsDaten.OFFEN);
  // The save runs before the query at the next step, so the returned list already contains the new
  // record.
  HibernateUtil.save(ed);

  /* Suche nach den Einträgen */
  log_.debug("Showing entries for filter: " + filterValue);

  List antraege = DatabaseUtil.findEntries(filterValue);
  
  // These four attributes are what the list view reads; success_message is set only on this path.
  request.setAttribute("antraege", antraege);
  request.setAttribute("filter", String.valueOf(filterValue));
  request.setAttribute("action", "show");
  request.setAttribute("success_message", "Eintrag erfolgreich erzeugt.");
  return mapping.findForward("list");
  }
  catch (Exception e) {
	  log_.warn(e);
	  // Unlike the other actions, a failure here goes out as an HTTP 500 with the exception
	  // message instead of a Struts error on the input page.
	  response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
	  return null;
  }
}	

	
	/**
	 * Stellt die Bescheinigung ohne elektronische Zustellung aus.
	 */
	public ActionForward manual(ActionMapping mapping,
			 ActionForm form,
			 HttpServletRequest request,
			 HttpServletResponse response)
	throws ServletException, IOException {
		// false leaves ReceiverData.setSendElectronic off and sends issue_notification into its
		// manual branch, which sets ERLEDIGT and takes the negativ flag from the form.
		return issue_notification(mapping, form, request, response, false);
	}
	
	/**
	 * Stellt die Bescheinigung mit elektronischer Zustellung aus.
	 */
	public ActionForward electronic(ActionMapping mapping,
			 ActionForm form,
			 HttpServletRequest request,
			 HttpServletResponse response)
	throws ServletException, IOException {
		// true turns on electronic sending, so a successful result is marked ELECTRONIC_SENT or
		// ELECTRONIC_DELIVERED instead of ERLEDIGT.
		return issue_notification(mapping, form, request, response, true);
	}
	
	/**
	 * Builds the same filled template that issuing would use and renders it to PDF without signing
	 * or sending anything, then redirects to the file.
	 */
	public ActionForward antrag_preview(ActionMapping mapping,
			 ActionForm form,
			 HttpServletRequest request,
			 HttpServletResponse response)
	throws ServletException, IOException {

	try {
		String id = request.getParameter("id");
		log_.info("Antrag Vorschau fuer ID: " + id);
		if (id == null) {
			saveErrors(request, StrutsUtils.getLiteralMessage("ID Parameter is missing."));
			return mapping.getInputForward();
		}
		
		EingangsDaten ed = null;
		try {
			ed = DatabaseUtil.getEingangsDaten(id);
		}
		catch (Exception e) {
			log_.warn("Error changing data.", e);
			saveErrors(request, StrutsUtils.getLiteralMessage(e.getMessage()));
			return mapping.getInputForward();
		}

		// A new store configuration is made per request and given to the editor, so updateTemplate
		// and the version lookups below read from the same stores.
		StoreConfigurationImpl sc = new StoreConfigurationImpl();
		EditorFactory factory = EditorFactory.getInstance();
		WYSIWYGEditor editor = (WYSIWYGEditor) factory.getEditor("wysiwyg");

		editor.setStoreConfiguration(sc);

		// The one configured template id is used both for the template and for the stylesheet
		// store's history lookup.
		String templateId = SRBConfiguration.getGeneralConfiguration("template.id");
		// The yyyy-MM-dd pattern formats the birth date placed in the template, e.g. 7 March 1980
		// becomes 1980-03-07.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

		 Template template = doUpdateTemplate(ed, templateId, editor, format);

	  	// The filled template is turned into a DOM element and serialized, because the converter
	  	// takes XML bytes, not a Template object.
	  	Document doc = Utils.createEmptyDocumentNS();
		Element antrag = template.toElement(doc);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		Utils.serializeElement(antrag, bos);
		byte[] antrag_xml = bos.toByteArray();


		 PDFConverter converter = new PDFConverter();

		 // The stylesheet is built for the latest stored template and stylesheet versions, so its
		 // verify URL points at those versions.
		 byte[] pdfDocument = converter.transform(new ByteArrayInputStream(antrag_xml), 
		                                          loadPDFStyleSheet(sc,
		                                                            templateId, 
		                                                            String.valueOf(sc.getTemplateStore().getLatestHistoryNumber(templateId)), 
		                                                            String.valueOf(sc.getStyleSheetStore().getLatestHistoryNumber(templateId))));
		 
		 /* now write the PDF Document to a temporary file */
		 String fileName = ed.getEingangsNummer() + ".pdf";
		 // The file name is the Eingangsnummer plus .pdf, e.g. 4711 gives temp/4711.pdf, so a
		 // later preview or certificate view for the same number overwrites it.
		 File tmpFileName = new File(getServlet().getServletContext().getRealPath("temp") + "/" + fileName);
		 FileOutputStream fos = new FileOutputStream(tmpFileName);
		 fos.write(pdfDocument);
		 fos.close();
 
		 // The redirect is relative to the current action URL, which must resolve to the same temp
		 // folder the file was written to.
		 response.sendRedirect("temp/" + fileName);
	}
	catch(Exception err)
	{
		 log_.warn("Error accessing antrag-data.", err);
		saveErrors(request, StrutsUtils.getLiteralMessage(err.getMessage()));
		return mapping.getInputForward();
	}

	// Reached only after the redirect, so null stops Struts from forwarding.
	return null;
	
	}

	/**
	 * Issues the certificate for the record named by the id parameter and updates its status. Any
	 * failure before the final update returns to the input page with an error and leaves the
	 * status unchanged. On success it forwards to the list again, using the caller's filter.
	 */
	private ActionForward issue_notification(ActionMapping mapping,
	 ActionForm form,
	 HttpServletRequest request,
	 HttpServletResponse response, boolean electronic)
throws ServletException, IOException {
		
// This copy of the form is used only to read the negativ flag in the manual branch.
EingangsDaten tmpDaten = new EingangsDaten();


StrutsUtils.copyProperties(tmpDaten, form);

/* Suche nach den Einträgen */
String filter = request.getParameter("filter");
log_.debug("Filter parameter: " + filter);
int filterValue = EingangsDaten.OFFEN;
// A missing or non-numeric filter makes parseInt throw; the exception is ignored, so the list
// falls back to OFFEN.
try {
	filterValue = Integer.parseInt(filter);
}
catch (Exception e) { }

String id = request.getParameter("id");
log_.info("Antrag fertigen fuer ID: " + id);
if (id == null) {
	saveErrors(request, StrutsUtils.getLiteralMessage("ID Parameter is missing."));
	return mapping.getInputForward();
}



/* load the entry with the given id */
EingangsDaten ed = null;
try {
	ed = DatabaseUtil.getEingangsDaten(id);
	
}
catch (Exception e) {
	log_.warn("Error changing data.", e);
	saveErrors(request, StrutsUtils.getLiteralMessage(e.getMessage()));
	return mapping.getInputForward();
}

// A lookup that returns no record is handled here, separately from a lookup that throws.
if (ed == null) {
  saveErrors(request, StrutsUtils.getLiteralMessage("No entry found."));
  return mapping.getInputForward();
}

log_.debug("Initializing template store and loading templates.");
StoreConfigurationImpl sc = new StoreConfigurationImpl();
EditorFactory factory = EditorFactory.getInstance();
WYSIWYGEditor editor = (WYSIWYGEditor) factory.getEditor("wysiwyg");

editor.setStoreConfiguration(sc);



// The delivery addressee carries name and birth date, with the birth date formatted as yyyy-MM-dd
// like the template data.
AdressatImpl adr = new AdressatImpl();
SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
adr.setGeburtsDatumString(format.format(ed.getGeburtsdatum()));
adr.setVorName(ed.getVorname());
adr.setFamilienName(ed.getFamilienname());
log_.debug("Setting bPK settings for MOA-ZS: ");
log_.debug("Bereich vzbPK: " + SRBConfiguration.getMoaZSConfiguration("target.vzbpk"));
log_.debug("Wert...: " + ed.getVzbpk());


/* Check if transformation is in proxy turned on */
boolean bpkTransform = SRBConfiguration.getConfiguration().getBooleanProperty("bpk.transform", false, "zsproxy");
log_.debug("bpk transform: " + bpkTransform);
// The identification type comes from the MOA-ZS target.vzbpk setting and the value from the
// record, sent as a one-element array.
if (bpkTransform == true) {
  Identification ident = new Identification();
  ident.setPType(SRBConfiguration.getMoaZSConfiguration("target.vzbpk"));
  ident.setPValue(ed.getVzbpk());
  adr.setIdentifications(new Identification[] {ident});
}
else {
  /* without bPK identification the recipient is addressed by e-mail */
  adr.setEmail(ed.getEmail());
}

// Only PDF and RSa are enabled; e-mail, XML, XSL and HTML output stay off whatever the mode, and
// electronic sending follows the method argument.
ReceiverData rd = new ReceiverData();
rd.setAdressat(adr);
rd.setSendElectronic(electronic);
rd.setSendEMail(false);
rd.setSendPDF(true);
rd.setSendRSa(true);
rd.setSendXml(false);
rd.setSendXsl(false);
rd.setSendHtml(false);

try {
	log_.debug("Updating Bescheid with Eingangsnummer: " + ed.getEingangsNummer());
	
	/*
	 * load the template from the store and fill the attributes
	 */
	String templateId = SRBConfiguration.getGeneralConfiguration("template.id");
	// Fills the configured template with this record's data; the stored template of the same id
	// fetched next is passed along with it.
	Template template = doUpdateTemplate(ed, templateId, editor, format);
	
	/* the stored template is passed to the issuer as well */
	asit.not.store.data.Template tmp = sc.getTemplateStore().getTemplate(templateId);


	/* additional attachments ... */
	log_.debug("Loading attachments from configuration.");
	// Attachments come from configuration and are the same for every issued certificate.
	List additionalAttachments = SRBConfiguration.getAttachments();
	
         
	/* delivering the notification now */
	InputStream pdfStyleSheet = loadPDFStyleSheet(sc, templateId, 
												  String.valueOf(sc.getTemplateStore().getLatestHistoryNumber(templateId)), 
												  String.valueOf(sc.getStyleSheetStore().getLatestHistoryNumber(templateId)));
	
	log_.debug("Delivering notification.");
    // The outcome is not returned; it is read back from rd afterwards, and the signed notification
    // and delivery response come from that result.
    IssueHelper.issueDocument(sc, rd, ed.getEingangsNummer(), template, tmp, pdfStyleSheet, request, additionalAttachments);
	         
	          
	       
	log_.debug("Evaluating delivery result.");      
	         IssueResult ir = rd.getIssueResult();
	         
	         
	         // A signature error is checked before a delivery error, so when both occur only the
	         // signature message is shown; either way the method returns before the status is
	         // touched.
	         if ( ir.getSignatureException() != null ||
	              ir.getDeliveryException() != null ) {
		  	      
		 	if(ir.getSignatureException() != null) {
			  saveErrors(request, StrutsUtils.getLiteralMessage(ir.getSignatureException().getMessage()));
		 	  return mapping.getInputForward();
			}

			if(ir.getDeliveryException() != null) {
			  saveErrors(request, StrutsUtils.getLiteralMessage(ir.getDeliveryException().getMessage()));
		 	  return mapping.getInputForward();
			}

		 }

		  log_.debug("bpk transform: " + bpkTransform);
		  log_.debug("vzbpk: " + ed.getVzbpk());

		 /* Der Status wird nur gesetzt, wenn keine Exception auftritt. */
	 DeliveryResponse deliveryResponse =  ir.getDeliveryResponse();
		     
	 /* PartialSuccess */
	if (deliveryResponse != null && "PartialSuccess".equals(deliveryResponse.getType()) ) { 
		 ed.setStatus(EingangsDaten.ELECTRONIC_SENT);
         // Records the mode actually requested, since this branch can be reached from either entry
         // point.
         ed.setElectronicIssued(electronic);
         request.setAttribute("success_message", "Das Dokument wurde erfolgreich signiert und der Zustellung übergeben.");
         log_.debug("Das Dokument wurde erfolgreich signiert und der Zustellung übergeben.");
	}
    else if(electronic) {
		 // Any other electronic result without an exception counts as delivered, including a null
		 // delivery response.
		 ed.setStatus(EingangsDaten.ELECTRONIC_DELIVERED);
         ed.setElectronicIssued(true);
         request.setAttribute("success_message", "Das Dokument wurde erfolgreich signiert und zugestellt.");
         log_.debug("Das Dokument wurde erfolgreich signiert und zugestellt.");
	  } else {
		  ed.setStatus(EingangsDaten.ERLEDIGT);
		  // The negativ flag is taken from the submitted form only in manual mode; the electronic
		  // branches keep the stored value.
		  ed.setNegativ(tmpDaten.isNegativ());
		  ed.setElectronicIssued(false);
		  request.setAttribute("success_message", "Antrag wurde erfolgreich erledigt.");
		  log_.debug("Antrag wurde erfolgreich erledigt.");
          if(tmpDaten.isNegativ()) {
            // print_id lets the list view offer printing only for a manual, negative certificate.
            request.setAttribute("print_id", id);
          }
	  }
     
	 // The issue date, signed notification and current clerk are stamped in every success branch
	 // before the single update.
	 ed.setAusfertigungDatum(new java.util.Date());
	 ed.setXmlNotificationData(ir.getSignedNotification());
     ed.setSachbearbeiter(SachbearbeiterUtil.fetchSachbearbeiter(request));
		             
	log_.debug("Updating entry."); 
         // This method writes to the database only here, after all fields are set; an exception
         // anywhere above in the try block returns before it.
         HibernateUtil.update(ed);
}
catch (Exception e) {
         log_.warn("Fehler beim Ausstellen der Strafregisterbescheinigung.", e);
         // Errors here use the general error message format rather than the literal message used
         // for missing ids or entries.
         saveErrors(request, StrutsUtils.getGeneralErrorMessages(e.getMessage()));
         return mapping.getInputForward();
}


log_.debug("Find entries and redirect to list page.");		
/* Lade die Daten für die Anzeige */
List antraege = DatabaseUtil.findEntries(filterValue);

// The list is reloaded with the parsed filter, and start is passed through unchanged from the
// request so the view can keep its position.
request.setAttribute("antraege", antraege);
request.setAttribute("filter", String.valueOf(filterValue));
request.setAttribute("start", request.getParameter("start"));

return mapping.findForward("list");
}
	

	
	/**
	 * Copies seven record fields into a parameter table, lets the editor fill the stored template
	 * from it, then attaches an addressee built from the first and last name. Hashtable.put throws
	 * NullPointerException for a null value, and format.format fails on a null date, so every one
	 * of these fields, including the academic degree, must be set.
	 */
	protected Template doUpdateTemplate(EingangsDaten ed,
			String templateId,
			WYSIWYGEditor editor,
			SimpleDateFormat format) throws NotificationException {
		Hashtable parameterTable = new Hashtable();
		Template template;
		parameterTable.put("vorname", ed.getVorname());
		parameterTable.put("familienname", ed.getFamilienname());
		parameterTable.put("geschlecht", ed.getGeschlecht());
		parameterTable.put("gebdatum", format.format(ed.getGeburtsdatum()));
		parameterTable.put("gebort", ed.getGeburtsort());
		parameterTable.put("gz", ed.getEingangsNummer());
		parameterTable.put("affix", ed.getAkademischerGrad());

		// The table is wrapped as a servlet request so the editor can read the values as if they
		// were form parameters, keyed by the names above.
		CustomHttpServletRequest parameters = new CustomHttpServletRequest(
				parameterTable);


		log_.debug("Template-Id: " + templateId);
		TextElementFactory fac = DefaultTextElementFactory
				.getInstance();
		// The factory mode is set before updateTemplate, and the same factory instance is then
		// given to the person and the addressee.
		fac.setMode(1);
		template = editor.updateTemplate(templateId, parameters);

		Adressat templateAdressat = new Adressat();
		KompNatuerlichePerson person = new KompNatuerlichePerson();
		person.setTextElementFactory(fac);
		person.setVorname(ed.getVorname());
		person.setFamilienname(ed.getFamilienname());
		templateAdressat.setPerson(person);
		templateAdressat.setTextElementFactory(fac);
		template.setAdressat(templateAdressat);
		
		return template;
	}
	
	/**
	 * Reads the XML-to-PDF stylesheet from the local file named by xml2pdf.url and replaces three
	 * literal placeholders with configured URLs and the store's verify URL for the given versions.
	 * The result is returned as an in-memory stream.
	 */
	private InputStream loadPDFStyleSheet(StoreConfiguration sc, String templateId, String tVersion, String sVersion) throws IOException, NotificationException {
			FileInputStream xslIs = new FileInputStream(SRBConfiguration.getGeneralConfiguration("xml2pdf.url"));
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			Utils.dumpInputOutputStream(xslIs, bos);
			xslIs.close();
			// The text is decoded with the platform default charset and encoded with the same
			// default, so the bytes round-trip consistently.
			String xslStr = bos.toString();
			// replaceAll treats the placeholder as a regular expression and gives $ and \ special
			// meaning in the replacement, so configured URLs containing those characters are
			// altered.
			xslStr = xslStr.replaceAll("adler_url", SRBConfiguration.getGeneralConfiguration("adler.url"));
			xslStr = xslStr.replaceAll("bildmarke_url", SRBConfiguration.getGeneralConfiguration("bildmarke.url"));
			
			// The verify URL depends on both version numbers, e.g. template version 3 with
			// stylesheet version 5 gives the URL the store returns for that pair.
			String verifyUrl = sc.getTemplateStore().getVerifyURL(templateId, tVersion, sVersion);
			xslStr = xslStr.replaceAll("verify_url", verifyUrl);
		
			return new ByteArrayInputStream(xslStr.getBytes());
	}

	/**
	 * Editiert einen Antrag. Initiiert die für das Editieren notwendigen Attribute und leitet
	 * zur Editor-JSP.
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * 
	 * @return ActionForward to the editor.
	 *         
	 * @throws ServletException
	 * @throws IOException
	 */
	public ActionForward edit(ActionMapping mapping,
	 ActionForm form,
	 HttpServletRequest request,
	 HttpServletResponse response)
throws ServletException, IOException {
String id = request.getParameter("id");
log_.debug("Request for edit with ID: " + id);
if (id == null) {
	saveErrors(request, StrutsUtils.getLiteralMessage("ID Parameter is missing."));
	return mapping.getInputForward();
}

EingangsDaten ed = null;
try {
  ed = DatabaseUtil.getEingangsDaten(id);
}
catch (Exception e) {
  log_.warn("Fehler beim Laden der Eingangsdaten.", e);
  saveErrors(request, StrutsUtils.getLiteralMessage(e.getMessage()));
  return mapping.getInputForward();
}

if (ed == null) {
  saveErrors(request, StrutsUtils.getLiteralMessage("Entry with given ID not found."));
  return mapping.getInputForward();
}

// The record's properties are copied into the form bean, and the input forward then shows the
// editor prefilled.
StrutsUtils.copyProperties(form, ed);

// The same input forward serves both the success case and the error cases above, which differ only
// in the saved errors.
return mapping.getInputForward();
}

/** 
 * Action lädt die Statistik als CSV Datei herunter.
 */
public ActionForward download_details(ActionMapping mapping,
		 ActionForm form,
		 HttpServletRequest request,
		 HttpServletResponse response)
throws ServletException, IOException {

	Session s = null;
	try {
		// A session of its own is opened for the export and closed once all rows are read.
		s = HibernateUtil.newSession();
		HibernateSearch search = new HibernateSearch(s);
		
		StringBuffer buffer = new StringBuffer();
		
		/* Header */
		buffer.append("Geschäftszahl;Name;Geburtsdatum;Elektronische Zustellung;Negativ;E-Mail Adresse;Ausgestellt am").append("\r\n"); 
		
		/* 1. die Statistiken */
		List eingangsDaten = search.search("from " + EingangsDaten.class.getName() + " as ed where ed.status = 1");
		
		// Dates in the export use dd.MM.yyyy, e.g. 07.03.1980, unlike the yyyy-MM-dd used for
		// templates.
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");

		for (int i = 0; i < eingangsDaten.size(); i++) {
			EingangsDaten data = (EingangsDaten) eingangsDaten.get(i);
			// Each row is passed to DatabaseUtil.update before its values are written out.
			DatabaseUtil.update(data);
			buffer.append(data.getEingangsNummer())
				.append(";")
				.append(data.getVorname())
				.append(" ")
				.append(data.getFamilienname())
				.append(";")
				.append(data.getGeburtsdatumString())
				.append(";")
				.append(data.isElectronicIssued())
				.append(";")
				.append(data.isNegativ())
				.append(";")
				.append(data.getEmail())
				.append(";")
				.append(format.format(data.getAusfertigungDatum()))
				.append("\r\n");
		}
		
	
		s.close();
		
		// The attachment header makes the browser save the output as Statistik.csv instead of
		// displaying it.
		response.setHeader("content-disposition", "attachment; filename=Statistik.csv");
		response.setHeader("Content-Type", "text/csv; charset=utf-8");
		response.getWriter().write(buffer.toString()); 
	}
	catch (Exception e) {
		// The message is shown on the input page only if nothing has been written to the response
		// yet.
		saveErrors(request, StrutsUtils.getLiteralMessage("Es ist ein Fehler aufgetreten: " + e.getMessage()));
		return mapping.getInputForward();
	}
	
	return null;
}
 /**
  * Action liest die Statistik aus.
  */
	public ActionForward statistics(ActionMapping mapping,
	ActionForm form,
	HttpServletRequest request,
	HttpServletResponse response)
	throws ServletException, IOException {

  Session s = HibernateUtil.newSession();
  HibernateSearch search = new HibernateSearch(s);
  
  /* 1. die Statistiken */
  int gesamt = search.count(EingangsDaten.class.getName() + " as ed where ed.status = 1");
  int electronic = search.count(EingangsDaten.class.getName() + " as ed where ed.status = 1 and ed.electronicIssued = 1");
  // Rows with negativ = 0 are counted as positive.
  int positive = search.count(EingangsDaten.class.getName() + " as ed where ed.status = 1 and ed.negativ = 0");

  // The counts are stored as strings under upper-case keys for the statistics view.
  request.setAttribute("GESAMT", String.valueOf(gesamt));
  request.setAttribute("ELECTRONIC", String.valueOf(electronic));
  request.setAttribute("POSITIVE", String.valueOf(positive));

  s.close();
  
  return mapping.findForward("statistics");
}

	/**
	 * Zeigt den Antrag in HTML an.
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws ServletException
	 * @throws IOException
	 */
	public ActionForward show_antrag(ActionMapping mapping,
	ActionForm form,
	HttpServletRequest request,
	HttpServletResponse response)
	  throws ServletException, IOException {
	
	String id = request.getParameter("id");
	log_.info("Antrag anzeigen fuer ID: " + id);
	if (id == null) {
		saveErrors(request, StrutsUtils.getLiteralMessage("ID Parameter is missing."));
		return mapping.getInputForward();
	}
	
	EingangsDaten ed = null;
	try {
		ed = DatabaseUtil.getEingangsDaten(id);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The stored Antrag element is the input document; the stylesheet that renders it comes
		// from the record's received data.
		Utils.serializeElement(ed.getAntrag(), bos);
	 byte[] antrag_xml = bos.toByteArray();

		/* Einfügen des XSLTsheets aus den EingangsDaten */
		Document doc = Utils.readDocFromIsNS(new ByteArrayInputStream(ed.getEingangData()));
		// This element only serves as the namespace context for the XPath query; the xmlns
		// attributes bind the prefixes used in the expression.
		Element nameSpaceNode = doc.createElementNS("", "test");
		
		
		nameSpaceNode.setAttribute("xmlns:xa", "http://www.egiz.gv.at/namespaces/20060713#");
		nameSpaceNode.setAttribute("xmlns:xe", "http://reference.e-government.gv.at/namespace/antragsdaten/de/20040917#");
		nameSpaceNode.setAttribute("xmlns:p", "http://reference.e-government.gv.at/namespace/persondata/20020228#");
		nameSpaceNode.setAttribute("xmlns:xsl", "http://www.w3.org/1999/XSL/Transform");
		// Takes the first xsl:stylesheet found anywhere in the received data.
		Element antragxsl = (Element) XPathAPI.selectSingleNode(doc.getDocumentElement(), "//xsl:stylesheet", nameSpaceNode);
		
		bos = new ByteArrayOutputStream();
		Utils.serializeElement(antragxsl, bos);
	 byte[] antrag_xsl = bos.toByteArray();
	 
	 bos = new ByteArrayOutputStream();
	 TransformerFactory tf = TransformerFactory.newInstance();
	 /* the stylesheet comes with the application: no extension functions, no other documents */
	 tf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
	 // Any lookup the stylesheet makes for another document through import, include or document()
	 // ends in a TransformerException, so the transform fails instead of loading it.
	 tf.setURIResolver(new URIResolver() {
		 public Source resolve(String href, String base) throws TransformerException {
			 throw new TransformerException("Externes Dokument nicht erlaubt: " + href);
		 }
	 });
	 Transformer transformer = tf.newTransformer(new StreamSource(new ByteArrayInputStream(antrag_xsl)));

	 StreamResult sr = new StreamResult(bos);
	 transformer.transform(new StreamSource(new ByteArrayInputStream(antrag_xml)), sr);
	 
	 // The whole HTML result is buffered and written in one piece after the transform succeeds, so
	 // a failed transform still lets the catch block forward to the error page.
	 response.setContentType("text/html");
	 response.getOutputStream().write(bos.toByteArray());
	 response.getOutputStream().flush();
		
	}
	catch (Exception e) {
		 log_.warn("Error accessing antrag-data.", e);
		 saveErrors(request, StrutsUtils.getLiteralMessage(e.getMessage()));
		 return mapping.getInputForward();
	}
	
	
	return null;
	
	}
	
	/**
	 * Action to transform the SignedNotification from XML to PDF an prepare the send back.
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws ServletException
	 * @throws IOException
	 */
	public ActionForward show_bescheinigung(ActionMapping mapping,
	ActionForm form,
	HttpServletRequest request,
	HttpServletResponse response)
	  throws ServletException, IOException {
		
	// Unlike the preview, this renders the signed notification stored at issue time, using the
	// stylesheet for the latest template and stylesheet versions.
	String templateId = SRBConfiguration.getGeneralConfiguration("template.id");
	StoreConfigurationImpl sc = new StoreConfigurationImpl();
	
	String id = request.getParameter("id");
	log_.info("PDF anzeigen fuer ID: " + id);
	if (id == null) {
		saveErrors(request, StrutsUtils.getLiteralMessage("ID Parameter is missing."));
		return mapping.getInputForward();
	}
	
	EingangsDaten ed = null;
	try {
		ed = DatabaseUtil.getEingangsDaten(id);

		// The XML bytes saved by issue_notification are used here, so this only works for records
		// that have been issued.
		byte[] signed_xml = ed.getXmlNotificationData();

		 PDFConverter converter = new PDFConverter();

		 byte[] pdfDocument = converter.transform(new ByteArrayInputStream(signed_xml), 
		                                          loadPDFStyleSheet(sc,
		                                                            templateId, 
		                                                            String.valueOf(sc.getTemplateStore().getLatestHistoryNumber(templateId)), 
		                                                            String.valueOf(sc.getStyleSheetStore().getLatestHistoryNumber(templateId))));
		 
		 /* now write the PDF Document to a temporary file */
		 String fileName = ed.getEingangsNummer() + ".pdf";
		 // Uses the same temp/<Eingangsnummer>.pdf name as the preview, so the two overwrite each
		 // other's file.
		 File tmpFileName = new File(getServlet().getServletContext().getRealPath("temp") + "/" + fileName);
		 FileOutputStream fos = new FileOutputStream(tmpFileName);
		 fos.write(pdfDocument);
		 fos.close();
 
		 response.sendRedirect("temp/" + fileName);

	}
	catch (Exception e) {
		e.printStackTrace();
		 log_.warn("Error accessing antrag-data.", e);
		 saveErrors(request, StrutsUtils.getLiteralMessage(e.getMessage()));
		 return mapping.getInputForward();
	}
	
	
	return null;
	
	}
	
	/**
	 * Läd alle entsprechend des Filters ausgewählten Anträge und leitet zur list-JSP.
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws ServletException
	 * @throws IOException
	 */
	public ActionForward show(ActionMapping mapping,
			 ActionForm form,
			 HttpServletRequest request,
			 HttpServletResponse response)
	throws ServletException, IOException {
			
		/* Suche nach den Einträgen */
		String filter = request.getParameter("filter");
		log_.debug("Filter parameter: " + filter);
		// A missing or non-numeric filter falls back to OFFEN, as in issue_notification.
		int filterValue = EingangsDaten.OFFEN;
		try {
			filterValue = Integer.parseInt(filter);
		}
		catch (Exception e) { }
			
		log_.debug("Showing entries for filter: " + filterValue);

		List antraege = DatabaseUtil.findEntries(filterValue);
		
		request.setAttribute("antraege", antraege);
		request.setAttribute("filter", String.valueOf(filterValue));
		request.setAttribute("action", "show");
		return mapping.findForward("list");
	}	 
		
	/**
	 * Führt die Suche durch.
	 */
	public ActionForward search(ActionMapping mapping,
			 ActionForm form,
			 HttpServletRequest request,
			 HttpServletResponse response)
	throws ServletException, IOException {
			
		/* Suche nach den Einträgen */
		String filter = request.getParameter("filter");
		log_.debug("Filter parameter: " + filter);

		// The raw filter string goes to the String overload of findEntries, unlike show, which
		// parses it as a status number.
		List antraege = DatabaseUtil.findEntries(filter);
		
		request.setAttribute("antraege", antraege);
		// The view gets the raw search text and action search, so it can tell a search result from
		// a status listing.
		request.setAttribute("filter", filter);
		request.setAttribute("action", "search");
		return mapping.findForward("list");
	}	 
		
	/**
	 * Transformiert die EPS-Zahlungsbestätigung mit einem XSL nach HTML.
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws ServletException
	 * @throws IOException
	 */
	public ActionForward show_eps_details(ActionMapping mapping,
	ActionForm form,
	HttpServletRequest request,
	HttpServletResponse response)
	  throws ServletException, IOException {
	
		try {
			String id = request.getParameter("id");
			
			EingangsDaten daten = DatabaseUtil.getEingangsDaten(id);
			
			log_.debug("Loading XSL stylesheet for EPS transformation.");
			String url = SRBConfiguration.getGeneralConfiguration("eps2html.url");
			
			InputStream xslInputStream = null;
			// A missing or empty eps2html.url falls back to the stylesheet bundled on the
			// classpath.
			if (url == null || "".equals(url)) {
				log_.debug("Loading XSL from classpath.");
				xslInputStream = AntragEditor.class.getResourceAsStream("/eps2html.xsl");
			}
			else {
				log_.debug("Found XSL in configuration.");
				xslInputStream = new FileInputStream(url);
			}
				 
			// The payment confirmation is stored Base64-encoded and is decoded before it is
			// transformed.
			byte[] decodedData = Util.Base64Decode(daten.getPaymentConfirmationData());
			/* All Details for the EPS done */
				
			TransformerFactory tf = TransformerFactory.newInstance();
		 // The stylesheet is compiled before its stream is closed, so closing it does not affect
		 // the transform.
		 Transformer transformer = tf.newTransformer(new StreamSource(xslInputStream));
		 xslInputStream.close();

		 // The HTML is written straight to the response without a content type; a failure after
		 // output has started can no longer be turned into a clean error page.
		 StreamResult sr = new StreamResult(response.getOutputStream());
		 transformer.transform(new StreamSource(new ByteArrayInputStream(decodedData)), sr);
		}
		catch (Exception e) {
			// Errors are reported as HTTP 500 with the exception message, not forwarded to the
			// input page.
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		}
		
	return null;
	}
	
	/**
	 * Transformiert das XMLNotification mit einem XSL Template und zeigt dann das Ergebnis in der Oberfläche an.
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * 
	 * @return
	 * 
	 * @throws ServletException
	 * @throws IOException
	 */
	public ActionForward show_electronic_notification(ActionMapping mapping,
	ActionForm form,
	HttpServletRequest request,
	HttpServletResponse response)
	  throws ServletException, IOException {
	
		try {
			String id = request.getParameter("id");
			
			EingangsDaten daten = DatabaseUtil.getEingangsDaten(id);
			

			log_.debug("Loading XSL stylesheet for Notification transformation.");
			// Same lookup as the EPS view: a configured file path if set, otherwise a bundled
			// classpath resource.
			String url = SRBConfiguration.getGeneralConfiguration("notification2html.url");
			log_.debug("Lade Stylesheet von URL: " + url);
			
			InputStream xslInputStream = null;
			if (url == null || "".equals(url)) {
				log_.debug("Loading XSL from classpath.");
				xslInputStream = AntragEditor.class.getResourceAsStream("/notification2html.url.xsl");
			}
			else {
				log_.debug("Found XSL in configuration.");
				xslInputStream = new FileInputStream(url);
			}
				 
			// Unlike the EPS data, the notification bytes are used as stored, without Base64
			// decoding.
			byte[] decodedData = daten.getElectronicNotificationData();
				
			TransformerFactory tf = TransformerFactory.newInstance();
		 Transformer transformer = tf.newTransformer(new StreamSource(xslInputStream));
		 xslInputStream.close();

		 StreamResult sr = new StreamResult(response.getOutputStream());
		 transformer.transform(new StreamSource(new ByteArrayInputStream(decodedData)), sr);
		}
		catch (Exception e) {
			// As in the EPS view, any failure becomes an HTTP 500 with the exception message.
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		}
		
	return null;
	}
	
}
