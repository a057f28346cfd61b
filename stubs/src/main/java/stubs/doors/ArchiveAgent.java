/*
 * STAND-IN for the archive player door agent (a Windows program served by
 * the product's server that plays a recorded session from the media and
 * index URLs of its arguments). It speaks the agent's text protocol
 * (ArchiveDoor) without fetching anything: it keeps a play position that
 * runs in real time while playing, reports it with archive_ev_heartbeat
 * every -i milliseconds, ends at the length given by -l (milliseconds), and
 * answers play/pause/stop/seek and the video window commands with their
 * events. Without a -a media argument it reports archive_ev_error.
 */
package stubs.doors;

import java.io.IOException;

public class ArchiveAgent extends TextAgent {

    private final String media;
    private final int interval, length;
    private boolean playing;
    private long position, since;

    ArchiveAgent(String[] argv) {
        media = option(argv, "-a", null);
        interval = Integer.parseInt(option(argv, "-i", "500"));
        length = Integer.parseInt(option(argv, "-l", "0"));
    }

    public static void main(String[] argv) throws IOException {
        new ArchiveAgent(argv).run();
    }

    protected void init() {
        if (media == null) event("archive_ev_error", 1, "no media to play");
        Thread t = new Thread() {
            public void run() {
                while (isRunning()) {
                    TextAgent.sleep(interval);
                    heartbeat();
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    private synchronized long now() {
        return playing ? position + System.currentTimeMillis() - since : position;
    }

    private synchronized void heartbeat() {
        if (!playing) return;
        long t = now();
        if (length > 0 && t >= length) {
            position = length;
            playing = false;
            event("archive_ev_ended");
        } else {
            event("archive_ev_heartbeat", t);
        }
    }

    private void play(long at) {
        position = at;
        since = System.currentTimeMillis();
        playing = true;
        event("archive_ev_playing");
    }

    protected synchronized void command(String cmd, String[] a) {
        if (media == null && cmd.startsWith("archive_play")) {
            event("archive_ev_error", 1, "no media to play");
        } else if (cmd.equals("archive_play")) {
            play(now());
        } else if (cmd.equals("archive_play_at")) {
            play(Long.parseLong(a[0]));
        } else if (cmd.equals("archive_seek_to")) {
            position = Long.parseLong(a[0]);
            since = System.currentTimeMillis();
            event("archive_ev_seeked", position);
        } else if (cmd.equals("archive_pause")) {
            position = now();
            playing = false;
            event("archive_ev_paused");
        } else if (cmd.equals("archive_stop")) {
            position = 0;
            playing = false;
            event("archive_ev_stopped");
        } else if (cmd.equals("archive_open_video")) {
            event("archive_ev_video_opened");
            if (playing) event("archive_ev_video_playing");
        } else if (cmd.equals("archive_close_video")) {
            event("archive_ev_video_closed");
        } else {
            log("accepted " + cmd);
        }
    }
}
