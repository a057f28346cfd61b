package com.cyvarel.clients;

import com.hw.client.gui.aa.AAButton;
import com.hw.client.gui.aa.AALabel;
import com.hw.client.util.Log;
import com.cyvarel.clients.audio.AudioListener;
import com.cyvarel.clients.audio.AudioManager;
import com.cyvarel.media.AudioFormat;
import com.cyvarel.media.AudioFormatFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

/**
 * Player or recorder widget driven by the callbacks of the {@link AudioManager}.
 */
public class AudioComponent extends JComponent implements VTActions {

    /**
     * Any mode other than MODE_RECORDER builds a player, which has no record button.
     */
    public static final int MODE_PLAYER = 1;

    public static final int MODE_RECORDER = 2;

    public static final String ACTION_PLAY = "ACTION_PLAY";

    public static final String ACTION_PAUSE = "ACTION_PAUSE";

    public static final String ACTION_STOP = "ACTION_STOP";

    public static final String ACTION_RECORD = "ACTION_RECORD";

    /** states */
    public static final int IDLE = 0, LOADING = 1, PLAYING = 2, PAUSED = 3, RECORDING = 4;

    private AudioManager audioManager;

    private ResourceBundle bundle;

    private AbstractAudioController controller;

    private SaveAsHandler saveAsHandler;

    private JButton btnPlay, btnPause, btnStop, btnRecord, btnSaveAs;

    private JSlider cursor;

    private JLabel time;

    private int state = IDLE;

    private URL audioUrl;

    /** the audio file (WAV) loaded from the URL, or null */
    private byte[] audioFile;

    /** the samples and their format */
    private byte[] audioData;

    private AudioFormat audioFormat;

    private AudioFormat recordFormat;

    /**
     * Filled from the audio manager's recorded stream between recordStarted and recordStopped. A
     * new buffer is made for each recording.
     */
    private ByteArrayOutputStream recorded;

    /** true while this component owns the playback or recording of the audio manager */
    private boolean active;

    /**
     * Each button carries an action command, and this one listener dispatches on it. Save As is
     * ignored while no handler is set.
     */
    private final ActionListener buttonListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            String ac = e.getActionCommand();
            if (ac.equals(ACTION_PLAY))
                play();
            else if (ac.equals(ACTION_PAUSE))
                pause();
            else if (ac.equals(ACTION_STOP))
                stop();
            else if (ac.equals(ACTION_RECORD))
                record();
            else if (ac.equals(ACTION_SAVE_AS) && saveAsHandler != null)
                saveAsHandler.saveAs();
        }
    };

    public AudioComponent(int mode, AudioManager audioManager, ResourceBundle bundle) {
        this.audioManager = audioManager;
        this.bundle = bundle;
        setLayout(new BorderLayout());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
        buttons.setOpaque(false);
        // Only the recorder mode has a record button. Otherwise btnRecord stays null, which
        // updateButtons checks.
        if (mode == MODE_RECORDER)
            buttons.add(btnRecord = button("record", ACTION_RECORD));
        buttons.add(btnPlay = button("play", ACTION_PLAY));
        buttons.add(btnPause = button("pause", ACTION_PAUSE));
        buttons.add(btnStop = button("stop", ACTION_STOP));
        buttons.add(btnSaveAs = button("save_as", ACTION_SAVE_AS));
        // Stays hidden until setSaveAsHandler gives a handler.
        btnSaveAs.setVisible(false);
        // The range is 0 to 1 until startPlay sets the maximum to the sample count. The slider
        // only shows the position; the user cannot drag it.
        cursor = new JSlider(0, 1, 0);
        cursor.setEnabled(false);
        cursor.setOpaque(false);
        time = new AALabel("0:00");
        add(buttons, BorderLayout.WEST);
        add(cursor, BorderLayout.CENTER);
        add(time, BorderLayout.EAST);
        // This registers with the audio manager at once. It runs during construction, so an
        // override sees its subclass fields still unset. The buttons must exist before
        // updateButtons.
        controller = createController();
        updateButtons();
    }

    private JButton button(String key, String ac) {
        JButton btn = new AAButton(getString(key));
        VTUI.setDefaultAttributes(btn);
        btn.setBorderPainted(true);
        btn.setActionCommand(ac);
        btn.addActionListener(buttonListener);
        return btn;
    }

    private String getString(String key) {
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            // A missing translation shows its key instead of failing.
            return key;
        }
    }

    public AudioManager getAudioManager() {
        return audioManager;
    }

    public void setSaveAsHandler(SaveAsHandler saveAsHandler) {
        this.saveAsHandler = saveAsHandler;
        btnSaveAs.setVisible(saveAsHandler != null);
    }

    protected AbstractAudioController createController() {
        return new AbstractAudioController(audioManager);
    }

    public int getState() {
        return state;
    }

    /** Sets the audio to play: a WAV file at this URL (loaded at the first play). */
    public void setAudioUrl(URL url) {
        // The old audio is stopped before it is replaced. The state only goes back to IDLE when
        // the manager reports the stop.
        stop();
        audioUrl = url;
        // Dropping the cache makes the next play load the new URL. A null URL leaves no audio and
        // disables Play.
        audioFile = null;
        audioData = null;
        updateButtons();
    }

    /** Sets the format of the recordings (mode recorder). */
    public void setRecordFormat(AudioFormat format) {
        recordFormat = format;
        updateButtons();
    }

    /** The recorded or loaded samples (no header), or null. */
    public byte[] getAudioData() {
        return audioData;
    }

    public AudioFormat getAudioFormat() {
        return audioFormat;
    }

    /** The audio as loaded from its URL (a WAV file), or null. */
    public byte[] getAudioFile() {
        return audioFile;
    }

    public void play() {
        // A paused play resumes where it was instead of restarting.
        if (state == PAUSED) {
            audioManager.resumePlay();
            return;
        }
        // LOADING, PLAYING and RECORDING ignore Play, so a second loader thread is never started.
        if (state != IDLE)
            return;
        if (audioData != null) {
            startPlay();
        } else if (audioUrl != null) {
            setState(LOADING);
            // The download runs off the event thread, and load hands the result back through
            // invokeLater.
            new Thread("AudioComponent loader") {
                public void run() {
                    load();
                }
            }.start();
        }
    }

    /** Loads the WAV file of the URL, then plays it (called off the EDT). */
    private void load() {
        try {
            UrlInputStream in = new UrlInputStream(audioUrl);
            final byte[] file = in.getBytes();
            InputStream is = new ByteArrayInputStream(file);
            AudioFormat wav = AudioFormatFactory.getAudioFormat("wav", is);
            // After the header is parsed, the stream stands at the first sample. available() of a
            // ByteArrayInputStream is the count of bytes left, so data holds just the samples.
            final byte[] data = new byte[is.available()];
            is.read(data);
            // File format 1 is raw data: the samples without a WAV header, in the WAV's encoding,
            // channels and rate.
            final AudioFormat raw = AudioFormatFactory.getAudioFormat(1, wav.getEncoding(),
                    wav.getChannels(), wav.getSampleRate(), data.length);
            // Fields and widgets are only touched on the event thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    audioFile = file;
                    audioData = data;
                    audioFormat = raw;
                    setState(IDLE);
                    startPlay();
                }
            });
        } catch (Exception e) {
            Log.error("AudioComponent: cannot load " + audioUrl, e);
            // audioData stays null, so the next Play tries the download again.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setState(IDLE);
                }
            });
        }
    }

    private void startPlay() {
        // At least 1, so an empty recording still gives a valid slider range.
        cursor.setMaximum((int) Math.max(1, samples(audioData.length)));
        cursor.setValue(0);
        // Set before starting, so the callbacks fired by the start are taken as this component's.
        active = true;
        audioManager.setPlayInputStream(new ByteArrayInputStream(audioData), audioFormat);
        audioManager.startPlay(0);
        setState(PLAYING);
    }

    public void pause() {
        // This is only a request; the state becomes PAUSED in playPaused.
        if (state == PLAYING)
            audioManager.pausePlay();
    }

    public void stop() {
        // These are only requests; the state goes back to IDLE in the controller's stopped
        // callbacks.
        if (state == PLAYING || state == PAUSED)
            audioManager.stopPlay();
        else if (state == RECORDING)
            audioManager.stopRecord();
    }

    /** Starts recording; the state is RECORDING once the audio manager started it. */
    public void record() {
        if (state != IDLE || recordFormat == null)
            return;
        // active must be set before the start, or recordStarted would treat the recording as
        // another user's.
        active = true;
        audioManager.startRecord(recordFormat);
    }

    /** Number of samples in n bytes of the current audio. */
    protected long samples(long n) {
        // Uses the loaded or recorded format, else the recording format; with neither, 2 bytes per
        // sample. Stereo 16 bit gives 2 * 16 / 8 = 4 bytes, so 4000 bytes are 1000 samples. The
        // max(1) avoids dividing by 0 when a frame is under 8 bits.
        AudioFormat f = audioFormat != null ? audioFormat : recordFormat;
        int frame = f != null ? Math.max(1, f.getChannels() * f.getSampleSize() / 8) : 2;
        return n / frame;
    }

    protected void setState(int s) {
        state = s;
        // Back in IDLE, the component no longer owns the shared audio manager, so later callbacks
        // for other users are ignored.
        if (s == IDLE)
            active = false;
        updateButtons();
    }

    private void updateButtons() {
        // A URL counts as audio before it is loaded.
        boolean hasAudio = audioData != null || audioUrl != null;
        btnPlay.setEnabled((state == IDLE && hasAudio) || state == PAUSED);
        btnPause.setEnabled(state == PLAYING);
        btnStop.setEnabled(state == PLAYING || state == PAUSED || state == RECORDING);
        if (btnRecord != null)
            btnRecord.setEnabled(state == IDLE && recordFormat != null);
        btnSaveAs.setEnabled(state == IDLE && audioData != null);
    }

    private void showPosition(long samples) {
        // Clamped, so a progress past the end keeps the slider at its maximum.
        cursor.setValue((int) Math.min(samples, cursor.getMaximum()));
        AudioFormat f = audioFormat != null ? audioFormat : recordFormat;
        // Whole seconds only: 96000 samples at 8000 Hz show 0:12. With no format or a zero rate
        // the time shows 0:00.
        long s = f != null && f.getSampleRate() > 0 ? samples / f.getSampleRate() : 0;
        time.setText(s / 60 + ":" + (s % 60 < 10 ? "0" : "") + s % 60);
    }

    /**
     * Follows the audio manager for its component, and passes every callback on
     * to the listener registered before it (the desktop pane). If there was none,
     * the component is the first user of the audio manager and initialises it.
     */
    public class AbstractAudioController implements AudioListener {

        protected AudioManager audioManager;

        private AudioListener next;

        private InputStream recordedStream;

        public AbstractAudioController(AudioManager audioManager) {
            this.audioManager = audioManager;
            // Chains after the listener already set; every callback is passed on to it.
            next = audioManager.getAudioListener();
            // Registered before init, so callbacks fired by init already reach this chain.
            audioManager.setAudioListener(this);
            if (next == null)
                audioManager.init();
        }

        public void playStarted() {
            if (next != null) next.playStarted();
        }

        public void playProgress(long progress) {
            // Each callback updates this component only while it owns the manager, and then always
            // passes the event on.
            if (active) showPosition(progress);
            if (next != null) next.playProgress(progress);
        }

        public void playPaused(long progress) {
            if (active) setState(PAUSED);
            if (next != null) next.playPaused(progress);
        }

        public void playResumed() {
            if (active) setState(PLAYING);
            if (next != null) next.playResumed();
        }

        public void playStopped(long progress) {
            // The state check skips a second stop report for the same play.
            if (active && state != IDLE) {
                setState(IDLE);
                showPosition(progress);
            }
            if (next != null) next.playStopped(progress);
        }

        /** The end of the audio was played. */
        public void playAutoStopped() {
            if (active && state != IDLE) {
                setState(IDLE);
                // The end was reached, so the position is shown at the full length.
                showPosition(cursor.getMaximum());
            }
            if (next != null) next.playAutoStopped();
        }

        public void recordStarted() {
            if (active) {
                // A new buffer for this recording. The old audio is dropped, so Play and Save As
                // stay disabled until it ends.
                recorded = new ByteArrayOutputStream();
                recordedStream = audioManager.getRecordedInputStream();
                audioData = null;
                audioFormat = null;
                setState(RECORDING);
            }
            if (next != null) next.recordStarted();
        }

        public void recordProgress(long progress) {
            // Reads only while this component's recording stream is set, and without waiting for
            // more bytes.
            readRecorded(false);
            if (active) showPosition(progress);
            if (next != null) next.recordProgress(progress);
        }

        public void recordPaused(long progress) {
            if (next != null) next.recordPaused(progress);
        }

        public void recordResumed() {
            if (next != null) next.recordResumed();
        }

        public void recordStopped(long progress) {
            // Not this component's recording, or no record format: the event is only passed on.
            if (recordedStream == null || recordFormat == null) {
                if (next != null) next.recordStopped(progress);
                return;
            }
            // Everything still in the stream is drained before the data is taken.
            readRecorded(true);
            recordedStream = null;
            audioData = recorded.toByteArray();
            // Format 1 is raw: the recorded samples without a file header.
            audioFormat = AudioFormatFactory.getAudioFormat(1, recordFormat.getEncoding(),
                    recordFormat.getChannels(), recordFormat.getSampleRate(), audioData.length);
            // IDLE is set before the hook runs, so the state and buttons already show the finished
            // recording.
            setState(IDLE);
            recordingStopped(audioData);
            if (next != null) next.recordStopped(progress);
        }

        /** Reads what the recorded stream has (all of it when drain). */
        private void readRecorded(boolean drain) {
            if (recordedStream == null)
                return;
            try {
                byte[] b = new byte[8192];
                int n;
                // Without drain, only what is already available is read, so a progress callback
                // never blocks. With drain, it reads until read returns 0 or the stream ends.
                while ((drain || recordedStream.available() > 0)
                        && (n = recordedStream.read(b)) > 0) {
                    // A copy per chunk, since b is reused and the hook may keep the array.
                    byte[] chunk = new byte[n];
                    System.arraycopy(b, 0, chunk, 0, n);
                    recorded.write(chunk, 0, n);
                    recordedChunk(chunk);
                }
            } catch (IOException e) {
                Log.error("AudioComponent: reading the recording", e);
            }
        }

        /** Hook: a piece of the recording (raw samples). */
        public void recordedChunk(byte[] chunk) {
        }

        /** Hook: the recording is over; data holds all its samples. */
        public void recordingStopped(byte[] data) {
        }

        public void speakerVolumeCB(int v) {
            if (next != null) next.speakerVolumeCB(v);
        }

        public void microphoneVolumeCB(int v) {
            if (next != null) next.microphoneVolumeCB(v);
        }

        public void autoGainControlCB(boolean useAGC) {
            if (next != null) next.autoGainControlCB(useAGC);
        }

        public void microphonePowerCB(int p) {
            if (next != null) next.microphonePowerCB(p);
        }

        public void speakerPowerCB(int p) {
            if (next != null) next.speakerPowerCB(p);
        }

        public void audioDeviceCB(List audioDevices) {
            if (next != null) next.audioDeviceCB(audioDevices);
        }

        public void streamStarved() {
            if (next != null) next.streamStarved();
        }

        public void initProgress(int progress) {
            if (next != null) next.initProgress(progress);
        }

        public void audioInitFailed() {
            if (next != null) next.audioInitFailed();
        }

        public void audioInitSucceeded() {
            if (next != null) next.audioInitSucceeded();
        }

        public void audioDeviceError(int errorCode, String description) {
            // A device error ends this component's play or recording.
            if (active) setState(IDLE);
            if (next != null) next.audioDeviceError(errorCode, description);
        }

        public void audioError() {
            if (active) setState(IDLE);
            if (next != null) next.audioError();
        }
    }
}
