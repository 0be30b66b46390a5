/*
 * Carries a user's roles, permissions and credentials id as the XML element "authorization", which
 * WebServiceClientRealm reads from the authorization service. The client uses the roles and
 * permissions only when authenticated is true, but it copies credentialsId whatever the flag says.
 */
package com.selmevia.security;

import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="authorization")
public class LunaAuthorizationInfo {
	protected boolean authenticated = false;
	protected Set<String> roles = null;
	protected Set<String> permissions = null;
	/**
	 * Zero is also the value the client realm uses when the service returns no body.
	 */
	protected int credentialsId = 0;
	
	@XmlElement(name="authenticated")
	public boolean isAuthenticated() {
		return authenticated;
	}
	
	public void setAuthenticated(boolean authenticated) {
		this.authenticated = authenticated;
	}
	
	@XmlElement(name="roles")
	public Set<String> getRoles() {
		return roles;
	}
	
	public void setRoles(Set<String> roles) {
		this.roles = roles;
	}
	
	@XmlElement(name="permissions")
	public Set<String> getPermissions() {
		return permissions;
	}
	
	public void setPermissions(Set<String> permissions) {
		this.permissions = permissions;
	}

	public void setCredentialsId(int id) {
		this.credentialsId = id;
	}
	
	public int getCredentialsId() {
		return this.credentialsId;
	}
}
