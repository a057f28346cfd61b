/*
 * Collects lowercase component names grouped under pages, input fields, buttons, and the chat,
 * audio and status widgets.
 */
package com.cyvarel.clients.voicedirect;

public interface VoiceDirectConstants
{
  /**
   * Each value is the constant's name without its _CNAME suffix, in lowercase, so new entries
   * should keep that pattern.
   */
  public final static String VOICEDIRECT_CNAME = "voicedirect";

  // pages names
  public final static String AUTHENTICATION_CNAME = "authentication";
  public final static String ERROR_MESSAGE_CNAME = "error_message";

  // fields names
  public final static String LOGIN_CNAME = "login";
  public final static String PASSWORD_CNAME = "password";
  public final static String SCREEN_NAME_CNAME = "screen_name";

  public final static String TEXTFIELD_CNAME = "textfield";

  // buttons
  public final static String SUBMIT1_CNAME = "submit1";
  public final static String SUBMIT2_CNAME = "submit2";

  // chat widget
  public final static String CHAT_CNAME = "chat";
  public final static String INPUT_CNAME = "input";
  public final static String SHARED_CNAME = "shared";
  public final static String SEND_CNAME = "send";

  // audio buttons
  public final static String VOICE_CNAME = "voice";
  /**
   * These names match ACTION_RAISE_HAND and ACTION_LOWER_HAND in VoiceDirectActions by wording
   * only; the two sets hold different string values.
   */
  public final static String RAISE_HAND_CNAME = "raise_hand";
  public final static String LOWER_HAND_CNAME = "lower_hand";

  // status widget
  public final static String STATUS_CNAME = "status";
  public final static String MEMBERS_CNAME = "members";
  public final static String LIST_CNAME = "list";
}
