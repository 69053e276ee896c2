/*
 * Checks that a status SMS which changes the device type arms an alarm carrying the
 * CHECKELIGIBILITY action, and that firing that alarm makes the app send a checkEligibility
 * request to the gateway. The first SMS sets up the account; the second, in the default form,
 * makes the change that arms the alarm.
 */
package com.samsung.vvm.carrier.vzw.volte.sms;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.os.Looper;

import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.testing.AppIdle;
import com.samsung.vvm.testing.Poll;
import com.samsung.vvm.testing.VzwCarrier;
import com.samsung.vvm.testing.VzwSim;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/** A premium line moved down to basic: a minute later the app asks the VMG gateway again whether it is eligible. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VzwSim.App.class)
public class EligibilityAlarmTest {
    @Rule
    public final VzwCarrier mCarrier = new VzwCarrier();

    @Test
    public void aDowngradeArmsTheAlarmWhoseReceiverChecksEligibility() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The first SMS carries dev_t=6 in place of the default dev_t=5, so the later unchanged
        // SMS changes that value.
        VzwCarrier.sms(mCarrier.statusSms().replace("dev_t=5", "dev_t=6"));
        // Setup counts as done once the account exists with mailboxes of types 0 and 10; only then
        // can the second SMS be compared with the first.
        Poll.until("the account's mailboxes", () -> {
            Account a = Account.restoreAccount(app, VzwSim.SUB_ID);
            return a != null && Mailbox.restoreMailboxOfType(app, a.mId, 0) != null
                    && Mailbox.restoreMailboxOfType(app, a.mId, 10) != null;
        });
        // Lets pending app work finish, so nothing started by the first SMS is taken for the
        // second SMS's work.
        AppIdle.await();

        VzwCarrier.sms(mCarrier.statusSms());
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // A one-element array lets the lambda keep the alarm it finds, since a lambda can only
        // capture effectively final locals.
        ShadowAlarmManager.ScheduledAlarm[] armed = new ShadowAlarmManager.ScheduledAlarm[1];
        Poll.until("the eligibility alarm", () -> {
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                // Only alarms set with a PendingIntent have an operation; the action of its saved
                // intent identifies the eligibility check.
                if (alarm.operation != null && "com.samsung.vvm.CHECKELIGIBILITY".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                    armed[0] = alarm;
                }
            }
            return armed[0] != null;
        });
        // The count of gateway operations before firing; only the operations after this index
        // count as the alarm's request.
        int asked = mCarrier.vmg.getOperations().size();

        alarms.fireAlarm(armed[0]);
        // Firing sends the broadcast on the main looper, so idling the looper runs the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        Poll.until("an eligibility request", () -> mCarrier.vmg.getOperations().subList(asked, mCarrier.vmg.getOperations().size())
                .contains("checkEligibility"));
    }
}
