/*
 * A MBOXUPDATE text sent to the Verizon-configured app, with no carrier rule and so no account set
 * up, must raise the incompatible-SMS notification. The test passes once that notification id is
 * posted and fails if the poll times out.
 */
package com.samsung.vvm.sms;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;

import com.samsung.vvm.notification.NotificationConstants;
import com.samsung.vvm.testing.Poll;
import com.samsung.vvm.testing.VzwCarrier;
import com.samsung.vvm.testing.VzwSim;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = VzwSim.App.class)
public class VzwIncompatibleSmsTest {
    @Test
    public void aMailboxUpdateTextIsReportedAsAnIncompatibleSms() {
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);

        // The text is delivered the way the carrier's SMS would arrive; the notification is posted
        // asynchronously, hence the poll.
        VzwCarrier.sms("MBOXUPDATE?m=2;server=127.0.0.1;port=143");

        Poll.until("the incompatible-SMS notification", () ->
                shadowOf(nm).getNotification(NotificationConstants.NOTIFICATION_INCOMPATIBLE_SMS_ERROR) != null);
    }
}
