/*
 * Part of the STAND-IN for the product's VT server (see VTServer): the Voice
 * Board events.
 */
package stubs.vt;

import com.cyvarel.broker.common.DataConstants;
import com.cyvarel.broker.common.DataSet;
import com.cyvarel.common.vboard.VboardEvent;
import com.cyvarel.tools.ClientUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * The events of the Voice Board (application "board") on the messages of
 * VTStore: the message list in tree order (top-level messages oldest first when
 * asked, else newest first; replies oldest first; then the order set by
 * REORDER), forward, delete (kept in the archive when the board archives),
 * archives, reorder, edit, import and export, user list and list by user.
 * What a user may do is given by the resource's rights.add (DataConstants.RIGHT_*:
 * forward_message, delete_message, edit_message, reorder_message,
 * import_message, import_audio, export_message, view_archives,
 * manage_archives; board_admin: all); the author of a message may always edit
 * and delete it. The option "archive" (true) makes a board archive from the start.
 *
 * Setting board_dir (default target/vtserver): exports are written to and
 * imported from board_dir/export/; the archives of a board are written as
 * board_dir/archives/RID.html, whose file: URL VIEW_ARCHIVES answers.
 */
public class BoardHandler implements VTEventHandler {

    private static final Logger log = Logger.getLogger(BoardHandler.class);

    /** the event types this handler does */
    public static final int[] TYPES = {
        VboardEvent.CLIENT_MESSAGE_LIST_REQUEST, VboardEvent.CLIENT_FORWARD_MESSAGE_REQUEST,
        VboardEvent.CLIENT_DELETE_MESSAGE_REQUEST, VboardEvent.CLIENT_VIEW_ARCHIVES,
        VboardEvent.CLIENT_SET_ARCHIVING, VboardEvent.CLIENT_REORDER_MESSAGES_REQUEST,
        VboardEvent.CLIENT_IMPORT_MESSAGE_REQUEST, VboardEvent.CLIENT_EXPORT_REQUEST,
        VboardEvent.CLIENT_IMPORT_REQUEST, VboardEvent.CLIENT_EDIT_MESSAGE_REQUEST,
        VboardEvent.CLIENT_EXPAND_ALL, VboardEvent.CLIENT_USER_LIST_REQUEST,
        VboardEvent.CLIENT_MESSAGE_LIST_BY_USER_REQUEST };

    private static final Integer SUCCEEDED = new Integer(VboardEvent.SC_SUCCEEDED);
    private static final Integer FORBIDDEN = new Integer(VboardEvent.SC_FORBIDDEN);
    private static final Integer ERROR = new Integer(VboardEvent.SC_INTERNAL_SERVER_ERROR);
    private static final Integer INVALID_EMAIL = new Integer(VboardEvent.SC_INVALID_EMAIL_ADDRESS);

    private final VTStore store;
    private final VTCoreHandler core;
    private final File root;

    /** rid -> Vector of archived messages, when the board archives (rid -> Boolean) */
    private final Hashtable archives = new Hashtable();
    private final Hashtable archiving = new Hashtable();
    /** rid/parentId -> Vector of message ids in the order set by REORDER */
    private final Hashtable orders = new Hashtable();
    /** address -> Vector of the messages forwarded to it */
    private final Hashtable inboxes = new Hashtable();

    public BoardHandler(VTStore store, Properties settings) {
        this.store = store;
        this.core = new VTCoreHandler(store);
        this.root = new File(settings.getProperty("board_dir", "target/vtserver"));
    }

    /** Makes the server pass the board events to this handler. */
    public BoardHandler register(VTServer server) {
        for (int i = 0; i < TYPES.length; i++) server.addHandler(TYPES[i], this);
        return this;
    }

    /** The messages forwarded to this address (copies), oldest first. */
    public synchronized Vector getInbox(String address) {
        Vector v = (Vector) inboxes.get(address);
        return v != null ? new Vector(v) : new Vector();
    }

    public void handle(VTSession s, VboardEvent e) throws Exception {
        if (!s.isAuthenticated()) {
            log.warn("BoardHandler: event " + e.getType() + " before authentication");
            if (e.getType() == VboardEvent.CLIENT_MESSAGE_LIST_REQUEST) core.handle(s, e);
            return;
        }
        String rid = s.resource.getValue("rid");
        switch (e.getType()) {
        case VboardEvent.CLIENT_MESSAGE_LIST_REQUEST:
            if (!"board".equals(s.application)) {
                core.handle(s, e);
                break;
            }
            s.attributes.put("board.chrono", Boolean.valueOf("true".equals(e.stringarg(2))));
            s.send(new VboardEvent(VboardEvent.SERVER_MESSAGE_LIST_RESPONSE, headers(list(s, rid, null))));
            break;
        case VboardEvent.CLIENT_EXPAND_ALL:
            s.send(new VboardEvent(VboardEvent.SERVER_EXPAND_ALL_RESPONSE, headers(list(s, rid, null))));
            break;
        case VboardEvent.CLIENT_MESSAGE_LIST_BY_USER_REQUEST:
            s.send(new VboardEvent(VboardEvent.SERVER_MESSAGE_LIST_BY_USER_RESPONSE, e.stringarg(1),
                headers(list(s, rid, e.stringarg(1)))));
            break;
        case VboardEvent.CLIENT_USER_LIST_REQUEST:
            s.send(new VboardEvent(VboardEvent.SERVER_USER_LIST_RESPONSE, authors(rid)));
            break;
        case VboardEvent.CLIENT_FORWARD_MESSAGE_REQUEST:
            forward(s, e);
            break;
        case VboardEvent.CLIENT_DELETE_MESSAGE_REQUEST:
            delete(s, e.vectarg(1));
            break;
        case VboardEvent.CLIENT_SET_ARCHIVING:
            if (allowed(s, DataConstants.RIGHT_MANAGE_ARCHIVES)) archiving.put(rid, (Boolean) e.arg(1));
            else log.warn("BoardHandler: " + s.screenName + " may not set archiving");
            break;
        case VboardEvent.CLIENT_VIEW_ARCHIVES:
            if (allowed(s, DataConstants.RIGHT_VIEW_ARCHIVES))
                s.send(new VboardEvent(VboardEvent.SERVER_VIEW_ARCHIVES, writeArchives(rid)));
            else log.warn("BoardHandler: " + s.screenName + " may not view the archives");
            break;
        case VboardEvent.CLIENT_REORDER_MESSAGES_REQUEST:
            reorder(s, e.stringarg(1), e.intarg(2));
            break;
        case VboardEvent.CLIENT_EDIT_MESSAGE_REQUEST:
            edit(s, e);
            break;
        case VboardEvent.CLIENT_IMPORT_MESSAGE_REQUEST:
            importMessage(s, e.stringarg(1), e.stringarg(2));
            break;
        case VboardEvent.CLIENT_EXPORT_REQUEST:
            export(s, rid);
            break;
        case VboardEvent.CLIENT_IMPORT_REQUEST:
            importBoard(s, rid, e.stringarg(1));
            break;
        default:
            log.warn("BoardHandler: not an event of mine: " + e.getType());
        }
    }

    private static boolean allowed(VTSession s, String right) {
        DataSet rights = s.resource.getSet("rights");
        Vector v = ClientUtil.tokenize(rights != null ? rights.getValue("add") : null, ", ");
        return v.contains(right) || v.contains(DataConstants.RIGHT_BOARD_ADMIN);
    }

    private static boolean ownOrAllowed(VTSession s, VTStore.Message m, String right) {
        return allowed(s, right) || (m.author != null && m.author.equals(s.screenName));
    }

    /** The message if it is on the session's board, else null. */
    private VTStore.Message onBoard(VTSession s, String mid) {
        VTStore.Message m = mid != null ? store.getMessage(mid) : null;
        return m != null && m.rid.equals(s.resource.getValue("rid")) ? m : null;
    }

    // ------------------------------------------------------------------ lists

    /**
     * The messages of the board in tree order (each followed by its replies);
     * only those of the author when given.
     */
    synchronized Vector list(VTSession s, String rid, String author) {
        boolean chrono = Boolean.TRUE.equals(s.attributes.get("board.chrono"));
        Vector all = store.getMessages(rid, null);
        Vector out = new Vector();
        append(out, all, rid, null, chrono);
        if (author != null)
            for (int i = out.size() - 1; i >= 0; i--)
                if (!author.equals(((VTStore.Message) out.elementAt(i)).author)) out.removeElementAt(i);
        return out;
    }

    private void append(Vector out, Vector all, String rid, String parentId, boolean chrono) {
        Vector children = children(all, rid, parentId, chrono);
        for (int i = 0; i < children.size(); i++) {
            VTStore.Message m = (VTStore.Message) children.elementAt(i);
            out.addElement(m);
            append(out, all, rid, m.mid, true);
        }
    }

    /** The replies of parentId (top level: null) in the order of the board. */
    private Vector children(Vector all, String rid, String parentId, boolean chrono) {
        Vector v = new Vector();
        for (int i = 0; i < all.size(); i++) {
            VTStore.Message m = (VTStore.Message) all.elementAt(i);
            String p = m.parentId != null && store.getMessage(m.parentId) != null ? m.parentId : null;
            if (parentId == null ? p == null : parentId.equals(p)) {
                if (chrono) v.addElement(m);
                else v.insertElementAt(m, 0);
            }
        }
        Vector order = (Vector) orders.get(rid + "/" + parentId);
        if (order == null) return v;
        Vector sorted = new Vector();
        for (int i = 0; i < order.size(); i++) {
            VTStore.Message m = store.getMessage((String) order.elementAt(i));
            if (m != null && v.contains(m)) sorted.addElement(m);
        }
        for (int i = 0; i < v.size(); i++)
            if (!sorted.contains(v.elementAt(i))) sorted.insertElementAt(v.elementAt(i), chrono ? sorted.size() : 0);
        return sorted;
    }

    private static Vector headers(Vector messages) {
        Vector v = new Vector();
        for (int i = 0; i < messages.size(); i++) v.addElement(((VTStore.Message) messages.elementAt(i)).headers());
        return v;
    }

    private Vector authors(String rid) {
        Vector v = new Vector();
        Vector all = store.getMessages(rid, null);
        for (int i = 0; i < all.size(); i++) {
            String a = ((VTStore.Message) all.elementAt(i)).author;
            if (a != null && !v.contains(a)) v.addElement(a);
        }
        Collections.sort(v);
        return v;
    }

    // ------------------------------------------------------------------ changes

    /** Arguments (messageId, subject, fileName, Vector addresses): a copy goes to each inbox. */
    private void forward(VTSession s, VboardEvent e) {
        VTStore.Message m = onBoard(s, e.stringarg(1));
        Vector to = e.vectarg(4);
        Integer sc;
        String msg;
        if (!allowed(s, DataConstants.RIGHT_FORWARD_MESSAGE)) {
            sc = FORBIDDEN;
            msg = "forward not allowed";
        } else if (m == null || to == null || to.isEmpty()) {
            sc = ERROR;
            msg = m == null ? "unknown message " + e.stringarg(1) : "no recipient";
        } else {
            sc = SUCCEEDED;
            msg = m.mid;
            for (int i = 0; i < to.size() && SUCCEEDED.equals(sc); i++)
                if (!ClientUtil.isGoodEmail((String) to.elementAt(i))) {
                    sc = INVALID_EMAIL;
                    msg = (String) to.elementAt(i);
                }
            synchronized (this) {
                for (int i = 0; i < to.size() && SUCCEEDED.equals(sc); i++) {
                    VTStore.Message copy = copy(m);
                    copy.subject = e.stringarg(2) != null ? e.stringarg(2) : m.subject;
                    copy.author = s.screenName;
                    copy.attributes.put("file_name", e.stringarg(3) != null ? e.stringarg(3) : m.mid + ".wav");
                    Vector inbox = (Vector) inboxes.get(to.elementAt(i));
                    if (inbox == null) inboxes.put(to.elementAt(i), inbox = new Vector());
                    inbox.addElement(copy);
                }
            }
        }
        s.send(new VboardEvent(VboardEvent.SERVER_FORWARD_MESSAGE_RESPONSE, sc, msg));
    }

    private static VTStore.Message copy(VTStore.Message m) {
        VTStore.Message c = new VTStore.Message();
        c.mid = m.mid;
        c.rid = m.rid;
        c.parentId = m.parentId;
        c.subject = m.subject;
        c.author = m.author;
        c.text = m.text;
        c.time = m.time;
        c.audio = m.audio;
        c.audioFormat = m.audioFormat;
        return c;
    }

    /** Deletes the messages and their replies; answers (status, Vector of deleted ids). */
    private void delete(VTSession s, Vector ids) {
        Vector gone = new Vector();
        Vector todo = new Vector();
        for (int i = 0; ids != null && i < ids.size(); i++) {
            VTStore.Message m = onBoard(s, (String) ids.elementAt(i));
            if (m == null) continue;
            if (!ownOrAllowed(s, m, DataConstants.RIGHT_DELETE_MESSAGE)) {
                s.send(new VboardEvent(VboardEvent.SERVER_DELETE_MESSAGE_RESPONSE, FORBIDDEN, gone));
                return;
            }
            todo.addElement(m);
        }
        String rid = s.resource.getValue("rid");
        synchronized (this) {
            Vector all = store.getMessages(rid, null);
            for (int i = 0; i < todo.size(); i++) subtree((VTStore.Message) todo.elementAt(i), all, gone);
            Vector archive = (Vector) archives.get(rid);
            for (int i = 0; i < gone.size(); i++) {
                VTStore.Message m = store.getMessage((String) gone.elementAt(i));
                store.remove(m);
                if (isArchiving(s.resource)) {
                    if (archive == null) archives.put(rid, archive = new Vector());
                    archive.addElement(m);
                }
            }
        }
        s.send(new VboardEvent(VboardEvent.SERVER_DELETE_MESSAGE_RESPONSE,
            ids == null || ids.isEmpty() ? ERROR : SUCCEEDED, gone));
    }

    private static void subtree(VTStore.Message m, Vector all, Vector ids) {
        if (ids.contains(m.mid)) return;
        ids.addElement(m.mid);
        for (int i = 0; i < all.size(); i++) {
            VTStore.Message c = (VTStore.Message) all.elementAt(i);
            if (m.mid.equals(c.parentId)) subtree(c, all, ids);
        }
    }

    private boolean isArchiving(DataSet rsc) {
        Boolean b = (Boolean) archiving.get(rsc.getValue("rid"));
        if (b != null) return b.booleanValue();
        DataSet options = rsc.getSet("options");
        return options != null && "true".equals(options.getValue(DataConstants.KEY_ARCHIVE));
    }

    /** Moves the message to position among its siblings (in the session's order). */
    private synchronized void reorder(VTSession s, String mid, int position) {
        VTStore.Message m = onBoard(s, mid);
        if (!allowed(s, DataConstants.RIGHT_REORDER_MESSAGE) || m == null) {
            s.send(new VboardEvent(VboardEvent.SERVER_REORDER_MESSAGES_RESPONSE,
                m == null ? ERROR : FORBIDDEN, m == null ? "unknown message " + mid : "reorder not allowed"));
            return;
        }
        String rid = m.rid;
        String parentId = m.parentId != null && store.getMessage(m.parentId) != null ? m.parentId : null;
        boolean chrono = parentId != null || Boolean.TRUE.equals(s.attributes.get("board.chrono"));
        Vector siblings = children(store.getMessages(rid, null), rid, parentId, chrono);
        Vector ids = new Vector();
        for (int i = 0; i < siblings.size(); i++) ids.addElement(((VTStore.Message) siblings.elementAt(i)).mid);
        ids.removeElement(mid);
        ids.insertElementAt(mid, Math.max(0, Math.min(position, ids.size())));
        orders.put(rid + "/" + parentId, ids);
        s.send(new VboardEvent(VboardEvent.SERVER_REORDER_MESSAGES_RESPONSE, SUCCEEDED, mid));
    }

    /** Arguments (messageId, subject, text); a completed audio upload replaces the audio. */
    private void edit(VTSession s, VboardEvent e) {
        VTStore.Message m = onBoard(s, e.stringarg(1));
        Integer sc = m == null ? ERROR : !ownOrAllowed(s, m, DataConstants.RIGHT_EDIT_MESSAGE) ? FORBIDDEN : SUCCEEDED;
        if (SUCCEEDED.equals(sc)) {
            if (e.stringarg(2) != null) m.subject = e.stringarg(2);
            if (e.stringarg(3) != null) m.text = e.stringarg(3);
            if (s.audioComplete && s.audio.size() > 0) {
                m.audio = s.audio.toByteArray();
                m.audioFormat = s.audioFormat;
            }
        }
        s.audio = null;
        s.audioComplete = false;
        s.send(new VboardEvent(VboardEvent.SERVER_EDIT_MESSAGE_RESPONSE, sc,
            SUCCEEDED.equals(sc) ? m.mid : m == null ? "unknown message " + e.stringarg(1) : "edit not allowed"));
    }

    /** Arguments (parentId, subject): a message made of the uploaded audio (an imported audio file). */
    private void importMessage(VTSession s, String parentId, String subject) {
        Integer sc = !allowed(s, DataConstants.RIGHT_IMPORT_AUDIO) ? FORBIDDEN
            : !s.audioComplete || s.audio.size() == 0 ? ERROR : SUCCEEDED;
        String msg = FORBIDDEN.equals(sc) ? "import not allowed" : "no audio";
        if (SUCCEEDED.equals(sc)) {
            VTStore.Message m = new VTStore.Message();
            m.rid = s.resource.getValue("rid");
            m.parentId = onBoard(s, parentId) != null ? parentId : null;
            m.subject = subject;
            m.author = s.screenName;
            m.text = "";
            m.audio = s.audio.toByteArray();
            m.audioFormat = s.audioFormat;
            msg = store.add(m).mid;
            VTCoreHandler.addToBroker(s, m);
        }
        s.audio = null;
        s.audioComplete = false;
        s.send(new VboardEvent(VboardEvent.SERVER_IMPORT_MESSAGE_RESPONSE, sc, msg));
    }

    // ------------------------------------------------------------------ files

    private File exportDir() {
        return new File(root, "export");
    }

    /**
     * Writes the board (headers, text, audio of each message, oldest first) to
     * board_dir/export/RID-TIME.board:
     * answers EXPORT (status, message), then EXPORTED_OK (file name).
     */
    private void export(VTSession s, String rid) {
        if (!allowed(s, DataConstants.RIGHT_EXPORT_MESSAGE)) {
            s.send(new VboardEvent(VboardEvent.SERVER_EXPORT_RESPONSE, FORBIDDEN, "export not allowed"));
            return;
        }
        Vector board = new Vector();
        Vector list = store.getMessages(rid, null);
        for (int i = 0; i < list.size(); i++) {
            VTStore.Message m = (VTStore.Message) list.elementAt(i);
            Hashtable h = m.headers();
            h.put("text", m.text != null ? m.text : "");
            if (m.audio != null) {
                h.put("audio", m.audio);
                h.put("audio_format", m.audioFormat);
            }
            board.addElement(h);
        }
        String name = rid + "-" + System.currentTimeMillis() + ".board";
        try {
            exportDir().mkdirs();
            OutputStream out = new FileOutputStream(new File(exportDir(), name));
            out.write(ClientUtil.object2bytes(board));
            out.close();
        } catch (IOException ex) {
            log.error("BoardHandler: export failed", ex);
            s.send(new VboardEvent(VboardEvent.SERVER_EXPORT_RESPONSE, ERROR, ex.getMessage()));
            return;
        }
        s.send(new VboardEvent(VboardEvent.SERVER_EXPORT_RESPONSE, SUCCEEDED, String.valueOf(board.size())));
        s.send(new VboardEvent(VboardEvent.SERVER_EXPORTED_OK_RESPONSE, name));
    }

    /** Adds the messages of an exported file to the board: answers (status, count or error). */
    private void importBoard(VTSession s, String rid, String name) {
        File f = name != null && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && !name.startsWith(".")
            ? new File(exportDir(), name) : null;
        if (!allowed(s, DataConstants.RIGHT_IMPORT_MESSAGE) || f == null) {
            s.send(new VboardEvent(VboardEvent.SERVER_IMPORT_RESPONSE, FORBIDDEN,
                f == null ? "invalid file name " + name : "import not allowed"));
            return;
        }
        Vector board;
        try {
            board = (Vector) ClientUtil.bytes2object(Files.readAllBytes(f.toPath()));
        } catch (IOException | RuntimeException ex) {
            log.warn("BoardHandler: cannot import " + f + ": " + ex);
            s.send(new VboardEvent(VboardEvent.SERVER_IMPORT_RESPONSE, ERROR, "cannot read " + name));
            return;
        }
        Hashtable ids = new Hashtable();
        for (int i = 0; i < board.size(); i++) {
            DataSet h = new DataSet((Hashtable) board.elementAt(i));
            VTStore.Message m = new VTStore.Message();
            m.rid = rid;
            m.parentId = h.getValue("parent_id") != null ? (String) ids.get(h.getValue("parent_id")) : null;
            m.subject = h.getValue("subject");
            m.author = h.getValue("author");
            m.text = h.getValue("text", "");
            m.audio = (byte[]) h.getHashtable().get("audio");
            m.audioFormat = h.getHashtable("audio_format");
            ids.put(h.getValue("mid"), store.add(m).mid);
        }
        s.send(new VboardEvent(VboardEvent.SERVER_IMPORT_RESPONSE, SUCCEEDED, String.valueOf(board.size())));
    }

    /** Writes board_dir/archives/RID.html, the archived messages; returns its URL. */
    private synchronized String writeArchives(String rid) throws IOException {
        Vector archive = (Vector) archives.get(rid);
        StringBuffer b = new StringBuffer("<html><head><title>Archives of " + html(rid)
            + "</title></head><body><h1>Archives of " + html(rid) + "</h1>\n<ul>\n");
        for (int i = 0; archive != null && i < archive.size(); i++) {
            VTStore.Message m = (VTStore.Message) archive.elementAt(i);
            b.append("<li><b>" + html(m.subject) + "</b> " + html(m.author) + ", " + new Date(m.time) + "<br>"
                + html(m.text) + "</li>\n");
        }
        b.append("</ul></body></html>\n");
        File f = new File(new File(root, "archives"), rid + ".html").getAbsoluteFile();
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), b.toString().getBytes("UTF-8"));
        return f.toURI().toString();
    }

    private static String html(String s) {
        return s == null ? "" : ClientUtil.replace(ClientUtil.replace(ClientUtil.replace(s, "&", "&amp;"),
            "<", "&lt;"), ">", "&gt;");
    }
}
