/*
 * Builds a signature-verification client from the library factory, setting its address and trust
 * profile from the MoaSP configuration keys connection.url and trustprofile.
 */
package at.gv.egiz.strafregister.not.store.profile;

import asit.moa.client.ClientFactory;
import asit.moa.client.verify.VerifySignatureClient;
import asit.not.store.profile.MOASPProfile;

import at.gv.egiz.strafregister.config.SRBConfiguration;

class MOASPProfileImpl implements MOASPProfile
{

    public VerifySignatureClient getMOASPClient ()
    {
        try {
            VerifySignatureClient ret = ClientFactory.getVerifySignatureClient();
            ret.setDefaultAddress(
                    SRBConfiguration.getMoaSPConfiguration("connection.url"));
            ret.setTrustProfileID(
                    SRBConfiguration.getMoaSPConfiguration("trustprofile"));
            return ret;
        } catch (Exception e) {
           e.printStackTrace();
        }
        return null;
    }
}
