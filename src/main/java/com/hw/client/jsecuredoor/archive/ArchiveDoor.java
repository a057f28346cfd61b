/*
 * Controls the archive player agent by writing newline-terminated text commands to its standard
 * input and turning the tab-separated lines it prints on standard output into events. Each public
 * control method builds one space-separated command string and passes it to sendObject, and
 * writeInDoorStdIn adds the newline. readFromDoorStdOut parses one output line per call, maps its
 * first field to an ArchiveActionEvent, ArchiveVideoEvent, ArchiveHeartBeatEvent,
 * ArchiveErrorEvent or DoorEvent, and fires it. Standard error lines are only logged, and WSP
 * reports change the agent timeout held by the door controller.
 */
package com.hw.client.jsecuredoor.archive;

import com.hw.client.jsecuredoor.AbstractDoor;
import com.hw.client.jsecuredoor.DoorEvent;
import com.hw.client.jsecuredoor.iax.IaxAppletParams;
import com.hw.client.util.HWEvent;
import com.hw.client.util.Log;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Door that drives the archive player agent through its standard streams.
 */
public class ArchiveDoor extends AbstractDoor {
	/**
	 * The value getAgentTimeout reports, and the value restored on the controller when the agent
	 * prints wsp_high_initialized.
	 */
	private final static int AGENT_TIMEOUT = 10000;
	protected IaxAppletParams m_params;

	public ArchiveDoor(IaxAppletParams params) {
		super(params);
		m_params = params;
	}

	public boolean isArchive() {
		return m_params.isArchive();
	}

	public boolean useMsgClient() {
		return m_params.useMsgClient();
	}
	public String getDoorParamValue(String key){
		return m_params.getDoorParamValue(key);
	}
	
	protected Object quitCommand() {
		return "quit";
	}

	protected Object pingCommand() {
		return "ping";
	}

	public int getAgentTimeout() {
		return AGENT_TIMEOUT;
	}

	//set the video , setVideoWindowOpen.
	public void setVideoWindowOpen() {
		Log.trace("ArchiveDoor.setVideoWindowOpen()");
		Log.debug("sending archive_open_video");
		sendObject("archive_open_video");
	}

	/**
	 * Coordinates follow the command as two space-separated integers, so (10, 20) becomes
	 * "archive_open_video 10 20".
	 */
	public void setVideoWindowOpen(int x, int y) {
		Log.trace("ArchiveDoor.setVideoWindowOpen( " + x + ", " + y + " )");
		Log.debug("sending archive_open_video " + x + " " + y);
		sendObject("archive_open_video " + x + " " + y);
	}

	public void setVideoWindowClosed() {
		Log.trace("ArchiveDoor.setVideoWindowClosed()");
		Log.debug("sending archive_close_video");
		sendObject("archive_close_video");
	}

	public void playArchive() {
		Log.debug("sending archive_play");
		sendObject("archive_play");
	}

	/**
	 * Starts playback at the given time, unlike playArchive(), which sends no position.
	 */
	public void playArchive(int time) {
		Log.debug("sending archive_play_at " + time);
		sendObject("archive_play_at " + time);
	}

	public void seekTo(int time) {
		Log.debug("sending archive_seek_to " + time);
		sendObject("archive_seek_to " + time);
	}

	public void stopArchive() {
		Log.debug("sending archive_stop");
		sendObject("archive_stop");
	}

	public void pauseArchive() {
		Log.debug("sending archive_pause");
		sendObject("archive_pause");
	}

	public void clearCaption() {
		Log.debug("sending archive_clear_caption");
		sendObject("archive_clear_caption");
	}

	/**
	 * The name is appended after one space as is, so it may itself contain spaces.
	 */
	public void setCaption(String name) {
		Log.debug("sending archive_caption " + name);
		sendObject("archive_caption " + name);
	}

	protected void readFromDoorStdErr(InputStream is) throws IOException {
		String line = null;

		// Only non-empty error lines are logged, and no event is fired.
		if ((line = readLine(is)).length() > 0)
			Log.debug("ARCHIVE_ERR " + line);
	}

	protected void readFromDoorStdOut(InputStream is) throws IOException {
		String line = null;

		// At end of stream an ArchiveErrorEvent is fired before the EOFException is rethrown, so
		// listeners learn the agent is gone.
		try {
			line = readLine(is);
		} catch (EOFException e) {
			fireHWEvent(new ArchiveErrorEvent(this, 184),
					true);
			throw new EOFException("unable to read from Archive Player");
		}

		// A null line carries no event and is ignored.
		if (line == null)
			return;

		boolean isValid = true;

		if (!line.startsWith("ERROR"))
			line.startsWith("pong");

		StringTokenizer st = null;
		HWEvent evt = null;

		// The first field is the command, and some commands carry an integer second field. For
		// example, "archive_ev_seeked\t42" yields an ARCHIVE_SEEKED event with time 42.
		if ((st = new StringTokenizer(line, "\t")).hasMoreTokens()) {
			try {
				String cmd = null;

				if ((cmd = st.nextToken()).equals("agent_initializing"))
					evt = new DoorEvent(this, DoorEvent.AGENT_INITIALIZING);
				else if (cmd.equals("agent_initialized"))
					evt = new DoorEvent(this, DoorEvent.AGENT_INITIALIZED);
				else if (cmd.equals("agent_terminating"))
					evt = new DoorEvent(this, DoorEvent.AGENT_TERMINATING);

				// This chain is separate from the agent_* checks above, so those commands reach
				// the final else and clear isValid. Their event is still fired, because isValid
				// only controls logging.
				if (cmd.equals("wsp_error_cancelled")) {
					Log.debug("WSP_OUT: User cancelled integrity elevation");
					evt = new DoorEvent(this, DoorEvent.AGENT_WSP_ERROR);
				} else if (cmd.equals("wsp_high_started")) {
					Log.debug("WSP_OUT: high started, disabling timeout");
					// Zero disables the controller's agent timeout until wsp_high_initialized
					// restores it.
					doorController.setAgentTimeout(0);
				} else if (cmd.equals("wsp_high_initialized")) {
					Log.debug("WSP_OUT: high initialized, enabling timeout");
					doorController.setAgentTimeout(ArchiveDoor.AGENT_TIMEOUT);
				} else if (cmd.equals("archive_ev_playing"))
					evt = new ArchiveActionEvent(this,
							ArchiveActionEvent.ARCHIVE_PLAYING);
				else if (cmd.equals("archive_ev_paused"))
					evt = new ArchiveActionEvent(this,
							ArchiveActionEvent.ARCHIVE_PAUSED);
				else if (cmd.equals("archive_ev_stopped"))
					evt = new ArchiveActionEvent(this,
							ArchiveActionEvent.ARCHIVE_STOPPED);
				else if (cmd.equals("archive_ev_ended"))
					evt = new ArchiveActionEvent(this,
							ArchiveActionEvent.ARCHIVE_ENDED);
				else if (cmd.equals("archive_ev_seeked")) {
					int time = Integer.parseInt(st.nextToken());
					evt = new ArchiveActionEvent(this,
							ArchiveActionEvent.ARCHIVE_SEEKED, time);
				} else if (cmd.equals("archive_ev_heartbeat")) {
					// Heartbeats carry the current playback time and are left out of the debug log
					// below.
					int time = Integer.parseInt(st.nextToken());
					evt = new ArchiveHeartBeatEvent(this, time);
				} else if (cmd.equals("archive_ev_stalled"))
					evt = new ArchiveActionEvent(this,
							ArchiveActionEvent.ARCHIVE_STALLED);
				else if (cmd.equals("archive_ev_not_stalled"))
					evt = new ArchiveActionEvent(this,
							ArchiveActionEvent.ARCHIVE_CONTINUE);
				else if (cmd.equals("archive_ev_buffering")) {
					int time = Integer.parseInt(st.nextToken());
					evt = new ArchiveActionEvent(this,
							ArchiveActionEvent.ARCHIVE_BUFFERING, time);
				} else if (cmd.equals("archive_ev_video_opened"))
					evt = new ArchiveVideoEvent(this,
							ArchiveVideoEvent.OPEN);
				else if (cmd.equals("archive_ev_video_closed"))
					evt = new ArchiveVideoEvent(this,
							ArchiveVideoEvent.CLOSE);
				else if (cmd.equals("archive_ev_video_playing"))
					evt = new ArchiveVideoEvent(this,
							ArchiveVideoEvent.PLAYING);
				else if (cmd.equals("archive_ev_video_stopped")) {
					evt = new ArchiveVideoEvent(this,
							ArchiveVideoEvent.STOPPED);
				} else if (cmd.equals("archive_ev_error")) {
					Log.debug("received archive_ev_error");

					try {
						int errorCode = 0;
						String errorMessage = null;

						// A non-numeric code is caught below and produces no event. A missing code
						// field throws NoSuchElementException, which the outer catch turns into an
						// IOException.
						errorCode = Integer.parseInt(st.nextToken());

						if (st.hasMoreTokens()) {
							errorMessage = st.nextToken();
							evt = new ArchiveErrorEvent(this, errorCode,
									errorMessage);
						} else
							evt = new ArchiveErrorEvent(this, errorCode);
					} catch (NumberFormatException e) {
						Log.error("caught exception while trying to handle an agent error");
					}
				}
				else if ( cmd.equals("archive_error") ) {
					Log.debug("received archive_ev_error");

					try {
						int errorCode = 0;
						String errorMessage = null;

						// Same handling as archive_ev_error: the message comes from an optional
						// third field, and a non-numeric code produces no event.
						errorCode = Integer.parseInt(st.nextToken());

						if (st.hasMoreTokens()) {
							errorMessage = st.nextToken();
							evt = new ArchiveErrorEvent(this, errorCode,
									errorMessage);
						} else {
							evt = new ArchiveErrorEvent(this, errorCode);
						}

					} catch (NumberFormatException e) {
						Log.error("caught exception while trying to handle an agent error");
					}
				}
				else
					isValid = false;
			} catch (RuntimeException e) {
				throw new IOException("malformed event, line => " + line);
			}
		}

		// Empty lines and unknown commands are logged only if they start with archive_, and
		// heartbeat lines never are.
		if (((isValid && line.length() > 0) || line.startsWith("archive_"))
				&& (line.startsWith("archive_ev_heartbeat") == false))
			Log.debug("handling event => " + line);

		// Events are fired only for recognised commands; wsp_high_* lines only change the timeout.
		if (evt != null)
			fireHWEvent(evt, true);
	}

	protected void writeInDoorStdIn(OutputStream os, Object o, boolean flush)
			throws IOException {
		Log.trace("ARCHIVE_IN " + o);
		// Each command is one line. String.getBytes() encodes it with the platform default
		// charset, and the caller decides whether to flush.
		os.write(new String(o.toString() + "\n").getBytes());
		if (flush)
			os.flush();
	}

	protected Vector getCustomAgentArguments() {
		Log.debug("attempting to get custom agent arguments");

		// The arguments are added to a new Vector, so the caller can change it without changing
		// the parameters' list.
		Vector v = new Vector();

		v.addAll(m_params.getArchiveClientArgs());

		Log.debug("v.size() => " + v.size());

		return v;
	}

}
