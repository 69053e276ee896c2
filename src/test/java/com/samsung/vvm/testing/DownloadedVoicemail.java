package com.samsung.vvm.testing;

import android.content.ContentValues;
import android.content.Context;

import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.ServiceProvider;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.common.utility.AttachmentUtilities;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Provider rows as a finished VZW sync and download leave them, written through the app's own
 * provider classes: an account of a SIM (slot, subscription) with its inbox, trash and archive
 * mailboxes, and unheard voicemails whose audio/amr attachment file holds the recording.
 */
public final class DownloadedVoicemail {
    public final Account account;
    public final Mailbox inbox;
    public final Mailbox archive;

    public DownloadedVoicemail(int slot, int subId, String number) {
        Context context = RuntimeEnvironment.getApplication();
        account = new Account();
        account.setDisplayName(number);
        account.setEmailAddress(number);
        account.setType(ServiceProvider.makeType(ServiceProvider.Transport.VZW_VOLTE, 0));
        account.phoneId = slot;
        account.subId = subId;
        account.save(context);
        inbox = Mailbox.newSystemMailbox(account.mId, Mailbox.TYPE_INBOX, "INBOX");
        inbox.save(context);
        Mailbox.newSystemMailbox(account.mId, 6, "Trash").save(context);
        archive = Mailbox.newSystemMailbox(account.mId, 11, "Archive");
        archive.save(context);
    }

    /** An unheard, fully loaded voicemail from the number, with its recording attached. */
    public VmailContent.Message add(String from, long timeStamp) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        VmailContent.Message message = new VmailContent.Message();
        message.mAccountKey = account.mId;
        message.mMailboxKey = inbox.mId;
        message.mFrom = from;
        message.mDisplayName = from;
        message.mTimeStamp = timeStamp;
        message.mServerId = Long.toString(timeStamp);
        message.mMessageDuration = 4;
        message.mFlagLoaded = 1;
        message.mFlagAttachment = true;
        message.save(context);

        VmailContent.Attachment attachment = new VmailContent.Attachment();
        attachment.mMessageKey = message.mId;
        attachment.mAccountKey = account.mId;
        attachment.mFileName = "vm.amr";
        attachment.mMimeType = "audio/amr";
        attachment.save(context);
        File file = AttachmentUtilities.getAttachmentFilename(context, account.mId, attachment.mId);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), AmrClip.BYTES);
        ContentValues cv = new ContentValues();
        cv.put(VmailContent.AttachmentColumns.CONTENT_URI, AttachmentUtilities.getAttachmentUri(account.mId, attachment.mId));
        cv.put(VmailContent.AttachmentColumns.SIZE, file.length());
        VmailContent.update(context, VmailContent.Attachment.CONTENT_URI, attachment.mId, cv);
        return message;
    }

    /** The attachment rows of the message, as stored now. */
    public static VmailContent.Attachment[] attachments(long messageId) {
        return VmailContent.Attachment.restoreAttachmentsWithMessageId(RuntimeEnvironment.getApplication(), messageId);
    }
}
