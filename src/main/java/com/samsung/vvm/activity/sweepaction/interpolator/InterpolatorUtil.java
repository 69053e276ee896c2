package com.samsung.vvm.activity.sweepaction.interpolator;

import android.view.animation.Interpolator;

import androidx.core.view.animation.PathInterpolatorCompat;

/**
 * Utility class for interpolators.
 */
public class InterpolatorUtil {

    /**
     * Convert a bezier shape (four values) to an interpolator
     *
     * @param values
     *            The bezier control points of the interpolator
     * @return the generated bezier path interpolator
     */
    public static Interpolator toInterpolator(final float values[]) {
        // values must hold at least four entries, read as x1, y1, x2, y2 of the two cubic Bezier
        // control points. Extra entries are ignored. Fewer throw ArrayIndexOutOfBoundsException.
        return PathInterpolatorCompat.create(values[0], values[1], values[2], values[3]);
    }
}
