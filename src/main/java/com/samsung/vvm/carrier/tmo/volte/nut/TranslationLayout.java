/*
 * Lets the user pick the voicemail translation language for an account. onCreate resolves the
 * account from the intent, then builds an ordered list: a default "None" row first, followed by
 * the languages sorted by display name. The saved index is pre-checked. The positive button sends
 * the chosen language code through MStoreManager after registering a listener with
 * MStoreResponseReceiver. On success, the listener saves the row index and language name and
 * closes the activity. On failure, it shows a toast and stays open.
 */
package com.samsung.vvm.carrier.tmo.volte.nut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.activity.UiUtilities;
import com.samsung.vvm.activity.VVMSettingsFragment;
import com.samsung.vvm.carrier.tmo.volte.cmstore.MStoreManager;
import com.samsung.vvm.carrier.tmo.volte.cmstore.MStoreResponseReceiver;
import com.samsung.vvm.carrier.tmo.volte.service.TmoUtility;
import com.samsung.vvm.carrier.vzw.volte.nut.BaseNutActivity;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class TranslationLayout extends BaseNutActivity implements AdapterView.OnItemClickListener {
    private static String LOG_TAG2 = "UnifiedVVM_TranslationLayout";
    /**
     * Static, so it keeps the name of the last language confirmed in onSuccess.
     */
    public static String languageName = " ";
    public static HashMap<String, String> languageHashMap = new HashMap<>();
    /**
     * This static TreeMap is built from the still-empty map at class load and sorts by display
     * name. onCreate then adds entries to it with putAll, so it accumulates languages across
     * instances.
     */
    public static Map<String, String> treeMap = new TreeMap<>(languageHashMap);
    public String languageUpdatd;
    private MStoreResponseReceiver mResponseReceiver;
    private int mSelectedIndex;
    private Account mAccount;
    /**
     * Insertion order is kept, so a list position equals an index into this map. For example,
     * position 0 is always the default "None" entry.
     */
    Map<String, String> mLanguageMap = new LinkedHashMap<>();
    ListView mLanguageList;
    public TranslationLayout mTranslationLayout = null;

    private void updateLanguage() {
        // The keys come back in insertion order, matching the adapter rows, so
        // keys[mSelectedIndex] is the row the user picked.
        Object[] keys = mLanguageMap.keySet()
                .toArray();
        final String mLineNumber = TmoUtility.getPrimaryMsisdn(this, mSlotIndex);
        if (mAccount == null) {
            // When no stored account matched, a placeholder Account is built with the line number
            // as its display name, and its mId is used for the response wait.
            mAccount = new Account();
            mAccount.mDisplayName = mLineNumber;
        }
        final String result = getString(R.string.setup_updating);
        // The index is captured now, so a row clicked after sending cannot change what onSuccess
        // saves.
        final int selectedIndex = mSelectedIndex;
        final String LanguageCode = mLanguageMap.get(keys[selectedIndex]);
        final MStoreResponseReceiver.ResponseListener listener =
                new MStoreResponseReceiver.ResponseListener() {

                    @Override
                    public void onFail() {
                        Log.d(LOG_TAG2, " onFail");
                        Toast.makeText(
                                getApplicationContext(),
                                getString(R.string.unable_to_update_translate),
                                Toast.LENGTH_SHORT
                        ).show();
                    }

                    @Override
                    public void onSuccess() {
                        Log.d(LOG_TAG2, " onSuccess");
                        // The position is saved only once the server accepts the change.
                        setTransType(selectedIndex, mAccountId);
                        // Reverse lookup from language code to display name; the first entry with
                        // that code supplies the saved name.
                        for (Map.Entry<String, String> entry : mLanguageMap.entrySet()) {
                            if (entry.getValue()
                                    .equals(LanguageCode)) {
                                languageName = entry.getKey();
                                Preference.putString("language_name", languageName, mAccountId);
                                break;
                            }
                        }
                        Toast.makeText(
                                getApplicationContext(),
                                getString(R.string.translate_update),
                                Toast.LENGTH_SHORT
                        ).show();
                        finish();
                    }
                };

        // The listener is registered before the request goes out, so it is already in place when
        // the reply arrives.
        mResponseReceiver.waitForResponse(
                "V2TLANGUAGE",
                result,
                mLineNumber,
                mAccount.mId,
                0,
                null,
                listener
        );
        Log.d(LOG_TAG2, "Language = " + LanguageCode);

        MStoreManager.getInstance().setVoicemailTranslation(
                mLineNumber,
                "V2TLANGUAGE",
                LanguageCode,
                mSlotIndex
        );
    }


    @Override
    public void negativeButtonOnClick(View v) {
        super.negativeButtonOnClick(v);
        setResult(Activity.RESULT_CANCELED);
        finish();

    }

    @Override
    public void positiveButtonOnClick(View v) {
        super.positiveButtonOnClick(v);
        updateLanguage();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        if (intent != null) {
            // mAccountId is -1 when the extra is missing.
            mAccountId = intent.getLongExtra("accountId", -1);
        }
        Log.i(LOG_TAG2, "account id=" + mAccountId);
        mSlotIndex = Account.getPhoneId(Vmail.getAppContext(), mAccountId);
        Log.i(LOG_TAG2, "slotindex=" + mSlotIndex);
        mAccount = Account.restoreAccountInfoWithLineNumber(
                Vmail.getAppContext(),
                TmoUtility.getPrimaryMsisdn(Vmail.getAppContext(), mSlotIndex)
        );

        setContentView(R.layout.translation_setup);
        setPositiveButtonText(R.string.next_action);
        mResponseReceiver = new MStoreResponseReceiver(this);
        mLanguageList = (ListView) UiUtilities.getView(this, R.id.language_list);
        mLanguageList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mLanguageList.setOnItemClickListener(this);
        languageHashMap = VVMSettingsFragment.getLanguageHashMap();
        Log.d(LOG_TAG2, "languageHashmap=" + languageHashMap);
        // putAll adds to the shared static map rather than replacing it.
        treeMap.putAll(languageHashMap);
        // Added before the sorted languages so that "None" always sits at index 0.
        mLanguageMap.put(getString(R.string.greetings_default_title), "None");
        mLanguageMap.putAll(treeMap);
        HashMapAdapter arrayAdapter = new HashMapAdapter(mLanguageMap);
        mLanguageList.setAdapter(arrayAdapter);
        // The saved index sets both the checked row and the initial selection, so pressing the
        // positive button without clicking resends the saved language.
        mLanguageList.setItemChecked(getTransType(mAccountId), true);
        mSelectedIndex = getTransType(mAccountId);

    }

    public static int getTransType(long accountId) {
        return Preference.getInt("trans_type", accountId);
    }

    public static void setTransType(int state, long accountId) {
        Preference.putInt("trans_type", state, accountId);
    }

    public static HashMap<String, String> getLanguageHashMap() {
        return languageHashMap;
    }

    public TranslationLayout getInstance() {
        if (mTranslationLayout == null) {
            mTranslationLayout = new TranslationLayout();
        }
        return mTranslationLayout;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        mSelectedIndex = position;
    }

    public class HashMapAdapter extends BaseAdapter {

        /**
         * Holds the map's entries in the map's iteration order; getItem casts each one back to an
         * entry.
         */
        private final ArrayList entries;

        public HashMapAdapter(Map<String, String> map) {
            entries = new ArrayList();
            entries.addAll(map.entrySet());
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Map.Entry<String, String> getItem(int position) {

            return (Map.Entry<String, String>) entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // An existing row view is reused; a new one is inflated only when none is supplied.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.single_choice_layout, parent, false);
            }
            Map.Entry<String, String> item = getItem(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getKey());
            return convertView;
        }
    }
}
