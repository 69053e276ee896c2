/*
 * Reads per-SIM icon and name settings from system settings and turns an icon index into a
 * drawable name, loaded from the Settings app's own resources. It reports whether a slot's SIM is
 * ready by finding that slot's subscription and asking a telephony manager bound to it. When a SIM
 * is not ready, it can show a dialog whose positive button opens the Settings SIM manager for a
 * result. Slot 0 is handled as the first SIM, and every other index is handled as the second.
 */
package com.samsung.vvm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.samsung.android.feature.SemCscFeature;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

public class SimManager {
    public static final int REQUEST_CODE_SETTINGS_SIM_CARD = 100;
    public static final String ACTION_SETTINGS_SIM_CARD_MANAGER =
            "settings.SIM_CARD_NETWORK";

    /**
     * Resolves the named drawable through the Settings package's resources, not this app's, so the
     * icons match the system SIM icons.
     */
    private static Drawable loadDrawableFromSettings(Context context, String drawableName) {
        String settingsPKG = "com.android.settings";
        try {
            PackageManager packageManager = context.getPackageManager();
            Resources resources = packageManager.getResourcesForApplication(settingsPKG);
            // getIdentifier returns 0 for an unknown name, and getDrawable then throws. That
            // exception lands in the catch below, so the method returns null.
            @SuppressWarnings("deprecation")
            Drawable drawable = resources.getDrawable(
                    resources.getIdentifier(
                            drawableName, "drawable", settingsPKG),
                    null);
            return drawable;
        } catch (Exception e) {
            Log.i("UnifiedVVM_SimManager",
                    "getDrawableFromSettings, exception, pakage = " +
                            settingsPKG + ", resource = " + drawableName);
            e.printStackTrace();
        }
        // Reached only after a failure, so callers get null and no drawable.
        return null;
    }

    /**
     * Maps a stored icon index to an eSIM drawable name. Indices 1 to 11 pick a named icon, and
     * anything else, including 0, picks the default "sec_esim_card_01".
     */
    public static String getESimIconName(int iconNum) {
        switch (iconNum) {
            case 1:
                return "sec_esim_card_02";
            case 2:
                return "sec_esim_card_travel";
            case 3:
                return "sec_esim_card_business_trip";
            case 4:
                return "sec_esim_card_call";
            case 5:
                return "sec_esim_card_sms";
            case 6:
                return "sec_esim_card_mms";
            case 7:
                return "sec_esim_card_internet";
            case 8:
                return "sec_esim_card_home";
            case 9:
                return "sec_esim_card_office";
            case 10:
                return "sec_esim_card_heart";
            case 11:
                return "sec_esim_card_03";
            default:
                return "sec_esim_card_01";
        }
    }

    /**
     * Physical-SIM counterpart of getESimIconName with the same index mapping. For example, 4
     * gives "sec_sim_card_call", and -1 or 12 give "sec_sim_card_01".
     */
    public static String getSimDrawableName(int iconNum) {
        switch (iconNum) {
            case 1:
                return "sec_sim_card_02";
            case 2:
                return "sec_sim_card_travel";
            case 3:
                return "sec_sim_card_business_trip";
            case 4:
                return "sec_sim_card_call";
            case 5:
                return "sec_sim_card_sms";
            case 6:
                return "sec_sim_card_mms";
            case 7:
                return "sec_sim_card_internet";
            case 8:
                return "sec_sim_card_home";
            case 9:
                return "sec_sim_card_office";
            case 10:
                return "sec_sim_card_heart";
            case 11:
                return "sec_sim_card_03";
            default:
                return "sec_sim_card_01";
        }
    }

    /**
     * The icon index for each slot comes from system settings and is turned into a drawable name.
     * That drawable is loaded from Settings, so the result is null when loading fails.
     */
    public static Drawable getIcon(Context context, int slotIndex) throws Settings.SettingNotFoundException {
        int simcardIconNumber = 0;
        int simCardIconNumber[] = new int[2];
        try {
            // A default of 0 means a missing slot-0 setting silently gives the default icon.
            simCardIconNumber[0] = Settings.System.getInt(
                    context.getContentResolver(), "select_icon_1", 0);
            // No default here, so a missing "select_icon_2" throws into the catch. Slot 1 then
            // keeps its initial 0 and falls back to the default icon, while slot 0's value is
            // already stored.
            simCardIconNumber[1] = Settings.System.getInt(
                    context.getContentResolver(), "select_icon_2");
        } catch (Settings.SettingNotFoundException e) {
            Log.i("UnifiedVVM_SimManager", "getSimIcon, exception = " + e);
            e.printStackTrace();
        }
        if (slotIndex == 0) {
            simcardIconNumber = simCardIconNumber[0];
        } else {
            simcardIconNumber = simCardIconNumber[1];
        }

        // The eSIM icon set is used only when the device CSC feature reports eSIM support and the
        // slot is not 0. Otherwise the physical-SIM set is used.
        String icon_name = SemCscFeature.getInstance().getBoolean("CscFeature_RIL_SupportEsim")
                && slotIndex != 0
                ? getESimIconName(simcardIconNumber) : getSimDrawableName(simcardIconNumber);
        return loadDrawableFromSettings(context, icon_name);
    }

    /**
     * The name is the user-set SIM name from system settings. A missing (null) or empty setting is
     * normalised to "", so callers never get null.
     */
    public static String getSimName(Context context, int slotIndex) {
        String simName = "";
        if (slotIndex == 0) {
            simName = Settings.System.getString(
                    context.getContentResolver(),
                    SimConstants.SEM_SELECT_NAME_1);
        } else {
            simName =  Settings.System.getString(
                    context.getContentResolver(), "select_name_2");
        }
        Log.i("UnifiedVVM_SimManager", "getSimName: " + simName);
        if (simName == null || simName.equals("")) {
            Log.i("UnifiedVVM_SimManager",
                    "getSimName: slot : " + slotIndex + " is empty");
            simName = "";
        }
        return simName;
    }

    /**
     * Returns true, meaning unusable, whenever anything needed is missing: no context, no
     * subscription in the slot, or no telephony service. Only a SIM state of SIM_STATE_READY gives
     * false.
     */
    public static boolean isSimTurnedOff(Context context, int slotIndex) {
        if (context == null) {
            return true;
        }
        Log.i("UnifiedVVM_SimManager", "canUseSim, slotIndex = " + slotIndex);
        boolean turnedOff = true;

        // A null subscription means no active SIM in that slot, so it counts as turned off without
        // asking telephony.
        SubscriptionInfo subscriptionInfo =
                SubscriptionManagerUtil.getSubscriptionInfoForSlotIndex(slotIndex);
        if (subscriptionInfo == null) {
            return true;
        }
        int subId = subscriptionInfo.getSubscriptionId();

        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager == null) {
            return true;
        }

        //get telephony service specific to subscriptionID
        telephonyManager = telephonyManager.createForSubscriptionId(subId);
        // The state is queried by slot index on the manager bound to that slot's subscription.
        int simState = telephonyManager.getSimState(slotIndex);
        if (simState == TelephonyManager.SIM_STATE_READY) {
            turnedOff = false;
        }
        return turnedOff;
    }

    /**
     * The title uses a 1-based slot number, so slotIndex 0 shows as SIM 1. The cancel button only
     * dismisses the dialog, and the activate button tries to open the SIM manager.
     */
    public static void showSimTurnedOffDialog(final Context context, final int slotIndex) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        String turnedOffMessage = context.getResources().
                getString(R.string.setup_sim_turned_off_message);
        String turnedOffTitle = context.getString(R.string.setup_sim, slotIndex + 1);
        alertDialogBuilder.setMessage(turnedOffMessage)
                .setTitle(turnedOffTitle)
                .setNegativeButton(R.string.cancel_action,
                        (dialog, which) -> dismissDialog(dialog, which))
                .setPositiveButton(R.string.setup_activate,
                        (dialog, which) -> onActivateSimClicked(context, slotIndex, dialog, which))
                .create().show();
    }

    private static void dismissDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    private static void onActivateSimClicked(Context context, int slotIndex,
            DialogInterface dialog, int id) {
        // startActivityForResult needs an Activity, so a non-Activity context only dismisses the
        // dialog without launching anything.
        if (context instanceof Activity) {
            launchSimManagerInSettings((Activity) context, slotIndex);
        }
        dialog.dismiss();
    }

    /**
     * Opens the SIM manager through an implicit action with no slot extra, so slotIndex is only
     * logged. The result arrives in the activity's onActivityResult under
     * REQUEST_CODE_SETTINGS_SIM_CARD.
     */
    public static void launchSimManagerInSettings(Activity activity, int slotIndex) {
        Log.i("UnifiedVVM_SimManager",
                "launchSimManagerInSettings, slotIndex : " + slotIndex);
        Intent intent = new Intent();
        intent.setAction(ACTION_SETTINGS_SIM_CARD_MANAGER);
        try {
            // If no activity handles the action, the failure is only logged and nothing opens.
            activity.startActivityForResult(intent, REQUEST_CODE_SETTINGS_SIM_CARD);
        } catch (ActivityNotFoundException e) {
            Log.i("UnifiedVVM_SimManager",
                    "launchSimManagerInSettings, No activity found : " + e.toString());
        }
    }
}
