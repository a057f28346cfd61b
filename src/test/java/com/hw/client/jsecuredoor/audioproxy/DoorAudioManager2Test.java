package com.hw.client.jsecuredoor.audioproxy;

import static com.hw.client.jsecuredoor.DoorTestSupport.REPOSITORY;
import static com.hw.client.jsecuredoor.DoorTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvarel.clients.audio.AudioListener;
import com.cyvarel.clients.audio.AudioListenerVoidImpl;
import com.cyvarel.clients.audio.AudioModel;
import com.cyvarel.media.AudioFormat;
import com.cyvarel.media.AudioFormatData;
import com.cyvarel.media.AudioFormatFactory;
import com.hw.client.jsecuredoor.audioproxy.test.SoundRecorderApplet;


import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import stubs.AppletHost;

/**
 * The audio engine through the test SoundRecorderApplet: record, play, stop;
 * then the engine's refusal of a format it cannot convert.
 */
public class DoorAudioManager2Test {

    @Test
    public void soundRecorderAppletRecordsAndPlaysBack() throws Exception {
        short[] mic = StubDevice.useTone(8000, 8000);
        final SoundRecorderApplet applet = new SoundRecorderApplet();
        new AppletHost(applet, new String[] {"door_repository=" + REPOSITORY});
        applet.init();
        long end = System.currentTimeMillis() + 10000;
        while (DoorAudioManager2.activeAudioManager == null && System.currentTimeMillis() < end)
            Thread.sleep(50);
        click(applet, null, "8000");
        click(applet, "Record", null);
        Thread.sleep(600);
        click(applet, "Stop", null);
        click(applet, "Play", null);
        short[] played = StubDevice.awaitPlayed(4000, 10000);
        click(applet, "Stop", null);
        applet.stop();
        assertEquals(0, StubDevice.indexOf(played, mic, 4000));
    }

    @Test
    public void gsmWavIsCodedAndPlayed() throws Exception {
        byte[] wav = recordAndPlay(new AudioFormatData(12, 41, 1, 8000, -1, 16));
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        assertEquals(0, (wav.length - 60) % 65);
    }

    @Test
    public void oggSpeexIsCodedAndPlayed() throws Exception {
        byte[] spx = recordAndPlay(AudioFormatFactory.getAudioFormat(25, 62, "quality=3", 1, 8000, -1));
        assertEquals("OggS", new String(spx, 0, 4, "US-ASCII"));
    }

    /**
     * Records 0.7 s of the 440 Hz tone in the format, plays it back and
     * checks the pitch of what is played; returns the recorded bytes.
     */
    private static byte[] recordAndPlay(AudioFormat format) throws Exception {
        StubDevice.useTone(8000, 8000);
        DoorAudioManager2 am = engine(new AudioListenerVoidImpl());
        am.startRecord(format);
        Thread.sleep(700);
        am.stopRecord();
        java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = am.getRecordedInputStream().read(buf)) > 0;)
            bos.write(buf, 0, n);
        byte[] recorded = bos.toByteArray();
        am.setPlayInputStream(new java.io.ByteArrayInputStream(recorded), format);
        am.startPlay(0);
        short[] played = StubDevice.awaitPlayed(4000, 10000);
        am.close();
        int crossings = 0;
        for (int i = 1000; i < 4000; i++)
            if ((played[i - 1] < 0) != (played[i] < 0))
                crossings++;
        assertTrue("zero crossings " + crossings, crossings > 300 && crossings < 360); // 440 Hz
        return recorded;
    }

    @Test
    public void pausedPlayWaitsForResume() throws Exception {
        short[] tone = StubDevice.useTone(8000, 8000);
        final long[] played = {0, -1}; // progress, stopped
        DoorAudioManager2 am = engine(new AudioListenerVoidImpl() {
            public void playProgress(long samples) {
                played[0] = samples;
            }

            public void playStopped(long samples) {
                played[1] = samples;
            }
        });
        long end = System.currentTimeMillis() + 10000;
        am.setPlayInputStream(new java.io.FileInputStream(StubDevice.MIC), new AudioFormatData(12, 2, 1, 8000, -1, 16));
        am.startPlay(0);
        while (played[0] < 4800 && System.currentTimeMillis() < end)
            Thread.sleep(10);
        am.pausePlay();
        Thread.sleep(1500);
        assertEquals(-1, played[1]);
        am.resumePlay();
        while (played[1] < 0 && System.currentTimeMillis() < end)
            Thread.sleep(50);
        am.close();
        short[] speaker = StubDevice.played();
        assertEquals(8000, speaker.length);
        assertEquals(0, StubDevice.indexOf(speaker, tone, 8000));
    }

    @Test
    public void unknownFormatIsADeviceError() throws Exception {
        StubDevice.useTone(8000, 800);
        final int[] error = {0};
        DoorAudioManager2 am = engine(new AudioListenerVoidImpl() {
            public void audioDeviceError(int code, String s) {
                error[0] = code;
            }
        });
        long end = System.currentTimeMillis() + 10000;
        am.startRecord(new AudioFormatData(1, 53, 1, 8000, -1, 16));
        while (error[0] == 0 && System.currentTimeMillis() < end)
            Thread.sleep(50);
        am.close();
        assertEquals(AudioListenerVoidImpl.GENERAL_ERROR, error[0]);
    }

    @Test
    public void microphoneVolumeModelSetsTheEngineLevel() throws Exception {
        final int[] level = {-1};
        DoorAudioManager2 am = engine(new AudioListenerVoidImpl() {
            public void microphoneVolumeCB(int volume) {
                level[0] = volume;
            }
        });
        AudioModel.getInstance().getMicrophoneVolumeModel().setValue(40);
        am.fetchVolumes();
        long end = System.currentTimeMillis() + 10000;
        while (level[0] < 0 && System.currentTimeMillis() < end)
            Thread.sleep(50);
        am.close();
        assertEquals(40, level[0]);
    }

    /** An engine on the stand-in repository, with the listener, once its agent answers. */
    private static DoorAudioManager2 engine(AudioListener l) throws Exception {
        DoorAudioManager2 am = new DoorAudioManager2(REPOSITORY);
        am.setAudioListener(l);
        am.init();
        long end = System.currentTimeMillis() + 10000;
        while (DoorAudioManager2.activeAudioManager != am && System.currentTimeMillis() < end)
            Thread.sleep(50);
        return am;
    }

    private static void click(final SoundRecorderApplet applet, final String button, final String text)
            throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                if (text != null)
                    ((JTextField) find(applet.getContentPane(), JTextField.class, null)).setText(text);
                else
                    ((AbstractButton) find(applet.getContentPane(), AbstractButton.class, button)).doClick();
            }
        });
    }
}
