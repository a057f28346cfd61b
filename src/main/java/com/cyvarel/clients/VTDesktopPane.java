/*
 * Runs the startup of the VT applets as a chain of callbacks. The constructor reads the applet
 * parameters and queues initCommunicationChannel on the event thread. Once the channel connects,
 * channelConnected starts the audio manager. audioInitSucceeded then authenticates, or calls
 * initGUI directly when there is no channel. processAuthenticateResponse stores the session,
 * rights, options, audio format and maximum length before calling initGUI, which subclasses
 * override. The closed flag set by close() stops later steps of this chain. Server objects are
 * decoded in processEvent, and requests go out through postEvent, which drops them when there is
 * no channel.
 */
package com.cyvarel.clients;

import com.hw.client.util.Log;
import com.cyvarel.broker.common.DataConstants;
import com.cyvarel.broker.common.DataSet;
import com.cyvarel.clients.audio.AudioListener;
import com.cyvarel.clients.audio.AudioManager;
import com.cyvarel.clients.audio.AudioManagerFactory;
import com.cyvarel.clients.com.HttpChannelListener;
import com.cyvarel.clients.com.HttpObjectChannel;
import com.cyvarel.clients.gui.DialogFrame;
import com.cyvarel.clients.gui.DialogPanelListener;
import com.cyvarel.clients.gui.ModalDesktopPane;
import com.cyvarel.common.com.AudioHeaders;
import com.cyvarel.common.vboard.VboardEvent;
import com.cyvarel.tools.ClientUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.SwingUtilities;

/**
 * Desktop pane of the VT applets: connects the channel, starts the audio
 * manager, authenticates, then builds the GUI of its application.
 */
public class VTDesktopPane extends ModalDesktopPane
        implements HttpChannelListener, AudioListener, LanguageConstants, AppletParams,
        DataConstants, DialogPanelListener {

    protected JApplet applet;

    /** the application named when authenticating (board, vmail, recorder, voicedirect) */
    protected String application = APPLICATION_BOARD;

    protected AudioManager audioManager;

    protected HttpObjectChannel channel;

    protected URL server_url;

    protected String context_path;

    protected String rid;

    protected String mid;

    protected String nid;

    /** the answer to the authentication, its resource options and rights */
    protected DataSet sessionInfo;

    protected DataSet options;

    protected DataSet rights;

    protected Vector vRights;

    /** the format of the recordings (server option audio_format) */
    protected AudioHeaders audioFormat;

    /** the maximum length of a recording, in seconds */
    protected int maxLength;

    private ResourceBundle resourceBundle;

    private Vector disableAppletParams;

    private boolean closed;

    public VTDesktopPane(JApplet applet) {
        super();
        this.applet = applet;
        context_path = getParameter(PARAM_CONTEXT_PATH, "/cyvarel");
        rid = getParameter(PARAM_RID, null);
        mid = getParameter(PARAM_MID, null);
        nid = getParameter(PARAM_NID, null);
        setText(getString("connecting"));
        // the subclass is built when this runs
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // close() may run before this queued task, and in that case no channel is opened.
                if (!closed)
                    initCommunicationChannel();
            }
        });
    }

    public JApplet getApplet() {
        return applet;
    }

    /** An applet parameter, or the default when absent or empty. */
    public String getParameter(String name, String def) {
        String s = applet.getParameter(name);
        // A value that is only whitespace counts as absent; any other value comes back trimmed.
        return s != null && s.trim().length() > 0 ? s.trim() : def;
    }

    protected boolean isDebug() {
        // Unlike getParameter, this compares the raw, untrimmed parameter.
        return VALUE_DEBUG.equals(applet.getParameter(PARAM_DEBUG));
    }

    /** Opens the channel to server_url; {@link #channelConnected()} follows. */
    protected void initCommunicationChannel() {
        try {
            server_url = new URL(getParameter(PARAM_SERVER_URL, "http://localhost:8080/cyvarel/com"));
        } catch (MalformedURLException e) {
            Log.error("VTDesktopPane: invalid parameter server_url", e);
            setText(getString("invalid_parameter") + " server_url");
            return;
        }
        Log.info("VTDesktopPane: connecting to " + server_url);
        channel = new HttpObjectChannel(server_url, "0");
        channel.addListener(this);
        channel.open();
    }

    /** The door_repository parameter, or else &lt;context_path&gt;/doors/, against the code base. */
    protected String getDoorsUrl() {
        String param = getParameter(AudioManagerFactory.PARAM_DOOR_REPOSITORY, context_path + "/doors/");
        try {
            return new URL(applet.getCodeBase(), param).toExternalForm();
        } catch (MalformedURLException e) {
            Log.error("VTDesktopPane: invalid door repository " + param, e);
            // If the value is not a valid URL, it is appended as text to the code base.
            return applet.getCodeBase() + param;
        }
    }

    /** Starts the audio manager; {@link #audioInitSucceeded()} follows. */
    protected void initAudioManager() {
        setText(getString("audio_init"));
        audioManager = AudioManagerFactory.createAudioManager(getDoorsUrl());
        audioManager.setAudioListener(this);
        audioManager.init();
    }

    /** Called once authenticated (or audio ready, without channel). */
    protected void initGUI() {
    }

    public void setRecording(boolean recording) {
    }

    /** Called when a player reached the end of its audio. */
    public void playAutoStopped() {
    }

    /** Closes audio and channel (the applet is destroyed). */
    public void close() {
        // Set first so that callbacks already queued, such as the runnable in audioInitSucceeded,
        // find the pane closed and do nothing.
        closed = true;
        if (audioManager != null) {
            try {
                audioManager.close();
            } catch (RuntimeException e) {
                // A RuntimeException from the audio manager is logged rather than thrown, so the
                // channel below is still closed.
                Log.warn("VTDesktopPane.close: closing the audio manager", e);
            }
            audioManager = null;
        }
        if (channel != null) {
            // The exit event must be posted before the channel is closed and nulled, because
            // postEvent sends nothing once channel is null.
            sendExit();
            channel.close();
            channel = null;
        }
    }

    // ------------------------------------------------------------------ texts

    public ResourceBundle getResourceBundle() {
        // The bundle is loaded once; the language parameter is only read on the first call.
        if (resourceBundle == null)
            resourceBundle = ResourceBundle.getBundle(STRINGS_BUNDLE,
                    new Locale(getParameter(PARAM_LANGUAGE, DEFAULT_LANGUAGE)));
        return resourceBundle;
    }

    public String getString(String key) {
        try {
            return getResourceBundle().getString(key);
        } catch (MissingResourceException e) {
            Log.warn("VTDesktopPane.getString: no text for " + key);
            // When a key is missing, the key itself is shown as the text, so the GUI still shows
            // something.
            return key;
        }
    }

    public String getString(String key, String a, String b, String c) {
        // The three arguments fill the {0}, {1} and {2} placeholders of the text.
        return MessageFormat.format(getString(key), new Object[] {a, b, c});
    }

    /** Shows a message in the dialog, with a close button. */
    public void showMessage(String message) {
        getDialog().open(getName(), message, new String[] {getString("close")},
                new String[] {DialogFrame.AC_CLOSE}, this);
    }

    public void dlgButtonPressed(DialogFrame dialog, String ac) {
        if (ac.equals(DialogFrame.AC_CLOSE))
            dialog.close();
    }

    // ------------------------------------------------------------------ options

    public DataSet getSessionInfo() {
        return sessionInfo;
    }

    /** The given option of the resource, or the default when null or empty. */
    public String getOption(String n, String d) {
        String s = options != null ? options.getValue(n) : null;
        // An option that is only whitespace counts as absent, but a non-empty value is returned
        // untrimmed.
        return s == null || s.trim().length() == 0 ? d : s;
    }

    /** The option, or else the applet parameter unless "disable_applet_params" lists it. */
    public String getOptionOrParameter(String option_key, String param_key) {
        // The list is built on the first call from the options present at that time, and is then
        // kept. It is lowercased, and param_key is matched against it exactly.
        if (disableAppletParams == null)
            disableAppletParams = ClientUtil.tokenize(getOption("disable_applet_params", "").toLowerCase(), ",; ");
        String value = getOption(option_key, "").trim();
        if (value.length() == 0 && !disableAppletParams.contains(param_key))
            value = getParameter(param_key, "");
        return value;
    }

    /** True if the user has this right on the current resource. */
    public boolean hasRight(String r) {
        // vRights holds the "add" value of the rights, split on commas and spaces.
        return vRights != null && vRights.contains(r);
    }

    public int getMaxLength() {
        return maxLength;
    }

    public AudioHeaders getAudioFormat() {
        return audioFormat;
    }

    // ------------------------------------------------------------------ channel

    public void channelConnected() {
        Log.info("VTDesktopPane: connected, session " + channel.getSessionId());
        // If the pane was closed while the channel was connecting, the audio manager is not
        // started.
        if (!closed)
            initAudioManager();
    }

    public void channelError() {
        Log.error("VTDesktopPane.channelError");
        setText(getString("server_connection_error"));
    }

    public void processObject(Object obj) {
        processEvent(new VboardEvent(obj));
    }

    /** Dispatches a server event on its type; subclasses add theirs. */
    protected void processEvent(VboardEvent evt) {
        switch (evt.getType()) {
        case VboardEvent.SERVER_AUTHENTICATE_RESPONSE:
            // The response's second argument must be a Hashtable; any other type makes the cast
            // throw.
            processAuthenticateResponse(new DataSet((Hashtable) evt.arg(1)));
            break;
        case VboardEvent.SERVER_POST_RECORDING_RESPONSE:
            processPostRecordingResponse(evt.intarg(1), evt.stringarg(2));
            break;
        default:
            Log.error("VTDesktopPane.processEvent: unknown type=" + evt.getType());
        }
    }

    protected void postEvent(VboardEvent evt) {
        // Events are silently dropped before the channel exists, after a fatal authentication
        // answer and after close().
        if (channel != null)
            channel.postObject(evt.getSerializableObject());
    }

    /** Authenticates with the applet's login, password and screen name, or its nid. */
    public void authenticate() {
        String login = getParameter(PARAM_LOGIN, null);
        String password = getParameter(PARAM_PASSWORD, null);
        String screen_name = getParameter(PARAM_SCREEN_NAME, null);
        DataSet h = new DataSet();
        // When an nid is present, only the nid is sent, and the login, password, screen name, rid
        // and mid are left out.
        if (nid != null) {
            h.put("nid", nid);
        } else {
            DataSet u = new DataSet();
            u.put("login", login);
            u.put("password", password);
            u.put("screen_name", screen_name);
            DataSet r = new DataSet();
            r.put("rid", rid);
            h.put("user", u);
            h.put("resource", r);
            if (mid != null) {
                DataSet m = new DataSet();
                m.put("mid", mid);
                h.put("message", m);
            }
        }
        h.put("doc_base", isDebug() ? "http://" : applet.getDocumentBase().toExternalForm());
        h.put(KEY_APPLICATION, application);
        setText(getString("authenticating"));
        postEvent(new VboardEvent(VboardEvent.CLIENT_AUTHENTICATE_REQUEST, h.getHashtable()));
    }

    public void processAuthenticateResponse(DataSet ds) {
        // A response without a status_code is treated as a success.
        String sc = ds.getValue("status_code", "ok");
        Log.warn("VTDesktopPane.processAuthenticateResponse: sc=" + sc);
        if (sc.equals("ok")) {
            sessionInfo = ds;
            DataSet resource = ds.getSet("resource");
            // On success the response must contain a resource set, since its value is read without
            // a null check.
            rid = resource.getValue("rid");
            rights = ds.getSet("rights");
            // the message of the nid's session, to show
            if (ds.getSet("message") != null)
                mid = ds.getSet("message").getValue("mid", mid);
            // With no rights, or no "add" value, the user ends up with the list that tokenize
            // gives for null.
            vRights = ClientUtil.tokenize(rights != null ? rights.getValue("add") : null, ", ");
            options = resource.getSet("options");
            audioFormat = new AudioHeaders(options != null ? options.getSet("audio_format") : null);
            String max = getOption("max_length", "").trim();
            // The value comes from the max_length option if set, otherwise the max message length
            // parameter, otherwise 180. With neither set, maxLength is 180 seconds. A non-numeric
            // value makes parseInt throw NumberFormatException.
            maxLength = Integer.parseInt(max.length() > 0 ? max : getParameter(PARAM_MAX_MESSAGE_LENGTH, "180"));
            // The session state is already stored at this point, but an invalid license stops
            // before initGUI and leaves only the message shown.
            if (ds.getValue("invalid_license") != null) {
                setText(getString("invalid_license"));
                return;
            }
            setText(null);
            initGUI();
            return;
        }
        // The status code itself is used as the key of the text shown to the user.
        String msg = getString(sc);
        if (sc.equals("server_error") || sc.equals("invalid_parameter"))
            msg += "\n" + ds.getValue("error_message", "");
        setText(msg);
        // as FooApplet: these end the session
        if ((sc.equals("too_many_users") || sc.equals("page_not_allowed") || sc.equals("server_error")
                || sc.equals("invalid_parameter")) && channel != null) {
            // Only these four codes end the session; for other failure codes the channel stays
            // open.
            sendExit();
            channel.close();
            channel = null;
        }
    }

    // ------------------------------------------------------------------ requests

    public void sendStartAudio(AudioHeaders info) {
        postEvent(new VboardEvent(VboardEvent.CLIENT_START_AUDIO, info.toDataSet().getHashtable()));
    }

    public void sendAudioChunk(byte[] chunk) {
        postEvent(new VboardEvent(VboardEvent.CLIENT_AUDIO_CHUNK, chunk));
    }

    public void sendStopAudio(int dummy) {
        // The int is wrapped in an Integer so it can be carried as the event's argument.
        postEvent(new VboardEvent(VboardEvent.CLIENT_STOP_AUDIO, new Integer(dummy)));
    }

    public void sendCancelAudio() {
        postEvent(new VboardEvent(VboardEvent.CLIENT_CANCEL_AUDIO));
    }

    public void sendPostRecordingRequest() {
        postEvent(new VboardEvent(VboardEvent.CLIENT_POST_RECORDING_REQUEST));
    }

    public void sendExit() {
        postEvent(new VboardEvent(VboardEvent.CLIENT_EXIT));
    }

    /** Shows the answer to a posted recording. */
    public void processPostRecordingResponse(int sc, String messageId) {
        Log.info("VTDesktopPane.processPostRecordingResponse: sc=" + sc + " " + messageId);
        if (sc == VboardEvent.SC_SUCCEEDED)
            showMessage(getString("recording_posted"));
        else
            showMessage(getString("recording_not_posted") + " " + messageId);
    }

    // ------------------------------------------------------------------ board hooks

    public void showImportDialog() {
    }

    public void showExportDialog() {
    }

    public void sendExpandAllRequest(boolean refresh) {
    }

    public void collapseAll() {
    }

    public void retrieveMessageListByUserRequest() {
    }

    // ------------------------------------------------------------------ audio

    public void audioInitSucceeded() {
        // Audio callbacks may arrive on a thread other than the event thread, so the work is done
        // on the event thread.
        runOnEdt(new Runnable() {
            public void run() {
                if (closed)
                    return;
                // Without a channel, the GUI is built with no authentication, so sessionInfo,
                // options and rights stay as they are.
                if (channel != null) {
                    authenticate();
                } else {
                    setText(null);
                    initGUI();
                }
            }
        });
    }

    public void audioInitFailed() {
        runOnEdt(new Runnable() {
            public void run() {
                setText(getString("audio_init_failed"));
            }
        });
    }

    public void audioError() {
        runOnEdt(new Runnable() {
            public void run() {
                setText(getString("audio_error"));
            }
        });
    }

    public void audioDeviceError(int type, String reason) {
        Log.warn("VTDesktopPane.audioDeviceError: type=" + type + " " + reason);
    }

    public void initProgress(int percent) {
        Log.debug("VTDesktopPane: audio init " + percent + " %");
    }

    public void recordStarted() {
        setRecording(true);
    }

    public void recordStopped(long pos) {
        setRecording(false);
    }

    public void speakerVolumeCB(int volume) {
    }

    public void microphoneVolumeCB(int volume) {
    }

    public void autoGainControlCB(boolean useAGC) {
    }

    public void microphonePowerCB(int power) {
    }

    public void speakerPowerCB(int power) {
    }

    public void audioDeviceCB(List audioDevices) {
    }

    public void playStarted() {
    }

    public void playProgress(long pos) {
    }

    public void playPaused(long pos) {
    }

    public void playResumed() {
    }

    public void playStopped(long pos) {
    }

    public void recordProgress(long pos) {
    }

    public void recordPaused(long pos) {
    }

    public void recordResumed() {
    }

    public void streamStarved() {
    }

    private static void runOnEdt(Runnable r) {
        // On the event thread the task runs at once; otherwise it is queued and runs later.
        if (SwingUtilities.isEventDispatchThread())
            r.run();
        else
            SwingUtilities.invokeLater(r);
    }
}
