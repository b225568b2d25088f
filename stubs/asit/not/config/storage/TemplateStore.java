/* Stand-in for A-SIT's asit.not.config.storage.TemplateStore: versioned templates (NNN.xml) of a template id. */
package asit.not.config.storage;

import asit.not.NotificationException;
import asit.not.store.data.Template;
import asit.not.store.data.TemplateHistory;

public interface TemplateStore {

    long getLatestHistoryNumber(String templateId) throws NotificationException;

    TemplateHistory getLatestHistory(String templateId) throws NotificationException;

    TemplateHistory getHistory(String templateId, long historyNumber) throws NotificationException;

    Template getTemplate(String id) throws NotificationException;

    String getBildmarkeURL(String templateId, String tVersion, String sVersion) throws NotificationException;

    String getVerifyURL(String templateId, String tVersion, String sVersion) throws NotificationException;
}
