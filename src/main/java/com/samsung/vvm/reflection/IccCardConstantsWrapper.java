/*
 * Reads two string constants from a hidden telephony class by reflection. Each getter repeats the
 * lookup on every call and caches the result in its own static field. When the class or field
 * cannot be reached, the exception is logged and the cached value is returned: the built-in
 * default at first, and afterwards the last value that was read successfully.
 */
package com.samsung.vvm.reflection;

import com.samsung.vvm.dump.ServiceLogger;

import java.lang.reflect.Field;

public class IccCardConstantsWrapper {
    // Resolved at runtime using reflection
    // Actual class package name is : com.android.internal.telephony.IccCardConstants
    private static final String ICC_CARD_CLASS_NAME = "com.android.internal.telephony.IccCardConstants";

    // Resolved at runtime using reflection
    // Get Actual value for "INTENT_KEY_ICC_STATE"
    // Value of INTENT_KEY_ICC_STATE is ...   ss
    private static final String INTENT_STATE_FIELD = "INTENT_KEY_ICC_STATE";
    // Value of INTENT_VALUE_ICC_LOADED is ... LOADED
    private static final String INTENT_LOADED_FIELD = "INTENT_VALUE_ICC_LOADED";

    /**
     * These defaults hold until a reflective read succeeds, and each getter overwrites only its
     * own field.
     */
    private static String mIccStateValue = "ss";
    private static String mIccLoadedValue = "LOADED";

    public static String getIccStateValue(){
        try {
            Class<?> classIccCardConstants = Class.forName(ICC_CARD_CLASS_NAME);

            // getDeclaredField finds only fields declared on that class itself, and setAccessible
            // lets a non-public field be read.
            Field fieldIccCardState = classIccCardConstants.getDeclaredField(INTENT_STATE_FIELD);
            fieldIccCardState.setAccessible(true);
            mIccStateValue = (String) fieldIccCardState.get(classIccCardConstants);
        } catch (NoSuchFieldException | ClassNotFoundException | IllegalAccessException e) {
            e.printStackTrace();
            ServiceLogger.logReflectionDetails("INTENT_KEY_ICC_STATE= " + e.toString());
        }

        return mIccStateValue;
    }

    /**
     * Runs the same lookup as getIccStateValue, but against the loaded-state field and its own
     * cached default.
     */
    public static String getIccLoadedValue(){
        try {
            Class<?> classIccCardConstants = Class.forName(ICC_CARD_CLASS_NAME);

            Field fieldIccCardLoaded =  classIccCardConstants.getDeclaredField(INTENT_LOADED_FIELD);
            fieldIccCardLoaded.setAccessible(true);
            mIccLoadedValue = (String) fieldIccCardLoaded.get(classIccCardConstants);
        } catch (NoSuchFieldException | ClassNotFoundException | IllegalAccessException e) {
            e.printStackTrace();
            ServiceLogger.logReflectionDetails("INTENT_VALUE_ICC_LOADED= " + e.toString());
        }

        return mIccLoadedValue;
    }
}
