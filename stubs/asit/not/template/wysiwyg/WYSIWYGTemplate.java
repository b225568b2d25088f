/* Stand-in for A-SIT's asit.not.template.wysiwyg.WYSIWYGTemplate: one template version of the store with the
   values for its <field name="..."/> placeholders; toElement gives the filled notification element. */
package asit.not.template.wysiwyg;

import asit.not.person.Adressat;
import asit.not.template.DefaultTextElementFactory;
import asit.not.template.Template;
import asit.not.template.TextElementFactory;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WYSIWYGTemplate implements Template {

    private final String id;
    private final long version;
    private final Element content;
    private final Map values;
    private String verfahrensID;
    private TextElementFactory factory;
    private Adressat adressat;

    WYSIWYGTemplate(String id, long version, Element content, Map values) {
        this.id = id;
        this.version = version;
        this.content = content;
        this.values = values;
    }

    public void setVerfahrensID(String verfahrensID) {
        this.verfahrensID = verfahrensID;
    }

    public void setTextElementFactory(TextElementFactory factory) {
        this.factory = factory;
    }

    public void setAdressat(Adressat adressat) {
        this.adressat = adressat;
    }

    /**
     * <code>&lt;notification template="id" version="n" verfahren="..."></code> with the addressee and a copy of each
     * child element of the template's root (head, body), every <code>field</code> element filled with its value.
     */
    public Element toElement(Document doc) {
        TextElementFactory f = factory != null ? factory : DefaultTextElementFactory.getInstance();
        Element notification = doc.createElementNS(null, "notification");
        notification.setAttribute("template", id);
        notification.setAttribute("version", String.valueOf(version));
        if (verfahrensID != null) {
            notification.setAttribute("verfahren", verfahrensID);
        }
        if (adressat != null) {
            notification.appendChild(adressat.toElement(doc));
        }
        for (Node child = content.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element part = (Element) doc.importNode(child, true);
            NodeList list = part.getElementsByTagName("field");
            Element[] fields = new Element[list.getLength()];
            for (int i = 0; i < fields.length; i++) {
                fields[i] = (Element) list.item(i);
            }
            for (int i = 0; i < fields.length; i++) {
                String name = fields[i].getAttribute("name");
                Element filled = f.createTextElement(doc, "field", (String) values.get(name));
                filled.setAttribute("name", name);
                fields[i].getParentNode().replaceChild(filled, fields[i]);
            }
            notification.appendChild(part);
        }
        return notification;
    }
}
