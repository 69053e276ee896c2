/*
 * Acts as a pass-through setup screen that forwards the user to a voicemail inbox activity and
 * then closes itself. onCreate decides which inbox intent to use and builds the toolbar;
 * onPostCreate runs the permission check and then launches that intent; onResume launches it again
 * when the device is on Google Fi. A denied mandatory permission ends the application, and both
 * the back key and the toolbar Up button are swallowed.
 */
package com.samsung.vvm.carrier.googlefi;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.samsung.vvm.R;
import com.samsung.vvm.activity.UiUtilities;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.vzw.volte.nut.BaseNutActivity;

public class GoogleFISetupActivity extends BaseNutActivity {

    private static final String TAG = "UnifiedVVM_GoogleFISetupActivity";
    private FragmentManager fragmentManager = null;
    private boolean setupStarted = false;
    private boolean initialized = false;
    private Intent inboxIntent = null;

    @Override
    protected void onMandatoryPermissionResult(boolean all_permission_granted, boolean partial_permission_granted) {
        // Finishes the whole application unless every mandatory permission was granted; a partial
        // grant is treated the same as a denial here.
        if (!all_permission_granted) {
            finishApplication();
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Log.i(TAG, "onPostCreate()");
        // imports the voicemails the platform's provider already holds
        checkPermission();
        launchInbox();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume()");
        if (VolteUtility.isGoogleFi()) {
            launchInbox();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // An "inbox" extra from the caller is kept only after resolveInboxIntent checks it; a
        // missing extra yields null, which launchInbox later replaces with the default intent.
        if (intent != null) {
            inboxIntent = resolveInboxIntent(intent.getParcelableExtra("inbox"));
        } else {
            inboxIntent = UiUtilities.createGoogleFiIntent(this);
        }

        initialized = false;

        setContentView(R.layout.vvm_setup);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.att_setup_title);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onBackPressed() {
        //Don't do anything on back
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up is routed to onBackPressed, which does nothing, so the screen cannot be left
            // through the toolbar.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Accepts the caller's intent only if it resolves to the same activity as the default Google
     * Fi intent; otherwise the default is used. The accepted intent is pinned to that component
     * and has its URI grant flags cleared, so forwarding it passes on no read, write, persistable
     * or prefix URI permissions.
     */
    private Intent resolveInboxIntent(Intent requested) {
        if (requested == null) {
            return null;
        }
        Intent defaultIntent = UiUtilities.createGoogleFiIntent(this);
        ComponentName expected = defaultIntent == null ? null : defaultIntent.resolveActivity(getPackageManager());
        ComponentName target = requested.resolveActivity(getPackageManager());
        if (target == null || !target.equals(expected)) {
            Log.w(TAG, "Ignoring inbox intent for unexpected component");
            return defaultIntent;
        }
        requested.setComponent(target);
        requested.setFlags(requested.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        return requested;
    }

    protected void launchInbox() {
        Log.i(TAG, "launchInbox()");
        if (inboxIntent == null) {
            inboxIntent = UiUtilities.createGoogleFiIntent(this);
        }

        // NEW_TASK with CLEAR_TASK starts the inbox in a fresh task, and finish() removes this
        // screen so the user does not return to it.
        inboxIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(inboxIntent);
        finish();
    }
}
