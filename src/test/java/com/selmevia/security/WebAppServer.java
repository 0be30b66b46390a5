package com.selmevia.security;

import java.net.InetSocketAddress;

import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts src/main/webapp, with its web.xml and Spring XML, once per test run on a free loopback port.
 */
public class WebAppServer {
    private static String url = null;

    /**
     * @return the URL of the DispatcherServlet, http://localhost:PORT/luna/security
     */
    public static synchronized String url() throws Exception {
        if (url == null) {
            Server server = new Server(new InetSocketAddress("localhost", 0));
            WebAppContext context = new WebAppContext("src/main/webapp", "/luna");
            context.setParentLoaderPriority(true);
            context.addBean(new ServletContextHandler.Initializer(context, new JettyJasperInitializer()), true);
            server.setHandler(context);
            server.start();
            url = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/luna/security";
        }
        return url;
    }
}
