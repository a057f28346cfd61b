/*
 * Snapshot of levels reported by the IAX door. It holds input and output audio levels as floats,
 * input and output volumes as doubles, a mic boost value and whether the hot key is pressed. All
 * values are set in the constructor and read through getters.
 */
package com.hw.client.jsecuredoor.iax;

import com.hw.client.util.HWEvent;

/**
 * Levels reported by IaxDoor: input and output sound levels, volumes, mic boost and hot key state.
 */
public class IaxLevelsEvent extends HWEvent {
    private float audioInput, audioOutput;
    private double inputVolume, outputVolume;
    private int micBoost;
    private boolean hotKeyPressed;

    /**
     * Stores every value unchanged, with no range checks or conversion between the float levels
     * and the double volumes.
     */
    public IaxLevelsEvent(
            IaxDoor src,
            float audioInput,
            float audioOutput,
            double inputVolume,
            double outputVolume,
            int micBoost,
            boolean hotKeyPressed) {
        super(src);
        this.audioInput = audioInput;
        this.audioOutput = audioOutput;
        this.inputVolume = inputVolume;
        this.outputVolume = outputVolume;
        this.hotKeyPressed = hotKeyPressed;
        this.micBoost = micBoost;
    }

    public float getAudioInput() {
        return audioInput;
    }
    
    public float getAudioOutput() {
        return audioOutput;
    }
    
    public double getInputVolume() {
        return inputVolume;
    }
    
    public double getOutputVolume() {
        return outputVolume;
    }

    /**
     * Returns the hotKeyPressed value given to the constructor.
     */
    public boolean isHotKeyPresed() {
        return hotKeyPressed;
    }

    public int getMicBoost() {
        return micBoost;
    }
}
