package com.cyvarel.broker.common;

import java.util.Hashtable;

/**
 * The class Resource encapsulates resource information.
 *
 */
public class Resource extends DataSet implements DataConstants
{
    /**
     * Default constructor
     */
    public Resource()
    {
        super();
    }

    /**
     * Constructor with native Hashtable
     *
     * @param h The native Hashtable
     */
    public Resource(Hashtable h)
    {
        super(h);
    }

    /**
     * Constructor with DataSet
     *
     * @param ds The DataSet
     */
    public Resource(DataSet ds)
    {
        super(ds);
    }

    /**
     * Retrieve option from DataSet
     */
    public Options getOptions()
    {
        DataSet ps;
        // Options live as a nested set under "options". Each call returns a new Options wrapper,
        // or null when none is stored.
        if ((ps = getSet("options")) != null)
        {
            return new Options(ps);
        }
        else
        {
            return null;
        }
    }

    /**
     * Store options into DataSet
     */
    public void setOptions(DataSet options)
    {
        // A null argument is ignored, so setOptions cannot clear options already stored.
        if (options != null)
        {
            put("options", options);
        }
    }

    /**
     * Get the rid
     *
     * @return The rid
     */
    public String getResourceId()
    {
        // This is the id that BrokerClient prefixes before sending and trims from replies.
        return getValue("rid");
    }

    /**
     * Set the rid
     *
     * @param rid The rid of the resource
     */
    public void setResourceId(String rid)
    {
        // Every setter in this class skips null, so an existing rid, title, description, type or
        // email cannot be cleared through them.
        if (rid != null)
        {
            put("rid", rid);
        }
    }

    /**
     * Get the title
     *
     * @return The title of the resource
     */
    public String getTitle()
    {
        return getValue("title");
    }

    /**
     * Set the title
     *
     * @param title The title of the resource
     */
    public void setTitle(String title)
    {
        if (title != null)
        {
            put("title", title);
        }
    }

    /**
     * Get the description
     *
     * @return The description of the resource
     */
    public String getDescription()
    {
        return getValue("description");
    }

    /**
     * Set the description
     *
     * @param description The description od the resource
     */
    public void setDescription(String description)
    {
        if (description != null)
        {
            put("description", description);
        }
    }

    /**
     * Get the type
     *
     * @return The type of the resource
     */
    public String getType()
    {
        return getValue("type");
    }

    /**
     * Set the type
     *
     * @param type The type of the resource
     */
    public void setType(String type)
    {
        if (type != null)
        {
            put("type", type);
        }
    }

    /**
     * Get the email
     *
     * @return The email of the resource
     */
    public String getEmail()
    {
        return getValue("email");
    }

    /**
     * Set the email
     *
     * @param email The email of the resource
     */
    public void setEmail(String email)
    {
        if (email != null)
        {
            put("email", email);
        }
    }

}
