/*
 * Base for one tag frame, read either from a stream or from an array slice. Each constructor calls
 * the subclass's header reader, which sets id and size, and then its body reader, which fills body
 * from size. The static helpers decode and encode integers, either little-endian with 8 bits per
 * byte or high byte first with 7 bits per byte.
 */
package com.cyvarel.media.packing.mp3;

import com.cyvarel.media.BadFileFormatException;

import java.io.IOException;
import java.io.InputStream;

public abstract class ID3v2AbsTagFrame{

    /**
     * The id text is built with the platform default charset.
     */
    protected String id;
    /**
     * Body length from the header, not counting the header bytes.
     */
    protected int size;
    protected byte[] body;

    public ID3v2AbsTagFrame(InputStream is)
        throws BadFileFormatException,IOException {
	// The header must be read first, because the body reader depends on size.
	this.readFrameHeader(is);
	this.readFrameBody(is);
    }
    
    public ID3v2AbsTagFrame(byte[] data, int off, int len) throws BadFileFormatException, ArrayIndexOutOfBoundsException{
	// The header reader returns how many bytes it consumed, so the body is read from the slice
	// that follows it.
	int headerSize = readFrameHeader(data,off,len);
	readFrameBody(data,off+headerSize,len-headerSize);
    }
    
    protected abstract void readFrameHeader(InputStream is)
        throws BadFileFormatException,IOException;
    
    public abstract int readFrameHeader(byte[] data, int off, int len)
	throws BadFileFormatException, ArrayIndexOutOfBoundsException;

    protected abstract void readFrameBody(InputStream is)
        throws BadFileFormatException,IOException;
    
    public abstract int readFrameBody(byte[] data, int off, int len)
	throws ArrayIndexOutOfBoundsException;
    
    public String getId(){
	return id;
    }
    
    public abstract int getSize();
    
    /**
     * Arrays of different lengths are unequal.
     */
    public static final boolean compare(byte[] first, byte[] second) {
	if (first.length != second.length) return false;
	for(int i=0;i<first.length;i++) if (first[i] != second[i]) return false;
	return true;
    }
    
    /**
     * A len of 0 returns true; there is no bounds check apart from the array's own.
     */
    public static final boolean compare(byte[] ar1, int of1, byte[] ar2, int of2, int len) {
	for(int i=0;i<len;i++) if (ar1[of1++] != ar2[of2++]) return false;
	return true;
    }
    
    /**
     * The lowest byte comes first, so bytes 0x04 0x03 0x02 0x01 give 0x01020304.
     */
    public static final int cByteArrayToInt(byte[] array, int off){
	int val = array[off++] & 0xff;
	val |= (array[off++] & 0xff) << 8;
	val |= (array[off++] & 0xff) << 16;
	val |= (array[off] & 0xff) << 24;
	return val;
    }
    
    public static final int cByteArrayToInt(byte[] array) {
	return cByteArrayToInt(array,0);
    }
    
    public static final int cByteArrayToInt(byte byte1, byte byte2, byte byte3, byte byte4) {
	int val = byte1 & 0xff;
	val |= (byte2 & 0xff) << 8;
	val |= (byte3 & 0xff) << 16;
	val |= (byte4 & 0xff) << 24;
	return val;
    }
    
    /**
     * The top bit of each byte is masked off and the bytes are read high byte first, so the result
     * fits in 28 bits and is never negative.
     */
    public static final int safe4ByteArrayToInt(byte[] array, int off){
	int val = (array[off++] & 0x7f) << 21;
	val |= (array[off++] & 0x7f) << 14;
	val |= (array[off++] & 0x7f) << 7;
	val |= (array[off] & 0x7f);
	return val;
    }
    
    public static final int safe4ByteArrayToInt(byte[] array) {
	return safe4ByteArrayToInt(array,0);
    }
    
    public static final int safe4ByteArrayToInt(byte byte1, byte byte2, byte byte3, byte byte4) {
	int val = (byte1 & 0x7f) << 21;
	val |= (byte2 & 0x7f) << 14;
	val |= (byte3 & 0x7f) << 7;
	val |= (byte4 & 0x7f) << 0;
	return val;
    }
    
    /**
     * The result fits in 21 bits, at most 2097151.
     */
    public static final int safe3ByteArrayToInt(byte[] array, int off){
	int val = (array[off++] & 0x7f) << 14;
	val |= (array[off++] & 0x7f) << 7;
	val |= (array[off] & 0x7f);
	return val;
    }
    
    public static final int safe3ByteArrayToInt(byte[] array) {
	return safe3ByteArrayToInt(array,0);
    }
    
    public static final int safe3ByteArrayToInt(byte byte1, byte byte2, byte byte3) {
	int val = (byte1 & 0x7f) << 14;
	val |= (byte2 & 0x7f) << 7;
	val |= (byte3 & 0x7f) << 0;
	return val;
    }
    
    /**
     * The low byte comes first; values of 0x8000 and above turn negative in the short cast.
     */
    public static final short cByteArrayToShort(byte[] array, int off){
	return (short)((array[off++] & 0xff) | (array[off] & 0xff) << 8);
    }
    
    public static final short cByteArrayToShort(byte[] array){
	return cByteArrayToShort(array,0);
    }
    
    public static final short cByteArrayToShort(byte byte1, byte byte2) {
	return (short)((byte1 & 0xff) | (byte2 & 0xff) << 8);
    }
    
    /**
     * This is the inverse of cByteArrayToInt, so 0x01020304 gives {0x04, 0x03, 0x02, 0x01}.
     */
    public static final byte[] intToCByteArray(final int val){
	byte[] array = new byte[4];
	array[0] = (byte)(val & 0xff);
	array[1] = (byte)((val & 0xff00) >>> 8);
	array[2] = (byte)((val & 0xff0000) >>> 16);
	array[3] = (byte)((val & 0xff000000) >>> 24);
	return array;
    }
    
    public static final byte[] shortToCByteArray(final short val){
	byte[] array = new byte[2];
	array[0] = (byte)(val & 0xff);
	array[1] = (byte)((val & 0xff00) >>> 8);
	return array;
    }
    
    /**
     * Fewer than length bytes come back only when a read returns -1 or 0, and callers check this
     * to report a truncated stream.
     */
    public static int readFully(InputStream is, byte[] data, int off, int length) throws IOException {
	// a single read() may return fewer bytes than asked for, so keep
	// reading until length bytes arrived or the stream ends
	int total = 0;
	int read = 0;
	while (total < length && (read = is.read(data,off+total,length-total)) > 0) total += read;
	return total;
    }
    
    public String toString() {
	StringBuffer sb = new StringBuffer("    MP3 ID3 v2 frame\n");
	sb.append("  HEADER\n");
	return sb.toString();
    }
}
