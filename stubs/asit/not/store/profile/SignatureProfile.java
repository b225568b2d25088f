/* Stand-in for A-SIT's asit.not.store.profile.SignatureProfile: how a template's notifications are signed and
   delivered. */
package asit.not.store.profile;

public interface SignatureProfile {

    MOASSProfile getMoassProfile();

    MOAZSProfile getMoazsProfile();
}
