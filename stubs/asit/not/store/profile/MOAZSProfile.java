/* Stand-in for A-SIT's asit.not.store.profile.MOAZSProfile: gives the MOA-ZS (delivery) client and sender data. */
package asit.not.store.profile;

import asit.moa.client.deliver.moazs.MOAZSClient;

public interface MOAZSProfile {

    MOAZSClient getMOAZSClient();

    String getSenderProfile();

    String getKeyIdentifier();
}
