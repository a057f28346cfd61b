package com.cyvarel.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

import stubs.RequestManager;

/** ComManager against the RequestManager stand-in: direct socket, then the HTTP tunnel. */
public class ComManagerTest {
    private RequestManager server;
    private ComManager com;

    @After
    public void stop() throws Exception {
        if (com != null) com.close();
        if (server != null) server.close();
        ComManager.clearStaticFirewall();
    }

    @Test
    public void requestAndAnswerOverTheSocket() throws Exception {
        server = new RequestManager(0, -1);
        // The static firewall state is shared, so it is cleared before connecting.
        ComManager.clearStaticFirewall();
        com = new ComManager("127.0.0.1", server.getPort(), null);
        assertArrayEquals("hello".getBytes(), com.sendRequest("hello".getBytes()));
        Vector v = new Vector();
        v.addElement("second request on the same socket");
        // A second request on the same ComManager, this time a Vector.
        assertEquals(v, com.sendRequest(v));
    }

    @Test
    public void requestGoesThroughTheTunnelWhenTheSocketIsRefused() throws Exception {
        // Port 0 takes a free port; closing the socket leaves a port with no listener.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int refused = closed.getLocalPort();
        closed.close();
        server = new RequestManager(-1, 0);
        ComManager.clearStaticFirewall();
        com = new ComManager("127.0.0.1", refused, server.getTunnelUrl());
        byte[] big = new byte[2500];
        // Bytes 0..2499 cast to byte, so the pattern repeats every 256.
        for (int i = 0; i < big.length; i++) big[i] = (byte) i;
        assertArrayEquals(big, com.sendRequest(big));
    }
}
