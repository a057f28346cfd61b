/*
 * Collects, as interface constants, the names of applet parameters (the PARAM_ constants) and the
 * fixed values some of those parameters take (the VALUE_ constants). Fields declared in an
 * interface are implicitly public, static and final, so a class can implement it or reference the
 * constants directly; the repeated modifiers add nothing.
 */
package com.cyvarel.clients;

public interface AppletParams
{
	/**
	 * The debug pair is the only group whose parameter name and value both start with an
	 * underscore; the other names and values are plain lowercase words joined by underscores.
	 */
	public static final String PARAM_DEBUG = "_debug";
	public static final String VALUE_DEBUG = "_1234_";
	public static final String PARAM_CONTEXT_PATH = "context_path";
	public static final String PARAM_WIDTH = "width";
	public static final String PARAM_HEIGHT = "height";

	public static final String PARAM_MID = "mid";

	public static final String PARAM_RID = "rid";

	public static final String PARAM_BOARD_ID = "board_id";

	public static final String PARAM_ROOM = "room";

	public static final String PARAM_NID = "nid";

	public static final String PARAM_MAX_MESSAGE_LENGTH = "max_message_length";

	public static final String PARAM_GUI = "gui";

	public static final String PARAM_SERVER_URL = "server_url";

	public static final String PARAM_LANGUAGE = "language";

	public static final String PARAM_HIDE = "hide";

	public static final String PARAM_SHOW = "show";

	/**
	 * The constant is named PARAM_TYPE but its string is "w_type"; code reading the parameter must
	 * use that string or the constant, not "type".
	 */
	public static final String PARAM_TYPE = "w_type";

	public static final String PARAM_VIEW_ARCHIVES_URL = "view_archives_url";

	public static final String PARAM_VIEW_ARCHIVES_TARGET = "view_archives_target";

	public static final String PARAM_AUTO_VALIDATE = "auto_validate";
	public static final String PARAM_PLAY_LAST = "play_last";

	public static final String PARAM_AUTOSTART = "autostart";

	public static final String PARAM_FILE_NAME = "filename";

	public static final String PARAM_FROM = "from";

	public static final String PARAM_TO = "to";

	public static final String PARAM_CC = "cc";

	public static final String PARAM_BCC = "bcc";

	public static final String PARAM_SUBJECT = "subject";

	public static final String PARAM_TEXT = "text";

	public static final String PARAM_COPY_MYSELF = "copy_myself";

	public static final String PARAM_ENABLE = "enable";

	public static final String PARAM_DISABLE = "disable";

	public static final String PARAM_RELOAD_TEXTFIELDS = "reload_textfields";

	/**
	 * These parameters name button bars, and the VALUE_BUTTON_ constants further down are the
	 * button identifiers listed in them.
	 */
	public final static String PARAM_MAIN_BUTTON_BAR = "main_button_bar";

	public final static String PARAM_COMPOSE_BUTTON_BAR = "compose_button_bar";

	public final static String PARAM_REPLY_BUTTON_BAR = "reply_button_bar";

	/**
	 * Here and on the next constant the Java names end in _VAR while the strings end in "_bar", so
	 * callers must spell the constant names exactly as declared.
	 */
	public final static String PARAM_FORWARD_BUTTON_VAR = "forward_button_bar";

	public final static String PARAM_MESSAGE_BUTTON_VAR = "message_button_bar";

	public final static String VALUE_BUTTON_COMPOSE = "compose_button";

	public final static String VALUE_BUTTON_REPLY = "reply_button";

	public final static String VALUE_BUTTON_FORWARD = "forward_button";

	public final static String VALUE_BUTTON_DELETE = "delete_button";

	public final static String VALUE_BUTTON_HELP = "help_button";

	public final static String VALUE_BUTTON_NOTIFY = "notify_button";

	public final static String VALUE_BUTTON_EXPORT = "export_button";

	public final static String VALUE_BUTTON_ATTACH = "attach_button";

	public final static String VALUE_BUTTON_SEND = "send_button";

	public final static String VALUE_BUTTON_CANCEL = "cancel_button";

	/**
	 * The VALUE_ constants that follow (author, time, length and the two flags) are the heading
	 * identifiers for this parameter; VALUE_DEFAULT and VALUE_EMPTY are general-purpose values.
	 */
	public static final String PARAM_MESSAGE_HEADINGS = "message_headings";

	public static final String VALUE_AUTHOR = "author";

	public static final String VALUE_TIME = "time";

	public static final String VALUE_LENGTH = "length";

	public static final String VALUE_NEW_FLAG = "new_flag";

	public static final String VALUE_NEW_CHILDREN_FLAG = "new_children_flag";

	public static final String VALUE_DEFAULT = "default";

	public static final String VALUE_EMPTY = "empty";

	public static final String PARAM_BOARD_TYPE = "board_type";

	public static final String PARAM_AUTO_SET_NOTIF = "auto_set_notif";

	public static final String PARAM_LOGIN = "login";

	public static final String PARAM_PASSWORD = "password";

	public static final String PARAM_SCREEN_NAME = "screen_name";
	
	public static final String PARAM_FILTER_SCREEN_NAME = "filter_screen_name";
	
	/**
	 * The constant name is shorter than its string "display_top_level_messages_in_chrono_order",
	 * so a search on either form alone will not find the other.
	 */
	public static final String PARAM_DISPLAY_TOP_MESSAGE_CHRONO = "display_top_level_messages_in_chrono_order";
	
	public static final String PARAM_FILTERED_NAMES = "filtered_names";
	
	public static final String PARAM_ASSOCIATED_URL_TARGET = "associated_url_target";

	public static final String PARAM_HELP_PAGE_URL = "help_page_url";

	/**
	 * Every color parameter string ends in "_color"; most come in background and foreground pairs
	 * (messages, text, buttons, whole area, text field), and PARAM_COLOR_LINK is the only one
	 * without a partner.
	 */
	public final static String PARAM_COLOR_MESSAGES_BG = "messages_bg_color";

	public final static String PARAM_COLOR_MESSAGES_FG = "messages_fg_color";

	public final static String PARAM_COLOR_LINK = "link_color";

	public final static String PARAM_COLOR_TEXT_BG = "text_bg_color";

	public final static String PARAM_COLOR_TEXT_FG = "text_fg_color";

	public final static String PARAM_COLOR_BUTTONS_BG = "btn_bg_color";

	public final static String PARAM_COLOR_BUTTONS_FG = "btn_fg_color";

	public final static String PARAM_COLOR_BG = "bg_color";

	public final static String PARAM_COLOR_FG = "fg_color";

	public final static String PARAM_COLOR_TF_BG = "tf_bg_color";

	public final static String PARAM_COLOR_TF_FG = "tf_fg_color";

}
