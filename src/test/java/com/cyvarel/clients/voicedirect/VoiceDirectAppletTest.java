package com.cyvarel.clients.voicedirect;

import static com.hw.client.jsecuredoor.DoorTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvarel.clients.VTTestSupport;
import com.cyvarel.clients.audio.AudioManager;
import com.cyvarel.media.filters.FilterFactoryTest;
import com.hw.client.jsecuredoor.audioproxy.DoorAudioManager2;
import com.hw.client.jsecuredoor.audioproxy.StubDevice;

import java.awt.Component;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.AppletHost;
import stubs.vt.VTServer;

/**
 * Two VoiceDirect applets, as the applet host starts them, in one room of the
 * VT server stand-in.
 */
public class VoiceDirectAppletTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private VTServer server;

    /**
     * Two clients share the room, and a third tries a screen name already taken.
     */
    private AppletHost[] hosts = new AppletHost[3];

    @Before
    public void startServer() throws Exception {
        Properties p = new Properties();
        p.setProperty("resource.room.rid", "room1");
        p.setProperty("resource.room.type", "voicedirect");
        p.setProperty("resource.room.guest", "true");
        p.setProperty("resource.room.options.audio_format.file_format", "25");
        p.setProperty("resource.room.options.audio_format.encoding", "62");
        server = VTTestSupport.server(p);
    }

    @After
    public void stop() {
        // A test may start fewer than three clients.
        for (int i = 0; i < hosts.length; i++)
            if (hosts[i] != null)
                hosts[i].close();
        server.stop();
    }

    /** Starts client i and waits until it shows a page and its audio agent runs. */
    private VoiceDirectDesktopPane client(int i, String[] params) throws Exception {
        // Applet name, room and server URL come first; the caller's parameters follow from index
        // 3.
        String[] args = new String[params.length + 3];
        args[0] = "VoiceDirect";
        args[1] = "room=r";
        args[2] = "server_url=http://localhost:" + server.getPort() + "/cyvarel/com";
        System.arraycopy(params, 0, args, 3, params.length);
        hosts[i] = VTTestSupport.launch(server, args);
        final VoiceDirectDesktopPane dp = (VoiceDirectDesktopPane)
                ((JApplet) hosts[i].getApplet()).getContentPane().getComponent(0);
        // The page appears only once the pane has a content pane, so the test polls instead of
        // reading it at once.
        VTTestSupport.waitFor("the page of client " + i, new Callable() {
            public Object call() {
                return Boolean.valueOf(dp.getContentPane() != null);
            }
        });
        // its audio agent read its devices once it answers (the next client may get others)
        final AudioManager am = DoorAudioManager2.activeAudioManager;
        // Until the device figures are fetched, getInfo shows "-1/-1"; the wait ends once that
        // text is gone.
        am.fetchVolumes();
        VTTestSupport.waitFor("the audio agent of client " + i, new Callable() {
            public Object call() {
                return Boolean.valueOf(am.getInfo(true).indexOf("-1/-1") < 0);
            }
        });
        return dp;
    }

    /**
     * Waits until the pane's member list reads as names, with "*" after the speaker and "?" after
     * a raised hand, e.g. "Ann* Bob?".
     */
    private static void waitForMembers(final VoiceDirectDesktopPane dp, final String names) throws Exception {
        VTTestSupport.waitFor(names, new Callable() {
            public Object call() {
                StringBuffer s = new StringBuffer();
                // The model sits in a private field, so it is read by reflection.
                MemberListModel m = (MemberListModel) VTTestSupport.field(dp, "memberListModel");
                for (int i = 0; i < m.getSize(); i++) {
                    MemberListItem item = (MemberListItem) m.getElementAt(i);
                    s.append(i > 0 ? " " : "").append(item.getName())
                        .append(item.isSpeaker() ? "*" : item.isRequester() ? "?" : "");
                }
                return Boolean.valueOf(s.toString().equals(names));
            }
        });
    }

    @Test
    public void handGoesFromRequesterToSpeakerAndTheOtherHearsIt() throws Exception {
        final File speaker = tmp.newFile("ann.wav");
        // Written before the first client starts, so Ann's stub speaker writes what she hears into
        // ann.wav.
        FileWriter w = new FileWriter("target/stub-devices.properties");
        w.write("audioproxy.speaker=" + speaker.getAbsolutePath() + "\n");
        w.close();
        final VoiceDirectDesktopPane ann = client(0, new String[] {"rid=room1", "screen_name=Ann"});
        // Set between the two launches, so only Bob's client takes the tone source.
        StubDevice.useTone(8000, 10 * 8000);
        VoiceDirectDesktopPane bob = client(1, new String[] {"rid=room1", "screen_name=Bob"});
        waitForMembers(ann, "Ann Bob");

        // With no speaker, raising a hand takes the floor; raising it while someone speaks queues
        // the hand; lowering passes the floor to the queued hand.
        click(ann, VoiceDirectConstants.RAISE_HAND_CNAME);
        waitForMembers(bob, "Ann* Bob");
        click(bob, VoiceDirectConstants.RAISE_HAND_CNAME);
        waitForMembers(ann, "Ann* Bob?");
        click(ann, VoiceDirectConstants.LOWER_HAND_CNAME);
        waitForMembers(ann, "Bob* Ann");
        click(ann, VoiceDirectConstants.RAISE_HAND_CNAME);
        waitForMembers(bob, "Bob* Ann?");
        // Lets Bob speak for 3 s, so Ann's file can hold the 2.7 s checked below.
        Thread.sleep(3000);
        // the floor passes to Ann, waiting: she hears Bob to the end, then speaks
        click(bob, VoiceDirectConstants.LOWER_HAND_CNAME);
        waitForMembers(bob, "Ann* Bob");
        VTTestSupport.waitFor("Ann speaking", new Callable() {
            public Object call() {
                return Boolean.valueOf(VTTestSupport.field(ann, "streamer") != null);
            }
        });
        // 44 bytes of WAV header; 2.7 s of 16 bit sound at 8000 Hz is 2 * 8000 * 2.7 = 43200
        // bytes.
        assertTrue("Ann heard " + speaker.length() + " bytes", speaker.length() - 44 >= 2 * 8000 * 27 / 10);
        click(ann, VoiceDirectConstants.LOWER_HAND_CNAME);
        waitForMembers(ann, "Ann Bob");
        waitForMembers(bob, "Ann Bob");
        byte[] pcm = Files.readAllBytes(speaker.toPath());
        int crossings = FilterFactoryTest.zeroCrossings(pcm, 44, pcm.length, 2);
        // Half the zero crossings divided by the seconds of sound, (length - 44) / 2 / 8000, gives
        // the frequency: 440 Hz within 40.
        assertEquals(440, crossings / 2.0 / ((pcm.length - 44) / 2 / 8000.0), 40);
    }

    @Test
    public void chatsAndRefusesInvalidScreenNames() throws Exception {
        final VoiceDirectDesktopPane ann = client(0, new String[] {"rid=room1", "screen_name=Ann"});
        // Without screen_name Bob is shown the authentication page and signs in through it.
        final VoiceDirectDesktopPane bob = client(1, new String[] {"rid=room1"});
        JPanel page = (JPanel) VTTestSupport.field(bob, "authenticationPage");
        assertEquals(page, bob.getContentPane());
        ((JTextField) find(page, Component.class, VoiceDirectConstants.SCREEN_NAME_CNAME)).setText("Bob");
        ((JButton) find(page, Component.class, VoiceDirectConstants.SUBMIT1_CNAME)).doClick();
        waitForMembers(ann, "Ann Bob");
        waitForMembers(bob, "Ann Bob");

        JTextField input = (JTextField) VTTestSupport.field(ann, "input");
        input.setText("hello Bob");
        input.postActionEvent();
        VTTestSupport.waitFor("the chat line", new Callable() {
            public Object call() {
                // Each chat line is "name: text" followed by a newline.
                return Boolean.valueOf(((JTextArea) VTTestSupport.field(bob, "chat")).getText().equals("Ann: hello Bob\n"));
            }
        });

        // A third client reusing the name Ann is sent back to the sign-in page.
        final VoiceDirectDesktopPane ann2 = client(2, new String[] {"rid=room1", "screen_name=Ann"});
        VTTestSupport.waitFor("the sign-in page for a name taken", new Callable() {
            public Object call() {
                return Boolean.valueOf(ann2.getContentPane() == VTTestSupport.field(ann2, "authenticationPage"));
            }
        });
    }

    /** Clicks the named button of the pane, as the user does. */
    private static void click(final VoiceDirectDesktopPane dp, final String cname) throws Exception {
        // Clicks on the event thread and returns only after the button's listeners have run.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((JButton) find(dp.getContentPane(), Component.class, cname)).doClick();
            }
        });
    }
}
