/*
 * Handles NEW_VOICEMAIL broadcasts on Google Fi. It checks in turn for an intent, a data URI and
 * an action. It then either posts an error notification when the add-voicemail permission is
 * missing, or hands the URI to the shared VvmNewSyncMessageThread to copy the voicemail.
 */
package com.samsung.vvm.carrier.googlefi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.googlefi.data.VvmNewSyncMessageThread;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.notification.DefaultNotificationsImpl;
import com.samsung.vvm.permissions.EnumPermission;
import com.samsung.vvm.permissions.PermissionUtil;
import com.samsung.vvm.utils.Log;

public class VvmNewNotificationReceiver extends BroadcastReceiver {
    private static final String TAG = "VvmNotificationReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive");
        Log.i(TAG, "intent : " + intent);
        // The intent is logged before this null check; concatenating a null just logs "null".
        if (intent == null || !VolteUtility.isGoogleFi()) {
            return;
        }
        Uri uri = intent.getData();
        Log.i(TAG, "uri: " + uri);
        if (uri == null) {
            return;
        }
        String action = intent.getAction();
        Log.i(TAG, "action: " + action);
        // Any other non-null action passes this check but matches nothing below, so it is dropped
        // silently.
        if (intent.getAction() == null) {
            return;
        }
        if ("android.intent.action.NEW_VOICEMAIL".equals(action)) {
            // The carrier check already passed above, so only the permission decides this branch.
            if (VolteUtility.isGoogleFi() && !PermissionUtil.hasPermission(context,
                    EnumPermission.PERMISSION_ADD_VOICEMAIL)) {
                Log.i(TAG, "Permission: ADD Voicemail permission - False ");
                // No copy is attempted; the user is instead notified with a MessagingException
                // carrying code 38.
                new DefaultNotificationsImpl().notifyNew(-1L, new MessagingException(38), 0);
                return;
            }
            // This call blocks onReceive for the thread's 100 ms sleep.
            VvmNewSyncMessageThread.getInstance().start(context, uri);
        }

    }
}
