/*
 * Holds shared string constants: three XML namespace URIs and the application version string. As
 * interface fields they are implicitly public, static and final.
 */
package at.gv.egiz.strafregister;

/**
 * Interface with constants.
 */
public interface Constants {
    
    public final static String XE_NS = "http://reference.e-government.gv.at/namespace/antragsdaten/de/20040917#";

    public final static String XA_NS = "http://www.egiz.gv.at/namespaces/20060713#";

    public final static String P_NS = "http://reference.e-government.gv.at/namespace/persondata/20020228#";
    
    /** Application version string **/
    final static String VERSION = "1.0.4";
}
