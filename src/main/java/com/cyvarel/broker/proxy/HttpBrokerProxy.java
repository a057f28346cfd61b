/*
 * Broker client that speaks the HttpBroker text protocol. Each call gathers its parameters in a
 * DataSet, and post adds the method name and credentials and writes the set as a Properties body
 * in an HTTP POST. It then reads the reply as Properties and throws unless its status code is ok
 * or absent. Results are taken from named reply keys such as "exists", "default" and "rid", or the
 * whole reply is wrapped in a Resource, SessionInfo or ResourceList. Some method names on the wire
 * differ from the Java names: getVersion sends "version". setAddress must come before any request,
 * since post opens its connection on that URL.
 */
package com.cyvarel.broker.proxy;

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

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;

/**
 * BrokerProxy over HTTP: each request is a Properties text POSTed to the
 * broker servlet (HttpBroker), whose answer is a Properties text too.
 * The HTTP broker carries no audio: the audio methods need the WebServiceBrokerProxy.
 */
public class HttpBrokerProxy implements BrokerProxy {

    private URL address;

    public HttpBrokerProxy() {
    }

    public void setAddress(String address) throws BrokerException {
        try {
            // On a malformed URL the previous address is kept, because the field is set only on
            // success.
            this.address = new URL(address);
        } catch (MalformedURLException e) {
            throw new BrokerException("invalid_parameter", "invalid broker URL " + address);
        }
    }

    public String getAddress() {
        return address != null ? address.toString() : null;
    }

    /**
     * Sends a request and reads the answer.
     *
     * @param method the HttpBroker method
     * @param account the account
     * @param secret the secret
     * @param request the parameters of the request (may be null)
     * @return the answer
     * @throws BrokerException if the broker cannot be reached or answers a status other than ok
     */
    private DataSet post(String method, String account, String secret, DataSet request) throws BrokerException {
        // A given request set is changed in place by the three keys added below.
        DataSet ds = request != null ? request : new DataSet();
        ds.put("method", method);
        ds.put("account", account);
        ds.put("secret", secret);
        Properties answer = new Properties();
        try {
            HttpURLConnection c = (HttpURLConnection) address.openConnection();
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "text/plain; charset=ISO-8859-1");
            OutputStream out = c.getOutputStream();
            // Properties.store writes ISO-8859-1 with escapes, which matches the declared charset.
            ds.toProperties().store(out, null);
            out.close();
            // A non-200 answer is reported as server_error before any body is read.
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new BrokerException("server_error", "HTTP " + c.getResponseCode() + " from " + address);
            InputStream in = c.getInputStream();
            answer.load(in);
            in.close();
        } catch (IOException e) {
            throw new BrokerException(e);
        }
        DataSet result = new DataSet(answer);
        String sc = result.getValue("status_code");
        // A reply without a status code counts as success, so a reply holding only "default"
        // passes.
        if (sc != null && !sc.equals("ok"))
            throw new BrokerException(sc, result.getValue("error_message"));
        return result;
    }

    private DataSet request(String key, DataSet value) {
        DataSet ds = new DataSet();
        ds.put(key, value);
        return ds;
    }

    private DataSet request(String key, String value) {
        DataSet ds = new DataSet();
        ds.put(key, value);
        return ds;
    }

    private DataSet request(String rid, String key, String value) {
        // The first argument is the resource id, stored under "rid", and the second pair is added
        // beside it.
        DataSet ds = request("rid", rid);
        ds.put(key, value);
        return ds;
    }

    public SessionInfo createSession(String account, String secret, User user, Resource resource,
            Message message, Rights rights) throws BrokerException {
        DataSet ds = request("user", user);
        ds.put("resource", resource);
        ds.put("message", message);
        ds.put("rights", rights);
        return new SessionInfo(post("createSession", account, secret, ds));
    }

    public Resource createResource(String account, String secret, Resource resource) throws BrokerException {
        return new Resource(post("createResource", account, secret, request("resource", resource)));
    }

    public void deleteResource(String account, String secret, String rid) throws BrokerException {
        post("deleteResource", account, secret, request("rid", rid));
    }

    public Resource modifyResource(String account, String secret, Resource resource) throws BrokerException {
        return new Resource(post("modifyResource", account, secret, request("resource", resource)));
    }

    public Resource getResource(String account, String secret, String rid) throws BrokerException {
        return new Resource(post("getResource", account, secret, request("rid", rid)));
    }

    public ResourceList getResources(String account, String secret, String[] rids) throws BrokerException {
        DataSet list = new DataSet();
        // Ids are sent as a nested set keyed "0", "1" and so on; a null array sends an empty set.
        for (int i = 0; rids != null && i < rids.length; i++)
            list.put("" + i, rids[i]);
        return new ResourceList(post("getResources", account, secret, request("rids", list)));
    }

    public boolean isDocumentBaseAllowed(String account, String secret, String documentName)
            throws BrokerException {
        DataSet ds = post("isDocumentBaseAllowed", account, secret, request("doc_base", documentName));
        // Only "true", in any case, counts as allowed, and a missing key means false.
        return "true".equalsIgnoreCase(ds.getValue("is_allowed"));
    }

    public boolean resourceExists(String account, String secret, String rid) throws BrokerException {
        return "true".equalsIgnoreCase(post("resourceExists", account, secret, request("rid", rid)).getValue("exists"));
    }

    public boolean messageExists(String account, String secret, String rid, String mid) throws BrokerException {
        return "true".equalsIgnoreCase(post("messageExists", account, secret, request(rid, "mid", mid)).getValue("exists"));
    }

    public boolean audioExists(String account, String secret, String rid, String mid) throws BrokerException {
        return "true".equalsIgnoreCase(post("audioExists", account, secret, request(rid, "mid", mid)).getValue("exists"));
    }

    public void storeAudio(String account, String secret, String rid, String mid, byte[] audio, String filename)
            throws BrokerException {
        throw noAudio();
    }

    public void storeAudioData(String account, String secret, String rid, String mid, AudioData audio,
            String filename) throws BrokerException {
        throw noAudio();
    }

    public byte[] getAudio(String account, String secret, String rid, String mid, String encoder)
            throws BrokerException {
        throw noAudio();
    }

    public AudioData getAudioData(String account, String secret, String rid, String mid, String encoder)
            throws BrokerException {
        throw noAudio();
    }

    private BrokerException noAudio() {
        return new BrokerException("invalid_parameter", "the HTTP broker carries no audio, use the SOAP broker");
    }

    public float getAverageNbMessagePerUser(String account, String secret, String rid) throws BrokerException {
        // The average comes back as text under "default"; a missing value makes parseFloat throw.
        return Float.parseFloat(post("averageMsgPerUser", account, secret, request("rid", rid)).getValue("default"));
    }

    public Hashtable getNbMessagePerUser(String account, String secret, String rid) throws BrokerException {
        Hashtable h = post("nbMsgPerUser", account, secret, request("rid", rid)).getHashtable();
        // Removed so that only the per-user entries "0" to n-1 remain before the loop.
        h.remove("status_code");
        // Each entry is replaced under its own key, so the size stays the same during the loop: a
        // reply with "0", "1" and a status code loops over 0 and 1.
        for (int i = 0; i < h.size(); i++)
            h.put(String.valueOf(i), new NbMessagePerUser((Hashtable) h.get(String.valueOf(i))));
        return h;
    }

    public Hashtable getAverageMessageLengthPerUser(String account, String secret, String rid)
            throws BrokerException {
        Hashtable h = post("avgMsgLenPerUser", account, secret, request("rid", rid)).getHashtable();
        // The status code is dropped so the table holds only per-user entries.
        h.remove("status_code");
        return h;
    }

    public String copyResource(String account, String secret, String fromRID, String toRID, DataSet options)
            throws BrokerException {
        DataSet ds = request("fromRID", fromRID);
        ds.put("toRID", toRID);
        ds.put("options", options);
        // The id comes back under "rid", so the copy's id is read from the reply rather than from
        // toRID.
        return post("copyResource", account, secret, ds).getValue("rid");
    }

    public String getVersion() throws BrokerException {
        // Sent with null credentials and no parameters, as are the licence queries below.
        return post("version", null, null, null).getValue("default");
    }

    public long getExpirationDate() throws BrokerException {
        // The date comes back as text under "default" and is parsed as a long.
        return Long.parseLong(post("expirationLicense", null, null, null).getValue("default"));
    }

    public boolean isExpressServer() throws BrokerException {
        return "true".equalsIgnoreCase(post("isExpressServer", null, null, null).getValue("default"));
    }
}
