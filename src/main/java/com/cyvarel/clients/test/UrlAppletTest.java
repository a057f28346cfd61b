/*
 * Applet that tests reaching a fixed local HTTP address. Each press of its button starts a new
 * worker thread that creates the URL, opens and connects a connection with caching off, and asks
 * for the response code. init must run before start, since start adds the button and text area to
 * the content pane that init stores. Every step is written to the text area and to standard error,
 * prefixed with the name of the thread doing it, so runs from several clicks can be told apart.
 */
package com.cyvarel.clients.test;

import com.hw.client.gui.aa.AAButton;
import com.hw.client.gui.aa.AATextArea;

import java.awt.Container;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JTextArea;

public class UrlAppletTest extends JApplet 
    implements ActionListener, Runnable 
{

  private JButton btnConnection;
  private JTextArea textArea;
  private Container appletPanel;

  /**
   * Numbers the connection threads by name; it is incremented before use, so the first thread is
   * CONNECTION_THREAD[1].
   */
  private int threadCount;

  public void init()
  {
    appletPanel = getContentPane();
    threadCount = 0;
  }

  public void start()
  {
    btnConnection = new AAButton("Connect");
    btnConnection.addActionListener(this);
    appletPanel.setLayout(new GridBagLayout()); 
		
    appletPanel.add(btnConnection);
    textArea = new AATextArea("Applet starting...\n", 20, 40);
    appletPanel.add(textArea);
  }

  // An event has happened on a component added to the applet,
  //   start up a thread to connect to the url
  public void actionPerformed(ActionEvent e)
  {
    System.err.println("actionEvent:"+e);
    // The network work runs on a new thread so the event-handling thread is not held up by the
    // network calls.
    startConnectionThread();
  }

  private void startConnectionThread()
  {
    Thread connection_thread =
      new Thread(this, "CONNECTION_THREAD["+(++threadCount)+"]");
    append("starting thread:"+connection_thread.getName());
    connection_thread.start();
  }

  // Connect to URL
  public void run()
  {
    append("Creating URL");
    URL my_url = null;
    try
      {
	my_url = new URL("http://localhost:8080/cyvarel/com");
      }
    catch (java.net.MalformedURLException e)
      {
	System.err.println("Exception caught while .... : "+e);
	e.printStackTrace();
	// A failure before a connection exists returns here, ending this thread's run without an "ok"
	// line.
	return;
      }
    append("Openning Connection");
    // Create connection
    URLConnection my_connection = null;
    try
      {
	my_connection = my_url.openConnection();
      }
    catch (java.io.IOException e)
      {
	System.err.println("Exception caught while .... : "+e);
	e.printStackTrace();
	return;
      }

    append("set uses cache");
    my_connection.setUseCaches(false);

    append("connecting...");
    try
      {
	// A failure here is only printed, and the run still goes on to the response-code step.
	my_connection.connect();
      }
    catch (java.io.IOException e)
      {
	System.err.println("Exception caught while .... : "+e);
	e.printStackTrace();
      }

    /**
     * check response code
     */
    int sc = 0;
    append("getResponseCode");
    // The response code is read only for HTTP connections; otherwise sc stays 0.
    if (my_connection instanceof HttpURLConnection) {
      try{
	sc = ((HttpURLConnection)my_connection).getResponseCode();
      }
      catch (java.io.IOException e)
	{
	  System.err.println("Exception caught while .... : "+e);
	  e.printStackTrace();
	}
    }
      
    // Reached whether or not connect or getResponseCode failed.
    append("ok");
  }

  private void append(String msg)
  {
    // The thread-name prefix shows which click produced the line.
    String line =
      Thread.currentThread().getName()+": "+msg+"\n";
    textArea.append(line);
    System.err.println(line);
  }
  
}
