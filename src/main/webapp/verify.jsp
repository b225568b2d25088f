<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="at.gv.egiz.strafregister.data.BescheidForm" %>
<%-- Verification input page (Verify.do?action=prepare_verify&tv=T&sv=S): the certificate template as HTML
     with a text field for each printed value, plus signing time and signature value. --%>
<% BescheidForm f = (BescheidForm) request.getAttribute("BescheidForm"); %>
<html>
<head><%= request.getAttribute("html_head") %></head>
<body>
<form action="Verify.do" method="post">
<input type="hidden" name="action" value="do_verify"/>
<input type="hidden" name="template_id" value="<%= f == null ? "" : f.getTemplate_id() %>"/>
<input type="hidden" name="tv" value="<%= request.getAttribute("tv") %>"/>
<input type="hidden" name="sv" value="<%= request.getAttribute("sv") %>"/>
<%= request.getAttribute("html_body") %>
<p>Signaturzeitpunkt (TT.MM.JJJJ hh:mm:ss): <input type="text" name="sigtime" size="20"/></p>
<p>Signaturwert:<br/><textarea name="sigvalue" rows="6" cols="70"></textarea></p>
<p><input type="submit" value="Bescheinigung pr&uuml;fen"/></p>
</form>
</body>
</html>
