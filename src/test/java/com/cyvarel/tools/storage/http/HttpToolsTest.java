package com.cyvarel.tools.storage.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Properties;

import nanoxml.XMLElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** HttpTools against a local HTTP server that answers with what it received. */
public class HttpToolsTest {
    private HttpServer server;
    private String base;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free loopback port. The base URL is then built from the
        // port actually bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/echo", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                InputStream in = ex.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                for (int b; (b = in.read()) != -1;) body.write(b);
                // The reply depends on the request. A text/xml body is wrapped in a reply element
                // carrying the SOAPAction header. Otherwise a GET echoes its query and a POST its
                // body, as key=value lines.
                String type = ex.getRequestHeaders().getFirst("Content-type");
                String answer;
                int status = 200;
                if ("text/xml".equals(type))
                    answer = "<reply action='" + ex.getRequestHeaders().getFirst("SOAPAction") + "'>" + body.toString("UTF-8").trim() + "</reply>";
                else if ("GET".equals(ex.getRequestMethod()))
                    answer = "method=GET\nquery=" + ex.getRequestURI().getQuery() + "\n";
                else
                    answer = "method=POST\nbody=" + body.toString("UTF-8").trim() + "\n";
                // Any answer containing "fail" gets status 500. This is how errorStatusThrows gets
                // HttpTools to meet an error code.
                if (answer.indexOf("fail") >= 0) status = 500;
                byte[] bytes = answer.getBytes("UTF-8");
                ex.sendResponseHeaders(status, bytes.length);
                OutputStream out = ex.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void getPostAndSoap() throws Exception {
        HttpTools http = new HttpTools(base);
        Properties q = new Properties();
        q.setProperty("user", "bob");
        // doGet returns the echo without its newlines, while processPost reads the same kind of
        // answer as properties.
        assertEquals("method=GETquery=user=bob", http.doGet(q));
        Properties answer = http.processPost(q);
        assertEquals("POST", answer.getProperty("method"));
        assertEquals("user=bob", answer.getProperty("body"));

        XMLElement request = new XMLElement();
        request.parseString("<ping id='7'/>");
        XMLElement reply = http.processSoap(request);
        assertEquals("reply", reply.getName());
        // The action attribute is the SOAPAction header the server received, here two double
        // quotes.
        assertEquals("\"\"", reply.getStringAttribute("action"));
        // The ping element sent comes back as the first child of the reply, with its id attribute.
        assertEquals("7", ((XMLElement) reply.getChildren().elementAt(0)).getStringAttribute("id"));
    }

    @Test
    public void errorStatusThrows() throws Exception {
        try {
            new HttpTools(base).doPost("fail=1");
            fail("no HttpException");
        } catch (HttpException e) {
            assertEquals("Http Error Code 500", e.getMessage());
        }
    }
}
