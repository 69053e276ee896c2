/*
 * Base screen for the free-trial and subscription flows. It reads the SIM slot and subscription id
 * from the launching intent and resolves the voicemail account id. It also offers helpers for a
 * single progress dialog, the header, the subscribe, end and no-thanks button panel, and an error
 * dialog. Subclasses set the layout and must call initButtonPanel before the button setters, which
 * otherwise do nothing. They override the click handlers and onOkClick to act on the user's
 * choice, and getInboxIntent caches one intent and refreshes its account id on each call.
 */
package com.samsung.vvm.carrier.vzw.volte.freetrial;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.vvm.Controller;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.activity.UiUtilities;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.permissions.BasePermissionActivity;

public class FreeTrialBaseActivity extends BasePermissionActivity {
    /**
     * Static and not final, so a subclass that assigns it in onCreate changes the tag for every
     * instance.
     */
    protected static String TAG = "UnifiedVVM_FreeTrialBaseActivity";
    /**
     * Extra key under which subclasses return the chosen action in their result intent.
     */
    protected static final String FT_END_ACTION_EXTRA = "ftEnd";
    /**
     * Null here; subclasses set it in onCreate, and showErrorDialog passes it on when no exception
     * is given.
     */
    protected Context mContext;
    protected Intent mInboxIntent = null;
    protected Controller mController;
    private ProgressDialog progressDialog;
    /**
     * -1 marks unknown; onCreate fills slot and subscription from the intent, and subclasses fill
     * mAccountId.
     */
    protected int mSlotIndex = -1;
    protected int mSubId = -1;
    protected long mAccountId = -1;
    protected String mServicePlan;
    private Button subscribeButton;
    private Button endFreeTrialButton;
    private Button noThanksButton;

    /**
     * Keeps at most one dialog; while one exists, a new call is ignored, message included.
     */
    protected void createProgressDialog(String message) {
        if(progressDialog == null) {
            progressDialog = VolteUtility.createProgressDialog(message, false, this);
            progressDialog.show();
        }
    }

    /**
     * The field is cleared only when the dialog was showing, so a dialog that exists but is hidden
     * still makes createProgressDialog do nothing.
     */
    protected void dismissProgressDialog() {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void endButtonOnClick(View view) {

    }

    /**
     * A known mAccountId wins; otherwise the account is looked up by mSubId and -1 is returned if
     * there is none. The looked-up id is not stored.
     */
    protected long getAccountId() {
        if (mAccountId != -1) {
            return mAccountId;
        }
        VmailContent account = Account.restoreAccount(Vmail.getAppContext(), mSubId);
        return account != null ? account.mId : -1;
    }

    protected Intent getInboxIntent() {
        // Built once with the ids of all accounts that have a mailbox; later calls reuse it.
        if (mInboxIntent == null) {
            long[] idList = Account.getAllAccountsIdWithMailbox(false);
            mInboxIntent = UiUtilities.createOpenAccountIntentArray(FreeTrialBaseActivity.this, getAccountId(), idList);
        }
        // Put again on each call, so even the cached intent carries the current account id.
        mInboxIntent.putExtra("accountId", getAccountId());
        return mInboxIntent;
    }

    /**
     * Must run after setContentView; any button missing from the layout stays null and its setter
     * then does nothing.
     */
    protected void initButtonPanel() {
        subscribeButton = (Button) UiUtilities.getView(this, R.id.subscribe);
        endFreeTrialButton = (Button) UiUtilities.getView(this, R.id.end_freetrial);
        noThanksButton = (Button) UiUtilities.getView(this, R.id.no_thanks);
    }

    protected final void initHeader(String text) {
        TextView textview = (TextView) UiUtilities.getView(this, R.id.screen_heading);
        if (textview != null) {
            textview.setText(text);
        }
    }

    public void noThanksButtonOnClick(View view) {

    }

    /**
     * Missing extras leave slot and subscription at -1, and getAccountId then passes that -1 to
     * the account lookup.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mController = Controller.getInstance(Vmail.getAppContext());
        Intent intent = getIntent();
        if (intent != null) {
            mSlotIndex = intent.getIntExtra("SLOT_INDEX", -1);
            mSubId = intent.getIntExtra("SUBSCRIPTION_ID", -1);
        }
    }

    protected void onOkClick() {
        // subclasses handle it
    }

    protected void setEndButtonVisibility(int visibility) {
        if (endFreeTrialButton != null) {
            endFreeTrialButton.setVisibility(visibility);
        }
    }

    public void setNoThanksButtonText(int id) {
        if (noThanksButton != null) {
            noThanksButton.setText(id);
        }
    }

    protected void setSubscribeButtonText(int id) {
        if (subscribeButton != null) {
            try {
                // A resource id that cannot be resolved is caught and shown as empty text instead
                // of ending the screen with an exception.
                subscribeButton.setText(getResources().getString(id));
            } catch (Exception e) {
                subscribeButton.setText("");
            }
        }
    }

    /**
     * Closes any progress dialog first, then shows the exception's message, or the string
     * VolteUtility picks for -1 when the exception is null.
     */
    protected void showErrorDialog(MessagingException messagingException, final boolean finishActivity) {
        dismissProgressDialog();
        String message;
        if (messagingException == null) {
            message = getString(VolteUtility.getErrorStringId(-1, mContext, mAccountId));
        } else {
            message = messagingException.getMessage();
        }
        AlertDialog.Builder builder = VolteUtility.showSingleButtonDialog(this, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // onOkClick runs first; when finishActivity is true the activity then ends with
                // RESULT_CANCELED.
                onOkClick();
                if (finishActivity) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });
        builder.setTitle(R.string.vvmver);
        builder.show();
    }

    public void subscribeButtonOnClick(View view) {

    }
}
