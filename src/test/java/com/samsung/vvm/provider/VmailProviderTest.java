/*
 * Runs the provider's model classes against Robolectric's content provider. It saves an account
 * with its receiving HostAuth, then a mailbox and a message with one attachment, and reads each
 * back through the restore helpers. It then updates one column and deletes parent rows to check
 * that their child rows go with them. Everything sits in one test because each step uses ids
 * assigned by an earlier save.
 */
package com.samsung.vvm.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.HostAuth;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.common.provider.VmailContent.Attachment;
import com.samsung.vvm.common.provider.VmailContent.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VmailProviderTest {
    /**
     * Every save, restore, update and delete below goes through this application's content
     * resolver.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * The first getOrCreateHostAuthRecv creates the receiving HostAuth and the second returns that
     * same object, so connection and login end up on one record. A null from save fails the test
     * at once.
     */
    private Account saveAccount() {
        Account account = new Account();
        account.setDisplayName("5551234567");
        account.setEmailAddress("5551234567@vzwazc.com");
        account.getOrCreateHostAuthRecv(mContext).setConnection("imap", "127.0.0.1", 1143, 0);
        account.getOrCreateHostAuthRecv(mContext).setLogin("5551234567", "1234");
        assertNotNull(account.save(mContext));
        return account;
    }

    @Test
    public void accountMailboxMessageAndAttachmentRowsInsertQueryUpdateAndDelete() {
        Account account = saveAccount();
        Account storedAccount = Account.restoreAccountWithId(mContext, account.mId);
        HostAuth recv = storedAccount.getOrCreateHostAuthRecv(mContext);
        assertEquals("127.0.0.1", recv.mAddress);
        assertEquals(1143, recv.mPort);
        assertEquals("5551234567", recv.getLogin()[0]);
        // Giving the HostAuth a login must leave FLAG_AUTHENTICATE set in the stored flags; the
        // mask tests that one bit.
        assertTrue((recv.mFlags & HostAuth.FLAG_AUTHENTICATE) != 0);

        // The inbox must be found by three routes (by type, by server path and by id), and all
        // three have to give the same row.
        Mailbox inbox = Mailbox.newSystemMailbox(account.mId, Mailbox.TYPE_INBOX, "INBOX");
        inbox.save(mContext);
        Mailbox found = Mailbox.restoreMailboxOfType(mContext, account.mId, Mailbox.TYPE_INBOX);
        assertEquals(inbox.mId, found.mId);
        assertEquals("INBOX", found.mServerId);
        assertEquals(inbox.mId, Mailbox.getMailboxForPath(mContext, account.mId, "INBOX").mId);
        // Re-reading the mailbox by id shows the new visible limit was written to the provider,
        // not only to the object in memory.
        found.updateVisibleLimit(mContext, 25);
        assertEquals(25, Mailbox.restoreMailboxWithId(mContext, inbox.mId).mVisibleLimit);

        Message message = new Message();
        message.mAccountKey = account.mId;
        message.mMailboxKey = inbox.mId;
        message.mServerId = "7";
        message.mDisplayName = "5559876543";
        message.mType = Message.TYPE_MESSAGE_VOICE;
        // The voice type makes isVoiceMessage true, and FLAG_LOADED_COMPLETE makes
        // isDownloadComplete true on the restored copy.
        message.mFlagLoaded = Message.FLAG_LOADED_COMPLETE;
        Attachment audio = new Attachment();
        audio.mFileName = "voice.amr";
        audio.mMimeType = "audio/amr";
        audio.mSize = 1200;
        audio.mLocation = "2";
        audio.mAccountKey = account.mId;
        // The attachment is saved together with the message by one save call, and it gets the new
        // message's id as its mMessageKey, which is checked below.
        message.mAttachments = new ArrayList<>();
        message.mAttachments.add(audio);
        message.save(mContext);

        Message stored = Message.restoreMessageWithId(mContext, message.mId);
        assertTrue(stored.isVoiceMessage());
        assertTrue(stored.isDownloadComplete());
        // The read flag was never set, so the stored message starts unread; the update below flips
        // it.
        assertFalse(stored.mFlagRead);
        Attachment[] attachments = Attachment.restoreAttachmentsWithMessageId(mContext, message.mId);
        assertEquals(1, attachments.length);
        assertEquals("audio/amr", attachments[0].mMimeType);
        assertEquals(message.mId, attachments[0].mMessageKey);

        ContentValues read = new ContentValues();
        read.put(VmailContent.MessageColumns.FLAG_READ, 1);
        // update returns the number of rows changed, which is one for a single message.
        assertEquals(1, stored.update(mContext, read));
        assertTrue(Message.restoreMessageWithId(mContext, message.mId).mFlagRead);

        // Deleting the message takes its attachment with it
        assertEquals(1, VmailContent.delete(mContext, Message.CONTENT_URI, message.mId));
        // Deleting by message id must remove the message row and also its attachment row, which is
        // looked up by its own id.
        assertNull(Message.restoreMessageWithId(mContext, message.mId));
        assertNull(Attachment.restoreAttachmentWithId(mContext, attachments[0].mId));

        // Deleting the mailbox takes its messages with it
        Message other = new Message();
        // Only the account and mailbox keys are set; that is enough for a row the mailbox delete
        // must take with it.
        other.mAccountKey = account.mId;
        other.mMailboxKey = inbox.mId;
        other.save(mContext);
        // The count covers only the mailbox row itself, even though its message is removed too.
        assertEquals(1, VmailContent.delete(mContext, Mailbox.CONTENT_URI, inbox.mId));
        assertNull(Mailbox.restoreMailboxWithId(mContext, inbox.mId));
        // With the inbox gone, findMailboxOfType returns -1 instead of an id.
        assertEquals(-1, Mailbox.findMailboxOfType(mContext, account.mId, Mailbox.TYPE_INBOX));
        assertNull(Message.restoreMessageWithId(mContext, other.mId));

        // Deleting the account takes its HostAuth with it
        assertEquals(1, VmailContent.delete(mContext, Account.CONTENT_URI, account.mId));
        // The HostAuth id comes from the record read earlier, so the lookup shows the account
        // delete removed the row it referred to.
        assertNull(HostAuth.restoreHostAuthWithId(mContext, recv.mId));
    }
}
