import static com.hw.client.jsecuredoor.DoorTestSupport.REPOSITORY;
import static com.hw.client.jsecuredoor.DoorTestSupport.find;
import static org.junit.Assert.assertTrue;

import com.cyvarel.clients.VTTestSupport;
import com.hw.client.jsecuredoor.audioproxy.AudioProxy;
import com.hw.client.jsecuredoor.audioproxy.StubDevice;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import stubs.AppletHost;

/**
 * EchoApplet in the applet host with the stand-in door repository: what the
 * microphone records is played back.
 */
public class EchoAppletTest {

    @Test
    public void recordedFramesArePlayedBack() throws Exception {
        // The returned samples are what the stub microphone delivers; the played samples are
        // compared with them.
        short[] mic = StubDevice.useTone(16000, 16000);
        final EchoApplet applet = new EchoApplet();
        // The host is built only to give the applet its parameters; init and start are then called
        // here directly.
        new AppletHost(applet, new String[] {"door_repository=" + REPOSITORY});
        applet.init();
        applet.start();
        AudioProxy proxy = (AudioProxy) VTTestSupport.field(applet, "audioproxy");
        // Waits up to 10 s for the proxy to become idle; the loop also ends on timeout, and Start
        // is pressed anyway.
        long end = System.currentTimeMillis() + 10000;
        while (proxy.getState() != AudioProxy.STATE_IDLE && System.currentTimeMillis() < end)
            Thread.sleep(50);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((JTextField) find(applet.getContentPane(), JTextField.class, null)).setText("16000");
                ((AbstractButton) find(applet.getContentPane(), AbstractButton.class, "Start")).doClick();
            }
        });
        // Blocks until the stub device has played samples, or its wait runs out.
        short[] played = StubDevice.awaitPlayed(4000, 10000);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((AbstractButton) find(applet.getContentPane(), AbstractButton.class, "Stop")).doClick();
            }
        });
        applet.destroy();
        assertTrue(proxy.getState() == AudioProxy.STATE_IDLE);
        // Index 0: playback starts with the first recorded sample, with no leading offset.
        assertTrue(StubDevice.indexOf(played, mic, 4000) == 0);
    }
}
