package com.cyvarel.media.packing.mp3;

import com.cyvarel.media.BadFileFormatException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Class for interpreting ID3v2 meta data in an MP3 stream.
 * Still needs to support unsynchronisation.
 *
 * Support (versions 2.3 and 2.4) is still incomplete, but should be functional.
 * This is because many of the data structures are more complex than ID3 v1,
 * support for them will require further work.
 */
public class ID3v2Tag
{
    // Various static variables.
    public static final byte[] ID3_TYPE_STRING = { 'I', 'D', '3' };
    /**
     * Identifier of the v2.4 footer: the header's "ID3" with the bytes reversed.
     */
    public static final byte[] ID3_FOOTER_STRING = { '3', 'D', 'I' };

    // These variables represent the data in the ID3v2 Header & footer.
    protected int version, headersize, extendedheadersize;
    /**
     * Decoded from the header flag byte. When a footer is read, its flags overwrite these.
     */
    protected boolean unsynchronisation, extendedheader, experimental, footer;

    // The ID3 v2 frames found in the header.
    protected ID3v2AbsTagFrame[] id3frames;

    /**
     * Empty constructor.
     */
    protected ID3v2Tag()
    {
    }

    /**
     * Class constructor where the ID3 v2 TAG header is read from an InputStream.
     *
     * @param is the <code>InputStream</code> containing the ID3 v2 TAG header.
     * @throws BadFileFormatException if this file does not appear to be an MP3
     *                                file, or if the proper tags could not be
     *                                read.
     */
    public ID3v2Tag(InputStream is) throws BadFileFormatException, IOException
    {
        // Order matters here. readHeader sets footer and headersize, readFrames uses headersize to
        // skip padding, and the footer sits only after the frames.
        readHeader(is);
        readFrames(is);
        if(footer) readFooter(is);
    }

    /**
     * Similar to <code>ID3v2Tag(InputStream)</code> except that the first
     * bytes of the identification header have already been read from an
     * <code>Mp3Frame</code>.
     *
     * @param is       The <code>InputStream</code> from which the ID3v2 data is
     *                 to be read.
     * @param headerSoFar The first bytes, as returned from reading the
     *                 Mp3Frame.
     */
    public ID3v2Tag(InputStream is, byte[] headerSoFar)
        throws BadFileFormatException, IOException
    {
        // headerSoFar is taken as the first bytes of the header, so the stream must continue right
        // after them.
        readHeader(is, headerSoFar);
        readFrames(is);
        if(footer) readFooter(is);
    }

    /**
     * Similar to ID3v2Tag(InputStream) except that the bytes are read from a
     * byte array.
     *
     * @param data Tha byte array which has the ID3 v2 TAG header.
     * @param off  The offset in the array at which the ID3 v2 TAG starts.
     * @param len  The length, in bytes, of the ID3 v2 TAG.
     * @throws BadFileFormatException    if this file does not appear to be an
     *                                   MP3 file, or if the proper tags could
     *                                   not be read.
     * @throws ArrayIndexOutOfBoundsException if the data array is not long
     *                                   enough to contain the complete ID3v2
     */
    public ID3v2Tag(byte[] data, int off, int len)
        throws BadFileFormatException, ArrayIndexOutOfBoundsException
    {
        int temp;

        temp = readHeader(data, off, len);
        // readHeader returned 10 plus extendedheadersize, and readFrames returns headersize minus
        // extendedheadersize, so temp ends at 10 + headersize. With headersize 1000 the footer is
        // read from off + 1010, whatever the frame itself took.
        temp += readFrames(data, off + temp, len - temp);
        if(footer) readFooter(data, off + temp, len - temp);
    }

    /**
     * Reads the header identification data from an InputStream.
     *
     * @param is the InputStream which has not yet processed the header.
     * @throws BadFileFormatException if this file does not appear to be an MP3
     *                                file, or if the proper tags could not be
     *                                read.
     */
    protected void readHeader(InputStream is)
        throws BadFileFormatException, IOException
    {
        byte[] temp = new byte[3];
        int read;

        if(readFully(is, temp, 0, 3) < 3)
            throw new BadFileFormatException("Stream ended prematurely.");
        if(!compare(temp, ID3_TYPE_STRING))
            throw new BadFileFormatException("This audio stream does not " +
                                             "appear to be contain an ID3 v2 " +
                                             "header.");

        if((read = is.read()) < 0)
            throw new BadFileFormatException("Stream ended prematurely.");
        version = read;
        // The revision byte is read only to move the stream on, and is then overwritten.
        if((read = is.read()) < 0)
            throw new BadFileFormatException("Stream ended prematurely.");

        // Do the flags.
        if((read = is.read()) < 0)
            throw new BadFileFormatException("Stream ended prematurely.");
        unsynchronisation = (read & 0x80) != 0x0;
        // Before v2.3 only the unsynchronisation bit is taken, and the footer flag is honoured
        // from v2.4 on. Flags that are not set keep their false default.
        if(version >= 3) extendedheader = (read & 0x40) != 0x0;
        if(version >= 3) experimental = (read & 0x20) != 0x0;
        if(version >= 4) footer = (read & 0x10) != 0x0;

        // Do the rest of the header, getting the header size.
        temp = new byte[4];
        if(readFully(is, temp, 0, 4) < 4)
            throw new BadFileFormatException("Stream ended prematurely.");
        // Synchsafe size of everything after this 10-byte header: the extended header, frames and
        // padding, but not the footer.
        headersize = safeByteArrayToInt(temp);

        // Do the Extended Header, if it exists.
        if(extendedheader) readExtendedHeader(is);
    }

    /**
     * Similar to <code>readHeader(InputStream)</code> except that the header
     * information has already been partially read.
     *
     * @param is        the input stream from which to read the data
     * @param headerSoFar The first <code>headerSoFar.length</code> bytes of the
     *                  header.
     * @throws BadFileFormatException if this file does not appear to be an MP3
     *                                file, or if the proper tags could not be
     *                                read.
     */
    protected void readHeader(InputStream is, byte[] headerSoFar)
        throws BadFileFormatException, IOException
    {
        // headerSoFar may hold any prefix of the 10-byte header. Each field below comes from it
        // when it is long enough, and from the stream otherwise. Mp3FileHeader passes 4 bytes: the
        // identifier and the major version.
        byte[] temp = new byte[3];
        int read;

        // Read the header.
        if(headerSoFar.length <= 0)
        {
            if(readFully(is, temp, 0, 3) < 3)
                throw new BadFileFormatException("Stream ended prematurely.");
        }
        else if(headerSoFar.length == 1)
        {
            temp[0] = headerSoFar[0];
            temp[1] = (byte) is.read();
            if((read = is.read()) < 0)
                throw new BadFileFormatException("Stream ended prematurely.");
            temp[2] = (byte) read;
        }
        else if(headerSoFar.length == 2)
        {
            temp[0] = headerSoFar[0];
            temp[1] = headerSoFar[1];
            if((read = is.read()) < 0)
                throw new BadFileFormatException("Stream ended prematurely.");
            temp[2] = (byte) read;
        }
        else
        {
            System.arraycopy(headerSoFar, 0, temp, 0, 3);
        }
        if(!compare(temp, ID3_TYPE_STRING))
            throw new BadFileFormatException("This audio stream does not " +
                                              "appear to be contain an ID3 v2 header.");

        // Get the version.
        if(headerSoFar.length < 4)
        {
            if((read = is.read()) < 0)
                throw new BadFileFormatException("Stream ended prematurely.");
        }
        else read = headerSoFar[3];
        // A byte taken from headerSoFar is signed, so a value above 0x7f becomes negative here,
        // unlike one returned by is.read().
        version = read;
        if(headerSoFar.length < 5)
        {
            // The revision byte is never used. It is read from the stream only when headerSoFar
            // does not already hold it.
            if((read = is.read()) < 0)
                throw new BadFileFormatException("Stream ended prematurely.");
        }

        // Do the flags.
        if(headerSoFar.length < 6)
        {
            if((read = is.read()) < 0)
                throw new BadFileFormatException("Stream ended prematurely.");
        }
        else read = headerSoFar[5];
        unsynchronisation = (read & 0x80) != 0x0;
        // Here every flag is taken, whatever the version.
        extendedheader = (read & 0x40) != 0x0;
        experimental = (read & 0x20) != 0x0;
        footer = (read & 0x10) != 0x0;

        // Get the header size.
        temp = new byte[4];
        // Bytes 6 to 9 hold the size. Each branch uses what headerSoFar already has and reads the
        // rest from the stream.
        if(headerSoFar.length < 7)
        {
            if(readFully(is, temp, 0, 4) < 4)
                throw new BadFileFormatException("Stream ended prematurely.");
        }
        else if(headerSoFar.length == 7)
        {
            temp[0] = headerSoFar[6];
            temp[1] = (byte) is.read();
            temp[2] = (byte) is.read();
            if((read = is.read()) < 0)
                throw new BadFileFormatException("Stream ended prematurely.");
            temp[3] = (byte) read;
        }
        else if(headerSoFar.length == 8)
        {
            temp[0] = headerSoFar[6];
            temp[1] = headerSoFar[7];
            temp[2] = (byte) is.read();
            if((read = is.read()) < 0)
                throw new BadFileFormatException("Stream ended prematurely.");
            temp[3] = (byte) read;
        }
        else if(headerSoFar.length == 9)
        {
            temp[0] = headerSoFar[6];
            temp[1] = headerSoFar[7];
            temp[2] = headerSoFar[8];
            if((read = is.read()) < 0)
                throw new BadFileFormatException("Stream ended prematurely.");
            temp[3] = (byte) read;
        }
        else
        {
            System.arraycopy(headerSoFar, 6, temp, 0, 4);
        }
        headersize = safeByteArrayToInt(temp);

        // Do the Extended Header, if it exists.
        if(extendedheader) readExtendedHeader(is);
    }

    /**
     * Reads in the first 10 bytes of the header.
     *
     * @param data Tha byte array which has the ID3 v2 TAG header.
     * @param off  The offset in the array at which the ID3 v2 TAG starts.
     * @param len  The length, in bytes, of the ID3 v2 TAG.
     * @throws BadFileFormatException    if this file does not appear to be an
     *                                   MP3 file, or if the proper tags could
     *                                   not be read.
     * @throws ArrayIndexOutOfBoundsException if the data array is not long
     *                                   enough to contain the complete ID3v2
     */
    protected int readHeader(byte[] data, int off, int len)
        throws BadFileFormatException, ArrayIndexOutOfBoundsException
    {
        // The fixed header is 10 bytes. Any extended header is added, so the returned count is the
        // offset of the first frame.
        int i = 10;

        // There are at least 10 bytes to read.
        if (len < 10) throw new ArrayIndexOutOfBoundsException();

        // Read the header.
        if(!compare(data, off, ID3_TYPE_STRING, 0, 3))
            throw new BadFileFormatException("This audio data does not " +
                                             "appear to be contain an ID3 v2 " +
                                             "header.");

        // Get the version.
        version = data[off + 3];

        // Do the flags.
        unsynchronisation = (data[off + 5] & 0x80) != 0x0;
        extendedheader = (data[off + 5] & 0x40) != 0x0;
        experimental = (data[off + 5] & 0x20) != 0x0;
        footer = (data[off + 5] & 0x10) != 0x0;

        // Get the header size.
        headersize = safeByteArrayToInt(data, off + 6);

        // Do the Extended Header, if it exists.
        if(extendedheader)
            i += readExtendedHeader(data, off + 10, len - 10);
        return i;
    }

    /**
     * Reads in the Extended Header.
     *
     * @param is the InputStream positioned at the begining of the Extended
     *           Header itself.
     */
    protected void readExtendedHeader(InputStream is)
        throws BadFileFormatException, IOException
    {
        byte[] temp;

        temp = new byte[4];
        if(readFully(is, temp, 0, 4) < 4)
            throw new BadFileFormatException("Stream ended prematurely.");
        // The returned size counts the 4-byte size field, so only the remaining extendedheadersize
        // - 4 bytes are read below and then dropped. In v2.3 a size field of 6 gives 10 here, with
        // 6 bytes skipped.
        extendedheadersize = extendedHeaderSize(temp, 0);
        temp = new byte[extendedheadersize - 4];
        if(readFully(is, temp, 0, extendedheadersize - 4) <
           extendedheadersize - 4)
            throw new BadFileFormatException("Stream ended prematurely.");
    }

    /**
     * The size of the Extended Header, size field included, from its size
     * field: a plain integer without the field in v2.3, synchsafe in v2.4.
     */
    private int extendedHeaderSize(byte[] data, int off)
    {
        // In v2.3 the stored size leaves out its own 4 bytes, so 4 is added to match the v2.4
        // meaning. Every other version is decoded as synchsafe.
        if(version == 3)
            return (((data[off] & 0xff) << 24) |
                    ((data[off + 1] & 0xff) << 16) |
                    ((data[off + 2] & 0xff) << 8) |
                    (data[off + 3] & 0xff)) + 4;
        return safeByteArrayToInt(data, off);
    }

    /**
     * Reads in the Extended Header.
     */
    protected int readExtendedHeader(byte[] data, int off, int len)
        throws BadFileFormatException, ArrayIndexOutOfBoundsException
    {
        // check to see if it appears to be a valid Extended Header.
        if(len < 6) throw new ArrayIndexOutOfBoundsException();

        // grab the extended header size.
        extendedheadersize = extendedHeaderSize(data, off);

        // ensure that all of the extended header is available.
        if(len < extendedheadersize) throw new ArrayIndexOutOfBoundsException();

        // Nothing inside the extended header is parsed. The size only lets the caller step past
        // it.
        return extendedheadersize;
    }

    /**
     * Reads the footer of the ID3 v2 TAG.  This requires that the InputStream
     * is at the point where valid data is expected to be found.
     *
     * @param is the InputStream positioned at the begining of the footer.
     */
    protected void readFooter(InputStream is)
        throws BadFileFormatException, IOException
    {
        byte[] temp = new byte[3];
        int read;

        if(readFully(is, temp, 0, 3) < 3)
            throw new BadFileFormatException("Stream ended prematurely.");
        if(!compare(temp, ID3_FOOTER_STRING))
            throw new BadFileFormatException("This audio stream does not " +
                                             "appear to be contain a valid " +
                                             "ID3 v2 header.");

        // The version and revision bytes are read only to move the stream on.
        if((read = is.read()) < 0)
            throw new BadFileFormatException("Stream ended prematurely.");
        if((read = is.read()) < 0)
            throw new BadFileFormatException("Stream ended prematurely.");

        // Do the flags.
        if((read = is.read()) < 0)
            throw new BadFileFormatException("Stream ended prematurely.");
        // The footer's flags and size replace those read from the header.
        unsynchronisation = (read & 0x80) != 0x0;
        extendedheader = (read & 0x40) != 0x0;
        experimental = (read & 0x20) != 0x0;
        footer = (read & 0x10) != 0x0;

        // Do the rest of the header, getting the header size.
        temp = new byte[4];
        if(readFully(is, temp, 0, 4) < 4)
            throw new BadFileFormatException("Stream ended prematurely.");
        headersize = safeByteArrayToInt(temp);

        // The footer is not followed by an Extended Header.
    }

    /**
     * Reads the footer of the ID3 v2 TAG from a byte array.
     */
    protected int readFooter(byte[] data, int off, int len)
        throws BadFileFormatException, ArrayIndexOutOfBoundsException
    {
        // The footer is always 10 bytes and is never followed by an extended header.
        int i = 10;

        // There are at least 10 bytes to read.
        if (len < 10) throw new ArrayIndexOutOfBoundsException();

        // Read the header.
        if(!compare(data, off, ID3_FOOTER_STRING, 0, 3))
            throw new BadFileFormatException("This audio data does not " +
                                             "appear to be contain an ID3 v2 " +
                                             "header.");

        // Do the flags.
        unsynchronisation = (data[off + 5] & 0x80) != 0x0;
        extendedheader = (data[off + 5] & 0x40) != 0x0;
        experimental = (data[off + 5] & 0x20) != 0x0;
        footer = (data[off + 5] & 0x10) != 0x0;

        // Get the header size.
        headersize = safeByteArrayToInt(data, off + 6);

        // The footer is not followed by an Extended Header.
        return i;
    }

    /**
     * Read the frames of the ID3 v2 TAG header.
     *
     * @param is the <code>InputStream</code> which contains frame data.
     */
    protected void readFrames(InputStream is)
        throws BadFileFormatException, IOException
    {
        byte[] temp;
        int skip;

        // Only one frame object is built. Its size decides how much of the tag is left to skip.
        id3frames = new ID3v2AbsTagFrame[1];
        // Versions 2 and below go to ID3v22TagFrame, and every later version to ID3v24TagFrame.
        if(version <= 2) id3frames[0] = new ID3v22TagFrame(is);
        else id3frames[0] = new ID3v24TagFrame(is);

        // Skip over any further padding.
        if((skip = headersize - extendedheadersize - id3frames[0].getSize()) > 0)
        {
            // The frame's bytes are already consumed, so the rest of headersize, less the extended
            // header, is dropped. With headersize 2048 and a 1500-byte frame, 548 bytes are read
            // and thrown away.
            temp = new byte[skip];
            readFully(is, temp, 0, skip);
        }
    }

    /**
     * Read the frames of the ID3 v2 TAG header from a byte array.
     */
    protected int readFrames(byte[] data, int off, int len)
        throws BadFileFormatException, ArrayIndexOutOfBoundsException
    {
        id3frames = new ID3v2AbsTagFrame[1];

        if(version <= 2) id3frames[0] = new ID3v22TagFrame(data, off, len);
        else id3frames[0] = new ID3v24TagFrame(data, off, len);
        // The advance comes from the tag header, not from the parsed frame, so any padding after
        // the frame is stepped over unread.
        return headersize - extendedheadersize;
    }

    /**
     * Returns the size of this ID3v2 header, correcting for the fact that the
     * headersize is only the number of bytes of padding and frames, not
     * including the header and footer.
     *
     * @return the size in bytes of the ID3v2 tag.
     */
    public int getSize()
    {
        // headersize excludes the 10-byte header and the 10-byte footer. A headersize of 1000 with
        // a footer gives 1020.
        return headersize + (footer ? 20 : 10);
    }

    /**
     * Perform a byte for byte comparison of two byte arrays.
     *
     * @param a the first byte array.
     * @param b the second byte array.
     * @return  true if the byte arrays contain exact matches.
     */
    public static final boolean compare(byte[] a, byte[] b)
    {
        // Arrays of different lengths never match, so the 3-byte buffers above must be compared
        // with a 3-byte constant.
        if(a.length != b.length) return false;
        for(int i = 0; i < a.length; i++) if(a[i] != b[i]) return false;
        return true;
    }

    /**
     * Perform a byte for byte comparison of two byte arrays over a part of the
     * byte array.
     *
     * @param ar1 a byte array.
     * @param of1 an offset into the first byte array.
     * @param ar2 another byte array.
     * @param of2 an offset into the second byte array.
     * @param len the length of the data to compare.
     * @return    true if the byte arrays contain exact matches in the specified
     *            locations.
     */
    public static final boolean compare(byte[] ar1, int of1, byte[] ar2, int of2, int len)
    {
        // There is no bounds check. A range that runs past either array ends in
        // ArrayIndexOutOfBoundsException.
        for(int i = 0; i < len; i++) if(ar1[of1++] != ar2[of2++]) return false;
        return true;
    }

    /**
     * A C stype array to integer function.  The byte array used has an implied
     * ordering: for example, a [0x9a, 0x0b, 0xc5, 0x02] would be 0x02c50b9a.
     * This method makes no assumptions about safe bitness.
     *
     * @param array an 4 element long byte array.
     * @return      the int that the given array represents.
     */
    public static final int cByteArrayToInt(byte[] array, int off)
    {
        int val;
        val = array[off++] & 0xff;
        val = val | ((array[off++] & 0xff) << 8);
        val = val | ((array[off++] & 0xff) << 16);
        // The & 0xff stops each byte's sign from reaching the higher bits. A top byte of 0x80 or
        // more still makes the result negative.
        val = val | ((array[off] & 0xff) << 24);
        return val;
    }

    /**
     * A C stype array to integer function.  The byte array used has an implied
     * ordering: for example, a [0x9a, 0x0b, 0xc5, 0x02] would be 0x02c50b9a.
     * This method makes no assumptions about safe bitness.
     *
     * @param array an 4 element long byte array.
     * @return      the int that the given array represents.
     */
    public static final int cByteArrayToInt(byte[] array)
    {
        return cByteArrayToInt(array, 0);
    }

    /**
     * A C stype array to integer function.  The bytes used has an implied
     * ordering: for example, b1 = 0x9a, b2 = 0x0b, b3 = 0xc5, b4 = 0x02 makes
     * 0x02c50b9a.  This method makes no assumptions about safe bitness.
     *
     * @param b1 first byte.
     * @param b2 second byte.
     * @param b3 third byte.
     * @param b4 fourth byte.
     * @return   the int that the array represents.
     */
    public static final int cByteArrayToInt(byte b1, byte b2, byte b3, byte b4)
    {
        int val;
        val = b1 & 0xff;
        val = val | ((b2 & 0xff) << 8);
        val = val | ((b3 & 0xff) << 16);
        val = val | ((b4 & 0xff) << 24);
        return val;
    }

    /**
     * A big-endian array to integer function using 7 bits per byte
     * (synchsafe integer), as used in ID3 v2 sizes.
     *
     * @param array an 4 element long byte array.
     * @return      the int that the given array represents.
     */
    public static final int safeByteArrayToInt(byte[] array, int off)
    {
        int val;
        // Each byte's top bit is dropped, so bytes 00 00 02 01 give (2 << 7) | 1 = 257. The result
        // fits in 28 bits and is never negative.
        val = (array[off++] & 0x7f) << 21;
        val = val | ((array[off++] & 0x7f) << 14);
        val = val | ((array[off++] & 0x7f) << 7);
        val = val | (array[off] & 0x7f);
        return val;
    }

    /**
     * A big-endian array to integer function using 7 bits per byte
     * (synchsafe integer), as used in ID3 v2 sizes.
     *
     * @param array an 4 element long byte array.
     * @return      the int that the given array represents.
     */
    public static final int safeByteArrayToInt(byte[] array)
    {
        return safeByteArrayToInt(array, 0);
    }

    /**
     * A big-endian bytes to integer function using 7 bits per byte
     * (synchsafe integer), as used in ID3 v2 sizes.
     *
     * @return the int that the bytes represent.
     */
    public static final int safeByteArrayToInt(byte b1, byte b2, byte b3, byte b4)
    {
        int val;
        // Same layout as the array form, with a maximum of 0x0FFFFFFF.
        val = (b1 & 0x7f) << 21;
        val = val | ((b2 & 0x7f) << 14);
        val = val | ((b3 & 0x7f) << 7);
        val = val | (b4 & 0x7f);
        return val;
    }

    /**
     * A C style byte array to short function.  The same assumptions as the
     * similar int function apply.
     *
     * @param array an 2 element long byte array.
     * @return      the short that the given array represents.
     */
    public static final short cByteArrayToShort(byte[] array, int off)
    {
        // The cast keeps 16 bits, so bytes ff ff give -1.
        return (short) ((array[off++] & 0xff) | ((array[off] & 0xff) << 8));
    }

    /**
     * A C style byte array to short function.  The same assumptions as the
     * similar int function apply.
     *
     * @param array an 2 element long byte array.
     * @return      the short that the given array represents.
     */
    public static final short cByteArrayToShort(byte[] array)
    {
        return cByteArrayToShort(array, 0);
    }

    /**
     * A C style byte array to short function.  The same assumptions as the
     * similar int function apply.
     *
     * @return the short the array represents.
     */
    public static final short cByteArrayToShort(byte b1, byte b2)
    {
        return (short) ((b1 & 0xff) | ((b2 & 0xff) << 8));
    }

    /**
     * A C style integer to byte array function.
     *
     * @return an 4 array the int converts into.
     */
    public static final byte[] intToCByteArray(int val)
    {
        byte[] array;

        array = new byte[4];
        // This is the inverse of cByteArrayToInt, least significant byte first. The mask and >>>
        // keep sign bits out.
        array[0] = (byte) (val & 0x000000ff);
        array[1] = (byte) ((val & 0x0000ff00) >>> 8);
        array[2] = (byte) ((val & 0x00ff0000) >>> 16);
        array[3] = (byte) ((val & 0xff000000) >>> 24);
        return array;
    }

    /**
     * A C style short to byte array function.
     *
     * @return an 2 array the short converts into.
     */
    public static final byte[] shortToCByteArray(short val)
    {
        byte[] array;

        array = new byte[2];
        // A negative short is sign-extended before masking, so -2 gives fe ff. cByteArrayToShort
        // turns those same bytes back into -2.
        array[0] = (byte) (val & 0x000000ff);
        array[1] = (byte) ((val & 0x0000ff00) >>> 8);
        return array;
    }

    /**
     * Tries to read <code>length</code> bytes from the InputStream into the
     * data array starting at <code>off</code>.  It returns once there are no
     * more bytes to read either because the end of stream has been found
     * (return value will be &lt; <code>length</code>) or because
     * <code>length</code> number of bytes have been written to the byte array.
     *
     * @param is     the InputStream from which bytes are read.
     * @param data   the data array to which bytes are written.
     * @param off    the offset into the data array.
     * @param length the number of bytes desired.
     * @return       the number of bytes read.
     *
     * @throws IOException if an error occurs in reading from the InputStream.
     */
    public static int readFully(InputStream is, byte[] data, int off, int length)
        throws IOException
    {
        int read = 0, total;

        // The loop also stops when read returns 0, not only at end of stream. A short count
        // therefore does not always mean the stream ended. A length of 0 returns 0 without calling
        // read.
        for(total = 0; total < length &&
            (read = is.read(data, off + total, length - total)) > 0; total += read)
        {
        }
        return total;
    }

    /**
     * Returns a humanly readable representation of this ID3 tag information,
     * v2.3 and 2.4 specific.
     *
     * @return a string that can be read by a human.
     */
    public String toString()
    {
        StringBuffer sb;

        // Only fixed text is produced. No field of the tag is included.
        sb = new StringBuffer("    MP3 ID3 v2\n");
        sb.append("  HEADER\n");
        return sb.toString();
    }
}
