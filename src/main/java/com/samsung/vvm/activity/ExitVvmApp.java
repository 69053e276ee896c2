/*
 * Runs without a layout: onCreate clears VVM account data only when the CLEAR_DATA extra is true,
 * then always finishes. clearAccountsData treats each position in the SIM_SLOTS array as a slot
 * index and a value of 1 as a request to clear that slot. For each such slot it restores the
 * slot's account and hands its id to the Controller for asynchronous clearing.
 */
package com.samsung.vvm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.samsung.android.util.SemLog;
import com.samsung.vvm.Controller;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.provider.Account;

import java.util.Arrays;

/**
 * Activity that clears the VVM account data when asked to and then finishes.
 */
public class ExitVvmApp extends AppCompatActivity {

    private static final String TAG = "UnifiedVVM_ExitVvmApp";

    public static void clearAccountsData(Intent intent, Context context) {
        int[] simSlots = intent.getIntArrayExtra("SIM_SLOTS");
        SemLog.i(TAG ,"onStartCommand, sim slots = " + Arrays.toString(simSlots));
        if (simSlots != null) {
            // Counts array positions, so it equals the slot id: {0, 1} clears only slot 1, while
            // {1, 1} clears slots 0 and 1.
            int index = 0;
            for (int slot : simSlots) {
                if (slot == 1) {
                    Account account = Account.restoreAccountFromSlotId(context, index);
                    Log.i(TAG, "onStartCommand, account = " + account);
                    Controller.getInstance(Vmail.getAppContext()).clearDataAsync(VolteUtility.getAccountId(account), index);
                }
                index++;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            boolean clearData = intent.getBooleanExtra("CLEAR_DATA", false);
            if (clearData) {
                SemLog.e(TAG, ">>>>> clear data <<<<<");
                clearAccountsData(intent, this);
            }
        }
        // Finishing does not wait for the asynchronous clears started above.
        finish();
    }
}
