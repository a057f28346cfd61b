/*
 * Contract for reading objects from a stream, packing objects into bytes, and supplying re-init
 * and hello markers.
 */
package com.cyvarel.common.com;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public interface ObjectFactory {

    public Object readObject(DataInputStream in) throws IOException;
    public byte[] objects2bytes(Vector objects) throws IOException;
    public Object getReInit();
    public Object getHelo();
    
}
