<?xml version="1.0" encoding="UTF-8"?>
<!-- HTML view of a Strafregisterbescheinigung (template version 1) for the verification pages.
     Input: the filled <notification>. In input mode every field is a text input of the same name.
     %BILDMARKEURL, %VERIFYURL and %BASE64SIGNATURE are replaced by the store before use. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:param name="inputMode" select="'false'"/>
  <xsl:param name="editMode" select="'false'"/>
  <xsl:variable name="signature" select="'%BASE64SIGNATURE'"/>

  <xsl:template match="/">
    <html>
      <head>
        <title><xsl:value-of select="notification/head/title"/></title>
      </head>
      <body>
        <p><img src="%BILDMARKEURL" alt="Bildmarke" height="60"/></p>
        <h1><xsl:value-of select="notification/head/title"/></h1>
        <xsl:if test="$inputMode = 'true'">
          <p>Bitte geben Sie die Daten so ein, wie sie auf der Bescheinigung gedruckt sind.</p>
        </xsl:if>
        <xsl:apply-templates select="notification/body/*"/>
        <xsl:if test="$signature != ''">
          <p>Signaturwert: <xsl:value-of select="$signature"/></p>
        </xsl:if>
        <p>Pr&#252;fung der Bescheinigung: %VERIFYURL</p>
      </body>
    </html>
  </xsl:template>

  <xsl:template match="p">
    <p><xsl:apply-templates/></p>
  </xsl:template>

  <xsl:template match="line">
    <p><xsl:value-of select="@label"/>: <xsl:apply-templates/></p>
  </xsl:template>

  <xsl:template match="field">
    <xsl:choose>
      <xsl:when test="$inputMode = 'true'">
        <input type="text" name="{@name}" value="{.}"/>
      </xsl:when>
      <xsl:otherwise>
        <b><xsl:value-of select="."/></b>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>
</xsl:stylesheet>
