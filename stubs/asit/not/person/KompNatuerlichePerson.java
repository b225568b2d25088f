/* Stand-in for A-SIT's asit.not.person.KompNatuerlichePerson: the natural person a notification is addressed to. */
package asit.not.person;

import asit.not.template.DefaultTextElementFactory;
import asit.not.template.TextElementFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class KompNatuerlichePerson {

    private TextElementFactory factory;
    private String vorname;
    private String familienname;

    public void setTextElementFactory(TextElementFactory factory) {
        this.factory = factory;
    }

    public void setVorname(String vorname) {
        this.vorname = vorname;
    }

    public void setFamilienname(String familienname) {
        this.familienname = familienname;
    }

    /** <code>&lt;person>&lt;vorname/>&lt;familienname/>&lt;/person></code>; own factory first, then the given one. */
    Element toElement(Document doc, TextElementFactory fallback) {
        TextElementFactory f = factory != null ? factory
                : fallback != null ? fallback : DefaultTextElementFactory.getInstance();
        Element person = doc.createElementNS(null, "person");
        person.appendChild(f.createTextElement(doc, "vorname", vorname));
        person.appendChild(f.createTextElement(doc, "familienname", familienname));
        return person;
    }
}
