/* Stand-in for the ZS-Proxy at.gv.egiz.zsproxy.data.zsserver.ErrorInfo: error code and text of a delivery receipt. */
package at.gv.egiz.zsproxy.data.zsserver;

public class ErrorInfo {

    private final String errorCode;
    private final String errorInfo;

    public ErrorInfo(String errorCode, String errorInfo) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }
}
