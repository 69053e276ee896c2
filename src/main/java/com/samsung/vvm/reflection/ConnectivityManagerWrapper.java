/*
 * Reads the int constant SEM_TYPE_MOBILE_CBS from the connectivity service's runtime class by
 * reflection, and falls back to a built-in default when the field is absent or cannot be read.
 */
package com.samsung.vvm.reflection;

import android.content.Context;
import android.net.ConnectivityManager;

import com.samsung.vvm.dump.ServiceLogger;

import java.lang.reflect.Field;

public class ConnectivityManagerWrapper {
    private static final String TYPE_MOBILE_CBS = "SEM_TYPE_MOBILE_CBS";

    /**
     * Returned when the lookup fails. A successful read overwrites it, so a later failed lookup
     * returns the last value read.
     */
    private static int mCbsVal = 12;

    public static int getTypeMobileCBS(final Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            Field field = connMgr.getClass().getField(TYPE_MOBILE_CBS);
            field.setAccessible(true);
            mCbsVal = (int) field.get(connMgr.getClass());
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
            ServiceLogger.logReflectionDetails("getTypeMobileCBS= " + e.toString());
        }
        return mCbsVal;
    }
}
