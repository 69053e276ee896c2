package com.samsung.vvm.activity.sweepaction.interpolator;

import android.view.animation.Interpolator;

/**
 * Constants for the interpolators.
 */
public class InterpolatorConstant {

    /** Interpolator for sine in/out with control point = 20% */
    public static final Interpolator SINE_IN_OUT_80 = new SineInOut80();
}
