/*
 * Calls the telephony service's getVoiceMessageCount method by reflection and returns its int
 * result. It returns 0 when the method is missing, cannot be accessed, or throws.
 */
package com.samsung.vvm.reflection;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.samsung.vvm.dump.ServiceLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TelephonyManagerWrapper {
    public static int getVoiceMessageCount(final Context context) {
        int ret = 0;
        try {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeclaredMethod finds only a method declared on the runtime class itself, and
            // setAccessible allows the call even if that method is not public.
            Method methodGetCurrentUser = tm.getClass().getDeclaredMethod("getVoiceMessageCount");

            methodGetCurrentUser.setAccessible(true);
            Object obj =  methodGetCurrentUser.invoke(tm);
            ret = (int) obj;
        }
        catch(NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
            ServiceLogger.logReflectionDetails("getVoiceMessageCount= " + e.toString());
        }

        return ret;
    }
}
