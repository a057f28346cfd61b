/*
 * A Swing component that splits its text on newlines and paints the lines one under another with
 * left, right or centre alignment, insets and an extra gap. Preferred size uses the same font
 * metrics and line step as painting, so the two must change together. setText re-splits the text
 * and resizes the component.
 */
package com.cyvarel.clients.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

public class MultiLineLabel extends JComponent {
	String text;
	int alignment = SwingConstants.LEFT;
	int space = 1;
	String [] lines;
	Insets insets = new Insets(2, 2, 2, 2);
	

	public MultiLineLabel(){
	  this("");
	}

	public MultiLineLabel(String text){
	  init(text);
	}

	public MultiLineLabel (String text, int alignment){
	  init(text);
	  setAlignment(alignment);
	}

	/**
	 * StringTokenizer skips empty tokens, so blank lines disappear and empty text gives zero
	 * lines. Font and background are defaulted only if unset, so repeated calls keep caller
	 * choices.
	 */
	private void init(String txt){
	  setOpaque(true);
	  text=txt;
	  if (!isFontSet()) setFont(new Font("Courrier", Font.PLAIN, 12));
	  if (!isBackgroundSet()) setBackground(Color.lightGray);
	  StringTokenizer st = new StringTokenizer(text, "\n");
	  lines=new String[st.countTokens()];
	  int i=0;
	  while(st.hasMoreTokens()){
		 lines[i]=st.nextToken();
		 i++;
	  }
	}

	
	public int getSpace() {
		return space;
	}

	
	public void setSpace(int space) {
		this.space = space;
		init(text);
	}

	
	public void setInsets(Insets insets) {
		this.insets = insets;
		init(text);
	}

	
	public Insets getInsets() {
		return insets;
	}

	
	public String getText(){
	  return text;
	}

	public synchronized void setText (String text) {
	  init(text);
	  setSize(getPreferredSize()); 
	}

	public Dimension getPreferredSize(){

	  // calculate the preferred height
	  Font f=getFont();
	  FontMetrics fm=getFontMetrics(f);
	  int y=insets.top+fm.getMaxAscent();
	  // Each line advances the baseline by ascent plus descent plus space pixels.
	  int h=fm.getMaxAscent() + fm.getMaxDescent() + space;
	  int maxwidth=0;
	  int linewidth=0;
	  for(int i=0; i<lines.length; i++){
		 linewidth=fm.stringWidth(lines[i])+insets.right+insets.left;
		 if(maxwidth<linewidth)maxwidth=linewidth;
		 y+=h;
	  }
	  // Ascent 10, descent 3, space 1, insets 2 and two lines give y=2+10+28=40, then
	  // 40+3+2-14=31, the bottom of the last line plus the inset.
	  y+=fm.getMaxDescent()+insets.bottom - h;

	  return new Dimension(maxwidth,y);
	}

	public int getAlignment(){
	  return alignment;
	}

	public synchronized void setAlignment (int alignment){
	  this.alignment=alignment;
	}

	public void paintComponent(Graphics g){
	  super.paintComponent(g);

	  Font f=getFont();
	  FontMetrics fm=getFontMetrics(f);
	  int h=fm.getMaxAscent() + fm.getMaxDescent() + space;
	  int y=insets.top+fm.getMaxAscent();
	  for(int i=0; i<lines.length;i++){
		 // Any alignment other than RIGHT or CENTER draws at the left inset.
		 if (alignment==SwingConstants.RIGHT)
			g.drawString(lines[i],getSize().width-insets.right-fm.stringWidth(lines[i]),y);
		 else
		 if (alignment==SwingConstants.CENTER)
					g.drawString(lines[i],(getSize().width-insets.right+insets.left-fm.stringWidth(lines[i]))/2,y);
		 else g.drawString(lines[i], insets.left, y);
		 y+=h;
	  }
	}
  }
