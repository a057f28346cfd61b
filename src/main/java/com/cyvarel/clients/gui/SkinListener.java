package com.cyvarel.clients.gui;

/**
 * Skin reports progress as an integer percentage on the Swing event thread.
 */
public interface SkinListener {

   // called while the skin is loading
   public void skinLoading(int progress);

   // called when user pressed a slider
   public void cursorPressed(String cursorname, double value);
   // called when user dragged a slider
   public void cursorDragged(String cursorname, double value);
   // called when user released a slider
   public void cursorReleased(String cursorname, double value);
}
