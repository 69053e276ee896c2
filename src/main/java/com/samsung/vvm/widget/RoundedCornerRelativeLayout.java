/*
 * RelativeLayout that paints rounded corners over its children through a SeslRoundedCorner helper.
 * Every constructor builds the helper, and each interface method passes straight through to it.
 */
package com.samsung.vvm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.util.SeslRoundedCorner;

public class RoundedCornerRelativeLayout extends RelativeLayout implements RoundedCornerInterface {

    /**
     * Non-null once any constructor returns, which dispatchDraw and the corner methods rely on.
     */
    private SeslRoundedCorner roundedCorner;

    public RoundedCornerRelativeLayout(Context context) {
        super(context);
        initRoundedCorner(context);
    }

    public RoundedCornerRelativeLayout(Context context,
                                       @Nullable AttributeSet attrs) {
        super(context, attrs);
        initRoundedCorner(context);
    }

    public RoundedCornerRelativeLayout(Context context,
                                       @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRoundedCorner(context);
    }

    private void initRoundedCorner(Context context) {
        this.roundedCorner = new SeslRoundedCorner(context, false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the corners are painted on top of them.
        super.dispatchDraw(canvas);
        roundedCorner.drawRoundedCorner(canvas);
    }

    @Override
    public int getRoundedCorners() {
        return roundedCorner.getRoundedCorners();
    }

    @Override
    public void setRoundedCornerColor(int corners, @ColorInt int color) {
        roundedCorner.setRoundedCornerColor(corners, color);
    }

    @Override
    public void setRoundedCorners(int corners) {
        roundedCorner.setRoundedCorners(corners);
    }
}
