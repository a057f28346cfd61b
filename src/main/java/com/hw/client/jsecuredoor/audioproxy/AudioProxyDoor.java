/*
 * Drives an external audio agent process through the door framework by turning each request into a
 * command object and handing it to sendObject. The stream hooks fix the wire format. The agent's
 * stdout is wrapped in a DataInputStream, and readFromDoorStdOut decodes one AudioProxyCallback at
 * a time from it and forwards it to the registered handler. Commands go through a buffered
 * DataOutputStream and are serialized by AudioProxyCommand.write. The agent's stderr is read line
 * by line into the info log. Callbacks that arrive before setAudioProxyCallbackHandler is called
 * are decoded and then dropped.
 */
package com.hw.client.jsecuredoor.audioproxy;

import com.hw.client.jsecuredoor.AbstractDoor;
import com.hw.client.jsecuredoor.DoorParams;
import com.hw.client.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Door implementation for the audio proxy agent.
 */
public class AudioProxyDoor extends AbstractDoor {
    /**
     * Null until setAudioProxyCallbackHandler is called; while null, readFromDoorStdOut still
     * consumes each callback from the stream but discards it.
     */
    private AudioProxyCallbackHandler audioProxyCallbackHandler;

    /**
     * Builds door parameters for agent "audioproxy" at version "1.0.3" from the given repository,
     * and turns off restart and the log file; the DoorParams constructor below leaves both flags
     * at whatever the base class sets.
     */
    public AudioProxyDoor(String doorRepository) {
        setDoorParams(new DoorParams(doorRepository, 
                                     "audioproxy", "1.0.3"));
        setRestartEnabled(false);
        setLogFileEnabled(false);
    }

    public AudioProxyDoor(DoorParams params) {
        super(params);
    }

    /**
     * The direction flags, the format and subformat characters and the sample rate are passed
     * unchanged into a single start command.
     */
    final void startAudio(
            boolean input,
            boolean output,
            char format,
            char subformat,
            int sample_rate) {
        sendObject(AudioProxyCommand.startCommand(input, output,
                                                  format, subformat,
                                                  sample_rate));
    }

    final void startRecording() {
        sendObject(AudioProxyCommand.startRecordingCommand());
    }

    final void stopAudio() {
        sendObject(AudioProxyCommand.stopCommand());
    }

    /**
     * Because nsamples is a short, one call can describe at most 32767 samples starting at offset
     * in audio_bytes.
     */
    final void play(byte[] audio_bytes,
                    int offset,
                    short nsamples) {
        sendObject(AudioProxyCommand.playCommand(
                audio_bytes, offset, nsamples));
    }

    final void setFilters(int filters) {
        sendObject(AudioProxyCommand.setFiltersCommand(filters));
    }

    final void getAudioDevices() {
        sendObject(AudioProxyCommand.getAudiDevicesCommand());
    }

    final void setAudioDevices(
            String inputDeviceName,
            String outputDeviceName,
            String ringDeviceName) {
        sendObject(AudioProxyCommand.setAudiDevicesCommand(
                inputDeviceName, outputDeviceName, ringDeviceName));
    }

    final void getInputLevel() {
        sendObject(AudioProxyCommand.getInputLevelCommand());
    }

    final void setInputLevel(int inputLevel) {
        sendObject(AudioProxyCommand.setInputLevelCommand(inputLevel));
    }

    final void getOutputLevel() {
        sendObject(AudioProxyCommand.getOutputLevelCommand());
    }

    final void setOutputLevel(int outputLevel) {
        sendObject(AudioProxyCommand.setOutputLevelCommand(outputLevel));
    }

    /**
     * Each call reads exactly one callback, and any IOException from decoding propagates to the
     * caller rather than being logged here.
     */
    protected final void readFromDoorStdOut(InputStream is)
            throws IOException {
        AudioProxyCallback cb = AudioProxyCallback.read(
                is);
        if (audioProxyCallbackHandler != null) {
            audioProxyCallbackHandler.processCallback(cb);
        }
    }

    /**
     * The line is read before the log level is checked, so stderr keeps draining even when info
     * logging is off.
     */
    protected final void readFromDoorStdErr(InputStream is)
            throws IOException {
        String s = readLine(is);
        if (Log.isInfoEnabled()) {
            Log.info("AUDIOPROXY_ERR " + s);
        }
    }

    protected final Object quitCommand() {
        return AudioProxyCommand.quitCommand();
    }

    protected final Object pingCommand() {
        return AudioProxyCommand.pingCommand();
    }

    /**
     * Returns the fixed value 200000 (200 * 1000).
     */
    public final int getAgentTimeout() {
        return 200 * 1000;
    }

    protected final InputStream initInputStream(InputStream is) {
        return new DataInputStream(is);
    }

    protected final InputStream initErrStream(InputStream is) {
        return is;
    }

    /**
     * Output is buffered, so a command reaches the agent only once the stream is flushed, which is
     * what the flush flag passed to writeInDoorStdIn controls.
     */
    protected final OutputStream initOutputStream(OutputStream os) {
        return new DataOutputStream(new BufferedOutputStream(os));
    }

    protected final void writeInDoorStdIn(OutputStream os, Object cmd,
                                          boolean flush)
            throws IOException {
        AudioProxyCommand.write(os, cmd, flush);
    }

    public void setAudioProxyCallbackHandler(AudioProxyCallbackHandler audioProxyCallbackHandler) {
        this.audioProxyCallbackHandler = audioProxyCallbackHandler;
    }
}
