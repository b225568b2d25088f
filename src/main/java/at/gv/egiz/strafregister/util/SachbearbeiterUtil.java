/*
 * Returns the request's remote user name, or null when the request is unauthenticated.
 */
package at.gv.egiz.strafregister.util;

import javax.servlet.http.HttpServletRequest;

public class SachbearbeiterUtil {

  public static String fetchSachbearbeiter(HttpServletRequest httpRequest) {
    return httpRequest.getRemoteUser();
  }
}
