/* Stand-in for A-SIT's asit.framework.xml.ElementNameTranslationTable: for each local element name, the qualified
   name (and prefix) under which it first occurs in a document. */
package asit.framework.xml;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ElementNameTranslationTable {

    /** local name -> element first named so */
    private final Map elements = new HashMap();

    public ElementNameTranslationTable(Document doc) {
        NodeList all = doc.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element) all.item(i);
            String localName = e.getLocalName() != null ? e.getLocalName() : e.getTagName();
            if (!elements.containsKey(localName)) {
                elements.put(localName, e);
            }
        }
    }

    /** e.g. "saml:Assertion" for "Assertion"; null when the document has no such element. */
    public String getElementsQualifiedName(String localName) {
        Element e = (Element) elements.get(localName);
        return e == null ? null : e.getTagName();
    }

    /** The prefix of the element (null when it has none or the document has no such element). */
    public String getElementsNSPrefix(String localName) {
        Element e = (Element) elements.get(localName);
        return e == null ? null : e.getPrefix();
    }
}
