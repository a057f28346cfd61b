/*
 * Part of the STAND-IN for the product's VT server (see VTServer): the Voice
 * Direct rooms.
 */
package stubs.vt;

import com.cyvarel.clients.voicedirect.VoiceDirectDesktopPane;
import com.cyvarel.common.vboard.VboardEvent;
import com.cyvarel.common.voicedirect.Members;

import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * The VOICEDIRECT_EVENTs (see VoiceDirectDesktopPane for their Hashtables).
 * Each room (resource and room name) keeps its members in the order they
 * joined, the speaker, the queue of raised hands and the last chat lines.
 * A raised hand waits in the queue; the first in the queue gets the floor as
 * soon as nobody has it. The speaker's audio goes to the other members as it
 * comes. Each change of the roster is announced to all members, and a member
 * who joins gets the chat lines kept so far. Members whose channel closed are
 * dropped.
 */
public class RoomHandler implements VTEventHandler {

    private static final Logger log = Logger.getLogger(RoomHandler.class);

    /** chat lines a room keeps for the members who join later */
    public static final int CHAT_LINES = 100;

    private static final String ROOM = "voicedirect.room";

    /** One room. */
    static class Room {
        final Vector members = new Vector();
        final Vector hands = new Vector();
        final Vector chat = new Vector();
        VTSession speaker;
    }

    private final Hashtable rooms = new Hashtable();

    public synchronized void handle(VTSession s, VboardEvent e) {
        Hashtable h = (Hashtable) e.arg(1);
        String action = (String) h.get(VoiceDirectDesktopPane.KEY_ACTION);
        if (VoiceDirectDesktopPane.JOIN.equals(action)) {
            join(s, (String) h.get(VoiceDirectDesktopPane.KEY_ROOM));
            return;
        }
        Room room = (Room) s.attributes.get(ROOM);
        if (room == null) {
            s.send(error("forbidden"));
            return;
        }
        prune(room);
        if (VoiceDirectDesktopPane.AUDIO.equals(action)) {
            if (room.speaker == s)
                sendOthers(room, s, h);
        } else if (VoiceDirectDesktopPane.CHAT.equals(action)) {
            Hashtable line = new Hashtable();
            line.put(VoiceDirectDesktopPane.KEY_ACTION, VoiceDirectDesktopPane.CHAT);
            line.put(VoiceDirectDesktopPane.KEY_FROM, s.screenName);
            line.put(VoiceDirectDesktopPane.KEY_TEXT, h.get(VoiceDirectDesktopPane.KEY_TEXT));
            room.chat.addElement(line);
            if (room.chat.size() > CHAT_LINES)
                room.chat.removeElementAt(0);
            sendOthers(room, null, line);
        } else if (VoiceDirectDesktopPane.RAISE_HAND.equals(action)) {
            if (room.speaker != s && !room.hands.contains(s))
                room.hands.addElement(s);
            announce(room);
        } else if (VoiceDirectDesktopPane.LOWER_HAND.equals(action)) {
            if (room.speaker == s)
                room.speaker = null;
            room.hands.removeElement(s);
            announce(room);
        } else if (VoiceDirectDesktopPane.LEAVE.equals(action)) {
            leave(s, room);
            announce(room);
        } else {
            log.warn("RoomHandler: unknown action " + action);
        }
    }

    /** Enters the room (leaving any other); a name already in the room is refused. */
    private void join(VTSession s, String name) {
        if (!s.isAuthenticated() || name == null) {
            s.send(error("forbidden"));
            return;
        }
        String key = s.resource.getValue("rid") + "/" + name;
        Room room = (Room) rooms.get(key);
        if (room == null) {
            room = new Room();
            rooms.put(key, room);
        }
        prune(room);
        for (int i = 0; i < room.members.size(); i++) {
            VTSession m = (VTSession) room.members.elementAt(i);
            if (m != s && m.screenName.equals(s.screenName)) {
                s.send(error("invalid_screen_name"));
                return;
            }
        }
        Room old = (Room) s.attributes.get(ROOM);
        if (old != null && old != room) {
            leave(s, old);
            announce(old);
        }
        if (!room.members.contains(s))
            room.members.addElement(s);
        s.attributes.put(ROOM, room);
        for (int i = 0; i < room.chat.size(); i++)
            s.send(new VboardEvent(VboardEvent.SERVER_VOICEDIRECT_EVENT, room.chat.elementAt(i)));
        log.info("room " + key + ": " + s.screenName + " joined");
        announce(room);
    }

    private void leave(VTSession s, Room room) {
        room.members.removeElement(s);
        room.hands.removeElement(s);
        if (room.speaker == s)
            room.speaker = null;
        s.attributes.remove(ROOM);
    }

    /** Drops the members whose channel closed. */
    private void prune(Room room) {
        for (int i = room.members.size() - 1; i >= 0; i--) {
            VTSession m = (VTSession) room.members.elementAt(i);
            if (m.isClosed())
                leave(m, room);
        }
    }

    /** Gives a free floor to the first raised hand and sends the roster to all. */
    private void announce(Room room) {
        if (room.speaker == null && !room.hands.isEmpty()) {
            room.speaker = (VTSession) room.hands.elementAt(0);
            room.hands.removeElementAt(0);
        }
        Hashtable roster = new Hashtable();
        Vector requesters = new Vector();
        Vector normal = new Vector();
        for (int i = 0; i < room.members.size(); i++) {
            VTSession m = (VTSession) room.members.elementAt(i);
            if (m == room.speaker)
                roster.put(Members.KEY_SPEAKER, m.screenName);
            else if (!room.hands.contains(m))
                normal.addElement(m.screenName);
        }
        for (int i = 0; i < room.hands.size(); i++)
            requesters.addElement(((VTSession) room.hands.elementAt(i)).screenName);
        roster.put(Members.KEY_REQUESTERS, requesters);
        roster.put(Members.KEY_NORMAL, normal);
        Hashtable h = new Hashtable();
        h.put(VoiceDirectDesktopPane.KEY_ACTION, VoiceDirectDesktopPane.MEMBERS);
        h.put(VoiceDirectDesktopPane.KEY_MEMBERS, roster);
        sendOthers(room, null, h);
    }

    /** Sends to the members of the room but one (null: to all). */
    private static void sendOthers(Room room, VTSession but, Hashtable h) {
        VboardEvent e = new VboardEvent(VboardEvent.SERVER_VOICEDIRECT_EVENT, h);
        for (int i = 0; i < room.members.size(); i++) {
            VTSession m = (VTSession) room.members.elementAt(i);
            if (m != but)
                m.send(e);
        }
    }

    private static VboardEvent error(String statusCode) {
        Hashtable h = new Hashtable();
        h.put(VoiceDirectDesktopPane.KEY_ACTION, VoiceDirectDesktopPane.ERROR);
        h.put(VoiceDirectDesktopPane.KEY_STATUS_CODE, statusCode);
        return new VboardEvent(VboardEvent.SERVER_VOICEDIRECT_EVENT, h);
    }
}
