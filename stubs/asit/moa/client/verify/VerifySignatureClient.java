/* Stand-in for the MOA-SP client asit.moa.client.verify.VerifySignatureClient: verifies the XML signature at the
   signature location of the content with javax.xml.crypto.dsig, using the key of the certificate in the signature's
   KeyInfo. The trust profile is the folder <default address>/<trust profile ID> of trusted certificates (*.cer,
   DER or PEM); the certificate check passes when the signer certificate is one of them. */
package asit.moa.client.verify;

import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class VerifySignatureClient {

    private static final String DSIG_NS = XMLSignature.XMLNS;
    /** Attributes that references point at with "#id" (SAML 1 AssertionID among them). */
    private static final String[] ID_ATTRIBUTES = { "Id", "ID", "id", "AssertionID" };
    /** qcStatements extension: marks a qualified certificate. */
    private static final String QC_STATEMENTS = "1.3.6.1.5.5.7.1.3";

    private String defaultAddress;
    private String trustProfileID;
    private Element content;
    private String signatureLocation;
    private final Map namespaces = new HashMap();

    /** The folder holding one sub-folder of trusted certificates per trust profile. */
    public void setDefaultAddress(String folder) {
        this.defaultAddress = folder;
    }

    public void setTrustProfileID(String trustProfileID) {
        this.trustProfileID = trustProfileID;
    }

    /** The signed XML (the signature lies in its document). */
    public void setContent(Element content) {
        this.content = content;
    }

    /** XPath of the dsig:Signature, evaluated with the content as context node. */
    public void setSignatureLocation(String xpath) {
        this.signatureLocation = xpath;
    }

    /** Binds a prefix used in the signature location. */
    public void addAdditionalNamespace(String prefix, String uri) {
        namespaces.put(prefix, uri);
    }

    public VerifyResult sendVerifyRequest()
            throws XPathExpressionException, MarshalException, GeneralSecurityException, IOException {
        Element signature = (Element) xpath().evaluate(signatureLocation, content, XPathConstants.NODE);
        if (signature == null || !DSIG_NS.equals(signature.getNamespaceURI())) {
            throw new MarshalException("No dsig:Signature at " + signatureLocation);
        }
        java.security.cert.X509Certificate signer = signerCertificate(signature);

        DOMValidateContext context = new DOMValidateContext(signer.getPublicKey(), signature);
        // the signed forms carry an XSLT transform, which secure validation forbids
        context.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
        registerIds(signature.getOwnerDocument().getDocumentElement(), context);
        XMLSignature xmlSignature = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context);
        boolean valid;
        try {
            valid = xmlSignature.validate(context);
        } catch (XMLSignatureException e) {
            valid = false; // e.g. a reference that cannot be resolved
        }

        VerifyResult result = new VerifyResult();
        result.setSignatureCheckCode(valid ? 0 : 1);
        result.setCertificateCheckCode(isTrusted(signer) ? 0 : 1);
        result.setCertificate(new X509Certificate(signer.getEncoded()));
        result.setQualifiedCertificate(signer.getExtensionValue(QC_STATEMENTS) != null);
        return result;
    }

    private XPath xpath() {
        XPath xpath = XPathFactory.newDefaultInstance().newXPath();
        xpath.setNamespaceContext(new NamespaceContext() {
            public String getNamespaceURI(String prefix) {
                String uri = (String) namespaces.get(prefix);
                return uri == null ? XMLConstants.NULL_NS_URI : uri;
            }

            public String getPrefix(String uri) {
                Iterator it = getPrefixes(uri);
                return it.hasNext() ? (String) it.next() : null;
            }

            public Iterator getPrefixes(String uri) {
                List prefixes = new ArrayList();
                for (Iterator it = namespaces.entrySet().iterator(); it.hasNext();) {
                    Map.Entry entry = (Map.Entry) it.next();
                    if (uri.equals(entry.getValue())) {
                        prefixes.add(entry.getKey());
                    }
                }
                return prefixes.iterator();
            }
        });
        return xpath;
    }

    /** The first certificate in the signature's dsig:KeyInfo/dsig:X509Data. */
    private static java.security.cert.X509Certificate signerCertificate(Element signature)
            throws CertificateException {
        NodeList keyInfos = signature.getElementsByTagNameNS(DSIG_NS, "KeyInfo");
        for (int i = 0; i < keyInfos.getLength(); i++) {
            if (keyInfos.item(i).getParentNode() != signature) {
                continue;
            }
            Element certificate = (Element) ((Element) keyInfos.item(i))
                    .getElementsByTagNameNS(DSIG_NS, "X509Certificate").item(0);
            if (certificate != null) {
                byte[] der = Base64.getMimeDecoder().decode(certificate.getTextContent());
                return (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509")
                        .generateCertificate(new ByteArrayInputStream(der));
            }
        }
        throw new CertificateException("The signature's KeyInfo holds no X509Certificate");
    }

    /** Marks the id attributes of all elements, so that "#id" references resolve. */
    private static void registerIds(Element element, DOMValidateContext context) {
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Attr attr = (Attr) attributes.item(i);
            for (int j = 0; j < ID_ATTRIBUTES.length; j++) {
                if (attr.getNamespaceURI() == null && ID_ATTRIBUTES[j].equals(attr.getLocalName())) {
                    context.setIdAttributeNS(element, null, attr.getLocalName());
                }
            }
        }
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i) instanceof Element) {
                registerIds((Element) children.item(i), context);
            }
        }
    }

    /** Whether <code>signer</code> is one of the certificates (*.cer) of the trust profile folder. */
    private boolean isTrusted(java.security.cert.X509Certificate signer) throws IOException, CertificateException {
        File folder = new File(defaultAddress, trustProfileID);
        File[] files = folder.listFiles();
        if (files == null) {
            throw new IOException("Unknown trust profile (no folder " + folder + ")");
        }
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        for (int i = 0; i < files.length; i++) {
            if (!files[i].isFile() || !files[i].getName().toLowerCase().endsWith(".cer")) {
                continue;
            }
            Certificate trusted;
            try (InputStream in = new FileInputStream(files[i])) {
                trusted = factory.generateCertificate(in);
            }
            if (trusted.equals(signer)) {
                return true;
            }
        }
        return false;
    }
}
