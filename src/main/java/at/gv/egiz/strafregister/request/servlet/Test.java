/*
 * Small main for trying out code: it registers the IAIK provider, checks that it supplies a
 * DES/CBC/PKCS5Padding cipher, and prints a bPK encrypted by BpkUtil with the configured key.
 */
package at.gv.egiz.strafregister.request.servlet;

import at.gv.egiz.strafregister.SRBException;
import at.gv.egiz.strafregister.config.SRBConfiguration;
import at.gv.egiz.strafregister.util.BpkUtil;

import iaik.security.provider.IAIK;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * Einfache main-Klasse zum schnellen Testen von neuen Objekten/Varfahren.
 */
public class Test {

	public static void main(String[] args) {
    System.out.println("§");
		
    // Position 2 ranks the provider just after the first installed one; if a provider named IAIK
    // is already installed, the call returns -1 and changes nothing.
    Security.insertProviderAt(new IAIK(), 2);
    
    try {
      // The cipher is discarded; the call only proves the provider supplies it, and failures are
      // printed.
      Cipher.getInstance("DES/CBC/PKCS5Padding", "IAIK");
    } catch (NoSuchAlgorithmException e1) {
      e1.printStackTrace();
    } catch (NoSuchProviderException e1) {
      e1.printStackTrace();
    } catch (NoSuchPaddingException e1) {
      e1.printStackTrace();
    }

    try {
      System.out.println(BpkUtil.encryptBPK("123213", "ZU", new Date(), SRBConfiguration.getZUbPKEncKey()));
    } catch (SRBException e) {
      e.printStackTrace();
    }
    
	}
  
  public static byte[] readFromFile(String fileLocation) throws IOException {
    FileInputStream docIn = new FileInputStream(new File(fileLocation));
    // A one-byte buffer means one read and one write per byte; the loop ends when read returns -1,
    // and finally closes the stream even on error.
    byte[] leseBytes = new byte[1];
    
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    
    try {
      while (docIn.read(leseBytes) >= 0) {
        baos.write(leseBytes);
      }
    } finally {
      docIn.close();
    }
    
    return baos.toByteArray();
  }
  
}
