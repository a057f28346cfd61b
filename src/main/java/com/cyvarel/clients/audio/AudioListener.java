package com.cyvarel.clients.audio;

import java.util.List;

/**
 * Callback handler for audio events
 *
 */
public interface AudioListener extends AudioConstants {
	 
    /**
     * Delivers the speaker level requested through AudioManager.fetchVolumes.
     */
    public void speakerVolumeCB(int speakerVolume);
    
	/**
	 * Delivers the microphone level requested through AudioManager.fetchVolumes.
	 */
	public void microphoneVolumeCB(int microphoneVolume);
	
	/**
	 * @param useAGC true if AGC is on, false if AGC is off
	 */
	public void autoGainControlCB(boolean useAGC);	
    
    /**
     * Delivers the power computed by AudioManager.setRecordedSamples over its sample count.
     */
    public void microphonePowerCB(int microphonePower);
    
    public void speakerPowerCB(int speakerPower);
    
    /**
     * Callback for notifying of all available audio devices
     * 
     * @param audioDevices a List of {@link AudioDevice} classes
     */
    public void audioDeviceCB(List audioDevices);
    
    /**
     * Called when audio playing started
     */
	public void playStarted();
	
	/**
     * Called when audio recording started
     */	
	public void recordStarted();		
	
	public void playProgress(long progress);
	
	/**
	 * Paused and stopped callbacks carry the progress reached. Resumed callbacks carry none.
	 */
	public void playPaused(long progress);
	
	public void playResumed();
	
	public void playStopped(long progress);
	
	/**
	 * Separate from playStopped, which reports a requested stop with its progress.
	 */
	public void playAutoStopped();
	
	public void recordProgress(long progress);
	
	public void recordPaused(long progress);
	
	public void recordResumed();
	
	public void recordStopped(long progress);
	
	/**
	 * Called during audio playing to notify if the
	 * play audio stream is in danger of running out
	 */
	public void streamStarved();
	
	/**
	 * Called during the initialization process
	 * to report the completion status
	 * @param progress A value between 0 and 100
	 * to indicate the initialization progress
	 */
	public void initProgress(int progress);
	
	/**
	 * Called if audio could not be initialized
	 * Audio media will be unavailable
	 */
	public void audioInitFailed();
	
	/**
	 * Called when the audio has been successfully initialized
	 */
	public void audioInitSucceeded();
	
	/**
	 * Called when a device error has occurred
	 * 
	 * Some possible errors:
	 * 
	 * No Device (possibly emulate an uninitialized recording device?)
	 * Play or Record device busy. If this audio device is busy, it
	 * may still finish the current operation. After this callback,
	 * usually audioError is called.
	 * 
	 * @param errorCode a numeric code detailing the error
	 * @param description Usually an empty String
	 */
	public void audioDeviceError(int errorCode, String description);
	
	/**
	 * Called when major audio error has occurred.
	 * Indicates that audio has become unavailable
	 */
	public void audioError();
	
}
