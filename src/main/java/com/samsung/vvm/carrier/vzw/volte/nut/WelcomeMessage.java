/*
 * First screen of setup. It shows a welcome title in the toolbar and header, a restyled Continue
 * button that returns RESULT_OK, and a hint in which the word Continue is set in bold.
 */
package com.samsung.vvm.carrier.vzw.volte.nut;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.samsung.vvm.R;

public class WelcomeMessage extends BaseNutActivity {

    private void setupView() {
        initHeader(getString(R.string.setup_welcome));
        initButtonPanel();
        // The base panel's positive button gets its own background and text colour here, before
        // its text is set.
        mPositiveButton.setBackgroundResource(R.drawable.welcome_continue_round_bg);
        mPositiveButton.setTextColor(getResources().
                getColor(R.color.nut_button_text, getTheme()));
        setNegativeButtonVisibility(View.GONE);
        setPositiveButtonText(R.string.continue_action);
        highlightContinueText();
    }

    private void highlightContinueText() {
        String text = getResources().getString(R.string.setup_welcome_tap_to_continue);
        // Matched case-sensitively in the localised string. When the word is absent, the hint
        // keeps the text from the layout.
        final String CONTINUE_STR = "Continue";
        int continueStrPos = text.indexOf(CONTINUE_STR);
        if (continueStrPos >= 0) {
            SpannableStringBuilder sb = new SpannableStringBuilder(text);
            // Example: for "Tap Continue to begin" the word starts at 4, so bold covers positions
            // 4 to 12. Exclusive-exclusive keeps the bold from spreading to text inserted at
            // either edge.
            sb.setSpan(new StyleSpan(Typeface.BOLD), continueStrPos,
                    continueStrPos + CONTINUE_STR.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextView tvContinue = findViewById(R.id.tv_tap_continue);
            tvContinue.setText(sb);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            mAccountId = intent.getLongExtra("accountId", -1);
        }
        setContentView(R.layout.nut_welcome);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.setup_welcome);
        toolbar.setTitleTextColor(getColor(R.color.color_primary));
        setupView();
    }

    @Override
    public void positiveButtonOnClick(View v) {
        super.positiveButtonOnClick(v);
        setResult(RESULT_OK);
        finish();
    }
}
