/*
 * Drives WebServiceClientRealm through ShiroSecurity.login against the web app that WebAppServer
 * starts. It checks the roles, permissions and credentials id that each login brings back, the
 * message a refused login carries, and what DebugTool prints and returns. Before every test a new
 * cookie store and a new LunaWebSecurityManager are installed, so neither a server session nor a
 * Shiro subject from an earlier test carries over.
 */
package com.selmevia.security.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selmevia.security.CredentialsAuthorizationInfo;
import com.selmevia.security.WebAppServer;
import com.selmevia.security.client.realm.WebServiceClientRealm;
import com.selmevia.security.mgt.LunaWebSecurityManager;
import com.selmevia.security.server.ShiroSecurity;
import com.selmevia.security.util.DebugTool;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.junit.Before;
import org.junit.Test;
import org.springframework.web.client.RestTemplate;

/**
 * WebServiceClientRealm and DebugTool in a client application, as WebServiceClientExample joins
 * them, against the web app.
 */
public class WebServiceClientTest {
    private ShiroSecurity security = new ShiroSecurity();

    @Before
    public void clientRealm() throws Exception {
        // A new CookieManager empties the store that HttpURLConnection, under the default
        // RestTemplate, takes its cookies from, so the test starts without any server session an
        // earlier test opened.
        CookieHandler.setDefault(new CookieManager());
        WebServiceClientRealm realm = new WebServiceClientRealm();
        realm.setRestTemplate(new RestTemplate());
        realm.setAuthenticationWebServiceURL(WebAppServer.url() + "/service/authc");
        realm.setAuthorizationWebServiceURL(WebAppServer.url() + "/service/authz");
        LunaWebSecurityManager manager = new LunaWebSecurityManager();
        manager.setRealm(realm);
        SecurityUtils.setSecurityManager(manager);
        // SecurityUtils.getSubject binds the subject it builds to the thread, so unbinding here
        // makes the next call build a subject from the manager just installed.
        ThreadContext.unbindSubject();
    }

    @Test
    public void clientRealmGetsEachUsersOwnRolesAndTheRefusalMessage() {
        security.login("127.0.0.1", "admin", "admin");
        CredentialsAuthorizationInfo info = DebugTool.getCredentialsAuthorizationInfo(SecurityUtils.getSubject());
        // Admin is expected to hold both roles and credentials id 1, while the user login below
        // gets only User and report:read.
        assertEquals(new HashSet<String>(Arrays.asList("Admin", "User")), info.getRoles());
        assertEquals(1, info.getCredentialsId());

        security.login("127.0.0.1", "user", "user");
        info = DebugTool.getCredentialsAuthorizationInfo(SecurityUtils.getSubject());
        assertEquals(new HashSet<String>(Arrays.asList("User")), info.getRoles());
        assertEquals(new HashSet<String>(Arrays.asList("report:read")), info.getStringPermissions());

        // two users of one client application share its cookies: each still gets only its own grants
        security.login("127.0.0.1", "user", "user");
        Subject user = SecurityUtils.getSubject();
        // Unbinding lets the admin login build a second subject while user keeps the first. Both
        // send the same cookies, so this check shows that user's roles are not taken from whatever
        // that shared session logged in last.
        ThreadContext.unbindSubject();
        security.login("127.0.0.1", "admin", "admin");
        assertFalse(user.hasRole("Admin"));

        try {
            security.login("127.0.0.1", "user", "wrong");
            fail("a wrong password must be refused");
        } catch (AuthenticationException ex) {
            // The refusal text from the server arrives as the cause of the
            // AuthenticationException, not as its own message.
            assertEquals("password provided did not match password found in the data source.", ex.getCause().getMessage());
        }
    }

    @Test
    public void debugToolPrintsTheGrantsAndFindsTheUser() {
        security.login("127.0.0.1", "admin", "admin");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is captured in memory, and the finally block puts the real System.out back even
        // if the dump throws.
        System.setOut(new PrintStream(printed, true));
        try {
            DebugTool.dumpRolePermissions(SecurityUtils.getSubject());
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("role: Admin"));
        assertTrue(printed.toString().contains("permission: admin:*"));

        assertEquals(2, DebugTool.getLunaUser("127.0.0.1", "user", "user").getCredentialsId());
        // For a wrong password getLunaUser answers null rather than throwing.
        assertNull(DebugTool.getLunaUser("127.0.0.1", "user", "wrong"));
    }
}
