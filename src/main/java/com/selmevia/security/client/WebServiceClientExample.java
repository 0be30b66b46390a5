package com.selmevia.security.client;

import com.selmevia.insight.core.domain.User;
import com.selmevia.security.client.realm.WebServiceClientRealm;
import com.selmevia.security.mgt.LunaWebSecurityManager;
import com.selmevia.security.server.ShiroSecurity;
import com.selmevia.security.util.DebugTool;

import java.net.CookieHandler;
import java.net.CookieManager;

import org.apache.shiro.SecurityUtils;
import org.springframework.web.client.RestTemplate;

/**
 * A client application that logs a user in through the authentication and authorization
 * web services of a running server, then prints the user's grants.
 * Arguments: ipAddress username password.
 */
public class WebServiceClientExample {

    public static void main(String[] args) {
        // authz answers only for the session that authc logged in, so keep the server's cookie
        CookieHandler.setDefault(new CookieManager());

        WebServiceClientRealm realm = new WebServiceClientRealm();
        realm.setRestTemplate(new RestTemplate());
        LunaWebSecurityManager manager = new LunaWebSecurityManager();
        manager.setRealm(realm);
        SecurityUtils.setSecurityManager(manager);

        new ShiroSecurity().login(args[0], args[1], args[2]);

        DebugTool.dumpRolePermissions(SecurityUtils.getSubject());
        User user = DebugTool.getLunaUser(args[0], args[1], args[2]);
        System.out.println("credentialsId: " + (user != null ? user.getCredentialsId() : null));
    }
}
