import com.hw.client.gui.aa.AAButton;

import java.awt.Color;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * An applet to test that stops and starts. 
 */
public class JAppletPanelTest extends JApplet implements ActionListener, Runnable
{
    // Components
    private JPanel pnlMain, pnlInternal;
    private JButton btnHideAndShow, btnShowOnly, btnInternal, btnRunThread, btnKillThread;
    private Container appletPanel;
    private Thread doomedThread;
    
    /**
     * Initialize applet.
     */
    public void init()
    {
    	// Only the content pane is kept here; the panel and buttons are built in start.
    	appletPanel = getContentPane();
    }

    /**
     * Start the applet.
     */
    public void start()
    {        
        // Everything below runs on every start, and each call adds one more panel to the content
        // pane.
        Rectangle applets_bounds = getBounds();

        pnlMain = new JPanel();
        pnlMain.setBackground(Color.blue);
        pnlMain.setBounds(applets_bounds);

        btnRunThread = new AAButton("Run Thread");
        btnRunThread.addActionListener(this);
        pnlMain.add(btnRunThread);

        btnKillThread = new AAButton("Kill Thread");
        btnKillThread.addActionListener(this);
        pnlMain.add(btnKillThread);        
        
        pnlMain.validate();
        pnlMain.setVisible(true);
        
        appletPanel.add(pnlMain);
        appletPanel.validate();
    }

    /*
     * Capture some button pushes
     */
    public void actionPerformed(ActionEvent ev) {
        Object src;
        if ((src= ev.getSource()).equals( btnHideAndShow )) {
            pnlMain.setVisible(false);  
            pnlInternal.setVisible(true);
        }
        else if( src.equals( btnShowOnly ) )
            pnlInternal.setVisible(true);
        else if ( src.equals( btnInternal ) ) {
            pnlMain.setVisible(true);  
            pnlInternal.setVisible(false);            
        } else if (src.equals( btnRunThread )) {
        	// Each press starts a new thread; the field keeps only the latest one.
        	doomedThread = new Thread( this, "DOOMED_THREAD" );
        	doomedThread.start();
        } else if (src.equals( btnKillThread )) {
        	try {        
            	// wait needs this object's monitor, hence the synchronized block; it pauses at
            	// most 1 ms.
            	synchronized( this ) {
            		this.wait( 1 );        		
            	}
        	}
        	catch( InterruptedException ie ) {
        		System.err.println("Interrupted");
        	}
    		finally {
    			// Being in finally, stop runs even if the wait was interrupted; the null check
    			// covers Kill pressed before any Run.
    			if (doomedThread != null)
            		doomedThread.stop();
        	}
        	System.err.println("Stop Called");
        }
        this.repaint();
    }

    /**
     * The thread prints one line and ends.
     */
    public void run() {
        System.err.println("Thread running.");
    }
}
