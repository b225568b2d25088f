/* Stand-in for A-SIT's asit.not.config.storage.AuthorityStore: the issuing authority's data. */
package asit.not.config.storage;

import asit.not.NotificationException;
import asit.not.store.auth.Authority;
import asit.not.store.auth.AuthorityHistory;

public interface AuthorityStore {

    AuthorityHistory getLatestAuthorityHistory() throws NotificationException;

    Authority getAuthority();
}
