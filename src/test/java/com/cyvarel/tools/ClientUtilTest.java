package com.cyvarel.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/**
 * Round trips and refusals of the ClientUtil object codec.
 */
public class ClientUtilTest {

    @Test
    public void objectCodecRoundTripsNestedVectorsAndHashtables() throws IOException {
        Hashtable inner = new Hashtable();
        inner.put("bytes", new byte[] {1, 2, 3});
        inner.put(new Integer(7), new Vector());
        Vector v = new Vector();
        v.addElement(new Integer(101));
        // 1L << 40 is outside int range, so the value has to stay a Long.
        v.addElement(new Long(1L << 40));
        v.addElement(Boolean.TRUE);
        v.addElement(new Byte((byte) 2));
        // A non-ASCII string.
        v.addElement("\u00e9t\u00e9");
        // A null element must come back as null.
        v.addElement(null);
        v.addElement(inner);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(baos);
        ClientUtil.writeObjectInStream(v, out);
        // A second object in the same stream checks that a read consumes exactly one object.
        ClientUtil.writeObjectInStream("next", out);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(baos.toByteArray()));

        Vector back = (Vector) ClientUtil.readObjectFromStream(in);
        // The Hashtable at index 6 holds a byte array, which equals compares by identity, so it is
        // checked separately.
        assertEquals(v.subList(0, 6), back.subList(0, 6));
        Hashtable h = (Hashtable) back.elementAt(6);
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) h.get("bytes"));
        assertEquals(new Vector(), h.get(new Integer(7)));
        assertEquals("next", ClientUtil.readObjectFromStream(in));
    }

    @Test
    public void objectCodecRefusesWhatDoesNotTravel() {
        try {
            // A plain Object has no encoding and must throw IOException.
            ClientUtil.writeObjectInStream(new Object(), new DataOutputStream(new ByteArrayOutputStream()));
            fail();
        } catch (IOException expected) {
        }
        try {
            // A lone byte 99 must be refused by the reader.
            ClientUtil.readObjectFromStream(new DataInputStream(new ByteArrayInputStream(new byte[] {99})));
            fail();
        } catch (IOException expected) {
        }
    }
}
