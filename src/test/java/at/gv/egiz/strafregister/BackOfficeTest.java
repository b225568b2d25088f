/*
 * Drives the clerks' back office over HTTP through get from WebAppTestBase, against tables created
 * once and seeded with one demo application whose id is read from the returned list. All four
 * tests use that one shared entry. statisticsAndCsvCountIssued changes it directly in the database
 * to issued and positive, then checks that the statistics page and the CSV export reflect this.
 */
package at.gv.egiz.strafregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.gv.egiz.strafregister.data.EingangsDaten;
import at.gv.egiz.strafregister.util.DatabaseUtil;
import at.gv.egiz.strafregister.util.HibernateUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/** The clerks' list, search, detail, application view, statistics and CSV. */
public class BackOfficeTest extends WebAppTestBase {

    /**
     * Registration number the demo data produces; it is used to find the entry in lists and as the
     * first CSV column.
     */
    private static final String NUMBER = "SRB2006091410150001";
    private static String id;

    @BeforeClass
    public static void addDummy() throws Exception {
        get("DatabaseManager?action=create");
        // The add action answers with the list page, so the success message and the new entry's
        // link are checked in one response.
        String list = get("AntragEditor.do?action=add_dummy");
        assertTrue(list.contains("Eintrag erfolgreich erzeugt."));
        // Captures the id from the edit link that directly precedes the number; &amp; appears
        // because the link is HTML-escaped. The message argument prints the whole page on failure.
        Matcher m = Pattern.compile("action=edit&amp;id=(\\d+)\">" + NUMBER).matcher(list);
        assertTrue(list, m.find());
        id = m.group(1);
    }

    @Test
    public void listFiltersAndSearches() throws Exception {
        // filter=0 lists open entries; the count of 1 assumes freshly created tables holding only
        // this entry.
        String open = get("AntragEditor.do?action=show&filter=0");
        assertTrue(open.contains("images/icons/offene-antraege_klein.gif"));
        assertTrue(open.contains("Offen (1)"));
        assertTrue(open.contains("Erika Mustermann"));
        assertFalse(get("AntragEditor.do?action=show&filter=1").contains(NUMBER));
        // A fragment of the family name is enough, so the search matches substrings.
        assertTrue(get("AntragEditor.do?action=search&filter=usterm").contains(NUMBER));
        assertFalse(get("AntragEditor.do?action=search&filter=Niemand").contains(NUMBER));
    }

    @Test
    public void editShowsEntryOrMessage() throws Exception {
        String page = get("AntragEditor.do?action=edit&id=" + id);
        assertTrue(page.contains("Mustermann"));
        assertTrue(page.contains("12.08.1970"));
        assertTrue(page, page.contains("Musterstraße 1, A-1010 Wien"));
        // The demo entry shows no link to payment details or to electronic delivery.
        assertFalse(page.contains("action=show_eps_details") || page.contains("action=show_electronic_notification"));
        assertTrue(get("AntragEditor.do?action=edit").contains("ID Parameter is missing."));
        // An id that does not exist gives the message and no application link.
        String unknown = get("AntragEditor.do?action=edit&id=999999");
        assertTrue(unknown.contains("Entry with given ID not found.") && !unknown.contains("action=show_antrag"));
    }

    @Test
    public void showAntragRendersSignedForm() throws Exception {
        String html = get("AntragEditor.do?action=show_antrag&id=" + id);
        assertTrue(html.contains("<h1>Ausstellung einer Strafregisterbescheinigung</h1>"));
        assertTrue(html.contains("<td>Erika</td>"));
    }

    @Test
    public void statisticsAndCsvCountIssued() throws Exception {
        // Before the update, nothing is counted as issued.
        assertTrue(get("AntragEditor.do?action=statistics").contains("<td id=\"gesamt\">0</td>"));
        EingangsDaten ed = DatabaseUtil.getEingangsDaten(id);
        // Status 1 with a date and negativ false marks the entry as issued and positive;
        // HibernateUtil.update writes it in its own transaction.
        ed.setStatus(1);
        ed.setNegativ(false);
        ed.setAusfertigungDatum(new java.util.Date());
        HibernateUtil.update(ed);

        String stats = get("AntragEditor.do?action=statistics");
        assertTrue(stats.contains("<td id=\"gesamt\">1</td>"));
        assertTrue(stats.contains("<td id=\"electronic\">0</td>"));
        assertTrue(stats.contains("<td id=\"positive\">1</td>"));
        // Lines are split on CRLF, so two parts mean a header plus one data row.
        String[] csv = get("AntragEditor.do?action=download_details").split("\r\n");
        assertEquals(2, csv.length);
        assertTrue(csv[1].startsWith(NUMBER + ";Erika Mustermann;12.08.1970;false;false;erika.mustermann@localhost;"));
    }
}
