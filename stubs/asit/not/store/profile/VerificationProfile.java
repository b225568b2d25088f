/* Stand-in for A-SIT's asit.not.store.profile.VerificationProfile: the signer certificate for reconstructed
   notifications. */
package asit.not.store.profile;

import iaik.x509.X509Certificate;

public interface VerificationProfile {

    X509Certificate getCertificate();

    MOASPProfile getMoaspProfile();
}
