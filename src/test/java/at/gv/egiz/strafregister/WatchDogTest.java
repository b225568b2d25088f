/*
 * Issues three entries electronically through the back office, then runs the WatchDog in its own
 * thread with a short poll interval and a temporary base directory. It waits for each entry's
 * status to follow its receipt in target/zs-delivery: one receipt is held back and later restored,
 * one entry has an invalid address, and one receipt gets an injected error. It also checks that an
 * old file in the base directory is removed while a fresh one stays, then reads the stored
 * receipts back from the back office. The static SLEEP_TIME and the base directory are changed for
 * the run and restored in finally.
 */
package at.gv.egiz.strafregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import asit.common.Utils;

import at.gv.egiz.strafregister.data.EingangsDaten;
import at.gv.egiz.strafregister.util.DatabaseUtil;
import at.gv.egiz.strafregister.util.EingangsDatenParser;
import at.gv.egiz.strafregister.util.HibernateUtil;
import at.gv.egiz.strafregister.util.WatchDog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/** The WatchDog follows electronic deliveries; the back office shows the stored receipt. */
public class WatchDogTest extends WebAppTestBase {

    private static final File DELIVERY = new File("target/zs-delivery");

    @Test
    public void watchDogFollowsDeliveriesAndCleansTemp() throws Exception {
        get("DatabaseManager?action=create");
        // The time stamp makes the numbers unique per run: "WD" plus the milliseconds, followed by
        // 1, 2 or 3.
        String gz = "WD" + System.currentTimeMillis();
        EingangsDaten ok = issue(gz + "1", "erika.beispiel@localhost");
        // The malformed address is expected to end at status 0 with error code invalid-address.
        EingangsDaten bad = issue(gz + "2", "erika beispiel@@localhost");
        EingangsDaten failed = issue(gz + "3", "erika.beispiel@localhost");
        // hold back the first receipt to see 2 -> 3; let the delivery service report an error in the third one
        Path receipt = new File(DELIVERY, gz + "1.zuse.xml").toPath(), held = Path.of(receipt + ".held");
        // Each receipt lies there as <number>.zuse.xml right after issue(); moving the first one
        // away keeps its entry at status 3 until it is moved back.
        Files.move(receipt, held);
        Path failedReceipt = new File(DELIVERY, gz + "3.zuse.xml").toPath();
        // The third entry is expected to take over status 1 and error code Z17 from this rewritten
        // receipt.
        Files.writeString(failedReceipt, Files.readString(failedReceipt).replace("<status>0</status>",
                "<status>1</status><error code=\"Z17\">Nicht abgeholt</error>"));

        File temp = Files.createTempDirectory("srb-temp").toFile(), old = new File(temp, "old.pdf"),
                fresh = new File(temp, "fresh.pdf");
        old.createNewFile();
        fresh.createNewFile();
        // Set 61 minutes back, that is 61*60*1000 = 3,660,000 ms, so the WatchDog's cleanup must
        // remove this file while the file just created stays.
        old.setLastModified(System.currentTimeMillis() - 61 * 60 * 1000);

        long sleep = WatchDog.SLEEP_TIME;
        WatchDog watchDog = new WatchDog();
        String baseDirectory = watchDog.getBaseDirectory();
        // 300 ms polls keep the waits short; the old value is restored in finally because the
        // field is static and shared.
        WatchDog.SLEEP_TIME = 300;
        watchDog.setBaseDirectory(temp.getPath());
        new Thread(watchDog).start();
        try {
            await(ok, 3);
            bad = await(bad, 0);
            assertEquals("invalid-address", bad.getZsErrorCode());
            assertTrue(bad.getZsErrorText(), bad.getZsErrorText().contains("erika beispiel@@localhost"));
            failed = await(failed, 1);
            assertEquals("Z17", failed.getZsErrorCode());
            assertEquals("Nicht abgeholt", failed.getZsErrorText());
            assertFalse(old.exists());
            assertTrue(fresh.exists());

            // 600 ms covers two poll periods, so the WatchDog looks again; without its receipt,
            // the entry stays at 3.
            Thread.sleep(600);
            assertEquals(3, DatabaseUtil.getEingangsDaten(ok.getId().toString()).getStatus());
            // Once the receipt is back, the entry moves to 1 and gets its notification data
            // without an error code.
            Files.move(held, receipt);
            ok = await(ok, 1);
            assertNotNull(ok.getElectronicNotificationData());
            assertNull(ok.getZsErrorCode());
        } finally {
            watchDog.stop();
            WatchDog.SLEEP_TIME = sleep;
            watchDog.setBaseDirectory(baseDirectory);
            fresh.delete();
            // Deleting the directory only succeeds when it is empty, which is why fresh is deleted
            // first.
            temp.delete();
        }
        String html = get("AntragEditor.do?action=show_electronic_notification&id=" + ok.getId());
        assertTrue(html, html.contains("<td>" + gz + "1</td>") && html.contains("zugestellt")
                && html.contains("<td>erika.beispiel@localhost</td>") && html.contains(gz + "1.pdf (application/pdf)"));
        html = get("AntragEditor.do?action=show_electronic_notification&id=" + failed.getId());
        assertTrue(html, html.contains("Fehler Z17") && html.contains("Nicht abgeholt"));
        // The entries are deleted only after the back office pages have been read.
        HibernateUtil.delete(ok);
        HibernateUtil.delete(bad);
        HibernateUtil.delete(failed);
    }

    /** An entry with the given number and e-mail address, issued electronically by the back office. */
    private static EingangsDaten issue(String gz, String email) throws Exception {
        // The template's number and e-mail address are replaced, so each call gives a distinct
        // entry.
        String xml = Files.readString(Path.of("test-data/eingang/02-erika-beispiel.xml"))
                .replace("SRB2006091511300002", gz).replace("erika.beispiel@localhost", email);
        EingangsDaten ed = EingangsDatenParser.parse(Utils.readDocFromIsNS(
                new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement());
        // The status is set to 0 before issuing; an electronic issue by e-mail only then leaves 2.
        ed.setStatus(0);
        HibernateUtil.save(ed);
        get("AntragEditor.do?action=electronic&id=" + ed.getId());
        assertEquals(2, DatabaseUtil.getEingangsDaten(ed.getId().toString()).getStatus()); // e-mail only: PartialSuccess
        return ed;
    }

    private static EingangsDaten await(EingangsDaten ed, int status) throws Exception {
        // Polls every 100 ms for up to 20 s and stops early when the entry is gone.
        long end = System.currentTimeMillis() + 20000;
        EingangsDaten now = DatabaseUtil.getEingangsDaten(ed.getId().toString());
        while (now != null && now.getStatus() != status && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            now = DatabaseUtil.getEingangsDaten(ed.getId().toString());
        }
        // A missing entry is reported as -1, so the failure names the entry along with the
        // expected and actual status.
        assertEquals("status of " + ed.getEingangsNummer(), status, now == null ? -1 : now.getStatus());
        return now;
    }
}
