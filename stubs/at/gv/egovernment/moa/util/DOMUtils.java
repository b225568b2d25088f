/* Stand-in for MOA's at.gv.egovernment.moa.util.DOMUtils: parsing and text of elements through JAXP. */
package at.gv.egovernment.moa.util;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DOMUtils {

    /**
     * Parses <code>xml</code> with namespaces. This stand-in does not validate: <code>validating</code> must be
     * false and no schema locations may be given.
     */
    public static Document parseDocument(String xml, boolean validating, String externalSchemaLocations,
            String externalNoNamespaceSchemaLocation) throws ParserConfigurationException, SAXException, IOException {
        if (validating || externalSchemaLocations != null || externalNoNamespaceSchemaLocation != null) {
            throw new IllegalArgumentException("Schema validation is not supported");
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    /** The text content directly in <code>element</code> (its text and CDATA children). */
    public static String getText(Element element) {
        StringBuffer text = new StringBuffer();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(n.getNodeValue());
            }
        }
        return text.toString();
    }
}
