package com.cyvarel.lib.filters.audio;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Pipes a raw PCM stream through an external lame process and serves lame's mp3 output from
 * memory. Output arrives as a list of byte array chunks; reads move through the chunks in order
 * and keep every chunk, so mark and reset can go back any distance.
 */
public class Pcm2Mp3InputStream extends FilterInputStream {
    // ------------------------------------------------------------------ Constants

    /**
     * The default encoder command
     */
    public static final String DEFAULT_ENCODER_CMD = "lame";

    /** The default sample rate. */
    protected static final int DEFAULT_SAMPLERATE = 8000;

    /** The default number of channels. */
    protected static final int DEFAULT_CHANNELS = 1;

    /** The length of time in milliseconds before the encoder is killed. */
    private static final int DEFAULT_TIMEOUT = 30000;

    // ---------------------------------------------------- Instance Variables

    /** The command to launch the encoder. */
    private String[] encoderCmd;

    /** The vector to putting the incomming bytes. */
    private List list = null;

    /** The index of the byte array list. */
    private int index = 0;

    /** The buffer containing the current byte array. */
    private byte[] buf = null;

    /** The current position in the byte array. */
    private int pos = 0;

    /** The end of the byte array. */
    private int count = 0;

    /** The index where reset will return */
    private int markindex = 0;

    /** The position where reset will return */
    private int markpos = 0;

    /** Flag indicating that encoding has completed (successful or aborted). */
    private boolean encodingComplete = false;

    /**
     * Flag indicating that encoding has completed by process being killed
     * specifically.
     */
    private boolean processKilled = false;

    /** The length of time in miliseconds before the encoder is killed. */
    private int timeout;

    /** Timer for timeout mechanism */
    private Timer timer;

    // The process that calls LAME
    private Process process;

    // --------------------------------------------------------- Constructors

    /**
     * Constrcutor.
     * 
     * @param in
     *            the input stream to be transcoded into mp3
     */
    public Pcm2Mp3InputStream(InputStream in) {
        // The defaults are 8000 Hz mono, which reaches the encoder as "-s 8.0 -m m".
        this(DEFAULT_SAMPLERATE, DEFAULT_CHANNELS, in);
    }

    /**
     * Constructor.
     * 
     * @param samplerate
     *            the sample rate of the input stream.
     * @param channels
     *            the number of channels on the input stream
     * @param in
     *            the input stream to be transcoded into mp3
     */
    public Pcm2Mp3InputStream(final int samplerate, final int channels, InputStream in) {
        // The options are for raw little-endian input, with the sample rate in kHz: 8000 gives
        // "8.0" and 44100 gives "44.1". A channels value of 1 maps to mono "m"; every other value,
        // including 0, maps to stereo "s".
        this(in, new String[] { "--quiet", "-r", "--little-endian", "-s", // raw little-endian input
                Float.toString(((float) samplerate) / 1000f), "-m", channels == 1 ? "m" : "s" }); // "-m {s|j|f|d|m}"
    }

    /**
     * Constructor.
     * 
     * @param samplerate
     *            the sample rate of the input stream.
     * @param channels
     *            the number of channels on the input stream
     * @param in
     *            the input stream to be transcoded into mp3
     * @param bitrate
     *            the bitrate of the target audio stream.
     */
    public Pcm2Mp3InputStream(final int samplerate, final int channels, InputStream in,
            final int bitrate) {
        // bitrate is passed as the "-b" value as given, without checking.
        this(in, new String[] {
                "--quiet", "-r", "--little-endian", "-s", // raw little-endian input
                Float.toString(((float) samplerate) / 1000f), // samplerate
                "-m",
                channels == 1 ? "m" : "s", // "-m {s|j|f|d|m}";
                "-b", Integer.toString(bitrate) });
    }

    /**
     * Constructor.
     * 
     * @param samplerate
     *            the sample rate of the input stream.
     * @param channels
     *            the number of channels on the input stream
     * @param resamplerate
     *            the sample rate of the target audio stream.
     * @param in
     *            the input stream to be transcoded into mp3
     */
    public Pcm2Mp3InputStream(final int samplerate, final int channels, final int resamplerate,
            InputStream in) {
        // --resample also takes kHz, so 22050 becomes "22.05".
        this(in, new String[] {
                "--quiet", "-r", "--little-endian", "-s", // raw little-endian input
                Float.toString(((float) samplerate) / 1000f), // samplerate
                "-m",
                channels == 1 ? "m" : "s", // "-m {s|j|f|d|m}";
                "--resample", Float.toString(((float) resamplerate) / 1000f) });
    }

    /**
     * Constructor.
     * 
     * @param samplerate
     *            the sample rate of the input stream.
     * @param channels
     *            the number of channels on the input stream
     * @param resamplerate
     *            the sample rate of the target audio stream.
     * @param in
     *            the input stream to be transcoded into mp3
     * @param bitrate
     *            the bitrate of the target audio stream.
     */
    public Pcm2Mp3InputStream(final int samplerate, final int channels, final int resamplerate,
            InputStream in, final int bitrate) {
        this(in, new String[] {
                "--quiet", "-r", "--little-endian", "-s", // raw little-endian input
                Float.toString(((float) samplerate) / 1000f), // samplerate
                "-m",
                channels == 1 ? "m" : "s", // "-m {s|j|f|d|m}";
                "--resample", Float.toString(((float) resamplerate) / 1000f), "-b",
                Integer.toString(bitrate) });
    }

    /**
     * Constructor.
     * 
     * @param in
     *            the input stream to be transcoded into mp3
     * @param encoderOpts
     *            the encoding options passed to Lame
     */
    public Pcm2Mp3InputStream(InputStream in, String[] encoderOpts) {
        super(in);
        // This check only proves that the command can be started; its exit code is not examined.
        if (!isEncoderInstalled()) {
            throw new IllegalArgumentException("Encoder not installed: " + DEFAULT_ENCODER_CMD);
        }
        // construct the lame encoder command
        this.encoderCmd = new String[encoderOpts.length + 3];
        this.encoderCmd[0] = DEFAULT_ENCODER_CMD;
        System.arraycopy(encoderOpts, 0, this.encoderCmd, 1, encoderOpts.length);
        this.encoderCmd[encoderOpts.length + 1] = "-";
        this.encoderCmd[encoderOpts.length + 2] = "-";
        this.timeout = DEFAULT_TIMEOUT;
        // Vector's own locking covers the size and get calls in available(), which does not take
        // this stream's lock.
        this.list = new Vector();
        // init the StreamEncoder
        buf = new byte[0];
        this.list.add(buf);
        count = 0;
        pos = 0;
        index = 0;
        // start the encoder
        try {
            // encode blocks until the encoder exits or the timeout kills it, and the constructor
            // blocks with it. The stdout consumer may still be appending chunks after this
            // returns; reads wait for them.
            encode(in);
        } catch (IOException ioe) {
            // exec failures and nonzero encoder exits both reach the caller as the unchecked
            // UnsupportedOperationException.
            throw new UnsupportedOperationException("Error executing Lame: " + ioe.getMessage());
        }
    }

    // ----------------------------------------------------- InputStream Methods

    /**
     * Reads a single byte of the encoded audio.
     * 
     * @return the byte read, or -1 at the end of the stream
     * 
     * @throws IOException
     *             if there was a problem encoding with lame.
     */
    public int read() throws IOException {
        byte[] temp = new byte[1];
        int read = 0;
        if ((read = this.read(temp, 0, 1)) < 0) {
            return read;
        }
        // Masking maps the signed byte to 0..255, so only end of stream yields -1.
        return temp[0] & 0xff;
    }

    /**
     * Reads processed audio.
     * 
     * @param b
     *            the byte array to fill with audio
     * 
     * @return the number of bytes written into b
     * 
     * @throws IOException
     *             if there was a problem encoding with lame.
     * @throws NullPointerException
     *             If b is <code>null</code>.
     */
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    /**
     * Reads up to len bytes of processed audio.
     * 
     * @param b
     *            the byte array to fill with processed audio
     * @param off
     *            the offset into b to start writing
     * @param len
     *            the maximum number of bytes to write into b.
     * 
     * @return the number of bytes written into b
     * 
     * @throws IOException
     *             if there was a problem encoding with lame, or the encoder
     *             was killed by the timeout.
     * @throws NullPointerException
     *             If b is <code>null</code>.
     * @throws IndexOutOfBoundsException
     *             If <code>off</code> is negative, <code>len</code> is
     *             negative, or <code>len</code> is greater than
     *             <code>b.length - off</code>
     */
    public synchronized int read(byte[] b, int off, int len) throws IOException {
        if (b == null) {
            throw new NullPointerException();
        } else if (off < 0 || off > b.length || len < 0 || (off + len) > b.length || (off + len) < 0) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return 0;
        }
        // if we are already in the buffer, read in
        // minimum of requested length or
        // amount of data available in the buffer
        if (pos < count) {
            int read = Math.min(len, count - pos);
            System.arraycopy(buf, pos, b, off, read);
            pos += read;
            return read;
        }
        // set the new buffer, but if there is none then return -1
        if (setBuffer(++index) < 0) {
            // A timeout kill is reported only after all output gathered before the kill has been
            // read.
            if (processKilled) {
                throw new IOException("Encoding process was killed by timeout: " + timeout);
            }
            return -1;
        }
        int read = Math.min(len, count - pos);
        System.arraycopy(buf, pos, b, off, read);
        pos += read;
        return read;
    }

    /**
     * Skips over a number of bytes.
     * 
     * @param n
     *            The number of bytes to skip
     * 
     * @return The actual number of bytes skipped.
     * 
     * @throws IOException
     *             If an I/O error occurs.
     */
    public synchronized long skip(long n) throws IOException {
        if (n <= 0) {
            return 0;
        }
        int skipped = 0;
        // Example: with count 100, pos 40 and n 30 the loop is skipped, pos becomes 70 and 30 is
        // returned. With n 60 the remaining 60 bytes are consumed and the next chunk is loaded,
        // waiting for the encoder if necessary. Past the end, the bytes actually skipped are
        // returned.
        while (skipped + count - pos <= n) {
            // skipping past current array
            skipped = skipped + count - pos;
            // set the position to the end of the byte arr
            pos = count;
            // setting the array to the next array
            if (setBuffer(++index) < 0) {
                return skipped;
            }
        }
        // At this point n - skipped is smaller than the chunk's remaining bytes, so pos stays
        // below count.
        pos = (int) (pos + (n - skipped));
        return n;
    }

    /**
     * Return the number of bytes that can be read without blocking.
     *
     * @return the number of encoded bytes buffered so far and not yet read
     */
    public int available() {
        // Only chunks already in the list are counted, so this never waits for the encoder.
        int avail = count - pos;

        // starting at the next index
        for (int i = index + 1; i < list.size(); i++) {
            Object obj;
            // if there is no next byte array, then break.
            if (!((obj = list.get(i)) instanceof byte[])) {
                break;
            }
            // add on the next bytes to the available
            // amount.
            avail += ((byte[]) obj).length;
        }
        return avail;
    }

    /**
     * Close the input stream. Kills a still running lame process and closes
     * the underlying stream.
     */
    public void close() {
        // Explicitly close the lame process
        killProcess();
        // Close the input stream using the superclass
        if (in != null) {
            // encode already closed this stream when it finished; errors from closing it again are
            // ignored.
            try {
                in.close();
            } catch (IOException e) {
                // ignore any errors closing the underlying stream
            }
            in = null;
        }
    }

    /**
     * Mark the buffer where the pointer is currently at.
     * 
     * @param readlimit
     *            ignored, since all encoded data is kept.
     */
    public synchronized void mark(int readlimit) {
        // readlimit does not matter because every chunk stays in the list for the life of the
        // stream.
        this.markindex = index;
        this.markpos = pos;
    }

    /**
     * Reset the stream to the marked position.
     * 
     * @throws IOException
     *             If the marked list element is not a byte array.
     * 
     */
    public synchronized void reset() throws IOException {
        // setting the signal to the marked area
        // if not yet marked then pos and signal are zero.
        this.index = markindex;
        // setBuffer sets pos to 0 and skips empty chunks. A mark taken at the empty head entry
        // therefore resumes at the start of the first data chunk, waiting for it if nothing has
        // been encoded yet.
        this.setBuffer(index);
        this.pos = markpos;
    }

    /**
     * Check to see if mark is supported on this filter.
     * 
     * @return a true boolean is always returned since this filter as memory for
     *         mark.
     */
    public boolean markSupported() {
        return true;
    }

    /**
     * Private routine to update the buffered reader with the signal from the
     * encoder.
     */
    private synchronized int setBuffer(int index) throws IOException {
        if (index < 0)
            throw new IllegalArgumentException("Asking for a negative index in the Byte array list.");
        // waiting for index to be greater then the list
        // or encoding to complete
        while (index >= list.size() && !encodingComplete) {
            try {
                wait();
            } catch (final InterruptedException ie) {
            }
        }
        // if the array list is smaller than index and encoding is complete
        // then return -1;
        if (index >= list.size()) {
            return -1;
        } else {
            Object obj;
            if (!((obj = list.get(index)) instanceof byte[])) {
                throw new IOException("ByteArrayListStream element is not a Byte array.");
            }
            buf = (byte[]) obj;
            count = buf.length;
            pos = 0;
            // The found index is stored in the field so that the next ++index continues from here.
            this.index = index;
            // Recursion skips empty chunks, so a non-negative return is always a positive byte
            // count.
            if (count == 0)
                // continue to the next index if the length of the byte array is 0
                return setBuffer(index + 1);
            else
                return count;
        }

    }

    /**
     * Private routine to append bytes from a StreamConsumer.
     */
    private synchronized void appendToList(byte[] b, int off, int len) {
        // copies bytes from buffer and notify reads of result
        byte[] data = new byte[len];
        // The copy is required because StreamConsumer reuses the same read buffer for its next
        // chunk.
        System.arraycopy(b, off, data, 0, len);
        list.add(data);
        notifyAll();
    }

    /**
     * Private routine to let the Pcm2Mp3InputStream know that the process has
     * terminated or to signal for it to return a value of -1.
     */
    private synchronized void setEncodingComplete(boolean killedProcess) {
        encodingComplete = true;
        // The OR keeps the kill flag set when the stdout consumer later reports a normal end.
        processKilled = processKilled || killedProcess;
        // notify reading thread that encoding is complete
        notifyAll();
    }

    /**
     * Runs the encoder on the given input stream and waits for it to finish.
     * 
     * @param is
     *            the PCM input stream to encode.
     * 
     * @return return-code of the lame process.
     * 
     * @throws IOException
     *             if there was an error running the encoding process.
     */
    private int encode(InputStream is) throws IOException {
        int ret = 0;

        timer = new Timer();

        // capture the error output from the encoder
        ByteArrayOutputStream error = new ByteArrayOutputStream();

        Process proc = null;
        // run the encoding
        Runtime rt = Runtime.getRuntime();
        try {
            // run the command
            proc = process = rt.exec(this.encoderCmd);
            // an input to the encoder from the input stream
            StreamConsumer isc = new StreamConsumer(Pcm2Mp3InputStream.this, is, proc
                    .getOutputStream());
            // an output from the encoder to this objects' byte array
            StreamConsumer osc = new StreamConsumer(Pcm2Mp3InputStream.this, proc.getInputStream(),
                    null);
            // capture any error output
            StreamConsumer esc = new StreamConsumer(Pcm2Mp3InputStream.this, proc.getErrorStream(),
                    error);

            // Begin processing
            isc.start();
            osc.start();
            esc.start();

            // Schedule a TimerTask that kills the process if it does not complete 
            // in the allocated time.
            timer.schedule(new TimerTask() {
                public final void run() {
                    killProcess();
                }
            }, timeout);

            // Wait for the process to complete
            ret = proc.waitFor();
            // Joining only the stderr consumer makes the error text complete; the stdout consumer
            // is not joined.
            esc.join();
            // A nonzero code caused by the timeout kill is not raised here; read reports it
            // instead.
            if (ret != 0 && !processKilled) {
                throw new IOException("Encoder exited with code " + ret + ": " + error.toString());
            }
        } catch (IOException e) {
            // proc is still null when exec itself throws.
            if (proc != null) {
                proc.destroy();
            }
            throw e;
        } catch (InterruptedException e) {
            // interrupted while waiting; return the current result
        } finally {
            // Cancelling stops a later kill of a process that already exited and ends the timer's
            // thread.
            timer.cancel();

            // The caller's PCM stream is closed on every path, including errors.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // nothing
                }
            }
        }

        // ret stays 0 when the wait was interrupted before the exit code arrived.
        return ret;
    }

    /**
     * Kill the encoder process during encoding (after timeout).
     */
    public void killProcess() {
        // exitValue throws IllegalThreadStateException while the process is still running. Only a
        // running process is destroyed and flagged as killed; one that has already exited is left
        // alone.
        if (process != null) {
            try {
                // This will return only if the process has actually been
                // terminated.
                process.exitValue();
                // normal termination

            } catch (IllegalThreadStateException e) {
                // destroy the process otherwise
                process.destroy();
                timer.cancel();
                setEncodingComplete(true);
                return;
            }
        }
    }

    /**
     * Check to see if lame is installed
     *
     * @return a boolean indicating if lame is installed
     */
    public boolean isEncoderInstalled() {
        try {
            Runtime rt = Runtime.getRuntime();
            // The command runs with no arguments. Success means only that exec found and started
            // it; a missing command makes exec throw.
            Process proc = rt.exec(DEFAULT_ENCODER_CMD);
            proc.waitFor();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Runs as an executable. Usage: Pcm2Mp3InputStream input_file output_file sample_rate channels
     * [output_sample_rate] Example: Pcm2Mp3InputStream in.raw out.mp3 8000 1
     * 
     * @param args
     *            String[]
     * 
     * @throws IOException
     */
    public static void main(String[] args) throws IOException {
        String usage = "Usage: Pcm2Mp3InputStream input_file output_file sample_rate channels [output_sample_rate]";
        // Four arguments, or five with the output sample rate.
        if (args.length != 4 && args.length != 5) {
            System.out.println(usage);
            return;
        }
        File inFile = null;
        File outFile = null;
        int samplerate = 0;
        int channels = 0;
        int outRate = 0;

        InputStream fis = null;
        InputStream is = null;
        FileOutputStream fos = null;

        inFile = new File(args[0]);
        outFile = new File(args[1]);
        if (!inFile.exists()) {
            System.out.println("Input file does not exist");
            return;
        }
        samplerate = Integer.parseInt(args[2]);
        channels = Integer.parseInt(args[3]);
        if (args.length == 5) {
            outRate = Integer.parseInt(args[4]);
        }

        fis = new FileInputStream(inFile);
        // An output rate that is omitted, 0 or negative means no --resample option.
        if (outRate > 0) {
            is = new Pcm2Mp3InputStream(samplerate, channels, outRate, fis);
        } else {
            is = new Pcm2Mp3InputStream(samplerate, channels, fis);
        }

        fos = new FileOutputStream(outFile);

        // copy the input stream to the output stream
        byte[] data = new byte[1000];
        int i = is.read(data);

        // The copy stops at the first read returning 0 or -1; with a 1000-byte buffer, read
        // returns 0 only on an empty request.
        while (i > 0) {
            fos.write(data, 0, i);
            i = is.read(data);
        }
        is.close();
        fos.flush();
        fos.close();
    }

    // ----------------------------------------------- Private Inner Classes

    /**
     * This class's purpose is to consume an input stream and forward it to
     * another output stream prevent deadlocks.
     */
    private static final class StreamConsumer extends Thread {
        // The owner
        private final Pcm2Mp3InputStream owner;

        // The streams we are reading from and writing to.
        private InputStream is;
        /**
         * A null value here means the bytes go to the owner's chunk list instead.
         */
        private OutputStream os;

        // The size of the buffer we will use to move data.
        private int bufferSize;

        /**
         * Constructor
         * 
         * @param owner
         *            the owning Pcm2Mp3InputStream
         * @param is
         *            the input stream to consume.
         * @param os
         *            the output stream to consume the input stream.
         */
        StreamConsumer(Pcm2Mp3InputStream owner, InputStream is, OutputStream os) {
            // Data is moved in 1024-byte chunks.
            this(owner, is, os, 1024 /* default */);
        }

        /**
         * Private Constructor
         * 
         * @param owner
         *            the owning Pcm2Mp3InputStream
         * @param is
         *            the input stream to consume.
         * @param os
         *            the output stream to consume the input stream.
         * @param bufferSize
         *            the size of the buffer to use for the consumption.
         */
        private StreamConsumer(Pcm2Mp3InputStream owner, InputStream is, OutputStream os,
                int bufferSize) {

            this.owner = owner;

            // Check to make sure the input stream is not null.
            if (is == null) {
                throw new IllegalArgumentException("No Input Stream to consume.");
            }

            // Check to makes that the buffer size is positive.
            if (bufferSize <= 0) {
                throw new IllegalArgumentException("Buffer size must be positive.");
            }
            this.is = is;
            this.os = os;
            this.bufferSize = bufferSize;
        }

        /**
         * Copies the input stream to the output stream, or to the owner's
         * byte array list when there is no output stream.
         */
        public final void run() {
            try {
                // creat a buffered input stream
                BufferedInputStream bis = new BufferedInputStream(is);

                // read in the first chunk
                byte[] data = new byte[bufferSize];
                // The buffer is non-empty, so each read yields at least one byte or -1 at end of
                // stream.
                int length = bis.read(data);

                // read in the remaining bytes
                while (length >= 0) {
                    // write the bytes to the appropriate place
                    if (os != null) {
                        // writes to the processor
                        os.write(data, 0, length);
                    } else {
                        // appends bytes to the owner's byte array list.
                        this.owner.appendToList(data, 0, length);
                    }

                    // read in more bytes.
                    length = bis.read(data);
                }
            } catch (IOException e) {
                // assume error happened with process and stop processing
            } finally {
                // flush and clean up the streams
                if (os != null) {
                    // For the stdin consumer, closing the pipe signals EOF to the encoder. For the
                    // stdout consumer, completion is flagged even after an IOException, so readers
                    // waiting in setBuffer wake up.
                    try {
                        os.flush();
                        os.close();
                    } catch (IOException e) {
                    }
                } else {
                    // denotes that encoding is done
                    this.owner.setEncodingComplete(false);
                }
            }
        }
    }
}
