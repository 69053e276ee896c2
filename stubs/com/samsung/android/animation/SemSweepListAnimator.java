// Stand-in for the device platform's com.samsung.android.animation.SemSweepListAnimator (swipe actions on list rows); this device has no row sweep, so the listener is kept but never called.
package com.samsung.android.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ListView;

public class SemSweepListAnimator {

    public interface OnSweepListener {
        SweepConfiguration onSweepStart(int position, float value, Rect childRect);

        void onSweep(int position, float value, Canvas canvas);

        void onSweepEnd(int position, float value);
    }

    public static class SweepConfiguration {
        public boolean allowLeftToRight;
        public boolean allowRightToLeft;
        public String textLeftToRight;
        public String textRightToLeft;
        public Drawable drawableLeftToRight;
        public Drawable drawableRightToLeft;
        public int backgroundColorLeftToRight;
        public int backgroundColorRightToLeft;
        public int childIdForLocationHint;
        public int drawablePadding;
        public float textSize;

        public SweepConfiguration(boolean allowLeftToRight, boolean allowRightToLeft) {
            this.allowLeftToRight = allowLeftToRight;
            this.allowRightToLeft = allowRightToLeft;
        }
    }

    private final ListView mListView;
    private final int mChildId;
    private int mSweepAnimationType;
    private OnSweepListener mOnSweepListener;
    private boolean mSweepAnimatorEnabled = true;

    /**
     * The context is ignored and nothing is hooked to the list, so rows never sweep; the setters
     * below only store values nothing here reads, whereas the platform class animates row sweeps.
     */
    public SemSweepListAnimator(Context context, ListView listView, int childId) {
        mListView = listView;
        mChildId = childId;
    }

    public void setSweepAnimationType(int type) {
        mSweepAnimationType = type;
    }

    public void setOnSweepListener(OnSweepListener listener) {
        mOnSweepListener = listener;
    }

    public void setSweepAnimatorEnabled(boolean enabled) {
        mSweepAnimatorEnabled = enabled;
    }
}
