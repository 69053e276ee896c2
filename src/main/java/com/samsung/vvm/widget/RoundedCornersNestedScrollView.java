/*
 * NestedScrollView that paints rounded corners over its content through a SeslRoundedCorner
 * helper. Every constructor builds the helper and starts it with all four corners rounded in
 * color_primary; the interface methods then pass straight through to it.
 */
package com.samsung.vvm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.util.SeslRoundedCorner;
import androidx.core.widget.NestedScrollView;

import com.samsung.vvm.R;

public class RoundedCornersNestedScrollView extends NestedScrollView implements RoundedCornerInterface {

    /**
     * Non-null once any constructor returns, which dispatchDraw and the corner methods rely on.
     */
    private SeslRoundedCorner roundedCorner;

    public RoundedCornersNestedScrollView(Context context) {
        super(context);
        initRoundedCorner(context);
    }

    public RoundedCornersNestedScrollView(Context context,
                                               @Nullable AttributeSet attrs) {
        super(context, attrs);
        initRoundedCorner(context);
    }

    public RoundedCornersNestedScrollView(Context context,
                                               @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRoundedCorner(context);
    }


    private void initRoundedCorner(Context context) {
        this.roundedCorner = new SeslRoundedCorner(context, false);
        // These calls go through this class's setters, which use roundedCorner, so the helper must
        // be assigned on the line above first.
        setRoundedCorners(RoundedCornerInterface.ROUNDED_CORNER_ALL);
        // Runs during construction, so every instance starts in color_primary until a caller sets
        // another color.
        setRoundedCornerColor(ROUNDED_CORNER_ALL, context.getColor(R.color.color_primary));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Content is drawn first, so the corners are painted on top of it.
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
