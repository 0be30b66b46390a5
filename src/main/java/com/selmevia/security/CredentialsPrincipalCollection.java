package com.selmevia.security;

import org.apache.shiro.subject.SimplePrincipalCollection;

/**
 * Principals of one realm that also carry the credentials id the realm authenticated.
 */
public class CredentialsPrincipalCollection extends SimplePrincipalCollection {
	private static final long serialVersionUID = 1L;

	protected int credentialsId = 0;

	public CredentialsPrincipalCollection(Object principal, String realmName, int credentialsId) {
		super(principal, realmName);
		this.credentialsId = credentialsId;
	}

	public int getCredentialsId() {
		return credentialsId;
	}
}
