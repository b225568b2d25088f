/*
 * Starts the web app from src/main/webapp once per JVM in an embedded Jetty under /srb on a free
 * port. It gives subclasses base and a get() helper that calls the app with the clerk's basic-auth
 * credentials. A subclass's @BeforeClass methods run after startWebApp, so they can rely on base.
 */
package at.gv.egiz.strafregister;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.BeforeClass;

/**
 * Starts the web application from src/main/webapp once in an embedded Jetty, as `mvn jetty:run` does.
 */
public abstract class WebAppTestBase {

    /**
     * Static, so every test class in the same JVM reuses the same server.
     */
    protected static Server server;
    protected static String base;
    protected static final String CLERK = "sachbearbeiter:srb";

    @BeforeClass
    public static void startWebApp() throws Exception {
        // Later test classes find the server running and keep base as it was set.
        if (server != null) return;
        // Port 0 lets the system pick a free port; the actual port is read back below.
        server = new Server(0);
        // Adds annotation scanning to the server's configuration list, ahead of the jetty-web.xml
        // step.
        Configuration.ClassList.setServerDefault(server).addBefore(
                "org.eclipse.jetty.webapp.JettyWebXmlConfiguration", AnnotationConfiguration.class.getName());
        WebAppContext webapp = new WebAppContext("src/main/webapp", "/srb");
        // Classes from the test classpath take priority over the web app's own.
        webapp.setParentLoaderPriority(true);
        webapp.getSecurityHandler().setLoginService(new HashLoginService("SRB", "conf/realm.properties"));
        // Only jars matching this pattern, the JSP and Struts jars, are scanned from the container
        // classpath.
        webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/apache-jsp-[^/]*\\.jar$|.*/struts-[^/]*\\.jar$");
        server.setHandler(webapp);
        server.start();
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/srb/";
    }

    /** GETs the path below the context as the clerk and answers the body; fails on another status than 200. */
    protected static String get(String path) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
        // CLERK is user:password for the realm read from conf/realm.properties.
        conn.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(CLERK.getBytes()));
        int status = conn.getResponseCode();
        // The error stream can be null, which is why it is checked before copying.
        InputStream is = status < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (is != null) is.transferTo(bos);
        String body = bos.toString("UTF-8");
        // The failure carries the status, the path and the body.
        if (status != 200) throw new AssertionError("HTTP " + status + " for " + path + ": " + body);
        return body;
    }
}
