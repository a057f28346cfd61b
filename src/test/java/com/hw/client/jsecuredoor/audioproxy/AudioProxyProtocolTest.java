package com.hw.client.jsecuredoor.audioproxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/**
 * The binary protocol of the audioproxy door, both ways.
 */
public class AudioProxyProtocolTest {

    @Test
    public void commandsAreWrittenAsTheAgentReadsThem() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream os = new DataOutputStream(bos);
        AudioProxyCommand.write(os, AudioProxyCommand.startCommand(true, false, '\0', '\0', 16000), false);
        AudioProxyCommand.write(os, AudioProxyCommand.playCommand(new byte[] {9, 9, 1, 2, 3, 4}, 2, (short) 2), false);
        AudioProxyCommand.write(os, AudioProxyCommand.setOutputLevelCommand(50), true);
        assertArrayEquals(new byte[] {7, 1, 0, 0, 0, 0, 0, 0x3e, (byte) 0x80, 3, 0, 4, 1, 2, 3, 4, 15, 0, 0, 0, 50},
                          bos.toByteArray());
    }

    @Test
    public void callbacksAreReadAsTheAgentWritesThem() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream os = new DataOutputStream(bos);
        os.write(new byte[] {(byte) 0x85, 0, 2, 1, 2, 3, 4, (byte) 0x87, 0, 0, 1, 0});
        os.write(0x88);
        for (int i = 1; i <= 4; i++)
            os.writeInt(10 * i);
        os.write(0x89);
        os.writeShort(1);
        os.writeUTF("mic");
        os.writeInt(9);
        os.writeInt(7);
        os.writeInt(7);
        os.writeInt(-1);
        os.writeInt(-1);
        os.write(0x70);
        ByteArrayInputStream is = new ByteArrayInputStream(bos.toByteArray());
        AudioProxyCallback cb = AudioProxyCallback.read(is);
        assertArrayEquals(new byte[] {1, 2, 3, 4}, cb.getBytes());
        assertEquals(256, AudioProxyCallback.read(is).playQueue);
        cb = AudioProxyCallback.read(is);
        assertEquals(AudioProxyCallback.LEVELS, cb.getType());
        assertEquals(20, cb.output_level);
        assertEquals(40, cb.output_power);
        AudioDeviceDoor d = (AudioDeviceDoor) AudioProxyCallback.read(is).getDevices().elementAt(0);
        assertTrue(d.isCurrentInputDevice() && d.isDefaultInputDevice() && !d.isOutputDevice());
        try {
            AudioProxyCallback.read(is);
            throw new AssertionError("unknown callback accepted");
        } catch (IOException e) {
            assertTrue(e.getMessage().indexOf("112") > 0);
        }
    }
}
