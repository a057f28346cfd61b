package com.cyvarel.broker;

import com.cyvarel.broker.common.AudioData;
import com.cyvarel.broker.common.BrokerException;
import com.cyvarel.broker.common.DataConstants;
import com.cyvarel.broker.common.DataSet;
import com.cyvarel.broker.common.Message;
import com.cyvarel.broker.common.Resource;
import com.cyvarel.broker.common.ResourceList;
import com.cyvarel.broker.common.Rights;
import com.cyvarel.broker.common.SessionInfo;
import com.cyvarel.broker.common.User;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * Defines the basis methods used by the Broker.
 */
public abstract class Broker implements DataConstants {

	/** the default token timeout */
	private static final int DEFAULT_TOKEN_TIMEOUT = 600;

	/** the default message digest encryption */
	private static final String DEFAULT_MAC_ALGOTITHM = "MD5";

	/** the debugging logger */
 	private static Logger log = Logger.getLogger("cyvarel.broker");
 	
 	/** the unique instance of this singleton */
 	protected static Broker instance;

	/** generator of hashed token for sessions */
	protected MACGenerator mac_generator;

	/** hash table of current sessions */
	protected Hashtable sessions = new Hashtable();

	/** hash table of the current media servers */
	protected Hashtable mediaServers = new Hashtable();

	/** hash table of the connected webapp servers */
	protected Hashtable webappServers = new Hashtable();

	/** last time we checked the validity of sessions */
	protected long lastNidCheck;

	/** the token timeout */
	private int token_timeout = DEFAULT_TOKEN_TIMEOUT;

	/**
 	* Get the instance for this singleton.
 	*/
 	public static Broker getInstance() {
 		// Returns whatever a subclass stored in instance; HttpBroker dereferences it on every
 		// request, so it must be set before the first request arrives.
 		return instance;
 	}

	/**
 	* Creates a broker
 	*/
	protected Broker() {
	    // The algorithm name is only looked up by MessageDigest when a digest is generated, so an
	    // unavailable algorithm does not fail here.
	    mac_generator = new MACGenerator(DEFAULT_MAC_ALGOTITHM);

		// initialize the variables
		lastNidCheck = System.currentTimeMillis();
	}

    /**
 	* Generates an nid (session identifier).
 	*
 	* @return the generated nid
 	*/
    private String generateNid() {
        Date d = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat ("yyyyMMddhhmmssSSSS");
		SecureRandom r = new SecureRandom();
		// The nid has five dot-separated fields: the formatted timestamp and four products of two
		// random ints in 0..9999. Each product ranges from 0 to 99980001 (9999 * 9999).
		String token = new StringBuffer()
				.append(r.nextInt(10000) * r.nextInt(10000))
				.append(".")
			    .append(sdf.format(d))
			    .append(".")
			    .append(r.nextInt(10000) * r.nextInt(10000))
			    .append(".")
			    .append(r.nextInt(10000) * r.nextInt(10000))
			    .append(".")
			    .append(r.nextInt(10000) * r.nextInt(10000)).toString();
        return token;
    }

	/**
 	* Cleans the sessions from the token being too old.
 	* The information of a session remains in memory
 	* so that to allow its use during a whole request.
 	*/
 	private void cleanSessions() {
 		// do not clean if not enough elapsed time
 		// especially if a long request is done using nids.
 		long now;
 		// Cleanup runs at most once every 10000 ms. Between scans, sessions past their timeout
 		// stay in the map and are still returned by getSession.
 		if (((now=System.currentTimeMillis()) - lastNidCheck) < 10000)
 			return;
 		// The check time is recorded before the scan, so the next 10 seconds skip cleanup even if
 		// this scan is long.
 		lastNidCheck = now;

 		// loop and remove sessions not validated anymore
 		Enumeration tokens = sessions.keys();
 		while (tokens.hasMoreElements()) {

 			String token = (String) tokens.nextElement();
 			SessionInfo si;
 			// Validity is decided by SessionInfo.isValid with token_timeout, which defaults to
 			// 600. Removing the entry does not affect callers already holding the SessionInfo.
 			if (!(si = (SessionInfo) sessions.get(token)).isValid(token_timeout))
 				sessions.remove(token);
 		}
 	}

	/**
 	* Checks that the account and secret belong to a valid account.
 	*
 	* @param account the account name
 	* @param secret the account secret
 	* @param domain the reverse dns domain if any
 	*/
 	public abstract boolean checkAccount(String account, String secret, String domain);

    /**
	 * Checks if access to the server is allowed for an address.
	 *  
	 * @param addr the remote address
	 * @return true if access is allowed, false otherwise
	 */
    public abstract boolean isRemoteAddressAllowed(String addr);

    /**
 	* Creates a new session with the broker.
 	*
 	* @param user a User object in a serialized DataSet
 	* @param resource a Resource object in a serialized DataSet
 	* @param message a Message object in a serialized DataSet
 	* @param rights the Rights a serialized DataSet
 	* @return a DataSet containing the nid and information about the new session.
 	*/
	public synchronized SessionInfo createSession(User user, Resource resource, Message message, Rights rights) throws BrokerException {
        // This runs under the same monitor as getSession, so a cleanup scan never overlaps the
        // insertion. A repeated nid would replace the earlier session, because put overwrites the
        // key.
        String nid = generateNid();
        SessionInfo sessionInfo = new SessionInfo(nid, user, resource, message, rights);
        sessions.put(nid, sessionInfo);
        if(log.isDebugEnabled())
    	    log.debug("session created successfully");
        // The status is set on the same object already stored in the map, so later getSession
        // calls also see status_code "ok".
        sessionInfo.put("status_code", "ok");
        return sessionInfo;
    }

	/**
	 * Creates a new resource
	 *
	 * @param resource the resource to create
	 */
 	public abstract Resource createResource(Resource resource) throws BrokerException;

	/**
	 * Deletes a resource
	 *
	 * @param rid The resource ID of the resource to delete
	 */
 	public abstract void deleteResource(String rid) throws BrokerException;

	/**
	 * Modifies a resource
	 *
	 * @param resource the modified resource
	 * @return the modified resource returned by the webapp
	 */
 	public abstract Resource modifyResource(Resource resource) throws BrokerException;

	/**
	 * Gets a resource
	 *
	 * @param rid the RID for the resource to get
	 * @return the gotten resource returned by the webapp or an empty resource (not null)
     *         if no resource corresponding to <code>rid</code> is found
	 */
 	public abstract Resource getResource(String rid) throws BrokerException;

    /**
     * Gets a list of resources corresponding to RIDs in <code>rids</code>.
     *
     * @param rids a list of RIDs.
     * @return the list of resources corresponding to the given RIDs
     */
    public abstract ResourceList getResources(String[] rids) throws BrokerException;

	/**
	 * Checks if the given document base url is allowed for use in the logs player
	 *
	 * @param docBase the document base to check
	 */
 	public abstract boolean isDocumentBaseAllowed(String docBase) throws BrokerException;

	/**
	 * Checks if the resource RID has a resource associated.
	 *
	 * @param rid the RID of the resource to be checked
	 * @return true if the resource RID has a resource associated
	 */
 	public abstract boolean resourceExists(String rid) throws BrokerException;

    /**
	 * Copies the resource <code>fromRID</code> to <code>toRID</code>.
	 *
	 * @param fromRID the RID of the resource to copy
     * @param toRID the RID of the new resource
	 * @param options the options where we may use prefixes information for VoiceTeller copies.
	 * @return the name of the new resource on the Media Server
	 */
 	public abstract String copyResource(String fromRID, String toRID, DataSet options) throws BrokerException;

	/**
	 * Verifies if a message exists for a resource
	 *
	 * @param rid the RID of the resource the message belongs to
	 * @param mid the name of the message to check for existence
	 * @return true if the message exists, false otherwise
	 */
 	public abstract boolean messageExists(String rid, String mid) throws BrokerException;

	/**
	 * Verifies if not-messaged audio exists for a resource
	 *
	 * @param rid the RID of the resource to check if a message belongs to
	 * @param mid the name of the message to check for existence
	 * @return true if not-messaged audio exists for the resource, false otherwise
	 */
 	public abstract boolean audioExists(String rid, String mid) throws BrokerException;

	/**
	 * Stores audio data for not-messaged audio
	 *
	 * @param rid the RID of the resource to store the audio for
	 * @param mid the name of the message
	 * @param audio the audio data
	 * @param format the audio format
	 */
 	public abstract void storeAudio(String rid, String mid, byte[] audio, String format) throws BrokerException;

    /**
	 * Stores audio data for not-messaged audio
	 *
	 * @param rid the RID of the resource to store the audio for
	 * @param mid the name of the message
	 * @param audioData the audio data object
	 * @param format the audio format
	 */
 	public abstract void storeAudioData(String rid, String mid, AudioData audioData, String format) throws BrokerException;

	/**
	 * Retrieves not-messaged audio
	 *
	 * @param rid the RID of the resource to get the audio for
	 * @param mid the name of the message to get the audio for
	 * @param format the audio format to get the message in
	 * @return byte array the not-messaged audio
	 */
 	public abstract byte[] getAudio(String rid, String mid, String format) throws BrokerException;

    /**
	 * Retrieves the AudioData object for not-messaged audio.
     *
	 * @param rid the RID of the resource to get the audio for
	 * @param mid the name of the message to get the audio for
	 * @param format the audio format to get the message in
	 * @return the AudioData of the not-messaged audio
	 */
 	public abstract AudioData getAudioData(String rid, String mid, String format) throws BrokerException;

	/* accounting */

	/**
	 * Gives the average number of messages per user for a resource
	 *
	 * @param rid the RID of the resource to check
	 * @return the average number of messages per user for the resource
	 */
 	public abstract float getAverageNbMessagePerUser(String rid) throws BrokerException;

	/**
	 * Gives the number of messages per user for a resource
	 *
	 * @param rid the RID of the resource to check
	 * @return the dataset of the number of messages per user for the resource
	 */
 	public abstract DataSet getNbMessagePerUser(String rid) throws BrokerException;

	  /**
	   * Gives the average message length per user for a resource
	   *
	   * @param rid the RID of the resource to check
	   * @return the dataset of the message length per user for the resource
	   */
 	public abstract DataSet getAverageMessageLengthPerUser(String rid) throws BrokerException;

	/**
 	* Gets a session information for a given nid
 	*
 	* @param token the nid of the session
 	* @return the associated session info
 	*/
 	public synchronized SessionInfo getSession(String token) {

 		// first remove expired sessions
 		cleanSessions();

 		// return the asked session (if any)
	    SessionInfo sessionInfo = (SessionInfo) sessions.get(token);
 		// Null when the nid is unknown or was already removed as expired.
 		return sessionInfo;
 	}

	/**
     * Constructs and returns a formatted error dataset.
     *
     * @param statusCode the status code of the log dataset
     * @param msg message to add in the statusCode message
     * @return a formatted DataSet
     */
    public static DataSet error(String statusCode, String msg) {
    	// Every error is logged at info level. status_code is always set, and error_message is
    	// omitted when msg is null.
    	log.info("Broker.error: sc="+statusCode+", msg="+msg);
    	DataSet ds = new DataSet();
        ds.put("status_code", statusCode);
        if (msg != null)
           ds.put("error_message", msg);
        return ds;
    }
    
    /**
     * Shared by all callers and only read or changed while holding syncUniqueId.
     */
    private static int count = 0;
    private static Object syncUniqueId = new Object();
       
    /**
     * Creates a value meant to be unique
     * in this JVM instance. It uses synchronization and a count.
     */
    public static String createUniqueId() {
    
        synchronized (syncUniqueId) {
            // The id is "<count mod 1000>-<millis>", e.g. the 1235th call gives "234-<millis>".
            // Ids repeat if more than 1000 are made in one millisecond. After count overflows, the
            // modulo is negative, e.g. Integer.MIN_VALUE gives "-648-<millis>".
            return new StringBuffer()
                .append("") // avoid integer computing 
                .append(count++ % 1000)
                .append("-")
                .append(System.currentTimeMillis())
                .toString();
        }
    }

    /**
     * @return <code>String</code> representing the version number.
     */
    public abstract String getVersion();
    
    /**
     * @return the expiration date in milliseconds.
     */
    public abstract long getExpirationDate();

    /**
     * @return true if this instance of the media server is the express version
     */
    public abstract boolean isExpressServer();



}
