/*
 * Takes a full-screen screenshot with Robot on each CaptureImage call, scales it to 640x512 and
 * keeps it for getImage.
 */
package com.cyvarel.tools.screensharing;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;

public class Capture {
    
    private Rectangle rect;
    private Image screenShot;
    
    public Capture() 
    {
        // The screen size is read once here, so later resolution changes do not alter the captured
        // area.
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        this.rect = new Rectangle(0,0,dim.width,dim.height);
    }

    public Image CaptureImage() {
        try
        {
        this.screenShot = new Robot().createScreenCapture(this.rect);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        this.screenShot = this.screenShot.getScaledInstance(640,512,Image.SCALE_DEFAULT);
        return this.screenShot;
    }

    public Image getImage() {
        return this.screenShot;
    }
}
