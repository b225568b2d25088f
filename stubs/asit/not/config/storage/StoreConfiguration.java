/* Stand-in for A-SIT's asit.not.config.storage.StoreConfiguration: the stores of templates, stylesheets and
   authority data. */
package asit.not.config.storage;

import asit.not.NotificationException;

public interface StoreConfiguration {

    TemplateStore getTemplateStore() throws NotificationException;

    StyleSheetStore getStyleSheetStore() throws NotificationException;

    AuthorityStore getAuthorityStore() throws NotificationException;
}
