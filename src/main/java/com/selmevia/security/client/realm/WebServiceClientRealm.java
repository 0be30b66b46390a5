/*
 * Implements a Shiro realm that checks credentials and looks up roles by calling remote HTTP
 * services through a RestTemplate instead of reading a local store. Authentication posts the
 * token's username, password and IP address as an XML document to the authentication URL, and
 * turns a positive reply into a CredentialsAuthenticationInfo. Authorization sends the primary
 * principal as a username query parameter to the authorization URL. setRestTemplate must be called
 * before either lookup, because the template starts out null. The setters can replace both URLs.
 */
package com.selmevia.security.client.realm;

import com.selmevia.insight.core.domain.Authenticable;
import com.selmevia.insight.core.domain.User;
import com.selmevia.security.CredentialsAuthenticationInfo;
import com.selmevia.security.CredentialsAuthorizationInfo;
import com.selmevia.security.IpAddressUsernamePasswordToken;
import com.selmevia.security.LunaAuthenticationInfo;
import com.selmevia.security.LunaAuthorizationInfo;
import com.selmevia.security.realm.LunaRealm;

import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.shiro.authc.AccountException;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.credential.CredentialsMatcher;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.cache.CacheManager;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.springframework.http.HttpEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * This realm is to be used for web service client. It passes authentication
 * and authorization requests on to remote web services.
 *
 */
public class WebServiceClientRealm extends AuthorizingRealm implements LunaRealm {
	protected final Log logger = LogFactory.getLog(this.getClass());
	
	protected RestTemplate restTemplate = null;
	/**
	 * Default endpoint on the local host, replaced by setAuthenticationWebServiceURL.
	 */
	protected String authenticationWebServiceURL = "http://localhost:8080/luna/security/service/authc";
	protected String authorizationWebServiceURL = "http://localhost:8080/luna/security/service/authz";
	
	public WebServiceClientRealm() {
		super();
	}
	
	public WebServiceClientRealm(CacheManager cacheManager) {
		super(cacheManager);
	}
	
	public WebServiceClientRealm(CredentialsMatcher matcher) {
		super(matcher);
	}
	
	public WebServiceClientRealm(CacheManager cacheManager, CredentialsMatcher authenticationCredentialMatcher) {
		super(cacheManager, authenticationCredentialMatcher);
	}
	
	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	@Override
	protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
		Object principal = principals.getPrimaryPrincipal();
		
		// RestTemplate fills the {username} placeholder from the principal during URI template
		// expansion and encodes it there, so a username containing spaces or "&" reaches the
		// service as one parameter.
		LunaAuthorizationInfo lunaAuthz = restTemplate.getForObject(
				authorizationWebServiceURL + "?username={username}", LunaAuthorizationInfo.class, principal);
		
		logger.debug("user: " + principal);
		
		Set<String> roleNames = null;
        Set<String> permissions = null;
        
        // A null reply, or one with authenticated set to false, leaves both sets null, and they
        // are passed on to the info object as they are.
        if(lunaAuthz != null && lunaAuthz.isAuthenticated())
        {
        	roleNames = lunaAuthz.getRoles();
            permissions = lunaAuthz.getPermissions();
        }

        CredentialsAuthorizationInfo info = new CredentialsAuthorizationInfo(roleNames);
        info.setStringPermissions(permissions);
        // Falls back to 0 when the service returned no body.
        info.setCredentialsId(lunaAuthz != null ? lunaAuthz.getCredentialsId() : 0);
        return info;
	}

	@Override
	protected AuthenticationInfo doGetAuthenticationInfo(
			AuthenticationToken token) throws AuthenticationException {

    	// The cast assumes callers pass an IpAddressUsernamePasswordToken; any other token type
    	// raises a ClassCastException before any request is made.
    	IpAddressUsernamePasswordToken upToken = (IpAddressUsernamePasswordToken) token;
        String ipAddress = upToken.getIpAddress();
        String username  = upToken.getUsername();
        // The char array is copied into a String only to build the XML body; the original array is
        // what buildAuthenticationInfo receives.
        String password  = new String(upToken.getPassword());
        
        if(username == null)
        {
            throw new AccountException("Null usernames are not allowed by this realm.");
        }
        
        // Every value goes through escapeXml before it is concatenated. A null ipAddress comes
        // back from escapeXml as null, and string concatenation then writes the text "null" into
        // the element.
        HttpEntity<String> entity = new HttpEntity<String>(
        		"<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><lunaToken><password>" 
        				+ escapeXml(password) + "</password><username>" + escapeXml(username) + "</username><ipAddress>" + escapeXml(ipAddress) +"</ipAddress></lunaToken>");
        
        ResponseEntity<LunaAuthenticationInfo> response = restTemplate.postForEntity(
				authenticationWebServiceURL, entity, LunaAuthenticationInfo.class);
		
		LunaAuthenticationInfo lunaAuthc = response.getBody();    
		
		logger.debug("lunaAuth = " + lunaAuthc.isAuthenticated());
		
		AuthenticationInfo info = null;
		// Only a reply with authenticated set to true yields an AuthenticationInfo. Otherwise the
		// server's message is wrapped as the cause of the AuthenticationException, so Shiro
		// callers can still reach it.
		if(lunaAuthc.isAuthenticated()) {
			info = buildAuthenticationInfo(username, upToken.getPassword(), lunaAuthc.getUser());
		} else {
			throw new AuthenticationException("LDAP authentication failed.", new Exception(lunaAuthc.getMessage()));
		}
		 
	     
	     return info;
	}
	
	// escapes markup characters so token values cannot alter the request XML
	private static String escapeXml(String value) {
		if(value == null) {
			return null;
		}
		// The & replacement must come first, or the ampersands of the new entities would be
		// escaped again. For example "a<b" becomes "a&lt;b", not "a&amp;lt;b".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	/**
	 * Takes the credentials id from au only when au is a User; a null or any other Authenticable
	 * gives 0. The realm's own getName() result is stored together with the username, the password
	 * and that id.
	 */
	protected AuthenticationInfo buildAuthenticationInfo(String username, char[] password, Authenticable au) {
		int lunaCredentialsId = 0;
		if(au != null && au instanceof User) {
			lunaCredentialsId = ((User)au).getCredentialsId();
		}
		
		CredentialsAuthenticationInfo authenticationInfo = new CredentialsAuthenticationInfo(username, password, getName(), lunaCredentialsId);
		authenticationInfo.setAuthenticable(au);
		return authenticationInfo;
	}
	
	@Override
	public AuthorizationInfo getAuthorizationInfo(PrincipalCollection principals) {
		// Calls the lookup directly instead of going through the base class's cached path, so each
		// call queries the authorization service.
		return doGetAuthorizationInfo(principals);
	}

	public void setAuthenticationWebServiceURL(String authcURL) {
		this.authenticationWebServiceURL = authcURL;
	}

	public void setAuthorizationWebServiceURL(String authzURL) {
		this.authorizationWebServiceURL = authzURL;
	}
}
