/*
 * Lays out and draws text with simple tags inside a rectangle of a component, wrapping at word
 * boundaries. setText parses the text into words, each a list of text pieces and tag tables. Only
 * b and /b tags take effect, switching between a plain and a bold variant of one font. height and
 * draw walk the same word list with the same wrapping test, so height gives the rows that draw
 * uses when centering. The current font is shared state: measuring a word replays its tags, which
 * changes the font carried into the following words.
 */
package com.cyvarel.clients.gui;

import com.hw.client.util.Log;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class HtmlRenderer {

	private String htmlText;

	private Font font;

	private Font boldf;

	private Font plainf;

	private Component component;

	/**
	 * Each element is a Vector for one word, holding String pieces and Hashtable tags in text
	 * order; each tag keeps its trimmed name under the key "text".
	 */
	private Vector words;

	/**
	 * When null, draw leaves the rectangle unfilled.
	 */
	private Color bgcolor;

	private Color fgcolor;

	
	public HtmlRenderer(final Component component, final String s) {
		this.component = component;
		this.fgcolor = Color.black;
		setFont("Times", 12);
		setText(s);
	}

	
	public void setBackground(final Color color) {
		this.bgcolor = color;
	}

	
	public void setForeground(final Color color) {
		this.fgcolor = color;
	}

	
	/**
	 * Change the text.
	 * 
	 * @param s
	 *            Text
	 */
	public void setText(final String s) {
		// Null becomes empty text, which parses to a single empty word.
		final String txt = s == null ? "" : s;
		htmlText = txt;
		parse();
	}

	
	/**
	 * Define the default font.
	 * 
	 * @param name
	 *            Times, Courier, Helvetica...
	 * @param size
	 *            Size
	 */
	public void setFont(final String name, final int size) {
		plainf = new Font(name, Font.PLAIN, size);
		boldf = new Font(name, Font.BOLD, size);
		font = plainf;
	}

	
	/**
	 * Define the default font.
	 * 
	 * @param newFont
	 *            Plain font; the bold font is derived from it
	 */
	public void setFont(final Font newFont) {
		final Font oldf = newFont;
		plainf = newFont;
		// The bold variant reuses the plain font's name and size.
		boldf = new Font(oldf.getName(), Font.BOLD, oldf.getSize());
		font = plainf;
	}

	
	/**
	 * Compute the height on screen for the given width.
	 * 
	 * @return Height
	 */
	public int height(final int width) {
		// Starts from the plain font so measurement matches draw, which also resets to plain
		// before its first word.
		font = plainf;

		// compute the height of the string
		final FontMetrics fm = component.getFontMetrics(font);
		final int rowHeight = fm.getAscent() + fm.getDescent();

		final Enumeration e = words.elements();
		int nbrow = 1;
		int w = 0;
		while (e.hasMoreElements()) {
			final Vector word = (Vector) e.nextElement();
			final int ww = htmlWordWidth(word);
			final int sw = fm.stringWidth(" ") + 1;
			// A word that would pass the width starts a new row. With width 60, a space step of 4
			// and two 30-pixel words, the second word gives 34 + 30 = 64 > 60, so there are 2
			// rows.
			if (w + ww > width) {
				nbrow++;
				w = 0;
			}
			w += ww + sw;
		}

		return nbrow * rowHeight;
	}

	public void draw(final Graphics g, final Rectangle r) {
		draw(g, r, false);
	}

	
	/**
	 * Draw the text.
	 * 
	 * @param g
	 *            Graphic
	 * @param r
	 *            Rectangle
	 */
	public void draw(final Graphics g, Rectangle r,
			final boolean vert_centered) {
		// With a negative height nothing is drawn and the graphics color is left untouched.
		if (r.height < 0) {
			return;
		}

		final Color oldcolor = g.getColor();

		if (bgcolor != null) {
			g.setColor(bgcolor);
			g.fillRect(r.x, r.y, r.width, r.height);
		}
		g.setColor(fgcolor);

		if (vert_centered) {
			// The spare height is split evenly above and below the text: in a 100-pixel rectangle
			// with text 40 pixels high, h is 60, so drawing starts 30 pixels lower in a 40-pixel
			// rectangle.
			final int h = Math.max(0, r.height - height(r.width));
			r = new Rectangle(r.x, r.y + h / 2, r.width, r.height - h);
		}
		if (Log.isDebugEnabled()) {
			Log.debug("HtmlRenderer.draw :r.y+r.height" + (r.y + r.height));
		}

		if (Log.isDebugEnabled()) {
			Log.debug("HtmlRenderer.draw: " + words);
		}
		font = plainf;
		g.setFont(font);

		final FontMetrics fm = g.getFontMetrics(font);

		// compute the height of the string
		final int x = r.x;
		int y = r.y;
		final int textWidth = r.width;
		final int rowHeight = fm.getAscent() + fm.getDescent();
		// Rows that fit fully in the rectangle. When this is zero, nothing but the background is
		// drawn.
		final int maxRows = r.height / rowHeight;
		if (maxRows != 0) {
			// The first baseline sits one maximum ascent below the top, and each later row is one
			// ascent-plus-descent lower.
			y += fm.getMaxAscent();
			final Enumeration e = words.elements();
			int nbrow = 0;
			int w = 0;
			while (e.hasMoreElements()) {
				final Vector word = (Vector) e.nextElement();
				// Measuring changes the font, so it is restored here and drawWord replays the
				// word's tags from the same starting font.
				final Font oldfont = font;
				final int ww = htmlWordWidth(word);
				font = oldfont;
				final int sw = fm.stringWidth(" ") + 1;
				if (Log.isDebugEnabled()) {
					Log.debug("HtmlRenderer.draw :sw=" + sw);
				}

				if (w + ww > textWidth) {
					w = 0;
					nbrow++;
					// Once the wrapped row would reach maxRows, drawing stops and the remaining
					// words are not drawn. The original color is still restored on this early
					// return.
					if (nbrow >= maxRows) {
						g.setColor(oldcolor);
						return;
					}
				}
				drawWord(g, word, x + w, y + nbrow * rowHeight);
				w += ww + sw;
			}
		}
		g.setColor(oldcolor);
	}

	
	private int drawWord(final Graphics g, final Vector word, final int x,
			final int y) {

		if (Log.isDebugEnabled()) {
			Log.debug("HtmlRenderer.draw: word=" + word);
		}

		// These metrics are taken for the font in effect when the word starts.
		final FontMetrics fm = g.getFontMetrics(font);
		int w = 0;

		final Enumeration ee = word.elements();
		while (ee.hasMoreElements()) {
			final Object o = ee.nextElement();
			if (o instanceof Hashtable) {
				changeState((Hashtable) o);
			} else {
				if (Log.isDebugEnabled()) {
					Log.debug("HtmlRenderer.drawWord: s=" + o + " x=" + x
							+ " y=" + y);
				}
				g.setFont(font);
				g.drawString((String) o, x + w, y);
				w += fm.stringWidth((String) o);
			}
		}
		return w;
	}

	
	private int htmlWordWidth(final Vector word) {
		int w = 0;
		final Enumeration e = word.elements();
		while (e.hasMoreElements()) {
			final Object o = e.nextElement();
			if (o instanceof Hashtable) {
				changeState((Hashtable) o);
			} else {
				w += component.getFontMetrics(font).stringWidth((String) o);
			}
		}
		return w;
	}

	
	/**
	 * Tag names are compared without regard to case. Any tag other than b or /b leaves the font
	 * unchanged.
	 */
	private void changeState(final Hashtable tag) {
		final String txt = (String) tag.get("text");
		if (txt.equalsIgnoreCase("b")) {
			font = boldf;
			if (Log.isDebugEnabled()) {
				Log.debug("HtmlRenderer.changeState: set bold");
			}
		} else if (txt.equalsIgnoreCase("/b")) {
			font = plainf;
			if (Log.isDebugEnabled()) {
				Log.debug("HtmlRenderer.changeState: set plain");
			}
		}
	}

	
	private void parse() {
		words = new Vector();
		Vector word = new Vector();
		words.addElement(word);
		boolean lastTextIsSpace = true;
		// Delimiters are returned as tokens, so each '<' and each space arrives on its own.
		final StringTokenizer st = new StringTokenizer(htmlText, "< ", true);
		String s;
		int pos = 0;
		while (st.hasMoreTokens()) {
			s = st.nextToken("< ");
			pos += s.length();
			// A '<' opens a tag only when a '>' appears somewhere after it. Otherwise it falls
			// through and is kept as literal text.
			if (s.equals("<") && htmlText.indexOf('>', pos) >= 0) {
				final Hashtable h = new Hashtable();
				// Switching the delimiter to '>' reads the tag body, and the next call consumes
				// the '>' itself. For example, "a <b>x</b> c" becomes the words [a], [b-tag, x,
				// /b-tag] and [c].
				final String tagText = st.nextToken(">");
				h.put("text", tagText.trim());
				pos += tagText.length() + st.nextToken(">").length();
				word.addElement(h);
				if (Log.isDebugEnabled()) {
					Log.debug("HtmlRenderer.parse: add tag="
							+ h.get("text"));
				}
			} else if (s.equals(" ")) {
				if (Log.isDebugEnabled()) {
					Log.debug("HtmlRenderer.parse: add space");
				}
				// A run of spaces closes the current word only once. Tags do not clear this flag,
				// so a space right after a lone tag starts no new word.
				if (!lastTextIsSpace) {
					lastTextIsSpace = true;
					word = new Vector();
					words.addElement(word);
				}
			} else {
				if (Log.isDebugEnabled()) {
					Log.debug("HtmlRenderer.parse:add data=" + s);
				}
				word.addElement(s);
				lastTextIsSpace = false;
			}
		}
	}

	
	private void close() {
		component = null;
		words = null;
	}

	
	/**
	 * Always returns null so callers can close and clear a reference in one assignment. Any
	 * failure is logged rather than thrown.
	 */
	public static HtmlRenderer close(final HtmlRenderer arc) {
		try {
			if (arc != null) {
				arc.close();
			}
		} catch (Exception e) {
			Log.error("HtmlRenderer.close: ", e);
		}

		return null;
	}

}
