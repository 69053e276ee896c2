/*
 * Lets the user pick one of two list rows as the voicemail TUI language during setup and sends the
 * matching numeric code to the Controller. The starting row comes from saved instance state, else
 * from the stored "language_select" code, else from the supported codes in the "lang" preference
 * combined with the device locale. On Next, if a code is already stored and the row still matches
 * it, the activity finishes with RESULT_OK and sends nothing. Otherwise it turns the row into a
 * code, shows a progress dialog and calls setTuiLanguage. LanguageChangeCallback then dismisses
 * the dialog, sets the result and finishes; it is registered in onCreate and removed in onDestroy.
 */
package com.samsung.vvm.carrier.vzw.volte.nut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.samsung.vvm.Controller;
import com.samsung.vvm.ControllerResultUiThreadWrapper;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.activity.UiUtilities;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.widget.RoundedCornerListView;

import java.util.Locale;

public class LanguageSetup extends BaseNutActivity implements AdapterView.OnItemClickListener {
    // Selection index
    private final int defaultIndex = 0;
    private final int alternateIndex = 1;
    // TUI code
    private int languageCode = 1;
    /**
     * new Handler() binds to the looper of the thread that constructs the activity, which is the
     * thread the wrapper hands results back through.
     */
    private Controller.Result resultCallback2 = new ControllerResultUiThreadWrapper<>(new Handler(),
            new LanguageChangeCallback());
    /**
     * Row that Next acts on. It is written by setSelection and onItemClick and saved under
     * "selection".
     */
    private int selectedIndex;
    private RoundedCornerListView listView;

    /**
     * Keeps the list's checked row, its scroll position and selectedIndex in step; callers use
     * this rather than writing selectedIndex alone.
     */
    private void setSelection(int index) {
        listView.setItemChecked(index, true);
        listView.setSelection(index);
        selectedIndex = index;
    }

    // True when the stored IVR language differs from the selected list entry
    private boolean isSelectionValid() {
        boolean result = false;
        // Any stored value other than 1, 2, 5 or 6 leaves the result false. For example, stored 2
        // with row 0 selected gives true, while stored 2 with row 1 gives false.
        switch(Preference.getInt("language_select", getAccountId())) {
            case 1:
            case 5:
                result = selectedIndex == alternateIndex;
                break;
            case 2:
            case 6:
                result = selectedIndex == defaultIndex;
                break;
        }
        return result;
    }

    /**
     * Row 0 gives 1 when the stored code is 2 and 5 otherwise; row 1 gives 2 when the stored code
     * is 1 and 6 otherwise. For example, stored 2 and row 0 gives 1, and no stored code with row 1
     * gives 6.
     */
    private void updateLanguageCode() {
        switch (selectedIndex) {
            case defaultIndex:
                if (Preference.containsKey(getAccountId(), "language_select")) {
                    if (Preference.getInt("language_select", getAccountId()) == 2) {
                        languageCode = 1;
                    } else
                        languageCode = 5;
                } else
                    languageCode = 5;
                break;
            case alternateIndex:
                if (Preference.containsKey(getAccountId(), "language_select"))
                    if (Preference.getInt("language_select", getAccountId()) == 1)
                        languageCode = 2;
                    else
                        languageCode = 6;
                else
                    languageCode = 6;
                break;
            default:
                break;
        }
    }

    private void setupViews(Bundle savedInstanceState) {
        initHeader(getString(R.string.volte_title_lang_setup));
        initButtonPanel();
        setPositiveButtonText(R.string.next_action);
        setNegativeButtonVisibility(View.GONE);
        listView = (RoundedCornerListView) UiUtilities.getView(this, R.id.language_list);
        listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        listView.setItemsCanFocus(true);
        listView.setRoundedCorners(15);
        listView.setRoundedCornerColor(15, getColor(R.color.list_fill_color));
        // Rows come from R.array.language_setup_array, so the order of that array must match
        // defaultIndex and alternateIndex.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.single_choice_layout, android.R.id.text1,
                getResources().getStringArray(R.array.language_setup_array));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Saved state wins, so a recreated activity keeps the user's unsent pick instead of
        // deriving it again from preferences.
        if (savedInstanceState != null) {
            setSelection(savedInstanceState.getInt("selection"));
        } else {
            restoreSelection();
        }
    }

    private void restoreSelection() {
        String languageString = Preference.getString("lang", getAccountId());

        // With no "lang" string, row 0 is chosen without looking at "language_select".
        if (TextUtils.isEmpty(languageString)) {
            setSelection(defaultIndex);
            return;
        }

        // A stored code decides on its own: 2 or 6 selects row 1, and any other value selects row
        // 0.
        if (Preference.containsKey(getAccountId(), "language_select")) {
            switch (Preference.getInt("language_select", getAccountId())) {
                case 2:
                case 6:
                    setSelection(alternateIndex);
                    break;
                default:
                    setSelection(defaultIndex);
                    break;
            }
            return;
        }

        // Row 1 is chosen only when some supported code parses to 2 or 6 and the default locale's
        // language is "es". Entries that are empty or do not parse are skipped.
        for (String code : VolteUtility.getSupportedLanguages(languageString)) {
            if (TextUtils.isEmpty(code)) {
                continue;
            }
            try {
                int value = Integer.parseInt(code);
                if ((value == 2 || value == 6)
                        && "es".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
                    setSelection(alternateIndex);
                    return;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        setSelection(defaultIndex);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        if (intent != null) {
            // mAccountId becomes -1 when the intent has no "accountId" extra.
            mAccountId = intent.getLongExtra("accountId", -1);
        }
        setContentView(R.layout.nut_language_setup);
        // Registered before setupViews and removed in onDestroy, so the Controller does not keep
        // calling into a destroyed activity.
        mController.addResultCallback(resultCallback2);
        setupViews(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        mController.removeResultCallback(resultCallback2);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedIndex = position;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        int selectedPosition = selectedIndex;
        outState.putInt("selection", selectedPosition);
    }

    @Override
    public void positiveButtonOnClick(android.view.View view) {
        super.positiveButtonOnClick(view);
        // When no code is stored yet, this condition is false, so the first run always sends a
        // code to the server.
        if (Preference.containsKey(getAccountId(), "language_select") && !isSelectionValid()) {
            // Close the activity
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            // Must run before setTuiLanguage so that languageCode reflects the row shown now.
            updateLanguageCode();
            createProgressDialog(getString(R.string.volte_nut_setup_progress));
            Controller.getInstance(Vmail.getAppContext()).setTuiLanguage(getAccountId(), languageCode);
        }
    }

    class LanguageChangeCallback extends Controller.Result {
        @Override
        public void languageChangeNotify(MessagingException result, long accountId) {
            LanguageSetup.this.dismissProgressDialog();

            // Exception type -1 counts as success. Any other type returns result code 13 with an
            // error-screen intent built from the exception and account.
            if (result.getExceptionType() == -1) {
                LanguageSetup.this.setResult(Activity.RESULT_OK);
            } else {
                LanguageSetup.this.setResult(13,
                        VolteUtility.getNutErrorActivityIntent(LanguageSetup.this, 0, result, LanguageSetup.this.mAccountId));
            }
            LanguageSetup.this.finish();
        }
    }
}
