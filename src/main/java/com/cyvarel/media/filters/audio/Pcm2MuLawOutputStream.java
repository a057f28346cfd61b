package com.cyvarel.media.filters.audio;

import com.cyvarel.media.codecs.audio.g711.MuLawToolbox;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This class implements a PCM filter. This filter converts
 * bytes containing little-endian samples of PCM 16-bit uncompressed format
 * to mu-law samples.
 * 
 * <p>
 * The output stream must not be modified underneath the filter.
 * 
 * @see java.io.FilterOutputStream
 * @see com.cyvarel.media.codecs.audio.g711.MuLawToolbox
 */

public class Pcm2MuLawOutputStream extends FilterOutputStream {
    /**
     * The buffer where output is stored.
     */

    protected byte buf[];

    /**
     * The number of valid bytes in the buffer.
     */

    protected int count;
    /**
     * prebuf[prepos, precount) holds raw PCM bytes not yet converted. buf[0, count) holds mu-law
     * bytes not yet written to out.
     */
    private int precount;
    private int prepos;
    private byte prebuf[];

    /**
     * Creates a new output stream to write data to the specified underlying
     * output stream. The buffer size is set by the variable defaultBufferSize.
     * 
     * @param out
     *            the underlying output stream to be assigned to the field this.out for later
     *            use, or null if this instance is to be created without an underlying stream.
     */

    public Pcm2MuLawOutputStream(OutputStream out) {
        this(out, defaultBufferSize);
    }

    public Pcm2MuLawOutputStream(OutputStream out, int size) {
        super(out);
        if (size <= 0) {
            throw new IllegalArgumentException("Buffer size <= 0");
        }
        buf = new byte[size];
        prebuf = new byte[size];
    }

    /**
     * Flush the internal buffer
     * 
     * @throws java.io.IOException
     *             if an I/O error occurs.
     */

    private void flushBuffer() throws IOException {
        if (count > 0) {
            out.write(buf, 0, count);
            count = 0;
        }
    }

    /**
     * Converts as many whole 16-bit samples as fit in buf. Each sample is two PCM bytes in and one
     * mu-law byte out, so (precount - prepos) >> 1 is the number of pending samples. Example: 7
     * pending bytes give 3 samples; 6 bytes are consumed and 1 is moved to the front.
     */
    private void filter() throws IOException {
        // Flushes first when buf cannot take every pending sample. Even after a flush, only
        // buf.length samples are converted per call.
        if (buf.length - count < (precount - prepos) >> 1) {
            flushBuffer();
        }
        if (precount - prepos > 1) {
            int len = Math.min(buf.length - count, (precount - prepos) >> 1);
            MuLawToolbox.mapPcm16LittleEndian2MuLaw(prebuf, prepos, buf, count, len);
            prepos += len << 1;
            count += len;
            // Moves any odd trailing byte to the start of prebuf. It is kept so it can pair with
            // the next byte written.
            System.arraycopy(prebuf, prepos, prebuf, 0, precount - prepos);
            precount -= prepos;
            prepos = 0;
        }
    }

    /**
     * Writes the specified byte to this buffered output stream.
     * 
     * @param b
     *            the byte to be written.
     * @exception IOException
     *                if an I/O error occurs.
     */

    public synchronized void write(int b) throws IOException {
        if (precount >= prebuf.length) {
            filter();
        }
        prebuf[precount++] = (byte) b;
    }

    /**
     * Writes len bytes from the specified byte array starting at offset off to this buffered output
     * stream.
     * 
     * <p>
     * Ordinarily this method stores bytes from the given array into this stream's buffer, converting
     * and flushing to the underlying output stream as needed. If the data does not fit into the
     * buffer, the buffers are enlarged to hold it.
     * 
     * @param b
     *            the data.
     * @param off
     *            the start offset in the data.
     * @param len
     *            the number of bytes to write.
     * @exception IOException
     *                if an I/O error occurs.
     */

    public synchronized void write(byte b[], int off, int len) throws IOException {
        if (len > prebuf.length - precount) {
            filter();
        }
        // Still too small after converting, so prebuf grows to hold the old and new bytes
        // together. buf is flushed before it is replaced, so no converted output is lost. It is
        // sized to nsize so one filter() call converts every complete sample. Example: precount 1
        // and len 1000 give nsize 1001, and filter() converts 500 samples and leaves 1 byte.
        if (len > prebuf.length - precount) {
            int newSize, nsize = len + precount;
            byte temp[] = new byte[nsize];
            System.arraycopy(prebuf, 0, temp, 0, precount);
            System.arraycopy(b, off, temp, precount, len);
            prebuf = temp;
            precount += len;
            flushBuffer();
            newSize = nsize;
            buf = new byte[newSize];
            filter();
            return;
        }
        System.arraycopy(b, off, prebuf, precount, len);
        precount += len;
    }

    /**
     * Flushes this buffered output stream. This forces any buffered output bytes to be written out
     * to the underlying output stream.
     * 
     * @exception IOException
     *                if an I/O error occurs.
     * @see java.io.FilterOutputStream#out
     */

    public synchronized void flush() throws IOException {
        // Converts only while at least 66 raw bytes are pending. Fewer bytes stay in prebuf and
        // are not sent by this flush.
        while (precount - prepos >= 66) {
            filter();
        }
        if (count > 0) {
            flushBuffer();
        }
        out.flush();
    }

    /**
     * Closes the filter stream. The current buffer is flushed and the underlying stream is closed.
     * 
     * @exception IOException
     *                if an I/O error occurs.
     */

    public void close() throws IOException {
        try {
            // Converts every complete sample that is left. out is closed before an IOException is
            // rethrown.
            while (precount - prepos > 1) {
                filter();
            }
        }
        catch (IOException ioe) {
            out.close();
            throw ioe;
        }
        if (precount - prepos <= 0) {
            try {
                flushBuffer();
                out.flush();
            }
            catch (IOException ioe) {
                out.close();
                throw ioe;
            }
            out.close();
        }
        else {
            // An odd number of PCM bytes was written, so one byte cannot form a sample.
            throw new IOException("Premature end of Stream, incomplete PCM sample in buffer");
        }
    }
    private static int defaultBufferSize = 512;
}
