package com.hw.client.jsecuredoor.audioproxy;

import com.cyvarel.clients.audio.AudioListener;
import com.cyvarel.clients.audio.AudioManager;
import com.cyvarel.clients.audio.AudioModel;
import com.cyvarel.media.AudioFormat;
import com.cyvarel.media.AudioFormatData;
import com.cyvarel.media.filters.FilterFactory;
import com.cyvarel.media.filters.MediaFilterInputStream;
import com.cyvarel.media.packing.wav.PcmWavFileHeader;
import com.hw.client.jsecuredoor.DoorEvent;
import com.hw.client.util.HWEvent;
import com.hw.client.util.HWListener;
import com.hw.client.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.URL;
import java.util.Properties;

import javax.swing.SwingUtilities;

/**
 * The audio engine: an {@link AudioManager} on the audioproxy door, which
 * records and plays 16-bit mono PCM. The listener is called in the event
 * dispatch thread.
 */
public class DoorAudioManager2 implements AudioManager, AudioProxyCallbackHandler, HWListener {

    /** The engine that was initialised last, null when none is open */
    public static AudioManager activeAudioManager;

    /**
     * CLOSED lasts until the agent reports its start, then the state is IDLE. Playing and
     * recording are each entered only from IDLE, so they never overlap.
     */
    private static final int STATE_CLOSED = 0;
    private static final int STATE_IDLE = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_RECORDING = 3;

    private final String doorRepository;
    private AudioProxyDoor door;
    private AudioListener listener;
    private FilterFactory filterFactory;
    /**
     * state and paused are also read by the door's reader thread and the Player thread.
     */
    private volatile int state = STATE_CLOSED;
    private volatile boolean paused;
    private boolean volumesRequested;
    private int inputLevel = -1, outputLevel = -1;

    // playback
    private InputStream playStream;
    private AudioFormat playFormat;
    private Player player;
    /**
     * Samples queued in the agent. It is set from the agent's PLAY_QUEUE reports and raised by the
     * Player on each send in between.
     */
    private volatile int playQueue;

    // recording
    private PcmPipe recordPipe;
    private InputStream recordedStream;
    private volatile long recordedSamples;
    /**
     * Holds the last recorded frame for setRecordedSamples.
     */
    private byte[] lastFrame = new byte[0];
    /**
     * The number of samples setRecordedSamples averages until a caller gives another count.
     */
    private int powerSamples = 160;

    public DoorAudioManager2(String doorRepository) {
        this.doorRepository = doorRepository;
    }

    public void init() {
        Log.info("DoorAudioManager2.init(), door repository => " + doorRepository);
        filterFactory = createFilterFactory();
        door = new AudioProxyDoor(doorRepository);
        door.addHWListener(this);
        door.setAudioProxyCallbackHandler(this);
        door.start();
    }

    /**
     * stopPlay and stopRecord act only in their own states, so they must run before the state
     * becomes CLOSED.
     */
    public void close() {
        stopPlay();
        stopRecord();
        state = STATE_CLOSED;
        if (door != null) {
            door.removeHWListener(this);
            door.stop();
        }
        if (activeAudioManager == this)
            activeAudioManager = null;
    }

    public AudioListener getAudioListener() {
        return listener;
    }

    public void setAudioListener(AudioListener audioListener) {
        listener = audioListener;
    }

    public String getInfo(boolean verbose) {
        String s = "DoorAudioManager2 audioproxy 1.0.3";
        if (verbose)
            s += " from " + doorRepository + ", state " + state + ", levels in/out " + inputLevel + "/" + outputLevel;
        return s;
    }

    public void fetchVolumes() {
        volumesRequested = true;
        door.getInputLevel();
        door.getOutputLevel();
    }

    public void setSpeakerVolume(int speakerVolume) {
        door.setOutputLevel(speakerVolume);
    }

    public void setMicrophoneVolume(int microphoneVolume) {
        door.setInputLevel(microphoneVolume);
    }

    public void getAudioDevices() {
        door.getAudioDevices();
    }

    public void setAudioDevices(String inputDevice, String outputDevice, String ringDevice) {
        door.setAudioDevices(inputDevice, outputDevice, ringDevice);
    }

    public void setPlayInputStream(InputStream in, AudioFormat inputFormat) {
        playStream = in;
        playFormat = inputFormat;
    }

    /** Starts playing the stream set by setPlayInputStream. */
    public synchronized void startPlay(long id) {
        // Ignored unless the agent has started and nothing is playing or recording.
        if (state != STATE_IDLE || playStream == null)
            return;
        int rate = playFormat.getSampleRate();
        InputStream pcm;
        try {
            if (isGsm(playFormat)) {
                // GSM is decoded here to PCM at 8000 Hz, whatever rate the format gives.
                rate = 8000;
                pcm = new Gsm2PcmInputStream(playStream, playFormat.getEncoding() == 41);
            } else {
                // Other formats are converted to 16-bit mono at the format's own rate.
                pcm = filterFactory.getFilterInputStream(playFormat, doorFormat(rate), playStream);
            }
        } catch (IOException e) {
            Log.error("DoorAudioManager2.startPlay: cannot read " + playFormat, e);
            fire(new Callback(Callback.DEVICE_ERROR, GENERAL_ERROR));
            return;
        } catch (InstantiationException e) {
            Log.error("DoorAudioManager2.startPlay: cannot convert " + playFormat, e);
            fire(new Callback(Callback.DEVICE_ERROR, GENERAL_ERROR));
            return;
        }
        // The state is set before the Player starts, so a Player that ends at once still finds
        // STATE_PLAYING in stopPlay.
        state = STATE_PLAYING;
        paused = false;
        playQueue = 0;
        door.startAudio(false, true, '\0', '\0', rate);
        player = new Player(pcm, rate);
        player.start();
        fire(new Callback(Callback.PLAY_STARTED, 0));
    }

    public void pausePlay() {
        if (state == STATE_PLAYING && !paused) {
            // The door is not told: the Player just stops sending, and what the agent already
            // holds plays out.
            paused = true;
            fire(new Callback(Callback.PLAY_PAUSED, player.played()));
        }
    }

    public void resumePlay() {
        if (state == STATE_PLAYING && paused) {
            paused = false;
            fire(new Callback(Callback.PLAY_RESUMED, 0));
        }
    }

    public synchronized void stopPlay() {
        if (state != STATE_PLAYING)
            return;
        // player is cleared and ended before the door stops. Once ended, the Player leaves without
        // firing PLAY_AUTO_STOPPED.
        Player p = player;
        player = null;
        p.end();
        door.stopAudio();
        state = STATE_IDLE;
        fire(new Callback(Callback.PLAY_STOPPED, p.played()));
    }

    public InputStream getRecordedInputStream() {
        return recordedStream;
    }

    /** Starts recording in the format asked for, with its file header. */
    public synchronized void startRecord(AudioFormat format) {
        if (state != STATE_IDLE)
            return;
        int rate = format.getSampleRate();
        PcmPipe pipe = new PcmPipe();
        try {
            if (isGsm(format)) {
                rate = 8000;
                recordedStream = new Pcm2GsmInputStream(pipe, format.getEncoding() == 41);
            } else {
                recordedStream = filterFactory.getFilterInputStream(doorFormat(rate), format, pipe);
            }
            if (format.getFileFormat() == 12 && format.getEncoding() == 2
                    && !(recordedStream instanceof MediaFilterInputStream)) {
                // no filter was needed, so none put the file header in front
                ByteArrayOutputStream header = new ByteArrayOutputStream();
                new PcmWavFileHeader(0, 16, rate, 1).writeChunk(header);
                recordedStream = new SequenceInputStream(new ByteArrayInputStream(header.toByteArray()),
                                                         recordedStream);
            }
        } catch (IOException e) {
            Log.error("DoorAudioManager2.startRecord: cannot write the header of " + format, e);
            return;
        } catch (InstantiationException e) {
            Log.error("DoorAudioManager2.startRecord: cannot convert to " + format, e);
            fire(new Callback(Callback.DEVICE_ERROR, GENERAL_ERROR));
            return;
        }
        recordPipe = pipe;
        recordedSamples = 0;
        paused = false;
        state = STATE_RECORDING;
        door.startAudio(true, false, '\0', '\0', rate);
        door.startRecording();
        fire(new Callback(Callback.RECORD_STARTED, 0));
    }

    public void pauseRecord() {
        if (state == STATE_RECORDING && !paused) {
            paused = true;
            fire(new Callback(Callback.RECORD_PAUSED, recordedSamples));
        }
    }

    public void resumeRecord() {
        if (state == STATE_RECORDING && paused) {
            paused = false;
            fire(new Callback(Callback.RECORD_RESUMED, 0));
        }
    }

    public synchronized void stopRecord() {
        if (state != STATE_RECORDING)
            return;
        door.stopAudio();
        state = STATE_IDLE;
        // Lets the reader of the recorded stream take the bytes still buffered and then see the
        // end.
        recordPipe.finish();
        fire(new Callback(Callback.RECORD_STOPPED, recordedSamples));
    }

    /** Sends the power of the last sampleCount recorded samples (0: as before) to microphonePowerCB. */
    public void setRecordedSamples(int sampleCount) {
        if (sampleCount > 0)
            powerSamples = sampleCount;
        byte[] f = lastFrame;
        // Only the last n samples of the frame count, never more than it holds. An odd last byte
        // is ignored.
        int n = Math.min(powerSamples, f.length / 2);
        long sum = 0;
        for (int i = f.length / 2 - n; i < f.length / 2; i++) {
            // Little-endian signed 16-bit: the high byte carries the sign.
            int s = (short) ((f[2 * i] & 0xff) | (f[2 * i + 1] << 8));
            sum += (long) s * s;
        }
        // Root mean square as a percentage of full scale. Samples of constant magnitude 16384 give
        // 50; an empty frame gives 0.
        int power = n == 0 ? 0 : (int) (Math.sqrt((double) sum / n) * 100 / 32768);
        fire(new Callback(Callback.MIC_POWER, power));
    }

    /** Door events: the agent's start ends the initialisation. */
    public void processHWEvent(HWEvent evt) {
        if (!(evt instanceof DoorEvent))
            return;
        DoorEvent.DoorEventType type = ((DoorEvent) evt).getType();
        // Only a start while closed initialises; a repeated start is ignored.
        if (type == DoorEvent.AGENT_STARTED && state == STATE_CLOSED) {
            state = STATE_IDLE;
            activeAudioManager = this;
            door.setFilters(AudioModel.getInstance().getFilters());
            // A speaker volume set before the agent started is applied now.
            if (AudioModel.getInstance().isSpeakerVolumeUpdatePending()) {
                AudioModel.getInstance().setSpeakerVolumeUpdatePending(false);
                setSpeakerVolume(AudioModel.getInstance().getSpeakerVolumeModel().getValue());
            }
            fire(new Callback(Callback.INIT_PROGRESS, 100));
            fire(new Callback(Callback.INIT_SUCCEEDED, 0));
        } else if (type == DoorEvent.AGENT_INIT_FAILED) {
            fire(new Callback(Callback.INIT_FAILED, 0));
        } else if (type == DoorEvent.AGENT_DISCONNECTED) {
            fire(new Callback(Callback.AUDIO_ERROR, 0));
        }
    }

    /** Agent callbacks, in the door's reader thread. */
    public void processCallback(AudioProxyCallback cb) {
        switch (cb.getType()) {
        case AudioProxyCallback.AUDIO:
            // Frames that arrive while paused are dropped, so a pause leaves no gap in the
            // recording.
            if (state == STATE_RECORDING && !paused) {
                lastFrame = cb.getBytes();
                recordPipe.write(lastFrame);
                // Two bytes per sample.
                recordedSamples += lastFrame.length / 2;
                fire(new Callback(Callback.RECORD_PROGRESS, recordedSamples));
            }
            break;
        case AudioProxyCallback.PLAY_QUEUE:
            playQueue = cb.playQueue;
            break;
        case AudioProxyCallback.LEVELS:
            fire(new Callback(Callback.MIC_POWER, cb.input_power));
            fire(new Callback(Callback.SPEAKER_POWER, cb.output_power));
            // inputLevel and outputLevel start at -1, so the first report always sends both
            // volumes. Later reports send them only on change or after fetchVolumes.
            if (volumesRequested || cb.input_level != inputLevel)
                fire(new Callback(Callback.MIC_VOLUME, cb.input_level));
            if (volumesRequested || cb.output_level != outputLevel)
                fire(new Callback(Callback.SPEAKER_VOLUME, cb.output_level));
            volumesRequested = false;
            inputLevel = cb.input_level;
            outputLevel = cb.output_level;
            break;
        case AudioProxyCallback.DEVICES:
            fire(new Callback(Callback.DEVICES, cb.getDevices()));
            break;
        case AudioProxyCallback.UNAVAILABLE:
            Log.warn("DoorAudioManager2: audio device unavailable");
            fire(new Callback(Callback.DEVICE_ERROR, NO_DEVICE));
            break;
        default:
            break;
        }
    }

    /** GSM 06.10 is coded by the engine: the filter library has no GSM coder. */
    private static boolean isGsm(AudioFormat format) {
        // Encodings 41 and 42 count as GSM.
        return format.getEncoding() == 41 || format.getEncoding() == 42;
    }

    private static AudioFormat doorFormat(int rate) {
        return new AudioFormatData(1, 2, 1, rate, -1, 16);
    }

    private static FilterFactory createFilterFactory() {
        Properties lib = new Properties();
        try {
            // Without the filter list the properties stay empty, and the error is only logged.
            URL url = DoorAudioManager2.class.getClassLoader().getResource(FilterFactory.FILTERS_LIST_FILE);
            if (url == null)
                throw new IOException(FilterFactory.FILTERS_LIST_FILE + " not found");
            InputStream is = url.openStream();
            lib.load(is);
            is.close();
        } catch (IOException e) {
            Log.error("DoorAudioManager2: no filter library, only PCM can be used", e);
        }
        return new FilterFactory(lib);
    }

    private void fire(Callback cb) {
        // Every listener call goes through the event queue, in the order fired.
        SwingUtilities.invokeLater(cb);
    }

    /** Feeds the door with the play stream, keeping about half a second queued in the agent. */
    private class Player extends Thread {
        private final InputStream pcm;
        private final int rate;
        private volatile boolean running = true;
        private long sent;

        Player(InputStream pcm, int rate) {
            super("HW-DoorAudioPlayer");
            setDaemon(true);
            this.pcm = pcm;
            this.rate = rate;
        }

        long played() {
            // Samples the agent has already played: 8000 sent with 3000 still queued gives 5000.
            // Never below 0.
            return Math.max(0, sent - playQueue);
        }

        void end() {
            running = false;
        }

        public void run() {
            // About 100 ms per send, capped at MAX_PLAY_SAMPLES: 800 samples, or 1600 bytes, at
            // 8000 Hz.
            byte[] buf = new byte[2 * Math.min(rate / 10, AudioProxyCommand.MAX_PLAY_SAMPLES)];
            boolean eof = false;
            int have = 0;
            try {
                while (running) {
                    // sent - played() is what the agent still holds. Reading stops while that
                    // reaches half a second, which is 4000 samples at 8000 Hz.
                    if (!paused && !eof && sent - played() < rate / 2) {
                        int n = pcm.read(buf, have, buf.length - have);
                        if (n < 0) {
                            eof = true;
                        } else {
                            have += n;
                        }
                        int samples = have / 2;
                        // Only full buffers are sent, except for the rest at the end of the
                        // stream. An odd trailing byte is dropped.
                        if (samples > 0 && (eof || have == buf.length)) {
                            door.play(buf, 0, (short) samples);
                            sent += samples;
                            playQueue += samples;
                            // A new array is taken each time, so the one passed to door.play is
                            // not written again here.
                            buf = new byte[buf.length];
                            have = 0;
                        }
                        continue;
                    }
                    // Ends only once the stream has ended, the agent's queue has drained and play
                    // is not paused.
                    if (eof && playQueue <= 0 && !paused)
                        break;
                    Thread.sleep(20);
                    if (!paused)
                        fire(new Callback(Callback.PLAY_PROGRESS, played()));
                }
            } catch (IOException e) {
                Log.error("DoorAudioManager2: error reading the play stream", e);
            } catch (InterruptedException e) {
                // ended
            }
            // Still running means the stream ended or failed rather than being stopped by
            // stopPlay, so this is reported and playing stops.
            if (running) {
                fire(new Callback(Callback.PLAY_AUTO_STOPPED, 0));
                stopPlay();
            }
        }
    }

    /** PCM received from the door; blocks until audio comes or the recording stops. */
    private static class PcmPipe extends InputStream {
        private byte[] buf = new byte[64 * 1024];
        private int start, end;
        private boolean closed;

        synchronized void write(byte[] b) {
            // Unread data moves to the front if it fits together with b; otherwise a buffer at
            // least twice as large is made. With 64 KiB, start 60000, end 65000 and 2000 new
            // bytes, the 5000 unread bytes move to 0 and the new ones follow.
            if (end + b.length > buf.length) {
                byte[] n = end - start + b.length <= buf.length ? buf
                        : new byte[Math.max(2 * buf.length, end - start + b.length)];
                System.arraycopy(buf, start, n, 0, end - start);
                end -= start;
                start = 0;
                buf = n;
            }
            System.arraycopy(b, 0, buf, end, b.length);
            end += b.length;
            notifyAll();
        }

        synchronized void finish() {
            closed = true;
            notifyAll();
        }

        public synchronized int available() {
            return end - start;
        }

        public int read() throws IOException {
            byte[] b = new byte[1];
            return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
        }

        public synchronized int read(byte[] b, int off, int len) throws IOException {
            try {
                // Blocks until data arrives or finish() is called; an interrupt becomes an
                // IOException.
                while (start == end && !closed)
                    wait();
            } catch (InterruptedException e) {
                throw new IOException("interrupted");
            }
            // -1 comes only once the pipe is finished and drained.
            if (start == end)
                return -1;
            int n = Math.min(len, end - start);
            System.arraycopy(buf, start, b, off, n);
            start += n;
            return n;
        }
    }

    /** One call of the listener, run in the event dispatch thread. */
    private class Callback implements Runnable {
        static final int INIT_PROGRESS = 1, INIT_SUCCEEDED = 2, INIT_FAILED = 3, AUDIO_ERROR = 4,
                DEVICE_ERROR = 5, PLAY_STARTED = 6, PLAY_PROGRESS = 7, PLAY_PAUSED = 8, PLAY_RESUMED = 9,
                PLAY_STOPPED = 10, PLAY_AUTO_STOPPED = 11, RECORD_STARTED = 12, RECORD_PROGRESS = 13,
                RECORD_PAUSED = 14, RECORD_RESUMED = 15, RECORD_STOPPED = 16, MIC_POWER = 17,
                SPEAKER_POWER = 18, MIC_VOLUME = 19, SPEAKER_VOLUME = 20, DEVICES = 21;

        private final int what;
        private final long value;
        private final java.util.List devices;

        Callback(int what, long value) {
            this.what = what;
            this.value = value;
            this.devices = null;
        }

        Callback(int what, java.util.List devices) {
            this.what = what;
            this.value = 0;
            this.devices = devices;
        }

        public void run() {
            // The listener is read when the call runs, not when it was fired. With no listener
            // set, the call is dropped.
            AudioListener l = listener;
            if (l == null)
                return;
            switch (what) {
            case INIT_PROGRESS: l.initProgress((int) value); break;
            case INIT_SUCCEEDED: l.audioInitSucceeded(); break;
            case INIT_FAILED: l.audioInitFailed(); break;
            case AUDIO_ERROR: l.audioError(); break;
            case DEVICE_ERROR: l.audioDeviceError((int) value, ""); break;
            case PLAY_STARTED: l.playStarted(); break;
            case PLAY_PROGRESS: l.playProgress(value); break;
            case PLAY_PAUSED: l.playPaused(value); break;
            case PLAY_RESUMED: l.playResumed(); break;
            case PLAY_STOPPED: l.playStopped(value); break;
            case PLAY_AUTO_STOPPED: l.playAutoStopped(); break;
            case RECORD_STARTED: l.recordStarted(); break;
            case RECORD_PROGRESS: l.recordProgress(value); break;
            case RECORD_PAUSED: l.recordPaused(value); break;
            case RECORD_RESUMED: l.recordResumed(); break;
            case RECORD_STOPPED: l.recordStopped(value); break;
            case MIC_POWER: l.microphonePowerCB((int) value); break;
            case SPEAKER_POWER: l.speakerPowerCB((int) value); break;
            case MIC_VOLUME: l.microphoneVolumeCB((int) value); break;
            case SPEAKER_VOLUME: l.speakerVolumeCB((int) value); break;
            case DEVICES: l.audioDeviceCB(devices); break;
            default: break;
            }
        }
    }
}
