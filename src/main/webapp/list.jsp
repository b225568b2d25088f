<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="java.util.*, at.gv.egiz.strafregister.data.EingangsDaten, at.gv.egiz.strafregister.util.*" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<html>
<head><title>SRB - Antr&auml;ge</title></head>
<body>
<h1>Antr&auml;ge</h1>
<% if (request.getAttribute("success_message") != null) { %>
<p class="success"><%= request.getAttribute("success_message") %></p>
<% } %>
<% if (request.getAttribute("print_id") != null) { %>
<p><a href="AntragEditor.do?action=show_bescheinigung&amp;id=<%= request.getAttribute("print_id") %>">Bescheinigung drucken</a></p>
<% } %>
<html:errors/>
<p>
<% String[] names = {"Offen", "Erledigt", "MOA-ZS ausst&auml;ndig", "Zustellbest&auml;tigung ausst&auml;ndig"};
   for (int s = 0; s < names.length; s++) { %>
<a href="AntragEditor.do?action=show&amp;filter=<%= s %>"><%= names[s] %> (<%= DatabaseUtil.getEntriesCount(s) %>)</a> |
<% } %>
<a href="AntragEditor.do?action=statistics">Statistik</a> |
<a href="AntragEditor.do?action=download_details">Statistik (CSV)</a> |
<a href="AntragEditor.do?action=add_dummy">Demo-Antrag erzeugen</a>
</p>
<form action="AntragEditor.do" method="get">
<input type="hidden" name="action" value="search"/>
<input type="text" name="filter" value="<%= "search".equals(request.getAttribute("action")) ? request.getAttribute("filter") : "" %>"/>
<input type="submit" value="Suchen"/>
</form>
<table>
<tr><th></th><th>Eingangsnummer</th><th>Name</th><th>Eingangsdatum</th></tr>
<% List antraege = (List) request.getAttribute("antraege");
   for (int i = 0; antraege != null && i < antraege.size(); i++) {
     EingangsDaten ed = (EingangsDaten) antraege.get(i); %>
<tr>
<td><img src="<%= WebUtil.getImagePath(ed.getStatus()) %>" alt="Status <%= ed.getStatus() %>"/></td>
<td><a href="AntragEditor.do?action=edit&amp;id=<%= ed.getId() %>"><%= ed.getEingangsNummer() %></a></td>
<td><%= ed.getVorname() %> <%= ed.getFamilienname() %></td>
<td><%= ed.getEingangsdatumString() %></td>
</tr>
<% } %>
</table>
</body>
</html>
