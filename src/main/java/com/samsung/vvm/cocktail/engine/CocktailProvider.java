/*
 * Receives cocktail panel broadcasts and routes the player actions to CocktailManager. The six
 * control actions go to performUpdate with the whole intent, PLAY_ALL calls initiatePlayAll and
 * PLAY_NEXT calls playNext. Each route first checks that the panel is present; if it is not, ghost
 * views are dismissed and the action is dropped.
 */
package com.samsung.vvm.cocktail.engine;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.sdk.look.cocktailbar.SlookCocktailProvider;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.cocktail.CocktailController;

public class CocktailProvider extends SlookCocktailProvider {
    public void onReceive(Context context, Intent intent) {
        // Runs for every broadcast, whatever its action.
        Vmail.startDebugService();

        final String action = intent.getAction();

        if ("com.samsung.vvm.cocktail.action.CLOSE_COCKTAIL".equals(action)
                || "com.samsung.vvm.cocktail.action.AUTO_DISMISS".equals(action)
                || "com.samsung.vvm.cocktail.action.PLAY_PAUSE".equals(action)
                || "com.samsung.vvm.cocktail.action.SPEAKER_ACTION".equals(action)
                || "com.samsung.vvm.cocktail.action.LAUNCH_APP".equals(action)
                || "com.samsung.vvm.cocktail.action.CLOSE_CONSOLIDATED".equals(action)) {
            if (validateCocktailPanel())
                CocktailManager.getInstance().performUpdate(intent);
        } else if ("com.samsung.vvm.cocktail.action.PLAY_ALL".equals(action)) {
            if (validateCocktailPanel())
                CocktailManager.getInstance().initiatePlayAll();
        } else if ("com.samsung.vvm.cocktail.action.PLAY_NEXT".equals(action)) {
            if (validateCocktailPanel())
                CocktailManager.getInstance().playNext();
        }

        // Called for every action, matched or not, so the base class still receives every intent
        // after the routing above.
        super.onReceive(context, intent);
    }

    /**
     * Returns true when CocktailController reports the panel present. Otherwise it dismisses ghost
     * views as a side effect and returns false, so the caller skips the action.
     */
    private boolean validateCocktailPanel() {
        if (CocktailController.getInstance().isPanelPresent())
            return true;

        CocktailController.getInstance().dismissGhostViews();

        return false;
    }
}
