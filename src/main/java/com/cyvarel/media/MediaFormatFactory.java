/*
 * Builds MediaFormat descriptors with a single track by delegating to AudioFormatFactory or
 * VideoFormatFactory and wrapping the result with a one-argument MediaFormat constructor, so every
 * result has the other track set to null and hasAudio or hasVideo reports only the one that was
 * built. The class holds no state. Every method is a static pass-through, and the exceptions it
 * declares come from the delegate it calls.
 */
package com.cyvarel.media;

import java.io.IOException;
import java.io.InputStream;

/**
 * This is the main factory for the media descriptors.
 * This should be used to create the main descriptors
 * for the media source and targets.
 * You also can specify a particular descriptor and
 * the parameters: bitrate, channels, etc. This depends
 * on the codec.
 * @see MediaFormat
 */
public class MediaFormatFactory {

	public static MediaFormat getAudioFormat(String formatname,
						 					 String encodingname,
						 					 String channels,
						 					 String samplerate)
		throws UnknownFileFormatException, UnknownEncodingException {
  		return new MediaFormat(AudioFormatFactory.getAudioFormat(
				formatname, encodingname, channels, samplerate));
	}

	public static MediaFormat getAudioFormat(String formatname,
						 					 String encodingname,
						 					 String channels,
						 					 String samplerate,
						 					 int datasize)
		throws UnknownFileFormatException, UnknownEncodingException {
  		return new MediaFormat(AudioFormatFactory.getAudioFormat(
				formatname, encodingname, channels, samplerate, datasize));
	}

	public static MediaFormat getAudioFormat(String formatname,
											 String encodingname,
											 int channels,
											 int samplerate)
		throws UnknownFileFormatException, UnknownEncodingException {
  		return new MediaFormat(AudioFormatFactory.getAudioFormat(
				formatname, encodingname, channels, samplerate));
	}

	public static MediaFormat getAudioFormat(String formatname,
											 String encodingname,
											 int channels,
											 int samplerate,
											 int datasize)
		throws UnknownFileFormatException, UnknownEncodingException {
		return new MediaFormat(AudioFormatFactory.getAudioFormat(
				formatname, encodingname, channels, samplerate, datasize));
	}

	public static MediaFormat getAudioFormat(int format,
											 int encoding,
											 int channels,
											 int samplerate,
											 int datasize)
		throws UnknownFileFormatException, UnknownEncodingException {
		return new MediaFormat(AudioFormatFactory.getAudioFormat(
				format,encoding,channels,samplerate,datasize));
	}

	/**
	 * Unlike the other audio overloads, this one can also fail with BadFileFormatException or
	 * IOException from the stream-based lookup.
	 */
	public static MediaFormat getAudioFormat(String formatname, InputStream is)
		throws UnknownFileFormatException, BadFileFormatException, IOException {
		return new MediaFormat (AudioFormatFactory.getAudioFormat(formatname,is));
	}

	/**
	 * Declares no checked exceptions, so a failing lookup by type can only surface as an unchecked
	 * exception.
	 */
	public static MediaFormat getAudioFormat(String type, int size) {
		return new MediaFormat(AudioFormatFactory.getAudioFormat(type,size));
	}

	public static MediaFormat getAudioFormat(String type) {
		return new MediaFormat(AudioFormatFactory.getAudioFormat(type));
	}

	/**
	 * Names are matched by exact equals against FILE_FORMATS and then VIDEO_CODECS. The format is
	 * checked first, so an unknown format together with an unknown codec throws
	 * UnknownFileFormatException, not UnknownEncodingException.
	 */
	public static MediaFormat getVideoFormat(String formatname,
						 					 String encodingname)
		throws UnknownFileFormatException, UnknownEncodingException {
  		return new MediaFormat(VideoFormatFactory.getVideoFormat(
				formatname, encodingname));
	}

	/**
	 * The codes are not validated: VideoFormatFactory builds a VideoFormatData from them directly,
	 * so an out-of-range code such as -1 never throws here.
	 */
	public static MediaFormat getVideoFormat(int format,
										     int encoding)
		throws UnknownFileFormatException, UnknownEncodingException {
		return new MediaFormat(VideoFormatFactory.getVideoFormat(
				format,encoding));
	}
}
