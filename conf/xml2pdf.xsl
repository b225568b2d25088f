<?xml version="1.0" encoding="UTF-8"?>
<!-- XSL-FO of the Strafregisterbescheinigung (FOP 1.1), setting general/xml2pdf.url.
     Input: the filled <notification> (preview) or the <signedNotification> (issued certificate).
     AntragEditor replaces the placeholder words for the eagle, the Bildmarke and the verification page of
     this template version (adler, bildmarke, verify, each followed by "_url") before use.
     Field values are printed unchanged: a verifier types them in with the signing time and signature value. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:fo="http://www.w3.org/1999/XSL/Format">
  <xsl:output method="xml" encoding="UTF-8"/>

  <xsl:template match="/">
    <fo:root font-family="Helvetica" font-size="11pt">
      <fo:layout-master-set>
        <fo:simple-page-master master-name="A4" page-height="29.7cm" page-width="21cm" margin="2cm">
          <fo:region-body/>
        </fo:simple-page-master>
      </fo:layout-master-set>
      <fo:page-sequence master-reference="A4">
        <fo:flow flow-name="xsl-region-body">
          <fo:table table-layout="fixed" width="17cm">
            <fo:table-column column-width="3cm"/>
            <fo:table-column column-width="14cm"/>
            <fo:table-body>
              <fo:table-row>
                <fo:table-cell>
                  <fo:block><fo:external-graphic src="url('adler_url')" content-height="2cm"/></fo:block>
                </fo:table-cell>
                <fo:table-cell display-align="center">
                  <fo:block font-weight="bold">REPUBLIK &#214;STERREICH</fo:block>
                  <fo:block>Bundespolizeidirektion Wien</fo:block>
                  <fo:block>Strafregisteramt</fo:block>
                </fo:table-cell>
              </fo:table-row>
            </fo:table-body>
          </fo:table>
          <fo:block font-size="18pt" font-weight="bold" text-align="center" space-before="1.5cm" space-after="1cm">
            <xsl:value-of select="//notification/head/title"/>
          </fo:block>
          <xsl:apply-templates select="//notification/body/*"/>
          <xsl:choose>
            <xsl:when test="//signatureValue">
              <xsl:call-template name="signature"/>
            </xsl:when>
            <xsl:otherwise>
              <fo:block space-before="2cm" color="#808080" font-weight="bold">
                VORSCHAU - nicht signiert, keine g&#252;ltige Bescheinigung
              </fo:block>
            </xsl:otherwise>
          </xsl:choose>
        </fo:flow>
      </fo:page-sequence>
    </fo:root>
  </xsl:template>

  <xsl:template match="p">
    <fo:block space-before="6pt" space-after="6pt"><xsl:apply-templates/></fo:block>
  </xsl:template>

  <xsl:template match="line">
    <fo:block start-indent="1cm">
      <fo:inline><xsl:value-of select="@label"/>: </fo:inline>
      <xsl:apply-templates/>
    </fo:block>
  </xsl:template>

  <xsl:template match="field">
    <fo:inline font-weight="bold"><xsl:value-of select="."/></fo:inline>
  </xsl:template>

  <xsl:template name="signature">
    <fo:table table-layout="fixed" width="17cm" space-before="1.5cm" border="0.5pt solid #808080">
      <fo:table-column column-width="3cm"/>
      <fo:table-column column-width="14cm"/>
      <fo:table-body>
        <fo:table-row>
          <fo:table-cell padding="4pt">
            <fo:block><fo:external-graphic src="url('bildmarke_url')" content-height="2cm"/></fo:block>
          </fo:table-cell>
          <fo:table-cell padding="4pt" font-size="9pt">
            <fo:block font-weight="bold">Dieses Dokument wurde amtssigniert.</fo:block>
            <fo:block>Signaturzeitpunkt: <xsl:value-of select="//signingTime"/></fo:block>
            <fo:block>Signaturwert:</fo:block>
            <fo:block font-family="Courier" font-size="8pt" linefeed-treatment="preserve"
                white-space-collapse="false" white-space-treatment="preserve"><xsl:value-of select="//signatureValue"/></fo:block>
            <fo:block space-before="4pt">
              Pr&#252;finformation: Die Echtheit dieser Bescheinigung kann mit den gedruckten Daten, dem
              Signaturzeitpunkt und dem Signaturwert unter
              <fo:basic-link external-destination="url('verify_url')" color="blue">verify_url</fo:basic-link>
              gepr&#252;ft werden (Vorlage Version <xsl:value-of select="//notification/@version"/>).
            </fo:block>
          </fo:table-cell>
        </fo:table-row>
      </fo:table-body>
    </fo:table>
  </xsl:template>
</xsl:stylesheet>
