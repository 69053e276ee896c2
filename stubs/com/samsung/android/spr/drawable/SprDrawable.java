// Stand-in for the device platform's com.samsung.android.spr.drawable.SprDrawable (vector art from Spr resources); wraps an ordinary drawable.
package com.samsung.android.spr.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

public class SprDrawable extends DrawableWrapper {

    SprDrawable(Drawable drawable) {
        super(drawable);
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
