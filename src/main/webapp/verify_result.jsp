<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Verification result (Verify.do?action=do_verify): the certificate as typed in and the outcome of the
     signature and certificate checks. --%>
<html>
<head><%= request.getAttribute("html_head") %></head>
<body>
<%= request.getAttribute("html_body") %>
<h2>Ergebnis der Pr&uuml;fung</h2>
<p><img src="<%= request.getAttribute("bildmarke_url") %>" alt="Bildmarke" height="60"/>
<%= request.getAttribute("authorityName") %>, <%= request.getAttribute("verwaltungsEinheit") %></p>
<table>
<tr><td>Signaturpr&uuml;fung</td><td id="sc"><%= request.getAttribute("SC") %></td><td><%= request.getAttribute("CHECK_SIGNATURE") %></td></tr>
<tr><td>Zertifikatspr&uuml;fung</td><td id="cc"><%= request.getAttribute("CC") %></td><td><%= request.getAttribute("CHECK_CERTIFICATE") %></td></tr>
</table>
<table>
<tr><th></th><th>Signator</th><th>Aussteller</th></tr>
<tr><td>Name</td><td><%= request.getAttribute("SIGNER_NAME") %></td><td><%= request.getAttribute("ISSUER_NAME") %></td></tr>
<tr><td>Organisationseinheit</td><td><%= request.getAttribute("SIGNER_ORGANIZATIONAL_UNIT") %></td><td><%= request.getAttribute("ISSUER_ORGANIZATIONAL_UNIT") %></td></tr>
<tr><td>Organisation</td><td><%= request.getAttribute("SIGNER_ORGANIZATION") %></td><td><%= request.getAttribute("ISSUER_ORGANIZATION") %></td></tr>
<tr><td>Land</td><td><%= request.getAttribute("SIGNER_COUNTRY") %></td><td><%= request.getAttribute("ISSUER_COUNTRY") %></td></tr>
</table>
<p>Seriennummer des Zertifikats: <%= request.getAttribute("CERT_SERIAL_NUMBER") %><br/>
Qualit&auml;t des Zertifikats: <%= request.getAttribute("CERT_QUALITY") %></p>
<p><a href="Verify.do?action=prepare_verify&amp;tv=<%= request.getParameter("tv") %>&amp;sv=<%= request.getParameter("sv") %>">Weitere Bescheinigung pr&uuml;fen</a></p>
</body>
</html>
