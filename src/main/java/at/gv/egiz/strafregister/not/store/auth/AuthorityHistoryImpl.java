/*
 * Loads an authority's name, administrative unit and e-mail address from a properties file once,
 * at construction. The setters can later overwrite these values. AuthorityStoreImpl builds one of
 * these from the highest-numbered file in the authority directory.
 */
package at.gv.egiz.strafregister.not.store.auth;

import asit.not.store.auth.AuthorityHistory;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class AuthorityHistoryImpl implements AuthorityHistory{

	private String vollerName;
	private String verwaltungsEinheit;
	private String emailAdresse;

	/**
	 * Reads the keys "vollername", "verwaltungseinheit" and "email". A key missing from the file
	 * leaves its field null.
	 */
	public AuthorityHistoryImpl(File historyFile) {

		try {
			Properties props = new Properties();
			FileInputStream fis = new FileInputStream(historyFile);
			props.load(fis);
			fis.close();
			vollerName = props.getProperty("vollername");
			verwaltungsEinheit=props.getProperty("verwaltungseinheit");
			emailAdresse=props.getProperty("email");
		}
		catch (Exception e) {
			// Any failure, including a missing or unreadable file, is only printed. The object is
			// still built, and fields not yet read stay null. Callers cannot tell a failed load
			// from a file that lacks the keys.
			e.printStackTrace();
		}
	}
	/* (non-Javadoc)
	 * @see asit.not.store.auth.AuthorityHistory#getVollerName()
	 */
	public String getVollerName() {
		return this.vollerName;
	}

	/* (non-Javadoc)
	 * @see asit.not.store.auth.AuthorityHistory#getVerwaltungsEinheit()
	 */
	public String getVerwaltungsEinheit() {
		return this.verwaltungsEinheit;
	}

	/* (non-Javadoc)
	 * @see asit.not.store.auth.AuthorityHistory#getEmailAdresse()
	 */
	public String getEmailAdresse() {
		return this.emailAdresse;
	}
	
	/**
	 * These setters replace whatever value was loaded from the file.
	 */
	public void setEmailAdresse(String emailAdresse){
		this.emailAdresse = emailAdresse;
	}

	public void setVerwaltungsEinheit(String verwaltungsEinheit) {
		this.verwaltungsEinheit = verwaltungsEinheit;
	}

	public void setVollerName(String vollerName) {
		this.vollerName = vollerName;
	}

}
