import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class TestApplet extends Applet implements KeyListener {

    TextField text;
    TextArea  area;

    public void init() {
        setBackground(Color.white);

        // One row and two columns, filled in add order: the field on the left and the area on the
        // right; the name strings are ignored.
        setLayout(new GridLayout(1, 2));

        text = new TextField("TextField", 5);
        text.setEditable(true);
        add("text", text);

        area = new TextArea("TextArea", 15, 50);
        area.setEditable(true);
        // Only the area has the listener, so typing in the field logs nothing.
        area.addKeyListener(this);

        add("area", area);
        setVisible(true);
        validate();
        repaint();
        // Asks for focus on the applet itself, not on either text component.
        requestFocus();
    }

    public void paint(Graphics g) {
        g.setColor(Color.black);
        // Fills a fixed 500x600 area from the top-left corner, whatever the applet's actual size.
        g.fillRect(0, 0, 500, 600);
        g.setColor(Color.white);

    }

    /**
     * For key-typed events the key code is always VK_UNDEFINED and the location unknown; only
     * getKeyChar carries data.
     */
    public void keyTyped(KeyEvent event) {
        System.out.println("TestApplet.keyTyped");
        System.out.println("TestApplet.keyTyped: event.getKeyChar: " + event.getKeyChar());
        System.out.println("TestApplet.keyTyped: event.getKeyCode: " + event.getKeyCode());
        System.out.println("TestApplet.keyTyped: event.getKeyLocation: " + event.getKeyLocation());
    }

    public void keyPressed(KeyEvent event) {
        System.out.println("TestApplet.keyPressed");
        System.out.println("TestApplet.keyPressed: event.getKeyChar: " + event.getKeyChar());
        System.out.println("TestApplet.keyPressed: event.getKeyCode: " + event.getKeyCode());
        System.out.println("TestApplet.keyPressed: event.getKeyLocation: " + event.getKeyLocation());
    }

    public void keyReleased(KeyEvent event) {
        System.out.println("TestApplet.keyReleased");
        System.out.println("TestApplet.keyReleased: event.getKeyChar: " + event.getKeyChar());
        System.out.println("TestApplet.keyReleased: event.getKeyCode: " + event.getKeyCode());
        System.out.println("TestApplet.keyReleased: event.getKeyLocation: " + event.getKeyLocation());
    }

}
