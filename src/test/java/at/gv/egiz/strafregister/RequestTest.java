/*
 * Runs the citizen's online request end to end against the embedded web app, the way a browser
 * would. One HttpClient per test keeps the session cookie and follows redirects, and `at` records
 * where the last page came from. Pages are scraped with regular expressions by form(), then
 * changed and posted by submit() or post(), while the helper hosts answer for the BKU, the
 * delivery register, the bank and the mail server. Each test walks init, proveidl, provecert,
 * signform, verifysignedform and payment as far as it needs, through toForm() and toPayment(). The
 * hosts are started once per class, after the tables are created, and all tests share them.
 */
package at.gv.egiz.strafregister;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.gv.egiz.strafregister.config.SRBConfiguration;
import at.gv.egiz.strafregister.data.EingangsDaten;
import at.gv.egiz.strafregister.util.DatabaseUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.Hosts;

/** The citizen's online request as the browser drives it, with the stand-in hosts of stubs/standin. */
public class RequestTest extends WebAppTestBase {

    /**
     * Expected both as the action and as the selectedbku_ field of the identity-link form, and
     * sent back as selectedbku_ wherever the test plays the BKU itself.
     */
    private static final String BKU = "http://localhost:3495/http-security-layer-request";
    /** The form as Erika Mustermann fills it in (conventional delivery by RSa letter to this address). */
    private static final String[] FORM = { "formSubjectAlternativeName_", "Musterfrau", "formSubjectSex_", "female",
            "formSubjectPlaceOfBirth_", "Wien", "formSubjectFatherGivenName_", "Max", "formSubjectMotherGivenName_",
            "Maria", "formDeliveryEmail_", "erika.mustermann@localhost", "deliveryElectronical_", null,
            "formDeliveryQuality_", "RSA-Brief", "formDeliverPostalToZMR_", "false", "formDeliverPostalToStreet_",
            "Musterstraße", "formDeliverPostalToHouseNumber_", "1 & 3", "formDeliverPostalToDoorNumber_", "5\\6",
            "formDeliverPostalToZIP_", "A-1010", "formDeliverPostalToCity_", "Wien" };

    /**
     * Shared by every test of the class; a test that changes hosts.zkopf.accounts puts the old
     * contents back in a finally block.
     */
    private static Hosts hosts;
    /**
     * JUnit 4 makes a new instance for each test method, so each test gets a fresh cookie jar and
     * therefore a new session in the web app.
     */
    private final HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager())
            .followRedirects(HttpClient.Redirect.NORMAL).build();
    /**
     * Set by send() and used by form() to resolve relative action attributes, so form() must only
     * be given the page fetched by the latest send().
     */
    private URI at; // where the page shown last came from

    /**
     * JUnit runs the superclass's startWebApp first, so base is already set; the tables must exist
     * before a request stores an entry.
     */
    @BeforeClass
    public static void startHosts() throws Exception {
        get("DatabaseManager?action=create");
        hosts = Hosts.start(base.substring(0, base.length() - 1));
    }

    @AfterClass
    public static void stopHosts() {
        // hosts stays null when startHosts failed before Hosts.start returned.
        if (hosts != null) hosts.stop();
    }

    @Test
    public void initPostsIdentityLinkRequestToChosenBku() throws Exception {
        String page = send(URI.create(base + "RequestEditor.do?action=init"), null);
        // The init page must hold at least two forms, since form() fails otherwise, and both must
        // post the identity-link request to the same BKU.
        for (int i = 0; i < 2; i++) {
            Map<String, String> f = form(page, i);
            assertEquals(BKU, f.get(" action"));
            assertEquals(BKU, f.get("selectedbku_"));
            assertTrue(f.get("XMLRequest").contains("<sl10:InfoboxIdentifier>IdentityLink</sl10:InfoboxIdentifier>"));
            // Pattern.quote makes the base URL literal, and the DataURL must carry the session id
            // as a ;jsessionid path parameter.
            assertTrue(f.get("DataURL").matches(Pattern.quote(base) + "RequestEditor.do;jsessionid=\\w+\\?action=proveidl"));
        }
    }

    @Test
    public void proveidlVerifiesIdentityLinkAndReadsCertificate() throws Exception {
        Map<String, String> f = form(send(URI.create(base + "RequestEditor.do?action=init"), null), 0);
        // The helper BKU answers the request with the signed identity-link response, which is then
        // posted to DataURL.
        String idl = hosts.bku.answer(f.get("XMLRequest")); // what the BKU posts
        // The reply is form-encoded, so it is URL-decoded before matching; it must be the next
        // request, for the certificate, with a DataURL ending in action=provecert.
        String answer = URLDecoder.decode(post(f.get("DataURL"), "XMLResponse", idl, "selectedbku_", BKU), UTF_8);
        assertTrue(answer, answer.startsWith("XMLRequest=") && answer.contains(">Certificates</sl10:InfoboxIdentifier>"));
        assertTrue(answer, answer.matches("(?s).*&DataURL=" + Pattern.quote(base) + "RequestEditor.do;jsessionid=\\w+\\?action=provecert"));
        // Changing the given name inside the signed identity link makes the signature value check
        // fail.
        String error = post(f.get("DataURL"), "XMLResponse", idl.replace(">Erika<", ">Erik<"), "selectedbku_", BKU);
        assertTrue(error, error.contains("Bei der Überprüfung des Werts der Signatur ist ein Fehler aufgetreten."));
        // With the trust profile switched, the unaltered identity link fails chain building
        // instead; the finally block restores the profile so later tests are not affected.
        SRBConfiguration.getConfiguration().setProperty("moasp.trustprofile.identitylink", "bksignatures", "request");
        try { // the identity link's authority is not in this trust profile
            error = post(f.get("DataURL"), "XMLResponse", idl, "selectedbku_", BKU);
        } finally {
            SRBConfiguration.getConfiguration().setProperty("moasp.trustprofile.identitylink", "identitylink", "request");
        }
        assertTrue(error, error.contains("Es konnte keine formal korrekte Zertifikatskette"));
    }

    @Test
    public void provecertShowsFormWithIdentityLinkAndTitle() throws Exception {
        // toForm() has already posted the identity link and the certificate, so the form comes
        // prefilled.
        Map<String, String> f = form(toForm(), 0);
        assertEquals(base + "RequestEditor.do", f.get(" action"));
        // The four values are joined into one string so a mismatch shows all of them at once:
        // given name, family name, date of birth and academic degree.
        assertEquals("Erika Mustermann 1970-08-12 Mag.", f.get("formSubjectGivenName_") + " " + f.get("formSubjectFamilyName_")
                + " " + f.get("formSubjectDateOfBirth_") + " " + f.get("formSubjectAcademicDegree_"));
        // form() keeps a checkbox only when it is checked, so "on" here means the box came
        // preselected.
        assertEquals("on", f.get("deliveryElectronical_")); // ZKopf knows her delivery account
    }

    @Test
    public void signformValidatesAndAsksForSignature() throws Exception {
        // Only the ZMR choice is set, so the required fields stay empty and the page must list a
        // validation message for each of them.
        String page = submit(toForm(), 0, "formDeliverPostalToZMR_", "false");
        // Each fragment stands for one required field the page complains about: e-mail, sex, place
        // of birth, both parents' names, street and city.
        for (String m : new String[] { "E-Mail-Adresse", "Geschlecht", "Geburtsort", "Vaters", "Mutter", "Straße", "Ort an" }) {
            assertTrue(m, page.contains(m));
        }
        // A copy of the registered accounts is kept so the finally block can restore them after
        // the list is emptied.
        Set<String> registered = new HashSet<>(hosts.zkopf.accounts);
        hosts.zkopf.accounts.clear();
        try {
            page = toForm();
            // With no account registered, the electronic-delivery box comes unchecked, which
            // form() reports as null.
            assertNull(form(page, 0).get("deliveryElectronical_"));
            // FORM sets deliveryElectronical_ to null, but the two appended entries put "on" under
            // the same key later, so the checked value wins.
            String[] electronic = Arrays.copyOf(FORM, FORM.length + 2);
            electronic[FORM.length] = "deliveryElectronical_";
            electronic[FORM.length + 1] = "on";
            // Electronic delivery without a registered account is refused with a message that
            // contains a link.
            assertTrue(submit(page, 0, electronic).contains("nicht bei einem <a href"));
        } finally {
            hosts.zkopf.accounts.addAll(registered);
        }
        // The full FORM, with deliveryElectronical_ left out of the post, asks for conventional
        // delivery and passes validation.
        Map<String, String> f = form(submit(toForm(), 0, FORM), 0);
        assertEquals(BKU, f.get(" action"));
        // The signature request must embed a stylesheet and carry the entered place of birth.
        assertTrue(f.get("XMLRequest").matches("(?s)<sl11:CreateXMLSignatureRequest .*<xsl:stylesheet .*<pr:PlaceOfBirth>Wien<.*"));
        // The house number "1 & 3" must come XML-escaped, the door number 5\6 must come unchanged,
        // and Unit is filled with "-".
        assertTrue(f.get("XMLRequest").contains("<pr:BuildingNumber>1 &amp; 3</pr:BuildingNumber><pr:Unit>-</pr:Unit><pr:DoorNumber>5\\6<"));
        // The signed form is to come back to verifysignedform.
        assertTrue(f.get("DataURL").endsWith("?action=verifysignedform"));
    }

    @Test
    public void verifysignedformStoresEntryAndAsksForPayment() throws Exception {
        // This page holds the signature request, and its first form is used twice below.
        String sign = submit(toForm(), 0, FORM);
        Map<String, String> f = form(sign, 0);
        // Swapping a parent's name in the signed answer breaks the signature.
        String forged = hosts.bku.answer(f.get("XMLRequest")).replace(">Max<", ">Moritz<");
        assertTrue(post(f.get("DataURL"), "XMLResponse", forged).contains("Signatur auf Antrag konnte nicht erfolgreich"));
        // The unaltered sign form, posted to the BKU host, leads on to the page with the payment
        // form.
        Map<String, String> pay = form(submit(sign, 0), 0);
        assertEquals("http://localhost:8090/eps/pay", pay.get(" action"));
        // 64 hex digits, that is a 32-byte HMAC.
        assertEquals(64, pay.get("hmac_hex").length());
        // The entry is looked up by the request number carried in the payment token.
        EingangsDaten ed = DatabaseUtil.getEingangsDatenByEingangsNummer(number(pay));
        // The entry is already stored before payment, still marked incomplete, with the signed
        // request XML including its signature value.
        assertEquals(EingangsDaten.INCOMPLETE, ed.getStatus());
        assertTrue(new String(ed.getEingangData(), UTF_8).contains("<dsig:SignatureValue>"));
    }

    @Test
    public void paidRequestReachesBackOfficeAndInfoMail() throws Exception {
        Map<String, String> pay = toPayment();
        String number = number(pay);
        // Posting the payment form to the bank host gives the bank's page with the amount due.
        String bank = submit(pay);
        assertTrue(bank.contains("Betrag: 14.30 EUR"));
        // System.out is captured while the payment is confirmed and restored in finally, even when
        // the assertion fails.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            assertTrue(submit(bank, 0, "pay", "Bezahlen").contains("Ihr Antrag wurde entgegengenommen"));
        } finally {
            System.setOut(out);
        }
        EingangsDaten ed = DatabaseUtil.getEingangsDatenByEingangsNummer(number);
        assertEquals("OK", ed.getPaymentStatus());
        // The stored payment confirmation must not appear in anything printed during the
        // confirmation.
        assertFalse(printed.toString().contains(new String(ed.getPaymentConfirmationData()))); // not written to the log
        // The clerk's back office lists the number, shows its EPS details and links to them from
        // the edit page.
        assertTrue(get("AntragEditor.do?action=show&filter=0").contains(">" + number + "</a>"));
        assertTrue(get("AntragEditor.do?action=show_eps_details&id=" + ed.getId()).contains(number + "</td>"));
        assertTrue(get("AntragEditor.do?action=edit&id=" + ed.getId()).contains("action=show_eps_details"));
        // The mail server is shared by all tests, so any one matching message is enough: its first
        // recipient, a salutation with the title, and the request number.
        boolean mailed = false;
        for (MimeMessage m : hosts.smtp.getReceivedMessages()) {
            mailed |= m.getAllRecipients()[0].toString().equals("erika.mustermann@localhost")
                    && ((String) m.getContent()).contains("Sehr geehrte Frau Mag. Mustermann!")
                    && ((String) m.getContent()).contains(number);
        }
        assertTrue(mailed);
        // finalize is called again for the already paid request, each time with a different
        // eps2details value.
        String finalize = base + "RequestEditor.do?action=finalize&appid=SRB&session=" + number + "&eps2details=";
        // "VOK" differs from the stored status OK, so the app reports a status mismatch.
        assertTrue(send(URI.create(finalize + "VOK"), null).contains("stimmt nicht mit dem zuvor ermittelten Status"));
        // "ERROR" is answered with the notice that the payment was not confirmed.
        assertTrue(send(URI.create(finalize + "ERROR"), null).contains("Die Zahlung wurde nicht bestätigt."));
    }

    @Test
    public void forgedOrUnpaidConfirmationIsRefused() throws Exception {
        Map<String, String> pay = toPayment();
        // A confirmation whose body is just the payment token, sent with the token's HMAC, is
        // answered with <NOK/>.
        String nok = post(base + "EPSConfirmationServlet", "paymentconfirmation", pay.get("paymenttoken"),
                "paymentconfirmationtoken", pay.get("paymenttoken"), "hmac_hex", pay.get("hmac_hex"));
        assertTrue(nok, nok.endsWith("<NOK/>"));
        // form() drops submit inputs, so the bank page's first form is posted without the "pay"
        // button, and the bank reports NOK.
        assertTrue(submit(submit(pay), 0).contains("Die Zahlung wurde nicht durchgef")); // not "pay": the bank's NOK
        // After the refused payment, no entry with this number remains in the database.
        assertNull(DatabaseUtil.getEingangsDatenByEingangsNummer(number(pay)));
    }

    /** init, the first card's BKU (identity link, certificate): the form page. */
    private String toForm() throws Exception {
        // The init page's first form goes to the BKU host, and the page that comes back at the end
        // is the request form.
        return submit(send(URI.create(base + "RequestEditor.do?action=init"), null), 0);
    }

    /** ... then the form filled in, the BKU's signature: the payment form. */
    private Map<String, String> toPayment() throws Exception {
        // The first submit posts FORM and gets the signature request; the second posts that
        // request to the BKU host.
        return form(submit(submit(toForm(), 0, FORM), 0), 0);
    }

    /**
     * The payment token is Base64 of an XML text; its RemittanceIdentifier, "SRB" followed by
     * digits, is the request number, and the test fails when none is found.
     */
    private static String number(Map<String, String> pay) {
        Matcher m = Pattern.compile("<RemittanceIdentifier>(SRB\\d+)<").matcher(
                new String(Base64.getDecoder().decode(pay.get("paymenttoken")), UTF_8));
        assertTrue(m.find());
        return m.group(1);
    }

    /** The n-th form of the page: " action" and its inputs (checkboxes/radios when checked, no buttons). */
    private Map<String, String> form(String page, int n) {
        // Only forms whose action attribute is in double quotes are found; DOTALL and the lazy
        // group let a form span lines and end at its first </form>.
        Matcher f = Pattern.compile("<form[^>]*action=\"([^\"]*)\"(.*?)</form>", Pattern.DOTALL).matcher(page);
        // find() is called n+1 times to reach the 0-based n-th form, and the test fails with the
        // page as message when there are fewer.
        for (int i = 0; i <= n; i++) {
            assertTrue(page, f.find());
        }
        Map<String, String> fields = new LinkedHashMap<>();
        // The leading space keeps the key apart from input names; for example,
        // action="RequestEditor.do" on a page from .../srb/RequestEditor.do?action=init resolves
        // to .../srb/RequestEditor.do.
        fields.put(" action", at.resolve(unescape(f.group(1))).toString());
        // Only input elements are read; select and textarea are not.
        Matcher in = Pattern.compile("<input([^>]*)>").matcher(f.group(2));
        while (in.find()) {
            String type = attr(in.group(1), "type"), name = attr(in.group(1), "name");
            // Text and hidden inputs are kept whenever they have a name; checkbox and radio inputs
            // are kept only when the tag contains "checked".
            if (name != null && !"submit".equals(type)
                    && (!type.matches("checkbox|radio") || in.group(1).contains("checked"))) {
                // A missing value attribute gives null, which submit() then leaves out of the
                // post.
                fields.put(name, unescape(attr(in.group(1), "value")));
            }
        }
        return fields;
    }

    /** Posts the n-th form of the page with the given fields set (null: left out). */
    private String submit(String page, int n, String... set) throws Exception {
        Map<String, String> fields = form(page, n);
        // set holds name, value pairs; each pair overrides the scraped field, and a null value
        // removes the field from the post.
        for (int i = 0; i < set.length; i += 2) {
            fields.put(set[i], set[i + 1]);
        }
        return submit(fields);
    }

    private String submit(Map<String, String> fields) throws Exception {
        // Working on a copy leaves the caller's map, with its " action", intact for reuse.
        Map<String, String> post = new LinkedHashMap<>(fields);
        URI action = URI.create(post.remove(" action"));
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : post.entrySet()) {
            // For example, fields a=1, b=null and c="x y" give the body "a=1&c=x+y", since null
            // values are skipped and URLEncoder writes a space as '+'.
            if (e.getValue() != null) {
                body.append('&').append(URLEncoder.encode(e.getKey(), UTF_8)).append('=')
                        .append(URLEncoder.encode(e.getValue(), UTF_8));
            }
        }
        // Without any field the request is still a POST, with an empty body.
        return send(action, body.length() == 0 ? "" : body.substring(1));
    }

    /** Posts name/value pairs to the URL (as the BKU or the bank would). */
    private String post(String url, String... pairs) throws Exception {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put(" action", url);
        for (int i = 0; i < pairs.length; i += 2) {
            fields.put(pairs[i], pairs[i + 1]);
        }
        return submit(fields);
    }

    /** GET (body null) or POST as the browser; answers the page. */
    private String send(URI uri, String body) throws Exception {
        HttpRequest.Builder rb = HttpRequest.newBuilder(uri);
        // A null body means GET; anything else, even "", is posted form-encoded as UTF-8.
        if (body != null) {
            rb.header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                    .POST(HttpRequest.BodyPublishers.ofString(body));
        }
        // Redirects are followed, so r.uri() is the final address, and any status other than 200
        // at the end fails the test with the body as message.
        HttpResponse<String> r = browser.send(rb.build(), HttpResponse.BodyHandlers.ofString(UTF_8));
        assertEquals(r.body(), 200, r.statusCode());
        at = r.uri();
        return r.body();
    }

    private static String attr(String tag, String name) {
        // \b keeps "name" from matching inside "classname=", but a hyphen counts as a boundary, so
        // "data-name=" would match; the first match wins, and only double-quoted values count.
        Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(tag);
        return m.find() ? m.group(1) : null;
    }

    private static String unescape(String s) {
        // &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and is not unescaped twice.
        return s == null ? null : s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&amp;", "&");
    }
}
