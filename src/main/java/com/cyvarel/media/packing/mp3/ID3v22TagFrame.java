/*
 * Frame reader for the layout with a 3-byte id and a 3-byte size, six header bytes in all and no
 * flags. The base constructors call the header reader first, which sets id and size, and then the
 * body reader, which copies size bytes.
 */
package com.cyvarel.media.packing.mp3;

import com.cyvarel.media.BadFileFormatException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ID3v22TagFrame extends ID3v2AbsTagFrame{

    public ID3v22TagFrame(InputStream is) throws BadFileFormatException, IOException {
	super(is);
    }
    
    public ID3v22TagFrame(byte[] data, int off, int len) throws BadFileFormatException, ArrayIndexOutOfBoundsException{
	super(data,off,len);
    }
    
    protected void readFrameHeader(InputStream is) throws BadFileFormatException, IOException {
	byte[] temp = new byte[3];
	if (readFully(is,temp,0,3) < 3) throw new BadFileFormatException("Stream ended prematurely.");
	id = new String(temp,0,3);
	if (readFully(is,temp,0,3) < 3) throw new BadFileFormatException("Stream ended prematurely.");
	// Each size byte gives 7 bits, high byte first, so bytes 0x01 0x00 0x05 give (1<<14)+5 =
	// 16389.
	size = safe3ByteArrayToInt(temp);
    }
    
    public int readFrameHeader(byte[] data, int off, int len) throws BadFileFormatException, ArrayIndexOutOfBoundsException{
	// The six header bytes must lie within len, or nothing is parsed.
	if (len < 6) throw new ArrayIndexOutOfBoundsException();
	id = new String(data,off,3);
	size = safe3ByteArrayToInt(data,off+3);
	return 6;
    }

    protected void readFrameBody(InputStream is) throws BadFileFormatException, IOException {
	// the body grows with the bytes actually read, not with the declared size
	byte[] chunk = new byte[Math.min(size,8192)];
	// A zero size gives a zero-length chunk, the loop is skipped, and body ends up empty.
	ByteArrayOutputStream bos = new ByteArrayOutputStream(chunk.length);
	int remaining = size;
	// With size 20000 the reads ask for 8192, 8192 and then 3616 bytes.
	while (remaining > 0) {
	    int want = Math.min(remaining,chunk.length);
	    int got = readFully(is,chunk,0,want);
	    if (got < want) throw new BadFileFormatException("Could not fuly read ID3 frame body.");
	    bos.write(chunk,0,got);
	    remaining -= got;
	}
	body = bos.toByteArray();
    }

    public int readFrameBody(byte[] data, int off, int len) throws ArrayIndexOutOfBoundsException{
	// The array must hold the whole declared body after the header.
	if (len < size) throw new ArrayIndexOutOfBoundsException();
	body = new byte[size];
	System.arraycopy(data,off,body,0,size);
	return size;
    }

    public int getSize() {
	// Counts the six header bytes plus the body, so a caller can step to the next frame.
	return size+6;
    }

    public String toString() {
	StringBuffer sb = new StringBuffer("    MP3 ID3 v2 frame\n");
	sb.append("  HEADER\n");
	return sb.toString();
    }
}
