// Stand-in for the edge-panel SDK's com.samsung.android.sdk.look.cocktailbar.SlookCocktailProvider, the receiver base of an edge panel; no edge-panel host sends it panel events here.
package com.samsung.android.sdk.look.cocktailbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SlookCocktailProvider extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
