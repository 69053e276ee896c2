/*
 * Implements Interpolator by delegating each call to an interpolator that InterpolatorUtil builds
 * once per instance from the values 0, 0, 0.2, 1.
 */
package com.samsung.vvm.activity.sweepaction.interpolator;

import android.view.animation.Interpolator;

public class QuintOut80 implements Interpolator {

    private Interpolator mInterpolator = InterpolatorUtil.toInterpolator(new float[]{0f, 0f, 0.2f, 1f});

    @Override
    public float getInterpolation(float input) {
        return mInterpolator.getInterpolation(input);
    }
}
