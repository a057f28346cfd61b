package com.cyvarel.tools.smtp;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Class Queue provides a blocking queue.
 */

final class Queue {

    /** Debug Log */
    private static Logger log =
        Logger.getLogger(Log4jConstants.LOG4J_CYVAREL_MODULES);

    /** The queue */
    Vector v;

    /**
     * Construct an empty queue.
     */
    public Queue() {
        // Starts with room for 10 elements and grows by 10 at a time.
        v = new Vector(10, 10);
    }

    /**
     * Construct a queue with some existing vector
     *
     * @param v The vector
     */
    public Queue(Vector v) {
        // The given vector is used directly, so its existing elements are taken first.
        this.v = v;
    }

    /**
     * Insert a new Object at the end of the queue
     *
     * @param o new Object to insert
     */
    public final synchronized void addElement(Object o) {
        log.debug("Adding one element to the queue: " + o);

        v.addElement(o);
        notifyAll();
    }

    /**
     * Take next Object from the queue (remove it from top)
     *
     * If no Object exists, wait until one comes in.
     *
     * @return Object from top of the queue
     */
    public final synchronized Object take() {
        // This is a loop and not an if because notifyAll wakes every waiting taker, and only one
        // of them gets each element.
        while (v.size() == 0) {
            try {
                wait();
            } catch (InterruptedException e) {
                // An interrupt is only logged, and the caller keeps waiting.
                log.error("", e);
            }
        }
        Object res = v.elementAt(0);
        v.removeElementAt(0);

        log.debug("Taking one element: " + res);

        return res;
    }

    /**
     * Return current size of the queue
     */
    public final synchronized int size() {
        return v.size();
    }
}
