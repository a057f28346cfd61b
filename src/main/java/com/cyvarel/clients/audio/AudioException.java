package com.cyvarel.clients.audio;

/**
 * A checked exception thrown by the audio device APIs
 *
 */
public class AudioException extends Exception {
	
	/**
	 * The no-argument form leaves getMessage() null. Use the String form to describe the failure.
	 */
	public AudioException() {
        super();
    }

    public AudioException(String msg) {
        super(msg);
    }    

}
