/*
 * Supplies verification material: an X.509 certificate loaded from a file, and a new
 * verification-service profile on each call.
 */
package at.gv.egiz.strafregister.not.store.profile;

import asit.not.store.profile.MOASPProfile;
import asit.not.store.profile.VerificationProfile;

import at.gv.egiz.strafregister.config.SRBConfiguration;
import at.gv.egiz.strafregister.not.store.config.Utils;

import iaik.x509.X509Certificate;

import java.io.File;
import java.io.FileInputStream;

public class VerificationProfileImpl implements VerificationProfile
{
    
    public X509Certificate getCertificate ()
    {
        try {
            // The path joins the base directory with the configured certificate.location, and the
            // file is reread on every call; any failure is printed and null returned.
            return new X509Certificate(new FileInputStream(
                      Utils.getBaseDirectory() +
                      File.separator + 
                      SRBConfiguration.getReconstructionConfiguration(
                                "certificate.location")));
        } catch (Exception e) {
          e.printStackTrace();
        }
        return null;
    }
    
    public MOASPProfile getMoaspProfile ()
    {
        return new MOASPProfileImpl();
    }
}
