package com.cyvarel.clients.gui;

import com.hw.client.util.GuiUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * A panel that paints an image as its background. You can used this
 * class to built bg panel with strech effect on pictures. If the image
 * height is bigger that it's width, you can't resize on width unlike 
 * the default image resizing way. This class doesn't offer you position 
 * settings of your own components. You have to do this by your own.
 *
 */
public class BgPanel extends JPanel {

    private ImageIcon imageIcon;

    /**
     * Construct a panel with the image specified in the parameter.
     * @param iconFileName  The relative bath of your picture.
     */
    public BgPanel(String iconFileName) {
        // The icon must not be null, because the constructor reads its size straight away.
        this(GuiUtils.createImageIcon(iconFileName));
    }
    
    /**
     * Construct a panel with the image and component specified in the parameter.
     * @param iconFileName  The relative bath of your picture.
     * @param component  The component to add in the center.
     */
    public BgPanel(String iconFileName, Component component) {
        this(GuiUtils.createImageIcon(iconFileName));
        setCenter(component);
    }
        
    /**
     * Construct a BgPanel with an ImageIcon Object.
     * @param ii  The image to paint as background.
     */
    public BgPanel(ImageIcon ii) {
        super();
        this.imageIcon = ii;
        
        /* 
         * If the image is high bigger that it's width ,
         * you need to give an appropriate maximum width,
         * else, you will give your image a maximum width anyway.
         */
        if(this.imageIcon.getIconHeight() > this.imageIcon.getIconWidth()) {
            // A taller image fixes the maximum height to the image height and caps the width at
            // 1000. A 200x400 image gives a maximum of 1000x400.
            this.setMaximumSize(new Dimension(1000, this.imageIcon.getIconHeight()));
        } else {
            // A wider or square image fixes the maximum width to the image width and caps the
            // height at 1000. A 400x200 image gives 400x1000.
            this.setMaximumSize(new Dimension(this.imageIcon.getIconWidth(), 1000));
        }
        
        // setCenter relies on this BorderLayout. Replacing the layout can make the CENTER
        // constraint meaningless.
        setLayout(new BorderLayout());
    }
    
    /**
     * Overried the JComponent getPreferredSize to provide appropriate size.
     * Please refer to the constructor documentation.
     * @return appropriate size.
     */
    public Dimension getPreferredSize() {
        // The image's longer side sets that dimension, and the layout decides the other one.
        // Square images take the else branch, so the width comes from the image.
        if(imageIcon.getIconHeight() > imageIcon.getIconWidth()) {
            return new Dimension(super.getPreferredSize().width,
                imageIcon.getIconHeight());
        } else {
            return new Dimension(imageIcon.getIconWidth(),
                super.getPreferredSize().height);
        }
    }
    
    /**
     * Overried the JComponent getMinimumSize to provide appropriate size.
     * Please refer to the constructor documentation.
     * @return appropriate size.
     */
    public Dimension getMinimumSize() {
        if(imageIcon.getIconHeight() > imageIcon.getIconWidth()) {
            return new Dimension(super.getMinimumSize().width,
                imageIcon.getIconHeight());
        } else {
            return new Dimension(imageIcon.getIconWidth(),
                super.getMinimumSize().height);
        }
    }
    
    /**
     * Overried the JComponent paintComponent to resize the image.
     * @param g
     */
    public void paintComponent(Graphics g) { //paint your image
        // The image is stretched to the full panel size, so its aspect ratio is not kept. Passing
        // this as observer repaints the panel as the image loads.
        g.drawImage(imageIcon.getImage(), 0, 0,
            getWidth(), getHeight(), this); 
    }
    
    /**
    * Set a component to the center. You need to use the same layout manager 
    * if you want to use this method in your own class. 
    *
    */
    public void setCenter(Component c) {
        this.add(c, BorderLayout.CENTER);
    }
    
    /**
     * @return Returns the imageIcon.
     */
    public ImageIcon getImageIcon() {
        return imageIcon;
    }

}
