package com.cyvarel.clients.vboard;

import static com.cyvarel.clients.VTTestSupport.onEdt;
import static com.cyvarel.clients.VTTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyvarel.broker.WebApp;
import com.cyvarel.broker.common.DataConstants;
import com.cyvarel.broker.common.DataSet;
import com.cyvarel.broker.common.Message;
import com.cyvarel.broker.common.NbMessagePerUser;
import com.cyvarel.broker.common.Resource;
import com.cyvarel.broker.common.Rights;
import com.cyvarel.broker.common.User;
import com.cyvarel.broker.proxy.BrokerClient;
import com.cyvarel.broker.proxy.BrokerClientFactory;
import com.cyvarel.clients.AudioComponent;
import com.cyvarel.clients.VTTestSupport;
import com.cyvarel.clients.vboard.tree.VBTreeNode;
import com.hw.client.jsecuredoor.audioproxy.StubDevice;

import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Scanner;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JApplet;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.AppletHost;
import stubs.vt.VTServer;
import stubs.vt.VTStore;

/**
 * The jobs of the Voice Board, started by the applet host against the VT
 * server stand-in, on a board of two messages and one reply.
 */
public class VboardAppletTest {

    /**
     * Every right a board offers. Tests that check what a missing right hides pass a shorter list
     * to start instead.
     */
    static final String ALL_RIGHTS = "compose_message, reply_message, edit_message, forward_message, "
            + "delete_message, reorder_message, import_message, import_audio, export_message, view_archives";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private VTServer server;
    private AppletHost host;
    private VboardDesktopPane board;
    /**
     * Filled by a test before start(). putAll copies it over the defaults, so an entry here
     * replaces a default with the same key.
     */
    private final Properties options = new Properties();

    /** Starts the board "b1" (user tester, the given rights, options archive) and waits for its tree. */
    VboardDesktopPane start(String rights, String... params) throws Exception {
        StubDevice.useTone(8000, 24000);
        Properties p = new Properties();
        p.setProperty("board_dir", tmp.getRoot().getPath());
        p.setProperty("user.t.login", "tester@mail.example");
        p.setProperty("user.t.password", "PASSWORD");
        p.setProperty("user.t.screen_name", "Tester");
        p.setProperty("resource.b.rid", "b1");
        p.setProperty("resource.b.guest", "true");
        p.setProperty("resource.b.options.archive", "true");
        p.setProperty("resource.b.rights.add", rights);
        // Added last so the test's own options win over the defaults above.
        p.putAll(options);
        server = VTTestSupport.server(p);
        VTStore.Message first = message(null, "First", "Ann", "Hello board");
        first.audio = new byte[16000];
        first.audioFormat = new java.util.Hashtable();
        first.audioFormat.put("file_format", "1");
        first.audioFormat.put("encoding", "2");
        first.audioFormat.put("sample_rate", "8000");
        first.audioFormat.put("sample_size", "16");
        first.audioFormat.put("channels", "1");
        message(null, "Second", "Tester", "Second text");
        message(first.mid, "Re: First", "Tester", "A reply");
        open("rid=b1", params);
        // The tree is filled after the pane appears, so this waits until a top-level message is
        // present.
        waitFor("the message tree", new Callable() {
            public Object call() {
                return Boolean.valueOf(node("Second") != null);
            }
        });
        return board;
    }

    /** Starts the board applet on the server and waits for its message pane. */
    void open(String target, String... params) throws Exception {
        // Five fixed arguments come first and the extra parameters are copied in from index 5.
        String[] args = new String[params.length + 5];
        args[0] = "Vboard";
        args[1] = target;
        args[2] = "width=640";
        args[3] = "height=480";
        args[4] = "server_url=http://localhost:" + server.getPort() + "/cyvarel/com";
        System.arraycopy(params, 0, args, 5, params.length);
        host = VTTestSupport.launch(server, args);
        final JApplet applet = (JApplet) host.getApplet();
        board = (VboardDesktopPane) applet.getContentPane().getComponent(0);
        waitFor("the message pane", new Callable() {
            public Object call() {
                return Boolean.valueOf(pane() != null && VTTestSupport.field(pane(), "treeModel") != null);
            }
        });
    }

    /**
     * Stores a message of board "b1" directly on the server. A null parent makes it top-level.
     */
    private VTStore.Message message(String parent, String subject, String author, String text) {
        VTStore.Message m = new VTStore.Message();
        m.rid = "b1";
        m.parentId = parent;
        m.subject = subject;
        m.author = author;
        m.text = text;
        return server.getStore().add(m);
    }

    @After
    public void stop() {
        // Either may be null when a test fails before start(). The applet is closed before the
        // server it talks to is stopped.
        if (host != null)
            host.close();
        if (server != null)
            server.stop();
    }

    /** The message pane of the board, or null before it is built. */
    VboardContentPane pane() {
        return (VboardContentPane) VTTestSupport.field(board, "contentPane");
    }

    ComposeFrame composeFrame() {
        return (ComposeFrame) VTTestSupport.field(board, "composeFrame");
    }

    /** A field of the compose frame: tfSubject, tfTo, tfFile or taText. */
    JTextComponent composeField(String name) {
        return (JTextComponent) VTTestSupport.field(composeFrame(), name);
    }

    /** The node of the message with this subject, or null. */
    VBTreeNode node(String subject) {
        // Searched in preorder, so when subjects repeat (after an import) the first match is
        // returned.
        VBTreeNode root = pane().getRoot();
        for (Enumeration e = root.preorderEnumeration(); e.hasMoreElements();) {
            VBTreeNode n = (VBTreeNode) e.nextElement();
            // The root is not a message and is skipped.
            if (n != root && subject.equals(n.getMessageHeaders().getSubject()))
                return n;
        }
        return null;
    }

    /** The subjects of the top-level messages, in order. */
    String topLevel() {
        VBTreeNode root = pane().getRoot();
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < root.getChildCount(); i++)
            b.append(i > 0 ? "," : "").append(root.getChildAt(i));
        return b.toString();
    }

    void select(final String subject) throws Exception {
        onEdt(new Runnable() {
            public void run() {
                // The subject must exist in the tree, or node() returns null and this throws.
                pane().select(node(subject).getMessageHeaders().getMessageId());
            }
        });
    }

    void action(final String ac) throws Exception {
        onEdt(new Runnable() {
            public void run() {
                board.doAction(ac);
            }
        });
    }

    /** Waits for the dialog and returns its text. */
    String dialog() throws Exception {
        waitFor("the dialog", new Callable() {
            public Object call() {
                return Boolean.valueOf(board.getDialog().isVisible());
            }
        });
        return board.getDialog().getMessage();
    }

    /** Presses the button of the dialog with this label. */
    void click(final String label) throws Exception {
        // Waits until the dialog is visible so its buttons exist.
        dialog();
        onEdt(new Runnable() {
            public void run() {
                // Component 1 of the dialog holds only buttons. Each one is cast to
                // AbstractButton, and every button with this label is clicked.
                for (Component c : ((java.awt.Container) board.getDialog().getContentPane().getComponent(1))
                        .getComponents())
                    if (label.equals(((AbstractButton) c).getText()))
                        ((AbstractButton) c).doClick();
            }
        });
    }

    /** Records the microphone for about ms milliseconds in the compose frame. */
    void record(long ms) throws Exception {
        final AudioComponent rec = (AudioComponent) VTTestSupport.field(composeFrame(), "recorder");
        onEdt(new Runnable() {
            public void run() {
                rec.record();
            }
        });
        // The sleep sets roughly how long the recording is.
        Thread.sleep(ms);
        onEdt(new Runnable() {
            public void run() {
                rec.stop();
            }
        });
        // Stopping finishes later, so this waits until the recorder is idle and holds data.
        waitFor("the recording", new Callable() {
            public Object call() {
                return Boolean.valueOf(rec.getState() == AudioComponent.IDLE && rec.getAudioData() != null);
            }
        });
    }

    void compose(String ac, final String subject) throws Exception {
        action(ac);
        onEdt(new Runnable() {
            public void run() {
                // Set after the action, so it replaces any subject the compose frame filled in.
                composeField("tfSubject").setText(subject);
            }
        });
    }

    @Test
    public void showsTreeInOrderAndPlaysSelectedMessage() throws Exception {
        start(ALL_RIGHTS, "login=tester@mail.example", "password=PASSWORD");
        // By default the newest top-level message comes first. "Second" was stored after "First".
        assertEquals("Second,First", topLevel());
        assertEquals("Re: First", node("First").getChildAt(0).toString());
        select("First");
        waitFor("the text", new Callable() {
            public Object call() {
                return Boolean.valueOf("Hello board".equals(pane().getMessageText()));
            }
        });
        // The played output must reach at least 7000 units.
        assertTrue(StubDevice.awaitPlayed(7000, 30000).length >= 7000);
    }

    @Test
    public void postsMessageAndReply() throws Exception {
        start(ALL_RIGHTS, "screen_name=Guest", "display_top_level_messages_in_chrono_order=true");
        // With chronological order the stored order is kept.
        assertEquals("First,Second", topLevel());
        compose(VboardActions.ACTION_NEW, "Third");
        record(1500);
        action(VboardActions.ACTION_COMPOSE_SEND);
        waitFor("the new message", new Callable() {
            public Object call() {
                return Boolean.valueOf(node("Third") != null);
            }
        });
        assertEquals("First,Second,Third", topLevel());
        assertEquals("Guest", node("Third").getHeader("author"));
        // A recording of about 1.5 seconds must reach the server with more than 8000 bytes.
        assertTrue(server.getStore().getMessage(node("Third").getMessageHeaders().getMessageId()).audio.length > 8000);
        // the new message is selected and plays; a reply is recorded meanwhile
        waitFor("the new message playing", new Callable() {
            public Object call() {
                return Boolean.valueOf(pane().getPlayer().getState() == AudioComponent.PLAYING);
            }
        });
        // The reply goes to the selected message, which is the one just posted.
        action(VboardActions.ACTION_REPLY);
        assertEquals("Re: Third", composeField("tfSubject").getText());
        record(500);
        action(VboardActions.ACTION_COMPOSE_SEND);
        waitFor("the reply", new Callable() {
            public Object call() {
                return Boolean.valueOf(node("Re: Third") != null && node("Re: Third").getParent() == node("Third"));
            }
        });
        byte[] audio = server.getStore().getMessage(node("Re: Third").getMessageHeaders().getMessageId()).audio;
        byte[] mic = Files.readAllBytes(StubDevice.MIC.toPath());
        // Offset 44 skips the header of a canonical WAV file. The first 4000 stored bytes must
        // equal the microphone's first 4000 sample bytes.
        assertArrayEquals(Arrays.copyOfRange(mic, 44, 44 + 4000), Arrays.copyOf(audio, 4000));
    }

    @Test
    public void editsForwardsAndDeletes() throws Exception {
        start(ALL_RIGHTS, "screen_name=Tester");
        select("Second");
        waitFor("the text", new Callable() {
            public Object call() {
                return Boolean.valueOf("Second text".equals(pane().getMessageText()));
            }
        });
        action(VboardActions.ACTION_EDIT);
        assertEquals("Second text", composeField("taText").getText());
        onEdt(new Runnable() {
            public void run() {
                composeField("tfSubject").setText("Second, edited");
                composeField("taText").setText("New text");
            }
        });
        action(VboardActions.ACTION_COMPOSE_SEND);
        waitFor("the edited text", new Callable() {
            public Object call() {
                return Boolean.valueOf(node("Second, edited") != null
                        && "New text".equals(pane().getMessageText()));
            }
        });

        select("First");
        compose(VboardActions.ACTION_FORWARD, "Listen");
        onEdt(new Runnable() {
            public void run() {
                composeField("tfTo").setText("ann@mail.example");
            }
        });
        action(VboardActions.ACTION_COMPOSE_SEND);
        // A valid address makes the forward succeed.
        assertEquals(board.getString("forwarded"), dialog());
        click(board.getString("close"));

        select("First");
        action(VboardActions.ACTION_DELETE);
        // The count in the prompt is the number of selected messages, here 1.
        assertTrue(dialog().startsWith("Delete the 1 selected"));
        click(board.getString("delete"));
        // Deleting a message also removes its reply.
        waitFor("the message and its reply gone", new Callable() {
            public Object call() {
                return Boolean.valueOf(node("First") == null && node("Re: First") == null);
            }
        });
        assertEquals("Second, edited", topLevel());
    }

    @Test
    public void reordersExpandsFiltersAndRefreshes() throws Exception {
        start(ALL_RIGHTS, "screen_name=Tester");
        final TreePath first = new TreePath(node("First").getPath());
        assertFalse(pane().getTree().isExpanded(first));
        action(VboardActions.ACTION_EXPAND_ALL);
        waitFor("the tree expanded", new Callable() {
            public Object call() {
                return Boolean.valueOf(pane().getTree().isExpanded(
                        new TreePath(node("First").getPath())));
            }
        });
        action(VboardActions.ACTION_COLLAPSE_ALL);
        assertFalse(pane().getTree().isExpanded(new TreePath(node("First").getPath())));

        select("First");
        // "First" moves above "Second", turning "Second,First" into "First,Second".
        action(VboardDesktopPane.ACTION_MOVE_UP);
        waitFor("the new order", new Callable() {
            public Object call() {
                return Boolean.valueOf("First,Second".equals(topLevel()));
            }
        });

        action(VboardActions.ACTION_FILTER);
        // The filter dialog offers one button per author. "Re: First" is by Tester, so "First"
        // shows no children.
        click("Ann");
        waitFor("the messages of Ann", new Callable() {
            public Object call() {
                return Boolean.valueOf("First".equals(topLevel()) && node("First").getChildCount() == 0);
            }
        });
        // Stored behind the applet's back, so it appears only after a refresh, still filtered to
        // Ann and newest first.
        message(null, "Late", "Ann", "");
        action(VboardActions.ACTION_REFRESH);
        waitFor("the refreshed list", new Callable() {
            public Object call() {
                return Boolean.valueOf("Late,First".equals(topLevel()));
            }
        });
        action(VboardActions.ACTION_FILTER);
        // Removes the filter, bringing back Tester's "Second".
        click(board.getString("all_users"));
        waitFor("everybody", new Callable() {
            public Object call() {
                return Boolean.valueOf("Late,First,Second".equals(topLevel()));
            }
        });
    }

    /** Imports the WAV file as a message (Import..., Send) and waits for it; its id. */
    String importWav(final File wav) throws Exception {
        action(VboardActions.ACTION_IMPORT);
        onEdt(new Runnable() {
            public void run() {
                composeField("tfFile").setText(wav.getPath());
            }
        });
        action(VboardActions.ACTION_COMPOSE_SEND);
        waitFor("the imported audio file", new Callable() {
            public Object call() {
                return Boolean.valueOf(node(wav.getName()) != null);
            }
        });
        // An imported WAV message takes the file name as its subject.
        return node(wav.getName()).getMessageHeaders().getMessageId();
    }

    @Test
    public void exportsImportsAndShowsArchives() throws Exception {
        start(ALL_RIGHTS, "screen_name=Tester");
        action(VboardActions.ACTION_EXPORT);
        assertTrue(dialog().startsWith(board.getString("exported")));
        click(board.getString("close"));
        // Exports are written under board_dir/export with the name kept in lastExport.
        assertTrue(new File(tmp.getRoot(), "export/" + VTTestSupport.field(board, "lastExport")).isFile());

        action(VboardActions.ACTION_IMPORT);
        // Import offers the last export by default.
        assertEquals(VTTestSupport.field(board, "lastExport"), composeField("tfFile").getText());
        action(VboardActions.ACTION_COMPOSE_SEND);
        // The export held three messages, two top-level and one reply, so the top-level list
        // doubles.
        assertEquals("3 message(s) imported.", dialog());
        waitFor("the imported messages", new Callable() {
            public Object call() {
                return Boolean.valueOf("Second,First,Second,First".equals(topLevel()));
            }
        });
        click(board.getString("close"));

        importWav(StubDevice.MIC);
        // The imported WAV is the newest message and comes first.
        assertEquals(StubDevice.MIC.getName(), topLevel().split(",")[0]);

        select("Re: First");
        action(VboardActions.ACTION_DELETE);
        click(board.getString("delete"));
        // The host prints showDocument requests on standard output, so it is captured for a while.
        PrintStream out = System.out;
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            action(VboardActions.ACTION_SHOW_ARCHIVE);
            waitFor("the archive URL", new Callable() {
                public Object call() {
                    return Boolean.valueOf(printed.toString().contains("showDocument"));
                }
            });
        } finally {
            // Restored in finally so a failed wait does not leave the output captured.
            System.setOut(out);
        }
        // (?s) lets .* span lines. Without a match, replaceAll returns the whole output and the
        // next assertion fails.
        String url = printed.toString().replaceAll("(?s).*showDocument (\\S+) _blank.*", "$1");
        // The archive page is board_dir/archives/<rid>.html.
        assertEquals(new File(tmp.getRoot(), "archives/b1.html").toURI().toString(), url);
        // The delimiter \A makes next() read the whole page.
        Scanner page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A");
        // With the archive option on, a deleted message still shows in the archive.
        assertTrue(page.next().contains("Re: First"));
        page.close();
    }

    @Test
    public void mistakesGiveTheirMessage() throws Exception {
        // Messages may be at most 1 second long, so the 1600 ms recording below is refused.
        start(ALL_RIGHTS, "screen_name=Tester", "max_message_length=1");
        // Nothing is selected yet.
        action(VboardActions.ACTION_DELETE);
        assertEquals(board.getString("select_message"), dialog());
        click(board.getString("close"));

        // A subject of only a space counts as empty.
        compose(VboardActions.ACTION_NEW, " ");
        action(VboardActions.ACTION_COMPOSE_SEND);
        assertEquals(board.getString("empty_subject"), dialog());
        click(board.getString("close"));

        compose(VboardActions.ACTION_NEW, "Too long");
        record(1600);
        action(VboardActions.ACTION_COMPOSE_SEND);
        assertTrue(dialog().startsWith("The recording is longer than the maximum of 1 seconds"));
        assertNull(node("Too long"));
    }

    @Test
    public void authenticatesByNidAndShowsItsMessage() throws Exception {
        // m2 is the id of "Second" on the server, as the assertions below show.
        start(ALL_RIGHTS, "nid=m2");
        waitFor("the message of the nid", new Callable() {
            public Object call() {
                return Boolean.valueOf("Second text".equals(pane().getMessageText()));
            }
        });
        assertEquals("m2", pane().getSelectionModel().getSelectedMessageId());
    }

    /** Posts a new message with a recording of about ms milliseconds; its id. */
    String post(final String subject, long ms) throws Exception {
        compose(VboardActions.ACTION_NEW, subject);
        record(ms);
        action(VboardActions.ACTION_COMPOSE_SEND);
        waitFor("the new message", new Callable() {
            public Object call() {
                return Boolean.valueOf(node(subject) != null);
            }
        });
        awaitPlayed();
        return node(subject).getMessageHeaders().getMessageId();
    }

    /** Waits for the selected message to be played (the recorder records again once it has stopped). */
    void awaitPlayed() throws Exception {
        final AudioComponent player = pane().getPlayer();
        // The player must first play and then return to idle.
        for (int i = 0; i < 2; i++) {
            final int state = i == 0 ? AudioComponent.PLAYING : AudioComponent.IDLE;
            waitFor("the selected message played", new Callable() {
                public Object call() {
                    return Boolean.valueOf(player.getState() == state);
                }
            });
        }
    }

    @Test
    public void brokerSessionsOpenTheBoardAndTheBrokerCountsTheirMessages() throws Exception {
        StubDevice.useTone(8000, 40000);
        BrokerClient api = BrokerClientFactory.getInstance().getBrokerClient(WebApp.url(), "demo", "demosecret");
        String rid = api.createBoardResource("Course board", "questions of the week");
        // The server starts with no board of its own. The board comes from the broker resource.
        server = VTTestSupport.server(new Properties());
        open("nid=" + session(api, "Ann", rid, null));
        // Slots 2 and 3 are filled later. An array lets the callable read them.
        final String[] mids = {post("Question", 1200), post("Another", 2200), null, null};
        assertEquals("Ann", node("Question").getHeader("author"));
        // Closed before the board is opened again as Bob.
        host.close();
        open("nid=" + session(api, "Bob", rid, mids[0]));
        waitFor("the message of the session", new Callable() {
            public Object call() {
                return Boolean.valueOf(mids[0].equals(pane().getSelectionModel().getSelectedMessageId()));
            }
        });
        awaitPlayed();
        mids[2] = post("Answer", 3200); // at the top level, in a session on the question
        mids[3] = importWav(StubDevice.MIC); // a reply to the answer (selected)
        for (int i = 0; i < mids.length; i++)
            assertTrue(api.messageExists(rid, mids[i]));
        DataSet topLevel = new DataSet();
        topLevel.put("copy_type", DataConstants.COPY_TYPE_TOP_LEVEL);
        String copy = api.copyResource(rid, rid + "_top", topLevel);
        for (int i = 0; i < mids.length; i++)
            assertEquals(mids[i], i < 3, api.messageExists(copy, mids[i]));
        Hashtable counts = new Hashtable();
        Hashtable nb = api.getNbMessagePerUser(rid);
        Hashtable len = api.getAverageMessageLengthPerUser(rid);
        // Both statistics are keyed "0" and "1", one entry per user.
        for (int i = 0; i < 2; i++) {
            NbMessagePerUser n = (NbMessagePerUser) nb.get("" + i);
            Hashtable l = (Hashtable) len.get("" + i);
            counts.put(n.getUser().getScreenName(), n.getNumber());
            counts.put(((Hashtable) l.get("user")).get("screen_name") + " length", l.get("message_len"));
        }
        // Four messages by two users give 2.
        assertEquals(2f, api.getAverageNbMessagePerUser(rid), 0);
        assertEquals("2", counts.get("Ann"));
        assertEquals("2", counts.get("Bob"));
        // Whole-second lengths averaged as a float and compared as text; lengths 1 and 2 give
        // "1.5".
        assertEquals((length(mids[0]) + length(mids[1])) / 2f + "", counts.get("Ann length"));
        assertEquals((length(mids[2]) + length(mids[3])) / 2f + "", counts.get("Bob length"));
    }

    /** A broker session of this user on the board and message (or none) that may post, reply and import. */
    private String session(BrokerClient api, String screenName, String rid, String mid) throws Exception {
        User user = new User();
        user.setScreenName(screenName);
        Resource board = new Resource();
        board.setResourceId(rid);
        Message message = new Message();
        message.setMessageId(mid);
        Rights rights = new Rights();
        rights.setAdd("compose_message, reply_message, import_audio");
        return api.createSession(user, board, message, rights).getNid();
    }

    /** The length in seconds of a stored recording. */
    private int length(String mid) {
        // Whole seconds.
        return server.getStore().getMessage(mid).lengthInSeconds();
    }

    @Test
    public void rightsAndServerOptionsRuleTheBoard() throws Exception {
        options.setProperty("resource.b.options.message_headings", "author");
        options.setProperty("resource.b.options.disable_applet_params", "display_top_level_messages_in_chrono_order");
        // Only reply and forward are granted, so the requested delete button is left out. Expand
        // all is offered without any right.
        start("reply_message, forward_message", "screen_name=Tester", "main_button_bar=reply_button, delete_button",
                "message_headings=time", "display_top_level_messages_in_chrono_order=true");
        VboardContentPane pane = pane();
        // Building the button bar and the options popup fills the actions table.
        pane.getButtonBar();
        pane.getOptionsPopup();
        Hashtable actions = (Hashtable) VTTestSupport.field(pane, "actions"); // buttons and menu items offered
        assertTrue(actions.get(VboardActions.ACTION_REPLY) != null);
        assertNull(actions.get(VboardActions.ACTION_DELETE));
        assertNull(actions.get(VboardActions.ACTION_NEW));
        assertNull(actions.get(VboardActions.ACTION_IMPORT));
        assertTrue(actions.get(VboardActions.ACTION_EXPAND_ALL) != null);
        // the options message_headings and disable_applet_params win over the parameters
        assertEquals("Second,First", topLevel());
        assertEquals("Ann", pane.headings(node("First"), false));
    }

    @Test
    public void errorRepliesAreShown() throws Exception {
        start("forward_message", "screen_name=Tester");
        final Vector ids = new Vector();
        ids.addElement(node("First").getMessageHeaders().getMessageId());
        onEdt(new Runnable() {
            public void run() {
                // Called directly because the delete action is not offered. The server refuses it
                // without the right.
                board.sendDeleteMessageRequest(ids);
            }
        });
        assertEquals(board.getString("delete_failed") + " " + board.getString("forbidden"), dialog());
        click(board.getString("close"));
        // The refused delete leaves the message in the tree.
        assertTrue(node("First") != null);

        select("First");
        compose(VboardActions.ACTION_FORWARD, "Listen");
        onEdt(new Runnable() {
            public void run() {
                composeField("tfTo").setText("ann.at.home");
            }
        });
        action(VboardActions.ACTION_COMPOSE_SEND);
        // The rejected address follows the error text.
        assertEquals(board.getString("invalid_email") + " ann.at.home", dialog());
    }
}
