/*
 * A check box with nothing added to AppCompatCheckBox. Its three constructors pass their arguments
 * straight to the matching superclass constructors, so it can be built in code or inflated from
 * layout XML.
 */
package com.samsung.vvm.activity;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * Selection check box of a message row (R.id.checkmark).
 */
public class PhotoCheckBox extends AppCompatCheckBox {
    public PhotoCheckBox(Context context) {
        super(context);
    }

    public PhotoCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
