package com.cyvarel.broker.common;

import java.util.Hashtable;

/**
 * The class user encapsulates user information.
 *
 */
public class User extends DataSet implements DataConstants
{
    /**
     * Default constructor.
     */
    public User()
    {
        super();
    }

    /**
     * Constructor with native Hashtable.
     *
     * @param h the native Hashtable.
     */
    public User(Hashtable h)
    {
        super(h);
    }

    /**
     * Constructor with DataSet.
     *
     * @param user the DataSet.
     */
    public User(DataSet user)
    {
        super(user);
    }

    /**
     * Get the user screen name.
     *
     * @return The user screen name.
     */
    public String getScreenName()
    {
        // Read from the "screen_name" key that setScreenName writes.
        return getValue("screen_name");
    }

    /**
     * Get the user email.
     *
     * @return The user email.
     */
    public String getEmail()
    {
        return getValue("email");
    }

    /**
     * Set the user screen name.
     *
     * @param screen_name The user screen name.
     */
    public void setScreenName(String screen_name)
    {
        // Stored as given, with no null check. BrokerClient sets email only when it is non-empty.
        put("screen_name", screen_name);
    }

    /**
     * Set the user email.
     *
     * @param email The user email.
     */
    public void setEmail(String email)
    {
        put("email", email);
    }
}
