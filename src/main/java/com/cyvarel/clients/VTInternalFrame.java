/*
 * Configures a closable, resizable internal frame that takes no default action on close and starts
 * hidden. Subclasses add buttons to a lazily built, left-aligned button bar by overriding
 * fillButtonBar, and can build transparent panels with newPanel. Showing the frame sizes it
 * against its parent before it becomes visible, and hiding it hands focus back to the parent.
 */
package com.cyvarel.clients;

import com.cyvarel.clients.gui.ModalIFrame;
import com.cyvarel.tools.ClientUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.LayoutManager;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class VTInternalFrame extends ModalIFrame {

    /**
     * Constructs a new internal frame.
     */
    public VTInternalFrame(String title) {
        super();
        setClosable(true);
        setResizable(true);
        setIconifiable(false);
        setMaximizable(false);
        setMinimumSize(new Dimension(100, 100));
        setTitle(title);       
        // Clicking the close box neither hides nor disposes the frame by itself.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setOpaque(false);
        getContentPane().setBackground(VTUI.getBackground1());
        setFrameIcon(null);
        // This call goes through the overriding setVisible(boolean, boolean), so only its hide
        // path runs.
        setVisible(false);
    }
        
    public void setEnabled(boolean b) {
        super.setEnabled(b);
    }
    
    /**
     * Returns the button bar.
     */
    protected JPanel getButtonBar() {
        // The field is assigned before fillButtonBar runs. Calls to addToButtonBar inside that
        // hook then get this same panel instead of building another one.
        if (this.buttonBar == null) {
            this.buttonBar = createButtonBar();
            fillButtonBar();
        }
        return this.buttonBar;
    }

    /**
     * Creates the button bar.
     */
    private JPanel createButtonBar() {
        JPanel pnl = new JPanel();
        pnl.setOpaque(false);
        FlowLayout flowLayout = new FlowLayout();
        flowLayout.setHgap(6);
        flowLayout.setAlignment(FlowLayout.LEFT);
        pnl.setLayout(flowLayout);
        return pnl;
    }

    /**
     * Fills the button bar.
     */
    protected void fillButtonBar() {
    }

    /**
     * Adds a button to the button bar.
     */
    public JButton addToButtonBar(String imagePath, String text,
            String toolTip, String actionCommand) {
        JButton btn = VTUI.createButtonBarButton(imagePath, text, toolTip,
                actionCommand);
        getButtonBar().add(btn);
        return btn;
    }

    /**
     * Constructs and returns an initialized panel.
     */
    protected JPanel newPanel(LayoutManager l) {
        JPanel pnl = new JPanel(l);
        pnl.setOpaque(false);
        return pnl;
    }
    
    public void setVisible(boolean visible) {
    	this.setVisible(visible, true);
    }
    
    public void setVisible(boolean visible, boolean resize) {
        Component parent = getParent();
        if (visible) {
        	if (resize && parent != null) {
	            	//Resize to fit in pane.
	                int w = Math.min(Math.max(
	                			(parent.getWidth() * 3) / 4, getMinimumSize().width),
	                			Math.min(parent.getWidth(), getMaximumSize().width));
	                // Height follows the same rule as width: take three quarters of the parent,
	                // raise it to the minimum, then cap it at the smaller of the parent and the
	                // maximum. For example, with a parent 80 high and a minimum of 100: max(60,
	                // 100) = 100, then min(100, 80) = 80, so the parent limit beats the minimum.
	                int h = Math.min(Math.max(
	                			(parent.getHeight() * 3) / 4, getMinimumSize().height),
	                			Math.min(parent.getHeight(), getMaximumSize().height));
	                setSize(w, h);
        	} else {
        		//Preferred size, limited to the pane if there is one
        		Dimension p = this.getPreferredSize();
        		if (parent != null) {
        			int w = Math.min(p.width, parent.getWidth());
	                int h = Math.min(p.height, parent.getHeight());
	                setSize(w, h);
        		} else {
        			setSize(p);
        		}
        	}
            // Lays out the contents again for the new size before the frame is shown.
            revalidate();
            if (parent != null)
                ClientUtil.center(parent, this);
        }
        // The frame is sized first, so it appears already at its final size.
        super.setVisible(visible);
        // Focus returns to the parent only when the frame is being hidden.
        if (!visible && (parent != null))
            parent.requestFocus();
    }

    private JPanel buttonBar;
}
