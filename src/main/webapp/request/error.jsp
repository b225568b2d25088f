<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="at.gv.egiz.strafregister.request.data.ErrorFormBean" %>
<% ErrorFormBean e = (ErrorFormBean) request.getAttribute("errorBean"); %>
<html>
<head><title><%= e.getTitel() %></title></head>
<body>
<h1><%= e.getTitel() %></h1>
<p class="error"><%= e.getMessage() %></p>
<p><a href="<%= e.getServerurl() + e.getContext() %>">Antrag neu beginnen</a></p>
</body>
</html>
