<?xml version="1.0" encoding="UTF-8"?>
<!-- EPS payment confirmation (EPSConfirmation, as stored by EPSConfirmationServlet) as a small HTML table -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:template match="/EPSConfirmation">
    <html>
      <head><title>EPS-Zahlungsbest&#228;tigung</title></head>
      <body>
        <h1>EPS-Zahlungsbest&#228;tigung</h1>
        <table border="1">
          <xsl:for-each select="*">
            <tr><th align="left"><xsl:value-of select="local-name()"/></th><td><xsl:value-of select="."/></td></tr>
          </xsl:for-each>
        </table>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
