/*
 * Wraps a cubic Bezier path interpolator with control points (0.33, 0) and (0.2, 1), built once
 * per instance, and forwards every input to it.
 */
package com.samsung.vvm.activity.sweepaction.interpolator;

import android.view.animation.Interpolator;

/**
 * Generate the sine interpolator with control point = 20%
 *
 */
public class SineInOut80 implements Interpolator {

    private Interpolator interpolator = InterpolatorUtil.toInterpolator(new float[] { 0.33f, 0.0f, 0.2f, 1.0f });

    @Override
    public float getInterpolation(float input) {
        return interpolator.getInterpolation(input);
    }
}
