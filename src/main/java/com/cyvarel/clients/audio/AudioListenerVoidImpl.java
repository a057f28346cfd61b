package com.cyvarel.clients.audio;

import java.util.List;

/**
 * Empty implementation for AudioListener interface where
 * all methods has no code. Override the methods you need.
 *
 */
public class AudioListenerVoidImpl implements AudioListener {

	
    public void speakerVolumeCB(int speakerVolume) {}
    
	public void microphoneVolumeCB(int microphoneVolume) {}
	
	public void autoGainControlCB(boolean useAGC) {}	
    
    public void microphonePowerCB(int microphonePower) {}
    
    public void speakerPowerCB(int speakerPower) {}
    
    /**
     * The raw List matches AudioListener's signature. Its elements are AudioDevice instances.
     */
    public void audioDeviceCB(List audioDevices) {}
    
    /**
     * Called when audio playing started
     */
	public void playStarted() {}
	
	/**
     * Called when audio recording started
     */	
	public void recordStarted() {}	
	
	public void playProgress(long progress) {}
	
	public void playPaused(long progress) {}
	
	public void playResumed(){}
	
	public void playStopped(long progress) {}
	
	/**
	 * The trailing semicolon is an empty member declaration and has no effect.
	 */
	public void playAutoStopped() {};
	
	public void recordProgress(long progress) {}
	
	public void recordPaused(long progress) {}
	
	public void recordResumed(){}
	
	public void recordStopped(long progress) {}
	
	public void streamStarved(){}
	
	public void initProgress(int progress) {}
	
	public void audioInitFailed() {}
	
	public void audioInitSucceeded() {}	

	/**
	 * A device error is often followed by audioError. Handle both to see the full failure.
	 */
	public void audioDeviceError(int errorCode, String description){}
	
	public void audioError() {}	
}
