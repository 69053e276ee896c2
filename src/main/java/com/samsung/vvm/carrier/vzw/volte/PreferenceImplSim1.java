/*
 * Provides one process-wide preference store, backed by the private preference file
 * "VoLTEVoiceMailSim1", which is built on the first request and reused afterwards.
 */
package com.samsung.vvm.carrier.vzw.volte;

import android.annotation.SuppressLint;
import android.content.Context;

import com.samsung.vvm.factory.DefaultPreferenceImpl;
import com.samsung.vvm.utils.Log;

public class PreferenceImplSim1 extends DefaultPreferenceImpl {

    @SuppressLint("StaticFieldLeak")
    private static PreferenceImplSim1 sInstance = null;

    private PreferenceImplSim1(Context context) {
        super(context, "VoLTEVoiceMailSim1", Context.MODE_PRIVATE);
        TAG = "UnifiedVVM_PreferenceImplSim1";
        Log.i(TAG, "PreferenceImplSim1 Constructor");
    }

    /**
     * Only the first caller's context is used; every later call returns that same instance
     * whatever context it passes.
     */
    public static PreferenceImplSim1 getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PreferenceImplSim1(context);
        }
        return sInstance;
    }
}
