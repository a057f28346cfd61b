package com.cyvarel.clients.audio;

import com.hw.client.jsecuredoor.audioproxy.DoorAudioManager2;
import com.hw.client.util.Log;

import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * AudioModel keeps the speaker and microphone volume, the current audio device names
 * and the audio filter flags.
 */
public class AudioModel {

    private static AudioModel instance = new AudioModel();

    private DefaultBoundedRangeModel speakerVolumeModel;
    private DefaultBoundedRangeModel microphoneVolumeModel;    
    
    private String currentInputDeviceName;
    private String currentOutputDeviceName;
    private String currentRingDeviceName;
    
    /** Flag to indicate whether changes in the above volume models should trigger an update of the system. */
    private boolean callAudioManagerOnVolumeChanged = true;
    
    private boolean speakerVolumeUpdatePending = false;
    
    private int filters = AudioConstants.IAXC_FILTER_DENOISE | AudioConstants.IAXC_FILTER_AGC | AudioConstants.IAXC_FILTER_AAGC;
    
    
	private AudioModel() {
		if(Log.isDebugEnabled()) {
			Log.debug("AudioModel: Creating AudioModel");
		}

		speakerVolumeModel = new DefaultBoundedRangeModel(0, 1, 0, 100);
		microphoneVolumeModel = new DefaultBoundedRangeModel(0, 1, 0, 100);

		MyListener myListener = new MyListener();
		speakerVolumeModel.addChangeListener(myListener);
		microphoneVolumeModel.addChangeListener(myListener);

	}
	
	public static AudioModel getInstance() {
		return instance;
	}
		
	public BoundedRangeModel getSpeakerVolumeModel() {
		return speakerVolumeModel;
	}	

	public String getCurrentInputDeviceName() {
		return currentInputDeviceName;
	}

	public void setCurrentInputDeviceName(String newDevice) {
		this.currentInputDeviceName = newDevice;
	}

	public String getCurrentOutputDeviceName() {
		return currentOutputDeviceName;
	}

	public void setCurrentOutputDeviceName(String newDevice) {
		this.currentOutputDeviceName = newDevice;
	}
	
	public String getCurrentRingDeviceName() {
		return currentRingDeviceName;
	}

	public void setCurrentRingDeviceName(String newDevice) {
		this.currentRingDeviceName = newDevice;
	}	
	
	public BoundedRangeModel getMicrophoneVolumeModel() {
		return microphoneVolumeModel;
	}

	public boolean isCallAudioManagerOnVolumeChanged() {
		return callAudioManagerOnVolumeChanged;
	}

	public void setCallAudioManagerOnVolumeChanged(
			boolean callAudioManagerOnVolumeChanged) {
		this.callAudioManagerOnVolumeChanged = callAudioManagerOnVolumeChanged;
	}

	public boolean isSpeakerVolumeUpdatePending() {
		return speakerVolumeUpdatePending;
	}

	public void setSpeakerVolumeUpdatePending(boolean speakerVolumeUpdatePending) {
		this.speakerVolumeUpdatePending = speakerVolumeUpdatePending;
	}

    /**
     * Indicates whether the AGC filter is currently enabled.
     * @return true if AGC is enabled, false otherwise
     */
	public boolean isAutoGainControlEnabled() {
		if( (filters & AudioConstants.IAXC_FILTER_AGC) != 0 ) {
			return true;
		}
		return false;
	}
	
	/**
	 * Changes the state of the agc (autogain control) filter
	 * @param autoGainControlEnabled set to true if automatic
	 * gain control should be enabled
	 */
	public void setAutoGainControlEnabled(boolean autoGainControlEnabled) {
		if(autoGainControlEnabled) {
			filters = filters | (AudioConstants.IAXC_FILTER_AGC | AudioConstants.IAXC_FILTER_AAGC);
		} else {
			int mask = AudioConstants.IAXC_FILTER_AGC | AudioConstants.IAXC_FILTER_AAGC;
			filters = filters & ~mask;
		}
	}
	
    /**
     * Indicates whether the denoise filter is currently enabled.
     * @return true if denoise is enabled, false otherwise
     */
	public boolean isNoiseReductionEnabled() {
		if( (filters & AudioConstants.IAXC_FILTER_DENOISE) != 0 ) {
			return true;
		}
		return false;
	}		
	
	/**
	 * Changes the state of the denoise filter
	 * @param noiseReductionEnabled set to true if denoising should be enabled
	 */
	public void setNoiseReductionEnabled(boolean noiseReductionEnabled) {
		if(noiseReductionEnabled) {
			filters = filters | AudioConstants.IAXC_FILTER_DENOISE;
		} else {
			int mask = AudioConstants.IAXC_FILTER_DENOISE;			
			filters = filters & ~mask;
		}		
	}	

	public int getFilters() {
		return filters;
	}

	public void setFilters(int filters) {
		this.filters = filters;
	}

	private final class MyListener implements ChangeListener {
		public final void stateChanged(ChangeEvent changeEvent) {
			if (changeEvent.getSource() == getSpeakerVolumeModel()) {
				if (isCallAudioManagerOnVolumeChanged()) {
					AudioManager am;
					if ( (am=DoorAudioManager2.activeAudioManager) != null ) {
						am.setSpeakerVolume(getSpeakerVolumeModel()
								.getValue());
					}
					else
						// no active audio manager yet; remember to apply the volume later
						speakerVolumeUpdatePending = true;
				}
			}
			else if (changeEvent.getSource() == getMicrophoneVolumeModel()) {
				AudioManager am;
				if (isCallAudioManagerOnVolumeChanged() && (am=DoorAudioManager2.activeAudioManager) != null) {
					am.setMicrophoneVolume(getMicrophoneVolumeModel().getValue());
				}
			}
		}
	}

}
