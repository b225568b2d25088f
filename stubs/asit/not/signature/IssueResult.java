/* Stand-in for A-SIT's asit.not.signature.IssueResult: what issuing a notification gave (failures are caught here). */
package asit.not.signature;

import asit.moa.client.deliver.moazs.DeliveryResponse;

public class IssueResult {

    private byte[] signedNotification;
    private DeliveryResponse deliveryResponse;
    private Exception signatureException;
    private Exception deliveryException;

    /** The signed notification (XML, UTF-8); null when signing failed. */
    public byte[] getSignedNotification() {
        return signedNotification;
    }

    /** The MOA-ZS answer; null when nothing was delivered. */
    public DeliveryResponse getDeliveryResponse() {
        return deliveryResponse;
    }

    public Exception getSignatureException() {
        return signatureException;
    }

    public Exception getDeliveryException() {
        return deliveryException;
    }

    void setSignedNotification(byte[] signedNotification) {
        this.signedNotification = signedNotification;
    }

    void setDeliveryResponse(DeliveryResponse deliveryResponse) {
        this.deliveryResponse = deliveryResponse;
    }

    void setSignatureException(Exception signatureException) {
        this.signatureException = signatureException;
    }

    void setDeliveryException(Exception deliveryException) {
        this.deliveryException = deliveryException;
    }
}
