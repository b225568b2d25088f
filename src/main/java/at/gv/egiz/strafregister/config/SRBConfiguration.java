package at.gv.egiz.strafregister.config;

import asit.common.Utils;

import at.gv.egiz.strafregister.not.store.data.AttachmentImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.helpers.OptionConverter;
import org.hibernate.SessionFactory;
import org.jconfig.Category;
import org.jconfig.Configuration;
import org.jconfig.ConfigurationManager;
import org.jconfig.handler.XMLFileHandler;
import org.jconfig.parser.NestedConfigParser;

/**
 * Utility class to simplify access to the jConfig configuration file.
 */
public class SRBConfiguration {

    /**
     * Set in the static initializer and replaced by updateSRBConfiguration. It stays null if
     * loading fails before the assignment.
     */
    private static Configuration config_ = null;

    private static Logger log_ = Logger
            .getLogger(SRBConfiguration.class);

    /** System property name which points to the configuration file. */
    private static final String SYSTEM_NAME = "srb.configuration";
    
    /**
     * Key bytes read from the file named by ZU_BPK_ENC_KEY in the 'request' category.
     */
    private static byte[] ZUbPKEncKey;
    private static String infomailTemplate;

    /** Configuration name: 
     * Trustprofile to prove the identity link.
     */
    public static final String MOASP_TRUSTPROFILE_TO_PROVE_IDENTITYLINK = "moasp.trustprofile.identitylink";
    
    /** Configuration name: 
     * Trustprofile to prove the BK signatures.
     */
    public static final String MOASP_TRUSTPROFILE_TO_PROVE_BKSIGNATURES = "moasp.trustprofile.bksignatures";
    
    /**
     * Configuration Name
     */
    public static final String EPS_BANK_ID = "eps.bank.id";
    /**
     * Configuration Name
     */
    public static final String EPS_APPL_ID = "eps.appl.id";
    /**
     * Configuration Name
     */
    public static final String EPS_HMAC_KEY = "eps.hmac.key";
    /**
     * Configuration Name
     */
    public static final String EPS_AMOUNT = "eps.amount";
    /**
     * Configuration Name
     */
    public static final String EPS_HANDLER_URL = "eps.handler.url";
    /**
     * Configuration Name
     */
    public static final String ZU_BPK_ENC_KEY = "zubpk.enc.key";
    /**
     * Configuration Name
     */
    public static final String INFOMAIL_TEMPLATE = "infomail.template";
    
    public static final String INFOMAIL_SMTP = "infomail.smtp";
    
    public static final String INFOMAIL_SENDER = "infomail.sender";
    
    public static final String INFOMAIL_SENDER_ADDRESS = "infomail.sendermail";

   
    static {
        // Any failure is logged as a warning and not rethrown, so class initialisation always
        // completes. Fields not yet assigned keep their previous values.
        try {
            log_.debug("Reading JConfig Properties.");
            
            String systemPropertyFile = System.getProperty(SYSTEM_NAME);
            ConfigurationManager.getInstance();
            // Nested category names such as 'zsproxy/attachments/att.0', read in getAttachments,
            // depend on this parser setting.
            System.setProperty("jconfig.parser", NestedConfigParser.class.getName());
            // When the system property srb.configuration is set, it names the XML file to load
            // instead of the default 'srb' lookup.
            if (systemPropertyFile != null){
            	log_.info("Loading JConfig from " + systemPropertyFile);
            	File file = new File(systemPropertyFile);
                XMLFileHandler handler = new XMLFileHandler();
                handler.setFile(file);
                config_ = handler.load("srb");
            } else {
            	 config_ = ConfigurationManager.getConfiguration("srb");
            }
            // Both loads read file paths through config_, so they must run after it is assigned. A
            // failure in the first one skips the second.
            loadZUBPKEncryptionKey();
            loadInfoMailTemplate();
        } catch (Exception e) {
            log_.warn("Error while loading the ZS-Proxy configuration.", e);
        }
    }

    public static Configuration getConfiguration() {
        return config_;
    }
    
    private static void loadZUBPKEncryptionKey() {
    	
        // A missing entry yields no path, and the resulting exception reaches the caller's catch
        // block.
        String enckeyFile = getRequestConfiguration(ZU_BPK_ENC_KEY);
	    ZUbPKEncKey = loadBinaryFile(new File(enckeyFile)); 
    
    }  


    /**
     * Collects attachments from consecutive categories att.0, att.1, and so on. The scan stops at
     * the first missing index, so a gap hides every later entry. For example, att.0, att.1 and
     * att.3 yield two attachments. Each file is read fully into memory.
     */
    public static List getAttachments() throws IOException {
        List list = Arrays.asList(config_.getCategoryNames());
        List attachments = new ArrayList();
        int cnt = 0;
        while (list.contains("zsproxy/attachments/att."+cnt)) {
         	log_.debug("Found attachment: " + cnt);
            Category cat = config_.getCategory("zsproxy/attachments/att."+cnt);
            // Each category needs 'location' (the file path) and 'mimetype'. The file's own name
            // becomes the attachment name.
            File file = new File(cat.getProperty("location"));
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            Utils.dumpInputOutputStream(new FileInputStream(file), bos);
            AttachmentImpl att = new AttachmentImpl();
            att.setFileData(bos.toByteArray());
            att.setFileName(file.getName());
            att.setMimeType(cat.getProperty("mimetype"));
            attachments.add(att);
            cnt++;
        }
        return attachments;
    }
    
    
    /**
     * Returns the properties of the category 'Hibernate'.
     * 
     * @return Properties category
     */
    public static Properties getHibernateProperties() {
        return config_.getProperties("Hibernate");
    }

    /**
     * Returns the property with name 'property' in the category 'general'.
     * 
     * @param property
     *            Property name
     * @return Property value
     */
    public static String getGeneralConfiguration(String property) {
        // Returns null when the property is absent. The same holds for the other category getters.
        return config_.getProperty(property, null, "general");
    }

    /**
     * Returns the property with name 'property' in the category 'mail'.
     * 
     * @param property
     *            Property name
     * @return Property value
     */
    public static String getMailConfiguration(String property) {
        return config_.getProperty(property, null, "mail");
    }

    /**
     * Returns the property with name 'property' in the category 'moass'.
     * 
     * @param property
     *            Property name
     * @return Property value
     */
    public static String getMoaSSConfiguration(String property) {
        return config_.getProperty(property, null, "moass");
    }

    /**
     * Returns the property with name 'property' in the category 'moasp'.
     * 
     * @param property
     *            Property name
     * @return Property value
     */
    public static String getMoaSPConfiguration(String property) {
        return config_.getProperty(property, null, "moasp");
    }

    /**
     * Returns the property with name 'property' in the category 'zsproxy'.
     * 
     * @param property
     *            Property name
     * @return Property value
     */
    public static String getMoaZSConfiguration(String property) {
        return config_.getProperty(property, null, "zsproxy");
    }


    /**
     * Returns the property with name 'property' in the category 
     * 'reconstruction'.
     * 
     * @param property
     *            Property name
     * @return Property value
     */
    public static String getReconstructionConfiguration(String property) {
        return config_.getProperty(property, null, "reconstruction");
    }
    
    /**
     * Returns the property with name 'property' in the category 
     * 'request', with variables substituted.
     * 
     * @param property
     *            Property name
     * @return Property value
     */
    public static String getRequestConfiguration(String property) {
    	// Unlike the other getters, ${...} placeholders are replaced here with system property
    	// values.
    	String value = config_.getProperty(property, null, "request");
    	
    	return OptionConverter.substVars(value, null);
    }
    
    /**
     * Maps only EingangsDaten. Connection and dialect settings come from the 'Hibernate' category.
     */
    public static org.hibernate.cfg.Configuration getHibernateConfiguration(){
        //Create Hibernate Configuration
        org.hibernate.cfg.Configuration config = new org.hibernate.cfg.Configuration();
        config.addClass(at.gv.egiz.strafregister.data.EingangsDaten.class);
        config.setProperties(getHibernateProperties());
        return config;
    }

    
    /**
     * Each call builds a new, independent SessionFactory, so callers should keep and reuse the
     * result.
     */
    public static SessionFactory getHibernateSessionFactory() {
        log_.debug("Loading Hibernate settings.");
        org.hibernate.cfg.Configuration config = getHibernateConfiguration();
        //Build Session Factory
        SessionFactory sf = config.buildSessionFactory();

        log_.debug("Loading hibernate settings done.");
        return sf;
    }
    
    private static void loadInfoMailTemplate() 
    	throws UnsupportedEncodingException {
    	
	    String infomailtemplatefile =
	    	 getRequestConfiguration(INFOMAIL_TEMPLATE);
	    byte[] infomailtemplate =  
	    	loadBinaryFile(new File(infomailtemplatefile));
	    // Bytes are decoded with the platform default charset, so the template file must use that
	    // encoding.
	    infomailTemplate = new String(infomailtemplate);
	}
    
	 /**
	  * Reads the whole file into memory. On any error the stack trace is printed and the bytes
	  * read so far are returned, possibly an empty array. Null is never returned.
	  */
	 public static byte[] loadBinaryFile(File file) {
	  	   ByteArrayOutputStream bos = new ByteArrayOutputStream();
		   try {
		       FileInputStream fis = new FileInputStream(file);
			   Utils.dumpInputOutputStream(fis, bos);
			   fis.close();
		    } catch (Exception e) {
		      	e.printStackTrace();
		    }
		    return bos.toByteArray();
	 }
	 
	/**
	 * Returns the stored array itself, not a copy.
	 */
	public static byte[] getZUbPKEncKey() {
		return ZUbPKEncKey;
	}
	public static String getInfomailTemplate() {
		return infomailTemplate;
	}
	
	/**
	 * Repeats the static initializer's loading steps. Keep both in step when either one changes.
	 */
	public static void updateSRBConfiguration() {
        try {
            log_.debug("Reading JConfig Properties.");         
            
            String systemPropertyFile = System.getProperty(SYSTEM_NAME);
            ConfigurationManager.getInstance();
            System.setProperty("jconfig.parser", NestedConfigParser.class.getName());
            if (systemPropertyFile != null){
            	log_.info("Loading JConfig from " + systemPropertyFile);
            	File file = new File(systemPropertyFile);
                XMLFileHandler handler = new XMLFileHandler();
                handler.setFile(file);
                config_ = handler.load("srb");
            } else {
            	 config_ = ConfigurationManager.getConfiguration("srb");
            }
            loadZUBPKEncryptionKey();
            loadInfoMailTemplate();
        } catch (Exception e) {
            log_.warn("Error while loading the ZS-Proxy configuration.", e);
        }
	}
}
