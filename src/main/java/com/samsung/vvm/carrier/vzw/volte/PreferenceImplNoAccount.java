/*
 * Provides one process-wide preference store, backed by the private preference file
 * "VoLTEVoiceMailNoAccount", which is built on the first request and reused afterwards.
 */
package com.samsung.vvm.carrier.vzw.volte;

import android.annotation.SuppressLint;
import android.content.Context;

import com.samsung.vvm.factory.DefaultPreferenceImpl;
import com.samsung.vvm.utils.Log;

public class PreferenceImplNoAccount extends DefaultPreferenceImpl {

    @SuppressLint("StaticFieldLeak")
    private static PreferenceImplNoAccount sInstance = null;

    private PreferenceImplNoAccount(Context context) {
        super(context, "VoLTEVoiceMailNoAccount", Context.MODE_PRIVATE);
        TAG = "UnifiedVVM_PreferenceImplNoAccount";
        Log.i(TAG, "PreferenceImplNoAccount Constructor");
    }

    /**
     * Only the context given on the first call is kept; later calls ignore their argument and
     * return the same instance.
     */
    public static PreferenceImplNoAccount getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PreferenceImplNoAccount(context);
        }
        return sInstance;
    }
}
