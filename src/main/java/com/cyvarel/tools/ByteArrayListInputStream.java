package com.cyvarel.tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * This class is a kind of {@link java.io.InputStream}, which gets its input bytes from 
 * a list of {@link byte} arrays. Each element of this list has to be a {@link byte[]}
 * array. The data are fetched in an ordered manner from the list. 
 */
 
public class ByteArrayListInputStream extends InputStream 
{
    /**
     * Every element must be a byte[]; data is served array by array, in list order.
     */
    protected List list = null;  // the list that contains the data
	protected int index = 0;     // the index of the current buffer
	protected byte buf[] = null; // the current buffer
	protected int pos = 0;       // the current position in the buffer	
	protected int markindex = 0; // the current index of the mark
    protected int markpos = 0;   // the current position of the mark
	protected int count = 0;     // the size of the buffer
	
	/**
	 * Creates a <code>ByteArrayListInputStream</code> in order to fetch the data in the list.
	 *  
	 * @param list the list containing the data.
	 */
	public ByteArrayListInputStream(List list)
	{
		super();
		
		this.list = list;

		// Checks that all the elements of the list are Byte array and computes the number of bytes.
		if (getTotalSize() < 0)
			throw new IllegalArgumentException("One of the elements of the given list is not a byte array.");
		
		try 
		{
			// This loads the first non-empty array. On an empty list it returns -1 and leaves buf
			// null with count 0, so the first read goes straight to end of stream.
			setBuffer(index);
		}
		catch (IOException e)
		{
			// should not occur in theory
			throw new IllegalArgumentException(e.getMessage());
		}
	}
	
	public int read() throws IOException {
		byte[] temp = new byte[1];
		int read = read(temp, 0, 1);
		// A negative value means end of data. The mask maps the byte to 0..255 so it never
		// collides with -1.
		if (read < 0) return read;		
		return temp[0] & 0xff;
	}
	
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}
	public synchronized int read(byte[] b, int off, int len) throws IOException {
    
		if (b == null) {
			throw new NullPointerException();
		} else if ((off < 0) || (off > b.length) || (len < 0) ||
				   ((off + len) > b.length) || ((off + len) < 0)) {
			throw new IndexOutOfBoundsException();
		}
    
		if (len == 0) {
			return 0;
		}
		
		// A read never spans two arrays, so it can return fewer than len bytes even when more data
		// follows.
		if (pos < count) 
		{
			int read = Math.min(len, count-pos);
			System.arraycopy(buf, pos, b, off, read);
			pos += read;
			return read;
		}
	
		// go to the next buffer
		if (setBuffer( ++index) < 0)
			return -1; // no more buffer, so end of file
		
		// After a successful setBuffer, count is greater than 0 (empty arrays are skipped) and pos
		// is 0, so at least one byte is copied.
		int read = Math.min(len, count-pos);
		System.arraycopy(buf, pos, b, off, read);
		pos += read;
		return read;	
	}
    
	public synchronized long skip(long n) throws IOException {
		if (n <= 0) {
			return 0;
		}
		
		int skipped = 0;

		// With arrays of 3 and 5 bytes, pos 0 and n=4, the loop consumes 3 and moves on, then pos
		// becomes 1 and 4 is returned. If the data runs out, only the bytes actually skipped are
		// returned.
		while (skipped + count - pos <= n) 
		{
			skipped += count - pos;
			pos = count;
			if (setBuffer( ++index ) < 0)
				return skipped;
		}
	
		pos += n - skipped;
		return n;
	}
	/**
	 * Counting stops at the first element that is not a byte[]; later arrays are not included.
	 */
	public int available() {
		int avail = count - pos;
		for (int i=index+1; i<list.size(); i++)
		{
			Object obj = list.get(i);
			if (!(obj instanceof byte[]))
				return avail;
			byte[] byteArray = (byte[]) obj;
			
			avail += byteArray.length;
		}
		
		return avail;
	}
	public void close() {
		// nothing to do
	}
	/**
	 * readlimit is ignored. The arrays stay in the list, so an array index and an offset are
	 * enough to return to any point.
	 */
	public synchronized void mark(int readlimit) {
		markindex = index;
		markpos = pos;
	}
	public synchronized void reset() throws IOException {
		index = markindex;
		// setBuffer resets pos to 0, so the marked position must be restored after it.
		setBuffer(index);
		pos = markpos;
	}
	public boolean markSupported() {
		return true;
	}
	
	
	
	/**
	 * Returns the list provided at the creation of the 'ByteArrayListInputStream'.
	 * @return the list provided at the creation of the 'ByteArrayListInputStream'.
	 */
	public List getByteArrayList()
	{
		return list;
	}
	
	/**
	 * Returns -1 if one of the elements of the list is not a byte array.
	 * Returns the size (that is the number of bytes) of the list if all the elements of the list are byte arrays.
	 * 
	 * @return the size of the list in bytes, -1 in case of error.
	 */
	public int getTotalSize()
	{
		// Example: arrays of 2, 0 and 7 bytes give 9.
		int size = 0;
	
		for (int i = 0; i < list.size(); i++)
		{
			Object obj = list.get(i);
			if (!(obj instanceof byte[]))
				return -1;
			
			byte[] arr = (byte[]) obj;
			
			size += arr.length;
		}
			
		return size;		
	}
	
	/**
	 * Returns the length of the new current array, or -1 past the end of the list. Empty arrays
	 * are skipped recursively, so on success index points at a non-empty array.
	 */
	protected int setBuffer(int index) throws IOException
	{			
		if (index < 0)
			throw new IllegalArgumentException("Asking for a negative index in the Byte array list.");
			
		if (index >= list.size())
			return -1;
		
		Object obj = list.get(index);	
		if (!(obj instanceof byte[]))
			throw new IOException("ByteArrayListStream element is not a Byte array.");
		
		buf = (byte[]) obj;
	
		// forget the previous buffer
		count = buf.length;
		pos = 0;
	    // The parameter shadows the field, so the field is set explicitly.
	    this.index = index;
		
		// empty arrays are skipped
		if (count == 0)
			return setBuffer(index+1);
		else return count;
	}
	
}
