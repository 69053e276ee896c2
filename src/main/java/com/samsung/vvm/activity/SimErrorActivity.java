package com.samsung.vvm.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.samsung.vvm.R;

/**
 * Activity that shows the SIM error layout.
 *
 */
public class SimErrorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only shows the layout; there is no state to restore.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sim_error_layout);
    }


    /**
     * OnClick method for the button
     *
     * @param view view
     */
    public void okButtonOnClick(View view) {
        // Closing the screen is the only action.
        finish();
    }
}
