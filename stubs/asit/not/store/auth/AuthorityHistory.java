/* Stand-in for A-SIT's asit.not.store.auth.AuthorityHistory: name, unit and e-mail of the issuing authority. */
package asit.not.store.auth;

public interface AuthorityHistory {

    String getVollerName();

    String getVerwaltungsEinheit();

    String getEmailAdresse();
}
