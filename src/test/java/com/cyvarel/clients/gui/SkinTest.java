package com.cyvarel.clients.gui;

import static org.junit.Assert.assertEquals;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JApplet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.AppletHost;
import stubs.vt.VTServer;

/**
 * The skin system: a skin zip served over HTTP is loaded, a panel lays out its
 * zones and fires the action of the button clicked.
 */
public class SkinTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Zones are relative to the parent container: ok at 10,5 inside bar at 0,20 is at 10,25.
     */
    private static final String DESC = "main.type=container\nmain.zone=0,0,200,100\n"
        + "main.components=bar, hidden\n"
        + "main.bar.type=container\nmain.bar.zone=0,20,200,40\nmain.bar.components=ok, title\n"
        + "main.bar.ok.type=button\nmain.bar.ok.zone=10,5,80,30\nmain.bar.ok.text=I18N:ok\n"
        + "main.bar.title.type=text\nmain.bar.title.zone=100,5,90,30\nmain.bar.title.text=PARAM:title:none\n"
        + "main.hidden.type=container\nmain.hidden.visible=false\nmain.hidden.zone=0,60,200,40\n"
        + "main.hidden.components=go\nmain.hidden.go.type=button\nmain.hidden.go.zone=10,5,80,30\n";

    private static MouseEvent click(SkinablePanel p, int x, int y) {
        return new MouseEvent(p, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, x, y, 1, false);
    }

    @Test
    public void skinLoadsAndPanelFiresButtonAction() throws Exception {
        File root = tmp.newFolder("root");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "skin.zip")));
        zip.putNextEntry(new ZipEntry("desc.properties"));
        // ISO-8859-1 is the encoding java.util.Properties reads by default.
        zip.write(DESC.getBytes("ISO-8859-1"));
        zip.putNextEntry(new ZipEntry("locales_en.txt"));
        // Only an English locale is shipped while the skin asks for "fr", so "Okay" shows the
        // fallback to it.
        zip.write("ok=Okay\n".getBytes("ISO-8859-1"));
        zip.close();
        Properties settings = new Properties();
        settings.setProperty("port", "0");
        settings.setProperty("root", root.getPath());
        VTServer server = new VTServer(settings);
        server.start();
        try {
            JApplet applet = new JApplet();
            // Feeds PARAM:title; the default "none" is not used because the parameter is set.
            new AppletHost(applet, new String[] {"title=<b>Hello</b>"});
            Skin skin = new Skin(applet, "fr");
            skin.load(new URL("http://localhost:" + server.getPort() + "/cyvarel/skin.zip"));
            assertEquals("Okay", skin.getDescProperty("main.bar.ok.text"));
            assertEquals("<b>Hello</b>", skin.getDescProperty("main.bar.title.text"));

            final Vector actions = new Vector();
            SkinablePanel panel = new SkinablePanel(skin, "main", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    actions.addElement(e.getActionCommand());
                }
            });
            assertEquals(new Rectangle(10, 25, 80, 30), panel.getBounds("main.bar.ok"));
            SkinableButton ok = new SkinableButton(panel, "main.bar.ok");
            assertEquals(new Rectangle(10, 25, 80, 30), ok.getBounds());
            assertEquals("Okay", ok.getText());
            panel.paintComponent(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB).getGraphics());

            // 20,70 lies in go's zone inside the invisible container, so this click must fire
            // nothing.
            panel.mouseReleased(click(panel, 20, 70)); // on "go", inside the hidden container
            // Keeps the two releases apart in time.
            Thread.sleep(450);
            panel.mouseReleased(click(panel, 20, 30)); // on "ok"
            // The command is the full path of the button, and the hidden one added nothing.
            assertEquals("[main.bar.ok]", actions.toString());
        } finally {
            server.stop();
        }
    }
}
