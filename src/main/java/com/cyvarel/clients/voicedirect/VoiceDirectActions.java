/*
 * Adds three action identifiers to those inherited from VTActions, each constant's string value
 * matching its own name.
 */
package com.cyvarel.clients.voicedirect;

import com.cyvarel.clients.VTActions;

public interface VoiceDirectActions extends VTActions
{
  public final static String ACTION_RAISE_HAND = "ACTION_RAISE_HAND";
  public final static String ACTION_LOWER_HAND = "ACTION_LOWER_HAND";
  public final static String ACTION_SHOW_MENU = "ACTION_SHOW_MENU";
}
