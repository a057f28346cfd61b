package com.hw.client.util;

/**
 * Compile-time constants, so they are inlined into every class that reads them.
 */
public interface ClientVersion {

    public final static String BUILD = "20061121-1735";
    public final static String REVISION = "$Revision: 43803 $";
    public final static String VERSION = "5.1.1-SNAPSHOT";

}
