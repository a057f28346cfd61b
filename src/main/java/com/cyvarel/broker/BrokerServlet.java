/*
 * Servlet that starts the broker and answers HTTP requests. On init it configures log4j when its
 * init parameter names a file inside the webapp, then loads the broker settings as Properties and
 * builds a MemoryBroker from them. GET and POST requests are then handed to a single HttpBroker.
 * The system property cyvarel.broker.settings, when set, overrides the "settings" init parameter.
 */
package com.cyvarel.broker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.PropertyConfigurator;

/**
 * Starts the broker and serves HttpBroker at <code>&lt;context&gt;/broker</code>.
 */
public class BrokerServlet extends HttpServlet {

    private HttpBroker httpBroker = new HttpBroker();

    public void init() throws ServletException {
        String log4j = getInitParameter("log4j");
        // getRealPath gives null when the webapp is not unpacked on disk, and log4j is then left
        // unconfigured.
        if (log4j != null && getServletContext().getRealPath(log4j) != null)
            PropertyConfigurator.configure(getServletContext().getRealPath(log4j));
        String name = System.getProperty("cyvarel.broker.settings", getInitParameter("settings"));
        Properties settings = new Properties();
        try {
            // A name that points to an existing file is read from disk; any other name is looked
            // up as a webapp resource, which gives null when absent.
            InputStream in = new File(name).isFile() ? new FileInputStream(name)
                    : getServletContext().getResourceAsStream(name);
            if (in == null)
                throw new IOException("settings " + name + " not found");
            try {
                settings.load(in);
            } finally {
                in.close();
            }
            // The constructor stores itself as the broker instance, so its result needs no
            // variable; any failure here stops the servlet through the ServletException below.
            new MemoryBroker(settings);
        } catch (IOException e) {
            throw new ServletException("cannot start the broker", e);
        }
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        httpBroker.doGet(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) {
        // Properties text is ISO-8859-1, which is the charset HttpBrokerProxy declares for its
        // requests.
        response.setContentType("text/plain; charset=ISO-8859-1");
        httpBroker.doPost(request, response);
    }
}
