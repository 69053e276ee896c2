/*
 * Lets the user pick a voicemail prompt option from a single-choice list and, when the pick
 * differs from what the stored "language_select" value implies, asks the Controller to apply it
 * through setTuiPrompt. The choice lives in selectedIndex: needsNutSetup decides whether a request
 * goes out, computePromptState maps the stored value and row to the number sent, and
 * PromptResultCallback receives the outcome. Opened from settings, the list starts with no row
 * selected and the first press always sends a request. In the setup flow, a choice that already
 * matches just returns RESULT_OK. The awaitingResult flag ties a result to a request made by this
 * instance.
 */
package com.samsung.vvm.carrier.vzw.volte.nut;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.samsung.android.util.SemLog;
import com.samsung.vvm.Controller;
import com.samsung.vvm.ControllerResultUiThreadWrapper;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.activity.UiUtilities;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.connectivity.ConnectionManager;
import com.samsung.vvm.widget.RoundedCornerListView;

public class PromptSetup extends BaseNutActivity implements AdapterView.OnItemClickListener {

    static private String TAG = "UnifiedVVM_PromptSetup";
    static private String SELECTION_KEY = "selection";

    private RoundedCornerListView listView;
    private boolean fromSettings;
    /**
     * Registered in onCreate and removed in onDestroy. The Handler is built when the activity
     * instance is constructed and is handed to the wrapper together with the callback.
     */
    private Controller.Result resultCallback = new ControllerResultUiThreadWrapper<>(new Handler(),
            new PromptResultCallback());
    /**
     * promptState starts at 1 but is overwritten by computePromptState before each setTuiPrompt
     * call. selectedIndex only means something once the positive button is enabled.
     */
    private int selectedIndex, promptState = 1;
    /**
     * Set when a request is sent. It makes needsNutSetup compare against the stored value, lets
     * selectDefault reselect after a failure, and marks callbacks as belonging to this instance.
     */
    private boolean awaitingResult = false;
    private final int firstIndex = 0, secondIndex = 1;

    /**
     * Checks the row, scrolls to it and enables the positive button, so every programmatic
     * selection leaves the button usable.
     */
    private void selectItem(int select) {
        listView.setItemChecked(select, true);
        selectedIndex = select;
        listView.setSelection(select);
        updatePositiveButton(true);
    }

    private boolean needsNutSetup() {
        // From settings, the first press always sends a request, whichever row is chosen.
        if (fromSettings && !awaitingResult)
            return true;

        // A change is needed only when the selection differs from the stored language's default
        int lang = Preference.getInt("language_select", getAccountId());
        // Example: stored 2 with row 0 gives true. Stored 3 with row 0 gives false, and with row 1
        // gives true.
        if (lang == 1 || lang == 2)
            return selectedIndex == firstIndex;
        return selectedIndex == secondIndex;
    }

    private void computePromptState() {
        int lang = Preference.getInt("language_select", getAccountId());
        // Stored 2 or 6 gives 6 for row 0 and 2 otherwise. Any other stored value gives 5 for row
        // 0 and 1 otherwise. Example: stored 1 with row 1 falls through to 1.
        if (lang == 2 || lang == 6) {
            if (selectedIndex == firstIndex) {
                promptState = 6;
                return;
            } else {
                promptState = 2;
                return;
            }
        }

        promptState = (selectedIndex == firstIndex) ? 5 : 1;
    }

    private void selectDefault() {
            // Before a request from settings nothing is preselected, so the button stays disabled
            // until the user taps a row. After a failed request, the default row for the stored
            // value is selected again.
            if (fromSettings && !awaitingResult)
                return;
        // Stored 1 or 2 preselects the second row and anything else the first, which is the row
        // needsNutSetup treats as unchanged.
        if (Preference.getInt("language_select", getAccountId()) == 2
                || Preference.getInt("language_select", getAccountId()) == 1) {
                    selectItem(secondIndex);
        } else {
            selectItem(firstIndex);
        }
    }

    private void initViews(Bundle savedInstanceState) {

        initHeader(getString(R.string.volte_title_prompt_setup));
        initButtonPanel();

        setNegativeButtonVisibility(View.GONE);

        // Opened from settings, the toolbar shows an up arrow. In the setup flow, the positive
        // button reads Next instead.
        if (fromSettings) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        } else {
            setPositiveButtonText(R.string.next_action);
        }
        // Stays disabled until a row is selected, either by the restore or default below or by a
        // tap.
        updatePositiveButton(false);

        listView = (RoundedCornerListView) UiUtilities.getView(this, R.id.prompt_list);
        listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        listView.setItemsCanFocus(true);
        // 15: all four corners rounded
        listView.setRoundedCorners(15);
        listView.setRoundedCornerColor(15, getColor(R.color.list_fill_color));

        listView.setAdapter(new ArrayAdapter<>(this, R.layout.single_choice_layout,
                android.R.id.text1, getResources().getStringArray(R.array.prompt_setup_array)));
        listView.setOnItemClickListener(this);
        // A saved selection takes precedence over the default, so a recreated activity keeps the
        // user's tap.
        if (savedInstanceState != null && savedInstanceState.containsKey(SELECTION_KEY)) {
            selectItem(savedInstanceState.getInt(SELECTION_KEY));
        } else {
            selectDefault();
        }

    }

    private void updatePositiveButton(boolean selected) {
        mPositiveButton.setEnabled(selected);
        mPositiveButton.setTextColor(getResources().getColor(selected ?
                R.color.color_control_activated : R.color.color_button_disabled));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nut_prompt_setup);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Registered before the views are built so results reach this instance for as long as it
        // lives.
        mController.addResultCallback(resultCallback);
        Intent intent = getIntent();
        if (intent != null) {
            fromSettings = intent.getBooleanExtra("from_settings", false);
            // Falls back to -1 when the extra is absent.
            mAccountId = intent.getLongExtra("accountId", -1);
        }
        initViews(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        mController.removeResultCallback(resultCallback);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Records the tapped row and enables the button. No request goes out until the positive
        // button is pressed.
        selectedIndex = position;
        updatePositiveButton(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only once a row is selected, so a restore without the key falls back to
        // selectDefault.
        if (mPositiveButton.isEnabled()) {
            outState.putInt(SELECTION_KEY, selectedIndex);
        }
    }

    @Override
    public void positiveButtonOnClick(View v) {
        super.positiveButtonOnClick(v);
        // When nothing needs changing, the screen closes with RESULT_OK and no request is sent.
        if (!needsNutSetup()) {
            setResult(RESULT_OK);
            finish();
        } else {
            // Set before the request so that the callback and selectDefault treat the outcome as
            // this instance's.
            awaitingResult = true;
            computePromptState();
            createProgressDialog(getString(R.string.volte_nut_setup_progress));
            // Only from settings can the wait be cancelled. Cancelling closes the screen without
            // waiting for the result.
            if (fromSettings) {
                getProgress().setCancelable(true);
                getProgress().setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dismissProgressDialog();
                        finish();
                    }
                });
            }

            // The outcome arrives later in PromptResultCallback.promptChangeNotify.
            Controller.getInstance(Vmail.getAppContext()).setTuiPrompt(getAccountId(), promptState);
        }
    }

    class PromptResultCallback extends Controller.Result {
        @Override
        public void promptChangeNotify(final MessagingException result, long accountId) {
            // Dismissed first so the dialog is gone even when the result is then ignored.
            dismissProgressDialog();
            // From settings, a result arriving before this instance sent a request is ignored.
            if (fromSettings && !awaitingResult) {
                SemLog.i(TAG, "call back not for this activity cycle");
                return;
            }
            // An exception type of -1 is treated as success.
            if (result.getExceptionType() == -1) {
                setResult(RESULT_OK);
                finish();
            } else {
                if (fromSettings) {
                    // On failure from settings, the default row for the stored value is reselected
                    // and an error dialog is shown. The dialog is flagged when ConnectionManager
                    // reports the error type as persistent.
                    selectDefault();
                    final ConnectionManager cm = ConnectionManager.getInstance();
                    final int exceptionType = result.getExceptionType();
                    showErrorDialog(0, result, cm.isPersistentNetworkError(exceptionType));
                } else {

                    final int eventType = 0;
                    // In the setup flow, a failure ends the screen with result code 13 and an
                    // error-activity intent built with event type 0, which is handed back to the
                    // caller.
                    setResult(13,
                            VolteUtility.getNutErrorActivityIntent(PromptSetup.this,
                                    eventType, result, mAccountId));
                    finish();
                }
            }
        }
    }
}
