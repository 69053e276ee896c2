/*
 * Runs the setup flow in one activity. onCreate reads the inbox intent, the setup type and the
 * settings flag from the launch intent, and takes the inbox intent from saved state on recreation.
 * On the first resume, onResume either jumps to the inbox (when "close_nut_done" is set for the
 * account outside settings mode) or maps the setup type to a fragment tag and shows that fragment
 * in setup_holder. New fragments get the slot index, subscription id and settings flag as
 * arguments, and they end the flow by calling launchInbox or continueNextSimSetup. A denied
 * permission for request code 8 either points the user to the app's settings page or ends the
 * application.
 */
package com.samsung.vvm.carrier.tmo.volte.nut;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.samsung.vvm.R;
import com.samsung.vvm.activity.AppExitDialogActivity;
import com.samsung.vvm.activity.UiUtilities;
import com.samsung.vvm.carrier.Carrier;
import com.samsung.vvm.carrier.vzw.volte.nut.BaseNutActivity;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.connectivity.ConnectionManager;
import com.samsung.vvm.permissions.EnumPermission;
import com.samsung.vvm.permissions.PermissionUtil;

/**
 * Setup Activity on First launch or upgrade.
 */
public class TmoSetupActivity extends BaseNutActivity {

  private static final String TAG = "UnifiedVVM_TmoSetupActivity";

  /**
   * Inbox launch intent, taken from the "inbox" extra or saved state; launchInbox builds one
   * itself when this is still null, and onSaveInstanceState keeps it across recreation.
   */
  private Intent inboxIntent = null;
  /**
   * Also acts as a first-resume marker: onResume shows the initial fragment only while this is
   * null, so later resumes keep the fragment already on screen.
   */
  private FragmentManager fragmentManager = null;
  /**
   * Set from the "settings" extra; it stops onResume from jumping to the inbox and is passed to
   * each new fragment.
   */
  private boolean settingsMode = false;
  /**
   * From the "setup-type" extra, default 1; showFragmentForCurrentType maps 1 and 2 to fragment
   * tags and any other value to a null tag.
   */
  private int setupType;

  /**
   * Last fragment handed to showFragment, whether it was newly added or already present.
   */
  private TmoSetupFragment currentFragment;

  /**
   * Only a denied permission leads anywhere: if the system reports that no rationale should be
   * shown, a dialog leads to the app settings; otherwise the application is ended. A granted
   * permission does nothing here.
   */
  private void handlePermissionResult(EnumPermission enumPermission, boolean permissionEnabled) {
    boolean exit = false;
    if (!permissionEnabled) {
      if (!shouldShowRequestPermissionRationale(enumPermission.getPermission())) {
        showPermissionSettingsDialog(getResources().getString(enumPermission.getPermissionExitStringId()), this);
      } else {
        exit = true;
      }
    }
    if (exit) {
      finishApplication();
    }
  }

  /**
   * Example: setupType 2 resolves to the "UnifiedVVM_TmoEnterPasswordFragment" tag; an unknown
   * type gives a null tag, and nothing is added if newFragmentForTag returns no fragment for it.
   */
  private void showFragmentForCurrentType() {
    Log.d(TAG, "showFragmentForCurrentTag, mType = " + setupType);
    String tag;
    switch (setupType) {
      case 1:
        tag = TmoWelcomeFragment.TAG;
        break;
      case 2:
        tag = "UnifiedVVM_TmoEnterPasswordFragment";
        break;
      default:
        tag = null;
    }
    showFragment(tag);
  }

  /**
   * Displays a dialog prompting the user to enable a specific permission from settings.
   *
   * @param permissionName the message to be displayed
   * @param context        the context for dialog.
   */
  public static void showPermissionSettingsDialog(String permissionName, final Context context) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    // The dialog cannot be cancelled by back or an outside touch, and the key listener consumes no
    // keys, so the settings button is the only action offered.
    builder.setMessage(permissionName)
        .setCancelable(false)
        .setOnKeyListener(new DialogInterface.OnKeyListener() {
          @Override
          public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
            return false;
          }
        })
        .setPositiveButton(R.string.exit_button_settings, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            // The "package:" URI points the details-settings screen at this app before the dialog
            // is dismissed.
            context.startActivity(new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName())));
            dialog.dismiss();
          }
        });
    builder.create().show();
  }

  /**
   * Returns RESULT_OK to the caller and closes this activity.
   */
  protected void continueNextSimSetup(int slotIdx) {
    setResult(RESULT_OK);
    finish();
  }

  /**
   * Builds the inbox intent from all account ids that have a mailbox when none was supplied, adds
   * the account extras and starts it with CLEAR_TASK plus NEW_TASK, so the setup screens do not
   * stay on the back stack. It then stores setup state 4 under account id -1 and finishes.
   */
  protected void launchInbox() {
    Log.i(TAG, "launchInbox(), mInboxIntent = " + inboxIntent);
    if (inboxIntent == null) {
      long[] duplicateAccountIds = Account.getAllAccountsIdWithMailbox(false);
      inboxIntent = UiUtilities.createOpenAccountIntentArray(this, getAccountId(), duplicateAccountIds);
    }

    long mailBoxId = Account.getAccountIdWithValidMailbox();
    // -1 is treated as no valid mailbox, so "ACCOUNT_ID" is only added for a real id.
    if (mailBoxId != -1L) {
      inboxIntent.putExtra("ACCOUNT_ID", mailBoxId);
    }
    inboxIntent.putExtra("accountId", getAccountId());
    inboxIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(inboxIntent);
    setResult(RESULT_OK);
    Preference.putInt("key_setup_state", 4, -1L);
    finish();
  }

  @Override
  public void onBackPressed() {
    // Back is ignored while the completion screen fills the setup holder, so the user has to leave
    // through its buttons.
    if (!(getSupportFragmentManager().findFragmentById(R.id.setup_holder) instanceof TmoSetupCompleteFragment)) {
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    if (intent != null) {
      inboxIntent = intent.getParcelableExtra("inbox");
    }

    if (savedInstanceState == null) {
      setupType = getIntent().getIntExtra("setup-type", 1);
    } else {
      // On recreation the saved inbox intent replaces the one read from the launch intent.
      inboxIntent = savedInstanceState.getParcelable("inbox");
    }
    setupType = intent.getIntExtra("setup-type", 1);

    Log.d(TAG, "mInboxIntent = " + inboxIntent + ", mType = " + setupType);
    settingsMode = getIntent().getBooleanExtra("settings", false);
    setContentView(R.layout.vvm_setup);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setTitle(R.string.att_setup_title);
    getSupportActionBar().setDisplayShowHomeEnabled(false);
    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
  }

  @Override
  protected void onMandatoryPermissionResult(boolean allGranted, boolean volteMsisdnValid) {
    // Any missing mandatory permission ends the app. When all are granted and the MSISDN is valid,
    // an unsupported carrier with a SIM present opens AppExitDialogActivity with app_exit 3 and
    // closes setup. With no SIM or an invalid MSISDN, nothing happens here.
    if (!allGranted) {
      finishApplication();
    } else if (volteMsisdnValid) {
      // Mandatory permissions granted
      if (!Carrier.isCarrierSupported(mSubId)) {
        ConnectionManager connectionManager = ConnectionManager.getInstance();
        if (!connectionManager.isSimAbsent()) {
          Intent errorIntent = new Intent(this, AppExitDialogActivity.class);
          errorIntent.putExtra("app_exit", 3);
          startActivity(errorIntent);
          finish();
        }
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // An empty or null result is only logged with a stack trace.
    if (permissions == null || permissions.length == 0) {
      new Exception("Permissions array is null").printStackTrace();
      return;
    }
    // Only request code 8 is handled, and only the first permission name is looked up;
    // verifyPermissions judges the whole grant array.
    if (requestCode == 8) {
      EnumPermission enumPermission = EnumPermission.getPermissionEnumByName(permissions[0]);
      boolean permissionEnabled = PermissionUtil.verifyPermissions(grantResults);
      handlePermissionResult(enumPermission, permissionEnabled);
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle state) {
    // Settings mode is restored before the base class restores the rest of the state.
    settingsMode = state.getBoolean("settings");
    super.onRestoreInstanceState(state);
  }

  @Override
  protected void onResume() {
    super.onResume();
    Log.i(TAG, "onResume()");
    boolean nutSetupComplete =
        Preference.getBoolean("close_nut_done", getAccountId());
    // Once setup is marked done for this account, and the screen was not opened from settings,
    // every resume goes straight to the inbox.
    if (nutSetupComplete && !settingsMode) {
      launchInbox();
    } else {
      if (fragmentManager == null) {
        fragmentManager = getSupportFragmentManager();
        showFragmentForCurrentType();
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean("settings", settingsMode);
    outState.putParcelable("inbox", inboxIntent);
  }

  /**
   * Shows the setup fragment for the given tag, creating and adding it if it is not already present.
   */
  public void showFragment(String fragTag) {
    // A fragment that already has the tag is reused with no transaction. A new one gets its
    // arguments and replaces whatever is in setup_holder. commitAllowingStateLoss lets this also
    // run after state is saved, for example from a controller callback, but the change may then be
    // lost on recreation.
    try {
      // Init fragmentManager if not done yet.
      if (fragmentManager == null) {
        fragmentManager = getSupportFragmentManager();
      }

      FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
      TmoSetupFragment fragmentToShow = (TmoSetupFragment) fragmentManager.findFragmentByTag(fragTag);

      if (fragmentToShow == null) {
        fragmentToShow = TmoSetupFragment.newFragmentForTag(fragTag);
        // A tag that yields no fragment leaves the screen unchanged.
        if (fragmentToShow == null) {
          return;
        }

        Bundle args = new Bundle();
        args.putInt("SLOT_INDEX", mSlotIndex);
        args.putInt("SUBSCRIPTION_ID", mSubId);
        args.putBoolean("settings", settingsMode);
        fragmentToShow.setArguments(args);
        fragmentTransaction.replace(R.id.setup_holder, fragmentToShow, fragTag)
            .commitAllowingStateLoss();
      }
      currentFragment = fragmentToShow;
    } catch (Exception ex) {
      ex.printStackTrace();
      Log.i(TAG, "Exception :", ex);
    }
  }
}
