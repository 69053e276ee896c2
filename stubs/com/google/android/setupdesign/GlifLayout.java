// Stand-in for the setup-wizard library's com.google.android.setupdesign.GlifLayout: a vertical layout with a header text, the declared content and a footer button bar.
package com.google.android.setupdesign;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.setupcompat.template.FooterBarMixin;

public class GlifLayout extends LinearLayout {
    private final TextView mHeaderTextView;
    private final FooterBarMixin mFooterBarMixin;

    public GlifLayout(Context context) {
        this(context, null);
    }

    // The header comes first; children declared in the layout follow it, and the footer bar is
    // appended after them when its first button is set.
    public GlifLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mHeaderTextView = new TextView(context);
        addView(mHeaderTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mFooterBarMixin = new FooterBarMixin(this);
    }

    public TextView getHeaderTextView() {
        return mHeaderTextView;
    }

    public void setBackgroundBaseColor(ColorStateList color) {
        setBackgroundColor(color != null ? color.getDefaultColor() : 0);
    }

    @SuppressWarnings("unchecked")
    public <T> T getMixin(Class<T> cls) {
        return cls.isInstance(mFooterBarMixin) ? (T) mFooterBarMixin : null;
    }
}
