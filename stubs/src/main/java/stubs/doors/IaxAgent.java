/*
 * STAND-IN for the "horizonmedia" IAX door agent (an iaxclient program for
 * Windows served by the product's server, with a sound card, a camera and
 * an IAX server behind it). It speaks the agent's text protocol
 * (IaxDoor): lists one microphone, one speaker and one camera, keeps the
 * device selection, levels, mic boost, caller id, talk key and video window
 * state it is given, and plays the calls itself: "iaxc_call user@host/pin"
 * rings and is answered at once by the remote side (no network), levels and
 * network statistics are reported while a call is up, and dumping or
 * rejecting the call frees it.
 */
package stubs.doors;

import com.hw.client.jsecuredoor.iax.IaxDoor;

import java.io.IOException;

public class IaxAgent extends TextAgent {

    private static final int ACTIVE = 1 << 1, OUTGOING = 1 << 2, RINGING = 1 << 3,
            COMPLETE = 1 << 4, SELECTED = 1 << 5;

    private String callerName = "stand-in", callerNumber = "s";
    private String remote, remoteName;
    private int callNo = -1;
    private float inputLevel = 0.5f, outputLevel = 0.5f;
    private int micBoost = 0;

    public static void main(String[] argv) throws IOException {
        new IaxAgent().run();
    }

    protected void init() {
        event("iaxc_audio_device_begin");
        event("iaxc_audio_device", "Stand-in microphone", IaxDoor.IAXC_AD_INPUT | IaxDoor.IAXC_AD_INPUT_DEFAULT, 0);
        event("iaxc_audio_device", "Stand-in speaker", IaxDoor.IAXC_AD_OUTPUT | IaxDoor.IAXC_AD_RING
                | IaxDoor.IAXC_AD_OUTPUT_DEFAULT | IaxDoor.IAXC_AD_RING_DEFAULT, 1);
        event("iaxc_audio_device_end");
        event("iaxc_audio_device_selection", 0, 1, 1);
        event("iaxc_video_device_begin");
        event("iaxc_video_device", "Stand-in camera", 0);
        event("iaxc_video_device_end");
        event("iaxc_video_device_selection", 0);
        Thread t = new Thread() {
            public void run() {
                for (int n = 0; isRunning(); n++) {
                    TextAgent.sleep(250);
                    reportCall(n);
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    private synchronized void reportCall(int n) {
        if (callNo < 0) return;
        event("iaxc_ev_levels", 0.0, 0.0, inputLevel, outputLevel, micBoost, 1);
        if (n % 4 == 0)
            event("iaxc_ev_netstat", callNo, 0, 0, 0, 0, 50 * n, 0, 0, 0, 0, 0, 0, 50 * n, 0, 0, 0);
    }

    private void callState(int state) {
        event("iaxc_ev_call_state", callNo < 0 ? 0 : callNo, state, remote, remoteName, callerNumber, "default");
    }

    protected synchronized void command(String cmd, String[] a) {
        if (cmd.equals("iaxc_call") && a.length > 0) {
            callNo = 0;
            remote = a[0];
            remoteName = a[0].indexOf('@') > 0 ? a[0].substring(0, a[0].indexOf('@')) : a[0];
            callState(ACTIVE | OUTGOING | SELECTED);
            callState(ACTIVE | OUTGOING | RINGING | SELECTED);
            callState(ACTIVE | OUTGOING | COMPLETE | SELECTED);
            event("iaxc_ev_text", IaxDoor.IAXC_TEXT_TYPE_STATUS, callNo, "Call answered by " + remoteName);
        } else if ((cmd.equals("iaxc_dump_call") || cmd.equals("iaxc_dump_all_calls")
                || cmd.equals("iaxc_reject_call")) && callNo >= 0) {
            callState(0);
            event("iaxc_ev_text", IaxDoor.IAXC_TEXT_TYPE_STATUS, callNo, "Call ended");
            callNo = -1;
        } else if (cmd.equals("iaxc_select_call") && callNo >= 0) {
            callState(ACTIVE | COMPLETE | (Integer.parseInt(a[0]) == callNo ? SELECTED : 0));
        } else if (cmd.equals("iaxc_set_callerid") && a.length > 1) {
            callerName = a[0];
            callerNumber = a[1];
        } else if (cmd.equals("iaxc_audio_devices_set") && a.length > 2) {
            event("iaxc_audio_device_selection", a[0], a[1], a[2]);
        } else if (cmd.equals("iaxc_video_device_set") && a.length > 0) {
            event("iaxc_video_device_selection", a[0]);
        } else if (cmd.equals("iaxc_input_level_set") && a.length > 0) {
            inputLevel = Float.parseFloat(a[0]);
        } else if (cmd.equals("iaxc_output_level_set") && a.length > 0) {
            outputLevel = Float.parseFloat(a[0]);
        } else if (cmd.equals("iaxc_mic_boost_set") && a.length > 0) {
            micBoost = Integer.parseInt(a[0]);
        } else if (cmd.equals("iaxc_open_video")) {
            event("iaxc_ev_open_video");
        } else if (cmd.equals("iaxc_close_video")) {
            event("iaxc_ev_close_video");
        } else if (cmd.equals("iaxc_video_on_top") && a.length > 0) {
            event("iaxc_ev_video_on_top", a[0]);
        } else if (cmd.equals("iaxc_talk_key_set") && a.length > 0) {
            event("iaxc_ev_talk_key_set", a[0]);
        } else if (cmd.equals("iaxc_send_dtmf") && callNo >= 0) {
            event("iaxc_ev_text", IaxDoor.IAXC_TEXT_TYPE_STATUS, callNo, "DTMF " + a[0]);
        } else {
            log("accepted " + cmd);
        }
    }
}
