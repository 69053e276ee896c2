package com.samsung.vvm.archive;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.samsung.vvm.Vmail;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.common.utility.VmailAsyncTask;
import com.samsung.vvm.utils.Log;

public class ArchiveCleanupTask extends BroadcastReceiver {
    public static final String TAG = "UnifiedVVM_ArchiveCleanupTask";

    /**
     * Performs cleanup task asynchronously in a worker thread
     * @param context Application Context
     * @param am Alarm manager
     */
    private void runCleanupAsync(final Context context, final AlarmManager am) {
        VmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "startCleaning() ...");
                cleanUpArchives();
                Context context = Vmail.getAppContext();
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                scheduleDailyCleanup(context, am);
            }
        });
    }

    /**
     * Creates an explicit intent for the broad cast receiver
     * @param context Application Context
     * @return PendingIntent instance
     */
    private PendingIntent createCleanupIntent(Context context) {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction("com.samsung.vvm.intent.action.CLEAN_ARCHIVE");
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Returns 1:00 AM of the next day, when the alarm is to be set.
     * @return the next day's alarm time in millis
     */
    private long nextMidnightMillis() {
        Time time = new Time(Time.getCurrentTimezone());
        time.setToNow();
        time.set(0, 0, 1, time.monthDay, time.month, time.year); // today at 01:00:00

        return time.toMillis(true) + DateUtils.DAY_IN_MILLIS;
    }

    /**
     * Schedule the next daily clean up task.
     *
     *
     * @param context Application context
     * @param am Alarm manager
     */
    public void scheduleDailyCleanup(Context context, AlarmManager am) {
        long rescheduleTime = nextMidnightMillis();
        am.setRepeating(AlarmManager.RTC_WAKEUP, rescheduleTime, DateUtils.DAY_IN_MILLIS,
                createCleanupIntent(context));
        Log.i(TAG, "Reschedule time: " + rescheduleTime);
    }

    /**
     * Actual work that is done during the alarm broadcast.
     * It cleans up the archived messages of each account's archive mailbox.
     *
     */
    private void cleanUpArchives() {
        Log.i(TAG, "start Cleaning archive");
        Context context = Vmail.getAppContext();
        Account[] accounts = Account.restoreAccounts(context);
        if (null == accounts) {
            return;
        }

        for (Account account : accounts) {
            long accountId = account.mId;
            // -1 means no account
            if (accountId == -1L) {
                return;
            }

            // 11 is the archive mailbox type
            VmailContent archive = Mailbox.restoreMailboxOfType(context, accountId, 11);
            if (null == archive) {
                continue;
            }

            Archive.cleanUpArchivedMsg(context, archive.mId, accountId);
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (null == intent) {
            return;
        }

        final String action = intent.getAction();
        final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // We check for what we want, and ignore anything else.
        if ("com.samsung.vvm.intent.action.CLEAN_ARCHIVE".equals(action)) { // will be false if action is null
            runCleanupAsync(context, am);
        }
    }
}
