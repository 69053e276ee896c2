/*
 * Provides a single, lazily created preference store kept in the private file "VzwLegacy", built
 * on DefaultPreferenceImpl. The first getInstance call creates it with its context, and later
 * calls return that same object.
 */
package com.samsung.vvm.carrier.vzw.legacy;

import android.content.Context;

import com.samsung.vvm.factory.DefaultPreferenceImpl;
import com.samsung.vvm.utils.Log;

/**
 * This class defines Vzw specific preference.
 *
 */

public class VzwLegacyPreferenceImpl extends DefaultPreferenceImpl {

    protected static VzwLegacyPreferenceImpl mInstance = null;
    protected static final String FILE = "VzwLegacy";

    public static VzwLegacyPreferenceImpl getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VzwLegacyPreferenceImpl(context);

        }
        return mInstance;
    }

    private VzwLegacyPreferenceImpl(Context context) {
        super(context, FILE, Context.MODE_PRIVATE);
        TAG = "VzwLegacyPreferenceImpl";
        Log.v(TAG, "VzwLegacyPreferenceImpl Constructor");

    }
}
