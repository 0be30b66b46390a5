/*
 * Extends Shiro's web security manager with a lookup that authenticates a token against the first
 * configured realm implementing LunaRealm. It returns that realm's result cast to
 * CredentialsAuthenticationInfo.
 */
package com.selmevia.security.mgt;

import com.selmevia.security.CredentialsAuthenticationInfo;
import com.selmevia.security.realm.LunaRealm;

import java.util.Collection;

import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.realm.Realm;
import org.apache.shiro.web.mgt.DefaultWebSecurityManager;

public class LunaWebSecurityManager extends DefaultWebSecurityManager{

	public CredentialsAuthenticationInfo getCredentialsAuthenticationInfo(UsernamePasswordToken token) {
		CredentialsAuthenticationInfo authcInfo = null;
		Collection<Realm> realms = getRealms();
		
		for(Realm r : realms) {
			if(r instanceof LunaRealm) {
				authcInfo = (CredentialsAuthenticationInfo) ((LunaRealm)r).getAuthenticationInfo(token);
				break;
			}
		}
		
		// Reached when no LunaRealm is configured or when the first one returned null; realms
		// after the first LunaRealm are never consulted.
		if(authcInfo == null){
			throw new RuntimeException("Could not obtain authentication info. Check the configuration.");
		}
		
		return authcInfo;
	}
}
