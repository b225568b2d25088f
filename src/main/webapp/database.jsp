<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="java.util.*" %>
<html>
<head><title>SRB - Datenbank</title></head>
<body>
<h1>Datenbank</h1>
<% if (request.getAttribute("success_message") != null) { %>
<p class="success"><%= request.getAttribute("success_message") %></p>
<% } %>
<h2>Hibernate-Einstellungen</h2>
<table>
<%
  Properties props = (Properties) request.getAttribute("info_message");
  if (props != null) {
    for (Iterator it = new TreeSet(props.keySet()).iterator(); it.hasNext(); ) {
      String key = (String) it.next();
%>
<tr><td><%= key %></td><td><%= props.getProperty(key) %></td></tr>
<%  }
  } %>
</table>
<p><a href="DatabaseManager?action=create">Tabellen erzeugen</a> | <a href="DatabaseManager?action=drop">Tabellen l&ouml;schen</a></p>
</body>
</html>
