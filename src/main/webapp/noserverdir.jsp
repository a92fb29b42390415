<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>No server folder</title></head><body>
<p>The folder of the server ${param.server} does not exist.</p>
</body></html>
