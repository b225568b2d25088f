/*
 * Asks a remote HTTPS service whether an identifier is registered: the identifier goes URL-encoded
 * into the gvZbPK query parameter of a GET request, and the answer comes from markers in the
 * response body. The one-argument overload reads the endpoint from configuration.
 */
package at.gv.egiz.strafregister.request.util;

import asit.common.Utils;

import at.gv.egiz.strafregister.SRBException;
import at.gv.egiz.strafregister.config.SRBConfiguration;

import javax.net.ssl.HttpsURLConnection;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class ZKopfClient {
	
	public static boolean exists(String url, String vzbPK) throws SRBException {
		try {
			// Prepare https-socket-factory using the default trust store
			SSLContext sslcontext = SSLContext.getInstance("TLS");
			// Passing null key and trust managers makes JSSE use the platform defaults.
			sslcontext.init(null, null, new SecureRandom());
			SSLSocketFactory sslsocketfactory = sslcontext.getSocketFactory();

			// Prepare https-connection and execute it
			URL uri = new URL(url + "?gvZbPK=" + URLEncoder.encode(vzbPK,"UTF8"));
			// This is a JVM-wide system property, so it is visible to all code in the process.
			System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
			// The cast needs an https URL; any other scheme throws ClassCastException, which the
			// catch wraps.
			HttpsURLConnection conn = (HttpsURLConnection)uri.openConnection();
			conn.setSSLSocketFactory(sslsocketfactory);
			conn.setRequestMethod("GET");
			conn.setUseCaches(false);
			conn.setDoOutput(true);
			int rCode = conn.getResponseCode();
			
			// Http-Status was ok
			if (rCode == HttpURLConnection.HTTP_OK) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				Utils.dumpInputOutputStream(conn.getInputStream(), bos);
				// The 404 marker is checked first, so a body containing both markers yields false.
				String response = bos.toString();

				// check if person is registered
				if (response.indexOf("<Error>404</Error>") != -1) 
					return false;
				else if (response.indexOf("<Success>") != -1)
					return true;
				else 
					return false;
			}
			else {
				// Non-200 statuses give false rather than an exception.
				return false;
			}
		} catch (Exception e) {
			// Every failure, including connection errors, becomes an SRBException.
			throw new SRBException(e);
		}
	}	
	
	public static boolean exists(String vzbPK) throws SRBException {
		// Takes the endpoint from the "zkopf.url" configuration key.
		return exists(SRBConfiguration.getRequestConfiguration("zkopf.url"),vzbPK);
	}
	
	public static void main(String[] args) throws Exception {
		String zkopf = "https://zkopf.zustellung.gv.at/zk.php";
		String zbpk = "3sZW+LzEP3/n1nhzemglWyeUvgKJKLtOJReoNmVV3QMcavs6aZ1MPgDtwxjeFW5xN2lmp7DjzUcu1IC68k7C6trhRBhNFeqj+yuDj0L+6vupO6MfCtaMBXVHZCHThPwVnwjpxi7OrWDbbJ7q02fQtPC6obppOkPEe8NENu3Pcnk=";
		System.out.println("EXISTS: " + exists(zkopf, zbpk) );
	}
}
