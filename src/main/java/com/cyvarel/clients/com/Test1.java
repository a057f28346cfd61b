/*
 * Checks once, on a daemon thread that the constructor starts, whether the server can stream
 * objects. It sends cmd=test1 with the channel's session id and calls channel.switchTo1() only
 * when the reply has status 200, is chunked, and its first object equals the factory's helo
 * object. Any other outcome, including an exception or a time-out, only logs and leaves the
 * channel in mode 0.
 */
package com.cyvarel.clients.com;

import com.hw.client.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Tests in the background whether the server can stream objects; if so,
 * switches the channel to its streaming mode.
 */
public class Test1 implements Runnable {

	/** read time-out of the test, in milliseconds */
	public static final int TIMEOUT = 10000;

	private HttpObjectChannel channel;

	private URL url;

	public Test1(HttpObjectChannel channel, URL url) {
		this.channel = channel;
		this.url = url;
		Thread thread = new Thread(this, "Test1");
		// As a daemon, a test still waiting out its 10 s time-outs does not keep the VM running.
		thread.setDaemon(true);
		thread.start();
	}

	public void run() {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url.toExternalForm() + "?sid="
					+ channel.getSessionId() + "&cmd=test1").openConnection();
			con.setUseCaches(false);
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);
			// Both conditions are required: a 200 reply with a fixed length counts as no
			// streaming.
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK
					&& "chunked".equalsIgnoreCase(con.getHeaderField("Transfer-Encoding"))) {
				DataInputStream in = new DataInputStream(new BufferedInputStream(con.getInputStream()));
				Object helo = channel.getObjectFactory().readObject(in);
				if (channel.getObjectFactory().getHelo().equals(helo)) {
					Log.info("Test1: HTTP/1.1 streaming works, switching");
					channel.switchTo1();
					return;
				}
			}
			Log.info("Test1: no HTTP/1.1 streaming, staying in mode 0");
		} catch (Exception e) {
			Log.info("Test1: HTTP/1.1 streaming test failed: " + e);
		} finally {
			if (con != null)
				con.disconnect();
		}
	}
}
