package com.cyvarel.broker.common;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;

/**
 * Class to wrap Hashtables and provide easier access to a set of
 * values. It supports tree structure using '.'
 */
public class DataSet {
    /**
     * Values are Strings or nested Hashtables. A Hashtable never holds null, which is why the put
     * methods skip null values.
     */
    protected Hashtable h;

    public DataSet() {
        h = new Hashtable();
    }

    /**
     * Create a dataset sharing the hashtable of another.
     * 
     * @param ds Dataset to wrap
     */
    public DataSet(DataSet ds) {
        // The hashtable is shared, not copied, so writes through either set show in both.
        if (ds != null)
            h = ds.getHashtable();
        else
            h = new Hashtable();
       
    }

    /**
     * Create a dataset using the provided hashtable.
     */
    public DataSet(Hashtable h) {
        if (h != null)
            this.h = h;
        else
            this.h = new Hashtable();
        
    }

    /**
     * Create a dataset using the provided properties. Keys containing '.'
     * are split into nested hashtables.
     */
    public DataSet(Properties p) {
        // For example, "a.b=1" and "a.c=2" give {a={b=1, c=2}}. StringTokenizer drops empty
        // tokens, so "a..b" nests the same way as "a.b".
        this();
        Enumeration e = p.keys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            String value = p.getProperty(key);
            StringTokenizer st = new StringTokenizer(key, ".");
            Hashtable current = h;
            while (st.hasMoreTokens()) {
                String t = st.nextToken();
                if (st.hasMoreTokens()) {
                    Hashtable child = (Hashtable) current.get(t);
                    if (child == null) {
                        child = new Hashtable();
                        current.put(t, child);
                    }
                    current = child;
                } else {
                    current.put(t, value);
                }
            }
        }
    }

    /**
     * Get a subset if it exists, null otherwise
     */
    public DataSet getSet(String key) {
        Object o = h.get(key);

        // The returned set wraps the nested table itself, so writes to it change this set.
        if (o != null && o instanceof Hashtable)
            return new DataSet((Hashtable) o);
        else
            return null;
    }

    /**
     * Get a value if it exists, null otherwise
     */
    public String getValue(String key) {
        return (String) h.get(key);
    }

    /**
     * Get a value if it exists, a default value otherwise
     */
    public String getValue(String key, String def) {
        String res = (String) h.get(key);
        // Missing, empty or whitespace-only values give the default. Otherwise the value is
        // returned unstripped, so " x " stays " x ".
        if (StringUtils.isNotEmpty(StringUtils.strip(res)))
            return res;
        else
            return def;
    }

    /**
     * Get a hashtable
     */
    public Hashtable getHashtable(String key) {
        return (Hashtable) h.get(key);
    }

    /**
     * Get the entire hashtable
     */

    public Hashtable getHashtable() {
        return h;
    }

    /**
     * Put a sub dataset
     */
    public void put(String key, DataSet value) {
        if (value != null && value.getHashtable() != null)
            h.put(key, value.getHashtable());
    }

    /**
     * Put a hashtable
     */
    public void put(String key, Hashtable value) {
        if (value != null)
            h.put(key, value);
    }

    /**
     * Put a string
     */
    public void put(String key, String value) {
        // A null value is ignored, so put never removes an existing key.
        if (value != null)
            h.put(key, value);
    }

    /**
     * Converting a hashtable into properties
     */
    public Properties toProperties() {
        Properties p = new Properties();
        // Reverses the Properties constructor: {a={b=1}} becomes "a.b=1". An empty nested table
        // adds nothing.
        add(p, h, "");
        return p;
    }

    private void add(Properties p, Hashtable h, String prefix) {
        Enumeration e = h.keys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            Object value = h.get(key);
            String k;
            if (prefix.length() == 0)
                k = key;
            else
                k = prefix + "." + key;
            if (value instanceof Hashtable)
                add(p, (Hashtable) value, k);
            else
                p.put(k, (String) value);
        }
    }

    /**
     * Compare two DataSet
     */
    public boolean equals(Object obj) {

        if ( (obj == null) || !(obj instanceof DataSet) )
            return false;

        DataSet ds = (DataSet) obj;
        
        if (h == null || ds.getHashtable() == null)
            return false;
        
        // Key counts must match before any single key is compared.
        if ( h.keySet().size() != ds.getHashtable().keySet().size() )
            return false;
        
        for (Enumeration enumeration = h.keys(); enumeration.hasMoreElements(); ) {

            String key = (String) enumeration.nextElement();
            
            // Strings compare by value. Nested tables compare recursively through getSet.
            if ( ( h.get(key) ) instanceof String ) 
            {
                if ( !( getValue(key).equals(ds.getValue(key)) ) )
                    return false;
            }
            else
            {
                if ( !(getSet(key).equals(ds.getSet(key)) ) )
                    return false;
            }
               
        }
        
        return true;
    }
}
