package com.cyvarel.broker.common;

import java.util.Hashtable;

/**
 * The class NbMessagePerUser encapsulates user and the number of message information.
 *
 */

public class NbMessagePerUser extends DataSet
        implements DataConstants
{
    /**
     *
     * Default constructor
     *
     */
    public NbMessagePerUser()
    {
        super();
    }

    /**
     *
     * Constructor with native hashtable
     *
     * @param h the native hashtable
     *
     */
    public NbMessagePerUser(Hashtable h)
    {
        super(h);
        if (getUser() != null)
        {
            // Stores the "user" entry again through setUser, so the key ends up holding the
            // Hashtable taken from a User wrapper.
            setUser(new User(getUser()));
        }
    }

    /**
     *
     * Constructor with user and number of message
     * @param user The user
     * @param number The number of message for the user
     */

    public NbMessagePerUser(User user, String number)
    {
        super();
        this.setUser(user);
        this.setNumber(number);
    }

    /**
     *
     * set the user through DataSet.
     *
     * @param user The user set.
     */

    public void setUser(User user)
    {
        // The User's Hashtable is stored, not the User object, so getUser must wrap it again. A
        // null user throws NullPointerException here.
        h.put("user", user.getHashtable());
    }

    /**
     *
     * store the number of message.
     *
     * @param number
     */

    public void setNumber(String number)
    {
        h.put("nb_message", number);
    }

    /**
     *
     * retrieve the number of message
     *
     * @return The number of message
     */
    public String getNumber()
    {
        // The count is kept as a String, so the entry must hold a String or this cast fails.
        return (String) h.get("nb_message");
    }

    /**
     *
     * retrieve the user
     *
     * @return The user
     */

    public User getUser()
    {
        // Each call builds a new User around the stored Hashtable, so changes to the returned
        // object go to that table, not to a copy.
        return new User((Hashtable) h.get("user"));
    }

}
