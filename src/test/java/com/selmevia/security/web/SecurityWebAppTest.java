/*
 * Talks to the running web app over HTTP with RestTemplate, using HTML pages for the form login
 * and logout and XML for the authc and authz services. A new default CookieManager before each
 * test gives every test its own server session, which all requests in that test share through the
 * cookie. The authz checks depend on this, because authz answers for what authc established in the
 * same session.
 */
package com.selmevia.security.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selmevia.security.LunaAuthenticationInfo;
import com.selmevia.security.LunaAuthorizationInfo;
import com.selmevia.security.WebAppServer;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Login, logout, authc and authz through the web app as a browser or a curl user reaches it.
 */
public class SecurityWebAppTest {
    private String url;
    private RestTemplate rest = new RestTemplate();

    @Before
    public void newSession() throws Exception {
        url = WebAppServer.url();
        CookieHandler.setDefault(new CookieManager());
    }

    /**
     * Posting a MultiValueMap makes RestTemplate send a form-urlencoded body, and the HTML page
     * the server answers with is returned whole.
     */
    private String formLogin(String username, String password) {
        MultiValueMap<String, String> form = new LinkedMultiValueMap<String, String>();
        form.add("username", username);
        form.add("password", password);
        return rest.postForObject(url + "/login", form, String.class);
    }

    private LunaAuthenticationInfo authc(String username, String password) {
        // Values go into the XML unescaped, so they must hold no markup characters. The children
        // come in a different order from LunaToken's properties, and unmarshalling accepts that.
        return authc("<lunaToken><password>" + password + "</password><username>" + username
                + "</username><ipAddress>127.0.0.1</ipAddress></lunaToken>");
    }

    private LunaAuthenticationInfo authc(String body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_XML);
        // The reply is unmarshalled into LunaAuthenticationInfo.
        return rest.postForObject(url + "/service/authc", new HttpEntity<String>(body, headers), LunaAuthenticationInfo.class);
    }

    private LunaAuthorizationInfo authz() {
        // The GET carries no credentials, so only the session cookie decides what it answers.
        return rest.getForObject(url + "/service/authz", LunaAuthorizationInfo.class);
    }

    @Test
    public void loginPageShowsTheForm() {
        String page = rest.getForObject(url + "/login", String.class);
        assertTrue(page.contains("<form method=\"post\" action=\"login\">"));
        assertTrue(page.contains("name=\"password\""));
    }

    @Test
    public void onlyAnAdminLoginReachesTheAdminMenu() {
        assertTrue(formLogin("admin", "admin").contains("<h1>Admin menu</h1>"));
        // A correct login without the Admin role, a wrong password, an unknown name and empty
        // fields all get the login page again.
        assertTrue(formLogin("user", "user").contains("<h1>Login</h1>"));
        assertTrue(formLogin("admin", "wrong").contains("<h1>Login</h1>"));
        assertTrue(formLogin("nobody", "admin").contains("<h1>Login</h1>"));
        assertTrue(formLogin("", "").contains("<h1>Login</h1>"));
    }

    @Test
    public void logoutEndsTheSession() {
        formLogin("admin", "admin");
        assertTrue(rest.getForObject(url + "/logout", String.class).contains("<h1>Logged out</h1>"));
        // The same cookie is still sent, yet authz no longer reports an authenticated session.
        assertFalse(authz().isAuthenticated());
    }

    @Test
    public void authcAnswersTheUserAndRefusalsCarryTheMessage() {
        LunaAuthenticationInfo info = authc("admin", "admin");
        assertTrue(info.isAuthenticated());
        assertEquals("admin", info.getUsername());
        assertEquals(1, info.getUser().getCredentialsId());

        info = authc("admin", "wrong");
        // RestTemplate throws on an error status by default, so a refusal arrives as a normal
        // answer with authenticated false, no user and the back end's message.
        assertFalse(info.isAuthenticated());
        assertNull(info.getUser());
        assertEquals("password provided did not match password found in the data source.", info.getMessage());

        assertEquals("username provided was not found.", authc("nobody", "x").getMessage());

        // Even a body that is not a token at all gets an answer, just an unauthenticated one.
        assertFalse(authc("not a token").isAuthenticated());
    }

    @Test
    public void authzAnswersTheGrantsOfTheAuthcSessionOnce() {
        assertFalse(authz().isAuthenticated());

        authc("user", "user");
        LunaAuthorizationInfo info = authz();
        assertTrue(info.isAuthenticated());
        assertEquals(new HashSet<String>(Arrays.asList("User")), info.getRoles());
        assertEquals(new HashSet<String>(Arrays.asList("report:read")), info.getPermissions());
        assertEquals(2, info.getCredentialsId());

        // A second authz in the same session is unauthenticated again, so the grants are answered
        // once per authc.
        assertFalse(authz().isAuthenticated());
    }
}
