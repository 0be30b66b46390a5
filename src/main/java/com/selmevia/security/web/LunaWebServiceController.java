package com.selmevia.security.web;

import com.selmevia.security.CredentialsAuthorizationInfo;
import com.selmevia.security.LunaAuthenticationInfo;
import com.selmevia.security.LunaAuthorizationInfo;
import com.selmevia.security.LunaToken;
import com.selmevia.security.server.Security;
import com.selmevia.security.server.realm.WebServiceRealm;

import java.io.StringReader;
import java.util.Collection;
import java.util.HashSet;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.realm.Realm;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.mgt.DefaultWebSecurityManager;
import org.springframework.oxm.jaxb.Jaxb2Marshaller;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * The LunaWebServiceController provides the authentication and authorization
 * web services.
 * 
 */
@Controller
public class LunaWebServiceController {

    /*--------------------------------------------
    |    I N S T A N C E   V A R I A B L E S    |
    ============================================*/
    
    protected final Log logger = LogFactory.getLog(getClass());

    private Jaxb2Marshaller jaxb2Marshaller = null;
    private Security security;

    /*--------------------------------------------
    |  A C C E S S O R S / M O D I F I E R S    |
    ============================================*/
    
    public void setJaxb2Marshaller(Jaxb2Marshaller marshaller) {
        this.jaxb2Marshaller = marshaller;
    }

    /**
     * For the security bean.
     * @param sc Security
     */
    public void setSecurity(Security sc) {
        this.security = sc;
    }
    
    /**
     * The jaxb2Marshaller bean will unmarshall the xml string into
     * a LunaToken.class type which is immediately processed to authenticate
     * the credentials and return the status code along with the credentialsId.
     * The credentialsId will later be used to retrieve the associated authorization 
     * credentials from the /authz web service controller.
     * 
     * @param body The xml string which is retrieved from the message body.
     * @return LunaAuthenticationInfo
     */
    @RequestMapping(value="/service/authc", method=RequestMethod.POST)
    public @ResponseBody LunaAuthenticationInfo authc(@RequestBody String body) {
        
        Source source = new StreamSource(new StringReader(body));
        LunaToken lunaToken = null;
        
        try {
            // Have jaxb marshall out the xml and transform it to the LunaToken class 
            // which will be used during the authentication service.
            lunaToken = (LunaToken)jaxb2Marshaller.unmarshal(source);
          
        } catch (Exception e) {
            e.printStackTrace();
            LunaAuthenticationInfo failedInfo = new LunaAuthenticationInfo();
            failedInfo.setMessage(e.getMessage());
            return failedInfo;
        }

        // Attempt the login with a lunaToken which at least has the credentials 
        // and ip address to submit to the authentication server.
        return this.security.webServiceLogin(lunaToken.getIpAddress(), lunaToken.getUsername(), lunaToken.getPassword());
    }
    
    /**
     * Collects the roles, permissions and credentialsId of the current subject.
     * 
     * @param username When given, the grants are answered only if the current subject is this user.
     * @return LunaAuthorizationInfo
     */
    @RequestMapping(value = "/service/authz", method = RequestMethod.GET, headers = "Accept=application/xml, application/json")
    public @ResponseBody LunaAuthorizationInfo authz(@RequestParam(value = "username", required = false) String username) {     
        
        LunaAuthorizationInfo lunaAuthorizationInfo = new LunaAuthorizationInfo();
        
        Subject subject = SecurityUtils.getSubject();
        
        logger.debug("username = " + subject.getPrincipal() + ", authenticated = " + subject.isAuthenticated());
        
        if ( !subject.isAuthenticated() || (username != null && !username.equals(subject.getPrincipal())) ) {
            return lunaAuthorizationInfo;
        }
        
        lunaAuthorizationInfo.setAuthenticated(true);

        DefaultWebSecurityManager manager = (DefaultWebSecurityManager)SecurityUtils.getSecurityManager();
        HashSet<String> allRoles = new HashSet<String>();
        HashSet<String> allPermissions = new HashSet<String>();
        Collection<Realm> realms = manager.getRealms();
        for (Realm r : realms) {
            if (r instanceof WebServiceRealm) {
                CredentialsAuthorizationInfo authzInfo = (CredentialsAuthorizationInfo)((WebServiceRealm)r).getAuthorizationInfo(subject.getPrincipals());
                Collection<String> roles = authzInfo.getRoles();
                allRoles.addAll(roles);
                Collection<String> permissions = authzInfo.getStringPermissions();
                allPermissions.addAll(permissions); 
                lunaAuthorizationInfo.setCredentialsId(authzInfo.getCredentialsId());
            }
        }

        lunaAuthorizationInfo.setPermissions(allPermissions);
        lunaAuthorizationInfo.setRoles(allRoles);
        
        return lunaAuthorizationInfo;
    }
}
