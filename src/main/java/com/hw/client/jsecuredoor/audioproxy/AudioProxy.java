/*
 * Wraps an AudioProxyDoor and turns its callbacks and door events into AudioProxyEvents for this
 * object's listeners, while keeping a state of INIT, IDLE, ACTIVE or ERROR. After init starts the
 * door, the first AGENT_STARTED event moves INIT to IDLE and stops the door again. From IDLE,
 * startAudio restarts the door, begins audio and moves to ACTIVE, and stopAudio undoes this. A
 * terminate callback moves to ERROR in any state. Other callbacks are dropped unless ACTIVE, and
 * the last level and power values are kept for the getters.
 */
package com.hw.client.jsecuredoor.audioproxy;

import com.hw.client.jsecuredoor.DoorEvent;
import com.hw.client.util.HWEvent;
import com.hw.client.util.HWEventSource;
import com.hw.client.util.HWListener;
import com.hw.client.util.Log;

public class AudioProxy extends HWEventSource implements AudioProxyCallbackHandler {
    public static final int STATE_INIT = 0;
    public static final int STATE_IDLE = 1;
    public static final int STATE_ACTIVE = 2;
    public static final int STATE_ERROR = 3;
    
    private AudioProxyDoor door;
    private int state;    
    /**
     * Last queue size reported by a play-queue callback; it is reset to zero whenever audio starts
     * or stops.
     */
    int samplesInPlayQueue = 0;
    
    // audio levels
    private int inputPower;
    private int outputPower;
    private int inputLevel;
    private int outputLevel;
    /**
     * Set at construction, so levels callbacks in the first 100 ms produce no event.
     */
    private long lastLevelsEvent = System.currentTimeMillis();
    
    
    public AudioProxy(String doorRepository) {
	door = new AudioProxyDoor(doorRepository);
	// The listener is registered here so that the AGENT_STARTED event after init is seen and the
	// move to IDLE can happen.
	door.addHWListener(new MyListener());
	door.setAudioProxyCallbackHandler(this);
    }
    
    public void init() {
	this.state = STATE_INIT;
	door.start();
    }
    
    public void destroy() {
	try {
	    this.removeAllHWListeners();
	}
	catch (Exception e) {}
	// Each cleanup step has its own try, so a failure removing listeners still lets the door be
	// stopped.
	try {
	    if ( door != null) door.stop();
	    door = null;
	}
	catch (Exception e) {}
    }
   
    // cb handler
    public void processCallback(AudioProxyCallback cb) {
	char type = cb.getType();
	// The ignore and terminate types are checked before the state gate, so termination is handled
	// even outside ACTIVE.
	if (type == '\u0086') return; // ignore
	if (type == '\u0082') {
	    // terminate
	    processCBUnavailable();
	    return;
	}
	
	if (this.state != STATE_ACTIVE) {
	    if (Log.isDebugEnabled()) Log.debug("AudioProxy: Received cb type="+(int)type+", state="+this.state);
	    return;
	}
	if (type == '\u0085') { // recorded audio
	    AudioProxyEvent ape = new AudioProxyEvent(this, 2);
	    ape.setAudioBytes( cb.getBytes() );
	    fireHWEvent(ape, true);
	    return;
	} 
	else
	    if (type == '\u0087') { // play queue update
		AudioProxyEvent ape = new AudioProxyEvent(this, 3);
		samplesInPlayQueue = cb.playQueue;
		if (Log.isTraceEnabled()) 
		    Log.trace("AudioProxy.processCallback samplesInPlayQueue="+samplesInPlayQueue);
		
		fireHWEvent(ape, true);
		return;
	    }
	    else
		if(type == '\u0088') // levels
		{
		    inputLevel = cb.input_level;
		    outputLevel = cb.output_level;
		    inputPower = cb.input_power;
		    outputPower = cb.output_power;
		    long t = System.currentTimeMillis();
		    // plug event rate limiter
		    int dt = 100; //millis
		    // Level values are always cached, but an event fires only more than 100 ms after the
		    // last one; with the last at 950, a callback at 1000 fires nothing and one at 1060
		    // fires and becomes the new mark.
		    if ( t - lastLevelsEvent > dt) {
			this.lastLevelsEvent = t;
			AudioProxyEvent ape = new AudioProxyEvent(this, 4);
			fireHWEvent(ape, true);
		    }
		    return;
		}
    }
    
    public void play(byte[] audio_bytes) {
	if (this.state != STATE_ACTIVE) return;
	// The sample count is two bytes per sample, e.g. 320 bytes gives 160.
	door.play(audio_bytes, 0, (short)(audio_bytes.length / 2));
	
    }

    public void startAudio(int sample_rate) {
	// Input and output both on, with format and subformat '\0'.
	startAudio(true, true, '\0', '\0', sample_rate);   
    }

    public void startAudio(boolean input, boolean output, char format, char subformat, int sample_rate) {
	// Only valid from IDLE; calls in any other state do nothing.
	if (this.state != STATE_IDLE) return;
	samplesInPlayQueue = 0;
	// The door was stopped on entering IDLE, so it has to be restarted before audio.
	door.start();
	door.startAudio(input, output, format, subformat, sample_rate);
	changeState(STATE_ACTIVE);
    }
    
    public void stopAudio() {
	if (this.state != STATE_ACTIVE) return;
	door.stopAudio();
	samplesInPlayQueue = 0;
	changeState(STATE_IDLE);
	// Audio is stopped and the state is set to IDLE before the door itself stops.
	door.stop();
    }

    // fatal error
    private void processCBUnavailable() {
	Log.warn("AudioProxy: received TRANSITION_CB_UNAVAILABLE: state="+this.state);
	changeState(STATE_ERROR);
	door.stop();
    }
    
    public int getState() {
	return this.state;
    }

    // changes state, fires AudioProxyEvent
    private void changeState(int state) {
	int oldstate = this.state;
	this.state = state;
	Log.info("AudioProxy.changeState: new state="+this.state+", old state="+oldstate);
	AudioProxyEvent ape = new AudioProxyEvent(this, 1);
	ape.setNewState(this.state);
	ape.setOldState(oldstate);
	
	// Only ERROR transitions pass true to fireHWEvent.
	if (this.state == STATE_ERROR) {
	    fireHWEvent(ape, true);
	}
	else {
	    fireHWEvent(ape, false);
	}
    }
    
    public int getSamplesInPlayQueue() {
	return this.samplesInPlayQueue;
    }

    public void finalize() throws Throwable {
	destroy();
	super.finalize();
    }
    
    
    private final class MyListener implements HWListener {
	public final void processHWEvent(HWEvent evt) {
	    if (evt instanceof DoorEvent) {
		DoorEvent e = (DoorEvent)evt;
		if ( e.getType() == DoorEvent.AGENT_STARTED) {
		    // The state check means only the first AGENT_STARTED after init changes state.
		    if (state == STATE_INIT) {
			changeState(STATE_IDLE);
			door.stop();
		    }
		}
	    }
	}
    }
    
    public int getInputPower() {
	return this.inputPower;
    }
    
    public int getOutputPower() {
	return this.outputPower;
    }
    
    public int getInputLevel() {
	return this.inputLevel;
    }
    
    public int getOutputLevel() {
	return this.outputLevel;
    }


}
