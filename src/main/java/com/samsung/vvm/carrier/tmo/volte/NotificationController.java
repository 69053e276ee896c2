/*
 * Shows or cancels one summary notification for unread voicemails under a fixed id.
 * updateNotification reads the unread count. Zero cancels the notification; otherwise it picks a
 * singular or plural body, makes sure the channel exists, builds the notification, refreshes the
 * badge, and posts only when playAlert is true. The manager and channel are cached in static
 * fields on first use.
 */
package com.samsung.vvm.carrier.tmo.volte;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.samsung.android.util.SemLog;
import com.samsung.vvm.R;
import com.samsung.vvm.carrier.tmo.volte.service.TmoUtility;

public class NotificationController {
    /**
     * Cached from the first Context passed in; later calls reuse it.
     */
    private static NotificationManager notificationManager;
    private static NotificationChannel notificationChannel;

    public static void cancelNotification(Context context) {
        Log.i("UnifiedVVM_NotificationController", "cancelNotification()");
        getNotificationManager(context).cancel(R.id.jansky_vvm_notification_id);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void updateNotification(Context context) {
        Log.i("UnifiedVVM_NotificationController", "updateNotification(context)");
        // With playAlert false, the notification is built and the badge refreshed but nothing is
        // posted, and an existing one is left as it is.
        updateNotification(context, false);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void updateNotification(Context context, boolean playAlert) {
        Log.i("UnifiedVVM_NotificationController", "updateNotification(context, isAlert)");
        int count = TmoUtility.getUnreadCount(context);
        SemLog.secI("UnifiedVVM_NotificationController", "updateNotification count = " + count);
        // Zero cancels and returns before the badge refresh below, so the badge is not updated on
        // this path.
        if (count == 0) {
            getNotificationManager(context).cancel(R.id.jansky_vvm_notification_id);
            return;
        }
        String notificationBody = context.getString(R.string.vvm_notification_body_for_multiple_messages);
        // Example: a count of 1 gives "1 " plus the one-message body; 3 gives "3 " plus the
        // multiple-message body.
        if (count == 1) {
            notificationBody = context.getString(R.string.vvm_notification_body_for_one_message);
        }
        ensureNotificationChannel(context);

        // The channel id must equal the one created in ensureNotificationChannel; no content
        // intent is attached.
        final Notification notification = new Notification.Builder(context, "notification_channel_id_2131362148")
                .setContentTitle(context.getString(R.string.vvm_notification_title))
                .setContentText(count + " " + notificationBody)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentIntent(null)
                .setAutoCancel(true).build();
        // Runs whether or not the notification is posted, and reads the unread count a second
        // time.
        BadgeManager.updateBadgeProvider(context);
        if(playAlert){
            Log.i("UnifiedVVM_NotificationController", "Show Notification Only for New Download");
            getNotificationManager(context).notify(R.id.jansky_vvm_notification_id, notification);
        } else{
            Log.i("UnifiedVVM_NotificationController", "Notification Skipped as No Unread VVM Download");
        }

    }

    private static NotificationManager getNotificationManager(Context context) {
        Log.i("UnifiedVVM_NotificationController", "getNotificationManager()");
        // Lazy initialization without synchronization; the first caller's Context supplies the
        // service.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void ensureNotificationChannel(Context context) {
        Log.i("UnifiedVVM_NotificationController", "getNotificationChannel()");
        // Created once per process; setShowBadge(false) stops this channel from adding a launcher
        // badge.
        if (notificationChannel == null) {
            // Fills the cached manager field, which is used directly a few lines below.
            getNotificationManager(context);
            notificationChannel = new NotificationChannel("notification_channel_id_2131362148",
                    context.getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }
}
