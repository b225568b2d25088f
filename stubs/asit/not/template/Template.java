/* Stand-in for A-SIT's asit.not.template.Template: a template filled with data, giving the notification element. */
package asit.not.template;

import asit.not.person.Adressat;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface Template {

    void setAdressat(Adressat adressat);

    /** The filled notification element, created in <code>doc</code> (not appended). */
    Element toElement(Document doc);
}
