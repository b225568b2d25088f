/*
 * Reads template data from baseDir/templateId: numbered XML history files, a "bildmarke" folder of
 * numbered text files, and a verify URL taken from configuration. getLatestHistory and
 * getLatestHistoryNumber both pick the highest-numbered file. getHistory builds the file name from
 * the number it is given. The Bildmarke lookup asks the stylesheet store for the newest stylesheet
 * version, so stylesheet and Bildmarke numbers are kept in step.
 */
package at.gv.egiz.strafregister.not.store.config;

import asit.not.NotificationException;
import asit.not.config.storage.TemplateStore;
import asit.not.store.data.Template;
import asit.not.store.data.TemplateHistory;

import at.gv.egiz.strafregister.config.SRBConfiguration;
import at.gv.egiz.strafregister.not.store.data.TemplateHistoryImpl;
import at.gv.egiz.strafregister.not.store.data.TemplateImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import org.apache.log4j.Logger;

/**
 * Diese Klasse ist für das Lesen von Templates verantwortlich.
 */
public class TemplateStoreImpl implements TemplateStore {

	private static Logger log_ = Logger.getLogger(TemplateStoreImpl.class);
	
	/**
	 * The templates root. Each template id is a subdirectory of it.
	 */
	private File baseDir_ = null;
	
	/**
	 * Konstruiert ein Objekt, welches die lokalen Templates lesen kann.
	 * @param baseDir Verzeichnis zu jenem das Template liegt.
	 */
	public TemplateStoreImpl(String baseDir) {
		baseDir_ = new File(baseDir);
	}

	/* (non-Javadoc)
	 * @see asit.not.config.storage.TemplateStore#getLatestHistoryNumber(java.lang.String)
	 */
	public long getLatestHistoryNumber(String templateId) throws NotificationException {
		File templateDir = new File(baseDir_+File.separator+templateId);
		log_.debug("Loading Template...");
		log_.debug("Base directory: "+baseDir_);
		log_.debug("Template Id: "+templateId);
		if ( !templateDir.isDirectory() )
			throw new NotificationException("Template mit angegebener Id existiert nicht.");

		try {
			// -1 means the directory holds no file with a numeric name.
			return Utils.getHighestInDirectory(templateDir);
		}
		catch (Exception e) {
			throw new NotificationException(e);
		}
	}

	
	/* (non-Javadoc)
	 * @see asit.not.config.storage.TemplateStore#getLatestHistory(java.lang.String)
	 */
	public TemplateHistory getLatestHistory(String templateId) throws NotificationException {
		File templateDir = new File(baseDir_+File.separator+templateId);
		log_.debug("Loading Template...");
		log_.debug("Base directory: "+baseDir_);
		log_.debug("Template Id: "+templateId);
		if ( !templateDir.isDirectory() )
			throw new NotificationException("Template mit angegebener Id existiert nicht.");

		File templateHistoryFile = Utils.getHighestNumberInDirectory(templateDir);
		if ( templateHistoryFile == null || !templateHistoryFile.exists() ) {
			throw new NotificationException("Template mit angegebener Id existiert nicht.");
		}
		else {
			try {
				// Any exception from building the history is rewrapped as NotificationException.
				return new TemplateHistoryImpl(templateHistoryFile);
			}
			catch ( Exception e ) {
				throw new NotificationException(e);
			}
		}
	}

	/* (non-Javadoc)
	 * @see asit.not.config.storage.TemplateStore#getHistory(java.lang.String, long)
	 */
	public TemplateHistory getHistory(String templateId, long historyNumber) throws NotificationException {
		File templateDir = new File(baseDir_+File.separator+templateId);
		log_.debug("Loading Template...");
		log_.debug("Base directory: "+baseDir_);
		log_.debug("Template Id: "+templateId);
		// Unlike the other lookups, this one does not check that the directory or file exists.
		// What happens with a missing file depends on TemplateHistoryImpl, and any exception it
		// throws is rewrapped. For example, historyNumber 12 gives templateId/012.xml.
		File templateHistoryFile = new File(templateDir + File.separator + Utils.formatNumber(historyNumber) + ".xml");
		
		try {
			return new TemplateHistoryImpl(templateHistoryFile);
		}
		catch ( Exception e ) {
			throw new NotificationException(e);
		}
	}

	/* (non-Javadoc)
	 * @see asit.not.config.storage.TemplateStore#getTemplate(java.lang.String)
	 */
	public Template getTemplate(String id) throws NotificationException {
		// Passes the root and the id; TemplateImpl resolves the location itself.
		return new TemplateImpl(baseDir_, id);
	}

	
	public String getBildmarkeURL(String templateId, String tVersion, String sVersion) throws NotificationException {
		File metaInfDir = new File(baseDir_+File.separator+templateId+File.separator+"bildmarke");
		log_.debug("Loading Bildmarke...");
		log_.debug("Base directory: "+baseDir_);
		log_.debug("Bildmarke ID: "+sVersion);
		
		// A fresh configuration is built here, so the stylesheet root again comes from the system
		// property rather than from baseDir_.
		StoreConfigurationImpl sc = new StoreConfigurationImpl();
		
		// bestimme die Aktuelle Bildmarke:
		int max = (int)sc.getStyleSheetStore().getLatestHistoryNumber(templateId);
		// sVersion "-1" selects the newest stylesheet version; any other value is parsed. A
		// non-numeric sVersion throws NumberFormatException, which is not wrapped.
		int bver = (Integer.parseInt(sVersion)==-1)?max:Integer.parseInt(sVersion);
		
		// For example, bver 3 reads bildmarke/003.txt.
		File metaInfFile = new File(metaInfDir + File.separator + Utils.formatNumber(bver) + ".txt");
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			asit.common.Utils.dumpInputOutputStream(new FileInputStream(metaInfFile), bos);
		}
		catch (Exception e) {
			throw new NotificationException(e);
		}
		
		log_.debug("Bildmarke URL: "+bos.toString().trim());
		// The URL is the file's whole content, converted with the platform charset and with
		// surrounding whitespace and line breaks trimmed.
		return bos.toString().trim(); 
	}
	
	public String getVerifyURL(String templateId, String tVersion, String sVersion) throws NotificationException {
			// Returns null when "verify.url" is not configured.
			String url = SRBConfiguration.getReconstructionConfiguration("verify.url");
			if ( url == null ) return url;
			// replaceAll treats the replacement as a pattern, so a version string containing $ or
			// \ would be read specially.
			url = url.replaceAll("%tv", tVersion);
			url = url.replaceAll("%sv", sVersion);
			// Escaping comes last, so every ampersand is turned into an entity, including ones
			// brought in by the versions. For example, "verify?t=%tv&s=%sv" with "2" and "5" gives
			// "verify?t=2&amp;s=5".
			return url.replaceAll("&", "&amp;");
	}
}
