/*
 * VboardEvent carries one protocol message as a Vector whose element 0 is the Integer type code
 * and whose later elements are that message's arguments in order. Senders build it with a type and
 * up to eight arguments, then pass the Vector from getSerializableObject on. Receivers wrap that
 * Vector again with the Object constructor and read arguments back by index through the typed
 * accessors.
 */
package com.cyvarel.common.vboard;

import java.util.Vector;

/**
  * Event class
 */
public class VboardEvent {
    /**
     * Status codes, numbered 1 to 4.
     */
    public static final int SC_SUCCEEDED                  = 1;
    public static final int SC_FORBIDDEN                  = 2;
    public static final int SC_INTERNAL_SERVER_ERROR      = 3;
    public static final int SC_INVALID_EMAIL_ADDRESS      = 4;

    /**
     * Client request codes run from 1 to 25, and 9 is not assigned.
     */
    public static final int CLIENT_AUTHENTICATE_REQUEST     = 1;
    public static final int CLIENT_MESSAGE_LIST_REQUEST     = 2;
    public static final int CLIENT_MESSAGE_TEXT_REQUEST     = 3;
    public static final int CLIENT_START_AUDIO              = 4;
    public static final int CLIENT_AUDIO_CHUNK              = 5;
    public static final int CLIENT_CANCEL_AUDIO             = 6;
    public static final int CLIENT_POST_MESSAGE_REQUEST     = 7;
    public static final int CLIENT_FORWARD_MESSAGE_REQUEST  = 8;
    public static final int CLIENT_DELETE_MESSAGE_REQUEST   = 10;
    public static final int CLIENT_STOP_AUDIO               = 11;
    public static final int CLIENT_EXIT                     = 12;
    public static final int CLIENT_SEND_VMAIL_REQUEST       = 13;

    public static final int CLIENT_POST_RECORDING_REQUEST   = 14;
    public static final int CLIENT_VOICEDIRECT_EVENT        = 15;
    
	public static final int CLIENT_VIEW_ARCHIVES            = 16;
	public static final int CLIENT_SET_ARCHIVING            = 17;

    public static final int CLIENT_REORDER_MESSAGES_REQUEST = 18;

    public static final int CLIENT_IMPORT_MESSAGE_REQUEST   = 19;

	public static final int CLIENT_EXPORT_REQUEST           = 20;
	public static final int CLIENT_IMPORT_REQUEST           = 21;
	
    public static final int CLIENT_EDIT_MESSAGE_REQUEST     = 22;
    
	public static final int CLIENT_EXPAND_ALL				= 23;

    public static final int CLIENT_USER_LIST_REQUEST        = 24;
    public static final int CLIENT_MESSAGE_LIST_BY_USER_REQUEST = 25;
    
    /**
     * Server codes start at 101, so they never overlap the client range; 106 and 108 are not
     * assigned.
     */
    public static final int SERVER_AUTHENTICATE_RESPONSE    = 101;
    public static final int SERVER_MESSAGE_LIST_RESPONSE    = 102;
    public static final int SERVER_MESSAGE_TEXT_RESPONSE    = 103;
    public static final int SERVER_POST_MESSAGE_RESPONSE    = 104;
    public static final int SERVER_FORWARD_MESSAGE_RESPONSE = 105;
    public static final int SERVER_DELETE_MESSAGE_RESPONSE  = 107;
    public static final int SERVER_SEND_VMAIL_RESPONSE      = 109;

    public static final int SERVER_POST_RECORDING_RESPONSE  = 110;
    public static final int SERVER_VOICEDIRECT_EVENT        = 111;
    
	public static final int SERVER_VIEW_ARCHIVES          	= 112;

    public static final int SERVER_REORDER_MESSAGES_RESPONSE = 113;
	
    public static final int SERVER_IMPORT_MESSAGE_RESPONSE  = 114;
	
	public static final int SERVER_EXPORT_RESPONSE  		= 115;

	public static final int SERVER_EXPORTED_OK_RESPONSE  	= 116;
	public static final int SERVER_IMPORT_RESPONSE  		= 117;
	
    public static final int SERVER_EDIT_MESSAGE_RESPONSE 	= 118;
        
	public static final int SERVER_EXPAND_ALL_RESPONSE 		= 119;

    public static final int SERVER_USER_LIST_RESPONSE 	    = 120;
    public static final int SERVER_MESSAGE_LIST_BY_USER_RESPONSE = 121;
    
    /**
     * Cached copy of the Integer at index 0 of values, so getType does not unbox on each call.
     */
    private int type;
    /**
     * Index 0 holds the Integer type, and argument k sits at index k.
     */
    private Vector values;

    /**
     * Rebuilds an event from a received Vector. A null argument throws NullPointerException, an
     * empty Vector throws ArrayIndexOutOfBoundsException, and a non-Vector or a non-Integer first
     * element throws ClassCastException.
     */
    public VboardEvent(Object eventObject) {
        setSerializableObject(eventObject);
    }
    
    /**
     * Base of the constructor chain: every other typed constructor ends here, so the type is
     * always stored at index 0 before any argument.
     */
    public VboardEvent(int type) {
        this.type = type;
        this.values = new Vector();
        this.values.addElement(new Integer(type));
    }

    /**
     * Each longer constructor calls the next shorter one and then appends its last argument. For
     * example, new VboardEvent(CLIENT_MESSAGE_TEXT_REQUEST, "x") yields [3, "x"], so arg(1)
     * returns "x".
     */
    public VboardEvent(int type, Object arg1) {
        this(type);
        this.values.addElement(arg1);
    }

    public VboardEvent(int type, Object arg1, Object arg2) {
        this(type, arg1);
        this.values.addElement(arg2);
    }

    public VboardEvent(int type, Object arg1, Object arg2, Object arg3) {
        this(type, arg1, arg2);
        this.values.addElement(arg3);
    }

    public VboardEvent(int type, Object arg1, Object arg2, Object arg3, Object arg4) {
        this(type, arg1, arg2, arg3);
        this.values.addElement(arg4);
    }

    public VboardEvent(int type, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
        this(type, arg1, arg2, arg3, arg4);
        this.values.addElement(arg5);
    }

    public VboardEvent(int type, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6) {
        this(type, arg1, arg2, arg3, arg4, arg5);
        this.values.addElement(arg6);
    }

    public VboardEvent(int type, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7) {
        this(type, arg1, arg2, arg3, arg4, arg5, arg6);
        this.values.addElement(arg7);
    }

    public VboardEvent(int type, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8) {
        this(type, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
        this.values.addElement(arg8);
    }

    /**
     * Keeps the given Vector itself rather than a copy, so later changes made by the caller show
     * through this event.
     */
    public void setSerializableObject(Object eventObject) {
        this.values = (Vector)eventObject;
        this.type = ((Integer)values.elementAt(0)).intValue();
    }

    /**
     * Returns the live internal Vector, not a copy, and changing its element 0 does not update the
     * cached type.
     */
    public Object getSerializableObject() {
        return this.values;
    }
    
    public int getType() {
        return type;
    }

    /**
     * arg(0) returns the type Integer. An index at or beyond size gives null, and a negative index
     * makes elementAt throw.
     */
    public Object arg(int i) {
        if (i < values.size()) 
            return values.elementAt(i);
        else
            return null;
    }

    /**
     * Throws NullPointerException for a missing argument and ClassCastException when the stored
     * value is not an Integer.
     */
    public int intarg(int i) {
        return ((Integer)arg(i)).intValue();
    }

	/**
	 * The value must be stored as a Long; an Integer at this index throws ClassCastException.
	 */
	public long longarg(int i) {
        return ((Long)arg(i)).longValue();
    }
	
    /**
     * Returns null for a missing argument, because casting null succeeds.
     */
    public String stringarg(int i) {
        return (String)arg(i);
    }

    /**
     * Returns null for a missing argument and throws ClassCastException for any non-Vector value.
     */
    public Vector vectarg(int i) {
        return(Vector) arg(i);
    }
}
