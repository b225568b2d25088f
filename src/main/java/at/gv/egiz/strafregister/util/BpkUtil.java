/*
 * Derives identifiers by SHA-1 hashing a source number joined with a URN prefix and a context,
 * then Base64-encoding the digest. It can also encrypt such a value with RSA-OAEP under a supplied
 * public key. calcBPK, calcZBPK and calcWBPK differ only in the string they build, and all three
 * hash it through calcHash. encryptBPK takes an already computed value instead. The public methods
 * wrap checked crypto and encoding exceptions in SRBException.
 */
package at.gv.egiz.strafregister.util;

import at.gv.egiz.strafregister.SRBException;

import iaik.security.rsa.RSAPublicKey;
import iaik.utils.Util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.log4j.Logger;

public final class BpkUtil {

  private static Logger log = Logger.getLogger(BpkUtil.class);

  public static String calcBPK(String stammzahl, String context)
      throws SRBException {
    String prefix;
    String inhalt;
    String ret = null;

    prefix = "urn:publicid:gv.at:cdid+";
    // The hashed input is source number, "+", prefix, context; e.g. stammzahl "123" and context
    // "ZU" give "123+urn:publicid:gv.at:cdid+ZU".
    inhalt = stammzahl + "+" + prefix + context;
    try {
      ret = calcHash(inhalt);
    } catch (NoSuchAlgorithmException e) {
      throw new SRBException(e);
    } catch (UnsupportedEncodingException e) {
      throw new SRBException(e);
    }
    return ret;
  }

  public static String calcZBPK(String stammzahl) throws SRBException {
    // Same as calcBPK with the context fixed to "ZU".
    return calcBPK(stammzahl, "ZU");
  }

  public static String encryptBPK(String calcBPK, String context,
      Date issueDate, byte[] binaryPublicKey) throws SRBException {
    String ret = null;
    // A new formatter is made on each call, and it formats in the JVM default time zone.
    SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    // Plaintext layout: "Ver:1::" + URN with context + "::" + the given value + "::" + the
    // formatted issue date.
    String inputData = "Ver:1::urn:publicid:gv.at:cdid+"
        + context + "::" + calcBPK + "::" + fm.format(issueDate);

    // Uses the platform default charset, whereas calcHash encodes with ISO-8859-1.
    byte[] buf = inputData.getBytes();

    log.debug("inputData = " + inputData);
    byte[] enc = null;
    try {
      RSAPublicKey pk = new RSAPublicKey(binaryPublicKey);
      Cipher cip = Cipher.getInstance("RSA/ECB/OAEP", "IAIK");
      cip.init(Cipher.ENCRYPT_MODE, pk);
      enc = cip.doFinal(buf);
    } catch (InvalidKeyException e) {
      throw new SRBException(e);
    } catch (NoSuchAlgorithmException e) {
      throw new SRBException(e);
    } catch (NoSuchProviderException e) {
      throw new SRBException(e);
    } catch (NoSuchPaddingException e) {
      throw new SRBException(e);
    } catch (IllegalArgumentException e) {
      throw new SRBException(e);
    } catch (IllegalBlockSizeException e) {
      throw new SRBException(e);
    } catch (BadPaddingException e) {
      throw new SRBException(e);
    }
    ret = new String(Util.Base64Encode(enc));
    // Strips any CRLF line breaks from the Base64 output so the result is one line.
    ret = ret.replaceAll("\r\n", "");
    return ret;
  }

  public static String calcWBPK(String stammzahl, String myFn) throws SRBException {
    String prefix;
    String inhalt;
    String ret = null;

    prefix = "urn:publicid:gv.at:wbpk+FN+";
    // E.g. stammzahl "123" and myFn "X" give "123+urn:publicid:gv.at:wbpk+FN+X".
    inhalt = stammzahl + "+" + prefix + myFn;
    try {
      ret = calcHash(inhalt);
    } catch (NoSuchAlgorithmException e) {
      throw new SRBException(e);
    } catch (UnsupportedEncodingException e) {
      throw new SRBException(e);
    }
    return ret;
  }

  public static String calcHash(String inhalt) throws NoSuchAlgorithmException, UnsupportedEncodingException {
    MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
    // SHA-1 over the ISO-8859-1 bytes yields 20 bytes, which Base64-encode to 28 characters ending
    // in one "=".
    byte[] raw = sha1.digest(inhalt.getBytes("ISO-8859-1"));
    for (int i = 0; i < raw.length; i++) {
      String tmp = Integer.toHexString(raw[i] & 0xFF);
      if (tmp.length() == 1) {
        tmp = "0" + tmp;
      }
    }
    return new String(Util.Base64Encode(raw));
  }

  /**
   * Only static methods, so no instances are made.
   */
  private BpkUtil() {}
}
