package com.cyvarel.media.packing.mp3;

import com.cyvarel.media.BadFileFormatException;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Class for interpreting the information in an MP3 header.  Note that as the
 * CRC and the Side Information are not properly implemented, the decoder that
 * uses this code must deal with that information itself, if it needs to do
 * anything at all with it.
 */
public class Mp3FileHeader
{
    // Versions of MPEG Audio.
    public static final String MPEG2_5 = "MPEG Version 2.5";
    public static final String MPEG2 = "MPEG Version 2";
    public static final String MPEG1 = "MPEG Version 1";

    // The ID3 tag, if available.
    private ID3v2Tag id3v2tag = null;

    // MP3 decoding variables.
    private byte[] header = new byte[4];
    /**
     * One of the MPEG constants above, or null when the version bits hold the reserved value.
     */
    private String version;
    private int layer;
    private boolean protection;
    /**
     * Kilobits per second from the 4-bit index. It is 0 for free format, and -1 for index 15 or a
     * reserved version. Index 9 gives 16 * 8 = 128 for MPEG 1 Layer III, and 16 * 5 = 80 for MPEG
     * 2 Layer III.
     */
    private int bitrate;
    private int sampleRate;
    private boolean padding;
    private boolean privinfo;
    private int channelmode, channels, modeextension;
    private boolean copyright;
    private boolean original;
    private int emphasis;

    /**
     * Constructer for a file, which calls the other necessary constructors.
     */
    public Mp3FileHeader(File mp3File)
        throws BadFileFormatException, IOException
    {
        FileInputStream fis;
        BufferedInputStream bis;

        // Reading starts at the beginning of the file, so a leading ID3v2 tag is skipped by
        // readHeader(InputStream).
        fis = new FileInputStream(mp3File);
        bis = new BufferedInputStream(fis);
        readHeader(bis);
        bis.close();
        fis.close();
    }

    /**
     * Constructor where the MP3 header is read from an InputStream.
     *
     * @param is the <code>InputStream</code> containing the MP3 header.
     */
    public Mp3FileHeader(InputStream is)
        throws BadFileFormatException, IOException
    {
        // The stream is left just after the 4 frame-header bytes. Any garbage and ID3v2 tags
        // before them are consumed.
        readHeader(is);
    }

    /**
     * Similar to Mp3FileHeader(InputStream) except that
     * the bytes are read from a byte array.  The rest of the array from the
     * offset is not read.
     *
     * @param data Tha byte array which has the MP3 frame header.
     * @param off  The offset in the array at which the Frame header starts.
     * @param len  The length, in bytes, of the Frame header.
     */
    public Mp3FileHeader(byte[] data, int off, int len)
        throws BadFileFormatException
    {
        // An ID3v2 tag at off is parsed and skipped first, so len must cover the tag as well as
        // the 4 header bytes.
        readHeader(data, off, len);
    }

    /**
     * Reads the header, skipping over any ID3 tag or garbage that may be at the
     * front of the MP3 stream.
     *
     * @param is the <code>InputStream</code> from which the MP3 TAG data is
     *           read.
     * @throws BadFileFormatException if an expected header could not be found.
     * @throws IOException            if an error occurs in reading from the
     *                                stream.
     */
    protected void readHeader(InputStream is)
        throws BadFileFormatException, IOException
    {
        byte[] arr = new byte[4];
        int temp;

        // Look for some evidence of a header.
        do
        {
            // Bytes are dropped until 0xff, a possible frame sync, or 0x49, the 'I' of "ID3". End
            // of stream during the scan is an IOException.
            if((temp = is.read()) == -1)
                throw new IOException("EOF not expected while looking for an " +
                                      "MP3 frame.");
        }
        while(temp != 0xff && temp != 0x49);

        // The corresponding value has been found, check for ID3 VS. valid MP3.
        arr[0] = (byte) temp;
        // The next 3 bytes are taken unconditionally. A 0xff not followed by sync bits ends in
        // BadFileFormatException, and the scan does not resume.
        for(int i = 1; i < 4; i++)
        {
            if((temp = is.read()) < 0) throw new EOFException("EOF not expected.");
            arr[i] = (byte) temp;
        }

        // Try to read the ID3 tag, if it is available.
        if(arr[0] == 0x49)
        {
            // arr holds the three identifier bytes and the major version. ID3v2Tag checks the
            // identifier and reads the rest of the tag from the stream.
            id3v2tag = new ID3v2Tag(is, arr);

            // Continue looking for a frame after the tag.
            readHeader(is);
            // After a tag the scan restarts on the stream, one recursion per tag, so the header
            // decoded is the first one after all leading tags.
            return;
        }

        // Just interpret what we read, and that should be all.  It should be a
        // header.
        readHeader(arr, 0, 4);
    }

    /**
     * Parses the 4 bytes that represent the MPEG header.
     *
     * @param data a byte array of the header data.
     * @param len  the number of bytes in the data array, which should be 4.
     * @param off  which offset in the data array to start looking for the MP3
     *             frame header, and ID3 TAG, if appropriate.
     * @throws BadFileFormatException if this file does not appear to be an MP3
     *                                file, or if the proper tags could not be
     *                                read.
     * @throws ArrayIndexOutOfBoundsException if the call does not have enough
     *                                data to read a full MP3 header.
     * @return the number of bytes of the MP3 frame header.
     */
    protected int readHeader(byte[]data, int off, int len)
        throws BadFileFormatException, ArrayIndexOutOfBoundsException
    {
        int temp;

        if(len < 4) throw new ArrayIndexOutOfBoundsException("Insufficient " +
                                                             "data to read " +
                                                             "MP3 Header");

        // Try to read the ID3 tag, if it is available.
        if(data[off] == 0x49 && data[off+1] == 0x44 && data[off+2] == 0x33)
        {
            // The frame header must start directly after the tag. No scan for a sync byte follows.
            id3v2tag = new ID3v2Tag(data, off, len);
            off += id3v2tag.getSize();
        }

        // Copy the array, so as to not destroy it.
        System.arraycopy(data, off, header, 0, 4);
        // Frame sync is 0xff followed by a byte with its top three bits set. The (byte) cast is
        // needed because header[0] is signed and would never equal the int 0xff.
        if(header[0] != (byte) 0xff || (header[1] & 0xe0) != 0xe0)
            throw new BadFileFormatException("This data array does not " +
                                             "appear to be an MP3 header.");

        // Determine the mpeg version.
        switch(temp = (header[1] & 0x18) >> 3)
        {
            // Version bits: 00 is 2.5, 01 is reserved and left null, 10 is 2, and 11 is 1. A null
            // version gives -1 for bitrate and sample rate. The null checks must come before any
            // equals call.
            case 0:
                version = MPEG2_5;
                break;
            case 1:
                version = null;
                break;
            case 2:
                version = MPEG2;
                break;
            case 3:
                version = MPEG1;
                break;
        }

        // Determine the layer.
        switch(temp = (header[1] & 0x06) >> 1)
        {
            // The layer bits run backwards: 01 is Layer III and 11 is Layer I. 00 is reserved and
            // stored as 0.
            case 0:
                layer = 0;
                break;
            case 1:
                layer = 3;
                break;
            case 2:
                layer = 2;
                break;
            case 3:
                layer = 1;
                break;
        }

        // Determine whether CRC information is coded into the frame (if the bit
        // is 0, then CRC is used, 1 means no CRC).
        protection = (header[1] & 0x01) == 0;

        // Determine the bit rate of this frame.
        if((temp = (header[2] & 0xf0) >> 4) == 0)
        {
            // free bitrate
            bitrate = 0;
        }
        else if(temp == 0xf)
        {
            // bad bitrate
            bitrate = -1;
        }
        else if(version == null)
        {
            // bad bitrate
            bitrate = -1;
        }
        else if(version.equals(MPEG1))
        {
            // MPEG 1 Cases
            if(layer == 1)
            {
                // MPEG 1 Layer I bit rates
                bitrate = 32 * temp;
            }
            else if(layer == 2)
            {
                // MPEG 1 Layer II bit rates
                if(temp == 1)
                    bitrate = 32;
                else if(temp <= 4)
                    bitrate = 8 * (temp + 4);
                else if(temp <= 8)
                    bitrate = 16 * temp;
                else if(temp <= 12)
                    bitrate = 32 * (temp - 4);
                else
                    bitrate = (temp == 13) ? 320 : 384;
            }
            else
            {
                // MPEG 1 Layer III bit rates
                if(temp <= 5)
                    bitrate = 8 * (temp + 3);
                else if(temp <= 9)
                    bitrate = 16 * (temp - 1);
                else if(temp <= 13)
                    bitrate = 32 * (temp - 5);
                else
                    bitrate = 320;
            }
        }
        else if(version.equals(MPEG2) || version.equals(MPEG2_5))
        {
            // MPEG 2 & 2.5 Cases
            if(layer == 1)
            {
                // MPEG 2 Layer I bit rates
                if(temp == 1)
                    bitrate = 32;
                else if(temp <= 4)
                    bitrate = 8 * (temp + 4);
                else if(temp <= 12)
                    bitrate = 16 * temp;
                else
                    bitrate = 32 * (temp - 6);
            }
            else
            {
                // MPEG 2 Layer II & III bit rates
                if(temp <= 8)
                    bitrate = 8 * temp;
                else
                    bitrate = 16 * (temp - 4);
            }
        }

        // Determine the Sampling Rate.
        switch(temp = (header[2] & 0x0c) >> 2)
        {
            // Index 0 is 44100 Hz for MPEG 1, half that for MPEG 2 and a quarter for 2.5. Indices
            // 1 and 2 scale the same way from 48000 and 32000. Index 3 is reserved and gives -1
            // for every version.
            case 0:
                if(version == null)
                    sampleRate = -1;
                else if(version.equals(MPEG1))
                    sampleRate = 44100;
                else if(version.equals(MPEG2))
                    sampleRate = 22050;
                else
                    sampleRate = 11025;
                break;
            case 1:
                if(version == null)
                    sampleRate = -1;
                else if(version.equals(MPEG1))
                    sampleRate = 48000;
                else if(version.equals(MPEG2))
                    sampleRate = 24000;
                else
                    sampleRate = 12000;
                break;
            case 2:
                if(version == null)
                    sampleRate = -1;
                else if(version.equals(MPEG1))
                    sampleRate = 32000;
                else if(version.equals(MPEG2))
                    sampleRate = 16000;
                else
                    sampleRate = 8000;
                break;
            case 3:
                sampleRate = -1;
                break;
        }

        // Determine whether this frame uses padding or not.
        padding = (header[2] & 0x02) == 0x02;

        // Is there any private information in this frame?
        privinfo = (header[2] & 0x01) == 0x01;

        // Determine the channel mode.
        channelmode = (header[3] & 0xc0) >> 6;
        // Channel mode 3 is a single channel. Stereo, joint stereo and dual channel all count as
        // 2.
        channels = (channelmode == 0x3 ? 1 : 2);

        // Get the mode extension.
        modeextension = (header[3] & 0x30) >> 4;

        // Determine whether the audio is copyrighted or not.
        copyright = (header[3] & 0x08) == 0x08;

        // Is this the original work or a copy?
        original = (header[3] & 0x04) == 0x04;

        // Determine the de-emphasis value.
        emphasis = header[3] & 0x3;

        // Only the 4 frame-header bytes are counted, even when a tag was skipped before them.
        return 4;
    }

    /**
     * Gets the number of channels for this MP3 stream content.
     *
     * @return the number of channels, usually 2.
     */
    public int getChannels()
    {
        return channels;
    }

    /**
     * Gets the Sample Rate for this MP3 stream content.
     *
     * @return 8000, 11025, 12000, 16000, 22050, 24000, 32000, 44100, or 48000
     *         Hz, or -1 if it could not be determined.
     */
    public int getSampleRate()
    {
        return sampleRate;
    }

    /**
     * Returns a humanly readable representation of this header information.
     *
     * @return a string that can be read by a human.
     */
    public String toString()
    {
        StringBuffer sb;

        sb = new StringBuffer("Mp3FileHeader:\n");
        sb.append("MPEG Audio Version:    ").append(version).append("\n");
        sb.append("Layer:                 ").append(layer).append("\n");
        sb.append("CRC protection:        ").append(protection).append("\n");
        sb.append("BitRate:               ").append(bitrate).append("\n");
        sb.append("Sampling Rate:         ").append(sampleRate).append("\n");
        sb.append("Padding:               ").append(padding).append("\n");
        sb.append("Private:               ").append(privinfo).append("\n");
        sb.append("Channels:              ").append(channels).append("\n");
        sb.append("Stereo Mode Extension: ").append(modeextension).append("\n");
        sb.append("Copyright:             ").append(copyright).append("\n");
        sb.append("Original:              ").append(original).append("\n");
        sb.append("Emphasis:              ").append(emphasis).append("\n");
        return sb.toString();
    }
}
