/*
 * Base of the HTTP stand-ins (WebSite, MarkupValidator): an HTTP server bound
 * to 127.0.0.1 only, on the given port (0: any free port), one request at a
 * time. It replaces no outside program by itself.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public abstract class LocalHttpServer implements HttpHandler {

    protected static final String DOCTYPE = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" "
            + "\"http://www.w3.org/TR/html4/loose.dtd\">\n";
    protected static final String CHARSET = "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">";

    private final HttpServer server;

    protected LocalHttpServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** @return the port the server listens on */
    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Sends a page encoded in UTF-8. */
    protected static void answer(HttpExchange exchange, int status, String contentType, String html) throws IOException {
        byte[] bytes = html.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Sends an HTML 4.01 page with the given title and body. */
    protected static void page(HttpExchange exchange, int status, String title, String body) throws IOException {
        answer(exchange, status, "text/html; charset=UTF-8", DOCTYPE + "<html><head>" + CHARSET + "<title>"
                + escape(title) + "</title></head><body>" + body + "</body></html>");
    }

    protected static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            body.write(buffer, 0, n);
        }
        return body.toByteArray();
    }

    protected static String escape(String text) {
        return text.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;");
    }
}
