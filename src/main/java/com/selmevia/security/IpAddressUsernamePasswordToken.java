package com.selmevia.security;

import org.apache.shiro.authc.UsernamePasswordToken;

/**
 * A username and password token that also carries the ip address the
 * credentials were submitted from.
 */
public class IpAddressUsernamePasswordToken extends UsernamePasswordToken {
	private static final long serialVersionUID = 1L;

	protected String ipAddress = null;

	public IpAddressUsernamePasswordToken(String username, String password) {
		super(username, password);
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
}
