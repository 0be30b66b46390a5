/*
 * Carries the outcome of one login attempt as the XML element "authentication": the username
 * tried, whether it succeeded, a message on failure and the logged-in user. ShiroSecurity fills it
 * on the server side, and WebServiceClientRealm reads it from the authentication service's reply.
 */
package com.selmevia.security;

import com.selmevia.insight.core.domain.User;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="authentication")
public class LunaAuthenticationInfo {
    protected String username = null;
    /**
     * Stays false unless a login completes, and the client realm rejects the attempt when it reads
     * false.
     */
    protected boolean authenticated = false;
    protected String message = null;
    protected User user = null;
    
    @XmlElement(name="username")
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
    

}
