package com.cyvarel.clients;

import com.cyvarel.clients.audio.AudioManager;
import com.cyvarel.common.com.AudioHeaders;
import com.cyvarel.media.AudioFormatFactory;

/**
 * Recorder widget uploading what it records to the VT server of its
 * {@link VTDesktopPane}.
 */
public class UploadingRecorder extends AudioComponent {

    private VTDesktopPane vtDesktopPane;

    private boolean stopAtMaxLength;

    /** true when a complete recording was uploaded and not used yet */
    private boolean uploaded;

    private boolean maxLengthReached;

    /**
     * @param stopAtMaxLength true to stop the recording at the resource's
     *        maximum length (VTDesktopPane.getMaxLength() seconds)
     */
    public UploadingRecorder(VTDesktopPane vtDesktopPane, AudioManager audioManager, boolean stopAtMaxLength) {
        super(MODE_RECORDER, audioManager, vtDesktopPane.getResourceBundle());
        this.vtDesktopPane = vtDesktopPane;
        this.stopAtMaxLength = stopAtMaxLength;
        AudioHeaders h = getUploadFormat();
        setRecordFormat(AudioFormatFactory.getAudioFormat(h.getFileFormat(), h.getEncoding(),
                h.getChannels(), h.getSampleRate(), -1));
    }

    /** The resource's audio format (server option audio_format), or the default one. */
    private AudioHeaders getUploadFormat() {
        return vtDesktopPane.getAudioFormat() != null ? vtDesktopPane.getAudioFormat() : new AudioHeaders(null);
    }

    protected AbstractAudioController createController() {
        return new UploadingController(getAudioManager());
    }

    /** True when a complete recording was uploaded and not used yet. */
    public boolean isUploaded() {
        return uploaded;
    }

    /** True when the last recording was stopped at the maximum length. */
    public boolean isMaxLengthReached() {
        return maxLengthReached;
    }

    /** Cancels the complete upload not used yet (CANCEL_AUDIO), if any. */
    public void cancelUpload() {
        if (uploaded)
            vtDesktopPane.sendCancelAudio();
        uploaded = false;
    }

    /** The uploaded recording was posted or sent: it is no longer cancelled. */
    public void uploadUsed() {
        uploaded = false;
    }

    /** Hook: a recording started and its upload too (START_AUDIO sent). */
    protected void uploadStarted() {
    }

    /**
     * Hook: the recording is over, its upload complete (STOP_AUDIO sent), or
     * cancelled (CANCEL_AUDIO sent) when it was empty.
     */
    protected void uploadEnded(boolean empty) {
    }

    /** Follows the recording and uploads it. */
    protected class UploadingController extends AbstractAudioController {

        public UploadingController(AudioManager audioManager) {
            super(audioManager);
        }

        public void recordStarted() {
            cancelUpload();
            maxLengthReached = false;
            vtDesktopPane.sendStartAudio(getUploadFormat());
            super.recordStarted();
            uploadStarted();
        }

        public void recordProgress(long samples) {
            super.recordProgress(samples);
            AudioHeaders h = vtDesktopPane.getAudioFormat();
            long limit = (long) vtDesktopPane.getMaxLength() * (h != null ? h.getSampleRate() : 8000);
            if (stopAtMaxLength && limit > 0 && samples >= limit && !maxLengthReached) {
                maxLengthReached = true;
                audioManager.stopRecord();
            }
        }

        public void recordedChunk(byte[] chunk) {
            vtDesktopPane.sendAudioChunk(chunk);
        }

        public void recordingStopped(byte[] data) {
            if (data.length == 0) {
                vtDesktopPane.sendCancelAudio();
                uploadEnded(true);
                return;
            }
            vtDesktopPane.sendStopAudio(0);
            uploaded = true;
            uploadEnded(false);
        }
    }
}
