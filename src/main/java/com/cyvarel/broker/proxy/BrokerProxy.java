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
 * The <code>BrokerProxy</code> interface defines the mechanism by
 * which a client of the Broker can communicate with the Broker
 * server. Different proxies can communicate using different protocols
 * or back ends.
 * <br/>
 * For instance, an implementation of the BrokerProxy
 * interface may communicate with the server over HTTP.
 * <br/><br/>
 * Another example may be a dummy proxy implementation that this
 * client may use if the Broker is embedded directly into a
 * client Java application.
 * <br/>
 * In this case, there would be no need for any inter-process
 * communication.
 * <br/>
 * Commands could be sent directly to the embedded server.
 *
 * @see com.cyvarel.broker.proxy.BrokerClient
 *
 */
public interface  BrokerProxy
{
    /////////////////////////////////////////
    // GENERAL METHODS
    //

    /**
     * Set the server address to communicate with.
     * <br/>
     * The location of the server is the URI representing the location of the broker 
     * server
     * 
     * @param  address the server address to communicate with.
     * @throws BrokerException if this client is not configured correctly.
     */
    void setAddress(String address) throws BrokerException;

    /**
     * Retrieve the Broker server location.
     *
     * @return the server URI of the broker server.
     */
    String getAddress();

    /**
     * Create the session and set up the session rights.
     *
     * @param account defines the account id that we are currently calling.
     * @param secret defines the secret key.
     * @param user defines the user dataset associated with the session
     *                that we are creating.
     * @param resource defines the resource dataset associated with the session that we
     *                 are creating (forum, recorder, etc id).
     * @param message defines the message dataset associated with the resource specified.
     * @param rights defines the rights dataset associated with the session
     * @return the SessionInfo created object that was created successfully.
     * @throws BrokerException if there is an exception.
     */
    SessionInfo createSession(String account,
                              String secret,
                              User user,
                              Resource resource,
                              Message message,
                              Rights rights)
            throws BrokerException;

    /**
     * Create a resource.
     *
     * @param account defines the account id that we are currently calling.
     * @param secret defines the secret key.
     * @param resource defines the resource dataset that we wish to create.
     * @return the Resource dataset that was just created.
     * @throws BrokerException if there is an exception.
     */
    Resource createResource(String account,
                            String secret,
                            Resource resource)
            throws BrokerException;

    /**
     * Delete a resource with the specified resource id.
     *
     * @param account defines the account id that we are currently calling.
     * @param secret defines the secret key.
     * @param rid the resource id that we wish to delete.
     * @throws BrokerException if there is an exception.
     */
    void deleteResource(String account,
                        String secret,
                        String rid)
            throws BrokerException;

    /**
     * Change the resource description.
     *
     * @param account defines the account id that we are currently calling.
     * @param secret defines the secret key.
     * @param resource the resource we wish to modify.
     * @return the Resource dataset we just modified.
     * @throws BrokerException if there is an exception.
     */
    Resource modifyResource(String account,
                            String secret,
                            Resource resource)
            throws BrokerException;

    /**
     * Retrieve a resource with the corresponding resource id.
     *
     * @param account defines the account id that we are currently calling.
     * @param secret defines the secret key.
     * @param rid the resource id that we wish to retrieve.
     * @return the corresponding resource dataset that was found that matches the criteria.
     * @throws BrokerException if there is an exception.
     */
    Resource getResource(String account,
                         String secret,
                         String rid)
            throws BrokerException;

    /**
     * Retrieve a list of resource datasets from a list of resource ids.
     *
     * @param account defines the account id that we are currently calling.
     * @param secret defines the secret key.
     * @param rids the Array of resource ids that we wish to retrieve.
     * @return a ResourceList dataset that contains a list of the resource datasets.
     * @throws BrokerException if there is an exception.
     */
    ResourceList getResources(String account,
                              String secret,
                              String[] rids)
            throws BrokerException;

    /**
     * Checks if a resource is within an allowed document base.
     * <br/><br/>
     * Given the docbasename - that is a ';' separated list of
     * base urls that a user is allowed to create resources for -
     * check if the url is a 'base documentName'.
     * A base documentName is a documentName that starts with any
     * part of the docbasename.
     *
     * @param account defines the account id that we are currently calling.
     * @param secret defines the secret key.
     * @param documentName defines the printable documentName of the resource.
     * @return True if a match was found, False otherwise.
     * @throws BrokerException if there is an exception.
     */
    boolean isDocumentBaseAllowed(String account,
                                  String secret,
                                  String documentName)
            throws BrokerException;


    /**
     * Checks if the RID exist.
     *
     * @param account defines the account id that we are currently calling.
     * @param secret defines the secret key.
     * @param rid RID of the resource to check.
     * @return true if the resource exists
     * @throws BrokerException if there is an exception.
     */
    boolean resourceExists(String account,
                           String secret,
                           String rid)
            throws BrokerException;

    /**
     * Checks if the message exist.
     *
     * @param account defines the account id that we are currently calling.
     * @param secret defines the secret key.
     * @param rid RID of the resource that the message belongs to.
     * @param mid MID of the message to check.
     * @return true if the message exists
     * @throws BrokerException if there is an exception.
     */
    boolean messageExists(String account,
                          String secret,
                          String rid,
                          String mid)
            throws BrokerException;


    /**
     * Checks if the access to the audio resource is granted
     *
     * @param account defines the account id that we are currently calling.
     * @param secret defines the secret key.
     * @param rid RID of the resource to check.
     * @param mid MID of the audio to check.
     * @return true if the access is granted
     * @throws BrokerException if there is an exception.
     */
    boolean audioExists(String account,
                        String secret,
                        String rid,
                        String mid)
            throws BrokerException;

    /**
     * Stores the audio on disk.
     * <br/>
     * An audio file is a byte sequence that originated on the user's
     * local machine. It is sent to the Broker Server for storage. It
     * will be stored using the board id and message id Web Resource identifers.
     * The filename indicates from what audio codec the audio in
     * this file was originally recorded.
     * This way, anyone using the filename later can know what type
     * of codec to use to decode the file.
     *
     * @param account defines the account id that we are currently calling.
     * @param secret defines the secret key.
     * @param rid the board id.
     * @param mid the message id.
     * @param audio the byte array of audio data to write.
     * @param filename the filename which is also the audio codec name
     * @throws BrokerException if there is an exception.
     */
    void storeAudio(String account,
                    String secret,
                    String rid,
                    String mid,
                    byte[] audio,
                    String filename)
            throws BrokerException;

    /**
     * Stores the audio on disk.
     *
     * An audio file is a byte sequence that originated on the user's
     * local machine. It is sent to the Broker Server for storage. It
     * will be stored using the board id and message id Web Resource identifers.
     * The filename indicates from what audio codec the audio in
     * this file was originally recorded.
     * This way, anyone using the filename later can know what type
     * of codec to use.
     *
     * @param account defines the account id that we are currently calling.
     * @param secret defines the secret key.
     * @param rid the board id.
     * @param mid the message id.
     * @param audio the dataset of audio data to write.
     * @param filename the filename, which is also the audio codec name
     * @throws BrokerException if there is an exception.
     */
    void storeAudioData(String account,
                        String secret,
                        String rid,
                        String mid,
                        AudioData audio,
                        String filename)
            throws BrokerException;

    /**
     * Retrieves the audio data file corresponding to the RID and MID
     * passed as arguments.
     * <br/><br/>
     * A file is an array of bytes sent by a client.
     * An audio file can be retrieved by any other client signed into
     * the same account.
     *
     * @param account defines the account id that we are currently calling.
     * @param secret defines the secret key.
     * @param rid the forum id where the message is stored.
     * @param mid The id of the message associated with the audio data to be returned.
     * @param encoder the encoder to use to transform the audio before returning it.
     * @return The corresponding audio in byte array format.
     * {@link #getAudio}
     * @throws BrokerException if there is an exception.
     */
    byte[] getAudio(String account,
                    String secret,
                    String rid,
                    String mid,
                    String encoder)
            throws BrokerException;

    /**
     * Retrieves the audio data file corresponding to the RID and MID
     * passed as arguments. The audio data will be encoded in the specified encoder
     * format before being returned.
     * <br/><br/>
     * The audio data is returned in the format of a dataset that contains
     * the encoded data as well as the format type.
     *
     * @param account defines the account id that we are currently calling.
     * @param secret defines the secret key.
     * @param rid the board id where the message is stored.
     * @param mid The id of the message associated with the audio data to be returned.
     * @param encoder the encoder to use to transform the audio before returning it.
     * @see com.cyvarel.broker.common.AudioData
     * @return The corresponding audio. The audio is encoded in byte array format.
     *          The encoding type is specified in the dataset retrieved.
     * @throws BrokerException if there is an exception.
     */
    AudioData getAudioData(String account,
                           String secret,
                           String rid,
                           String mid,
                           String encoder)
            throws BrokerException;

    /**
     * Retrieves the average number of messages per user in a specific room.
     *
     * @param account defines the account id that we are currently calling.
     * @param secret defines the secret key.
     * @param rid The RID of the room.
     * @return the average number of messages per user.
     * @throws BrokerException if there is an exception.
     */
    public float getAverageNbMessagePerUser(String account,
                                            String secret,
                                            String rid)
            throws BrokerException;

    /**
     * Retrieves the number of messages per user in a specific room.
     *
     * @param account defines the account id that we are currently calling.
     * @param secret defines the secret key.
     * @param rid The RID of the room.
     * @return the number of messages per user.
     * @throws BrokerException if there is an exception.
     */
    public Hashtable getNbMessagePerUser(String account,
                                         String secret,
                                         String rid)
            throws BrokerException;

    /**
     * Retrieves the average number of characters per message per user
     * in a specific room.
     *
     * @param account defines the account id that we are currently calling.
     * @param secret defines the secret key.
     * @param rid The RID of the room.
     * @return the average message length per user.
     * @throws BrokerException if there is an exception.
     */
    public Hashtable getAverageMessageLengthPerUser(String account,
                                                    String secret,
                                                    String rid)
            throws BrokerException;
    
    
    /**
     * Copy all messages from a source RID into a destination RID.
     * 
     * @param account defines the account id that we are currently calling.
     * @param secret defines the secret key.
     * @param fromRID
     *                source RID.
     * @param toRID
     *                destination RID.
     * @param options
     *                copy options.
     * @return the result of the copy.
     * @throws BrokerException
     *                 if there is an exception.
     */
    public String copyResource(String account, String secret, String fromRID, String toRID, DataSet options) 
        throws BrokerException;
    
    /**
     * Retrieve information about the version of the Broker and its build date.
     * 
     * @return the string containing broker version and build date
     * @throws BrokerException
     *             if a broker error occurs.
     */
    String getVersion() throws BrokerException;
    
    /**
     * Retrieves the expiration date in milliseconds or 0 if there 
     * is no expiration date.
     *
     * @return the expiration date in milliseconds since January 1, 1970, 
     * 00:00:00 GMT; or 0 if there is no expiration date.
     * @throws BrokerException if a broker error occurs.
     */
    long getExpirationDate() throws BrokerException;
    
    /**
     * Determines if the server is operating in Express mode for the requests 
     * coming from the customer that this request signifies.
     *
     * @return  true if the server is in Express mode, else false (if Pro mode).
     * @throws BrokerException if an error occurs.
     */
    boolean isExpressServer() throws BrokerException;
}
