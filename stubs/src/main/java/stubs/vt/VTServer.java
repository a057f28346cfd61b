/*
 * STAND-IN for the product's VT server (the "Cyvarel server" at the applets'
 * server_url, e.g. http://localhost:8080/cyvarel/com), which is not in the tree.
 * A small HTTP server (JDK com.sun.net.httpserver) that
 *  - speaks the object channel of com.cyvarel.clients.com (HttpObjectPoster /
 *    HttpObjectGetter / Test1) at <context>/com, one VTSession per channel;
 *  - does the work of the VboardEvent requests in memory (VTStore), one
 *    VTEventHandler per event type: VTCoreHandler does authentication, message
 *    list and text, audio upload, posting messages and recordings; later
 *    applications register their handlers with addHandler();
 *  - serves the stored audio at <context>/audio?mid=ID (WAV) and the files of
 *    a directory (door repository, skins...) under <context>/.
 *
 * Usage: java stubs.vt.VTServer [settings.properties]  (default: stubs/src/main/java/stubs/vt/vtserver.properties)
 * or, in the broker's web application (mvn jetty:run), VTServerListener.
 * A nid is first looked up in the broker running in the same JVM, if any (VTCoreHandler).
 * Settings (see VTStore for users, resources, messages): port (default 8080),
 * context (default /cyvarel), root (directory served under <context>/), poll
 * (seconds a getter waits for replies, default 20).
 */
package stubs.vt;

import com.cyvarel.common.vboard.VboardEvent;
import com.cyvarel.media.packing.wav.PcmWavFileHeader;
import com.cyvarel.tools.ClientUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

public class VTServer {

    private static final Logger log = Logger.getLogger(VTServer.class);

    /** the keep-alive object of the channel (BasicObjectFactory.getHelo()) */
    private static final Byte HELO = new Byte((byte) 2);

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final VTStore store;
    private final String context;
    private final File root;
    private final long poll;
    private final Hashtable sessions = new Hashtable();
    private final Hashtable handlers = new Hashtable();
    private long lastSid = System.currentTimeMillis();

    public VTServer(Properties settings) throws IOException {
        store = new VTStore(settings);
        context = settings.getProperty("context", "/cyvarel");
        root = settings.getProperty("root") != null ? new File(settings.getProperty("root")) : null;
        poll = Long.parseLong(settings.getProperty("poll", "20")) * 1000L;
        VTCoreHandler core = new VTCoreHandler(store);
        for (int i = 0; i < VTCoreHandler.TYPES.length; i++) addHandler(VTCoreHandler.TYPES[i], core);
        // the handlers of the other applications' events (board, mail, room) are added here, one line per type
        new BoardHandler(store, settings).register(this);
        addHandler(VboardEvent.CLIENT_VOICEDIRECT_EVENT, new RoomHandler());
        addHandler(VboardEvent.CLIENT_SEND_VMAIL_REQUEST, new VmailHandler(store));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
            Integer.parseInt(settings.getProperty("port", "8080"))), 50);
        server.setExecutor(executor);
        server.createContext(context + "/com", new HttpHandler() {
            public void handle(HttpExchange x) throws IOException { channel(x); }
        });
        server.createContext(context + "/audio", new HttpHandler() {
            public void handle(HttpExchange x) throws IOException { audio(x); }
        });
        server.createContext(context + "/", new HttpHandler() {
            public void handle(HttpExchange x) throws IOException { file(x); }
        });
    }

    /** Makes handler do the events of the given type (replacing any other). */
    public void addHandler(int type, VTEventHandler handler) {
        handlers.put(new Integer(type), handler);
    }

    public VTStore getStore() {
        return store;
    }

    public void start() {
        server.start();
        log.info("VT server stand-in at http://localhost:" + getPort() + context + "/com");
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    // ------------------------------------------------------------------ channel

    private void channel(HttpExchange x) throws IOException {
        try {
            Hashtable q = query(x);
            String sid = (String) q.get("sid");
            String cmd = (String) q.get("cmd");
            if ("open".equals(cmd)) {
                VTSession s;
                synchronized (sessions) {
                    s = sid != null ? (VTSession) sessions.get(sid) : null;
                    if (s == null || s.isClosed()) {
                        s = new VTSession(String.valueOf(++lastSid));
                        sessions.put(s.sid, s);
                        log.info("new session " + s.sid);
                    }
                }
                reply(x, 200, encode(s.sid));
                return;
            }
            VTSession s = sid != null ? (VTSession) sessions.get(sid) : null;
            if (s == null || s.isClosed()) {
                reply(x, 410, new byte[0]);
            } else if ("POST".equals(x.getRequestMethod())) {
                received(s, x.getRequestBody(), Long.parseLong((String) q.get("seq")));
                reply(x, 200, new byte[0]);
            } else if ("test1".equals(cmd)) {
                x.sendResponseHeaders(200, 0);
                OutputStream out = x.getResponseBody();
                out.write(encode(HELO));
                out.close();
            } else if ("1".equals(q.get("mode"))) {
                x.sendResponseHeaders(200, 0);
                OutputStream out = x.getResponseBody();
                while (!s.isClosed()) {
                    Vector v = s.take(poll);
                    out.write(encode(v.isEmpty() && !s.isClosed() ? single(HELO) : v));
                    out.flush();
                }
                out.close();
            } else {
                Vector v = s.take(poll);
                reply(x, 200, encode(v.isEmpty() ? single(HELO) : v));
            }
        } catch (InterruptedException e) {
            x.close();
        } catch (IOException e) {
            log.debug("channel: " + e);
            x.close();
        } catch (RuntimeException e) {
            log.error("channel", e);
            reply(x, 400, new byte[0]);
        }
    }

    /** Decodes the posted objects and handles the ones not received yet, in order. */
    private void received(VTSession s, InputStream body, long seq) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(body));
        synchronized (s) {
            for (long n = seq;; n++) {
                Object o;
                try {
                    o = ClientUtil.readObjectFromStream(in);
                } catch (EOFException e) {
                    break;
                }
                if (n < s.received) continue;
                s.received = n + 1;
                dispatch(s, new VboardEvent(o));
            }
        }
    }

    /** The one dispatch on the event type. */
    private void dispatch(VTSession s, VboardEvent e) {
        VTEventHandler h = (VTEventHandler) handlers.get(new Integer(e.getType()));
        log.trace("session " + s.sid + " event " + e.getType());
        if (h == null) {
            log.warn("no handler for event type " + e.getType());
            return;
        }
        try {
            h.handle(s, e);
        } catch (Exception ex) {
            log.error("event " + e.getType() + " failed", ex);
        }
    }

    // ------------------------------------------------------------------ files

    private void audio(HttpExchange x) throws IOException {
        VTStore.Message m = store.getMessage((String) query(x).get("mid"));
        if (m == null || m.audio == null) {
            reply(x, 404, new byte[0]);
            return;
        }
        byte[] b = m.audio;
        Hashtable f = m.audioFormat;
        if ("1".equals(f.get("file_format")) && "2".equals(f.get("encoding")))
            b = wav(b, Integer.parseInt((String) f.get("sample_rate")),
                Integer.parseInt((String) f.get("sample_size")), Integer.parseInt((String) f.get("channels")));
        x.getResponseHeaders().set("Content-Type", "audio/wav");
        reply(x, 200, b);
    }

    private void file(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath().substring(context.length());
        File f = root != null && path.indexOf("..") < 0 ? new File(root, path) : null;
        if (f == null || !f.isFile()) {
            reply(x, 404, new byte[0]);
            return;
        }
        reply(x, 200, Files.readAllBytes(f.toPath()));
    }

    /** PCM samples (little endian) with a WAV header. */
    static byte[] wav(byte[] pcm, int rate, int bits, int channels) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream(pcm.length + 44);
        new PcmWavFileHeader(pcm.length, bits, rate, channels).writeChunk(bo);
        bo.write(pcm);
        return bo.toByteArray();
    }

    // ------------------------------------------------------------------ helpers

    private static Vector single(Object o) {
        Vector v = new Vector();
        v.addElement(o);
        return v;
    }

    private static byte[] encode(Object o) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        if (o instanceof Vector) {
            Vector v = (Vector) o;
            for (int i = 0; i < v.size(); i++) ClientUtil.writeObjectInStream(v.elementAt(i), out);
        } else {
            ClientUtil.writeObjectInStream(o, out);
        }
        out.close();
        return b.toByteArray();
    }

    private static void reply(HttpExchange x, int code, byte[] body) throws IOException {
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = x.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Hashtable query(HttpExchange x) throws IOException {
        Hashtable q = new Hashtable();
        String s = x.getRequestURI().getRawQuery();
        if (s == null) return q;
        String[] pairs = s.split("&");
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            if (eq > 0)
                q.put(pairs[i].substring(0, eq), URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    /** The settings in a properties file. */
    static Properties load(String file) throws IOException {
        Properties settings = new Properties();
        InputStream in = new FileInputStream(file);
        settings.load(in);
        in.close();
        return settings;
    }

    public static void main(String[] args) throws IOException {
        String file = args.length > 0 ? args[0] : "stubs/src/main/java/stubs/vt/vtserver.properties";
        if (!Logger.getRootLogger().getAllAppenders().hasMoreElements()) org.apache.log4j.BasicConfigurator.configure();
        new VTServer(load(file)).start();
    }
}
