/*
 * Keeps the app's debug switches and a few other settings in one private SharedPreferences file,
 * reached through a single lazily created instance. The static helpers fetch that instance through
 * getPreferences and read or change one key on it. Boolean getters default to false, and the two
 * integer getters use the defaults below when nothing is stored. Every write goes through
 * SharedPreferences.apply: later reads in the process see the new value at once, while the disk
 * write happens in the background.
 */
package com.samsung.vvm.debug;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.PrintWriter;
import java.util.Map;
import java.util.UUID;

/**
 * The app-wide debug settings, kept in their own SharedPreferences file. Debug.initialize loads
 * them into the Debug flags; DebugFragment changes them. It also keeps the device UID sent in the
 * IMAP ID.
 */
public class Preferences {
    /**
     * Name of the SharedPreferences file that holds every key below; it is opened with
     * MODE_PRIVATE.
     */
    private static final String PREFERENCES_FILE = "VmailDebug.Main";

    private static final String DEVICE_UID = "deviceUID";
    private static final String ENABLE_DEBUG_LOGGING = "enableDebugLogging";
    private static final String ENABLE_SD_CARD_LOGGING = "enableSdCardLogging";
    private static final String ENABLE_STRICT_MODE = "enableStrictMode";
    private static final String INHIBIT_GRAPHICS_ACCELERATION = "inhibitGraphicsAcceleration";
    private static final String SMS_FORWARDING = "smsForwarding";
    private static final String SHOW_GREETINGS_FOLDER = "showGreetingsFolder";
    private static final String ENABLE_MARK_AS_UNHEARD = "enableMarkAsUnheard";
    private static final String POST_PANIC_NOTIFICATION = "postPanicNotification";
    private static final String ENABLE_COCKTAIL = "enableCocktail";
    private static final String ENABLE_EDGE_NOTIFY = "enableEdgeNotify";
    private static final String MEDIA_ERROR_FRAMEWORK = "mediaErrorFramework";
    private static final String LOW_MEMORY = "lowMemory";
    private static final String MEDIA_CALL_INTERRUPT_WAIT_TIME = "mediaCallInterruptWaitTime";
    private static final String COCKTAIL_CLOSE_WAIT_TIME = "cocktailCloseWaitTime";
    private static final String ENABLE_MD5 = "enableMd5";
    private static final String TRUSTED_SENDERS = "trustedSenders";
    /** Set while a backup of the accounts made by an older version is still to be redone. */
    private static final String LEGACY_BACKUP = "legacyBackup";

    /**
     * Returned by getMediaDebugCallInterruptWaitTime until a value has been stored.
     */
    private static final int DEFAULT_MEDIA_CALL_INTERRUPT_WAIT_TIME = 5000;
    /**
     * Returned by getCocktailCloseWaitTime when no value is stored; nothing in this class writes
     * that key.
     */
    private static final int DEFAULT_COCKTAIL_CLOSE_WAIT_TIME = 3000;

    /**
     * The one shared instance, created by the first getPreferences call and kept for the life of
     * the process.
     */
    private static Preferences sPreferences;

    private final SharedPreferences mSharedPreferences;

    private Preferences(Context context) {
        mSharedPreferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads making the first call at the same moment still end up with
     * one instance. Once the instance exists, the context passed in later calls is ignored.
     */
    public static synchronized Preferences getPreferences(Context context) {
        if (sPreferences == null) {
            // The application context is kept rather than the caller's, so a short-lived context
            // such as an Activity is not held by the static field. The caller's own context is
            // used only when it has no application context.
            sPreferences = new Preferences(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return sPreferences;
    }

    public static String getLegacyBackupPreference(Context context) {
        // Null when the key was never written or has been removed by clearLegacyBackupPreference.
        return getPreferences(context).mSharedPreferences.getString(LEGACY_BACKUP, null);
    }

    public static void clearLegacyBackupPreference(Context context) {
        // The key is dropped from memory at once and from disk in the background.
        getPreferences(context).mSharedPreferences.edit().remove(LEGACY_BACKUP).apply();
    }

    /**
     * Whether DIGEST-MD5 may be used to log in; defaults to Debug.IS_AUTHENTICATION_DIGEST_MD5_ENABLED.
     */
    public static boolean isMd5Enabled(Context context) {
        // A stored value takes precedence over the compiled-in default.
        return getPreferences(context).mSharedPreferences.getBoolean(ENABLE_MD5,
                Debug.IS_AUTHENTICATION_DIGEST_MD5_ENABLED);
    }

    /**
     * A random id made on first use and kept from then on.
     */
    public synchronized String getDeviceUID() {
        // Synchronized so that two first callers cannot each generate and store a different id.
        String result = mSharedPreferences.getString(DEVICE_UID, null);
        if (result == null) {
            result = UUID.randomUUID().toString();
            // Because apply updates the in-memory values at once, the next call finds this id and
            // returns it unchanged.
            mSharedPreferences.edit().putString(DEVICE_UID, result).apply();
        }
        return result;
    }

    /**
     * True when images of messages from this sender are to be shown without asking.
     */
    public boolean shouldShowImagesFor(String email) {
        // A null or empty address is never trusted.
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        return mSharedPreferences.getStringSet(TRUSTED_SENDERS, java.util.Collections.<String>emptySet())
                .contains(email.toLowerCase());
    }

    /**
     * The value written here is read at start-up, not by any getter in this class.
     */
    public void setEnableDebugLogging(boolean value) {
        putBoolean(ENABLE_DEBUG_LOGGING, value);
    }

    public boolean getEnableSdCardLogging() {
        return mSharedPreferences.getBoolean(ENABLE_SD_CARD_LOGGING, false);
    }

    public void setEnableSdCardLogging(boolean value) {
        putBoolean(ENABLE_SD_CARD_LOGGING, value);
    }

    public boolean getEnableStrictMode() {
        return mSharedPreferences.getBoolean(ENABLE_STRICT_MODE, false);
    }

    public boolean getInhibitGraphicsAcceleration() {
        return mSharedPreferences.getBoolean(INHIBIT_GRAPHICS_ACCELERATION, false);
    }

    public boolean getSmsForwardingStatus() {
        return mSharedPreferences.getBoolean(SMS_FORWARDING, false);
    }

    public void setSmsForwardingStatus(boolean value) {
        putBoolean(SMS_FORWARDING, value);
    }

    public boolean getShowGreetingsFolder() {
        return mSharedPreferences.getBoolean(SHOW_GREETINGS_FOLDER, false);
    }

    public boolean getEnableMarkAsUnheard() {
        return mSharedPreferences.getBoolean(ENABLE_MARK_AS_UNHEARD, false);
    }

    public void setEnableMarkAsUnheard(boolean value) {
        putBoolean(ENABLE_MARK_AS_UNHEARD, value);
    }

    public boolean getPostPanicNotification() {
        return mSharedPreferences.getBoolean(POST_PANIC_NOTIFICATION, false);
    }

    public void setEnablePostPanicNotification(boolean value) {
        putBoolean(POST_PANIC_NOTIFICATION, value);
    }

    public boolean getEnableCocktail() {
        return mSharedPreferences.getBoolean(ENABLE_COCKTAIL, false);
    }

    public void setEnableCocktail(boolean value) {
        putBoolean(ENABLE_COCKTAIL, value);
    }

    public boolean getEnableEdgeNotify() {
        return mSharedPreferences.getBoolean(ENABLE_EDGE_NOTIFY, false);
    }

    public void setEnableEdgeNotify(boolean value) {
        putBoolean(ENABLE_EDGE_NOTIFY, value);
    }

    public boolean isMediaErrorFrameworkEnabled() {
        return mSharedPreferences.getBoolean(MEDIA_ERROR_FRAMEWORK, false);
    }

    public void setMediaErrorFrameworkEnabled(boolean value) {
        putBoolean(MEDIA_ERROR_FRAMEWORK, value);
    }

    public boolean isLowMemory() {
        return mSharedPreferences.getBoolean(LOW_MEMORY, false);
    }

    public void setLowMemory(boolean value) {
        putBoolean(LOW_MEMORY, value);
    }

    public int getMediaDebugCallInterruptWaitTime() {
        // Returns the stored int, or 5000 when none has been written.
        return mSharedPreferences.getInt(MEDIA_CALL_INTERRUPT_WAIT_TIME,
                DEFAULT_MEDIA_CALL_INTERRUPT_WAIT_TIME);
    }

    public void setMediaDebugCallInterruptWaitTime(int value) {
        // Written inline because putBoolean handles only booleans.
        mSharedPreferences.edit().putInt(MEDIA_CALL_INTERRUPT_WAIT_TIME, value).apply();
    }

    public int getCocktailCloseWaitTime() {
        return mSharedPreferences.getInt(COCKTAIL_CLOSE_WAIT_TIME, DEFAULT_COCKTAIL_CLOSE_WAIT_TIME);
    }

    /**
     * Writes every stored debug setting; the device UID is left out.
     */
    public void dump(PrintWriter writer) {
        writer.println("Debug preferences:");
        // getAll returns every key in the file with its stored value, whatever its type. Values
        // are printed through string concatenation, and the order is whatever getAll gives.
        for (Map.Entry<String, ?> entry : mSharedPreferences.getAll().entrySet()) {
            if (DEVICE_UID.equals(entry.getKey())) {
                continue;
            }
            writer.println("  " + entry.getKey() + " = " + entry.getValue());
        }
    }

    /**
     * Shared by all the boolean setters; each call commits one key with apply.
     */
    private void putBoolean(String key, boolean value) {
        mSharedPreferences.edit().putBoolean(key, value).apply();
    }
}
