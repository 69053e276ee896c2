/*
 * Reads the platform's FLAG_RECEIVER_INCLUDE_BACKGROUND constant from Intent by reflection and
 * returns its int value.
 */
package com.samsung.vvm.reflection;

import com.samsung.vvm.dump.ServiceLogger;

import java.lang.reflect.Field;

public class IntentWrapper {
    /**
     * Caches the last value read, and starts as 0.
     */
    private static int receiverIncludeBackgroundFlag = 0;

    public static int getReceiverExcludeBg() {
        try {
            Class<?> intentClass = Class.forName("android.content.Intent");
            Field flagNotStoppedField = intentClass.getDeclaredField("FLAG_RECEIVER_INCLUDE_BACKGROUND");
            flagNotStoppedField.setAccessible(true);
            receiverIncludeBackgroundFlag = (int) flagNotStoppedField.get(intentClass);
        } catch (NoSuchFieldException | ClassNotFoundException | IllegalAccessException e) {
            e.printStackTrace();
            ServiceLogger.logReflectionDetails("FLAG_RECEIVER_EXCLUDE_BACKGROUND= " + e.toString());
        }

        // Because the field is static, a failed lookup returns the value from an earlier
        // successful call, or 0 if none succeeded.
        return receiverIncludeBackgroundFlag;
    }
}
