/*
 * Web application lifecycle hook that, at startup, registers the IAIK and ECC security providers
 * and initializes IXSIL from WEB-INF. It then loads the Hibernate configuration and starts a
 * WatchDog on its own thread, working on the webapp's temp directory. At shutdown the WatchDog is
 * stopped. The watchDog_ field carries the instance from startup to shutdown.
 */
package at.gv.egiz.strafregister.servlet;

import at.gv.egiz.strafregister.config.SRBConfiguration;
import at.gv.egiz.strafregister.util.WatchDog;

import iaik.ixsil.init.IXSILInit;
import iaik.ixsil.util.URI;
import iaik.security.ecc.provider.ECCProvider;
import iaik.security.provider.IAIK;

import java.io.File;
import java.net.URL;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;

public class SRBListener implements ServletContextListener
  {
    private static Logger log_ = Logger.getLogger(SRBListener.class);
    private WatchDog watchDog_ = null;


    /*
     * (non-Javadoc)
     * 
     * @see javax.servlet.ServletContextListener#contextInitialized(javax.servlet.ServletContextEvent)
     */
    public void contextInitialized(ServletContextEvent context)
      {
        log_.info("Starting Mandate Context.");
        try
          {
            log_.info("Loading IAIK provider.");
            IAIK.addAsJDK14Provider();
            ECCProvider.addAsProvider();

            String path = context.getServletContext().getRealPath("/WEB-INF/ixsilinit/properties/init.properties");
            URL tmpURL = new URL(new StringBuffer("file:").append(path).toString());
            IXSILInit.init(new URI(tmpURL.toString()));

            log_.info("IXSIL intialized.");
            
            log_.info("Loading Mandate Configuration.");
            SRBConfiguration.getHibernateConfiguration();
            
            log_.info("Starte Watchdog.");
            watchDog_ = new WatchDog();
            // Resolved against the deployed webapp root. The directory is created below if it does
            // not exist yet, which happens before the thread starts.
            String baseDirectory = context.getServletContext().getRealPath("temp");
            watchDog_.setBaseDirectory(baseDirectory);
              
            File baseDirFile = new File(baseDirectory);
            if (!baseDirFile.isDirectory())
              baseDirFile.mkdirs();
            
            // The WatchDog runs on a separate thread, so contextInitialized returns without
            // waiting for it.
            new Thread(watchDog_).start();
          }
        catch (Exception e)
          {
            // A failure is only printed: the steps after the failing one are skipped, but the
            // context still starts.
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

        log_.info("Stopping watchdog.");
        // The null check covers startups that failed before the WatchDog was created.
        if (watchDog_ != null)
          watchDog_.stop();
      }

  }
