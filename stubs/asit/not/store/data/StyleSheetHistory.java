/* Stand-in for A-SIT's asit.not.store.data.StyleSheetHistory: one version of a template's HTML stylesheet. */
package asit.not.store.data;

import java.io.InputStream;

public interface StyleSheetHistory {

    InputStream getStyleSheetStream();

    InputStream getStyleSheetStream(String base64);

    byte[] getStyleSheetData();
}
