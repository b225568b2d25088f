/* Stand-in for IAIK's iaik.ixsil.util.URI: a URI reference, checked by java.net.URI. */
package iaik.ixsil.util;

import java.net.URISyntaxException;

public class URI {

    private final java.net.URI uri;

    public URI(String uri) throws URISyntaxException {
        this.uri = new java.net.URI(uri);
    }

    public String toString() {
        return uri.toString();
    }
}
