/*
 * Configures the basic T-Mobile plan variant of the VoLTE capability. The constructor turns
 * transcription and V2T off, missing transcripts get a plain fallback string, and the message view
 * menu loses its forward entry. Menus are built into a passed Menu, or into a toolbar whose menu
 * then replaces the argument, and each method returns the inflated resource id.
 */
package com.samsung.vvm.carrier.tmo.volte.capabilities;

import android.content.Context;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.appcompat.widget.Toolbar;

import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.vzw.volte.capabilities.DefaultVolteCapability;
import com.samsung.vvm.common.provider.VmailContent;

public class TmoPlanCapability extends DefaultVolteCapability {

    public TmoPlanCapability(long accountId) {
        super(accountId);
        TAG = "TmoPlanCapability";
        MAX_NUMBER_OF_VOICEMAILS = 40;
        // Sets the CDG limit to zero alongside mCdg being false.
        MAX_NUMBER_OF_CDG = 0;
        mTranscript = false;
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
        mClearDataSupportDisable = false;
        // V2T stays off here, unlike the premium plan.
        isV2TEnabled = false;
        isOn = false;
        isMailboxLimit = true;
        mMultipleAccountSupport = true;
        mArchivePath = true;
        MIN_PASSWORD_LENGTH = 4;
        MAX_PASSWORD_LENGTH = 9;
        MAILBOX_REFRESH_INTERVAL = 3;
        mAutoRefreshRequired = true;
    }

    @Override
    public CharSequence getTranscriptionString(Context context, VmailContent.Message message) {
        if (!TextUtils.isEmpty(message.mTranscription))
            return message.mTranscription;

        // Without stored text, fax messages get the fax notice and every other message gets
        // No_transcription_Available; no upgrade prompt is offered on this plan.
        return context.getResources().getText(message.isFaxMessage() ?
                R.string.transcription_message_for_fax : R.string.No_transcription_Available);
    }

    @Override
    public int onCreateListOptionsMenu(MenuInflater menuInflater, Menu menu, Toolbar topLevelToolbar) {
        if (topLevelToolbar == null) {
            menuInflater.inflate(R.menu.message_list_tmo_plan_option, menu);
        } else {
            topLevelToolbar.inflateMenu(R.menu.message_list_tmo_plan_option);
            menu = topLevelToolbar.getMenu();
        }
        // Tints the search icon, so the inflated menu must contain the search item for findItem to
        // return it.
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
            // Switches to the toolbar's menu so the removals below act on what was inflated.
            menu = toolbar.getMenu();
        }
        if (!VolteUtility.isVideoCallEnabled()) {
            menu.removeItem(R.id.video_call);
        }
        // Forward is removed in every case on this plan, whatever the video call support.
        menu.removeItem(R.id.forward);
        return R.menu.message_view_plan_options_tmo;
    }
}
