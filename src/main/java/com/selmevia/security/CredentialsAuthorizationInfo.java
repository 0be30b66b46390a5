package com.selmevia.security;

import java.util.Set;

import org.apache.shiro.authz.SimpleAuthorizationInfo;

/**
 * Authorization info that also carries the credentials id its roles were found for.
 */
public class CredentialsAuthorizationInfo extends SimpleAuthorizationInfo {
	private static final long serialVersionUID = 1L;

	protected int credentialsId = 0;

	public CredentialsAuthorizationInfo(Set<String> roles) {
		super(roles);
	}

	public int getCredentialsId() {
		return credentialsId;
	}

	public void setCredentialsId(int credentialsId) {
		this.credentialsId = credentialsId;
	}
}
