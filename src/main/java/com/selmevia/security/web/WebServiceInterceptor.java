package com.selmevia.security.web;

import com.selmevia.security.server.Security;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.WebContentInterceptor;

/**
 * The WebServiceInterceptor will log out the subject automatically after
 * the web service controller has returned a response.
 * 
 */
public class WebServiceInterceptor extends WebContentInterceptor {

    /*--------------------------------------------
    |    I N S T A N C E   V A R I A B L E S    |
    ============================================*/

    protected final Log logger = LogFactory.getLog(getClass());
    
    protected Security security = null;

    /*--------------------------------------------
    |  A C C E S S O R S / M O D I F I E R S    |
    ============================================*/
    
    public void setSecurity(Security sc) {
        this.security = sc;
    }
    
    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView) {
        security.logout(request);
        
        logger.debug("logged out with " + this.toString());
    }

    
    @Override
    public String toString() {
        return "WebServiceInterceptor";
    }
}
