/* Stand-in for A-SIT's asit.not.template.TextElementFactory: makes the text elements of a notification. */
package asit.not.template;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface TextElementFactory {

    /** Chooses how text is taken: 0 as given, 1 normalised (see {@link DefaultTextElementFactory}). */
    void setMode(int mode);

    /** An element <code>tagName</code> (no namespace) holding <code>text</code> (null counts as empty). */
    Element createTextElement(Document doc, String tagName, String text);
}
