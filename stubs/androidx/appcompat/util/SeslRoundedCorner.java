// Stand-in for the vendor AppCompat fork's androidx.appcompat.util.SeslRoundedCorner; paints the chosen corners of a view round in a given colour.
package androidx.appcompat.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.TypedValue;

public class SeslRoundedCorner {
    // Corner bits: top-left 1, top-right 2, bottom-left 4, bottom-right 8.
    private static final int CORNER_COUNT = 4;
    private static final float RADIUS_DP = 26f;

    private final float mRadius;
    private final int[] mColors = new int[CORNER_COUNT];
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final Path mArc = new Path();
    private int mRoundedCorners = 15;

    /**
     * This stub ignores isMutate; the library uses it to choose whether the corner drawables it
     * loads are mutated.
     */
    public SeslRoundedCorner(Context context, boolean isMutate) {
        mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RADIUS_DP,
                context.getResources().getDisplayMetrics());
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
        int background = a.getColor(0, 0xFFFFFFFF);
        a.recycle();
        for (int i = 0; i < CORNER_COUNT; i++) {
            mColors[i] = background;
        }
        mPaint.setStyle(Paint.Style.FILL);
    }

    public int getRoundedCorners() {
        return mRoundedCorners;
    }

    public void setRoundedCorners(int corners) {
        // This stub accepts any value; the library throws IllegalArgumentException for bits
        // outside the four corners.
        mRoundedCorners = corners;
    }

    public void setRoundedCornerColor(int corners, int color) {
        for (int i = 0; i < CORNER_COUNT; i++) {
            if ((corners & (1 << i)) != 0) {
                mColors[i] = color;
            }
        }
    }

    // Fills, in each chosen corner, the part of the square of side radius that lies outside the arc.
    public void drawRoundedCorner(Canvas canvas) {
        Rect b = canvas.getClipBounds();
        float r = Math.min(mRadius, Math.min(b.width(), b.height()) / 2f);
        for (int i = 0; i < CORNER_COUNT; i++) {
            if ((mRoundedCorners & (1 << i)) == 0) {
                continue;
            }
            boolean right = (i & 1) != 0;
            boolean bottom = (i & 2) != 0;
            float x = right ? b.right - r : b.left;
            float y = bottom ? b.bottom - r : b.top;
            float cx = right ? b.right - r : b.left + r;
            float cy = bottom ? b.bottom - r : b.top + r;
            mPath.reset();
            mPath.addRect(x, y, x + r, y + r, Path.Direction.CW);
            mArc.reset();
            mArc.addCircle(cx, cy, r, Path.Direction.CW);
            mPath.op(mArc, Path.Op.DIFFERENCE);
            mPaint.setColor(mColors[i]);
            canvas.drawPath(mPath, mPaint);
        }
    }
}
