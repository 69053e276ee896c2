/*
 * Drives the subscription setup flow by chaining child screens and ending at the voicemail inbox.
 * onCreate only sets up the toolbar and keeps the saved state. Routing waits for
 * onMandatoryPermissionResult, which calls routeToScreen. On a fresh start, routeToScreen reads
 * the offer code from the intent and starts SubscriptionOffer (request 1),
 * SubscriptionConfirmation (request 2) or FreeTrialEndAlert (request 3). onActivityResult moves
 * from offer or alert screens to confirmation, and from confirmation to launchInbox, which records
 * the slot's state in Preference before leaving.
 */
package com.samsung.vvm.carrier.vzw.volte.freetrial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.samsung.vvm.R;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.utils.Log;

/**
 *  Activity which acts like controller for Subscription controller
 */
public class SubscriptionController extends FreeTrialBaseActivity {
    /**
     * Offer code taken from the intent or saved state; -1 when absent, which hits the default
     * branch and starts no screen.
     */
    private int mOffer = -1;

    /**
     * Kept from onCreate because routing runs later, in the permission callback, and must know
     * whether this is a recreation or a fresh start.
     */
    private Bundle mSavedInstanceState;
    private boolean mFromNut = false;
    private boolean mFTEnd = false;

    /**
     * startActivity if result. We take the result and decide the next step
     * @param intent Intent of next step
     * @param offer request Code
     */
    private void startForResult(Intent intent, int offer) {
        // The "offer" extra is the mOffer field, not the request code parameter; the request code
        // is what onActivityResult switches on.
        intent.putExtra("offer", mOffer);
        intent.putExtra("accountId", getAccountId());
        startActivityForResult(intent, offer);
        overridePendingTransition(R.anim.createin, R.anim.createout);
    }

    /**
     * Route screen to different Activity
     * Pick up from saved state and decide the screen
     */
    private void routeToScreen() {
        Intent intent = getIntent();
        if (intent != null) {
            mOffer = intent.getIntExtra("offer", -1);
            mAccountId = intent.getLongExtra("accountId", -1L);
            if (mAccountId == -1L) {
                mAccountId = getAccountId();
            }
            mInboxIntent = intent.getParcelableExtra("inbox");
            if (mInboxIntent == null) {
                mInboxIntent = getInboxIntent();
            }
            mFromNut = intent.getBooleanExtra("from_nut", false);
            mFTEnd = intent.getBooleanExtra("ftend", false);
        }
        // On recreation, values are restored but no new child screen is started; the flow resumes
        // only through onActivityResult.
        if (mSavedInstanceState != null) {
            mOffer = mSavedInstanceState.getInt("offer", -1);
            mAccountId = mSavedInstanceState.getLong("accountId", -1L);
            if (mAccountId == -1L) {
                mAccountId = getAccountId();
            }
            // Falls back to getInboxIntent when the bundle holds no "inbox" entry.
            mInboxIntent = mSavedInstanceState.getParcelable("inbox");
            if (mInboxIntent == null) {
                mInboxIntent = getInboxIntent();
            }
            mFromNut = mSavedInstanceState.getBoolean("from_nut");
            mFTEnd = intent.getBooleanExtra("ftend", false);
        } else {
            Log.d(TAG, "performOnCreate, mOffer = " + mOffer
                    + ", mSlotIndex = " + mSlotIndex
                    + ", mSubId = " + mSubId);
            // Example: offer 2 with mFromNut true starts SubscriptionOffer as request 1; offer 2
            // with mFromNut false goes straight to SubscriptionConfirmation as request 2.
            switch (mOffer) {
                case 1:
                case 2:
                case 3:
                    if (mFromNut) {
                        Intent subOfferIntent = new Intent(mContext, SubscriptionOffer.class);
                        subOfferIntent.putExtra("SLOT_INDEX", mSlotIndex);
                        subOfferIntent.putExtra("SUBSCRIPTION_ID", mSubId);
                        startForResult(subOfferIntent, 1);
                    } else {
                        Intent subConfirmationIntent = new Intent(mContext,
                                SubscriptionConfirmation.class);
                        subConfirmationIntent.putExtra("SLOT_INDEX", mSlotIndex);
                        subConfirmationIntent.putExtra("SUBSCRIPTION_ID", mSubId);
                        startForResult(subConfirmationIntent, 2);
                    }
                    break;
                case 4:
                case 5:
                    Intent confirmationIntent = new Intent(
                            mContext, SubscriptionConfirmation.class);
                    confirmationIntent.putExtra("SLOT_INDEX", mSlotIndex);
                    confirmationIntent.putExtra("SUBSCRIPTION_ID", mSubId);
                    startForResult(confirmationIntent, 2);
                    break;
                // Offer 6 shows the end-of-trial alert and passes the ftend flag read from the
                // intent.
                case 6:
                    confirmationIntent = new Intent(
                            mContext, FreeTrialEndAlert.class);
                    confirmationIntent.putExtra("ftend", mFTEnd);
                    confirmationIntent.putExtra("SLOT_INDEX", mSlotIndex);
                    confirmationIntent.putExtra("SUBSCRIPTION_ID", mSubId);
                    startForResult(confirmationIntent, 3);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * based on the slot index we will launch voice mail home screen
     */
    private void launchInbox() {
        // Store this slot's state; finish with OK if the other slot still has state 2
        if (mSlotIndex == 0) {
            Preference.putInt("sim_0", 3, -1L);
            if (Preference.getInt("sim_1", -1L) == 2) {
                setResult(Activity.RESULT_OK);
                finish();
                return;
            }
        }
        if (mSlotIndex == 1) {
            Preference.putInt("sim_1", 3, -1L);
            if (Preference.getInt("sim_0", -1L) == 2) {
                setResult(Activity.RESULT_OK);
                finish();
                return;
            }
        }
        // Reached when neither slot check finished early. finishAffinity closes this activity and
        // those below it with the same affinity, so the inbox stands alone. Example: slot 0 with
        // sim_1 holding 2 stores 3 in sim_0, returns RESULT_OK and never opens the inbox.
        startActivity(getInboxIntent());
        finishAffinity();
    }
    /**
     * callback handler for all activity returns
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 1 is the offer screen, 2 is confirmation and 3 is the trial-end alert. A
        // confirmation result always leads to launchInbox, whatever its result code.
        switch(requestCode) {
            case 2:
                launchInbox();
                break;
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    Intent subscribeIntent = new Intent(
                            mContext, SubscriptionConfirmation.class);
                    if (data != null) {
                        // The alert's "ftEnd" result extra replaces the offer code, or -1 if it is
                        // missing. startForResult then forwards this value to the confirmation
                        // screen.
                        mOffer = data.getIntExtra("ftEnd", -1);
                    }
                    subscribeIntent.putExtra("SLOT_INDEX", mSlotIndex);
                    subscribeIntent.putExtra("SUBSCRIPTION_ID", mSubId);
                    startForResult(subscribeIntent, 2);
                } else {
                    launchInbox();
                }
                break;
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    Intent subscribeIntent = new Intent(
                            mContext, SubscriptionConfirmation.class);
                    subscribeIntent.putExtra("SLOT_INDEX", mSlotIndex);
                    subscribeIntent.putExtra("SUBSCRIPTION_ID", mSubId);
                    startForResult(subscribeIntent, 2);
                } else {
                    launchInbox();
                }
                break;
            default:
                // An unknown request code finishes without setting a result.
                Log.e(TAG, "Logical error in application. Not valid requestCode");
                finish();
                break;
        }

    }

    /**
     * Handle activity creation callback
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "UnifiedVVM_SubscriptionController";
        setContentView(R.layout.subscription_offer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.getSupportActionBar().setTitle(R.string.setup_title);
        mContext = this;
        // Routing is deferred, so a screen is launched only after the mandatory permission check
        // succeeds.
        mSavedInstanceState = savedInstanceState;
    }

    /**
     * Handle mandatory permission result callback
     * @param manHasPermissionGranted true if manPermission is granted
     * @param performAdditionalWorkPostPermissionCheck true if we need work PostPermissionCheck
     */
    @Override
    protected void onMandatoryPermissionResult(boolean manHasPermissionGranted,
                                               boolean performAdditionalWorkPostPermissionCheck) {
        // A denied permission ends the app. Routing runs only when the base class asks for
        // post-check work.
        if (!manHasPermissionGranted) {
            finishApplication();
            return;
        }
        if (performAdditionalWorkPostPermissionCheck) {
            routeToScreen();
        }
    }

    /**
     * Handle saved instance state callback
     * @param savedInstanceState Bundle that has fields used in this class for restoring
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("offer", mOffer);
        // Stores getAccountId() rather than the mAccountId field.
        savedInstanceState.putLong("accountId", getAccountId());
        savedInstanceState.putBoolean("from_nut", mFromNut);
        savedInstanceState.putBoolean("ftend", mFTEnd);
    }
}
