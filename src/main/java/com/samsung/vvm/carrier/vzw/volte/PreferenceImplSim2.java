/*
 * Provides one process-wide preference store, backed by the private preference file
 * "VoLTEVoiceMailSim2", which is built on the first request and reused afterwards.
 */
package com.samsung.vvm.carrier.vzw.volte;

import android.annotation.SuppressLint;
import android.content.Context;

import com.samsung.vvm.factory.DefaultPreferenceImpl;
import com.samsung.vvm.utils.Log;

public class PreferenceImplSim2 extends DefaultPreferenceImpl {

    @SuppressLint("StaticFieldLeak")
    protected static PreferenceImplSim2 sInstance = null;

    private PreferenceImplSim2(Context context) {
        super(context, "VoLTEVoiceMailSim2", Context.MODE_PRIVATE);
        TAG = "UnifiedVVM_PreferenceImplSim2";
        Log.i(TAG, "PreferenceImplSim2 Constructor");
    }

    /**
     * Only the first caller's context is used; every later call returns that same instance
     * whatever context it passes.
     */
    public static PreferenceImplSim2 getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PreferenceImplSim2(context);
        }
        return sInstance;
    }
}
