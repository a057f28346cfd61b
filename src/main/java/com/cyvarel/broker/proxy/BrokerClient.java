package com.cyvarel.broker.proxy;

import com.cyvarel.broker.common.AudioData;
import com.cyvarel.broker.common.BrokerException;
import com.cyvarel.broker.common.DataSet;
import com.cyvarel.broker.common.Message;
import com.cyvarel.broker.common.Resource;
import com.cyvarel.broker.common.ResourceList;
import com.cyvarel.broker.common.Rights;
import com.cyvarel.broker.common.SessionInfo;
import com.cyvarel.broker.common.User;

import java.util.Hashtable;

/**
 * The BrokerClient is used to set up an API connection with the Broker
 * server.
 *
 */
public class BrokerClient
{
    /**
     * The proxy.
     */
    private BrokerProxy proxy;
    /**
     * The account id that we use to connect.
     */
    private String account;
    /**
     * The secret key to use for the account.
     */
    private String secret;
    /**
     * The prefix string.
     */
    private String prefix;

    /**
     * Default constructor. Construct a BrokerClient with no proxy.
     * The proxy must be set before the address is set.
     *
     * @see #setProxy
     * @see #setAddress
     */
    public BrokerClient()
    {
    }

    /**
     * Constructor with proxy object. The proxy object defines the
     * underlying remote method invocation mechanism used to communicate
     * with the Broker server.
     *
     * @param proxy the proxy object that will be used for communication.
     */
    public BrokerClient(BrokerProxy proxy)
    {
        // Only the proxy is set here. Account, secret and prefix stay null until their setters
        // run.
        setProxy(proxy);
    }


    /**
     * Set the proxy
     *
     * @param proxy the proxy to set
     */
    public void setProxy(BrokerProxy proxy)
    {
        this.proxy = proxy;
    }

    /**
     * Get the proxy
     *
     * @return the proxy
     */
    public BrokerProxy getProxy()
    {
        return proxy;
    }

    /**
     * Set the location of the server.
     * <br/>
     * The location of the server is the URI representing 
     * the location of the broker servlet on the
     * application server
     *
     * @param address the location of the Broker server.
     * @throws BrokerException if there is an exception.
     */
    public void setAddress(String address)
            throws BrokerException
    {
        // Delegates to the proxy, so setProxy must be called first; with no proxy set this throws
        // NullPointerException.
        proxy.setAddress(address);
    }

    /**
     * Retrieve the location of the Broker server.
     *
     * @return the URI of the broker server.
     */
    public String getAddress()
    {
        return proxy.getAddress();
    }

    /**
     * Get the account id.
     * 
     * @return the account id.
     */
    public String getAccount()
    {
		return account;
	}
    
    /**
     * Set the account id.
     * 
     * @param id the account id.
     * @throws PrefixException if the account is not valid.
     */
    public void setAccount(String id) throws PrefixException
    {
		// The account is assigned before getPrefix runs. If getPrefix throws, account holds the
		// new id while prefix keeps its previous value.
		account = id;
		// The prefix is derived from the account here and added to every RID sent. Call setAccount
		// before any resource call; a null prefix would make prefixed() prepend the text "null".
		prefix = VTPrefixUtil.getPrefix(account);
	}
    
    /**
     * Get the secret key.
     * 
     * @return the secret key.
     */
    public String getSecret()
    {
		return secret;
	}
    
    /**
     * Set the secret key.
     * 
     * @param secret the key that was generated for the account id used.
     */
    public void setSecret(String secret)
    {
		this.secret = secret;
	}
    
    /**
     * Create the session and set up the session's rights.
     *
     * @param user the user associated with the session that we are creating.
     * @param resource the resource attached to this session (forum, recorder, etc id).
     * @param message a message id that may be associated with the resource specified.
     * @param rights the rights to associate with the session
     * @return the SessionInfo object that was created successfully.
     * @throws BrokerException if there is an exception.
     * @throws PrefixException if the account is not valid.
     */
    public SessionInfo createSession(User user,
                                     Resource resource,
                                     Message message,
                                     Rights rights)
            throws BrokerException, PrefixException
    {
        // The resource goes out through appendPrefix and the reply comes back through trimPrefix,
        // so callers only ever see RIDs without the prefix. Message and rights are sent as given.
        return VTPrefixUtil.trimPrefix(proxy.createSession(account, secret, user,
                                                           VTPrefixUtil.appendPrefix(resource,prefix),
                                                           message, rights), prefix);
    }

    /**
     * Creates a resource.
     *
     * @param resource The resource to create.
     * @return The resource that was just created.
     * @throws BrokerException if there is an exception.
     * @throws PrefixException if the account is not valid.
     */
    public Resource createResource(Resource resource)
            throws BrokerException, PrefixException
    {
        // Same prefix handling as createSession: appended on the way out, trimmed on the way back.
        return VTPrefixUtil.trimPrefix(proxy.createResource(account, secret,
                                                            VTPrefixUtil.appendPrefix(resource,prefix)), prefix);
    }

    /**
     * Delete a resource with the resource id specified.
     *
     * @param rid the resource id that we wish to delete.
     * @throws BrokerException if there is an exception.
     */
    public void deleteResource(String rid)
            throws BrokerException 
    {
        // The rid is prefixed with this account's prefix; a null rid is passed on as null.
        proxy.deleteResource(account, secret, prefixed(rid));
    }

    /**
     * Change the resource description.
     *
     * @param resource the resource we wish to modify.
     * @return the resource we just modified.
     * @throws BrokerException if there is an exception.
     * @throws PrefixException if the account is not valid.
     */
    public Resource modifyResource(Resource resource)
            throws BrokerException, PrefixException
    {
        // Same prefix handling as createResource.
        return VTPrefixUtil.trimPrefix(proxy.modifyResource(account, secret, 
                                                            VTPrefixUtil.appendPrefix(resource,prefix)), prefix);
    }

    /**
     * Retrieve a resource from the resource id passed in.
     *
     * @param rid the resource id that we wish to retrieve.
     * @return the resource that was found that matches the criteria.
     * @throws BrokerException if there is an exception.
     * @throws PrefixException if the account is not valid.
     */
    public Resource getResource(String rid)
            throws BrokerException, PrefixException
    {
        // The rid is prefixed before the call, and the returned resource is trimmed.
        return VTPrefixUtil.trimPrefix(proxy.getResource(account, secret,
                                                         prefixed(rid)), prefix);
    }

    /**
     * Retrieve a list of resource from a list of resource ids.
     *
     * @param rids the array of resource ids that we wish td retrieve.
     * @return a ResourceList that contains a list of the resources
     * that were found.
     * @throws BrokerException if there is an exception.
     * @throws PrefixException if the account is not valid.
     */
    public ResourceList getResources(String[] rids)
            throws BrokerException, PrefixException
    {
        // A null array returns null without calling the proxy.
        if (rids == null)
        {
            return null;
        }
        // Works on a clone so the caller's array is not changed by prefixing.
        rids = rids.clone();
        for (int i = 0; i < rids.length; i++)
        {
            // For example, with prefix "ab" the id "12" is sent as "ab12". Null elements stay
            // null.
            rids[i] = prefixed(rids[i]);
        }
        // The ResourceList that comes back is trimmed, so it holds RIDs without the prefix.
        return VTPrefixUtil.trimPrefix(proxy.getResources(account, secret, rids), prefix);
    }

    /**
     * Checks if a resource is within an allowed document base.
     * <br/><br/>
     * Given the docbasename - that is a ';' separated list of
     * base urls that a user is allowed to create resource for -
     * check if the url is a 'base documentName'.
     * A base documentName is a documentName that starts with any
     * part of the docbasename.
     *
     * @param docbase : the documentName to make a comparison with.
     * @return True if a match was found, False otherwise.
     * @throws BrokerException if there is an exception.
     */
    public boolean isDocumentBaseAllowed(String docbase) throws BrokerException
    {
        // The document name is sent as given; no account prefix is added.
        return proxy.isDocumentBaseAllowed(account, secret, docbase);
    }

    /**
     * Creates a resource.
     *
     * @param type The resource type.
     * @param title The resource title.
     * @param description The resource description.
     * @return The resource that was just created.
     * @throws BrokerException if there is an exception.
     * @throws PrefixException if the account is not valid.
     */
    public String createResource(String type, String title, String description)
    throws BrokerException, PrefixException
    {
        Resource resource;
        resource = new Resource();
        resource.setTitle(title);
        resource.setDescription(description);
        resource.setType(type);
        // The id is read from the resource createResource returns, so it is already trimmed of the
        // prefix.
        return createResource(resource).getResourceId();
    }
    
    /**
     * Creates a board resource.
     *
     * @param title The resource title.
     * @param description The resource description.
     * @return The resource that was just created.
     * @throws BrokerException if there is an exception.
     * @throws PrefixException if the account is not valid.
     */
    public String createBoardResource(String title, String description)
    throws BrokerException, PrefixException
    {
        // Uses the resource type string "board".
        return createResource("board", title, description);
    }
    
    /**
     * Creates a presentation resource.
     *
     * @param title The resource title.
     * @param description The resource description.
     * @return The resource that was just created.
     * @throws BrokerException if there is an exception.
     * @throws PrefixException if the account is not valid.
     */
    public String createPresentationResource(String title, String description)
    throws BrokerException, PrefixException
    {
        return createResource("presentation", title, description);
    }
    
    /**
     * Creates a podcaster resource.
     *
     * @param title The resource title.
     * @param description The resource description.
     * @return The resource that was just created.
     * @throws BrokerException if there is an exception.
     * @throws PrefixException if the account is not valid.
     */
    public String createPodcasterResource(String title, String description)
    throws BrokerException, PrefixException
    {
        // Uses the resource type string "pc".
        return createResource("pc", title, description);
    }
    
    /**
     * Creates a recorder resource.
     *
     * @param title The resource title.
     * @param description The resource description.
     * @return The resource that was just created.
     * @throws BrokerException if there is an exception.
     * @throws PrefixException if the account is not valid.
     */
    public String createRecorderResource(String title, String description)
    throws BrokerException, PrefixException
    {
        return createResource("recorder", title, description);
    }
    
    /**
     * Creates a voicedirect resource.
     *
     * @param title The resource title.
     * @param description The resource description.
     * @return The resource that was just created.
     * @throws BrokerException if there is an exception.
     * @throws PrefixException if the account is not valid.
     */
    public String createVoiceDirectResource(String title, String description)
    throws BrokerException, PrefixException
    {
        return createResource("voicedirect", title, description);
    }
    
    /**
     * Creates a voice mail board resource.
     *
     * @param title The resource title.
     * @param description The resource description.
     * @return The resource that was just created.
     * @throws BrokerException if there is an exception.
     * @throws PrefixException if the account is not valid.
     */
    public String createVmailResource(String title, String description)
    throws BrokerException, PrefixException
    {
        return createResource("vmail", title, description);
    }

    /**
     * Create the session and set up the session's rights.
     *
     * @param screen_name the user id of the user associated with the session
     * that we are creating.
     * @param email the email of the user associated with the session
     * that we are creating.
     * @param rid the resource id (forum, recorder, etc id).
     * @param parent_mid a message id that may be associated with the resource specified.
     * @param profile an optional profile id to associate with the session.
     * @return a newly created session id for this user.
     * @throws BrokerException
     * @throws PrefixException
     */
    public String createSession(String screen_name,
								String email,
                                String rid,
                                String parent_mid,
                                String profile)
            throws BrokerException, PrefixException
    {
        Resource resource;
        resource = new Resource();
        // A null rid or parent_mid is skipped by these setters, so the matching key is left unset.
        resource.setResourceId(rid);
        Message message;
        message = new Message();
        message.setMessageId(parent_mid);
        Rights rights;
        rights = new Rights();
        // The profile is stored even when null, because Rights.setProfile does no null check.
        rights.setProfile(profile);
        User user;
        user = new User();
        user.setScreenName(screen_name);
        // An empty or null email is not stored, so the user carries no "email" entry at all.
        if(email != null && email.length() != 0)
			user.setEmail(email);
		SessionInfo si = createSession(user, resource, message, rights);
        // Only the session id is returned; the rest of the SessionInfo is discarded.
        return si.getNid();
    }

    /**
     * Checks if the RID exist.
     *
     * @param rid RID of the resource to check.
     * @return true if the resource exists
     * @throws BrokerException if there is an exception.
     */
    public boolean resourceExists(String rid) throws BrokerException
    {
        // The rid is prefixed before the existence check.
        return proxy.resourceExists(account, secret, prefixed(rid));
    }

    /**
     * Copy all messages from a source board_id into a destination board_id.
     * 
     * @param fromRID
     *                source RID.
     * @param toRID
     *                destination RID.
     * @param options
     *                copy options.
     * @return the result of the copy, with the account prefix trimmed.
     * @throws BrokerException
     *                 if there is an exception.
     * @throws PrefixException if the account is not valid.
     */
    public String copyResource(String fromRID, String toRID, DataSet options) throws BrokerException, PrefixException
    {
        // Both RIDs are prefixed and the options are passed as given. The returned string goes
        // through trimPrefix.
        return VTPrefixUtil.trimPrefix(proxy.copyResource(account, secret, prefixed(fromRID), prefixed(toRID),
                options), prefix);
    }
    
    /**
     * Checks if the message exist.
     *
     * @param rid RID of the resource to check.
     * @param mid MID of the message to check.
     * @return true if the message exists
     * @throws BrokerException if there is an exception.
     */
    public boolean messageExists(String rid, String mid) throws BrokerException
    {
        // Only the rid is prefixed; the mid is sent unchanged.
        return proxy.messageExists(account, secret, prefixed(rid), mid);
    }

    /**
     * Checks if the audio exist.
     *
     * @param rid RID of the resource to check.
     * @param mid MID of the audio to check.
     * @return true if the audio exists
     * @throws BrokerException if there is an exception.
     */
    public boolean audioExists(String rid, String mid) throws BrokerException
    {
        // Only the rid is prefixed; the mid is sent unchanged.
        return proxy.audioExists(account, secret, prefixed(rid), mid);
    }

    /**
     * Stores the audio on disk.
     * <br/><br/>
     * An audio file is a byte sequence that originated on the user's
     * local machine. It is sent to the Broker Server for storage. It
     * will be stored using the rid and mid Web Resource identifers.
     * The filename indicates from what audio codec the audio in
     * this file was originally recorded.
     * This way, anyone using the filename later can know what type
     * of codec to use.
     *
     * @param rid the room id.
     * @param mid the message id.
     * @param audio the byte array of audio data to write.
     * @param filename the filename which is also the audio codec name.
     * @throws BrokerException if there is an exception.
     */
    public void storeAudio(String rid, String mid, byte[] audio, String filename)
            throws BrokerException
    {
        // The audio bytes and filename are passed as given; only the rid is prefixed.
        proxy.storeAudio(account, secret, prefixed(rid), mid, audio, filename);
    }

    /**
     * Stores the audio on disk.
     *
     * An audio file is a byte sequence that originated on the user's
     * local machine. It is sent to the Broker Server for storage. It
     * will be stored using the rid and mid Web Resource identifers.
     * The filename indicates from what audio codec the audio in
     * this file was originally recorded.
     * This way, anyone using the filename later can know what type
     * of codec to use.
     *
     * @param rid the room id.
     * @param mid the message id.
     * @param audio the dataset of audio data to write.
     * @param filename the filename, which is also the audio codec name.
     * @throws BrokerException if there is an exception.
     */
    public void storeAudioData(String rid, String mid, AudioData audio, String filename)
            throws BrokerException
    {
        // The AudioData and filename are passed as given; only the rid is prefixed.
        proxy.storeAudioData(account, secret, prefixed(rid), mid, audio, filename);
    }

    /**
     * Retrieves the audio data file corresponding to the RID and MID
     * passed as arguments.
     * <br/><br/>
     * A file is an array of bytes sent by a client.
     * An audio file can be retrieved by any other client.
     *
     * @param rid the associated roomid.
     * @param mid The message id associated with this resource.
     * @param codecName an optional name of the specific codec wanted (WAV, MP3, etc).
     * @return The corresponding audio in byte array format.
     * {@link #getAudio}
     * @throws BrokerException if there is an exception.
     */
    public byte[] getAudio(String rid, String mid, String codecName)
            throws BrokerException
    {
        return proxy.getAudio(account, secret, prefixed(rid), mid, codecName);
    }

    /**
     * Retrieves the audio data file corresponding to the RID and MID
     * passed as arguments.
     *
     * @param rid the associated roomid.
     * @param mid  The message id associated with this resource.
     * @param codecName an optional name of the specific codec wanted (WAV, MP3, etc).
     * @return The corresponding rid and audio data.
     * {@link #getAudio}
     * @throws BrokerException if there is an exception.
     */
    public AudioData getAudioData(String rid, String mid, String codecName)
            throws BrokerException
    {
        return proxy.getAudioData(account, secret, prefixed(rid), mid, codecName);
    }

    /**
     * Retrieves the average number of messages per user in a specific discussion.
     *
     * Retrieve the average number of messages per user in a specific room.
     *
     * @param rid The RID of the discussion.
     * @return the average number of messages per user.
     * @throws BrokerException if there is an exception.
     */
    public float getAverageNbMessagePerUser(String rid)
            throws BrokerException
    {
        // The rid is prefixed, and the result comes straight from the proxy.
        return proxy.getAverageNbMessagePerUser(account, secret, prefixed(rid));
    }

    /**
     * Retrieves the average message length per user in a specific discussion.
     *
     * @param rid The RID of the discussion.
     * @return the average message length per user.
     * @throws BrokerException if there is an exception.
     */
    public Hashtable getAverageMessageLengthPerUser(String rid)
            throws BrokerException
    {
        return proxy.getAverageMessageLengthPerUser(account, secret, prefixed(rid));
    }

    /**
     * Retrieves the number of messages per user in a specific discussion.
     *
     * Retrieve the number of messages per user in a specific room.
     *
     * @param rid The RID of the discussion.
     * @return the number of messages per user.
     * @throws BrokerException if there is an exception.
     */
    public Hashtable getNbMessagePerUser(String rid)
            throws BrokerException
    {
        // The returned Hashtable comes straight from the proxy, untouched.
        return proxy.getNbMessagePerUser(account, secret, prefixed(rid));
    }
    
    /**
     * Retrieve information about the version of the Broker and its build date.
     * 
     * @return the string containing broker version and build date
     * @throws BrokerException
     *             if a broker error occurs.
     */
    public String getVersion() throws BrokerException
    {
        // Server-wide calls like this one send no account or secret.
        return proxy.getVersion();
    }
    
    /**
     * Retrieves the expiration date in milliseconds or 0 if there 
     * is no expiration date.
     *
     * @return the expiration date in milliseconds since January 1, 1970, 
     * 00:00:00 GMT; or 0 if there is no expiration date.
     * @throws BrokerException if a broker error occurs.
     */
    public long getExpirationDate() throws BrokerException
    {
        return proxy.getExpirationDate();
    }
    
    /**
     * Determines if the server is operating in Express mode for the requests 
     * coming from the customer that this request signifies.
     *
     * @return  true if the server is in Express mode, else false (if Pro mode).
     * @throws BrokerException if an error occurs.
     */
    public boolean isExpressServer() throws BrokerException
    {
    	return proxy.isExpressServer();
    }

    /**
     * @return the RID with the account prefix, null if null
     */
    private String prefixed(String rid)
    {
        // The prefix is concatenated directly in front of the rid; null stays null so the proxy
        // receives null.
        return rid != null ? prefix + rid : null;
    }
} // end the BrokerClient class
