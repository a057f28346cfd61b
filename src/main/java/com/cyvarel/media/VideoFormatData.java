package com.cyvarel.media;

/**
 * Default implementation of the VideoFormat
 */
 public class VideoFormatData 
 	implements VideoFormat {
 		
 	/**
 	 * -1 means unset, as in the no-argument constructor and as MediaFormat uses when a property
 	 * key is missing.
 	 */
 	private int format;
 	private int encoding;
 	
 	/** 
 	 * Creates a blank descriptor without specifying 
	 *	any of the values [result=-1].
 	 */
 	public VideoFormatData() {
 		this.format = -1;
 		this.encoding = -1;
 	}
 	
 	/**
	 * Creates a descriptor with the specified values.
	 */ 
 	public VideoFormatData(int format, int encoding) {
 		// Any int is stored as given, including -1 or an index past the end of its table.
 		this.format = format;
 		this.encoding = encoding;
 	}

	/** Get the file format (index into FILE_FORMATS) */
 	public int getFileFormat() {
 		return this.format;
 	}
 	
 	/** Set the file format (index into FILE_FORMATS) */
 	public void setFileFormat(int format) {
 		this.format = format;
 	}
 	
 	/** Get the encoding/codec (index into VIDEO_CODECS) */
 	public int getEncoding() {
 		return this.encoding;
 	}
 	
 	/** Set the encoding (index into VIDEO_CODECS) */
 	public void setEncoding(int encoding) {
 		this.encoding = encoding;
 	}
}
