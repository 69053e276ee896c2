/*
 * Process-wide static map from a Long key to the last state posted for a notification, which
 * NotificationManager.repostAllNotification replays by type. The shown removals build keys with
 * NotificationUtil.getCacheKey from account and type. initNotificationCache must run first,
 * because containsKey, get and put use the map directly, while remove and the repost path check
 * for null.
 */
package com.samsung.vvm.notification;

import android.app.Notification;

import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.utils.Log;

import java.util.HashMap;

public class NotificationCache {
    private static HashMap<Long, NotificationItem>  cache;
    private final static String TAG = "UnifiedVVM_NotificationCache";

    public static boolean containsKey(Long key) {
        return cache.containsKey(key);
    }

    public static Object get(Long key) {
        return cache.get(key);
    }

    public static HashMap<Long, NotificationItem> getNotificationCache() {
        return cache;

    }

    public static void initNotificationCache() {
        cache = new HashMap<>();
    }

    public static void put(Long key, NotificationItem value) {
        cache.put(key, value);
    }

    public static void remove(Long key) {
        if (cache == null) {
            return;
        }
        Log.i(TAG, "Removing cache value : "+key);
        if (cache.containsKey(key)) {
            cache.remove(key);
        }
    }

    /**
     * Snapshot of one posted notification. The type field picks the repost branch, and the repost
     * code reuses notifyFlag as the canceling flag and unreadCount as the message id.
     */
    public static class NotificationItem {
        long accountId;
        int type;
        Notification notification;
        boolean notifyFlag;
        int unreadCount;
        MessagingException messagingError;
    }
}
