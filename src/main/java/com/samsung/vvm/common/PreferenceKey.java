package com.samsung.vvm.common;

/**
 * This class contains list of unique keys
 * used for reading/updating to internal shared preferences
 */
public class PreferenceKey {

    ///-- Network (OMC) information --///
    ///---------------------------------///
    /*
    * Key for status
    */
    public static final String STATUS = "st";

    /**
     * Key for transaction type
     */
    public static final String TRANS_TYPE = "trans_type";

    /**
     * Key for result code
     */
    public static final String RETURN_CODE = "rc";
    /*
    * Key for gid
    */
    public static final String GID = "gid";

    /**
     * Key for server address
     */
    public static final String SERVER_IP = "srv";

    /**
     * Key for IMAP port
     */
    public static final String IMAP_PORT = "ipt";

    /**
     * Key for SMTP port
     */
    public static final String SMTP_PORT = "spt";

    /**
     * Key for language
     */
    public static final String LANGUAGE = "lang";

    /**
     * Key for max greeting length
     */
    public static final String MAX_GREETING_LEN = "g_len";

    /**
     * Key for max voice signature length
     */
    public static final String MAX_VOICE_SIG_LEN = "vs_len";

    /**
     * Key for max call diverting greeting length
     */
    public static final String MAX_CDG_LEN = "cdg_len";

    /**
     * Key for min password length
     */
    public static final String MIN_PASSWORD_LEN = "pw_len_min";

    /**
     * Key for max password length
     */
    public static final String MAX_PASSWORD_LEN = "pw_len_max";

    /**
     * Key for device type
     */
    public static final String DEVICE_TYPE = "dev_t";

    /**
     * Key for vmg server url
     */
    public static final String VMG_URL = "vmg_url";

   /**
     * Key for spg server url
     */
    public static final String SPG_URL = "spgurl";

    /**
     * Key for the tc version
     */
    public static final String TC_VERSION = "tcversion";

    /**
     * Key for the tc text
     */
    public static final String TC_TEXT = "tctext";

    /**
     * Key for the free trial start date
     */
    public static final String FT_START_DATE = "ftstartdate";

    /**
     * Key for the free trial end date
     */
    public static final String FT_END_DATE = "ftenddate";

    /**
     * Key for the vmg enable flag
     */
    public static final String VMG_ENABLE_FLAG = "vmg";

    /**
     * Key for date time
     */
    public static final String DATE_TIME = "dt";

    /**
     * Key for event
     */
    public static final String EVENT = "ev";

    /**
     * Key for mailbox storage limit
     */
    public static final String MAILBOX_STORAGE_LIMIT = "mailbox_limit";
    /**
     * Key for total messages in the server
     */
    public static final String INBOX_TOTAL_CAPACITY = "total_messages_at_server";

    /**
     * Key for the messages based upon storage occupied by messages from server
     */
    public static final String INBOX_OCCUPIED_MESSAGES = "occupied_messages_by_quota";

    /**
     * Key for premium eligibility
     */
    public static final String PREMIUM_ELIGIBLE = "poeligible";

    /**
     * Key for free trial eligibility
     */
    public static final String FREE_TRIAL_ELIGIBLE = "fteligible";

    /**
     * Key for response receiver
     */
    public static final String RESPONSE_RECEIVER = "response_receiver";

    /**
     * Key for number of free trial days left
     */
    public static final String FREE_TRIAL_DAYS_LEFT = "numdaysleft";
    /*
     * Key for language name
     */
    public static final String LANGUAGE_NAME = "language_name";
    /**
     * Key for close NUT done flag
     */
    public static final String CLOSE_NUT_DONE = "close_nut_done";
    /**
     * Used for check if archive location had been asked before or not
     */
    public static final String ARCHIVE_LOCATION = "archive_location";
    /**
     * Key for play all prompt level
     */
    public static final String PLAY_ALL_PROMPT_LEVEL = "play_all_prompt_level";
    /**
     * Preference key for primary account auth status
     */
    public static final String ACCOUNT_AUTH_STATE = "account_auth_state";
    /**
     * Key for free trial over message to be displayed
     */
    public static final String FT_OVER_T0BE_DISPLAYED = "freetrial_over_tobe_displayed";
    /**
     * Key for string representing kill flag of setting activity
     */
    public static final String SETTING_KILL = "setting_kill";
    /**
     * Preference key for saving notification account id
     */
    public static final String NOTIFICATION_NEW_ACCOUNT_ID = "notification_new_account_id";
    /**
     * Preference key for saving notification no account id
     */
    public static final String NOTIFICATION_NO_ACCOUNT_ID = "notification_no_account_id";
    /**
     * Preference key for auto save or delete setting
     */
    public static final String AUTO_SAVE_DELETE = "auto_save_or_delete";
    /**
     * Preference key for sort type of archived box
     */
    public static final String ARCHIVED_SORT_TYPE = "archive_sort_type";
    /**
     * Preference key for contact last update time
     */
    public static final String CONTACT_LAST_UPDATE = "contact_last_update";
    /**
     * Preference key for first refresh
     */
    public static final String FIRST_REFRESH = "first_refresh";
    /**
     * Preference key for eligibility on downgrade
     */
    public static final String ELIGIBILITY_ON_DOWNGRADE = "eligibilit_on_downgrade";
    /**
     * Preference key for Play All
     */
    public static final String PLAY_ALL_CURRENT_STATE = "playall";
    /**
     * Show hide upgrade message
     */
    public static final String SHOW_UPGRADE_MESSAGE = "show_upgrade_message";
    /**
     * sorting column
     */
    public static final String SORTING = "sort_type";
    /**
     * Key to track trial reminder has been displayed or not
     */
    public static final String FREE_TRIAL_REMINDER_DISPLAYED = "freetrial_reminder_displayed";
    /**
     * Show custom dialog to let user select attachment or not when forward message
     */
    public static final String SHOW_ATTACHMENT_DIALOG = "show_attachment_dialog";
    /**
     * Key for last cleanup time
     */
    public static final String LAST_CLEANUP_TIME = "LAST_CLEANUP_TIME";
    /**
     * Keys are compared case-sensitively. "NUMBER_OF_MAILS_ARCHIVED" and
     * "number_of_mails_archived" would be two different entries, so keep upper-case values such as
     * this one and LAST_CLEANUP_TIME exactly as written.
     */
    public static final String NUMBER_OF_MAILS_ARCHIVED = "NUMBER_OF_MAILS_ARCHIVED";
    public static final String ONE_TIME_NOTIFICATION = "one_time_notification";
    public static final String FROM_TEST_HARNESS_APP = "from_test_harness_app";
    /**
     * Stored as "debug_mdn", which is a different entry from MDN ("mdn"). A value saved here does
     * not change what MDN returns.
     */
    public static final String MDN_FROM_TEST_HARNESS_APP = "debug_mdn";
    public static final String STAGING_SPG_URL = "stagingspgurl";
    /**
     * The stored key is the exact text "statgingvmgurl". Any edit to this string, even to its
     * spelling, leaves values already saved under the old text unread by later lookups.
     */
    public static final String STAGING_VMG_URL = "statgingvmgurl";
    public static final String DEBUG_MAILBOX_FULL = "debug_mailboxfull_limit";
    // Mailbox threshold
    public static final String MAILBOX_FULL_NOTIFICATION_SHOWN = "mailbox_full_notifcation_shown";
    public static final String MAILBOX_ALMOST_FULL_WARNING_NOTIFICATION_SHOWN = "mailbox_almost_full_warning_notifcation_shown";
    /**
     * PENDING_BOOT_SYNC reads and writes the entry "boot_complete", and SIM_LOADED below uses
     * "loaded". Keep these values as they are, whatever the constant names suggest, or earlier
     * entries are lost.
     */
    public static final String PENDING_BOOT_SYNC = "boot_complete";
    public static final String TUI_GREETING_UPDATE = "tui_update_greeting";
    public static final String FIRST_GREETINGS_SYNC = "first_greeting_sync";
    public static final String APP_STANDBY_WHITELIST = "appstandby_whitelist";
    public static final String SIM_LOADED = "loaded";
    public static final String SIM_CHANGED = "sim_changed";
    /**
     * There is one key for each of slot 0 and slot 1. SIM_CHANGED above is a separate entry and is
     * not derived from these two.
     */
    public static final String SIM_CHANGED_SLOT_0 = "sim_changed_slot_0";
    public static final String SIM_CHANGED_SLOT_1 = "sim_changed_slot_1";
    public static final String CLEAR_CANDID = "clear_candid";
    /**
     * LAST_UPDATE_CHECK_TIME is stored as "update_check_time", and it differs from
     * LAST_CLEANUP_TIME's key.
     */
    public static final String LAST_UPDATE_CHECK_TIME = "update_check_time";
    public static final String NEXT_SHOW_DIALOG_TIME = "next_show_dialog_time";
    // build version
    public static final String SERVER_VERSION_NAME = "version_name";
    /**
     * The version name and version code are stored under separate keys. Reading one gives no
     * information about the other.
     */
    public static final String SERVER_VERSION_CODE = "version_code";
    public static final String VMG_RETRY_COUNT = "vmg_retry_count";
    /**
     * VMG_ENABLE ("vmg_enable_status") and VMG_ENABLE_FLAG ("vmg") are two separate entries. A
     * change to one is not reflected in the other.
     */
    public static final String VMG_ENABLE = "vmg_enable_status";
    // ATT
    public static final String ATT_VERSION = "v";
    public static final String ATT_MSISDN = "msisdn";
    public static final String ATT_PASSWORD = "pw";
    public static final String ATT_MOSMS_SENT = "mosmssent";
    public static final String ATT_MOSMS_TIMEOUT = "mosmstimedout";
    public static final String ATT_TUI_SKIPPED = "tui_skip";
    /**
     * These three greeting values use mixed case and are matched exactly. Keep their casing
     * unchanged when editing them.
     */
    public static final String ATT_GREETING_NAME_EXISTS = "StandardWithNameExists";
    public static final String ATT_GREETING_CUSTOM_EXISTS = "PersonalExists";
    public static final String ATT_ACTIVE_GREETING = "ActiveGreeting";
    /**
     * ATT_ENC_PASS ("att_enc_pw") and ATT_PASSWORD ("pw") are distinct keys. Code that updates one
     * must update the other itself if both are meant to match.
     */
    public static final String ATT_ENC_PASS = "att_enc_pw";
    // Message specific information
    public static final String MSTORE_ROW_ID = "vvmRowId";
    /**
     * The message keys "id", "c", "t", "s" and "l" are only one or two characters long. A new key
     * in the same store must not reuse any of them, or two constants will share one entry.
     */
    public static final String MESSAGE_UID = "id";
    public static final String NEW_MESSAGE_COUNT = "c";
    public static final String MESSAGE_TYPE = "t";
    public static final String MESSAGE_SENDER = "s";
    public static final String MESSAGE_LEN = "l";
    // Retry keys
    public static final String RETRY_ELIGIBILITY = "retry_eligibility";
    /**
     * The stored key is "retry_ft_noofdays_left", which is not the constant's name. Lookups depend
     * only on this string.
     */
    public static final String RETRY_FT_NOOF_DAYS_PENDING = "retry_ft_noofdays_left";
    public static final String LAST_FT_NOOFDAYS_VALIDATION = "last_ft_noofdays_validation";
    public static final String TC_TEXT_RETRIEVED = "tc_text_retrieved";
    public static final String V2T = "V2T_enable";
    /**
     * STATUS_TMO has its own entry "st_tmo". It does not share storage with STATUS, whose key is
     * "st".
     */
    public static final String STATUS_TMO = "st_tmo";
    public static final String SIM_CHANGE_SYNC = "sim_change_sync";
    public static final String TERMS_AND_CONDITION = "tcf";
    public static final String FREE_TRIAL_OFFER_END = "ftofferend";
    public static final String PREMIUM_OFFER_END = "premiumoffered";
    public static final String FREE_TRIAL_OFFERED = "ftf";
    public static final String PREMIUM_OFFERED = "pf";
    public static final String MDN = "mdn";
    public static final String ICCID = "iccid";
    public static final String LANGUAGE_SELECT = "language_select";
    public static final String GREETING_TYPES_ALLOWED = "greeting_types_allowed";
    public static final String MAILING_LIST_LENGTH = "mailing_list_length";
    // NUT related keys
    public static final String NUT_STATE = "nut_state";
    public static final String INIT_NUT_WELCOME = "init_nut_welcome";
    public static final String NUT_ACTIVITY = "nut_activity";
    public static final String REQUEST_TO_MSTORE = "request_mstore_to_update";
    public static final String LINE_NUM = "line_num";
    public static final String SEND_SMS_COUNT = "sms_count";
    public static final String TCVERSION_RETRY_COUNT = "tcversion_retry_count";
    public static final String FREE_TRIAL_OVER_DISPLAYED = "freetrial_over_displayed";
    public static final String PREFERRED_MOBILE_DATA_CHANGED = "preferred_mobile_data_changed";
    public static final String ORIGINAL_DEFAULT_DATA_SUB_ID = "original_default_data_sub_id";
    /**
     * This string is separate from ORIGINAL_DEFAULT_DATA_SUB_ID, so both entries can exist at
     * once. Writing one of them never updates the other.
     */
    public static final String ORIGINAL_DEFAULT_DATA_SUB_ID_NEW = "original_default_data_sub_id_new";
    public static final String SYNC_ONGOING = "sync_ongoing";
    public static final String PASSWORD_LAST_UPDATE = "password_last_update";
    public static final String KEY_SETUP_STATE = "key_setup_state";
    // SIM card provider keys
    public static final String SIM0 = "sim_0";
    public static final String SIM0_SALESCODE = "sim0_salescode";
    public static final String SIM1 = "sim_1";
    public static final String SIM1_SALESCODE = "sim1_salescode";
    public static final String DATA_CHANGED = "data_changed";
    public static final String SKIP_PASSWORD_SETUP = "skip_password_setup";
    public static final String SKIP_GREETING_SETUP = "skip_greetings_setup";
    /**
     * SMS_HASH is stored under "content". Saved entries are matched by this string, not by the
     * constant's name. Renaming the constant keeps existing data readable, but editing the string
     * does not.
     */
    public static final String SMS_HASH = "content";
    public static final String PENDING_SYNC = "pending_sync";
    public static final String PENDING_SERVICE_FLAG = "pending_service_flag";
    public static final String FIRST_VALIDATION = "first_validation";
    public static final String MAILBOX_STORAGE_OCCUPANCY = "mailbox_occupancy";
    public static final String PROVIDER_ON_CHANGE = "provider_on_change";
    public static final String R2GLAUNCHTYPE = "r2g_launchtype";
    public static final String OMC_UPDATE_FAILURE_STATUS = "omc_update_failure_status";
    public static final String ONE_TIME_FILE_CLEANUP = "one_time_file_cleanup";
    public static final String NETWORK_REQUEST_WIFI_DONE = "network_request_wifi_done";
    public static final String NETWORK_REQUEST_MOBILE_DATA_DONE = "network_request_mobile_data_done";
    public static final String DATA_SWITCHING = "data_switching";
    public static final String TMO_SETUP_COMPLETE = "tmo_setup_complete";
    /**
     * All preference keys used anywhere in the application
     * should be added to this list for a quick reference.
     */
    public static final String[] ALL_KEYS = {

            ///-- Network information --///
            ///---------------------------------///
            STATUS,
            RETURN_CODE,
            SERVER_IP,
            IMAP_PORT,
            SMTP_PORT,
            LANGUAGE,
            MAX_GREETING_LEN,
            MAX_VOICE_SIG_LEN,
            MAX_CDG_LEN,
            MIN_PASSWORD_LEN,
            MAX_PASSWORD_LEN,
            DEVICE_TYPE,
            VMG_URL,
            VMG_ENABLE_FLAG,

            ///-- Message specific information --///
            ///----------------------------------------///
            MSTORE_ROW_ID,
            EVENT,
            MESSAGE_UID,
            NEW_MESSAGE_COUNT,
            MESSAGE_TYPE,
            MESSAGE_SENDER,
            DATE_TIME,
            MESSAGE_LEN,
            SPG_URL,
            PREMIUM_ELIGIBLE,
            FREE_TRIAL_ELIGIBLE,
            FREE_TRIAL_DAYS_LEFT,
            TC_VERSION,
            TC_TEXT,
            FT_START_DATE,
            FT_END_DATE,

            ///-- Retry keys --///
            ///----------------------------------------///
            RETRY_ELIGIBILITY,
            RETRY_FT_NOOF_DAYS_PENDING,
            LAST_FT_NOOFDAYS_VALIDATION,
            TC_TEXT_RETRIEVED,
            V2T,
            STATUS_TMO,
            SIM_CHANGE_SYNC,
            TERMS_AND_CONDITION,
            FREE_TRIAL_OFFER_END,
            PREMIUM_OFFER_END,
            FREE_TRIAL_OFFERED,
            PREMIUM_OFFERED,
            MDN,
            ICCID,
            LANGUAGE_SELECT,
            GREETING_TYPES_ALLOWED,
            MAILING_LIST_LENGTH,
            /* NUT related keys */
            NUT_STATE,
            INIT_NUT_WELCOME,
            NUT_ACTIVITY,
            CLOSE_NUT_DONE,
            REQUEST_TO_MSTORE,
            LINE_NUM,
            VMG_ENABLE,
            SEND_SMS_COUNT,
            VMG_RETRY_COUNT,
            TCVERSION_RETRY_COUNT,
            FREE_TRIAL_OVER_DISPLAYED,
            PREFERRED_MOBILE_DATA_CHANGED,
            ORIGINAL_DEFAULT_DATA_SUB_ID,
            SYNC_ONGOING,
            PASSWORD_LAST_UPDATE,
            KEY_SETUP_STATE,
            /* Keys used to identify the sim card provider */
            SIM0,
            SIM1,
            SIM0_SALESCODE,
            SIM1_SALESCODE,
            DATA_CHANGED,
            FT_OVER_T0BE_DISPLAYED,
            FREE_TRIAL_REMINDER_DISPLAYED,
            SKIP_PASSWORD_SETUP,
            SKIP_GREETING_SETUP,
            SMS_HASH,
            PENDING_SYNC,
            PENDING_SERVICE_FLAG,
            FIRST_VALIDATION,
            MAILBOX_STORAGE_LIMIT,
            MAILBOX_STORAGE_OCCUPANCY,
            INBOX_TOTAL_CAPACITY,
            INBOX_OCCUPIED_MESSAGES,
            ARCHIVE_LOCATION,
            PLAY_ALL_PROMPT_LEVEL,
            ARCHIVED_SORT_TYPE,
            CONTACT_LAST_UPDATE,
            AUTO_SAVE_DELETE,
            FIRST_REFRESH,
            ELIGIBILITY_ON_DOWNGRADE,
            PLAY_ALL_CURRENT_STATE,
            ACCOUNT_AUTH_STATE,
            SHOW_UPGRADE_MESSAGE,
            NOTIFICATION_NEW_ACCOUNT_ID,
            SORTING,
            NOTIFICATION_NO_ACCOUNT_ID,
            SHOW_ATTACHMENT_DIALOG,
            ///-- Cleanup related keys --///
            ///----------------------------------------///
            LAST_CLEANUP_TIME,
            NUMBER_OF_MAILS_ARCHIVED,
            ONE_TIME_NOTIFICATION,
            FROM_TEST_HARNESS_APP,
            MDN_FROM_TEST_HARNESS_APP,
            STAGING_SPG_URL,
            STAGING_VMG_URL,
            DEBUG_MAILBOX_FULL,
            // Mailbox threshold
            MAILBOX_FULL_NOTIFICATION_SHOWN,
            MAILBOX_ALMOST_FULL_WARNING_NOTIFICATION_SHOWN,
            PENDING_BOOT_SYNC,
            TUI_GREETING_UPDATE,
            FIRST_GREETINGS_SYNC,
            APP_STANDBY_WHITELIST,
            SIM_LOADED,
            SIM_CHANGED,
            SIM_CHANGED_SLOT_0,
            SIM_CHANGED_SLOT_1,
            CLEAR_CANDID,
            LAST_UPDATE_CHECK_TIME,
            NEXT_SHOW_DIALOG_TIME,
            // build version
            SERVER_VERSION_NAME,
            SERVER_VERSION_CODE,
            // ATT
            ATT_VERSION,
            ATT_MSISDN,
            ATT_PASSWORD,
            ATT_MOSMS_SENT,
            ATT_MOSMS_TIMEOUT,
            ATT_TUI_SKIPPED,
            ATT_GREETING_NAME_EXISTS,
            ATT_GREETING_CUSTOM_EXISTS,
            ATT_ACTIVE_GREETING,
            ATT_ENC_PASS,
            RESPONSE_RECEIVER,
            R2GLAUNCHTYPE,
            OMC_UPDATE_FAILURE_STATUS,
            GID,
            ONE_TIME_FILE_CLEANUP,
            NETWORK_REQUEST_WIFI_DONE,
            NETWORK_REQUEST_MOBILE_DATA_DONE,
            DATA_SWITCHING
    };

    /**
     * Selected subset of preference keys.
     */
    public static final String[] KEYS = {
            DEVICE_TYPE,
            PREMIUM_ELIGIBLE,
            FREE_TRIAL_ELIGIBLE,
            CLOSE_NUT_DONE
    };
}
