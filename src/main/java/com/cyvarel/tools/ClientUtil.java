package com.cyvarel.tools;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Static helpers shared by the clients and the tools.
 */
public class ClientUtil {

    /** Type tags of the object codec */
    private static final byte T_NULL = 0;
    private static final byte T_INTEGER = 1;
    private static final byte T_LONG = 2;
    private static final byte T_BOOLEAN = 3;
    private static final byte T_BYTE = 4;
    private static final byte T_STRING = 5;
    private static final byte T_BYTES = 6;
    private static final byte T_VECTOR = 7;
    private static final byte T_HASHTABLE = 8;

    private static boolean debug = System.getProperty("cyvarel.debug") != null;

    private ClientUtil() {
    }

    // ------------------------------------------------------------ strings

    /** Replaces every occurrence of <code>pattern</code> in s. */
    public static String replace(String s, String pattern, String replacement) {
        if (s == null || pattern == null || pattern.length() == 0) return s;
        StringBuffer sb = new StringBuffer();
        int from = 0, i;
        while ((i = s.indexOf(pattern, from)) >= 0) {
            sb.append(s.substring(from, i)).append(replacement);
            from = i + pattern.length();
        }
        return sb.append(s.substring(from)).toString();
    }

    /** The tokens of s; an empty Vector for null. */
    public static Vector tokenize(String s, String delimiters) {
        Vector v = new Vector();
        if (s == null) return v;
        StringTokenizer st = new StringTokenizer(s, delimiters);
        while (st.hasMoreTokens()) v.addElement(st.nextToken());
        return v;
    }

    /** The elements of v joined by separator. */
    public static String vectorToList(Vector v, String separator) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; v != null && i < v.size(); i++) {
            if (i > 0) sb.append(separator);
            sb.append(v.elementAt(i));
        }
        return sb.toString();
    }

    /** A plain syntax check of an e-mail address: name@domain.tld */
    public static boolean isGoodEmail(String email) {
        if (email == null) return false;
        email = email.trim();
        int at = email.indexOf('@');
        if (at <= 0 || at != email.lastIndexOf('@')) return false;
        String domain = email.substring(at + 1);
        int dot = domain.lastIndexOf('.');
        if (dot <= 0 || dot == domain.length() - 1 || domain.indexOf("..") >= 0) return false;
        for (int i = 0; i < email.length(); i++) {
            char c = email.charAt(i);
            if (c <= ' ' || "()<>,;:\\\"[]".indexOf(c) >= 0) return false;
        }
        return true;
    }

    public static int parseInt(String s, int def) {
        if (s == null) return def;
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static int intProperty(Properties p, String key, int def) {
        return p == null ? def : parseInt(p.getProperty(key), def);
    }

    /** "bold", "italic", "bold italic" or "plain" to a Font style. */
    public static int getFontStyle(String s) {
        int style = Font.PLAIN;
        if (s == null) return style;
        s = s.toLowerCase();
        if (s.indexOf("bold") >= 0) style |= Font.BOLD;
        if (s.indexOf("italic") >= 0) style |= Font.ITALIC;
        return style;
    }

    /** "#rrggbb", "0xrrggbb" or "r,g,b" to a Color, else def. */
    public static Color getColor(String s, Color def) {
        if (s == null || (s = s.trim()).length() == 0) return def;
        try {
            if (s.indexOf(',') > 0) {
                Vector v = tokenize(s, ", ");
                return new Color(Integer.parseInt((String) v.elementAt(0)),
                        Integer.parseInt((String) v.elementAt(1)),
                        Integer.parseInt((String) v.elementAt(2)));
            }
            if (s.startsWith("#")) s = s.substring(1);
            else if (s.toLowerCase().startsWith("0x")) s = s.substring(2);
            return new Color(Integer.parseInt(s, 16));
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** "x,y,w,h" to a new Rectangle, else def. */
    public static Rectangle string2rectangle(String s, Rectangle def) {
        int[] v = ints(s, 4);
        return v == null ? def : new Rectangle(v[0], v[1], v[2], v[3]);
    }

    public static String rectangle2string(Rectangle r) {
        return r.x + "," + r.y + "," + r.width + "," + r.height;
    }

    /** "top,left,bottom,right" to new Insets, else def. */
    public static Insets string2insets(String s, Insets def) {
        int[] v = ints(s, 4);
        return v == null ? def : new Insets(v[0], v[1], v[2], v[3]);
    }

    private static int[] ints(String s, int n) {
        Vector v = tokenize(s, ", ");
        if (v.size() != n) return null;
        int[] r = new int[n];
        try {
            for (int i = 0; i < n; i++) r[i] = Integer.parseInt((String) v.elementAt(i));
        } catch (NumberFormatException e) {
            return null;
        }
        return r;
    }

    // ------------------------------------------------------------ applet parameters

    public static String stringParam(Applet a, String name, String def) {
        String s = a.getParameter(name);
        return s == null ? def : s;
    }

    public static int intParam(Applet a, String name, int def) {
        return parseInt(a.getParameter(name), def);
    }

    public static Color colorParam(Applet a, String name, Color def) {
        return getColor(a.getParameter(name), def);
    }

    // ------------------------------------------------------------ containers and GUI

    public static Hashtable clear(Hashtable h) {
        if (h != null) h.clear();
        return null;
    }

    public static Vector removeAllElements(Vector v) {
        if (v != null) v.removeAllElements();
        return null;
    }

    public static void flush(Image img) {
        if (img != null) img.flush();
    }

    /** Centres c over parent (over the screen when parent is null). */
    public static void center(Component parent, Component c) {
        Dimension size = c.getSize();
        Rectangle r;
        if (parent == null) {
            r = new Rectangle(java.awt.Toolkit.getDefaultToolkit().getScreenSize());
        } else {
            r = new Rectangle(parent.getSize());
        }
        Point p = new Point(r.x + (r.width - size.width) / 2, r.y + (r.height - size.height) / 2);
        c.setLocation(Math.max(0, p.x), Math.max(0, p.y));
    }

    /** Adds c to container (a GridBagLayout) and returns the constraints used. */
    public static GridBagConstraints addComponent(Container container, Component c,
            int x, int y, int w, int h, double wx, double wy,
            int top, int left, int bottom, int right) {
        if (!(container.getLayout() instanceof GridBagLayout)) {
            container.setLayout(new GridBagLayout());
        }
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = x;
        gc.gridy = y;
        gc.gridwidth = w;
        gc.gridheight = h;
        gc.weightx = wx;
        gc.weighty = wy;
        gc.fill = GridBagConstraints.BOTH;
        gc.insets = new Insets(top, left, bottom, right);
        container.add(c, gc);
        return gc;
    }

    // ------------------------------------------------------------ threads and debug

    /** Interrupts t if any, and returns null. */
    public static Thread interruptThread(Thread t) {
        if (t != null) t.interrupt();
        return null;
    }

    public static void printThreads() {
        ThreadGroup g = Thread.currentThread().getThreadGroup();
        while (g.getParent() != null) g = g.getParent();
        Thread[] threads = new Thread[g.activeCount() * 2];
        int n = g.enumerate(threads, true);
        for (int i = 0; i < n; i++) {
            System.out.println(threads[i].getName() + (threads[i].isDaemon() ? " (daemon)" : ""));
        }
    }

    /** Debug trace, printed when the system property cyvarel.debug is set. */
    public static void D(String s) {
        if (debug) System.err.println(s);
    }

    // ------------------------------------------------------------ streams and connections

    public static InputStream close(InputStream in) {
        try {
            if (in != null) in.close();
        } catch (IOException e) {
        }
        return null;
    }

    public static OutputStream close(OutputStream out) {
        try {
            if (out != null) out.close();
        } catch (IOException e) {
        }
        return null;
    }

    public static Socket close(Socket s) {
        try {
            if (s != null) s.close();
        } catch (IOException e) {
        }
        return null;
    }

    public static byte[] bytesOfFile(File f) throws IOException {
        FileInputStream in = new FileInputStream(f);
        try {
            return StreamUtil.getBytes(in);
        } finally {
            in.close();
        }
    }

    /** Zip bytes to a table of entry name -> byte[]. */
    public static Hashtable zip2hashtable(byte[] zip) throws IOException {
        Hashtable h = new Hashtable();
        ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(zip));
        ZipEntry e;
        while ((e = zin.getNextEntry()) != null) {
            if (!e.isDirectory()) h.put(e.getName(), StreamUtil.getBytes(zin));
        }
        zin.close();
        return h;
    }

    public static URLConnection getUrlGetConnection(URL url, boolean useCache) throws IOException {
        URLConnection c = url.openConnection();
        c.setUseCaches(useCache);
        c.setDoInput(true);
        c.connect();
        return c;
    }

    /** A connection ready for a POST of bytes and the read of the answer. */
    public static URLConnection urlConnection(URL url) throws IOException {
        URLConnection c = url.openConnection();
        c.setUseCaches(false);
        c.setDoInput(true);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/octet-stream");
        return c;
    }

    // ------------------------------------------------------------ serialisation

    public static byte[] object2bytes(Object o) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(baos);
        out.writeObject(o);
        out.close();
        return baos.toByteArray();
    }

    public static Object bytes2object(byte[] b) throws IOException {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
        try {
            return in.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException("unknown class: " + e.getMessage());
        } finally {
            in.close();
        }
    }

    /** Writes o with a type tag; Vectors and Hashtables may nest. */
    public static void writeObjectInStream(Object o, DataOutputStream out) throws IOException {
        if (o == null) {
            out.writeByte(T_NULL);
        } else if (o instanceof Integer) {
            out.writeByte(T_INTEGER);
            out.writeInt(((Integer) o).intValue());
        } else if (o instanceof Long) {
            out.writeByte(T_LONG);
            out.writeLong(((Long) o).longValue());
        } else if (o instanceof Boolean) {
            out.writeByte(T_BOOLEAN);
            out.writeBoolean(((Boolean) o).booleanValue());
        } else if (o instanceof Byte) {
            out.writeByte(T_BYTE);
            out.writeByte(((Byte) o).byteValue());
        } else if (o instanceof String) {
            byte[] b = ((String) o).getBytes("UTF-8");
            out.writeByte(T_STRING);
            out.writeInt(b.length);
            out.write(b);
        } else if (o instanceof byte[]) {
            byte[] b = (byte[]) o;
            out.writeByte(T_BYTES);
            out.writeInt(b.length);
            out.write(b);
        } else if (o instanceof Vector) {
            Vector v = (Vector) o;
            out.writeByte(T_VECTOR);
            out.writeInt(v.size());
            for (int i = 0; i < v.size(); i++) writeObjectInStream(v.elementAt(i), out);
        } else if (o instanceof Hashtable) {
            Hashtable h = (Hashtable) o;
            out.writeByte(T_HASHTABLE);
            out.writeInt(h.size());
            for (Enumeration e = h.keys(); e.hasMoreElements();) {
                Object key = e.nextElement();
                writeObjectInStream(key, out);
                writeObjectInStream(h.get(key), out);
            }
        } else {
            throw new IOException("cannot write a " + o.getClass().getName());
        }
    }

    /** Reads an object written by writeObjectInStream. */
    public static Object readObjectFromStream(DataInputStream in) throws IOException {
        byte type = in.readByte();
        switch (type) {
        case T_NULL:
            return null;
        case T_INTEGER:
            return new Integer(in.readInt());
        case T_LONG:
            return new Long(in.readLong());
        case T_BOOLEAN:
            return Boolean.valueOf(in.readBoolean());
        case T_BYTE:
            return new Byte(in.readByte());
        case T_STRING:
            return new String(readBytes(in), "UTF-8");
        case T_BYTES:
            return readBytes(in);
        case T_VECTOR: {
            int n = in.readInt();
            Vector v = new Vector(n);
            for (int i = 0; i < n; i++) v.addElement(readObjectFromStream(in));
            return v;
        }
        case T_HASHTABLE: {
            int n = in.readInt();
            Hashtable h = new Hashtable();
            for (int i = 0; i < n; i++) {
                Object key = readObjectFromStream(in);
                h.put(key, readObjectFromStream(in));
            }
            return h;
        }
        default:
            throw new IOException("unknown object type " + type);
        }
    }

    private static byte[] readBytes(DataInputStream in) throws IOException {
        int n = in.readInt();
        if (n < 0) throw new IOException("negative length " + n);
        byte[] b = new byte[n];
        in.readFully(b);
        return b;
    }
}
