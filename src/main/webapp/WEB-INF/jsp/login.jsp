<html>
<head><title>Login</title></head>
<body>
<h1>Login</h1>
<form method="post" action="login">
    <p>Username: <input type="text" name="username"/></p>
    <p>Password: <input type="password" name="password"/></p>
    <p><input type="submit" value="Login"/></p>
</form>
</body>
</html>
