package com.hw.client.jsecuredoor.audioproxy;

import com.cyvarel.clients.audio.AudioDevice;

/**
 * Describes one audio device. The current* flags record how the device is used now, while caps
 * records what it supports, read through the bit flags.
 */
public class AudioDeviceDoor implements AudioDevice {
    // bit flags
    static public final int IAXC_AD_INPUT = 1 << 0;
    static public final int IAXC_AD_OUTPUT = 1 << 1;
    static public final int IAXC_AD_RING = 1 << 2;
    static public final int IAXC_AD_INPUT_DEFAULT = 1 << 3;
    static public final int IAXC_AD_OUTPUT_DEFAULT = 1 << 4;
    static public final int IAXC_AD_RING_DEFAULT = 1 << 5;
    
    private String name;
    private int id;
    private boolean currentInputDevice;
    private boolean currentOutputDevice;
    private boolean currentRingDevice;
    
    /**
     * Bitmask of the IAXC_AD_* flags. For example, caps = IAXC_AD_INPUT | IAXC_AD_INPUT_DEFAULT =
     * 1 | 8 = 9 makes isInputDevice and isDefaultInputDevice true and every other capability
     * false.
     */
    private int caps;
    
    
    
    /**
     * The three booleans set current use independently of caps, and nothing checks that they agree
     * with it.
     */
    public AudioDeviceDoor(String name, int id, boolean inputDevice,
			   boolean outputDevice, boolean ringDevice, 
			   int caps) {
	this.name = name;
	this.id = id;
	this.currentInputDevice = inputDevice;
	this.currentOutputDevice = outputDevice;
	this.currentRingDevice = ringDevice;
	this.caps = caps;
	
    }

    /**
     * Returns an int identifying the device.
     *
     * @return an int identifying the device.
     */
    public int getId() {
	return id;
    }
    /**
     * Returns this line's display name.
     *
     * @return this line's display name.
     */
    public String getName() {
	return name;
    }
    
    /**
     * Returns true if this device is currently used as an input device.
     *
     * @return true if this device is currently used as an input device.
     */
    public boolean isCurrentInputDevice() {
	return this.currentInputDevice;
    }
    
    /**
     * Returns true if this device is currently used as an output device.
     *
     * @return true if this device is currently used as an output device.
     */
    public boolean isCurrentOutputDevice() {
	return this.currentOutputDevice;
    }

    /**
     * Returns true if this device is currently used as a ring device.
     *
     * @return true if this device is currently used as a ring device.
     */
    public boolean isCurrentRingDevice() {
	return this.currentRingDevice;
    }
    
    /**
     * Returns a string that represents the value of this line.
     *
     * @return a string that represents the value of this line.
     */
    public String toString() {
	return name;
    }

    /**
     * Returns true if this device can be used as an input device.
     *
     * @return true if this device can be used as an input device.
     */
    public boolean isInputDevice() {
	// The "> 0" test is sound because every flag sits below bit 31, so a masked value is never
	// negative.
	if ((this.caps & IAXC_AD_INPUT) > 0) return true;
	return false;
    }
    
    /**
     * Returns true if this device can be used as an output device.
     *
     * @return true if this device can be used as an output device.
     */
    public boolean isOutputDevice() {
	if ((this.caps & IAXC_AD_OUTPUT) > 0) return true;
	return false;
    }
    
    /**
     * Returns true if this device can be used as a ring device.
     *
     * @return true if this device can be used as a ring device.
     */
    public boolean isRingDevice() {
	if ((this.caps & IAXC_AD_RING) > 0) return true;
	return false;
    }
    
    /**
     * Returns true if this device can be used as the default input device.
     *
     * @return true if this device can be used as the default input device.
     */
    public boolean isDefaultInputDevice() {
	// The default flags come only from caps and are separate from the current-use booleans.
	if ((this.caps & IAXC_AD_INPUT_DEFAULT) >0 ) return true;
	return false;
    }

    /**
     * Returns true if this device can be used as the default output device.
     *
     * @return true if this device can be used as the default output device.
     */
    public boolean isDefaultOutputDevice()  {
	if ((this.caps & IAXC_AD_OUTPUT_DEFAULT) > 0) return true;
	return false;
    }

    /**
     * Returns true if this device can be used as the default ring device.
     *
     * @return true if this device can be used as the default ring device.
     */
    public boolean isDefaultRingDevice()  {
	if ((this.caps & IAXC_AD_RING_DEFAULT) > 0) return true;
	return false;
    }

   
}
