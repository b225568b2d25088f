/* Stand-in for IAIK's iaik.asn1.structures.Name: an X.500 distinguished name read through the JDK. */
package iaik.asn1.structures;

import iaik.asn1.ObjectID;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.InvalidNameException;
import javax.naming.directory.Attribute;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

public class Name {

    /** Short names for attributes the JDK writes as OIDs only. */
    private static final Map KEYWORDS = new HashMap();

    static {
        KEYWORDS.put(ObjectID.title.getID(), ObjectID.title.getName());
    }

    private final List rdns;

    public Name(X500Principal principal) {
        try {
            rdns = new LdapName(principal.getName(X500Principal.RFC2253, KEYWORDS)).getRdns();
        } catch (InvalidNameException e) {
            throw new IllegalArgumentException("Not a distinguished name: " + principal, e);
        }
    }

    /** The value of the attribute <code>type</code>, null when the name has none. */
    public String getRDN(ObjectID type) {
        for (int i = rdns.size() - 1; i >= 0; i--) {
            Attribute attribute = ((Rdn) rdns.get(i)).toAttributes().get(type.getName());
            if (attribute != null) {
                try {
                    return String.valueOf(attribute.get());
                } catch (javax.naming.NamingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }

    /** Same as {@link #getRDN(ObjectID)}. */
    public String getRDNValue(ObjectID type) {
        return getRDN(type);
    }
}
