/*
 * Opens a 500 by 500 AWT frame that listens to its own key events and prints the key character,
 * key code, action-key flag and modifiers to standard error for every typed, pressed and released
 * event.
 */
package com.cyvarel.clients.test;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class KeyTest extends Frame implements KeyListener
{
	public KeyTest()
	{
		super();
		// The listener is registered before the frame is shown, so the first key events are
		// already caught.
		this.addKeyListener(this);
		setTitle("Key test");
		setSize(500, 500);
		setVisible(true);
	}
	
	public void keyTyped(KeyEvent e)
	{
		print("keyTyped", e);		
	}
	
	public void keyPressed(KeyEvent e)
	{
		print("keyPressed", e);		
	}
	
	public void keyReleased(KeyEvent e)
	{
		print("keyReleased", e);		
	}
	
	public void print(String type, KeyEvent e)
	{
		System.err.println(type
			+"\nkey char="+e.getKeyChar()
			+"\nkey code="+e.getKeyCode()
			+"\nisActionKey="+e.isActionKey()
			+"\ngetModifiers="+e.getModifiers()
			+"\n"
			);		
	}
	
	public final static void main(String argv[])
	{
		new KeyTest();
	}
}
