// Stand-in for the device platform's com.samsung.android.graphics.spr.SemPathRenderingDrawable (path art inflated from resources); wraps an ordinary drawable.
package com.samsung.android.graphics.spr;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.DrawableWrapper;
import android.util.AttributeSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class SemPathRenderingDrawable extends DrawableWrapper {
    private static final int[] ATTRS = {android.R.attr.drawable};

    // Built by the drawable inflater from a resource whose root tag names this class and whose
    // android:drawable attribute points at the art.
    public SemPathRenderingDrawable() {
        super(null);
    }

    @Override
    public void inflate(Resources r, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme)
            throws XmlPullParserException, IOException {
        super.inflate(r, parser, attrs, theme);
        TypedArray a = theme != null ? theme.obtainStyledAttributes(attrs, ATTRS, 0, 0)
                : r.obtainAttributes(attrs, ATTRS);
        try {
            setDrawable(a.getDrawable(0));
        } finally {
            a.recycle();
        }
    }

    // The art drawn at its intrinsic size (or its bounds when it has none).
    public Bitmap getBitmap() {
        Rect bounds = new Rect(getBounds());
        int width = getIntrinsicWidth() > 0 ? getIntrinsicWidth() : Math.max(bounds.width(), 1);
        int height = getIntrinsicHeight() > 0 ? getIntrinsicHeight() : Math.max(bounds.height(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        setBounds(0, 0, width, height);
        draw(new Canvas(bitmap));
        setBounds(bounds);
        return bitmap;
    }
}
