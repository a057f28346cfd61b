/*
 * Shows an AudioComponent inside a small Swing frame for manual testing. The constructor builds
 * the audio manager from the location in system property audiocomponenttest.doors, falling back to
 * a built-in one, and loads the English strings bundle.
 */
package com.cyvarel.clients.test;

import com.cyvarel.clients.AudioComponent;
import com.cyvarel.clients.audio.AudioManagerFactory;

import java.awt.BorderLayout;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JFrame;

/**
 * AudioComponent test
 */
public class AudioComponentTest extends AudioComponent
{
	public AudioComponentTest()
	{
		super(1, AudioManagerFactory.createAudioManager(System.getProperty("audiocomponenttest.doors", "http://demo2.example/demo/doors/")), ResourceBundle.getBundle("strings", new Locale("en")));
	}

	public final static void main(String argv[])
	{
		JFrame f = new JFrame();
		f.setSize(200, 48);
		f.getContentPane().setLayout(new BorderLayout());
		f.add(new AudioComponentTest(), BorderLayout.CENTER);
		f.setVisible(true);
	}
}
