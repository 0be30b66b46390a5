package com.selmevia.security.web;

import com.selmevia.security.LunaToken;
import com.selmevia.security.server.Security;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.IncorrectCredentialsException;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.subject.Subject;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * The LoginController is the controller that handles the display of the forms associated 
 * with logging into the website including the submission of username and password.
 * 
 */
@Controller
public class LoginController {

    /*--------------------------------------------
    |    I N S T A N C E   V A R I A B L E S    |
    ============================================*/
    
    protected final Log logger = LogFactory.getLog(getClass());

    private Security security;
    
    /*--------------------------------------------
    |  A C C E S S O R S / M O D I F I E R S    |
    ============================================*/
    
    @InitBinder
    public void setAllowedFields(WebDataBinder dataBinder) {
        dataBinder.setDisallowedFields(new String[] {"id"});
    }

    /**
     * Creates an empty security token and adds it to the Spring model 
     * before forwarding to the login form.
     */
    @RequestMapping(value="/login",method=RequestMethod.GET)
    public String setupForm(final Model model) {
        model.addAttribute("token", new LunaToken());

        return "login";
    }

    /**
     * Logs in with the submitted token and forwards to the admin menu when
     * the subject has the Admin role, otherwise back to the login form.
     */
    @RequestMapping(value="/login",method=RequestMethod.POST)
    public String processSubmit(LunaToken token, BindingResult result, final Model model) {

        String jsp = null;

        try {
            security.login(token.getIpAddress(), token.getUsername(), token.getPassword());

            Subject subject = SecurityUtils.getSubject();
            if ( !subject.hasRole("Admin") ) {
                jsp = "login";
            } else {
                // Forward to the admin menu after a successful login
                jsp = "admin/menu";
            }

        } catch ( UnknownAccountException ex ) {
            logger.info("username provided was not found. username = " + token.getUsername());
            jsp = "login";
        } catch ( IncorrectCredentialsException ex ) {
            logger.info("password provided did not match.");
            jsp = "login";
        } catch ( Exception ex ) {
            ex.printStackTrace();
            jsp = "login";
        }

        return jsp;
    }
    
    public void setSecurity(Security sc) {
        this.security = sc;
    }
}
