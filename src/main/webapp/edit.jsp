<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="at.gv.egiz.strafregister.data.EingangsDaten" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<% EingangsDaten ed = (EingangsDaten) request.getAttribute("EingangsDaten");
   Long id = ed == null || ed.getEingangsNummer() == null ? null : ed.getId(); %>
<html>
<head><title>SRB - Antrag</title></head>
<body>
<h1>Antrag <%= id == null ? "" : ed.getEingangsNummer() %></h1>
<html:errors/>
<% if (id != null) { %>
<table>
<tr><td>Name</td><td><%= ed.getAkademischerGrad() == null ? "" : ed.getAkademischerGrad() %> <%= ed.getVorname() %> <%= ed.getFamilienname() %></td></tr>
<tr><td>Fr&uuml;here Familiennamen</td><td><%= ed.getFruehereFamilienNamen() %></td></tr>
<tr><td>Geburtsdatum</td><td><%= ed.getGeburtsdatumString() %></td></tr>
<tr><td>Geburtsort</td><td><%= ed.getGeburtsort() %></td></tr>
<tr><td>Geschlecht</td><td><%= ed.getGeschlecht() %></td></tr>
<tr><td>Vater / Mutter</td><td><%= ed.getVornameVater() %> / <%= ed.getVornameMutter() %></td></tr>
<tr><td>Postadresse</td><td><%= ed.getPostAdresse() %></td></tr>
<tr><td>E-Mail</td><td><%= ed.getEmail() %></td></tr>
<tr><td>Zustellung</td><td><%= ed.getZustellungsTyp() %> <%= ed.getZustellungsArt() %></td></tr>
<tr><td>Eingangsdatum</td><td><%= ed.getEingangsdatumString() %></td></tr>
<tr><td>Zahlungsstatus</td><td><%= ed.getPaymentStatus() %></td></tr>
<tr><td>Status</td><td><%= ed.getStatus() %></td></tr>
<tr><td>Ausgestellt</td><td><%= ed.getAusfertigungdatumString() == null ? "" : ed.getAusfertigungdatumString() + " (" + ed.getSachbearbeiter() + ")" %></td></tr>
<tr><td>Zustellfehler</td><td><%= ed.getZsErrorCode() == null ? "" : ed.getZsErrorCode() + " " + ed.getZsErrorText() %></td></tr>
</table>
<p>
<a href="AntragEditor.do?action=show_antrag&amp;id=<%= id %>">Antrag anzeigen</a> |
<a href="AntragEditor.do?action=antrag_preview&amp;id=<%= id %>">Vorschau der Bescheinigung</a>
<% if (ed.getPaymentConfirmationData() != null) { %>
| <a href="AntragEditor.do?action=show_eps_details&amp;id=<%= id %>">Zahlungsdetails</a>
<% } %>
<% if (ed.getStatus() != EingangsDaten.OFFEN) { %>
| <a href="AntragEditor.do?action=show_bescheinigung&amp;id=<%= id %>">Bescheinigung (PDF)</a>
<% } %>
<% if (ed.getElectronicNotificationData() != null) { %>
| <a href="AntragEditor.do?action=show_electronic_notification&amp;id=<%= id %>">Zustellbest&auml;tigung</a>
<% } %>
</p>
<% if (ed.getStatus() == EingangsDaten.OFFEN) { %>
<form action="AntragEditor.do" method="post">
<input type="hidden" name="id" value="<%= id %>"/>
<label><input type="checkbox" name="negativ" value="true"/> Negativ (keine Verurteilung)</label>
<button type="submit" name="action" value="manual">Ausstellen (Druck)</button>
<button type="submit" name="action" value="electronic">Ausstellen und elektronisch zustellen</button>
</form>
<% } %>
<% } %>
<p><a href="AntragEditor.do?action=show&amp;filter=0">Zur&uuml;ck zur Liste</a></p>
</body>
</html>
