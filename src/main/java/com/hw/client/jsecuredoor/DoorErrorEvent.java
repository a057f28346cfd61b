package com.hw.client.jsecuredoor;

import com.hw.client.util.HWEvent;
import com.hw.client.util.HWEventSource;

/**
* DoorManager error notification.
*/
public class DoorErrorEvent
    extends HWEvent
{
    /**
    * DoorErrorCodes singleton: contains list of standard door error codes.
    *
    * @see com.hw.client.jsecuredoor.DoorErrorCodes
    */
    static private final DoorErrorCodes s_dec = DoorErrorCodes.getInstance();

    /**
    * Error code and associated data
    */
    private int     m_code;
    /**
     * Each constructor sets at most one of message and exception, and the other stays null.
     */
    private String  m_message   = null;
    private Exception m_exception = null;

    /**
    * Constructs an {@code DoorErrorEvent} object with the given
    * source, code and message.
    *
    * @param  src  The source, normally {@code this} of DoorManager
    * @param  code The error code
    * @param  message The error message (optional)
    */
    public DoorErrorEvent(HWEventSource src, int code, String message)
    {
        super(src);
        m_code = code;
        m_message = message;
    }

    /**
    * Constructs an {@code DoorErrorEvent} object with the given
    * source, code and exception received from device.
    *
    * @param  src  The source, normally {@code this} of DoorManager
    * @param  code The error code
    * @param  exception The exception received from device (optional)
    */
    public DoorErrorEvent(HWEventSource src, int code, Exception exception)
    {
        super(src);
        m_code = code;
        m_exception = exception;
    }

    /**
    * Constructs an {@code DoorErrorEvent} object with the given
    * source and ERROR code.
    *
    * @param  src  The source, normally {@code this} of DoorManager
    * @param  code The ERROR code
    */
    public DoorErrorEvent(HWEventSource src, int code)
    {
        super(src);
        m_code = code;
        // Neither message nor exception is kept, so every text comes from the code alone.
        m_exception = null;
    }

    /**
    * Get the error code.
    *
    * @return the error code (constant available in DoorErrorCodes)
    *
    * @see com.hw.client.jsecuredoor.DoorErrorCodes
    */
    public int getCode()
    {
        return m_code;
    }

    /**
    * Get the error code as a string.
    *
    * @return  the error code as a string
    */
    public String getCodeAsString()
    {
        return Integer.toString(m_code);
    }

    /**
    * Get the exception received from device.
    *
    * @return  the exception
    */
    public Exception getException()
    {
        return m_exception;
    }

    /**
    * Get the exception received from device as a string.
    *
    * @return  the exception as a string, or null if there is none
    */
    public String getExceptionAsString()
    {
        // Events built without an exception return null here rather than an empty string.
        if (m_exception == null)
            return null;
        return m_exception.toString();
    }

    /**
    * Get the error title.
    *
    * @return  the error title
    */
    public String getTitle()
    {
        // Title and agent name always come from the code table, and no constructor can override
        // them.
        return DoorErrorCodes.getTitle(m_code);
    }

    /**
    * Get the error message, or the standard message for the code
    * if none was given.
    *
    * @return  the message string
    */
    public String getMessage()
    {
        // An explicit message wins, even an empty one. Only null falls back to the standard text
        // for the code, so events built from an exception always show the standard message.
        if (m_message != null)
            return m_message;
        else
            return DoorErrorCodes.getMessage(m_code);
    }

    /**
    * Get the error agent name.
    *
    * @return  the error agent name
    */
    public String getAgentName()
    {
        return DoorErrorCodes.getAgentName(m_code);
    }

}// DoorErrorEvent
