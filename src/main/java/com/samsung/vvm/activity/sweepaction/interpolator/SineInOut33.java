/*
 * Implements Interpolator by forwarding every input fraction to one interpolator built per
 * instance by InterpolatorUtil from the values 0.33, 0, 0.67, 1.
 */
package com.samsung.vvm.activity.sweepaction.interpolator;

import android.view.animation.Interpolator;

public class SineInOut33 implements Interpolator {

    private Interpolator mInterpolator = InterpolatorUtil.toInterpolator(new float[]{0.33f, 0, 0.67f, 1});

    @Override
    public float getInterpolation(float input) {
        return mInterpolator.getInterpolation(input);
    }
}
