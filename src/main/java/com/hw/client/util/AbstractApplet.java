package com.hw.client.util;

import javax.swing.JApplet;

/**
 * Base of the product applets: the life-cycle calls of the browser
 * are handed to the hooks onInit(), onStart(), onStop() and onDestroy(),
 * which do nothing by default.
 */
public abstract class AbstractApplet extends JApplet {

    public void init()    { onInit(); }
    public void start()   { onStart(); }
    public void stop()    { onStop(); }
    public void destroy() { onDestroy(); }

    public void onInit()    {}
    public void onStart()   {}
    public void onStop()    {}
    public void onDestroy() {}
}
