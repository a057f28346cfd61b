/*
 * Implements ObjectFactory by handing per-object reading and writing to ClientUtil, and supplies
 * two fixed Byte marker objects.
 */
package com.cyvarel.common.com;

import com.cyvarel.tools.ClientUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class BasicObjectFactory implements ObjectFactory {

    public Object readObject(DataInputStream in) throws IOException {
        return ClientUtil.readObjectFromStream(in);
    }

    /**
     * Writes the vector's elements in order into one growing in-memory buffer (10240 is only its
     * starting capacity); an empty vector gives an empty array.
     */
    public byte[] objects2bytes(Vector objects) throws IOException {
        Enumeration enumeration = objects.elements();
        ByteArrayOutputStream baos = new ByteArrayOutputStream(10240);
        DataOutputStream dos = new DataOutputStream(baos);
        while (enumeration.hasMoreElements())
            ClientUtil.writeObjectInStream(enumeration.nextElement(), dos);
        dos.close();
        return baos.toByteArray();
    }

    /**
     * Re-init and hello markers are Bytes 1 and 2, so they stay distinct.
     */
    public Object getReInit() {
        return new Byte((byte)1);
    }

    public Object getHelo() {
        return new Byte((byte)2);
    }

}
