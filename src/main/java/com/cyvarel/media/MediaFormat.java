package com.cyvarel.media;

import java.util.Properties;

/**
 * The MediaFormat describes all the relevant attributes
 * of a media or media file.
 * <p>
 * A MediaFormat may include an AudioFormat and/or a VideoFormat descriptor.
 * @see AudioFormat
 * @see VideoFormat
 */
public class MediaFormat
	implements MediaConstants {

	/**
	 * Either field may be null, meaning that track is absent; hasAudio, hasVideo, getProperties
	 * and toString all accept that.
	 */
	private AudioFormat af;
	private VideoFormat vf;

	/**
	 * Constructor of a new descriptor with a specified
	 * AudioFormat.
	 * <p>
	 * There is no associated VideoFormat.
	 * @param af the source AudioFormat
	 * @see AudioFormat
	 */
	public MediaFormat(AudioFormat af) {
		this.af = af;
		this.vf = null;
	}

	/**
	 * Constructor of a new descriptor with a specified
	 * VideoFormat.
	 * <p>
	 * There is no associated AudioFormat.
	 * @param vf the source VideoFormat
	 */
	public MediaFormat(VideoFormat vf) {
		this.af = null;
		this.vf = vf;
	}

	/**
	 * Constructor of a new descriptor with a specified
	 * AudioFormat and VideoFormat.
	 * @param af the source AudioFormat
	 * @param vf the source VideoFormat
	 */
	public MediaFormat(AudioFormat af, VideoFormat vf) {
		this.af = af;
		this.vf = vf;
	}

	/**
	 * Constructor of a new descriptor with Properties.
	 * <p>
	 * @param mediaProps the Properties to initialize
	 * the MediaFormat
	 * @see #getProperties()
	 */
	public MediaFormat(Properties mediaProps)
		throws NumberFormatException {

		// Each flag or value must be a String, or the cast throws ClassCastException. A missing
		// value key becomes -1, and a non-numeric one throws NumberFormatException.
		Object temp;

		//get audio data
		//
		if((temp = mediaProps.get("AudioFormat")) != null &&
		   Boolean.valueOf((String)temp).booleanValue()) {
			int format,encoding,channels,sampleRate,dataSize,sampleSize,blockSize,avgBitRate;

			// Example: with "AudioFormat"="true" and only "AudioFormat.Channels"="2" set, every
			// other audio value becomes -1.
			format = (temp = mediaProps.get("AudioFormat.FileFormat")) == null ? -1 :
				Integer.parseInt((String)temp);
			encoding = (temp = mediaProps.get("AudioFormat.Encoding")) == null ? -1 :
				Integer.parseInt((String)temp);
			channels = (temp = mediaProps.get("AudioFormat.Channels")) == null ? -1 :
				Integer.parseInt((String)temp);
			sampleRate = (temp = mediaProps.get("AudioFormat.SampleRate")) == null ? -1 :
				Integer.parseInt((String)temp);
			dataSize = (temp = mediaProps.get("AudioFormat.DataSize")) == null ? -1 :
				Integer.parseInt((String)temp);
			sampleSize = (temp = mediaProps.get("AudioFormat.SampleSize")) == null ? -1 :
				Integer.parseInt((String)temp);
			blockSize = (temp = mediaProps.get("AudioFormat.BlockSize")) == null ? -1 :
				Integer.parseInt((String)temp);
			avgBitRate = (temp = mediaProps.get("AudioFormat.AvgBitRate")) == null ? -1 :
				Integer.parseInt((String)temp);

			this.af = new AudioFormatData(format,encoding,channels,sampleRate,dataSize,sampleSize,blockSize,avgBitRate);
		} else {
			this.af = null;
		}

		//get video data
		//
		if((temp = mediaProps.get("VideoFormat")) != null &&
		   Boolean.valueOf((String)temp).booleanValue()) {
			int format,encoding;

			format = (temp = mediaProps.get("VideoFormat.FileFormat")) == null ? -1 :
				Integer.parseInt((String)temp);
			encoding = (temp = mediaProps.get("VideoFormat.Encoding")) == null ? -1 :
				Integer.parseInt((String)temp);

			this.vf = new VideoFormatData(format,encoding);
		} else {
			this.vf = null;
		}
	}

	/**
	 * Gets the AudioFormat descriptor contained
	 * in this descriptor.
	 * @return the AudioFormat descriptor
	 * @see AudioFormat
	 */
	public AudioFormat getAudioFormat() {
		return this.af;
	}

	/**
	 * Sets the AudioFormat descriptor contained
	 * in this descriptor.
	 * @param af the AudioFormat descriptor
	 * @see AudioFormat
	 */
	public void setAudioFormat(AudioFormat af) {
		this.af = af;
	}

	/**
	 * Gets the VideoFormat descriptor contained
	 * in this descriptor.
	 * @return the VideoFormat descriptor
	 * @see VideoFormat
	 */
	public VideoFormat getVideoFormat() {
		return this.vf;
	}

	/**
	 * Sets the VideoFormat descriptor contained
	 * in this descriptor.
	 * @param vf the VideoFormat descriptor
	 * @see VideoFormat
	 */
	public void setVideoFormat(VideoFormat vf) {
		this.vf = vf;
	}

	/**
	 * Gets the Properties describing this
	 * MediaFormat descriptor.
	 * @return the Properties describing this descriptor
	 */
	public Properties getProperties() {
		// The keys written here match the ones the Properties constructor reads. An absent track
		// gets only its "false" flag, so the constructor leaves it null.
		Properties temp = new Properties();

		//audio format?
		//
		if(this.hasAudio()) {
			//set flag
			//
			temp.put("AudioFormat","true");
			//set data
			//
			temp.put("AudioFormat.FileFormat",""+af.getFileFormat());
			temp.put("AudioFormat.Encoding",""+af.getEncoding());
			temp.put("AudioFormat.Channels",""+af.getChannels());
			temp.put("AudioFormat.SampleRate",""+af.getSampleRate());
			temp.put("AudioFormat.DataSize",""+af.getDataSize());
			temp.put("AudioFormat.SampleSize",""+af.getSampleSize());
			temp.put("AudioFormat.BlockSize",""+af.getBlockSize());
			temp.put("AudioFormat.AvgBitRate",""+af.getAvgBitRate());
		} else {
			//set flag
			//
			temp.put("AudioFormat","false");
		}

		//video format?
		//
		if(this.hasVideo()) {
			//set flag
			//
			temp.put("VideoFormat","true");
			//set data
			//
			temp.put("VideoFormat.FileFormat",""+vf.getFileFormat());
			temp.put("VideoFormat.Encoding",""+vf.getEncoding());
		} else {
			//set flag
			//
			temp.put("VideoFormat","false");
		}

		return temp;
	}

	/**
	 * Tests if this descriptor has an Audio track.
	 * @return true if there's an AudioFormat descriptor
	 */
	public boolean hasAudio() {
		// Presence is only a null test; a track whose values are all -1 still counts.
		if(this.af != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Tests if this descriptor has a Video track.
	 * @return true if there's a VideoFormat descriptor
	 */
	public boolean hasVideo() {
		if(this.vf != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Gets the String representation for this descriptor.
	 */
	public String toString() {
		// An absent track prints as "null".
		return "AudioFormat: "+af+"\nVideoFormat: "+vf;
	}

}
