/*
 * Extends SemSweepListAnimator with an on/off switch and wires in one OnSweepVVMListener. It
 * passes itself to that listener as the enabled checker, so setEnabled(false) makes every later
 * sweep start return the no-sweep configuration.
 */
package com.samsung.vvm.activity.sweepaction;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.samsung.android.animation.SemSweepListAnimator;
import com.samsung.android.util.SemLog;

/**
 * Manages the actions when swipe is done.
 */
public class SweepVVMListAnimator extends SemSweepListAnimator implements
        OnSweepVVMListener.ISweepActionEnabledChecker {

    private static final String TAG = "UnifiedVVM_SweepVVMListAnimator";
    protected Context mContext;

    private boolean deleteEnabled;
    private boolean enabled;
    private int childId;
    private OnSweepVVMListener sweepListener;
    private ListView listView;

    public SweepVVMListAnimator(final Context context, ListView listView, int id,
                                boolean deleteEnabled) {
        super(context, listView, id);
        mContext = context;
        childId = id;
        this.listView = listView;
        enabled = true;
        this.deleteEnabled = deleteEnabled;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * An unchanged value returns early and skips the log line. The listener reads the new value at
     * the next sweep start.
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        SemLog.secI(TAG, "setEnabled = " + enabled);
        this.enabled = enabled;
    }

    /**
     * Only the first call builds the listener. Later calls keep its original callback and type,
     * and only reapply the animation type and the listener registration.
     */
    public void setOnSweepActionCallback(int type, OnSweepActionCallback callback) {
        SemLog.secI(TAG, "setOnSweepActionCallback - type = " + type + " / context = " +
                mContext + " / callback = " + callback);

        if (sweepListener == null) {
            sweepListener = new OnSweepVVMListener(mContext, childId, listView, type, callback,
                    this, deleteEnabled);
        }
        setSweepAnimationType(type);
        setOnSweepListener(sweepListener);
    }

    /**
     * Delegates first so the listener exists before the fade view is attached to it.
     */
    public void setOnSweepActionCallback(int type, OnSweepActionCallback callback, View fadeoutView) {
        setOnSweepActionCallback(type, callback);
        sweepListener.setSweepWithFadeOutView(fadeoutView);
    }

}
