package com.hw.client.jsecuredoor.iax;

public class IaxVideoDevice {

    private String name;
    private int devId;

    /**
     * Name and id are stored as given; neither is checked.
     */
    public IaxVideoDevice(String name, int devId) {
	this.name = name;
	this.devId = devId;
    }

    public String getName() {
	return name;
    }

    public int getId() {
	return devId;
    }

}
