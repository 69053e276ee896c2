package com.samsung.vvm.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * View helpers shared by the screens.
 */
public class ViewUtils {

    /**
     * Inflates a layout with no parent, for views that are handed to an action mode, a popup or a
     * dialog, which attach them themselves.
     */
    public static View inflate(Context context, int layoutRes) {
        return LayoutInflater.from(context).inflate(layoutRes, null);
    }
}
