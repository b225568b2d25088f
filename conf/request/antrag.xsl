<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:xa="http://www.egiz.gv.at/namespaces/20060713#"
    xmlns:pr="http://reference.e-government.gv.at/namespace/persondata/20020228#"
    xmlns="http://www.w3.org/1999/xhtml" exclude-result-prefixes="xa pr">
  <xsl:output method="xml" encoding="UTF-8" omit-xml-declaration="yes"/>
  <xsl:template match="/">
    <xsl:apply-templates select="//xa:Antrag"/>
  </xsl:template>
  <!-- no variables: the sheet is put into the signature request with String.replaceAll -->
  <xsl:template match="xa:Antrag">
    <html>
      <head><title><xsl:value-of select="xa:Titel"/></title></head>
      <body>
        <h1><xsl:value-of select="xa:Titel"/></h1>
        <p>Datum: <xsl:value-of select="xa:Datum"/></p>
        <table>
          <tr><td>Vorname</td><td><xsl:value-of select="xa:Antragssteller/pr:PersonData/pr:PhysicalPerson/pr:Name/pr:GivenName"/></td></tr>
          <tr><td>Familienname</td><td><xsl:value-of select="xa:Antragssteller/pr:PersonData/pr:PhysicalPerson/pr:Name/pr:FamilyName"/></td></tr>
          <tr><td>Akademischer Grad</td><td><xsl:value-of select="xa:Antragssteller/pr:PersonData/pr:PhysicalPerson/pr:Name/pr:Affix"/></td></tr>
          <tr><td>Fr&#252;herer Familienname</td><td><xsl:value-of select="xa:Antragssteller/pr:PersonData/pr:PhysicalPerson/pr:AlternativeName/pr:FamilyName"/></td></tr>
          <tr><td>Geschlecht</td><td><xsl:value-of select="xa:Antragssteller/pr:PersonData/pr:PhysicalPerson/pr:Sex"/></td></tr>
          <tr><td>Geburtsdatum</td><td><xsl:value-of select="xa:Antragssteller/pr:PersonData/pr:PhysicalPerson/pr:DateOfBirth"/></td></tr>
          <tr><td>Geburtsort</td><td><xsl:value-of select="xa:Antragssteller/pr:PersonData/pr:PhysicalPerson/pr:PlaceOfBirth"/></td></tr>
          <tr><td>Vorname des Vaters</td><td><xsl:value-of select="xa:Antragssteller/pr:PersonData/pr:PhysicalPerson/pr:relatedPerson[1]//pr:GivenName"/></td></tr>
          <tr><td>Vorname der Mutter</td><td><xsl:value-of select="xa:Antragssteller/pr:PersonData/pr:PhysicalPerson/pr:relatedPerson[2]//pr:GivenName"/></td></tr>
          <tr><td>E-Mail</td><td><xsl:value-of select="xa:Antragssteller/pr:PersonData/pr:InternetAddress/pr:Address"/></td></tr>
          <tr><td>Adresse</td><td><xsl:value-of select="xa:Antragssteller/pr:PersonData/pr:CompactPostalAddress/pr:DeliveryAddress/pr:StreetName"/>&#160;<xsl:value-of select="xa:Antragssteller/pr:PersonData/pr:CompactPostalAddress/pr:DeliveryAddress/pr:BuildingNumber"/>/<xsl:value-of select="xa:Antragssteller/pr:PersonData/pr:CompactPostalAddress/pr:DeliveryAddress/pr:Unit"/>/<xsl:value-of select="xa:Antragssteller/pr:PersonData/pr:CompactPostalAddress/pr:DeliveryAddress/pr:DoorNumber"/>, <xsl:value-of select="xa:Antragssteller/pr:PersonData/pr:CompactPostalAddress/pr:PostalCode"/>&#160;<xsl:value-of select="xa:Antragssteller/pr:PersonData/pr:CompactPostalAddress/pr:Municipality"/>, <xsl:value-of select="xa:Antragssteller/pr:PersonData/pr:CompactPostalAddress/pr:CountryName"/></td></tr>
          <tr><td>Adresse laut ZMR</td><td><xsl:value-of select="xa:Antragsdaten/xa:TakeZMRAdress"/></td></tr>
          <tr><td>Zustellung</td><td><xsl:value-of select="xa:Antragsdaten/xa:DeliveryType"/>, <xsl:value-of select="xa:Antragsdaten/xa:DeliveryQuality"/></td></tr>
        </table>
        <p><xsl:value-of select="xa:Antragsdaten/xa:Text"/></p>
        <p>Empf&#228;nger: <xsl:value-of select="xa:Empfaenger/pr:PersonData/pr:CorporateBody/pr:FullName"/></p>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
