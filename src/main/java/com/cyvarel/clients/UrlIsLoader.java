/*
 * Loads queued UrlInputStream objects one at a time on a background thread. Streams are queued
 * with add, then load starts a thread running run, which drops finished streams, waits while one
 * is loading and otherwise starts the first remaining one. When the queue empties or an exception
 * occurs, run calls close, which clears the queue.
 */
package com.cyvarel.clients;

import com.hw.client.util.Log;
import com.cyvarel.tools.ClientUtil;

import java.util.Enumeration;
import java.util.Vector;

public class UrlIsLoader implements Runnable {
    private Vector uis = new Vector();
    private Thread me = null;

    /** constructor */
    public UrlIsLoader() {

    }

    /**
     * add an audio input stream
     */
    public void add(UrlInputStream ui) {
        uis.addElement(ui);
    }

    /**
     * add audio input streams
     */
    public void add(Vector uv){
        // A null vector adds nothing.
        if(uv == null) return;
        for (Enumeration e = uv.elements() ; e.hasMoreElements() ;) {
            add((UrlInputStream) e.nextElement());
        }
    }

    public void load(){
        me = new Thread(this);
        me.start();
    }
    /* starts loading the next stream when none is loading, otherwise waits, until all are loaded */
    public void run() {
        if (Log.isDebugEnabled()) Log.debug("UISLoader.run: Starts loading audio streams");
        boolean everybodyloaded = false;
        try {
            while(!everybodyloaded) {
                boolean oneisloading = false;
                // Walking backwards keeps removals from skipping elements not yet visited.
                for (int i=uis.size()-1; i >= 0; i--) {
                    UrlInputStream ui;
                    if ((ui = (UrlInputStream)uis.elementAt(i)).isLoaded()){
                        uis.removeElement(ui);
                    }
                    else {
                        // Once a loading stream is found, loadStarted is not asked of the rest.
                        oneisloading = oneisloading||ui.loadStarted();
                    }
                }
                if (oneisloading||uis.isEmpty()) {
                    if (!oneisloading) {
                        if (Log.isInfoEnabled()) Log.info("UISLoade.run: All audio streams loaded");
                        everybodyloaded = true;
                        continue;
                    }
                    else {
                        // Waits up to 300 ms; an interrupt throws and ends the loop through the
                        // catch.
                        Thread.yield();
                        synchronized(this) {
                            wait(300);
                        }
                        Thread.yield();
                    }
                }
                else {
                    // Only one stream is started per pass: with A, B, C queued, A starts, later
                    // passes wait until A is loaded, then B starts.
                    if (Log.isInfoEnabled()) Log.info("UISLoader:Start loading "+uis.elementAt(0));
                    ((UrlInputStream)uis.elementAt(0)).load();
               }
            }
        }
        catch(Exception e) {
            Log.error("Exc in UrlIsLoader: ",e);
        }
        close();
    }//end of run method

    public synchronized void close() {
        if (Thread.currentThread() != me)
            me = ClientUtil.interruptThread(me);
        if(uis != null) uis.removeAllElements();
        uis = null;
        me = ClientUtil.interruptThread(me);
    }

    /**
     * Always returns null so callers can clear their reference in one assignment; exceptions are
     * logged, not thrown.
     */
    public static UrlIsLoader close(UrlIsLoader uisl) {
        try {
            if(uisl !=null) uisl.close();
        }
        catch(Exception e) {
            Log.error("UrlIsLoader.close: ", e);
        }
        return null;
    }

}//end of UrlIsLoader class
