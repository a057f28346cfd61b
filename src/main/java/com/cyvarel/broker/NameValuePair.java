/*
 * Bean that holds one named string value of a PairSet, with a no-argument constructor and setters
 * so a bean serializer can rebuild it.
 */
package com.cyvarel.broker;

import java.io.Serializable;

/**
 * Holds one value of a PairSet.
 */
public class NameValuePair implements Serializable {
    private String name;
    private String value;

    public NameValuePair() {
    }

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
