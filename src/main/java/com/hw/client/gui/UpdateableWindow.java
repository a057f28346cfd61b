package com.hw.client.gui;

/**
 * This interface has to be implemented by windows that can be moved to the
 * front on demand.
 */
public interface UpdateableWindow {

    /**
     * Returns wether the window is visible on the screen.
     * @return true if the window is visible, false otherwise.
     */
    public boolean isVisible();

    /**
     * Updates the window.
     */
    public void updateWindow();
}
