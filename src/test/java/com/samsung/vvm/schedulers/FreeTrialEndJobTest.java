/*
 * Puts a line on the trial by sending the carrier's STATUS SMS with dev_t rewritten from 5 to 7,
 * then waits until the account exists and stores that value. It then opens the confirmation screen
 * with offer 4, which must leave a pending job for FtEndSchedulerService and set
 * freetrial_over_displayed. Finally the test runs that job by hand, with JobParameters built by
 * reflection, and checks that the flag is cleared. It assumes the scheduled job has id 0.
 */
package com.samsung.vvm.schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.Intent;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;

import com.samsung.vvm.carrier.vzw.volte.freetrial.SubscriptionConfirmation;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.testing.Poll;
import com.samsung.vvm.testing.Screens;
import com.samsung.vvm.testing.VzwCarrier;
import com.samsung.vvm.testing.VzwSim;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.ReflectionHelpers;

/**
 * Ending a free trial (the confirmation screen's offer 4) schedules FtEndSchedulerService; when the
 * line is still on the trial as the job runs, the end-of-trial notice is due again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VzwSim.App.class)
public class FreeTrialEndJobTest {
    @Rule
    public final VzwCarrier mCarrier = new VzwCarrier();

    @Test
    public void endingTheTrialSchedulesTheJobThatMakesTheNoticeDueAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // If the default STATUS text did not contain "dev_t=5", replace would change nothing and
        // the poll below would time out.
        VzwCarrier.sms(mCarrier.statusSms().replace("dev_t=5", "dev_t=7"));
        // The account has to exist first, because its mId is the scope under which dev_t is read
        // back.
        Poll.until("the trial account", () -> Account.restoreAccount(app, VzwSim.SUB_ID) != null
                && Preference.getInt("dev_t", Account.restoreAccount(app, VzwSim.SUB_ID).mId) == 7);
        long accountId = Account.restoreAccount(app, VzwSim.SUB_ID).mId;

        // The screen gets the offer number, the account, and the slot and subscription of the
        // simulated SIM as extras.
        Screens.open(new Intent(app, SubscriptionConfirmation.class).putExtra("offer", 4).putExtra("accountId", accountId)
                .putExtra("SLOT_INDEX", VzwSim.SLOT).putExtra("SUBSCRIPTION_ID", VzwSim.SUB_ID));
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        // The job may be scheduled after the screen opens, so the test polls for pending job 0.
        Poll.until("the job", () -> jobs.getPendingJob(0) != null);
        JobInfo job = jobs.getPendingJob(0);
        assertEquals(FtEndSchedulerService.class.getName(), job.getService().getClassName());
        assertTrue(Preference.getBoolean("freetrial_over_displayed", accountId));

        FtEndSchedulerService service = Robolectric.buildService(FtEndSchedulerService.class).create().get();
        // false from onStartJob means no work is left running for the job; the job must still have
        // reset the displayed flag, so the notice is due again.
        assertFalse(service.onStartJob(parameters(job)));
        assertFalse(Preference.getBoolean("freetrial_over_displayed", accountId));
    }

    /** The parameters the platform's job scheduler hands the service for the job. */
    private static JobParameters parameters(JobInfo job) {
        // JobParameters has no public constructor, so the hidden one is called by reflection, and
        // its argument list has to match the platform level Robolectric runs. Only the job id,
        // extras and transient extras carry values; every other argument is null, 0 or false.
        return ReflectionHelpers.callConstructor(JobParameters.class, ClassParameter.from(IBinder.class, null),
                ClassParameter.from(String.class, null), ClassParameter.from(int.class, job.getId()),
                ClassParameter.from(PersistableBundle.class, job.getExtras()), ClassParameter.from(Bundle.class, job.getTransientExtras()),
                ClassParameter.from(ClipData.class, null), ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(Uri[].class, null), ClassParameter.from(String[].class, null), ClassParameter.from(Network.class, null));
    }
}
