// Stand-in for the setup-wizard library's com.google.android.setupcompat.template.FooterButton: the text, type, click listener and enabled state of a footer button.
package com.google.android.setupcompat.template;

import android.content.Context;
import android.view.View;
import android.widget.Button;

public class FooterButton {

    /**
     * The library's enum has more types, such as DONE.
     */
    public enum ButtonType {
        SKIP,
        NEXT
    }

    private final CharSequence mText;
    private final ButtonType mButtonType;
    private final View.OnClickListener mListener;
    private boolean mEnabled = true;
    private Button mView;

    private FooterButton(CharSequence text, ButtonType buttonType, View.OnClickListener listener) {
        mText = text;
        mButtonType = buttonType;
        mListener = listener;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
        if (mView != null) {
            mView.setEnabled(enabled);
        }
    }

    Button createView(Context context) {
        mView = new Button(context);
        mView.setText(mText);
        mView.setOnClickListener(mListener);
        mView.setEnabled(mEnabled);
        return mView;
    }

    public static class Builder {
        private CharSequence mText;
        private ButtonType mButtonType;
        private View.OnClickListener mListener;

        /**
         * This stub ignores the context; the library keeps it to resolve text given by resource
         * id.
         */
        public Builder(Context context) {
        }

        public Builder setText(CharSequence text) {
            mText = text;
            return this;
        }

        public Builder setButtonType(ButtonType buttonType) {
            mButtonType = buttonType;
            return this;
        }

        public Builder setListener(View.OnClickListener listener) {
            mListener = listener;
            return this;
        }

        public FooterButton build() {
            return new FooterButton(mText, mButtonType, mListener);
        }
    }
}
