package com.cyvarel.clients.recorder;

import static com.cyvarel.clients.VTTestSupport.onEdt;
import static com.hw.client.jsecuredoor.DoorTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvarel.clients.AudioComponent;
import com.cyvarel.clients.VTDesktopPane;
import com.cyvarel.clients.VTTestSupport;
import com.hw.client.jsecuredoor.audioproxy.StubDevice;
import com.cyvarel.media.AudioFormat;
import com.cyvarel.media.AudioFormatFactory;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JApplet;
import javax.swing.JButton;

import org.junit.After;
import org.junit.Test;

import stubs.AppletHost;
import stubs.vt.VTServer;
import stubs.vt.VTStore;

/**
 * The Recorder applet records the microphone, uploads and posts the recording;
 * the server stores it and serves it back.
 */
public class RecorderAppletTest {

    private VTServer server;
    private AppletHost host;

    /**
     * Either may be null when start failed partway.
     */
    @After
    public void stop() {
        if (host != null) host.close();
        if (server != null) server.stop();
    }

    private RecorderContentPane start(String maxLength) throws Exception {
        StubDevice.useTone(8000, 24000);
        Properties p = new Properties();
        // 30 leaves ample room; 1 triggers the automatic stop.
        p.setProperty("resource.rec.options.max_length", maxLength);
        server = VTTestSupport.server(p);
        host = VTTestSupport.launch(server, new String[] {"Recorder", "rid=rec1", "screen_name=Bob",
            "server_url=http://localhost:" + server.getPort() + "/cyvarel/com"});
        final VTDesktopPane dp = (VTDesktopPane) ((JApplet) host.getApplet()).getContentPane().getComponent(0);
        VTTestSupport.waitFor("the recorder", new Callable() {
            public Object call() { return Boolean.valueOf(dp.getContentPane() instanceof RecorderContentPane); }
        });
        final RecorderContentPane[] pane = new RecorderContentPane[1];
        onEdt(new Runnable() {
            public void run() {
                pane[0] = (RecorderContentPane) dp.getContentPane();
                // Called on the EDT, before the tests read the pane's fields by reflection.
                pane[0].getCenterPane();
            }
        });
        return pane[0];
    }

    /** Clicks the button of that text, as a user does: only when it is enabled. */
    private static void click(java.awt.Container c, String text) {
        AbstractButton b = (AbstractButton) find(c, AbstractButton.class, text);
        // doClick does nothing on a disabled button; this assert makes such a click fail loudly.
        assertTrue(text + " is enabled", b.isEnabled());
        b.doClick();
    }

    private static AudioComponent recorder(RecorderContentPane pane) {
        return (AudioComponent) VTTestSupport.field(pane, "recorder");
    }

    private static String status(RecorderContentPane pane) {
        return ((javax.swing.JLabel) VTTestSupport.field(pane, "status")).getText();
    }

    @Test
    public void recordsPostsAndServerServesIt() throws Exception {
        final RecorderContentPane pane = start("30");
        final AudioComponent rec = recorder(pane);
        final JButton post = (JButton) VTTestSupport.field(pane, "btnPost");
        onEdt(new Runnable() { public void run() { click(rec, "Record"); } });
        Thread.sleep(1000);
        onEdt(new Runnable() { public void run() { click(rec, "Stop"); } });
        // The post button enables only once the upload has finished.
        VTTestSupport.waitFor("the upload", new Callable() {
            public Object call() { return Boolean.valueOf(post.isEnabled()); }
        });
        onEdt(new Runnable() { public void run() { post.doClick(); } });
        VTTestSupport.waitFor("the posted message", new Callable() {
            public Object call() { return Boolean.valueOf(server.getStore().getMessages("rec1", null).size() == 1); }
        });
        VTStore.Message m = (VTStore.Message) server.getStore().getMessages("rec1", null).elementAt(0);
        assertEquals("Bob", m.author);
        // The server stored exactly the recorded bytes.
        assertEquals(rec.getAudioData().length, m.audio.length);

        // Served back as WAV, its header must match the rate and the stored length.
        InputStream in = new URL("http://localhost:" + server.getPort() + "/cyvarel/audio?mid=" + m.mid).openStream();
        AudioFormat f = AudioFormatFactory.getAudioFormat("wav", in);
        in.close();
        assertEquals(8000, f.getSampleRate());
        assertEquals(m.audio.length, f.getDataSize());
    }

    @Test
    public void recordingStopsAtMaxLengthAndCanBePosted() throws Exception {
        final RecorderContentPane pane = start("1");
        final AudioComponent rec = recorder(pane);
        final JButton post = (JButton) VTTestSupport.field(pane, "btnPost");
        // Called directly, not clicked: no Stop is pressed, the limit ends it.
        onEdt(new Runnable() { public void run() { rec.record(); } });
        VTTestSupport.waitFor("the automatic stop", new Callable() {
            public Object call() { return Boolean.valueOf(post.isEnabled()); }
        });
        assertTrue(status(pane), status(pane).indexOf("maximum length") >= 0);
        int bytes = rec.getAudioData().length;
        // A one-second limit expects 16000 bytes, with up to 4000 more allowed for stop latency
        // (under 20000).
        assertTrue("recorded " + bytes, bytes >= 16000 && bytes < 16000 + 4000);
    }

    @Test
    public void emptyRecordingIsCancelledNotPosted() throws Exception {
        final RecorderContentPane pane = start("30");
        final AudioComponent rec = recorder(pane);
        final JButton post = (JButton) VTTestSupport.field(pane, "btnPost");
        onEdt(new Runnable() { public void run() { rec.record(); } });
        onEdt(new Runnable() { public void run() { rec.stop(); } }); // after the start callback
        VTTestSupport.waitFor("the end of the recording", new Callable() {
            public Object call() { return Boolean.valueOf(rec.getAudioData() != null); }
        });
        onEdt(new Runnable() { public void run() { } }); // the stop callback has finished
        // Zero length, not null, with the message shown and posting left disabled.
        assertEquals(0, rec.getAudioData().length);
        assertEquals("Nothing was recorded.", status(pane));
        assertTrue(!post.isEnabled());
    }
}
