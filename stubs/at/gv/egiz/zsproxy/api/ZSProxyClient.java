/* Stand-in for the ZS-Proxy client at.gv.egiz.zsproxy.api.ZSProxyClient: reads the MOA-ZS or delivery-service (ZUSE)
   notification of a delivery, <folder>/<Eingangsnummer>.<moazs|zuse>.xml, from the delivery folder. */
package at.gv.egiz.zsproxy.api;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ZSProxyClient {

    private static final String NOT_FOUND = "notFound";

    /** The notification's root element, or a <code>&lt;notFound type="" id=""/></code> element when there is none. */
    public Element getDeliveryNotification(String folder, String type, String id) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        File file = new File(folder, id + "." + type + ".xml");
        if (file.isFile()) {
            return dbf.newDocumentBuilder().parse(file).getDocumentElement();
        }
        Document doc = dbf.newDocumentBuilder().newDocument();
        Element notFound = doc.createElementNS(null, NOT_FOUND);
        notFound.setAttribute("type", type);
        notFound.setAttribute("id", id);
        doc.appendChild(notFound);
        return notFound;
    }

    public static boolean isNotFound(Element notification) {
        return NOT_FOUND.equals(notification.getLocalName());
    }
}
