/*
 * Stores Verizon email settings in the private preferences file named by FILE, through
 * DefaultPreferenceImpl, as a single lazily created instance.
 */
package com.samsung.vvm.carrier.vzw.email;

import android.content.Context;

import com.samsung.vvm.factory.DefaultPreferenceImpl;
import com.samsung.vvm.utils.Log;

public class VzwEmailPreferenceImpl extends DefaultPreferenceImpl {

    protected static final String FILE = "VzwEmail";

    protected static VzwEmailPreferenceImpl mInstance = null;

    /**
     * Not synchronized. The context from the first call creates the instance, and later contexts
     * are ignored.
     */
    public static VzwEmailPreferenceImpl getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VzwEmailPreferenceImpl(context);
        }
        return mInstance;
    }

    private VzwEmailPreferenceImpl(Context context) {
        super(context, FILE, Context.MODE_PRIVATE);
        TAG = "VzwEmailPreferenceImpl";
        Log.v(TAG, "VzwEmailPreferenceImpl Constructor");
    }

}
