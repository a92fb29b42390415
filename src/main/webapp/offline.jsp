<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/jmc.tld" prefix="jmc" %>
<html><head><title>Server ${param.server}</title></head><body>
<h1>Server ${param.server}</h1>
<p>Running: <jmc:status server="${param.server}" available="true">yes</jmc:status><jmc:status server="${param.server}">no</jmc:status></p>
<p>Product: <jmc:getOfflineProperty server="${param.server}" name="ProductName" default="unknown" errorId="error"/></p>
<p>JNDI provider: <jmc:getOfflineProperty server="${param.server}" name="java.naming.provider.url" jndiProperty="true" errorId="error"/></p>
<p>${error.message}</p>
</body></html>
