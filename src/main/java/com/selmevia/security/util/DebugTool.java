/*
 * Gathers roles, permissions and the authenticated user from the current Shiro security manager
 * for debugging. Each method casts the manager from SecurityUtils to LunaWebSecurityManager, so
 * any other manager type raises ClassCastException. getAllRolesAndPermissions merges grants from
 * every realm that implements LunaRealm, and dumpRolePermissions prints that merged result to
 * standard output. getCredentialsAuthorizationInfo asks only the first such realm, and getLunaUser
 * authenticates a token through the manager to reach the User behind it.
 */
package com.selmevia.security.util;

import com.selmevia.insight.core.domain.Authenticable;
import com.selmevia.insight.core.domain.User;
import com.selmevia.security.CredentialsAuthenticationInfo;
import com.selmevia.security.CredentialsAuthorizationInfo;
import com.selmevia.security.IpAddressUsernamePasswordToken;
import com.selmevia.security.mgt.LunaWebSecurityManager;
import com.selmevia.security.realm.LunaRealm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.IncorrectCredentialsException;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.realm.Realm;
import org.apache.shiro.subject.Subject;

public class DebugTool {
    
    public static void dumpRolePermissions(Subject subject) {
        // Index 0 holds the roles and index 1 the permissions, matching the order in which
        // getAllRolesAndPermissions adds them.
        List<Collection<String>> allRolesPermissions = getAllRolesAndPermissions(subject);
        Collection<String> allRoles = allRolesPermissions.get(0);
        Collection<String> allPermissions = allRolesPermissions.get(1);

        for (String r : allRoles) {
            System.out.println("role: " + r);
        }

        for (String p : allPermissions) {
            System.out.println("permission: " + p);
        }
    }

    public static CredentialsAuthorizationInfo getCredentialsAuthorizationInfo(Subject subject) {
        LunaWebSecurityManager manager = (LunaWebSecurityManager)SecurityUtils.getSecurityManager();       
        CredentialsAuthorizationInfo authzInfo = null;
        Collection<Realm> realms = manager.getRealms();
        for (Realm r : realms) {
            if (r instanceof LunaRealm) {
                // The loop breaks after the first LunaRealm, so later realms are ignored; the cast
                // assumes that realm returns CredentialsAuthorizationInfo, and the result stays
                // null when no realm implements LunaRealm.
                authzInfo = (CredentialsAuthorizationInfo)((LunaRealm)r).getAuthorizationInfo(subject.getPrincipals());
                break;
            }
        }
        return authzInfo;
    }
    
    public static List<Collection<String>> getAllRolesAndPermissions(Subject subject) {

        // HashSets merge duplicates across realms, so a role granted by two realms appears once,
        // in no defined order.
        Collection<String> allRoles = new HashSet<String>();
        Collection<String> allPermissions = new HashSet<String>();
        // Both collections are added before any realm is read, so callers always get a two-element
        // list, with empty collections when no realm contributes.
        List<Collection<String>> allRolesPermissions = new ArrayList<Collection<String>>();
        allRolesPermissions.add(allRoles);
        allRolesPermissions.add(allPermissions);

        LunaWebSecurityManager manager = (LunaWebSecurityManager) SecurityUtils.getSecurityManager();

        Collection<Realm> realms = manager.getRealms();
        AuthorizationInfo authzInfo = null;
        for (Realm r : realms) {
            if (r instanceof LunaRealm) {
                LunaRealm lr = (LunaRealm) r;
                authzInfo = lr.getAuthorizationInfo(subject.getPrincipals());
                // A realm returning null info is skipped rather than failing the whole merge.
                if (authzInfo != null) {
                    Collection<String> roles = authzInfo.getRoles();
                    Collection<String> permissions = authzInfo.getStringPermissions();

                    if (roles != null && roles.size() > 0) {
                        allRoles.addAll(roles);
                    }

                    if (permissions != null && permissions.size() > 0) {
                        allPermissions.addAll(permissions);
                    }
                }
            }

        }

        return allRolesPermissions;
    }
    
    public static User getLunaUser(String ipAddress, String username, String password) {

        User user = null;
        IpAddressUsernamePasswordToken token = new IpAddressUsernamePasswordToken(username, password);
        // WebServiceRealm reads the IP address from this token when authenticating, so it must be
        // set before the manager is called.
        token.setIpAddress(ipAddress);

        // Every failure, including unknown account or wrong password, is printed and swallowed, so
        // a null result means either failure or an Authenticable that is not a User.
        try {
            LunaWebSecurityManager manager = (LunaWebSecurityManager) SecurityUtils.getSecurityManager();
            CredentialsAuthenticationInfo authc = manager.getCredentialsAuthenticationInfo(token);
            Authenticable authenticable = authc.getAuthenticable();
            if (authenticable != null && authenticable instanceof User) {
                user = (User) authenticable;
            }
        } catch (UnknownAccountException ex) {
            ex.printStackTrace();
        } catch (IncorrectCredentialsException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return user;
    }
}
