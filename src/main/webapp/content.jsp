<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/jmc.tld" prefix="jmc" %>
<html><head><title>Server ${param.server}</title></head><body>
<h1>Server ${param.server}</h1>
<p>Product: <jmc:getProperty server="${param.server}" name="ProductName" default="unknown"/></p>
<h2>Web applications</h2>
<ul><jmc:objects server="${param.server}" type="webapp" id="app"><li>${app}</li></jmc:objects></ul>
<h2>Data sources</h2>
<ul><jmc:objects server="${param.server}" type="data_source" id="ds"><li>${ds}</li></jmc:objects></ul>
<p><a href="${pageContext.request.contextPath}/server/${param.server}/offline.jsp">Offline settings</a></p>
</body></html>
