package com.cyvarel.media;

/**
 * This is the factory for the video descriptors.
 */
public class VideoFormatFactory
	implements MediaConstants {

	/**
	 * Gets a new VideoFormat depending on specified parameters.
	 * @param formatname the file format.
	 * @param encodingname the name of the codec used to store the media data
	 * @throws UnknownFileFormatException the file format is not specified
	 * or is unknown.
	 * @throws UnknownEncodingException the codec is not specified
	 * or is unknown.
	 */
	public static VideoFormat getVideoFormat(String formatname,
											 String encodingname)
		throws UnknownFileFormatException, UnknownEncodingException {
		int format;
		int encoding;

		//get file format code
		//
		if((format = getIndexOf(FILE_FORMATS,formatname)) < 0) {
			throw new UnknownFileFormatException();
		}

		//get encoding code
		//
		if((encoding = getIndexOf(VIDEO_CODECS,encodingname)) < 0) {
			throw new UnknownEncodingException();
		}

		//get descriptor
		//
		return getVideoFormat(format,encoding);
	}

	/**
	 * Gets a new VideoFormat depending on specified parameters.
	 * @param format the file format code.
	 * @param encoding the code of the codec used to store the media data
	 */
	public static VideoFormat getVideoFormat(int format, int encoding)
		throws UnknownFileFormatException, UnknownEncodingException {
		// No range check is done here, so this overload never actually throws the exceptions it
		// declares.
		return new VideoFormatData(format,encoding);
	}


	//returns the position of val in list, or -1 if it is not there
	//
	private static int getIndexOf(String[] list, String val) {
		// Uses equals, so matching is exact and case-sensitive and a null val matches nothing.
		// With duplicate entries the first index wins.
		for(int i=0; i<list.length; i++) {
			if(list[i].equals(val)) {
				return i;
			}
		}
		return -1;
	}

}
