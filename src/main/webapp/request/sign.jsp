<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="at.gv.egiz.strafregister.request.data.ResultSLFormBean, org.apache.struts.util.ResponseUtils" %>
<% ResultSLFormBean r = (ResultSLFormBean) request.getAttribute("resultBean");
   String dataUrl = r.getDataurl() + ";jsessionid=" + r.getSessionid() + "?action=" + r.getAction(); %>
<html>
<head><title><%= r.getTitel() %></title></head>
<body>
<h1><%= r.getTitel() %></h1>
<p><%= r.getMessage() %></p>
<form method="post" action="<%= ResponseUtils.filter(r.getBkuurlselected()) %>">
<input type="hidden" name="XMLRequest" value="<%= ResponseUtils.filter(r.getSlrequest()) %>"/>
<input type="hidden" name="DataURL" value="<%= ResponseUtils.filter(dataUrl) %>"/>
<input type="hidden" name="selectedbku_" value="<%= ResponseUtils.filter(r.getBkuurlselected()) %>"/>
<input type="submit" value="Antrag signieren"/>
</form>
</body>
</html>
