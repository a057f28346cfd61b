/*
 * Downloads the content of a URL on a daemon thread into a growing in-memory buffer, while readers
 * block on the object's monitor until bytes arrive or the download ends. load() starts the thread
 * at most once, and the first read, read(byte[],int,int) or getBytes() call starts it too. run()
 * appends each chunk under the lock and wakes the waiters. When the download ends, whether it
 * succeeded or failed, run() sets loaded and wakes them again. A failure is stored and rethrown to
 * readers only after all bytes buffered before it have been consumed.
 */
package com.cyvarel.clients;

import com.hw.client.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * An InputStream over the content of a URL, downloaded in the background
 * once {@link #load()} is called; reads block until the bytes are there.
 */
public class UrlInputStream extends InputStream implements Runnable {

    private URL url;

    /**
     * Bytes are never dropped from the buffer as they are read, so getBytes() can still return the
     * whole content after partial reads.
     */
    private byte[] buf = new byte[16384];

    private int count = 0;

    private int pos = 0;

    private boolean started = false;

    private boolean loaded = false;

    private IOException error;

    public UrlInputStream(URL url) {
        this.url = url;
    }

    /** Starts the download in the background (once). */
    public synchronized void load() {
        if (started)
            return;
        started = true;
        Thread t = new Thread(this, "UrlInputStream " + url);
        t.setDaemon(true);
        t.start();
    }

    public synchronized boolean loadStarted() {
        return started;
    }

    /** True when the whole content is downloaded (or the download failed). */
    public synchronized boolean isLoaded() {
        return loaded;
    }

    public void run() {
        try {
            URLConnection con = url.openConnection();
            con.setUseCaches(false);
            InputStream in = con.getInputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1)
                append(b, n);
            in.close();
        } catch (IOException e) {
            Log.error("UrlInputStream: cannot load " + url, e);
            synchronized (this) {
                error = e;
            }
        }
        // This runs after both success and failure, so waiting readers always wake up and then see
        // either data, the end of the content, or the stored error.
        synchronized (this) {
            loaded = true;
            notifyAll();
        }
    }

    private synchronized void append(byte[] b, int n) {
        if (count + n > buf.length) {
            // The buffer doubles, or grows to exactly the size needed if that is larger: with
            // count 16000 and n 4096, 20096 bytes are needed and 32768 are allocated.
            byte[] nb = new byte[Math.max(buf.length * 2, count + n)];
            System.arraycopy(buf, 0, nb, 0, count);
            buf = nb;
        }
        System.arraycopy(b, 0, buf, count, n);
        count += n;
        notifyAll();
    }

    /** Waits for data; false at the end of the content. */
    private boolean waitForData() throws IOException {
        load();
        try {
            // wait() releases the monitor so that append() and run() can take it; this only works
            // because every caller of waitForData holds the lock.
            while (pos >= count && !loaded)
                wait();
        } catch (InterruptedException e) {
            throw new IOException("interrupted");
        }
        // The stored error is thrown only once no buffered bytes are left, so data read before a
        // failure is still delivered first.
        if (pos >= count && error != null)
            throw error;
        return pos < count;
    }

    public synchronized int read() throws IOException {
        return waitForData() ? buf[pos++] & 0xFF : -1;
    }

    public synchronized int read(byte[] b, int off, int len) throws IOException {
        if (len == 0)
            return 0;
        if (!waitForData())
            return -1;
        // Returns only what is buffered right now, which may be fewer bytes than len even though
        // the download has not finished.
        int n = Math.min(len, count - pos);
        System.arraycopy(buf, pos, b, off, n);
        pos += n;
        return n;
    }

    public synchronized int available() {
        return count - pos;
    }

    /** Waits for the whole content and returns it. */
    public synchronized byte[] getBytes() throws IOException {
        load();
        try {
            while (!loaded)
                wait();
        } catch (InterruptedException e) {
            throw new IOException("interrupted");
        }
        if (error != null)
            throw error;
        byte[] b = new byte[count];
        System.arraycopy(buf, 0, b, 0, count);
        return b;
    }

    public String toString() {
        return "UrlInputStream " + url;
    }
}
