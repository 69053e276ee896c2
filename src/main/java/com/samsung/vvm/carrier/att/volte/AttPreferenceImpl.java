/*
 * Keeps ATT VoLTE settings in a private shared-preferences file named by FILE, using
 * DefaultPreferenceImpl for the storage work. A single lazily created instance is handed out by
 * getInstance.
 */
package com.samsung.vvm.carrier.att.volte;

import android.content.Context;

import com.samsung.vvm.factory.DefaultPreferenceImpl;
import com.samsung.vvm.utils.Log;

public class AttPreferenceImpl extends DefaultPreferenceImpl {

    protected static final String FILE = "AttVoiceMail";

    protected static AttPreferenceImpl mInstance = null;

    /**
     * Lazy creation without synchronization. Only the first caller's context is used; contexts
     * passed on later calls are ignored.
     */
    public static AttPreferenceImpl getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AttPreferenceImpl(context);
        }
        return mInstance;
    }

    private AttPreferenceImpl(Context context) {
        /*
         * @param context - Calling Context
         * @param prefName - Shared Preference Name
         * @param mode - Private Mode
         */
        super(context, FILE, Context.MODE_PRIVATE);
        // Set after super returns, so anything the parent constructor logs still uses the tag it
        // held before.
        TAG = "AttPreferenceImpl";
        Log.v(TAG, "AttPreferenceImpl Constructor");
    }

}
