/*
 * Free-trial accounts take every premium capability (40-message fallback quota, transcription, no
 * upgrade prompt, premium transcription text) and differ only in which menu resources the two menu
 * hooks inflate. Each hook inflates into the supplied menu when there is no toolbar, or into the
 * toolbar otherwise, and returns the resource id used.
 */
package com.samsung.vvm.carrier.vzw.volte.capabilities;

import android.view.Menu;
import android.view.MenuInflater;

import androidx.appcompat.widget.Toolbar;

import com.samsung.vvm.R;
import com.samsung.vvm.carrier.VolteUtility;

/**
 * Have the capabilities for the free trial plan.
 *
 */
public class FreeTrialCapabilities extends PremiumPlanCapabilities
{
    public FreeTrialCapabilities(long mailboxId)
    {
        super(mailboxId);
        TAG = "UnifiedVVM_FreeTrialCapabilities";
    }

    @Override
    public int onCreateListOptionsMenu(MenuInflater menuInflater, Menu menu, Toolbar toolbar)
    {
        if(toolbar == null) {
            menuInflater.inflate(R.menu.message_list_free_trial_plan_option_modified, menu);
        } else {
            toolbar.inflateMenu(R.menu.message_list_free_trial_plan_option_modified);
            menu = toolbar.getMenu();
        }
        // Unlike the premium list menu, no search-icon tint is applied here.
        return R.menu.message_list_free_trial_plan_option_modified;
    }

    @Override
    public int onCreateViewOptionsMenu(MenuInflater menuInflater, Menu menu, Toolbar toolbar)
    {
        if(toolbar == null) {
            menuInflater.inflate(R.menu.message_view_freetrial_premium_plan_option_no_icon, menu);
        } else {
            toolbar.inflateMenu(R.menu.message_view_freetrial_premium_plan_option_no_icon);
            menu = toolbar.getMenu();
        }
        //Hide video call option when video calling is not enabled
        if(!VolteUtility.isVideoCallEnabled()){
            // The video call entry is removed after inflation, so it is absent whenever video
            // calling is off.
            menu.removeItem(R.id.video_call);
        }
        return R.menu.message_view_freetrial_premium_plan_option_no_icon;
    }
}
