/*
 * Defines string constants that serve as component names, grouped by what each labels: panels,
 * fields, buttons, miscellaneous and audio components, accessibility names and layout holders.
 * Every value differs from every other, so no two constants compare equal.
 */
package com.cyvarel.clients;

/**
 * Fields declared in an interface are implicitly public, static and final, so an implementing
 * class can use them without qualification; the explicit final static on each field restates this.
 */
public interface CnameConstants {

	// higher-level panels
	final static String CNAME_AUTHENTICATION_PANEL = 
		"authentication_panel";
	final static String CNAME_MESSAGE_PANEL = 
		"message_panel";
	final static String CNAME_COMPOSE_PANEL = 
		"compose_panel";
	final static String CNAME_TREE_PANEL = 
		"tree_panel";
	final static String CNAME_FORWARD_PANEL = 
		"forward_panel";
	final static String CNAME_VMAIL_PANEL = 
		"vmail_panel";
	final static String CNAME_RECORDER_PANEL = 
		"recorder_panel";
	final static String CNAME_PLAYER_PANEL =
		"player_panel";

	// auth & message panels
	final static String CNAME_ERROR_MESSAGE = 
		"error_message";

	// fields
	final static String CNAME_LOGIN = 
		"login";
	final static String CNAME_PASSWORD = 
		"password";
	final static String CNAME_SCREEN_NAME = 
		"screen_name";
	final static String CNAME_TEXTFIELD = 
		"textfield";

	// buttons
	final static String CNAME_SUBMIT1 = 
		"submit1";
	/**
	 * Values are lowercase with underscores, and the two submit names differ only in their
	 * trailing digit.
	 */
	final static String CNAME_SUBMIT2 = 
		"submit2";
	final static String CNAME_COMPOSE = 
		"compose_button";
	final static String CNAME_REPLY = 
		"reply_button";
	final static String CNAME_FORWARD = 
		"forward_button";
	/**
	 * Unlike the other button values, this one has no _button suffix.
	 */
	final static String CNAME_TREE = 
		"tree";
	final static String CNAME_PRINT = 
		"print_button";
	final static String CNAME_DELETE = 
		"delete_button";
	final static String CNAME_CANCEL = 
		"cancel_button";
	final static String CNAME_SEND = 
		"send_button";
	final static String CNAME_OPEN = 
		"open_button";
	final static String CNAME_EXPORT = 
		"export_button";
	final static String CNAME_HELP = 
		"help_button";
	final static String CNAME_NOTIFY = 
		"notify_button";
	final static String CNAME_ATTACH = 
		"attach_button";
	final static String CNAME_CLOSE = 
		"close_button";
	final static String CNAME_VALIDATE = 
		"validate_button";
	final static String CNAME_ARCHIVE = 
		"archive_button";

	// misc components
	final static String CNAME_HWLINK = 
		"hwlink";
	final static String CNAME_SORTBY = 
		"sortby";
	/**
	 * CNAME_ASC and CNAME_DESC hold the short values asc and desc rather than button-style names.
	 */
	final static String CNAME_ASC = 
		"asc";
	final static String CNAME_DESC = 
		"desc";
	final static String CNAME_PLAYER = 
		"player";
	final static String CNAME_RECORDER = 
		"recorder";
	final static String CNAME_MESSAGE = 
		"message";
	final static String CNAME_WARNING =
		"warning";
	final static String CNAME_TEXTAREA = 
		"textarea";

	// audio components
	final static String CNAME_PLAY =
		"play";
	final static String CNAME_PAUSE =
		"pause";
	final static String CNAME_STOP =
		"stop";
	final static String CNAME_RECORD =
		"record";
	final static String CNAME_PROGRESS_CURSOR =
		"progress_cursor";

	// a11y
	final static String CNAME_MESSAGE_TREE =
		"message_tree";
	/**
	 * This value is distinct from CNAME_TEXTFIELD, whose value is just textfield.
	 */
	final static String CNAME_SUBJECT_TEXTFIELD =
		"subject_textfield";
	final static String CNAME_CONTENT =
		"content";

	// gridbag constraints holders
	final static String CNAME_TOP_BUTTON_BAR=
		"top_button_bar";
	/**
	 * Like CNAME_TOP_BUTTON_BAR, this is a plain string; nothing here ties it to a layout.
	 */
	final static String CNAME_COMPONENTS=
		"components";
}
