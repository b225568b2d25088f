/* Stand-in for A-SIT's asit.common.Utils: stream copy and DOM helpers through JAXP. */
package asit.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.SAXException;

public class Utils {

    /** Copies everything from <code>in</code> to <code>out</code>; neither stream is closed. */
    public static void dumpInputOutputStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        out.flush();
    }

    /** Parses a document with namespaces. */
    public static Document readDocFromIsNS(InputStream in)
            throws ParserConfigurationException, SAXException, IOException {
        return factory(true).newDocumentBuilder().parse(in);
    }

    public static Document createEmptyDocumentNS() throws ParserConfigurationException {
        return createEmptyDocument(true);
    }

    public static Document createEmptyDocument(boolean namespaceAware) throws ParserConfigurationException {
        return factory(namespaceAware).newDocumentBuilder().newDocument();
    }

    /**
     * Writes <code>element</code> as UTF-8 XML without XML declaration. Namespace declarations are written as they
     * stand in the DOM (none dropped as redundant, which would break signatures over embedded stylesheets), and
     * those in scope from the element's ancestors are added to it, so that prefixes used in attribute values or
     * text (e.g. XPath expressions of a stylesheet) stay bound.
     */
    public static void serializeElement(Element element, OutputStream out) throws ParserConfigurationException {
        Document doc = createEmptyDocument(true);
        Element copy = (Element) doc.importNode(element, true);
        doc.appendChild(copy);
        for (Node n = element.getParentNode(); n instanceof Element; n = n.getParentNode()) {
            NamedNodeMap attributes = n.getAttributes();
            for (int i = 0; i < attributes.getLength(); i++) {
                Attr attr = (Attr) attributes.item(i);
                if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(attr.getNamespaceURI())
                        && !copy.hasAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, attr.getLocalName())) {
                    copy.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, attr.getName(), attr.getValue());
                }
            }
        }
        DOMImplementationLS ls = (DOMImplementationLS) doc.getImplementation();
        LSSerializer serializer = ls.createLSSerializer();
        serializer.getDomConfig().setParameter("xml-declaration", Boolean.FALSE);
        LSOutput output = ls.createLSOutput();
        output.setByteStream(out);
        output.setEncoding("UTF-8");
        serializer.write(doc, output);
    }

    private static DocumentBuilderFactory factory(boolean namespaceAware) {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(namespaceAware);
        return factory;
    }
}
