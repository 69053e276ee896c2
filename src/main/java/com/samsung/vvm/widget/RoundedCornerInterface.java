/*
 * Common contract for views that draw rounded corners over their content, with corner sets given
 * as bit flags.
 */
package com.samsung.vvm.widget;

import androidx.annotation.ColorInt;

public interface RoundedCornerInterface {

    int ROUNDED_CORNER_NONE = 0;
    /**
     * ALL is TOP and BOTTOM combined: 3 | 12 = 15.
     */
    int ROUNDED_CORNER_ALL = 15;
    int ROUNDED_CORNER_BOTTOM = 12;
    int ROUNDED_CORNER_TOP = 3;

    int getRoundedCorners();

    void setRoundedCornerColor(int corners, @ColorInt int color);

    void setRoundedCorners(int corners);
}
