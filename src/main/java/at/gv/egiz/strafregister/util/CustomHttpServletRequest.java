/*
 * Stands in for a servlet request whose only content is a parameter table handed in by the caller
 * and kept by reference. All parameter methods read through getParameterValues, which accepts
 * either a String array or any other object, turning the latter into a one-element array via
 * toString. Every other request method returns a fixed empty answer such as null, -1, false, 0 or
 * an empty enumeration, and setters do nothing. The table is not copied, so later changes to it
 * show through.
 */
package at.gv.egiz.strafregister.util;

import java.io.BufferedReader;
import java.security.Principal;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * A request that carries nothing but parameters, taken from a table of
 * name -> value (String or String[]). Lets code written for a form post be
 * fed from data on hand.
 */
public class CustomHttpServletRequest implements HttpServletRequest {

	/**
	 * Keys must be Strings, since getParameterMap casts each key and fails on any other type; a
	 * null table makes every parameter method throw.
	 */
	private Hashtable parameters = null;

	public CustomHttpServletRequest(Hashtable parameters) {
		this.parameters = parameters;
	}

	public String getParameter(String name) {
		String[] values = getParameterValues(name);
		// An empty array answers null, the same as an absent name; otherwise the first value is
		// returned, e.g. {"a","b"} gives a.
		return values == null || values.length == 0 ? null : values[0];
	}

	public Enumeration getParameterNames() {
		return parameters.keys();
	}

	public String[] getParameterValues(String name) {
		// Hashtable.get throws on a null name, so unlike a container request this does not answer
		// null for it.
		Object value = parameters.get(name);
		if (value == null) {
			return null;
		}
		// The array itself is returned, not a copy, so a caller that changes it changes the table.
		if (value instanceof String[]) {
			return (String[]) value;
		}
		// Any other value, e.g. an Integer 5, is presented as the single string 5.
		return new String[] { value.toString() };
	}

	public Map getParameterMap() {
		// A fresh map is built on each call through getParameterValues, so every value in it is a
		// String array.
		Map map = new HashMap();
		for (Iterator it = parameters.keySet().iterator(); it.hasNext();) {
			String name = (String) it.next();
			map.put(name, getParameterValues(name));
		}
		return map;
	}

	public String getAuthType() { return null; }
	public Cookie[] getCookies() { return null; }
	public long getDateHeader(String name) { return -1; }
	public String getHeader(String name) { return null; }
	public Enumeration getHeaders(String name) { return new Vector().elements(); }
	public Enumeration getHeaderNames() { return new Vector().elements(); }
	public int getIntHeader(String name) { return -1; }
	public String getMethod() { return null; }
	public String getPathInfo() { return null; }
	public String getPathTranslated() { return null; }
	public String getContextPath() { return null; }
	public String getQueryString() { return null; }
	public String getRemoteUser() { return null; }
	public boolean isUserInRole(String role) { return false; }
	public Principal getUserPrincipal() { return null; }
	public String getRequestedSessionId() { return null; }
	public String getRequestURI() { return null; }
	public StringBuffer getRequestURL() { return null; }
	public String getServletPath() { return null; }
	/**
	 * No session is ever given, even when create is true, so code that needs one cannot run
	 * against this request.
	 */
	public HttpSession getSession(boolean create) { return null; }
	public HttpSession getSession() { return null; }
	public boolean isRequestedSessionIdValid() { return false; }
	public boolean isRequestedSessionIdFromCookie() { return false; }
	public boolean isRequestedSessionIdFromURL() { return false; }
	public boolean isRequestedSessionIdFromUrl() { return false; }
	public Object getAttribute(String name) { return null; }
	public Enumeration getAttributeNames() { return new Vector().elements(); }
	public String getCharacterEncoding() { return null; }
	public void setCharacterEncoding(String env) { }
	public int getContentLength() { return -1; }
	public String getContentType() { return null; }
	public ServletInputStream getInputStream() { return null; }
	public String getProtocol() { return null; }
	public String getScheme() { return null; }
	public String getServerName() { return null; }
	public int getServerPort() { return 0; }
	public BufferedReader getReader() { return null; }
	public String getRemoteAddr() { return null; }
	public String getRemoteHost() { return null; }
	public void setAttribute(String name, Object o) { }
	public void removeAttribute(String name) { }
	/**
	 * The locale falls back to the JVM default, and getLocales lists just that one.
	 */
	public Locale getLocale() { return Locale.getDefault(); }
	public Enumeration getLocales() { Vector v = new Vector(); v.add(Locale.getDefault()); return v.elements(); }
	public boolean isSecure() { return false; }
	public RequestDispatcher getRequestDispatcher(String path) { return null; }
	public String getRealPath(String path) { return null; }
	public int getRemotePort() { return 0; }
	public String getLocalName() { return null; }
	public String getLocalAddr() { return null; }
	public int getLocalPort() { return 0; }
}
