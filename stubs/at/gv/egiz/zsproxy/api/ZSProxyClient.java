/* Stand-in for the ZS-Proxy client at.gv.egiz.zsproxy.api.ZSProxyClient: reads the MOA-ZS or delivery-service (ZUSE)
   notification of a delivery, <folder>/<Eingangsnummer>.<moazs|zuse>.xml, from the delivery folder. */
package at.gv.egiz.zsproxy.api;

import asit.common.Utils;

import java.io.File;
import java.io.FileInputStream;


import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ZSProxyClient {

    private static final String NOT_FOUND = "notFound";

    /** The notification's root element, or a <code>&lt;notFound type="" id=""/></code> element when there is none. */
    public Element getDeliveryNotification(String folder, String type, String id) throws Exception {
        File file = new File(folder, id + "." + type + ".xml");
        if (file.isFile()) {
            try (FileInputStream in = new FileInputStream(file)) {
                return Utils.readDocFromIsNS(in).getDocumentElement();
            }
        }
        Document doc = Utils.createEmptyDocumentNS();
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
