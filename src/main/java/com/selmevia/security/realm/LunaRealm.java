/*
 * Declares the two realm lookups that outside code, such as LunaWebSecurityManager, calls directly
 * to fetch authentication or authorization data outside Shiro's normal login flow.
 */
package com.selmevia.security.realm;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.subject.PrincipalCollection;

public interface LunaRealm {
	public AuthorizationInfo getAuthorizationInfo(PrincipalCollection principals);
	public AuthenticationInfo getAuthenticationInfo(AuthenticationToken token) throws AuthenticationException;
}
