/* Stand-in for IAIK's iaik.utils.Base64Exception: input that is no base64. */
package iaik.utils;

public class Base64Exception extends Exception {

    private static final long serialVersionUID = 1L;

    public Base64Exception(String message) {
        super(message);
    }
}
