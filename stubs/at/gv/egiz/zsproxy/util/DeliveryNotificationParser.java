/* Stand-in for the ZS-Proxy at.gv.egiz.zsproxy.util.DeliveryNotificationParser: reads status and error of the
   notifications the MOA-ZS stand-in writes (<status>, optional <error code="...">text</error>). */
package at.gv.egiz.zsproxy.util;

import at.gv.egiz.zsproxy.data.delivery.DeliveryNotificationData;
import at.gv.egiz.zsproxy.data.delivery.ErrorInformation;
import at.gv.egiz.zsproxy.data.zsserver.ErrorInfo;
import at.gv.egiz.zsproxy.data.zsserver.ZSDeliveryNotification;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DeliveryNotificationParser {

    /** A <code>&lt;zuseNotification></code>: status 0 delivered, 1 error. */
    public static ZSDeliveryNotification parseZSNotification(Element notification) {
        Element status = child(notification, "status");
        if (status == null) {
            throw new IllegalArgumentException("Zustellbestaetigung ohne Status: " + notification.getNodeName());
        }
        Element error = child(notification, "error");
        ErrorInfo info = error == null ? null : new ErrorInfo(error.getAttribute("code"), error.getTextContent());
        return new ZSDeliveryNotification(Integer.parseInt(status.getTextContent().trim()), info);
    }

    /** A <code>&lt;moazsNotification></code>: the error information, if any. */
    public static DeliveryNotificationData parseMOAZSNotification(Element notification) {
        Element error = child(notification, "error");
        return new DeliveryNotificationData(
                error == null ? null : new ErrorInformation(error.getAttribute("code"), error.getTextContent()));
    }

    private static Element child(Element parent, String name) {
        NodeList list = parent.getElementsByTagName(name);
        return list.getLength() == 0 ? null : (Element) list.item(0);
    }
}
