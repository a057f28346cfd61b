package com.hw.client.io;

import com.hw.client.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * A buffering stream intended for networking applications.
 * ActiveInputStream reads from an underlying InputStream at every
 * opportunity to try and fill its internal buffer and therefore takes
 * on an active behavior. On read requests ActiveInputStream is able to
 * service requests directly out of the local data buffer.
 * ActiveInputStream utilizes a separate <tt>Thread</tt> for reading
 * from the underlying stream.
 * <p> 
 * Data ordering is maintained in the local buffer and is supported by
 * the mark and reset capability as in the <tt>BufferedInputStream</tt>
 * class. Thus on a successful mark call and the marklimit has not
 * been exceeded upon a reset call the data will be read out from the
 * buffer in its original order.
 */
public class ActiveInputStream extends InputStream implements Runnable {

    /**
     * Underlying input stream
     */
    protected InputStream is;

    /**
     * The internal buffer array where the data is stored.
     */
    protected byte buf[];

    /**
     * The index one greater than the index of the last valid byte in
     * the buffer.
     */
    protected int count;

    /**
     * The next valid position in the buffer.
     */
    protected int pos;

    /**
     * The currently marked position in the stream. This will be -1
     * when there is no such mark.
     */
    protected int markpos = -1;

    /**
     * The maximum read ahead allowed after a call to the mark method
     * before subsequent calls to the reset method fail. This will be
     * -1 when there is no such mark.
     */
    protected int marklimit = -1;

    /**
     * Whether this stream has been closed. Once closed, this stream
     * cannot be used.
     */    
    private boolean closed = false;

    /** 
     * Default size of the local buffer (256K). The buffer grows by
     * doubling when it is full and cannot be compacted. The background
     * thread reads at most 512 bytes at a time.
     */
    protected static final int DEFAULT_BUFFER_SIZE = 256*1024;

    /**
     * Internal thread for managing the active data read behavior.
     */    
    private Thread active;

    /**
     * Keeps the background reader running while true.
     */   
    private boolean isActive = false;

    /**
     * Number of consecutive IOExceptions from the underlying stream.
     */        
    int error = 0;

    /**
     * Create an ActiveInputStream with a default buffer size of
     * <tt>DEFAULT_BUFFER_SIZE</tt>. Will start generating a low
     * priority background thread for directing data read in.
     *
     * @param from the underlying InputStream to fetch data from  
     */
    public ActiveInputStream(InputStream from) {
        this(from, DEFAULT_BUFFER_SIZE);
    }

    /**
     * Create an ActiveInputStream with the given buffer size. Will
     * start generating a low priority background thread for
     * directing data read in.
     * 
     * @param from the underlying InputStream to fetch data from
     * @param bsize the local buffer size
     */
    public ActiveInputStream(InputStream from, int bsize) {
        if (bsize <= 0) {
            bsize = DEFAULT_BUFFER_SIZE;
        }
        this.is = from;
        // One slot beyond bsize is allocated, so the default gives a 262145-byte array, and the
        // fill and compaction thresholds below use that length.
        buf = new byte[bsize + 1];
        count = 0;
        pos = 0;

        // The reader thread starts inside the constructor, and isActive is set before start() so
        // the run loop's first check sees true.
        active = new Thread(this, "HW-ActiveInputStream"); // low priority
        active.setPriority(Thread.MIN_PRIORITY);
        isActive = true;
        active.start();
    }
    
    /**
     * Read a single byte from the underlying InputStream reading
     * first out of the local buffer.
     *
     * @return a single byte from the internal buffer or -1 if the
     * end-of-file is encountered.
     * @throws IOException if the underlying InputStream throws an IOException
     */
    public synchronized int read() throws IOException {
        checkClosed();
        // wait() releases the monitor, letting the background thread append data and call
        // notifyAll; the timeout also rechecks the closed flag.
        while (pos >= count) {
            checkClosed();
            // A null stream means the background reader has stopped. More than 3 consecutive
            // IOExceptions surface as an exception; any other stop reads as end of stream.
            if (is == null) { // reached EOF
                if (error > 3) {
                    throw new IOException("ActiveIS got IOException from underlying IS");
                } else {
                    return -1;
                }
            }
            try {
                wait(200);
            } catch (InterruptedException e) {
                // An interrupt is swallowed and the wait is retried.
                continue;
            }
        }
        // The mask maps bytes to 0..255 so that a stored 0xff is not mistaken for the -1
        // end-of-stream value.
        return buf[pos++] & 0xff;
    }

    public int read(byte b[]) throws IOException {
        return read(b, 0, b.length);
    }

    /**
     * Read into an array of bytes at the specified offset, using the
     * specified maximum length. Requests will be serviced first out
     * of the local buffer; the call waits until at least some data is
     * available.
     *
     * @return the total number of bytes read into the buffer, or -1
     * if there is no more data because the end of the stream has been
     * reached
     * @throws IOException if the underlying InputStream throws an IOException
     */
    public synchronized int read(byte b[], int off, int len)
            throws IOException {
        checkClosed();
        // The OR is negative if any term is negative, which also catches overflow of off + len,
        // for example off=1 with len=Integer.MAX_VALUE.
        if ((off | len | (off + len) | (b.length - (off + len))) < 0) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return 0;
        }
        // The call returns as soon as any byte is buffered, so it may deliver fewer than len
        // bytes.
        while (pos >= count) { // wait until at least some data is available
            if (is == null) { // the underlying InputStream has reached EOF
                
                if (error > 3) {
                    throw new IOException("ActiveIS got IOException from underlying IS");
                } else {
                    return -1;
                }
            }
            try {
                wait(20);
                checkClosed();
            } catch (InterruptedException e) {
                continue;
            }
        }

        int avail = count - pos;
        int cnt = (avail < len) ? avail : len;
        System.arraycopy(buf, pos, b, off, cnt);
        pos += cnt;

        return cnt;
    }


    /**
     * Skips bytes that are already in the local buffer.
     */        
    public synchronized long skip(long n) throws IOException {
        checkClosed();
        // Only bytes already buffered are skipped, so this never waits, and a negative n skips 0.
        // The cast cannot overflow because the result is at most count - pos.
        int k = (int) Math.max(0, Math.min(n, count - pos));

        pos += k;
        return k;
    }

    /**
     * Returns the available number of bytes
     */
    public synchronized int available() throws IOException {
        checkClosed();
        // Only buffered bytes are counted; nothing is read from the underlying stream here.
        return count - pos;
    }

    /**
     * Must close internal underlying stream before closing down.
     */        
    public synchronized void close() throws IOException {
        // The run loop stops on this flag or on closed, which it checks after every underlying
        // read.
        isActive = false;
        try {
            if (is != null) {
                is.close();
            }
        } catch (Exception iox) {
            // Ignore io exceptions when closing
        }
        is = null;
        // Once the buffer is dropped, later calls fail in checkClosed rather than touching buf.
        buf = null;
        closed = true;
    }

    /**
     * Marks the current position in the stream for later reuse. This
     * is generally done prior to being sent off to a parser
     * class. The parser class can then issue a reset call to restore
     * the stream to a known position.
     *
     * @param readlimit The maximum bytes to be read before the mark
     * may be invalidated.
     */
    public synchronized void mark(int readlimit) {
        // marklimit is an absolute buffer index: with pos 100 and readlimit 50 it is 150.
        marklimit = pos + readlimit;

        markpos = pos;

    }

    /**
     * Resets the low level stream back to the position it was
     * previously marked at. If no mark was currently available or had
     * been exceeded an IOException will be thrown.
     *
     * @throws IOException if the stream has not been marked
     */
    public synchronized void reset() throws IOException {
        checkClosed();
        // Only the presence of a mark is checked. The background thread drops the mark once the
        // buffer fills and pos has passed marklimit.
        if (markpos < 0) {
            throw new IOException("Resetting to invalid mark");
        }

        // Simply reset pos to the mark position
        pos = markpos;
    }

    /**
     * Tests if this <tt>ActiveInputStream</tt> supports mark/reset. The <tt>markSupported</tt>
     * method of <tt>ActiveInputStream</tt> returns <tt>true</tt>.
     *
     * @return  a <tt>boolean</tt> indicating if this stream type supports mark/reset.
     */
    public boolean markSupported() {
        return true;
    }

    private void checkClosed() throws IOException {
        if (closed) {
            throw new IOException("ActiveIS has been closed");
        }
    }

    /**
     * The background thread for processing the active read
     * requests. An internal flag is utilized for stopping
     * execution. To exit this run() method simply set the internal
     * active condition to false.
     *
     * Performs repetative management of the local data
     * buffer. Moves the data to the front of the buffer or reallocs
     * the bufer. Performs reads from the underlying stream whenever
     * the condition is met. Waits briefly when a read returns no data.
     */       
    public void run() {
        try {
            int nread = 0;

            while (isActive) {

                // Compaction and growth happen under the lock so that readers never see pos, count
                // and buf out of step.
                synchronized (this) {
                    if (closed) {
                        return; // fetcher thread will be killed
                    }
                    if (buf.length == count) {
                        // The mark is given up only when the buffer is full and reading has gone
                        // past the mark limit.
                        if ((markpos >= 0) && (marklimit > 0) &&
                                (pos > marklimit)) {

                            markpos = -1; // buffer is full, invalidate mark
                            marklimit = -1;
                        }
                        // Data is moved to the front only if at least half has been consumed and
                        // no mark is held, so marked bytes keep their indices. With 262145 slots
                        // this needs pos >= 131072.
                        if ((pos >= buf.length / 2) && (markpos < 0)) {
                            if ((count - pos) > 0) {
                                System.arraycopy(buf, pos, buf, 0, count -
                                        pos);
                                if (Log.isInfoEnabled()) {
                                    Log.info(new StringBuffer().append("ActiveIS: moving ").
                                            append(count - pos).append(" bytes").toString());
                                }
                            }

                            // After the move, every index shifts down by pos.
                            count -= pos;
                            pos = 0;
                        } else {
                            // Otherwise the buffer doubles in place, 262145 to 524290, leaving
                            // pos, count and markpos valid.
                            int nsize = buf.length * 2;
                            byte nbuf[] = new byte[nsize];
                            System.arraycopy(buf, 0, nbuf, 0, count);
                            buf = nbuf;
                        }
                    }
                }

                try {

                    // The read happens outside the monitor, so consumers can drain the buffer
                    // while the underlying read blocks. Each read fills at most 512 bytes.
                    nread = is.read(buf, count, Math.min(buf.length - count, 512));

                    synchronized (this) {
                        Thread.yield();
                        if (closed) {
                            return; // fetcher thread will be killed
                        }
                        // At end of stream the reader stops and nulls the stream, which wakes
                        // waiting readers to return -1.
                        if (nread < 0) {
                            isActive = false;
                            try {
                                if (is != null) {
                                    is.close();
                                }
                            } catch (Exception iox) {
                            }
                            is = null;
                            notifyAll();
                        } else if (nread == 0) {
                            // no data available yet
                            try {
                                // When a read returns no data, the thread backs off for 20 ms
                                // instead of spinning.
                                wait(20);
                                if (closed) {
                                    return; // fetcher thread will be killed
                                }
                            } catch (InterruptedException e) {
                            }
                        } else {
                            // return good fetches to 0
                            error = 0;
                            // count is advanced only after the bytes are in place, and under the
                            // lock, so readers see only complete data.
                            count += nread;
                            notifyAll();
                        }
                    } // end synchronized

                } catch (IOException iox) {
                    synchronized (this) {
                        if (closed) {
                            return; // fetcher thread will be killed
                        }
                        Log.warn("ActiveIS.run encountered IOException: ", iox);
                        // Errors are counted consecutively, and any successful read resets the
                        // count to 0. On the fourth error in a row the reader stops and consumers
                        // throw instead of returning -1.
                        error++;
                        if (error > 3) {
                            isActive = false;
                            try {
                                if (is != null) {
                                    is.close();
                                }
                            } catch (Exception iox2) {
                            }
                            is = null;
                            notifyAll();
                        }
                    }
                } // end IOException catch
            }
        } finally { // run is finished, close input stream.
            // This runs on every exit, including runtime exceptions, so waiting readers are always
            // woken and the stream released.
            synchronized (this) {
                notifyAll();
                // release IS
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception iox) {
                    } // ignore
                }
                is = null;
            }
        }
    }
}
