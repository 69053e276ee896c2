/*
 * Runs VmailService through a start, a stop alarm while pending_sync is set for an account, and a
 * second stop alarm after it is cleared. onStartCommand returns START_STICKY while a sync is
 * pending and START_NOT_STICKY once none is, and only the second alarm stops the service. The
 * helpers drain the queue of started services and fire the armed stop alarm.
 */
package com.samsung.vvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.samsung.vvm.common.Preference;
import com.samsung.vvm.service.VmailService;
import com.samsung.vvm.testing.DownloadedVoicemail;
import com.samsung.vvm.testing.TmbCscFeature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The keep-alive service (VmailService) of a build whose carrier features let the app's services
 * run in power saving: started with an alarm to stop it, which DebugServiceAlarmReceiver obeys
 * in the background once no sync is pending.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TmbCscFeature.class, instrumentedPackages = "com.samsung.android.feature")
public class DebugServiceTest {

    @Test
    public void theServiceStaysWhileASyncIsPendingAndStopsAtItsAlarmOnceNoneIs() {
        Application app = RuntimeEnvironment.getApplication();
        // the app's start has started it already; as if it had been stopped since
        ReflectionHelpers.setStaticField(Vmail.class, "debugServiceStarted", false);
        // lastStarted drains every queued start, so starts from app launch do not affect the
        // check.
        Vmail.startDebugService();
        assertEquals(VmailService.class.getName(), lastStarted(app));
        // The downloaded voicemail supplies an account on which the pending_sync flag is set.
        long accountId = new DownloadedVoicemail(0, 1, "5559876543").account.mId;
        Preference.putBoolean("pending_sync", true, accountId);
        assertEquals(Service.START_STICKY, Robolectric.buildService(VmailService.class).create().get().onStartCommand(null, 0, 1));

        // The alarm fires but no stop is recorded while the sync is pending.
        fireStopAlarm(app);
        assertNull(shadowOf(app).getNextStoppedService());

        // Clearing the flag makes onStartCommand non-sticky.
        Preference.putBoolean("pending_sync", false, accountId);
        assertEquals(Service.START_NOT_STICKY, Robolectric.buildService(VmailService.class).create().get().onStartCommand(null, 0, 2));
        Vmail.startDebugService();
        // With no sync pending, the fired alarm now stops VmailService.
        fireStopAlarm(app);
        assertEquals(VmailService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * Empties the started-service queue and returns the class name of the last started service, or
     * null when none was started.
     */
    private static String lastStarted(Application app) {
        String last = null;
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            last = started.getComponent().getClassName();
        }
        return last;
    }

    /**
     * Fires the first scheduled alarm whose PendingIntent carries the stop action, then idles the
     * main looper so the broadcast is handled before the caller asserts. The test fails when no
     * such alarm is armed.
     */
    private static void fireStopAlarm(Application app) {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Alarms without a PendingIntent are skipped, since their saved intent cannot be read.
            if (alarm.operation != null && "com.samsung.vvm.stopdeugservice".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarms.fireAlarm(alarm);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no stop alarm armed");
    }
}
