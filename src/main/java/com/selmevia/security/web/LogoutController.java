package com.selmevia.security.web;

import com.selmevia.security.server.Security;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * The LogoutController is the controller that logs the subject out of the website
 * and forwards to the logout view.
 * 
 */
@Controller
public class LogoutController {

    /*--------------------------------------------
    |    I N S T A N C E   V A R I A B L E S    |
    ============================================*/

    protected final Log logger = LogFactory.getLog(getClass());

    private Security security;

    /*--------------------------------------------
    |  A C C E S S O R S / M O D I F I E R S    |
    ============================================*/
    
    @RequestMapping(value="/logout",method=RequestMethod.GET)
    public String logout(final Model model, HttpServletRequest request) {
        security.logout(request);
        return "logout";
    }

    public void setSecurity(Security sc) {
        this.security = sc;
    }
}
