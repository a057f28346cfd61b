package com.cyvarel.broker.common;

import java.util.Hashtable;

/**
 * The class SessionInfo encapsulates user,resource,message, rights and
 * key information to a session.
 *
 */
public class SessionInfo extends DataSet implements DataConstants
{
    /**
     * Timestamp to compute the timeout of the session.
     */
    private long timestamp;

    /**
     * Default constructor.
     */
    public SessionInfo()
    {
        super();
    }

    /**
     * Constructor with native Hashtable.
     *
     * @param h the native Hashtable.
     */
    public SessionInfo(Hashtable h)
    {
        super(h);
    }

    /**
     * Constructor with DataSet.
     *
     * @param ds The DataSet.
     */
    public SessionInfo(DataSet ds)
    {
        super(ds);
    }

    /**
     * Constructor with each field.
     *
     * @param nid       The nid
     * @param user      The user
     * @param resource  The resource
     * @param message   The message
     * @param rights    The rights
     */
    public SessionInfo(String nid,
                       User user,
                       Resource resource,
                       Message message,
                       Rights rights)
    {
        super();
        // The nid is set first; setNid skips null, so a null nid leaves the session without a
        // "nid" entry.
        setNid(nid);
        setUser(user);
        setResource(resource);
        setMessage(message);
        setRights(rights);
        // The timestamp is set only here and in setTimestamp. The other constructors leave it at
        // 0, which isValid treats as expired for any realistic timetolive.
        timestamp = System.currentTimeMillis();
    }

    /**
     * Get user.
     *
     * @return the user.
     */
    public User getUser()
    {
        // The "user" entry is cast to Hashtable, so it must hold a Hashtable or null; any other
        // type throws ClassCastException. A new User is built on each call.
        return new User((Hashtable) h.get("user"));
    }

    /**
     * Set user.
     *
     * @param user the user to set.
     */
    public void setUser(DataSet user)
    {
        put("user", user);
    }

    /**
     * Get resource.
     *
     * @return Resource
     */
    public Resource getResource()
    {
        // Same rule as getUser: the "resource" entry must be a Hashtable or null.
        return new Resource((Hashtable) h.get("resource"));
    }

    /**
     * Set resource.
     *
     * @param resource The Resource
     */
    public void setResource(Resource resource)
    {
        put("resource", resource);
    }

    /**
     * Get message.
     *
     * @return Message
     */
    public Message getMessage()
    {
        return new Message((Hashtable) h.get("message"));
    }

    /**
     * set message.
     *
     * @param message The message
     */
    public void setMessage(Message message)
    {
        put("message", message);
    }

    /**
     * Get rights
     *
     * @return Rights
     */
    public Rights getRights()
    {
        return new Rights((Hashtable) h.get("rights"));
    }

    /**
     * Set rights
     *
     * @param rights The rights
     */
    public void setRights(Rights rights)
    {
        put("rights", rights);
    }

    /**
     * Get Nid
     *
     * @return Nid
     */
    public String getNid()
    {
        return getValue("nid");
    }

    /**
     * Set nid
     *
     * @param nid The nid
     */
    public void setNid(String nid)
    {
        if (nid != null)
        {
            put("nid", nid);
        }
    }

    /**
     * Retrieve the update time in milliseconds.
     *
     * @return The update time in milliseconds.
     */
    public long getTimestamp()
    {
        // The timestamp is a Java field, not a DataSet entry, so it is not among the values held
        // in the table.
        return timestamp;
    }

    /**
     * Set the update time in milliseconds.
     */
    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    /**
     * Return the current status of this session.
     *
     * @param timetolive The time allowed (in seconds) to live for the session.
     * @return The current status of this session.
     */
    public boolean isValid(int timetolive)
    {
        long currentTime = System.currentTimeMillis();

        // timetolive * 1000 is computed in int before it is added to the long, so keep timetolive
        // at or below 2147483 seconds. For example, 3600 gives a window of 3,600,000 ms. Because
        // the test is strict, the session is invalid at exactly timestamp + window.
        if (timestamp + (timetolive * 1000) > currentTime)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

}
