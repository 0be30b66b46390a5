<%@ page session="false" %>
<html>
<head><title>Logged out</title></head>
<body>
<h1>Logged out</h1>
<p><a href="login">Login</a></p>
</body>
</html>
