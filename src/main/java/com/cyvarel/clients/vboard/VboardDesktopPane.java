/*
 * Controller of the Voice Board. It turns button, menu and dialog commands into VboardEvent
 * requests, and turns the server's events back into changes of the VboardContentPane and the
 * ComposeFrame. Requests that change messages end with a refresh. selectAfterList carries the id
 * to select into the next message-list response, which rebuilds the tree while keeping the
 * expansion and the selection. filteredNames and filterUser narrow which messages are listed, read
 * records the messages opened this session for the new flags, and shown is the node whose text and
 * audio are on display. initGUI must run before the action and event handlers, since they use
 * contentPane.
 */
package com.cyvarel.clients.vboard;

import com.hw.client.util.Log;
import com.cyvarel.broker.common.DataSet;
import com.cyvarel.clients.AppletParams;
import com.cyvarel.clients.CnameConstants;
import com.cyvarel.clients.VTDesktopPane;
import com.cyvarel.clients.audio.AudioManager;
import com.cyvarel.clients.gui.DialogFrame;
import com.cyvarel.clients.vboard.tree.VBTreeNode;
import com.cyvarel.common.com.AudioHeaders;
import com.cyvarel.common.vboard.VboardEvent;
import com.cyvarel.media.AudioFormat;
import com.cyvarel.media.AudioFormatFactory;
import com.cyvarel.media.MediaException;
import com.cyvarel.tools.ClientUtil;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JApplet;

/**
 * Desktop pane of the Voice Board: a threaded board of voice messages, shown
 * in a {@link VboardContentPane} once authenticated.
 */
public class VboardDesktopPane extends VTDesktopPane implements VboardActions, CnameConstants, ActionListener {

    /** reorder: move the selected message up or down among its siblings */
    public static final String ACTION_MOVE_UP = "ACTION_MOVE_UP";

    public static final String ACTION_MOVE_DOWN = "ACTION_MOVE_DOWN";

    /** set whether deleted messages go to the archives */
    public static final String ACTION_SET_ARCHIVING = "ACTION_SET_ARCHIVING";

    private static final String AC_DELETE = "AC_DELETE";

    /**
     * Dialog command prefix; the chosen author's name follows it.
     */
    private static final String AC_FILTER = "AC_FILTER:";

    private static final String AC_FILTER_ALL = "AC_FILTER_ALL";

    /** the texts of the board (vboard.properties) */
    public static final String VBOARD_BUNDLE = "vboard";

    private VboardContentPane contentPane;

    private ComposeFrame composeFrame;

    /**
     * Loaded on first use by getString, in the language given by the applet parameter.
     */
    private ResourceBundle boardBundle;

    /** authors whose messages are not shown */
    private Vector filteredNames = new Vector();

    /** only the messages of this author are shown, if not null */
    private String filterUser;

    /** ids of the messages opened in this session */
    private Hashtable read = new Hashtable();

    /** message to select when the next list arrives */
    private String selectAfterList;

    /** the message being shown and the ids asked to delete */
    private VBTreeNode shown;

    /**
     * Ids copied when the delete dialog opens and sent when the deletion is confirmed.
     */
    private Vector toDelete;

    /**
     * File name from the last successful export, offered as the default name of the next import.
     */
    private String lastExport;

    public VboardDesktopPane(JApplet applet) {
        super(applet);
        application = APPLICATION_BOARD;
        setName("Cyvarel Voice Board");
    }

    protected void initGUI() {
        // A filtered-names value in the rights' parameters set wins over the applet parameter,
        // which defaults to empty.
        DataSet p = rights != null ? rights.getSet("parameters") : null;
        String names = p != null ? p.getValue(AppletParams.PARAM_FILTERED_NAMES) : null;
        if (names == null)
            names = getParameter(AppletParams.PARAM_FILTERED_NAMES, "");
        // Split on commas and semicolons, then trimmed, so "a, b" matches the author "b".
        filteredNames = ClientUtil.tokenize(names, ",;");
        for (int i = 0; i < filteredNames.size(); i++)
            filteredNames.setElementAt(((String) filteredNames.elementAt(i)).trim(), i);
        String user = getOptionOrParameter(PARAM_FILTER_SCREEN_NAME, PARAM_FILTER_SCREEN_NAME);
        // An empty filter option means all authors.
        filterUser = user.length() > 0 ? user : null;
        contentPane = new VboardContentPane(this);
        setContentPane(contentPane);
        setText(null);
        contentPane.open();
        revalidate();
        // mid, or else nid, is selected when the first list arrives.
        selectAfterList = mid != null ? mid : nid;
        // First list request; the tree stays empty until its response arrives.
        refresh();
    }

    public AudioManager getAudioManager() {
        return audioManager;
    }

    // ------------------------------------------------------------------ texts and options

    /** The text of the board, or else of the VT clients. */
    public String getString(String key) {
        try {
            // A missing key falls back to the shared client texts. A bundle that cannot be found
            // also throws MissingResourceException, so it falls back too, and loading is tried
            // again on the next call.
            if (boardBundle == null)
                boardBundle = ResourceBundle.getBundle(VBOARD_BUNDLE,
                        new Locale(getParameter(PARAM_LANGUAGE, DEFAULT_LANGUAGE)));
            return boardBundle.getString(key);
        } catch (MissingResourceException e) {
            return super.getString(key);
        }
    }

    Color getContentPaneColor(String name, Color def) {
        return ClientUtil.getColor(getOptionOrParameter(name, name), def);
    }

    private boolean isChrono() {
        // Only "true", in any letter case, means chronological order. The value goes with the list
        // and expand-all requests.
        return "true".equalsIgnoreCase(getOptionOrParameter(KEY_CHRONO_ORDER, PARAM_DISPLAY_TOP_MESSAGE_CHRONO));
    }

    String formatTime(String millis) {
        try {
            // millis is epoch milliseconds as a decimal string; a value that does not parse is
            // shown unchanged.
            return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                    .format(new Date(Long.parseLong(millis)));
        } catch (NumberFormatException e) {
            return millis;
        }
    }

    boolean isNew(VBTreeNode n) {
        // A message is new unless it was opened this session; the root has no headers and is never
        // new.
        return n.getMessageHeaders() != null && read.get(n.getMessageHeaders().getMessageId()) == null;
    }

    boolean hasNewChildren(VBTreeNode n) {
        // A new descendant at any depth counts; the node itself is skipped.
        for (Enumeration e = n.depthFirstEnumeration(); e.hasMoreElements();) {
            VBTreeNode c = (VBTreeNode) e.nextElement();
            if (c != n && isNew(c))
                return true;
        }
        return false;
    }

    // ------------------------------------------------------------------ actions

    public void actionPerformed(ActionEvent e) {
        doAction(e.getActionCommand());
    }

    /** Does what a button, a menu item or the compose frame asks. */
    public void doAction(String ac) {
        Log.debug("VboardDesktopPane.doAction: " + ac);
        VBTreeNode selected = contentPane.getSelectionModel().getSelectedTreeItem();
        if (ac.equals(ACTION_NEW)) {
            compose(ComposeFrame.NEW, null, null);
        } else if (ac.equals(ACTION_REPLY) || ac.equals(ACTION_EDIT) || ac.equals(ACTION_FORWARD)) {
            // Reply, edit and forward need a selection. Edit starts from the text already shown in
            // the message pane.
            if (selected == null)
                showMessage(getString("select_message"));
            else if (ac.equals(ACTION_REPLY))
                compose(ComposeFrame.REPLY, selected, null);
            else if (ac.equals(ACTION_EDIT))
                compose(ComposeFrame.EDIT, selected, contentPane.getMessageText());
            else
                compose(ComposeFrame.FORWARD, selected, null);
        } else if (ac.equals(ACTION_DELETE)) {
            String[] ids = contentPane.getSelectionModel().getSelectedMessageIds();
            if (ids == null || ids.length == 0) {
                showMessage(getString("select_message"));
                return;
            }
            // The ids are copied now, since the selection can change before the dialog is
            // answered.
            toDelete = new Vector();
            for (int i = 0; i < ids.length; i++)
                toDelete.addElement(ids[i]);
            // The count fills the confirmation text; the delete button comes back through
            // dlgButtonPressed as AC_DELETE.
            getDialog().open(getName(), getString("confirm_delete", String.valueOf(ids.length), null, null),
                    new String[] {getString("delete"), getString("cancel")},
                    new String[] {AC_DELETE, DialogFrame.AC_CLOSE}, this);
        } else if (ac.equals(ACTION_COMPOSE_SEND) || ac.equals(ACTION_PUBLISH)) {
            // Publish (podcast boards) and send both go through ComposeFrame.send, which picks the
            // request by its mode.
            composeFrame.send();
        } else if (ac.equals(ACTION_COMPOSE_CANCEL)) {
            composeFrame.cancel();
        } else if (ac.equals(ACTION_MOVE_UP) || ac.equals(ACTION_MOVE_DOWN)) {
            if (selected == null) {
                showMessage(getString("select_message"));
                return;
            }
            // Target index among the siblings. For example, the third child (index 2) moving up
            // goes to index 1; a move past either end sends nothing.
            int i = selected.getParent().getIndex(selected) + (ac.equals(ACTION_MOVE_UP) ? -1 : 1);
            if (i >= 0 && i < selected.getParent().getChildCount())
                sendReorderMessagesRequest(selected.getMessageHeaders().getMessageId(), i);
        } else if (ac.equals(ACTION_SHOW_ARCHIVE)) {
            sendViewArchives();
        } else if (ac.equals(ACTION_SET_ARCHIVING)) {
            // The menu item has already toggled, so its current state is the new setting.
            sendSetArchiving(contentPane.isArchiving());
        } else if (ac.equals(ACTION_HELP)) {
            showDocument(getParameter(PARAM_HELP_PAGE_URL, null), "_blank");
        } else if (ac.equals(ACTION_IMPORT)) {
            showImportDialog();
        } else if (ac.equals(ACTION_EXPORT)) {
            showExportDialog();
        } else if (ac.equals(ACTION_EXPAND_ALL) || ac.equals(ACTION_REFRESH)) {
            // Refresh shares this path; it asks for the list again, keeping the expansion as it is
            // now.
            sendExpandAllRequest(ac.equals(ACTION_REFRESH));
        } else if (ac.equals(ACTION_COLLAPSE_ALL)) {
            collapseAll();
        } else if (ac.equals(ACTION_FILTER)) {
            retrieveMessageListByUserRequest();
        }
    }

    private void compose(int mode, VBTreeNode message, String text) {
        if (composeFrame == null) {
            // Created on first use and reused afterwards; open resets its fields each time.
            composeFrame = new ComposeFrame(this, audioManager);
            setFrame(composeFrame, LAYER_1.intValue());
        }
        composeFrame.open(mode, message, text);
    }

    public void dlgButtonPressed(DialogFrame dialog, String ac) {
        // The dialog is closed for every button, including cancel.
        dialog.close();
        if (ac.equals(AC_DELETE)) {
            sendDeleteMessageRequest(toDelete);
        } else if (ac.equals(AC_FILTER_ALL)) {
            // All users clears the author filter before asking for the full list.
            filterUser = null;
            refresh();
        } else if (ac.startsWith(AC_FILTER)) {
            // The author's name follows the prefix; the by-user response then sets filterUser.
            sendMessageListByUserRequest(ac.substring(AC_FILTER.length()));
        }
    }

    /** Asks for the list again (only the filtered author's messages, if any). */
    public void refresh() {
        if (filterUser != null)
            sendMessageListByUserRequest(filterUser);
        else
            sendMessageListRequest(null);
    }

    public void showImportDialog() {
        // Import opens the compose frame with the selected message as parent and the last export
        // name as the proposed file name.
        compose(ComposeFrame.IMPORT, contentPane.getSelectionModel().getSelectedTreeItem(), lastExport);
    }

    public void showExportDialog() {
        setText(getString("exporting"));
        // The status text stays until an export response clears it.
        postEvent(new VboardEvent(VboardEvent.CLIENT_EXPORT_REQUEST));
    }

    /** refresh: the list again, expanded as now; else the whole tree expanded. */
    public void sendExpandAllRequest(boolean refresh) {
        if (refresh)
            refresh();
        else
            postEvent(new VboardEvent(VboardEvent.CLIENT_EXPAND_ALL, String.valueOf(isChrono())));
    }

    public void collapseAll() {
        contentPane.collapseAll();
    }

    /** Asks for the authors, to choose the one whose messages are shown. */
    public void retrieveMessageListByUserRequest() {
        postEvent(new VboardEvent(VboardEvent.CLIENT_USER_LIST_REQUEST));
    }

    /**
     * Imports a WAV file of this computer as a message, or another name as an
     * export of the server; false if the file could not be read.
     */
    boolean importFile(String parentId, String name) {
        File f = new File(name);
        // Anything that is not an existing local .wav file is taken as the name of a server export
        // and left to the server.
        if (!name.toLowerCase().endsWith(".wav") || !f.isFile()) {
            postEvent(new VboardEvent(VboardEvent.CLIENT_IMPORT_REQUEST, name));
            return true;
        }
        try {
            // The whole file is read into memory. For a ByteArrayInputStream, available then gives
            // exactly the bytes that getAudioFormat left unread, which are taken as the sample
            // data.
            InputStream is = new ByteArrayInputStream(ClientUtil.bytesOfFile(f));
            AudioFormat wav = AudioFormatFactory.getAudioFormat("wav", is);
            byte[] data = new byte[is.available()];
            is.read(data);
            // The audio headers carry the WAV's encoding, rate, sample size and channels as
            // strings for the start of the upload.
            DataSet ds = new AudioHeaders(null).toDataSet();
            ds.put(AudioHeaders.KEY_ENCODING, String.valueOf(wav.getEncoding()));
            ds.put(AudioHeaders.KEY_SAMPLE_RATE, String.valueOf(wav.getSampleRate()));
            ds.put(AudioHeaders.KEY_SAMPLE_SIZE, String.valueOf(wav.getSampleSize()));
            ds.put(AudioHeaders.KEY_CHANNELS, String.valueOf(wav.getChannels()));
            sendStartAudio(new AudioHeaders(ds));
            // The data goes out in chunks of 8192 bytes, with a shorter last chunk; for example,
            // 20000 bytes go as 8192, 8192 and 3616.
            for (int i = 0; i < data.length; i += 8192) {
                byte[] chunk = new byte[Math.min(8192, data.length - i)];
                System.arraycopy(data, i, chunk, 0, chunk.length);
                sendAudioChunk(chunk);
            }
            sendStopAudio(0);
            // After the audio, the server is asked to make it a message under parentId, named
            // after the file.
            postEvent(new VboardEvent(VboardEvent.CLIENT_IMPORT_MESSAGE_REQUEST, parentId, f.getName()));
            return true;
        } catch (IOException e) {
            // Both kinds of failure are logged and shown; returning false keeps the compose frame
            // open.
            return importFailed(name, e);
        } catch (MediaException e) {
            return importFailed(name, e);
        }
    }

    private boolean importFailed(String name, Exception e) {
        Log.warn("VboardDesktopPane.importFile: " + name + ": " + e);
        showMessage(getString("import_failed") + " " + e.getMessage());
        return false;
    }

    /** Shows the message of the node (null: none): its text is asked for, its audio played. */
    void messageSelected(VBTreeNode node) {
        // Selecting the shown node again does nothing. processMessageListResponse clears shown, so
        // a rebuilt tree reloads its message.
        if (node == shown)
            return;
        shown = node;
        if (node == null) {
            contentPane.showMessage(null, null, null);
            return;
        }
        String id = node.getMessageHeaders().getMessageId();
        URL audio = null;
        try {
            // Built from the code base and the context path, with the message id as the mid query
            // parameter.
            audio = new URL(applet.getCodeBase(), context_path + "/audio?mid=" + id);
        } catch (MalformedURLException e) {
            Log.error("VboardDesktopPane: no audio URL for " + id, e);
        }
        // The text is null for now, meaning it is being loaded. A length header of "0" means no
        // audio, so the player stops.
        contentPane.showMessage(node, null, "0".equals(node.getHeader(VALUE_LENGTH)) ? null : audio);
        // Marked as read and redrawn so its new flag disappears; the text arrives later with
        // SERVER_MESSAGE_TEXT_RESPONSE.
        read.put(id, id);
        contentPane.nodeChanged(node);
        sendMessageTextRequest(id);
    }

    private void showDocument(String url, String target) {
        if (url == null)
            return;
        try {
            // A relative URL resolves against the applet's code base, and an empty or null target
            // becomes _blank.
            applet.getAppletContext().showDocument(new URL(applet.getCodeBase(), url),
                    target != null && target.length() > 0 ? target : "_blank");
        } catch (MalformedURLException e) {
            Log.warn("VboardDesktopPane: invalid URL " + url);
        }
    }

    // ------------------------------------------------------------------ requests

    public void sendMessageListRequest(String parentId) {
        postEvent(new VboardEvent(VboardEvent.CLIENT_MESSAGE_LIST_REQUEST, parentId, String.valueOf(isChrono())));
    }

    public void sendMessageListByUserRequest(String user) {
        postEvent(new VboardEvent(VboardEvent.CLIENT_MESSAGE_LIST_BY_USER_REQUEST, user,
                String.valueOf(isChrono())));
    }

    public void sendMessageTextRequest(String messageId) {
        postEvent(new VboardEvent(VboardEvent.CLIENT_MESSAGE_TEXT_REQUEST, messageId));
    }

    public void sendPostMessageRequest(String parentId, String to, String cc, String subject) {
        postEvent(new VboardEvent(VboardEvent.CLIENT_POST_MESSAGE_REQUEST, parentId, to, cc, subject));
    }

    public void sendEditMessageRequest(String messageId, String subject, String text) {
        postEvent(new VboardEvent(VboardEvent.CLIENT_EDIT_MESSAGE_REQUEST, messageId, subject, text));
    }

    public void sendForwardMessageRequest(String messageId, String subject, String fileName, Vector userIds) {
        // Nothing is sent without a message id.
        if (messageId != null)
            postEvent(new VboardEvent(VboardEvent.CLIENT_FORWARD_MESSAGE_REQUEST, messageId, subject, fileName,
                    userIds));
    }

    public void sendDeleteMessageRequest(Vector messageIds) {
        postEvent(new VboardEvent(VboardEvent.CLIENT_DELETE_MESSAGE_REQUEST, messageIds));
    }

    public void sendReorderMessagesRequest(String messageId, int position) {
        postEvent(new VboardEvent(VboardEvent.CLIENT_REORDER_MESSAGES_REQUEST, messageId, new Integer(position)));
    }

    public void sendViewArchives() {
        postEvent(new VboardEvent(VboardEvent.CLIENT_VIEW_ARCHIVES));
    }

    public void sendSetArchiving(boolean archiving) {
        postEvent(new VboardEvent(VboardEvent.CLIENT_SET_ARCHIVING, Boolean.valueOf(archiving)));
    }

    // ------------------------------------------------------------------ replies

    protected void processEvent(VboardEvent evt) {
        switch (evt.getType()) {
        case VboardEvent.SERVER_MESSAGE_LIST_RESPONSE:
            // expandAll false keeps the current expansion; expand-all and by-user lists open every
            // node.
            processMessageListResponse(evt.vectarg(1), false);
            break;
        case VboardEvent.SERVER_EXPAND_ALL_RESPONSE:
            processMessageListResponse(evt.vectarg(1), true);
            break;
        case VboardEvent.SERVER_MESSAGE_LIST_BY_USER_RESPONSE:
            // The server's answer sets the filter, so later refreshes keep listing this author.
            filterUser = evt.stringarg(1);
            processMessageListResponse(evt.vectarg(2), true);
            break;
        case VboardEvent.SERVER_MESSAGE_TEXT_RESPONSE:
            // Text is shown only if it belongs to the message still on display; a late answer for
            // an earlier selection is dropped.
            if (shown != null && evt.stringarg(1).equals(shown.getMessageHeaders().getMessageId()))
                contentPane.showText(evt.stringarg(2));
            break;
        case VboardEvent.SERVER_POST_MESSAGE_RESPONSE:
        case VboardEvent.SERVER_EDIT_MESSAGE_RESPONSE:
        case VboardEvent.SERVER_IMPORT_MESSAGE_RESPONSE:
            processChangeResponse(evt.getType(), evt.intarg(1), evt.stringarg(2));
            break;
        case VboardEvent.SERVER_FORWARD_MESSAGE_RESPONSE:
            setText(null);
            // Success closes the compose frame. A failure leaves it open, with invalid addresses
            // reported separately.
            if (evt.intarg(1) == VboardEvent.SC_SUCCEEDED)
                closeComposeFrame();
            if (evt.intarg(1) == VboardEvent.SC_SUCCEEDED)
                showMessage(getString("forwarded"));
            else if (evt.intarg(1) == VboardEvent.SC_INVALID_EMAIL_ADDRESS)
                showMessage(getString("invalid_email") + " " + evt.stringarg(2));
            else
                showMessage(getString("forward_failed") + " " + evt.stringarg(2));
            break;
        case VboardEvent.SERVER_DELETE_MESSAGE_RESPONSE:
            processDeleteMessageResponse(evt.intarg(1), evt.vectarg(2));
            break;
        case VboardEvent.SERVER_REORDER_MESSAGES_RESPONSE:
            if (evt.intarg(1) == VboardEvent.SC_SUCCEEDED) {
                // The moved message's id is selected again once the refreshed list arrives.
                selectAfterList = evt.stringarg(2);
                refresh();
            } else {
                showMessage(getString("reorder_failed") + " " + evt.stringarg(2));
            }
            break;
        case VboardEvent.SERVER_VIEW_ARCHIVES:
            // A configured view-archives URL overrides the one the server sends, and the target
            // option chooses the window.
            showDocument(getOptionOrParameter(PARAM_VIEW_ARCHIVES_URL, PARAM_VIEW_ARCHIVES_URL).length() > 0
                    ? getOptionOrParameter(PARAM_VIEW_ARCHIVES_URL, PARAM_VIEW_ARCHIVES_URL) : evt.stringarg(1),
                    getOptionOrParameter(PARAM_VIEW_ARCHIVES_TARGET, PARAM_VIEW_ARCHIVES_TARGET));
            break;
        case VboardEvent.SERVER_EXPORT_RESPONSE:
            // Success shows nothing here; the exported name arrives with
            // SERVER_EXPORTED_OK_RESPONSE.
            if (evt.intarg(1) != VboardEvent.SC_SUCCEEDED) {
                setText(null);
                showMessage(getString("export_failed") + " " + evt.stringarg(2));
            }
            break;
        case VboardEvent.SERVER_EXPORTED_OK_RESPONSE:
            setText(null);
            // Kept as the proposed file name of the next import.
            lastExport = evt.stringarg(1);
            showMessage(getString("exported") + " " + lastExport);
            break;
        case VboardEvent.SERVER_IMPORT_RESPONSE:
            setText(null);
            if (evt.intarg(1) == VboardEvent.SC_SUCCEEDED) {
                closeComposeFrame();
                refresh();
                showMessage(getString("imported", evt.stringarg(2), null, null));
            } else {
                showMessage(getString("import_failed") + " " + evt.stringarg(2));
            }
            break;
        case VboardEvent.SERVER_USER_LIST_RESPONSE:
            processUserListResponse(evt.vectarg(1));
            break;
        default:
            // Other events go to the shared handling of the superclass.
            super.processEvent(evt);
        }
    }

    /** Shows the tree of the listed messages, expanded as before or all. */
    public void processMessageListResponse(Vector list, boolean expandAll) {
        // Expansion and selection are read before the root is replaced, since setRoot discards
        // them.
        Vector expanded = contentPane.getExpandedIds();
        String selected = contentPane.getSelectionModel().getSelectedMessageId();
        Vector v = new Vector();
        for (int i = 0; i < list.size(); i++) {
            Hashtable h = (Hashtable) list.elementAt(i);
            // Messages by filtered authors are dropped before the tree is built.
            if (!filteredNames.contains(h.get(VALUE_AUTHOR)))
                v.addElement(h);
        }
        // Reset so that selecting the same id again reloads its text and audio.
        shown = null;
        contentPane.setRoot(VBTreeNode.buildTree(v), expandAll ? null : expanded);
        // A pending id (from a post, edit, import, reorder, or mid/nid at start) wins over the
        // previous selection and is used only once.
        String id = selectAfterList != null ? selectAfterList : selected;
        selectAfterList = null;
        // If nothing is to be selected, or the id is no longer in the tree, the message panel is
        // cleared.
        if (id == null || !contentPane.select(id))
            contentPane.showMessage(null, null, null);
    }

    /** The answer to a post, an edit or the import of a WAV file. */
    private void processChangeResponse(int type, int sc, String msg) {
        setText(null);
        if (sc == VboardEvent.SC_SUCCEEDED) {
            closeComposeFrame();
            // On success msg is used as the id to select after the refresh; on failure it is
            // appended to the error text.
            selectAfterList = msg;
            refresh();
        } else {
            // The error key follows the response type (post_failed, edit_failed or import_failed),
            // then forbidden or server_error.
            showMessage(getString(type == VboardEvent.SERVER_POST_MESSAGE_RESPONSE ? "post_failed"
                    : type == VboardEvent.SERVER_EDIT_MESSAGE_RESPONSE ? "edit_failed" : "import_failed")
                    + " " + getString(sc == VboardEvent.SC_FORBIDDEN ? "forbidden" : "server_error") + " " + msg);
        }
    }

    private void closeComposeFrame() {
        // The frame is only hidden, so compose reuses it.
        if (composeFrame != null)
            composeFrame.setVisible(false);
    }

    /** Takes the deleted messages (and their replies) out of the tree. */
    public void processDeleteMessageResponse(int sc, Vector deleted) {
        if (sc != VboardEvent.SC_SUCCEEDED) {
            showMessage(getString("delete_failed") + " "
                    + getString(sc == VboardEvent.SC_FORBIDDEN ? "forbidden" : "server_error"));
            return;
        }
        // deleted may be null, and ids not found in the tree are skipped.
        for (int i = 0; deleted != null && i < deleted.size(); i++) {
            VBTreeNode n = contentPane.getRoot().findNode((String) deleted.elementAt(i));
            if (n != null) {
                // If the shown message or one of its ancestors is deleted, the selection is
                // cleared first, so the board stops showing it through messageSelected.
                if (n == shown || n.isNodeDescendant(shown))
                    contentPane.getSelectionModel().clearSelection();
                ((javax.swing.tree.DefaultTreeModel) contentPane.getTree().getModel()).removeNodeFromParent(n);
            }
        }
    }

    /** Offers the authors of the board: the tree shows the messages of the one chosen. */
    private void processUserListResponse(Vector users) {
        // Two entries follow the authors, all users and cancel; for example, authors A and B give
        // the labels A, B, the all-users text and the cancel text.
        String[] labels = new String[users.size() + 2];
        String[] commands = new String[labels.length];
        for (int i = 0; i < users.size(); i++) {
            labels[i] = (String) users.elementAt(i);
            // Each author's command is AC_FILTER plus the name, which dlgButtonPressed splits off
            // again.
            commands[i] = AC_FILTER + users.elementAt(i);
        }
        labels[users.size()] = getString("all_users");
        commands[users.size()] = AC_FILTER_ALL;
        labels[users.size() + 1] = getString("cancel");
        commands[users.size() + 1] = DialogFrame.AC_CLOSE;
        getDialog().open(getName(), getString("choose_user"), labels, commands, this);
    }
}
