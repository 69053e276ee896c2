/*
 * Checks how the app reacts when GoogleFiPhone announces a new platform voicemail. With the
 * voicemail permission, the row is copied into the app's message table under the same id and with
 * the caller number, and a new-voicemail notification appears. With the permission denied, a
 * notification asking for setup is posted instead. Both helpers read the message table through the
 * Robolectric application's content resolver.
 */
package com.samsung.vvm.carrier.googlefi.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.database.Cursor;
import android.net.Uri;

import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.notification.NotificationConstants;
import com.samsung.vvm.testing.GoogleFiPhone;
import com.samsung.vvm.testing.Poll;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = GoogleFiPhone.App.class)
public class GoogleFiNewVoicemailTest {
    /**
     * Projects five columns in a fixed order; the assertions below read them by index 0 to 4, so
     * the two must stay in step.
     */
    private static Cursor messages() {
        return RuntimeEnvironment.getApplication().getContentResolver().query(VmailContent.Message.CONTENT_URI,
                new String[]{"_id", "fromList", "accountKey", "mailboxKey", "flagLoaded"}, null, null, null);
    }

    private static int count() {
        try (Cursor c = messages()) {
            // A null cursor counts as zero rows, so a polled check stays false instead of
            // throwing.
            return c == null ? 0 : c.getCount();
        }
    }

    /** NEW_VOICEMAIL: the announced row is copied into the app's messages and a notification is posted. */
    @Test
    public void newVoicemailIsImported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Uri uri = GoogleFiPhone.insertVoicemail("6505550111", 1733220000000L, true);

        GoogleFiPhone.announceNew(uri);

        Poll.until("imported message", () -> count() == 1);
        try (Cursor c = messages()) {
            c.moveToFirst();
            // The imported row keeps the platform's id: for a voicemail URI ending in /42, the _id
            // column must read 42.
            assertEquals(Long.parseLong(uri.getLastPathSegment()), c.getLong(0));
            assertEquals("6505550111", c.getString(1));
            // The import is expected to give these rows accountKey -10, mailboxKey 0 and
            // flagLoaded 1.
            assertEquals(-10, c.getInt(2));
            assertEquals(0, c.getInt(3));
            assertEquals(1, c.getInt(4));
        }
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Poll.until("new voicemail notification",
                () -> shadowOf(nm).getNotification(NotificationConstants.NOTIFICATION_ID_NEW) != null);
    }

    /** Without the voicemail permission nothing is read; the user is asked to set up instead. */
    @Test
    public void withoutPermissionAsksForSetup() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Denied before the announcement, so the receiver already lacks the permission when the
        // broadcast arrives.
        shadowOf(app).denyPermissions("com.android.voicemail.permission.ADD_VOICEMAIL");

        GoogleFiPhone.announceNew(GoogleFiPhone.insertVoicemail("6505550111", 1733220000000L, true));

        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Unlike the success case, this is asserted without polling, so this notification has to
        // be posted by the time announceNew returns.
        assertNotNull(shadowOf(nm).getNotification(NotificationConstants.NOTIFICATION_SYNC_SMS_NO_ACCOUNT));
    }
}
