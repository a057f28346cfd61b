/*
 * Defines the string keys and values that broker data sets use, grouped by area: request and
 * response keys, session and resource fields, option names, audio format fields, rights, resource
 * types, status codes, sort keys, and export and copy settings. Classes such as AudioFormat
 * implement the interface to use these names unqualified. Apart from ALL_OPTIONS, every member is
 * a String or int compile-time constant, so its value is copied into the classes that use it, and
 * changing it means rebuilding them. ALL_OPTIONS is the one member read at run time.
 */
package com.cyvarel.broker.common;

/**
 * Interface to define all the constants used by the broker data protocols.
 */
public interface DataConstants {

    /** Broker parameters * */
    public final static String KEY_ACCOUNT = "account";
    public final static String KEY_SECRET = "secret";
    public final static String KEY_METHOD = "method";
    public final static String KEY_STATUS_CODE = "status_code";
    public final static String KEY_ERROR_MESSAGE = "error_message";
    public final static String KEY_IS_ALLOWED = "is_allowed";
    public final static String KEY_EXISTS = "exists";
    public final static String KEY_RIGHTS = "rights";
    public final static String KEY_OPTIONS = "options";
    public final static String KEY_INVALID_LICENSE = "invalid_license";
    public final static String KEY_LICENSE_WILL_EXPIRE = "license_will_expire";
    /**
     * The key text is license_is_grace, which differs from the constant name, so code matching raw
     * keys must use the string value.
     */
    public final static String KEY_LICENSE_GRACE_PERIOD = "license_is_grace";
    public final static String KEY_LICENSE_IS_LOCKED = "license_is_locked";

    /** User supplied parameters * */
    public final static String KEY_RESOURCE = "resource";
    /**
     * Holds the text rids, the plural of the rid used by KEY_RESOURCE_ID below.
     */
    public final static String KEY_RIDS = "rids";
    public final static String KEY_MESSAGE = "message";
    public final static String KEY_USER = "user";
    public final static String KEY_DOCUMENT_BASE = "doc_base";
    public final static String KEY_NID = "nid";

    /** Session Parameters * */
    public final static String KEY_APPLICATION = "application";
    /**
     * The vmail, recorder, voicedirect, board and pc values share their text with the matching
     * TYPE_RSC constants, so a value read back does not show which set it came from. liveclassroom
     * has no resource type counterpart.
     */
    public final static String APPLICATION_VMAIL = "vmail";
    public final static String APPLICATION_RECORDER = "recorder";
    public final static String APPLICATION_VOICEDIRECT = "voicedirect";
    public final static String APPLICATION_BOARD = "board";
    public final static String APPLICATION_PC = "pc";
    public final static String APPLICATION_LIVECLASSROOM = "liveclassroom";
    public final static String KEY_EMAIL = "email";
    public final static String KEY_SCREEN_NAME = "screen_name";
    public final static String KEY_LOGIN = "login";
    public final static String KEY_PASSWORD = "password";
    public final static String KEY_NB_MESSAGE = "nb_message";
    public final static String KEY_AVG_MSG_LEN = "message_len";

    /** Resource Parameters * */
    public final static String KEY_RESOURCE_ID = "rid";
    public final static String KEY_FROM_RESOURCE_ID = "fromRID";
    public final static String KEY_TO_RESOURCE_ID = "toRID";
    public final static String KEY_MESSAGE_ID = "mid";
    public final static String KEY_TYPE = "type";
    public final static String KEY_REF = "ref";
    public final static String KEY_TITLE = "title";
    public final static String KEY_DESCRIPTION = "description";
    public final static String KEY_ADD = "add";
    public final static String KEY_REMOVE = "remove";

    /** Codec Parameters * */
    public final static String KEY_PROFILE = "profile";
    public final static String KEY_PARAMETERS = "parameters";

    /** Board/Recorder Option Parameters * */
    public final static String KEY_AUDIO_FORMAT = "audio_format";
    public final static String KEY_SHORT_TITLE = "short_title";
    public final static String KEY_CHRONO_ORDER = "chrono_order";
    public final static String KEY_SHOW_COMPOSE = "show_compose";
    public final static String KEY_SHOW_FORWARD = "show_forward";
    public final static String KEY_SHOW_REPLY = "show_reply";
    public final static String KEY_FILTER = "filter";
    public final static String KEY_DELAY = "delay";
    public final static String KEY_ALLOWED_DOCBASES = "allowed_docbases";
    public final static String KEY_MAX_LENGTH = "max_length";
    public final static String KEY_REPLY_LINKS = "reply_links";

    /** SMTP parameters * */
    public final static String KEY_MAIL_FROM = "from";
    public final static String KEY_MAIL_TO = "to";
    public final static String KEY_MAIL_CC = "cc";
    public final static String KEY_MAIL_BCC = "bcc";
    public final static String KEY_MAIL_SUBJECT = "subject";
    public final static String KEY_TEXT = "text";

    /**
     * These option names have no heading of their own, yet each of them appears in ALL_OPTIONS.
     */
    public final static String KEY_DISABLE = "disable";
    public final static String KEY_ENABLE = "enable";
    public final static String KEY_RELOAD = "reload";
    public final static String KEY_HIDE = "hide";
    public final static String KEY_SHOW = "show";
    public final static String KEY_MESSAGE_HEADINGS = "message_headings";
    public final static String KEY_DISABLE_APPLET_PARAMS = "disable_applet_params";
    public final static String KEY_AUTO_VALIDATE = "auto_validate";
    public final static String KEY_PLAY_LAST = "play_last";
    public final static String KEY_ARCHIVE = "archive";
    public final static String KEY_IMPORT_AUDIO = "import_audio";
    /**
     * The key text is reorder, which is distinct from RIGHT_REORDER_MESSAGE's reorder_message.
     */
    public final static String KEY_REORDER_MESSAGE = "reorder";
    public final static String KEY_GRADE_SETTING = "grade";
    public final static String KEY_GRADE_POINTS_POSSIBLE = "points_possible";

    /**
     * Holds 29 option names in a fixed order, drawn from the board/recorder group, the SMTP group
     * and the unlabelled group above. KEY_AUDIO_FORMAT and KEY_ALLOWED_DOCBASES are not among
     * them. As an array it is not a compile-time constant, so users read it at run time.
     */
    public final static String[] ALL_OPTIONS = { KEY_SHORT_TITLE, KEY_CHRONO_ORDER, KEY_SHOW_COMPOSE,
            KEY_SHOW_FORWARD, KEY_SHOW_REPLY, KEY_FILTER, KEY_DELAY, KEY_MAX_LENGTH, KEY_MAIL_FROM, KEY_MAIL_TO,
            KEY_MAIL_CC, KEY_MAIL_BCC, KEY_MAIL_SUBJECT, KEY_TEXT, KEY_DISABLE, KEY_ENABLE, KEY_RELOAD, KEY_HIDE,
            KEY_SHOW, KEY_MESSAGE_HEADINGS, KEY_DISABLE_APPLET_PARAMS, KEY_AUTO_VALIDATE, KEY_PLAY_LAST, KEY_ARCHIVE,
            KEY_REPLY_LINKS, KEY_IMPORT_AUDIO, KEY_REORDER_MESSAGE, KEY_GRADE_SETTING, KEY_GRADE_POINTS_POSSIBLE };

    /** Permissions parameters * */
    public final static String PARAM_FILTERED_NAMES = "filtered_names";

    /** Audio Parameters * */
    public final static String KEY_NAME = "name";
    /**
     * AudioFormat reads each key from here down through DataSet.getValue. Every value is kept as a
     * string, so numbers such as the sample rate or the sample count come back as text.
     */
    public final static String KEY_FILE_FORMAT = "file_format";
    public final static String KEY_ENCODING = "encoding";
    public final static String KEY_CHANNELS = "channels";
    public final static String KEY_SAMPLE_RATE = "sample_rate";
    public final static String KEY_DATA_SIZE = "data_size";
    public final static String KEY_SAMPLE_SIZE = "sample_size";
    public final static String KEY_BLOCK_SIZE = "block_size";
    public final static String KEY_AVG_BIT_RATE = "avg_bit_rate";
    public final static String KEY_IS_VBR = "is_vbr";
    public final static String KEY_NB_SAMPLES = "nb_samples";
    public final static String KEY_CODEC_PARAMS = "codec_params";

    /** Codec Parameters * */
    public final static String KEY_DEFAULT = "default";
    public final static String KEY_CODEC = "codec";

    /** Rights constants * */
    public final static String RIGHT_EXPORT_MESSAGE = "export_message";
    public final static String RIGHT_DELETE_MESSAGE = "delete_message";
    public final static String RIGHT_COMPOSE_MESSAGE = "compose_message";
    public final static String RIGHT_REPLY_MESSAGE = "reply_message";
    public final static String RIGHT_LIST_MESSAGES = "list_messages";
    public final static String RIGHT_OPEN_MESSAGE = "open_message";
    public final static String RIGHT_FORWARD_MESSAGE = "forward_message";
    public final static String RIGHT_SEND_INVITATION = "send_invitation";
    public final static String RIGHT_BOARD_ADMIN = "board_admin";
    /**
     * Same text as the option key KEY_IMPORT_AUDIO, so the string alone does not tell a right from
     * an option.
     */
    public final static String RIGHT_IMPORT_AUDIO = "import_audio";
    public final static String RIGHT_IMPORT_MESSAGE = "import_message";
    public final static String RIGHT_REORDER_MESSAGE = "reorder_message";
    public final static String RIGHT_EDIT_MESSAGE = "edit_message";
    public final static String RIGHT_PUBLISH_MESSAGE = "publish_message";
    public final static String RIGHT_RECORD_MESSAGE = "record_message";

    public final static String RIGHT_SEND_VOICE_EMAIL = "send_voice_email";

    public final static String RIGHT_MANAGE_FLOOR = "manage_floor";
    public final static String RIGHT_REQUEST_FLOOR = "request_floor";
    public final static String RIGHT_VIEW_TEXT_CHAT = "view_text_chat";
    public final static String RIGHT_POST_TEXT_CHAT = "post_text_chat";
    public final static String RIGHT_VIEW_ARCHIVES = "view_archives";
    public final static String RIGHT_MANAGE_ARCHIVES = "manage_archives";

    /** Resource Type constants * */
    public final static String TYPE_RSC_BOARD = "board";
    public final static String TYPE_RSC_PRESENTATION = "presentation";
    public final static String TYPE_RSC_VOICEDIRECT = "voicedirect";
    public final static String TYPE_RSC_RECORDER = "recorder";
    public final static String TYPE_RSC_VMAIL = "vmail";
    public final static String TYPE_RSC_PC = "pc";

    /** Status Code constants * */
    public final static String SC_OK = "ok";
    public final static String SC_INVALID_PARAMETER = "invalid_parameter";
    public final static String SC_AUTHENTICATION_FAILED = "authentication_failed";
    public final static String SC_FORBIDDEN = "forbidden";
    public final static String SC_TOO_MANY_USERS = "too_many_users";
    public final static String SC_SERVER_ERROR = "server_error";
    public final static String SC_GUEST_NOT_ALLOWED = "guest_not_allowed";
    public final static String SC_INVALID_SCREEN_NAME = "invalid_screen_name";
    public final static String SC_PAGE_NOT_ALLOWED = "page_not_allowed";

    /** Sorting constants **/
    public final static String ORDER_BY_ASC = "ASC";
    public final static String ORDER_BY_DESC = "DESC";
    public final static String SORT_BY_RESOURCE_NAME = "resourcename";
    public final static String SORT_BY_RESOURCE_TYPE = "resourcetype";
    public final static String SORT_BY_MESSAGE_SUBJECT = "messagesubject";
    public final static String SORT_BY_MESSAGE_CREATION_DATE = "messagecreationdate";
    public final static String SORT_BY_MESSAGE_CREATOR_NAME = "messagecreatorname";
    public final static String SORT_BY_MESSAGE_POSITION = "messageposition";
    public final static String SORT_BY_AUDIO_LENGTH = "audiolength";

    /** Export parameters **/
    public static final int EXPORT_ALL_BOARD = 0;
    public static final int EXPORT_TOP_LEVEL_MESSAGES = 1;
    public static final int EXPORT_SELECTED_MESSAGES = 2;
    public static final String FORMAT_WVB = "wvb";
    public static final String FORMAT_SPX_ZIPPED = "spx";
    public static final String FORMAT_WAV_ZIPPED = "wav";
    public static final String FORMAT_MP3_ZIPPED = "mp3";

    /** Copy resource constants **/
    public static final String COPY_TYPE_ALL = "0";
    public static final String COPY_TYPE_TOP_LEVEL = "1";
    public static final String COPY_TYPE_BLANK = "2";

}
