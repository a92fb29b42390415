<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>No such server</title></head><body>
<p>There is no server named ${param.server}.</p>
</body></html>
