/*
 * Makes sure the app holds its required runtime permissions and passes each permission outcome to
 * overridable hooks. onStart calls checkAndRequestMandatoryPermissions, which records permissions
 * already granted in permissionResults and requests the rest from the system. The system answer
 * arrives in onRequestPermissionsResult, which fills in the table, reloads the contact cache,
 * fetches native voicemail or loads sales code info as grants allow, and then continues, opens
 * PermissionCheckActivity or exits the app. Subclasses can also request one permission group or
 * any set of permissions; those answers are routed by request code to per-category
 * on...PermissionResult hooks. Between onCreate and onDestroy the activity is registered with
 * Controller for MDN change callbacks.
 */
package com.samsung.vvm.permissions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.samsung.vvm.Controller;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.activity.PermissionCheckActivity;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.contact.ContactCache;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.SalesCodeInfoList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BasePermissionActivity extends AppCompatActivity {
    private static String LOG_TAG = "UnifiedVVM_BasePermissionActivity";
    /**
     * True from onCreate until the first mandatory verdict is reported, so a subclass sees
     * freshCreation=true only once per creation.
     */
    private boolean mFreshCreate = false;
    /**
     * Outcome table keyed by permission and holding PackageManager grant codes. It is cleared at
     * the start of each mandatory or multiple request, filled first with permissions already
     * granted, then completed from onRequestPermissionsResult. Insertion order is kept, so
     * evaluation and dispatch follow the order entries were added.
     */
    private LinkedHashMap<EnumPermission, Integer> permissionResults = new LinkedHashMap();
    /**
     * Settings dialog last built by showPermissionDialog. isDialogShowing reads it so a second
     * dialog is not stacked and onStart does not restart the check beneath it.
     */
    private AlertDialog dialog = null;
    /**
     * Set while a mandatory system request is outstanding and cleared when its answer, even an
     * empty one, arrives. onStart and checkAndRequestMandatoryPermissions return early while it is
     * set, so the same request is not issued twice.
     */
    private boolean systemDialogOn = false;
    /**
     * Registered with Controller in onCreate and removed in onDestroy; the same instance must be
     * used for both calls.
     */
    MdnChangeCallback resultCallback = new MdnChangeCallback();
  /**
   * Set to this activity in onCreate so the inner callback and the voicemail fetches can pass it
   * on.
   */
  private Context context;


    /**
     * Shows a dialog whose positive button opens this app's details page in system settings, where
     * a permission the system prompt no longer offers can still be granted. The negative button
     * and a back-cancel both dismiss it, and when the flag is set they also report a failed
     * mandatory verdict, which by default exits the app.
     */
    private void showPermissionDialog(String message, boolean notifyMandatoryResultOncancelled) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(message);

        builder.setPositiveButton(R.string.exit_button_settings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.exit_button_cancel, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       dialog.dismiss();
                        if (notifyMandatoryResultOncancelled) notifyMandatoryResult(false);
                   }
               });

               builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                   @Override
                   public void onCancel(DialogInterface dialog) {
                       dialog.dismiss();
                       if (notifyMandatoryResultOncancelled) notifyMandatoryResult(false);
                   }
               });
               builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                   @Override
                   public void onDismiss(DialogInterface dialog) {
                   }
               });
               // Stored in the field so that isDialogShowing can see it.
               dialog = builder.create();
               if (dialog != null && !dialog.isShowing()) {
                   dialog.show();
               }
    }

    /**
     * Acts only on a denial. When the platform no longer offers a rationale for the permission,
     * the system prompt will not appear again, so the user is sent to settings with that
     * permission's own exit message. If a dialog is already showing, nothing is added.
     */
    private void handleDeniedPermission(EnumPermission permissionEnum, boolean grantResult) {
        if (grantResult) {
            return;
        }

        if (!shouldShowRequestPermissionRationale(permissionEnum.getPermission())) {
            //permission is denied, possibly, because of "never ask again" option
            if (!isDialogShowing()) {
                showPermissionDialog(getResources().getString(permissionEnum.getPermissionExitStringId()), false);
            }
        }
    }

    /**
     * Returns true at the first permission the application context does not hold; an empty array
     * returns false.
     */
    private boolean hasMissingPermission(String[] permissions) {
        for (String permission : permissions) {
            if (!PermissionUtil.hasPermission(Vmail.getAppContext(), permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * False when no dialog has been built yet; a built but dismissed dialog also counts as not
     * showing.
     */
    private boolean isDialogShowing() {
        boolean showing = (dialog != null) && dialog.isShowing();
        Log.i(LOG_TAG, "Setting dialog status showing=" + showing);
        return showing;
    }

    /**
     * Hands over to PermissionCheckActivity with 1001 in the "permission_request_code" extra. It
     * is used when the user can no longer be asked through the system prompt.
     */
    private void launchPermissionCheck() {
        Intent permissionCheckIntent = new Intent(this, PermissionCheckActivity.class);
        permissionCheckIntent.putExtra("permission_request_code", 1001);
        startActivity(permissionCheckIntent);
    }


    /**
     * Decides the mandatory verdict from permissionResults, and an empty table counts as failure.
     * A denied entry with no rationale left diverts to PermissionCheckActivity and returns without
     * reporting. Any other denial makes the verdict a failure. Example: READ_SMS denied with a
     * rationale still available and every other entry granted gives result=true, so
     * notifyMandatoryResult(false) is sent.
     */
    private final void evaluateMandatoryPermissions() {


        if (permissionResults.size() == 0) {
            Log.e(LOG_TAG, "Invalid permission responses. Finish and be calm");
            notifyMandatoryResult(false);
            return;
        }
        // Runs on every path past the empty check, before any entry is inspected, whatever the
        // verdict turns out to be.
        VolteUtility.enableUnifiedVVMComponent(getPackageManager());
        boolean result = false;
        boolean isTimeToLaunchPermissionCheck = false;
        for (Map.Entry<EnumPermission, Integer> entry : permissionResults.entrySet()) {
            EnumPermission e = entry.getKey();
            // Entries hold checkSelfPermission codes, so only PERMISSION_DENIED entries are
            // examined and granted ones pass through.
            if (PackageManager.PERMISSION_DENIED == entry.getValue()) {//denied
                if (!shouldShowRequestPermissionRationale(e.getPermission())) {
                    //permission is denied, possibly, because of "never ask again" option
                    isTimeToLaunchPermissionCheck = true;
                }
                //case 1: One of the mandatory permissions is set to never ask again, show the permission screen.
                if (isTimeToLaunchPermissionCheck) {
                    launchPermissionCheck();
                    return;
                }
                //case 2: a mandatory permission is denied without never ask again.
                result = true;
            }
        }

        Log.i(LOG_TAG, "Mandatory permission status=" + result);
        // result records that a denial was seen, so the grant that is reported is its negation.
        if (result) {
            notifyMandatoryResult(false);
        } else {
            notifyMandatoryResult(true);
        }
    }

    /**
     * Sends each recorded outcome to its category hook. If nothing was recorded, the activity
     * finishes instead.
     */
    private final void dispatchPermissionResults() {

        if (permissionResults.size() == 0) {
            Log.e(LOG_TAG, "Invalid permission responses. Finish and be calm");
            finish();
            return;
        }

        for (Map.Entry<EnumPermission, Integer> entry : permissionResults.entrySet()) {
            // Grant codes become booleans here, so a hook sees true only for PERMISSION_GRANTED.
            dispatchPermissionResult(entry.getKey(), (PackageManager.PERMISSION_GRANTED == entry.getValue()));
        }
    }

    /**
     * Routes one outcome to the hook for its category. Members without a case fall to the default
     * branch, which only logs.
     */
    private final void dispatchPermissionResult(EnumPermission e, boolean result) {


        switch (e) {
            case PERMISSION_READ_PHONE_STATE:
            case PERMISSION_READ_CALL_LOG:
            case PERMISSION_WRITE_CALL_LOG:
                this.onPhonePermissionResult(e, result);
                break;

            case PERMISSION_WRITE_CONTACT:
            case PERMISSION_READ_CONTACT:
                this.onContactPermissionResult(e, result);
                break;

            case PERMISSION_SEND_SMS:
            case PERMISSION_RECEIVE_SMS:
            case PERMISSION_READ_SMS:
                this.onSmsPermissionResult(e, result);
                break;

            case PERMISSION_RECORD_AUDIO:
                this.onRecordPermissionResult(e, result);
                break;

            case PERMISSION_WRITE_EXTERNAL_STORAGE:
                this.onStoragePermissionResult(e, result);
                break;

            case PERMISSION_BLUETOOTH_CONNECT:
                this.onBluetoothConnectPermissionResult(e,result);
                break;

            case PERMISSION_ADD_VOICEMAIL:
                this.onAddVoicemailPermissionResult(e,result);
                break;

            default:
                Log.e(LOG_TAG, "Something is missing in switch...check PermissionEnum");
                break;
        }

    }

    /**
     * The contact and SMS hooks do nothing here unless a subclass overrides them.
     */
    protected void onContactPermissionResult(EnumPermission e, boolean result) {


    }

    protected void onSmsPermissionResult(EnumPermission e, boolean result) {

    }

    /**
     * Loads sales code info once READ_PHONE_STATE is granted; the call-log permissions that share
     * this hook are ignored here.
     */
    protected void onPhonePermissionResult(EnumPermission e, boolean result) {
        if (e == EnumPermission.PERMISSION_READ_PHONE_STATE && result) {
            //Get SalesCode info
            SalesCodeInfoList.init();
        }
    }

    /**
     * The record, storage, Bluetooth and voicemail hooks all default to handleDeniedPermission,
     * which may open the settings dialog.
     */
    protected void onRecordPermissionResult(EnumPermission e, boolean result) {
        handleDeniedPermission(e, result);
    }

    protected void onStoragePermissionResult(EnumPermission e, boolean result) {
        handleDeniedPermission(e, result);
    }

    protected void onBluetoothConnectPermissionResult(EnumPermission e, boolean result) {
        handleDeniedPermission(e, result);
    }

    protected void onAddVoicemailPermissionResult(EnumPermission e, boolean result) {
        handleDeniedPermission(e, result);
    }

    /**
     * Passes the verdict on with the current fresh-creation flag and then clears the flag, so only
     * the first verdict after onCreate is marked fresh.
     */
    private void notifyMandatoryResult(boolean result) {
        Log.i(LOG_TAG, "onMandatoryPermissionResult granted=" + result + " mFreshCreate=" + mFreshCreate);
        onMandatoryPermissionResult(result, mFreshCreate);
        mFreshCreate = false;
    }

    /**
     * A failed verdict exits the app and success does nothing. A subclass that overrides this
     * method takes over that exit.
     */
    protected void onMandatoryPermissionResult(boolean result, boolean freshCreation) {
        if (!result) {
            finishApplication();
        }
    }

    /**
     * Starts the mandatory flow. Granted default permissions are recorded, and if none are missing
     * the verdict is evaluated at once. If VolteUtility reports that any missing permission was
     * revoked by the user, PermissionCheckActivity opens instead of the prompt. Otherwise the
     * request is marked as outstanding and all missing permissions are asked for under
     * REQUEST_CODE_MANDATORY_PERMISSION.
     */
    protected final void checkAndRequestMandatoryPermissions() {
        Log.i(LOG_TAG, "checkAndRequestMandatoryPermissions mSystemDialogOn=" + systemDialogOn);
        if (systemDialogOn) return;
        List<String> permissionREqList = new ArrayList<>();
        // Cleared on each run so outcomes from an earlier request do not leak into this
        // evaluation.
        permissionResults.clear();
        for (EnumPermission e : PermissionUtil.getDefaultPermissions()) {
            if (PermissionUtil.hasPermission(Vmail.getAppContext(), e)) {
                permissionResults.put(e, PackageManager.PERMISSION_GRANTED);
            } else {
                permissionREqList.add(e.getPermission());
            }
        }
        if (permissionREqList.isEmpty()) {
            //when default case, evaluate the result and exit
            evaluateMandatoryPermissions();
            return;
        }

        for (String reqPermission : permissionREqList) {
            if (VolteUtility.isPermissionRevokedByUser(this, reqPermission, getPackageName())) {
                launchPermissionCheck();
                return;
            }
        }

        // Set before the request, so any call to onStart or to this method before the answer
        // arrives returns early.
        systemDialogOn = true;
        Log.e(LOG_TAG, "permissionREqList : reqPermission : " + permissionREqList.get(0));
        requestPermissions(permissionREqList.toArray(new String[permissionREqList.size()]),
                PermissionUtil.REQUEST_CODE_MANDATORY_PERMISSION);

    }

    /**
     * Works like the mandatory flow for a caller-chosen set. Granted permissions are recorded, the
     * rest are requested under REQUEST_CODE_MULTIPLE_PERMISSION, and the outcomes are dispatched
     * to the category hooks instead of being evaluated. An empty input array leaves the table
     * empty, so dispatchPermissionResults finishes the activity.
     */
    protected final void checkAndRequestMultiplePermissions(EnumPermission[] permissions) {
        permissionResults.clear();
        List<String> permissionsToRequest = new ArrayList<>();
        for (EnumPermission e : permissions) {
            if (PermissionUtil.hasPermission(Vmail.getAppContext(), e)) {
                permissionResults.put(e, PackageManager.PERMISSION_GRANTED);
            } else {
                permissionsToRequest.add(e.getPermission());
            }
        }

        if (permissionsToRequest.isEmpty()) {
            dispatchPermissionResults();
            return;
        }

        requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]),
                PermissionUtil.REQUEST_CODE_MULTIPLE_PERMISSION);

    }

    /**
     * Requests a whole group, looked up in VolteUtility.mPermissionGroup by the permission's group
     * name and sent with the permission's own request code. If the given permission is already
     * held, its hook fires at once with true, and the group is requested only when a sibling is
     * missing. The answer to that request dispatches again through onRequestPermissionsResult.
     */
    protected final void checkAndRequestPermissions(EnumPermission eNumPermission) {

        ArrayList permissions = VolteUtility.mPermissionGroup.get(eNumPermission.getPermissionGroup());
        // An unknown or empty group is logged and nothing is requested.
        if (permissions == null || permissions.size() == 0) {
            Log.e(LOG_TAG, ">>>>>>>>>>>>>> Logical Error in handling Permission <<<<<<<<<<<<<<<<");
            return;
        }

        //back to String[] since the requestPermissions takes only String[]
        String[] permissionArray = (String[]) permissions.toArray(new String[permissions.size()]);
        if (permissionArray == null) {
            Log.e(LOG_TAG, ">>>>>>>>>>>>>> Permission Groups are empty <<<<<<<<<<<<<<<<");
            return;
        }

        if (PermissionUtil.hasPermission(Vmail.getAppContext(), eNumPermission)) {
            if (hasMissingPermission(permissionArray)) {
                requestPermissions(permissionArray, eNumPermission.getRequestCode());
            }
            //dispatch the result so that a dedicated method can be called
            dispatchPermissionResult(eNumPermission, true);
        } else {

            requestPermissions(permissionArray, eNumPermission.getRequestCode());

        }
    }

    /**
     * Exits through VolteUtility; the default onMandatoryPermissionResult calls it on failure.
     */
    protected final void finishApplication() {
        VolteUtility.exitApp(this, false);
    }

    /**
     * Runs the mandatory check each time the activity starts, so coming back from settings or
     * PermissionCheckActivity evaluates permissions again. It is skipped while a system request is
     * outstanding or the settings dialog is open.
     */
    @Override
    protected void onStart() {
        super.onStart();

        Log.i(LOG_TAG, "onStart mSystemDialogOn=" + systemDialogOn);
        if (systemDialogOn) {
            return;
        }

        // Ensure permissible alert dialog does not exist
        if (isDialogShowing()) {
            return;
        }

        checkAndRequestMandatoryPermissions();
    }

    /**
     * Registers the MDN callback for the activity's lifetime and marks the next mandatory verdict
     * as fresh.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Controller.getInstance(this).addResultCallback(resultCallback);
        mFreshCreate = true;
    }

    /**
     * Unregisters the same callback instance that onCreate added.
     */
    @Override
    protected void onDestroy() {
        Controller.getInstance(this).removeResultCallback(resultCallback);
        super.onDestroy();
    }

    /**
     * Controller callback for MDN changes. While the activity is resumed it posts an exit dialog
     * with the mdn_change_warning text for the affected slots; runOnUiThread runs that code on the
     * UI thread. The method returns isResumed(), the same condition that decided whether the
     * dialog was posted.
     */
    class MdnChangeCallback extends Controller.Result {
        @Override
        public boolean onMdnChange(final int[] slots) {
            Log.i(LOG_TAG, ">>>>>>>>>>>>>>> onMdnChange isResumed="  + isResumed());
            if (isResumed()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(LOG_TAG, "onMdnChange, slots = " + Arrays.toString(slots));
                        VolteUtility.showInformativeExitDialog(
                                (AppCompatActivity) context,
                                getResources().getString(com.samsung.vvm.R.string.mdn_change_warning),
                                true,
                                slots);
                    }
                });
            }
            return isResumed();
        }
    }

    /**
     * Single entry point for every system answer, branching on request code. Code 344 belongs to
     * checkPermission. Group codes read the current state of the first returned permission and
     * dispatch only that one. The multiple and mandatory codes record every returned permission's
     * current state in permissionResults and then dispatch or evaluate.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e(LOG_TAG, "onRequestPermissionsResult requestCode =" + requestCode + ", permissions =" + Arrays.toString(permissions)
                + ", granted =" + Arrays.toString(grantResults));
        if(requestCode == 344){
            // grantResults can be empty when the request is interrupted, so its length is checked
            // before index 0 is read; native voicemail is fetched only when the grant arrived.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                android.util.Log.e(LOG_TAG, "onRequestPermissionsResult 77 =" + requestCode);
                VolteUtility.fetchNativeVM(context);
            } else {
                android.util.Log.e(LOG_TAG, "onRequestPermissionsResult 88 =" + requestCode);

            }
            return;
        }
        if (permissions != null && permissions.length != 0) {

            boolean result = false;
            switch (requestCode) {

                case PermissionUtil.REQUEST_CODE_GROUP_SMS:
                    // checkSelfPermission is read instead of grantResults, which gives the state
                    // at the moment of the callback. The first permission of the group stands for
                    // the whole group.
                    result = (Vmail.getAppContext().checkSelfPermission(permissions[0]) == PackageManager.PERMISSION_GRANTED);
                    this.dispatchPermissionResult(EnumPermission.getPermissionEnumByName(permissions[0]), result);
                    break;
                case PermissionUtil.REQUEST_CODE_GROUP_PHONE:
                    result = (Vmail.getAppContext().checkSelfPermission(permissions[0]) == PackageManager.PERMISSION_GRANTED);
                    //First permission in each group is important
                    this.dispatchPermissionResult(EnumPermission.getPermissionEnumByName(permissions[0]), result);
                    break;
                case PermissionUtil.REQUEST_CODE_GROUP_MICROPHONE:
                    result = (Vmail.getAppContext().checkSelfPermission(permissions[0]) == PackageManager.PERMISSION_GRANTED);
                    this.dispatchPermissionResult(EnumPermission.getPermissionEnumByName(permissions[0]), result);
                    break;

                case PermissionUtil.REQUEST_CODE_GROUP_CONTACT:
                    result = (Vmail.getAppContext().checkSelfPermission(permissions[0]) == PackageManager.PERMISSION_GRANTED);
                    this.dispatchPermissionResult(EnumPermission.getPermissionEnumByName(permissions[0]), result);
                    break;

                case PermissionUtil.REQUEST_CODE_GROUP_CALL_LOG:
                    result = (Vmail.getAppContext().checkSelfPermission(permissions[0]) == PackageManager.PERMISSION_GRANTED);
                    this.dispatchPermissionResult(EnumPermission.getPermissionEnumByName(permissions[0]), result);
                    break;

                case PermissionUtil.REQUEST_CODE_GROUP_STORAGE:
                    result = (Vmail.getAppContext().checkSelfPermission(permissions[0]) == PackageManager.PERMISSION_GRANTED);
                    this.dispatchPermissionResult(EnumPermission.getPermissionEnumByName(permissions[0]), result);
                    break;

                case PermissionUtil.REQUEST_CODE_BLUETOOTH_CONNECT:
                    result = (Vmail.getAppContext().checkSelfPermission(permissions[0]) == PackageManager.PERMISSION_GRANTED);
                    this.dispatchPermissionResult(EnumPermission.getPermissionEnumByName(permissions[0]), result);
                    break;
                case PermissionUtil.REQUEST_CODE_ADD_VOICEMAIL:
                    result = (Vmail.getAppContext().checkSelfPermission(permissions[0]) == PackageManager.PERMISSION_GRANTED);
                    this.dispatchPermissionResult(EnumPermission.getPermissionEnumByName(permissions[0]), result);
                    break;

                // Stores each answer's current grant code; a name that no EnumPermission member
                // carries becomes a null key.
                case PermissionUtil.REQUEST_CODE_MULTIPLE_PERMISSION: {
                    for (int loop = 0; loop < permissions.length; loop++) {
                        this.permissionResults.put(
                                EnumPermission.getPermissionEnumByName(permissions[loop]),
                                Vmail.getAppContext().checkSelfPermission(permissions[loop]));
                    }
                    dispatchPermissionResults();
                    break;
                }

                case PermissionUtil.REQUEST_CODE_MANDATORY_PERMISSION: {

                    // Cleared first so that a later mandatory check is not blocked, whatever the
                    // evaluation below decides.
                    systemDialogOn = false;
                    for (int loop = 0; loop < permissions.length; loop++) {
                        this.permissionResults.put(
                                EnumPermission.getPermissionEnumByName(permissions[loop]),
                                Vmail.getAppContext().checkSelfPermission(permissions[loop]));
                    }
                    // These loads depend only on what is held now, not on the overall verdict:
                    // contact cache reload, native voicemail fetch, then sales code info.
                    if (PermissionUtil.hasPermission(Vmail.getAppContext(), EnumPermission.PERMISSION_READ_CONTACT)) {
                        ContactCache.getInstance().reload();
                    }
                      Log.e(LOG_TAG, "onreqPermission : has permission :: "+PermissionUtil.hasPermission(Vmail.getAppContext(), EnumPermission.PERMISSION_ADD_VOICEMAIL) );
                    if (PermissionUtil.hasPermission(Vmail.getAppContext(), EnumPermission.PERMISSION_ADD_VOICEMAIL)) {
                        VolteUtility.fetchNativeVM(Vmail.getAppContext());

                    }

                    if (PermissionUtil.hasPermission(Vmail.getAppContext(), EnumPermission.PERMISSION_READ_PHONE_STATE)) {
                        //Get SalesCode info
                        SalesCodeInfoList.init();
                    }
                    evaluateMandatoryPermissions();
                    break;
                }

                // Any other request code is handled like a group answer for the first permission.
                default:
                    result = (Vmail.getAppContext().checkSelfPermission(permissions[0]) == PackageManager.PERMISSION_GRANTED);
                    dispatchPermissionResult(EnumPermission.getPermissionEnumByName(permissions[0]), result);
                    break;
            }
        } else {
            new Exception("Permissions array is null").printStackTrace();
            // Even an empty answer clears the outstanding mandatory flag, so the next onStart can
            // try again.
            if (requestCode == PermissionUtil.REQUEST_CODE_MANDATORY_PERMISSION) {
                systemDialogOn = false;
            }
        }
    }

    /**
     * Asks for ADD_VOICEMAIL directly under request code 344, outside the EnumPermission flow.
     * When the permission is already held, native voicemail is fetched at once; otherwise the
     * fetch waits for a granted answer in onRequestPermissionsResult.
     */
    public void checkPermission() {
        android.util.Log.e(LOG_TAG, "checkPermission ... ");
        if ((ContextCompat.checkSelfPermission(context,
                "com.android.voicemail.permission.ADD_VOICEMAIL") != PackageManager.PERMISSION_GRANTED)
               ) {
            android.util.Log.e(LOG_TAG, "checkPermission ... 1");
                ActivityCompat.requestPermissions(this,
                        new String[]{"com.android.voicemail.permission.ADD_VOICEMAIL"},
                        344);
        } else {
            android.util.Log.e(LOG_TAG, "checkPermission ... 5");

            VolteUtility.fetchNativeVM(context);
        }
        android.util.Log.e(LOG_TAG, "checkPermission ... 7");
    }
}
