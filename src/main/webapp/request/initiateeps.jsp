<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="at.gv.egiz.strafregister.request.data.EPSBean, org.apache.struts.util.ResponseUtils" %>
<% EPSBean r = (EPSBean) request.getAttribute("resultBean"); %>
<html>
<head><title><%= r.getTitel() %></title></head>
<body>
<h1><%= r.getTitel() %></h1>
<p><%= r.getMessage() %></p>
<form method="post" action="<%= ResponseUtils.filter(r.getEps2handlerurl()) %>">
<input type="hidden" name="paymenttoken" value="<%= ResponseUtils.filter(r.getPaymenttoken()) %>"/>
<input type="hidden" name="hmac_hex" value="<%= ResponseUtils.filter(r.getHmac_hex()) %>"/>
<input type="submit" value="Weiter zur Bezahlung (EPS)"/>
</form>
</body>
</html>
