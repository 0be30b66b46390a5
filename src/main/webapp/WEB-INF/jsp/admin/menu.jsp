<html>
<head><title>Admin menu</title></head>
<body>
<h1>Admin menu</h1>
<p><a href="logout">Logout</a></p>
</body>
</html>
