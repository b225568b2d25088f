<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- absolute action: the first showing of this page reaches the browser through the BKU --%>
<% String action = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort()
       + request.getContextPath() + "/RequestEditor.do"; %>
<html>
<head><title>Ausstellung einer Strafregisterbescheinigung - Schritt 2: Antrag ausf&uuml;llen</title></head>
<body>
<h1>Ausstellung einer Strafregisterbescheinigung - Schritt 2: Antrag ausf&uuml;llen</h1>
<html:errors/>
<form method="post" action="<%= action %>">
<input type="hidden" name="action" value="signform"/>
<table>
<tr><td>Vorname</td><td><html:text name="RequestFormBean" property="formSubjectGivenName_" readonly="true"/></td></tr>
<tr><td>Familienname</td><td><html:text name="RequestFormBean" property="formSubjectFamilyName_" readonly="true"/></td></tr>
<tr><td>Geburtsdatum</td><td><html:text name="RequestFormBean" property="formSubjectDateOfBirth_" readonly="true"/></td></tr>
<tr><td>Akademischer Grad</td><td><html:text name="RequestFormBean" property="formSubjectAcademicDegree_" readonly="true"/></td></tr>
<tr><td>Fr&uuml;herer Familienname</td><td><html:text name="RequestFormBean" property="formSubjectAlternativeName_"/></td></tr>
<tr><td>Geschlecht *</td><td><html:select name="RequestFormBean" property="formSubjectSex_">
  <html:option value="unknown">---</html:option><html:option value="female">weiblich</html:option><html:option value="male">m&auml;nnlich</html:option>
</html:select></td></tr>
<tr><td>Geburtsort *</td><td><html:text name="RequestFormBean" property="formSubjectPlaceOfBirth_"/></td></tr>
<tr><td>Vorname des Vaters *</td><td><html:text name="RequestFormBean" property="formSubjectFatherGivenName_"/></td></tr>
<tr><td>Vorname der Mutter *</td><td><html:text name="RequestFormBean" property="formSubjectMotherGivenName_"/></td></tr>
<tr><td>E-Mail *</td><td><html:text name="RequestFormBean" property="formDeliveryEmail_"/></td></tr>
<tr><td>Zustellung</td><td><html:checkbox name="RequestFormBean" property="deliveryElectronical_"/> elektronisch (Sie sind bei einem Zustelldienst registriert)</td></tr>
<tr><td>Brief</td><td><html:select name="RequestFormBean" property="formDeliveryQuality_">
  <html:option value="Normal-Brief">Normal-Brief</html:option><html:option value="RSA-Brief">RSa-Brief (eigenh&auml;ndig)</html:option>
</html:select></td></tr>
<tr><td>Anschrift</td><td><html:radio name="RequestFormBean" property="formDeliverPostalToZMR_" value="true"/> laut Melderegister
  <html:radio name="RequestFormBean" property="formDeliverPostalToZMR_" value="false"/> die folgende:</td></tr>
<tr><td>Stra&szlig;e, Hausnummer</td><td><html:text name="RequestFormBean" property="formDeliverPostalToStreet_"/>
  <html:text name="RequestFormBean" property="formDeliverPostalToHouseNumber_" size="4"/></td></tr>
<tr><td>Stiege, T&uuml;r</td><td><html:text name="RequestFormBean" property="formDeliverPostalToStairway_" size="4"/>
  <html:text name="RequestFormBean" property="formDeliverPostalToDoorNumber_" size="4"/></td></tr>
<tr><td>PLZ, Ort</td><td><html:text name="RequestFormBean" property="formDeliverPostalToZIP_" size="8"/>
  <html:text name="RequestFormBean" property="formDeliverPostalToCity_"/></td></tr>
<tr><td>Land</td><td><html:text name="RequestFormBean" property="formDeliverPostalToCountry_"/></td></tr>
</table>
<p>* Pflichtfelder</p>
<input type="submit" value="Weiter zur Signatur"/>
</form>
</body>
</html>
