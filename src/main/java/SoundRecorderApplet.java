import com.hw.client.gui.aa.AAButton;
import com.hw.client.util.AbstractApplet;
import com.hw.client.util.ClientVersion;
import com.hw.client.util.Log;
import com.cyvarel.clients.audio.test.SoundRecorder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class SoundRecorderApplet extends AbstractApplet
    implements ActionListener, ClientVersion {

    private SoundRecorder recorder;
    private JButton showButton;

    public void onInit() {
        Log.setLevel(this, 2);
        Log.warn("\n\n****** SoundRecorderApplet" +
            " starting, copyright Example Corp 2005" +
            "\n****** Version: 5.1.1-SNAPSHOT" +
            ", Revision: $Revision: 43803 $" +
            ", build: 20061121-1735");

        showButton = new AAButton("Show recorder");
        showButton.addActionListener(this);

        getContentPane().add(showButton);
    }

    public void onStart() {
        // A new recorder, built with this applet, replaces the previous one on every start.
        recorder = new SoundRecorder(this);
    }

    public void actionPerformed(ActionEvent e) {
        // The show button is the only source registered, so any action event opens the recorder
        // window.
        recorder.show();
    }
}
