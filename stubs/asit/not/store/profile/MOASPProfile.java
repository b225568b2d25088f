/* Stand-in for A-SIT's asit.not.store.profile.MOASPProfile: gives the MOA-SP (verification) client. */
package asit.not.store.profile;

import asit.moa.client.verify.VerifySignatureClient;

public interface MOASPProfile {

    VerifySignatureClient getMOASPClient();
}
