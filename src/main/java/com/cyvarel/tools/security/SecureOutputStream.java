/*
 * Encrypts bytes written to it before passing them to the wrapped stream. Small writes collect in
 * a plaintext buffer whose size is rounded to a multiple of the key size in the same way as in
 * SecureInputStream. Each flush of that buffer encrypts its contents as one unit and writes the
 * result. Writes at least as long as the buffer are encrypted directly.
 */
package com.cyvarel.tools.security;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidKeyException;

public class SecureOutputStream extends FilterOutputStream {
	
	protected Encoder encoder;
	
	protected byte[] buffer;
	protected int count;
	
	
	public SecureOutputStream(OutputStream out, CyvarelKeyPair kp) throws InvalidKeyException	{
		this(out, kp, 512);
	}
	
	public SecureOutputStream(OutputStream out, CyvarelKeyPair kp, int size) throws InvalidKeyException	{
		super(out); 
		if (kp == null)		
			throw new InvalidKeyException("The key was null");
		if (kp.getSize() >= size) {
			size = kp.getSize();
		}
		else {
			// round the size to the nearest multiple of the key size
			int temp;
			// With key size 6 and size 512 this gives 510.
			size = (temp = ((size / kp.getSize()) + 1) * kp.getSize()) - size < kp.getSize() >> 1
					? temp : temp - kp.getSize();
		}
		buffer = new byte[size];
		encoder = new Encoder(kp);
	}
	
	public synchronized void write(int b) throws IOException {
		if (count >= buffer.length)
			encryptFlush();
		buffer[count++] = (byte)b;
    }
			
	public synchronized void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }
    
    public synchronized void write(byte[] b, int off, int len) throws IOException {
    	if (len >= buffer.length) {
    		// Pending buffered bytes are flushed first so output order matches write order.
    		encryptFlush();
    		byte[] cipher = encryptArray(b, off, len); 		
    		out.write(cipher, 0, cipher.length);
            return;		
        }
        if (len > buffer.length - count) {
    		encryptFlush();
        }
        System.arraycopy(b, off, buffer, count, len);
        count += len;
    }
	
	public synchronized void flush() throws IOException {
		encryptFlush();
		out.flush();
	}
	
	private synchronized void encryptFlush() throws IOException {
		if (count > 0) {
    		byte[] cipher = encryptArray(buffer, 0, count);
    		out.write(cipher, 0, cipher.length);
    		count = 0;
		}
	}
	
	/**
	 * Copies the range so the encoder receives an array holding exactly len plain bytes.
	 */
	private byte[] encryptArray(byte[] plain, int off, int len) {
		byte[] cipher = new byte[len];
		System.arraycopy(plain, off, cipher, 0, len);
    	return encoder.encrypt(cipher);
	}
}
