/*
 * Shows the settings fragment for the account given in the launching intent, or a debug fragment
 * when the intent's name extra is debug or debugx. Key handlers offer a second route to the debug
 * fragment: seven Menu key releases followed by Back, honoured only while listenToMenuClick is
 * set. The menu counter is static, so it is shared by every instance and reset on each resume.
 */
package com.samsung.vvm.activity.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.samsung.vvm.activity.ActivityHelper;
import com.samsung.vvm.activity.VVMSettingsFragment;
import com.samsung.vvm.common.utility.IntentUtilities;
import com.samsung.vvm.permissions.BasePermissionActivity;

/**
 * Activity for Account Settings; it can also show the <code>DebugFragment</code>.
 */
public class AccountSettings extends BasePermissionActivity {
    private static final int[] debugKeySequence = {KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_E, KeyEvent.KEYCODE_B, KeyEvent.KEYCODE_U, KeyEvent.KEYCODE_G};

    /**
     * Index of the next key expected in debugKeySequence; a wrong key sends it back to 0.
     */
    private int keySequenceIndex = 0;

    /**
     * Static, so presses are counted across instances until onResume clears them.
     */
    public static int menuClickCount = 0;

    public static boolean listenToMenuClick = false;

    @Override
    @SuppressWarnings("PMD.NPathComplexity")
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityHelper.debugSetWindowFlags(this);

        final Intent i = getIntent();
        if (i == null) {
            return;
        }

        // A "debug" or "debugx" name opens the debug fragment instead of the settings
        String accountName = i.getStringExtra("name");
        if (!TextUtils.isEmpty(accountName) && ("debug".equalsIgnoreCase(accountName) || "debugx".equalsIgnoreCase(accountName))) {
            // When the activity is recreated, the fragment manager restores the existing fragment,
            // so adding another one here would stack a duplicate.
            if (savedInstanceState == null) {
                showDebugFragment();
            }
        } else {
            final long accountId = IntentUtilities.getAccountIdFromIntent(i);

            if (savedInstanceState == null) {
                // The account id comes from the intent data that createAccountSettingsIntent
                // builds.
                getSupportFragmentManager().beginTransaction().replace(android.R.id.content, VVMSettingsFragment.newInstance(accountId)).commit();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Rebuilds the options menu each time a fragment attaches, so the menu reflects the
        // fragment now shown.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return shouldShowOptionsMenu();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        menuClickCount = 0;

    }

    private boolean shouldShowOptionsMenu() {
        return true;
    }

    /**
     * Create an Intent to launch AccountSettings for a specific account.
     *
     * @param context The launching context
     * @param accountId The account whose settings we will display
     * @param accountDisplayName The account display name, passed as an extra
     * @return Intent which will launch the activity
     */
    public static Intent createAccountSettingsIntent(final Context context, final long accountId, final String accountDisplayName) {
        final Intent i = new Intent(context, AccountSettings.class);
        // The account id travels in the intent's data URI, built from the "settings" path; the
        // display name is added as an extra only when it is non-null.
        i.setData(IntentUtilities.setAccountId(IntentUtilities.createActivityIntentUrlBuilder("settings"), accountId).build());
        if (accountDisplayName != null) {
            i.putExtra("AccountSettings.for_account", accountDisplayName);
        }

        return i;
    }

    /**
     * Replace any existing fragment with the debug fragment
     */
    private void showDebugFragment() {
        final ViewGroup v = (ViewGroup) findViewById(android.R.id.content);
        if (v != null) {
            // Clears the views under the content root first, because the debug fragment is added
            // rather than replacing an existing fragment.
            v.removeAllViews();
        }
        final FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.add(android.R.id.content, new DebugFragment());
        beginTransaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int currentKey = event.getKeyCode();
        // For example, typing D, E, B, U moves the index from 0 to 4; on G the test compares 4
        // with 4, the post-increment makes it 5, and the branch sets it back to 0. A mismatched D
        // resets to 0 and does not count as a new start.
        if (currentKey == debugKeySequence[keySequenceIndex]) {
            if (keySequenceIndex++ == debugKeySequence.length - 1) {
                keySequenceIndex = 0;
            }
        } else {
            keySequenceIndex = 0;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Every Menu release counts, so the toast below shows only on exactly the seventh
            // release and nowhere after.
            menuClickCount++;
        }

        if (menuClickCount == 7 && keyCode == KeyEvent.KEYCODE_MENU && listenToMenuClick) {
            Toast.makeText(this, "Ready to go", Toast.LENGTH_SHORT).show();
        }

        // Low Tech Debug Fragment launcher. Press Menu seven times and then Back to show the debug fragment
        if (menuClickCount == 7 && keyCode == KeyEvent.KEYCODE_BACK && listenToMenuClick) {
            showDebugFragment();
            menuClickCount = 0;
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }
}
