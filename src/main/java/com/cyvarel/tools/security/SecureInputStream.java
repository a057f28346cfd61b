/*
 * Decrypts a wrapped stream into plain bytes for callers to read. Ciphertext is drained from the
 * underlying stream into cipherBuffer. Each complete packet, whose length the decoder reads from
 * the buffered bytes, is then decrypted and appended to plainBuffer. Reads are served from
 * plainBuffer between plainPos and plainCount. Errors raised while filling are held in fillError
 * and rethrown by fillBuffersChecked, so every public read path goes through that method.
 */
package com.cyvarel.tools.security;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyException;

public class SecureInputStream extends FilterInputStream {

	/**
	 * Bytes between plainPos and plainCount are decrypted and not yet returned; fillPlainBuffer
	 * shifts them to index 0 before appending.
	 */
	protected byte[] plainBuffer;
	protected int plainCount;
	protected int plainPos;

	/**
	 * The first cipherCount bytes are ciphertext not yet decrypted, possibly a partial packet.
	 */
	protected byte[] cipherBuffer;
	protected int cipherCount;

	protected int chunkSize;
	protected Decoder decoder;

	/**
	 * Set by fillBuffers instead of throwing, and cleared once fillBuffersChecked rethrows it.
	 */
	private IOException fillError;

	public SecureInputStream(InputStream in, CyvarelKeyPair kp)
			throws InvalidKeyException {
		this(in, kp, 512);
	}

	public SecureInputStream(InputStream in, CyvarelKeyPair kp, int size)
			throws InvalidKeyException {
		super(in);
		if (kp == null) {
			throw new InvalidKeyException("The key was null");
		}
		else if (kp.getSize() >= size) {
			size = kp.getSize();
		}			
		else {
			// round the size to the nearest multiple of the key size
			int temp;
			// Subtraction and the shift bind tighter than the comparison, so the next multiple of
			// the key size is kept only if it is less than half a key size above the request. With
			// key size 6 and size 512, temp is 516, which is 4 above; 4 is not below 3, so 510 is
			// used.
			size = (temp = ((size / kp.getSize()) + 1) * kp.getSize()) - size < kp
					.getSize() >> 1
					? temp : temp - kp.getSize();
		}
		plainBuffer = new byte[size];
		cipherBuffer = new byte[size];
		decoder = new Decoder(kp);
		chunkSize = kp.getSize();
	}

	public synchronized int read() throws IOException {
		if (plainPos >= plainCount) {
			fillBuffersChecked(true);
			if (plainPos >= plainCount)
				return -1;
		}
		return plainBuffer[plainPos++] & 255;
	}

	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	public synchronized int read(byte[] b, int off, int len) throws IOException {
		int avail;
		if ((avail = plainCount - plainPos) <= 0) {
			if (len >= plainBuffer.length)
				increaseBuffers(len);
			int increase;
			// Fills again while each pass adds plain bytes and fewer than len are available, so a
			// large request can be met in one call.
			do {
				increase = avail;
				fillBuffersChecked(true);
			} while ((increase = (avail = plainCount - plainPos) - increase) > 0
					&& avail < len);
			if (avail <= 0) {
				return -1;
			}
		}
		int cnt = avail < len ? avail : len;
		System.arraycopy(plainBuffer, plainPos, b, off, cnt);
		plainPos += cnt;
		return cnt;
	}

	public synchronized long skip(long n) throws IOException {
		return 0;
	}

	public synchronized int available() throws IOException {
		fillBuffersChecked(false);
		return plainCount - plainPos;
	}

	public synchronized void mark(int readlimit) {
	}

	public synchronized void reset() throws IOException {
		throw new IOException("SecureInputStream does not support mark and reset");
	}

	public boolean markSupported() {
		return false;
	}

	private int fillCipherBuffer(boolean blocking) throws IOException {
		int inAvail;
		// Reads only what available() reports, so this branch does not block; the buffers grow to
		// hold it.
		if ((inAvail = in.available()) > 0) {
			if (cipherBuffer.length - cipherCount < inAvail)
				increaseBuffers(cipherCount + inAvail);
			int size = in.read(cipherBuffer, cipherCount, inAvail);
			cipherCount += size;
			return size;
		}
		else if (blocking) {
			int value;
			// Blocks for one byte, then drains whatever else is available without blocking; the
			// result counts that byte, or is -1 at end of stream.
			if ((value = in.read()) >= 0) {
				if (cipherCount >= cipherBuffer.length)
					increaseBuffers(2 * cipherCount + 1);
				cipherBuffer[cipherCount++] = (byte) value;
				value = fillCipherBuffer(false);
				value = value + 1;
			}
			return value;
		}
		else {
			return 0;
		}
	}

	private int fillPlainBuffer(boolean blocking) throws IOException {
		
		// At least chunkSize bytes must be buffered before the decoder can read the packet size
		// from the start of cipherBuffer.
		if (cipherCount >= chunkSize) 
		{
			
			try 
			{
				int size = decoder.getPacketSize(cipherBuffer);
				// A partial packet stays in cipherBuffer and 0 is returned until more ciphertext
				// arrives.
				if (cipherCount >= size) {
					byte[] newplain = new byte[size];
					System.arraycopy(cipherBuffer, 0, newplain, 0, size);
					cipherCount -= size;
					System.arraycopy(cipherBuffer, size, cipherBuffer, 0,
							cipherCount);
					newplain = decoder.decrypt(newplain);
					size = newplain.length;
					if (plainBuffer.length - plainCount + plainPos < size) 
					{
						increaseBuffers(plainCount - plainPos + size);
					}
					// Consumed plain bytes before plainPos are discarded by moving the unread ones
					// to the front.
					plainCount -= plainPos;
					System.arraycopy(plainBuffer, plainPos, plainBuffer, 0,
							plainCount);
					plainPos = 0;
					System.arraycopy(newplain, 0, plainBuffer, plainCount, size);
					plainCount += size;
					return size;
				}
				else {
					return 0;
				}
			}
			catch (KeyException e) {
				throw new IOException(
					"KeyException should not happen because: 1) "
						+ "decoder.getPacketSize: checked cipherCount >= chunkSize before, 2) decoder.decrypt: size given by decoder.getPacketSize. "
						+ e.getMessage());
			}
		}
		else 
		{
			return 0;
		}
	}

	private synchronized void fillBuffers(boolean blocking) {
		try 
		{
			fillCipherBuffer(false);
			// If nothing decoded and blocking is set, blocking reads repeat until a packet decodes
			// or the stream ends.
			boolean loop = fillPlainBuffer(false) <= 0;
			while (blocking && loop && (loop = fillCipherBuffer(true) >= 0) && fillPlainBuffer(true) <= 0);
		}
		catch (IOException e) {
			System.err
					.println("SecureInputStream.fillBuffers: IOException: " + e.getMessage());
			fillError = e;
		}
		
	}

	private synchronized void fillBuffersChecked(boolean blocking) throws IOException {
		fillBuffers(blocking);
		if (fillError != null) {
			IOException e = fillError;
			fillError = null;
			throw e;
		}
	}

	private synchronized void increaseBuffers(int size) {
		// Both buffers grow to the same size, and only when the request exceeds the current cipher
		// buffer; contents are kept.
		if (size > cipherBuffer.length) {
			byte[] newBuffer = new byte[size];
			System.arraycopy(cipherBuffer, 0, newBuffer, 0, cipherCount);
			cipherBuffer = newBuffer;
			byte[] newPlainBuffer = new byte[size];
			System.arraycopy(plainBuffer, 0, newPlainBuffer, 0, plainCount);
			plainBuffer = newPlainBuffer;
		}
		
		
	}
	
	
	
	
	
}
