/*
 * Exercises the two-way link between the app and CloudMessageProvider's voicemail table for
 * TmoPhone.SLOT. A voicemail is pushed into the store through TmoPhone.store(), and the test waits
 * until the store row carries the app's message id before loading that message. Read and delete
 * actions made through Controller must then reach the store row in turn. setUp creates the account
 * every test relies on, so it has to run before deliver.
 */
package com.samsung.vvm.carrier.tmo.volte.cmstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.samsung.vvm.Controller;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.testing.AmrClip;
import com.samsung.vvm.testing.Poll;
import com.samsung.vvm.testing.TmoPhone;
import com.sec.internal.ims.cmstore.CloudMessageProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = TmoPhone.App.class)
public class TmoVoicemailSyncTest {
    private Application app;
    private long accountId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        accountId = TmoPhone.setUpAccount();
    }

    /** The store's voicemail row, null once it is gone. */
    private ContentValues storeRow(long bufferId) {
        Uri uri = Uri.withAppendedPath(CloudMessageProvider.tableUri(CloudMessageProvider.VVM, TmoPhone.SLOT),
                String.valueOf(bufferId));
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            ContentValues row = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(c, row);
            return row;
        }
    }

    /** Delivers a voicemail from the store and returns the app's message for it. */
    private VmailContent.Message deliver(long[] bufferId) {
        // The buffer id is handed back through the one-element array, so callers keep it while the
        // method returns the message.
        bufferId[0] = TmoPhone.store().receiveVoicemail(TmoPhone.MSISDN, "tel:+12065550188", "Call me back", AmrClip.BYTES);
        // The store's _id column holds the app's message id once the app has taken the voicemail,
        // and the wait lasts until it is set.
        Poll.until("acknowledged", () -> storeRow(bufferId[0]).getAsLong("_id") != null);
        return VmailContent.Message.restoreMessageWithId(app, storeRow(bufferId[0]).getAsLong("_id"));
    }

    @Test
    public void aVoicemailOfTheStoreArrivesInTheInbox() {
        VmailContent.Message message = deliver(new long[1]);

        // The message must sit in the account's mailbox of type 0 and belong to the set-up
        // account.
        assertEquals(Mailbox.findMailboxOfType(app, accountId, 0), message.mMailboxKey);
        assertEquals(accountId, message.mAccountKey);
        // The display name is the sender's tel: URI without its scheme, so "tel:+12065550188"
        // shows as "+12065550188".
        assertEquals("+12065550188", message.mDisplayName);
        assertEquals("Call me back", message.mTranscription);
        // The saved audio file must be exactly as long as the clip the store sent; its path is the
        // failure message.
        assertTrue(message.mFilePath, new File(message.mFilePath).length() == AmrClip.BYTES.length);
    }

    @Test
    public void markReadAndDeleteGoBackToTheStore() {
        long[] bufferId = new long[1];
        long messageId = deliver(bufferId).mId;

        Controller.getInstance(app).setMessageRead(messageId, true);
        // flagRead in the store row becomes 1 once the read state has been pushed out.
        Poll.until("read in the store", () -> storeRow(bufferId[0]).getAsInteger("flagRead") == 1);

        Controller.getInstance(app).deleteMessage(messageId);
        // storeRow returns null once the store row has been removed.
        Poll.until("deleted from the store", () -> storeRow(bufferId[0]) == null);
        // The store is told before the row goes, on the same background thread.
        Poll.until("deleted here", () -> VmailContent.Message.restoreMessageWithId(app, messageId) == null);
    }
}
