/*
 * Adapts broker calls onto a remote web-service stub: most public methods convert DataSet-based
 * arguments to PairSet, call the stub, check the reply's status and turn the reply into a common
 * type or a value parsed from a named key. A RemoteException from the stub is rewrapped as
 * BrokerException, and a reply whose "status_code" is present but not "ok" becomes a
 * BrokerException carrying that code and the "error_message" value. The locator and stub are
 * shared state set by setAddress, which must run, directly or through the one-argument
 * constructor, before any remote call.
 */
package com.cyvarel.broker.proxy;

import com.cyvarel.broker.client.AudioDataEncapsulation;
import com.cyvarel.broker.client.PairSet;
import com.cyvarel.broker.client.WebServiceBroker;
import com.cyvarel.broker.client.WebServiceBrokerService;
import com.cyvarel.broker.client.WebServiceBrokerServiceLocator;
import com.cyvarel.broker.common.AudioData;
import com.cyvarel.broker.common.BrokerException;
import com.cyvarel.broker.common.DataSet;
import com.cyvarel.broker.common.Message;
import com.cyvarel.broker.common.NbMessagePerUser;
import com.cyvarel.broker.common.Resource;
import com.cyvarel.broker.common.ResourceList;
import com.cyvarel.broker.common.Rights;
import com.cyvarel.broker.common.SessionInfo;
import com.cyvarel.broker.common.User;

import java.rmi.RemoteException;
import java.util.Hashtable;

public class WebServiceBrokerProxy implements BrokerProxy {

    private WebServiceBrokerService service;
    /**
     * Null until setAddress succeeds; every remote method dereferences it, so on an instance built
     * with the no-argument constructor setAddress must be called first.
     */
    private WebServiceBroker stub;

    public WebServiceBrokerProxy() {
    }

    public WebServiceBrokerProxy(String address) throws BrokerException {
        setAddress(address);
    }

    /**
     * Builds a fresh locator and stub each time; any failure is wrapped in BrokerException. If
     * getBroker fails, service already holds the new address while stub still refers to the
     * previous one.
     */
    public void setAddress(String address) throws BrokerException {
        try {
            service = new WebServiceBrokerServiceLocator();
            service.setBrokerAddress(address);
            stub = service.getBroker();
        } catch (Exception e) {
            throw new BrokerException(e);
        }
    }

    /**
     * Reads the address back from the locator, so service must already be set.
     */
    public String getAddress() {
        return service.getBrokerAddress();
    }

    public SessionInfo createSession(String accountID, String password, User user, Resource resource, Message message, Rights rights) throws BrokerException {
        try {
            // User, Resource, Message and Rights are passed through ps(), so each is a DataSet
            // subtype; a null argument is sent as null.
            PairSet ps = stub.createSession(accountID, password, ps(user), ps(resource), ps(message), ps(rights));
            // Checked before building the result, so an error reply is never turned into a
            // SessionInfo.
            checkException(ps);
            return new SessionInfo(ds(ps));
        } catch (RemoteException e) {
            throw new BrokerException(e);
        }
    }

    public Resource createResource(String accountID, String password, Resource resource) throws BrokerException {
        try {
            PairSet ps = stub.createResource(accountID, password, ps(resource));
            checkException(ps);
            return new Resource(ds(ps));
        } catch (RemoteException e) {
            throw new BrokerException(e);
        }
    }

    public void deleteResource(String accountID, String password, String rid) throws BrokerException {
        try {
            PairSet ps = stub.deleteResource(accountID, password, rid);
            checkException(ps);
        } catch (RemoteException e) {
            throw new BrokerException(e);
        }
    }

    public Resource modifyResource(String accountID, String password, Resource resource) throws BrokerException {
        try {
            PairSet ps = stub.modifyResource(accountID, password, ps(resource));
            checkException(ps);
            return new Resource(ds(ps));
        } catch (RemoteException e) {
            throw new BrokerException(e);
        }
    }

    public Resource getResource(String accountID, String password, String rid) throws BrokerException {
        try {
            PairSet ps = stub.getResource(accountID, password, rid);
            checkException(ps);
            return new Resource(ds(ps));
        } catch (RemoteException e) {
            throw new BrokerException(e);
        }
    }

    public ResourceList getResources(String accountID, String password, String[] rids) throws BrokerException {
        try {
            PairSet ps = stub.getResources(accountID, password, rids);
            checkException(ps);
            return new ResourceList(ds(ps));
        } catch (RemoteException e) {
            throw new BrokerException(e);
        }
    }

    public boolean isDocumentBaseAllowed(String accountID, String password, String url) throws BrokerException {
        try {
            PairSet ps = stub.isDocumentBaseAllowed(accountID, password, url);
            checkException(ps);
            // The comparison ignores case, so "TRUE" or "True" both mean allowed; any other text
            // gives false.
            return ps.getValue("is_allowed").equalsIgnoreCase("true");
        } catch (RemoteException e) {
            throw new BrokerException(e);
        }
    }

    public boolean resourceExists(String accountID, String password, String rid) throws BrokerException {
        try {
            PairSet ps = stub.resourceExists(accountID, password, rid);
            checkException(ps);
            return ps.getValue("exists").equalsIgnoreCase("true");
        } catch (RemoteException e) {
            throw new BrokerException(e);
        }
    }

    public String copyResource(String accountID, String password, String fromRID, String toRID, DataSet options) throws BrokerException {
        PairSet ps = null;
        try {
            ps = stub.copyResource(accountID, password, fromRID, toRID, ps(options));
            checkException(ps);
            // Returns the RID the server reports for the copy rather than toRID as passed.
            return ps.getValue("rid");
        } catch (RemoteException e) {
            throw new BrokerException(e);
        }
    }

    public boolean messageExists(String accountID, String password, String rid, String mid) throws BrokerException {
        try {
            PairSet ps = stub.messageExists(accountID, password, rid, mid);
            checkException(ps);
            return ps.getValue("exists").equalsIgnoreCase("true");
        } catch (RemoteException e) {
            throw new BrokerException(e);
        }
    }

    public boolean audioExists(String accountID, String password, String rid, String mid) throws BrokerException {
        try {
            PairSet ps = stub.audioExists(accountID, password, rid, mid);
            checkException(ps);
            return ps.getValue("exists").equalsIgnoreCase("true");
        } catch (RemoteException e) {
            throw new BrokerException(e);
        }
    }

    public void storeAudio(String accountID, String password, String rid, String mid, byte[] audio, String filename) throws BrokerException {
        try {
            PairSet ps = stub.storeAudio(accountID, password, rid, mid, audio, filename);
            checkException(ps);
        } catch (RemoteException e) {
            throw new BrokerException(e);
        }
    }

    public void storeAudioData(String accountID, String password, String rid, String mid, AudioData audio, String filename) throws BrokerException {
        try {
            PairSet ps = stub.storeAudioData(accountID, password, rid, mid, encapsulateAudio(audio), filename);
            checkException(ps);
        } catch (RemoteException e) {
            throw new BrokerException(e);
        }
    }

    public byte[] getAudio(String accountID, String password, String rid, String mid, String format) throws BrokerException {
        try {
            // Raw bytes come back without a PairSet, so no status check happens; only
            // RemoteException signals failure.
            return stub.getAudio(accountID, password, rid, mid, format);
        } catch (RemoteException e) {
            throw new BrokerException(e);
        }
    }

    public AudioData getAudioData(String accountID, String password, String rid, String mid, String format) throws BrokerException {
        try {
            // extractAudio turns a null reply into null.
            return extractAudio(stub.getAudioData(accountID, password, rid, mid, format));
        } catch (RemoteException e) {
            throw new BrokerException(e);
        }
    }

    public float getAverageNbMessagePerUser(String accountID, String password, String rid) throws BrokerException {
        try {
            PairSet ps = stub.getAverageNbMessagePerUser(accountID, password, rid);
            checkException(ps);
            // The average arrives as text under "default"; a non-numeric value throws
            // NumberFormatException, which is not caught here.
            return Float.parseFloat(ps.getValue("default"));
        } catch (RemoteException e) {
            throw new BrokerException(e);
        }
    }

    public Hashtable getNbMessagePerUser(String accountID, String password, String rid) throws BrokerException {
        try {
            PairSet ps = stub.getNbMessagePerUser(accountID, password, rid);
            checkException(ps);
            // Numbered entries "0", "1", … hold nested Hashtables that are replaced in place by
            // NbMessagePerUser objects.
            Hashtable h = ps.toHashtable();
            for (int i = 0; i < h.size(); i++) {
                // put on an existing key leaves size unchanged, so the bound stays fixed; with
                // keys "0" and "1" the loop runs twice and rewraps both.
                h.put(String.valueOf(i), new NbMessagePerUser((Hashtable) h.get(String.valueOf(i))));
            }
            return h;
        } catch (RemoteException e) {
            throw new BrokerException(e);
        }
    }

    public java.util.Hashtable getAverageMessageLengthPerUser(String accountID, String password, String rid) throws BrokerException {
        try {
            PairSet ps = stub.getAverageMessageLengthPerUser(accountID, password, rid);
            checkException(ps);
            // Unlike getNbMessagePerUser, entries are returned as the raw Hashtable without
            // conversion.
            Hashtable hashData = ps.toHashtable();
            return hashData;
        } catch (RemoteException e) {
            throw new BrokerException(e);
        }
    }

    /**
     * Null-preserving conversion of a reply into a DataSet over its Hashtable.
     */
    private DataSet ds(PairSet ps) {
        if (ps != null) return new DataSet(ps.toHashtable());
        else return null;
    }

    /**
     * Inverse of ds(); null stays null, so optional arguments reach the stub as null.
     */
    private PairSet ps(DataSet ds) {
        if (ds != null) return new PairSet(ds.getHashtable());
        else return null;
    }

    private AudioData extractAudio(AudioDataEncapsulation ade) {
        if (ade != null) return new AudioData(ade.getData());
        else return null;
    }

    private AudioDataEncapsulation encapsulateAudio(AudioData ad) {
        // Sends data and size separately, while extractAudio rebuilds AudioData from the data
        // alone.
        if (ad != null) return new AudioDataEncapsulation(ad.getData(), ad.getDataSize());
        else return null;
    }

    /**
     * A reply without "status_code" counts as success; only the exact, case-sensitive "ok" passes.
     * For status_code "denied" this throws BrokerException("denied", error_message), where
     * error_message may be null.
     */
    private void checkException(PairSet ps) throws BrokerException {
        String sc;
        if ((sc = ps.getValue("status_code")) != null) {
            if (!sc.equals("ok")) {
                String err_msg = ps.getValue("error_message");
                throw new BrokerException(sc, err_msg);
            }
        }
    }

    public String getVersion() throws BrokerException {
        try {
            PairSet ps = stub.getVersion();
            checkException(ps);
            return ps.getValue("default");
        } catch (RemoteException e) {
            throw new BrokerException(e);
        }
    }

    public long getExpirationDate() throws BrokerException {
        try {
            PairSet ps = stub.getExpirationDate();
            checkException(ps);
            // The expiration value is parsed as a long from "default"; this is the only method
            // that prints the stack trace before wrapping.
            return Long.parseLong(ps.getValue("default"));
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new BrokerException(e);
        }
    }

    public boolean isExpressServer() throws BrokerException {
        try {
            PairSet ps = stub.isExpressServer();
            checkException(ps);
            // Case-insensitive match on "true", as in the other boolean queries.
            return ps.getValue("default").equalsIgnoreCase("true");
        } catch (RemoteException e) {
            throw new BrokerException(e);
        }
    }

}
