/*
 * Stand-in for the product's "RequestManager" server, which is not in the tree:
 * it answers com.cyvarel.tools.ComManager both on its direct socket (frames of
 * int 250676, int length, bytes; the answer framed the same way, the socket kept
 * open between requests) and on its HTTP tunnel endpoint (POST of the raw bytes
 * as application/octet-stream, the answer being the raw body). Either way the
 * answer is the request itself (echo). Listens on 127.0.0.1 only.
 */
package stubs;

import com.cyvarel.tools.ComManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

/**
 * Echoing RequestManager: {@code java stubs.RequestManager [port [httpPort]]}
 * (defaults 9876 and 9877; the tunnel URL is http://127.0.0.1:httpPort/tunnel).
 */
public class RequestManager implements Runnable, HttpHandler {
    private final ServerSocket server;
    private final HttpServer http;

    /**
     * @param port socket port (0: any free port, -1: no socket)
     * @param httpPort tunnel port (0: any free port, -1: no tunnel)
     */
    public RequestManager(int port, int httpPort) throws IOException {
        InetAddress lo = InetAddress.getLoopbackAddress();
        server = port < 0 ? null : new ServerSocket(port, 50, lo);
        if (server != null) {
            Thread t = new Thread(this, "RequestManager-accept");
            t.setDaemon(true);
            t.start();
        }
        http = httpPort < 0 ? null : HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
        if (http != null) {
            http.createContext("/tunnel", this);
            http.start();
        }
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public URL getTunnelUrl() throws IOException {
        return new URL("http", "127.0.0.1", http.getAddress().getPort(), "/tunnel");
    }

    public void close() throws IOException {
        if (server != null) server.close();
        if (http != null) http.stop(0);
    }

    /** Accepts connections, one thread each. */
    public void run() {
        try {
            while (true) {
                final Socket s = server.accept();
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        serve(s);
                    }
                }, "RequestManager-connection");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException closed) {
            // server socket closed
        }
    }

    /** Answers the frames of one connection until the client closes it or breaks the framing. */
    private static void serve(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            while (true) {
                if (in.readInt() != ComManager.COM_HEAD) break;
                byte[] request = new byte[in.readInt()];
                in.readFully(request);
                out.writeInt(ComManager.COM_HEAD);
                out.writeInt(request.length);
                out.write(request);
                out.flush();
            }
        } catch (IOException endOfConnection) {
            // client gone
        }
        try {
            s.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** The HTTP tunnel: the POSTed bytes come back as the body. */
    public void handle(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1;) body.write(buf, 0, n);
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, body.size() == 0 ? -1 : body.size());
        OutputStream out = ex.getResponseBody();
        body.writeTo(out);
        out.close();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9876;
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 9877;
        RequestManager rm = new RequestManager(port, httpPort);
        System.out.println("RequestManager on 127.0.0.1:" + rm.getPort() + ", tunnel " + rm.getTunnelUrl());
        Thread.currentThread().join();
    }
}
