/*
 * Provides a single, lazily created VoLTE preference store kept in the private file
 * "VolteVoiceMail". When it is built, the constructor seeds the inherited mDefaultValueMap with
 * default values and then adds key names to the inherited mSecureKeyList. Because only the first
 * getInstance call runs the constructor, both are filled once per instance.
 */
package com.samsung.vvm.carrier.vzw.volte;

import android.content.Context;

import com.samsung.vvm.R;
import com.samsung.vvm.carrier.vzw.volte.common.VolteConstants;
import com.samsung.vvm.factory.DefaultPreferenceImpl;
import com.samsung.vvm.utils.Log;

/**
 * This class defines Vzw specific preference.
 *
 */

public class VzwVoltePreferenceImpl extends DefaultPreferenceImpl {

    protected static VzwVoltePreferenceImpl mInstance = null;
    protected static final String FILE = "VolteVoiceMail";
    private Context mContext;

    /**
     * Later calls return the cached object and ignore their context argument, so the context
     * always comes from the first caller.
     */
    public static VzwVoltePreferenceImpl getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VzwVoltePreferenceImpl(context);

        }
        return mInstance;
    }

    private VzwVoltePreferenceImpl(Context context) {
        super(context, FILE, Context.MODE_PRIVATE);
        TAG = "VzwVoltePreferenceImpl";
        Log.v(TAG, "VzwVoltePreferenceImpl Constructor");
        // mContext must be set before initDefaultValueMap runs, because that method reads the
        // terms text through mContext.getString; in the other order the field would still be null.
        mContext = context;
        initDefaultValueMap();
        initSecureKeylist();
    }


    private void initDefaultValueMap() {
        mDefaultValueMap.put("pw_len_min", 4);
        mDefaultValueMap.put("pw_len_max", 7);
        mDefaultValueMap.put("tcversion", VolteConstants.DEFAULT_TC_VERSION);
        mDefaultValueMap.put("tctext", mContext.getString(R.string.volte_terms_and_conditions));
        mDefaultValueMap.put("language_select", -1); // -1 indicates unknown
        mDefaultValueMap.put("vmg_enable_status", true);
        mDefaultValueMap.put("vmg_url", "https://mobile.vzw.com/VMGIMS/VMServices");
        // The L suffix stores a Long, not an Integer, here and for LAST_CLEANUP_TIME, so code that
        // casts the stored object must expect Long.
        mDefaultValueMap.put("notification_new_account_id", -1L);
        mDefaultValueMap.put("sort_type", 0);
        mDefaultValueMap.put("mailing_list_length", 50);
        mDefaultValueMap.put("show_attachment_dialog", true);
        mDefaultValueMap.put("LAST_CLEANUP_TIME", 0L);
        mDefaultValueMap.put("account_auth_state", -1);
        mDefaultValueMap.put("show_upgrade_message", true);
    }

    private void initSecureKeylist() {
        mSecureKeyList.add("vmg_url");
        mSecureKeyList.add("spgurl");
        mSecureKeyList.add("mdn");
        mSecureKeyList.add("srv");
        mSecureKeyList.add("ipt");
        mSecureKeyList.add("spt");
        mSecureKeyList.add("tctext");
        mSecureKeyList.add("iccid");
    }
}
