/*
 * Event raised by the audio proxy door, identified by one of four integer type codes. Depending on
 * the type it carries a state transition as old and new state values, or a block of audio bytes.
 * Every field has a public setter, so a listener can change the event after it is built.
 */
package com.hw.client.jsecuredoor.audioproxy;

import com.hw.client.util.HWEvent;
import com.hw.client.util.HWEventSource;

/**
 * AudioProxyDoor events.
 */
public class AudioProxyEvent extends HWEvent {
    /**
     * The type codes run from 1 to 4; the constructor stores whatever int it receives without
     * checking it against them.
     */
    public static final int TYPE_STATE_CHANGED = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_PLAYQUEUE = 3;
    public static final int TYPE_LEVELS = 4;
    private int type;
    private int oldState;
    private int newState;
    /**
     * The setter keeps the caller's array reference, so later writes to that array show up through
     * getAudioBytes.
     */
    private byte[] audioBytes;

    public AudioProxyEvent(HWEventSource src, int type) {
        super(src);
        setType(type);
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setAudioBytes(byte[] audioBytes) {
        this.audioBytes = audioBytes;
    }

    public byte[] getAudioBytes() {
        return audioBytes;
    }

    public void setOldState(int oldState) {
        this.oldState = oldState;
    }

    public int getOldState() {
        return oldState;
    }

    public void setNewState(int newState) {
        this.newState = newState;
    }

    public int getNewState() {
        return newState;
    }
}
