/* Stand-in for A-SIT's asit.not.person.Adressat: the addressee part of a notification. */
package asit.not.person;

import asit.not.template.TextElementFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Adressat {

    private KompNatuerlichePerson person;
    private TextElementFactory factory;

    public void setPerson(KompNatuerlichePerson person) {
        this.person = person;
    }

    /** Factory for the person's text elements when the person has none of its own. */
    public void setTextElementFactory(TextElementFactory factory) {
        this.factory = factory;
    }

    /** <code>&lt;adressat></code> with the person's element. */
    public Element toElement(Document doc) {
        Element adressat = doc.createElementNS(null, "adressat");
        if (person != null) {
            adressat.appendChild(person.toElement(doc, factory));
        }
        return adressat;
    }
}
