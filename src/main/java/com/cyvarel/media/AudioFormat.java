package com.cyvarel.media;

/**
 * This AudioFormat gives specifics of an AudioFormat. This class is really similar to 
 * Java's Audio Format, it's just a partial implementation.
 * You should use the AudioFormatFactory to get an AudioFormat instance.
 * 
 * @see AudioFormatFactory
 */
public interface AudioFormat extends MediaConstants
{
	/** Get the File Format identifier 
	 * (index in MediaConstants.FILE_FORMATS). */
	public int getFileFormat(); 
	
	/** Get the Encoding Format identifier 
	 * (index in MediaConstants.AUDIO_CODECS). */
	public int getEncoding();
	
	/** Get the Codec parameters as a String. */
	public String getCodecParams();
	
	/** Get the number of channels. 1 is mono, 2 is stereo. */
	public int getChannels(); 
	
	/** Get the sample rate in hertz. */
	public int getSampleRate();
	
	/** Get the size of the data in bytes. */
	public int getDataSize();
	
	/** Get how much samples this contains. */
	public int getNumberOfSamples();
	
	/** Is bitrate calculated as variable ? */
	public boolean isVBR();
	
	/**
	 * Get the number of audio bits per sample.
	 * Negative values mean that no fixed number of bits per sample
	 * can be given (for compressed formats, -3 is used).
	 */
	public int getSampleSize();
	
	/** Get the block size of the encoded data. */
	public int getBlockSize();
	
	/** Get the average AudioFormat bitrate. 
	 * -1 means that it can't be defined.
	 */
	public int getAvgBitRate(); 
}
