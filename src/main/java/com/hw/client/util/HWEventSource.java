package com.hw.client.util;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class HWEventSource {

    private Vector listeners = new Vector();

    public void addHWListener(HWListener listener) {
        synchronized (listeners) {
            // Null and duplicate listeners are ignored, so each listener gets an event at most
            // once.
            if (listener != null && !listeners.contains(listener)) {
                listeners.addElement(listener);
            }
        }
    }

    public void removeHWListener(HWListener listener) {
        synchronized (listeners) {
            if (listeners != null) {
                listeners.removeElement(listener);
            }
        }
    }

    public void removeAllHWListeners() {
        synchronized (listeners) {
            listeners.removeAllElements();
        }
    }

    /**
     * @param invokelater true -> invokeLater, false -> do together with other
     *        program flow.
     */
    public void fireHWEvent(HWEvent evt, boolean invokelater) {
        if (invokelater) {
            // The event's run() calls back here with false, so listeners then run on the event
            // dispatch thread.
            SwingUtilities.invokeLater(evt);
        } else {
            synchronized(listeners) {
                // Listeners run in registration order on the calling thread while the lock is
                // held. Other threads changing listeners wait until delivery ends.
                for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
                    HWListener listener = (HWListener) e.nextElement();
                    listener.processHWEvent(evt);
                }
            }
        }
    }

}
