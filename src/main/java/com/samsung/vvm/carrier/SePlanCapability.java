package com.samsung.vvm.carrier;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.appcompat.widget.Toolbar;

import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.vzw.volte.capabilities.DefaultVolteCapability;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

/**
 * Capability class for SE Plan
 */
public class SePlanCapability extends DefaultVolteCapability {
    /*
     *Constructor
     */
    public SePlanCapability(long accountId){
        super(accountId);

        // These assignments run after the parent constructor, so they replace its defaults for
        // this plan.
        TAG = "UnifiedVVM_SePlanCapability";
        // This plan caps stored voicemails at 40 and turns off CDG, transcription, VMG, wear,
        // play-all and caller-name support.
        MAX_NUMBER_OF_VOICEMAILS = 40;
        MAX_NUMBER_OF_CDG = 0;
        mTranscript = false;
        mCdg = false;
        mVmg = false;
        mWearSupport = false;
        mPlayAllSupport = false;
        mCallerNameSupport = false;
    }
    /**
     * For displaying the transcription prompt when voice mail does not contain any transcription
     *
     * @param context context
     * @param message VM message of type Message
     * @return The default Transcription prompt
     */
    @Override
    public CharSequence getTranscriptionString(Context context, VmailContent.Message message) {
        // Returns the same prompt for every message.
        return context.getResources()
                .getText(R.string.no_transcription_message_view_text);
    }

    /**
     * To inflate the menu at voicemail list view screen according to carrier
     */
    @Override
    public int onCreateListOptionsMenu(MenuInflater menuInflater, Menu menu, Toolbar toolbar) {
        return CarrierUtility.onCreateListOptionsMenu(menuInflater, menu, toolbar);
    }

    /**
     * To inflate menu as per carrier
     */
    @Override
    public int onCreateViewOptionsMenu(MenuInflater menuInflater, Menu menu, Toolbar toolbar) {
        // The default of true hides Forward. Only sales code "CCT" combined with a stored dev_t of
        // 6 keeps Forward.
        boolean SePlanCapabilityBool = true;
        Account account = Account
                .restoreAccountWithId(Vmail.getAppContext(), mAccountId);
        // If the account can't be restored, slot -1 is passed to the sales code lookup.
        int mSlotIndex = account != null ? SubscriptionManagerUtil.getSimSlotIndex(account.subId) : -1;
        String salesCode = VolteUtility.getSalescodeDsds(mContext, mSlotIndex);
        // salesCode must be non-null, or equalsIgnoreCase throws.
        if (salesCode.equalsIgnoreCase("CCT")
                && Preference.getInt("dev_t", mAccountId) == 6) {
            SePlanCapabilityBool = false;
            Log.i(TAG, "++handleCctProtocol call SePlanCapabilityBool " + SePlanCapabilityBool);
        }
        return CarrierUtility.onCreateViewOptionsMenu(menuInflater, menu, toolbar, SePlanCapabilityBool);
    }

    /**
     * Whether or not expanded icons should be displayed.
     *
     * @return boolean representing whether or not Expanded icons should be
     *         displayed.
     */
    @Override
    public boolean showExpandedMenu() {
        return true;
    }


    /**
     * Show or hide upgrade message
     *
     * @return Whether the upgrade message should be shown or not
     *
     */
    @Override
    public boolean showUpgradeMessage(VmailContent.Message message) {
        return false;
    }

}
