/*
 * Runs when a scheduled job fires and clears the "freetrial_over_displayed" preference for one
 * account, but only when that account's "dev_t" preference equals 7. The account comes from the
 * job's SUBSCRIPTION_ID extra. Without extras or a matching account, id -1 is used.
 */
package com.samsung.vvm.schedulers;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.PersistableBundle;

import com.samsung.android.util.SemLog;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Account;

public class FtEndSchedulerService extends JobService {
    private static String ftEndLogTag = "UnifiedVVM_FtEndSchedularService";

    @Override
    public boolean onStartJob(JobParameters params) {
        Context context = Vmail.getAppContext();
        long mAccountId = -1;
        PersistableBundle extras = params.getExtras();
        if (extras != null) {
            Account account = Account.restoreAccount(context, extras.getInt("SUBSCRIPTION_ID"));
            if (account != null)
                mAccountId = account.mId;
        }

        SemLog.i(ftEndLogTag, "FtEnd timer expired devType=" + Preference.getInt("dev_t", mAccountId));
        if (7 == Preference.getInt("dev_t", mAccountId)) {
            Preference.putBoolean("freetrial_over_displayed", false, mAccountId);
        }
        // Returning false tells JobScheduler the work finished on this thread, so no jobFinished
        // call follows.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
