/*
 * Part of the STAND-IN for the product's VT server (see VTServer).
 */
package stubs.vt;

import com.cyvarel.broker.common.BrokerException;
import com.cyvarel.broker.common.DataSet;
import com.cyvarel.broker.common.SessionInfo;
import com.cyvarel.common.vboard.VboardEvent;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * The events every VT application sends: authentication, message list and
 * text, audio upload, posting a message or a recording, exit.
 */
public class VTCoreHandler implements VTEventHandler {

    private static final Logger log = Logger.getLogger(VTCoreHandler.class);

    /** the event types this handler does */
    public static final int[] TYPES = {
        VboardEvent.CLIENT_AUTHENTICATE_REQUEST, VboardEvent.CLIENT_MESSAGE_LIST_REQUEST,
        VboardEvent.CLIENT_MESSAGE_TEXT_REQUEST, VboardEvent.CLIENT_START_AUDIO,
        VboardEvent.CLIENT_AUDIO_CHUNK, VboardEvent.CLIENT_STOP_AUDIO, VboardEvent.CLIENT_CANCEL_AUDIO,
        VboardEvent.CLIENT_POST_MESSAGE_REQUEST, VboardEvent.CLIENT_POST_RECORDING_REQUEST,
        VboardEvent.CLIENT_EXIT };

    private final VTStore store;

    public VTCoreHandler(VTStore store) {
        this.store = store;
    }

    public void handle(VTSession s, VboardEvent e) {
        switch (e.getType()) {
        case VboardEvent.CLIENT_AUTHENTICATE_REQUEST:
            s.send(new VboardEvent(VboardEvent.SERVER_AUTHENTICATE_RESPONSE,
                authenticate(s, new DataSet((Hashtable) e.arg(1))).getHashtable()));
            break;
        case VboardEvent.CLIENT_MESSAGE_LIST_REQUEST: {
            Vector list = new Vector();
            if (s.isAuthenticated()) {
                Vector msgs = store.getMessages(s.resource.getValue("rid"), e.stringarg(1));
                boolean chrono = "true".equals(e.stringarg(2));
                for (int i = 0; i < msgs.size(); i++)
                    list.insertElementAt(((VTStore.Message) msgs.elementAt(i)).headers(), chrono ? i : 0);
            }
            s.send(new VboardEvent(VboardEvent.SERVER_MESSAGE_LIST_RESPONSE, list));
            break;
        }
        case VboardEvent.CLIENT_MESSAGE_TEXT_REQUEST: {
            VTStore.Message m = readable(s, e.stringarg(1));
            s.send(new VboardEvent(VboardEvent.SERVER_MESSAGE_TEXT_RESPONSE, e.stringarg(1),
                m != null ? m.text : null));
            break;
        }
        case VboardEvent.CLIENT_START_AUDIO:
            s.audioFormat = (Hashtable) e.arg(1);
            s.audio = new ByteArrayOutputStream();
            s.audioComplete = false;
            break;
        case VboardEvent.CLIENT_AUDIO_CHUNK:
            if (s.audio != null && !s.audioComplete) {
                byte[] b = (byte[]) e.arg(1);
                s.audio.write(b, 0, b.length);
            }
            break;
        case VboardEvent.CLIENT_STOP_AUDIO:
            s.audioComplete = s.audio != null;
            break;
        case VboardEvent.CLIENT_CANCEL_AUDIO:
            s.audio = null;
            s.audioComplete = false;
            break;
        case VboardEvent.CLIENT_POST_MESSAGE_REQUEST:
            post(s, e, VboardEvent.SERVER_POST_MESSAGE_RESPONSE, false);
            break;
        case VboardEvent.CLIENT_POST_RECORDING_REQUEST:
            post(s, e, VboardEvent.SERVER_POST_RECORDING_RESPONSE, true);
            break;
        case VboardEvent.CLIENT_EXIT:
            s.close();
            break;
        default:
            log.warn("VTCoreHandler: not an event of mine: " + e.getType());
        }
    }

    /**
     * Checks the user and the resource; the answer of AUTHENTICATE. A nid is
     * first a session of the broker (its user, resource, rights and message),
     * else the id of a message of a guest resource.
     */
    DataSet authenticate(VTSession s, DataSet req) {
        DataSet res = new DataSet();
        DataSet rsc;
        String login = "";
        String screenName = "";
        SessionInfo si = VTStore.broker() != null && req.getValue("nid") != null
            ? VTStore.broker().getSession(req.getValue("nid")) : null;
        if (si != null) {
            rsc = store.getResource(si.getResource().getResourceId());
            if (rsc == null) return status(res, "invalid_parameter", "unknown resource " + si.getResource().getResourceId());
            rsc = new DataSet((Hashtable) rsc.getHashtable().clone());
            rsc.put("rights", si.getRights());
            login = si.getUser().getValue("login", "");
            screenName = si.getUser().getValue("screen_name", "");
            res.put("message", si.getMessage());
        } else if (req.getValue("nid") != null) {
            VTStore.Message m = store.getMessage(req.getValue("nid"));
            rsc = m != null ? store.getResource(m.rid) : null;
            if (rsc == null) return status(res, "invalid_parameter", "unknown nid " + req.getValue("nid"));
            if (!"true".equals(rsc.getValue("guest"))) return status(res, "guest_not_allowed", null);
        } else {
            DataSet user = new DataSet(req.getSet("user"));
            DataSet r = new DataSet(req.getSet("resource"));
            rsc = store.getResource(r.getValue("rid"));
            if (rsc == null) return status(res, "invalid_parameter", "unknown resource " + r.getValue("rid"));
            login = user.getValue("login", "").trim();
            screenName = user.getValue("screen_name", "").trim();
            if (login.length() > 0) {
                DataSet known = store.getUser(login);
                if (known == null || !known.getValue("password", "").equals(user.getValue("password")))
                    return status(res, "authentication_failed", "wrong login or password");
                screenName = known.getValue("screen_name", screenName);
            } else if (!"true".equals(rsc.getValue("guest"))) {
                return status(res, "guest_not_allowed", null);
            } else if (screenName.length() == 0) {
                return status(res, "invalid_screen_name", null);
            }
        }
        s.login = login;
        s.screenName = screenName.length() > 0 ? screenName : login;
        s.application = req.getValue("application");
        s.resource = rsc;
        s.brokerSession = si;
        res.put("status_code", "ok");
        DataSet resource = new DataSet();
        resource.put("rid", rsc.getValue("rid"));
        resource.put("type", rsc.getValue("type", "board"));
        resource.put("options", new DataSet(rsc.getSet("options")));
        res.put("resource", resource);
        DataSet rights = new DataSet(rsc.getSet("rights"));
        if (rights.getValue("add") == null) rights.put("add", "");
        res.put("rights", rights);
        DataSet u = new DataSet();
        u.put("login", s.login);
        u.put("screen_name", s.screenName);
        res.put("user", u);
        log.info("session " + s.getId() + ": " + s.screenName + " on " + rsc.getValue("rid"));
        return res;
    }

    private static DataSet status(DataSet res, String sc, String msg) {
        res.put("status_code", sc);
        if (msg != null) res.put("error_message", msg);
        return res;
    }

    /** The message if the session may read it (same resource), else null. */
    private VTStore.Message readable(VTSession s, String mid) {
        VTStore.Message m = mid != null ? store.getMessage(mid) : null;
        return m != null && s.isAuthenticated() && m.rid.equals(s.resource.getValue("rid")) ? m : null;
    }

    /**
     * Stores a message (arguments parentId, to, cc, subject) or a recording, with
     * the uploaded audio; answers (status, new id or error).
     */
    private void post(VTSession s, VboardEvent e, int reply, boolean recording) {
        if (!s.isAuthenticated()) {
            s.send(new VboardEvent(reply, new Integer(VboardEvent.SC_FORBIDDEN), "not authenticated"));
            return;
        }
        if (recording && (!s.audioComplete || s.audio.size() == 0)) {
            s.send(new VboardEvent(reply, new Integer(VboardEvent.SC_INTERNAL_SERVER_ERROR), "no recording"));
            return;
        }
        VTStore.Message m = new VTStore.Message();
        m.rid = s.resource.getValue("rid");
        m.author = s.screenName;
        if (recording) {
            m.subject = "Recording of " + s.screenName;
        } else {
            m.parentId = e.stringarg(1);
            if (e.stringarg(2) != null) m.attributes.put("to", e.stringarg(2));
            if (e.stringarg(3) != null) m.attributes.put("cc", e.stringarg(3));
            m.subject = e.stringarg(4);
        }
        m.text = "";
        if (s.audioComplete) {
            m.audio = s.audio.toByteArray();
            m.audioFormat = s.audioFormat;
        }
        s.audio = null;
        s.audioComplete = false;
        store.add(m);
        addToBroker(s, m);
        s.send(new VboardEvent(reply, new Integer(VboardEvent.SC_SUCCEEDED), m.mid));
    }

    /** Records a message stored in a broker session in the broker, with its parent. */
    static void addToBroker(VTSession s, VTStore.Message m) {
        if (s.brokerSession != null) {
            try {
                VTStore.broker().addMessage(s.brokerSession, m.mid, m.parentId, m.lengthInSeconds());
            } catch (BrokerException ex) {
                log.error("the broker did not record message " + m.mid, ex);
            }
        }
    }
}
