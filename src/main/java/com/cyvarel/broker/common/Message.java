package com.cyvarel.broker.common;

import java.util.Hashtable;

/**
 * The class Message encapsulates message information.
 *
 */
public class Message extends DataSet implements DataConstants
{
    /**
     * Default constructor.
     */
    public Message()
    {
        super();
    }

    /**
     * Constructor with native Hashtable.
     *
     * @param h the native Hashtable.
     */
    public Message(Hashtable h)
    {
        super(h);
    }

    /**
     * Constructor with DataSet.
     *
     * @param ds the DataSet.
     */
    public Message(DataSet ds)
    {
        super(ds);
    }

    /**
     * Get the message id.
     *
     * @return The message id.
     */
    public String getMessageId()
    {
        // Read back from the "mid" key that setMessageId writes.
        return getValue("mid");
    }

    /**
     * Set the message id.
     *
     * @param mid The message's id
     */
    public void setMessageId(String mid)
    {
        // A null id is ignored rather than stored, so an id already held under "mid" is kept.
        if (mid != null) {
            put("mid", mid);
        }
    }

    /**
     * Get the message type.
     *
     * @return The message type.
     */
    public String getType()
    {
        return getValue("type");
    }

    /**
     * Set the message type.
     *
     * @param type The message type.
     */
    public void setType(String type)
    {
        // Same rule as setMessageId: a null type leaves any existing "type" value in place.
        if (type != null) {
            put("type", type);
        }
    }
}
