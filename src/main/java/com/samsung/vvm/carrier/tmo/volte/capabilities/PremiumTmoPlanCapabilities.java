/*
 * Configures the premium T-Mobile plan variant of the VoLTE capability. The constructor overrides
 * inherited limits and flags, and the overrides choose fallback transcription text and build the
 * message list and message view menus. Each menu method fills either a passed Menu or a toolbar's
 * own menu, then returns the resource id it inflated.
 */
package com.samsung.vvm.carrier.tmo.volte.capabilities;

import android.content.Context;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.appcompat.widget.Toolbar;

import com.samsung.vvm.Controller;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.vzw.volte.capabilities.DefaultVolteCapability;
import com.samsung.vvm.common.provider.VmailContent;

public class PremiumTmoPlanCapabilities extends DefaultVolteCapability {
    public PremiumTmoPlanCapabilities(long accountId) {
        super(accountId);
        TAG = "PremiumTmoPlanCapabilities";
        MAX_NUMBER_OF_VOICEMAILS = 40;
        // Transcription and email update are on for this plan, and isV2TEnabled below is true,
        // unlike the basic plan.
        mTranscript = true;
        mEmailUpdate = true;
        mTranscriptionVisible = true;
        mCdg = false;
        mVmg = false;
        mWearSupport = false;
        mPlayAllSupport = true;
        mCallerNameSupport = false;
        mAluGreetings = false;
        mBatchSync = false;
        mDefaultGreetingSet = true;
        mOldPasswordSupport = true;
        isV2TEnabled = true;
        isOn = false;
        isMailboxLimit = true;
        mClearDataSupportDisable = false;
        mMultipleAccountSupport = true;
        mArchivePath = true;
        MIN_PASSWORD_LENGTH = 4;
        MAX_PASSWORD_LENGTH = 9;
        MAILBOX_REFRESH_INTERVAL = 3;
        mAutoRefreshRequired = true;
    }

    @Override
    public CharSequence getTranscriptionString(Context context, VmailContent.Message message) {
        // A stored non-empty transcription always wins; only null or empty text falls through to a
        // resource string.
        if (!TextUtils.isEmpty(message.mTranscription))
            return message.mTranscription;

        // In-progress messages show default_empty_text. Otherwise a premium message, a failed
        // delivery or V2T being enabled gives the fax or no-transcription text, and any other
        // message gets the upgrade prompt text. The V2T check reads the capability the Controller
        // holds for mAccountId, not this object's field.
        return context.getResources().getText(
                message.isTrxStateInProgress() ? R.string.default_empty_text :
                        (message.isMessageTypePremium() || message.isDeliveryFailed() ||
                                Controller.getInstance(Vmail.getAppContext()).getCapability(mAccountId).isV2TEnabled()) ?
                                message.isFaxMessage() ? R.string.transcription_message_for_fax : R.string.No_transcription_Available : R.string.no_transcription_text_basic_to_premium);
    }

    @Override
    public int onCreateListOptionsMenu(MenuInflater menuInflater, Menu menu, Toolbar topLevelToolbar) {
        if (topLevelToolbar == null) {
            menuInflater.inflate(R.menu.message_list_tmo_plan_option, menu);
        } else {
            topLevelToolbar.inflateMenu(R.menu.message_list_tmo_plan_option);
            // With a toolbar, the toolbar's menu replaces the argument, so the tint below acts on
            // the item just inflated.
            menu = topLevelToolbar.getMenu();
        }
        menu.findItem(R.id.search).getIcon()
                .setTint(Vmail.getAppContext().getResources().getColor(R.color.searchiconcolor, null));
        return R.menu.message_list_tmo_plan_option;
    }

    @Override
    public int onCreateViewOptionsMenu(MenuInflater inflater, Menu menu, Toolbar toolbar) {
        if (toolbar == null) {
            inflater.inflate(R.menu.message_view_plan_options_tmo, menu);
        } else {
            toolbar.inflateMenu(R.menu.message_view_plan_options_tmo);
            menu = toolbar.getMenu();
        }
        // The video call entry is dropped when VolteUtility reports video calling disabled.
        if (!VolteUtility.isVideoCallEnabled()) {
            menu.removeItem(R.id.video_call);
        }
        return R.menu.message_view_plan_options_tmo;
    }

    @Override
    public boolean showUpgradeMessage(VmailContent.Message message) {
        // No upgrade message is ever shown on this plan.
        return false;
    }
}
