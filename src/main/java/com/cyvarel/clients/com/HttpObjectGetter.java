/*
 * Receives the server's objects over HTTP on a background thread that the constructor starts. The
 * thread first sends cmd=open and takes the String it reads back as the session id, which it
 * passes to the channel. It then GETs again and again with the current mode and hands each object
 * read to channel.fireObject until the response ends. Three failed requests in a row report a
 * channel error and end the thread. close() may be called from another thread: it sets the closed
 * flag and disconnects the pending connection, which ends a blocked read.
 */
package com.cyvarel.clients.com;

import com.hw.client.util.Log;
import com.cyvarel.common.com.ObjectFactory;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Gets the objects the server sends on the channel, keeping one GET pending
 * at a time; in mode 1 ({@link #switchTo1()}) the server streams them.
 */
public class HttpObjectGetter implements ObjectGetter, Runnable {

	/** number of failed requests in a row before reporting a channel error */
	public static final int MAX_ATTEMPTS = 3;

	private URL url;

	private String sid;

	private HttpObjectChannel channel;

	private int mode = 0;

	private boolean closed = false;

	private HttpURLConnection connection;

	private Thread thread;

	public HttpObjectGetter(URL url, String sid, HttpObjectChannel channel) {
		this.url = url;
		// Requests carry the session id "0" until cmd=open returns the real one.
		this.sid = sid != null ? sid : "0";
		this.channel = channel;
		thread = new Thread(this, "HttpObjectGetter");
		thread.start();
	}

	public void run() {
		ObjectFactory factory = channel.getObjectFactory();
		int failures = 0;
		boolean opened = false;
		while (!isClosed()) {
			try {
				if (!opened) {
					DataInputStream in = get("cmd=open");
					Object s = factory.readObject(in);
					disconnect();
					if (!(s instanceof String))
						throw new IOException("no session id: " + s);
					sid = (String) s;
					opened = true;
					channel.setSessionId(sid);
				} else {
					DataInputStream in = get("mode=" + mode);
					try {
						while (!isClosed())
							channel.fireObject(factory.readObject(in));
					} catch (EOFException e) {
						// end of this response: ask again
					}
					disconnect();
				}
				// Any request that completes clears the count, so only failures in a row lead to
				// the error.
				failures = 0;
			} catch (IOException e) {
				disconnect();
				if (isClosed())
					break;
				// The pause grows with the count: 500 ms after the first failure and 1000 ms after
				// the second; the third reports the error instead.
				if (++failures >= MAX_ATTEMPTS) {
					Log.error("HttpObjectGetter: cannot get from " + url, e);
					channel.fireError();
					break;
				}
				Log.warn("HttpObjectGetter: get failed, retrying: " + e);
				try {
					Thread.sleep(500L * failures);
				} catch (InterruptedException ie) {
					break;
				}
			}
		}
	}

	private DataInputStream get(String query) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url.toExternalForm()
				+ "?sid=" + sid + "&" + query).openConnection();
		con.setUseCaches(false);
		// The closed flag is checked and the connection stored under one lock. So close() either
		// sees this connection and disconnects it, or this request fails here.
		synchronized (this) {
			if (closed)
				throw new IOException("closed");
			connection = con;
		}
		int code = con.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK)
			throw new IOException("HTTP " + code + " from " + url);
		return new DataInputStream(new BufferedInputStream(con.getInputStream()));
	}

	private synchronized void disconnect() {
		if (connection != null)
			connection.disconnect();
		connection = null;
	}

	private synchronized boolean isClosed() {
		return closed;
	}

	public void close() {
		synchronized (this) {
			closed = true;
		}
		disconnect();
	}

	/** From the next request on, the server streams the objects in one response. */
	public synchronized void switchTo1() {
		mode = 1;
	}
}
