/*
 * Holds the voicemail app's shared constants in one class with no methods: intent and bundle keys,
 * screen, request and result codes, server error codes, message header names and values, SMS texts
 * and destinations, timing and retry limits, and validation regexes. Callers read the fields
 * directly. Most fields are compile-time constants that the compiler copies into each caller. A
 * few are computed or assignable instead, so reading them runs class initialization and ties their
 * values to the device and app context at that moment.
 */
package com.samsung.vvm.carrier;

import android.os.Build;

import com.samsung.vvm.Vmail;

/**
 * Reading a static final primitive or String with a constant initializer does not initialize this
 * class, because Java inlines such constants. Reading DEVICE_MODEL, MAILBOX_LIMIT_THRESHOLD,
 * BADGE_PACKAGENAME or either array does initialize it. Initialization calls
 * Vmail.getAppContext().getPackageName() for BADGE_PACKAGENAME, so the app context must already be
 * available at that first access. An exception thrown there leaves the class unusable for the rest
 * of the process.
 */
public class VolteConstants {

    //toggle values for NUT State
    public static final int DEFAULT_NUT_STATE = 0;
    
    // Volte2 Red UI ACCOUNT ID
    public static final String ACCOUNT_ID_EXTRA = "accountId";
	
    //Bundle constants to pass specific information to NotificationHelpers
    public static final String BUTTON_TEXT_EXTRA = "button_text";
    /**
     * Bundle keys are plain strings, so sender and receiver must use the same constant. A
     * misspelled key gives a missing extra at run time, not a compile error.
     */
    public static final String ERROR_TEXT_EXTRA = "error_text";
    public static final String EXTRA_NEW_GREETING_DURATION = "new_greeting_duration";
    public static final String EXTRA_NEW_GREETING_FILE_PATH = "new_greeting_file_path";
    public static final String ERROR_TEXT_ID_EXTRA ="error_text_id";
    public static final String NOTIFICATION_HELPER_TEXT_EXTRA = "content";
    public static final String APP_EXIT_EXTRA = "app_exit";
    public static final String EXTRA_SMS_BODY = "sms_body";
    
	// Bundle key to distinguish an MDN_CHANGE vs RECOVERY
	public static final int MDN_CHANGE_EXTRA = 1;
	/**
	 * Uses -1, which keeps it apart from MDN_CHANGE_EXTRA (1) and from the small positive codes
	 * elsewhere in this class.
	 */
	public static final int EXIT_APP = -1;
	
	//Bundle key to send the mdn change mdnList for password verification 
	public static final String MDN_LIST_EXTRAS = "mdn_list";
	
	//Constants for password verification status from service
	public static final String FROM_SETTINGS_EXTRA = "settings";
	/**
	 * These status values reuse numbers from other groups: 2 equals TERMS_AND_CONDITION and 3
	 * equals SETUP_INSTRUCTION. A value only means something together with the key or request it
	 * came with.
	 */
	public static final int UNSUPPORTED_STATUS_EXTRA = 2;
	public static final int UNSUPPORTED_SIM_STATUS_EXTRA = 3;
	/**
	 * With WELCOME 1, TERMS_AND_CONDITION 2, SETUP_INSTRUCTION 3, LANGUAGE_SETUP 4, PROMPT_SETUP 7
	 * and SETUP_COMPLETE 8, the values 6 and 5 here complete the setup screen codes. Together they
	 * take each number from 1 to 8 exactly once, so a new screen needs a number outside that
	 * range.
	 */
	public static final int GREETING_SETUP = 6;
	public static final int PASSWORD_SETUP = 5;
	
	public static final int LANGUAGE_SETUP = 4;
	/**
	 * Language codes are 1, 2, 5 and 6. The two no-prompt values equal PASSWORD_SETUP and
	 * GREETING_SETUP, so never compare them against screen codes.
	 */
	public static final int LANGUAGE_PROMPT_ENGLISH = 1;
	public static final int LANGUAGE_PROMPT_SPANISH = 2;
	public static final int LANGUAGE_NO_PROMPT_ENGLISH = 5;
	public static final int LANGUAGE_NO_PROMPT_SPANISH = 6;
	public static final int PROMPT_SETUP = 7;
	
	//Constants for Debug screen
	public static final String FROM_DEBUG_EXTRA = "from_debug";
	/**
	 * The value is the generic key "name", so any other extra stored under "name" in the same
	 * bundle would overwrite it or be overwritten by it.
	 */
	public static final String DEBUG_KEY_EXTRA = "name";
	//constant for standard volte debug
	public static final String DEBUG_LAUNCH_EXTRA = "debug";
	//constant for hidden secret debug 
	public static final String DEBUGX_LAUNCH_EXTRA = "debugx";
	//constant for NUT ERROR from setup 
	public static final String FROM_NUT_EXTRA = "from_nut";
	
	//Constants for available setup screens
	public static final int WELCOME = 1;
	public static final int TERMS_AND_CONDITION = 2;
	public static final int SETUP_INSTRUCTION = 3;
	public static final int SETUP_COMPLETE = 8;
		

	public static final String MAILBOX_STATUS = "MAILBOX_STATUS";
	
	// Pending Intent to handle command from Icon or Cocktail
	public static final String COCKTAIL_ALARM_ACTION = "com.samsung.vvm.cocktail";
	
	/**
	 * The format ends with the "m=" key. Its leading "MBOXUPDATE?" is also an entry of
	 * ATT_UNSUPPORTED_SMS_FORMAT, so a prefix test against that array also matches text that
	 * begins with this format.
	 */
	public static final String IPHONE_SYNC_SMS_FORMAT = "MBOXUPDATE?m=";
	public static final String IPHONE_STATUS_SMS_FORMAT = "UNRECOGNIZED?cmd=STATUS";
	public static final String IPHONE_STATUS_SMS_INDICATOR = "-5";
	
	/**
	 * These are the same bracket and comma characters that MAILING_LIST_REGEX works with. In that
	 * regex, a bracketed group's inner commas are not treated as separators.
	 */
	public static final String OPENING_BRACKET = "[";
	public static final String CLOSING_BRACKET = "]";
	public static final String COMMA = ",";
	public static final String UNKNOWN_SENDER = "Unknown";
	public static final String PRIVATE_SENDER = "Private number";
	/**
	 * Matches a comma only when the text after it does not reach a ']' before a '['. For
	 * "a,[b,c],d", the first comma is followed by '[' and matches. The inner comma is followed by
	 * "c]" and is skipped. The last comma has no ']' after it and matches. So split gives "a",
	 * "[b,c]" and "d".
	 */
	public static final String MAILING_LIST_REGEX = ",(?![^\\[]*\\])";
    /**
     * Matches any single non-digit, so replaceAll with EMPTY keeps only the digits: "12-34 5"
     * becomes "12345".
     */
    public static final String REGULAR_EXP_REMOVE_CHAR = "[^\\d]";
    
	// Varible to determine the return type from subscriber Id fetch task.
	public static final String SUBSCRIBER_RETURN_TYPE = "subscriber_returnType";
	/**
	 * The four return codes 0 to 3 are distinct, and only RETURN_CODE_SUCCESS is 0.
	 */
	public static final int RETURN_CODE_SUCCESS = 0;
	public static final int RETURN_CODE_SYSTEM_ERROR = 1;
	public static final int RETURN_CODE_SUBSCRIBER_ERROR = 2;
	public static final int RETURN_CODE_SUBSCRIBER_IS4 = 3;
	

	public static final String SPACE = " ";
	public static final String FORWARD_SLASH = "/";
	public static final String EMPTY = "";
	/**
	 * The durations in this block are int milliseconds: 60,000, 10,000, 2,000 and 3,000.
	 */
	public static final int ONE_MINUTE = 60 * 1000;
	public static final int DNS_LOOKUP_RETRY_TIME_INTEVAL = 10 * 1000;
	public static final int NETWROK_RETRY_TIME_INTEVAL = 2 * 1000;
	public static final int GET_QUOTA_RETRY_TIME_INTEVAL = 3 * 1000;
	public static final int MAX_SMS_RETRY_COUNT = 1;
	
	public static final int MAX_MDN_LENGTH = 10;
	/**
	 * The operands are long, so 1000 * 60 * 60 * 24 = 86,400,000 and the week value 604,800,000
	 * are computed in long arithmetic. ONE_DAY_MILLI and MILLIS_IN_A_DAY hold this same day value.
	 */
	public static final long ONEDAY_TIMESTAMP = 1000L * 60L * 60L * 24L;
	public static final long ONEWEEK_TIMESTAMP = ONEDAY_TIMESTAMP * 7L;
	public static final String HEADER_X_TRANSCRIPT = "X-Transcript";
	public static final String HEADER_VALUE_DSN_CTYPE = "Multipart/report";
	public static final String HEADER_MESSAGE_CONTEXT = "Message-Context";
	public static final String HEADER_CONTENT_DURATION = "Content-Duration";
	public static final String HEADER_IMPORTANCE = "Importance";
	public static final String HEADER_SENSITIVITY = "Sensitivity";
	public static final String HEADER_X_TRANSCRIPTION = "X-Transcription";
	public static final String HEADER_X_NOTES = "X-Notes";
	public static final String HEADER_X_NOTES_DATE = "X-Notes-Date";
	public static final String HEADER_X_CONTENT_DURATION = "X-MCPDuration";
	public static final String HEADER_X_CONTENT_PAGES = "X-Content-Pages";
	public static final String HEADER_X_ORIGINAL_MSG_UID = "X-Original-Msg-UID";
    /**
     * The STR_TRX_ values further down give result texts (Successful, Error-System,
     * Error-Intranscriptable) and state texts (InProcess, READY) for these transcription headers.
     */
    public static final String HEADER_X_TRANSCRIPTION_RESULT = "X-Transcription-result";
    public static final String HEADER_X_PARTIAL_TRANSCRIPTION = "X-Partial-transcription";
    public static final String HEADER_X_TRANSCRIPTION_STATE = "X-Transcription-State";
    public static final String HEADER_X_TRANSCRIPTION_LANGUAGE = "X-Transcription-language";
    public static final String HEADER_X_CALLBACK_NUMBER = "X-CNS-Callback-Number";
    public static final String HEADER_XCLINUMBER = "x-cli_number";
    public static final String HEADER_X_MEDIA_PATH = "X-Media-Path";
    public static final String HEADER_X_CALLBACK_NUMBER_CHANGED = "X_CallBackNumber_was_changed";
    public static final String HEADER_X_CNS_MESSAGE_CONTEXT = "X-CNS-Message-Context";
    public static final String HEADER_X_CNS_MEDIA_SIZE = "X-CNS-Media-Size";
    public static final String HEADER_X_CNS_GREETING_TYPE = "X-CNS-Greeting-Type";
    
    /**
     * Letter case varies between these values ("READY" is upper case, "urgent" lower case, "High"
     * capitalized). A String.equals comparison matches only the exact spelling written here.
     */
    public static final String STR_PARTIAL_TRX_YES = "Yes";
    public static final String STR_PARTIAL_TRX_NO = "No";
    public static final String STR_SENSITIVITY_CONFIDENTIAL = "Confidential";
    public static final String STR_SENSITIVITY_PERSONAL = "Personal";
    
    public static final String STR_SENSITIVITY_PRIVATE = "Private";
    public static final String STR_TRX_RESULT_ERROR_IN_TRANSCRIPTABLE = "Error-Intranscriptable";
    public static final String STR_TRX_RESULT_ERROR_SYSTEM = "Error-System";
    public static final String STR_TRX_RESULT_SUCCESSFUL = "Successful";
    public static final String STR_TRX_STATE_IN_PROCESS = "InProcess";
    public static final String STR_TRX_STATE_READY = "READY";
    public static final String STR_IMPORTANCE_HIGH = "High";
    public static final String STR_IMPORTANCE_URGENT = "urgent";
    public static final String STR_EMPTY = "Empty";
    public static final String STR_NIL="NIL";
    public static final String STR_O="O";
    public static final String STR_N="N";
    public static final String STR_Y="Y";
    public static final String STR_FAX_MESSAGE = "Fax-message";
    public static final String STR_VOICE_MESSAGE = "Voice-message";
    public static final String STR_VOICE_SIGNATURE = "voice-signature";
    public static final String STR_NORMAL_GREETING = "normal-greeting";
    
    public static final int MESSAGE_PARTIAL_DOWNLOADED = 0;
    public static final int MESSAGE_DOWNLOADED = 1;
    public static final int MESSAGE_DOWNLOADED_FAILED = 2;

    public static final int MESSAGE_TO_DOWNLOAD_ONE_SHOT = 5;
    /**
     * 25 * 1024 = 25,600, the same number as MAX_SMALL_MESSAGE_SIZE.
     */
    public static final int AVERAGE_MESSAGE_SIZE_LIMIT = 25 * 1024;
    
    public static final long ONE_DAY_MILLI = 24L * 60L * 60L * 1000L;
    /**
     * Unlike its neighbours, this field is not final, so it is not inlined into callers. Any code
     * can reassign it, and every later reader in the process sees the new value.
     */
    public static int MAILBOX_LIMIT_THRESHOLD = 90;
    /**
     * 100 * 1024 = 102,400.
     */
    public static final int MANDATORY_MINIMUM_MAILBOX_LIMIT = 100* 1024;
    
	/**
	 * Across INBOX, VOICE_MAIL_OFFER, NUT_ERROR_ACTIVITY, NON_VOLTE_ACTIVITY, the RESULT_ codes
	 * below and SUBSCRIPTION_OFFER, the request and result codes cover 10 to 18 with no repeats. A
	 * new code here should take an unused number.
	 */
	public static final int INBOX = 11;
    public static final int VOICE_MAIL_OFFER = 10;
	public static final int NUT_ERROR_ACTIVITY = 12;
	public static final int NON_VOLTE_ACTIVITY = 14;
	
    //volte NUT
    public static final int RESULT_NUT_ERROR = 13;
    public static final int RESULT_NUT_ERROR_BACK_PRESSED = 17;
    public static final int RESULT_PROGRESS_CANCELLED = 15;
    public static final int RESULT_PWD_CANCELLED = 18;
    
	//ATT VoiceMail Server Codes for auth errors
    public static final int ERROR_CODE_LOGIN_ERROR = 1000;
    /**
     * The authentication and command error codes are 1000 plus values from 9989 to 9999, all
     * distinct. None of them overlap the 9001 to 9009 network codes below.
     */
    public static final int ERROR_CODE_AUTH_SERVICE_NOT_ACTIVATED = 9996;
    public static final int ERROR_CODE_AUTH_USER_BLOCKED = 9998;
    public static final int ERROR_CODE_AUTH_UNKNOWN_USER = 9991;
    public static final int ERROR_CODE_AUTH_UNKNOWN_DEVICE = 9992;
    public static final int ERROR_CODE_AUTH_INVALID_PASSWORD = 9993;
    public static final int ERROR_CODE_AUTH_MAILBOX_NOT_INIT = 9994;
    //codes to handle errors returned from executing select command
    public static final int GET_QUOTAROOT_ERROR = 9997;
    public static final int SELECT_EXECUTE_ERROR = 9989;
  
    public static final int ERROR_CODE_AUTH_SERVICE_NOT_PROV = 9995;
    public static final int ERROR_CODE_AUTH_ERROR = 9999;
    
    //sim status suspected are under network status.
    // SPG or Operator flag
    public static final int VMG_HOST_NOT_FOUND_ERROR = 9002;
    /**
     * Each failure kind uses a triple in the fixed order VMS, VMG, SPG. Host-not-found takes 9001
     * to 9003, network errors 9004 to 9006, and socket timeouts 9007 to 9009.
     */
    public static final int VMS_HOST_NOT_FOUND_ERROR = 9001;
    public static final int SPG_HOST_NOT_FOUND_ERROR = 9003;
    
    public static final int VMG_NETWORK_ERROR = 9005;
    public static final int VMS_NETWORK_ERROR = 9004;
    public static final int SPG_NETWORK_ERROR=9006;
    
    public static final int VMG_SOCKET_TIMEOUT_ERROR=9008;
    public static final int VMS_SOCKET_TIMEOUT_ERROR=9007;
    public static final int SPG_SOCKET_TIMEOUT_ERROR=9009;
    
    /**
     * Network errors allow 11 retries, while quota, DNS and read-timeout errors each allow 3.
     */
    public static final int MAX_RETRY_FOR_GETQUOTA_ERROR = 3;
    public static final int MAX_RETRY_FOR_NETWORK_ERROR = 11;
    public static final int MAX_RETRY_FOR_DNS_ERROR = 3;
    public static final int MAX_RETRY_FOR_READ_TIMEOUT_ERROR = 3;

    //Constants to represent Memory storage options available
    public static final String SECONDARY_STORAGE = "SECONDARY_STORAGE";
    /**
     * A human-readable location with " > " separators, not a file system path.
     */
    public static final String DEVICE_STORAGE_PATH = "My Files > Internal storage > VisualVoiceMail";
    public static final String CDG = "CliDependentGreeting";
    public static final String PERSONAL ="personal";
    public static final String VOICE_SIG = "voiceSignature";
    
    /**
     * tel: URIs; the '*' in the first one is part of the dialed string.
     */
    public static final String DIAL_VOICEMAIL = "tel:*86";
    public static final String DIAL_VOICEMAIL_TELUS = "tel:+16475804001";
    
	public static final int REPLY_VIA_EMAIL = 0;
	public static final int REPLY_VIA_MESSAGE = 1;
    
    //Option selected in MailboxFragment view to start RecorderActivity
    public static final int RECORD_NAME = 1;
    public static final int RECORD_MESSAGE = 2;
    
    //Constants for notification actions
    public static final String MOBILE_DATA_INTENT = "com.samsung.vvm.connection_change";
    public static final String SETUP_SUBSCRIPTION_ID = "SUBSCRIPTION_ID";
    public static final String SETUP_SLOT_INDEX = "SLOT_INDEX";
    /**
     * Intent filters and receivers match action strings character for character. This value must
     * stay identical to wherever the action is registered or compared.
     */
    public static final String ACTION_SMS_SENT = "com.samsung.vvm.SMS_SENT";
    public static final String CDG_SWITCH_CLICK = "cdg_switch_click";
    public static final String CDG_ADD_CONTACTS_EXTRA = "cdg_add_contacts_extra";
    public static final String CDG_ADD_CONTACTS_EXISTING = "cdg_add_contacts_existing";
    public static final String CDG_GROUP_ID = "cdg_group_id";
    
    //Constant to access stop debug logging from pending intent
    public static final String VENDOR = "SAM";
    /**
     * Like the other action strings here, it is matched exactly as spelled.
     */
    public static final String STOP_SERVICE_ALARM_ACTION = "com.samsung.vvm.stopdeugservice";

    //mailbox refresh
    public static final String QUOTA_STORAGE = "STORAGE";
    public static final String QUOTA_FOLDER_INBOX = "voice";
    public static final String QUOTA_FOLDER_GREETINGS = "x-voice-greeting";
    /**
     * Single-letter status codes. "N", "R" and "U" also appear in the ATT_STATUS_ set below, as
     * NOT_FOUND, RESET and UNKNOWN. A letter alone therefore does not show which set it belongs
     * to.
     */
    public static final String PROVISION_STATUS_NEW = "N";
    public static final String PROVISION_STATUS_BLOCKED = "B";
    public static final String PROVISION_STATUS_READY = "R";
    public static final String PROVISION_STATUS_PROVISIONED = "P";
    public static final String PROVISION_STATUS_UNKNOWN = "U";
    
    public static final String ATT_MCCMNC_NULL = "000000";
    public static final String ATT_MCCMNC_UNKNOWN = "Unknown or no SIM card";
    public static final String ATT_SETUP_TYPE="setup-type";
    
    //Variables to determine type of Status/Sync Sms to be sent
    //for ATC/LRA/TLS/KDO
    
    public static final String ACTIVATE_SMS_CONTENT_ATC = "Activate:pv=12;ct=;pt=5499;";
    /**
     * Each activation text is a prefix, then ':', then key=value fields each closed by ';'. These
     * are the same separators held in ATT_SMS_PREFIX_SEPARATOR, ATT_SMS_FIELD_SEPARATOR and
     * ATT_SMS_KEY_VALUE_SEPARATOR. The "ct" field is empty in two of the three texts.
     */
    public static final String ACTIVATE_SMS_CONTENT_LRA = "Activate:pv=12;ct=Samsung.VVM.1.00;pt=5499;";
    public static final String ACTIVATE_SMS_CONTENT_TLS_KDO = "Activate:pv=11;ct=;pt=5499;";
    /**
     * Both prefixes end with ':' and equal ATT_STATUS_SMS_PREFIX and ATT_SYNC_SMS_PREFIX character
     * for character. STATUS_SMS_CONTENT is the same word without the ':'.
     */
    public static final String ATC_TLS_KDO_STATUS_SMS_FORMAT = "STATUS:";  
    public static final String ATC_TLS_KDO_SYNC_SMS_FORMAT = "SYNC:";
    public static final String SMS_DESTINATION_ATC = "8626";
    public static final String SMS_DESTINATION_LRA = "9348";
    public static final String SMS_DESTINATION_TLS_KDO = "7723";
    public static final String STATUS_SMS_CONTENT = "STATUS";
    
    //Needed when receving response to sent activate, cocktail from BR 
    //Carriers other than ATT, can have other destination number. Redirect status/sync sms to system dialer or message
    public static final String LEGACY_SMS_ORIGINATOR="900080002021";
    public static final String LEGACY_APP_DIRECTED_SMS_FORMAT = "VVM";
    public static final String LEGACY_NEW_SMS_FORMAT = "You have";
    public static final String LEGACY_ERROR_SMS_FORMAT = "Visual Voice Mail activity received";
    public static final String LEGACY_INSTALLATION_SMS_FORMAT = "Free Message from Verizon Wireless";
    
    //ATT Configuration
    public static final String SMS_DESTINATION_DPAC = "8633";
    public static final String ATT_DESTINATION_NUMBER = "94183571"; 
    public static final String ATT_PERSONAL = "Personal";
    public static final String ATT_PRIVATE_SENDER = "Private-Number";
    public static final String ATT_STATUS_SMS_PREFIX= "STATUS:";
    public static final String ATT_SYNC_SMS_PREFIX= "SYNC:";
    public static final String ATT_QUOTA_FOLDER_INBOX = "MESSAGE";
    public static final String ATT_VOICE_SIG = "StandardWithName" ;
    public static final String ATT_NUM_SIG = "StandardWithNumber" ;
    /**
     * "UI" is two letters while the other status codes are one, and it starts with the same 'U' as
     * ATT_STATUS_UNKNOWN. A first-character test cannot tell them apart; only a full equality
     * check can.
     */
    public static final String ATT_STATUS_UNINITIALIZED = "UI" ;
    /**
     * The separators split a status text in three steps: ':' after the prefix, ';' between fields
     * and '=' inside a field. So "STATUS:a=1;b=2" yields the prefix STATUS and the pairs a=1 and
     * b=2.
     */
    public static final String ATT_SMS_PREFIX_SEPARATOR = ":" ;
    public static final String ATT_SMS_FIELD_SEPARATOR = ";" ;
    public static final String ATT_SMS_KEY_VALUE_SEPARATOR = "=" ;
    public static final String ATT_STATUS_INITIALIZED = "I" ;
    public static final String ATT_STATUS_NOT_FOUND = "N" ;
    public static final String ATT_STATUS_CREATED = "C" ;
    public static final String ATT_STATUS_DEACTIVATED = "D" ;
    public static final String ATT_STATUS_RESET = "R" ;
    public static final String ATT_STATUS_UNKNOWN = "U" ;
    
    // ATT NUT Specific constants
    public static final int ATT_SETUP_WELCOME = 0;
    /**
     * The setup step indices run from 0 to 4 in order, and the SIM_SETUP_ states use 1 to 5.
     * SIM_SETUP_COMPLETION (15) stands apart from both ranges.
     */
    public static final int ATT_SETUP_VOICEMAIL = 1;
    public static final int ATT_SETUP_SIM0 = 2;
    public static final int ATT_SETUP_SIM1 = 3;
    public static final int ATT_SETUP_COMPLETE = 4;
    public static final int SIM_SETUP_DEFAULT = 1;
    public static final int SIM_SETUP_NEEDED = 2;
    public static final int SIM_SETUP_SUCCESS = 3;
    public static final int SIM_SETUP_FAILURE = 4;
    public static final int SIM_SETUP_SKIPPED = 5;
    
    //ATT NUT constants for sim status
    public static final int SIM_SETUP_COMPLETION = 15;
    
	//constants to signify type of setup
    public static final int ATT_TYPE_WELCOME = 1;
    public static final int ATT_TYPE_CHANGE = 2;
    public static final int ATT_TYPE_MISMATCH = 3;
    
    // Variables for volte preference
    public static final int UPGRADE_BASIC_PREMIUM = 1;
    /**
     * The upgrade and downgrade codes are 1 to 5. FEATURE_CODE_BASIC shares 5 with
     * DOWNGRADE_PREMIUM_BASIC, and FT_END_SCREEN shares 6 with FEATURE_CODE_PAID_PREMIUM, so these
     * groups cannot be mixed in one switch.
     */
    public static final int UPGRADE_BASIC_PREMIUM_FT = 2;
    public static final int UPGRADE_PREMIUM_FT_PREMIUM  = 3;
    public static final int DOWNGRADE_FT_BASIC  = 4;
    public static final int DOWNGRADE_PREMIUM_BASIC   = 5;
    public static final int FEATURE_CODE_BASIC = 5; 
    public static final int FEATURE_CODE_PAID_PREMIUM  = 6;
    public static final int FEATURE_CODE_FT_PREMIUM  = 7;
    public static final int FT_END_SCREEN = 6;
    public static final int SUBSCRIPTION_OFFER = 16;
    public static final String AUTO_PLAY = "AUTO_PLAY";
    public static final int DECLINE_EULA = 9;
    
    //FT Specific constants
    public static final int FT_END_ALARM_WAIT_TIME_MIN = 1 * 60 * 1000;
    /**
     * 1 * 70 * 1000 = 70,000 ms, ten seconds more than the 60,000 ms minimum above.
     */
    public static final int FT_END_ALARM_WAIT_TIME_MAX = 1 * 70 * 1000;
    
    //play all settings
    public static final int PLAY_ALL_NONE = 0;
    /**
     * The values 0, 1, 2 and 4 each use a different bit, so none of them overlap when combined
     * with bitwise OR.
     */
    public static final int PLAY_ALL_FIRST_MESSAGE = 1;
    public static final int PLAY_ALL_NEXT_MESSAGE = 2;
    public static final int PLAY_ALL_END_MESSAGE = 4;
    public static final String PLAY_ALL = "PLAY_ALL";
    
    public static final int NO_OF_DAYS = 1;
    
    //Volte constants that map setting options 
    public static final int SHOW_PLAY_ALL_SELECTION = 1;
    public static final int SHOW_ALL_UNHEARD_SELECTION = 2;
    
    //FTEnd intent extra
    public static final String FT_DAYS_LEFT = "ft_daysleft"; 
    public static final String FT_END_EXTRA="ftend";
    public static final int MAX_FREE_TRIAL_DAYS_LEFT_FOR_WARNING = 5;
    
    //extras to determine if badging is to be done for INBOX
    public static final String INBOX_INTENT_EXTRA = "inbox";
    public static final String OFFER_EXTRA = "offer";
    
    // sms format for triggering MLU sync event
    public static final String SYNC_SMS_EVENT_MAILINGLIST_UPDATE = "MLU";
    public static final String SYNC_SMS_EVENT_NEW_MESSAGE = "NM";
    public static final String SYNC_SMS_EVENT_MAILBOX_UPDATE = "MBU";
    public static final String SYNC_SMS_EVENT_GREETINGS_UPDATE = "GU";
    
    //sms retry inverval for MLU
    public static final int STATUS_SMS_THROTTLE_TIME = 1 * 60 * 1000;
    
    //AT&T Greetings & CDG references 
    public static final String METADATA_RETRIEVE_MAILING_LISTS = "RetrieveMailingLists";
    public static final String METADATA_MODIFY_MAILING_LIST = "ModifyMailingList_";
    public static final String METADATA_RETRIEVE_MAILING_LIST = "RetrieveMailingList_";
    public static final String MAILING_LIST = "MailingList";
    public static final String METADATA_GREETING_TYPES_ALLOWED = "GreetingTypesAllowed";
    public static final String METADATA_SERVICE_SETTINGS= "ServiceSettings";
    public static final String RETRIEVE_ALL_MAILING_LIST = "RetrieveAllMailingLists";
    /**
     * Under a whole-string match, this accepts one or more digits and rejects an empty string.
     */
    public static final String DIGITS_ONLY_VALIDATATIN = "\\d+"; 
    /**
     * Under a whole-string match, this accepts one digit followed only by copies of itself: "7777"
     * passes and "7778" fails.
     */
    public static final String SINGLE_REPEATED_NUMBER_VALIDATATIN = "([0-9])\\1*";
    /**
     * Accepts digit strings that contain three equal digits in a row. In "12333", the group
     * captures 3 and \1{2} matches the next two 3s. "1223" has only two equal digits in a row and
     * fails.
     */
    public static final String CONSECUTIVE_DIGIT_VALIDATATIN = "\\d*(\\d)\\1{2}\\d*";
    /**
     * These two strings are the ascending and descending runs of all ten digits.
     */
    public static final String DEFAULT_SEQUENTIAL_NUMBER = "0123456789";
    public static final String DEFAULT_REV_SEQUENTIAL_NUMBER = "9876543210";
    public static final int CUSTOM_ACTION_BAR_OPTIONS=20;
    public static final int TITLE_ONLY_ACTION_BAR_OPTION=8;
    public static final int TITLE_ACTION_BAR_OPTION=12;
    public static final String CLI_DEPENDENT_STRING = "cli-dependent-greeting-";
    public static final String GROUP = "Group";
    public static final String DEFAULT_TC_VERSION = "1.1";
    
    //broadcast intents to receive launch from BR activity
    public static final String VVM_R2G_INTENT_CELL_RQD = "cellConnectionRequired";
    public static final String VVM_R2G_INTENT_NETWORK_RQD = "networkConnectionRequired";
    public static final String VVM_R2G_INTENT_INTERNET_RQD = "internetConnectionRequired";
    public static final String VVM_R2G_INTENT_VOICE_RQD = "voiceConnectionRequired";
    public static final String VVM_R2G_INTENT_LAUNCH_REASON = "launchReason";
    public static final String VVM_R2G_INTENT_LAUNCH_REASON_COMPLETED = "Completed";
    public static final String VVM_R2G_INTENT_LAUNCH_REASON_SKIPPED = "Skip";
    /**
     * This value and VVM_R2G_INTENT_CREATED_CANCELLED are both "cancelled", so the value alone
     * does not show which key produced it.
     */
    public static final String VVM_R2G_INTENT_LAUNCH_REASON_CANCELLED = "cancelled";
    public static final String VVM_R2G_INTENT_LAUNCH_REASON_BACK_BUTTON = "backButton";
    public static final String VVM_R2G_INTENT_LAUNCH_PACKAGE = "launchPackageName";
    public static final String VVM_R2G_INTENT_RESPONSE_RECVR = "responseReceiver";
    public static final String VVM_R2G_INTENT_LAUNCH_VER = "launchVersion";
    public static final String VVM_R2G_INTENT_LAUNCH_SOURCE = "launchSource";
    public static final String VVM_R2G_INTENT_LAUNCH_TYPE = "launchType";
    public static final String VVM_R2G_INTENT_TOKEN = "token";
    public static final String VVM_R2G_INTENT_ELIGIBLE = "eligible";
    public static final String VVM_R2G_INTENT_CONFIGURED = "configured";
    public static final String VVM_R2G_INTENT_CREATED = "created";
    public static final String VVM_R2G_INTENT_CREATED_CANCELLED = "cancelled";
    public static final String VVM_PKG_NAME = "com.samsung.vvm";
    public static final String VVM_R2G_INTENT_LANG_SUPPORT = "languagesSupported";  
    public static final String VVM_R2G_INTENT_OPTIMIZED_SUPPORT = "optimizedSupport";
    /**
     * Fully qualified class names held as strings, both starting with the VVM_PKG_NAME value. The
     * compiler does not check them, so moving or renaming those activities means editing these
     * strings too.
     */
    public static final String VVM_R2G_INTENT_SETUP_ACTIVITY = "com.samsung.vvm.carrier.att.volte.nut.OobeSetupActivity";
    public static final String VVM_R2G_INTENT_SETUP_ACTIVITY_PASSWORD = "com.samsung.vvm.carrier.att.volte.nut.OobePasswordSetupActivity";
    
    /**
     * Not final. It takes Build.MODEL when the class initializes, and any later assignment is seen
     * by every reader.
     */
    public static String DEVICE_MODEL =Build.MODEL;
    public static final String PASSWORD_MDN_INIT = "1";
   
    /**
     * The same 86,400,000 as ONEDAY_TIMESTAMP and ONE_DAY_MILLI, written here as a literal.
     */
    public static final long MILLIS_IN_A_DAY = 86400000L;

	public static final float WAVE_WIDTH = 10.0f;
	public static final float WAVE_THICKNESS = 6.0f;
	public static final float WAVE_SPACE = 4.0f;
	
	public static final int PROGRESS = 0;
	public static final String CHECK_ELIGIBILITY_ALARM_ACTION = "com.samsung.vvm.CHECKELIGIBILITY";
	/**
	 * 60 * 1000 = 60,000, the same as ONE_MINUTE.
	 */
	public static final int CHECK_ELIGIBILITY_WAIT_TIME = 60 * 1000;
	/**
	 * 25,600 equals 25 * 1024, the AVERAGE_MESSAGE_SIZE_LIMIT value.
	 */
	public static final int MAX_SMALL_MESSAGE_SIZE = 25600;
	public static final String ENABLE_RETRY_BUTTON = "enable_retry";
    
    /**
     * The font size codes rise by one from TINY (0) to HUGE (6), so their numeric order follows
     * their size names.
     */
    public static final int FONT_SIZE_TINY = 0;
    public static final int FONT_SIZE_EXTRA_SMALL = 1;
    public static final int FONT_SIZE_SMALL = 2;
    public static final int FONT_SIZE_MEDIUM = 3;
    public static final int FONT_SIZE_LARGE = 4;
    public static final int FONT_SIZE_EXTRA_LARGE = 5;
    public static final int FONT_SIZE_HUGE = 6;


    //badging
    public static final String BADGE_PACKAGENAME = Vmail.getAppContext().getPackageName();
    
	//Following are list of MCC-MNC values, of each AT&T carrier service provider,
	//across different carriers in the US.
	public static final String[] ATT_MCCMNC = {"310030","310150","310170","310280","310380","310410","310560","311180","310950","312670","313100"};

	/**
	 * Both arrays are public static final, which fixes only the array reference. Their elements
	 * can still be written, and every reader sees such a change. The MCC-MNC array above holds
	 * eleven six-character strings, and each of these four entries ends with '?'.
	 */
	public static final String[] ATT_UNSUPPORTED_SMS_FORMAT = {"STATE?","GET?","SERVERCHANGED?","MBOXUPDATE?"};	
	public static final String SMS_DESTINATION = "900080006200";
}
