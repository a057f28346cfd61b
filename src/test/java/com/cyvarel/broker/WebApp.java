package com.cyvarel.broker;

import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The web application (src/main/webapp) in an embedded Jetty on a free localhost port,
 * started once for all the tests of a run.
 */
public class WebApp {

    /**
     * Set once and shared by every test in the JVM; the server is never stopped.
     */
    private static String url;

    /**
     * @return the URL of the web application, e.g. http://127.0.0.1:PORT/cyvarel
     */
    public static synchronized String url() throws Exception {
        if (url == null) {
            // Port 0 lets the system pick a free port; the real port is read back below.
            Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
            WebAppContext context = new WebAppContext("src/main/webapp", "/cyvarel");
            // Parent-first loading, so the web application and the tests share classes such as
            // Broker.
            context.setParentLoaderPriority(true);
            // A failed deployment makes start() throw instead of leaving a dead context.
            context.setThrowUnavailableOnStartupException(true);
            server.setHandler(context);
            server.start();
            url = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/cyvarel";
        }
        return url;
    }
}
