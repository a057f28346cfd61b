package com.cyvarel.tools;

import java.util.Vector;

/**
 * <code>Queue</code> represents a thread-safe queue for Objects.
 * The other methods synchronously put (post) Objects, get the pending objects, remove them
 *  or mark the queue (for resetting and rereading the objects).
 */
public class Queue
{
    /**
     * With mark at -1, read objects are removed and pointer stays 0. After mark(), objects are
     * kept and pointer indexes the next unread one so reset() can rewind.
     */
    private Vector vObjects = new Vector(200);
    private int mark = -1;
    private int pointer = 0;
    private boolean done = false;
    
    /**
     * Posts an Object to the queue
     * @param object the object posted
     */
    public synchronized void post(Object object)
    {
        vObjects.addElement(object);
        notifyAll();
    }
    
    
    
    /**
     * Returns the number of objects (not removed in the queue), even it is when space was allocated for storing them.
     * @return the number objects (not removed in the queue)
     */
    public synchronized int available()
    {
        // Clamped because skip() in marked mode can move pointer past the end.
        return Math.max(0, vObjects.size() - pointer);
    }

    
    /**
     * Returns all the objects (not removed in the queue),
     * Blocks if no objects are available
     * @return the objects existing in the queue
     */
    public synchronized Vector getAvailableObjects() throws InterruptedException
    {
        while(pointer >= vObjects.size() && !done)
            wait();
        
        // Null only once done() was called and every object has been read.
        if(done && pointer >= vObjects.size())
            return null;
        
        Vector res;
        if(mark == -1)
        {
            // The caller receives the queue's own vector, and a fresh one takes its place.
            res = vObjects;
            vObjects = new Vector(200);
        }
        else
        {
            // Marked mode copies the unread objects and keeps the originals for reset().
            res = new Vector(vObjects.size() - pointer);
            for(int i = pointer; i < vObjects.size(); i++)
                res.addElement(vObjects.elementAt(i));
            pointer += res.size();
        }
        
        return res;
    }

    /**
     * Returns the next object of the queue, blocking until one is available
     * @return the next object, or null once the queue is done and fully read
     * @throws InterruptedException
     */
    public synchronized Object getNext() throws InterruptedException
    {
        while(pointer >= vObjects.size() && !done)
            wait();
        
        if(done && pointer >= vObjects.size())
            return null;
        
        Object evt;
        evt = vObjects.elementAt(pointer);
        // In unmarked mode pointer is 0, so element 0 is the one just read.
        if(mark == -1)
            vObjects.removeElementAt(0);
        else
            pointer++;
        
        return evt;
    }
    
    /**
     * Marks the position of the "next to read" object inside
     * the queue. When a component invokes the mark() method
     * the reset() method makes it possible to go back to that point.
     */
    public synchronized void mark()
    {
        // The first call only switches to marked mode. Later calls drop the objects already read
        // and make the current position the new mark.
        if(mark == -1) {
            mark = 0;
            return;
        }
        
        for(int i = 0; i < pointer; i++)
            vObjects.removeElementAt(0);
        pointer = 0;
        mark = 0;
    }
    
    
    /**
     * Rewinds the cursor position to the mark and stores
     * inside memory all the new objects asked since the mark() call.
     */
    public synchronized void reset()
    {
        pointer = 0;
        // Wakes waiters because rewound objects are readable again.
        notifyAll();
    }
    
    
    /**
     * Skips the given number of objects
     * @param skip the number of objects skipped
     * @throws InterruptedException
     */
    public synchronized void skip(int skip) throws InterruptedException
    {
        // Unmarked mode consumes through getNext and blocks until enough objects arrive. Marked
        // mode only moves the pointer and can pass the end.
        if(mark == -1) {
            for(int i = 0; i < skip; i++)
                getNext();
        } else
            pointer += skip;
    }
    
    
    /**
     * Tells that no more object will be added,
     * so the queue can quit once everything
     * has been read from the queue.
     */
    public synchronized void done()
    {
        done = true;
        notifyAll();
    }
    
    
    
    /**
     * Blocks the calling thread until either
     * 1) an object has been added to the queue
     * 2) the queue has been closed because it does not accept anymore
     * objects
     * 3) the timeout has been reached (in this case, the method returns 'false')
     *
     * @return true if an objects has been posted, else false
     */
    public synchronized boolean waitForObject(long t) throws InterruptedException
    {
        // A single wait, so it can return early on done() or any notify. A t of 0 waits with no
        // timeout.
        if(available() == 0 && !done)
            wait(t);
        
        if(available() != 0)
            return true;
        else
            return false;
    }
}
