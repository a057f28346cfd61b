/*
 * Sets up an audio component fixed at 240 by 48 on a desktop pane. It gets a save-as handler and a
 * controller that forwards the auto-stop event to that pane.
 */
package com.cyvarel.clients;

import com.hw.client.util.GuiUtils;
import com.cyvarel.clients.audio.AudioManager;

import java.awt.Dimension;

public class VTPlayer extends AudioComponent {

  private VTDesktopPane vtDesktopPane;
  
  /** Creates a new player. */
  public VTPlayer(VTDesktopPane vtDesktopPane, AudioManager audioManager) {
  	super(1, audioManager,vtDesktopPane.getResourceBundle());
    this.vtDesktopPane = vtDesktopPane;
    setSaveAsHandler(new SaveAsHandler(vtDesktopPane,this));
    GuiUtils.setAllSizes(this,new Dimension(240,48)); 
  }

  protected AudioComponent.AbstractAudioController createController(){
    return new MyAudioController(getAudioManager());
  }
  
  /**
   * This is an inner class, so it can reach the enclosing player's vtDesktopPane.
   */
  public class MyAudioController extends AbstractAudioController {
    public MyAudioController(AudioManager audioManager){
      super(audioManager);
    }
    
    public void playAutoStopped() {
      vtDesktopPane.playAutoStopped();
    }
    
  }

}
