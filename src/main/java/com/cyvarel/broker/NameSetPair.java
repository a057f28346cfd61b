/*
 * Serializable holder that pairs a name with a PairSet; the no-argument constructor and setters
 * let it be filled step by step.
 */
package com.cyvarel.broker;

import java.io.Serializable;

/**
 * Holds data for each item of an option dataset.
 */
public class NameSetPair implements Serializable {
    private String name;
    private PairSet pairSet;

    /**
     * Leaves name and pairSet null until the setters assign them.
     */
    public NameSetPair() {
    }
    
    /**
     * Set data.
     */
    public NameSetPair(String name, PairSet pairSet) {
        this.name = name;
        // Keeps the given reference without copying it.
        this.pairSet = pairSet;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PairSet getPairSet() {
        return pairSet;
    }

    public void setPairSet(PairSet pairSet) {
        this.pairSet = pairSet;
    }

}
