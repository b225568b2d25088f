/*
 * Hands out a new signing profile and a new delivery profile on each call; it holds no state of
 * its own.
 */
package at.gv.egiz.strafregister.not.store.profile;

import asit.not.store.profile.MOASSProfile;
import asit.not.store.profile.MOAZSProfile;
import asit.not.store.profile.SignatureProfile;

public class SignatureProfileImpl implements SignatureProfile
{
    
    public MOASSProfile getMoassProfile ()
    {
        return new MOASSProfileImpl();
    }

    public MOAZSProfile getMoazsProfile ()
    {
        return new MOAZSProfileImpl();
    }
}
