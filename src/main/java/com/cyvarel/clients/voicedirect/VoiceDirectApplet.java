/*
 * Applet entry point: on init it logs a version banner, builds a VoiceDirectDesktopPane from the
 * applet itself and puts it in the content pane; on destroy it closes that pane and drops it.
 */
package com.cyvarel.clients.voicedirect;

import com.hw.client.util.AbstractApplet;
import com.hw.client.util.Log;
import com.cyvarel.clients.VTClientVersion;

public class VoiceDirectApplet extends AbstractApplet
  implements VoiceDirectConstants, VTClientVersion
{
  private VoiceDirectDesktopPane voicedirect;

  public void onInit()
  {
    Log.warn("\n\n****** VoiceDirect Applet starting" + ", copyright Cyvarel 1999-2005" +
             " \n****** Version: " + "6.0.0-3-SNAPSHOT" +
             ", Revision: " + "$Revision: 73945 $" +
             ", build: " + "20090331-1544");

    // applet creates desktop pane
    voicedirect = new VoiceDirectDesktopPane(this);

    // add desktop pane to the applet content pane
    getContentPane().add(voicedirect);

    Log.warn("** VoiceDirect initialized");

  }

  public void onDestroy()
  {
    Log.warn("\n\n****** VoiceDirect Applet destroy");

    // The null check covers a destroy that runs before init has set the field; clearing the field
    // makes a repeated destroy skip the close.
    if (voicedirect != null) {
      voicedirect.close();
      voicedirect = null;
    }

    Log.warn("** VoiceDirect destroyed");
  }

}
