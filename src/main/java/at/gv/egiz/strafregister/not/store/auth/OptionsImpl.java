/*
 * Reads the mail host and port from SRBConfiguration on every call, so it always sees the current
 * configuration.
 */
package at.gv.egiz.strafregister.not.store.auth;

import asit.not.store.auth.Options;

import at.gv.egiz.strafregister.config.SRBConfiguration;

public class OptionsImpl implements Options {

	/* (non-Javadoc)
	 * @see asit.not.store.auth.Options#getMailHost()
	 */
	public String getMailHost() {
		// Returns null if the "host" key is not configured.
		return SRBConfiguration.getMailConfiguration("host");
	}
	
	/* (non-Javadoc)
	 * @see asit.not.store.auth.Options#getMailPort()
	 */
	public int getMailPort() {
		// Falls back to 25 when the "port" key is missing or is not an integer. For example, "abc"
		// makes parseInt throw, and 25 is returned.
		try {
			String port = SRBConfiguration.getMailConfiguration("port");
			if ( port == null ) {
				return 25;
			}
			return Integer.parseInt(port);
		}
		catch ( Exception e) {
			return 25;
		}
	}

}
