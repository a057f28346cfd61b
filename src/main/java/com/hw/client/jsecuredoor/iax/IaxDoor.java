/*
 * Controls an external helper process over newline-terminated text lines and keeps a local picture
 * of what that process reports. Each command method builds a space-separated command string and
 * hands it to sendObject, and writeInDoorStdIn writes it to the process's stdin.
 * readFromDoorStdOut reads one tab-separated line per call, updates cached state (audio and video
 * device lists, current selections, levels, mic boost, network status, agent timeout) and fires at
 * most one event per line. Device lists are rebuilt between begin and end markers, and selection
 * lines are matched against whatever list is current, so selections must arrive after their device
 * lines. Bitrates come from door parameters and are stored in static fields when the constructor
 * runs.
 */
package com.hw.client.jsecuredoor.iax;

import com.hw.client.jsecuredoor.AbstractDoor;
import com.hw.client.jsecuredoor.DoorEvent;
import com.hw.client.jsecuredoor.DoorParams;
import com.hw.client.jsecuredoor.hztc.HztcAuthInfoEvent;
import com.hw.client.util.HWEvent;
import com.hw.client.util.Log;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Most cached fields mirror what the process last reported, not what was last requested;
 * lastFilters and lastSelectedCall are the exceptions, being set as the command is sent.
 */
public class IaxDoor extends AbstractDoor {
  // iax specific stuff
  private static final int AGENT_TIMEOUT = 10000;
  /**
   * Talk hot key codes as carried by iaxc_ev_talk_key_set; a code outside these three produces no
   * event.
   */
  private static final int KEY_NONE = 0;
  private static final int KEY_CTRL = 1;
  private static final int KEY_F8 = 2;

  // values for audio type
  public static final int AUDIO_INTERNAL = 0;
  public static final int AUDIO_INTERNAL_PA = 1;
  public static final int AUDIO_INTERNAL_FILE = 2;
  public static final int AUDIO_EXTERNAL = 99;

  // values for format type
  public static final int IAXC_FORMAT_G723_1 = 1;
  /**
   * Format values are single bits and can be ORed together; for example GSM | ULAW = 2 | 4 = 6.
   */
  public static final int IAXC_FORMAT_GSM = 1 << 1;
  public static final int IAXC_FORMAT_ULAW = 1 << 2;
  public static final int IAXC_FORMAT_ALAW = 1 << 3;
  public static final int IAXC_FORMAT_MP3 = 1 << 4;
  public static final int IAXC_FORMAT_ADPCM = 1 << 5;
  public static final int IAXC_FORMAT_SLINEAR = 1 << 6;
  public static final int IAXC_FORMAT_LPC10 = 1 << 7;
  public static final int IAXC_FORMAT_G729A = 1 << 8;
  public static final int IAXC_FORMAT_MAX_AUDIO = 1 << 15;
  public static final int IAXC_FORMAT_JPEG = 1 << 16;
  public static final int IAXC_FORMAT_PNG = 1 << 17;
  public static final int IAXC_FORMAT_H261 = 1 << 18;
  public static final int IAXC_FORMAT_H263 = 1 << 19;

  /* event types */
  public static final int IAXC_EVENT_TEXT = 1;
  public static final int IAXC_EVENT_LEVELS = 2;
  public static final int IAXC_EVENT_STATE = 3;

  /* call states for IAXC_EVENT_STATE ev.e_state.cs.state */
  public static final int IAXC_CALL_STATE_FREE = 0;
  /**
   * FREE is 0, so it can only be tested by equality, while the other states are bits that can be
   * tested with a mask.
   */
  public static final int IAXC_CALL_STATE_ACTIVE = 1 << 1;
  public static final int IAXC_CALL_STATE_OUTGOING = 1 << 2;
  public static final int IAXC_CALL_STATE_RINGING = 1 << 3;
  public static final int IAXC_CALL_STATE_COMPLETE = 1 << 4;
  public static final int IAXC_CALL_STATE_SELECTED = 1 << 5;

  /* text types: these are passed by callbacks back to the client to
   * inform the client how to treat the text */
  public static final int IAXC_TEXT_TYPE_STATUS = 1;     /* status text */
  public static final int IAXC_TEXT_TYPE_NOTICE = 2; /* text for the user */
  public static final int IAXC_TEXT_TYPE_ERROR = 3;
  public static final int IAXC_TEXT_TYPE_FATALERROR = 4;
  public static final int IAXC_TEXT_TYPE_IAX = 5;        /* text from the IAX library: we should translate codes */

  /**
   * Capability bits, tested with & against a device's capabilities; one device can carry both a
   * role and its default bit, for example INPUT | INPUT_DEFAULT = 1 | 8 = 9.
   */
  public static final int IAXC_AD_INPUT = 1;
  public static final int IAXC_AD_OUTPUT = 1 << 1;
  public static final int IAXC_AD_RING = 1 << 2;
  public static final int IAXC_AD_INPUT_DEFAULT = 1 << 3;
  public static final int IAXC_AD_OUTPUT_DEFAULT = 1 << 4;
  public static final int IAXC_AD_RING_DEFAULT = 1 << 5;


  /* define software echo cancellation, and automatic gain control flags */
  public static final int IAXC_FILTER_DENOISE = 1;
  public static final int IAXC_FILTER_AGC = 1 << 1;
  public static final int IAXC_FILTER_ECHO = 1 << 2;
  public static final int IAXC_FILTER_AAGC = 1 << 3;         /* agc queries output signal */
  public static final int IAXC_FILTER_CN = 1 << 4;           /* comfort noise when silent */



  /**
   * Bandwidth levels used as the switch keys in setBandwidthSetting to pick one of the bitrate
   * statics below.
   */
  public static final int IAXC_BANDWIDTH_LOWEST = 0;
  public static final int IAXC_BANDWIDTH_LOW = 1;
  public static final int IAXC_BANDWIDTH_MEDIUM = 2;
  public static final int IAXC_BANDWIDTH_HIGH = 3;
  public static final int IAXC_BANDWIDTH_HIGHEST = 4;

  /**
   * iaxc_ev_warn and iaxc_ev_error lines turn into events only for these two codes.
   */
  public static final int IAXC_WARNING_399 = 399;
  public static final int IAXC_ERROR_294 = 294;



  /**
   * Static and non-final: initializeBandwidthConstants sets them to the configured value times
   * 1000, and every instance shares them, so a later IaxDoor overwrites the values an earlier one
   * set. They stay 0 when not configured, and setBandwidthSetting sends nothing for a 0 bitrate.
   */
  public static int IAXC_LOWEST_BITRATE;
  public static int IAXC_LOW_BITRATE;
  public static int IAXC_MEDIUM_BITRATE;
  public static int IAXC_HIGH_BITRATE;
  public static int IAXC_HIGHEST_BITRATE;


  /**
   * Updated from every iaxc_ev_levels line: -1 means unavailable and 1 means enabled. Until the
   * first levels line it is 0, so boost reads as available but disabled.
   */
  private int micBoost = 0;
  /**
   * Records the last value sent by setFilters; the process never confirms it.
   */
  private int lastFilters = 0;
  private double lastInputLevel = 0.0, lastOutputLevel = 0.0;

  /**
   * One of the IAXC_BANDWIDTH_* levels, either from BANDWIDTHDEFAULT or from the last
   * setBandwidthSetting call.
   */
  private int bandwidthSetting = 0;

  /**
   * Cleared on iaxc_audio_device_begin and refilled by each following iaxc_audio_device line.
   */
  private Vector audioDevices = new Vector();
  private Vector videoDevices = new Vector();
  /**
   * Set from the default capability bits while devices are listed. They are not cleared on begin,
   * so a default from an earlier list remains if the new list flags none.
   */
  private IaxAudioDevice defaultInputDevice, defaultOutputDevice, defaultRingDevice;
  /**
   * Null until an iaxc_audio_device_selection line matches a listed id.
   */
  private IaxAudioDevice selectedInputDevice, selectedOutputDevice, selectedRingDevice;
  private IaxVideoDevice currentVideoDevice;

  private IaxNetworkStatus m_networkStatus;

  /**
   * Starts at 0, so selectCall(0) sends nothing until another call has been selected.
   */
  private int lastSelectedCall = 0;

  /**
   * Kept as the IAX-specific parameter type so the bandwidth, video-client, jitter-buffer and HZTC
   * arguments can be read.
   */
  protected IaxAppletParams doorParams;

  /**
   * Bitrate constants are read before the default level, and both only when BANDWIDTHDEFAULT is
   * present; otherwise the bitrates stay 0 and bandwidthSetting stays 0.
   */
  public IaxDoor(IaxAppletParams p) {
    super(p);
    doorParams = p;
    if(isBandwidthAvailable()) {
      initializeBandwidthConstants();
      setBandwidthDefault();
    }
    m_networkStatus = new IaxNetworkStatus();
    setRestartEnabled(true);
  }

  public boolean isArchive() { return doorParams.isArchive(); }
  public boolean useMsgClient() { return doorParams.useMsgClient(); }

  public String getDoorParamValue(final String label) {
    return doorParams.getDoorParamValue(label);
  }

  /**
   * Built as username@remote/pin; for example username "u", remote "host" and pin "1234" give
   * "u@host/1234". A missing argument appears as the text "null".
   */
  public String getCallString() {
    final String username = doorParams.getDoorArgValue("-hmsclient:username");
    final String pin = doorParams.getDoorArgValue("-hmsclient:pin");
    final String hostname = doorParams.getDoorArgValue("-hztc:remote");
    return username + "@" + hostname + "/" + pin;
  }

  // ----------------------------------------------------------------------------------------
  // iax specific functions
  // ----------------------------------------------------------------------------------------

  public IaxAudioDevice getDefaultInputDevice() { return defaultInputDevice; }
  public IaxAudioDevice getDefaultOutputDevice() { return defaultOutputDevice; }
  public IaxAudioDevice getDefaultRingDevice() { return defaultRingDevice; }

  public IaxAudioDevice getSelectedInputDevice() { return selectedInputDevice; }
  public IaxAudioDevice getSelectedOutputDevice() { return selectedOutputDevice; }
  public IaxAudioDevice getSelectedRingDevice() { return selectedRingDevice; }

  /**
   * Vector.toArray copies the elements into a new array, so callers cannot change the cached list
   * through it.
   */
  public IaxAudioDevice[] getAudioDevices() {
    return (IaxAudioDevice[])audioDevices.toArray(new IaxAudioDevice[0]);
  }

  public IaxAudioDevice[] getInputDevices() {
    return getAudioDevices(IAXC_AD_INPUT);
  }

  public IaxAudioDevice[] getOutputDevices() {
    return getAudioDevices(IAXC_AD_OUTPUT);
  }

  public IaxAudioDevice[] getRingDevices(final int flags) {
    return getAudioDevices(IAXC_AD_RING);
  }

  /**
   * Keeps every device whose capabilities share any bit with flags; passing INPUT | OUTPUT = 3
   * returns devices that can do either.
   */
  public IaxAudioDevice[] getAudioDevices(final int flags) {
    final Enumeration devices = audioDevices.elements();
    Vector v = new Vector();
    while (devices.hasMoreElements()) {
      IaxAudioDevice ad;
      if (((ad = (IaxAudioDevice)devices.nextElement()).getCapabilities() & flags) != 0)
        v.addElement(ad);
    }
    IaxAudioDevice[] iad = new IaxAudioDevice[v.size()];
    v.toArray(iad);
    return iad;
  }

  public IaxVideoDevice[] getVideoDevices() {
    return (IaxVideoDevice[])videoDevices.toArray(new IaxVideoDevice[0]);
  }

  /**
   * Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside the current list.
   */
  public IaxVideoDevice getVideoDevice(int index) {
    return (IaxVideoDevice)videoDevices.elementAt(index);
  }

  public IaxVideoDevice getSelectedVideoDevice() {
    return currentVideoDevice;
  }

  /* get the network status object */
  public IaxNetworkStatus getNetworkStatus(){
    return m_networkStatus;
  }

  /* send proxy authorization info */
  public void setProxyAuthInfo(final String u, final String p) {
    // writeInDoorStdIn masks this line in its trace log because it starts with hztc_auth_info.
    sendObject("hztc_auth_info " + u + " " + p);
  }

  /* set the input/output/ring devices by ID */
  public void setInputDevice(int dev) {
    // Needs an earlier selection report, because the current output and ring devices are
    // dereferenced to keep their ids.
    setAudioDevices(dev, selectedOutputDevice.getId(), selectedRingDevice.getId());
  }

  public void setOutputDevice(int dev) {
    setAudioDevices(selectedInputDevice.getId(), dev, selectedRingDevice.getId());
  }

  public void setRingDevice(int dev) {
    setAudioDevices(selectedInputDevice.getId(), selectedOutputDevice.getId(), dev);
  }

  /**
   * All three ids are always sent together; the selected* fields change only when the process
   * answers with iaxc_audio_device_selection.
   */
  public void setAudioDevices(final int in, final int out, final int ring) {
    sendObject("iaxc_audio_devices_set " + in + " " + out + " " + ring + " ");
  }

  /* set a video device as current */
  public void setVideoDevice(final int index) {
    // currentVideoDevice is not changed here; it follows the next iaxc_video_device_selection
    // line.
    sendObject("iaxc_video_device_set " + index);
  }

  public void initialize(final int audType, final int nCalls) {
    sendObject("iaxc_initialize  " + audType + " " + nCalls);
  }

  public void setEncodeFormat(final int fmt) {
    sendObject("iaxc_set_encode_format " + fmt);
  }

  public void setCallerId(final String name, final String number) {
    sendObject("iaxc_set_callerid " + name + " " + number);
  }

  public void call(final String num) {
    sendObject("iaxc_call " + num);
  }

  public void call() {
    // Calls the destination built from the door arguments by getCallString.
    sendObject("iaxc_call " + getCallString());
  }
  public void answerCall(final int callNo) {
    sendObject("iaxc_answer_call " + callNo);
  }

  public void blindTransferCall(final int callNo, final String number) {
    sendObject("iaxc_blind_transfer_call " + callNo + " " + number);
  }

  public void dumpAllCalls() {
    sendObject("iaxc_dump_all_calls");
  }

  public void dumpCall() {
    sendObject("iaxc_dump_call");
  }

  public void rejectCall() {
    sendObject("iaxc_reject_call");
  }

  public void sendDTMF(final int digit) {
    sendObject("iaxc_send_dtmf " + digit);
  }

  public void setSilenceThreshold(final double thr) {
    sendObject("iaxc_set_silence_threshold " + thr);
  }

  public void selectCall(final int callNo) {
    // Skips the command when the call is already the one last selected, so repeated selections
    // cost nothing.
    if (callNo != lastSelectedCall) {
      sendObject("iaxc_select_call " + callNo);
      lastSelectedCall = callNo;
    }
  }

  public int getSelectedCall(){
    return lastSelectedCall;
  }

  public boolean isMicBoostAvailable() {
    // Only the -1 reported in a levels line counts as unavailable.
    if(micBoost != -1){
      return true;
    } else {
      return false;
    }
  }

  public boolean getMicBoostEnabled(){
    if (micBoost == 1){
      return true;
    } else {
      return false;
    }
  }

  public void setMicBoostEnabled(boolean enabled){
    // micBoost is not changed here; getMicBoostEnabled reflects this only after the next
    // iaxc_ev_levels line.
    sendObject("iaxc_mic_boost_set " + ( enabled ? 1 : 0 ));
  }

  public void setTransmit(final int toggle){
    Log.debug("sending => iaxc_video_transmit " + Integer.toString(toggle));
    // Only 0 and 1 send a command; any other value is logged and dropped. The same holds for
    // setPreview and setFullscreen.
    if(toggle == 0){
      sendObject("iaxc_video_transmit_disable");
    } else if(toggle == 1) {
      sendObject("iaxc_video_transmit_enable");
    }
  }

  public void setPreview(final int toggle){
    Log.debug("sending => iaxc_video_preview " + Integer.toString(toggle));
    if(toggle == 0){
      sendObject("iaxc_video_preview_disable");
    } else if(toggle ==1 ){
      sendObject("iaxc_video_preview_enable");
    }
  }

  public void setFullscreen(final int toggle){
    Log.debug("sending => iaxc_video_fullscreen " + Integer.toString(toggle));
    if(toggle == 0){
      sendObject("iaxc_video_fullscreen_disable");
    } else if(toggle ==1 ){
      sendObject("iaxc_video_fullscreen_enable");
    }
  }

  public boolean isVideoAvailable(){
    // The argument is read on each call, and only a value that parses to exactly 1 enables video:
    // "1" gives true, while "yes", "2" or a missing argument give false.
    int enabled = 0; // only 1 enables video
    DoorParams dp = getDoorParams();

    if(dp != null && dp.getDoorArgValue("-videocontrols:enable") != null) {
      try {
        enabled = Integer.parseInt(dp.getDoorArgValue("-videocontrols:enable"));
      } catch(NumberFormatException nfe){
        Log.error("[ERROR] VideoParam -videocontrols format error: " + nfe);
      }
    } else {
      Log.error("DoorParams or -videocontrols:enable param does not exist");
    }

    if(enabled == 1){
      return true;
    } else {
      return false;
    }
  }

  public boolean isDoorChimeAvailable(){
    // Same rule as isVideoAvailable, applied to -doorchime:enable.
    int enabled = 0;
    DoorParams dp = getDoorParams();

    if(dp != null && dp.getDoorArgValue("-doorchime:enable") != null) {
      try {
        enabled = Integer.parseInt(dp.getDoorArgValue("-doorchime:enable"));
      } catch(NumberFormatException nfe){
        Log.error("[ERROR] VideoParam -videocontrols format error: " + nfe);
      }
    } else {
      Log.error("DoorParams or -doorchime:enable param does not exist");
    }

    if(enabled == 1){
      return true;
    } else {
      return false;
    }
  }


  public int getBandwidthSetting(){
    return bandwidthSetting;
  }

  public void setBandwidthSetting(final int bandwidth){
  // The level is stored even when nothing is sent. For example, BANDWIDTHMEDIUM=64 makes
  // IAXC_MEDIUM_BITRATE 64000, so level 2 sends "iaxc_bw_set 64000"; a level outside 0..4 leaves
  // toSend at 0 and sends nothing.
  bandwidthSetting = bandwidth;
  int toSend = 0;
  switch (bandwidthSetting){
    case IAXC_BANDWIDTH_LOWEST:
      toSend = IAXC_LOWEST_BITRATE;
      break;
    case IAXC_BANDWIDTH_LOW:
      toSend = IAXC_LOW_BITRATE;
      break;
    case IAXC_BANDWIDTH_MEDIUM:
      toSend = IAXC_MEDIUM_BITRATE;
      break;
    case IAXC_BANDWIDTH_HIGH:
      toSend = IAXC_HIGH_BITRATE;
      break;
    case IAXC_BANDWIDTH_HIGHEST:
      toSend = IAXC_HIGHEST_BITRATE;
      break;
    }
  if(toSend != 0){
    Log.trace("sending => iaxc_bw_set " + Integer.toString(toSend));
    sendObject("iaxc_bw_set " + Integer.toString(toSend));
  }

  }


  public boolean isBandwidthAvailable(){
    // Bandwidth control counts as available only when BANDWIDTHDEFAULT is present; its value is
    // not checked here.
    if(doorParams.getDoorParamValue("BANDWIDTHDEFAULT") != null){
      return true;
    }else {
      return false;
    }
  }


  public void setBandwidthDefault(){
    try {
      // On a parse failure the earlier value of bandwidthSetting remains.
      bandwidthSetting = Integer.parseInt(doorParams.getDoorParamValue("BANDWIDTHDEFAULT"));
    } catch (NumberFormatException e) {
      Log.error("default bandwidth param incorrect => " + e);
    }
  }

  public void initializeBandwidthConstants(){


    // One try covers all five fields: the first value that fails to parse stops the block, so the
    // fields before it keep their new values and the rest keep their old ones. A missing parameter
    // reaches Integer.parseInt as null, which also throws NumberFormatException.
    try {
      IAXC_LOWEST_BITRATE = Integer.parseInt(doorParams.getDoorParamValue("BANDWIDTHLOWEST")) * 1000;
      IAXC_LOW_BITRATE = Integer.parseInt(doorParams.getDoorParamValue("BANDWIDTHLOW")) * 1000;
      IAXC_MEDIUM_BITRATE = Integer.parseInt(doorParams.getDoorParamValue("BANDWIDTHMEDIUM")) * 1000;
      IAXC_HIGH_BITRATE = Integer.parseInt(doorParams.getDoorParamValue("BANDWIDTHHIGH")) * 1000;
      IAXC_HIGHEST_BITRATE = Integer.parseInt(doorParams.getDoorParamValue("BANDWIDTHHIGHEST")) * 1000;

    } catch (NumberFormatException e) {
      Log.error("Bandwidth option params incorrect => " + e);
    }
  }

  public void accessCameraOptions(){
    Log.trace("iaxc_camera_options");
    sendObject("iaxc_camera_options");
  }

  public void setInputLevel(final double level){
    Log.trace("IaxDoor.setInputLevel " + level);
    // lastInputLevel is not set here; it changes only when the next levels line reports the level.
    sendObject("iaxc_input_level_set " + level);
  }

  public void setOutputLevel(final double level){
    Log.trace("IaxDoor.setOutputLevel " + level);
    sendObject("iaxc_output_level_set " + level);
  }

  public void setVideoWindowOpen(){
    Log.trace("IaxDoor.setVideoWindowOpen()");
    sendObject("iaxc_open_video");
  }

  public void setVideoWindowOpen(final int x, final int y){
    Log.trace("sending iaxc_open_video " + x + " " + y);
    // The two ints are sent as separate space-separated fields after the command.
    sendObject("iaxc_open_video " + x + " " + y);
  }

  public void setVideoWindowClosed(){
    Log.trace("IaxDoor.setVideoWindowClosed()");
    sendObject("iaxc_close_video");
  }

  public void setVideoOnTop(final int onTop){
    Log.trace("IaxDoor.setVideoOnTop()");
    sendObject("iaxc_video_on_top " + onTop);

  }

  public void setTalkHotKey(final int key){
    Log.trace("IaxDoor.setVideoOnTop()");
    sendObject("iaxc_talk_key_set " + key);

  }

  public void setFilters(final int filters){
    sendObject("iaxc_set_filters " + filters);
    // Cached as soon as it is sent, so getFilters returns the requested value even if the process
    // ignores it.
    lastFilters = filters;
    return;
  }

  public int getFilters(){
    return lastFilters;
  }

  public double getInputLevel(){
    return lastInputLevel;
  }

  public double getOutputLevel(){
    return lastOutputLevel;
  }

  /***********************************************************************
                    DOOR INTERFACE METHODS
  ***********************************************************************/

  public void playSound(final IaxSound iaxsound){
    // Sends the sound object itself; writeInDoorStdIn writes its toString() as the line.
    sendObject(iaxsound);
  }

  /**
   * Plain strings written by writeInDoorStdIn; a pong reply is neither logged nor turned into an
   * event.
   */
  protected Object quitCommand() {
    return "quit";
  }

  protected Object pingCommand() {
    return "ping";
  }

  public int getAgentTimeout() {
    return AGENT_TIMEOUT;
  }

  protected void readFromDoorStdErr(final InputStream is) throws IOException {
    // Reads one line per call and logs it only when it is not empty.
    final String line;
    if ((line = readLine(is)).length() > 0)
      Log.debug("IAX_ERR " + line);
  }

  protected void readFromDoorStdOut(final InputStream is) throws IOException {
    HWEvent evt = null;
    final String line;
    try {
      // Reads exactly one line per call. EOF means the process ended on its own, so
      // AGENT_DISCONNECTED is fired before the EOFException is rethrown.
      line = readLine(is);
    } catch(EOFException e){
      // The door exited when we did not tell it to.  Consider it dead.
      this.fireHWEvent(new DoorEvent(this, DoorEvent.AGENT_DISCONNECTED), true);
      throw new EOFException("caught EOF, firing DISCONNECTED event");
    }

    // Frequent periodic lines (pong, levels, netstat, video stats) and empty lines are kept out of
    // the debug log.
    if (!line.startsWith("pong") &&
      !line.startsWith("iaxc_ev_levels") &&
      !(line.length() <= 0) &&
      !line.startsWith("iaxc_ev_netstat") &&
      !line.startsWith("iaxc_ev_videostats"))
      Log.debug("IAX_OUT " + line);
    final StringTokenizer st;
    // An empty line has no tokens, so it changes nothing and fires no event.
    if ((st = new StringTokenizer(line, "\t")).hasMoreTokens()) {
      // A missing field (NoSuchElementException) or a bad number (NumberFormatException) becomes
      // an IOException that carries the whole line; for example "iaxc_ev_levels\t0.5" has too few
      // fields and fails.
      try {
        final String cmd;
        if ((cmd = st.nextToken()).equals("wsp_error_cancelled")) {
          Log.debug("WSP_OUT: User cancelled integrity elevation");
          evt = new DoorEvent(this, DoorEvent.AGENT_WSP_ERROR);
        } else if (cmd.equals("wsp_high_started")) {
          Log.debug("WSP_OUT: high started, disabling timeout");
          // While the process reports this state the agent timeout is set to 0;
          // wsp_high_initialized and iaxc_ev_timeout_start set it back to AGENT_TIMEOUT.
          doorController.setAgentTimeout(0);
        } else if(cmd.equals("wsp_high_initialized")) {
          Log.debug("WSP_OUT: high initialized, enabling timeout");
          doorController.setAgentTimeout(AGENT_TIMEOUT);
        } else if (cmd.equals("iaxc_ev_timeout_stop")) {
          Log.debug("IAX_OUT: disabling timeout");
          doorController.setAgentTimeout(0);
        } else if (cmd.equals("iaxc_ev_timeout_start")) {
          Log.debug("IAX_OUT: enabling timeout");
          doorController.setAgentTimeout(AGENT_TIMEOUT);
        } else
          if(cmd.equals("iaxc_audio_device_begin")) {
          // The old list is cleared only when a new listing starts, so it stays usable until then.
          audioDevices.clear();
        } else if (cmd.equals("iaxc_audio_device_end")) {
          /* nop */
        } else if(cmd.equals("iaxc_audio_device")) {
          // Fields arrive in the order name, capabilities, id; capabilities is parsed as a long.
          final IaxAudioDevice ad =
                  new IaxAudioDevice(st.nextToken() /* name */,
                          Long.parseLong(st.nextToken()) /* capabilities */,
                          Integer.parseInt(st.nextToken()) /* id */);
          audioDevices.addElement(ad);
          if ((ad.getCapabilities() & IAXC_AD_INPUT_DEFAULT) != 0)
            defaultInputDevice = ad;
          if ((ad.getCapabilities() & IAXC_AD_OUTPUT_DEFAULT) != 0)
            defaultOutputDevice = ad;
          if ((ad.getCapabilities() & IAXC_AD_RING_DEFAULT) != 0)
            defaultRingDevice = ad;
        } else if (cmd.equals("iaxc_audio_device_selection")) {
          // Ids are matched against the current list; a role whose id matches no device keeps its
          // previous selection.
          final int in = Integer.parseInt(st.nextToken());
          final int out = Integer.parseInt(st.nextToken());
          final int ring = Integer.parseInt(st.nextToken());

          final Enumeration devices = audioDevices.elements();
          while (devices.hasMoreElements()) {
            final IaxAudioDevice ad;
            if ((ad = (IaxAudioDevice)devices.nextElement()).getId() == in)
              selectedInputDevice = ad;
            if (ad.getId() == out)
              selectedOutputDevice = ad;
            if (ad.getId() == ring)
              selectedRingDevice = ad;
          }
        } else if(cmd.equals("iaxc_video_device_begin")){
          videoDevices.clear();
        }else if(cmd.equals("iaxc_video_device")){
          final IaxVideoDevice vd =
              new IaxVideoDevice(st.nextToken(), Integer.parseInt(st.nextToken()));
          videoDevices.addElement(vd);
        }else if(cmd.equals("iaxc_video_device_end")){
          /* nop */
        }else if(cmd.equals("iaxc_video_device_selection")){
          // Every device with a matching id is checked, so the last one in the list wins; without
          // a match the previous selection stays.
          final int id = Integer.parseInt(st.nextToken());
          Iterator iter = videoDevices.iterator();
          while (iter.hasNext()){
            IaxVideoDevice dev = (IaxVideoDevice) iter.next();
            if(dev.getId() == id){
              currentVideoDevice = dev;
            }
          }
        } else if(cmd.equals("iaxc_ev_open_video")){
          // Video event codes: 1 opened, 0 closed, 2 camera enabled, 3 camera disabled.
          evt = new IaxVideoEvent(this, 1);
        } else if(cmd.equals("iaxc_ev_close_video")){
          evt = new IaxVideoEvent(this, 0);
        } else if(cmd.equals("iaxc_ev_camera_enabled")){
          evt = new IaxVideoEvent(this, 2);
        } else if(cmd.equals("iaxc_ev_camera_disabled")){
          evt = new IaxVideoEvent(this, 3);
        } else if(cmd.equals("iaxc_ev_video_on_top")){
          final int ot = Integer.parseInt(st.nextToken());
          // Any value other than 1 is reported as 0, not on top.
          if(ot == 1){
            evt = new IaxOnTopEvent(this, 1);
          } else

            evt = new IaxOnTopEvent(this, 0);
        } else if(cmd.equals("iaxc_ev_talk_key_set")){
          final int key = Integer.parseInt(st.nextToken());
          // A key code not among the three known values leaves evt null, so no event fires.
          switch (key){
            case KEY_NONE:
              evt = new IaxTalkHotKeyEvent(this, KEY_NONE);
              break;

            case KEY_CTRL:
              evt = new IaxTalkHotKeyEvent(this, KEY_CTRL);
              break;

            case KEY_F8:
              evt = new IaxTalkHotKeyEvent(this, KEY_F8);
              break;
          }


        } else if(cmd.equals("iaxc_ev_levels")) {

          // Six fields in fixed order; the last is turned into a boolean, true when greater than
          // 0.
          evt = new IaxLevelsEvent(this,
                  Float.parseFloat(st.nextToken()), // input
                  Float.parseFloat(st.nextToken()), // output
                  Double.parseDouble(st.nextToken()), // silence threshold
                  Double.parseDouble(st.nextToken()), // input timeout
                  Integer.parseInt(st.nextToken()), // mic boost
                  (Integer.parseInt(st.nextToken()) > 0));  // call selected

          // we also have to update last recorded levels
          lastInputLevel = ((IaxLevelsEvent)evt).getInputVolume();
          lastOutputLevel = ((IaxLevelsEvent)evt).getOutputVolume();
          micBoost = ((IaxLevelsEvent)evt).getMicBoost();


        } else if(cmd.equals("iaxc_ev_call_state")){

          // Six fields in fixed order: call number, state, then four strings.
          evt = new IaxCallStateEvent(this,
                  Integer.parseInt(st.nextToken()), // call number
                  Integer.parseInt(st.nextToken()), // state of call
                  st.nextToken(), // call remote
                  st.nextToken(), // call local
                  st.nextToken(), // call remote context
                  st.nextToken()); // call local context

        } else if (cmd.equals("iaxc_ev_text")) {

          // The text type comes before the call number on the line, but the constructor takes the
          // call number first; it is read into a local so the tokens are used in wire order.
          final int textType = Integer.parseInt(st.nextToken()); // text type
          evt = new IaxTextEvent(this,
                  Integer.parseInt(st.nextToken()), // call number
                  textType,
                  st.nextToken()); // message

        } else if(cmd.equals("iaxc_ev_netstat")){

          // Every remaining field is collected and handed to the network status object; no event
          // is fired for these lines.
          final Vector values = new Vector(16);
          while (st.hasMoreTokens())
            values.add(st.nextToken());
          m_networkStatus.processNetStatVector(values);


        } else if (cmd.equals("iaxc_ev_videostats")
                ) {
          /* ignored */
        } else if(cmd.equals("iaxc_ev_warn")){
          // Only code 399 produces an event; other warning codes are parsed and dropped.
          final int key = Integer.parseInt(st.nextToken());
          switch (key){
            case IaxDoor.IAXC_WARNING_399:
              evt = new IaxWarningEvent(this, IaxDoor.IAXC_WARNING_399);
              break;

          }

        } else if(cmd.equals("iaxc_ev_error")){
          // Only code 294 produces an event; other error codes are parsed and dropped.
          final int key = Integer.parseInt(st.nextToken());
          switch (key){
            case IaxDoor.IAXC_ERROR_294:
              evt = new IaxErrorEvent(this, IaxDoor.IAXC_ERROR_294);
              break;

          }

        } else if (cmd.equals("hztc_auth_info")) {
          // A string field followed by an integer field.
          evt = new HztcAuthInfoEvent(this,
                  st.nextToken(),
                  Integer.parseInt(st.nextToken()));
        } else if (cmd.equals("agent_initializing")) {
          evt = new DoorEvent(this, DoorEvent.AGENT_INITIALIZING);
        } else if (cmd.equals("agent_initialized")) {
          evt = new DoorEvent(this, DoorEvent.AGENT_INITIALIZED);
        } else if (cmd.equals("agent_terminating")) {
          evt = new DoorEvent(this, DoorEvent.AGENT_TERMINATING);
        } else if (cmd.equals("pong")) {
          /* nop */
        }
      } catch (RuntimeException e) {
        throw new IOException("malformed event, line => " + line);
      }
    }
    // At most one event per line, fired after parsing has succeeded; commands that only update
    // state leave evt null.
    if (evt != null)
      fireHWEvent(evt, true);
  }

  protected void writeInDoorStdIn(final OutputStream os,
          final Object o,
          final boolean flush) throws IOException {
    // Appends a newline to the object's toString() and encodes it with the platform default
    // charset via getBytes().
    final String text = o.toString();
    // keep proxy credentials out of the log
    Log.trace("IAX_IN " + (text.startsWith("hztc_auth_info") ? "hztc_auth_info ****" : text));
    os.write(new String(text + "\n").getBytes());
    if (flush)
      os.flush();
  }

  /**
   * Builds the argument list in a fixed order: video client args, jitter buffer args, a "--"
   * entry, then HZTC args, so the first two groups stay apart from the HZTC group.
   */
  protected Vector getCustomAgentArguments(){
    Log.debug("attempting to get custom agent arguments");
    // return the arguments that we need for the hosted environment
    Vector v = new Vector();

    Log.debug("adding iaxclient args");
    v.addAll(doorParams.getVideoClientArgs());
    Log.debug("adding jitterbuffer arguments");
    v.addAll(doorParams.getJitterBufferArgs());
    Log.debug("adding -- separator between iaxclient and hztc args");
    v.add(new String("--"));
    Log.debug("adding hztc arguments");
    v.addAll(doorParams.getHZTCArgs());
    Log.debug("v.size() => " + Integer.toString(v.size()));

    Log.debug("returning custom agent arguments");

    return v;
  }

}
