package com.selmevia.security.server.realm;

import com.selmevia.insight.core.domain.Authenticable;
import com.selmevia.insight.core.domain.User;
import com.selmevia.insight.core.domain.logic.InsightFacade;
import com.selmevia.security.CredentialsAuthenticationInfo;
import com.selmevia.security.CredentialsAuthorizationInfo;
import com.selmevia.security.CredentialsPrincipalCollection;
import com.selmevia.security.IpAddressUsernamePasswordToken;
import com.selmevia.security.realm.LunaRealm;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AccountException;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authz.AuthorizationException;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.JdbcUtils;

public class WebServiceRealm extends LunaJdbcRealm implements LunaRealm {

    /*--------------------------------------------
    |    I N S T A N C E   V A R I A B L E S    |
    ============================================*/

    protected final Log logger = LogFactory.getLog(getClass());
    
    /** Luna Insight back end service */
    protected InsightFacade insight;

    /*--------------------------------------------
    |  A C C E S S O R S / M O D I F I E R S    |
    ============================================*/
    
    /**
     * Override to gather authentication info by authenticating the token
     * against the Insight back end service.
     * 
     *  @see LunaJdbcRealm.doGetAuthenticationInfo(AuthenticationToken)
     */
    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) throws AuthenticationException {

        // Code similar to the super except for the hydration of the lunaUser credentials
        IpAddressUsernamePasswordToken upToken = (IpAddressUsernamePasswordToken) token;

        logger.debug("User IP Address = " + upToken.getIpAddress() + ", Username = " + upToken.getUsername());

        Authenticable authenticable = this.insight.authenticate(upToken.getIpAddress(), upToken.getUsername(), new String(upToken.getPassword()));
        
        int lunaCredentialsId = 0;
        
        // If there is a User instance, then retrieve it's Credentials.id.
        // Otherwise this is a Client instance and the Credentials.id will be 0.
        if (authenticable != null && (authenticable instanceof User)) {
            lunaCredentialsId = ((User)authenticable).getCredentialsId();
        } 
        
        // Load the AuthenticationInfo with the Credential id from using Insight authentication.
        CredentialsAuthenticationInfo authenticationInfo = new CredentialsAuthenticationInfo(upToken.getUsername(), upToken.getPassword(), this.getName(), lunaCredentialsId);

        // Put the Insight Authenticated user/client with the AuthenticationInfo.
        authenticationInfo.setAuthenticable(authenticable);
        
        return authenticationInfo;
    }
    
    /**
     * Override to query authorization info using the credentialsId 
     * that is carried by the CredentialsPrincipalCollection.
     * 
     *  @see JdbcRealm.doGetAuthorizationInfo(PrincipalCollection)
     */
    @Override
    protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {

        Subject subject = SecurityUtils.getSubject();
        
        if (principals == null) {
            throw new AuthorizationException("PrincipalCollection method argument cannot be null.");
        }

        CredentialsPrincipalCollection cPrincipals = (CredentialsPrincipalCollection)principals;
        
        String username = (String) getAvailablePrincipal(cPrincipals);
        if (username == null) {
            throw new AccountException("Username cannot be null.");
        }
                
        logger.debug("username = " + username + ", authenticated = " + subject.isAuthenticated() + ", credentialsId = " + cPrincipals.getCredentialsId());
        
        Connection conn = null;
        Set<String> roleNames = new LinkedHashSet<String>();
        Set<String> permissions = new LinkedHashSet<String>();

        /* execute the JDBC queries in one connection */
        try {
            conn = dataSource.getConnection();

            // Retrieve roles and permissions from database
            roleNames = this.getRoleNamesForCredentials(conn, cPrincipals.getCredentialsId());
            if (permissionsLookupEnabled) {
                permissions = getPermissions(conn, username, roleNames);
            }

        } catch (SQLException e) {
            final String message = "There was a SQL error while authorizing user [" + username + "]";
            if (logger.isErrorEnabled()) {
                logger.error(message, e);
            }

            // Rethrow any SQL errors as an authorization exception
            throw new AuthorizationException(message, e);
        } finally {
            JdbcUtils.closeConnection(conn);
        }

        // Create the authorization info from the retrieved roles and permissions
        CredentialsAuthorizationInfo info = new CredentialsAuthorizationInfo(roleNames);
        info.setStringPermissions(permissions);
        info.setCredentialsId(cPrincipals.getCredentialsId());

        return info;
    }
        
    /**
     * {@inheritDoc}
     */
    @Override
    public AuthorizationInfo getAuthorizationInfo(PrincipalCollection principals) {
        return super.getAuthorizationInfo(principals);
    }
    
    public void setInsight(InsightFacade insight) {
        this.insight = insight;
    }
}
