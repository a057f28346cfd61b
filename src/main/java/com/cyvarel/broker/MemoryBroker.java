/*
 * Keeps resources, the messages posted on them and their audio in three hashtables in memory, each
 * keyed first by resource id. Reads and changes of these tables go through synchronized methods.
 * Stored and returned resources are copies down through their nested hashtables, so later edits to
 * a caller's Resource do not reach the stored map. The settings supply the account secrets, the
 * allowed client addresses and document bases, and the licence file path. Deleting a resource
 * drops its messages and audio, and copying one duplicates them under the new id. Per-user
 * statistics are rebuilt on each call by grouping a resource's messages by screen name.
 */
package com.cyvarel.broker;

import com.cyvarel.broker.common.AudioData;
import com.cyvarel.broker.common.BrokerException;
import com.cyvarel.broker.common.DataSet;
import com.cyvarel.broker.common.NbMessagePerUser;
import com.cyvarel.broker.common.Resource;
import com.cyvarel.broker.common.ResourceList;
import com.cyvarel.broker.common.SessionInfo;
import com.cyvarel.broker.common.User;
import com.cyvarel.tools.URLSet;
import com.cyvarel.tools.ip.IPComparator;
import com.cyvarel.tools.ip.IPComparatorFactory;
import com.cyvarel.tools.ip.IPUtil;
import com.cyvarel.tools.license.CyvarelLicense;
import com.cyvarel.tools.license.LicenseException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * The Broker keeping resources, messages and audio in memory; its settings
 * are described in the README.
 */
public class MemoryBroker extends Broker {

    private static Logger log = Logger.getLogger("cyvarel.broker");

    /** the settings */
    private Properties settings;

    /** hosts allowed to call the broker */
    private IPComparator allowedAddresses;

    /** document bases allowed for the logs player */
    private URLSet allowedDocBases;

    /** resources by rid (hashtables) */
    private Hashtable resources = new Hashtable();

    /** messages by rid (Vector of hashtables: mid, parent, user, length) */
    private Hashtable messages = new Hashtable();

    /** not-messaged audio by rid then mid (hashtables: data, format) */
    private Hashtable audio = new Hashtable();

    /** Creates the broker from its settings and makes it the broker instance. */
    public MemoryBroker(Properties settings) throws MalformedURLException {
        this.settings = settings;
        allowedAddresses = IPComparatorFactory.getIPComparators(settings.getProperty("allowed.addresses", ""));
        String[] docBases = StringUtils.split(settings.getProperty("allowed.docbases", ""), ", ");
        allowedDocBases = new URLSet(docBases);
        // Assigned last so the instance refers to a fully built broker; each new MemoryBroker
        // replaces the previous one.
        instance = this;
    }

    /**
     * The secret is looked up under "account." plus the account name, and the domain plays no
     * part; an unknown account or a null secret fails.
     */
    public boolean checkAccount(String account, String secret, String domain) {
        String expected = settings.getProperty("account." + account);
        return expected != null && expected.equals(secret);
    }

    public boolean isRemoteAddressAllowed(String addr) {
        return IPUtil.comesFrom(allowedAddresses, addr);
    }

    /**
     * A null or empty id is replaced by a generated one and written back into the caller's
     * resource; an id already in use is refused rather than overwritten.
     */
    public synchronized Resource createResource(Resource resource) throws BrokerException {
        String rid = resource.getResourceId();
        if (StringUtils.isEmpty(rid))
            resource.setResourceId(rid = createUniqueId());
        if (resources.containsKey(rid))
            throw new BrokerException("invalid_parameter", "resource already exists, rid=" + rid);
        Hashtable h = copy(resource.getHashtable());
        // The status code is reply data, so it is never kept; getResource adds it back on return.
        h.remove(KEY_STATUS_CODE);
        resources.put(rid, h);
        return getResource(rid);
    }

    /**
     * Messages and audio of the resource are removed with it, so a later resource with the same id
     * starts empty.
     */
    public synchronized void deleteResource(String rid) throws BrokerException {
        checkResource(rid);
        resources.remove(rid);
        messages.remove(rid);
        audio.remove(rid);
    }

    public synchronized Resource modifyResource(Resource resource) throws BrokerException {
        String rid = resource.getResourceId();
        checkResource(rid);
        // Merges rather than replaces: keys in the given resource overwrite stored ones and the
        // others stay, while a nested hashtable value replaces the stored one whole.
        Hashtable h = copy(resource.getHashtable());
        h.remove(KEY_STATUS_CODE);
        ((Hashtable) resources.get(rid)).putAll(h);
        return getResource(rid);
    }

    /**
     * An unknown or null id gives an empty resource still marked ok, not an error; resourceExists
     * tells the two apart.
     */
    public synchronized Resource getResource(String rid) {
        Hashtable h = rid != null ? (Hashtable) resources.get(rid) : null;
        Resource r = new Resource(h != null ? copy(h) : new Hashtable());
        r.put(KEY_STATUS_CODE, "ok");
        return r;
    }

    public synchronized ResourceList getResources(String[] rids) {
        ResourceList list = new ResourceList();
        for (int i = 0; rids != null && i < rids.length; i++) {
            // Null and unknown ids are skipped, so the list keeps the order of rids but may be
            // shorter.
            Hashtable h = rids[i] != null ? (Hashtable) resources.get(rids[i]) : null;
            if (h != null)
                list.add(new Resource(copy(h)));
        }
        return list;
    }

    /**
     * A null base is refused before the URL set is consulted.
     */
    public boolean isDocumentBaseAllowed(String docBase) {
        return docBase != null && allowedDocBases.isAllowedDocBase(docBase);
    }

    public synchronized boolean resourceExists(String rid) {
        return rid != null && resources.containsKey(rid);
    }

    /** Copies a resource with its messages, after the copy_type option, and its not-messaged audio. */
    public synchronized String copyResource(String fromRID, String toRID, DataSet options) throws BrokerException {
        // Copy type blank copies no messages, copy type all copies every message, and any other
        // value copies only top-level messages, the ones stored without a parent.
        checkResource(fromRID);
        if (resourceExists(toRID))
            throw new BrokerException("invalid_parameter", "resource already exists, rid=" + toRID);
        Hashtable h = copy((Hashtable) resources.get(fromRID));
        h.put(KEY_RESOURCE_ID, toRID);
        resources.put(toRID, h);
        String type = options != null ? options.getValue("copy_type", COPY_TYPE_ALL) : COPY_TYPE_ALL;
        Vector from = (Vector) messages.get(fromRID);
        if (from != null && !COPY_TYPE_BLANK.equals(type)) {
            Vector to = new Vector();
            for (int i = 0; i < from.size(); i++) {
                Hashtable m = (Hashtable) from.get(i);
                if (COPY_TYPE_ALL.equals(type) || !m.containsKey("parent"))
                    to.add(copy(m));
            }
            messages.put(toRID, to);
        }
        // The new audio table holds the same per-message entries as the source, so only the table
        // itself is separate.
        if (audio.get(fromRID) != null)
            audio.put(toRID, new Hashtable((Hashtable) audio.get(fromRID)));
        return toRID;
    }

    /**
     * Records a message posted in a session, with its parent (none at the top
     * level); called by the media server once the message is stored. The
     * length is in seconds.
     */
    public synchronized void addMessage(SessionInfo session, String mid, String parent, int length)
            throws BrokerException {
        // The resource comes from the session, and the user is copied at posting time. A message
        // id already present is appended again, not replaced.
        String rid = session.getResource().getResourceId();
        checkResource(rid);
        Hashtable m = new Hashtable();
        m.put(KEY_MESSAGE_ID, mid);
        m.put(KEY_USER, copy(session.getUser().getHashtable()));
        m.put("length", new Integer(length));
        // An empty parent is not stored, so the message counts as top level for copyResource.
        if (StringUtils.isNotEmpty(parent))
            m.put("parent", parent);
        Vector v = (Vector) messages.get(rid);
        if (v == null)
            messages.put(rid, v = new Vector());
        v.add(m);
    }

    public synchronized boolean messageExists(String rid, String mid) {
        Vector v = rid != null ? (Vector) messages.get(rid) : null;
        for (int i = 0; v != null && i < v.size(); i++) {
            // Ids are compared with equals, so a null mid never matches a stored message.
            if (((Hashtable) v.get(i)).get(KEY_MESSAGE_ID).equals(mid))
                return true;
        }
        return false;
    }

    public synchronized boolean audioExists(String rid, String mid) {
        return findAudio(rid, mid) != null;
    }

    /**
     * The bytes become a single block; null bytes pass null on so that storeAudioData refuses
     * them.
     */
    public void storeAudio(String rid, String mid, byte[] data, String format) throws BrokerException {
        storeAudioData(rid, mid, data != null ? new AudioData(new byte[][] {data}) : null, format);
    }

    public synchronized void storeAudioData(String rid, String mid, AudioData audioData, String format)
            throws BrokerException {
        checkResource(rid);
        // Checked after the resource, so an unknown rid is reported before missing audio.
        if (StringUtils.isEmpty(mid) || audioData == null || audioData.getData() == null)
            throw new BrokerException("invalid_parameter", "no message name or no audio");
        Hashtable a = new Hashtable();
        a.put("data", audioData.getData());
        if (format != null)
            a.put("format", format);
        Hashtable h = (Hashtable) audio.get(rid);
        if (h == null)
            audio.put(rid, h = new Hashtable());
        // Storing again under the same mid replaces the earlier audio and its format.
        h.put(mid, a);
    }

    /**
     * The result is sized by getDataSize, then each block is copied at the running offset: blocks
     * of 3 and 5 bytes fill positions 0 to 2 and 3 to 7.
     */
    public byte[] getAudio(String rid, String mid, String format) throws BrokerException {
        AudioData ad = getAudioData(rid, mid, format);
        byte[] b = new byte[ad.getDataSize()];
        byte[][] data = ad.getData();
        for (int i = 0, pos = 0; i < data.length; pos += data[i].length, i++)
            System.arraycopy(data[i], 0, b, pos, data[i].length);
        return b;
    }

    /** The audio is kept in its stored format: another is refused, an empty one takes it. */
    public synchronized AudioData getAudioData(String rid, String mid, String format) throws BrokerException {
        Hashtable a = findAudio(rid, mid);
        if (a == null)
            throw new BrokerException("invalid_parameter", "no audio for rid=" + rid + ", mid=" + mid);
        // A null or empty format accepts any audio. Any other format must equal the stored one, so
        // audio stored without a format refuses every named format.
        if (StringUtils.isNotEmpty(format) && !format.equals(a.get("format")))
            throw new BrokerException("invalid_parameter", "audio not available in format " + format);
        return new AudioData((byte[][]) a.get("data"));
    }

    /**
     * Each user's message count is summed from the per-user counters.
     */
    public synchronized float getAverageNbMessagePerUser(String rid) throws BrokerException {
        Hashtable counts = countPerUser(rid);
        int n = 0;
        for (Enumeration e = counts.elements(); e.hasMoreElements();)
            n += ((int[]) ((Object[]) e.nextElement())[1])[0];
        // Divides by the number of distinct users: 5 messages from 2 users give 2.5, and no
        // messages give 0 rather than a division by zero.
        return counts.isEmpty() ? 0 : (float) n / counts.size();
    }

    public synchronized DataSet getNbMessagePerUser(String rid) throws BrokerException {
        DataSet ds = new DataSet();
        // Keys "0", "1" and so on follow the hashtable's enumeration order, which is not a stable
        // user order.
        Enumeration e = countPerUser(rid).elements();
        for (int i = 0; e.hasMoreElements(); i++) {
            Object[] o = (Object[]) e.nextElement();
            ds.put("" + i, new NbMessagePerUser(new User((Hashtable) o[0]), "" + ((int[]) o[1])[0]));
        }
        return ds;
    }

    public synchronized DataSet getAverageMessageLengthPerUser(String rid) throws BrokerException {
        DataSet ds = new DataSet();
        Enumeration e = countPerUser(rid).elements();
        for (int i = 0; e.hasMoreElements(); i++) {
            Object[] o = (Object[]) e.nextElement();
            int[] c = (int[]) o[1];
            DataSet d = new DataSet();
            d.put(KEY_USER, (Hashtable) o[0]);
            // The total length in seconds is divided by the count, so 3 messages totalling 45
            // seconds give "15.0"; each counter holds at least one message, so the count is never
            // zero.
            d.put(KEY_AVG_MSG_LEN, "" + (float) c[1] / c[0]);
            ds.put("" + i, d);
        }
        return ds;
    }

    public String getVersion() {
        return license().getVersion();
    }

    /** Returns the expiration date of the licence, 0 if it never expires. */
    public long getExpirationDate() {
        long date = license().getExpirationDate();
        // Callers read 0 as no expiry instead of the licence's own marker value.
        return date == CyvarelLicense.NEVER_EXPIRE ? 0 : date;
    }

    public boolean isExpressServer() {
        return license().isExpressServer();
    }

    /** Reads the licence file; throws IllegalStateException if there is none valid. */
    private CyvarelLicense license() {
        // The licence file is read and checked anew on every call to getVersion, getExpirationDate
        // and isExpressServer.
        String file = settings.getProperty("license.file");
        if (file == null)
            throw new IllegalStateException("no licence file in the broker settings");
        CyvarelLicense license = new CyvarelLicense();
        try {
            InputStream in = new FileInputStream(file);
            try {
                license.loadEncoded(in);
            } finally {
                in.close();
            }
            license.checkValidity();
        } catch (IOException e) {
            log.error("cannot read the licence " + file, e);
            throw new IllegalStateException("no valid licence: " + e.getMessage());
        } catch (LicenseException e) {
            log.error("invalid licence " + file, e);
            throw new IllegalStateException("no valid licence: " + e.getMessage());
        }
        // An expired licence is still accepted during its grace period.
        if (license.isExpired() && !license.isInGracePeriod())
            throw new IllegalStateException("the licence has expired");
        return license;
    }

    /** Returns user key to {user hashtable, {number of messages, total length}} for a resource. */
    private Hashtable countPerUser(String rid) throws BrokerException {
        // Each counter is an int pair: index 0 is the number of messages and index 1 their total
        // length in seconds.
        checkResource(rid);
        Hashtable counts = new Hashtable();
        Vector v = (Vector) messages.get(rid);
        for (int i = 0; v != null && i < v.size(); i++) {
            Hashtable m = (Hashtable) v.get(i);
            Hashtable user = (Hashtable) m.get(KEY_USER);
            // String.valueOf turns a missing screen name into "null", so all users without one
            // share a single entry; the first such message's user hashtable is the one kept.
            String key = String.valueOf(user.get(KEY_SCREEN_NAME));
            Object[] o = (Object[]) counts.get(key);
            if (o == null)
                counts.put(key, o = new Object[] {user, new int[2]});
            ((int[]) o[1])[0]++;
            ((int[]) o[1])[1] += ((Integer) m.get("length")).intValue();
        }
        return counts;
    }

    private Hashtable findAudio(String rid, String mid) {
        Hashtable h = rid != null ? (Hashtable) audio.get(rid) : null;
        // A null rid or mid, or an unknown one, gives null rather than an exception.
        return h != null && mid != null ? (Hashtable) h.get(mid) : null;
    }

    private void checkResource(String rid) throws BrokerException {
        // resourceExists is synchronized too, and the lock is reentrant, so calling it from
        // synchronized methods is allowed.
        if (!resourceExists(rid))
            throw new BrokerException("invalid_parameter", "no resource for rid=" + rid);
    }

    /** Copies a hashtable and the hashtables it holds. */
    private static Hashtable copy(Hashtable h) {
        // Only Hashtable values are copied, recursively; any other value object is shared between
        // original and copy.
        Hashtable c = new Hashtable();
        for (Enumeration e = h.keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            Object value = h.get(key);
            c.put(key, value instanceof Hashtable ? copy((Hashtable) value) : value);
        }
        return c;
    }
}
