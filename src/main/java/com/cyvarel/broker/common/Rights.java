package com.cyvarel.broker.common;

import java.util.Hashtable;

/**
 * The class Rights encapsulates rights information.
 *
 */
public class Rights extends DataSet implements DataConstants
{
    /**
     * Default constructor
     */
    public Rights()
    {
        super();
    }

    /**
     * Constructor with native Hashtable
     *
     * @param h The native Hashtable
     */
    public Rights(Hashtable h)
    {
        super(h);
    }

    /**
     * Constructor with DataSet
     *
     * @param ds The DataSet
     */
    public Rights(DataSet ds)
    {
        super(ds);
    }

    /**
     * Get the profile
     *
     * @return The profile
     */
    public String getProfile()
    {
        return getValue("profile");
    }

    /**
     * Get the add right
     *
     * @return The add right
     */
    public String getAdd()
    {
        // Rights are held as strings; interpreting the add and remove values is left to the
        // reader.
        return getValue("add");
    }

    /**
     * Get the remove right
     *
     * @return The remove right
     */
    public String getRemove()
    {
        return getValue("remove");
    }

    /**
     * Set the profile
     *
     * @param profile The profile name to be set
     */
    public void setProfile(String profile)
    {
        // These setters store values directly, with no null check, unlike the ones in Resource.
        put("profile", profile);
    }

    /**
     * Set the add right
     *
     * @param add The add right to be set
     */
    public void setAdd(String add)
    {
        put("add", add);
    }

    /**
     * Set the remove right
     *
     * @param remove The remove right to be set
     */
    public void setRemove(String remove)
    {
        put("remove", remove);
    }

    /**
     * Get the parameters
     *
     * @return The parameters
     */

    public Parameters getParameters()
    {
        DataSet ps;
        // Parameters live as a nested set under "parameters". Returns a new Parameters wrapper on
        // each call, or null when none is stored.
        if ((ps = getSet("parameters")) != null)
        {
            return new Parameters(ps);
        }
        else
        {
            return null;
        }
    }

    /**
     * Set the parameters
     *
     * @param value The parameters to be set
     */
    public void setParameters(DataSet value)
    {
        // Whatever DataSet is passed is stored under "parameters", and getParameters later wraps
        // it in Parameters.
        put("parameters", value);
    }
}
