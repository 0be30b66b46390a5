package com.selmevia.security.server.realm;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.realm.jdbc.JdbcRealm;
import org.apache.shiro.util.JdbcUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extended Shiro JdbcRealm that includes queries for the luna specific 
 * authentication and authorization.
 *
 */
public class LunaJdbcRealm extends JdbcRealm {

    /*--------------------------------------------
    |             C O N S T A N T S             |
    ============================================*/
    
    private static final Logger log = LoggerFactory.getLogger(JdbcRealm.class);

    /*--------------------------------------------
    |    I N S T A N C E   V A R I A B L E S    |
    ============================================*/
    
    protected String credentialsRolesQuery = null;

    /*--------------------------------------------
    |         C O N S T R U C T O R S           |
    ============================================*/

    /**
     * LunaJdbcRealm constructor that sets the credentials role and permission
     * queries and enables the permissions lookup.
     */
    public LunaJdbcRealm() {
        // for our '?' parameter
        this.credentialsRolesQuery = "select cr.ROLENAME as rolename from CREDENTIALROLES as cr "
                                         + " inner join CREDENTIALS as c on cr.CREDENTIALSID = c.ID where cr.CREDENTIALSID = ?";
        this.permissionsQuery = "select PERMISSION from ROLESPERMISSIONS where ROLENAME = ?";
        this.setPermissionsLookupEnabled(true);
    }

    /*--------------------------------------------
    |  A C C E S S O R S / M O D I F I E R S    |
    ============================================*/
    
    /**
     * Delegates to the JdbcRealm authentication.
     * 
     *  @see JdbcRealm.doGetAuthenticationInfo(AuthenticationToken)
     */
    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) throws AuthenticationException {
        return super.doGetAuthenticationInfo(token);
    }
    
    /**
     * Return role names for which id matches the specified credentialsId argument.
     */
    protected Set<String> getRoleNamesForCredentials(Connection conn, int lunaCredentialsId) throws SQLException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        Set<String> roleNames = new LinkedHashSet<String>();
        try {
            ps = conn.prepareStatement(credentialsRolesQuery);
            ps.setInt(1, lunaCredentialsId);

            rs = ps.executeQuery();

            // Iterate over results if there are any
            while (rs.next()) {
                String roleName = rs.getString(1);
                if (roleName != null) {
                    roleNames.add(roleName);
                } else {
                    if (log.isWarnEnabled()) {
                        log.warn("Null role name found while retrieving role names for credentialsId ["
                                + lunaCredentialsId + "]");
                    }
                }
            }
        } finally {
            JdbcUtils.closeResultSet(rs);
            JdbcUtils.closeStatement(ps);
        }
        return roleNames;
    }    
}
