/*
 * Builds the voicemail settings screen and routes taps on its rows to the matching setup screens,
 * web pages or system settings. onAttach stores the context, onCreate picks mAccountId,
 * onCreateView inflates the layout and binds every view in initViews, onActivityCreated gets the
 * Controller and registers a result callback, and onResume calls loadSettings, which needs all of
 * those to have run first. loadSettings chooses between the Fi panel, two per-SIM rows, or one
 * list of account rows, using SIM state, carrier checks on the chosen slot and the account's
 * capabilities. Greeting fetch, greeting upload and clear-data results come back through
 * ResultHandler, which updates the greeting text, closes the progress dialog and reruns
 * loadSettings. mAccountId, mslotId and the static language maps are state shared by these
 * methods.
 */
package com.samsung.vvm.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.samsung.vvm.Controller;
import com.samsung.vvm.ControllerResultUiThreadWrapper;
import com.samsung.vvm.R;
import com.samsung.vvm.SimManager;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.activity.setup.AccountSettings;
import com.samsung.vvm.activity.setup.DebugFragment;
import com.samsung.vvm.carrier.Carrier;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.cct.volte.LegalInformationSettings;
import com.samsung.vvm.carrier.tmo.volte.cmstore.MStoreDataImporter;
import com.samsung.vvm.carrier.tmo.volte.cmstore.MStoreMessageProviderContract;
import com.samsung.vvm.carrier.tmo.volte.nut.EmailSetup;
import com.samsung.vvm.carrier.tmo.volte.nut.TranslationLayout;
import com.samsung.vvm.carrier.vzw.volte.cdg.CdgList;
import com.samsung.vvm.carrier.vzw.volte.nut.GreetingSetup;
import com.samsung.vvm.carrier.vzw.volte.nut.PasswordSetup;
import com.samsung.vvm.common.Device;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.connectivity.ConnectionManager;
import com.samsung.vvm.factory.ProtocolManager;
import com.samsung.vvm.permissions.EnumPermission;
import com.samsung.vvm.permissions.PermissionUtil;
import com.samsung.vvm.utils.SubscriptionManagerUtil;
import com.samsung.vvm.widget.RoundedCornerLinearLayout;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * One object of this class is cached in the static instance field; newInstance returns that same
 * object each time and only swaps its arguments bundle, so the fields below carry over between
 * calls.
 */
public class VVMSettingsFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "UnifiedVVM_" + VVMSettingsFragment.class.getSimpleName();
    /**
     * Maps each localized language name shown to the user to its locale code, such as the US
     * English string to "en-US". Static, filled by initViews every time the view is created, and
     * returned by getLanguageHashMap.
     */
    public static HashMap<String, String> languageHashMap = new HashMap<String, String>();
    /**
     * Copied from languageHashMap while that map is still empty at class load, so it starts empty
     * and only fills when initViews calls putAll. TreeMap keeps the names in String.compareTo
     * order.
     */
    public static Map<String, String> treeMap = new TreeMap<String, String>(languageHashMap);
    /**
     * Insertion-ordered list of language names: the default title mapped to "None" goes in first,
     * then the sorted names from treeMap. setTranslationSummary searches it by code and uses the
     * matching entry's position as the stored trans_type index.
     */
    public static Map<String, String> linkedMap = new LinkedHashMap<String, String>();
    /**
     * The cached fragment handed out by getInstance; null until the first newInstance call.
     */
    static VVMSettingsFragment instance;
    /**
     * Holds the most recent ResultHandler made by getResultHandler; each call overwrites it.
     */
    static ResultHandler sharedResultHandler;
    /**
     * Boolean extra, set to true by startActivityWithAccount on every intent it starts.
     */
    public static final String EXTRA_FROM_SETTINGS = "from_settings";
    Uri pendingUri = null;
    /**
     * Set in onActivityCreated; loadSettings, loadActiveGreeting, saveAutoSaveSetting and the
     * callback removal paths all use it, so they must run after that callback.
     */
    private Controller controller;
    // View components
    private RelativeLayout sim1Layout;
    private RelativeLayout sim2Layout;
    private RelativeLayout simSettingLayout;
    private RelativeLayout singleSimLayout;
    private RelativeLayout fiSettingsPanel;
    private TextView fiSettingsText;
    private TextView othersHeading;
    private TextView simHeaderText;
    private RelativeLayout cdgLayout;
    private RelativeLayout appVersionLayout;
    private TextView appVersionSubText;
    private RelativeLayout legalInfoLayout;
    private RelativeLayout privacyLayout;
    private RelativeLayout basicToFreeTrialLayout;
    private RelativeLayout basicToPremiumLayout;
    private RelativeLayout changePasswordLayout;
    private RelativeLayout emailUpdateLayout;
    private RelativeLayout translationLayout;
    private TextView translationSubText;
    private RelativeLayout othersLayout;
    private RelativeLayout dataSwitchLayout;
    private RelativeLayout debugLayout;
    private RelativeLayout freeTrialToPremiumLayout;
    private RelativeLayout premiumToBasicLayout;
    private RelativeLayout endFreeTrialLayout;
    private RelativeLayout othersAppVersionLayout;
    private RelativeLayout mailboxLimitLayout;
    private RelativeLayout transcriptionLayout;
    private RelativeLayout standardGreetingLayout;
    private TextView standardGreetingSubText;
    private RelativeLayout notificationLayout;
    private RelativeLayout othersNotificationLayout;
    private RelativeLayout othersDebugLayout;
    private TextView dataSwitchText;
    private Switch dataSwitch;
    private TextView mailboxLimitSubText;
    private TextView transcriptionSubText;
    private TextView othersAppVersionText;
    private View standardGreetingDivider;
    private View cdgDivider;
    private View notificationDivider;
    private View dataSwitchDivider;
    private View simSettingsDivider;
    private View changePasswordDivider;
    private View emailUpdateDivider;
    private View translationDivider;
    private View legalInfoDivider;
    private View privacyDivider;
    private View mailboxLimitDivider;
    private View transcriptionDivider;
    private View appVersionDivider;
    private View standardAppVersionDivider;

    private AppCompatActivity activity;
    private Context context;
    private ProgressDialog progressDialog;

    /**
     * The one callback currently registered with controller. Each path that registers a callback
     * removes this one first, and onSimLayoutClick and onDestroy unregister it and set it to null.
     */
    private Controller.Result resultCallback;
    /**
     * Greeting type chosen in GreetingSetup, read from its result in onActivityResult; -1 means no
     * choice was reported. Greeting callbacks close the progress dialog only once the reported
     * type matches it, or also when it is -1 in uploadGreetingNotify.
     */
    private long greetingSetupCheckedId = -1;
    /**
     * Account whose settings are shown; -1 means no account was found, which
     * onClickStandardGreeting reports with a toast instead of opening the greeting screen.
     */
    private long mAccountId = -1;
    /**
     * Subscription id for mslotId, looked up in performUpgradeDowngrade and passed on in its
     * intent.
     */
    private int subscriptionId = -1;
    /**
     * SIM slot, 0 or 1, that the single-SIM options act on. onActivityCreated seeds it from the
     * arguments, and loadSettings and several click handlers recompute it before use, so its value
     * depends on which of them ran last.
     */
    private int mslotId = -1;
    private boolean paused;

    /**
     * Installs the layout's toolbar as the host activity's action bar, hides the home and up
     * affordances, and sets the Settings title. The cast requires the host to be an
     * AppCompatActivity; any other host throws ClassCastException.
     */
    private void setupToolbar(View view) {
        Toolbar toolbar = (Toolbar)view.findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        toolbar.setBackgroundResource(R.color.collapse_bg);
        ActionBar actionBar = activity.getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setTitle(R.string.Settings);
        }
    }

    /**
     * Single listener shared by both SIM rows; loadSettings and loadSimSettings attach it, and it
     * forwards to onSimLayoutClick.
     */
    private View.OnClickListener clickListener = view -> onSimLayoutClick(view);
    /**
     * Turns a tap on a SIM row into its slot, 0 for the first row and 1 for the second, and checks
     * whether that SIM is switched off.
     */
    private void onSimLayoutClick(View view) {
        int slotId = -1;
        boolean isSimOff = false;
        switch (view.getId()) {
            case R.id.sim_1_settings_layout: slotId = 0;
                                             isSimOff = SimManager.isSimTurnedOff(getContext(), 0);
                                             break;
            case R.id.sim_2_settings_layout: slotId = 1;
                                             isSimOff = SimManager.isSimTurnedOff(getContext(), 1);
                                             break;
        }

        // A switched-off SIM only blocks navigation when VVMSimSpecificSettings.canLoadSettings()
        // is false; in that case a dialog for that slot is shown and this screen stays.
        if (isSimOff && !VVMSimSpecificSettings.canLoadSettings()) {
            SimManager.showSimTurnedOffDialog(getContext(), slotId);
        } else {
            // Unregistering before the per-SIM fragment replaces this one stops greeting and
            // upload results from reaching this fragment while it is off screen.
            if (resultCallback != null) {
                controller.removeResultCallback(resultCallback);
                resultCallback = null;
            }
            launchSpecificSimSetting(slotId);
        }
    }

    /**
     * Empties the activity's content container and then adds DebugFragment into it. It uses add
     * without a back stack entry, so this fragment stays added while its views are gone from the
     * container.
     */
    private void showDebugFragment() {
        ViewGroup contentView = getActivity().findViewById(android.R.id.content);

        if (contentView != null) {
            contentView.removeAllViews();
        }

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment fragment = new DebugFragment();
        ft.add(android.R.id.content, fragment);
        ft.commit();
    }

    /**
     * Sets which rows are visible and what they show, then attaches listeners. It runs on every
     * onResume, after each greeting upload callback, and in onActivityCreated when state is
     * restored, so a row hidden on one pass stays hidden on the next unless a later step shows it
     * again.
     */
    private void loadSettings() {
        Log.i(TAG, "loadSettings called");
        // When VolteUtility.isGoogleFi() is true, the SIM, single-SIM and others sections and the
        // data switch are hidden and only the Fi panel remains.
        if (VolteUtility.isGoogleFi()) {
            setOptionsVisibility(View.GONE);
            hideDataSwitchIfFi();
            fiSettingsPanel.setVisibility(View.VISIBLE);
        } else {
            setOptionsVisibility(View.VISIBLE);
            fiSettingsPanel.setVisibility(View.GONE);

            // With more than one SIM
            if (!SubscriptionManagerUtil.isSingleSimDevice() && !SubscriptionManagerUtil.isSingleSimDSDSDevice()) {
                singleSimLayout.setVisibility(View.GONE);
                // Both SIM rows are shown and wired to clickListener; updateSimState then sets
                // each row's look from its SIM state.
                sim1Layout.setVisibility(View.VISIBLE);
                sim1Layout.setOnClickListener(clickListener);
                // A switched-off slot is dimmed with LayoutState.OFF, which leaves it clickable,
                // so tapping it still reaches onSimLayoutClick and its dialog.
                updateSimState(0);
                sim2Layout.setVisibility(View.VISIBLE);
                sim2Layout.setOnClickListener(clickListener);
                updateSimState(1);
                othersLayout.setVisibility(View.VISIBLE);
                othersHeading.setVisibility(View.VISIBLE);
            } else {
                // This early return skips the data switch state at the end of the method. The
                // click listeners are attached before it.
                if (VVMSimSpecificSettings.canLoadSettings()) {
                    loadSimSettings();
                    setListeners();
                    return;
                }
                // Chooses the slot whose account fills this list. On a single-SIM DSDS device:
                // slot 1 when slot 0 is absent or switched off, else 0. Otherwise slot 1 only when
                // isTMODevice() is false and isTmkTmbOnSlot(context, 0) is true; every other case
                // stays at 0. For example, a device where isTMODevice() is false with
                // isTmkTmbOnSlot true for slot 0 gives slot 1.
                mslotId = 0;
                if (SubscriptionManagerUtil.isSingleSimDSDSDevice()) {
                    if (ConnectionManager.getInstance().isSimAbsentOnSlot(0) || ConnectionManager.getInstance().isSimTurnoff(0)) {
                        mslotId = 1;
                    }
                } else if (!VolteUtility.isTMODevice() && VolteUtility.isTmkTmbOnSlot(context, 0)) {
                    mslotId = 1;
                } else if ((VolteUtility.isTMODevice() || !VolteUtility.isTmkTmbOnSlot(context, 1))) {
                    // This is here to do nothing on purpose, keeping mslotId to 0
                } else {
                    mslotId = 0;
                }
                // If the chosen slot has no stored account, mAccountId keeps the value from
                // initAccountId or an earlier pass.
                VmailContent account = Account.restoreAccountFromSlotId(context, mslotId);
                if (account != null) {
                    mAccountId = account.mId;
                }
                // loadSettings runs on every onResume and after every upload callback. Removing
                // the previous callback first keeps exactly one registration; otherwise each pass
                // would add another and results would be handled several times. The handler
                // registered here is a new one from getResultHandler, which replaces the one
                // added in onActivityCreated.
                if (resultCallback != null) {
                    controller.removeResultCallback(resultCallback);
                    resultCallback = null;
                }
                resultCallback = new ControllerResultUiThreadWrapper<>(new Handler(), getResultHandler());
                controller.addResultCallback(resultCallback);

                Log.d(TAG, "Salescode dsds=" + VolteUtility.getSalescodeDsds(context, mslotId));
                // For any sales code other than "CCT", all five plan rows are hidden first and
                // updateBasicAndPremiumOptions then shows only those that fit the stored dev_t
                // value; with "CCT" the rows keep whatever visibility they already had.
                if (!VolteUtility.getSalescodeDsds(context, mslotId).equals("CCT")) {
                    basicToPremiumLayout.setVisibility(View.GONE);
                    basicToFreeTrialLayout.setVisibility(View.GONE);
                    freeTrialToPremiumLayout.setVisibility(View.GONE);
                    premiumToBasicLayout.setVisibility(View.GONE);
                    endFreeTrialLayout.setVisibility(View.GONE);
                    updateBasicAndPremiumOptions();
                }
                // The mailbox row stays only when the account's capability has the mailbox size
                // feature on.
                updateMailboxLimit(Controller.getInstance(Vmail.getAppContext()).getCapability(mAccountId).isMailboxSizeFeatureOn());
                // In this branch the options sit in one list, so the per-SIM header and the others
                // section are hidden.
                simSettingLayout.setVisibility(View.GONE);
                simHeaderText.setVisibility(View.GONE);
                othersLayout.setVisibility(View.GONE);
                othersHeading.setVisibility(View.GONE);
                // loadActiveGreeting fills the greeting text from the cached preference and starts
                // a fetch whose result arrives later in ResultHandler.onActiveGreetingFetchUpdate.
                loadActiveGreeting(mAccountId);
                hidePasswordOptionIfUnsupported();
                updateLegalInfoVisibility();
                updatePrivacyVisibility();
                hideDataSwitchIfFi();
                updateCdgVisibility();
                fetchPasswordAndGreetingInfo();
                // Order matters here: updateTranslationVisibility sets the translation row from
                // translation support and the V2T flag, and updateTranslationSummaryVisibility,
                // run after it, may hide that row again or fill its summary, reading its clickable
                // state.
                updateTranscriptionVisibility();
                updateTranslationVisibility();
                updateTranslationSummaryVisibility();
                // When isAtcTlsKdoOnSlot is true for the chosen slot, the mailbox row and its
                // dividers are hidden regardless of the mailbox capability.
                if (VolteUtility.isAtcTlsKdoOnSlot(context, mslotId)) {
                    cdgDivider.setVisibility(View.GONE);
                    mailboxLimitLayout.setVisibility(View.GONE);
                    mailboxLimitDivider.setVisibility(View.GONE);
                }
            }
        }
        // The data switch reads a global preference stored under account id -1L, shared by all
        // accounts rather than kept per account.
        dataSwitch.setChecked(Preference.getBoolean("data_switching", -1L));
        setListeners();
    }

    /**
     * Opens the email setup screen for mAccountId, passed as the "accountId" extra.
     */
    private void openEmailSetup() {
        Intent intent = new Intent(getActivity(), EmailSetup.class);
        intent.putExtra("accountId", mAccountId);
        startActivity(intent);
    }

    /**
     * Opens the translation language screen for mAccountId, passed as the "accountId" extra; the
     * summary shown under the row is built separately in setTranslationSummary.
     */
    private void openTranslationSetup() {
        Intent intent = new Intent(getActivity(), TranslationLayout.class);
        intent.putExtra("accountId", mAccountId);
        startActivity(intent);
    }

    /**
     * Picks the slot as the other click handlers do, then takes one of three routes: an "ATT"
     * sales code on that slot, either directly or as its parent code, goes through connectivity
     * checks to launchPasswordChange; a slot where isTmkTmbOnSlot is false opens PasswordSetup
     * with slot and subscription id; any other slot goes straight to launchPasswordChange.
     */
    private void openPasswordSetup() {
        mslotId = 0;
        if (SubscriptionManagerUtil.isSingleSimDSDSDevice() && (ConnectionManager.getInstance().isSimAbsentOnSlot(0) || ConnectionManager.getInstance().isSimTurnoff(0))) {
            mslotId = 1;
        }
        if (VolteUtility.getSalescodeDsds(context, mslotId).equals("ATT") || Carrier.getParentSalesCode(mslotId).equals("ATT")) {
            if (ConnectionManager.getInstance() != null) {
                // Airplane mode blocks the change only when Wi-Fi is also off; with Wi-Fi on the
                // flow continues.
                if (ConnectionManager.getInstance().isAirplaneModeOn() && !ConnectionManager.getInstance().isWiFiOn()) {
                    showPassworderrorDialog(getString(R.string.airplane_modeOn_error_string));
                    return;
                }
                // With no SIM in the slot a toast is shown and nothing is launched.
                if (ConnectionManager.getInstance().isSimAbsentOnSlot(mslotId)) {
                    Toast.makeText(context, R.string.vvm_wifi_no_sim_card, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            launchPasswordChange();

        } else if (!VolteUtility.isTmkTmbOnSlot(context, mslotId)) {
            Intent intent = new Intent(getActivity(), PasswordSetup.class);
            int subId = SubscriptionManagerUtil.getSubscriptionId(mslotId);
            intent.putExtra("SLOT_INDEX", mslotId);
            intent.putExtra("SUBSCRIPTION_ID", subId);
            startActivity(intent);
        } else {
            launchPasswordChange();
        }
    }

    /**
     * Attaches this fragment as click listener to every option row and sets the data switch
     * listener. setOnClickListener replaces any earlier listener, so calling this on every
     * loadSettings pass leaves one listener per view.
     */
    private void setListeners() {
        fiSettingsText.setOnClickListener(this);
        othersNotificationLayout.setOnClickListener(this);
        dataSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on only records the flag. Turning it off first tries to
                // restore the default data subscription saved under
                // "original_default_data_sub_id_new"; "data_changed" is cleared only if that call
                // returned true, while "data_switching" is set false either way.
                if (isChecked) {
                    Preference.putBoolean("data_switching", true, -1L);
                    Log.i(TAG, "Data Switch " + Preference.getBoolean("data_switching", -1L));
                } else {
                    boolean datastatus = SubscriptionManagerUtil.setDefaultDataSubscriptionIdNew(Preference.getInt("original_default_data_sub_id_new", -1L));
                    Log.i(TAG, "Data Switch " + datastatus);
                    if (datastatus) {
                        Preference.putBoolean("data_changed", false, -1L);
                    }
                    Preference.putBoolean("data_switching", false, -1L);
                    Log.i(TAG, "Data Switch " + Preference.getBoolean("data_switching", -1L));
                }
                dataSwitch.setChecked(isChecked);
            }
        });
        othersAppVersionLayout.setOnClickListener(this);
        othersDebugLayout.setOnClickListener(this);
        standardGreetingLayout.setOnClickListener(this);
        if (cdgLayout != null) {
            cdgLayout.setOnClickListener(this);
        }
        notificationLayout.setOnClickListener(this);
        changePasswordLayout.setOnClickListener(this);
        emailUpdateLayout.setOnClickListener(this);
        mailboxLimitLayout.setOnClickListener(this);
        if (legalInfoLayout != null) {
            legalInfoLayout.setOnClickListener(this);
        }
        privacyLayout.setOnClickListener(this);
        debugLayout.setOnClickListener(this);
        basicToFreeTrialLayout.setOnClickListener(this);
        freeTrialToPremiumLayout.setOnClickListener(this);
        basicToPremiumLayout.setOnClickListener(this);
        premiumToBasicLayout.setOnClickListener(this);
        endFreeTrialLayout.setOnClickListener(this);
        translationLayout.setOnClickListener(this);
        if (transcriptionLayout != null) {
            transcriptionLayout.setOnClickListener(this);
        }
    }

    /**
     * Writes the greeting name under the greeting row when the host activity is alive. If it is
     * gone, the text is not set; instead the activity saved in onAttach is finished and the
     * settings screen is relaunched for mAccountId.
     */
    private void showGreetingText(int stringID) {
        if (getActivity() != null && !getActivity().isDestroyed()) {
            standardGreetingSubText.setText(getResources().getString(stringID));
            return;
        }
        activity.finish();
        VolteUtility.launchSettings(activity, mAccountId);
    }

    /**
     * Dims a switched-off slot's row and fully enables it otherwise; slot 0 maps to the first row
     * and any other value to the second.
     */
    private void updateSimState(int slotId) {
        boolean isTurnedOff = false;

        isTurnedOff = SimManager.isSimTurnedOff(getContext(), slotId);

        if (isTurnedOff) {
            disableLayout(slotId == 0 ? sim1Layout : sim2Layout, LayoutState.OFF);
        } else {
            enableLayout(slotId == 0 ? sim1Layout : sim2Layout);
        }
    }

    /**
     * Shows both debug rows and the two version dividers; hideDebugOptions hides the same four
     * views, and setOptionsVisibility and onActivityCreated pick one of the two by build type.
     */
    private void showDebugOptions() {
        debugLayout.setVisibility(View.VISIBLE);
        othersDebugLayout.setVisibility(View.VISIBLE);
        appVersionDivider.setVisibility(View.VISIBLE);
        standardAppVersionDivider.setVisibility(View.VISIBLE);
    }

    /**
     * Explains voice-to-text activation in a dialog that can only be closed with its button. On a
     * slot where isTmkTmbOnSlot is true the button also opens the carrier subscription URL for
     * mslotId; on other slots a null listener leaves the button just closing the dialog.
     */
    private void showTranscriptionDialog() {
        AlertDialog.Builder builder;
        DialogInterface.OnClickListener listener = null;

        if (!VolteUtility.isTmkTmbOnSlot(context, mslotId)) {
            builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.v2t_activation_description)
                    .setCancelable(false);
        } else {
            builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.v2t_activation_description)
                    .setCancelable(false);
            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        // If no app can open the URL, the ActivityNotFoundException is caught and
                        // a toast is shown instead.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Carrier.getSubscriptionUrl(mslotId)));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(context, getString(R.string.activity_not_found), Toast.LENGTH_LONG).show();
                    }
                }
            };
        }
        builder.setPositiveButton(R.string.okay_action, listener);

        AlertDialog alert = builder.create();
        alert.show();
        // The message view exists only after show(), so it is looked up afterwards;
        // LinkMovementMethod makes links in the message text tappable.
        TextView messageView = (TextView)alert.findViewById(android.R.id.message);
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Starts the password change screen that the account's protocol supplies, with a slot picked
     * as in the other handlers. The intent is started from the application context, which is not
     * an activity, so FLAG_ACTIVITY_NEW_TASK is required.
     */
    private void launchPasswordChange() {
        int vvmSlotId = 0;
        if (SubscriptionManagerUtil.isSingleSimDSDSDevice() && (ConnectionManager.getInstance().isSimAbsentOnSlot(0) || ConnectionManager.getInstance().isSimTurnoff(0))) {
            vvmSlotId = 1;
        }
        try {
            Intent intent = new Intent(Vmail.getAppContext(), ProtocolManager.getProtocol(mAccountId).getPasswordChangeFromSettingsClass());
            intent.putExtra("settings", true);
            intent.putExtra("accountId", mAccountId);
            intent.putExtra("SLOT_INDEX", vvmSlotId);
            intent.putExtra("setup-type", 2);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Vmail.getAppContext().startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), getString(R.string.activity_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the carrier privacy URL for the active slot in any app that handles ACTION_VIEW; slot
     * 1 is used only on a single-SIM DSDS device whose slot 0 is absent or switched off.
     */
    private void openPrivacyUrl() {
        try {
            int vvmSlotId = 0;
            if (SubscriptionManagerUtil.isSingleSimDSDSDevice() && (ConnectionManager.getInstance().isSimAbsentOnSlot(0) || ConnectionManager.getInstance().isSimTurnoff(0))) {
                vvmSlotId = 1;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Carrier.getPrivacyUrl(vvmSlotId)));
            // If the fragment is detached, nothing is started.
            if (getActivity() != null)
                getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), getString(R.string.activity_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the plan change rows that fit the stored "dev_t" value for the account and sets their
     * labels. Value 5 can show the free trial and premium subscribe rows, 6 shows the downgrade
     * row, 7 shows end free trial and, when "poeligible" validates as "Y", the premium row; any
     * other value shows none.
     */
    private void updateBasicAndPremiumOptions() {
        int currentOption;
        Log.i(TAG, "updateBasicAndPremiumOptions mAccountID =" + mAccountId + ", validateFtElig =" + VolteUtility.validateFtEligibleVal("Y", mAccountId) + ", validatePOElig =" + VolteUtility.validatePoEligibleVal("Y", mAccountId)
            + ", device type =" + Preference.getInt("dev_t", mAccountId));
        currentOption = Preference.getInt("dev_t", mAccountId);
        switch (currentOption) {
            case 5:
                // The condition reduces to: the "fteligible" key exists and its value does not
                // validate as "N". So a missing key leaves the row hidden, and any value that does
                // not validate as "N" shows it. The same holds for "poeligible" below.
                if (Preference.containsKey(mAccountId, "fteligible") && (!Preference.containsKey(mAccountId, "fteligible") || !VolteUtility.validateFtEligibleVal("N", mAccountId))) {
                    basicToFreeTrialLayout.setVisibility(View.VISIBLE);
                    ((TextView)basicToFreeTrialLayout.findViewById(R.id.sim_setting_item_text)).setText(R.string.options_menu_subscribe_to_free_trial);
                }
                if (Preference.containsKey(mAccountId, "poeligible") && (!Preference.containsKey(mAccountId, "poeligible") || !VolteUtility.validatePoEligibleVal("N", mAccountId))) {
                    basicToPremiumLayout.setVisibility(View.VISIBLE);
                    ((TextView)basicToPremiumLayout.findViewById(R.id.sim_setting_item_text)).setText(R.string.options_menu_subscribe_to_premium);
                }
                break;

            case 6:
                premiumToBasicLayout.setVisibility(View.VISIBLE);
                ((TextView)premiumToBasicLayout.findViewById(R.id.sim_setting_item_text)).setText(R.string.options_menu_downgrade_to_basic);
                break;

            case 7:
                if (VolteUtility.validatePoEligibleVal("Y", mAccountId)) {
                    freeTrialToPremiumLayout.setVisibility(View.VISIBLE);
                    ((TextView)freeTrialToPremiumLayout.findViewById(R.id.sim_setting_item_text)).setText(R.string.options_menu_subscribe_to_premium);
                }
                endFreeTrialLayout.setVisibility(View.VISIBLE);
                ((TextView)endFreeTrialLayout.findViewById(R.id.sim_setting_item_text)).setText(R.string.options_menu_end_free_trial);
                break;
        }


    }

    /**
     * The password row is hidden only when neither slot supports password change; if either slot
     * supports it, the row keeps its current visibility.
     */
    private void hidePasswordOptionIfUnsupported() {
        if (!(Carrier.isChangePasswordSupported(0)) && !(Carrier.isChangePasswordSupported(1))) {
            changePasswordLayout.setVisibility(View.GONE);
            changePasswordDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Without translation support the row and divider are hidden. With support, the row is enabled
     * when the account has V2T on; otherwise it shows the default title and is dimmed and made
     * unclickable, which setTranslationSummary later reads through isClickable.
     */
    private void updateTranslationVisibility() {
        if (UiUtilities.isSupportingTranslation()) {
            if (Controller.getInstance(Vmail.getAppContext()).getCapability(mAccountId).isV2TEnabled()) {
                enableLayout(translationLayout);
            } else {
                translationSubText.setText(R.string.greetings_default_title);
                disableLayout(translationLayout, LayoutState.NONE);
            }
        } else {
            translationLayout.setVisibility(View.GONE);
            translationDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the data switch row on Fi; elsewhere its visibility is left unchanged.
     */
    private void hideDataSwitchIfFi() {
        if (VolteUtility.isGoogleFi()) {
            dataSwitchLayout.setVisibility(View.GONE);
            dataSwitchDivider.setVisibility(View.GONE);
        }
    }

    /**
     * The email update row needs both the email update and V2T capabilities; if either is off the
     * row is hidden, and nothing in this class shows it again.
     */
    private void updateEmailUpdateVisibility() {
        if (!Controller.getInstance(Vmail.getAppContext()).getCapability(mAccountId).ismEmailUpdate() || !Controller.getInstance(Vmail.getAppContext()).getCapability(mAccountId).isV2TEnabled()) {
            emailUpdateLayout.setVisibility(View.GONE);
            emailUpdateDivider.setVisibility(View.GONE);
        }
    }

    /**
     * For protocols with ALU greeting support, shows the greeting cached in "ActiveGreeting"
     * straight away: 1 maps to custom, 2 to name, anything else to telephone. For every protocol
     * it then asks the Controller to fetch the current type, which onActiveGreetingFetchUpdate
     * shows when it arrives.
     */
    private void loadActiveGreeting(long accountId) {
        if (ProtocolManager.getProtocol(accountId).getCapability(accountId).isAluGreetingsSupported()) {
            int greetingTypeId = R.string.volte_greeting_telephone;
            long greetingType = Preference.getLong("ActiveGreeting", accountId);
            if (greetingType == 1L) {
                greetingTypeId = R.string.volte_greeting_custom;
            } else if (greetingType == 2L) {
                greetingTypeId = R.string.volte_greeting_name;
            }
            showGreetingText(greetingTypeId);
        }
        controller.fetchActiveGreetingType(accountId);
    }

    /**
     * Shows the legal information row when either slot supports it and hides it only when neither
     * does.
     */
    private void updateLegalInfoVisibility() {
        if (!Carrier.isLegalInformationSupported(0) && !Carrier.isLegalInformationSupported(1)) {
            legalInfoLayout.setVisibility(View.GONE);
            legalInfoDivider.setVisibility(View.GONE);
        } else {
            legalInfoLayout.setVisibility(View.VISIBLE);
            legalInfoDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With the feature off only the row is hidden, not its divider. With it on, the summary says
     * the inbox is full or gives the remaining voicemail count. The text is skipped when the
     * fragment has no activity, since getString needs an attached fragment.
     */
    private void updateMailboxLimit(boolean isMailboxSizeFeatureOn) {
        FragmentActivity activity = getActivity();
        if (!isMailboxSizeFeatureOn) {
            mailboxLimitLayout.setVisibility(View.GONE);
        } else {
            if (activity != null) {
                if (VolteUtility.isInboxFull(mAccountId)) {
                    mailboxLimitSubText.setText(getString(R.string.mailbox_settings_full_summary));
                } else {
                    mailboxLimitSubText.setText(getString(R.string.mailbox_settings_summary, VolteUtility.getRemainingVoiceMailCount(mAccountId)));
                }
            }
        }
    }

    private void updatePrivacyVisibility() {
        if (!Carrier.isPrivacyUrlSupported(0) || !Carrier.isPrivacyUrlSupported(1)) {
            privacyLayout.setVisibility(View.GONE);
            privacyDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the transcription row and divider when the capability says transcription is not
     * visible; both views are checked for null first.
     */
    private void updateTranscriptionVisibility() {
        if (!Controller.getInstance(Vmail.getAppContext()).getCapability(mAccountId).transcriptionVisible()) {
            if (transcriptionLayout != null && transcriptionDivider != null) {
                transcriptionLayout.setVisibility(View.GONE);
                transcriptionDivider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs after updateTranslationVisibility and can override it: when transcription is not
     * visible the translation row, its summary and divider are hidden; otherwise, with translation
     * support, setTranslationSummary fills the summary.
     */
    private void updateTranslationSummaryVisibility() {
        if (!Controller.getInstance(Vmail.getAppContext()).getCapability(mAccountId).transcriptionVisible()) {
            translationLayout.setVisibility(View.GONE);
            translationSubText.setVisibility(View.GONE);
            translationDivider.setVisibility(View.GONE);
        } else if (UiUtilities.isSupportingTranslation()) {
            setTranslationSummary();
        }
    }

    /**
     * Applies one visibility to the SIM, single-SIM and others sections, then applies the email
     * update rule and shows the debug rows only on eng builds, whatever visibility was passed.
     */
    private void setOptionsVisibility(int visibility) {
        simSettingLayout.setVisibility(visibility);
        simHeaderText.setVisibility(visibility);
        singleSimLayout.setVisibility(visibility);
        othersHeading.setVisibility(visibility);
        othersLayout.setVisibility(visibility);
        updateEmailUpdateVisibility();
        if (Device.IS_BUILD_TYPE_ENG)
            showDebugOptions();
        else
            hideDebugOptions();
    }

    /**
     * Returns the live static map, not a copy, so callers see and can change what initViews filled
     * in.
     */
    public static HashMap<String, String> getLanguageHashMap() {
        return languageHashMap;

    }

    /**
     * Returns the cached fragment from getInstance with a fresh arguments bundle holding only
     * "account_id"; "sim_slot_id" is not set here, so onActivityCreated reads 0 for it.
     */
    public static VVMSettingsFragment newInstance(long accountId) {
        VVMSettingsFragment instance = getInstance();
        Bundle args = new Bundle();
        args.putLong("account_id", accountId);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Starts the intent for a result after tagging it with EXTRA_FROM_SETTINGS and mAccountId.
     * Only request code 1, used by the greeting screen, is acted on in onActivityResult.
     */
    private void startActivityWithAccount(Intent intent, int requestCode) {
        intent.putExtra(EXTRA_FROM_SETTINGS, true);
        intent.putExtra("accountId", mAccountId);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Resolves mAccountId from the "account_id" argument. On a single-SIM DSDS device the account
     * of the active slot, 1 if slot 0 is absent or switched off and 0 otherwise, replaces the
     * argument when such an account exists. On other devices only an argument of -1 is replaced,
     * by the account on the slot that Account.getPhoneId returns for that id.
     */
    private void initAccountId() {
        Bundle args = getArguments();
        mAccountId = args.getLong("account_id");
        VmailContent account = null;
        int slotId = Account.getPhoneId(context, mAccountId);
        if (SubscriptionManagerUtil.isSingleSimDSDSDevice()) {
            if ((ConnectionManager.getInstance().isSimAbsentOnSlot(0) || ConnectionManager.getInstance().isSimTurnoff(0))) {
                account = Account.restoreAccountFromSlotId(context, 1);
                if (account != null) {
                    mAccountId = account.mId;
                }
            } else {
                account = Account.restoreAccountFromSlotId(context, 0);
                if (account != null) {
                    mAccountId = account.mId;
                }
            }
        } else if (-1 == mAccountId) {
            mAccountId = VolteUtility.getAccountId(Account.restoreAccountFromSlotId(context, slotId));
        }
        Log.i(TAG, "maccountID :" + mAccountId);
    }

    /**
     * Creates the shared fragment on first use; synchronized so two threads cannot both see null
     * and make two objects.
     */
    private static synchronized VVMSettingsFragment getInstance() {
        if (instance == null) {
            instance = new VVMSettingsFragment();
        }
        return instance;
    }

    /**
     * Each call creates a ResultHandler bound to this instance.
     */
    private synchronized ResultHandler getResultHandler() {
        // The static field is overwritten each time, so it only refers to the handler from the
        // latest single-SIM loadSettings pass.
        sharedResultHandler = new ResultHandler();
        return sharedResultHandler;
    }

    private void hideDebugOptions() {
        debugLayout.setVisibility(View.GONE);
        othersDebugLayout.setVisibility(View.GONE);
        appVersionDivider.setVisibility(View.GONE);
        standardAppVersionDivider.setVisibility(View.GONE);
    }

    /**
     * Storage write: on denial, if the system will no longer show a rationale, a dialog points the
     * user to the app's permission settings; the outcome, granted or not, is then saved as the
     * auto-save setting. Storage read: the same kind of dialog on denial with its own text, and
     * nothing else happens.
     */
    void handlePermissionResult(EnumPermission permission, boolean allow) {
        switch (permission) {
            case PERMISSION_WRITE_EXTERNAL_STORAGE:
                if (!allow) {
                    if (!shouldShowRequestPermissionRationale(permission.getPermission())) {
                        String warning = getResources().getString(permission.getPermissionExitStringId());
                        VolteUtility.showPermissionSettingsDialog(warning, context);
                    }
                }
                saveAutoSaveSetting(allow);
                break;
            case PERMISSION_READ_EXTERNAL_STORAGE:
                if (!allow) {
                    if (!shouldShowRequestPermissionRationale(permission.getPermission())) {
                        String warning = getResources().getString(R.string.permission_exit_storage_dialog_ringtone);
                        VolteUtility.showPermissionSettingsDialog(warning, context);
                    }
                    return;
                }
                break;
        }
    }

    /**
     * Asks the system only when the permission is missing; the answer comes back in
     * onRequestPermissionsResult. If it is already granted, handlePermissionResult runs at once
     * with allow true, which for storage write saves auto-save as on.
     */
    void requestPermission(EnumPermission permission) {
        if (!PermissionUtil.hasPermission(Vmail.getAppContext(), permission)) {
            String[] permissions = new String[]{
                    permission.getPermission()
            };
            requestPermissions(permissions, permission.getRequestCode());
        } else {
            handlePermissionResult(permission, true);
        }
    }

    /**
     * Used when VVMSimSpecificSettings.canLoadSettings() is true on a single-SIM device: each SIM
     * row is shown and made clickable only if its SIM is loaded, and the divider between them only
     * when both are.
     */
    void loadSimSettings() {
        singleSimLayout.setVisibility(View.GONE);

        if (ConnectionManager.getInstance().isSimLoaded(0)) {
            sim1Layout.setVisibility(View.VISIBLE);
            sim1Layout.setOnClickListener(clickListener);
        } else {
            sim1Layout.setVisibility(View.GONE);
        }

        if (ConnectionManager.getInstance().isSimLoaded(1)) {
            sim2Layout.setVisibility(View.VISIBLE);
            sim2Layout.setOnClickListener(clickListener);
        } else {
            sim2Layout.setVisibility(View.GONE);
        }

        if (ConnectionManager.getInstance().isSimLoaded(0) && ConnectionManager.getInstance().isSimLoaded(1)) {
            simSettingsDivider.setVisibility(View.VISIBLE);
        } else {
            simSettingsDivider.setVisibility(View.GONE);
        }

        othersLayout.setVisibility(View.VISIBLE);
        othersHeading.setVisibility(View.VISIBLE);

        // The mailbox row and its dividers are hidden only when both slots pass isAtcTlsKdoOnSlot.
        if (VolteUtility.isAtcTlsKdoOnSlot(context, 0) && VolteUtility.isAtcTlsKdoOnSlot(context, 1)) {
            cdgDivider.setVisibility(View.GONE);
            mailboxLimitLayout.setVisibility(View.GONE);
            mailboxLimitDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the cdg row and divider when the account's capability lacks cdg; nothing in this class
     * shows them again.
     */
    void updateCdgVisibility() {
        if (!Controller.getInstance(Vmail.getAppContext()).getCapability(mAccountId).cdg()) {
            cdgLayout.setVisibility(View.GONE);
            cdgDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the Controller for getMinMaxPasswordInfo and the allowed greeting length of the
     * account, passing true for both flags of each call.
     */
    void fetchPasswordAndGreetingInfo() {
        Controller.getInstance(Vmail.getAppContext()).getMinMaxPasswordInfo(mAccountId, true, true);
        Controller.getInstance(Vmail.getAppContext()).fetchGreetingsAllowedLength(mAccountId, true, true);
    }

    /**
     * Shows a progress dialog only if none is held; while one exists, later calls are ignored and
     * its message is not changed.
     */
    protected void createProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = VolteUtility.createProgressDialog(message, false, getActivity());
            progressDialog.show();
        }
    }

    /**
     * Dims the row to 40 percent opacity. LayoutState.OFF only dims, leaving the row clickable and
     * enabled; NONE also turns off clicks and the enabled state.
     */
    public void disableLayout(RelativeLayout layout, LayoutState layoutState) {
        layout.setAlpha(0.4f);
        if (layoutState != LayoutState.OFF) {
            layout.setClickable(false);
            layout.setEnabled(false);
        }
    }

    /**
     * Dismisses and forgets the dialog only while it is showing.
     */
    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Restores full opacity, clickability and enabled state, undoing either form of disableLayout.
     */
    public void enableLayout(RelativeLayout layout) {
        layout.setAlpha(1f);
        layout.setClickable(true);
        layout.setEnabled(true);
    }

    /**
     * NONE dims and disables a row; OFF only dims it so taps still arrive.
     */
    private enum LayoutState {
        NONE, OFF
    }

    /**
     * Replaces the content container with the per-SIM settings fragment for the slot, passing its
     * account id, or -1 when the slot has no account. The transaction is added to the back stack
     * under VVMSimSpecificSettings.TAG so Back returns to this screen.
     */
    public void launchSpecificSimSetting(int slotId) {

        VmailContent account = Account.restoreAccountFromSlotId(context, slotId);
        long accountId = account != null ? account.mId : -1;

        Bundle bundle = new Bundle();
        bundle.putLong("sim_setting_account_id", accountId);
        bundle.putInt("sim_slot_id", slotId);
        Fragment fragment = new VVMSimSpecificSettings();
        fragment.setArguments(bundle);
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            fm.beginTransaction()
                    .setCustomAnimations(R.anim.createin, R.anim.createout, R.anim.destroyin, R.anim.destroyout)
                    .replace(android.R.id.content, fragment).addToBackStack(VVMSimSpecificSettings.TAG).commit();
        } else {
            startActivity(new Intent(getActivity(), PasswordSetup.class));
        }
    }

    /**
     * The result handler
     */
    private class ResultHandler extends Controller.Result {

        /**
         * ResultHandler receives Controller results through the UI-thread wrapper. Clear-data
         * completion closes the progress dialog and finishes the host activity if one is attached.
         */
        @Override
        public void clearDataNotify(long accountId) {
            dismissProgressDialog();
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

        @Override
        public void onActiveGreetingFetchUpdate(MessagingException result, long accountId, long messageId, long greetingType, boolean fetchSucceed) {
            Log.i(TAG, "onActiveGreetingFetchUpdate");
            // Treats a null result or exception type -1 as success. On a successful fetch the type
            // comes from the stored message: 1 custom, 2 name, and anything else, including a
            // missing message read as -1, telephone. The dialog closes only when that type equals
            // greetingSetupCheckedId, for example when the user picked 2 and the message type is
            // 2. On a failed fetch the dialog closes and the greetingType argument is mapped the
            // same way.
            if (result == null || result.getExceptionType() == -1) {
                int greetingTypeId = R.string.volte_greeting_name;
                if (fetchSucceed) {
                    VmailContent.Message msg = VmailContent.Message.restoreMessageWithId(context, messageId);
                    int typeFromMsg = (msg == null ? -1 : msg.mType);
                    switch (typeFromMsg) {
                        case 1:
                            greetingTypeId = R.string.volte_greeting_custom;
                            break;
                        case 2:
                            greetingTypeId = R.string.volte_greeting_name;
                            break;
                        default:
                            greetingTypeId = R.string.volte_greeting_telephone;
                            break;
                    }
                    long desiredId = (msg == null ? -1 : msg.mType);
                    if (greetingSetupCheckedId == desiredId) {
                        dismissProgressDialog();
                    }
                } else {
                    dismissProgressDialog();
                    if (greetingType == 1L) {
                        greetingTypeId = R.string.volte_greeting_custom;
                    } else if (greetingType == 2L) {
                        greetingTypeId = R.string.volte_greeting_name;
                    } else {
                        greetingTypeId = R.string.volte_greeting_telephone;
                    }
                }
                showGreetingText(greetingTypeId);
            } else {
                Log.e(TAG, "Error happened. Do not set default text");
                dismissProgressDialog();
            }
        }

        @Override
        public void setGreetingNotify(MessagingException result, long accountId) {
            // A successful set only refreshes the greeting through loadActiveGreeting, which
            // starts another fetch.
            if (result != null && result.noException()) {
                loadActiveGreeting(mAccountId);
            }
        }

        @Override
        public void uploadGreetingNotify(MessagingException result, long progress, long key, long greetingsType) {
            Log.i(TAG, "uploadGreetingNotify progress=" + progress + " greetingsType=" + greetingsType);
            // Protocols without ALU greeting support refresh the greeting on every upload progress
            // call.
            if (!ProtocolManager.getProtocol(mAccountId).getCapability(mAccountId).isAluGreetingsSupported()) {
                loadActiveGreeting(mAccountId);
            }

            // The dialog closes on any error, or at progress 100 when no greeting choice was
            // recorded or the uploaded type matches it. For example, progress 100 with
            // greetingsType 1 and greetingSetupCheckedId 2 leaves it open.
            if ((result != null) || ((progress == 100) &&
                    ((greetingSetupCheckedId == -1) || (greetingSetupCheckedId == greetingsType)))) {
                dismissProgressDialog();
            }

            // Every upload callback, progress or not, reruns loadSettings.
            loadSettings();
        }
    }

    /**
     * Registers a new ResultHandler. The next loadSettings removes it and registers one from
     * getResultHandler instead.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The Controller is fetched here, so everything that uses controller must run after this
        // point.
        controller = Controller.getInstance(Vmail.getAppContext());
        resultCallback = new ControllerResultUiThreadWrapper<>(new Handler(), new ResultHandler());
        controller.addResultCallback(resultCallback);
        // Arguments from newInstance carry no "sim_slot_id", so getInt returns 0 for them.
        mslotId = getArguments().getInt("sim_slot_id");

        // On a fresh start onResume calls loadSettings; when state is restored it also runs here
        // once.
        if (savedInstanceState != null) {
            loadSettings();
        }

        if (Device.IS_BUILD_TYPE_ENG)
            showDebugOptions();
        else
            hideDebugOptions();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the greeting setup request, code 1, with RESULT_OK, whose value is -1, is handled.
        if (requestCode == 1 && resultCode == -1) {
            // A missing intent leaves no recorded choice, -1, and counts as not previously
            // default, 0.
            greetingSetupCheckedId = (data != null) ? data.getIntExtra("greeting_setup_checked_id", -1) : -1;
            int defaultPreviouslyChecked = (data != null) ? data.getIntExtra("default_greeting_prev_checked", 0) : 0;
            // The progress dialog opens when default_greeting_prev_checked is 0 and stays until a
            // greeting callback closes it.
            if (defaultPreviouslyChecked == 0) {
                createProgressDialog(getString(R.string.please_wait));
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context and activity kept here are also used after detachment, by showGreetingText
        // and setTranslationSummary.
        this.context = context;
        activity = (AppCompatActivity) context;
    }

    @Override
    public void onClick(View view) {
        // Dispatches option row taps by view id; ids without a case do nothing. The four plan rows
        // pass trigger values to performUpgradeDowngrade, which hands them to the subscription
        // controller intent.
        switch (view.getId()) {
            case R.id.standard_greeting:
                onClickStandardGreeting();
                break;
            case R.id.cdg:
                startActivityWithAccount(new Intent(getActivity(), CdgList.class), 3);
                break;
            case R.id.notification:
            case R.id.others_notification_layout:
                // Sets the "setting_kill" flag, opens the system notification settings for this
                // app's package, then finishes the host activity.
                Preference.putBoolean("setting_kill", true, -1L);
                Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", Vmail.getAppContext().getPackageName());
                startActivity(intent);
                getActivity().finish();
                break;
            case R.id.change_password:
                openPasswordSetup();
                break;
            case R.id.voicemail_translation:
                openTranslationSetup();
                break;
            case R.id.email_update:
                openEmailSetup();
                break;
            case R.id.legal_information:
                startActivity(new Intent(getActivity(), LegalInformationSettings.class));
                break;
            case R.id.privacy:
                openPrivacyUrl();
                break;
            case R.id.debug:
            case R.id.others_debug_layout:
                showDebugFragment();
                break;
            case R.id.others_app_version_layout:
                startActivity(new Intent(getActivity(), VmailVersion.class));
                break;
            case R.id.basic_to_premium:
            case R.id.free_trial_to_premium:
                performUpgradeDowngrade(1);
                break;
            case R.id.open_fi_settings_tv:
                onClickOpenFiSettingsTv();
                break;
            case R.id.voicemail_transcription:
                // The transcription row does something only while V2T is off; then it shows the
                // activation dialog.
                if (!Controller.getInstance(Vmail.getAppContext()).getCapability(mAccountId).isV2TEnabled()) {
                    showTranscriptionDialog();
                }
                break;
            case R.id.basic_to_free_trial:
                performUpgradeDowngrade(2);
                break;
            case R.id.premium_to_basic:
                performUpgradeDowngrade(5);
                break;
            case R.id.end_free_trial:
                performUpgradeDowngrade(4);
                break;
        }
    }

    /**
     * Opens a fixed web address with ACTION_VIEW, restricted to one app package; if nothing can
     * handle it, ActivityNotFoundException is caught and a toast is shown.
     */
    public void onClickOpenFiSettingsTv() {
        try {
            Uri fiSettingsUri = Uri.parse("https://fi.google.com/account#settings/voicemail");
            Intent fiIntent = new Intent(Intent.ACTION_VIEW, fiSettingsUri);
            fiIntent.setPackage("com.google.android.apps.tycho");
            startActivity(fiIntent);
        } catch (ActivityNotFoundException anf) {
            Toast.makeText(getActivity(), "No application can handle this request. Please install a web " + "browser", Toast.LENGTH_LONG).show();
            anf.printStackTrace();
        }
    }

    /**
     * Checks run in this order: SIM absent in the chosen slot, then airplane mode without Wi-Fi,
     * then a missing account, each stopping with a message. Otherwise GreetingSetup starts with
     * request code 1, and its result lands in onActivityResult.
     */
    public void onClickStandardGreeting() {
        mslotId = 0;
        if (SubscriptionManagerUtil.isSingleSimDSDSDevice() && (ConnectionManager.getInstance().isSimAbsentOnSlot(0) || ConnectionManager.getInstance().isSimTurnoff(0))) {
            mslotId = 1;
        }

        if (ConnectionManager.getInstance() != null) {
            if (ConnectionManager.getInstance().isSimAbsentOnSlot(mslotId)) {
                showsimerrorDialog(getString(R.string.errmsg_sim_absent));
                return;
            }
        }
        if (ConnectionManager.getInstance() != null) {
            if (ConnectionManager.getInstance().isAirplaneModeOn() && !ConnectionManager.getInstance().isWiFiOn()) {
                showsimerrorDialog(getString(R.string.errmsg_airplane_mode_on));
                return;
            }
        }
        if (-1 == mAccountId) {
            Toast.makeText(context, "Invalid account", Toast.LENGTH_SHORT).show();

        } else {
            startActivityWithAccount(new Intent(getActivity(), GreetingSetup.class), 1);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach has already stored context, which initAccountId needs for its account lookups.
        initAccountId();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent ignores the layout params of the root element in
        // vvm_setting_fragment.
        View layout = inflater.inflate(R.layout.vvm_setting_fragment, null);
        setupToolbar(layout);
        // initViews binds every view field; loadSettings and setListeners, run later from
        // onResume, depend on these being set.
        initViews(layout);
        return layout;
    }

    @Override
    public void onDestroy() {
        // Unregistering here stops the Controller from delivering results to a destroyed fragment.
        dismissProgressDialog();
        if (resultCallback != null) {
            controller.removeResultCallback(resultCallback);
            resultCallback = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resets the AccountSettings menu click counter and stops it listening; onResume sets it
        // listening again.
        paused = true;
        AccountSettings.menuClickCount = 0;
        AccountSettings.listenToMenuClick = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty permissions array, which the platform delivers when a request is interrupted,
        // is logged and ignored.
        if (permissions == null || permissions.length == 0) {
            new Exception("Permissions array is null").printStackTrace();
            return;
        }
        switch (requestCode) {
            // Request code 7 is ignored; for any other code only the first permission name is
            // mapped to an EnumPermission, while verifyPermissions judges all grant results.
            case 7:
                break;
            default:
                EnumPermission permission = EnumPermission.getPermissionEnumByName(permissions[0]);
                boolean allow = PermissionUtil.verifyPermissions(grantResults);
                handlePermissionResult(permission, allow);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        AccountSettings.menuClickCount = 0;
        AccountSettings.listenToMenuClick = true;
        // Settings are rebuilt on every resume, so rows reflect changes made in the screens this
        // fragment opened.
        loadSettings();
        // When auto-save is stored as 1 but storage write permission is missing, the permission is
        // requested again.
        if (!PermissionUtil.hasPermission(Vmail.getAppContext(), EnumPermission.PERMISSION_WRITE_EXTERNAL_STORAGE) &&
                Preference.getInt("auto_save_or_delete", mAccountId) == 1)
            requestPermission(EnumPermission.PERMISSION_WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Picks the slot as the other handlers do, looks up its subscription id, and starts the
     * subscription controller with the given trigger, account, slot and subscription. The host
     * activity is finished right after starting it.
     */
    protected void performUpgradeDowngrade(int trigger) {
        mslotId = 0;
        if (SubscriptionManagerUtil.isSingleSimDSDSDevice() && (ConnectionManager.getInstance().isSimAbsentOnSlot(0) || ConnectionManager.getInstance().isSimTurnoff(0))) {
            mslotId = 1;
        }
        subscriptionId = SubscriptionManagerUtil.getSubscriptionId(mslotId);
        Intent intent = VolteUtility.getSubscriptionControllerIntent(getActivity(), false, false, trigger);
        intent.putExtra("accountId", mAccountId);
        intent.putExtra("SLOT_INDEX", mslotId);
        intent.putExtra("SUBSCRIPTION_ID", subscriptionId);
        Log.i(TAG, "performUpgradeDowngrade plan=" + trigger + " slotId=" + mslotId + " subId=" + subscriptionId);
        if (getActivity() != null) {
            getActivity().startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * Fills the translation summary. With no cached "language_name", it reads the "v2t_language"
     * code from the profile row "vvmRowId" in the slot's store, maps it back to a display name
     * through linkedMap and caches both name and position, so later calls skip the query.
     */
    public void setTranslationSummary() {
        long mVvmRowId = Preference.getLong("vvmRowId", mAccountId);
        Log.i(TAG, "mstore row id=" + mVvmRowId);
        Log.i(TAG, "Language_name=" + Preference.getString("language_name", mAccountId));
        if (Preference.getString("language_name", mAccountId) == null) {
            Uri uri_new = null;
            Log.d(TAG, "mslotid=" + mslotId);
            // Only slots 0 and 1 map to a URI; any other mslotId leaves it null for the query.
            switch (mslotId) {
                case 0:
                    uri_new = ContentUris.withAppendedId(MStoreMessageProviderContract.CONTENT_URI_MSTORE_PROFILE, mVvmRowId);
                    break;
                case 1:
                    uri_new = ContentUris.withAppendedId(MStoreMessageProviderContract.CONTENT_URI_MSTORE_PROFILE_SLOT2, mVvmRowId);
                    break;
            }
            Cursor c = MStoreDataImporter.queryMStoreDatabase(uri_new, null, null, null, null, context);
            try {
                // No row, or no "v2t_language" column, hides the translation row and divider.
                if (c != null && c.moveToNext() && c.getColumnIndex("v2t_language") != -1) {
                    int languageColumnIndex = c.getColumnIndex("v2t_language");
                    String transtext = "";
                    String transType = c.getString(languageColumnIndex);
                    Log.i(TAG, "transType=" + transType);
                    // A null value, the text "null" in any case, or the localized default option
                    // name all show the default title.
                    if (transType == null || "null".equalsIgnoreCase(transType) || transType.equals(getString(R.string.sort_by_default_option))) {
                        translationSubText.setText(R.string.greetings_default_title);
                    } else {
                        int counter = 0;
                        // Position counts from the default entry, so for example the first sorted
                        // language is stored as trans_type 1. If no entry has the code, the
                        // summary is set to an empty string and nothing is cached, so the next
                        // call queries again.
                        for (Map.Entry<String, String> s : VVMSettingsFragment.linkedMap.entrySet()) {
                            if (s.getValue().equals(transType)) {
                                Log.i(TAG, "index=" + counter);
                                transtext = s.getKey();
                                Log.i(TAG, "transtext=" + transtext);
                                Preference.putString("language_name", transtext, mAccountId);
                                Preference.putInt("trans_type", counter, mAccountId);
                                break;
                            }
                            counter++;
                        }
                        translationSubText.setText(transtext);
                    }
                } else {
                    translationLayout.setVisibility(View.GONE);
                    translationDivider.setVisibility(View.GONE);
                }
            } finally {
                // The cursor is closed in finally, so it is released even if updating the views
                // throws.
                if (c != null && !c.isClosed()) {
                    c.close();
                }

            }

        } else {
            // With the host activity gone, the saved activity is finished and settings relaunched
            // with account -1 instead of touching views.
            if (getActivity() == null || getActivity().isDestroyed()) {
                activity.finish();
                VolteUtility.launchSettings(activity, -1L);
                return;
            }
            // A row left unclickable by updateTranslationVisibility shows the default title even
            // when a language is cached.
            if (translationLayout.isClickable() == false) {
                translationSubText.setText(R.string.greetings_default_title);
            } else
                translationSubText.setText(Preference.getString("language_name", mAccountId));
        }
    }

    /**
     * Warns about the error with Cancel, which just closes, and Settings, which opens the system
     * connections screen by explicit component name.
     */
    public void showPassworderrorDialog(String errMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.warning_title);
        builder.setMessage(errMsg).setNegativeButton(R.string.exit_button_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel
                    dialog.dismiss();
                }
            }).setPositiveButton(R.string.exit_button_settings, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$ConnectionsSettingsActivity"));
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows the error with a single OK button that closes the dialog.
     */
    public void showsimerrorDialog(String errMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.vvm_title);
        builder.setMessage(errMsg).setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel
                    dialog.dismiss();
                }
            });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Stores auto-save as 1 or 0 for the account; only turning it on calls
     * controller.setAutoSaveInbox.
     */
    void saveAutoSaveSetting(boolean autoSaveEnable) {
        Preference.putInt("auto_save_or_delete", autoSaveEnable ? 1 : 0, mAccountId);
        if (autoSaveEnable) {
            controller.setAutoSaveInbox(mAccountId);
        }
    }

    /**
     * creates hashmap from language name and locale code put hashmap into treemap which sorts them alphabetically (according to language nam) then finally
     * linkedhashmap which maintains order
     */
    void initViews(View parentView) {
        // Both maps are static and refilled on every view creation. Keys are localized strings, so
        // refilling in the same locale overwrites entries rather than adding them, and re-putting
        // the default entry does not move it from the front of linkedMap.
        languageHashMap.put(getString(R.string.Afrikaans), "af-ZA");
        languageHashMap.put(getString(R.string.Gulf_Arabic), "ar-AE");
        languageHashMap.put(getString(R.string.Modern_Standard_Arabic), "ar-SA");
        languageHashMap.put(getString(R.string.Mandarin_Chinese_Mainland), "zh-CN");
        languageHashMap.put(getString(R.string.Traditional_Chinese), "zh-TW");
        languageHashMap.put(getString(R.string.Dutch), "nl-NL");
        languageHashMap.put(getString(R.string.Australian_English), "en-AU");
        languageHashMap.put(getString(R.string.British_English), "en-GB");
        languageHashMap.put(getString(R.string.Indian_English), "en-IN");
        languageHashMap.put(getString(R.string.New_Zealand), "en-NZ");
        languageHashMap.put(getString(R.string.Scottish_English), "en-AB");
        languageHashMap.put(getString(R.string.South_African_English), "en-ZA");
        languageHashMap.put(getString(R.string.US_English), "en-US");
        languageHashMap.put(getString(R.string.Welsh_English), "en-WL");
        languageHashMap.put(getString(R.string.Spanish), "es-ES");
        languageHashMap.put(getString(R.string.US_Spanish), "es-US");
        languageHashMap.put(getString(R.string.French), "fr-FR");
        languageHashMap.put(getString(R.string.Canadian_French), "fr-CA");
        languageHashMap.put(getString(R.string.Farsi_Persian), "fa-IR");
        languageHashMap.put(getString(R.string.German), "de-DE");
        languageHashMap.put(getString(R.string.Swiss_German), "de-CH");
        languageHashMap.put(getString(R.string.Hebrew), "he-IL");
        languageHashMap.put(getString(R.string.Indian_Hindi), "hi-IN");
        languageHashMap.put(getString(R.string.Indonesian), "id-ID");
        languageHashMap.put(getString(R.string.Italian), "it-IT");
        languageHashMap.put(getString(R.string.Japanese), "ja-JP");
        languageHashMap.put(getString(R.string.Korean), "ko-KR");
        languageHashMap.put(getString(R.string.Malay), "ms-MY");
        languageHashMap.put(getString(R.string.Portuguese), "pt-PT");
        languageHashMap.put(getString(R.string.Brazilian_Portuguese), "pt-BR");
        languageHashMap.put(getString(R.string.Russian), "ru-RU");
        languageHashMap.put(getString(R.string.Tamil), "ta-IN");
        languageHashMap.put(getString(R.string.Telugu), "te-IN");
        languageHashMap.put(getString(R.string.Turkish), "tr-TR");
        languageHashMap.put(getString(R.string.Albanian), "sq");
        languageHashMap.put(getString(R.string.Amharic), "am");
        languageHashMap.put(getString(R.string.Armenian), "hy");
        languageHashMap.put(getString(R.string.Azerbaijani), "az");
        languageHashMap.put(getString(R.string.Bengali), "bn");
        languageHashMap.put(getString(R.string.Bosnian), "bs");
        languageHashMap.put(getString(R.string.Bulgarian), "bg");
        languageHashMap.put(getString(R.string.Catalan), "ca");
        languageHashMap.put(getString(R.string.Croatian), "hr");
        languageHashMap.put(getString(R.string.Czech), "cs");
        languageHashMap.put(getString(R.string.Danish), "da-DK");
        languageHashMap.put(getString(R.string.Dari), "fa-AF");
        languageHashMap.put(getString(R.string.Estonian), "et");
        languageHashMap.put(getString(R.string.Filipino_Tagalog), "tl");
        languageHashMap.put(getString(R.string.Finnish), "fi");
        languageHashMap.put(getString(R.string.Georgian), "ka");
        languageHashMap.put(getString(R.string.Greek), "el");
        languageHashMap.put(getString(R.string.Gujarati), "gu");
        languageHashMap.put(getString(R.string.Haitian_Creole), "ht");
        languageHashMap.put(getString(R.string.Hausa), "ha");
        languageHashMap.put(getString(R.string.Hindi), "hi");
        languageHashMap.put(getString(R.string.Hungarian), "hu");
        languageHashMap.put(getString(R.string.Icelandic), "is");
        languageHashMap.put(getString(R.string.Kannada), "kn");
        languageHashMap.put(getString(R.string.Kazakh), "kk");
        languageHashMap.put(getString(R.string.Latvian), "lv");
        languageHashMap.put(getString(R.string.Lithuanian), "lt");
        languageHashMap.put(getString(R.string.Macedonian), "mk");
        languageHashMap.put(getString(R.string.Malayalam), "ml");
        languageHashMap.put(getString(R.string.Maltese), "mt");
        languageHashMap.put(getString(R.string.Mongolian), "mn");
        languageHashMap.put(getString(R.string.Norwegian), "no");
        languageHashMap.put(getString(R.string.Pashto), "ps");
        languageHashMap.put(getString(R.string.Polish), "pl");
        languageHashMap.put(getString(R.string.Romanian), "ro");
        languageHashMap.put(getString(R.string.Serbian), "sr");
        languageHashMap.put(getString(R.string.Sinhala), "si");
        languageHashMap.put(getString(R.string.Slovak), "sk");
        languageHashMap.put(getString(R.string.Slovenian), "sl");
        languageHashMap.put(getString(R.string.Somali), "so");
        languageHashMap.put(getString(R.string.Swahili), "sw");
        languageHashMap.put(getString(R.string.Swedish), "sv");
        languageHashMap.put(getString(R.string.Thai), "th-TH");
        languageHashMap.put(getString(R.string.Ukrainian), "uk");
        languageHashMap.put(getString(R.string.Urdu), "ur");
        languageHashMap.put(getString(R.string.Uzbek), "uz");
        languageHashMap.put(getString(R.string.Vietnamese), "vi");
        languageHashMap.put(getString(R.string.Welsh), "cy");
        Log.d(TAG, "languagehashmap=" + languageHashMap);
        // TreeMap orders by String.compareTo, which compares character codes, not locale
        // collation.
        treeMap.putAll(languageHashMap);
        linkedMap.put(getString(R.string.greetings_default_title), "None");
        linkedMap.putAll(treeMap);

        RoundedCornerLinearLayout parentSettings = (RoundedCornerLinearLayout) parentView.findViewById(R.id.parent_settings);
        // Rounds the settings card corners with radius 15 and fills them with list_fill_color.
        parentSettings.setRoundedCorners(15);
        parentSettings.setRoundedCornerColor(15, getResources().getColor(R.color.list_fill_color));

        fiSettingsPanel = (RelativeLayout) parentView.findViewById(R.id.text_fi_settings_pan);
        fiSettingsText = (TextView) parentView.findViewById(R.id.open_fi_settings_tv);
        singleSimLayout = (RelativeLayout) parentView.findViewById(R.id.single_sim_settings);
        standardGreetingLayout = (RelativeLayout) parentView.findViewById(R.id.standard_greeting);
        standardGreetingSubText = (TextView) parentView.findViewById(R.id.standard_greeting_sub_text);
        standardGreetingDivider = parentView.findViewById(R.id.standard_greeting_divider);
        cdgLayout = (RelativeLayout) parentView.findViewById(R.id.cdg);
        cdgDivider = parentView.findViewById(R.id.cdg_divider);
        notificationLayout = (RelativeLayout) parentView.findViewById(R.id.notification);
        notificationDivider = parentView.findViewById(R.id.notification_divider);
        changePasswordLayout = (RelativeLayout) parentView.findViewById(R.id.change_password);
        changePasswordDivider = parentView.findViewById(R.id.change_password_divider);
        translationLayout = (RelativeLayout) parentView.findViewById(R.id.voicemail_translation);
        translationSubText = (TextView) parentView.findViewById(R.id.voicemail_translation_sub_tex);
        translationDivider = parentView.findViewById(R.id.voicemail_translation_divider);
        emailUpdateLayout = (RelativeLayout) parentView.findViewById(R.id.email_update);
        emailUpdateDivider = parentView.findViewById(R.id.email_update_divider);
        transcriptionLayout = (RelativeLayout) parentView.findViewById(R.id.voicemail_transcription);
        transcriptionSubText = (TextView) parentView.findViewById(R.id.voicemail_transcription_sub_text);
        transcriptionDivider = parentView.findViewById(R.id.voicemail_transcription_divider);
        // The transcription summary switches to the on text only when V2T is enabled; otherwise
        // the layout's own text stays.
        if (Controller.getInstance(Vmail.getAppContext()).getCapability(mAccountId).isV2TEnabled())
            transcriptionSubText.setText(getResources().getString(R.string.voicemail_transcription_on));
        Log.d(TAG, "language type =" + Preference.getString("language_name", mAccountId));
        mailboxLimitLayout = (RelativeLayout) parentView.findViewById(R.id.mailbox_limit);
        mailboxLimitSubText = (TextView) parentView.findViewById(R.id.mailbox_limit_sub_text);
        mailboxLimitDivider = parentView.findViewById(R.id.mailbox_limit_divider);
        legalInfoLayout = (RelativeLayout) parentView.findViewById(R.id.legal_information);
        legalInfoDivider = parentView.findViewById(R.id.legal_information_divider);
        privacyLayout = (RelativeLayout) parentView.findViewById(R.id.privacy);
        privacyDivider = parentView.findViewById(R.id.privacy_divider);
        appVersionLayout = (RelativeLayout) parentView.findViewById(R.id.application_version);
        appVersionSubText = (TextView) parentView.findViewById(R.id.application_version_subtext);
        // The same software version string is also shown in the others section below.
        appVersionSubText.setText(Device.getSoftwareVersion(getActivity()));
        appVersionDivider = parentView.findViewById(R.id.application_version_divider);
        standardAppVersionDivider = parentView.findViewById(R.id.standard_app_version_divider);
        debugLayout = (RelativeLayout) parentView.findViewById(R.id.debug);
        basicToPremiumLayout = (RelativeLayout) parentView.findViewById(R.id.basic_to_premium);
        basicToFreeTrialLayout = (RelativeLayout) parentView.findViewById(R.id.basic_to_free_trial);
        freeTrialToPremiumLayout = (RelativeLayout) parentView.findViewById(R.id.free_trial_to_premium);
        premiumToBasicLayout = (RelativeLayout) parentView.findViewById(R.id.premium_to_basic);
        endFreeTrialLayout = (RelativeLayout) parentView.findViewById(R.id.end_free_trial);
        simHeaderText = (TextView) parentView.findViewById(R.id.settings_sim_header_text);
        sim1Layout = (RelativeLayout) parentView.findViewById(R.id.sim_1_settings_layout);
        sim2Layout = (RelativeLayout) parentView.findViewById(R.id.sim_2_settings_layout);
        simSettingsDivider = parentView.findViewById(R.id.standard_sim_settings_divider);
        simSettingLayout = (RelativeLayout) parentView.findViewById(R.id.sim_setting_res_layout);
        othersLayout = (RelativeLayout) parentView.findViewById(R.id.others_setting_res_layout);
        othersHeading = (TextView) parentView.findViewById(R.id.settings_others_heading);
        dataSwitch = (Switch) parentView.findViewById(R.id.dataswitch);
        dataSwitchText = (TextView) parentView.findViewById(R.id.data_switch);
        dataSwitchLayout = (RelativeLayout) parentView.findViewById(R.id.data_switch_layout);
        dataSwitchDivider = parentView.findViewById(R.id.standard_data_switch_divider);
        othersNotificationLayout = (RelativeLayout) parentView.findViewById(R.id.others_notification_layout);
        othersDebugLayout = (RelativeLayout) parentView.findViewById(R.id.others_debug_layout);
        othersAppVersionLayout = (RelativeLayout) parentView.findViewById(R.id.others_app_version_layout);
        othersAppVersionText = (TextView) parentView.findViewById(R.id.others_app_version_sub_text);
        othersAppVersionText.setText(Device.getSoftwareVersion(getActivity()));
    }
}
