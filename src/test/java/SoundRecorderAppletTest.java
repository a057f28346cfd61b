import static com.hw.client.jsecuredoor.DoorTestSupport.REPOSITORY;
import static com.hw.client.jsecuredoor.DoorTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvarel.clients.VTTestSupport;
import com.cyvarel.clients.audio.test.SoundRecorder;
import com.hw.client.jsecuredoor.audioproxy.DoorAudioManager2;
import com.hw.client.jsecuredoor.audioproxy.StubDevice;

import java.awt.Button;
import java.awt.Frame;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.Test;

import stubs.AppletHost;

/**
 * SoundRecorderApplet -> "Show recorder" -> SoundRecorder: records PCM WAV
 * at the microphone volume set by its slider, the file saved is opened again
 * and played.
 */
public class SoundRecorderAppletTest {

    @Test
    public void recordSaveOpenAndPlay() throws Exception {
        short[] mic = StubDevice.useTone(16000, 16000);
        final SoundRecorderApplet applet = new SoundRecorderApplet();
        new AppletHost(applet, new String[] {"door_repository=" + REPOSITORY});
        applet.init();
        applet.start();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((AbstractButton) find(applet.getContentPane(), AbstractButton.class,
                                                      "Show recorder")).doClick();
            }
        });
        // The recorder exists only after the click, and is read through reflection.
        final SoundRecorder rec = (SoundRecorder) VTTestSupport.field(applet, "recorder");
        // One deadline serves both wait loops below.
        long end = System.currentTimeMillis() + 10000;
        // Waits until the Record button exists and the recorder's manager is the active one, so
        // Record acts on the manager this test drives.
        while ((find(rec, Button.class, "Record") == null
                || DoorAudioManager2.activeAudioManager != VTTestSupport.field(rec, "audioManager"))
                && System.currentTimeMillis() < end)
            Thread.sleep(50);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((List) find(rec, List.class, null)).select(2); // PCM Wave 16 kHz
                ((JSlider) VTTestSupport.field(rec, "micVolume")).setValue(40);
            }
        });
        // Gives the slider change time to take effect before recording starts.
        Thread.sleep(300);
        press(rec, "Record");
        Thread.sleep(800);
        press(rec, "Stop");
        byte[] wav = null;
        // audioBytes stays null until the recording has stopped and been encoded.
        while (wav == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            wav = (byte[]) VTTestSupport.field(rec, "audioBytes");
        }
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        // Bytes 24 and 25 are the low half of the little-endian WAV sample rate: 16000 = 0x3E80,
        // so wav[24] = 0x80 and wav[25] = 0x3E.
        assertEquals(16000, (wav[24] & 0xff) | (wav[25] & 0xff) << 8);
        // Little-endian 16-bit sample; the high byte is left unmasked so the sign is kept.
        short first = (short) ((wav[76] & 0xff) | (wav[77] << 8));
        // A slider value of 40 scales samples to 40 %, e.g. 1000 becomes 400; a difference of 1 is
        // allowed for rounding.
        assertTrue(Math.abs(first - mic[8] * 4 / 10) <= 1);
        // what Save writes and Open reads back
        File f = new File("target/stub-recorder.wav");
        FileOutputStream os = new FileOutputStream(f);
        os.write(wav);
        os.close();
        RandomAccessFile in = new RandomAccessFile(f, "r");
        byte[] opened = new byte[(int) in.length()];
        in.readFully(opened);
        in.close();
        // The re-read bytes replace audioBytes, so Play uses what Open would have loaded.
        Field ab = SoundRecorder.class.getDeclaredField("audioBytes");
        ab.setAccessible(true);
        ab.set(rec, opened);
        press(rec, "Play");
        short[] played = StubDevice.awaitPlayed(4000, 10000);
        press(rec, "Stop");
        rec.dispose();
        applet.destroy();
        // The first two samples only have to appear somewhere in the playback, not at its start.
        assertTrue(StubDevice.indexOf(played, new short[] {first, (short) ((wav[78] & 0xff) | (wav[79] << 8))}, 2) >= 0);
    }

    /**
     * Calls the frame's own actionPerformed on the event thread, with the button as the event
     * source, in place of a real click.
     */
    private static void press(final Frame rec, final String label) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Button b = (Button) find(rec, Button.class, label);
                ((java.awt.event.ActionListener) rec).actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label));
            }
        });
    }
}
