/*
 * Resolves two Settings.System key names by reading hidden constants through reflection, so
 * callers use the platform's own key when it exists. Each getter overwrites its static field on
 * success. On failure it returns the field's current content, which starts as a literal fallback
 * key. The two getters share no state and can be called in any order.
 */
package com.samsung.vvm.reflection;

import android.provider.Settings;

import com.samsung.vvm.dump.ServiceLogger;

import java.lang.reflect.Field;

public class SettingsWrapper {
    private static String drivingModeVoiceMailNotifKey = "driving_mode_voice_mail_notification";
    private static String drivingModeOnKey = "driving_mode_on";

    public static String getDrivingModeNotifValue() {
        try {
            // getDeclaredField only finds fields declared directly on Settings.System, and reading
            // a static field ignores the object passed to get.
            Field flagDrivingModeVoiceMailNotification = android.provider.Settings.System.class.getDeclaredField("DRIVING_MODE_VOICE_MAIL_NOTIFICATION");
            flagDrivingModeVoiceMailNotification.setAccessible(true);
            drivingModeVoiceMailNotifKey = (String) flagDrivingModeVoiceMailNotification.get(android.provider.Settings.System.class);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
            ServiceLogger.logReflectionDetails("DRIVING_MODE_VOICE_MAIL_NOTIFICATION= " + e.toString());
        }

        return drivingModeVoiceMailNotifKey;
    }

    public static String getDrivingModeOnValue() {
        try {
            Field flagDBKEYDrivingModeOn = android.provider.Settings.System.class.getDeclaredField("DB_KEY_DRIVING_MODE_ON");
            flagDBKEYDrivingModeOn.setAccessible(true);
            drivingModeOnKey = (String) flagDBKEYDrivingModeOn.get(android.provider.Settings.System.class);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
            ServiceLogger.logReflectionDetails("DB_KEY_DRIVING_MODE_ON= " + e.toString());
        }

        return drivingModeOnKey;
    }
}
