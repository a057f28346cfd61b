package com.cyvarel.tools.http;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Test;

/**
 * HttpServletUtil serving a file from a servlet in Jetty on localhost.
 */
public class HttpServletUtilTest {

    /**
     * Static because the servlet is built once by its holder and reads the file when a request
     * comes in, so it must be set before the first GET.
     */
    static File file;

    public static class FileServlet extends HttpServlet {
        protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
            HttpServletUtil.serveFile(file, req, res);
        }
    }

    @Test
    public void fileIsServedThenNotModified() throws Exception {
        file = File.createTempFile("notes", ".txt");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        for (int i = 0; i < 20000; i++)
            out.write('a' + i % 26);
        out.close();
        // The header has whole seconds only: 1700000000123 ms is sent as second 1700000000, and
        // the dropped 123 ms must still give 304 below.
        file.setLastModified(1700000000123L);

        // Port 0 lets the system pick a free port, which is read back from the connector.
        Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new FileServlet()), "/file");
        server.setHandler(context);
        server.start();
        try {
            URL url = new URL("http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/file");
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            assertEquals(200, c.getResponseCode());
            assertTrue(c.getContentType().startsWith("text/plain"));
            int n = 0;
            // Counts the body byte by byte; it must equal the 20000 bytes written.
            for (InputStream in = c.getInputStream(); in.read() >= 0;)
                n++;
            assertEquals(20000, n);
            String lastModified = c.getHeaderField("Last-Modified");
            assertEquals("Tue, 14 Nov 2023 22:13:20 GMT", lastModified);

            // the same date (which has no milliseconds): not modified
            assertEquals(304, ifModifiedSince(url, lastModified));
            // One second before the file's time is older, so the file is sent again, and an
            // unreadable date also gets the full answer.
            assertEquals(200, ifModifiedSince(url, "Tue, 14 Nov 2023 22:13:19 GMT"));
            assertEquals(200, ifModifiedSince(url, "not a date"));
        } finally {
            server.stop();
        }
    }

    private int ifModifiedSince(URL url, String date) throws IOException {
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestProperty("If-Modified-Since", date);
        return c.getResponseCode();
    }
}
