/*
 * Exchanges objects with a server at one URL. open builds a queue, a poster given that queue, and
 * a getter given the session id. postObject puts outgoing objects into the queue. Incoming
 * objects, connection and errors are passed to the registered listeners on the Swing event thread.
 * Call open before postObject, setSessionId or switchTo1, because those use the queue, poster and
 * getter that open creates. The listener vector is locked for each add, remove, clear and
 * notification pass.
 */
package com.cyvarel.clients.com;

import com.cyvarel.common.com.BasicObjectFactory;
import com.cyvarel.common.com.ObjectFactory;
import com.cyvarel.tools.Queue;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class HttpObjectChannel {

	private URL url;

	private String sid;

	protected ObjectPoster poster;

	protected ObjectGetter getter;

	private ObjectFactory objectFactory;

	private final Vector listeners;

	private Queue queue;

	/**
	 * sid is URL-encoded only when it is non-null; a null sid stays null and open passes it to the
	 * getter as null.
	 */
	public HttpObjectChannel(URL url, String sid) {
		this.url = url;
		if (sid != null)
			this.sid = URLEncoder.encode(sid);
		listeners = new Vector();
	}

	public String getSessionId() {
		return sid;
	}

	protected void setObjectFactory(ObjectFactory objectfactory) {
		objectFactory = objectfactory;
	}

	protected ObjectFactory getObjectFactory() {
		if (objectFactory == null)
			objectFactory = new BasicObjectFactory();
		return objectFactory;
	}

	public void open() {
		queue = new Queue();
		poster = new HttpObjectPoster(url, queue, this);
		getter = new HttpObjectGetter(url, sid, this);
	}

	final void setSessionId(String s) {
		sid = URLEncoder.encode(s);
		poster.setSessionId(sid);
		fireConnected();
		if (url.toExternalForm().startsWith("http://"))
			new Test1(this, url);
	}

	protected void fireObject(Object obj) {
		// Objects equal to the factory's helo object are dropped, so no listener sees them.
		if (obj.equals(objectFactory.getHelo()))
			return;
		synchronized (listeners) {
			// The loop body is empty. The update clause queues one MyRunnable per listener, so
			// each listener gets the object later on the event thread, in vector order.
			for (Enumeration enumeration = listeners.elements(); enumeration
					.hasMoreElements(); SwingUtilities
					.invokeLater(new MyRunnable(
							(HttpChannelListener) enumeration.nextElement(), obj)))
				;
		}
	}

	private final class MyRunnable implements Runnable {

		HttpChannelListener listener;

		Object object;

		MyRunnable(HttpChannelListener httpchannellistener, Object obj1) {
			listener = httpchannellistener;
			object = obj1;
		}

		public final void run() {
			listener.processObject(object);
		}
	}

	protected void fireError() {
		// Unlike fireObject, the whole loop runs on the event thread and holds the listener lock
		// while each channelError runs.
		SwingUtilities.invokeLater(new Runnable() {

			public final void run() {
				synchronized (listeners) {
					for (Enumeration enumeration = listeners.elements(); enumeration
							.hasMoreElements(); ((HttpChannelListener) enumeration
							.nextElement()).channelError())
						;
				}
			}

		});
	}

	protected void fireConnected() {
		SwingUtilities.invokeLater(new Runnable() {

			public final void run() {
				synchronized (listeners) {
					for (Enumeration enumeration = listeners.elements(); enumeration
							.hasMoreElements(); ((HttpChannelListener) enumeration
							.nextElement()).channelConnected())
						;
				}
			}

		});
	}

	public void addListener(HttpChannelListener listener) {
		synchronized (listeners) {
			listeners.addElement(listener);
		}
	}

	public void removeListener(HttpChannelListener listener) {
		synchronized (listeners) {
			listeners.removeElement(listener);
		}
	}

	public void postObject(Object obj) {
		queue.post(obj);
	}

	public void close() {
		// Listeners are cleared before the getter and poster close. Error or connect notices
		// queued but not yet run then find an empty list.
		synchronized (listeners) {
			listeners.removeAllElements();
		}
		if (getter != null)
			getter.close();
		getter = null;
		if (poster != null)
			poster.close();
		poster = null;
	}

	public void switchTo1() {
		poster.switchTo1();
		getter.switchTo1();
	}
}
