package com.cyvarel.clients.audio;

import com.cyvarel.media.AudioFormat;

import java.io.InputStream;

/**
 *  AudioManager interface.  Generic interface to control an audio engine
 * 
 */
public interface AudioManager extends AudioConstants {
	

    /**
     * Initialize the audio subsystem.
     */
    public void init();
    
    /**
     * Close the audio subsystem.
     */    
    public void close();
    
    /**
     * Returns the currently, if any, registered audio listener
     * @return an instance of {@link AudioListener} if there is one
     * currently registered, null otherwise
     */
    public AudioListener getAudioListener();
    
    /**
     * Registers an audio listener. The audio listener will
     * receive moost of the audio callbacks. 
     * 
     * @param audioListener an instance of {@link AudioListener} that
     * will receive notification of most audio events and callbacks
     */
    public void setAudioListener(AudioListener audioListener);

    /**
     * A string describing the current audio engine. The string can be a debugging or display hint.
     * The string format is undefined.
     */
	public String getInfo(boolean verbose);	
	
	/**
	 * Initiates a request for immediate speaker and microphone volume level (asynchronous). 
	 * If requestAudioLevels is false, no volume notification will be sent to speakerVolumeCB and microphoneVolumeCB
	 */
	public void fetchVolumes();
	
	/**
	 * Sets the system output (speaker) volume. If setAudioLevels is false, this operation does nothing.
	 * @param speakerVolume from 0 to 100.
	 */
	public void setSpeakerVolume(int speakerVolume);
	
	/**
	 * Sets the system microphone input volume. If setAudioLevels is false, this operation does nothing.
	 * This sets the boost level if applicable, but may also override microphone volumes when not muting/unmuting.
	 * @param microphoneVolume from 0 to 100.
	 */
	public void setMicrophoneVolume(int microphoneVolume);
	
    /**
     * Request a list of audio input, output and ring devices (asynchronous). If fetchAudioDevices is false,
     * no device list will be sent to audioDeviceCB.
     */
    public void getAudioDevices();
    
	/*
	 * Set the audio devices to use.
	 * @param inputDevice name of input device.
	 * @param outputDevice name of output device.
	 * @param ringDevice name of ring device.
	 */
	public void setAudioDevices(String inputDevice, String outputDevice, String ringDevice);

	/**
	 * Sets the stream used for audio playback. The stream should contain raw PCM sound data, that is, 8kHz, 16 bit
	 * mono little endian. Any extra header, footer or signature must be stripped or skipped.
	 * @param in the InputStream containing audio samples
	 */
	public void setPlayInputStream(InputStream in, AudioFormat inputFormat);
			
	/**
	 * Starts reading from the player stream and send playProgress callback events. When the stream is empty,
	 * the player stops reading from the stream, and waits until more samples are available.
	 */
	public void startPlay(long id);
	
	/**
	 * Pauses the playing if possible and sends a playPaused call back.
	 */
	public void pausePlay();
	
	/**
	 * Resumes the playing if possible and sends a playResumed call back.
	 */
	public void resumePlay();
	
	/**
	 * Stops playing and sends playStopped call-back event. 
	 */
	public void stopPlay();	
	
	/**
	 * Returns the stream used for audio recording. The stream is the raw PCM sound data, that is, 8kHz, 16 bit
	 * mono little endian.
	 */		
	public InputStream getRecordedInputStream();
	
	/**
	 * Starts recording and send recordProgress event.
	 */
	public void startRecord(AudioFormat format);
	
	/**
	 * Pauses the recording if possible and sends a recordPaused call back.
	 */
	public void pauseRecord();
	
	/**
	 * Resumes the recording if possible and sends a playResumed call back.
	 */
	public void resumeRecord();
	
	/**
	 * Stops recording and sends recordStopped event
	 */	
	public void stopRecord();	
	
	/**
	 * Calculates the current microphone power and sends a microphonePowerCB event. 
	 * If podiumAudio is false, no power notification will be sent to microphonePowerCB.
	 * @param sampleCount the number of samples to use to compute the power. If 0, previous sample count.
	 */
	public void setRecordedSamples(int sampleCount);
	
}
