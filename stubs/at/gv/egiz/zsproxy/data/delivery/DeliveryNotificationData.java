/* Stand-in for the ZS-Proxy at.gv.egiz.zsproxy.data.delivery.DeliveryNotificationData: a MOA-ZS notification. */
package at.gv.egiz.zsproxy.data.delivery;

public class DeliveryNotificationData {

    private final ErrorInformation errorInformation;

    public DeliveryNotificationData(ErrorInformation errorInformation) {
        this.errorInformation = errorInformation;
    }

    /** null when the delivery had no error. */
    public ErrorInformation getErrorInformation() {
        return errorInformation;
    }
}
