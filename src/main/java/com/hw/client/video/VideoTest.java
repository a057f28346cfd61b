/*
 * Opens a 300 by 300 window filled by a VideoCanvas, which starts its reader thread when
 * constructed; closing the window exits the JVM.
 */
package com.hw.client.video;

import java.awt.BorderLayout;

import javax.swing.JFrame;

public class VideoTest extends JFrame{
	public VideoTest(){
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new VideoCanvas());
	}

	/**
	 * Main method
	 */
	public static void main ( String argv[] ) {
		VideoTest vt = new VideoTest();
		vt.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		vt.setSize(300,300);
		vt.setVisible(true);
	}
}
