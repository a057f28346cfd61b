/*
 * Round-trips a WAV file through the Speex encoder and decoder streams, then times it. The header
 * is read from the first argument's file stream before the encoder wraps that same stream, so the
 * encoder sees the bytes after it. The original header and the decoded PCM are written to the
 * second argument's file, and the elapsed milliseconds are printed.
 */
package com.cyvarel.media.filters.audio.test;

import com.cyvarel.media.BadFileFormatException;
import com.cyvarel.media.filters.audio.Pcm2SpeexInputStream;
import com.cyvarel.media.filters.audio.Speex2PcmInputStream;
import com.cyvarel.media.packing.wav.WavFileHeader;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Test Bed for {@link com.cyvarel.media.filters.audio.Pcm2SpeexInputStream} and
 * {@link com.cyvarel.media.filters.audio.Speex2PcmInputStream}
 * 
 */
public class TestSpeexStreams {

	public TestSpeexStreams() {
		
	}
	
	public static void main(String[] args) throws IOException, BadFileFormatException {
		long time = System.currentTimeMillis();
		
		byte[] tmp = new byte[2048];
	
		FileInputStream fis = new FileInputStream(args[0]);
		WavFileHeader header = new WavFileHeader(fis);
		
		Pcm2SpeexInputStream p2sis = new Pcm2SpeexInputStream(
				header.getFormatChunk().getSampleRate(), fis);
		
		Speex2PcmInputStream s2pis = new Speex2PcmInputStream(p2sis);
		
		FileOutputStream fos = new FileOutputStream(args[1]);
		// output the header
		header.writeChunk(fos);
		
		int n;
		// Ends on end of stream (-1) and also on any zero-byte read.
		while ((n=s2pis.read(tmp)) > 0) {
			
			fos.write(tmp, 0, n);
			fos.flush();
		}
		
		fos.close();
		s2pis.close();
		
		System.out.println("Time taken: " + (System.currentTimeMillis() - time));
	}

}
