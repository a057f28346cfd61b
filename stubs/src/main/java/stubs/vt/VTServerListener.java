/*
 * Part of the STAND-IN for the product's VT server (see VTServer). In the product
 * the VT server and the broker are one web application; for mvn jetty:run only,
 * this listener (named by stubs/src/main/webapp-override/web.xml, not by the
 * product's WEB-INF/web.xml) starts the stand-in in the web application's JVM, so
 * that it and the broker share Broker.getInstance().
 */
package stubs.vt;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Starts the VT server stand-in with the web application and stops it with it.
 * Context parameters: vtserver.settings (the settings file of VTServer),
 * vtserver.port (its port, instead of the one of the settings).
 */
public class VTServerListener implements ServletContextListener {

    private VTServer server;

    public void contextInitialized(ServletContextEvent e) {
        ServletContext c = e.getServletContext();
        Properties settings;
        try {
            settings = VTServer.load(c.getInitParameter("vtserver.settings"));
            settings.setProperty("port", c.getInitParameter("vtserver.port"));
            server = new VTServer(settings);
        } catch (IOException ex) {
            throw new IllegalStateException("cannot start the VT server stand-in: " + ex);
        }
        server.start();
        c.log("VT server stand-in at http://localhost:" + server.getPort() + settings.getProperty("context") + "/com");
    }

    public void contextDestroyed(ServletContextEvent e) {
        if (server != null)
            server.stop();
    }
}
