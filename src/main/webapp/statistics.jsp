<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><title>SRB - Statistik</title></head>
<body>
<h1>Statistik</h1>
<table>
<tr><td>Ausgestellte Bescheinigungen</td><td id="gesamt"><%= request.getAttribute("GESAMT") %></td></tr>
<tr><td>davon elektronisch zugestellt</td><td id="electronic"><%= request.getAttribute("ELECTRONIC") %></td></tr>
<tr><td>davon positiv</td><td id="positive"><%= request.getAttribute("POSITIVE") %></td></tr>
</table>
<p><a href="AntragEditor.do?action=show&amp;filter=0">Zur&uuml;ck zur Liste</a></p>
</body>
</html>
