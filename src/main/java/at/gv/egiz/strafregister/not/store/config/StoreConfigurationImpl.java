/*
 * Builds the three stores on each call. All of them are rooted at the directory named by the
 * system property read in Utils.getBaseDirectory, which throws NotificationException when that
 * property is unset.
 */
package at.gv.egiz.strafregister.not.store.config;

import asit.not.NotificationException;
import asit.not.config.storage.AuthorityStore;
import asit.not.config.storage.StoreConfiguration;
import asit.not.config.storage.StyleSheetStore;
import asit.not.config.storage.TemplateStore;

import java.io.File;

public class StoreConfigurationImpl implements StoreConfiguration {

	public TemplateStore getTemplateStore() throws NotificationException {
		// Templates and stylesheets share the "templates" directory. Stylesheets live in a
		// "stylesheets" subfolder of each template id.
		return new TemplateStoreImpl(Utils.getBaseDirectory()+File.separator+"templates");
	}
	
	public StyleSheetStore getStyleSheetStore() throws NotificationException {
		// Passes itself so that StyleSheetHistoryImpl can reach the other stores.
		return new StyleSheetStoreImpl(Utils.getBaseDirectory()+File.separator+"templates", this);
	}
	
	public AuthorityStore getAuthorityStore() throws NotificationException {
		return new AuthorityStoreImpl(Utils.getBaseDirectory()+File.separator+"authority");
	}
}
