/*
 * Holds one notification recipient as plain mutable fields, filled through the setters and read
 * back through the Adressat getters. Each getter returns the field exactly as last set, and a
 * field that was never set reads as null. No setter checks, trims or converts its argument.
 */
package at.gv.egiz.strafregister.not.store.address;

import asit.moa.client.deliver.address.Identification;
import asit.not.store.address.Adressat;

public class AdressatImpl implements Adressat {

	private String vorName;
	private String familienName;
	private String email;
	private String akademischerGrad;
	private String familienStand;
	private String gebaeudeNummer;
	/**
	 * Birth date stays the caller's string. Nothing here parses it or checks its format.
	 */
	private String geburtsDatumString;
	private String geburtsOrt;
	private String gemeinde;
	private String geschlecht;
	/**
	 * The postal code is a String, so leading zeros are kept as given.
	 */
	private String plz;
	private String strassenName;
	private String bPK;
	/**
	 * Stored as the array reference handed to setIdentifications. Neither the setter nor the
	 * getter copies it, so element changes made by either side are seen by the other.
	 */
	private Identification[] identifications;
	
	/* (non-Javadoc)
	 * @see asit.not.store.address.Adressat#getAkademischerGrad()
	 */
	public String getAkademischerGrad() {
		return akademischerGrad;
	}
	
	public void setAkademischerGrad(String akademischerGrad) {
		this.akademischerGrad = akademischerGrad;
	}

	/* (non-Javadoc)
	 * @see asit.not.store.address.Adressat#getEmail()
	 */
	public String getEmail() {
		return email;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}

	/* (non-Javadoc)
	 * @see asit.not.store.address.Adressat#getFamilienName()
	 */
	public String getFamilienName() {
		return familienName;
	}
	
	public void setFamilienName(String familienName) {
		this.familienName= familienName;
	}

	/* (non-Javadoc)
	 * @see asit.not.store.address.Adressat#getFamilienStand()
	 */
	public String getFamilienStand() {
		return familienStand;
	}
	
	public void setFamilienStand(String familienStand) {
		this.familienStand= familienStand;
	}

	/* (non-Javadoc)
	 * @see asit.not.store.address.Adressat#getGebaeudeNummer()
	 */
	public String getGebaeudeNummer() {
		return gebaeudeNummer;
	}
	
	public void setGebaeudeNummer(String gebaeudeNummer) {
		this.gebaeudeNummer = gebaeudeNummer;
	}

	/* (non-Javadoc)
	 * @see asit.not.store.address.Adressat#getGeburtsDatumString()
	 */
	public String getGeburtsDatumString() {
		return geburtsDatumString;
	}
	
	public void setGeburtsDatumString(String geburtsDatumString) {
		this.geburtsDatumString= geburtsDatumString;
	}

	/* (non-Javadoc)
	 * @see asit.not.store.address.Adressat#getGeburtsOrt()
	 */
	public String getGeburtsOrt() {
		return geburtsOrt;
	}
	
	public void setGeburtsOrt(String geburtsOrt) {
		this.geburtsOrt = geburtsOrt;
	}

	/* (non-Javadoc)
	 * @see asit.not.store.address.Adressat#getGemeinde()
	 */
	public String getGemeinde() {
		return gemeinde;
	}
	
	public void setGemeinde(String gemeinde) {
		this.gemeinde = gemeinde;
	}

	/* (non-Javadoc)
	 * @see asit.not.store.address.Adressat#getGeschlecht()
	 */
	public String getGeschlecht() {
		return geschlecht;
	}
	
	public void setGeschlecht(String geschlecht) {
		this.geschlecht = geschlecht;
	}

	/* (non-Javadoc)
	 * @see asit.not.store.address.Adressat#getPlz()
	 */
	public String getPlz() {
		return plz;
	}
	
	public void setPlz(String plz) {
		this.plz = plz;
	}

	/* (non-Javadoc)
	 * @see asit.not.store.address.Adressat#getVorName()
	 */
	public String getVorName() {
		return vorName;
	}
	
	public void setVorName(String vorName) {
		this.vorName = vorName;
	}

	/* (non-Javadoc)
	 * @see asit.not.store.address.Adressat#getStrassenName()
	 */
	public String getStrassenName() {
		return strassenName;
	}
	
	public void setStrassenName(String strassenName) {
		this.strassenName = strassenName;
	}

	/**
	 * Not marked as an Adressat override like the getters above. It returns the value stored by
	 * setBPK.
	 */
	public String getBPK() {
		return bPK;
	}
	
	/**
	 * The parameter is spelled bpk and is stored unchanged in field bPK.
	 */
	public void setBPK(String bpk) {
		this.bPK=bpk;
	}
	
	/**
	 * Returns the same array object that was set, or null if none was set.
	 */
	public Identification[] getIdentifications() {
		return identifications;
	}
	
	public void setIdentifications(Identification[] identifications) {
		this.identifications=identifications;
	}
}
