/* Stand-in for the citizen card environment (BKU, "Bürgerkartenumgebung", security layer 1.1 over HTTP): reads the
   test citizen's identity link and certificate and signs XML with the citizen's key. The browser posts XMLRequest and
   DataURL (other fields are passed on); the BKU posts XMLResponse to the DataURL, goes on while the answer is again
   XMLRequest=…&DataURL=…, else hands the answer back to the browser. Citizen data and keys: stubs/data/bku/. */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.CookieManager;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.crypto.dsig.spec.XSLTTransformParameterSpec;
import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.InputSource;

public class Bku {

    private static final String DSIG = "http://www.w3.org/2000/09/xmldsig#";
    private static final String XSLT = "http://www.w3.org/TR/1999/REC-xslt-19991116";

    private final Properties citizen = new Properties();
    private final PrivateKey citizenKey, authorityKey;
    private final X509Certificate citizenCert, authorityCert;
    private final HttpServer server;

    public Bku(int port, String settings) throws Exception {
        try (InputStream in = new FileInputStream(settings)) {
            citizen.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
        }
        char[] password = citizen.getProperty("keystore.password").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(citizen.getProperty("keystore"))) {
            ks.load(in, password);
        }
        citizenKey = (PrivateKey) ks.getKey("citizen", password);
        citizenCert = (X509Certificate) ks.getCertificate("citizen");
        authorityKey = (PrivateKey) ks.getKey("authority", password);
        authorityCert = (X509Certificate) ks.getCertificate("authority");
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/http-security-layer-request", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws java.io.IOException {
        try {
            Map<String, String> fields = Hosts.parse("POST".equals(ex.getRequestMethod())
                    ? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : ex.getRequestURI().getRawQuery());
            String xmlRequest = fields.remove("XMLRequest"), dataUrl = fields.remove("DataURL");
            HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
            while (true) {
                String xmlResponse = answer(xmlRequest);
                if (dataUrl == null) {
                    Hosts.reply(ex, 200, "text/xml; charset=UTF-8", xmlResponse);
                    return;
                }
                Map<String, String> post = new LinkedHashMap<>(fields);
                post.put("XMLResponse", xmlResponse);
                HttpResponse<byte[]> r = client.send(HttpRequest.newBuilder(URI.create(dataUrl))
                        .header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                        .POST(HttpRequest.BodyPublishers.ofString(Hosts.encode(post))).build(),
                        HttpResponse.BodyHandlers.ofByteArray());
                String body = new String(r.body(), StandardCharsets.UTF_8);
                if (body.startsWith("XMLRequest=") && body.contains("&DataURL=")) {
                    Map<String, String> next = Hosts.parse(body.trim());
                    xmlRequest = next.get("XMLRequest");
                    dataUrl = next.get("DataURL");
                    continue;
                }
                ex.getResponseHeaders().set("Content-Type", r.headers().firstValue("Content-Type").orElse("text/html"));
                r.headers().firstValue("Location").ifPresent(location -> ex.getResponseHeaders().set("Location", location));
                ex.sendResponseHeaders(r.statusCode(), r.body().length == 0 ? -1 : r.body().length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(r.body());
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Hosts.reply(ex, 500, "text/plain; charset=UTF-8", "BKU: " + e);
        }
    }

    /** The security-layer response to a security-layer request. */
    public String answer(String xmlRequest) throws Exception {
        Element request = parse(xmlRequest).getDocumentElement();
        String ns = request.getNamespaceURI(), type = request.getLocalName();
        // Only the IdentityLink and Certificates infobox reads and CreateXMLSignatureRequest are
        // answered in this stub; every other request gets an ErrorResponse, where a real citizen
        // card environment handles more request types.
        if ("InfoboxReadRequest".equals(type)) {
            String infobox = first(request, "InfoboxIdentifier").getTextContent().trim();
            if ("IdentityLink".equals(infobox)) {
                return response(ns, "InfoboxReadResponse", "<sl:BinaryFileData><sl:XMLContent>" + identityLink()
                        + "</sl:XMLContent></sl:BinaryFileData>");
            }
            if ("Certificates".equals(infobox)) {
                return response(ns, "InfoboxReadResponse", "<sl:AssocArrayData><sl:Pair Key=\"SecureSignatureKeypair\">"
                        + "<sl:Base64Content>" + Base64.getEncoder().encodeToString(citizenCert.getEncoded())
                        + "</sl:Base64Content></sl:Pair></sl:AssocArrayData>");
            }
        } else if ("CreateXMLSignatureRequest".equals(type)) {
            return response(ns, "CreateXMLSignatureResponse", signForm(request));
        }
        return response(ns, "ErrorResponse", "<sl:ErrorCode>4000</sl:ErrorCode><sl:Info>Unbekannte Anfrage: " + type
                + "</sl:Info>");
    }

    /** The citizen's identity link: a SAML assertion about the person and the card's key, signed by the authority. */
    private String identityLink() throws Exception {
        // Each read builds and signs a new assertion with a random AssertionID and the current
        // time. A real card returns the same stored identity link, signed once by the authority,
        // on every read.
        String id = "IDL-" + UUID.randomUUID();
        RSAPublicKey key = (RSAPublicKey) citizenCert.getPublicKey();
        Document doc = parse("<saml:Assertion xmlns:saml=\"urn:oasis:names:tc:SAML:1.0:assertion\""
                + " xmlns:pr=\"http://reference.e-government.gv.at/namespace/persondata/20020228#\""
                + " MajorVersion=\"1\" MinorVersion=\"0\" AssertionID=\"" + id + "\" Issuer=\""
                + esc(authorityCert.getSubjectX500Principal().getName()) + "\" IssueInstant=\"" + Instant.now() + "\">"
                + "<saml:AttributeStatement><saml:Subject><saml:SubjectConfirmation><saml:ConfirmationMethod>"
                + "urn:oasis:names:tc:SAML:1.0:cm:sender-vouches</saml:ConfirmationMethod><saml:SubjectConfirmationData>"
                + "<pr:Person><pr:Identification><pr:Value>" + esc(citizen.getProperty("stammzahl")) + "</pr:Value>"
                + "<pr:Type>urn:publicid:gv.at:baseid</pr:Type></pr:Identification><pr:Name><pr:GivenName>"
                + esc(citizen.getProperty("given.name")) + "</pr:GivenName><pr:FamilyName primary=\"undefined\">"
                + esc(citizen.getProperty("family.name")) + "</pr:FamilyName></pr:Name><pr:DateOfBirth>"
                + esc(citizen.getProperty("date.of.birth")) + "</pr:DateOfBirth></pr:Person>"
                + "</saml:SubjectConfirmationData></saml:SubjectConfirmation></saml:Subject>"
                + "<saml:Attribute AttributeName=\"CitizenPublicKey\" AttributeNamespace=\"urn:publicid:gv.at:namespaces:"
                + "identitylink:1.2\"><saml:AttributeValue><dsig:RSAKeyValue xmlns:dsig=\"" + DSIG + "\"><dsig:Modulus>"
                + base64(key.getModulus()) + "</dsig:Modulus><dsig:Exponent>" + base64(key.getPublicExponent())
                + "</dsig:Exponent></dsig:RSAKeyValue></saml:AttributeValue></saml:Attribute></saml:AttributeStatement>"
                + "</saml:Assertion>");
        Element assertion = doc.getDocumentElement();
        XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
        sign(assertion, null, "#" + id, Arrays.asList(
                fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null),
                fac.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec) null)),
                authorityKey, authorityCert);
        return serialize(assertion);
    }

    /** Signs the XMLContent with the citizen's key: enveloped-signature, then the request's transforms. */
    private String signForm(Element request) throws Exception {
        Element content = firstChild(first(request, "XMLContent"));
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        doc.appendChild(doc.importNode(content, true));
        Element location = first(request, "SignatureLocation");
        XPath xpath = XPathFactory.newInstance().newXPath();
        xpath.setNamespaceContext(new NamespaceContext() {
            public String getNamespaceURI(String prefix) {
                return location.lookupNamespaceURI(prefix);
            }

            public String getPrefix(String uri) {
                return null;
            }

            public Iterator<String> getPrefixes(String uri) {
                return null;
            }
        });
        Element parent = (Element) xpath.evaluate(location.getTextContent().trim(), doc, XPathConstants.NODE);
        Node next = parent.getChildNodes().item(Integer.parseInt(location.getAttribute("Index")));
        XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
        List<Transform> transforms = new ArrayList<>();
        transforms.add(fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null));
        Element info = first(request, "TransformsInfo");
        Element requested = info == null ? null : (Element) info.getElementsByTagNameNS(DSIG, "Transforms").item(0);
        for (Node n = requested == null ? null : requested.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                String algorithm = ((Element) n).getAttribute("Algorithm");
                transforms.add(XSLT.equals(algorithm)
                        ? fac.newTransform(algorithm, new XSLTTransformParameterSpec(new DOMStructure(firstChild((Element) n))))
                        : fac.newTransform(algorithm, (TransformParameterSpec) null));
            }
        }
        // The form is signed with the citizen's key at once, without asking the citizen to confirm
        // or enter a PIN as a real citizen card environment does.
        sign(parent, next, first(request, "DataObject").getAttribute("Reference"), transforms, citizenKey, citizenCert);
        return serialize(doc.getDocumentElement());
    }

    /** An XMLDSig signature (RSA-SHA256, reference digest SHA-256, certificate in KeyInfo) into parent before next. */
    private static void sign(Element parent, Node next, String uri, List<Transform> transforms, PrivateKey key,
            X509Certificate cert) throws Exception {
        XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
        KeyInfoFactory kif = fac.getKeyInfoFactory();
        DOMSignContext context = new DOMSignContext(key, parent);
        context.setNextSibling(next);
        context.setDefaultNamespacePrefix("dsig");
        context.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE); // allows the XSLT transform
        if (parent.hasAttribute("AssertionID")) {
            context.setIdAttributeNS(parent, null, "AssertionID");
        }
        fac.newXMLSignature(fac.newSignedInfo(
                fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
                fac.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null),
                List.of(fac.newReference(uri, fac.newDigestMethod(DigestMethod.SHA256, null), transforms, null, null))),
                kif.newKeyInfo(List.of(kif.newX509Data(List.of(cert))))).sign(context);
    }

    private static String response(String ns, String name, String content) {
        return "<sl:" + name + " xmlns:sl=\"" + ns + "\">" + content + "</sl:" + name + ">";
    }

    private static Document parse(String xml) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    /** The element as XML; keeps the namespace declarations as they stand (the embedded stylesheet needs its own). */
    private static String serialize(Element e) {
        LSSerializer serializer = ((DOMImplementationLS) e.getOwnerDocument().getImplementation()).createLSSerializer();
        serializer.getDomConfig().setParameter("xml-declaration", Boolean.FALSE);
        return serializer.writeToString(e);
    }

    private static Element first(Element scope, String localName) {
        return (Element) scope.getElementsByTagNameNS("*", localName).item(0);
    }

    private static Element firstChild(Element e) {
        Node n = e.getFirstChild();
        while (n != null && !(n instanceof Element)) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    private static String base64(BigInteger i) {
        byte[] b = i.toByteArray();
        return Base64.getEncoder().encodeToString(b[0] == 0 ? Arrays.copyOfRange(b, 1, b.length) : b);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
