// Stand-in for the setup-wizard library's com.google.android.setupcompat.template.FooterBarMixin: a bar of buttons at the foot of the layout, secondary at the start, primary at the end.
package com.google.android.setupcompat.template;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class FooterBarMixin {
    private final LinearLayout mLayout;
    private LinearLayout mButtonBar;
    private Button mPrimaryButtonView;
    private Button mSecondaryButtonView;
    private FooterButton mPrimaryButton;

    public FooterBarMixin(LinearLayout layout) {
        mLayout = layout;
    }

    public void setPrimaryButton(FooterButton footerButton) {
        LinearLayout bar = ensureButtonBar();
        if (mPrimaryButtonView != null) {
            bar.removeView(mPrimaryButtonView);
        }
        mPrimaryButton = footerButton;
        mPrimaryButtonView = footerButton.createView(mLayout.getContext());
        bar.addView(mPrimaryButtonView);
    }

    public FooterButton getPrimaryButton() {
        return mPrimaryButton;
    }

    public void setSecondaryButton(FooterButton footerButton) {
        LinearLayout bar = ensureButtonBar();
        if (mSecondaryButtonView != null) {
            bar.removeView(mSecondaryButtonView);
        }
        mSecondaryButtonView = footerButton.createView(mLayout.getContext());
        bar.addView(mSecondaryButtonView, 0);
    }

    private LinearLayout ensureButtonBar() {
        if (mButtonBar == null) {
            mButtonBar = new LinearLayout(mLayout.getContext());
            mButtonBar.setOrientation(LinearLayout.HORIZONTAL);
            // A stretching gap keeps the secondary button at the start and the primary at the end.
            mButtonBar.addView(new View(mLayout.getContext()), new LinearLayout.LayoutParams(0, 0, 1f));
            mLayout.addView(mButtonBar, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        return mButtonBar;
    }
}
