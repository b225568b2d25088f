/* Stand-in for IAIK's iaik.utils.Util: base64 through java.util.Base64. */
package iaik.utils;

import java.util.Base64;

public class Util {

    /** Base64 of <code>data</code>, in one line. */
    public static byte[] Base64Encode(byte[] data) {
        return Base64.getEncoder().encode(data);
    }

    /** Decodes base64; white space (e.g. line breaks) is ignored. */
    public static byte[] Base64Decode(byte[] data) throws Base64Exception {
        String text = new String(data, java.nio.charset.StandardCharsets.US_ASCII).replaceAll("\\s", "");
        try {
            return Base64.getDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new Base64Exception(e.getMessage());
        }
    }
}
