/*
 * Activity that finishes itself right after it is created, so it shows no screen.
 */
package com.samsung.vvm;

import android.app.Activity;
import android.os.Bundle;

public class ExitVvmApp extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
