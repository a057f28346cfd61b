package com.cyvarel.clients;

import static org.junit.Assert.assertTrue;

import com.cyvarel.media.packing.wav.PcmWavFileHeader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.Callable;

import stubs.AppletHost;
import stubs.vt.VTServer;

/**
 * What the VT client tests share: the VT server stand-in, the audio stand-in's
 * device files, a generated tone, the applet host.
 */
public class VTTestSupport {

    /** Writes a WAV file of a 440 Hz tone, 16 bit mono 8 kHz. */
    public static File tone(File f, double seconds) throws IOException {
        int n = (int) (8000 * seconds);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        new PcmWavFileHeader(2 * n, 16, 8000, 1).writeChunk(b);
        for (int i = 0; i < n; i++) {
            int s = (int) (12000 * Math.sin(2 * Math.PI * 440 * i / 8000));
            b.write(s & 0xFF);
            b.write((s >> 8) & 0xFF);
        }
        FileOutputStream out = new FileOutputStream(f);
        out.write(b.toByteArray());
        out.close();
        return f;
    }

    /** Points the audio stand-in's microphone and speaker at these files. */
    public static void devices(File mic, File speaker) throws IOException {
        Properties p = new Properties();
        if (mic != null) p.setProperty("audioproxy.mic", mic.getAbsolutePath());
        p.setProperty("audioproxy.speaker", speaker.getAbsolutePath());
        FileOutputStream out = new FileOutputStream(new File("target/stub-devices.properties"));
        p.store(out, "audio stand-in devices of the VT client tests");
        out.close();
    }

    /** A VT server stand-in on a free port with a guest recorder resource "rec1". */
    public static VTServer server(Properties more) throws IOException {
        Properties p = new Properties();
        p.setProperty("port", "0");
        p.setProperty("poll", "2");
        p.setProperty("resource.rec.rid", "rec1");
        p.setProperty("resource.rec.type", "recorder");
        p.setProperty("resource.rec.guest", "true");
        p.setProperty("resource.rec.rights.add", "post");
        p.putAll(more);
        VTServer server = new VTServer(p);
        server.start();
        return server;
    }

    /** Starts an applet in the applet host, its code base on the server. */
    public static AppletHost launch(VTServer server, String[] args) throws Exception {
        System.setProperty("applethost.codebase", "http://localhost:" + server.getPort() + "/");
        String[] all = new String[args.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        all[args.length] = "door_repository=" + new File("stubs/doors").toURI();
        return AppletHost.launch(all);
    }

    /** Waits up to 30 s for the condition. */
    public static void waitFor(String what, Callable condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!Boolean.TRUE.equals(condition.call())) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }
}
