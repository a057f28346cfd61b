/*
 * Declares an empty constants interface with no members.
 */
package com.hw.client.jsecuredoor.audioproxy;

public interface AudioDoorConstants { 
    
}
