<?xml version="1.0" encoding="UTF-8"?>
<!-- Renders a stored delivery receipt (<zuseNotification id time><status/><receiver/><document/>...[<error/>]) as
     HTML for AntragEditor.show_electronic_notification (general/notification2html.url empty: classpath fallback). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:template match="/*">
    <html>
      <head><title>Zustellbest&#228;tigung <xsl:value-of select="@id"/></title></head>
      <body>
        <h1>Zustellbest&#228;tigung</h1>
        <table border="1">
          <tr><th>Gesch&#228;ftszahl</th><td><xsl:value-of select="@id"/></td></tr>
          <tr><th>Zeitpunkt</th><td><xsl:value-of select="@time"/></td></tr>
          <tr><th>Status</th><td class="status">
            <xsl:choose>
              <xsl:when test="normalize-space(status) = '0'">zugestellt</xsl:when>
              <xsl:otherwise>Fehler (<xsl:value-of select="status"/>)</xsl:otherwise>
            </xsl:choose>
          </td></tr>
          <xsl:for-each select="error">
            <tr><th>Fehler <xsl:value-of select="@code"/></th><td class="error"><xsl:value-of select="."/></td></tr>
          </xsl:for-each>
          <xsl:for-each select="receiver/*">
            <tr><th>Empf&#228;nger (<xsl:value-of select="@type"/><xsl:if test="not(@type)">E-Mail</xsl:if>)</th>
              <td><xsl:value-of select="."/></td></tr>
          </xsl:for-each>
          <xsl:for-each select="document">
            <tr><th>Dokument</th><td><xsl:value-of select="@name"/> (<xsl:value-of select="@mimeType"/>)</td></tr>
          </xsl:for-each>
        </table>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
