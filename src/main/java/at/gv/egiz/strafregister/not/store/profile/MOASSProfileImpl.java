/*
 * Builds a signature-creation client from the library factory, setting its address and key
 * identifier from the MoaSS configuration keys connection.url and keygroup.
 */
package at.gv.egiz.strafregister.not.store.profile;

import asit.moa.client.ClientFactory;
import asit.moa.client.sign.CreateSignatureClient;
import asit.not.store.profile.MOASSProfile;

import at.gv.egiz.strafregister.config.SRBConfiguration;

public class MOASSProfileImpl implements MOASSProfile
{
    
    public CreateSignatureClient getMOASSClient ()
    {
        try {
            CreateSignatureClient ret = ClientFactory.getSignatureClient();
            ret.setDefaultAddress(
                    SRBConfiguration.getMoaSSConfiguration("connection.url"));
            ret.setKeyIdentifier(
                    SRBConfiguration.getMoaSSConfiguration("keygroup"));
            return ret;
        } catch (Exception e) {
           e.printStackTrace();
        }
        return null;
    }
}
