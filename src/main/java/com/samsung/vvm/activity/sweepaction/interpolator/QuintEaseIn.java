/*
 * Implements Interpolator by passing each input fraction to an interpolator that InterpolatorUtil
 * builds once per instance from four fixed values.
 */
package com.samsung.vvm.activity.sweepaction.interpolator;

import android.view.animation.Interpolator;

public class QuintEaseIn implements Interpolator {

    private Interpolator mInterpolator = InterpolatorUtil.toInterpolator(new float[]{0.755f, 0.05f, 0.855f, 0.06f});

    @Override
    public float getInterpolation(float input) {
        return mInterpolator.getInterpolation(input);
    }
}
