package com.samsung.vvm.debug;

import android.content.Context;

import com.samsung.vvm.Vmail;
import com.samsung.vvm.common.Device;

//used to control application debugging
public class Debug {
    /**
     * Debug flags derived from the build type.
     **/      
    public static boolean DEBUG = Device.IS_BUILD_TYPE_ENG;
    /**
     * These build-derived flags are fixed at class load, and initialize never reloads them.
     */
    public static boolean DEBUG_LEVEL = Device.IS_BUILD_DEBUG_LEVEL_HIGH;
    public static boolean SEC_ENABLED = Device.IS_BUILD_SEC_ENABLED;

    /**
     * For enabling logs in the file.
     */
    public static boolean FILE_LOGGING = false;
    
    /**
     * If set sms will be sent to self.
     */
    public static boolean SEND_SMS_TO_SELF = false;

    /**
     * Inhibits graphics acceleration, loaded from preferences
     */
    public static boolean sDebugInhibitGraphicsAcceleration = false;
    

    /*******************************************************************************
     * Digest MD5 Authentication
     ******************************************************************************/
    /**
     * Enables Digest MD5 Authentication
     */
    public static boolean IS_AUTHENTICATION_DIGEST_MD5_ENABLED = true;

    /**
     * Dump secured shared preferences, on by default in eng builds
     */
    public static boolean DUMP_SECURED_SHARED_PREFS = Device.IS_BUILD_TYPE_ENG;
    
    /**
     * Show or Hide the Greeting folder in the folder activity
     */
    public static boolean SHOW_GREETIGNS_FOLDER = false;

    /**
     * Enable Mark as unheard action
     */
    public static boolean ENABLE_MARKAS_UNHEARD = false;

    /**
     * Enable panic action notification
     */
    public static boolean ENABLE_PANIC_NOTIFY = false;

    /**
     * Enable cocktail bar notifications
     */
    public static boolean ENABLE_COCKTAIL_NOTIFY = false;
    
    /**
     * Enable cocktail bar
     */
    public static boolean ENABLE_COCKTAIL = false;

    /**
     * Low memory flag, loaded from preferences
     */
    public static boolean ENABLE_LOW_MEMORY = false;

    /**
     * Enable message dump
     */
    public static boolean ENABLE_MESSAGE_DUMP = Device.IS_BUILD_TYPE_ENG;
    
    /**
     * Enable Workaround for UID not persisted.
     */
    public static boolean ENABLE_UID_FETCH_WORKAROUND = false;
    
    /**
     * Default wait time in ms for testing Media Call interrupt handling
     * Default is 5000 ms ie. 5 seconds
     */
    public static int MEDIA_CALL_INTERRUPT_TIME = 5000;
    
    /**
     * By default the close cocktail wait time is 3 seconds
     */
    public static int COCKTAIL_CLOSE_WAIT_TIME = 3000;

    /**
     * Enable Framework messages of MediaError
     */
    public static boolean ENABLE_MEDIA_ERROR_FRAMEWORK = false;
    
    /**
     * Enable or Disable Debug Alert Tone 
     */
    public static boolean ENABLE_DEBUG_TONE = Device.IS_BUILD_TYPE_ENG;

    /**
     * Download only the message headers
     */
    public static boolean DOWNLOAD_ONLY_HEADRES = false;

    /**
     * Premium message capacity limit
     */
    public static int DEFAULT_PREMIUM_MSG_CAPACITY_LIMIT = 40;
    /**
     * Basic message capacity limit
     */
    public static int DEFAULT_BASIC_MSG_CAPACITY_LIMIT = 20; 

    /**
     * This method is called mainly to load under debug fields from SharedPrefs.
     * @param context : The context from which function is called.
     **/
    public static void initialize(Context context) {
        // Overwrites the static defaults with stored preference values, so fields read before this
        // call still hold the defaults. Flags not assigned here, such as the capacity limits and
        // dump flags, keep their initial values.
        Preferences prefs = Preferences.getPreferences(context);
        sDebugInhibitGraphicsAcceleration = prefs.getInhibitGraphicsAcceleration();
        // Strict mode is applied directly here rather than kept in a field of this class.
        Vmail.enableStrictMode(prefs.getEnableStrictMode());
        SEND_SMS_TO_SELF = prefs.getSmsForwardingStatus();
        SHOW_GREETIGNS_FOLDER = prefs.getShowGreetingsFolder();
        ENABLE_MARKAS_UNHEARD = prefs.getEnableMarkAsUnheard();
        ENABLE_COCKTAIL = prefs.getEnableCocktail();
        // Both wait times are in milliseconds and replace the 5000 ms and 3000 ms defaults.
        MEDIA_CALL_INTERRUPT_TIME = prefs.getMediaDebugCallInterruptWaitTime();
        COCKTAIL_CLOSE_WAIT_TIME = prefs.getCocktailCloseWaitTime();
        // The cocktail notify flag is loaded from the edge notify preference.
        ENABLE_COCKTAIL_NOTIFY = prefs.getEnableEdgeNotify();
        ENABLE_MEDIA_ERROR_FRAMEWORK = prefs.isMediaErrorFrameworkEnabled();
        ENABLE_LOW_MEMORY = prefs.isLowMemory();
        // File logging follows the SD card logging preference.
        FILE_LOGGING = prefs.getEnableSdCardLogging();
        ENABLE_PANIC_NOTIFY = prefs.getPostPanicNotification();
    }
}
