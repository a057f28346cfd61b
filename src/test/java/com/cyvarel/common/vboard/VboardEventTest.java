package com.cyvarel.common.vboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cyvarel.common.com.BasicObjectFactory;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

public class VboardEventTest {

    @Test
    public void eventSurvivesTheWireAsVector() throws Exception {
        Hashtable h = new Hashtable();
        h.put("rid", "r1");
        VboardEvent sent = new VboardEvent(VboardEvent.CLIENT_AUDIO_CHUNK, new byte[] {1, 2, 3}, h, null);
        // The event travels as its serializable form inside a Vector batch, as on the wire.
        Vector batch = new Vector();
        batch.addElement(sent.getSerializableObject());
        BasicObjectFactory f = new BasicObjectFactory();
        Object o = f.readObject(new DataInputStream(new ByteArrayInputStream(f.objects2bytes(batch))));
        // Rebuilt from the decoded object; arg(3), given as null, stays null, and an index past
        // the arguments, as arg(9), gives null too.
        VboardEvent got = new VboardEvent(o);
        assertEquals(VboardEvent.CLIENT_AUDIO_CHUNK, got.getType());
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) got.arg(1));
        assertEquals(h, got.arg(2));
        assertNull(got.arg(3));
        assertNull(got.arg(9));
    }
}
