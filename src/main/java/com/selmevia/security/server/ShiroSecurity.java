/*
 * Logs the current thread's Shiro subject in and out, building an IpAddressUsernamePasswordToken
 * from the caller's IP address, username and password. webServiceLogin catches failures and turns
 * them into a LunaAuthenticationInfo for the web service reply. It looks up the user through the
 * first WebServiceRealm and gathers roles and permissions from every WebServiceRealm. Both login
 * paths need SecurityUtils to have a security manager bound, and webServiceLogin also needs that
 * manager to be a DefaultWebSecurityManager.
 */
package com.selmevia.security.server;

import com.selmevia.insight.core.domain.Authenticable;
import com.selmevia.insight.core.domain.User;
import com.selmevia.security.CredentialsAuthenticationInfo;
import com.selmevia.security.IpAddressUsernamePasswordToken;
import com.selmevia.security.LunaAuthenticationInfo;
import com.selmevia.security.server.realm.WebServiceRealm;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.IncorrectCredentialsException;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.realm.Realm;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.mgt.DefaultWebSecurityManager;

public class ShiroSecurity implements Security {
protected final Log logger = LogFactory.getLog(this.getClass());
	
	public void login(String ipAddress, String username, String password) throws AuthenticationException {
        IpAddressUsernamePasswordToken token = new IpAddressUsernamePasswordToken(username, password);
        token.setIpAddress(ipAddress);
        
        login(token);
	}
	
	public LunaAuthenticationInfo webServiceLogin(String ipAddress, String username, String password) {
		LunaAuthenticationInfo authenticationInfo = new LunaAuthenticationInfo();
		authenticationInfo.setUsername(username);
		
		IpAddressUsernamePasswordToken token = new IpAddressUsernamePasswordToken(username, password);
        token.setIpAddress(ipAddress);
		// authenticated is set only after subject.login returns, so any exception leaves it false
		// and records a message instead.
		try {
		    login(token);
		    Subject subject = SecurityUtils.getSubject();
		    authenticationInfo.setAuthenticated(true);
		    
		    DefaultWebSecurityManager manager = (DefaultWebSecurityManager)SecurityUtils.getSecurityManager();
		    
		    // Authenticates the token a second time, directly against the first WebServiceRealm,
		    // to reach its CredentialsAuthenticationInfo and the Authenticable it carries; this
		    // has to happen before the finally block clears the token.
		    CredentialsAuthenticationInfo caInfo = getCredentialsAuthenticationInfo(token, manager);
	        
	        Authenticable authenticable = caInfo.getAuthenticable();
	        
	        if(authenticable != null) {
	            // The cast assumes the Authenticable is a User; any other type throws a
	            // ClassCastException, and its message ends up in the reply.
	            authenticationInfo.setUser((User)authenticable);
	        }
	        
	        Set<String> allRoles = new HashSet<String>();
	        Set<String> allPermissions = new HashSet<String>();
	        
	        //iterate over all of the WebServiceRealms and get roles and permissions for each of them
	        Collection<Realm> realms = manager.getRealms();
	        // Non-WebServiceRealm realms are skipped, and a role or permission granted by several
	        // realms appears once in the HashSets.
	        for(Realm r : realms) {
	        	if(r instanceof WebServiceRealm) {
	        		AuthorizationInfo authzInfo = ((WebServiceRealm) r).getAuthorizationInfo(subject.getPrincipals());
	        		
	        		Collection<String> roles = authzInfo.getRoles();
	        		allRoles.addAll(roles);
	        		
	        		Collection<String> permissions = authzInfo.getStringPermissions();
	        		allPermissions.addAll(permissions);
	        	}
	        }
		} catch(UnknownAccountException ex) {
			logger.debug("username provided was not found. username = " + username );
			authenticationInfo.setMessage("username provided was not found.");
		} catch(IncorrectCredentialsException ex) {
			logger.debug("password provided did not match password found in database" +
	        		"for the username provided");
			authenticationInfo.setMessage("password provided did not match password found in the data source.");
		} catch(Exception ex) {
			// Any other failure reports the exception's own message, which can be null.
			authenticationInfo.setMessage(ex.getMessage());
		}finally {
	        // Wipes the token's credentials whether the login succeeded or failed.
	        token.clear();
	     }
		
		return authenticationInfo;
	}
	
	protected void login(IpAddressUsernamePasswordToken token) throws AuthenticationException {
		Subject subject = SecurityUtils.getSubject();
		// With no subject available, nothing is attempted and the method returns without throwing.
		if(subject != null) {
			subject.login(token);
			logger.debug("logged in: username = " + subject.getPrincipal());
		}
	}
	
	public void logout(HttpServletRequest request) {
		Subject subject = SecurityUtils.getSubject();
		if(subject != null) {
			subject.logout();
		}
		
		// Passing false avoids creating a new session only to invalidate it.
		HttpSession session = request.getSession(false);
        if(session!= null)
        {
        	session.invalidate();
        }
	}
	
	/**
	 * Returns null when no WebServiceRealm is configured; only the first one found is asked.
	 */
	public CredentialsAuthenticationInfo getCredentialsAuthenticationInfo(UsernamePasswordToken token, DefaultWebSecurityManager securityManager) {
		CredentialsAuthenticationInfo authcInfo = null;
		Collection<Realm> realms = securityManager.getRealms();
		
		for(Realm r : realms) {
			if(r instanceof WebServiceRealm) {
				authcInfo = (CredentialsAuthenticationInfo) ((WebServiceRealm) r).getAuthenticationInfo(token);
				break;
			}
		}
		
		return authcInfo;
	}
}
