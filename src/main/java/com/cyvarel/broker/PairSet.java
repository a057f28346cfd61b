package com.cyvarel.broker;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * SOAP form of a DataSet: a set of name/value pairs and of named sub-sets
 * (groups), which may nest.
 */
public class PairSet implements Serializable {
    private NameValuePair[] values = new NameValuePair[0];
    private NameSetPair[] groups = new NameSetPair[0];

    public PairSet() {
    }

    /**
     * Builds the set from a hashtable whose values are strings or nested hashtables.
     */
    public PairSet(Hashtable h) {
        for (Enumeration e = h.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            Object value = h.get(key);
            if (value instanceof Hashtable) {
                NameSetPair[] g = new NameSetPair[groups.length + 1];
                System.arraycopy(groups, 0, g, 0, groups.length);
                g[groups.length] = new NameSetPair(key, new PairSet((Hashtable) value));
                groups = g;
            } else {
                put(key, (String) value);
            }
        }
    }

    /**
     * Sets a value, replacing the one of the same name if any.
     */
    public void put(String name, String value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].getName().equals(name)) {
                values[i].setValue(value);
                return;
            }
        }
        NameValuePair[] v = new NameValuePair[values.length + 1];
        System.arraycopy(values, 0, v, 0, values.length);
        v[values.length] = new NameValuePair(name, value);
        values = v;
    }

    /**
     * @return the value of that name, null if none
     */
    public String getValue(String name) {
        for (int i = 0; values != null && i < values.length; i++) {
            if (values[i].getName().equals(name))
                return values[i].getValue();
        }
        return null;
    }

    /**
     * @return the set as a hashtable, groups as nested hashtables
     */
    public Hashtable toHashtable() {
        Hashtable h = new Hashtable();
        for (int i = 0; values != null && i < values.length; i++) {
            if (values[i].getValue() != null)
                h.put(values[i].getName(), values[i].getValue());
        }
        for (int i = 0; groups != null && i < groups.length; i++) {
            PairSet ps = groups[i].getPairSet();
            h.put(groups[i].getName(), ps != null ? ps.toHashtable() : new Hashtable());
        }
        return h;
    }

    public NameValuePair[] getValues() {
        return values;
    }

    public void setValues(NameValuePair[] values) {
        this.values = values;
    }

    public NameSetPair[] getGroups() {
        return groups;
    }

    public void setGroups(NameSetPair[] groups) {
        this.groups = groups;
    }
}
