package com.cyvarel.clients.com;

import com.hw.client.util.Log;
import com.cyvarel.tools.Queue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

/**
 * Posts the objects of the channel queue to the server. The seq parameter
 * counts the objects already acknowledged, so that the server ignores a
 * batch it already has when the batch is sent again after an error.
 */
public class HttpObjectPoster implements ObjectPoster, Runnable {

	/** number of attempts for one batch before reporting a channel error */
	public static final int MAX_ATTEMPTS = 3;

	private URL url;

	private Queue queue;

	private HttpObjectChannel channel;

	private String sid;

	private long seq = 0;

	private boolean closed = false;

	private Thread thread;

	public HttpObjectPoster(URL url, Queue queue, HttpObjectChannel channel) {
		this.url = url;
		this.queue = queue;
		this.channel = channel;
		thread = new Thread(this, "HttpObjectPoster");
		thread.start();
	}

	public synchronized void setSessionId(String s) {
		sid = s;
		notifyAll();
	}

	private synchronized String waitForSessionId() throws InterruptedException {
		while (sid == null && !closed)
			wait();
		return sid;
	}

	public void run() {
		try {
			if (waitForSessionId() == null)
				return;
			queue.mark();
			Vector objects;
			while ((objects = queue.getAvailableObjects()) != null) {
				if (objects.size() == 0)
					continue;
				int attempt = 0;
				while (true) {
					try {
						post(objects);
						seq += objects.size();
						queue.mark();
						break;
					} catch (IOException e) {
						if (++attempt >= MAX_ATTEMPTS) {
							Log.error("HttpObjectPoster: cannot post to " + url, e);
							channel.fireError();
							return;
						}
						Log.warn("HttpObjectPoster: post failed, retrying: " + e);
						Thread.sleep(500L * attempt);
					}
				}
			}
		} catch (InterruptedException e) {
			Log.debug("HttpObjectPoster interrupted");
		}
	}

	private void post(Vector objects) throws IOException {
		byte[] body = channel.getObjectFactory().objects2bytes(objects);
		HttpURLConnection con = (HttpURLConnection) new URL(url.toExternalForm()
				+ "?sid=" + sid + "&seq=" + seq).openConnection();
		con.setDoOutput(true);
		con.setUseCaches(false);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "application/octet-stream");
		con.setFixedLengthStreamingMode(body.length);
		OutputStream out = con.getOutputStream();
		out.write(body);
		out.close();
		int code = con.getResponseCode();
		InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream();
		if (in != null) {
			while (in.read() != -1)
				;
			in.close();
		}
		if (code != HttpURLConnection.HTTP_OK)
			throw new IOException("HTTP " + code + " from " + url);
	}

	/** Stops once the objects already queued are posted. */
	public synchronized void close() {
		closed = true;
		notifyAll();
		queue.done();
	}

	/** Posts already go through persistent HTTP/1.1 connections: nothing to switch. */
	public void switchTo1() {
		Log.debug("HttpObjectPoster.switchTo1");
	}
}
