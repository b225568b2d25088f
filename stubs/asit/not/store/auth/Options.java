/* Stand-in for A-SIT's asit.not.store.auth.Options: the authority's mail server. */
package asit.not.store.auth;

public interface Options {

    String getMailHost();

    int getMailPort();
}
