/* Stand-in for A-SIT's asit.not.store.profile.MOASSProfile: gives the MOA-SS (signature) client. */
package asit.not.store.profile;

import asit.moa.client.sign.CreateSignatureClient;

public interface MOASSProfile {

    CreateSignatureClient getMOASSClient();
}
