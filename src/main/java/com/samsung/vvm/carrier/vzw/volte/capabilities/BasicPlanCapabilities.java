/*
 * Supplies basic-plan behaviour on top of the shared VoLTE defaults: a 20-message fallback quota,
 * no transcription and no greetings capacity. Transcription text and showUpgradeMessage test the
 * same message conditions, so the upgrade prompt appears exactly when that flag is true. Both menu
 * hooks inflate a basic-plan menu and return its resource id.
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
 * Have the capabilities for the basic plan.
 *
 */

public class BasicPlanCapabilities extends DefaultVolteCapability
{

    public BasicPlanCapabilities(long mailboxId)
    {
        // The parent constructor sets its own limits first, so these must follow it; CDG capacity
        // drops from the parent's 20 to 0, and the 20 becomes the getMailboxQuota fallback for a
        // missing mailbox or a folder other than inbox or greeting.
        super(mailboxId);
        TAG = "UnifiedVVM_BasicPlanCapabilities";
        MAX_NUMBER_OF_VOICEMAILS = 20;
        MAX_NUMBER_OF_CDG = 0;
        mTranscript = false;
        mCdg = false;
    }

    @Override
    public CharSequence getTranscriptionString(Context context, VmailContent.Message message)
    {
        CharSequence transcription = "";
        if (!TextUtils.isEmpty(message.mTranscription))
        {
            return message.mTranscription;
        }
        // A stored transcript always wins; otherwise a non-premium message whose delivery did not
        // fail gets the upgrade prompt even if it is a fax, and only the rest fall through to the
        // fax or generic text.
        if (!message.isMessageTypePremium() && !message.isDeliveryFailed())
        {
            transcription = context.getResources().getText(R.string.transcription_upgrade_message);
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
            menuInflater.inflate(R.menu.message_list_basic_plan_option_modified, menu);
        } else {
            toolbar.inflateMenu(R.menu.message_list_basic_plan_option_modified);
            // With a toolbar, the menu is inflated there, so the local is switched to the
            // toolbar's menu for the search-icon tint below.
            menu = toolbar.getMenu();
        }
        // Relies on the inflated menu resource containing a search item.
        Drawable d = menu.findItem(R.id.search).getIcon();
        Resources resources = Vmail.getAppContext().getResources();
        int color = resources.getColor(R.color.searchiconcolor, null);
        d.setTint(color);

        return R.menu.message_list_basic_plan_option_modified;
    }

    @Override
    public int onCreateViewOptionsMenu(MenuInflater menuInflater, Menu menu, Toolbar toolbar)
    {
        if(toolbar == null) {
            menuInflater.inflate(R.menu.message_view_basic_plan_option_no_icon, menu);
        } else {
            toolbar.inflateMenu(R.menu.message_view_basic_plan_option_no_icon);
            menu = toolbar.getMenu();
        }
        //Hide video call option when video calling is not enabled
        if(!VolteUtility.isVideoCallEnabled()){
            menu.removeItem(R.id.video_call);
        }
        return R.menu.message_view_basic_plan_option_no_icon;
    }

    @Override
    public boolean showUpgradeMessage(VmailContent.Message message)
    {
        if (!TextUtils.isEmpty(message.mTranscription))
            return false;
        return !message.isMessageTypePremium() && !message.isDeliveryFailed();
    }

    @Override
    public boolean showExpandedMenu()
    {
        return true;
    }
}
