/* Stand-in for the ZS-Proxy's error information of a MOA-ZS notification (code and text). */
package at.gv.egiz.zsproxy.data.delivery;

public class ErrorInformation {

    private final String code;
    private final String text;

    public ErrorInformation(String code, String text) {
        this.code = code;
        this.text = text;
    }

    public String getCode() {
        return code;
    }

    public String getText() {
        return text;
    }
}
