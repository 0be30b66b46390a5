/*
 * A plain bean with three string properties, each null until set. JAXB binds it to the root
 * element lunaToken through its public getter and setter pairs, so the child elements are
 * username, password and ipAddress, and the protected fields are not bound directly.
 */
package com.selmevia.security;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Credentials submitted through the login form or, as XML, to the authentication service.
 */
@XmlRootElement(name="lunaToken")
public class LunaToken {
	protected String username = null;
	protected String password = null;
	protected String ipAddress = null;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
}
