// Stand-in for the device platform's com.samsung.android.spr.drawable.Spr loader; loads through Resources and wraps the result in SprDrawable.
package com.samsung.android.spr.drawable;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class Spr {
    private Spr() {
    }

    public static Drawable getDrawable(Resources res, int id, Resources.Theme theme) {
        if ("color".equals(res.getResourceTypeName(id))) {
            // A colour resource (what PresetImageUtil hands out) stands for a circle of that colour.
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(res.getColor(id, theme));
            int size = res.getDimensionPixelSize(android.R.dimen.app_icon_size);
            circle.setSize(size, size);
            return new SprDrawable(circle);
        }
        return new SprDrawable(res.getDrawable(id, theme));
    }
}
