/*
 * String keys and names shared by the request component, some composed from smaller keys by
 * joining them with dots.
 */
package at.gv.egiz.strafregister.request.util;

import java.util.Locale;

/**
 * Key-Value-Konstanten fuer den Einsatz der request-Komponente im Strafregisterbekanntgabeservice.
 */
public class Constants {
  
  public static final String SL_REQUESTS_RESOURCE = "slrequests";
  
  public static final String REQUEST = "request";
  
  /**
   * Locale objects serve here as version markers; the language part is "12" or "11".
   */
  public static final Locale VERSION_1_2 = new Locale("12");
  public static final Locale VERSION_1_1 = new Locale("11");
  
  public static final String INFOBOX = "infobox";
  public static final String READ = "read";
  public static final String IDENTITYLINK = "identitylink";
  public static final String CERTIFICATE = "certificate";
  
  /**
   * Resolves to "request.infobox.read.identitylink".
   */
  public static final String SHORTCUT_READIDENTITYLINK = REQUEST + "." + INFOBOX + "." + READ + "." + IDENTITYLINK;
  
  public static final String BKU = "bku";
  public static final String A1 = "a1";
  public static final String SMARTCARD = "smartcard";
  public static final String URL = "url";
  
  /**
   * Resolves to "bku.url.smartcard", and the next line to "bku.url.a1".
   */
  public static final String SHORTCUT_BKU_URL_SMARTCARD = BKU + "." + URL + "." + SMARTCARD;
  public static final String SHORTCUT_BKU_URL_A1 = BKU + "." + URL + "." + A1;
  
  public static final String SL_RESPONSE = "XMLResponse";
  public static final String SL_REQUEST = "XMLRequest";
  public static final String SL_DATAURL = "DataURL";
  public static final String SL_BKUURL_ = "selectedbku_";
  
  public static final String SLREQUEST = "slrequest";
  public static final String DATAURL = "dataurl";
  public static final String STORED_REQUEST = "storedRequest";
  
  /**
   * Form parameter names for EPS2; each value is the literal key under which the parameter is
   * sent.
   */
  public static final String PARAM_EPS2_DETAILS = "eps2details"; // form params
  public static final String PARAM_EPS2_SESSION = "session";
  public static final String PARAM_EPS2_WARNCODE = "warncode";
  public static final String PARAM_EPS2_APPID = "appid";
  
}
