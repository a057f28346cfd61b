/*
 * Holds an audio device's name, a capability value and an integer id, all set once at construction
 * and read through getters.
 */
package com.hw.client.jsecuredoor.iax;

public class IaxAudioDevice  {
    private String name;
    private long capabilities;
    private int devId;
    
    /**
     * All three values are stored as given; nothing is validated or looked up.
     */
    public IaxAudioDevice(String name, long capabilities, int devId) {
        this.name = name;
        this.capabilities = capabilities;
        this.devId = devId;
    }

    public String getName() {
        return name;
    }

    public long getCapabilities() {
        return capabilities;
    }

    public int getId() {
        return devId;
    }
}
