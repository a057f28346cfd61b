/*
 * Downloads a zip archive of GUI resources and serves its entries as raw files, decoded images,
 * localized messages and description properties. load stores the URL and starts a thread running
 * run, which fills files through httpGetRequest and ClientUtil.zip2hashtable, then sets loaded and
 * succeeded and notifies. Meanwhile load waits on this object's monitor until loaded is set or a
 * timeout expires. Each read refreshes lastActive, which drives the inactivity timeout, and
 * reports progress to the registered SkinListeners on the Swing event thread. After a successful
 * load, messages and desc properties are parsed, and close flushes the cached images and clears
 * both tables.
 */
package com.cyvarel.clients.gui;

import com.hw.client.util.Log;
import com.cyvarel.tools.ClientUtil;

import java.applet.Applet;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class Skin implements Runnable {

    public static final String MESSAGES_PROP = "locales_xx.txt";

    private static final String DESC_FILENAME = "desc.properties";

    //  timeout for the loading global operation:  10 minutes.
    public static final int LOADING_GLOBAL_TIMEOUT = 600000;

    // timeout without any loading activity: 20 seconds
    public static final int LOADING_LOCAL_TIMEOUT = 20000;

    /**
     * Decoded images keyed by entry name, filled lazily by getImage.
     */
    private Hashtable images;

    /**
     * Zip entry name to bytes, assigned by run on the loader thread; null until loading succeeds.
     */
    private Hashtable files;

    private URL gui_url;

    /**
     * loaded and succeeded are written by run under this monitor and read by load after its wait.
     */
    private boolean loaded;

    private boolean succeeded;

    private String msg;

    /**
     * Time of the last chunk read in the known-length branch of httpGetRequest, compared by load
     * against LOADING_LOCAL_TIMEOUT.
     */
    private long lastActive;

    /**
     * Image observer passed to MediaTracker in getImage.
     */
    private Component component;

    private Vector listeners;

    private String language;

    private Applet applet;

    private Properties messages;

    private Properties descproperties;

    private Vector availableFonts;

    private String defaultFontName;

    /**
     * True only while load is in progress; httpGetRequest aborts when it turns false, and queued
     * progress updates are then dropped.
     */
    private boolean running;

    public Skin(Applet applet, String language){
        this.applet = applet;
        this.language = language;
        component = applet;
        loaded = false;
        succeeded = false;
        listeners = new Vector();
        images = new Hashtable(50);
        try{
            // Font discovery runs on the Swing event thread and the constructor blocks until it
            // ends, so availableFonts and defaultFontName are set before other calls; an exception
            // is only logged.
            SwingUtilities.invokeAndWait( new Runnable() {
                public void run(){
                    initFonts();
                }
            });
        }catch(Exception ie){
            Log.error("Skin.constructor: caught Exception in invokeAndWait",ie);
        }

    }

    /**
     * Stores every installed family name, then picks defaultFontName as the first installed entry
     * of the applet's "font" parameter, using the built-in list when the parameter is missing or
     * blank.
     */
    public void initFonts(){
        String[] s = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        availableFonts = new Vector();
        for(int i=0; i<s.length; i++){
            availableFonts.addElement(s[i]);
        }

        String fontlist = getApplet().getParameter("font");
        if(fontlist!=null){
            fontlist=fontlist.trim();
        }
        if (fontlist==null || fontlist.length()==0){
            fontlist = "Arial Unicode MS, Dialog";
        }
        // defaultFontName is still null here, so if no listed font is installed the result stays
        // null; for "Arial Unicode MS, Dialog" on a system without the first, "Dialog" is chosen
        // if it is listed.
        defaultFontName = getFontNameFromFontList(fontlist);
        Log.warn("Skin.initFonts"
                + " defaultFontList="+fontlist
                + " - defaultFontName="+ defaultFontName);
    }

    public Applet getApplet() {
        return applet;
    }

    /**
     * Null and already registered listeners are ignored, so each listener gets one progress call
     * per update.
     */
    public void addSkinListener(SkinListener l) {
        if((l != null) && (!listeners.contains(l))) {
            listeners.addElement(l);
        }
    }

    public void removeSkinListener(SkinListener l) {
        if(l != null) {
            listeners.removeElement(l);
        }
    }

    protected Vector getListeners() {
        return listeners;
    }

    public void load(URL url) throws IOException {
        gui_url = url;
        // Listeners see 0 % before the loader thread starts.
        skinLoading(0);
        running = true;
        Thread run_thr = new Thread(this, "HW-Skin-run");
        run_thr.start();
        long t = System.currentTimeMillis();
        lastActive = t;
        try{
            synchronized (this){
                // The one-second cap rechecks both timeouts even without a notify, because run
                // notifies only when it finishes; a download that keeps receiving data is bounded
                // only by the ten-minute limit, while a 20-second stall ends the wait.
                while (!loaded &&
                        (System.currentTimeMillis() - t) < LOADING_GLOBAL_TIMEOUT &&
                        (System.currentTimeMillis() - lastActive) < LOADING_LOCAL_TIMEOUT){
                    wait(1000);
                }
            }
            if (loaded) {
                if (succeeded){
                    messages = new Properties();
                    // The entry name is MESSAGES_PROP with "xx" replaced by the language; if that
                    // entry is absent the English one is tried, and if neither exists messages
                    // stays empty.
                    byte[] b = getFile(ClientUtil.replace(MESSAGES_PROP,"xx",language));
                    if (b==null){
                        b = getFile(ClientUtil.replace(MESSAGES_PROP,"xx","en"));
                    }
                    if (b!=null){
                        messages.load(new ByteArrayInputStream(b));
                    }
                    descproperties = new Properties();
                    descproperties.load(new ByteArrayInputStream(getFile(DESC_FILENAME)));
                    // Messages must be loaded first, since I18N: values are resolved through
                    // getMessage.
                    descproperties = computeGuiProperties(descproperties);
                }else {
                    throw new IOException(msg);
                }
            }else{
                // Not loaded means one of the two limits ended the wait; the elapsed times are
                // measured again to report which.
                if(System.currentTimeMillis() - t >= LOADING_GLOBAL_TIMEOUT){
                    throw new IOException("Operation timed out, global timeout="+LOADING_GLOBAL_TIMEOUT);
                }else if (System.currentTimeMillis() - lastActive >= LOADING_LOCAL_TIMEOUT){
                    throw new IOException("Operation timed out, local timeout="+LOADING_LOCAL_TIMEOUT);
                }
            }
        } catch (InterruptedException ie) {
            throw new IOException("Gui.load interrupted:"+ie);
        } finally{
            // Clearing running makes a still-running download stop at its next read and silences
            // pending progress updates; the thread is also interrupted.
            running = false;
            if(run_thr.isAlive()){
                run_thr.interrupt();
            }
        }
    }

    public Properties getDescProperties() {
        return descproperties;
    }

    public void setDescProperty(String key, String value) {
        descproperties.put(key, value);
    }

    public String getDescProperty(String key) {
        return descproperties.getProperty(key);
    }

    /**
     * Rebuilds a property value without the given tokens, both lists split on comma, semicolon and
     * space, and stores the rest joined by commas; for value "a; b c" and "b" the result is "a,c".
     * A missing or empty value leaves the property untouched.
     */
    public void removeFromProperty(String key, String valuesToRemove) {
        Vector v_valuesToRemove = ClientUtil.tokenize(valuesToRemove, ",; ");
        Vector v_oldValues = ClientUtil.tokenize(getDescProperty(key),",; ");
        Vector v_newValues = new Vector();
        StringBuffer newValues = new StringBuffer();

        if(v_oldValues==null || v_oldValues.size()==0){
            return;
        }

        for(int i=0 ; i<v_oldValues.size() ; i++){
            if(!v_valuesToRemove.contains(v_oldValues.elementAt(i))){
                v_newValues.addElement(v_oldValues.elementAt(i));
            }
        }

        for(int i=0; i<v_newValues.size(); i++){
            newValues.append(v_newValues.elementAt(i));
            if(i!=v_newValues.size()-1){
                newValues.append(",");
            }
        }
        setDescProperty(key,newValues.toString());
    }

    /**
     * The literal string "null" counts as no image.
     */
    public Image getImage(String filename) {
        try{
            if (filename==null || filename.equalsIgnoreCase("null")) {
                return null;
            }
            Image im = (Image) images.get(filename);
            if(im != null) {
                return im;
            }
            byte[] b = (byte[]) files.get(filename);
            if (b == null) {
                return null;
            }
            // Decoding happens on first request only; MediaTracker blocks until the image is fully
            // loaded, so the cached image is ready to draw. A missing entry or any exception gives
            // null.
            im = Toolkit.getDefaultToolkit().createImage(b);
            MediaTracker tracker = new MediaTracker(component);
            tracker.addImage(im,0);
            tracker.waitForID(0);
            images.put(filename,im);
            return im;
        }catch(Exception e){
            Log.error("Skin.getImage: pb loading image,"
                      + " filename="+filename
                      + " - " + e);
            return null;
        }
    }

    public byte[] getFile(String filename) {
        return (byte[]) files.get(filename);
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Flushes every cached image before both tables are replaced with what ClientUtil.clear
     * returns.
     */
    public synchronized void close() {
        if(images != null) {
            Enumeration enumeration = images.elements();
            while(enumeration.hasMoreElements()) {
                Image img = (Image) enumeration.nextElement();
                ClientUtil.flush(img);
            }
            images = ClientUtil.clear(images);
        }
        files = ClientUtil.clear(files);
    }

    private Hashtable zip2hashtable(URL url) throws IOException{
        return ClientUtil.zip2hashtable(httpGetRequest(url,true));
    }

    /**
     * Reads the whole response body into memory. With a known length it fills an exact-size array
     * in chunks of at most 1024 bytes, refreshing lastActive and progress after each; for a length
     * of 200000, progress is 25 after 50000 bytes, and a stream ending early throws.
     */
    private byte[] httpGetRequest(URL url,boolean useCache) throws IOException{
        //remplir les bytes a retourner:
        int guiTotalBytes = 0;
        int guiLoadedBytes = 0;

        URLConnection connection;
        InputStream is =
            (connection = ClientUtil.getUrlGetConnection(url,useCache)).
            getInputStream();
        int len = connection.getContentLength();
        if (Log.isDebugEnabled()){
            Log.debug("Skin.httpGetRequest contentLength="+len);
        }
        guiTotalBytes = len;

        byte[] result;
        int count = 0,l=0;
        if (len >= 0){
            result  = new byte[len];

            while (count < len &&
                  (l = is.read(result, count, Math.min(1024,len - count))) != -1){
                // Checked after every read so that load's finally block can stop a download that
                // outlives the wait.
                if(!running) throw new IOException("Skin loading has been interrupted");
                lastActive = System.currentTimeMillis();
                count += l;
                guiLoadedBytes += l;
                skinLoading(guiLoadedBytes * 100 / guiTotalBytes);
            }
            if (count != len) {
                throw new IOException("cu.hgr:bad nb bytes read");
            }
        }else{
            // unknown content length: progress is estimated
            ByteArrayOutputStream baosRes = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            while((l = is.read(buf,0,1024)) != -1){
                if(!running) throw new IOException("Skin loading has been interrupted");
                count += l;
                baosRes.write(buf,0,l);
                long tot;
                guiLoadedBytes += l;
                if (guiLoadedBytes < 50000){
                    tot = 100000;
                }else{
                    tot = guiLoadedBytes + 50000 ;
                }
                skinLoading((int) ((guiLoadedBytes * 100)/tot));
            }
            // An empty body is treated as a failure.
            if (!(count > 0)) {
                throw new IOException("ZG.hpr: 0 bytes read");
            }
            result = baosRes.toByteArray();
        }
        return result;
    }

    /**
     * Runs on the loader thread started by load; both outcomes set loaded and notify under the
     * monitor so load wakes at once, and a failure leaves its text in msg for the IOException
     * thrown by load.
     */
    public void run() {
        try{
            try {
                this.files = zip2hashtable(gui_url);
                synchronized (this) {
                    this.loaded = true;
                    this.succeeded = true;
                    notify();
                }
            } catch (Exception e) {
                Log.error("SKin.run: ", e);
                synchronized (this) {
                    loaded = true;
                    succeeded = false;
                    msg = "loading failed: " + e;
                    notify();
                }
            }
        }catch(Exception e){
            if (!(e instanceof InterruptedException)) {
                Log.error("Skin.run: ", e);
            }
        }
    }

    // notify each SkinListener that loading has progressed.
    private void skinLoading(int progress) {
        // Each listener gets its own event posted to the Swing event thread, so its calls happen
        // there in the order of the updates.
        Enumeration enumeration = listeners.elements();
        while (enumeration.hasMoreElements()) {
            SkinListener sr = (SkinListener) enumeration.nextElement();
            SwingUtilities.invokeLater(new SkinLoadingRunnable(sr, progress));
        }
    }

    public void showDocument(URL url, String target){
        if(applet != null)
            applet.getAppletContext().showDocument(url, target);
    }

    public void showDocument(URL url){
        if(applet != null)
            applet.getAppletContext().showDocument(url);
    }

    public URL getDocumentBase(){
        if(applet != null)
            return applet.getDocumentBase();
        else
            return null;
    }

    //
    // INTERNATIONALIZATION
    //
    public String getMessage(int key){
        return getMessage(key+"");
    }

    /**
     * Lookup order is code.language, then plain code, then "undefined"; blank values count as
     * missing. With language "fr" and code "12", "12.fr" is tried before "12". messages is set
     * only after a successful load.
     */
    public String getMessage(String code){
        String res = messages.getProperty(code+"."+language);

        if(res == null || res.trim().equals("")){
            res = messages.getProperty(code);
        }

        if(res == null || res.trim().equals("")){
            res = "undefined";
        }

        return res;
    }

    /**
     * Rewrites values in place: "I18N:name" becomes getMessage(name), and "PARAM:name:default"
     * becomes the applet parameter name, or the default when it is absent. When name is "$this",
     * the property's own key is used as the parameter name, so key bg with "PARAM:$this:white"
     * reads parameter bg.
     */
    protected Properties computeGuiProperties(Properties p){
        Applet myApplet = applet;
        // parse the desc.properties file
        Enumeration e = p.keys();
        while(e.hasMoreElements()){
           String key = (String)e.nextElement();

           //look for I18N: / PARAM: notation
           String value = p.getProperty(key);
           // Values without a colon are kept unchanged.
           if(value.indexOf(":")!=-1){
               if(value.startsWith("I18N:")){
                   String realValue = getMessage(value.trim().substring(5));
                   p.put(key,realValue);
               }else if(value.startsWith("PARAM:")){
                   StringTokenizer st = new StringTokenizer(value,":");
                   if(st.hasMoreTokens()){
                       st.nextToken();
                   }
                   String param = st.hasMoreTokens() ? st.nextToken() : "";
                   String defaultvalue = st.hasMoreTokens() ? st.nextToken() : "";
                   if(param.equalsIgnoreCase("$this")){
                        String realValue = ClientUtil.stringParam(myApplet,key,defaultvalue);
                        p.put(key,realValue);
                   }else{
                       String realValue = ClientUtil.stringParam(myApplet,param,defaultvalue);
                       p.put(key,realValue);
                   }
               }
           }

           //add gui-specific params (gui_0="key=value", gui_1="key=value" ..)
           String guiparam = ClientUtil.stringParam(myApplet,"gui_0","");
           // Reads gui_0, gui_1 and so on, stopping at the first empty parameter or after 100
           // entries.
           for(int i=0; guiparam!=null && guiparam.length()!=0 && i<100; i++,
               guiparam = ClientUtil.stringParam(myApplet,"gui_"+i,"")){
               // Splitting on "=" means a value ends at a second "=": "a=b=c" stores key a with
               // value b.
               StringTokenizer st = new StringTokenizer(guiparam,"=");
               String guikey=st.hasMoreTokens() ? st.nextToken() : "";
               String guivalue=st.hasMoreTokens() ? st.nextToken() : "";
               p.put(guikey,guivalue);
           }
        }

        return p;
    }

    /**
     * Returns the first name in the list, split on comma or semicolon and trimmed, that is
     * installed; a null list or no match gives defaultFontName. For "Foo; Dialog" the result is
     * "Dialog" when Dialog is listed and Foo is not.
     */
    public String getFontNameFromFontList(String fontlist){
        if (fontlist == null) return defaultFontName;
        // fontlist is a comma or semicolon separated list of fonts
        StringTokenizer st = new StringTokenizer(fontlist,",;");
        while(st.hasMoreTokens()){
            String f = st.nextToken().trim();
            if (availableFonts.contains(f)) return f;
        }
        return defaultFontName;
    }

    public String getDefaultFontName(){
        return defaultFontName;
    }

    /**
     * Carries a single progress value to the event thread; the listener is skipped once running is
     * false.
     */
    private final class SkinLoadingRunnable implements Runnable{

        private SkinListener listener;
        private int progress;

        public SkinLoadingRunnable(SkinListener listener, int progress){
            this.listener = listener;
            this.progress = progress;
        }

        public final void run(){
            if (running){
                listener.skinLoading(progress);
            }
        }
    }
}
