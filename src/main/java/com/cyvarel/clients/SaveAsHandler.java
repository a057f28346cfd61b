package com.cyvarel.clients;

import com.hw.client.util.Log;
import com.cyvarel.media.AudioFormat;
import com.cyvarel.media.packing.wav.PcmWavFileHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JFileChooser;

/**
 * Saves the audio of an {@link AudioComponent} to a file the user chooses:
 * the WAV file as it was loaded, or the recorded PCM samples with a WAV header.
 */
public class SaveAsHandler {

    private VTDesktopPane vtDesktopPane;

    private AudioComponent audioComponent;

    public SaveAsHandler(VTDesktopPane vtDesktopPane, AudioComponent audioComponent) {
        this.vtDesktopPane = vtDesktopPane;
        this.audioComponent = audioComponent;
    }

    /** Asks the user for a file, then saves (action ACTION_SAVE_AS). */
    public void saveAs() {
        JFileChooser chooser = new JFileChooser();
        chooser.setSelectedFile(new File("audio.wav"));
        if (chooser.showSaveDialog(vtDesktopPane) != JFileChooser.APPROVE_OPTION)
            return;
        try {
            save(chooser.getSelectedFile());
        } catch (IOException e) {
            Log.error("SaveAsHandler: cannot save", e);
            vtDesktopPane.setText(vtDesktopPane.getString("save_as_failed") + " " + e.getMessage());
        }
    }

    /** Writes the audio of the component to the file as WAV. */
    public void save(File file) throws IOException {
        byte[] wav = audioComponent.getAudioFile();
        byte[] data = audioComponent.getAudioData();
        if (wav == null && data == null)
            throw new IOException("no audio");
        OutputStream out = new FileOutputStream(file);
        try {
            if (wav != null) {
                out.write(wav);
            } else {
                AudioFormat f = audioComponent.getAudioFormat();
                new PcmWavFileHeader(data.length, f.getSampleSize(), f.getSampleRate(),
                        f.getChannels()).writeChunk(out);
                out.write(data);
            }
        } finally {
            out.close();
        }
        Log.info("SaveAsHandler: audio saved to " + file);
    }
}
