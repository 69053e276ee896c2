/*
 * Tracks whether a cover accessory is open, using the Samsung cover SDK. The constructor
 * initialises the SDK and, only if that succeeds, creates the manager and reads the initial state.
 * acquire and release register and unregister a listener that keeps coverOpen current. isCoverOpen
 * queries the manager on each call instead of reading coverOpen.
 */
package com.samsung.vvm.scover;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.cover.Scover;
import com.samsung.android.sdk.cover.ScoverManager;
import com.samsung.android.sdk.cover.ScoverState;
import com.samsung.vvm.utils.Log;

public class SCoverTracker {
    private ScoverManager coverManager;

    /**
     * Updated by the listener and only logged. It starts true, but the constructor sets it false
     * when the manager reports no state.
     */
    private boolean coverOpen = true;

    private boolean available = false;

    private ScoverManager.StateListener stateListener = new ScoverManager.StateListener() {
        @Override
        public void onCoverStateChanged(ScoverState state) {
            coverOpen = state.getSwitchState();
            Log.i("UnifiedVVM_SCoverTracker", "onCoverStateChanged coverOpen=" + coverOpen);
        }
    };

    public SCoverTracker(Context context) {
        Scover scover = new Scover();
        available = true;
        try {
            scover.initialize(context);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            available = false;
        } catch (SsdkUnsupportedException e) {
            e.printStackTrace();
            available = false;
        } finally {
            // Returning from finally ends the constructor early, so coverManager stays null and
            // isCoverOpen falls back to reporting the cover open.
            if (!available) {
                Log.e("UnifiedVVM_SCoverTracker", "SCoverTracker init failed");
                return;
            }
        }

        coverManager = new ScoverManager(context);
        ScoverState state = coverManager.getCoverState();
        coverOpen = state != null ? state.getSwitchState() : false;

    }

    public void acquire() {
        coverManager.registerListener(stateListener);
    }

    public boolean isCoverOpen() {
        boolean coverState = true;
        if (coverManager != null) {
            ScoverState state = coverManager.getCoverState();
            // A null state from the manager is reported as closed.
            coverState = state != null ? state.getSwitchState() : false;
            Log.i("UnifiedVVM_SCoverTracker", "isCoverOpen coverOpen=" + coverState);
        } else {
            Log.e("UnifiedVVM_SCoverTracker", "isCoverOpen cover is not initialized");
        }

        return coverState;
    }

    public void release() {
        coverManager.unregisterListener(stateListener);
    }
}
