/*
 * Hosts the AT&T voicemail setup screens for one SIM slot, swapping setup fragments into a single
 * container and forwarding back presses and the toolbar up button to whichever fragment is
 * current. On each resume it takes one of two paths. If the user is already authenticated, the
 * activity was not opened from settings and setup was marked closed, it goes straight to the
 * inbox. Otherwise it derives a flow mode from the account status, stores it in the shared
 * AttSetupData singleton and shows the matching fragment. Fragments move the flow on by calling
 * showFragment, launchInbox or continueNextSimSetup here.
 */
package com.samsung.vvm.carrier.att.volte.nut;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.activity.AppExitDialogActivity;
import com.samsung.vvm.activity.UiUtilities;
import com.samsung.vvm.carrier.AttUtility;
import com.samsung.vvm.carrier.Carrier;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.vzw.volte.nut.BaseNutActivity;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.connectivity.ConnectionManager;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

/**
 * The entry point for the Att Setup activity
 * Init() method is called to set the correct flow mode.
 */
public class AttSetupActivity extends BaseNutActivity {
    /**
     * Which setup path was requested (welcome, change or mismatch); read from the launching intent
     * only when there is no saved state, and defaults to welcome.
     */
    private int setupType;
    /**
     * Stays null until the first onResume, so it doubles as a marker that the initial fragment has
     * already been chosen for this activity instance.
     */
    private FragmentManager fragmentManager = null;
    /**
     * Receives back presses forwarded from onBackPressed; updated only when showFragment actually
     * has a fragment for the tag.
     */
    private AttSetupFragment currentFragment;
    private AttSetupData attSetupData;
    private boolean stopCalled = false;
    /**
     * Set when the activity was launched from settings.
     */
    private boolean settingsMode = false;
    /**
     * Taken from the launching intent's "inbox" extra or from saved state, otherwise built lazily
     * in launchInbox; onSaveInstanceState keeps it across recreation.
     */
    private Intent inboxIntent = null;

    /**
     * Copies the slot and subscription into the shared setup data, then picks a flow mode from the
     * setup type plus the account's status string. For example, a welcome setup where VVM is
     * initialized, the password is not in ADN and the status is "R" yields
     * FLOW_MODE_PASSWORD_RESET (3). A welcome setup where VVM is not initialized and the status is
     * "C" yields FLOW_MODE_CREATE_PASSWORD (1). init also clears the stored fragment tag.
     */
    private void configureSetupData() {
        if(attSetupData == null) {
            attSetupData = AttSetupData.getInstance();
        }
        attSetupData.setSlotIndex(mSlotIndex);
        attSetupData.setSubId(mSubId);

        // Stays -1, and init is not called, when setupType matches none of the three known types;
        // the shared data then keeps its previous mode and tag.
        int flowMode = -1;
        String status = VolteUtility.getStatus(getAccountId());
        if (this.setupType == AttSetupData.SETUP_TYPE_WELCOME) {
            if (AttUtility.isVvmInitialized(getAccountId())) {
                // Even with the password in ADN, a user who is not yet authenticated is still
                // asked to enter the password.
                if(AttUtility.isPasswordIsInAdn(getAccountId())) {
                    if(AttUtility.isAttUserAuthenticated(getAccountId()))
                        flowMode = AttSetupData.FLOW_MODE_PASSWORD_INADN;
                    else
                        flowMode = AttSetupData.FLOW_MODE_ENTER_PASSWORD;
                } else if ("R".equals(status)) {
                    flowMode = AttSetupData.FLOW_MODE_PASSWORD_RESET;
                } else {
                    flowMode = AttSetupData.FLOW_MODE_ENTER_PASSWORD;
                }
            } else if ("C".equals(status)) {
                flowMode = AttSetupData.FLOW_MODE_CREATE_PASSWORD;
            } else if (!AttUtility.isVvmCapable(getAccountId())) {
                flowMode = AttSetupData.FLOW_MODE_VVM_NOTPROVISIONED;
            } else {
                flowMode = AttSetupData.FLOW_MODE_NO_ADN;
            }
            AttSetupData.init(AttSetupData.SETUP_TYPE_WELCOME, flowMode);
        } else if (this.setupType == AttSetupData.SETUP_TYPE_CHANGE) {
            // Change and mismatch setups both switch to the reset flow on status "R"; otherwise
            // change asks for a new password and mismatch asks for the current one.
            if ("R".equals(status)) {
                flowMode = AttSetupData.FLOW_MODE_PASSWORD_RESET;
            } else {
                flowMode = AttSetupData.FLOW_MODE_CHANGE_PASSWORD;
            }
            AttSetupData.init(AttSetupData.SETUP_TYPE_CHANGE, flowMode);
        } else if (this.setupType == AttSetupData.SETUP_TYPE_MISMATCH) {
            if ("R".equals(status)) {
                flowMode = AttSetupData.FLOW_MODE_PASSWORD_RESET;
            } else {
                flowMode = AttSetupData.FLOW_MODE_ENTER_PASSWORD;
            }
            AttSetupData.init(AttSetupData.SETUP_TYPE_MISMATCH, flowMode);
        }
        Log.i("UnifiedVVM_AttSetupActivity", "configureSetupData, mType = " + this.setupType + ", status = " + status
                + ", flowMode = " + flowMode);
    }

    /**
     * Shows the fragment recorded in the shared setup data, or a default chosen from the setup
     * type when none is recorded. Right after configureSetupData has called init, the tag is null,
     * so the default applies.
     */
    private void showFragmentForCurrentTag() {
        String tag = AttSetupData.getCurrentFragmentTag();
        Log.i("UnifiedVVM_AttSetupActivity", "showFragmentForCurrentTag, tag = " + tag);
        if (tag == null) {
            if (this.setupType == AttSetupData.SETUP_TYPE_CHANGE) {
                tag = AttChangePasswordFragment.TAG;
            } else if (this.setupType == AttSetupData.SETUP_TYPE_WELCOME) {
                tag = AttWelcomeFragment.TAG;
            } else {
                // This comparison ignores case, unlike the status checks in configureSetupData.
                if (!"R".equalsIgnoreCase(VolteUtility.getStatus(getAccountId()))) {
                    tag = "UnifiedVVM_AttEnterPasswordFragment";
                } else {
                    tag = AttChangePasswordFragment.TAG;
                }
            }
        }
        showFragment(tag);
    }

    /**
     * The slot index argument is not read; the activity just reports RESULT_OK and closes so its
     * caller can continue with the other SIM.
     */
    protected void continueNextSimSetup(int slotIndex) {
        setResult(RESULT_OK);
        finish();
    }

    protected void launchInbox() {
        // Reuses an intent passed in or saved earlier; otherwise builds one that opens this
        // account among all accounts that have a mailbox.
        if(inboxIntent == null) {
            long[] allAccounts = Account.getAllAccountsIdWithMailbox(false);
            inboxIntent = UiUtilities.createOpenAccountIntentArray(this, getAccountId(), allAccounts);
        }

        long accountId = Account.getAccountIdWithValidMailbox();
        // The upper-case extra is added only when a valid mailbox account exists, while the
        // lower-case extra is always set, possibly to -1.
        if (accountId != -1L) {
            inboxIntent.putExtra("ACCOUNT_ID", accountId);
        }
        inboxIntent.putExtra("accountId", accountId);
        // Starts the inbox as a fresh task and clears the existing one, so setup is not left on
        // the back stack.
        inboxIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(inboxIntent);
        setResult(RESULT_OK);
        Preference.putInt("key_setup_state", 4, -1L);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back handling is fully delegated; with no current fragment the press is ignored and the
        // activity stays open.
        if (currentFragment != null) {
            currentFragment.onBackPressed();
        }
    }

    @Override
    public void onCreate(final Bundle savedState) {
        Log.i("UnifiedVVM_AttSetupActivity", "onCreate ");
        super.onCreate(savedState);
        Intent intent = getIntent();
        if(intent != null)
            inboxIntent = intent.getParcelableExtra("inbox");

        // A non-null savedState means the activity is being recreated; the shared static flag
        // records which case applies.
        if (savedState == null) {
            setupType = getIntent().getIntExtra("setup-type", AttSetupData.SETUP_TYPE_WELCOME);
            AttSetupData.isSaveinstanceState = false;
        } else {
            AttSetupData.isSaveinstanceState = true;
            inboxIntent = savedState.getParcelable("inbox");
        }
        this.settingsMode = getIntent().getBooleanExtra("settings", false);
        setContentView(R.layout.vvm_setup);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.att_setup_title);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // If slot index is set
        if (mSlotIndex != -1) {
            if(mSubId == -1)
                mSubId = SubscriptionManagerUtil.getSubscriptionId(mSlotIndex);
            //If Data switching is required use subId.
            if ( !SubscriptionManagerUtil.shouldSwitchMobileData(this, mSubId) ) {
                // No switch is needed, so the activity stays open and onResume carries on with
                // setup.
                return;
            } else if (Preference.getBoolean("data_switching", -1L)) {
                //Data switch enabled we will use subId instead of slot index.
                SubscriptionManagerUtil.switchMobileData(mSubId);
                // After starting the data switch the activity stays open.
                return;
            } else {
                // A switch is needed but disabled in preferences, so the warning is shown and
                // control falls through to finish as cancelled.
                Toast.makeText(Vmail.getAppContext(), R.string.Data_switch_warning, Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.i("UnifiedVVM_AttSetupActivity", "onCreate, mSlotIndex = -1");
        }
        // Reached when there is no slot index or when a needed data switch is disabled; the caller
        // sees RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("UnifiedVVM_AttSetupActivity", "onDestroy, slot = " + mSlotIndex);
        // Hands default-data handling back to the subscription utility whenever the activity is
        // destroyed.
        SubscriptionManagerUtil.checkAndChangeDefaultData();
    }

    @Override
    protected void onMandatoryPermissionResult(boolean isGranted, boolean validate) {
        // Without the mandatory permissions the whole application is closed.
        if (!isGranted) {
            finishApplication();
        } else {
            if(validate) {
                boolean mIsCarrierSupported = Carrier.isCarrierSupported(mSubId);

                // An unsupported carrier ends setup only when a SIM is actually present in this
                // slot; the exit dialog is opened with app_exit set to 3.
                if (!mIsCarrierSupported && !ConnectionManager.getInstance().isSimAbsentOnSlot(mSlotIndex)) {
                    Log.i("UnifiedVVM_AttSetupActivity", "onMandatoryPermissionResult, carrier not supported");
                    Intent intent = new Intent(this, AppExitDialogActivity.class);
                    intent.putExtra("app_exit", 3);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar up arrow behaves exactly like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Same condition as in onResume; checking it here as well sends an already finished setup
        // to the inbox before the first resume.
        if (AttUtility.isAttUserAuthenticated(getAccountId()) && !settingsMode && Preference.getBoolean("close_nut_done", getAccountId())) {
            Log.i("UnifiedVVM_AttSetupActivity", "onPostCreate, just before launchInbox");
            launchInbox();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // settingsMode comes back from the bundle written by onSaveInstanceState.
        this.settingsMode = savedInstanceState.getBoolean("settings");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("UnifiedVVM_AttSetupActivity", "onResume()");
        if(AttUtility.isAttUserAuthenticated(getAccountId())  && !settingsMode && Preference.getBoolean("close_nut_done", getAccountId()))
            launchInbox();
        else {
            configureSetupData();
            // Fragment selection happens only on the first resume; later resumes only refresh the
            // flow mode in the shared data.
            if (fragmentManager == null) {
                fragmentManager = getSupportFragmentManager();
                showFragmentForCurrentTag();
            }
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("settings", this.settingsMode);
        outState.putParcelable("inbox", inboxIntent);
    }

    /**
     * Reuses a fragment the manager already holds under the tag; otherwise creates one and passes
     * it the slot index and subscription id as arguments. An error fragment first triggers the
     * default-data check. The method does nothing while stopCalled is true, and currentFragment
     * stays unchanged when no fragment exists for the tag.
     */
    public void showFragment(final String tag) {
        Log.i("UnifiedVVM_AttSetupActivity", "showFragment, mStopCalled =" + stopCalled + ", tag = " + tag);
        if (!stopCalled) {
            final FragmentTransaction ft = fragmentManager.beginTransaction();
            AttSetupFragment fragment = (AttSetupFragment) fragmentManager.findFragmentByTag(tag);
            if (fragment == null) {
                fragment = AttSetupFragment.createFragmentForTag(tag);
                if (fragment == null) {
                    return;
                }
                if(fragment.isForError()) {
                    SubscriptionManagerUtil.checkAndChangeDefaultData();
                }
                Bundle args = new Bundle();
                args.putInt("SLOT_INDEX", mSlotIndex);
                args.putInt("SUBSCRIPTION_ID", mSubId);
                fragment.setArguments(args);
                // commitAllowingStateLoss lets the replacement go through even after state has
                // been saved; the cost is that the transaction can be lost if the activity is then
                // recreated.
                ft.replace(R.id.setup_holder, fragment, tag).commitAllowingStateLoss();
            }
            currentFragment = fragment;
        }
    }
}
