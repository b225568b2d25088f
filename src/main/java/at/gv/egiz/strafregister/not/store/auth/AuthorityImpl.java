/*
 * Supplies the Authority whose options come from the mail configuration. Each getOptions call
 * returns a fresh OptionsImpl, which holds no state.
 */
package at.gv.egiz.strafregister.not.store.auth;

import asit.not.store.auth.Authority;
import asit.not.store.auth.Options;

public class AuthorityImpl implements Authority {
	
	/* (non-Javadoc)
	 * @see asit.not.store.auth.Authority#getOptions()
	 */
	public Options getOptions() {
		return new OptionsImpl();
	}
}
