/*
 * Represents one template stored in a subdirectory named by its id under a base directory. The
 * constructor reads verfahren.id once from that directory's template.properties and caches it. The
 * profile getters return a fresh object on each call, and only the stylesheet profile carries the
 * id.
 */
package at.gv.egiz.strafregister.not.store.data;

import asit.not.store.data.Template;
import asit.not.store.profile.SignatureProfile;
import asit.not.store.profile.StyleSheetProfile;
import asit.not.store.profile.VerificationProfile;

import at.gv.egiz.strafregister.not.store.profile.SignatureProfileImpl;
import at.gv.egiz.strafregister.not.store.profile.StyleSheetProfileImpl;
import at.gv.egiz.strafregister.not.store.profile.VerificationProfileImpl;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class TemplateImpl implements Template
{
    private File baseDir_ = null;
    private String id_ = null;
    
    /**
     * Cached at construction; null if the properties file cannot be read or lacks the key.
     */
    private String verfahrensID_;
    
    public TemplateImpl (File baseDir, String id)
    {
        this.baseDir_ = baseDir;
	this.id_ = id;
        // The id must already be assigned, since getTemplateProperty builds the file path from it.
        this.verfahrensID_ = this.getTemplateProperty("verfahren.id");
        System.out.println("Verfahrens-ID: " + this.verfahrensID_);
    }
    
    private String getTemplateProperty (String key)
    {
    	try {
	    // Example: base directory /data and id abc give /data/abc/template.properties.
	    File propertyFile = 
	    	new File(this.baseDir_ 
	    			+ File.separator + this.id_
	    			+ File.separator + "template.properties");
	    Properties props = new Properties();
	    FileInputStream fis = new FileInputStream(propertyFile);
	    props.load(fis);
	    fis.close();
	    return props.getProperty(key);
    	} catch (Exception e) {
    	    e.printStackTrace();
    	}
    	return null;
    }
    
    public StyleSheetProfile getStyleSheetProfile ()
    {
        return new StyleSheetProfileImpl (this.id_);
    }
    
    public VerificationProfile getVerificationProfile ()
    {
        System.out.println("Calling verification profile.");
        return new VerificationProfileImpl();
    }

    public SignatureProfile getSignatureProfile ()
    {
        return new SignatureProfileImpl();
    }

    /**
     * The template's name is simply its id.
     */
    public String getName ()
    {
        return this.id_;
    }
    
    public String getVerfahrensID() {
	return this.verfahrensID_;
    }

}
