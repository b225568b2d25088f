/*
 * Runs a polling loop that keeps going until stop() sets the volatile flag, which is checked only
 * at the top of each cycle. Each cycle deletes temp files older than an hour from a static
 * directory shared by all instances. It then asks the configured delivery-notification service
 * about database entries in two statuses and saves each changed entry through HibernateUtil. A
 * sent entry that gets an error-free notification becomes ELECTRONIC_DELIVERED, so the first query
 * pass picks it up in a later cycle.
 */
package at.gv.egiz.strafregister.util;

import asit.common.Utils;

import at.gv.egiz.strafregister.config.SRBConfiguration;
import at.gv.egiz.strafregister.data.EingangsDaten;
import at.gv.egiz.zsproxy.api.ZSProxyClient;
import at.gv.egiz.zsproxy.data.delivery.DeliveryNotificationData;
import at.gv.egiz.zsproxy.data.zsserver.ErrorInfo;
import at.gv.egiz.zsproxy.data.zsserver.ZSDeliveryNotification;
import at.gv.egiz.zsproxy.util.DeliveryNotificationParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Watch Dog Thread for long running operations (e.g. checking the results from MOA-ZS).
 */
public class WatchDog implements Runnable {
	public volatile boolean isInterrupted_ = false;

	private static Logger log_ = Logger.getLogger(WatchDog.class);

	private static String baseDirectory;

	/**
	 * Defaults to 30 minutes (1,800,000 ms) and is kept if the static block below fails.
	 */
	public static long SLEEP_TIME = 1000 * 60 * 30;

	static {
		// check interval is configured in minutes
		try {
			// A configured value of "15" gives 15 * 1000 * 60 = 900,000 ms; a missing or
			// non-numeric value throws, and the default stays in place.
			SLEEP_TIME = Long.parseLong(SRBConfiguration.getMoaZSConfiguration("check.interval")) * 1000 * 60;
			log_.debug("Sleep Time in Minutes: " + SRBConfiguration.getMoaZSConfiguration("check.interval"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void stop() {
		isInterrupted_ = true;
	}

	
	/**
	 * Does nothing but warn when no directory was set through setBaseDirectory.
	 */
	private void deleteTempFileEntries() {
		if(baseDirectory == null) {
			log_.warn("No base directory for temp files set.");
			return;
		}
		File tempDir = new File(baseDirectory);
		if(!tempDir.isDirectory()) {
			log_.warn("Base file is not a directory.");
		}
		
		// listFiles returns null when the path is not a readable directory, so the null check
		// below skips deletion in that case.
		File[] files = tempDir.listFiles();
		Date now = new Date();
		final long MAX_AGE = 1000 * 60 * 60; // 60 min; 
		
		if(files != null) {
			for(int i=0;i<files.length;i++) {
				// A file last modified 61 minutes ago exceeds MAX_AGE (3,600,000 ms) and is
				// deleted.
				if((now.getTime() - files[i].lastModified()) > MAX_AGE) {
					try {
						files[i].delete();
					}
					catch(Exception e) {
						log_.warn("Error deleting temp file: " + files[i], e);
					}
				}
			}
		}
		
	}
	
	/**
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		while (!isInterrupted_) {
			try {
				deleteTempFileEntries();
				
				ZSProxyClient client = new ZSProxyClient();
				String requestUrl = SRBConfiguration.getMoaZSConfiguration("request.url");
		        log_.debug("DeliveryNotificationRequest: connecting to " + requestUrl);
				
				// process entries with status 3 (waiting for the ZS delivery notification) first
		        List entries = DatabaseUtil.findEntries(EingangsDaten.ELECTRONIC_DELIVERED);
		    	for(int i=0;i<entries.size();i++) {
					EingangsDaten ed = (EingangsDaten)entries.get(i);
					
					// A not-found answer leaves the entry untouched, so it is queried again next
					// cycle.
					Element deliveryNotificationRequest = client.getDeliveryNotification(requestUrl, "zuse", ed.getEingangsNummer());
					if (!ZSProxyClient.isNotFound(deliveryNotificationRequest)) {
						ZSDeliveryNotification deliveryInfo = DeliveryNotificationParser.parseZSNotification(deliveryNotificationRequest);
						
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						// The whole response element is stored as serialized bytes on the entry.
						Utils.serializeElement(deliveryNotificationRequest, bos);
						ed.setElectronicNotificationData(bos.toByteArray());
						// The entry is closed whatever the parsed status is; only status 1 also
						// copies the error code and text, when present.
						ed.setStatus(EingangsDaten.ERLEDIGT);
						if (deliveryInfo.getStatus() == 1) {
							ErrorInfo errorInfo = deliveryInfo.getErrorInfo();
							if (errorInfo != null) {
								ed.setZsErrorCode(errorInfo.getErrorCode());
								ed.setZsErrorText(errorInfo.getErrorInfo());
							}
						}
						
						HibernateUtil.update(ed);
					}
				}

		    	// process entries with status 2 (MOA-ZS-ausständig)
		        entries = DatabaseUtil.findEntries(EingangsDaten.ELECTRONIC_SENT);
		    	for(int i=0;i<entries.size();i++) {
					EingangsDaten ed = (EingangsDaten)entries.get(i);
					
					Element deliveryNotificationRequest = client.getDeliveryNotification(requestUrl, "moazs", ed.getEingangsNummer());
					if (!ZSProxyClient.isNotFound(deliveryNotificationRequest)) {
						DeliveryNotificationData deliveryInfo = DeliveryNotificationParser.parseMOAZSNotification(deliveryNotificationRequest);

						// An error sends the entry back to OFFEN with the service's code and text;
						// otherwise it advances to ELECTRONIC_DELIVERED.
						if(deliveryInfo.getErrorInformation() != null) {
							ed.setStatus(EingangsDaten.OFFEN);
							ed.setZsErrorCode(deliveryInfo.getErrorInformation().getCode());
							ed.setZsErrorText(deliveryInfo.getErrorInformation().getText());
						}
						else {
							ed.setStatus(EingangsDaten.ELECTRONIC_DELIVERED);
						}

						HibernateUtil.update(ed);
					}
				}
				Thread.sleep(SLEEP_TIME);
			} 
			catch (InterruptedException i) {
				
			}
			catch (Exception ex) {
				log_.warn("Watchdog error: ", ex);
				try {
					Thread.sleep(SLEEP_TIME);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}			
		}
	}

	public String getBaseDirectory() {
		return baseDirectory;
	}

	public void setBaseDirectory(String baseDirectory) {
		// Writes the static field, so the value applies to every WatchDog instance.
		WatchDog.baseDirectory = baseDirectory;
	}
}
