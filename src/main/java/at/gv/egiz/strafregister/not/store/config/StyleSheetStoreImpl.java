/*
 * Locates a template's XSL stylesheet at baseDir/id/stylesheets/NNN.xsl. The caller picks either a
 * given version or the highest-numbered file. The chosen file is wrapped in a
 * StyleSheetHistoryImpl together with the store configuration and the requested version numbers.
 */
package at.gv.egiz.strafregister.not.store.config;

import asit.not.NotificationException;
import asit.not.config.storage.StoreConfiguration;
import asit.not.config.storage.StyleSheetStore;
import asit.not.store.data.StyleSheetHistory;

import at.gv.egiz.strafregister.not.store.data.StyleSheetHistoryImpl;

import java.io.File;

public class StyleSheetStoreImpl implements StyleSheetStore {

	private String baseDir_ = null;
	private StoreConfiguration config_;
		
	public StyleSheetStoreImpl(String baseDir, StoreConfiguration config) {
		this.baseDir_ = baseDir;
		this.config_ = config;
	}
	
	/* (non-Javadoc)
	 * @see asit.not.config.storage.StyleSheetStore#getLatestHistory(java.lang.String)
	 */
	public StyleSheetHistory getLatestHistory(String id) throws NotificationException {
		// -1 is the marker that getHistory reads as "highest version present".
		return getHistory(id, -1, -1); 
	}
	
	/* (non-Javadoc)
	 * @see asit.not.config.storage.StyleSheetStore#getHistory(java.lang.String, long, long)
	 */
	public StyleSheetHistory getHistory(String id, long styleSheetVersion, long templateVersion) throws NotificationException {
		File ssDir = new File(baseDir_+File.separator+id+File.separator+"stylesheets");
		System.out.println(ssDir);
		if ( !ssDir.isDirectory() )
			throw new NotificationException("Stylesheet mit angegebener Id existiert nicht.");
		
		File ssFile = null;
		// With -1 the highest numbered file is taken, whatever its extension. Otherwise the name
		// is built from the number plus ".xsl".
		if ( styleSheetVersion == -1 ) {
			ssFile = Utils.getHighestNumberInDirectory(ssDir);
		}
		else {
			// For example, version 7 gives 007.xsl and version 123 gives 123.xsl.
			ssFile = new File(ssDir + File.separator + Utils.formatNumber(styleSheetVersion) + ".xsl");
		}
		System.out.println("SS: "+ssFile);
		if ( ssFile == null || !ssFile.exists() ) {
			throw new NotificationException("Stylesheet mit angegebener Id existiert nicht.");
		}
		else {
			try {
				// The versions are narrowed to int, and -1 is passed through when the latest was
				// requested. Any constructor failure is rewrapped as NotificationException.
				return new StyleSheetHistoryImpl(ssFile, id, this.config_, (int)styleSheetVersion, (int)templateVersion);
			}
			catch ( Exception e ) {
				throw new NotificationException(e);
			} 
		}
	}

	/* (non-Javadoc)
	 * @see asit.not.config.storage.StyleSheetStore#getLatestHistoryNumber(java.lang.String)
	 */
	public long getLatestHistoryNumber(String id) throws NotificationException {

		File ssDir = new File(baseDir_+File.separator+id+File.separator+"stylesheets");
		System.out.println(ssDir);
		if ( !ssDir.isDirectory() )
			throw new NotificationException("Stylesheet mit angegebener Id existiert nicht.");
		
		try {
			// Returns -1 when no file name in the folder parses as a number. A folder that exists
			// but is empty therefore gives -1, not an exception.
			return Utils.getHighestInDirectory(ssDir);
		}		
		catch (Exception e) {
			throw new NotificationException(e);
		}
	}
}
