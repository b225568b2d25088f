/* Stand-in for A-SIT's asit.framework.xml.IdentityLink: reads the citizen's identity link ("Personenbindung", a
   signed SAML 1 assertion about a pr:Person and the citizen's public keys) and verifies its signature via MOA-SP. */
package asit.framework.xml;

import asit.moa.client.verify.VerifyResult;
import asit.moa.client.verify.VerifySignatureClient;

import at.gv.egovernment.moa.util.DOMUtils;

import iaik.security.ecc.ecdsa.ECPublicKey;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Hashtable;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IdentityLink {

    private static final String SAML_NS = "urn:oasis:names:tc:SAML:1.0:assertion";
    private static final String PR_NS = "http://reference.e-government.gv.at/namespace/persondata/20020228#";
    private static final String DSIG_NS = "http://www.w3.org/2000/09/xmldsig#";
    private static final String ECDSA_NS = "http://www.w3.org/2001/04/xmldsig-more#";

    private final Document doc;

    /** @param doc a namespace-aware document whose root is the saml:Assertion */
    public IdentityLink(Document doc) {
        this.doc = doc;
    }

    public String getGivenName() {
        return personText("GivenName");
    }

    public String getSurname() {
        return personText("FamilyName");
    }

    /** As written in the identity link, e.g. "1971-11-10". */
    public String getDateOfBirth() {
        return personText("DateOfBirth");
    }

    /** pr:Type -> pr:Value of the person's identifications, e.g. "urn:publicid:gv.at:baseid" -> Stammzahl. */
    public Hashtable getIdentifications() {
        Hashtable identifications = new Hashtable();
        Element person = person();
        for (Node n = person == null ? null : person.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && PR_NS.equals(n.getNamespaceURI())
                    && "Identification".equals(n.getLocalName())) {
                String type = childText((Element) n, PR_NS, "Type");
                String value = childText((Element) n, PR_NS, "Value");
                if (type != null && value != null) {
                    identifications.put(type, value);
                }
            }
        }
        return identifications;
    }

    /** The citizen's keys from the saml:AttributeValues: dsig:RSAKeyValue and ECDSAKeyValue (RFC 4050). */
    public PublicKey[] getPublicKeys() throws GeneralSecurityException {
        List keys = new ArrayList();
        NodeList values = doc.getElementsByTagNameNS(SAML_NS, "AttributeValue");
        for (int i = 0; i < values.getLength(); i++) {
            for (Node n = values.item(i).getFirstChild(); n != null; n = n.getNextSibling()) {
                if (!(n instanceof Element)) {
                    continue;
                }
                Element keyValue = (Element) n;
                if (DSIG_NS.equals(keyValue.getNamespaceURI()) && "RSAKeyValue".equals(keyValue.getLocalName())) {
                    keys.add(rsaKey(keyValue));
                } else if (ECDSA_NS.equals(keyValue.getNamespaceURI())
                        && "ECDSAKeyValue".equals(keyValue.getLocalName())) {
                    keys.add(ecdsaKey(keyValue));
                }
            }
        }
        return (PublicKey[]) keys.toArray(new PublicKey[keys.size()]);
    }

    /** Verifies the assertion's enveloped dsig:Signature with the given MOA-SP client. */
    public VerifyResult verifySignatureOnIdentityLink(VerifySignatureClient client)
            throws XPathExpressionException, MarshalException, GeneralSecurityException, IOException {
        client.setContent(doc.getDocumentElement());
        client.addAdditionalNamespace("saml", SAML_NS);
        client.addAdditionalNamespace("dsig", DSIG_NS);
        client.setSignatureLocation("/saml:Assertion/dsig:Signature");
        return client.sendVerifyRequest();
    }

    private PublicKey rsaKey(Element keyValue) throws GeneralSecurityException {
        BigInteger modulus = base64Integer(childText(keyValue, DSIG_NS, "Modulus"));
        BigInteger exponent = base64Integer(childText(keyValue, DSIG_NS, "Exponent"));
        return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exponent));
    }

    private PublicKey ecdsaKey(Element keyValue) throws GeneralSecurityException {
        Element curve = firstElement(keyValue, ECDSA_NS, "NamedCurve");
        Element x = firstElement(keyValue, ECDSA_NS, "X");
        Element y = firstElement(keyValue, ECDSA_NS, "Y");
        if (curve == null || x == null || y == null) {
            throw new GeneralSecurityException("Incomplete ECDSAKeyValue");
        }
        String oid = curve.getAttribute("URN").replaceFirst("^urn:oid:", "");
        AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
        parameters.init(new ECGenParameterSpec(oid));
        ECPoint w = new ECPoint(new BigInteger(x.getAttribute("Value")), new BigInteger(y.getAttribute("Value")));
        java.security.interfaces.ECPublicKey key = (java.security.interfaces.ECPublicKey) KeyFactory
                .getInstance("EC").generatePublic(
                        new ECPublicKeySpec(w, parameters.getParameterSpec(ECParameterSpec.class)));
        return new ECPublicKey(key);
    }

    private static BigInteger base64Integer(String text) throws GeneralSecurityException {
        if (text == null) {
            throw new GeneralSecurityException("Incomplete RSAKeyValue");
        }
        return new BigInteger(1, Base64.getMimeDecoder().decode(text));
    }

    private Element person() {
        return firstElement(doc.getDocumentElement(), PR_NS, "Person");
    }

    private String personText(String localName) {
        Element person = person();
        Element e = person == null ? null : firstElement(person, PR_NS, localName);
        return e == null ? null : DOMUtils.getText(e).trim();
    }

    private static String childText(Element parent, String ns, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ns.equals(n.getNamespaceURI()) && localName.equals(n.getLocalName())) {
                return DOMUtils.getText((Element) n).trim();
            }
        }
        return null;
    }

    private static Element firstElement(Element scope, String ns, String localName) {
        return (Element) scope.getElementsByTagNameNS(ns, localName).item(0);
    }
}
