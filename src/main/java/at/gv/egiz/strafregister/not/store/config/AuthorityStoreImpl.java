/*
 * Finds authority data under a base directory. The latest history is the file whose name, minus
 * its last four characters, is the highest integer. That file is loaded into an
 * AuthorityHistoryImpl.
 */
package at.gv.egiz.strafregister.not.store.config;

import asit.not.NotificationException;
import asit.not.config.storage.AuthorityStore;
import asit.not.store.auth.Authority;
import asit.not.store.auth.AuthorityHistory;

import at.gv.egiz.strafregister.not.store.auth.AuthorityHistoryImpl;
import at.gv.egiz.strafregister.not.store.auth.AuthorityImpl;

import java.io.File;

public class AuthorityStoreImpl implements AuthorityStore {

	/**
	 * Path of the authority directory. StoreConfigurationImpl sets it to the base directory plus
	 * "authority".
	 */
	private String baseDir_ = null;

	public AuthorityStoreImpl(String baseDir) {
		this.baseDir_ = baseDir;
	}

	/* (non-Javadoc)
	 * @see asit.not.config.storage.AuthorityStore#getLatestAuthorityHistory()
	 */
	public AuthorityHistory getLatestAuthorityHistory() throws NotificationException {
		File authHistoryDir = new File(baseDir_);
		System.out.println(authHistoryDir);	
		// A missing path and a plain file both fail here with the same message as a directory that
		// has no numbered file.
		if ( !authHistoryDir.isDirectory() )
			throw new NotificationException("Authority History Daten existieren nicht.");
			
		// For example, 001.properties and 004.properties give 004.properties. It is null when no
		// name parses as a number.
		File authHistoryFile = Utils.getHighestNumberInDirectory(authHistoryDir);
		if ( authHistoryFile == null || !authHistoryFile.exists() ) {
			throw new NotificationException("Authority History Daten existieren nicht.");
		}
		else {
			try {
				// AuthorityHistoryImpl catches its own load errors. So an unreadable file usually
				// yields an object with null fields rather than reaching this catch.
				return new AuthorityHistoryImpl(authHistoryFile);
			}
			catch ( Exception e ) {
				throw new NotificationException(e);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see asit.not.config.storage.AuthorityStore#getAuthority()
	 */
	public Authority getAuthority() {
		// A new AuthorityImpl on each call. It holds no state.
		return new AuthorityImpl();
	} 
}
