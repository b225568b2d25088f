/*
 * Struts helpers that read indexed checkbox parameters named prefix_index, copy bean properties,
 * and build message and forward objects for shared result pages. The checkbox helpers scan every
 * request parameter name and compare its first value with the checked value.
 */
package at.gv.egiz.strafregister.util;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public class StrutsUtils {
  /**
   * Checks, whether a checkbox with the given prefix, index and name is
   * checked.
   * 
   * @param name
   *          the name, usually the prefix
   * @param index
   *          the index; 0 for single checkboxes
   * @param request
   *          the request, to fetch the values from
   * @return true if checked; otherwise false
   */
  public static boolean isChecked(String name, int index,
      HttpServletRequest request) {
    return isChecked(name, index, "on", request);
  }

  public static boolean isChecked(String name, int index, String value,
      HttpServletRequest request) {
    Enumeration parameterNames = request.getParameterNames();
    while (parameterNames.hasMoreElements()) {
      String key = (String) parameterNames.nextElement();
      String param = request.getParameter(key);
      // The key must match exactly: name "sel" with index 2 needs "sel_2". The value is compared
      // ignoring case, so "ON" also counts.
      if (key != null && key.equals((name + "_" + index))) {
        if (value.equalsIgnoreCase(param)) {
          return true;
        }
      }
    }
    return false;

  }

  /**
   * Find all selected checkboxes with the given prefix. The identifiers are the
   * indexes that were in the request.
   * 
   * @param prefix
   *          the prefix
   * @param request
   *          the servlet request
   * @return An array of indexes
   */
  public static int[] getIds(String prefix, HttpServletRequest request) {
    Enumeration parameterNames = request.getParameterNames();
    ArrayList ret = new ArrayList();
    while (parameterNames.hasMoreElements()) {
      String key = (String) parameterNames.nextElement();
      String param = request.getParameter(key);
      // Skips the prefix plus one separator character: prefix "sel" and key "sel_12"="on" yield
      // 12. Keys with a non-numeric remainder, such as "selected_1", throw and are skipped.
      // Results follow the enumeration order, not numeric order.
      if (key != null && key.startsWith(prefix)) {
        if ("on".equalsIgnoreCase(param)) {
          try {
            int number = Integer.parseInt(key.substring(prefix.length() + 1)
                .trim());
            ret.add(Integer.valueOf(number));
          } catch (Exception e) {
            // Nothing
          }
        }
      }
    }
    int[] result = new int[ret.size()];
    for (int i = 0; i < ret.size(); i++) {
      result[i] = ((Integer) ret.get(i)).intValue();
    }
    return result;
  }

  public static String[] getIdentifiers(String prefix,
      HttpServletRequest request) {
    Enumeration parameterNames = request.getParameterNames();
    ArrayList ret = new ArrayList();
    while (parameterNames.hasMoreElements()) {
      String key = (String) parameterNames.nextElement();
      String param = request.getParameter(key);
      if (key != null && key.startsWith(prefix)) {
        if ("on".equalsIgnoreCase(param)) {
          try {
            // Same scan as getIds but keeps the suffix as a trimmed string. A key equal to the
            // prefix makes substring throw, and that key is skipped.
            String id = key.substring(prefix.length() + 1)
                .trim();
            ret.add(id);
          } catch (Exception e) {
            // Nothing
          }
        }
      }
    }
    String[] result = new String[ret.size()];
    for (int i = 0; i < ret.size(); i++) {
      result[i] = (String) ret.get(i);
    }
    return result;
  }

  public static void copyProperties(final Object dest, final Object src) {
    try {
      // Failures are only printed, so the caller is not told whether any property was copied.
      BeanUtils.copyProperties(dest, src);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static ActionMessages getLiteralMessage(String text) {
    ActionMessages am = new ActionMessages();
    // The text becomes the single argument of the "errors.replace" message, stored under the
    // global message property.
    ActionMessage msg = new ActionMessage("errors.replace", text);
    am.add(ActionMessages.GLOBAL_MESSAGE, msg);
    return am;
  }

  public static ActionMessages getGeneralErrorMessages(String key) {
    ActionMessages am = new ActionMessages();
    ActionMessage msg = new ActionMessage(key);
    // Stored under the "GeneralErrorMessage" property rather than the global one, so pages must
    // read that property.
    am.add("GeneralErrorMessage", msg);
    return am;
  }

  public static ActionForward getGeneralErrorForward() {
    // Forward to a fixed JSP path that is shared by all actions.
    return new ActionForward("/error_general.jsp");
  }

  public static ActionForward getGeneralSuccessForward() {
    return new ActionForward("/success_general.jsp");
  }
  public static ActionForward getNotAuthorizedForward() {
    return new ActionForward("/error_not_authorized.jsp");
  }

}
