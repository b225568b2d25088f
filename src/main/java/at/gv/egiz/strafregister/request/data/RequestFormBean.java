/*
 * Holds the data of a Struts web form for requesting a criminal record certificate, checks it, and
 * turns it into the XML documents that the request flow needs. After Struts fills the fields and
 * validate passes, finaliseForm fills defaults and the timestamp, and createXMLForm substitutes
 * field values into the application template. createSignatureRequest then wraps that XML, together
 * with a shared XSLT stylesheet, into a signature request. The signed response goes to
 * verifySignatureOnForm, which checks it through a verify client and keeps the serialized signed
 * document. generateAntragsID derives a registration number from the timestamp, which
 * createXMLEingangsDaten and generateEPSRequest both embed; each later step reads state
 * (formDate_, xmlForm, signedXMLForm_, antragsID_) that an earlier step sets.
 */
package at.gv.egiz.strafregister.request.data;

import asit.framework.xml.ElementNameTranslationTable;
import asit.framework.xml.IdentityLink;
import asit.moa.client.verify.VerifyResult;
import asit.moa.client.verify.VerifySignatureClient;

import at.gv.egiz.strafregister.SRBException;
import at.gv.egiz.strafregister.request.eps.EPSRequest;
import at.gv.egiz.strafregister.request.util.RequestUtil;
import at.gv.egiz.strafregister.util.DatabaseUtil;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.ResponseUtils;
import org.apache.struts.validator.ValidatorForm;
import org.w3c.dom.Document;

/**
 * Struts fills this bean through the setters below, whose names must match the request parameter
 * names.
 */
public class RequestFormBean extends ValidatorForm {

	private static final long serialVersionUID = 1L;

	/**
	 * The two possible values of formDeliveryType_; finaliseForm picks one from
	 * deliveryElectronical_.
	 */
	public static final String E_ZUSTELLUNG = "Elektronische Zustellung";
	public static final String KONVENTIONELL = "Konventionell";
	/**
	 * Values for formDeliveryQuality_; BRIEF_NORMAL is the default.
	 */
	public static final String BRIEF_NORMAL = "Normal-Brief";
	public static final String BRIEF_RSA = "RSA-Brief";
	/**
	 * String values of formDeliverPostalToZMR_; validate compares against SEND_TO_ADR_FROM_ZMR
	 * case-insensitively, so any other value counts as "use the address typed into the form".
	 */
	public static final String SEND_TO_ADR_FROM_ZMR = "true";
	public static final String SEND_TO_ALT_ADR = "false";
	/**
	 * Default for the sex field; validate treats this value as "not chosen".
	 */
	public static final String SEX_UNKNOWN = "unknown";
	
	/* data from form */
	private String slRequest = "";
	private String dataURL = "";
	private String XMLResponse = "";
	private String selectedbku_ = "";
	private String formSubjectAcademicDegree_ = "---";
	private String formSubjectFamilyName_ = "";
	private String formSubjectGivenName_ = "";
	private String formSubjectAlternativeName_ = "";
	private String formSubjectFatherGivenName_ = "";
	private String formSubjectMotherGivenName_ = "";
	private String formSubjectSex_ = SEX_UNKNOWN;
	private String formSubjectDateOfBirth_ = "";
	private String formSubjectPlaceOfBirth_ = "";
	private String formDeliveryEmail_ = "";
	private String formDeliverPostalToStreet_ = "";
	private String formDeliverPostalToHouseNumber_ = "";
	private String formDeliverPostalToStairway_ = "";
	private String formDeliverPostalToDoorNumber_ = "";
	/**
	 * Pre-filled country prefix, so an untouched ZIP field is not empty and passes the required
	 * check in validate.
	 */
	private String formDeliverPostalToZIP_ = "A-";
	private String formDeliverPostalToCity_ = "";
	private String formDeliverPostalToCountry_ = "Österreich";
	private String formDeliveryElectronic_ = "";
	private String formDeliveryType_ = E_ZUSTELLUNG;
	/**
	 * Checkbox value; finaliseForm derives formDeliveryType_ from it, so a directly set delivery
	 * type is overwritten there.
	 */
	private boolean deliveryElectronical_ = false;
	private String formDeliveryQuality_ = BRIEF_NORMAL;
	private String formDeliverPostalToZMR_ = SEND_TO_ADR_FROM_ZMR;
	/**
	 * Timestamp of the application in yyyy-MM-dd'T'HH:mm:ss form; empty until addAntragsDate sets
	 * it. Because its name starts with "form", it is also a placeholder in the application
	 * template.
	 */
	private String formDate_ = "";
	/**
	 * Payment amount as a string, passed unchanged to the EPS request by the two-argument
	 * generateEPSRequest.
	 */
	private String amount = "0";
	
	/* further params from form */
	private String antragsID_ = "";
	
	/* technical params */
	private String action = "";
	
	/* data from session */
	private String sessionBPKEncZU_ = "";
	private IdentityLink sessionIdentityLink_ = null;
	private String sessionBPKEncXX_ = "";
	
	/* generated data */

	private String signedXMLForm_ = null;
	
	/**
	 * Signature request template: the token xslFormTemplate_ is replaced by the stylesheet and
	 * xmlFormTemplate_ by the filled application XML. The data to be signed is declared as
	 * detached: the result of the XSLT transform followed by canonicalization, presented as XHTML.
	 * The signature location points into the /xa:Antrag root of that XML.
	 */
	private String xmlSignatureRequestTemplate_ = "<sl11:CreateXMLSignatureRequest xmlns:sl11=\"http://www.buergerkarte.at/namespaces/securitylayer/20020831#\" xmlns:sl10=\"http://www.buergerkarte.at/namespaces/securitylayer/20020225#\" xmlns:dsig=\"http://www.w3.org/2000/09/xmldsig#\"><sl11:KeyboxIdentifier>SecureSignatureKeypair</sl11:KeyboxIdentifier><sl11:DataObjectInfo Structure=\"detached\"><sl10:DataObject Reference=\"\"/><sl10:TransformsInfo><dsig:Transforms xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"><dsig:Transform Algorithm=\"http://www.w3.org/TR/1999/REC-xslt-19991116\">xslFormTemplate_</dsig:Transform><dsig:Transform Algorithm=\"http://www.w3.org/TR/2001/REC-xml-c14n-20010315\"/></dsig:Transforms><sl10:FinalDataMetaInfo><sl10:MimeType>application/xhtml+xml</sl10:MimeType></sl10:FinalDataMetaInfo></sl10:TransformsInfo></sl11:DataObjectInfo><sl11:SignatureInfo><sl11:SignatureEnvironment><sl10:XMLContent>xmlFormTemplate_</sl10:XMLContent></sl11:SignatureEnvironment><sl11:SignatureLocation xmlns:xa=\"http://www.egiz.gv.at/namespaces/20060713#\" Index=\"7\">/xa:Antrag</sl11:SignatureLocation></sl11:SignatureInfo></sl11:CreateXMLSignatureRequest>";
	
	/**
	 * Application template whose placeholders are literal field names such as formDate_ and
	 * formSubjectGivenName_, filled by createXMLForm; sessionBPKEncZU_ is the only token not taken
	 * from a form field. Replacement is plain substring matching over the whole string, so a token
	 * must not appear anywhere else in the text. Every field name ends with an underscore, which
	 * helps keep one token from matching inside another.
	 */
	private String xmlFormTemplate_ = "<xa:Antrag xmlns:xa=\"http://www.egiz.gv.at/namespaces/20060713#\" xmlns:pr=\"http://reference.e-government.gv.at/namespace/persondata/20020228#\"><xa:VerfahrensID>urn:publicid:gv.at:form+srb-1.1</xa:VerfahrensID><xa:Titel>Ausstellung einer Strafregisterbescheinigung</xa:Titel><xa:Datum>formDate_</xa:Datum><xa:Sprache>de</xa:Sprache><xa:Antragssteller><pr:PersonData><pr:PhysicalPerson><pr:Identification><pr:Value>sessionBPKEncZU_</pr:Value><pr:Type>urn:publicid:gv.at:ecdid+ZU</pr:Type></pr:Identification><pr:Name><pr:GivenName>formSubjectGivenName_</pr:GivenName><pr:FamilyName primary=\"undefined\">formSubjectFamilyName_</pr:FamilyName><pr:Affix type=\"academicGrade\" position=\"suffix\">formSubjectAcademicDegree_</pr:Affix></pr:Name><pr:AlternativeName><pr:FamilyName>formSubjectAlternativeName_</pr:FamilyName></pr:AlternativeName><pr:Sex>formSubjectSex_</pr:Sex><pr:DateOfBirth>formSubjectDateOfBirth_</pr:DateOfBirth><pr:PlaceOfBirth>formSubjectPlaceOfBirth_</pr:PlaceOfBirth><pr:relatedPerson><pr:TypeOfRelation>family:Parent</pr:TypeOfRelation><pr:PhysicalPerson><pr:Name><pr:GivenName>formSubjectFatherGivenName_</pr:GivenName></pr:Name></pr:PhysicalPerson></pr:relatedPerson><pr:relatedPerson><pr:TypeOfRelation>family:Parent</pr:TypeOfRelation><pr:PhysicalPerson><pr:Name><pr:GivenName>formSubjectMotherGivenName_</pr:GivenName></pr:Name></pr:PhysicalPerson></pr:relatedPerson></pr:PhysicalPerson><pr:InternetAddress><pr:Address>formDeliveryEmail_</pr:Address></pr:InternetAddress><pr:CompactPostalAddress><pr:CountryName>formDeliverPostalToCountry_</pr:CountryName><pr:PostalCode>formDeliverPostalToZIP_</pr:PostalCode><pr:Municipality>formDeliverPostalToCity_</pr:Municipality><pr:DeliveryAddress><pr:StreetName>formDeliverPostalToStreet_</pr:StreetName><pr:BuildingNumber>formDeliverPostalToHouseNumber_</pr:BuildingNumber><pr:Unit>formDeliverPostalToStairway_</pr:Unit><pr:DoorNumber>formDeliverPostalToDoorNumber_</pr:DoorNumber></pr:DeliveryAddress></pr:CompactPostalAddress></pr:PersonData></xa:Antragssteller><xa:Antragsdaten><xa:Text>Beantragung einer Strafregisterbescheinigung. Lorem ipsum dolor sit amet...</xa:Text><xa:DeliveryType>formDeliveryType_</xa:DeliveryType><xa:DeliveryQuality>formDeliveryQuality_</xa:DeliveryQuality><xa:TakeZMRAdress>formDeliverPostalToZMR_</xa:TakeZMRAdress></xa:Antragsdaten><xa:Empfaenger><pr:PersonData><pr:CorporateBody><pr:FullName>BPD Wien - Strafregisteramt</pr:FullName><pr:Organization>polizei/strafregister</pr:Organization></pr:CorporateBody><pr:InternetAddress><pr:Address>mailto:office@registry.example</pr:Address></pr:InternetAddress></pr:PersonData></xa:Empfaenger></xa:Antrag>";

	// logger
	private static Logger log_ = Logger.getLogger(RequestFormBean.class);

	/**
	 * Shared by all instances; loaded once when the class is initialised.
	 */
	private static String xslFormTemplate_ = null;

	static {
		try {
			// If loading fails, only a warning is logged and the field stays null for the lifetime
			// of the class.
			xslFormTemplate_ = RequestUtil.getAntragStyleSheetString();
		}
		catch (Exception e) {
			log_.warn("Error: cannot load antrag stylesheet", e);
		}
	}
	
	/* xml eingangsdaten template */
	private String xmlEingangsdatenTemplate_ = "<xe:EingangsProtokoll xmlns:xe=\"http://reference.e-government.gv.at/namespace/antragsdaten/de/20040917#\"><xe:Eingangsnummer>antragsID_</xe:Eingangsnummer><xe:EingangsZeitpunkt>formDate_</xe:EingangsZeitpunkt><xe:SignaturPruefResultat/><xe:DigitaleSignatur/><xe:ProtokollDaten>signedXMLForm_</xe:ProtokollDaten></xe:EingangsProtokoll>";
	
	/* complete xml form generated from templates and context */
	private String xmlForm = null;

	/**
	 * Struts calls reset before populating the bean. An unchecked checkbox sends no parameter, so
	 * clearing the flag here is what makes an unchecked box read as false instead of keeping the
	 * previous value.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		log_.debug("Resetting RequestFormBean");
		super.reset(mapping, request);		
		this.deliveryElectronical_ = false;
	}

	public RequestFormBean() {}
	
	public RequestFormBean(String slRequest, String dataURL) {
		this.slRequest = slRequest;
		this.dataURL = dataURL;
	}

	/**
	 * Prepares the fields just before XML generation. Blank door number and stairway become "-",
	 * the delivery type is set from the checkbox flag, and the timestamp is set if it is still
	 * empty. Calling it again is harmless, because addAntragsDate keeps an existing date.
	 */
	public void finaliseForm()
    {
		// TODO 0-O: check for plausibility - no &quot; etc.
		if ( formDeliverPostalToDoorNumber_.equalsIgnoreCase("") ) formDeliverPostalToDoorNumber_ = "-";
		if ( formDeliverPostalToStairway_.equalsIgnoreCase("") ) formDeliverPostalToStairway_ = "-";
		if ( deliveryElectronical_ ) {
			formDeliveryType_ = E_ZUSTELLUNG;
		} else { formDeliveryType_ = KONVENTIONELL; }
		addAntragsDate();
    }
	
	/**
	 * Fills the built-in application template; see the overload for how values are substituted.
	 */
	public String createXMLForm() {
		return createXMLForm(xmlFormTemplate_);
	}
	
	/**
	 * Replaces every token that equals the name of a field starting with "form" by that field's
	 * current value, then inserts the session pseudonym. The result is stored in xmlForm and
	 * returned. For example, the token formSubjectSex_ in the template becomes the chosen value of
	 * that field.
	 */
	public String createXMLForm(String xmlformtemplate) {
		String xmlFormResult;
		try {
			// The template is re-decoded as UTF-8 from its platform-default bytes; if UTF-8 were
			// unsupported, the template would be used unchanged.
			xmlFormResult = new String(xmlformtemplate.getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			xmlFormResult = xmlformtemplate;
		}
		
		// every "form..." field name in the template is a placeholder for that field's value (XML-escaped)
		Class c = RequestFormBean.class;
		// getDeclaredFields returns this class's own fields, private and static included, but not
		// inherited ones. The order does not matter, because each token is distinct.
		Field[] members = c.getDeclaredFields();
		for ( int idx = 0; idx < members.length; idx++) {
			String name = members[idx].getName();
			// Only the prefix selects a field. Every such field must therefore be a non-null
			// String: the cast below would throw ClassCastException, which is not caught here, and
			// a null value would fail on getBytes.
			if ( name.startsWith("form") ) {
				try {
					// Struts' ResponseUtils.filter escapes markup characters, so a value such as a
					// & b is inserted as a &amp; b and cannot break the XML structure.
					xmlFormResult = xmlFormResult.replace(name, ResponseUtils.filter(new String(((String)members[idx].get(this)).getBytes())));
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		
		// The pseudonym is inserted as is, without the escaping applied to form fields.
		xmlFormResult = xmlFormResult.replaceAll("sessionBPKEncZU_", sessionBPKEncZU_);
		// Cached so that createSignatureRequest can reuse the form without rebuilding it; call
		// createXMLForm again after changing fields.
		xmlForm = xmlFormResult;
		
		return xmlForm;
	}
	
	/**
	 * Builds the signature request from the given stylesheet and request template. It embeds the
	 * cached application XML, which is built on first use if no earlier call has produced it.
	 */
	public String createSignatureRequest(String xsltemplate, String slrequesttemplate) {
		// Only the first call builds the form. Later calls embed the cached XML even if fields
		// changed in between.
		if ( xmlForm == null ) {
			finaliseForm();
			createXMLForm();
		}
		
		String resultingSLRequest = null;
		try {
			resultingSLRequest = new String(slrequesttemplate.getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// The stylesheet goes in first; the application XML follows, with a literal replace rather
		// than a regex replace.
		resultingSLRequest = resultingSLRequest.replaceAll("xslFormTemplate_", xsltemplate);
		resultingSLRequest = resultingSLRequest.replace("xmlFormTemplate_", xmlForm);
				
		return resultingSLRequest;
	}
	
	/**
	 * Uses the class-wide stylesheet loaded in the static block and the built-in request template.
	 */
	public String createSignatureRequest() {
		return createSignatureRequest(xslFormTemplate_, xmlSignatureRequestTemplate_);
	}
	
	/**
	 * Builds the registration record around the signed application, using the receipt number and
	 * the application timestamp. signedXMLForm_ must already be set, by verifySignatureOnForm or
	 * its setter, because replace fails on a null replacement.
	 */
	public String createXMLEingangsDaten(String xmletemplate) {
    	String resultingXMLE = null;
		try {
			resultingXMLE = new String(xmletemplate.getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// The signed document is inserted before the other two tokens are replaced.
		resultingXMLE = resultingXMLE.replace("signedXMLForm_", signedXMLForm_);
		resultingXMLE = resultingXMLE.replaceAll("antragsID_", antragsID_);
		resultingXMLE = resultingXMLE.replaceAll("formDate_", formDate_);
		
		return resultingXMLE;
	}
	
	/**
	 * Uses the built-in registration template.
	 */
	public String createXMLEingangsDaten() {
		return createXMLEingangsDaten(xmlEingangsdatenTemplate_);
	}
	
	/**
	 * Parses the signed response through RequestUtil and finds the prefixed name and namespace of
	 * its Signature element. It points the verify client at that element, sends the verify
	 * request, and then stores the serialized document in signedXMLForm_ for
	 * createXMLEingangsDaten. Any failure, including a response with no Signature element, is
	 * rethrown as SRBException with a fixed message.
	 */
	public VerifyResult verifySignatureOnForm(byte[] slsignatureresponse, VerifySignatureClient verifyClient) throws SRBException {
		try {
			Document doc = RequestUtil.createXMLDocument(slsignatureresponse, "Antrag");
			ElementNameTranslationTable qualifiedNameTable =  new ElementNameTranslationTable(doc); 
			String qualifiedNameForSignatureElem = qualifiedNameTable.getElementsQualifiedName("Signature"); 
			// The namespace is read from the first element with that qualified name.
			String namespaceForSignatureElem = doc.getElementsByTagName(qualifiedNameForSignatureElem).item(0).getNamespaceURI();
			
			verifyClient.setContent(doc.getDocumentElement());
			// Yields an XPath such as //dsig:Signature when the response uses the prefix dsig; the
			// prefix is registered on the next line so that the client can resolve it.
			verifyClient.setSignatureLocation(new StringBuffer("//").append(qualifiedNameForSignatureElem).toString());
			verifyClient.addAdditionalNamespace(qualifiedNameTable.getElementsNSPrefix("Signature"), namespaceForSignatureElem);
	    			
			// The result is returned to the caller unchanged. This method stores the signed form
			// whenever the request completes without an exception, whatever the result reports.
			VerifyResult result = verifyClient.sendVerifyRequest();
	
			ByteArrayOutputStream bous = new ByteArrayOutputStream();
			// Serialization happens after verification, so the stored text reflects the parsed
			// document, not the raw response bytes.
			RequestUtil.serialize(doc, bous, false, false);
			signedXMLForm_ = new String(bous.toByteArray(), "UTF-8");
				
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			throw new SRBException("Die Signatur am Antrag konnte nicht geprüft werden!");
		}
	}
	
	/**
	 * Uses the bean's own amount field.
	 */
	public EPSRequest generateEPSRequest(String bankid, String procedureid) {
		return generateEPSRequest(bankid, procedureid, amount);
	}
	
	/**
	 * Builds an EPS payment request in euros. The remittance identifier is the receipt number, so
	 * generateAntragsID should run first; otherwise the identifier is an empty string.
	 */
	public EPSRequest generateEPSRequest(String bankid, String procedureid, String amount) {
		EPSRequest epsrequest = new EPSRequest();
		epsrequest.setAmount(amount);
		epsrequest.setBankId(bankid);
		epsrequest.setCurrency("EUR");
		epsrequest.setProcedureId(procedureid);
		epsrequest.setRemittanceIdentifier(antragsID_);
		
		return epsrequest;
	}
	
	/**
	 * Sets the timestamp only when it is empty and returns it. Every later call returns the same
	 * value, so the application XML, the receipt number and the registration record share one
	 * instant.
	 */
	public String addAntragsDate() 
	{
		if (formDate_.equalsIgnoreCase("")) {
			SimpleDateFormat format = new SimpleDateFormat(
							"yyyy-MM-dd'T'HH:mm:ss");
			formDate_ = format.format(new Date());
		}
		return formDate_;
	}

	
	/**
	 * Turns the timestamp into "SRB" followed by digits and a two-digit suffix. For example, a
	 * date in the form yyyy-MM-ddTHH:mm:ss becomes SRByyyyMMddHHmmss, and the first free suffix
	 * gives SRByyyyMMddHHmmss01. The result is stored in antragsID_ and returned.
	 */
	public String generateAntragsID() throws Exception {
		String antragsID = new StringBuffer("SRB").append(addAntragsDate()
				.replaceAll("-", "")).toString();
		// The "SRB" prefix contains no T or colon, so these replacements affect only the timestamp
		// part.
		antragsID = antragsID.replaceAll("T", "");
		antragsID = antragsID.replaceAll(":", "");
		
		DecimalFormat fm = new DecimalFormat("00");
		String tempresult = antragsID;
		// Tries suffixes 01 to 99, with DecimalFormat "00" padding 1 to "01". It stops at the
		// first number for which the database has no registration record. If all 99 are taken, the
		// loop ends with suffix 99.
		for ( int idx = 1; idx < 100; idx++ ) {
			tempresult = new StringBuffer(antragsID).append(fm.format(idx)).toString();
			if ( DatabaseUtil.getEingangsDatenByEingangsNummer(tempresult) == null )
				break;
		}
		antragsID_ = tempresult;

		return tempresult;
	}
	
	/**
	 * Collects global errors for required fields. It does not call super.validate, so the errors
	 * returned are only the checks below. An empty result lets Struts continue; otherwise Struts
	 * shows these message keys.
	 */
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
		ActionErrors errors = new ActionErrors();
		
		if ( formDeliveryEmail_.equalsIgnoreCase("") ) {errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.required.email"));}
		// Matches the default "unknown" in any letter case, so a user who never picks a value gets
		// this error.
		if ( formSubjectSex_.equalsIgnoreCase(SEX_UNKNOWN) ) {errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.required.sex"));}
		
		// check for place of birth
		if ( formSubjectPlaceOfBirth_.equalsIgnoreCase("") ) {errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.required.geburtsort"));}
		
		// check for father and mother
		if ( formSubjectFatherGivenName_.equalsIgnoreCase("") ) {errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.required.vater"));}

		if ( formSubjectMotherGivenName_.equalsIgnoreCase("") ) {errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.required.mutter"));}
		
		
		
		// check conditionally required fields
		if ( !formDeliverPostalToZMR_.equalsIgnoreCase(SEND_TO_ADR_FROM_ZMR)) { // if ZMR address not selected, form Adresse must be filled in
			// These checks run only when the ZMR flag is not "true". For example, with the flag
			// "false" and an empty street, the street error is added; the pre-filled "A-" ZIP and
			// the default country pass unless the user cleared them.
			if ( formDeliverPostalToStreet_.equalsIgnoreCase("") ) {errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.required.street"));}
			if ( formDeliverPostalToHouseNumber_.equalsIgnoreCase("") ) {errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.required.hsnumber"));}
			if ( formDeliverPostalToZIP_.equalsIgnoreCase("") ) {errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.required.zip"));}
			if ( formDeliverPostalToCity_.equalsIgnoreCase("") ) {errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.required.city"));}
			if ( formDeliverPostalToCountry_.equalsIgnoreCase("") ) {errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.required.country"));}
		}
		
		// Errors accumulate, so one submission can report several missing fields at once.
		return errors;
	}

	/**
	 * @return Returns the dataURL.
	 */
	public String getDataURL() 
	{
		return dataURL;
	}

	/**
	 * @param dataURL The dataURL to set.
	 */
	public void setDataURL(String dataURL) 
	{
		this.dataURL = dataURL;
	}

	/**
	 * @return Returns the slRequest.
	 */
	public String getSlRequest() 
	{
		return slRequest;
	}

	/**
	 * @param slRequest The slRequest to set.
	 */
	public void setSlRequest(String slRequest) 
	{
		this.slRequest = slRequest;
	}
	
	/**
	 * @return Returns the XMLResponse.
	 */
	public String getXMLResponse() 
	{
		return XMLResponse;
	}

	/**
	 * @param xmlResponse The XMLResponse to set.
	 */
	public void setXMLResponse(String xmlResponse) 
	{
		XMLResponse = xmlResponse;
	}
		
	/**
	 * @return Returns the formDeliverPostalToCity_.
	 */
	public String getFormDeliverPostalToCity_() {
		return formDeliverPostalToCity_;
	}
	/**
	 * @param formDeliverPostalToCity_ The formDeliverPostalToCity_ to set.
	 */
	public void setFormDeliverPostalToCity_(String formDeliverPostalToCity_) {
		this.formDeliverPostalToCity_ = formDeliverPostalToCity_;
	}
	/**
	 * @return Returns the formDeliverPostalToCountry_.
	 */
	public String getFormDeliverPostalToCountry_() {
		return formDeliverPostalToCountry_;
	}
	/**
	 * @param formDeliverPostalToCountry_ The formDeliverPostalToCountry_ to set.
	 */
	public void setFormDeliverPostalToCountry_(String formDeliverPostalToCountry_) {
		this.formDeliverPostalToCountry_ = formDeliverPostalToCountry_;
	}
	/**
	 * @return Returns the formDeliverPostalToDoorNumber_.
	 */
	public String getFormDeliverPostalToDoorNumber_() {
		return formDeliverPostalToDoorNumber_;
	}
	/**
	 * @param formDeliverPostalToDoorNumber_ The formDeliverPostalToDoorNumber_ to set.
	 */
	public void setFormDeliverPostalToDoorNumber_(
			String formDeliverPostalToDoorNumber_) {
		this.formDeliverPostalToDoorNumber_ = formDeliverPostalToDoorNumber_;
	}
	/**
	 * @return Returns the formDeliverPostalToHouseNumber_.
	 */
	public String getFormDeliverPostalToHouseNumber_() {
		return formDeliverPostalToHouseNumber_;
	}
	/**
	 * @param formDeliverPostalToHouseNumber_ The formDeliverPostalToHouseNumber_ to set.
	 */
	public void setFormDeliverPostalToHouseNumber_(
			String formDeliverPostalToHouseNumber_) {
		this.formDeliverPostalToHouseNumber_ = formDeliverPostalToHouseNumber_;
	}
	/**
	 * @return Returns the formDeliverPostalToStairway_.
	 */
	public String getFormDeliverPostalToStairway_() {
		return formDeliverPostalToStairway_;
	}
	/**
	 * @param formDeliverPostalToStairway_ The formDeliverPostalToStairway_ to set.
	 */
	public void setFormDeliverPostalToStairway_(String formDeliverPostalToStairway_) {
		this.formDeliverPostalToStairway_ = formDeliverPostalToStairway_;
	}
	/**
	 * @return Returns the formDeliverPostalToStreet_.
	 */
	public String getFormDeliverPostalToStreet_() {
		return formDeliverPostalToStreet_;
	}
	/**
	 * @param formDeliverPostalToStreet_ The formDeliverPostalToStreet_ to set.
	 */
	public void setFormDeliverPostalToStreet_(String formDeliverPostalToStreet_) {
		this.formDeliverPostalToStreet_ = formDeliverPostalToStreet_;
	}
	/**
	 * @return Returns the formDeliverPostalToZIP_.
	 */
	public String getFormDeliverPostalToZIP_() {
		return formDeliverPostalToZIP_;
	}
	/**
	 * @param formDeliverPostalToZIP_ The formDeliverPostalToZIP_ to set.
	 */
	public void setFormDeliverPostalToZIP_(String formDeliverPostalToZIP_) {
		this.formDeliverPostalToZIP_ = formDeliverPostalToZIP_;
	}
	/**
	 * @return Returns the formDeliveryElectronic_.
	 */
	public String getFormDeliveryElectronic_() {
		return formDeliveryElectronic_;
	}
	/**
	 * @param formDeliveryElectronic_ The formDeliveryElectronic_ to set.
	 */
	public void setFormDeliveryElectronic_(String formDeliveryElectronic_) {
		this.formDeliveryElectronic_ = formDeliveryElectronic_;
	}
	/**
	 * @return Returns the formDeliveryEmail_.
	 */
	public String getFormDeliveryEmail_() {
		return formDeliveryEmail_;
	}
	/**
	 * @param formDeliveryEmail_ The formDeliveryEmail_ to set.
	 */
	public void setFormDeliveryEmail_(String formDeliveryEmail_) {
		this.formDeliveryEmail_ = formDeliveryEmail_;
	}
	/**
	 * @return Returns the formSubjectAlternativeName_.
	 */
	public String getFormSubjectAlternativeName_() {
		return formSubjectAlternativeName_;
	}
	/**
	 * @param formSubjectAlternativeName_ The formSubjectAlternativeName_ to set.
	 */
	public void setFormSubjectAlternativeName_(String formSubjectAlternativeName_) {
		this.formSubjectAlternativeName_ = formSubjectAlternativeName_;
	}
	/**
	 * @return Returns the formSubjectDateOfBirth_.
	 */
	public String getFormSubjectDateOfBirth_() {
		return formSubjectDateOfBirth_;
	}
	/**
	 * @param formSubjectDateOfBirth_ The formSubjectDateOfBirth_ to set.
	 */
	public void setFormSubjectDateOfBirth_(String formSubjectDateOfBirth_) {
		this.formSubjectDateOfBirth_ = formSubjectDateOfBirth_;
	}
	/**
	 * @return Returns the formSubjectFamilyName_.
	 */
	public String getFormSubjectFamilyName_() {
		return formSubjectFamilyName_;
	}
	/**
	 * @param formSubjectFamilyName_ The formSubjectFamilyName_ to set.
	 */
	public void setFormSubjectFamilyName_(String formSubjectFamilyName_) {
		this.formSubjectFamilyName_ = formSubjectFamilyName_;
	}
	/**
	 * @return Returns the formSubjectFatherGivenName_.
	 */
	public String getFormSubjectFatherGivenName_() {
		return formSubjectFatherGivenName_;
	}
	/**
	 * @param formSubjectFatherGivenName_ The formSubjectFatherGivenName_ to set.
	 */
	public void setFormSubjectFatherGivenName_(String formSubjectFatherGivenName_) {
		this.formSubjectFatherGivenName_ = formSubjectFatherGivenName_;
	}
	/**
	 * @return Returns the formSubjectGivenName_.
	 */
	public String getFormSubjectGivenName_() {
		return formSubjectGivenName_;
	}
	/**
	 * @param formSubjectGivenName_ The formSubjectGivenName_ to set.
	 */
	public void setFormSubjectGivenName_(String formSubjectGivenName_) {
		this.formSubjectGivenName_ = formSubjectGivenName_;
	}
	/**
	 * @return Returns the formSubjectMotherGivenName_.
	 */
	public String getFormSubjectMotherGivenName_() {
		return formSubjectMotherGivenName_;
	}
	/**
	 * @param formSubjectMotherGivenName_ The formSubjectMotherGivenName_ to set.
	 */
	public void setFormSubjectMotherGivenName_(String formSubjectMotherGivenName_) {
		this.formSubjectMotherGivenName_ = formSubjectMotherGivenName_;
	}
	/**
	 * @return Returns the formSubjectPlaceOfBirth_.
	 */
	public String getFormSubjectPlaceOfBirth_() {
		return formSubjectPlaceOfBirth_;
	}
	/**
	 * @param formSubjectPlaceOfBirth_ The formSubjectPlaceOfBirth_ to set.
	 */
	public void setFormSubjectPlaceOfBirth_(String formSubjectPlaceOfBirth_) {
		this.formSubjectPlaceOfBirth_ = formSubjectPlaceOfBirth_;
	}
	/**
	 * @return Returns the formSubjectSex_.
	 */
	public String getFormSubjectSex_() {
		return formSubjectSex_;
	}
	/**
	 * @param formSubjectSex_ The formSubjectSex_ to set.
	 */
	public void setFormSubjectSex_(String formSubjectSex_) {
		this.formSubjectSex_ = formSubjectSex_;
	}
	/**
	 * @return Returns the sessionBPKEncXX_.
	 */
	public String getSessionBPKEncXX_() {
		return sessionBPKEncXX_;
	}
	/**
	 * @param sessionBPKEncXX_ The sessionBPKEncXX_ to set.
	 */
	public void setSessionBPKEncXX_(String sessionBPKEncXX_) {
		this.sessionBPKEncXX_ = sessionBPKEncXX_;
	}
	/**
	 * @return Returns the sessionBPKEncZU_.
	 */
	public String getSessionBPKEncZU_() {
		return sessionBPKEncZU_;
	}
	/**
	 * @param sessionBPKEncZU_ The sessionBPKEncZU_ to set.
	 */
	public void setSessionBPKEncZU_(String sessionBPKEncZU_) {
		// Inserted into the application XML without escaping, unlike form fields.
		this.sessionBPKEncZU_ = sessionBPKEncZU_;
	}
	/**
	 * @return Returns the formDeliveryType_.
	 */
	public String getFormDeliveryType_() {
		return formDeliveryType_;
	}
	/**
	 * @param formDeliveryType_ The formDeliveryType_ to set.
	 */
	public void setFormDeliveryType_(String formDeliveryType_) {
		// finaliseForm overwrites this value from the checkbox flag.
		this.formDeliveryType_ = formDeliveryType_;
	}

	/**
	 * @return Returns the formDeliverPostalToZMR_.
	 */
	public String getFormDeliverPostalToZMR_() {
		return formDeliverPostalToZMR_;
	}
	/**
	 * @param formDeliverPostalToZMR_ The formDeliverPostalToZMR_ to set.
	 */
	public void setFormDeliverPostalToZMR_(String formDeliverPostalToZMR_) {
		// Compared against SEND_TO_ADR_FROM_ZMR in validate to decide whether the postal address
		// fields are required.
		this.formDeliverPostalToZMR_ = formDeliverPostalToZMR_;
	}	
	
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public IdentityLink getSessionIdentityLink_() {
		return sessionIdentityLink_;
	}
	public void setSessionIdentityLink_(IdentityLink sessionIdentityLink_) {
		this.sessionIdentityLink_ = sessionIdentityLink_;
	}
	public String getAntragsID_() {
		return antragsID_;
	}
	/**
	 * Setting this directly bypasses the database uniqueness search in generateAntragsID.
	 */
	public void setAntragsID_(String antragsID_) {
		this.antragsID_ = antragsID_;
	}
	public String getFormDate_() {
		return formDate_;
	}
	/**
	 * A non-empty value set here is kept by addAntragsDate, so it becomes the application
	 * timestamp and the base of the receipt number.
	 */
	public void setFormDate_(String formDate_) {
		this.formDate_ = formDate_;
	}
	public String getSignedXMLForm_() {
		return signedXMLForm_;
	}
	/**
	 * createXMLEingangsDaten needs this value to be non-null.
	 */
	public void setSignedXMLForm_(String signedXMLForm_) {
		this.signedXMLForm_ = signedXMLForm_;
	}
	public String getSelectedbku_() {
		return selectedbku_;
	}
	public void setSelectedbku_(String selectedbku_) {
		this.selectedbku_ = selectedbku_;
	}
	public String getFormSubjectAcademicDegree_() {
		return formSubjectAcademicDegree_;
	}
	public void setFormSubjectAcademicDegree_(String formSubjectAcademicDegree) {
		this.formSubjectAcademicDegree_ = formSubjectAcademicDegree;
	}
	public boolean isDeliveryElectronical_() {
		return deliveryElectronical_;
	}
	/**
	 * Struts calls this only when the checkbox is ticked; reset supplies the false case.
	 */
	public void setDeliveryElectronical_(boolean deliveryElectronical_) {
		this.deliveryElectronical_ = deliveryElectronical_;
	}
	public String getFormDeliveryQuality_() {
		return formDeliveryQuality_;
	}
	public void setFormDeliveryQuality_(String formDeliveryQuality) {
		// Written into the DeliveryQuality element of the application XML; it defaults to
		// BRIEF_NORMAL.
		this.formDeliveryQuality_ = formDeliveryQuality;
	}
}
