/* Stand-in for A-SIT's asit.not.config.storage.StyleSheetStore: versioned stylesheets (NNN.xsl) of a template id. */
package asit.not.config.storage;

import asit.not.NotificationException;
import asit.not.store.data.StyleSheetHistory;

public interface StyleSheetStore {

    StyleSheetHistory getLatestHistory(String id) throws NotificationException;

    StyleSheetHistory getHistory(String id, long styleSheetVersion, long templateVersion) throws NotificationException;

    long getLatestHistoryNumber(String id) throws NotificationException;
}
