package com.samsung.vvm.carrier.vzw.volte.nut;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.samsung.vvm.R;

/**
 * Notice that setup cannot go on without accepting the terms. OK returns RESULT_OK, which ends
 * the setup flow.
 */
public class DeclineEula extends BaseNutActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nut_decline_eula);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.decline_eula_title);
        initHeader(getString(R.string.decline_eula_title));
        initButtonPanel();
        setNegativeButtonVisibility(View.GONE);
        setPositiveButtonText(android.R.string.ok);
    }

    @Override
    public void positiveButtonOnClick(View v) {
        setResult(RESULT_OK);
        finish();
    }
}
