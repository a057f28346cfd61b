package com.cyvarel.tools.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.security.KeyException;

import org.junit.Test;

/** Cipher round trips with generated keys, and what a wrong key gives. */
public class SecureStreamsTest {

    @Test
    public void streamRoundTrip() throws Exception {
        CyvarelKeyPair key = CyvarelKeyGenerator.generateKeyPair(11, 13);
        byte[] data = new byte[3000];
        // i * 7 cast to byte runs through all byte values, negative ones included.
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 7);
        ByteArrayOutputStream cipher = new ByteArrayOutputStream();
        SecureOutputStream out = new SecureOutputStream(cipher, key);
        // Writes 100 bytes, then 2900, so data written in parts must read back as one whole.
        out.write(data, 0, 100);
        out.write(data, 100, data.length - 100);
        out.close();
        DataInputStream in = new DataInputStream(new SecureInputStream(new ByteArrayInputStream(cipher.toByteArray()), key));
        byte[] back = new byte[data.length];
        in.readFully(back);
        assertArrayEquals(data, back);
        // After the 3000 bytes the stream ends, with no extra bytes.
        assertEquals(-1, in.read());
    }

    @Test
    public void hexRoundTripAndWrongKey() throws Exception {
        CyvarelKeyPair key = CyvarelKeyGenerator.generateKeyPair(11, 13);
        // Umlauts and ß check that characters beyond ASCII survive the round trip.
        String cipher = new HexEncoder(key).encrypt("Grüße aus Köln");
        assertEquals("Grüße aus Köln", new HexDecoder(key).decrypt(cipher));
        try {
            // A key pair made with other sizes must raise KeyException rather than return text.
            new HexDecoder(CyvarelKeyGenerator.generateKeyPair(7, 13)).decrypt(cipher);
            fail("decoded with another key size");
        } catch (KeyException expected) {
        }
    }
}
