<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="at.gv.egiz.strafregister.request.data.ResultSLFormBean" %>
<% ResultSLFormBean r = (ResultSLFormBean) request.getAttribute("resultBean"); %>
<html>
<head><title><%= r.getTitel() %></title></head>
<body>
<h1><%= r.getTitel() %></h1>
<p><%= r.getMessage() %></p>
<p><a href="<%= r.getServerurl() + r.getContext() %>">Zur Startseite</a></p>
</body>
</html>
