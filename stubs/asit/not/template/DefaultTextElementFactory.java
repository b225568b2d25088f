/* Stand-in for A-SIT's asit.not.template.DefaultTextElementFactory: the shared text element factory.
   Mode 0 keeps the text as given; mode 1 trims it and collapses runs of white space, so that data
   typed in for a verification give the same element as the stored data did at issue. */
package asit.not.template;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DefaultTextElementFactory implements TextElementFactory {

    private static final DefaultTextElementFactory INSTANCE = new DefaultTextElementFactory();

    private volatile int mode;

    public static TextElementFactory getInstance() {
        return INSTANCE;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public Element createTextElement(Document doc, String tagName, String text) {
        String value = text == null ? "" : text;
        if (mode == 1) {
            value = value.trim().replaceAll("\\s+", " ");
        }
        Element element = doc.createElementNS(null, tagName);
        element.appendChild(doc.createTextNode(value));
        return element;
    }
}
