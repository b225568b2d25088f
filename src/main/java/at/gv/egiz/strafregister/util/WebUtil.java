/*
 * Provides page helpers: one maps an entry status to an icon path, and the other rebuilds the
 * current request's query string with some parameters overridden or added.
 */
package at.gv.egiz.strafregister.util;

import at.gv.egiz.strafregister.data.EingangsDaten;

import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class WebUtil {

	/**
	 * Any status other than OFFEN, ELECTRONIC_DELIVERED or INCOMPLETE gets the closed icon.
	 */
	public static String getImagePath(int status) {
		final String OFFEN_IMAGE = "images/icons/offene-antraege_klein.gif";
		final String DELIVERY_IMAGE = "images/icons/ausstehende-zustellbestaetigung_klein.gif";
		final String CLOSED_IMAGE = "images/icons/erledigte-antrage_klein.gif";
		final String ERROR_IMAGE = "images/icons/fehler-antraege_klein.GIF";

		switch (status) {
		case EingangsDaten.OFFEN:
			return OFFEN_IMAGE;
		case EingangsDaten.ELECTRONIC_DELIVERED:
			return DELIVERY_IMAGE;
		case EingangsDaten.INCOMPLETE:
			return ERROR_IMAGE;
		}
		
		return CLOSED_IMAGE;
	}
	
	/**
	 * Example: a request with a=1 and action=x, plus newParameters {b=2}, gives "a=1&action=&b=2".
	 * An action parameter keeps an empty value unless newParameters overrides it. If the request
	 * has no parameters, the result starts with "&". Any exception yields "".
	 */
	public static String toQueryString(HttpServletRequest request, 
			Map newParameters) {

		try { 			
			String ret = "";

			Enumeration keys = request.getParameterNames();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();

				String value = "";
				if (newParameters != null && newParameters.containsKey(key)) {
					value = (String)newParameters.get(key);
				} else if (!"action".equalsIgnoreCase(key)) {
					// getParameter returns only the first value of a repeated parameter.
					value = request.getParameter(key);
				}
				ret += URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");

				if (keys.hasMoreElements()) {
					ret += "&";
				}
			}

			if (newParameters != null) {
				Iterator it = newParameters.keySet().iterator();
				while(it.hasNext()) {
					String param = (String)it.next();
					// Only keys absent from the request are appended, so none is written twice.
					if(request.getParameter(param) == null) {
						ret += "&" + URLEncoder.encode(param, "UTF-8") + "=" + 
							URLEncoder.encode((String)newParameters.get(param), "UTF-8"); 
					}
				}
			}
			
			return ret;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

}
