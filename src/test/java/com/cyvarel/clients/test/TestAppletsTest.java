package com.cyvarel.clients.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvarel.clients.AudioComponent;
import com.cyvarel.clients.VTDesktopPane;
import com.cyvarel.clients.VTTestSupport;
import com.cyvarel.clients.gui.SpeakerButton;
import com.cyvarel.clients.recorder.RecorderContentPane;
import com.hw.client.jsecuredoor.DoorTestSupport;
import com.hw.client.jsecuredoor.audioproxy.DoorAudioManager2;
import com.hw.client.jsecuredoor.audioproxy.StubDevice;

import java.net.URL;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JApplet;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.Test;

import stubs.AppletHost;
import stubs.vt.VTServer;

/**
 * The test programs of the clients: AudioComponentTest, VolumeWindowApplet and
 * HWMeter's SpeakerButton, against the stand-ins.
 */
public class TestAppletsTest {

    @Test
    public void audioComponentTestPlaysAnAudioUrl() throws Exception {
        StubDevice.useTone(8000, 4000);
        DoorTestSupport.settings();
        Properties p = new Properties();
        p.setProperty("message.a.rid", "rec1");
        p.setProperty("message.a.audio", StubDevice.MIC.getPath());
        VTServer server = VTTestSupport.server(p);
        System.setProperty("audiocomponenttest.doors", DoorTestSupport.REPOSITORY);
        try {
            final AudioComponentTest c = new AudioComponentTest();
            c.setAudioUrl(new URL("http://localhost:" + server.getPort() + "/cyvarel/audio?mid=m1"));
            // Plays only once this component's manager is the active one.
            VTTestSupport.waitFor("the audio agent", new Callable() {
                public Object call() { return Boolean.valueOf(DoorAudioManager2.activeAudioManager == c.getAudioManager()); }
            });
            SwingUtilities.invokeAndWait(new Runnable() { public void run() { c.play(); } });
            VTTestSupport.waitFor("the end of the audio", new Callable() {
                public Object call() {
                    // Requiring audio data as well as IDLE ends the wait only after the audio was
                    // loaded.
                    return Boolean.valueOf(c.getState() == AudioComponent.IDLE && c.getAudioData() != null);
                }
            });
            // A lower bound under the 4000-byte tone, allowing for slack at the end.
            assertTrue("speaker got " + StubDevice.played().length, StubDevice.played().length >= 3500);
            // The finally only stops the server, so the manager is closed here.
            c.getAudioManager().close();
        } finally {
            server.stop();
        }
    }

    @Test
    public void volumeWindowAppletShowsTheRecorder() throws Exception {
        StubDevice.useTone(8000, 800);
        VTServer server = VTTestSupport.server(new Properties());
        AppletHost host = VTTestSupport.launch(server, new String[] {VolumeWindowApplet.class.getName(),
            "rid=rec1", "screen_name=Bob", "server_url=http://localhost:" + server.getPort() + "/cyvarel/com"});
        try {
            final VTDesktopPane dp = (VTDesktopPane) ((JApplet) host.getApplet()).getContentPane().getComponent(0);
            VTTestSupport.waitFor("the recorder pane", new Callable() {
                public Object call() { return Boolean.valueOf(dp.getContentPane() instanceof RecorderContentPane); }
            });
        } finally {
            host.close();
            server.stop();
        }
    }

    @Test
    public void speakerButtonSetsTheVolume() throws Exception {
        // Range 0 to 100 with extent 1, so 70 is a reachable value.
        final DefaultBoundedRangeModel model = new DefaultBoundedRangeModel(0, 1, 0, 100);
        final SpeakerButton sb = new SpeakerButton(model);
        final JPopupMenu popup = (JPopupMenu) VTTestSupport.field(sb, "popup");
        // The popup's first component is the slider; moving it must write into the shared model.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((JSlider) popup.getComponent(0)).setValue(70);
            }
        });
        assertEquals(70, model.getValue());
        // The tooltip follows the model value.
        assertEquals("Volume 70 %", sb.getToolTipText());
    }
}
