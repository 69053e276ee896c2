/*
 * ListView with rounded corners that sizes itself to the total height of its rows. The corner
 * methods delegate to a SeslRoundedCorner helper created in its only constructor.
 */
package com.samsung.vvm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.ColorInt;
import androidx.appcompat.util.SeslRoundedCorner;

public class RoundedCornerListView extends ListView implements RoundedCornerInterface {

    private SeslRoundedCorner roundedCorner;

    /**
     * Only the attribute constructor exists, so the view can be inflated from XML but not built in
     * code from a context alone.
     */
    public RoundedCornerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.roundedCorner = new SeslRoundedCorner(context, false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The corners are painted after the list content, so they sit on top of it.
        super.dispatchDraw(canvas);
        roundedCorner.drawRoundedCorner(canvas);
    }

    @Override
    public int getRoundedCorners() {
        return roundedCorner.getRoundedCorners();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with a very large height so the list takes the full height of its items
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // MeasureSpec keeps its mode in the top two bits, so the size is shifted right by 2 to fit
        // in the remaining 30 bits.
        super.onMeasure(widthMeasureSpec, expandSpec);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Writing the measured height back into the layout params requires the view to already
        // have params, and gives the parent the full height on its next layout.
        layoutParams.height = getMeasuredHeight();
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
