/*
 * Draws a flat progress bar from a BoundedRangeModel, filling the share of the range reached by
 * the model's value with the foreground color and the rest with the background color. It fills
 * across the width or down the height, depending on the orientation. A listener is added to the
 * model when the bar is built, and it repaints the bar through GuiUtils on every model change, so
 * callers move the bar by updating the model.
 */
package com.cyvarel.clients.gui;

import com.hw.client.util.GuiUtils;

import java.awt.Graphics;

import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class HWProgressBar extends JComponent {
	private BoundedRangeModel model;
	
	private int orientation;

	public static final int HORIZONTAL = 0;

	public static final int VERTICAL = 1;

	
	public HWProgressBar() {
		this(null, HORIZONTAL);
	}

	
	public HWProgressBar(final int minimum, final int maximum,
			final int orientation) {
		// The delegated constructor creates a fresh default model, and these bounds are applied to
		// it afterwards.
		this(null, HORIZONTAL);
		model.setMinimum(minimum);
		model.setMaximum(maximum);
		setOrientation(orientation);
	}

	
	/**
	 * A null model is replaced by a new DefaultBoundedRangeModel. The orientation field starts at
	 * 0, which equals HORIZONTAL, so passing HORIZONTAL here returns early from setOrientation.
	 */
	public HWProgressBar(BoundedRangeModel newModel, final int orient) {
		if (newModel == null) {
			newModel = new DefaultBoundedRangeModel();
		}
		model = newModel;
		setOrientation(orient);
		newModel.addChangeListener(new MyListener(this));
	}

	
	  public void paintComponent(final Graphics g) { 
		  if (orientation == HORIZONTAL) { 
			  // Fill width is proportional to the value's position in the range: with minimum 0,
			  // maximum 100, value 25 and a width of 200, w is 200 * 25 / 100 = 50 pixels of
			  // foreground.
			  final int w = getWidth() * (model.getValue() - model.getMinimum()) / (model.getMaximum() - model.getMinimum());
			  g.setColor(getForeground());
			  g.fillRect(0, 0, w, getHeight());
			  g.setColor(getBackground());
			  g.fillRect(w, 0, getWidth() - w, getHeight());
			  } else {
				  // Vertical bars fill from the top edge downward, using the same proportion
				  // applied to the height.
				  final int h = getHeight() * (model.getValue() - model.getMinimum()) / (model.getMaximum() - model.getMinimum());
				  g.setColor(getForeground());
				  g.fillRect(0, 0, getWidth(), h); 
				  g.setColor(getBackground());
				  g.fillRect(0, h, getWidth(), getHeight() - h);
				  } 
	  }

	
	  public int getOrientation() { 
		  return orientation; 
	  } 
	
	
	  /**
	   * Setting the current orientation again does nothing and skips the repaint. Any value other
	   * than the two constants throws.
	   */
	  public void setOrientation(final int orient) { 
		  if (orient == orientation) {
			  return; 
		  }
		  if (orient != HORIZONTAL && orient != VERTICAL) {
			  throw new IllegalArgumentException(
				  "orientation should be HORIZONTAL or VERTICAL"); 
		  }
		  orientation = orient;
		  repaint(); 
	  }

	  
	  public BoundedRangeModel getModel() { 
		  return model; 
	  }
	  
	  private final class MyListener implements ChangeListener {
		  HWProgressBar bar;
		  public MyListener(HWProgressBar bar) {
			  this.bar = bar;
		  }
		  
		public final void stateChanged(final ChangeEvent e) {
			GuiUtils.repaint(bar);
		}
	  }
}
