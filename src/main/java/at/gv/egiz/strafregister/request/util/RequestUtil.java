package at.gv.egiz.strafregister.request.util;

import asit.common.Utils;
import asit.framework.xml.ElementNameTranslationTable;
import asit.framework.xml.IdentityLink;

import at.gv.egiz.strafregister.SRBException;
import at.gv.egiz.strafregister.config.SRBConfiguration;
import at.gv.egovernment.moa.util.DOMUtils;

import iaik.security.ecc.ecdsa.ECPublicKey;
import iaik.utils.Base64Exception;
import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Diverse Utility-Methoden für die Behandlung von Anfragen.
 */
public class RequestUtil {
	
	private static Logger log_ = Logger.getLogger(RequestUtil.class);
	public static final String XML_ELEMENT_SAML_ASSERTION_ = "Assertion"; /** SAML-Assertion */

	public static String getFullPath(HttpServletRequest httpRequest, String resourceName){
		return new StringBuffer().append(httpRequest.getScheme()).append("://").append(
				httpRequest.getServerName()).append(":").append(httpRequest.getServerPort()).append(
				httpRequest.getContextPath()).append("/").append(resourceName).toString();
	}


    /**
     * gibt das x509 Client Zertifikat zurück
     * @return X509Certificate
     */
    public static X509Certificate extractCert(Element infoboxResponse) throws SRBException
    {
		try {
			log_.debug ("Validiere Signaturzertifikat");
			Element certContent = extractCertificate(infoboxResponse);
			if (certContent == null)
				throw new SRBException("Zertifikat in der Anfrage nicht gefunden.");

			// The element text is Base64-decoded and the bytes are parsed as the certificate.
			// Decoding errors and certificate errors both surface as SRBException.
			return new X509Certificate(Util.Base64Decode(DOMUtils.getText(certContent).getBytes()));
		} catch (CertificateException e) {
			throw new SRBException(e);
		} catch (Base64Exception e) {
			throw new SRBException(e);
		}
	}

	private static Element extractCertificate(Element e) {
		log_.debug("Namespace-URL: " + e.getNamespaceURI());
        // This looks up Base64Content in the namespace of the passed element and takes the first
        // one. item(0) on an empty list yields null, which the caller turns into an SRBException.
        return (Element) e.getElementsByTagNameNS(e.getNamespaceURI(), "Base64Content").item(0);
    }


	/**
	 * returns the ReadCertificate request template in String-Format.
	 * @return
	 * @throws SRBException
	 */
	public static String getReadCertificateRequest() throws SRBException {
		try {
			InputStream is = RequestUtil.class.getResourceAsStream("/ReadCertificate.xml");
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			Utils.dumpInputOutputStream(is, bos);
			is.close();
			// The bytes are decoded with the platform default charset.
			return bos.toString();
		} catch (IOException e) {
			log_.warn("Fehler beim Auslesen des ReadCertificate Templates.", e);
			throw new SRBException("Ein interner Fehler ist aufgetreten.");
		}
	}
	
	
	/**
	 * returns the element of the stylesheet used to translate the XML-responses
	 * to HTML
	 * @return
	 * @throws Exception
	 */
	public static Element getAntragStyleSheet() throws Exception{
		log_.debug("Loading antrag stylesheet from " + SRBConfiguration.getRequestConfiguration("antrag.xsl"));
		// The path comes from configuration, and the file is reread on every call. The stream is
		// closed even if parsing fails.
		FileInputStream fis = new FileInputStream(SRBConfiguration.getRequestConfiguration("antrag.xsl"));
		try {
			return (Utils.readDocFromIsNS(fis).getDocumentElement());
		} finally {
			fis.close();
		}
	}
	
	
	/**
	 * returns the String-representation of the stylesheet used to translate
	 * the XML-responses to HTML
	 * @return
	 * @throws Exception
	 */
	public static String getAntragStyleSheetString() throws Exception{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		Utils.serializeElement(getAntragStyleSheet(), bos);
		return bos.toString();
	}
	
	
	/**
	 * disables loading of external entities and DTDs where the parser supports it
	 */
	private static void disableExternalEntities(DocumentBuilderFactory docbuifac) {
		try {
			docbuifac.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docbuifac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docbuifac.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			// A parser that lacks these features is still used, and the failure is only logged.
			log_.debug("Parser does not support disabling external entities: " + e.getMessage());
		}
	}


	/**
	 * Parses an IdentityLink from a ByteArray.
	 * @param identitylinkresponse (a string) as byte array
	 * @return the IdentityLink
	 * @throws SRBException
	 */
	public static IdentityLink createIdentityLink(byte[] identitylinkresponse) throws SRBException {
		
		log_.debug("IdentityLink: " + new String(identitylinkresponse));
		
		ByteArrayInputStream inputstream = new ByteArrayInputStream(identitylinkresponse);
		 
		/* 
		 * The IdentityLink as String is a SAML assertion -> parse and
		 * get root element 
		 */
		
		DocumentBuilderFactory docbuifac = DocumentBuilderFactory.newInstance();
		docbuifac.setValidating(false);
		docbuifac.setNamespaceAware(true);
		// This must run before newDocumentBuilder, since factory features apply only to builders
		// created afterwards.
		disableExternalEntities(docbuifac);
		
		DocumentBuilder docbui = null;
		Document rawDocument = null;
		
		try {
			docbui = docbuifac.newDocumentBuilder();
			rawDocument = docbui.parse(inputstream);
		} catch (Exception e) {
			log_.error("Could not parse IdentityLink: " + e.getMessage());
			throw new SRBException(e);
		}

		ElementNameTranslationTable transtable = new ElementNameTranslationTable(rawDocument);
		
		// getElementsByTagName compares the full qualified name, prefix included, so the local
		// name is first passed through the table built from this same document.
		NodeList nl = rawDocument.getElementsByTagName(transtable.getElementsQualifiedName(XML_ELEMENT_SAML_ASSERTION_));
		Node idlnode = null;
		if (nl != null && nl.getLength() > 0) {
			// Only the first Assertion in document order is used, and any further ones are
			// ignored.
			idlnode = nl.item(0);
		} else {
			throw new SRBException("Kein SAML Assertion beim Überprüfen der Personenbindung gefunden.");
		}
		
		Document idlDocument = null;

		
		/*create new document in order to import identity node*/
		try {
			// Deep-importing into a fresh document makes the assertion the root element of its own
			// document. The parsed input document is left as it is.
			idlDocument = docbuifac.newDocumentBuilder().newDocument();
			Node newnode = idlDocument.importNode(idlnode,true);
			idlDocument.appendChild(newnode);
		} catch (ParserConfigurationException e) {
			log_.error("Could not create IdentityLink: " + e.getMessage());
			throw new SRBException(e);
		}

		return new IdentityLink(idlDocument);
	}


	/**
	 * Creates an a new XML-Document starting at the given root-elementname.
	 * Attention! Namespace handling on the rootelement is not satisfying! (already
	 * set namespace will be proper handled, but not new)
	 * @param inputdata
	 * @param rootelementname
	 * @return
	 * @throws SRBException
	 */
	public static Document createXMLDocument(byte[] inputdata, String rootelementname) throws SRBException {
		ByteArrayInputStream inputstream = new ByteArrayInputStream(inputdata);
		DocumentBuilderFactory docbuifac = DocumentBuilderFactory.newInstance();
		docbuifac.setValidating(false);
		docbuifac.setNamespaceAware(true);
		disableExternalEntities(docbuifac);
		
		DocumentBuilder docbui = null;
		Document rawDocument = null;
		
		try {
			docbui = docbuifac.newDocumentBuilder();
			rawDocument = docbui.parse(inputstream);
		} catch (Exception e) {
			log_.error("Could not parse data: " + e.getMessage());
			throw new SRBException(e);
		}

		ElementNameTranslationTable transtable = new ElementNameTranslationTable(rawDocument);
		// The root name is mapped the same way as for the identity link. The first match becomes
		// the root of the returned document, and an absent name raises SRBException.
		NodeList nl = rawDocument.getElementsByTagName(transtable.getElementsQualifiedName(rootelementname));

		Node idlnode = null;
		if (nl != null && nl.getLength() > 0) {
			idlnode = nl.item(0);
		} else {
			throw new SRBException("Kein Element " + rootelementname + " in den Daten gefunden.");
		}

		Document resultingdoc = null;

		try {
			resultingdoc = docbuifac.newDocumentBuilder().newDocument();
			Node newnode = resultingdoc.importNode(idlnode,true);
			resultingdoc.appendChild(newnode);
		} catch (ParserConfigurationException e) {
			log_.error("Could not create XML-Document: " + e.getMessage());
			throw new SRBException(e);
		}

		return resultingdoc;
	}


	
	/** Return a session identifier.<br>
	 * 	The session id can be
	 * <ol><li> the JSESSIONID cookie</li>
	 * <li> the request session id</li>
	 * <li> a generated session id</li></ol>
	 * @return a (probably) unique id
	 */
	public static String getSessionId(HttpServletRequest request)
	{
		// The fallback order is the cookie value, then the id the client requested, then the
		// current session's id. getSession() creates a session if none exists, so the last step
		// can change server state.
		String jSessionId=getCookie("JSESSIONID", request);

		if ((jSessionId==null) || (jSessionId.length() == 0)){
			// try the jsession id
			jSessionId=request.getRequestedSessionId();
		}

		if ((jSessionId==null) || (jSessionId.length() == 0)){
			// this will create a new session with a new id; should not happen
			jSessionId=request.getSession().getId();
		}

		if ((jSessionId==null) || (jSessionId.length() == 0)){
			// this is not expected to happen
			log_.warn("jsessionid-cookie not in session; unable to keep session...");
		}

		return jSessionId;
	}


	/**
	 * get the desired cookie value
	 * @param name - the cookie name
	 * @return the cookie value (or null if not found)
	 */
	public static String getCookie(String name, HttpServletRequest request){
		String value=null;
		Cookie[] cookies=request.getCookies();
		// Returns null when the request carries no cookies or name is null.
		if (cookies!=null && name!=null){
			for (int idx=0; idx<cookies.length; idx++){
				// Names compare case-sensitively, and the first matching cookie wins.
				if (cookies[idx].getName().equals(name)){
					value=cookies[idx].getValue();
				break;
				}
			}
		}
		return value;
	}

    /**
     * checks if the given X509Certificate matches one of the given Keys (id_link)
     * @param x509Response
     * @param pubKeysIdentityLink
     * @throws SRBException
     */
    public static void validateCertificateAgainstIdentitylink (X509Certificate x509Response, PublicKey[] pubKeysIdentityLink ) throws Exception{

    	PublicKey pubKeySignature = x509Response.getPublicKey();
        boolean found=false;

        // Every key is checked without stopping early, and one match in either branch is enough.
        // Keys whose type differs from the certificate key are skipped, so an empty array, or one
        // holding only other key types, ends in the exception below.
        for(int i=0;i<pubKeysIdentityLink.length;i++) {
        	if (pubKeysIdentityLink[i]  instanceof RSAPublicKey && pubKeySignature instanceof RSAPublicKey) {
        		RSAPublicKey rsaPubKeySignature = (RSAPublicKey)pubKeySignature;
        		RSAPublicKey rsakey = ((RSAPublicKey)pubKeysIdentityLink[i]);
        		// RSA keys are compared by modulus and public exponent rather than by object
        		// identity, so equal key numbers match even across different key objects.
        		if (rsakey.getModulus().equals(rsaPubKeySignature.getModulus()) && rsakey.getPublicExponent().equals(rsaPubKeySignature.getPublicExponent())) {
        			found=true;
        		}
        	}
        	if (pubKeysIdentityLink[i]  instanceof ECPublicKey && pubKeySignature instanceof ECPublicKey) {
        		ECPublicKey ecdsaPubKeySignature = (ECPublicKey)pubKeySignature;
        		ECPublicKey ecdsakey = ((ECPublicKey)pubKeysIdentityLink[i]);
        		// EC keys are compared with the key class's own equals.
        		if (ecdsakey.equals(ecdsaPubKeySignature)) {
        			found=true;
        		}	
        	}
         }

        if (!found) throw new SRBException("Could not prove signature-key against keys of identitylink!");
    }
    
    public static boolean serialize(Document doc, OutputStream outputStream, boolean addXMLHeader, boolean indent) {
		try {
			OutputFormat outFormat = new OutputFormat();
			outFormat.setEncoding("UTF-8");
			outFormat.setVersion("1.0");
			outFormat.setIndenting(indent);
			outFormat.setOmitXMLDeclaration(!addXMLHeader);
			// The writer's charset matches the encoding set in the format, so the declared
			// encoding and the written bytes agree. Any failure is printed and reported as false,
			// never thrown.
			XMLSerializer domSerializer = new XMLSerializer(new OutputStreamWriter(outputStream,"UTF-8"), outFormat);
			domSerializer.serialize(doc);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
    }

}
