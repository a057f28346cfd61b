/*
 * Signals a file format name that cannot be matched; VideoFormatFactory throws it when the name is
 * absent from FILE_FORMATS.
 */
package com.cyvarel.media;

/**
 * Exception for not known file formats.
 */
public class UnknownFileFormatException
	extends MediaException {
		
	//constructors
	public UnknownFileFormatException() {
		super();
	}
	
	public UnknownFileFormatException(String s) {
		super(s);
	}
		
	public UnknownFileFormatException(Exception e) {
		super(e);
	}
	
	public UnknownFileFormatException(String s, Exception e) {
		super(s,e);
	}
	
}
