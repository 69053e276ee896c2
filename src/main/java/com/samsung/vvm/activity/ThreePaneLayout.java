package com.samsung.vvm.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Container of the message list panes; MessagesAdapter only keeps a reference to it.
 */
public class ThreePaneLayout extends LinearLayout {
    public ThreePaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
