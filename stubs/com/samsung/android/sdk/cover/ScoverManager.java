// Stand-in for the cover SDK's com.samsung.android.sdk.cover.ScoverManager; this device has no cover, so it always reads open and never changes.
package com.samsung.android.sdk.cover;

import android.content.Context;

public class ScoverManager {

    public interface StateListener {
        void onCoverStateChanged(ScoverState state);
    }

    public ScoverManager(Context context) {
    }

    public ScoverState getCoverState() {
        return new ScoverState(true);
    }

    public void registerListener(StateListener listener) {
    }

    public void unregisterListener(StateListener listener) {
    }
}
