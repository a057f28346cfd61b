/*
 * A test window that records sound through an AudioManager into memory, plays the in-memory bytes
 * back, and loads or saves them as files. The constructor creates the manager and registers itself
 * as its listener, but the window is only built once the manager reports a successful init. Button
 * clicks in actionPerformed only ask the manager to act. The manager's callbacks then move the
 * state field through setGuiState and enable the matching buttons. While recording, recordStarted
 * takes the manager's recorded stream, and recordProgress and recordStopped drain it into a byte
 * buffer, which becomes audioBytes at stop. audioBytes is the one clip shared by Open, Save, Play
 * and Record.
 */
package com.cyvarel.clients.audio.test;

import com.hw.client.util.Log;
import com.cyvarel.clients.audio.AudioListener;
import com.cyvarel.clients.audio.AudioManager;
import com.cyvarel.clients.audio.AudioManagerFactory;
import com.cyvarel.media.AudioFormat;
import com.cyvarel.media.AudioFormatData;
import com.cyvarel.media.AudioFormatFactory;
import com.cyvarel.media.packing.wav.GsmWavFileHeader;
import com.cyvarel.media.packing.wav.PcmWavFileHeader;
import com.cyvarel.tools.ClientUtil;

import java.applet.Applet;
import java.awt.Button;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts as its own button, slider and AudioListener handler, so every UI event and every manager
 * callback lands on this one object.
 */
public class SoundRecorder extends Frame implements ActionListener,
        ChangeListener, AudioListener {
    private TextField tfSamples;

    private TextField playedSamples;

    private TextField recordedSamples;

    /**
     * Holds one of the STATE_* constants. actionPerformed reads it to decide what a button means,
     * and it stays STATE_INIT until audioInitSucceeded moves it to STATE_IDLE.
     */
    private int state;

    /**
     * The current clip: the raw file contents after Open, or the captured bytes after a recording
     * stops. It is null at start and cleared by recordStarted; in idle, Play and Save are enabled
     * only while it is non-null.
     */
    private byte[] audioBytes;

    private static final int STATE_INIT = 0;

    private static final int STATE_PLAYING = 1;

    private static final int STATE_RECORDING = 2;

    private static final int STATE_IDLE = 3;

    private static final int STATE_PLAY_PAUSED = 4;

    private static final int STATE_RECORD_PAUSED = 5;

    /**
     * The list widget shows these strings in this order, so the selected list index is also the
     * index into AUDIO_FORMATS.
     */
    public static final String[] AUDIO_FORMATS_DESC = {
            "PCM Wave little endian mono 8 kHz",
            "PCM Wave little endian mono 11 kHz",
            "PCM Wave little endian mono 16 kHz",
            "PCM Wave little endian mono 22 kHz",
            "PCM Wave little endian mono 32 kHz",
            "PCM Wave little endian mono 44 kHz", "GSM 0610 8 kHz",
            "GSM Wave mono 8 kHz", "Speex narrow band q=3",
            "Ogg Speex NB q=1 (low: 4 kbps)",
            "Ogg Speex NB q=3 (basic: 8 kbps)",
            "Ogg Speex WB q=4 (standard: 12.8 kbps)",
            "Ogg Speex WB q=6 (good: 20.8 kbps)",
            "Ogg Speex UWB q=8 (superior: 29.6 kbps)",
            "Ogg Speex UWB q=10 (excellent: 44 kbps)" };

    // Entries match AUDIO_FORMATS_DESC by index
    public static final AudioFormat[] AUDIO_FORMATS = {
            new AudioFormatData(12, 2, 1, 8000, -1, 16),
            new AudioFormatData(12, 2, 1, 11025, -1, 16),
            new AudioFormatData(12, 2, 1, 16000, -1, 16),
            new AudioFormatData(12, 2, 1, 22050, -1, 16),
            new AudioFormatData(12, 2, 1, 32000, -1, 16),
            new AudioFormatData(12, 2, 1, 44100, -1, 16),
            new AudioFormatData(1, 42, 1, 8000, -1, 16),
            new AudioFormatData(12, 41, 1, 8000, -1, 16),
            AudioFormatFactory.getAudioFormat(1, 62, "quality=3", 1, 8000, -1),
            AudioFormatFactory.getAudioFormat(25, 62, "quality=1", 1, 8000, -1),
            AudioFormatFactory.getAudioFormat(25, 62, "quality=3", 1, 8000, -1),
            AudioFormatFactory
                    .getAudioFormat(25, 62, "quality=4", 1, 16000, -1),
            AudioFormatFactory
                    .getAudioFormat(25, 62, "quality=6", 1, 16000, -1),
            AudioFormatFactory
                    .getAudioFormat(25, 62, "quality=8", 1, 32000, -1),
            AudioFormatFactory
                    .getAudioFormat(25, 62, "quality=10", 1, 32000, -1), };

    private Button btnOpen;

    private Button btnSave;

    private List lstAudioCodecs;

    private Button btnRecord;

    private Button btnPlay;

    private Button btnStop;

    private Button btnPause;

    private AudioManager audioManager;

    private FileDialog fdlgOpen;

    private FileDialog fdlgSave;

    private JProgressBar speakerPower;

    private JSlider speakerVolume;

    private JProgressBar micPower;

    private JSlider micVolume;

    /**
     * The listener is set before init so that callbacks fired during init reach this object. GUI
     * fields stay null until audioInitSucceeded calls initGui, which is why the volume and power
     * callbacks check for null.
     */
    public SoundRecorder(Applet applet) {
        audioManager = AudioManagerFactory.createAudioManager(applet);
        audioManager.setAudioListener(this);
        state = STATE_INIT;
        audioManager.init();
    }

    public void initGui() {
        fdlgOpen = new FileDialog(this,
                "Choose the file you want to play", FileDialog.LOAD);
        fdlgSave = new FileDialog(this,
                "Choose where you want to save audio data", FileDialog.SAVE);
        btnOpen = new Button("Open");
        btnOpen.addActionListener(this);
        btnSave = new Button("Save");
        btnSave.addActionListener(this);
        Panel pnlTop = new Panel(new GridLayout(1, 2));
        pnlTop.add(btnOpen);
        pnlTop.add(btnSave);

        lstAudioCodecs = new List(1);
        for (int i = 0; i < AUDIO_FORMATS_DESC.length; i++) {
            lstAudioCodecs.add(AUDIO_FORMATS_DESC[i]);
        }
        // Preselects index 5, so the default is the entry described as PCM 44 kHz.
        lstAudioCodecs.select(5);

        btnRecord = new Button("Record");
        btnRecord.addActionListener(this);
        btnPlay = new Button("Play");
        btnPlay.addActionListener(this);
        btnPause = new Button("Pause");
        btnPause.addActionListener(this);
        btnStop = new Button("Stop");
        btnStop.addActionListener(this);
        Panel pnlRecorder = new Panel(new GridLayout(1, 4));
        pnlRecorder.add(btnRecord);
        pnlRecorder.add(btnPlay);
        pnlRecorder.add(btnPause);
        pnlRecorder.add(btnStop);
        tfSamples = new TextField();
        pnlRecorder.add(tfSamples);

        // Six rows: speaker power bar, speaker slider, mic power bar, mic slider, played-samples
        // row and recorded-samples row.
        Panel pnlVolume = new Panel(new GridLayout(6, 1));

        speakerPower = new JProgressBar(0, 100);
        speakerPower.setValue(0);
        pnlVolume.add(speakerPower);

        speakerVolume = new JSlider(0, 100);
        speakerVolume.setOrientation(JSlider.HORIZONTAL);
        speakerVolume.setMajorTickSpacing(25);
        speakerVolume.setMinorTickSpacing(5);
        speakerVolume.setPaintLabels(true);
        speakerVolume.setPaintTicks(true);
        speakerVolume.addChangeListener(this);
        pnlVolume.add(speakerVolume);

        micPower = new JProgressBar(0, 100);
        micPower.setValue(0);
        pnlVolume.add(micPower);

        micVolume = new JSlider(0, 100);
        micVolume.setOrientation(JSlider.HORIZONTAL);
        micVolume.setMajorTickSpacing(25);
        micVolume.setMinorTickSpacing(5);
        micVolume.setPaintLabels(true);
        micVolume.setPaintTicks(true);
        micVolume.addChangeListener(this);
        pnlVolume.add(micVolume);

        Panel playSamplePnl = new Panel(new GridLayout(1, 2));
        Label lbl = new Label("Played Samples:");
        playSamplePnl.add(lbl);
        playedSamples = new TextField("0");
        playSamplePnl.add(playedSamples);
        pnlVolume.add(playSamplePnl);

        Panel recSamplePnl = new Panel(new GridLayout(1, 2));
        lbl = new Label("Recorded Samples:");
        recSamplePnl.add(lbl);
        recordedSamples = new TextField("0");
        recSamplePnl.add(recordedSamples);
        pnlVolume.add(recSamplePnl);

        setLayout(new GridBagLayout());
        GridBagConstraints gc;
        gc = ClientUtil.addComponent(this, pnlTop, 0, 0, 1, 1, 1.0, 0.0,
                20, 20, 20, 20);
        gc.anchor = GridBagConstraints.NORTHEAST;

        gc = ClientUtil.addComponent(this, lstAudioCodecs, 1, 1, 1, 1, 1.0,
                1.0, 20, 20, 20, 20);
        gc.anchor = GridBagConstraints.SOUTHWEST;

        gc = ClientUtil.addComponent(this, pnlVolume, 0, 1, 1, 1, 1.0, 1.0,
                20, 20, 20, 20);
        gc.anchor = GridBagConstraints.NORTHEAST;

        gc = ClientUtil.addComponent(this, pnlRecorder, 1, 0, 1, 1, 1.0, 0.0,
                20, 20, 20, 20);
        gc.anchor = GridBagConstraints.NORTHWEST;

        // Closing the window only hides it; it neither stops audio nor disposes the frame.
        this.addWindowListener(new WindowAdapter() {
            public final void windowClosing(WindowEvent we) {
                setVisible(false);
            }
        });

        setTitle("Cyvarel Sound Recorder - Test Utility");
        setBounds(10, 10, 650, 400);
        setResizable(true);
        setVisible(true);

        validate();

        // Called after the sliders exist so that the volumes reported back through speakerVolumeCB
        // and microphoneVolumeCB can be shown on them.
        audioManager.fetchVolumes();
    }

    /**
     * Dispatches on the clicked button and the current state; a click that matches no branch for
     * the current state does nothing. Starting a record or a play disables all buttons, and they
     * are re-enabled only when the manager answers with recordStarted or playStarted.
     */
    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        if (src == btnOpen) {
            // A FileDialog is modal, so show() blocks until the user picks a file or cancels;
            // getFile() returns null on cancel.
            fdlgOpen.show();
            if (fdlgOpen.getFile() != null) {
                try {
                    FileInputStream fis = new FileInputStream(new File(fdlgOpen
                            .getDirectory(), fdlgOpen.getFile()));
                    // Reads the whole file in 100 KB chunks into memory without parsing it. If an
                    // IOException occurs, audioBytes and the state are left as they were.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream(
                            100 * 1024);
                    byte[] buf = new byte[100 * 1024];
                    int r;
                    while ((r = fis.read(buf, 0, buf.length)) != -1) {
                        baos.write(buf, 0, r);
                    }
                    fis.close();
                    audioBytes = baos.toByteArray();
                    baos.close();
                    setGuiState(STATE_IDLE);
                } catch (IOException ioe) {
                    Log.error("SoundRecorder.actionPerformed: ", ioe);
                }
                return;
            }
        } else if (src == btnSave) {
            // Save does nothing until there is a clip.
            if (audioBytes == null) {
                return;
            }
            fdlgSave.show();
            if (fdlgSave.getFile() != null) {
                try {
                    FileOutputStream fos = new FileOutputStream(new File(
                            fdlgSave.getDirectory(), fdlgSave.getFile()));
                    fos.write(audioBytes);
                    fos.close();
                    return;
                } catch (IOException ioe) {
                    Log.error("SoundRecorder.actionPerformed: ", ioe);
                }
            }
        } else if (src == btnRecord) {
            if (state == STATE_IDLE) {
                // With no selection, getSelectedIndex() is -1 and getAudioFormat would index out
                // of range, so the click is ignored.
                if (lstAudioCodecs.getSelectedItem() == null) {
                    return;
                }
                disableAll();
                audioManager.startRecord(getAudioFormat());
                return;
            } else if (state == STATE_RECORD_PAUSED) {
                audioManager.resumeRecord();
                return;
            }
        } else if (src == btnPlay) {
            if (state == STATE_IDLE) {
                if (lstAudioCodecs.getSelectedItem() == null) {
                    return;
                }
                disableAll();
                // Each play wraps audioBytes in a fresh stream positioned at byte 0, so replaying
                // always starts from the beginning, decoded with the format currently selected in
                // the list.
                audioManager.setPlayInputStream(getPlayIS(), getAudioFormat());
                int samples = 0;
                try {
                    // Empty or non-numeric text leaves samples at 0; for example, " 2000 " is
                    // trimmed and gives 2000.
                    samples = Integer.parseInt(tfSamples.getText().trim());
                } catch (Exception ex) {
                }
                audioManager.startPlay(samples);
                return;
            } else if (state == STATE_PLAY_PAUSED) {
                audioManager.resumePlay();
                return;
            }

        } else if (src == btnStop) {
            if (state == STATE_PLAYING || state == STATE_PLAY_PAUSED) {
                audioManager.stopPlay();
                return;
            } else if (state == STATE_RECORDING || state == STATE_RECORD_PAUSED) {
                audioManager.stopRecord();
                return;
            }
        } else if (src == btnPause) {
            // Pause works as a toggle: in a paused state the same button resumes.
            if (state == STATE_PLAYING) {
                audioManager.pausePlay();
                return;
            } else if (state == STATE_RECORDING) {
                audioManager.pauseRecord();
                return;
            } else if (state == STATE_PLAY_PAUSED) {
                audioManager.resumePlay();
                return;
            } else if (state == STATE_RECORD_PAUSED) {
                audioManager.resumeRecord();
                return;
            }
        }
    }

    /**
     * Only the final value of a drag is sent to the manager. A value set by speakerVolumeCB or
     * microphoneVolumeCB also fires this and is passed back to the manager.
     */
    public void stateChanged(ChangeEvent e) {
        JSlider src = (JSlider) e.getSource();
        if (!src.getValueIsAdjusting()) {
            if (src.equals(speakerVolume)) {
                audioManager.setSpeakerVolume(src.getValue());
            } else if (src.equals(micVolume)) {
                audioManager.setMicrophoneVolume(src.getValue());
            }

        }
    }

    private InputStream getPlayIS() {
        return new ByteArrayInputStream(audioBytes);
    }

    /**
     * The caller must ensure a list item is selected; the index maps directly into AUDIO_FORMATS.
     */
    private AudioFormat getAudioFormat() {
        return AUDIO_FORMATS[lstAudioCodecs.getSelectedIndex()];
    }

    private void disableAll() {
        btnOpen.setEnabled(false);
        btnSave.setEnabled(false);
        btnRecord.setEnabled(false);
        btnPlay.setEnabled(false);
        btnStop.setEnabled(false);
        btnPause.setEnabled(false);
    }

    /**
     * In idle, all six buttons are set. Recording and playing only enable stop and pause, leaving
     * the others as disableAll left them. The paused states start from disableAll and then enable
     * pause, the resume button for that mode, and stop. Any other value only stores the state.
     */
    private void setGuiState(int s) {
        state = s;
        if (state == STATE_IDLE) {
            btnPlay.setEnabled(audioBytes != null);
            btnRecord.setEnabled(true);
            btnStop.setEnabled(false);
            btnPause.setEnabled(false);
            btnOpen.setEnabled(true);
            btnSave.setEnabled(audioBytes != null);
        } else if (state == STATE_RECORDING) {
            btnStop.setEnabled(true);
            btnPause.setEnabled(true);

        } else if (state == STATE_PLAYING) {
            btnStop.setEnabled(true);
            btnPause.setEnabled(true);

        } else if (state == STATE_PLAY_PAUSED) {
            disableAll();
            btnPause.setEnabled(true);
            btnPlay.setEnabled(true);
            btnStop.setEnabled(true);

        } else if (state == STATE_RECORD_PAUSED) {
            disableAll();
            btnPause.setEnabled(true);
            btnRecord.setEnabled(true);
            btnStop.setEnabled(true);
        }
    }

    /**
     * The manager can call back before initGui has created the widgets, hence the null checks here
     * and in the three callbacks below.
     */
    public void speakerVolumeCB(int volume) {
        if (speakerVolume != null) {
            speakerVolume.setValue(volume);
        }
    }

    public void microphoneVolumeCB(int volume) {
        if (micVolume != null) {
            micVolume.setValue(volume);
        }
    }

    public void microphonePowerCB(int power) {
        if (micPower != null) {
            micPower.setValue(power);
        }
    }

    public void speakerPowerCB(int power) {
        if (speakerPower != null) {
            speakerPower.setValue(power);
        }
    }

    /**
     * These manager notifications need no action in this test window.
     */
    public void audioDeviceCB(java.util.List audioDevices) {
    }

    public void autoGainControlCB(boolean useAGC) {
    }

    public void playAutoStopped() {
    }

    public void playStarted() {
        setGuiState(STATE_PLAYING);
    }

    public void playProgress(long samples) {
        playedSamples.setText("" + samples);
    }

    public void playPaused(long samples) {
        playedSamples.setText("" + samples);
        setGuiState(STATE_PLAY_PAUSED);
    }

    public void playResumed() {
        setGuiState(STATE_PLAYING);
    }

    /**
     * The state is set back to idle first, which re-enables Play and Save, and then the final
     * sample count is shown.
     */
    public void playStopped(long samples) {
        setGuiState(STATE_IDLE);
        playedSamples.setText("" + samples);
    }

    /**
     * A 100 KB scratch buffer reused by recordProgress and recordStopped; each drained chunk is
     * copied out of it before being stored.
     */
    byte[] recordbuf = new byte[100 * 1024];

    /**
     * Collects the recording; it is recreated by recordStarted and turned into audioBytes by
     * recordStopped.
     */
    ByteArrayOutputStream baos;

    InputStream bas;

    /**
     * Sets the state directly rather than through setGuiState, enabling only Pause and Stop, since
     * disableAll already turned the rest off. audioBytes is cleared so the old clip cannot be
     * played or saved mid-recording. mark() is given a read limit of 5,000,000 bytes.
     */
    public void recordStarted() {
        audioBytes = null;
        state = STATE_RECORDING;
        btnPause.setEnabled(true);
        btnStop.setEnabled(true);
        baos = new ByteArrayOutputStream();
        bas = audioManager.getRecordedInputStream();
        bas.mark(5000000);
    }

    /**
     * Drains only what is already available, capped at the buffer size, so the callback does not
     * wait for more input. For example, with 300,000 bytes available the loop stops at r = 102,400
     * and the rest is left for later calls. Exactly r bytes are copied into a new array and
     * appended through sendAudioChunk.
     */
    public void recordProgress(long samples) {
        try {
            int bytes_available;
            int r;
            if (bas == null) {
                return;
            }
            if ((bytes_available = bas.available()) > 0) {
                r = 0;
                while ((bytes_available > r) && (recordbuf.length > r)) {
                    r += bas.read(recordbuf, r, recordbuf.length - r);
                }
                if (r > 0) {
                    byte[] b = new byte[r];
                    System.arraycopy(recordbuf, 0, b, 0, r);
                    sendAudioChunk(b);
                }
            }
        } catch (IOException ioe) {
            Log.error("SoundRecorder.recordProgress: ", ioe);
        }
        recordedSamples.setText("" + samples);
    }

    /**
     * The inner loop fills the buffer until a read returns 0 or -1. Each filled chunk is
     * forwarded, and the outer loop repeats until end of stream. For example, 250,000 remaining
     * bytes go out as 102,400, 102,400 and 45,200.
     */
    public void recordStopped(long samples) {
        try {
            // Drain whatever is left in the recorded stream
            int r = 0;
            int t = 0;
            while (t != -1) {
                r = 0;
                while ((t = bas.read(recordbuf, r, recordbuf.length - r)) > 0) {
                    r += t;
                }
                if (r > 0) {
                    byte[] b = new byte[r];
                    System.arraycopy(recordbuf, 0, b, 0, r);
                    sendAudioChunk(b);
                }
            }
        } catch (IOException ioe) {
            Log.error("SoundRecorder.recordStopped: ", ioe);
        }
        // The collected bytes become the clip that Play and Save use next.
        audioBytes = baos.toByteArray();
        // Rewrite the WAV header now that the data size is known
        if (getAudioFormat().getFileFormat() == 12) {
            if (getAudioFormat().getEncoding() == 41) {
                // A worked case: a 6,560-byte recording gives a dataSize of 6,500 and nbBlocks of
                // 100. writeChunk at offset 0 overwrites the leading bytes in place; the array
                // length does not change.
                int dataSize = audioBytes.length - 60;
                int nbBlocks = dataSize / 65;
                new GsmWavFileHeader(nbBlocks, getAudioFormat().getSampleRate())
                        .writeChunk(audioBytes, 0);
            } else if (getAudioFormat().getEncoding() == 2) {
                // A 16,060-byte recording gives a data size of 16,000, passed along with the
                // selected format's sample size, rate and channel count.
                new PcmWavFileHeader(audioBytes.length - 60,
                        getAudioFormat().getSampleSize(), getAudioFormat()
                                .getSampleRate(), getAudioFormat().getChannels())
                        .writeChunk(audioBytes, 0);
            }
        }
        // Idle is set only after audioBytes is filled, so Play and Save become enabled for the new
        // clip.
        setGuiState(STATE_IDLE);
        recordedSamples.setText("" + samples);
    }

    /**
     * Appends to baos, so recordStarted must have created it first. The IOException is declared by
     * OutputStream.write and is only logged.
     */
    public void sendAudioChunk(byte[] b) {
        try {
            baos.write(b);
        } catch (IOException ioe) {
            Log.error("SoundRecorder.sendAudioChunk: ", ioe);
        }
    }

    /**
     * The count is shown before the state switches, so the field shows where recording paused.
     */
    public void recordPaused(long samples) {
        recordedSamples.setText("" + samples);
        setGuiState(STATE_RECORD_PAUSED);
    }

    public void recordResumed() {
        setGuiState(STATE_RECORDING);
    }

    public void audioDeviceError(int errorType, String errorDesc) {
    }

    public void streamStarved() {
    }

    public void initProgress(int percent) {
    }

    public void audioInitFailed() {
    }

    /**
     * The only place initGui is called, so the window appears only after a successful init. It
     * enters idle with Play and Save disabled because no clip exists yet.
     */
    public void audioInitSucceeded() {
        if (Log.isInfoEnabled()) {
            Log.info("SoundRecorder.audioInitSucceeded");
        }
        initGui();
        setGuiState(STATE_IDLE);
    }

    public void audioError() {
    }

}
