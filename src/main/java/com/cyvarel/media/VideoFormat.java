package com.cyvarel.media;

/**
 * The VideoFormat describes the contents of a video
 * portion of a media. The encoding describes the underlying
 * codec and the fileformat if it is a media file.
 */
public interface VideoFormat
	extends MediaConstants {
		
	/** Get the file format (index into FILE_FORMATS) */
	public int getFileFormat();
	
	/** Get the encoding (index into VIDEO_CODECS) */
	public int getEncoding();
	
}
