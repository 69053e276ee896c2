/*
 * RecyclerView with rounded corners whose SeslRoundedCorner helper is created lazily. The
 * constructors only keep the context, and each draw or corner call builds the helper on first use
 * before delegating to it.
 */
package com.samsung.vvm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.util.SeslRoundedCorner;
import androidx.recyclerview.widget.RecyclerView;

public class RoundedCornerRecyclerView extends RecyclerView implements RoundedCornerInterface {

    private SeslRoundedCorner roundedCorner;
    /**
     * Kept so the helper can be built later from the constructor's context.
     */
    private Context context;

    public RoundedCornerRecyclerView(Context context) {
        super(context);
        this.context = context;
    }

    public RoundedCornerRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public RoundedCornerRecyclerView(Context context,
                                     @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    private void initRoundedCorner(Context context) {
        this.roundedCorner = new SeslRoundedCorner(context, false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The first draw creates the helper if no corner call has done so yet; it runs after super
        // so the corners lie over the items.
        if (null == roundedCorner) {
            initRoundedCorner(context);
        }
        roundedCorner.drawRoundedCorner(canvas);
    }

    @Override
    public int getRoundedCorners() {
        if (null == roundedCorner) {
            // Reading before any setter returns the helper's default corners.
            initRoundedCorner(context);
        }
        return roundedCorner.getRoundedCorners();
    }

    @Override
    public void setRoundedCornerColor(int corners, int color) {
        if (null == roundedCorner) {
            initRoundedCorner(context);
        }
        roundedCorner.setRoundedCornerColor(corners, color);
    }

    @Override
    public void setRoundedCorners(int corners) {
        if (null == roundedCorner) {
            initRoundedCorner(context);
        }
        // Creating the helper here lets corners set before the first draw carry into that draw.
        roundedCorner.setRoundedCorners(corners);
    }
}
