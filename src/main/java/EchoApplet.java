import com.hw.client.gui.aa.AAButton;
import com.hw.client.jsecuredoor.audioproxy.AudioProxy;
import com.hw.client.jsecuredoor.audioproxy.AudioProxyEvent;
import com.hw.client.util.AbstractApplet;
import com.hw.client.util.ClientVersion;
import com.hw.client.util.HWEvent;
import com.hw.client.util.HWListener;
import com.hw.client.util.Log;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JTextField;

/**
 * Echo test client that plays audio events from the proxy straight back through the same proxy.
 */
public class EchoApplet extends AbstractApplet implements HWListener, ActionListener, ClientVersion {

    private AudioProxy audioproxy;

    private JButton btnStart;
    private JButton btnStop;
    private JTextField txt;

    public void onInit() {

        Log.warn("\n\n****** EchoApplet" +
                " starting, copyright Example Corp 2005" +
                "\n****** Version: 5.1.1-SNAPSHOT" +
                ", Revision: $Revision: 43803 $" +
                ", build: 20061121-1735");

        Log.setLevel(this, 2);

        txt = new javax.swing.JTextField("32000");


        btnStart = new AAButton("Start");
        btnStop = new AAButton("Stop");

        getContentPane().setLayout(new FlowLayout());

        getContentPane().add(txt);
        getContentPane().add(btnStart);
        getContentPane().add(btnStop);

        getContentPane().validate();
        String door_repository;
        try {
            // The door_repository parameter may be relative; it is resolved against the code base.
            // If it is malformed, setup stops here, so no proxy is made and the buttons get no
            // listeners.
            door_repository = new URL(this.getCodeBase(), getParameter("door_repository")).toExternalForm();
        }
        catch (MalformedURLException e) {
            Log.error("Wrong door_repository parameter in param applet: " + getParameter("door_repository"));
            return;
        }

        audioproxy = new AudioProxy(door_repository);
        // Registering here routes the proxy's events to processHWEvent.
        audioproxy.addHWListener(this);

        btnStart.addActionListener(this);
        btnStop.addActionListener(this);
    }

    public void onStart() {
        // The proxy is initialised on each start and released in onDestroy.
        audioproxy.init();
    }

    public void onDestroy() {
        audioproxy.destroy();
    }

    public void processHWEvent(HWEvent evt) {
        if (evt instanceof AudioProxyEvent) {
            AudioProxyEvent ape = (AudioProxyEvent) evt;
            // Only events of type 2 are handled; their bytes are passed to play and all other
            // types are ignored.
            if (ape.getType() == 2) {
            	audioproxy.play(ape.getAudioBytes());
				if (Log.isTraceEnabled())
					Log.trace("size=" + ape.getAudioBytes().length + 
						", t=" + System.currentTimeMillis());
            }
        }
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnStart) {
            // The trimmed field text becomes the last argument; non-numeric text throws
            // NumberFormatException and no audio starts.
            audioproxy.startAudio(true, true, (char)0, (char)0, Integer.parseInt(txt.getText().trim()));
        }
        else if (e.getSource() == btnStop) {
            audioproxy.stopAudio();
        }
    }

}
