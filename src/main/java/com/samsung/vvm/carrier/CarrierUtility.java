/*
 * Inflates the carrier option menus for the voicemail list and message view screens, into the
 * framework Menu or into the Toolbar's own menu when a toolbar is given. Each method returns the
 * menu resource it inflated. The view variant then removes video call when it is disabled and
 * forward when the SE plan flag is set.
 */
package com.samsung.vvm.carrier;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.utils.Log;

public class CarrierUtility {
    /**
     * To inflater menu as per carrier for list view screen
     */
    public static int onCreateListOptionsMenu(final MenuInflater menuInflater,final Menu menu,final Toolbar toolbar) {
        Menu menuSe;
        // A null toolbar means the caller supplies the options menu; otherwise items go into the
        // toolbar and are looked up there.
        if (toolbar == null) {
            menuInflater.inflate(R.menu.message_list_se_plan_option, menu);
            menuSe = menu;
        } else {
            toolbar.inflateMenu(R.menu.message_list_se_plan_option);
            menuSe = toolbar.getMenu();
        }
        MenuItem item = menuSe.findItem(R.id.search);
        // Assumes the menu resource defines a search item with an icon; a missing item or icon
        // throws a NullPointerException.
        Drawable drawable = item.getIcon();
        drawable.setTint(Vmail.getAppContext().getResources().getColor(R.color.searchiconcolor, null));
        return R.menu.message_list_se_plan_option;
    }

    /**
     * To inflate menu as per carrier for view
     */
    public static int onCreateViewOptionsMenu(final MenuInflater menuInflater,final Menu menu,final Toolbar toolbar,boolean isSePlan){
        Menu menuSe;
        if (toolbar == null) {
            menuInflater.inflate(R.menu.message_view_basic_plan_option_se, menu);
            menuSe = menu;
        } else {
            toolbar.inflateMenu(R.menu.message_view_basic_plan_option_se);
            menuSe = toolbar.getMenu();
        }
        // Items are removed after inflation, so the returned resource id still names the full
        // menu.
        if (!VolteUtility.isVideoCallEnabled()) {
            menuSe.removeItem(R.id.video_call);
        }

        Log.i("CarrierUtility", "++ SePlanCapabilityBool " + isSePlan);
        if (isSePlan) {
            menuSe.removeItem(R.id.forward);
        }
        return R.menu.message_view_basic_plan_option_se;
    }
}
