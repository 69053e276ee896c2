/*
 * Uses the VzwCarrier rule to deliver one voicemail, waits for the new-voicemail notification, and
 * then fires its pending intents one after another. The steps share state: the Preference entry
 * for the account, the notification manager's shadow, and the application's queue of started
 * activities. getNextStartedActivity drains that queue one entry at a time, so every send is
 * followed by idling the main looper before the next started intent is read. The last part stores
 * eight more voicemails on the carrier's IMAP server, then sends a SYNC SMS so the app sees a
 * nearly full box and posts the almost-full warning.
 */
package com.samsung.vvm.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import com.samsung.vvm.R;
import com.samsung.vvm.activity.UiUtilities;
import com.samsung.vvm.activity.VmailActivity;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.stub.imap.VoicemailImapServer;
import com.samsung.vvm.testing.Poll;
import com.samsung.vvm.testing.VzwCarrier;
import com.samsung.vvm.testing.VzwSim;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The new-voicemail notification a SYNC SMS leads to, and what its tap, call, reply and dismissal
 * do; then the almost-full warning a fuller box leads to, and its Cancel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VzwSim.App.class)
public class NewVoicemailNotificationTest {
    @Rule
    public final VzwCarrier mCarrier = new VzwCarrier();

    @Test
    public void syncedVoicemailIsNotifiedAndItsActionsCallReplyOpenAndDismissAndTheMailboxWarningCancels() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The quota goes on the carrier's IMAP server before anything is delivered; the later
        // nine-of-ten step is judged against these limits.
        mCarrier.imap.setQuota(10240, 10, 10);
        // Delivers one voicemail to a set-up line and returns that line's account id, which the
        // later Preference and intent checks compare against.
        long accountId = mCarrier.deliver(1);
        android.app.NotificationManager notifications = app.getSystemService(android.app.NotificationManager.class);
        // The notification is posted once the background sync finishes, so the test polls for it,
        // with a longer limit than the default, instead of asserting at once.
        Poll.until("the new voicemail notified", 20000,
                () -> shadowOf(notifications).getNotification(NotificationConstants.NOTIFICATION_ID_NEW) != null);
        Notification posted = shadowOf(notifications).getNotification(NotificationConstants.NOTIFICATION_ID_NEW);
        // The title carries the caller's number formatted for display, while the call and reply
        // intents further down carry the bare digits.
        assertEquals("(555) 000-0001", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.wearable_action_call), posted.actions[0].title.toString());
        assertEquals(app.getString(R.string.wearable_action_reply), posted.actions[1].title.toString());

        // Swiping it away removes it and forgets it, so it is not posted again
        assertEquals(accountId, Preference.getLong("notification_new_account_id", accountId));
        // Sending the deleteIntent is what a swipe does; the idle lets its receiver run before the
        // notification and the stored account id are checked.
        posted.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // After the dismissal the notification id has no posted notification, and the preference
        // below reads -1.
        assertNull(shadowOf(notifications).getNotification(NotificationConstants.NOTIFICATION_ID_NEW));
        assertEquals(-1L, Preference.getLong("notification_new_account_id", accountId));

        // Call back and reply by SMS go to the caller
        posted.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Each action starts exactly one activity, so the intents come off the queue in the order
        // the actions were sent.
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550000001", call.getDataString());
        posted.actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent reply = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, reply.getAction());
        assertEquals("sms:5550000001", reply.getDataString());

        // A tap opens the inbox playing that voicemail
        posted.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The content intent first starts NotificationOnClickManager; the test builds that
        // activity from the captured intent, and it must finish at once after starting
        // VmailActivity as the next activity.
        NotificationOnClickManager onClick = Robolectric.buildActivity(NotificationOnClickManager.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(onClick.isFinishing());
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(VmailActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(accountId, play.getLongExtra(UiUtilities.EXTRA_ACCOUNT_ID, -1));
        // The intent must name the one stored message of that account, looked up through the
        // provider by messageId.
        assertEquals(messageId(app, accountId), play.getLongExtra(UiUtilities.EXTRA_MESSAGE_ID, -1));

        // Nine voicemails of ten: the almost-full warning, which its Cancel takes down
        for (int i = 2; i <= 9; i++) {
            // Messages are added only on the server side, so the app learns of them solely through
            // the SYNC SMS that follows; for example, i=2 gives the sender "5550000002".
            mCarrier.imap.addMessage(VoicemailImapServer.INBOX, VzwCarrier.voicemail(String.format("55500000%02d", i), i));
        }
        // The SMS reports a count of nine (c=9), which together with the quota set earlier leads
        // to the almost-full warning instead of a plain new-voicemail notice.
        VzwCarrier.sms("SYNC:ev=NM;id=9;c=9;t=v;s=5550000009;dt=03/12/2024 10:09 +0000;l=4");
        Poll.until("the almost-full warning", 20000, () -> shadowOf(notifications)
                .getNotification(NotificationConstants.NOTIFICATION_ID_MSG_ALMOST_FULL) != null);
        // The second action of the warning is its Cancel; after the idle, the warning's id must
        // have no notification left.
        shadowOf(notifications).getNotification(NotificationConstants.NOTIFICATION_ID_MSG_ALMOST_FULL).actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(NotificationConstants.NOTIFICATION_ID_MSG_ALMOST_FULL));
    }

    /**
     * Returns the _id of the first Message row whose accountKey matches; it relies on at least one
     * such row, and try-with-resources closes the cursor either way.
     */
    private static long messageId(Application app, long accountId) {
        try (android.database.Cursor c = app.getContentResolver().query(VmailContent.Message.CONTENT_URI,
                new String[] {"_id"}, "accountKey=?", new String[] {Long.toString(accountId)}, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }
}
