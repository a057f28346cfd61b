package com.cyvarel.clients.audio;

/**
 * Models an audio device
 *
 */
public interface AudioDevice {
	
	
	/**
	 * Returns a human-readable name for the device
	 * @return a String identifying this device to the user
	 */
	public String getName();
	
	
    /**
     * Indicates whether this device is capable of recording audio
     * @return true if this device is capable of recording audio, false
     * otherwise
     */
    public boolean isInputDevice();
   
    /**
     * Indicates whether this device is the current audio recording device
     * @return true if this device is currently used for audio recording,
     * false otherwise
     */
    public boolean isCurrentInputDevice();       
    
    /**
     * Indicates whether this device is the current recommended
     * system audio device for recording 
     * @return true if this device is the current system's recommended
     * audio recording device, false otherwise
     */
    public boolean isDefaultInputDevice();
    
    /**
     * Indicates whether this device is capable of playing back audio
     * @return true if this device is capable of playing back audio, false
     * otherwise
     */
    public boolean isOutputDevice();
    
    /**
     * Indicates whether this device is the current audio playback device
     * @return true if this device is currently used for playback audio,
     * false otherwise
     */
    public boolean isCurrentOutputDevice();    
    
    /**
     * Indicates whether this device is the current recommended
     * system audio device for playback of audio 
     * @return true if this device is the current system's recommended
     * audio playback device for audio, false otherwise
     */
    public boolean isDefaultOutputDevice();
    
    /**
     * Indicates whether this device is capable of playing back ring audio
     * @return true if this device is capable of playing back ring audio,
     * false otherwise
     */
    public boolean isRingDevice();
    
    /**
     * Indicates whether this device is the current ring audio playback device
     * @return true if this device is currently used for playback ring audio,
     * false otherwise
     */
    public boolean isCurrentRingDevice(); 
    
    /**
     * Indicates whether this device is the current recommended
     * system ring device for ring audio playback 
     * @return true if this device is the current system's recommended
     * audio ring playback device, false otherwise
     */
    public boolean isDefaultRingDevice();
}
