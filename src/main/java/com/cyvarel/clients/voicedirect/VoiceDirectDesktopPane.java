/*
 * Runs a live voice room over the board's event channel: each request is a Hashtable whose
 * KEY_ACTION names it, posted as CLIENT_VOICEDIRECT_EVENT, and processEvent dispatches the
 * server's tables by the same key. A rejected authentication opens a page whose typed values then
 * replace the applet's login, password and screen name through getParameter. initGUI builds the
 * room page and sends the join. Each members update decides who holds the floor: the speaker
 * records the microphone and a Streamer thread sends it in chunks, while listeners pass incoming
 * chunks through a resynchroniser into a pipe the audio manager plays. speaker, streamer,
 * resynchronizer and liveAudio are the state those paths share.
 */
package com.cyvarel.clients.voicedirect;

import com.hw.client.gui.aa.AAButton;
import com.hw.client.gui.aa.AALabel;
import com.hw.client.gui.aa.AATextArea;
import com.hw.client.gui.aa.AATextField;
import com.hw.client.util.Log;
import com.cyvarel.broker.common.DataSet;
import com.cyvarel.clients.VTContentPane;
import com.cyvarel.clients.VTDesktopPane;
import com.cyvarel.clients.VTUI;
import com.cyvarel.common.com.AudioHeaders;
import com.cyvarel.common.vboard.VboardEvent;
import com.cyvarel.common.voicedirect.Members;
import com.cyvarel.media.AudioFormat;
import com.cyvarel.media.AudioFormatFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Hashtable;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Desktop pane of the Voice Direct applet: a live voice room.
 */
public class VoiceDirectDesktopPane extends VTDesktopPane
        implements VoiceDirectConstants, VoiceDirectActions, ActionListener {

    /**
     * Keys of the Hashtables exchanged with the server in both directions.
     */
    public static final String KEY_ACTION = "action";
    public static final String KEY_ROOM = "room";
    public static final String KEY_TEXT = "text";
    public static final String KEY_FROM = "from";
    public static final String KEY_DATA = "data";
    public static final String KEY_MEMBERS = "members";
    public static final String KEY_STATUS_CODE = "status_code";

    /**
     * Values of KEY_ACTION; JOIN, LEAVE, RAISE_HAND, LOWER_HAND, CHAT and AUDIO are sent, MEMBERS,
     * CHAT, AUDIO and ERROR are handled on receipt.
     */
    public static final String JOIN = "join";
    public static final String LEAVE = "leave";
    public static final String RAISE_HAND = "raise_hand";
    public static final String LOWER_HAND = "lower_hand";
    public static final String CHAT = "chat";
    public static final String AUDIO = "audio";
    public static final String MEMBERS = "members";
    public static final String ERROR = "error";

    /**
     * Read once in the constructor; when it is null, initGUI joins the room named by rid.
     */
    private String room;

    /** the values typed in the authentication page, null until it is used */
    private DataSet typedUser;

    private JPanel authenticationPage;

    private JTextField tfLogin, tfScreenName;

    private JPasswordField tfPassword;

    private JLabel lblError;

    private RoomPage roomPage;

    private MemberListModel memberListModel = new MemberListModel();

    private JList memberList;

    private JTextArea chat;

    private JTextField input;

    private JButton btnSend, btnRaiseHand, btnLowerHand;

    private JLabel lblVoice, lblStatus;

    private JPopupMenu menu;

    /**
     * Speaker seen in the last members update, compared with each new one to detect a change of
     * floor.
     */
    private String speaker;

    /**
     * Built in initGUI from the session's audio headers, and used both to record and to rebuild
     * the header of a heard stream.
     */
    private AudioFormat liveFormat;

    /** the stream recorded while this member has the floor, sent by a thread */
    private Streamer streamer;

    /** the speaker's stream being played: the resynchroniser until it found a page, then the pipe */
    private OggSpeexResynchonizer resynchronizer;

    /**
     * Write end of the pipe being played; non-null only while a heard stream plays, which
     * processMembers reads as "playing".
     */
    private PipedOutputStream liveAudio;

    public VoiceDirectDesktopPane(JApplet applet) {
        super(applet);
        application = APPLICATION_VOICEDIRECT;
        setName("Cyvarel Voice Direct");
        // typedUser is still null here, so the room comes from the base class's parameters.
        room = getParameter(PARAM_ROOM, null);
    }

    /** The typed login, password and screen name win over the applet's. */
    public String getParameter(String name, String def) {
        // Only these three names are overridden, and only once submitAuthentication has created
        // typedUser, which always holds all three keys.
        if (typedUser != null && (name.equals(PARAM_LOGIN) || name.equals(PARAM_PASSWORD)
                || name.equals(PARAM_SCREEN_NAME)))
            return typedUser.getValue(name, def);
        return super.getParameter(name, def);
    }

    // ------------------------------------------------------------------ authentication page

    public void processAuthenticateResponse(DataSet ds) {
        super.processAuthenticateResponse(ds);
        // A missing status counts as "ok", so only the two listed codes reopen the page; the code
        // also serves as the string key of the message shown.
        String sc = ds.getValue("status_code", "ok");
        if (sc.equals("authentication_failed") || sc.equals("invalid_screen_name"))
            showAuthenticationPage(getString(sc));
    }

    /** Shows the page asking for login, password or screen name, with a message. */
    public void showAuthenticationPage(String message) {
        // The page is built once and reused; later calls only change the message, so the fields
        // keep what was typed.
        if (authenticationPage == null) {
            authenticationPage = new JPanel(new BorderLayout());
            authenticationPage.setName(AUTHENTICATION_CNAME);
            authenticationPage.setBackground(VTUI.getBackground1());
            JPanel fields = new JPanel(new GridLayout(3, 2, 4, 4));
            fields.setOpaque(false);
            // Login and screen name are prefilled from getParameter when the page is first built;
            // the password field starts empty.
            tfLogin = field(fields, LOGIN_CNAME, new AATextField(getParameter(PARAM_LOGIN, ""), 16));
            tfPassword = (JPasswordField) field(fields, PASSWORD_CNAME, new JPasswordField(16));
            tfScreenName = field(fields, SCREEN_NAME_CNAME, new AATextField(getParameter(PARAM_SCREEN_NAME, ""), 16));
            lblError = new AALabel(" ");
            lblError.setName(ERROR_MESSAGE_CNAME);
            JButton submit = button(SUBMIT1_CNAME, "sign_in", SUBMIT1_CNAME);
            JPanel south = new JPanel(new FlowLayout(FlowLayout.LEFT));
            south.setOpaque(false);
            south.add(submit);
            authenticationPage.add(lblError, BorderLayout.NORTH);
            authenticationPage.add(fields, BorderLayout.CENTER);
            authenticationPage.add(south, BorderLayout.SOUTH);
            // Pressing Enter in the last field sends the same command as the sign-in button.
            tfScreenName.addActionListener(this);
            tfScreenName.setActionCommand(SUBMIT1_CNAME);
        }
        lblError.setText(message);
        setText(null);
        setContentPane(authenticationPage);
        revalidate();
        repaint();
    }

    /**
     * Adds a label then the field, so GridLayout(3, 2) puts each label and its field on one row.
     */
    private JTextField field(JPanel fields, String cname, JTextField tf) {
        fields.add(new AALabel(getString(cname)));
        tf.setName(cname);
        fields.add(tf);
        return tf;
    }

    private JButton button(String cname, String textKey, String action) {
        JButton btn = new AAButton(getString(textKey));
        VTUI.setDefaultAttributes(btn);
        btn.setBorderPainted(true);
        btn.setName(cname);
        btn.setActionCommand(action);
        btn.addActionListener(this);
        return btn;
    }

    /** Authenticates again with what the page holds. */
    private void submitAuthentication() {
        // A fresh DataSet on each submit; login and screen name are trimmed, the password is kept
        // exactly as typed. authenticate() then reads these values back through getParameter.
        typedUser = new DataSet();
        typedUser.put(PARAM_LOGIN, tfLogin.getText().trim());
        typedUser.put(PARAM_PASSWORD, new String(tfPassword.getPassword()));
        typedUser.put(PARAM_SCREEN_NAME, tfScreenName.getText().trim());
        lblError.setText(" ");
        authenticate();
    }

    // ------------------------------------------------------------------ room page

    /** Builds the room page and joins the room. */
    protected void initGUI() {
        // Without a session audio format, the headers of AudioHeaders(null) supply the file
        // format, encoding, channels and sample rate.
        AudioHeaders h = getAudioFormat() != null ? getAudioFormat() : new AudioHeaders(null);
        liveFormat = AudioFormatFactory.getAudioFormat(h.getFileFormat(), h.getEncoding(), h.getChannels(),
                h.getSampleRate(), -1);
        roomPage = new RoomPage();
        setContentPane(roomPage);
        setText(null);
        roomPage.setToolTitle(getName());
        roomPage.setLogoImagePath("/images/common/logo.png");
        roomPage.layoutRoom();
        revalidate();
        // The join is sent only after the page is laid out, because processEvent writes to chat,
        // buttons and labels without null checks and the room's replies need them built.
        Hashtable join = action(JOIN);
        join.put(KEY_ROOM, room != null ? room : rid);
        sendVoiceDirectEvent(join);
    }

    /** The content pane of the room: members, chat, hand buttons, voice and status. */
    private class RoomPage extends VTContentPane {

        RoomPage() {
            super(VoiceDirectDesktopPane.this);
        }

        /**
         * Lets the outer class lay the page out after the title and logo path are set.
         */
        void layoutRoom() {
            layoutComponents();
        }

        protected JComponent createCenterPane() {
            JPanel pnl = new JPanel(new BorderLayout(6, 6));
            pnl.setName(VOICEDIRECT_CNAME);

            // The list shows memberListModel, which processMembers refreshes on every members
            // update.
            memberList = new JList(memberListModel);
            memberList.setName(LIST_CNAME);
            memberList.setCellRenderer(new MemberRenderer());
            memberList.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    // A popup trigger or any button other than the first opens the floor menu
                    // through actionPerformed, just as a menu command would.
                    if (e.isPopupTrigger() || e.getButton() != MouseEvent.BUTTON1)
                        actionPerformed(new ActionEvent(memberList, 0, ACTION_SHOW_MENU));
                }
            });
            JScrollPane members = new JScrollPane(memberList);
            members.setName(MEMBERS_CNAME);
            members.setPreferredSize(new Dimension(150, 150));
            pnl.add(members, BorderLayout.WEST);

            chat = new AATextArea();
            chat.setName(CHAT_CNAME);
            chat.setEditable(false);
            chat.setLineWrap(true);
            input = new AATextField("", 20);
            input.setName(INPUT_CNAME);
            input.setActionCommand(SEND_CNAME);
            input.addActionListener(VoiceDirectDesktopPane.this);
            // The send button carries the same command as Enter in the input field, so both go
            // through sendChat.
            btnSend = button(SEND_CNAME, SEND_CNAME, SEND_CNAME);
            JPanel line = new JPanel(new BorderLayout(4, 4));
            line.setOpaque(false);
            line.add(input, BorderLayout.CENTER);
            line.add(btnSend, BorderLayout.EAST);
            JPanel center = new JPanel(new BorderLayout(4, 4));
            center.setOpaque(false);
            center.add(new JScrollPane(chat), BorderLayout.CENTER);
            center.add(line, BorderLayout.SOUTH);
            pnl.add(center, BorderLayout.CENTER);

            btnRaiseHand = button(RAISE_HAND_CNAME, RAISE_HAND_CNAME, ACTION_RAISE_HAND);
            btnLowerHand = button(LOWER_HAND_CNAME, LOWER_HAND_CNAME, ACTION_LOWER_HAND);
            // Stays disabled until a members update shows this member as requester or speaker.
            btnLowerHand.setEnabled(false);
            lblVoice = new AALabel(getString("nobody_speaks"));
            lblVoice.setName(VOICE_CNAME);
            lblStatus = new AALabel(" ");
            lblStatus.setName(STATUS_CNAME);
            JPanel south = new JPanel(new FlowLayout(FlowLayout.LEFT));
            south.setOpaque(false);
            south.add(btnRaiseHand);
            south.add(btnLowerHand);
            south.add(lblVoice);
            south.add(lblStatus);
            pnl.add(south, BorderLayout.SOUTH);
            return pnl;
        }
    }

    /** Shows the speaker and the requesters apart from the participants. */
    private class MemberRenderer extends DefaultListCellRenderer {
        public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
            MemberListItem item = (MemberListItem) value;
            String text = item.getName();
            // The speaker mark wins over the raised hand; a speaking member named ann shows as
            // "ann (" plus the localized speaking word plus ")".
            if (item.isSpeaker())
                text += " (" + getString("speaking") + ")";
            else if (item.isRequester())
                text += " (" + getString("hand_raised") + ")";
            // The decorated text, not the item, goes to the default renderer, so the list shows
            // the text.
            return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
        }
    }

    // ------------------------------------------------------------------ actions

    public void actionPerformed(ActionEvent e) {
        String ac = e.getActionCommand();
        // One listener serves the sign-in page, the room buttons, the menu and both Enter keys,
        // dispatching on the command string.
        if (ac.equals(SUBMIT1_CNAME)) {
            submitAuthentication();
        } else if (ac.equals(SEND_CNAME)) {
            // The field is cleared even when sendChat drops blank text.
            sendChat(input.getText());
            input.setText("");
        } else if (ac.equals(ACTION_RAISE_HAND)) {
            raiseHand();
        } else if (ac.equals(ACTION_LOWER_HAND)) {
            lowerHand();
        } else if (ac.equals(ACTION_SHOW_MENU)) {
            // The menu opens at the left edge of the list, halfway down, whatever row was clicked.
            getMenu().show(memberList, 0, memberList.getHeight() / 2);
        }
    }

    private JPopupMenu getMenu() {
        if (menu == null) {
            menu = new JPopupMenu();
            menu.add(menuItem(RAISE_HAND_CNAME, ACTION_RAISE_HAND));
            menu.add(menuItem(LOWER_HAND_CNAME, ACTION_LOWER_HAND));
        }
        return menu;
    }

    private JMenuItem menuItem(String textKey, String action) {
        JMenuItem item = new JMenuItem(getString(textKey));
        item.setActionCommand(action);
        item.addActionListener(this);
        return item;
    }

    /** Asks for the floor. */
    public void raiseHand() {
        sendVoiceDirectEvent(action(RAISE_HAND));
    }

    /** Gives the floor back, or withdraws the request; a speaker stops the microphone first. */
    public void lowerHand() {
        // A speaker's lower hand is deferred: the flag tells the Streamer to send LOWER_HAND after
        // its read loop ends, so it follows the last chunk that thread sent.
        if (streamer != null) {
            streamer.lowerHandAfterEnd = true;
            stopSpeaking();
        } else {
            sendVoiceDirectEvent(action(LOWER_HAND));
        }
    }

    public void sendChat(String text) {
        // Null or blank text sends nothing; other text is sent trimmed.
        if (text == null || text.trim().length() == 0)
            return;
        Hashtable h = action(CHAT);
        h.put(KEY_TEXT, text.trim());
        sendVoiceDirectEvent(h);
    }

    public void sendVoiceDirectEvent(Hashtable h) {
        postEvent(new VboardEvent(VboardEvent.CLIENT_VOICEDIRECT_EVENT, h));
    }

    private static Hashtable action(String action) {
        Hashtable h = new Hashtable();
        h.put(KEY_ACTION, action);
        return h;
    }

    /** The screen name the server knows this member by. */
    public String getScreenName() {
        // The screen name from the server's session wins; without it the typed or applet screen
        // name is used, then the login, then "".
        DataSet user = getSessionInfo() != null ? getSessionInfo().getSet("user") : null;
        String name = user != null ? user.getValue("screen_name") : null;
        return name != null ? name : getParameter(PARAM_SCREEN_NAME, getParameter(PARAM_LOGIN, ""));
    }

    // ------------------------------------------------------------------ server events

    protected void processEvent(VboardEvent evt) {
        // Only voice-direct events are handled here; every other type goes to the base class.
        if (evt.getType() != VboardEvent.SERVER_VOICEDIRECT_EVENT) {
            super.processEvent(evt);
            return;
        }
        // Argument 1 is the server's table, whose action selects the branch below.
        Hashtable h = (Hashtable) evt.arg(1);
        String action = (String) h.get(KEY_ACTION);
        if (MEMBERS.equals(action)) {
            processMembers(new Members(h.get(KEY_MEMBERS)));
        } else if (CHAT.equals(action)) {
            chat.append(h.get(KEY_FROM) + ": " + h.get(KEY_TEXT) + "\n");
        } else if (AUDIO.equals(action)) {
            processAudio((byte[]) h.get(KEY_DATA));
        } else if (ERROR.equals(action)) {
            String sc = (String) h.get(KEY_STATUS_CODE);
            // An invalid screen name sends the member back to the sign-in page; any other code is
            // shown, translated by getString, in the status label.
            if (sc.equals("invalid_screen_name"))
                showAuthenticationPage(getString(sc));
            else
                lblStatus.setText(getString(sc));
        } else {
            Log.warn("VoiceDirectDesktopPane.processEvent: unknown action " + action);
        }
    }

    /**
     * Follows the floor; a member given the floor while it hears the speaker
     * speaks once that stream was played to its end.
     */
    protected void processMembers(Members members) {
        // List and buttons are refreshed on every update, even when the speaker has not changed.
        memberListModel.update(members);
        String me = getScreenName();
        boolean requester = members.getRequesters().contains(me);
        String newSpeaker = members.getSpeaker();
        // A requester or the speaker gets only "lower hand", anyone else only "raise hand"; with
        // no speaker, me.equals(null) is false.
        btnRaiseHand.setEnabled(!requester && !me.equals(newSpeaker));
        btnLowerHand.setEnabled(requester || me.equals(newSpeaker));
        if (newSpeaker == null)
            lblVoice.setText(getString("nobody_speaks"));
        else if (newSpeaker.equals(me))
            lblVoice.setText(getString("you_speak"));
        else
            lblVoice.setText(getString("x_speaks", newSpeaker, null, null));
        // Null-safe comparison: the audio below is touched only when the floor changes hands.
        if (newSpeaker == null ? speaker == null : newSpeaker.equals(speaker))
            return;
        speaker = newSpeaker;
        // Read before stopListening clears liveAudio: a member given the floor while still hearing
        // the previous speaker waits for playStopped instead of recording at once.
        boolean playing = liveAudio != null;
        stopListening();
        // A member who lost the floor stops recording; its Streamer is cleared.
        if (streamer != null && !me.equals(speaker))
            stopSpeaking();
        if (me.equals(speaker)) {
            // When a stream was playing, playStopped starts the recording once playback ends.
            if (!playing)
                startSpeaking();
        } else if (speaker != null) {
            startListening();
        }
    }

    /** The stream heard before this member got the floor was played to its end: it speaks now. */
    public void playStopped(long pos) {
        // Starts only if this member still holds the floor and no Streamer exists, so a second
        // call does not start a second recording thread.
        if (getScreenName().equals(speaker) && streamer == null)
            startSpeaking();
    }

    // ------------------------------------------------------------------ live audio

    /** Records the microphone and streams it to the room. */
    private void startSpeaking() {
        if (audioManager == null)
            return;
        // Playback is stopped before recording starts.
        audioManager.stopPlay();
        audioManager.startRecord(liveFormat);
        InputStream in = audioManager.getRecordedInputStream();
        // Without a recorded stream no Streamer is made, so a later lowerHand sends LOWER_HAND at
        // once.
        if (in == null)
            return;
        streamer = new Streamer(in);
        streamer.start();
    }

    private void stopSpeaking() {
        // Clearing the field first makes lowerHand and processMembers treat this member as not
        // speaking; the thread itself keeps running until its read loop ends.
        streamer = null;
        if (audioManager != null)
            audioManager.stopRecord();
    }

    /** Sends the recorded stream as it comes, then the pending lower hand. */
    private class Streamer extends Thread {
        private final InputStream in;
        volatile boolean lowerHandAfterEnd;

        Streamer(InputStream in) {
            super("VoiceDirect-streamer");
            setDaemon(true);
            this.in = in;
        }

        public void run() {
            // Each read of n bytes is copied into a fresh n-byte array because the 1024-byte
            // buffer is reused at once; a read of 300 bytes sends a 300-byte chunk.
            byte[] b = new byte[1024];
            try {
                int n;
                while ((n = in.read(b)) >= 0) {
                    // Empty reads are skipped; a negative count ends the loop.
                    if (n == 0)
                        continue;
                    byte[] chunk = new byte[n];
                    System.arraycopy(b, 0, chunk, 0, n);
                    Hashtable h = action(AUDIO);
                    h.put(KEY_DATA, chunk);
                    sendVoiceDirectEvent(h);
                }
            } catch (IOException e) {
                Log.error("VoiceDirectDesktopPane: reading the microphone", e);
            }
            // Checked after the loop, so the deferred lower hand is sent even when an IOException
            // ended the reading.
            if (lowerHandAfterEnd)
                sendVoiceDirectEvent(action(LOWER_HAND));
        }
    }

    /** Waits for the speaker's stream. */
    private void startListening() {
        // Incoming chunks go to the new resynchroniser until it reports a page; liveAudio stays
        // null meanwhile.
        resynchronizer = new OggSpeexResynchonizer();
        liveAudio = null;
    }

    /** Ends the stream being played; the player stops at its end. */
    private void stopListening() {
        // With both cleared, processAudio drops chunks until startListening runs again.
        resynchronizer = null;
        if (liveAudio != null) {
            try {
                liveAudio.close();
            } catch (IOException e) {
                Log.warn("VoiceDirectDesktopPane: closing the live audio", e);
            }
            liveAudio = null;
        }
    }

    /** Plays the speaker's stream once the resynchroniser found a page in it. */
    protected void processAudio(byte[] data) {
        try {
            // Three states: playing writes straight into the pipe, waiting feeds the
            // resynchroniser until append returns true, and otherwise the chunk is dropped.
            if (liveAudio != null) {
                liveAudio.write(data);
            } else if (resynchronizer != null && resynchronizer.append(data, 0, data.length)) {
                // The pipe buffers 1 << 20 = 1,048,576 bytes; writes block once the player is that
                // far behind.
                PipedInputStream in = new PipedInputStream(1 << 20);
                liveAudio = new PipedOutputStream(in);
                // The rebuilt header enters the pipe before any later chunk, so the player gets a
                // header for a stream joined part way through.
                liveAudio.write(resynchronizer.rebuildHeader(liveFormat));
                // From here on each chunk is written straight to the pipe.
                resynchronizer = null;
                if (audioManager != null) {
                    audioManager.stopPlay();
                    audioManager.setPlayInputStream(in, liveFormat);
                    audioManager.startPlay(0);
                }
            }
        } catch (IOException e) {
            Log.warn("VoiceDirectDesktopPane: live audio dropped", e);
            // Later chunks are no longer written to the failed pipe; they reach the resynchroniser
            // only if it is still set.
            liveAudio = null;
        }
    }

    // ------------------------------------------------------------------ end

    /** Leaves the room and closes audio and channel. */
    public void close() {
        // Audio is stopped before leaving; LEAVE is sent only when the room page exists, that is
        // when initGUI sent the join.
        stopListening();
        stopSpeaking();
        if (roomPage != null)
            sendVoiceDirectEvent(action(LEAVE));
        super.close();
    }
}
