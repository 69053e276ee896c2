/*
 * Reacts to voicemail provider change broadcasts on Google Fi. When the change did not come from
 * this app and the add-voicemail permission is granted, it sets the "provider_on_change"
 * preference and starts NativeVVMThread.
 */
package com.samsung.vvm.carrier.googlefi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.VoicemailContract;

import com.samsung.android.util.SemLog;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.vzw.volte.common.NativeVVMThread;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.permissions.EnumPermission;
import com.samsung.vvm.permissions.PermissionUtil;

public class VVMProviderChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SemLog.i("UnifiedVVM_VVMProviderChangeReceiver", "onReceive");
        // Broadcasts with no action, or on other carriers, are ignored.
        if (intent.getAction() != null && VolteUtility.isGoogleFi()) {
            SemLog.i("UnifiedVVM_VVMProviderChangeReceiver", "onReceive Action: " + intent.getAction());
            // A missing extra reads as false, so such broadcasts count as outside changes.
            boolean changeSelf = intent.getBooleanExtra(VoicemailContract.EXTRA_SELF_CHANGE, false);
            SemLog.i("UnifiedVVM_VVMProviderChangeReceiver", "onReceive EXTRA_SELF_CHANGE : " + changeSelf);
            if (!changeSelf && PermissionUtil.hasPermission(context, EnumPermission.PERMISSION_ADD_VOICEMAIL)) {
                // Set before the sync starts; changes this app made itself never set it.
                Preference.putBoolean("provider_on_change", true, -1L);
                NativeVVMThread.getInstance().start(context);
            }
        }
    }
}
