/*
 * Implements Interpolator by forwarding every input fraction to one interpolator built per
 * instance by InterpolatorUtil from the values 0.23, 1, 0.32, 1.
 */
package com.samsung.vvm.activity.sweepaction.interpolator;

import android.view.animation.Interpolator;

public class QuintEaseOut implements Interpolator {

    private Interpolator mInterpolator = InterpolatorUtil.toInterpolator(new float[]{0.23f, 1, 0.32f, 1});

    @Override
    public float getInterpolation(float input) {
        return mInterpolator.getInterpolation(input);
    }
}
