/* Stand-in for the ZS-Proxy at.gv.egiz.zsproxy.data.zsserver.ZSDeliveryNotification: the delivery service's receipt. */
package at.gv.egiz.zsproxy.data.zsserver;

public class ZSDeliveryNotification {

    private final int status;
    private final ErrorInfo errorInfo;

    public ZSDeliveryNotification(int status, ErrorInfo errorInfo) {
        this.status = status;
        this.errorInfo = errorInfo;
    }

    /** 0 delivered, 1 error. */
    public int getStatus() {
        return status;
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }
}
