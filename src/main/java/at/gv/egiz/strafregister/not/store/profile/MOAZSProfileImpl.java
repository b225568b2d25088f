/*
 * Obtains the delivery client registered as moazs from the factory and casts it to MOAZSClient. It
 * then sets the client's address, sender profile and key identifier from the MoaZS configuration.
 */
package at.gv.egiz.strafregister.not.store.profile;

import asit.moa.client.ClientFactory;
import asit.moa.client.deliver.moazs.MOAZSClient;
import asit.not.store.profile.MOAZSProfile;

import at.gv.egiz.strafregister.config.SRBConfiguration;

public class MOAZSProfileImpl implements MOAZSProfile
{
    
    public MOAZSClient getMOAZSClient ()
    {
        try {
            MOAZSClient ret = (MOAZSClient)ClientFactory.getDeliveryClient("moazs");
            ret.setDefaultAddress(
                    SRBConfiguration.getMoaZSConfiguration("connection.url"));
            // A missing key identifier arrives as the empty string through getKeyIdentifier, while
            // a missing sender profile stays null.
            ret.setSenderData(this.getSenderProfile(), this.getKeyIdentifier());
            return ret;
        } catch (Exception e) {
           e.printStackTrace();
        }
        return null;
    }

    public String getSenderProfile ()
    {
        return SRBConfiguration.getMoaZSConfiguration("sender.profile");
    }
    
    public String getKeyIdentifier ()
    {
        String ret = 
            SRBConfiguration.getMoaZSConfiguration("keyidentifier");
        if (ret==null)
        	ret = "";
        return ret;
    }
}
