package com.hw.client.gui;

/**
 * A simple thread that updates the window every 200 ms as long as the window
 * is visible and the thread has not been stopped.
 */
public class WindowToFrontThread extends Thread {

    private UpdateableWindow m_window;

    /**
     * Volatile, so a stopThread call from another thread is seen by the loop.
     */
    private volatile boolean m_keepRunning;

    public WindowToFrontThread(UpdateableWindow window) {
        m_window = window;
    }

    public void run() {
        m_keepRunning = true;
        // Stops once the window is hidden or stopThread is called. This takes up to 200 ms to
        // notice.
        while ((m_window.isVisible()) && (m_keepRunning)) {
            m_window.updateWindow();
            try {
                sleep(200);
            } catch (InterruptedException e) {
            }
        }
    }

    public void startThread() {
        start();
    }

    public void stopThread() {
        m_keepRunning = false;
    }
}
