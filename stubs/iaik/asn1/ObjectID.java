/* Stand-in for IAIK's iaik.asn1.ObjectID: the object identifiers of the name attributes the application reads. */
package iaik.asn1;

public class ObjectID {

    public static final ObjectID commonName = new ObjectID("2.5.4.3", "CN");
    public static final ObjectID organizationalUnit = new ObjectID("2.5.4.11", "OU");
    public static final ObjectID organization = new ObjectID("2.5.4.10", "O");
    public static final ObjectID country = new ObjectID("2.5.4.6", "C");
    public static final ObjectID title = new ObjectID("2.5.4.12", "TITLE");

    private final String id;
    private final String name;

    /**
     * IAIK's ObjectID can be built from any dotted identifier; this one has only the five fixed
     * ones above.
     */
    private ObjectID(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** The dotted object identifier. */
    public String getID() {
        return id;
    }

    /** The short name used for the attribute in string forms of names (RFC 2253). */
    public String getName() {
        return name;
    }
}
