package com.cyvarel.clients.gui;

import com.hw.client.util.GuiUtils;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Vertical Meter like the volume.
 */
public class HWMeter extends JPanel {

	/** Orientation (Default). */
	public final static int HORIZONTAL = 0;

	/** Orientation Vertical. */
	public final static int VERTICAL = 1;

	/**
	 * Only HORIZONTAL draws the value as is; any other value flips it through orient().
	 */
	private int orientation = HORIZONTAL;

	private Image im1;

	private Image im2;

	private int w;

	private int h;

	private BoundedRangeModel model;

	private MyListener myListener;

	/**
	 * Repaints the meter whenever the model changes, so that setValue on the model alone updates
	 * the display.
	 */
	private final class MyListener implements ChangeListener {
		private HWMeter meter;
		public MyListener(HWMeter meter) {
			this.meter = meter;
		}
		
		public final void stateChanged(final ChangeEvent changeEvent) {
			GuiUtils.repaint(meter);
		}
	}

	
	/**
	 * Construction.
	 * @param file1 bottom image
	 * @param file2 top image
	 */
	public HWMeter(final String file1, final String file2) {
		// The default range is 0 to 100.
		this(file1, file2, 0, 100);

	}

	
	/**
	 * constrruction.
	 * @param file1 bottom image
	 * @param file2 to image
	 * @param minimum minimum
	 * @param maximum maximum
	 */
	public HWMeter(final String file1, final String file2, final int minimum,
			final int maximum) {
		final BoundedRangeModel model = new DefaultBoundedRangeModel();
		model.setMinimum(minimum);
		model.setMaximum(maximum);
		init(file1, file2, model);
	}

	
	/**
	 * construction.
	 * @param file1 bottom image
	 * @param file2 top image
	 * @param model model
	 */
	public HWMeter(final String file1, final String file2,
			final BoundedRangeModel model) {
		init(file1, file2, model);
	}

	
	private void init(final String file1, final String file2,
			final BoundedRangeModel model) {
		// The listener must exist before setModel registers it.
		myListener = new MyListener(this);
		setModel(model);
		setOpaque(false);
		final ImageIcon ii = GuiUtils.createImageIcon(file1);
		// Both images are drawn at the first image's size, and the component is fixed to that
		// size.
		w = ii.getIconWidth();
		h = ii.getIconHeight();
		im1 = ii.getImage();
		im2 = GuiUtils.createImageIcon(file2).getImage();
		GuiUtils.setAllSizes(this, new Dimension(w, h));
	}

	
	/**
	 * Set the model.
	 * @param model model
	 */
	public void setModel(BoundedRangeModel model) {
		if (model == null) {
			model = new DefaultBoundedRangeModel();
		}
		// Passing the same model again does nothing, so the listener is never registered twice. A
		// new model takes the listener over from the old one, so only the current model triggers
		// repaints.
		if (this.model != model) {
			if (this.model != null) {
				this.model.removeChangeListener(myListener);
			}
			this.model = model;
			model.addChangeListener(myListener);
		}
	}

	
	/**
	 * Return the current model.
	 * @return model
	 */
	public BoundedRangeModel getModel() {
		return model;
	}

	
	/**
	 * Set the current value.
	 * @param v value
	 */
	public void setValue(final int v) {
		getModel().setValue(v);
	}

	
	/** Redefinition. {@inheritDoc}.
	 */
	public void paintComponent(final Graphics g) {
		// Example: h = 50, range 0..100, value 30 gives hh = 15. im2 is drawn whole, then the top
		// 15 rows of im1 are drawn over it.
		final int o = orient(model.getValue());
		final int hh = h * (o - model.getMinimum())
				/ (model.getMaximum() - model.getMinimum());
		g.drawImage(im2, 0, 0, w, h, 0, 0, w, h, this);
		g.drawImage(im1, 0, 0, w, hh, 0, 0, w, hh, this);
	}

	
	/**
	 * Orient value with current orientation.
	 * @param v value
	 * @return new value
	 */
	public int orient(final int v) {
		// Vertical mirrors the value inside the range: with range 0..100, 30 becomes 70.
		if (orientation == HORIZONTAL) {
			return v;
		} else {
			return model.getMinimum() + model.getMaximum() - v;
		}
	}

	
	/**
	 * Return the current orientation.
	 * @return orientation
	 */
	public int getOrientation() {
		return orientation;
	}

	
	/**
	 * Set the orientation.
	 * @param orientation new orientation
	 */
	public void setOrientation(final int orientation) {
		this.orientation = orientation;
	}

	/**
	 * Main Method.
	 * @param argv arguments
	 */
	public static void main(final String[] argv) {
		final HWMeter hwm = new HWMeter("/images/recorder/power_0.png",
				"/images/recorder/power_5.png");
		// The frame uses no layout manager, so bounds are set by hand.
		hwm.setBounds(0, 0, hwm.w, hwm.h);
		final SpeakerButton sb = new SpeakerButton(new DefaultBoundedRangeModel(
				0, 1, 0, 100));
		sb.setBounds(50, 50, 50, 50);
		final JFrame jf = new JFrame("test");
		jf.setSize(100, 100);
		jf.getContentPane().setLayout(null);
		jf.getContentPane().add(hwm);
		jf.getContentPane().add(sb);
		jf.setVisible(true);

		new Thread() {
			public final void run() {
				int v = 0;
				for (int i = 0; i < 500; i++) {
					try {
						sleep(500);
					} catch (InterruptedException e1) {
						// don't care
					}
					// This cycles 10, 20 ... 190, 0. DefaultBoundedRangeModel clamps values above
					// 100, so the meter stays full for half of each cycle.
					hwm.setValue((v += 10) % 200);
				}
			}
		}.start();

	}

}
