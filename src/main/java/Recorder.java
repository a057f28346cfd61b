import com.cyvarel.clients.recorder.RecorderApplet;

/**
 * An example of how to use the RecorderApplet class to
 * create a "recorder" applet.
 */

public class Recorder extends RecorderApplet {
    public Recorder() {
    }

    /**
     * Overrides only to call RecorderApplet's onInit; all setup is inherited.
     */
    public void onInit() {
        super.onInit();
    }

}
