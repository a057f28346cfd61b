/*
 * Part of the STAND-IN for the product's VT server (see VTServer): instead of
 * handing a voice e-mail to the server's mail server, it keeps it.
 */
package stubs.vt;

import com.cyvarel.broker.common.DataConstants;
import com.cyvarel.broker.common.DataSet;
import com.cyvarel.common.vboard.VboardEvent;
import com.cyvarel.tools.ClientUtil;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * SEND_VMAIL (from, to, cc, bcc, subject, comment): checks the right and the
 * addresses, and keeps the mail with the recording uploaded before it
 * (START_AUDIO .. STOP_AUDIO) as a message of the resource, the addresses in
 * its attributes; answers SEND_VMAIL_RESPONSE (status, mail id or error).
 * The recording stays uploaded when the mail is refused, to be sent again.
 */
public class VmailHandler implements VTEventHandler {

    private static final Logger log = Logger.getLogger(VmailHandler.class);

    /** the address fields of the request, in their order */
    static final String[] ADDRESSES = {"from", "to", "cc", "bcc"};

    private final VTStore store;

    public VmailHandler(VTStore store) {
        this.store = store;
    }

    public void handle(VTSession s, VboardEvent e) {
        int sc = VboardEvent.SC_SUCCEEDED;
        String msg = null;
        DataSet r = s.isAuthenticated() ? s.resource.getSet("rights") : null;
        Vector rights = ClientUtil.tokenize(r != null ? r.getValue("add") : null, ", ");
        if (!rights.contains(DataConstants.RIGHT_SEND_VOICE_EMAIL)) {
            sc = VboardEvent.SC_FORBIDDEN;
            msg = "not allowed to send voice e-mails";
        } else if ((msg = invalidAddress(e)) != null) {
            sc = VboardEvent.SC_INVALID_EMAIL_ADDRESS;
        } else if (!s.audioComplete || s.audio.size() == 0) {
            sc = VboardEvent.SC_INTERNAL_SERVER_ERROR;
            msg = "no recording";
        }
        if (sc != VboardEvent.SC_SUCCEEDED) {
            log.info("session " + s.getId() + ": voice e-mail refused (" + sc + "): " + msg);
            s.send(new VboardEvent(VboardEvent.SERVER_SEND_VMAIL_RESPONSE, new Integer(sc), msg));
            return;
        }
        VTStore.Message m = new VTStore.Message();
        m.rid = s.resource.getValue("rid");
        m.author = s.screenName;
        for (int i = 0; i < ADDRESSES.length; i++)
            m.attributes.put(ADDRESSES[i], value(e, i + 1));
        m.subject = value(e, 5);
        m.text = value(e, 6);
        m.audio = s.audio.toByteArray();
        m.audioFormat = s.audioFormat;
        s.audio = null;
        s.audioComplete = false;
        store.add(m);
        log.info("session " + s.getId() + ": voice e-mail " + m.mid + " from " + m.attributes.get("from")
            + " to " + m.attributes.get("to") + " kept, its recording at <context>/audio?mid=" + m.mid);
        s.send(new VboardEvent(VboardEvent.SERVER_SEND_VMAIL_RESPONSE, new Integer(sc), m.mid));
    }

    /** The field at this position of the request, "" when absent. */
    private static String value(VboardEvent e, int i) {
        String v = e.stringarg(i);
        return v != null ? v.trim() : "";
    }

    /**
     * The first wrong address ("to" when there is no recipient, "from" when
     * it is not one address), or null when all are good.
     */
    private static String invalidAddress(VboardEvent e) {
        for (int i = 0; i < ADDRESSES.length; i++) {
            Vector v = ClientUtil.tokenize(value(e, i + 1), ",; ");
            if ((v.isEmpty() && i < 2) || (v.size() > 1 && i == 0))
                return ADDRESSES[i] + ": " + value(e, i + 1);
            for (int j = 0; j < v.size(); j++)
                if (!ClientUtil.isGoodEmail((String) v.elementAt(j)))
                    return (String) v.elementAt(j);
        }
        return null;
    }
}
