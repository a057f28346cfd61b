/*
 * Shared constants for connection access: negative int codes for failed-connection statuses from
 * -1 to -7, Byte keys numbered 1 to 9 for access fields such as login, password and uid, and int
 * access levels READ, WRITE and ADMIN.
 */
package com.cyvarel.common.com;

public interface AccessInfoConstants {
	
	// connection statuses
    public final static int AUTHENTICATION_FAILED = -1;
    public final static int FORBIDDEN = -2;
    public final static int TOO_MANY_USERS = -3;
    public final static int SERVER_ERROR = -4;
    public final static int GUEST_NOT_ALLOWED = -5;
    public final static int INVALID_SCREEN_NAME = -6;
    public final static int PAGE_NOT_ALLOWED = -7;

    // keys
	public final static Byte KEY_ACCESS_TYPE = new Byte((byte)1);
	/**
	 * Keys are boxed Byte objects rather than ints, so each can be used directly where an object
	 * is needed.
	 */
	public final static Byte KEY_LOGIN = new Byte((byte)2);
	public final static Byte KEY_PASSWORD = new Byte((byte)3);
	public final static Byte KEY_EMAIL = new Byte((byte)4);
	public final static Byte KEY_SCREEN_NAME = new Byte((byte)5);
	public final static Byte KEY_UID = new Byte((byte)6);
	public final static Byte KEY_RESOURCE_ID = new Byte((byte)7);
    public final static Byte KEY_DOCUMENT_BASE = new Byte((byte)8);
    public final static Byte KEY_NID = new Byte((byte)9);

	
	// access types
	public final static int READ = 1; 
	public final static int WRITE = 2; 
	public final static int ADMIN = 3;

}
