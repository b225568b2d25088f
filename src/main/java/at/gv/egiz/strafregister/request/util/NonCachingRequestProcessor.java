package at.gv.egiz.strafregister.request.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.RequestProcessor;

/**
 * Setzt zusaetzlich einen Cache-Control-Header, damit Antworten
 * nicht vom Browser gecached werden.
 */
public class NonCachingRequestProcessor extends RequestProcessor {

  protected void processNoCache(HttpServletRequest request, HttpServletResponse response) {
    // Keeps the no-cache headers that Struts itself sets.
    super.processNoCache(request, response);
    // addHeader appends, so this Cache-Control value is sent in addition to any value already set.
    response.addHeader("Cache-Control", "no-cache, must-revalidate");
  }
}
