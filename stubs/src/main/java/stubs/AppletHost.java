/*
 * STAND-IN for the browser's Java plug-in (and appletviewer), which JDK 17
 * no longer has. It does the browser's part and no more: it creates the
 * applet, gives it its parameters, code base and document base, shows it in
 * a frame, and calls init()/start() and, when the frame closes,
 * stop()/destroy(). showDocument() prints the page the applet sends the
 * browser to on standard output.
 *
 * Usage: java stubs.AppletHost <applet class> [name=value ...]
 * Settings (system properties): applethost.codebase (default
 * http://localhost:8080/), applethost.documentbase (default: the code base).
 */
package stubs;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class AppletHost implements AppletStub, AppletContext {

    private final Applet applet;
    private final Hashtable params = new Hashtable();
    private final URL codeBase;
    private final URL documentBase;
    private Frame frame;

    public AppletHost(Applet applet, String[] nameValues) throws Exception {
        this.applet = applet;
        for (int i = 0; i < nameValues.length; i++) {
            int eq = nameValues[i].indexOf('=');
            if (eq > 0) params.put(nameValues[i].substring(0, eq).toLowerCase(), nameValues[i].substring(eq + 1));
        }
        codeBase = new URL(System.getProperty("applethost.codebase", "http://localhost:8080/"));
        documentBase = new URL(System.getProperty("applethost.documentbase", codeBase.toString()));
        applet.setStub(this);
    }

    /** Creates the applet named by args[0], shows it and starts it. */
    public static AppletHost launch(String[] args) throws Exception {
        Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        String[] nameValues = new String[args.length - 1];
        System.arraycopy(args, 1, nameValues, 0, nameValues.length);
        AppletHost host = new AppletHost(applet, nameValues);
        host.show();
        return host;
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: java stubs.AppletHost <applet class> [name=value ...]");
            System.exit(1);
        }
        launch(args);
    }

    /** Sizes the applet to its width/height, puts it in a frame and calls init() then start(). */
    public void show() {
        frame = new Frame(applet.getClass().getName());
        frame.add(applet);
        frame.setSize(intParam("width", 400), intParam("height", 300));
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
        applet.setSize(intParam("width", 400), intParam("height", 300));
        applet.init();
        frame.setVisible(true);
        applet.validate();
        applet.start();
    }

    /** Calls stop() then destroy() and closes the frame. */
    public void close() {
        applet.stop();
        applet.destroy();
        if (frame != null) frame.dispose();
        frame = null;
    }

    public Applet getApplet() {
        return applet;
    }

    private int intParam(String name, int def) {
        try {
            return Integer.parseInt((String) params.get(name));
        } catch (RuntimeException e) {
            return def;
        }
    }

    // AppletStub

    public boolean isActive() {
        return frame != null;
    }

    public URL getDocumentBase() {
        return documentBase;
    }

    public URL getCodeBase() {
        return codeBase;
    }

    public String getParameter(String name) {
        return (String) params.get(name.toLowerCase());
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
        if (frame != null) frame.setSize(width, height);
    }

    // AppletContext

    public AudioClip getAudioClip(URL url) {
        return Applet.newAudioClip(url);
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration getApplets() {
        Vector v = new Vector();
        v.addElement(applet);
        return v.elements();
    }

    public void showDocument(URL url) {
        showDocument(url, "_self");
    }

    public void showDocument(URL url, String target) {
        System.out.println("showDocument " + url + " " + target);
    }

    public void showStatus(String status) {
        System.out.println("status " + status);
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator getStreamKeys() {
        return new Vector().iterator();
    }
}
