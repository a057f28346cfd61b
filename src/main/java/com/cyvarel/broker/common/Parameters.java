package com.cyvarel.broker.common;

import java.util.Hashtable;

/**
 * The class Parameters encapsulates parameters information.
 *
 */
public class Parameters extends DataSet implements DataConstants
{
    /**
     * Default constructor
     */
    public Parameters()
    {
        super();
    }

    /**
     * Constructor with native Hashtable
     *
     * @param h The native Hashtable
     */
    public Parameters(Hashtable h)
    {
        super(h);
    }
    

    /**
     * Constructor with DataSet
     *
     * @param ds The DataSet
     */
    public Parameters(DataSet ds)
    {
        super(ds);
    }

    /**
     * Retrieve list of filtered names
     *
     * @return return list of filtered names
     */
    public String getFilteredNames()
    {
        // Returns the raw "filtered_names" text exactly as stored; nothing here splits or checks
        // it.
        return getValue("filtered_names");
    }

   
}
