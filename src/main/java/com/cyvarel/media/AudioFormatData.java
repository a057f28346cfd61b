package com.cyvarel.media;

import com.cyvarel.media.packing.wav.WavFileHeader;

/**
 * Default implementation of the AudioFormat.
 * Values that are not specified are -1 (codec parameters "",
 * constant bit rate).
 */
 public class AudioFormatData
 	implements AudioFormat {

 	private int format;
 	private int encoding;
 	private String codecParams;
 	private int channels;
 	private int sampleRate;
 	private int dataSize;
 	private int nbSamples;
 	private boolean vbr;
 	private int sampleSize;
 	private int blockSize;
 	private int avgBitRate;

 	/**
	 * Creates a descriptor with the specified values.
	 */
 	public AudioFormatData(int format, int encoding, int channels, int sampleRate,
 			int dataSize, int sampleSize) {
 		this(format, encoding, channels, sampleRate, dataSize, sampleSize, -1, -1);
 	}

 	/**
	 * Creates a descriptor with the specified values;
	 * the average bit rate is in bits per second.
	 */
 	public AudioFormatData(int format, int encoding, int channels, int sampleRate,
 			int dataSize, int sampleSize, int blockSize, int avgBitRate) {
 		this(format, encoding, "", channels, sampleRate, dataSize, -1, false,
 			sampleSize, blockSize, avgBitRate);
 	}

 	/**
	 * Creates a descriptor with all the values.
	 */
 	public AudioFormatData(int format, int encoding, String codecParams,
 			int channels, int sampleRate, int dataSize, int nbSamples, boolean vbr,
 			int sampleSize, int blockSize, int avgBitRate) {
 		this.format = format;
 		this.encoding = encoding;
 		this.codecParams = codecParams;
 		this.channels = channels;
 		this.sampleRate = sampleRate;
 		this.dataSize = dataSize;
 		this.nbSamples = nbSamples;
 		this.vbr = vbr;
 		this.sampleSize = sampleSize;
 		this.blockSize = blockSize;
 		this.avgBitRate = avgBitRate;
 	}

 	/**
	 * Creates the descriptor of a .wav file from its header.
	 * The wav format tag is mapped to the encoding code.
	 */
 	public AudioFormatData(WavFileHeader header) {
 		this(12, -1, header.getFormatChunk().getChannels(),
 			header.getFormatChunk().getSampleRate(),
 			header.getDataChunk().getDataSize(),
 			header.getFormatChunk().getBitsPerSample(),
 			header.getFormatChunk().getBlockSize(),
 			header.getFormatChunk().getAvgBytesPerSec() * 8);
 		switch (header.getFormatChunk().getEncoding()) {
 			case 1:  this.encoding = 2; break;
 			case 2:  this.encoding = 32; break;
 			case 6:  this.encoding = 11; break;
 			case 7:  this.encoding = 12; break;
 			case 17: this.encoding = 31; break;
 			case 20: this.encoding = 23; break;
 			case 49: this.encoding = 41; this.sampleSize = -3; break;
 			case 64: this.encoding = 21; break;
 			default: this.encoding = 0;
 		}
 		if (header.getFactChunk() != null) {
 			this.nbSamples = header.getFactChunk().getSampleLength();
 		}
 	}

	/** Get the file format (index into FILE_FORMATS) */
 	public int getFileFormat() {
 		return this.format;
 	}

	/** Get the encoding (index into AUDIO_CODECS) */
 	public int getEncoding() {
 		return this.encoding;
 	}

	/** Get the codec parameters */
 	public String getCodecParams() {
 		return this.codecParams;
 	}

	/** Get the number of channels */
 	public int getChannels() {
 		return this.channels;
 	}

	/** Get the sample rate in hertz */
 	public int getSampleRate() {
 		return this.sampleRate;
 	}

	/** Get the size of the data in bytes */
 	public int getDataSize() {
 		return this.dataSize;
 	}

	/** Get the number of samples */
 	public int getNumberOfSamples() {
 		return this.nbSamples;
 	}

	/** Is the bit rate variable? */
 	public boolean isVBR() {
 		return this.vbr;
 	}

	/** Get the number of bits per sample */
 	public int getSampleSize() {
 		return this.sampleSize;
 	}

	/** Get the block size of the encoded data */
 	public int getBlockSize() {
 		return this.blockSize;
 	}

	/** Get the average bit rate in bits per second */
 	public int getAvgBitRate() {
 		return this.avgBitRate;
 	}

 	public String toString() {
 		return "format=" + format + " encoding=" + encoding
 			+ " params=" + codecParams + " channels=" + channels
 			+ " sampleRate=" + sampleRate + " dataSize=" + dataSize
 			+ " samples=" + nbSamples + " vbr=" + vbr
 			+ " sampleSize=" + sampleSize + " blockSize=" + blockSize
 			+ " avgBitRate=" + avgBitRate;
 	}
}
