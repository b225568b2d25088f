/*
 * Holds one incoming application as a Struts validator form and as a Hibernate-persisted record,
 * with person, address, delivery, payment and status data. Each binary document is kept twice, as
 * a Blob for persistence and as a byte array for application code. Setting a non-null value on
 * either side of a pair rebuilds the other side, so whichever side is written last wins. Several
 * text properties, such as dates formatted as dd.MM.yyyy, a one-line postal address and joined
 * former surnames, are derived from the fields on every call, and their setters ignore their
 * input.
 */
package at.gv.egiz.strafregister.data;

import asit.common.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.sql.Blob;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;
import org.apache.struts.validator.ValidatorForm;
import org.hibernate.Hibernate;

/**
 * Form and persistence data of an incoming application.
 */
public class EingangsDaten extends ValidatorForm implements Serializable {

    /**
     * Flag indicating that the entry is not completely loaded
     * */
    public final static int INCOMPLETE = 999;

    /**
     * Numeric codes for status; all differ from INCOMPLETE, which status holds until setStatus
     * stores one of them.
     */
    public final static int OFFEN = 0;
    public final static int ERLEDIGT = 1;
    public final static int ELECTRONIC_SENT = 2;
    public final static int ELECTRONIC_DELIVERED = 3;

    /**
     * Exact strings for geschlecht; GESCHLECHTER lists the same two values in this order.
     */
    public final static String MAENNLICH = "männlich";
    public final static String WEIBLICH = "weiblich";

    /**
     * Arrays.asList returns a fixed-size list, so calling add or remove on this shared constant
     * throws UnsupportedOperationException.
     */
    public final static List GESCHLECHTER = Arrays.asList(new String[]{MAENNLICH, WEIBLICH});

    /**
     * getPostAdresse returns this text instead of a built address whenever takeFromZMR is true.
     */
    public final static String HAUPTWOHNSITZ = "Hauptwohnsitz laut ZMR";
    public final static String ANDERE_ADRESSE = "Andere Adresse";

    /**
     * isElectronic compares zustellungsTyp to this text exactly, so case matters.
     */
    public final static String ELECTRONIC_DELIVERY = "Elektronische Zustellung";
    
    /**
     * isRsa tests zustellungsArt against RSA only, so NON_RSA, null and any other value all count
     * as not RSA.
     */
    public final static String RSA = "RSA-Brief";
    public final static String NON_RSA = "Normal-Brief";

    public final static String ELEMENT_EINGANGSPROTOKOLL = "EingangsProtokoll";
    
    /**
     * Candidate values for paymentStatus; the field is a plain String and its setter does not
     * restrict it to these five.
     */
    public final static String PAYMENT_STATUS_OK = "OK";
    public final static String PAYMENT_STATUS_VOK = "VOK";
    public final static String PAYMENT_STATUS_NOK = "NOK";
    public final static String PAYMENT_STATUS_UNPAID = "UNPAID";
    public final static String PAYMENT_STATUS_ERROR = "ERROR";
    
    /**
     * Fields are public as well as exposed through bean accessors, so assigning a Blob or
     * byte-array field directly skips the pairing that the setters maintain.
     */
    public Long id;

    public String eingangsNummer;

    public Date eingangsDatum;

    /**
     * Austrian bPK
     */
    public String bpk;
    
    public String vzbpk;
    
    /**
     * reset clears this flag and negativ before each form population, so the initial true of
     * negativ remains only on objects that never pass through reset.
     */
    public boolean electronicIssued = false;

    // Postal/electronic negative certificate
    public boolean negativ = true;
    
    public String sachbearbeiter = null;
    /**
     * Date of issuing
     */
    public Date ausfertigungDatum;

    // Person
    public String vorname;

    public String familienname;

    public Date geburtsdatum;

    public String geschlecht; // männlich, weiblich

    public List fruehereFamiliennamen;

    public String geburtsort;

    public String vornameVater;

    public String vornameMutter;

    // Address
    public String plz;

    public String ort;

    public String strasse;

    public String hausnummer;

    public String email;
    
    public String land;

    public boolean takeFromZMR;

    // Zustellung
    public String zustellungsTyp; // Electronic | Postal

    public String zustellungsArt; // RSA | Non RSA

    /**
     * Starts as INCOMPLETE and changes only through setStatus or direct assignment.
     */
    public int status = INCOMPLETE;

    /**
     * This field pairs with eingangContent, and likewise xmlNotification, electronicNotification
     * and paymentConfirmation each have a byte-array side and a Blob side.
     */
    public byte[] eingangData;

    public Blob eingangContent;

    public Blob xmlNotificationContent;

    public byte[] xmlNotificationData;

    public byte[] electronicNotificationData;

    public Blob electronicNotificationContent;

    public Blob paymentConfirmationContent;

    public byte[] paymentConfirmationData;

    public String paymentStatus;
    
    public String zsErrorCode;

    public String zsErrorText;

    public org.w3c.dom.Element antrag;

    public String akademischerGrad;

    public EingangsDaten() {
    }

    /**
     * Struts calls reset before copying request parameters into the form. An unchecked checkbox
     * sends no parameter, so both flags must be cleared here, or a true value left from earlier
     * would remain.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        super.reset(mapping, request);
        
        this.negativ = false;
        this.electronicIssued = false;
    }

    public Blob getxmlNotificationContent() {
        return xmlNotificationContent;
    }

    public void setxmlNotificationContent(Blob xmlNotificationContent) {
        this.xmlNotificationContent = xmlNotificationContent;
        // Reads the whole Blob into xmlNotificationData. A null Blob or null stream returns early
        // and keeps the old bytes; a read failure is only printed and also keeps them.
        try {
            if( xmlNotificationContent == null || 
                xmlNotificationContent.getBinaryStream() == null)
                return;

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            Utils.dumpInputOutputStream(xmlNotificationContent.getBinaryStream(), bos);
            xmlNotificationData = bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public byte[] getXmlNotificationData() {
        return xmlNotificationData;
    }

    public void setXmlNotificationData(byte[] xmlNotificationData) {
        this.xmlNotificationData = xmlNotificationData;
        // A null array leaves the previous Blob in place rather than clearing it; otherwise
        // Hibernate builds a Blob of exactly length bytes from the array.
        if (xmlNotificationData == null) return;
        xmlNotificationContent = Hibernate.createBlob(
                new ByteArrayInputStream(xmlNotificationData), xmlNotificationData.length);
    }

    public Blob getEingangContent() {
        return eingangContent;
    }

    public void setEingangContent(Blob eingangContent) {
        this.eingangContent = eingangContent;
        
        // Same pattern as setxmlNotificationContent: the whole Blob is copied into eingangData,
        // and a null Blob, null stream or failed read keeps the previous bytes.
        try {
            if( eingangContent == null || eingangContent.getBinaryStream() == null)
                return;

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            Utils.dumpInputOutputStream(eingangContent.getBinaryStream(), bos);
            eingangData = bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public byte[] getEingangData() {
        return eingangData;
    }

    public void setEingangData(byte[] eingangData) {
        this.eingangData = eingangData;
        // A null array keeps the old eingangContent; otherwise a new Blob over these bytes
        // replaces it.
        if (eingangData == null) return;
        eingangContent = Hibernate.createBlob(
                new ByteArrayInputStream(eingangData), eingangData.length);
    }

    public Blob getElectronicNotificationContent() {
        return electronicNotificationContent;
    }

    public void setElectronicNotificationContent(
            Blob electronicNotificationContent) {
        this.electronicNotificationContent = electronicNotificationContent;
        // Copies the Blob into electronicNotificationData, returning early on a null Blob or
        // stream and only printing read errors.
        try {
            if( electronicNotificationContent == null || 
                electronicNotificationContent.getBinaryStream() == null)
                return;

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            Utils.dumpInputOutputStream(electronicNotificationContent.getBinaryStream(), bos);
            electronicNotificationData = bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public byte[] getElectronicNotificationData() {
        return electronicNotificationData;
    }

    public void setElectronicNotificationData(byte[] electronicNotificationData) {
      this.electronicNotificationData = electronicNotificationData;
      // A null array leaves electronicNotificationContent unchanged instead of setting it to null.
      if (electronicNotificationData == null) return;
      electronicNotificationContent = Hibernate.createBlob( 
                new ByteArrayInputStream(electronicNotificationData), electronicNotificationData.length);
    }

    public String getFamilienname() {
        return familienname;
    }

    public void setFamilienname(String familienname) {
        this.familienname = familienname;
    }

    public List getFruehereFamiliennamen() {
        return fruehereFamiliennamen;
    }

    public void setFruehereFamiliennamen(List fruehereFamiliennamen) {
        this.fruehereFamiliennamen = fruehereFamiliennamen;
    }

    public Date getGeburtsdatum() {
        return geburtsdatum;
    }

    public void setGeburtsdatum(Date geburtsdatum) {
        this.geburtsdatum = geburtsdatum;
    }

    public String getGeburtsort() {
        return geburtsort;
    }

    public void setGeburtsort(String geburtsort) {
        this.geburtsort = geburtsort;
    }

    public String getGeschlecht() {
        return geschlecht;
    }

    public void setGeschlecht(String geschlecht) {
        this.geschlecht = geschlecht;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getVorname() {
        return vorname;
    }

    public void setVorname(String vorname) {
        this.vorname = vorname;
    }

    public String getVornameMutter() {
        return vornameMutter;
    }

    public void setVornameMutter(String vornameMutter) {
        this.vornameMutter = vornameMutter;
    }

    public String getVornameVater() {
        return vornameVater;
    }

    public void setVornameVater(String vornameVater) {
        this.vornameVater = vornameVater;
    }

    public String getZustellungsArt() {
        return zustellungsArt;
    }

    public void setZustellungsArt(String zustellungsArt) {
        this.zustellungsArt = zustellungsArt;
    }

    public String getZustellungsTyp() {
        return zustellungsTyp;
    }

    public void setZustellungsTyp(String zustellungsTyp) {
        this.zustellungsTyp = zustellungsTyp;
    }
    
    public String getEingangsNummer() {
        return eingangsNummer;
    }

    public void setEingangsNummer(String eingangsNummer) {
        this.eingangsNummer = eingangsNummer;
    }

    public Date getEingangsDatum() {
        return eingangsDatum;
    }

    public void setEingangsDatum(Date eingangsDatum) {
        this.eingangsDatum = eingangsDatum;
    }

    public String getBpk() {
        return bpk;
    }

    public void setBpk(String bpk) {
        this.bpk = bpk;
    }

    public String getHausnummer() {
        return hausnummer;
    }

    public void setHausnummer(String hausnummer) {
        this.hausnummer = hausnummer;
    }

    public String getOrt() {
        return ort;
    }

    public void setOrt(String ort) {
        this.ort = ort;
    }

    public String getPlz() {
        return plz;
    }

    public void setPlz(String plz) {
        this.plz = plz;
    }

    public String getStrasse() {
        return strasse;
    }

    public void setStrasse(String strasse) {
        this.strasse = strasse;
    }
    
    public String getEmail() {
        return email;
    }

    public void setEmail(String value) {
        this.email = value;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGeburtsdatumString() {
        if( geburtsdatum == null )
            return null;
        // A new SimpleDateFormat is built on each call, so no formatter instance is shared between
        // threads. It formats in the default time zone; for example, 5 March 1980 becomes
        // 05.03.1980.
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        return format.format(geburtsdatum);
    }

    /**
     * Ignores its argument because the text is always derived from geburtsdatum; the setter only
     * makes the property writable.
     */
    public void setGeburtsdatumString(String string) {
        // NOTHING to do
    }

    public boolean isElectronic() {
        // A null zustellungsTyp yields false, because the comparison is called on the constant.
        return ELECTRONIC_DELIVERY.equals(zustellungsTyp);
    }
    
    public String getPostAdresse() {
        // When takeFromZMR is true, the stored street fields are ignored even if they are filled.
        if (isTakeFromZMR())
            return HAUPTWOHNSITZ;
        // Null parts are skipped while each part keeps its own trailing separator. For example,
        // Hauptstrasse, 5, 1010 and Wien give "Hauptstrasse 5, 1010 Wien", a street alone gives
        // "Hauptstrasse " and all nulls give "".
        String ret = "";
        if( this.getStrasse() != null )
            ret += this.getStrasse() + " ";
        if( this.getHausnummer() != null )
            ret += this.getHausnummer() + ", ";
        if( this.getPlz() != null )
            ret += this.getPlz() + " ";
        if( this.getOrt() != null )
            ret += this.getOrt();
        return ret;
    }

    public void setPostAdresse(String post) {
        // NOTHING to do
    }

    public boolean isRsa() {
        return RSA.equals(zustellungsArt);
    }

    /**
     * Same dd.MM.yyyy formatting as getGeburtsdatumString, returning null when eingangsDatum is
     * unset.
     */
    public String getEingangsdatumString() {
        if( eingangsDatum == null )
            return null;
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        return format.format(eingangsDatum);
    }

    public void setEingangsdatumString(String string) {
        // NOTHING to do
    }

    /**
     * Formats ausfertigungDatum as dd.MM.yyyy, or returns null when it is unset.
     */
    public String getAusfertigungdatumString() {
        if( ausfertigungDatum == null )
            return null;
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        return format.format(ausfertigungDatum);
    }

    public void setAusfertigungdatumString(String string) {
        // NOTHING to do
    }

    /**
     * A separate property from getFruehereFamiliennamen (lowercase n), which returns the raw List;
     * this one returns the names joined into a single string.
     */
    public String getFruehereFamilienNamen() {
        String ret = "";
        // Both a null list and an empty list return "".
        if (fruehereFamiliennamen == null) return ret;
        for (int i = 0; i< fruehereFamiliennamen.size(); i++) {
            // Each element is cast to String, so a non-String entry throws ClassCastException and
            // a null entry appends "null".
            ret += (String)fruehereFamiliennamen.get(i);
            // The separator goes between entries only, so the list Maier, Huber gives "Maier,
            // Huber" with nothing after the last name.
            if (i != fruehereFamiliennamen.size()-1)
                ret+= ", ";
        }
        return ret;
    }

    /**
     * Ignores its argument; use setFruehereFamiliennamen with a List to change the names.
     */
    public void setFruehereFamilienNamen(String namen) {
        // NOTHING to do
    }
    
    public String getZsErrorCode() {
        return zsErrorCode;
    }

    public void setZsErrorCode(String zsErrorCode) {
        this.zsErrorCode = zsErrorCode;
    }

    public String getZsErrorText() {
        return zsErrorText;
    }

    public void setZsErrorText(String zsErrorText) {
        this.zsErrorText = zsErrorText;
    }

    public boolean isNegativ() {
        return negativ;
    }

    public void setNegativ(boolean negativ) {
        this.negativ = negativ;
    }

    public Blob getPaymentConfirmationContent() {
        return paymentConfirmationContent;
    }

    public void setPaymentConfirmationContent(Blob paymentConfirmationContent) {
        this.paymentConfirmationContent = paymentConfirmationContent;
        // Copies the Blob into paymentConfirmationData; a null Blob or stream, or a failed read,
        // leaves the old bytes.
        try {
            if(   paymentConfirmationContent == null || 
                  paymentConfirmationContent.getBinaryStream() == null )
                return;

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            Utils.dumpInputOutputStream(paymentConfirmationContent.getBinaryStream(), bos);
            paymentConfirmationData = bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public byte[] getPaymentConfirmationData() {
        return paymentConfirmationData;
    }

    public void setPaymentConfirmationData(byte[] paymentConfirmation) {
        this.paymentConfirmationData = paymentConfirmation;
        // A null array keeps the old paymentConfirmationContent; otherwise it is replaced by a
        // Blob over these bytes.
        if (paymentConfirmation == null) return;
        paymentConfirmationContent = Hibernate.createBlob(
                new ByteArrayInputStream( paymentConfirmation ), 
                paymentConfirmation.length );
    }

    public String getVzbpk() {
        return vzbpk;
    }

    public void setVzbpk(String vzbpk) {
        this.vzbpk = vzbpk;
    }

    public String getSachbearbeiter() {
        return sachbearbeiter;
    }

    public void setSachbearbeiter(String sachbearbeiter) {
        this.sachbearbeiter = sachbearbeiter;
    }

    public String getLand() {
        return land;
    }

    public void setLand(String land) {
        this.land = land;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public Date getAusfertigungDatum() {
        return ausfertigungDatum;
    }

    public void setAusfertigungDatum(Date ausfertigungsdatum) {
        this.ausfertigungDatum = ausfertigungsdatum;
    }

    public org.w3c.dom.Element getAntrag() {
        return antrag;
    }

    public void setAntrag(org.w3c.dom.Element antrag) {
        // Stores the reference as given without copying, so later changes to the DOM element are
        // visible here.
        this.antrag = antrag;
    }

    public boolean isElectronicIssued() {
        return electronicIssued;
    }

    public void setElectronicIssued(boolean electronicIssued) {
        this.electronicIssued = electronicIssued;
    }

    public boolean isTakeFromZMR() {
        return takeFromZMR;
    }

    public void setTakeFromZMR(boolean takeFromZMR) {
        // Controls whether getPostAdresse returns HAUPTWOHNSITZ or builds the address from the
        // stored fields.
        this.takeFromZMR = takeFromZMR;
    }

    public String getAkademischerGrad() {
        return akademischerGrad;
    }

    public void setAkademischerGrad(String akademischerGrad) {
        this.akademischerGrad = akademischerGrad;
    }
}
