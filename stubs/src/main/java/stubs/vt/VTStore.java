/*
 * Part of the STAND-IN for the product's VT server (see VTServer).
 */
package stubs.vt;

import com.cyvarel.broker.Broker;
import com.cyvarel.broker.MemoryBroker;
import com.cyvarel.broker.common.DataSet;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * The server's data, in memory: users and resources read from the settings,
 * and the messages (with their audio), stored ones first.
 *
 * Settings (a properties file):
 * <pre>
 * user.NAME.login / .password / .screen_name
 * resource.NAME.rid (default NAME) / .type / .guest (true: no login needed)
 *              .options.* (e.g. max_length, audio_format.sample_rate) / .rights.add / .rights.parameters.*
 * message.NAME.rid / .subject / .text / .author / .parent_id / .audio (a file)
 * </pre>
 * When a broker runs in the same JVM (the web application of mvn jetty:run),
 * the resources created through it are known too, by their rid.
 */
public class VTStore {

    /** One stored message. */
    public static class Message {
        public String mid;
        public String rid;
        public String parentId;
        public String subject;
        public String author;
        public String text;
        public long time;
        public byte[] audio;
        public Hashtable audioFormat;
        /** free fields for later events (mail recipients, order...) */
        public final Hashtable attributes = new Hashtable();

        /** The headers of the message list (keys of MessageHeaders / AppletParams.VALUE_*). */
        public Hashtable headers() {
            Hashtable h = new Hashtable();
            h.put("mid", mid);
            if (parentId != null) h.put("parent_id", parentId);
            h.put("subject", subject != null ? subject : "");
            h.put("author", author != null ? author : "");
            h.put("time", String.valueOf(time));
            h.put("length", String.valueOf(lengthInSeconds()));
            return h;
        }

        /** The audio length in seconds (PCM), or 0. */
        public int lengthInSeconds() {
            if (audio == null || audioFormat == null) return 0;
            DataSet f = new DataSet(audioFormat);
            int bytesPerSecond = Integer.parseInt(f.getValue("sample_rate", "8000"))
                * Integer.parseInt(f.getValue("sample_size", "16")) / 8
                * Integer.parseInt(f.getValue("channels", "1"));
            return "2".equals(f.getValue("encoding", "2")) ? audio.length / bytesPerSecond : 0;
        }
    }

    private final Hashtable users = new Hashtable();      // login -> DataSet
    private final Hashtable resources = new Hashtable();  // rid -> DataSet
    private final Vector messages = new Vector();
    private long lastId = 0;

    public VTStore(Properties settings) throws IOException {
        DataSet all = new DataSet(settings);
        DataSet u = all.getSet("user");
        for (Enumeration e = keys(u); e.hasMoreElements();) {
            DataSet user = u.getSet((String) e.nextElement());
            if (user != null && user.getValue("login") != null) users.put(user.getValue("login"), user);
        }
        DataSet r = all.getSet("resource");
        for (Enumeration e = keys(r); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            DataSet rsc = r.getSet(name);
            if (rsc == null) continue;
            if (rsc.getValue("rid") == null) rsc.put("rid", name);
            resources.put(rsc.getValue("rid"), rsc);
        }
        DataSet m = all.getSet("message");
        for (Enumeration e = keys(m); e.hasMoreElements();) {
            DataSet d = m.getSet((String) e.nextElement());
            if (d == null) continue;
            Message msg = new Message();
            msg.rid = d.getValue("rid");
            msg.parentId = d.getValue("parent_id");
            msg.subject = d.getValue("subject");
            msg.author = d.getValue("author");
            msg.text = d.getValue("text", "");
            if (d.getValue("audio") != null) {
                msg.audio = Files.readAllBytes(new File(d.getValue("audio")).toPath());
                msg.audioFormat = new Hashtable();
                msg.audioFormat.put("file_format", "12");
            }
            add(msg);
        }
    }

    private static Enumeration keys(DataSet ds) {
        return ds != null ? ds.getHashtable().keys() : new Vector().elements();
    }

    public DataSet getUser(String login) {
        return (DataSet) users.get(login);
    }

    public DataSet getResource(String rid) {
        DataSet r = rid != null ? (DataSet) resources.get(rid) : null;
        if (r == null && broker() != null && broker().resourceExists(rid))
            r = broker().getResource(rid);
        return r;
    }

    /** The broker running in this JVM, or null. */
    public static MemoryBroker broker() {
        return (MemoryBroker) Broker.getInstance();
    }

    /** Stores a message, giving it an id and a time. */
    public synchronized Message add(Message msg) {
        msg.mid = "m" + (++lastId);
        msg.time = System.currentTimeMillis();
        messages.addElement(msg);
        return msg;
    }

    public synchronized Message getMessage(String mid) {
        for (int i = 0; i < messages.size(); i++) {
            Message m = (Message) messages.elementAt(i);
            if (m.mid.equals(mid)) return m;
        }
        return null;
    }

    public synchronized boolean remove(Message msg) {
        return messages.removeElement(msg);
    }

    /**
     * The messages of a resource, oldest first; only the children of parentId
     * when it is given.
     */
    public synchronized Vector getMessages(String rid, String parentId) {
        Vector v = new Vector();
        for (int i = 0; i < messages.size(); i++) {
            Message m = (Message) messages.elementAt(i);
            if (m.rid != null && m.rid.equals(rid) && (parentId == null || parentId.equals(m.parentId)))
                v.addElement(m);
        }
        return v;
    }
}
