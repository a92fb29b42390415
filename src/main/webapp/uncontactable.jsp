<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Host uncontactable</title></head><body>
<p>The host of the server ${param.server} cannot be contacted.</p>
</body></html>
