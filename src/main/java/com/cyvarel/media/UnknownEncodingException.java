/*
 * Signals a codec name that cannot be matched; VideoFormatFactory throws it when the name is
 * absent from VIDEO_CODECS.
 */
package com.cyvarel.media;

/**
 * Exception for not known encoding codecs.
 */
public class UnknownEncodingException
	extends MediaException {

	//constructors
	public UnknownEncodingException() {
		super();
	}

	public UnknownEncodingException(String s) {
		super(s);
	}

	public UnknownEncodingException(Exception e) {
		super(e);
	}

	public UnknownEncodingException(String s, Exception e) {
		super(s,e);
	}
	
}
