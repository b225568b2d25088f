/* Stand-in for IAIK's XML signature library set-up iaik.ixsil.init.IXSILInit: reads the library's properties file.
   The signatures themselves are made and checked with javax.xml.crypto.dsig, which needs no set-up. */
package iaik.ixsil.init;

import iaik.ixsil.util.URI;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

public class IXSILInit {

    private static Properties properties;

    /** Loads the properties file at <code>initProperties</code>; fails when it cannot be read. */
    public static synchronized void init(URI initProperties) throws IOException {
        Properties loaded = new Properties();
        try (InputStream in = new URL(initProperties.toString()).openStream()) {
            loaded.load(in);
        }
        properties = loaded;
    }
}
