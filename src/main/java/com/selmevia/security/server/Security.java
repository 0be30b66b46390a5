/*
 * Declares server-side login and logout: webServiceLogin reports the outcome as a
 * LunaAuthenticationInfo, while login throws AuthenticationException on failure.
 */
package com.selmevia.security.server;

import com.selmevia.security.LunaAuthenticationInfo;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.authc.AuthenticationException;

public interface Security {
	
	public LunaAuthenticationInfo webServiceLogin(String ipAddress, String username, String password);
	
	public void login(String ipAddress, String username, String password) throws AuthenticationException;
	
	public void logout(HttpServletRequest request);

}
