package com.cyvarel.clients.gui;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JComponent;

/**
 * This class is aimed to remake the same resizing events 
 * for multiple components. 
*
 */
public class ComponentSizeMatcher extends ComponentAdapter {

    private JComponent master;
    
    /**
     * This is a raw set holding only JComponents, which the resize loop casts. Adding the same
     * slave twice keeps one entry.
     */
    Set slaves = new HashSet(); // a set of slave components

    /**
     * The component to match as the master.
     */
    public ComponentSizeMatcher(JComponent master) {
        super();
        this.master = master;
        
        // any resizing events of the master will be all reproduce on all other slaves
        this.master.addComponentListener(new ComponentAdapter() {
            public final void componentResized(ComponentEvent e) {
                for(Iterator iter = slaves.iterator(); iter.hasNext();) {
                    JComponent c = (JComponent)(iter.next());
                    // Every slave takes the master's current size on each resize. Revalidate then
                    // lays out the slave's own children again.
                    c.setSize(e.getComponent().getSize());
                    c.revalidate();
                }
            }
        });
    }
    
    /**
     * Add a slave to this match null is not good.
     * @param slave
     */
    public void addSlave(JComponent slave) {
        slaves.add(slave);
        // This sizes the new slave at once, so it matches before the master's next resize event.
        slave.setSize(master.getSize());
    }
    
    /**
     * Remove a slave from this match.
     * @param slave
     */
    public void removeSlave(JComponent slave) {
        slaves.remove(slave);
    }
    
    /**
     * Remove all the sleaves from this match. The parameter is ignored.
     */
    public void removeAllSlaves(Component slave) {
        slaves.clear();
    }
}
