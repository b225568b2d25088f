/* Stand-in for A-SIT's asit.not.store.auth.Authority: the issuing authority. */
package asit.not.store.auth;

public interface Authority {

    Options getOptions();
}
