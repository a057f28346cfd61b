/*
 * Small recording applet built on the AudioManager from AudioManagerFactory. init lays out a text
 * field and Record, Play and Stop buttons and initializes the manager. actionPerformed routes each
 * button press. Record starts recording in a format whose sample rate comes from the text field
 * and keeps the recorded stream. Play feeds that stored stream back in the same format, and Stop
 * halts both playback and recording. The applet's stop closes the manager.
 */
package com.hw.client.jsecuredoor.audioproxy.test;

import com.hw.client.gui.aa.AAButton;
import com.hw.client.util.Log;
import com.cyvarel.clients.audio.AudioManager;
import com.cyvarel.clients.audio.AudioManagerFactory;
import com.cyvarel.media.AudioFormatData;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JTextField;

/**
 * Mini applet that records sound and lets the user playback it.
 */
public class SoundRecorderApplet extends JApplet
        implements ActionListener {
    private AudioManager audiomanager;
    private JButton btnRecord, btnPlay, btnStop;
    /**
     * Holds the number that getAudioFormat parses; it starts as all spaces, so it must be filled
     * in before Record or Play works.
     */
    private JTextField txt;
    /**
     * Null until Record is first pressed; Play passes whatever is stored here, including null.
     */
    private InputStream is;

    public void init() {
        Log.setLevel(this, 2);
        this.txt = new JTextField("           ");
        this.btnRecord = new AAButton("Record");
        this.btnPlay = new AAButton("Play");
        this.btnStop = new AAButton("Stop");
        this.getContentPane().setLayout(new FlowLayout());
        this.getContentPane().add(this.txt);
        this.getContentPane().add(this.btnRecord);
        this.getContentPane().add(this.btnPlay);
        this.getContentPane().add(this.btnStop);
        // The manager is created with this applet, then init is called on it before any button can
        // reach it, because the listeners are added afterwards.
        this.audiomanager = AudioManagerFactory.createAudioManager(this);
        this.audiomanager.init();
        this.btnRecord.addActionListener(this);
        this.btnPlay.addActionListener(this);
        this.btnStop.addActionListener(this);
    }

    /**
     * Applet stop closes the manager.
     */
    public void stop() {
        this.audiomanager.close();
    }

    /**
     * The trimmed text-field value becomes the fourth constructor argument, and the other
     * arguments are fixed. An empty field trims to "", so parseInt throws NumberFormatException.
     */
    private AudioFormatData getAudioFormat() {
        return new AudioFormatData(1, 2, 1, Integer.parseInt(
                                           this.txt.getText().trim()),
                                   -1, 16);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == this.btnPlay) {
            // Playback reads from the stream saved by the last Record press, at the sample rate
            // currently in the text field.
            this.audiomanager.setPlayInputStream(this.is, getAudioFormat());
            this.audiomanager.startPlay(0L);
        } else if (e.getSource() == this.btnRecord) {
            this.audiomanager.startRecord(getAudioFormat());
            this.is = this.audiomanager.getRecordedInputStream();
        } else if (e.getSource() == this.btnStop) {
            // Stop halts playback and recording together, whichever of them is running.
            this.audiomanager.stopPlay();
            this.audiomanager.stopRecord();
        }
    }
}
