package com.cyvarel.utils.servlet;

import static org.junit.Assert.*;

import com.cyvarel.tools.http.HttpMultipartMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Collections;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A servlet built on AbstractServlet, in Jetty on localhost: controllers by path,
 * handlers by request parameters or multipart fields.
 */
public class ServletFrameworkTest {

    /** answers its name and the request parameter "name", or for an upload its fields and file */
    static class EchoHandler extends AbstractHandler {
        private String id;

        EchoHandler(String id) {
            super(null);
            this.id = id;
        }

        public void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
            res.getWriter().print(id + " " + req.getParameter("name"));
        }

        public void doPost(HttpServletRequest req, HttpServletResponse res, HttpMultipartMessage m)
                throws IOException {
            // The file field comes back as a FileHandler, while the plain field title is printed
            // as its value.
            HttpMultipartMessage.FileHandler f = (HttpMultipartMessage.FileHandler) m.getInput("file");
            res.getWriter().print(id + " " + m.getInput("title") + " " + f.getFilename() + " " + f.getSize());
        }
    }

    public static class TestServlet extends AbstractServlet {
        public void init() throws ServletException {
            super.init();
            AbstractController a = new AbstractController(this);
            // Controller a chooses a handler by the action parameter: from the query for GET, from
            // a multipart field for POST.
            a.addGetActionHandler(new Comparator("action", "hello"), new EchoHandler("hello"));
            a.addPostActionHandler(new MultipartFormComparator("action", "upload"), new EchoHandler("upload"));
            addController("/app/a", a);
            AbstractController b = new AbstractController(this);
            // A request to /app/b that carries a name parameter goes to handler b. One without it
            // gets 404, as the test below checks.
            b.addActionHandler(new WildCardComparator("name", null), new EchoHandler("b"));
            addController("/app/b", b);
        }
    }

    private static String url;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system choose a free port. The real one is read back from the connector.
        Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler();
        ServletHolder holder = new ServletHolder(new TestServlet());
        // With the multipart headers added, a 4000-byte file stays under 5000 and a 6000-byte file
        // goes over.
        holder.setInitParameter("maxUploadSize", "5000");
        // The controllers are registered under the full paths /app/a and /app/b.
        context.addServlet(holder, "/app/*");
        server.setHandler(context);
        server.start();
        url = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/app";
    }

    static String body(HttpURLConnection c) throws IOException {
        // Statuses of 400 and above carry their body on the error stream. That stream can be null,
        // hence the null check in the loop.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int r; in != null && (r = in.read(b)) > 0;)
            out.write(b, 0, r);
        return out.toString("UTF-8");
    }

    private HttpURLConnection get(String path) throws IOException {
        return (HttpURLConnection) new URL(url + path).openConnection();
    }

    @Test
    public void requestsGoToTheHandlerOfTheirPathAndParameters() throws Exception {
        assertEquals("hello ann", body(get("/a?action=hello&name=ann")));
        assertEquals("b bob", body(get("/b?name=bob")));
        // Each 404 stands for a different miss: no name parameter, no handler for action=bye, or
        // no controller for /c.
        assertEquals(404, get("/b").getResponseCode());
        assertEquals(404, get("/a?action=bye").getResponseCode());
        assertEquals(404, get("/c?action=hello").getResponseCode());
        HttpURLConnection c = get("/a?action=hello");
        // A method other than GET or POST gets 501 even though the path and action would match.
        c.setRequestMethod("PUT");
        assertEquals(501, c.getResponseCode());
    }

    private HttpURLConnection upload(int fileSize) throws IOException {
        HttpURLConnection c = get("/a");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        OutputStream out = c.getOutputStream();
        // The filename is a Windows path, yet the handler reports only "tone.raw".
        out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"action\"\r\n\r\nupload\r\n"
                + "--XyZ\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nMy tone\r\n"
                + "--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"C:\\tmp\\tone.raw\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").getBytes("ISO-8859-1"));
        // The bytes follow a sine so the file is not one repeated value. write(int) keeps the low
        // 8 bits of negative results.
        for (int i = 0; i < fileSize; i++)
            out.write((int) (100 * Math.sin(i / 3.0)));
        out.write("\r\n--XyZ--\r\n".getBytes("ISO-8859-1"));
        out.close();
        return c;
    }

    @Test
    public void uploadIsParsedAndATooLargeOneRefused() throws Exception {
        assertEquals("upload My tone tone.raw 4000", body(upload(4000)));
        HttpURLConnection c = upload(6000);
        assertEquals(500, c.getResponseCode());
        // The refusal is a 500 whose body contains "over the limit" somewhere after its first
        // character.
        assertTrue(body(c).indexOf("over the limit") > 0);
    }

    /** a request (not multipart) with these parameters */
    private HttpServletRequest request(final Hashtable params) {
        // A proxy stands for the request. getParameter reads the table, and every other call
        // answers an empty Enumeration.
        return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {HttpServletRequest.class}, new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] a) {
                        if (m.getName().equals("getParameter"))
                            return params.get(a[0]);
                        return Collections.enumeration(Collections.EMPTY_LIST);
                    }
                });
    }

    /** what the servlet above does not try: null expected values, and a multipart comparator on a plain request */
    @Test
    public void comparators() throws Exception {
        Hashtable p = new Hashtable();
        p.put("name", "x");
        // With Comparator, a null expected value does not match a parameter that is present.
        assertFalse(new Comparator("name", null).isTrue(request(p)));
        // The arguments are two name/value pairs. "other" is absent from the request, yet the pair
        // with null matches.
        assertTrue(new Comparator("name", "x", "other", null).isTrue(request(p)));
        // A multipart comparator given a plain request and a null message still matches on the
        // request parameter.
        assertTrue(new MultipartFormComparator("name", "x").isTrue(request(p), null));
    }
}
