/*
 * Web application startup hook that loads the shared Hibernate configuration and initializes the
 * IXSIL library from a properties file in the deployed WEB-INF folder. Shutdown only writes a log
 * line.
 */
package at.gv.egiz.strafregister.servlet;

import at.gv.egiz.strafregister.config.SRBConfiguration;

import iaik.ixsil.init.IXSILInit;
import iaik.ixsil.util.URI;

import java.net.URL;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;

public class SRBFrontEndListener implements ServletContextListener
  {
    private static Logger log_ = Logger.getLogger(SRBFrontEndListener.class);


    /*
     * (non-Javadoc)
     * 
     * @see javax.servlet.ServletContextListener#contextInitialized(javax.servlet.ServletContextEvent)
     */
    public void contextInitialized(ServletContextEvent context)
      {
        log_.info("Starting SRB Context.");
        try
          {
            log_.info("Loading IAIK provider.");

            log_.info("Loading SRB Configuration.");
            // Called only for its side effect of loading the configuration at startup; the
            // returned object is discarded.
            SRBConfiguration.getHibernateConfiguration();

            log_.info("Loading and initializing IXSIL.");
            String path = context.getServletContext().getRealPath("/WEB-INF/ixsilinit/properties/init.properties");
            // The real filesystem path of the deployed file is prefixed with file: and wrapped in
            // an IXSIL URI for init.
            URL tmpURL = new URL(new StringBuffer("file:").append(path).toString());
            IXSILInit.init(new URI(tmpURL.toString()));

            log_.info("IXSIL intialized.");

          }
        catch (Exception e)
          {
            // Any startup failure is only printed, so the context still starts, possibly without
            // IXSIL or the configuration initialized.
            e.printStackTrace();
          }
      }


    /*
     * (non-Javadoc)
     * 
     * @see javax.servlet.ServletContextListener#contextDestroyed(javax.servlet.ServletContextEvent)
     */
    public void contextDestroyed(ServletContextEvent context)
      {
        log_.info("Shutting down SRB context.");
      }

  }
