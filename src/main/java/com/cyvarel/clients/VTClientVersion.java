package com.cyvarel.clients;

/**
 * Defines the client version and revision fields.
 */
public interface VTClientVersion
{
    /** Client version */
    public final static String VERSION = "6.0.0-3-SNAPSHOT";

    /** Build signature */
    public final static String BUILD = "20090331-1544";

    /** Revision */
    public final static String REVISION = "$Revision: 73945 $";
}
