/*
 * Exercises issuing through the running web app. Each test adds its own demo application, so no
 * test shares an entry with another. The tests check the preview PDF, manual issue with signature
 * and print, electronic delivery and its output files, the public verify form, and verification of
 * printed data. Database state is read back through DatabaseUtil, and a second application without
 * e-mail addresses is parsed and saved directly to reach the no-receiver path. Helpers fetch PDFs,
 * read the positive count from statistics, cut element text out of the notification XML and
 * URL-encode values.
 */
package at.gv.egiz.strafregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import asit.common.Utils;
import at.gv.egiz.strafregister.data.EingangsDaten;
import at.gv.egiz.strafregister.pdf.PDFConverter;
import at.gv.egiz.strafregister.util.DatabaseUtil;
import at.gv.egiz.strafregister.util.EingangsDatenParser;
import at.gv.egiz.strafregister.util.HibernateUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/** Preview, issue (manual / electronic), print, and verify a certificate. */
public class IssueTest extends WebAppTestBase {

    /**
     * Verify form with tv and sv set; it is fetched directly through URL rather than through get,
     * so no login is involved.
     */
    private static final String FORM = "Verify.do?action=prepare_verify&tv=1&sv=1";

    @BeforeClass
    public static void createTables() throws Exception {
        get("DatabaseManager?action=create");
    }

    /** Stores the demo application and answers its id (the highest in the list of open entries). */
    private static String addDummy() throws Exception {
        // Every add shows the whole list, and the largest id in it is taken as the one just added,
        // on the assumption that ids grow; the string -1 comes back if the page has no edit link.
        Matcher m = Pattern.compile("action=edit&amp;id=(\\d+)").matcher(get("AntragEditor.do?action=add_dummy"));
        long id = -1;
        while (m.find()) id = Math.max(id, Long.parseLong(m.group(1)));
        return String.valueOf(id);
    }

    private static void assertPdf(String action, String id) throws Exception {
        String pdf = get("AntragEditor.do?action=" + action + "&id=" + id);
        // The response is read as text, so only the PDF header and a minimum of 2000 characters
        // are checked, not the content.
        assertTrue(pdf.startsWith("%PDF-") && pdf.length() > 2000);
    }

    @Test
    public void previewIsPdf() throws Exception {
        String id = addDummy();
        assertPdf("antrag_preview", id);
        // A preview must leave the entry open at status 0.
        assertEquals(0, DatabaseUtil.getEingangsDaten(id).getStatus());
        // PDFConverter's own conversion with the configured FO stylesheet
        byte[] pdf = new PDFConverter().convertXML2PDF(Files.newInputStream(Paths.get("conf/store/templates/Strafregisterbescheinigung/001.xml")));
        // ISO-8859-1 maps each byte to one char, so the header compares reliably on binary data.
        assertTrue(new String(pdf, StandardCharsets.ISO_8859_1).startsWith("%PDF-"));
    }

    @Test
    public void manualIssuesSignsAndPrints() throws Exception {
        String id = addDummy();
        // negativ=true issues a certificate with no entries, and the list page that comes back
        // offers the print link for it.
        String list = get("AntragEditor.do?action=manual&negativ=true&id=" + id);
        assertTrue(list.contains("Antrag wurde erfolgreich erledigt."));
        assertTrue(list.contains("action=show_bescheinigung&amp;id=" + id + "\">Bescheinigung drucken"));
        EingangsDaten ed = DatabaseUtil.getEingangsDaten(id);
        assertEquals(1, ed.getStatus());
        assertTrue(ed.isNegativ());
        assertEquals("sachbearbeiter", ed.getSachbearbeiter());
        // The stored notification holds each form field as a field element plus the signature
        // value, which is what verification reads later.
        String xml = new String(ed.getXmlNotificationData(), StandardCharsets.UTF_8);
        assertTrue(xml.contains("<field name=\"familienname\">" + ed.getFamilienname() + "</field>"));
        assertTrue(xml.contains("<signatureValue>"));
        assertPdf("show_bescheinigung", id);
    }

    @Test
    public void electronicDeliversOrShowsError() throws Exception {
        String id = addDummy();
        assertTrue(get("AntragEditor.do?action=electronic&id=" + id).contains("der Zustellung übergeben"));
        EingangsDaten ed = DatabaseUtil.getEingangsDaten(id);
        // PartialSuccess (e-mail receiver) gives 2; the web app's WatchDog may already have moved it on
        assertTrue("status " + ed.getStatus(), ed.getStatus() == 2 || ed.getStatus() == 3 || ed.getStatus() == 1);
        assertTrue(ed.isElectronicIssued() && ed.getXmlNotificationData() != null);
        Path dir = Paths.get("target/zs-delivery");
        String gz = ed.getEingangsNummer();
        // Delivery writes its request and the two service answers into target/zs-delivery, each
        // named by registration number; the request names the certificate PDF the same way.
        assertTrue(read(dir.resolve(gz + ".xml")).contains("name=\"" + gz + ".pdf\""));
        assertTrue(read(dir.resolve(gz + ".moazs.xml")).contains("<status>PartialSuccess</status>"));
        assertTrue(read(dir.resolve(gz + ".zuse.xml")).contains("<status>0</status>"));

        // the same application without any e-mail address: MOA-ZS has no receiver
        String xml;
        try (InputStream in = IssueTest.class.getResourceAsStream("/dummy/eingangsdaten.xml")) {
            xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Removes every InternetAddress element, with or without a namespace prefix; (?s) lets the
        // body span lines, and the lazy match keeps separate elements apart.
        xml = xml.replaceAll("(?s)<(\\w+:)?InternetAddress>.*?</(\\w+:)?InternetAddress>", "");
        ed = EingangsDatenParser.parse(Utils.readDocFromIsNS(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement());
        // The parsed copy is given a receipt date and status 0 before saving, so it appears as a
        // new open entry.
        ed.setEingangsDatum(new java.util.Date());
        ed.setStatus(0);
        HibernateUtil.save(ed);
        String page = get("AntragEditor.do?action=electronic&id=" + ed.getId());
        // Without an address there is no receiver, and the page shows the error.
        assertTrue(page, page.contains("kein Empfaenger"));
        ed = DatabaseUtil.getEingangsDaten(String.valueOf(ed.getId()));
        // A failed delivery leaves the entry open and without notification data.
        assertEquals(0, ed.getStatus());
        assertNull(ed.getXmlNotificationData());
    }

    @Test
    public void prepareVerifyShowsFieldsWithoutLogin() throws Exception {
        String page;
        try (InputStream in = new URL(base + FORM).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String f : new String[] {"vorname", "familienname", "geschlecht", "gebdatum", "gebort", "gz", "affix"}) {
            // Each field must be present and empty, since the form opens with no data.
            assertTrue(f, page.contains("<input name=\"" + f + "\" type=\"text\" value=\"\">"));
        }
        assertTrue(page.contains("name=\"template_id\" value=\"Strafregisterbescheinigung\""));
        assertTrue(page.contains("name=\"sigtime\"") && page.contains("name=\"sigvalue\""));
    }

    @Test
    public void doVerifyChecksPrintedData() throws Exception {
        String id = addDummy();
        // The positive count is read before issuing, so the check does not depend on entries left
        // by other tests.
        int positive = positive();
        // Without negativ the issue is positive, and the page that comes back offers no print
        // link.
        assertFalse(get("AntragEditor.do?action=manual&id=" + id).contains("Bescheinigung drucken"));
        EingangsDaten ed = DatabaseUtil.getEingangsDaten(id);
        assertFalse(ed.isNegativ());
        assertEquals(positive + 1, positive());
        String xml = new String(ed.getXmlNotificationData(), StandardCharsets.UTF_8);
        StringBuilder data = new StringBuilder("Verify.do?action=do_verify&template_id=Strafregisterbescheinigung&tv=1&sv=1");
        // Replays every stored field as a request parameter, so the verify request carries exactly
        // the data that was signed.
        Matcher m = Pattern.compile("<field name=\"(\\w+)\">([^<]*)</field>").matcher(xml);
        while (m.find()) data.append('&').append(m.group(1)).append('=').append(enc(m.group(2)));
        // The signing time and signature value are cut out of the same XML.
        data.append("&sigtime=").append(enc(text(xml, "signingTime")));
        String value = text(xml, "signatureValue");

        String ok = get(data + "&sigvalue=" + enc(value));
        assertTrue(ok.contains("<td id=\"sc\">true</td>") && ok.contains("<td id=\"cc\">true</td>"));
        assertTrue(ok.contains("Werts der Signatur konnte erfolgreich"));
        assertTrue(ok.contains("Strafregisteramt Test") && ok.contains("Gew&ouml;hnliches Zertifikat"));

        // Prefixing the first name with X changes the signed data, so verification must fail.
        String changedName = get(data.toString().replace("&vorname=", "&vorname=X") + "&sigvalue=" + enc(value));
        assertTrue(changedName.contains("konnte NICHT erfolgreich"));
        // Only the first base64 character of the signature value is changed, A to B or anything
        // else to A, which always gives a different value.
        String changedValue = get(data + "&sigvalue=" + enc((value.charAt(0) == 'A' ? 'B' : 'A') + value.substring(1)));
        assertTrue(changedValue.contains("konnte NICHT erfolgreich"));
    }

    private static int positive() throws Exception {
        Matcher m = Pattern.compile("<td id=\"positive\">(\\d+)</td>").matcher(get("AntragEditor.do?action=statistics"));
        assertTrue(m.find());
        return Integer.parseInt(m.group(1));
    }

    private static String text(String xml, String element) {
        // Takes the text between the first opening and the first closing tag; the added 2 skips
        // the angle brackets. The element must occur and must have no attributes.
        return xml.substring(xml.indexOf("<" + element + ">") + element.length() + 2, xml.indexOf("</" + element + ">"));
    }

    private static String enc(String s) throws Exception {
        // Values are UTF-8 URL-encoded so that umlauts and base64 plus signs survive the query
        // string.
        return URLEncoder.encode(s, "UTF-8");
    }

    private static String read(Path p) throws Exception {
        return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
    }
}
