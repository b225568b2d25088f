/* Stand-in for A-SIT's asit.not.template.wysiwyg.WYSIWYGEditor: fills a template of the template store from the
   request's parameters and renders it to HTML with the store's stylesheet. */
package asit.not.template.wysiwyg;

import asit.common.Utils;
import asit.not.NotificationException;
import asit.not.config.storage.StoreConfiguration;
import asit.not.config.storage.TemplateStore;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WYSIWYGEditor {

    private StoreConfiguration store;

    public void setStoreConfiguration(StoreConfiguration store) {
        this.store = store;
    }

    /**
     * The template <code>id</code> in the version the request's parameter <code>tv</code> names (else the latest),
     * its fields taken from the request parameters of the same names.
     */
    public asit.not.template.Template updateTemplate(String id, HttpServletRequest request)
            throws NotificationException {
        long version = -1;
        try {
            version = Long.parseLong(request.getParameter("tv"));
        } catch (NumberFormatException e) {
            // no or no valid "tv": latest version
        }
        return load(id, version, request);
    }

    /**
     * Renders the template (fields from the request) with the stylesheet <code>styleSheetId</code> version
     * <code>sVersion</code> and answers the content of the output's <code>head</code> or <code>body</code> element
     * (<code>part</code>).
     * The stylesheet gets the parameters <code>inputMode</code> and <code>editMode</code> ("true"/"false").
     */
    public String getHTMLOutput(String templateId, int tVersion, String styleSheetId, int sVersion, String part,
            HttpServletRequest request, boolean editMode, boolean inputMode) throws NotificationException {
        WYSIWYGTemplate template = load(templateId, tVersion, request);
        InputStream xsl = store.getStyleSheetStore().getHistory(styleSheetId, sVersion, tVersion).getStyleSheetStream();
        if (xsl == null) {
            throw new NotificationException("Stylesheet " + styleSheetId + "/" + sVersion + " ist nicht lesbar.");
        }
        try {
            Document doc = Utils.createEmptyDocumentNS();
            doc.appendChild(template.toElement(doc));
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer(new StreamSource(xsl));
            transformer.setParameter("inputMode", String.valueOf(inputMode));
            transformer.setParameter("editMode", String.valueOf(editMode));
            DOMResult html = new DOMResult();
            transformer.transform(new DOMSource(doc), html);
            Element partElement = findElement(html.getNode(), part);
            if (partElement == null) {
                throw new NotificationException("Die HTML-Ausgabe hat kein Element " + part + ".");
            }
            Transformer serializer = tf.newTransformer();
            serializer.setOutputProperty(OutputKeys.METHOD, "html");
            serializer.setOutputProperty(OutputKeys.INDENT, "no");
            StringWriter out = new StringWriter();
            for (Node c = partElement.getFirstChild(); c != null; c = c.getNextSibling()) {
                serializer.transform(new DOMSource(c), new StreamResult(out));
            }
            return out.toString();
        } catch (NotificationException e) {
            throw e;
        } catch (Exception e) {
            throw new NotificationException(e);
        }
    }

    private WYSIWYGTemplate load(String id, long version, HttpServletRequest request) throws NotificationException {
        TemplateStore templates = store.getTemplateStore();
        if (version < 0) {
            version = templates.getLatestHistoryNumber(id);
        }
        Element content;
        try {
            byte[] data = templates.getHistory(id, version).getTemplateData();
            content = Utils.readDocFromIsNS(new ByteArrayInputStream(data)).getDocumentElement();
        } catch (NotificationException e) {
            throw e;
        } catch (Exception e) {
            throw new NotificationException(e);
        }
        Map values = new HashMap();
        NodeList fields = content.getElementsByTagName("field");
        for (int i = 0; i < fields.getLength(); i++) {
            String name = ((Element) fields.item(i)).getAttribute("name");
            values.put(name, request.getParameter(name));
        }
        WYSIWYGTemplate template = new WYSIWYGTemplate(id, version, content, values);
        template.setVerfahrensID(templates.getTemplate(id).getVerfahrensID());
        return template;
    }

    private static Element findElement(Node node, String localName) {
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            String name = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
            if (name.equalsIgnoreCase(localName)) {
                return (Element) node;
            }
        }
        for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
            Element found = findElement(c, localName);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
