/*
 * Builds the Voice Board's main view: a button bar and options popup filtered by the user's rights
 * and the parameters, and a JTree of VBTreeNode messages above a panel with the selected message's
 * headings, text and player. Most buttons and items send their commands to the VboardDesktopPane.
 * The board also gets every tree selection change through messageSelected, and it drives this pane
 * through setRoot, select, showMessage and showText. The getters call getCenterPane before using
 * the tree fields, so the center pane exists by then. The headings list parsed from
 * message_headings decides which headers appear both in tree rows and above the message text.
 */
package com.cyvarel.clients.vboard;

import com.hw.client.gui.aa.AALabel;
import com.hw.client.gui.aa.AATextArea;
import com.cyvarel.broker.common.DataConstants;
import com.cyvarel.clients.AppletParams;
import com.cyvarel.clients.CnameConstants;
import com.cyvarel.clients.VTContentPane;
import com.cyvarel.clients.VTPlayer;
import com.cyvarel.clients.VTUI;
import com.cyvarel.clients.audio.AudioManager;
import com.cyvarel.clients.vboard.tree.VBTreeNode;
import com.cyvarel.clients.vboard.tree.VBTreeSelectionModel;
import com.cyvarel.tools.ClientUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Content of the Voice Board: the button bar, the message tree and the
 * selected message.
 */
public class VboardContentPane extends VTContentPane implements VboardActions, CnameConstants, AppletParams,
        DataConstants {

    /** the buttons of the bar when the parameter main_button_bar is not given */
    public static final String DEFAULT_MAIN_BUTTON_BAR = "compose_button, reply_button, forward_button, "
            + "delete_button, export_button, help_button";

    private VboardDesktopPane board;

    private JTree tree;

    private DefaultTreeModel treeModel;

    private VBTreeSelectionModel selectionModel;

    private JLabel lblHeadings;

    private JTextArea txtMessage;

    private BoardPlayer player;

    /**
     * Heading keys in display order; the list is empty when the parameter holds the empty keyword.
     */
    private Vector headings;

    /** action command -> button or menu item */
    private Hashtable actions = new Hashtable();

    /**
     * This item exists only when the user may manage archives.
     */
    private JCheckBoxMenuItem miArchiving;

    public VboardContentPane(VboardDesktopPane board) {
        super(board);
        this.board = board;
        String type = board.getOptionOrParameter(PARAM_BOARD_TYPE, PARAM_BOARD_TYPE);
        // board_type picks the title: podcast, presentation, or a plain board for anything else.
        setToolTitle(type.equals("podcast") ? VOICE_PODCASTER
                : type.equals("presentation") ? VOICE_PRESENTATION : VOICE_BOARD);
        setLogoImagePath("/images/common/logo.png");
        String h = board.getOptionOrParameter(PARAM_MESSAGE_HEADINGS, PARAM_MESSAGE_HEADINGS).trim();
        // An empty or default value gives author, time, length and the new flag. Below, the empty
        // keyword gives no headings, and any other value is split on commas and spaces, so "a, b"
        // gives two headings.
        if (h.length() == 0 || h.equals(VALUE_DEFAULT))
            h = VALUE_AUTHOR + "," + VALUE_TIME + "," + VALUE_LENGTH + "," + VALUE_NEW_FLAG;
        headings = h.equals(VALUE_EMPTY) ? new Vector() : ClientUtil.tokenize(h, ", ");
    }

    public void open() {
        layoutComponents();
    }

    // ------------------------------------------------------------------ buttons

    protected void fillButtonBar() {
        // Names come from main_button_bar, else from DEFAULT_MAIN_BUTTON_BAR. A button appears
        // only if it is named there and permitted.
        String names = board.getOptionOrParameter(PARAM_MAIN_BUTTON_BAR, PARAM_MAIN_BUTTON_BAR);
        Vector bar = ClientUtil.tokenize(names.length() > 0 ? names : DEFAULT_MAIN_BUTTON_BAR, ", ");
        addButton(bar.contains(CNAME_COMPOSE) && shown(RIGHT_COMPOSE_MESSAGE, KEY_SHOW_COMPOSE),
                ACTION_NEW, "btn_new", board, CNAME_COMPOSE);
        addButton(bar.contains(CNAME_REPLY) && shown(RIGHT_REPLY_MESSAGE, KEY_SHOW_REPLY),
                ACTION_REPLY, "btn_reply", board, CNAME_REPLY);
        // Edit ignores the bar list and the show options: it appears whenever the right is held,
        // and it has no component name.
        addButton(board.hasRight(RIGHT_EDIT_MESSAGE), ACTION_EDIT, "btn_edit", board, null);
        addButton(bar.contains(CNAME_FORWARD) && shown(RIGHT_FORWARD_MESSAGE, KEY_SHOW_FORWARD),
                ACTION_FORWARD, "btn_forward", board, CNAME_FORWARD);
        addButton(bar.contains(CNAME_DELETE) && board.hasRight(RIGHT_DELETE_MESSAGE),
                ACTION_DELETE, "btn_delete", board, CNAME_DELETE);
        addButton(bar.contains(CNAME_EXPORT) && board.hasRight(RIGHT_EXPORT_MESSAGE),
                ACTION_EXPORT, "btn_export", myListener, CNAME_EXPORT);
        // Help appears only when a help page URL parameter is set.
        addButton(bar.contains(CNAME_HELP) && board.getParameter(PARAM_HELP_PAGE_URL, null) != null,
                ACTION_HELP, "btn_help", board, CNAME_HELP);
        getButtonBar().addButton(getOptionsButton());
    }

    /** True if the user has the right and the option (show_compose...) is not "false". */
    private boolean shown(String right, String option) {
        // The option defaults to "true", so only an explicit "false" hides a button the user has
        // the right to use.
        return board.hasRight(right) && !"false".equals(board.getOption(option, "true"));
    }

    private void addButton(boolean shown, String ac, String key, ActionListener l, String cname) {
        if (!shown)
            return;
        JButton btn = VTUI.createButtonBarButton(null, getString(key), null, ac);
        btn.setName(cname);
        btn.addActionListener(l);
        getButtonBar().addButton(btn);
        // Each added control is registered by command; createOptionsPopup looks up ACTION_EXPORT
        // here.
        actions.put(ac, btn);
    }

    protected JPopupMenu createOptionsPopup() {
        JPopupMenu popup = super.createOptionsPopup();
        addItem(popup, board.hasRight(RIGHT_IMPORT_MESSAGE) || board.hasRight(RIGHT_IMPORT_AUDIO), ACTION_IMPORT,
                "btn_import", myListener);
        // Export goes in the popup only if it has no bar button registered in actions.
        addItem(popup, board.hasRight(RIGHT_EXPORT_MESSAGE) && actions.get(ACTION_EXPORT) == null, ACTION_EXPORT,
                "btn_export", myListener);
        addItem(popup, true, ACTION_EXPAND_ALL, "btn_expand_all", myListener);
        addItem(popup, true, ACTION_COLLAPSE_ALL, "btn_collapse_all", myListener);
        addItem(popup, true, ACTION_REFRESH, "btn_refresh", myListener);
        addItem(popup, true, ACTION_FILTER, "btn_filter", myListener);
        // Move up, move down, archive view and archiving go to the board; the other items go to
        // myListener.
        addItem(popup, board.hasRight(RIGHT_REORDER_MESSAGE), VboardDesktopPane.ACTION_MOVE_UP, "btn_move_up", board);
        addItem(popup, board.hasRight(RIGHT_REORDER_MESSAGE), VboardDesktopPane.ACTION_MOVE_DOWN, "btn_move_down",
                board);
        addItem(popup, board.hasRight(RIGHT_VIEW_ARCHIVES), ACTION_SHOW_ARCHIVE, "btn_show_archive", board);
        if (board.hasRight(RIGHT_MANAGE_ARCHIVES)) {
            // The check state starts from the archive option, which defaults to off. The board
            // reads it back through isArchiving when the item fires.
            miArchiving = new JCheckBoxMenuItem(getString("btn_archiving"),
                    "true".equals(board.getOption(KEY_ARCHIVE, "false")));
            miArchiving.setActionCommand(VboardDesktopPane.ACTION_SET_ARCHIVING);
            miArchiving.addActionListener(board);
            popup.add(miArchiving);
            actions.put(VboardDesktopPane.ACTION_SET_ARCHIVING, miArchiving);
        }
        return popup;
    }

    /**
     * Like addButton but for popup entries; hidden items are neither added nor registered.
     */
    private void addItem(JPopupMenu popup, boolean shown, String ac, String key, ActionListener l) {
        if (!shown)
            return;
        JMenuItem mi = new JMenuItem(getString(key));
        mi.setActionCommand(ac);
        mi.addActionListener(l);
        popup.add(mi);
        actions.put(ac, mi);
    }

    public boolean isArchiving() {
        // Returns false when the user may not manage archives, since the item was never created.
        return miArchiving != null && miArchiving.isSelected();
    }

    // ------------------------------------------------------------------ tree and message

    protected JComponent createCenterPane() {
        // An empty root until setRoot supplies the real tree. The root is hidden, so top-level
        // messages show as roots with handles.
        treeModel = new DefaultTreeModel(new VBTreeNode());
        tree = new JTree(treeModel);
        tree.setName(CNAME_MESSAGE_TREE);
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        selectionModel = new VBTreeSelectionModel();
        // Several messages can be selected for a delete; the board reads the single selected item
        // for the other actions.
        selectionModel.setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        tree.setSelectionModel(selectionModel);
        tree.setCellRenderer(new MessageRenderer());
        tree.setBackground(color(PARAM_COLOR_MESSAGES_BG, tree.getBackground()));
        // Every selection change, including clearing the selection, goes to the board, which
        // ignores a repeat of the node already shown.
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                board.messageSelected(selectionModel.getSelectedTreeItem());
            }
        });
        lblHeadings = new AALabel(" ");
        txtMessage = new AATextArea();
        txtMessage.setName(CNAME_TEXTAREA);
        txtMessage.setEditable(false);
        txtMessage.setLineWrap(true);
        txtMessage.setWrapStyleWord(true);
        txtMessage.setBackground(color(PARAM_COLOR_TEXT_BG, txtMessage.getBackground()));
        txtMessage.setForeground(color(PARAM_COLOR_TEXT_FG, txtMessage.getForeground()));
        player = new BoardPlayer(board, board.getAudioManager());
        player.setName(CNAME_PLAYER);
        JPanel message = new JPanel(new BorderLayout());
        message.setName(CNAME_MESSAGE_PANEL);
        message.setOpaque(false);
        message.add(lblHeadings, BorderLayout.NORTH);
        message.add(new JScrollPane(txtMessage), BorderLayout.CENTER);
        message.add(player, BorderLayout.SOUTH);
        JScrollPane treeScroll = new JScrollPane(tree);
        treeScroll.setName(CNAME_TREE_PANEL);
        // The tree sits above the message, and a resize weight of 0.6 gives the tree 60% of any
        // extra height.
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, treeScroll, message);
        split.setResizeWeight(0.6);
        split.setOpaque(false);
        return split;
    }

    /** A colour option or parameter. */
    Color color(String name, Color def) {
        // def is passed to ClientUtil.getColor as the fallback colour.
        return ClientUtil.getColor(board.getOptionOrParameter(name, name), def);
    }

    public JTree getTree() {
        // Called only for its side effect of making sure the center pane, and so the tree, exists.
        getCenterPane();
        return tree;
    }

    public VBTreeSelectionModel getSelectionModel() {
        getCenterPane();
        return selectionModel;
    }

    public VBTreeNode getRoot() {
        // Unlike the getters around it, this does not call getCenterPane, so the center pane must
        // already exist.
        return (VBTreeNode) treeModel.getRoot();
    }

    public VTPlayer getPlayer() {
        getCenterPane();
        return player;
    }

    public String getMessageText() {
        return txtMessage.getText();
    }

    /**
     * Shows a new tree, its nodes expanded as given: the ids of the expanded
     * messages, or null for all.
     */
    public void setRoot(VBTreeNode root, Vector expandedIds) {
        getCenterPane();
        // Replacing the root collapses the tree, so expansion is reapplied below.
        treeModel.setRoot(root);
        for (Enumeration e = root.preorderEnumeration(); e.hasMoreElements();) {
            VBTreeNode n = (VBTreeNode) e.nextElement();
            // The preorder walk expands every non-leaf message except the root that is listed, or
            // every one when expandedIds is null. expandPath also expands the node's ancestors, so
            // a listed node under an unlisted parent still opens that parent.
            if (n != root && !n.isLeaf()
                    && (expandedIds == null || expandedIds.contains(n.getMessageHeaders().getMessageId())))
                tree.expandPath(new TreePath(n.getPath()));
        }
    }

    /** The ids of the expanded messages. */
    public Vector getExpandedIds() {
        Vector v = new Vector();
        getCenterPane();
        // getExpandedDescendants returns null when the root is not expanded. The root has no
        // headers, so it never gets into the list.
        Enumeration e = tree.getExpandedDescendants(new TreePath(treeModel.getRoot()));
        while (e != null && e.hasMoreElements()) {
            VBTreeNode n = (VBTreeNode) ((TreePath) e.nextElement()).getLastPathComponent();
            if (n.getMessageHeaders() != null)
                v.addElement(n.getMessageHeaders().getMessageId());
        }
        return v;
    }

    public void collapseAll() {
        // Collapsing runs from the last row to the first, so collapsing a row does not shift the
        // indexes still to visit.
        for (int i = tree.getRowCount() - 1; i >= 0; i--)
            tree.collapseRow(i);
    }

    /** Selects the message (and shows it), if it is in the tree. */
    public boolean select(String messageId) {
        // A null id, or an id not in the tree, returns false and leaves the selection unchanged.
        VBTreeNode n = messageId != null ? getRoot().findNode(messageId) : null;
        if (n == null)
            return false;
        TreePath p = new TreePath(n.getPath());
        // The parent is expanded so the row is visible; setting the selection then fires the
        // listener that informs the board.
        tree.expandPath(p.getParentPath());
        selectionModel.setSelectionPath(p);
        tree.scrollPathToVisible(p);
        return true;
    }

    /** Shows a message: its headings, its text (null: being loaded), its audio (null: none). */
    public void showMessage(VBTreeNode node, String text, URL audio) {
        // A null node leaves a single space in the label. Headings are built without flags, so new
        // markers show only in the tree.
        lblHeadings.setText(node != null ? node.getMessageHeaders().getSubject() + "  " + headings(node, false)
                : " ");
        txtMessage.setText(text != null ? text : "");
        // A null URL stops playback (see BoardPlayer.play).
        player.play(audio);
    }

    public void showText(String text) {
        txtMessage.setText(text != null ? text : "");
    }

    /** Redraws the node (e.g. its new flag). */
    public void nodeChanged(VBTreeNode node) {
        // Repaints the row after the board marks a message as read, so its new flag disappears.
        treeModel.nodeChanged(node);
    }

    /** The headings shown after the subject (parameter message_headings). */
    String headings(VBTreeNode n, boolean flags) {
        // Joins the non-empty values with " - "; for example, author X, a time and length 12 give
        // "X - <time> - 12 s". Time and length are skipped when their header is missing, and the
        // two flags count only when flags is true.
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < headings.size(); i++) {
            String h = (String) headings.elementAt(i);
            String s = null;
            if (h.equals(VALUE_AUTHOR))
                s = n.getHeader(VALUE_AUTHOR);
            else if (h.equals(VALUE_TIME) && n.getHeader(VALUE_TIME) != null)
                s = board.formatTime(n.getHeader(VALUE_TIME));
            else if (h.equals(VALUE_LENGTH) && n.getHeader(VALUE_LENGTH) != null)
                s = n.getHeader(VALUE_LENGTH) + " s";
            else if (flags && h.equals(VALUE_NEW_FLAG) && board.isNew(n))
                s = getString("new_flag");
            else if (flags && h.equals(VALUE_NEW_CHILDREN_FLAG) && board.hasNewChildren(n))
                s = getString("new_children_flag");
            if (s != null && s.length() > 0)
                b.append(b.length() > 0 ? " - " : "").append(s);
        }
        return b.toString();
    }

    private class MessageRenderer extends DefaultTreeCellRenderer {
        MessageRenderer() {
            setBackgroundNonSelectionColor(color(PARAM_COLOR_MESSAGES_BG, getBackgroundNonSelectionColor()));
            setTextNonSelectionColor(color(PARAM_COLOR_MESSAGES_FG, getTextNonSelectionColor()));
        }

        public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel, boolean expanded,
                boolean leaf, int row, boolean focus) {
            // The superclass sets colours, icon and a default text from value; message nodes then
            // get their text replaced.
            super.getTreeCellRendererComponent(t, value, sel, expanded, leaf, row, focus);
            VBTreeNode n = (VBTreeNode) value;
            // The root has no headers and keeps the default text.
            if (n.getMessageHeaders() != null) {
                String h = headings(n, true);
                setText(n.getMessageHeaders().getSubject() + (h.length() > 0 ? " (" + h + ")" : ""));
            }
            return this;
        }
    }

    /**
     * The player of the selected message. It leaves the recordings to the
     * recorder of the compose frame, and plays a new message once the previous
     * one has stopped.
     */
    private class BoardPlayer extends VTPlayer {

        /**
         * URL to start once the current playback reaches IDLE; null when nothing is waiting.
         */
        private URL pending;

        BoardPlayer(VboardDesktopPane board, AudioManager audioManager) {
            super(board, audioManager);
        }

        /** Plays the audio at url, after the one playing; null: stops. */
        void play(URL url) {
            // The URL is set at once and any earlier waiting URL is dropped, so only the latest
            // selection plays.
            setAudioUrl(url);
            pending = null;
            if (url == null)
                return;
            // If the player is idle it plays now; otherwise setState starts the URL when IDLE
            // arrives.
            if (getState() == IDLE)
                play();
            else
                pending = url;
        }

        protected void setState(int s) {
            // The superclass runs first, so the state is current before the waiting URL starts.
            // pending is cleared before play, so a nested IDLE cannot replay it.
            super.setState(s);
            if (s == IDLE && pending != null) {
                URL url = pending;
                pending = null;
                setAudioUrl(url);
                play();
            }
        }

        protected AbstractAudioController createController() {
            // The empty record callbacks keep this player from reacting to recordings, which
            // belong to the compose frame's recorder.
            return new MyAudioController(getAudioManager()) {
                public void recordStarted() {
                }

                public void recordProgress(long progress) {
                }

                public void recordStopped(long progress) {
                }
            };
        }
    }
}
