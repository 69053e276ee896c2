/*
 * Shows a setup instruction page with a single Continue button that returns RESULT_OK to the
 * caller. The account id read from the intent is kept in mAccountId.
 */
package com.samsung.vvm.carrier.vzw.volte.nut;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.samsung.vvm.R;

public class SetupInstruction extends BaseNutActivity {

    private void initInstructionViews() {

        initHeader(getString(R.string.volte_title_setup));
        initButtonPanel();

        setNegativeButtonVisibility(View.GONE);
        setPositiveButtonText(R.string.continue_action);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // Falls back to -1 when the extra is absent.
            mAccountId = intent.getLongExtra("accountId", -1);
        }
        setContentView(R.layout.nut_setupinstruction);
        initInstructionViews();
    }

    @Override
    public void positiveButtonOnClick(View v) {
        super.positiveButtonOnClick(v);
        setResult(RESULT_OK);
        finish();
    }
}
