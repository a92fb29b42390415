<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Server login</title></head><body>
<h1>Log in to the server ${param.server}</h1>
<form method="post" action="${pageContext.request.contextPath}/ServerAuthenticationServlet">
  <input type="hidden" name="server" value="${param.server}">
  User name <input name="j_username"> Password <input type="password" name="j_password">
  <input type="submit" value="Log in">
</form>
</body></html>
