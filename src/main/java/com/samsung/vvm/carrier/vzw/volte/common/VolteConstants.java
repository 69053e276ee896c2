/*
 * Gathers the fixed values shared by the setup flow, message headers, password checks, retries,
 * SMS handling and error reporting. Apart from five members, every field is a compile-time
 * constant, which Java copies into each class that uses it, so a changed value takes effect there
 * only once those classes are recompiled. The five exceptions are set when the class is first
 * initialized. PRIVACY_BROWSER_URL, DEVICE_MODEL and the two badge names read the device or the
 * application context at that moment. MAILBOX_LIMIT_THRESHOLD and DEVICE_MODEL are not final, so
 * they can be reassigned at runtime.
 */
package com.samsung.vvm.carrier.vzw.volte.common;

import android.os.Build;

import com.samsung.vvm.Vmail;
import com.samsung.vvm.vvmapp.VVMApplication;

public class VolteConstants {

    /**
     * No setup step or screen code in this class equals -1, so it cannot be mistaken for a step.
     */
    public static final int EXIT_APP = -1;
    // Final status to represent the end of the setup
    public static final int SETUP_COMPLETE = 8;

    /**
     * Setup steps take 1 to 7 in the order listed, and SETUP_COMPLETE follows as 8; the screen
     * codes further down continue from 9 to 14.
     */
    public static final int WELCOME = 1;
    public static final int TERMS_AND_CONDITION = 2;
    public static final int SETUP_INSTRUCTION = 3;
    public static final int LANGUAGE_SETUP = 4;
    public static final int PASSWORD_SETUP = 5;
    public static final int GREETING_SETUP = 6;
    public static final int PROMPT_SETUP = 7;

    /**
     * The language codes skip 3 and 4: English and Spanish with prompts are 1 and 2, and without
     * prompts 5 and 6. The language_select preference uses -1 for unknown, which is outside all
     * four.
     */
    public static final int LANGUAGE_PROMPT_ENGLISH = 1;
    public static final int LANGUAGE_PROMPT_SPANISH = 2;
    public static final int LANGUAGE_NO_PROMPT_ENGLISH = 5;
    public static final int LANGUAGE_NO_PROMPT_SPANISH = 6;

    public static final String GROUP = "Group";
    public static final String PERSONAL = "personal";

    public static final int REPLY_VIA_EMAIL = 0;
    public static final int REPLY_VIA_MESSAGE = 1;

    public static final String FORWARD_SLASH = "/";

    /**
     * Splits on commas that are not inside square brackets. The negative lookahead rejects a comma
     * followed by non-'[' characters and then ']'. For example, "a,[b,c],d" splits into "a",
     * "[b,c]" and "d", because the comma before "c]" is kept.
     */
    public static final String MAILING_LIST_REGEX =  ",(?![^\\[]*\\])";

    public static final String STR_SENSITIVITY_PRIVATE = "Private";
    public static final String STR_SENSITIVITY_PERSONAL = "Personal";
    public static final String STR_SENSITIVITY_CONFIDENTIAL = "Confidential";
    public static final String STR_IMPORTANCE_HIGH = "High";
    public static final String STR_PARTIAL_TRX_YES = "Yes";
    public static final String STR_PARTIAL_TRX_NO = "No";
    public static final String STR_TRX_STATE_IN_PROCESS = "InProcess";
    public static final String STR_TRX_STATE_READY = "READY";
    public static final String STR_TRX_RESULT_SUCCESSFUL = "Successful";
    public static final String STR_TRX_RESULT_ERROR_SYSTEM = "Error-System";
    public static final String STR_TRX_RESULT_ERROR_IN_TRANSCRIPTABLE = "Error-Intranscriptable";
    public static final String STR_VOICE_MESSAGE = "Voice-message";
    public static final String STR_FAX_MESSAGE = "Fax-message";
    public static final String STR_VOICE_SIGNATURE = "voice-signature";
    public static final String STR_NORMAL_GREETING = "normal-greeting";
    public static final String STR_EMPTY = "Empty";
    public static final String STR_Y = "Y";
    public static final String STR_N = "N";
    public static final String STR_O = "O";
    public static final String STR_NIL = "NIL";

    // Header information supported
    public static final String HEADER_MESSAGE_CONTEXT = "Message-Context";
    public static final String HEADER_X_CALLBACK_NUMBER = "X-CNS-Callback-Number";
    public static final String HEADER_CONTENT_DURATION = "Content-Duration";
    public static final String HEADER_X_NOTES = "X-Notes";
    public static final String HEADER_X_NOTES_DATE = "X-Notes-Date";
    public static final String HEADER_X_TRANSCRIPTION = "X-Transcription";
    public static final String HEADER_X_TRANSCRIPTION_RESULT = "X-Transcription-result";
    public static final String HEADER_X_TRANSCRIPTION_STATE = "X-Transcription-State";
    public static final String HEADER_IMPORTANCE = "Importance";
    public static final String HEADER_SENSITIVITY = "Sensitivity";
    public static final String HEADER_X_ORIGINAL_MSG_UID = "X-Original-Msg-UID";
    public static final String HEADER_X_PARTIAL_TRANSCRIPTION = "X-Partial-transcription";
    public static final String HEADER_X_TRANSCRIPT = "X-Transcript";
    public static final String HEADER_X_TRANSCRIPTION_LANGUAGE = "X-Transcription-language";
    public static final String HEADER_X_CALLBACK_NUMBER_CHANGED = "X_CallBackNumber_was_changed";

    // For CDG
    public static final String HEADER_VALUE_DSN_CTYPE = "Multipart/report";
    public static final String HEADER_X_MEDIA_PATH = "X-Media-Path";
    public static final String HEADER_X_CONTENT_PAGES = "X-Content-Pages";
    public static final String HEADER_X_CNS_MEDIA_SIZE = "X-CNS-Media-Size";
    public static final String HEADER_X_CNS_GREETING_TYPE = "X-CNS-Greeting-Type";
    public static final String HEADER_X_CNS_MESSAGE_CONTEXT = "X-CNS-Message-Context";

    /**
     * The same value is seeded as the default tcversion preference in VzwVoltePreferenceImpl, so
     * changing it changes the version assumed before any version is stored.
     */
    public static final String DEFAULT_TC_VERSION = "1.1";

    public static final int MAX_SMS_RETRY_COUNT = 1;

    /**
     * COMMA and the two bracket strings are the characters that MAILING_LIST_REGEX is built
     * around.
     */
    public static final String COMMA = ",";
    public static final String OPENING_BRACKET = "[";
    public static final String CLOSING_BRACKET = "]";

    public static final int FEATURE_CODE_BASIC = 5;
    public static final int FEATURE_CODE_PAID_PREMIUM = 6;
    public static final int FEATURE_CODE_FT_PREMIUM = 7;
    public static final String PASSWORD_MDN_INIT = "1";
    public static final String EMPTY = "";
    public static final int PROGRESS = 0;
    public static final String SPACE = " ";
    public static final String QUOTA_FOLDER_INBOX = "voice";
    public static final String QUOTA_FOLDER_GREETINGS = "x-voice-greeting";
    /**
     * The retry limits are 11 for network errors and 3 each for read timeouts, DNS errors and
     * quota errors. Wait times for three of these error kinds appear further down as _TIME_INTEVAL
     * values in milliseconds.
     */
    public static final int MAX_RETRY_FOR_NETWORK_ERROR = 11;
    public static final int MAX_RETRY_FOR_READ_TIMEOUT_ERROR = 3;
    //Only 3 retries for DNS error
    public static final int MAX_RETRY_FOR_DNS_ERROR = 3;
    //Only 3 retires for getQuota error
    public static final int MAX_RETRY_FOR_GETQUOTA_ERROR = 3;
    /**
     * Screen codes 9 to 14 continue past SETUP_COMPLETE (8), and 13 is used by RESULT_NUT_ERROR
     * further down.
     */
    public static final int DECLINE_EULA = 9;
    public static final String FT_DAYS_LEFT = "ft_daysleft";
    public static final int VOICE_MAIL_OFFER = 10;
    public static final int INBOX = 11;
    public static final String INBOX_INTENT_EXTRA = "inbox";
    public static final int NUT_ERROR_ACTIVITY = 12;
    public static final int NON_VOLTE_ACTIVITY = 14;
    /**
     * Intent extras are looked up by exact string, so these keys must match character for
     * character between the code that puts a value and the code that reads it.
     */
    public static final String ERROR_TEXT_ID_EXTRA = "error_text_id";
    public static final String BUTTON_TEXT_EXTRA = "button_text";
    public static final String ENABLE_RETRY_BUTTON = "enable_retry";
    public static final String ERROR_TEXT_EXTRA = "error_text";
    public static final String NOTIFICATION_HELPER_TEXT_EXTRA = "content";
    /**
     * Upgrades take 1 to 3 and downgrades take 4 and 5, so each value from 1 to 5 names a
     * different plan change.
     */
    public static final int DOWNGRADE_PREMIUM_BASIC = 5;
    public static final int DOWNGRADE_FT_BASIC = 4;
    public static final int UPGRADE_BASIC_PREMIUM_FT = 2;
    public static final int UPGRADE_PREMIUM_FT_PREMIUM = 3;
    public static final int UPGRADE_BASIC_PREMIUM = 1;
    public static final String ACCOUNT_ID_EXTRA = "accountId";
    public static final String FT_END_EXTRA = "ftend";
    public static final int FT_END_SCREEN = 6;
    /**
     * The value ends with a hyphen, so a suffix can be appended directly.
     */
    public static final String CLI_DEPENDENT_STRING = "cli-dependent-greeting-";
    /**
     * Broadcast actions are matched by exact string, so this value must match the receivers'
     * intent filters; the same holds for COCKTAIL_ALARM_ACTION, ACTION_SMS_SENT and the alarm
     * actions below.
     */
    public static final String MOBILE_DATA_INTENT = "com.samsung.vvm.connection_change";
    /**
     * These strings hold all ten digits in descending and ascending order, so any run such as
     * "3456" or "6543" is a substring of one of them.
     */
    public static final String DEFAULT_REV_SEQUENTIAL_NUMBER = "9876543210";
    public static final String DEFAULT_SEQUENTIAL_NUMBER = "0123456789";
    /**
     * Matches one or more digits only, so "1234" matches while "" and "12a4" do not.
     */
    public static final String DIGITS_ONLY_VALIDATATIN = "\\d+";

    /**
     * Matches any single non-digit character; replacing every match with "" turns "(555) 123" into
     * "555123".
     */
    public static final String REGULAR_EXP_REMOVE_CHAR = "[^\\d]";
    /**
     * Against a whole string, this matches digits that contain one digit three times in a row. For
     * example, "12225" matches because (2) is followed by "22", while "1223" does not.
     */
    public static final String CONSECUTIVE_DIGIT_VALIDATATIN = "\\d*(\\d)\\1{2}\\d*";
    /**
     * Against a whole string, this matches one digit repeated throughout. For example, "7777" and
     * "7" match, while "7778" does not.
     */
    public static final String SINGLE_REPEATED_NUMBER_VALIDATATIN = "([0-9])\\1*";
    /**
     * The value ends with "=", so a value can follow directly.
     */
    public static final String IPHONE_SYNC_SMS_FORMAT = "MBOXUPDATE?m=";
    public static final String IPHONE_STATUS_SMS_FORMAT = "UNRECOGNIZED?cmd=STATUS";
    public static final String IPHONE_STATUS_SMS_INDICATOR = "-5";
    public static final String DEBUG_KEY_EXTRA = "name";
    public static final String DEBUGX_LAUNCH_EXTRA = "debugx";
    public static final String DEBUG_LAUNCH_EXTRA = "debug";
    public static final String FROM_DEBUG_EXTRA = "from_debug";
    public static final String FROM_NUT_EXTRA = "from_nut";
    public static final String DIAL_VOICEMAIL = "tel:*86";
    public static final String COCKTAIL_ALARM_ACTION = "com.samsung.vvm.cocktail";
    public static final float WAVE_SPACE = 4.0f;
    public static final float WAVE_WIDTH = 10.0f;
    public static final float WAVE_THICKNESS = 6.0f;
    public static final String PROVISION_STATUS_UNKNOWN = "U";
    public static final String PROVISION_STATUS_NEW = "N";
    public static final String PROVISION_STATUS_READY = "R";
    public static final String PROVISION_STATUS_PROVISIONED = "P";
    public static final String PROVISION_STATUS_BLOCKED = "B";

    /**
     * The sizes run without gaps from 0 to 6, smallest to largest, so they fit the indices of a
     * seven-element array.
     */
    public static final int FONT_SIZE_TINY = 0;
    public static final int FONT_SIZE_EXTRA_SMALL = 1;
    public static final int FONT_SIZE_SMALL = 2;
    public static final int FONT_SIZE_MEDIUM = 3;
    public static final int FONT_SIZE_LARGE = 4;
    public static final int FONT_SIZE_EXTRA_LARGE = 5;
    public static final int FONT_SIZE_HUGE = 6;

    /**
     * 25 * 1024 gives 25,600 for both the average and the small-message limit, and the mailbox
     * minimum is 100 * 1024 = 102,400 in the same unit.
     */
    public static final int AVERAGE_MESSAGE_SIZE_LIMIT = 25 * 1024;
    public static final int MAX_SMALL_MESSAGE_SIZE = 25 * 1024;
    public static final int MANDATORY_MINIMUM_MAILBOX_LIMIT = 100 * 1024;
    public static final String AUTO_PLAY = "AUTO_PLAY";
    public static final String VOICE_SIG = "voiceSignature";
    public static final String UNKNOWN_SENDER = "unknown";
    public static final int MESSAGE_TO_DOWNLOAD_ONE_SHOT = 5;
    /**
     * The non-zero values 1, 2 and 4 are distinct powers of two, so each one can be tested by its
     * own bit.
     */
    public static final int PLAY_ALL_NONE = 0;
    public static final int PLAY_ALL_FIRST_MESSAGE = 1;
    public static final int PLAY_ALL_NEXT_MESSAGE = 2;
    public static final int PLAY_ALL_END_MESSAGE = 4;
    public static final String PLAY_ALL = "PLAY_ALL";
    public static final int SHOW_PLAY_ALL_SELECTION = 1;
    public static final int SHOW_ALL_UNHEARD_SELECTION = 2;
    /**
     * The trailing underscore on the first two prefixes leaves room for an identifier to be
     * appended.
     */
    public static final String METADATA_RETRIEVE_MAILING_LIST = "RetrieveMailingList_";
    public static final String METADATA_MODIFY_MAILING_LIST = "ModifyMailingList_";
    public static final String METADATA_RETRIEVE_MAILING_LISTS = "RetrieveMailingLists";
    public static final String RETRIEVE_ALL_MAILING_LIST = "RetrieveAllMailingLists";
    public static final String METADATA_GREETING_TYPES_ALLOWED = "GreetingTypesAllowed";
    public static final String METADATA_SERVICE_SETTINGS = "ServiceSettings";
    public static final String MAILING_LIST = "MailingList";
    public static final String CDG = "CliDependentGreeting";
    public static final String CDG_GROUP_ID = "cdg_group_id";
    public static final String CDG_ADD_CONTACTS_EXTRA = "cdg_add_contacts_extra";
    public static final String CDG_ADD_CONTACTS_EXISTING = "cdg_add_contacts_existing";

    public static final int MAX_FREE_TRIAL_DAYS_LEFT_FOR_WARNING = 5;
    /**
     * MILLIS_IN_A_DAY, ONEDAY_TIMESTAMP and ONE_DAY_MILLI all equal 86,400,000.
     */
    public static final long MILLIS_IN_A_DAY = 86400000L;
    /**
     * Each product is computed in int arithmetic before it is widened to long. The week value of
     * 604,800,000 still fits under Integer.MAX_VALUE (2,147,483,647), but a product of 25 or more
     * days would overflow.
     */
    public static final long ONEDAY_TIMESTAMP = 24 * 60 * 60 * 1000;
    public static final long ONEWEEK_TIMESTAMP = 7 * 24 * 60 * 60 * 1000;

    public static final String SYNC_SMS_EVENT_GREETINGS_UPDATE = "GU";
    public static final String SYNC_SMS_EVENT_NEW_MESSAGE = "NM";
    public static final String SYNC_SMS_EVENT_MAILBOX_UPDATE = "MBU";
    public static final String SYNC_SMS_EVENT_MAILINGLIST_UPDATE = "MLU";
    public static final String MDN_LIST_EXTRAS = "mdn_list";
    public static final String OFFER_EXTRA = "offer";

    /**
     * The message download states are 0 for partially downloaded, 1 for downloaded and 2 for
     * failed.
     */
    public static final int DEFAULT_NUT_STATE = 0;
    public static final int RESULT_NUT_ERROR = 13;
    public static final int MESSAGE_PARTIAL_DOWNLOADED = 0;
    public static final int MESSAGE_DOWNLOADED = 1;
    public static final int MESSAGE_DOWNLOADED_FAILED = 2;
    /**
     * The retry waits are in milliseconds: 2 seconds for network errors, 10 seconds for DNS
     * lookups and 3 seconds for quota requests.
     */
    public static final int NETWROK_RETRY_TIME_INTEVAL = 2 * 1000;
    public static final int DNS_LOOKUP_RETRY_TIME_INTEVAL = 10 * 1000;
    public static final int GET_QUOTA_RETRY_TIME_INTEVAL = 3 * 1000;
    public static final int NO_OF_DAYS = 1;
    public static final long ONE_DAY_MILLI = 24 * 60 * 60 * 1000; // 1 day in millis

    public static final String ACTION_SMS_SENT = "com.samsung.vvm.SMS_SENT";
    public static final String EXTRA_SMS_BODY = "sms_body";
    public static final int MAX_MDN_LENGTH = 10;
    public static final String QUOTA_STORAGE = "STORAGE";
    public static final String SECONDARY_STORAGE = "SECONDARY_STORAGE";

    // Status SMS Throttle timer
    public static final String STATUS_SMS_CONTENT = "STATUS";
    /**
     * 60,000 milliseconds is one minute.
     */
    public static final int STATUS_SMS_THROTTLE_TIME = 60000;
    public static final String LEGACY_SMS_ORIGINATOR = "900080002021";

    //Legacy Constants
    public static final String LEGACY_NEW_SMS_FORMAT = "You have";
    public static final String LEGACY_ERROR_SMS_FORMAT = "Visual Voice Mail activity received";
    public static final String LEGACY_APP_DIRECTED_SMS_FORMAT = "VVM";
    public static final String LEGACY_INSTALLATION_SMS_FORMAT = "Free Message from Verizon Wireless";
    public static final String SMS_DESTINATION = "900080006200";

    //SPG Errors
    public static final int VMS_HOST_NOT_FOUND_ERROR = 9001;
    public static final int VMS_SOCKET_TIMEOUT_ERROR = 9007;
    public static final int VMG_HOST_NOT_FOUND_ERROR = 9002;
    public static final int VMG_SOCKET_TIMEOUT_ERROR = 9008;
    public static final int SPG_HOST_NOT_FOUND_ERROR = 9003;
    public static final int SPG_SOCKET_TIMEOUT_ERROR = 9009;
    public static final int VMS_NETWORK_ERROR = 9004;
    public static final int VMG_NETWORK_ERROR = 9005;
    public static final int SPG_NETWORK_ERROR = 9006;
    /**
     * 9997 lies among the authentication codes that follow, and 9989 lies outside them.
     */
    public static final int GET_QUOTAROOT_ERROR = 9997;
    public static final int SELECT_EXECUTE_ERROR = 9989;

    //Volte Auth errors
    public static final int ERROR_CODE_AUTH_ERROR = 9999;
    public static final int ERROR_CODE_AUTH_UNKNOWN_USER = 9991;
    public static final int ERROR_CODE_AUTH_UNKNOWN_DEVICE = 9992;
    public static final int ERROR_CODE_AUTH_INVALID_PASSWORD = 9993;
    public static final int ERROR_CODE_AUTH_MAILBOX_NOT_INIT = 9994;
    public static final int ERROR_CODE_AUTH_SERVICE_NOT_PROV = 9995;
    public static final int ERROR_CODE_AUTH_SERVICE_NOT_ACTIVATED = 9996;
    public static final int ERROR_CODE_AUTH_USER_BLOCKED = 9998;

    //PRIVACY_BROWSER_URL
    public static final String PRIVACY_BROWSER_URL = DeviceConfig.isVerizonFeature(Vmail.getAppContext()) ?
            "http://www.verizon.com/about/privacy/" :
            "https://www.tracfone.com/includes/content/popup/privacy_policy.jsp";

    /**
     * Success is 0, and the error kinds are 1 to 3.
     */
    public static final int RETURN_CODE_SYSTEM_ERROR = 1;
    public static final int RETURN_CODE_SUBSCRIBER_ERROR = 2;
    public static final int RETURN_CODE_SUBSCRIBER_IS4 = 3;
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final String SUBSCRIBER_RETURN_TYPE = "subscriber_returnType";
    /**
     * The field is not final, so it can be changed at runtime, and each reader sees the current
     * value.
     */
    public static int MAILBOX_LIMIT_THRESHOLD = 90;
    /**
     * Build.MODEL is read once, when the class is initialized.
     */
    public static String DEVICE_MODEL = Build.MODEL;
    /**
     * Both values are computed at class initialization; moving or renaming VVMApplication changes
     * BADGE_CLASSNAME, which holds that class's fully qualified name.
     */
    public static final String BADGE_PACKAGENAME = Vmail.getAppContext().getPackageName();
    public static final String BADGE_CLASSNAME = VVMApplication.class.getName();

    public static final String CHECK_ELIGIBILITY_ALARM_ACTION = "com.samsung.vvm.CHECKELIGIBILITY";
    /**
     * 60,000 milliseconds is one minute.
     */
    public static final int CHECK_ELIGIBILITY_WAIT_TIME = 60000;
    public static final String STOP_SERVICE_ALARM_ACTION = "com.samsung.vvm.stopdeugservice";

    /**
     * This string is a system property key, not a value; the "ro." prefix marks a read-only
     * Android property.
     */
    public static final String SALES_CODE = "ro.csc.sales_code";

    /**
     * Together with the maximum, this sets a window from 60 to 70 seconds.
     */
    public static final int FT_END_ALARM_WAIT_TIME_MIN = 60000;
    public static final int FT_END_ALARM_WAIT_TIME_MAX = 70000;
}
