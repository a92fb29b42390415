<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/jmc.tld" prefix="jmc" %>
<html><head><title>Management console</title></head><body>
<p><a href="${pageContext.request.contextPath}/login.jsp">Log in</a></p>
<h1>Servers</h1>
<ul><jmc:objects type="server" id="name"><li><a href="${pageContext.request.contextPath}/server/${name}">${name}</a></li></jmc:objects></ul>
<h1>Clusters</h1>
<ul><jmc:objects type="cluster" id="name"><li>${name}</li></jmc:objects></ul>
</body></html>
