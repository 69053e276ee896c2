/*
 * Checks the full resync that GoogleFiPhone.announceChanged triggers. Three platform voicemails
 * are inserted, and the middle one is then flagged deleted. A local message row with _id 99, which
 * the platform never had, is inserted directly. After the announcement, the message table must
 * hold exactly the two undeleted platform ids with their numbers, and the attachment table must
 * hold one contentUri per message pointing at its platform URI.
 */
package com.samsung.vvm.carrier.googlefi.receiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.testing.GoogleFiPhone;
import com.samsung.vvm.testing.Poll;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = GoogleFiPhone.App.class)
public class GoogleFiProviderSyncTest {
    private static String ids(Uri uri, String column) {
        StringBuilder sb = new StringBuilder();
        // Sorting by the same column it returns makes the output order stable, so the joined
        // string can be compared exactly.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri,
                new String[]{column}, null, null, column)) {
            while (c != null && c.moveToNext()) sb.append(c.getString(0)).append(' ');
        }
        // Values are joined by single spaces: rows 3 and 7 give "3 7", and no rows give an empty
        // string.
        return sb.toString().trim();
    }

    /**
     * PROVIDER_CHANGED: the app's messages become the platform's undeleted voicemails (a local row
     * the platform no longer has is dropped), each with an attachment naming its platform URI.
     */
    @Test
    public void providerChangeSyncsAllVoicemails() throws Exception {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        Uri first = GoogleFiPhone.insertVoicemail("6505550111", 1733220000000L, true);
        Uri gone = GoogleFiPhone.insertVoicemail("6505550122", 1733220060000L, false);
        Uri second = GoogleFiPhone.insertVoicemail("6505550133", 1733220120000L, false);
        ContentValues stale = new ContentValues();
        stale.put("_id", 99);
        stale.put("fromList", "6505550199");
        stale.put("accountKey", -10);
        // Inserted straight into the app's table so that the sync meets a row with no platform
        // counterpart, which it must remove.
        cr.insert(VmailContent.Message.CONTENT_URI, stale);
        ContentValues deleted = new ContentValues();
        deleted.put("deleted", 1);
        // Marks the middle voicemail deleted on the platform side; it must not appear after the
        // sync.
        cr.update(gone, deleted, null, null);

        GoogleFiPhone.announceChanged();

        // The expected ids are those of the first and third insert, joined the way ids() joins
        // them.
        String wanted = first.getLastPathSegment() + " " + second.getLastPathSegment();
        Poll.until("synced messages", () -> wanted.equals(ids(VmailContent.Message.CONTENT_URI, "_id")));
        assertEquals("6505550111 6505550133", ids(VmailContent.Message.CONTENT_URI, "fromList"));
        // Attachments are waited for on their own, since they may appear after the messages. They
        // are then compared in contentUri order against the two kept voicemails.
        Poll.until("attachments", () -> !ids(VmailContent.Attachment.CONTENT_URI, "contentUri").isEmpty());
        assertArrayEquals(new String[]{first.toString(), second.toString()},
                ids(VmailContent.Attachment.CONTENT_URI, "contentUri").split(" "));
    }
}
