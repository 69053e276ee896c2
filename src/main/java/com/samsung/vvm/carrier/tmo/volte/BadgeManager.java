/*
 * Two overloads update the badge count. One reads the unread voicemail count through
 * TmoUtility.getUnreadCount and passes it on. The other logs the given count, and logs any
 * IllegalArgumentException or SQLite exception from that block instead of throwing it.
 */
package com.samsung.vvm.carrier.tmo.volte;

import android.content.Context;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;

import com.samsung.android.util.SemLog;
import com.samsung.vvm.carrier.tmo.volte.service.TmoUtility;

public class BadgeManager {
    private static final String TAG = "UnifiedVVM_" + BadgeManager.class.getSimpleName();

    public static void updateBadgeProvider(Context context) {
        int count = TmoUtility.getUnreadCount(context);
        updateBadgeProvider(context, count);
    }

    public static void updateBadgeProvider(Context context, int cnt) {
        try {
            SemLog.i(TAG, "[updateBadgeProvider] - cnt : " + cnt);
        } catch (IllegalArgumentException e) {
            SemLog.e(TAG, "BadgeProvider wasn't installed");
        } catch (SQLiteDiskIOException e) {
            SemLog.e(TAG, "updateAllHistoryAsRead() caught SQLiteDiskIOException while setting badge count" + e);
        } catch (SQLiteException e) {
            SemLog.e(TAG, "BadgeProvider failed to update Badge count" + e);
        }
    }
}
