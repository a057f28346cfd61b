package com.cyvarel.clients.audio;

import com.cyvarel.media.MediaConstants;

/**
 * Constants shared by audio interfaces.
 * See also the constants defined in {@link com.cyvarel.media.MediaConstants} for
 * use in error callbacks.
 *
 */
public interface AudioConstants extends MediaConstants {

	//////////////////////////////////////////////////////////////////////////////
	/// AUDIO ERROR CODES
	//////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Catch-all audio error
	 */
	int GENERAL_ERROR 			= 1;
	
	/**
	 * Playback device busy. An audio device is busy
	 * when another application uses exclusive mode for it.
	 */
	int PLAY_DEVICE_BUSY        = 2;
	
	/**
	 * Recording device busy. An audio device is busy
	 * when another application uses exclusive mode for it.
	 */
	int RECORD_DEVICE_BUSY      = 3;
	
	/**
	 * No audio device detected
	 */
	int NO_DEVICE		        = 4;
	 
	
	//////////////////////////////////////////////////////////////////////////////
	/// AUDIO FILTER FLAGS
	//////////////////////////////////////////////////////////////////////////////

	 
    /**
     * Feature flag indicating that denoising should be used.
     */
    public static final int IAXC_FILTER_DENOISE = 1;	
    
    /**
     * Feature flag indicating that automatic gain control should be
     * used in combination with {@link #IAXC_FILTER_AGC}.
     */
    public static final int IAXC_FILTER_AAGC = 8;
    
    /**
     * Feature flag indicating that basic automatic gain control should be
     * used.
     */
    public static final int IAXC_FILTER_AGC = 2;    

}
