import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * An applet to test that stops and starts. 
 */
public class AppletPanelTest extends Applet implements ActionListener
{
    // Components
    private Panel pnlMain, pnlInternal;
    private Button btnHideAndShow, btnShowOnly, btnInternal;
    private Container appletPanel;
    
    /**
     * Initialize applet.
     */
    public void init()
    {
    	// Null layout, so each child keeps the bounds set by hand below; a layout manager would
    	// resize and move them.
    	setLayout(null);
        appletPanel = this;
        
        Rectangle applets_bounds = getBounds();

        pnlMain = new Panel();
        pnlMain.setBackground(Color.blue);
        // The blue panel is given the applet's own bounds as read at init time.
        pnlMain.setBounds(applets_bounds);

        btnHideAndShow = new Button("Hide And Show");
        btnHideAndShow.addActionListener(this);
        pnlMain.add(btnHideAndShow);

        btnShowOnly = new Button("Show Only");
        btnShowOnly.addActionListener(this);
        pnlMain.add(btnShowOnly);
        
        pnlMain.validate();
        pnlMain.setVisible(true);
        
        pnlInternal = new Panel();
        pnlInternal.setBackground(Color.red);
        // The red panel is centred at half the applet's width and height. For a 400x300 applet its
        // bounds are (100, 75, 200, 150).
        pnlInternal.setBounds((int)applets_bounds.getWidth()/4, (int)applets_bounds.getHeight()/4, (int)applets_bounds.getWidth()/2, (int)applets_bounds.getHeight()/2);

        btnInternal = new Button("Hide Me");
        btnInternal.addActionListener(this);
        pnlInternal.add(btnInternal);

        pnlInternal.validate();
        pnlInternal.setVisible(true);

        // Add order sets the stacking: AWT draws the child at index 0 on top, so the red panel,
        // added first, sits over the blue one.
        appletPanel.add(pnlInternal);
        appletPanel.add(pnlMain);        
        
        displayComponents();
        
        this.validate();
        System.err.println("Applet initialized");
    }

    /**
     * Start the applet.
     */
    public void start()
    {
        this.repaint();
        System.err.println("Applet started");
    }

    /**
     * Stop the applet.
     */
    public void stop()
    {
        super.stop();
        System.err.println("Applet Stopped");
    }

    /**
     * Destroy the applet.
     */
    public void destroy()
    {
        super.destroy();
        System.err.println("Applet destroyed");
    }
    
    /**
     * Prints the applet's direct children to stderr in index order, to show what the container
     * holds after each change.
     */
    private void displayComponents() {
        Component[] component_list = this.getComponents();
        System.err.println("##################");        
        System.err.println("There are "+component_list.length+" components.");        
        for(int i=0;i<component_list.length;i++) System.err.println("Component["+i+"]="+component_list[i]);
        System.err.println("##################");        
    }

    /*
     * Capture some button pushes
     */
    public void actionPerformed(ActionEvent ev) {
        Object src;
        // Hide And Show leaves only the red panel visible, Show Only just re-shows the red panel,
        // and Hide Me swaps back to the blue one.
        if ((src= ev.getSource()).equals( btnHideAndShow )) {
            pnlMain.setVisible(false);  
            pnlInternal.setVisible(true);
        }
        else if( src.equals( btnShowOnly ) )
            pnlInternal.setVisible(true);
        else if ( src.equals( btnInternal ) ) {
            pnlMain.setVisible(true);  
            pnlInternal.setVisible(false);            
        }
        displayComponents();
        this.repaint();
    }

    public void paint(Graphics g) {
        System.err.println("---- Paint called with graphics:"+g);
        super.paint(g);        
    }
}
