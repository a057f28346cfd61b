package com.cyvarel.lib.filters.audio;

import com.cyvarel.media.filters.SingleBufferedInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamErrors;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.DecoderException;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.Obuffer;
import javazoom.jl.decoder.SampleBuffer;

/** Stream decoder for mp3 to pcm conversion.
 * Stream defines a class for a decoder for mp3 files.
 */
public class Mp32PcmInputStream extends SingleBufferedInputStream
{
    private boolean first = true;    // indicates that no frame has been decoded yet
    private Decoder decoder;         // jlayer decoder and related objects
    private Obuffer output;
    private Header header;
    private Bitstream bitstream;
    /**
     * Each 16-bit sample becomes two bytes: 1152 x 2 samples x 2 bytes = 4608. mapSamples2Bytes
     * rejects any frame with more than 2304 samples.
     */
    private byte[] conversion = new byte[4608]; // bytes for 1152 * 2 samples

    public static void main(String[] args) throws IOException
    {
        if (args.length != 2)
        {
            System.out.println("Usage: Mp32PcmInputStream input_file output_file");
            return;
        }

        File inFile = new File(args[0]);
        File outFile = new File(args[1]);

        if (!inFile.exists())
        {
            System.out.println("Input file does not exist");
            return;
        }

        InputStream fis = new FileInputStream(inFile);
        InputStream is = new Mp32PcmInputStream(fis);
        FileOutputStream fos = new FileOutputStream(outFile);

        byte[] data = new byte[1000];

        int read = is.read(data);
        while (read > 0)
        {
            fos.write(data, 0, read);
            read = is.read(data);
        }

        is.close();

        fos.flush();
        fos.close();
    }

    public Mp32PcmInputStream(InputStream in)
    {
        this(in, defaultBufferSize);
    }

    public Mp32PcmInputStream(InputStream in, int size)
    {
        super(in, size);

        // Initialize the decoder reading from the given stream.
        bitstream = new Bitstream(in);
        decoder = new Decoder();
    }

    /**
     * Decodes the next non-empty mp3 frame and appends its 16 bit PCM
     * samples to the buffer.
     *
     * @exception IOException if buffering or conversion fails
     */
    protected void fill() throws IOException
    {
        makeSpace();

        int length = 0; // i.e. length of the conversion byte array!
        // Only a frame whose decoding throws a swallowed error leaves length at 0 and moves on to
        // the next frame. A frame decoded to zero samples ends this fill without appending.
        while (length <= 0) // skip over empty sections
        {
            try
            {
                header = bitstream.readFrame();
                // A null header means the mp3 stream is exhausted, and fill returns without adding
                // bytes.
                if (header == null)
                    return;
                // The output buffer takes its rate and channel count from the first frame only.
                // Later frames are decoded into that same buffer.
                if (first == true)
                {
                    int freq = header.frequency();
                    int channels = (header.mode() == Header.SINGLE_CHANNEL) ? 1 : 2;
                    output = new SampleBuffer(freq, channels);
                    decoder.setOutputBuffer(output);
                    first = false;
                }
                Obuffer decoderOutput;
                // The samples are read from output, so the decoder must have written into that
                // buffer and not into another one.
                if ((decoderOutput = decoder.decodeFrame(header, bitstream)) != output)
                    throw new IOException("Output buffers are different.");
                SampleBuffer sampleOutput = (SampleBuffer)output;
                if ((length = sampleOutput.getBufferLength()) != 0)
                {
                    mapSamples2Bytes(sampleOutput.getBuffer(), conversion, length);
                    // Here the sample count becomes a byte count. For example, a stereo frame has
                    // 2304 samples, which is 4608 bytes.
                    length *= 2;
                    // possibly expand the buffer
                    if (length > buf.length - count)
                    {
                        // The buffer at least doubles, or grows to exactly what is needed if that
                        // is more. For example, with buf 2048, count 1000 and length 4608, the new
                        // size is max(4096, 5608) = 5608.
                        byte[] tmp = new byte[Math.max(buf.length*2, count+length)];
                        System.arraycopy(buf, 0, tmp, 0, count);
                        buf = tmp;
                    }
                    System.arraycopy(conversion, 0, buf, count, length);
                    count += length;
                } else
                    return;
            }
            catch(BitstreamException e)
            {
                // Only a stream error becomes an IOException. Other bitstream errors just skip the
                // frame.
                if (e.getErrorCode() == BitstreamErrors.STREAM_ERROR)
                    throw new IOException("Reading the mp3 stream failed.", e);
            }
            catch(DecoderException e) {}
            catch (ArrayIndexOutOfBoundsException e) {}
            finally
            {
                // go on with the next frame, whether this one decoded or not
                bitstream.closeFrame();
            }
        }
    }

    /**
     * Not supported by this stream.
     *
     * @param inputSize the number of input bytes as would be read without decoding
     * @return always -1
     */
    public int totalRead(int inputSize)
    {
        return -1;
    }

   public synchronized int available() throws IOException
    {
        super.available();
        // Only decoded bytes waiting in the buffer are counted. Undecoded mp3 input is not
        // included.
        return count - pos;
    }

    /**
     * Move samples to a byte array (converting 16 bit samples to little endian bytes).
     *
     * @param samples the source of sample values.
     * @param bytes the destination of the converted samples.
     * @param length the number of samples to be converted.
     */
    private static void mapSamples2Bytes(short[] samples, byte[] bytes, int length)
    {
        if (bytes.length < 2 * length)
            throw new IllegalArgumentException("Byte Buffer too small");

        if (length > samples.length)
            throw new IllegalArgumentException("Length higher then sample array");

        for (int i = 0; i < samples.length; i++)
        {
            // The low byte is written first. For example, 0x1234 gives 0x34, 0x12, and -2 (0xFFFE)
            // gives 0xFE, 0xFF.
            bytes[2*i]     = (byte) (samples[i] & 0xFF);
            bytes[2*i + 1] = (byte) ((samples[i] >> 8) & 0xFF);
        }
    }
}
