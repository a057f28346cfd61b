import com.hw.client.gui.aa.AATextArea;
import com.hw.client.gui.aa.AATextField;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JApplet;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Swing version of TestApplet: key events typed into the text area are logged to stdout.
 */
public class JTestApplet extends JApplet implements KeyListener {

    JTextField text;
    JTextArea  area;

    public void init() {
        setBackground(Color.white);

        // One row and two columns, filled in add order: the field on the left and the area on the
        // right.
        getContentPane().setLayout(new GridLayout(1, 2));

        text = new AATextField("JTextField", 5);
        text.setEditable(true);
        // GridLayout ignores the name string; only the add order decides the cell.
        getContentPane().add("text", text);

        area = new AATextArea("JTextArea", 15, 50);
        area.setEditable(true);
        // Only the area has the listener, so typing in the field logs nothing.
        area.addKeyListener(this);

        getContentPane().add("area", area);
        setVisible(true);

        validate();
        repaint();
    }


    /**
     * For key-typed events the key code is always VK_UNDEFINED and the location unknown; only
     * getKeyChar carries data.
     */
    public void keyTyped(KeyEvent event) {
        System.out.println("JTestApplet.keyTyped: ");
        System.out.println("JTestApplet.keyTyped: event.getKeyChar: " + event.getKeyChar());
        System.out.println("JTestApplet.keyTyped: event.getKeyCode: " + event.getKeyCode());
        System.out.println("JTestApplet.keyTyped: event.getKeyLocation: " + event.getKeyLocation());
    }

    public void keyPressed(KeyEvent event) {
        System.out.println("JTestApplet.keyPressed");
        System.out.println("JTestApplet.keyPressed: event.getKeyChar: " + event.getKeyChar());
        System.out.println("JTestApplet.keyPressed: event.getKeyCode: " + event.getKeyCode());
        System.out.println("JTestApplet.keyPressed: event.getKeyLocation: " + event.getKeyLocation());
    }

    public void keyReleased(KeyEvent event) {
        System.out.println("JTestApplet.keyReleased");
        System.out.println("JTestApplet.keyReleased: event.getKeyChar: " + event.getKeyChar());
        System.out.println("JTestApplet.keyReleased: event.getKeyCode: " + event.getKeyCode());
        System.out.println("JTestApplet.keyReleased: event.getKeyLocation: " + event.getKeyLocation());
    }

}
