/*
 * Resolves the SIM-state-changed intent action from a hidden telephony class by reflection on
 * every call. The result is cached in a static field that starts as the standard action name and
 * is returned unchanged when the lookup fails.
 */
package com.samsung.vvm.reflection;

import com.samsung.vvm.dump.ServiceLogger;

import java.lang.reflect.Field;

public class TelephonyIntentsWrapper {
    // Resolved at runtime using reflection
    // Actual class package name is ...com.android.internal.telephony.TelephonyIntents
    private static final  String TELEPHONY_INTENTS_CLASS_NAME = "com.android.internal.telephony.TelephonyIntents";
    private static final  String INTENT_FIELD = "ACTION_SIM_STATE_CHANGED";
    // Value of ACTION_SIM_STATE_CHANGED is android.intent.action.SIM_STATE_CHANGED
    private static String mValue = "android.intent.action.SIM_STATE_CHANGED";

    public static String getSimStateChangedAction() {
        try {
            Class<?> classTelephonyIntents = Class.forName(TELEPHONY_INTENTS_CLASS_NAME);
            Field fieldSimStateChanged = classTelephonyIntents.getDeclaredField(INTENT_FIELD);
            fieldSimStateChanged.setAccessible(true);
            // A successful read replaces the cached value, so a later failed lookup returns the
            // last value read rather than the default.
            mValue = (String) fieldSimStateChanged.get(classTelephonyIntents);
        } catch (NoSuchFieldException | ClassNotFoundException | IllegalAccessException e) {
            e.printStackTrace();
            ServiceLogger.logReflectionDetails("ACTION_SIM_STATE_CHANGED= " + e.toString());
        }
        return mValue;
    }
}
