/*
 * Supplies premium-plan behaviour on top of the shared VoLTE defaults: a 40-message fallback quota
 * with transcription and greetings enabled. The transcription text chooses between a stored
 * transcript, an in-progress placeholder, an upgrade wording, fax text and a generic message, in
 * that priority. The upgrade prompt flag is always false, and both menu hooks inflate premium
 * menus and return their resource ids.
 */
package com.samsung.vvm.carrier.vzw.volte.capabilities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.appcompat.widget.Toolbar;

import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.provider.VmailContent;

/**
 * Have the capabilities for the premium plan.
 *
 */

public class PremiumPlanCapabilities extends DefaultVolteCapability
{

    public PremiumPlanCapabilities(long mailboxId)
    {
        // These overrides must come after super, which sets the shared defaults; CDG capacity
        // keeps the parent's 20.
        super(mailboxId);
        TAG = "UnifiedVVM_PremiumPlanCapabilities";
        MAX_NUMBER_OF_VOICEMAILS = 40;
        mTranscript = true;
        mCdg = true;
    }

    @Override
    public CharSequence getTranscriptionString(Context context, VmailContent.Message message)
    {
        CharSequence transcription = "";
        if (!TextUtils.isEmpty(message.mTranscription))
        {
            return message.mTranscription;
        }
        // The in-progress check comes before the premium check, so a message still being
        // transcribed shows the placeholder text even when it is not a premium message.
        if (message.isTrxStateInProgress())
        {
            transcription = context.getResources().getText(R.string.default_empty_text);
        }
        else if (!message.isMessageTypePremium() && !message.isDeliveryFailed())
        {
            // A non-premium message that did not fail delivery gets this wording ahead of the fax
            // check, so such a fax never reaches the fax text.
            transcription = context.getResources().getText(R.string.no_transcription_text_basic_to_premium);
        }
        else if (message.isFaxMessage())
        {
            transcription = context.getResources().getText(R.string.transcription_message_for_fax);
        }
        else
        {
            transcription = context.getResources().getText(R.string.no_transcription_message_view_text);
        }
        return transcription;
    }

    @Override
    public int onCreateListOptionsMenu(MenuInflater menuInflater, Menu menu, Toolbar toolbar)
    {
        if(toolbar == null) {
            menuInflater.inflate(R.menu.message_list_premium_plan_option_modified, menu);
        } else {
            toolbar.inflateMenu(R.menu.message_list_premium_plan_option_modified);
            menu = toolbar.getMenu();
        }
        Drawable d = menu.findItem(R.id.search).getIcon();
        Resources resources = Vmail.getAppContext().getResources();
        int color = resources.getColor(R.color.searchiconcolor, null);
        // The tint colour is read from the application context, not from any context passed in.
        d.setTint(color);

        return R.menu.message_list_premium_plan_option_modified;
    }

    @Override
    public int onCreateViewOptionsMenu(MenuInflater menuInflater, Menu menu, Toolbar toolbar)
    {
        if(toolbar == null) {
            menuInflater.inflate(R.menu.message_view_premium_plan_option_no_icon, menu);
        } else {
            toolbar.inflateMenu(R.menu.message_view_premium_plan_option_no_icon);
            menu = toolbar.getMenu();
        }
        //Hide video call option when video calling is not enabled
        if(!VolteUtility.isVideoCallEnabled()){
            menu.removeItem(R.id.video_call);
        }
        return R.menu.message_view_premium_plan_option_no_icon;
    }

    @Override
    public boolean showUpgradeMessage(VmailContent.Message message)
    {
        // Premium accounts never show the upgrade prompt, whatever the message's type or delivery
        // state.
        return false;
    }
}
