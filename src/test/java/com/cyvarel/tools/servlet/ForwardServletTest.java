package com.cyvarel.tools.servlet;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ForwardServlet in Jetty, forwarding to an upstream servlet of the same (keep-alive) Jetty.
 */
public class ForwardServletTest {

    /**
     * One server holds both the upstream and the forwarder. The forwarder is added after start
     * because the port is only known then.
     */
    private static Server server;
    private static String url;

    /** the upstream: answers the body it gets (201), or its method and URI (200), with two cookies */
    public static class EchoServlet extends HttpServlet {
        /**
         * service answers every method. A non-empty body comes back with 201, otherwise method,
         * URI and query with 200. Two Set-Cookie headers check that repeated headers pass through.
         */
        protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
            byte[] body = read(req.getInputStream());
            byte[] answer = body.length > 0 ? body
                    : (req.getMethod() + " " + req.getRequestURI() + "?" + req.getQueryString()).getBytes("ISO-8859-1");
            res.setStatus(body.length > 0 ? 201 : 200);
            res.setHeader("X-Upstream", "yes");
            res.addHeader("Set-Cookie", "a=1");
            res.addHeader("Set-Cookie", "b=2");
            res.setContentLength(answer.length);
            res.getOutputStream().write(answer);
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new EchoServlet()), "/up/*");
        server.setHandler(context);
        server.start();
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        // The forwarder points at this same server's /up/x.
        ServletHolder holder = new ServletHolder(new ForwardServlet());
        holder.setInitParameter("ForwardHost", "127.0.0.1");
        holder.setInitParameter("ForwardPort", "" + port);
        holder.setInitParameter("ForwardURI", "/up/x");
        context.addServlet(holder, "/fwd");
        url = "http://127.0.0.1:" + port + "/fwd";
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    /**
     * Reads until the stream ends; a read of 0 also stops the loop.
     */
    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int r; (r = in.read(b)) > 0;)
            out.write(b, 0, r);
        return out.toByteArray();
    }

    /**
     * The timeout turns a hang in the keep-alive forwarding into a failure.
     */
    @Test(timeout = 20000)
    public void getIsForwarded() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url + "?q=1").openConnection();
        assertEquals(200, c.getResponseCode());
        assertEquals("yes", c.getHeaderField("X-Upstream"));
        // Both cookies must pass through, and Date must appear once, not once from upstream and
        // once from the forwarder.
        assertEquals(2, c.getHeaderFields().get("Set-Cookie").size());
        assertEquals(1, c.getHeaderFields().get("Date").size());
        // The forwarded request uses ForwardURI with the client's query string.
        assertEquals("GET /up/x?q=1", new String(read(c.getInputStream()), "ISO-8859-1"));
    }

    @Test(timeout = 20000)
    public void binaryPostIsForwarded() throws Exception {
        // 70000 bytes spans many 4096-byte reads and is larger than 65535.
        byte[] body = new byte[70000];
        for (int i = 0; i < body.length; i++)
            body[i] = (byte) (i * 7);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/octet-stream");
        OutputStream out = c.getOutputStream();
        out.write(body);
        out.close();
        // 201 shows the upstream received a non-empty body.
        assertEquals(201, c.getResponseCode());
        assertTrue(Arrays.equals(body, read(c.getInputStream())));
    }
}
