/*
 * Checks that a downloaded voicemail gets a call-log row and loses it once deleted. One voicemail
 * is delivered to a call-log provider registered for the test, and the test polls until exactly
 * one row with logtype=900 appears. Each column of that row is then compared with the stored
 * message. With the carrier build installed, the message is deleted through Controller and the
 * test polls until the row is gone.
 */
package com.samsung.vvm;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.stub.calllog.CallLogProviderStub;
import com.samsung.vvm.testing.Poll;
import com.samsung.vvm.testing.VerizonBuild;
import com.samsung.vvm.testing.VzwCarrier;
import com.samsung.vvm.testing.VzwSim;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The voicemail entries the app keeps in the phone's call log (the stand-in of content://logs/call). */
@RunWith(RobolectricTestRunner.class)
@Config(application = VzwSim.App.class)
public class VoicemailCallLogTest {
    @Rule
    public final VzwCarrier mCarrier = new VzwCarrier();

    @Test
    public void aDownloadedVoicemailIsEnteredInTheCallLogAndLeavesItWhenDeleted() throws Exception {
        // Registered before delivery, so the app's call-log inserts reach this provider.
        Robolectric.setupContentProvider(CallLogProviderStub.class, CallLogProviderStub.AUTHORITY);
        mCarrier.deliver(1);

        // The download and the call-log insert run asynchronously, so the test polls for the row.
        Poll.until("the call-log entry", () -> count(CallLogProviderStub.CONTENT_URI, "logtype=900") == 1);
        // firstId takes whichever message row comes first, which is only meaningful because
        // exactly one voicemail was delivered.
        VmailContent.Message message = VmailContent.Message.restoreMessageWithId(RuntimeEnvironment.getApplication(),
                firstId(VmailContent.Message.CONTENT_URI));
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(CallLogProviderStub.CONTENT_URI,
                new String[] {"number", "date", "type", "duration", "messageid"}, "logtype=900", null, null)) {
            // The poll above has already shown that exactly one such row exists, so moveToFirst
            // lands on it.
            c.moveToFirst();
            assertEquals("5550000001", c.getString(0));
            assertEquals(message.mTimeStamp, c.getLong(1));
            assertEquals(1, c.getInt(2));
            assertEquals(4, c.getInt(3));
            assertEquals(message.mServerId, c.getString(4));
        }

        // The carrier's own build also takes the entry out when the voicemail is deleted.
        VerizonBuild.install();
        // Deletion goes through Controller just as the app does it, and the row leaves on a later
        // pass, hence the second poll.
        Controller.getInstance(RuntimeEnvironment.getApplication()).deleteMessage(message.mId);
        Poll.until("the entry to go", () -> count(CallLogProviderStub.CONTENT_URI, "logtype=900") == 0);
    }

    private static int count(android.net.Uri uri, String selection) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, null, null)) {
            // A null cursor counts as zero rows, so a poll keeps waiting rather than throwing.
            return c == null ? 0 : c.getCount();
        }
    }

    private static long firstId(android.net.Uri uri) {
        // No sort order is given, and an empty result makes getLong throw, since the cursor is not
        // on a row.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[] {"_id"}, null, null, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }
}
