package com.selmevia.security;

import com.selmevia.insight.core.domain.Authenticable;

import org.apache.shiro.authc.SimpleAuthenticationInfo;

/**
 * Authentication info whose principals are a CredentialsPrincipalCollection, and which keeps
 * the authenticable that the back end returned.
 */
public class CredentialsAuthenticationInfo extends SimpleAuthenticationInfo {
	private static final long serialVersionUID = 1L;

	protected Authenticable authenticable = null;

	public CredentialsAuthenticationInfo(String username, char[] password, String realmName, int credentialsId) {
		// Set directly: SimpleAuthenticationInfo's constructors would copy the collection
		// into a plain SimplePrincipalCollection.
		this.principals = new CredentialsPrincipalCollection(username, realmName, credentialsId);
		this.credentials = password;
	}

	public Authenticable getAuthenticable() {
		return authenticable;
	}

	public void setAuthenticable(Authenticable authenticable) {
		this.authenticable = authenticable;
	}
}
