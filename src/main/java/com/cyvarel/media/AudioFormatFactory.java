/*
 * Builds AudioFormat descriptors as AudioFormatData objects in three ways: from format and
 * encoding names looked up in MediaConstants arrays, from integer identifiers whose sample size,
 * block size and bitrate are derived per encoding, or by parsing a file header read from a stream.
 * The name and string overloads narrow step by step: string channels and sample rate become ints,
 * names become indices, and the integer overload picks the sample size. Unknown names throw
 * checked exceptions, while unknown integer encodings still produce a format. Everything is static
 * and keeps no state between calls.
 */
package com.cyvarel.media;

import com.cyvarel.media.packing.au.AuFileHeader;
import com.cyvarel.media.packing.mp3.Mp3FileHeader;
import com.cyvarel.media.packing.ogg.OggSpeexFileHeader;
import com.cyvarel.media.packing.wav.WavFileHeader;

import java.io.IOException;
import java.io.InputStream;

public class AudioFormatFactory implements MediaConstants 
{
	/**
	 * Creates and audio format. You should use constants defined on MediaConstants interface.
	 * 
	 * @see MediaConstants
	 */
	public static AudioFormat getAudioFormat(String formatname, String encodingname, 
											String channels, String samplerate, int datasize)
						throws UnknownFileFormatException, UnknownEncodingException	
	{
				
		// Null or empty channel and sample-rate strings become -1; any other text goes through
		// Integer.parseInt, so non-numeric text throws an unchecked NumberFormatException rather
		// than the declared exceptions.
		return getAudioFormat(
				formatname, encodingname, 
				(channels!=null && !channels.equals("")) ? Integer.parseInt(channels) : -1, 
				(samplerate!=null && !samplerate.equals("")) ? Integer.parseInt(samplerate) : -1,
				datasize
		);
	}
	
	/**
	 * Creates and audio format. You should use constants defined on MediaConstants interface.
	 * Uses null value (-1) for the dataSize.
	 * 
	 * @see MediaConstants
	 */
	public static AudioFormat getAudioFormat(String formatname, String encodingname, 
											 String channels, String samplerate)
						throws UnknownFileFormatException, UnknownEncodingException
	{
		return getAudioFormat(formatname, encodingname, channels, samplerate, -1);
	}
	
	public static AudioFormat getAudioFormat(String formatname, String encodingname, int channels, int samplerate)
						throws UnknownFileFormatException, UnknownEncodingException
	{
		// A data size of -1 marks the size as unknown.
		return getAudioFormat(formatname, encodingname, channels, samplerate, -1);
	}
	
	public static AudioFormat getAudioFormat(String formatname, String encodingname, int channels, int samplerate, int datasize)
						throws UnknownFileFormatException, UnknownEncodingException
	{
		int format;
				
		// Names must match an entry exactly, case included; the first matching index becomes the
		// file format, and no match, including a null name, throws before the encoding is looked
		// up.
		if ((format = getIndexOf(FILE_FORMATS, formatname))<0) {
			throw new UnknownFileFormatException();
		} 
		int encoding;
		if ((encoding = getIndexOf(AUDIO_CODECS, encodingname))<0) {
			throw new UnknownEncodingException();
		}
		return getAudioFormat(format, encoding, channels, samplerate, datasize);
	}
	
	public static AudioFormat getAudioFormat(int format, int encoding, int channels, int samplerate, int datasize)
	{
		// An empty params string is passed here, and the next overload keeps params only for
		// encoding 62.
		return getAudioFormat(format, encoding, "", channels, samplerate, datasize);
	}
	
	public static AudioFormat getAudioFormat(int format, int encoding, String params, int channels, int samplerate, int datasize)
	{
		int samplesize;
		// Unlisted encoding indices fall to the default sample size of -1, so an unknown encoding
		// still yields a format. Encodings 41, 42 and 62 return early because they also set block
		// size and bitrate.
		switch (encoding) {
			case 0:
				samplesize = -1;
				break;
			case 1:
				samplesize = 16;
				break;
			case 2:
				samplesize = 16;
				break;
			case 3:
				samplesize = 16;
				break;
			case 11:
				samplesize = 8;
				break;
			case 12:
				samplesize = 8;
				break;
			case 21:
				samplesize = 4;
				break;
			case 22:
				samplesize = 8;
				break;
			case 23:
				samplesize = 5;
				break;
			case 31:
				samplesize = 4;
				break;
			case 32:
				samplesize = 4;
				break;
			// Encoding 41 uses 65-byte blocks and takes its bitrate from five known sample rates;
			// any other rate, e.g. 48000, gives -1.
			case 41:
				// average bitrate depends on the sample rate
				return new AudioFormatData(
					format, encoding, channels, samplerate, datasize, -3,
					65, (samplerate==8000) ? 13000 :
						(samplerate==11025) ? 17912 :
						(samplerate==16000) ? 26000 :
						(samplerate==22050) ? 35824 :
						(samplerate==44100) ? 71656 : -1
				);
			// Bitrate is samplerate*33*8/160 in integer arithmetic; at 8000 Hz that is 2112000/160
			// = 13200, the same value the "gsm" preset below hard-codes.
			case 42:
				return new AudioFormatData(
					format, encoding, channels, samplerate, datasize, -3,
					33, samplerate*33*8/160
				);
			case 51:
				samplesize = -1;
				break;
			case 52:
				samplesize = -2;
				break;
			case 53:
				samplesize = -1;
				break;
			case 61:
				samplesize = -1;
				break;
			// Encoding 62 is the only case that keeps params; it also sets a sample count of -2,
			// VBR false, sample size -3, and block size and bitrate of -1.
			case 62:
				return new AudioFormatData(
					format, encoding, params, channels, samplerate, datasize,
					-2, false, -3, -1, -1
				);
			default:
				samplesize = -1;
		}//eoswitch
		// The six-argument constructor is used, so block size and bitrate are not supplied here.
		return new AudioFormatData(format, encoding, channels, samplerate, datasize, samplesize);
	}
	
	public static AudioFormat getAudioFormat(int format, int encoding,
				int channels, int samplerate, int datasize, 
				int samplesize, int blocksize, int avgbitrate)
	{	
		return new AudioFormatData(
					format, encoding, channels, samplerate, datasize, 
					samplesize, blocksize, avgbitrate
				);
	}
	
	/**
	 * Every value is passed straight through with no derivation, so the caller must keep them
	 * consistent.
	 */
	public static AudioFormat getAudioFormat(int format, int encoding, String params,
				int channels, int samplerate, int datasize, int nbsamples, boolean isvbr,
				int samplesize, int blocksize, int avgbitrate)
	{	
		return new AudioFormatData(
			format, encoding, params, channels, samplerate, datasize, 
			nbsamples, isvbr, samplesize, blocksize, avgbitrate
		);
	}
	
	/**
	 * 
	 * @param formatname - File format for header
	 * @param is - InputStream for first read bytes of file
	 * @return an AudioFormat instance from the file informations.
	 * @throws UnknownFileFormatException
	 * @throws BadFileFormatException
	 * @throws IOException
	 */
	public static AudioFormat getAudioFormat(String formatname, InputStream is)
				throws UnknownFileFormatException, BadFileFormatException, IOException
	{	
		// Dispatch compares exact lowercase names; a null name throws NullPointerException, and
		// unlisted names end in UnknownFileFormatException.
		if (formatname.equals("wav")) {
			WavFileHeader header = new WavFileHeader(is);
			int encoding = 0;
			int samplesize = -1;
			// Maps the header's encoding tag to an encoding index; bits per sample comes from the
			// header except for tag 49, which gets -3, and unlisted tags leave encoding 0 and
			// sample size -1.
			switch (header.getFormatChunk().getEncoding()) {
				case 1:
					encoding = 2;
					samplesize = header.getFormatChunk().getBitsPerSample();
					break;
				case 2:
					encoding = 32;
					samplesize = header.getFormatChunk().getBitsPerSample();
					break;
				case 6:
					encoding = 11;
					samplesize = header.getFormatChunk().getBitsPerSample();
					break;
				case 7:
					encoding = 12;
					samplesize = header.getFormatChunk().getBitsPerSample();
					break;
				case 17:
					encoding = 31;
					samplesize = header.getFormatChunk().getBitsPerSample();
					break;
				case 20:
					encoding = 23;
					samplesize = header.getFormatChunk().getBitsPerSample();
					break;
				case 49:
					encoding = 41;
					samplesize = -3;
					break;
				case 64:
					encoding = 21;
					samplesize = header.getFormatChunk().getBitsPerSample();
					break;
			}
			// Channels, sample rate and data size come from the header's format and data chunks;
			// the file format index is always 12.
			return new AudioFormatData(
				12, encoding, 
				header.getFormatChunk().getChannels(), header.getFormatChunk().getSampleRate(), 
				header.getDataChunk().getDataSize(), samplesize
			);
		} else if (formatname.equals("au")) {
			// Only BadFileFormatException is caught here, and it returns the same descriptor as
			// the "raw" preset: format 1, encoding 12, mono, 8000 Hz, unknown size, 8 bits.
			// IOException still propagates.
			try {
			AuFileHeader header = new AuFileHeader(is);
			int encoding = 0;
			int samplesize = -1;
			// Unlisted tags leave encoding 0 and sample size -1; tags 25 and 26 both map to
			// encoding 23 but with 3 and 5 bits.
			switch(header.getEncoding()) {
				case 1:
					encoding = 12;
					samplesize = 8;
					break;
				case 2:
					encoding = 1;
					samplesize = 8;
					break;
				case 3:
					encoding = 1;
					samplesize = 16;
					break;
				case 4:
					encoding = 1;
					samplesize = 24;
					break;
				case 5:
					encoding = 1;
					samplesize = 32;
					break;
				case 6:
					encoding = 3;
					samplesize = 32;
					break;
				case 7:
					encoding = 3;
					samplesize = 64;
					break;
				case 23:
					encoding = 21;
					samplesize = 4;
					break;
				case 24:
					encoding = 22;
					samplesize = 8;
					break;
				case 25:
					encoding = 23;
					samplesize = 3;
					break;
				case 26:
					encoding = 23;
					samplesize = 5;
					break;
				case 27:
					encoding = 11;
					samplesize = 8;
					break;
					
			}
			return new AudioFormatData(
				11, encoding, 
				header.getChannels(), header.getSampleRate(), 
				header.getDataSize(), samplesize
			);
			} catch(BadFileFormatException e) {
				// No valid au header: treat the data as raw
				return new AudioFormatData(1, 12, 1, 8000, -1, 8);
			}
		} else if (formatname.equals("spx")) {
			// Only channels and sample rate come from the header; data size is -1 and sample size
			// -3.
			OggSpeexFileHeader header = new OggSpeexFileHeader(is);
			return new AudioFormatData(
				25, 62,
				header.getChannels(), header.getSampleRate(),
				-1, -3
			);
		} else if (formatname.equals("ogg")) {
			// This branch and "raw" read nothing from the stream and return fixed mono 8000 Hz
			// descriptors with encoding 62; they differ only in file format index, 21 versus 1.
			return getAudioFormat(21, 62, "", 1, 8000, -1);
		} else if (formatname.equals("mp3")) {
			// As with spx, only channels and sample rate are taken from the header.
			Mp3FileHeader header = new Mp3FileHeader(is);
			return new AudioFormatData(
				22, 51,
				header.getChannels(), header.getSampleRate(),
				-1, -3
			);
		} else if (formatname.equals("raw")) {
			return getAudioFormat(1, 62, "", 1, 8000, -1);
		} else {
			throw new UnknownFileFormatException();
		}
	}
	
	
	/**
	 * Returns a fixed preset for an exact type name, with the caller's size as data size; an
	 * unrecognised name returns format 0 and encoding 0 with every other value -1 instead of
	 * throwing.
	 */
	public static AudioFormat getAudioFormat(String type, int size)
	{
		if (type.equals("wav")) {
			return new AudioFormatData(12, 41, 1, 8000, size, -3, 65, 13000);
		} else if (type.equals("ogg")) {
			return new AudioFormatData(21, 52, -1, -1, size, -1, -1, -1);
		} else if (type.equals("spx")) {
			return new AudioFormatData(25, 62, -1, -1, size, -3, -1, -1);
		} else if (type.equals("au")) {
			return new AudioFormatData(11, 12, 1, 8000, size, 8);
		} else if (type.equals("raw")) {
			return new AudioFormatData(1, 12, 1, 8000, size, 8);
		} else if (type.equals("mp3")) {
			return new AudioFormatData(22, 51, -1, -1, size, -1, -1, -1);
		} else if (    type.equals("gsm")    || type.equals("gsm8") ) {
			// "gsm" and "gsm8" give the same preset.
			return new AudioFormatData(1, 42, 1,  8000, size, -3, 33, 13200);
		} else if (type.equals("gsm11") ) {
			return new AudioFormatData(1, 42, 1, 11025, size, -3, 33, 17952);
		} else if (type.equals("gsm16") ) {
			return new AudioFormatData(1, 42, 1, 16000, size, -3, 33, 26400);
		} else if (type.equals("gsm22") ) {
			return new AudioFormatData(1, 42, 1, 22050, size, -3, 33, 36168);
		} else if (type.equals("gsm44") ) {
			return new AudioFormatData(1, 42, 1, 44100, size, -3, 33, 72600);
		} else {
			return new AudioFormatData(0, 0, -1, -1, size, -1, -1, -1);
		}
	}
	
	public static AudioFormat getAudioFormat(String type)
	{
		return getAudioFormat(type, -1);
	}
	
	/**
	 * Scans linearly and returns the first index whose entry equals val, or -1 when none does; a
	 * null val never matches.
	 */
	private static int getIndexOf(String[] list, String val)
	{
		for (int i=0; i < list.length; i++) {
			if (list[i].equals(val)) return i; 
		}
		return -1;
	}
}
