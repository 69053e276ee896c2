/*
 * Moves voicemail data between the mail layer and the provider in both directions. For incoming
 * mail, updateMessageFields copies a fetched message's headers and flags into its row.
 * updateAttachments then matches each attachment part against the stored rows through findSame,
 * saves the new rows, and writes any body at hand to a file with saveAttachmentBody, which records
 * the row's content uri and size. For outgoing mail, makeMessage rebuilds a MimeMessage from a row
 * and the attachment files that getAttachmentFile finds. inferMailboxTypeFromName maps a server
 * folder name to a mailbox type number.
 */
package com.samsung.vvm;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Utility;
import com.samsung.vvm.common.internet.BinaryBody;
import com.samsung.vvm.common.internet.MimeBodyPart;
import com.samsung.vvm.common.internet.MimeMessage;
import com.samsung.vvm.common.internet.MimeMultipart;
import com.samsung.vvm.common.internet.MimeUtility;
import com.samsung.vvm.common.internet.TextBody;
import com.samsung.vvm.common.mail.Address;
import com.samsung.vvm.common.mail.Body;
import com.samsung.vvm.common.mail.Flag;
import com.samsung.vvm.common.mail.Message;
import com.samsung.vvm.common.mail.Part;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.common.utility.AttachmentUtilities;
import com.samsung.vvm.utils.Log;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.james.mime4j.codec.DecodeMonitor;
import org.apache.james.mime4j.codec.DecoderUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

/**
 * Converts between the messages of the mail layer (common.mail.Message and its parts) and the
 * rows of the provider (VmailContent.Message and VmailContent.Attachment).
 */
public class LegacyConversions {
    private static final String TAG = "UnifiedVVM_LegacyConversions";

    /** Header naming the server part (IMAP section) an attachment is fetched from. */
    private static final String HEADER_STORE_DATA = "X-Android-Attachment-StoreData";

    /**
     * The mailbox type for a server folder name: inbox 0, drafts 3, outbox 4, sent 5, trash 6,
     * junk 7, greetings 10, archive 11, and 1 for any other folder.
     */
    public static int inferMailboxTypeFromName(Context context, String mailboxName) {
        // A null or empty name gets the generic type 1 without any resource lookup.
        if (mailboxName == null || mailboxName.length() == 0) {
            return 1;
        }
        // INBOX matches in any letter case even when the localized server inbox name differs, so
        // "inbox" gives 0.
        if ("INBOX".equalsIgnoreCase(mailboxName)
                || mailboxName.equalsIgnoreCase(context.getString(R.string.mailbox_name_server_inbox))) {
            return 0;
        }
        // The checks run in order and the first match wins, so a resource string equal to an
        // earlier one never yields its own type.
        if (mailboxName.equalsIgnoreCase(context.getString(R.string.mailbox_name_server_drafts))) {
            return 3;
        }
        if (mailboxName.equalsIgnoreCase(context.getString(R.string.mailbox_name_server_outbox))) {
            return 4;
        }
        if (mailboxName.equalsIgnoreCase(context.getString(R.string.mailbox_name_server_sent))) {
            return 5;
        }
        if (mailboxName.equalsIgnoreCase(context.getString(R.string.mailbox_name_server_trash))) {
            return 6;
        }
        if (mailboxName.equalsIgnoreCase(context.getString(R.string.mailbox_name_server_junk))) {
            return 7;
        }
        if (mailboxName.equalsIgnoreCase(context.getString(R.string.mailbox_name_server_greetings))) {
            return 10;
        }
        if (mailboxName.equalsIgnoreCase(context.getString(R.string.mailbox_name_server_archived))) {
            return 11;
        }
        return 1;
    }

    /**
     * Copies the generic fields of a message from the server into its row: dates, sender and
     * recipients, subject, ids and the read and favorite flags. Carrier code refines sender and
     * type from its own headers afterwards.
     */
    public static void updateMessageFields(VmailContent.Message localMessage, Message message,
            long accountId, long mailboxId) throws MessagingException {
        Date internalDate = message.getInternalDate();
        Date sentDate = message.getHeaderTypeDate("Date");
        // The display timestamp prefers the Date header and falls back to the server's internal
        // date. mServerTimeStamp takes only the internal date. Either field keeps its old value
        // when its source is missing.
        if (sentDate != null) {
            localMessage.mTimeStamp = sentDate.getTime();
        } else if (internalDate != null) {
            localMessage.mTimeStamp = internalDate.getTime();
        }
        if (internalDate != null) {
            localMessage.mServerTimeStamp = internalDate.getTime();
        }

        String from = getFirstHeader(message, "From");
        if (from != null) {
            Address[] addresses = Address.parse(from);
            if (addresses.length == 0) {
                // a caller id, as archived files carry it, is a bare number
                addresses = Address.unpack(from.trim());
            }
            // When neither parse yields an address, mFrom and mDisplayName keep their earlier
            // values.
            if (addresses.length > 0) {
                localMessage.mFrom = Address.pack(addresses);
                // The display name takes the address text of the first sender, not a personal
                // name.
                localMessage.mDisplayName = addresses[0].getAddress();
            }
        }
        // To is replaced only when there is at least one recipient. An empty list leaves the old
        // value.
        Address[] to = message.getRecipients(Message.RecipientType.TO);
        if (to != null && to.length > 0) {
            localMessage.mTo = Address.pack(to);
        }

        String subject = getFirstHeader(message, "Subject");
        if (subject != null) {
            // Encoded words in the subject are decoded. With the silent monitor, decoding problems
            // are not reported.
            localMessage.mSubject = DecoderUtil.decodeEncodedWords(subject, DecodeMonitor.SILENT);
        }
        String messageId = getFirstHeader(message, "Message-ID");
        if (messageId != null) {
            localMessage.mMessageId = messageId;
        }

        // Read and favorite are always overwritten from the server's SEEN and FLAGGED flags, so
        // the row follows the server's state.
        localMessage.mFlagRead = message.isSet(Flag.SEEN);
        localMessage.mFlagFavorite = message.isSet(Flag.FLAGGED);
        if (message.getUid() != null) {
            localMessage.mServerId = message.getUid();
        }
        // The account and mailbox keys are set last and unconditionally, tying the row to the
        // caller's ids.
        localMessage.mAccountKey = accountId;
        localMessage.mMailboxKey = mailboxId;
    }

    public static void updateAttachments(Context context, VmailContent.Message localMessage,
            ArrayList<Part> attachments) throws MessagingException, IOException {
        // Passing a null filter means every part is considered.
        updateAttachments(context, localMessage, attachments, null);
    }

    /**
     * Adds a row for each attachment part of the message that has none yet, and stores the
     * content of parts whose body is already at hand (also for rows still without content). With validContentTypes, parts of other
     * types are skipped. Sets mFlagAttachment when the message has attachments.
     */
    public static void updateAttachments(Context context, VmailContent.Message localMessage,
            ArrayList<Part> attachments, HashSet<String> validContentTypes)
            throws MessagingException, IOException {
        // An unsaved message has no id and no stored attachments to match, so every part counts as
        // new.
        VmailContent.Attachment[] existing = localMessage.isSaved()
                ? VmailContent.Attachment.restoreAttachmentsWithMessageId(context, localMessage.mId)
                : new VmailContent.Attachment[0];
        // The flag starts true when rows already exist. A filtered run that skips every part
        // therefore still leaves it set.
        boolean hasAttachment = existing != null && existing.length > 0;
        for (Part part : attachments) {
            String mimeType = part.getMimeType();
            // The set is checked against the lower-cased MIME type, so its entries must be lower
            // case. A part with no MIME type is skipped whenever a filter is given.
            if (validContentTypes != null && (mimeType == null
                    || !validContentTypes.contains(mimeType.toLowerCase(Locale.US)))) {
                continue;
            }
            // A candidate row is built for every part, but it is saved only when findSame finds no
            // matching stored row.
            VmailContent.Attachment attachment = makeAttachment(part, localMessage);
            VmailContent.Attachment stored = findSame(existing, attachment);
            if (stored != null) {
                attachment = stored;
                // A stored row that already has content is left alone, and its body is not written
                // again.
                if (attachment.mContentUri != null) {
                    hasAttachment = true;
                    continue;
                }
            } else {
                // The new row must be saved before its body is written, because the file name and
                // content uri come from the row id.
                attachment.save(context);
            }
            hasAttachment = true;
            Body body = part.getBody();
            // A part fetched without its body keeps a row with no content uri. A later call that
            // has the body finds that row and fills it in.
            if (body != null) {
                saveAttachmentBody(context, body, attachment, localMessage.mAccountKey);
            }
        }
        localMessage.mFlagAttachment = hasAttachment;
    }

    /**
     * Stores the fetched body of an attachment in its file and points the row at that file.
     */
    public static void saveAttachmentBody(Context context, MimeBodyPart part,
            VmailContent.Attachment localAttachment, long accountId) throws MessagingException, IOException {
        // This public overload fails when the part was not fetched with its body. The private one
        // is only reached with a body in hand.
        Body body = part.getBody();
        if (body == null) {
            throw new MessagingException("Attachment not loaded.");
        }
        saveAttachmentBody(context, body, localAttachment, accountId);
    }

    private static void saveAttachmentBody(Context context, Body body,
            VmailContent.Attachment localAttachment, long accountId) throws MessagingException, IOException {
        // The file is placed in the account's attachment store under the row id, so the row must
        // already be saved.
        File file = AttachmentUtilities.getAttachmentFilename(context, accountId, localAttachment.mId);
        InputStream in = body.getInputStream();
        if (in == null) {
            throw new MessagingException("Attachment has no content.");
        }
        // The stream is closed whether or not the copy succeeds. On failure, the exception skips
        // the update below, so the row's uri and size stay unchanged.
        try {
            FileUtils.copyInputStreamToFile(in, file);
        } finally {
            IOUtils.closeQuietly(in);
        }
        localAttachment.mContentUri = AttachmentUtilities.getAttachmentUri(accountId, localAttachment.mId);
        // The size is taken from the written file, not from the size the part declared.
        localAttachment.mSize = file.length();
        // Only the content uri and size columns are written, so the row's other columns stay as
        // they are in the provider.
        ContentValues cv = new ContentValues();
        cv.put(VmailContent.AttachmentColumns.CONTENT_URI, localAttachment.mContentUri);
        cv.put(VmailContent.AttachmentColumns.SIZE, localAttachment.mSize);
        VmailContent.update(context, VmailContent.Attachment.CONTENT_URI, localAttachment.mId, cv);
        Log.i(TAG, "saveAttachmentBody attachmentId=" + localAttachment.mId + " size=" + localAttachment.mSize);
    }

    public static Message makeMessage(Context context, VmailContent.Message localMessage) {
        // Full address headers, every attachment, and no callback.
        return makeMessage(context, localMessage, true, null);
    }

    /**
     * Builds a MIME message from a stored message: its headers, then one part per attachment
     * file (unless callback.shouldWriteAttachment() says no). addressHeaders adds From, To and
     * Subject; greeting uploads leave them out. callback.onUpdateMessageHeader may add headers of
     * its own. The result is a MimeMessage.
     */
    public static Message makeMessage(Context context, VmailContent.Message localMessage,
            boolean addressHeaders, IMessageBuilderCallback callback) {
        MimeMessage message = new MimeMessage();
        // A row with no timestamp (0) is dated now.
        long timeStamp = localMessage.mTimeStamp != 0 ? localMessage.mTimeStamp : System.currentTimeMillis();
        message.setTypeDateHeader("Date", new Date(timeStamp));
        if (addressHeaders) {
            String from = toHeaderValue(localMessage.mFrom);
            if (from != null) {
                message.setHeader("From", from);
            }
            String to = toHeaderValue(localMessage.mTo);
            if (to != null) {
                message.setHeader("To", to);
            }
            if (localMessage.mSubject != null) {
                message.setHeader("Subject", localMessage.mSubject);
            }
        }
        if (!TextUtils.isEmpty(localMessage.mMessageId)) {
            message.setMessageId(localMessage.mMessageId);
        }
        message.setFlag(Flag.SEEN, localMessage.mFlagRead);
        message.setFlag(Flag.FLAGGED, localMessage.mFlagFavorite);

        if (callback != null) {
            // The callback runs after the standard headers and flags are set, and before any
            // attachment is read.
            callback.onUpdateMessageHeader(localMessage, message);
        }

        MimeMultipart multipart = null;
        // Attachments are read from files. A missing or unreadable file is logged and skipped, and
        // the other parts are still added.
        if (callback == null || callback.shouldWriteAttachment()) {
            VmailContent.Attachment[] attachments =
                    VmailContent.Attachment.restoreAttachmentsWithMessageId(context, localMessage.mId);
            for (VmailContent.Attachment attachment : attachments) {
                File file = getAttachmentFile(context, attachment);
                if (file == null) {
                    Log.e(TAG, "makeMessage: no file for attachment " + attachment.mId);
                    continue;
                }
                byte[] content;
                try {
                    content = FileUtils.readFileToByteArray(file);
                } catch (IOException e) {
                    Log.e(TAG, "makeMessage: cannot read attachment " + attachment.mId + ": " + e);
                    continue;
                }
                // The multipart is created on the first readable attachment. A message with no
                // usable attachment therefore gets a plain text body instead.
                if (multipart == null) {
                    multipart = new MimeMultipart();
                    multipart.setSubType("mixed");
                }
                MimeBodyPart bodyPart = new MimeBodyPart();
                // The file's own name is used when the row has no file name.
                String name = attachment.mFileName != null ? attachment.mFileName : file.getName();
                // The newline followed by a space folds the header onto a second line. A type
                // audio/wav with name v.wav becomes audio/wav; then name="v.wav" on the folded
                // line.
                bodyPart.setHeader("Content-Type",
                        String.format("%s;\n name=\"%s\"", attachment.mMimeType, name));
                // The size is the file's length on disk in bytes. A 2048-byte file gives
                // filename="v.wav"; size=2048.
                bodyPart.setHeader("Content-Disposition",
                        String.format("attachment;\n filename=\"%s\";\n size=%d", name, file.length()));
                if (attachment.mContentId != null) {
                    bodyPart.setHeader("Content-ID", attachment.mContentId);
                }
                bodyPart.setBody(new BinaryBody(content));
                multipart.addBodyPart(bodyPart);
            }
        }
        if (multipart != null) {
            message.setBody(multipart);
        } else {
            // Without attachments, the body is the transcription text, or an empty string when
            // there is none.
            message.setBody(new TextBody(localMessage.mTranscription != null ? localMessage.mTranscription : ""));
        }
        return message;
    }

    /**
     * The file holding an attachment's content: the one its content uri names, else its place in
     * the attachment store. Null when neither exists.
     */
    private static File getAttachmentFile(Context context, VmailContent.Attachment attachment) {
        // The content uri is tried first. A path that resolves but no longer exists falls back to
        // the attachment store location.
        String path = Utility.getFilePathFromUri(context, attachment.mContentUri);
        if (path != null && new File(path).exists()) {
            return new File(path);
        }
        File stored = AttachmentUtilities.getAttachmentFilename(context, attachment.mAccountKey, attachment.mId);
        return stored.exists() ? stored : null;
    }

    private static VmailContent.Attachment makeAttachment(Part part, VmailContent.Message localMessage) {
        VmailContent.Attachment attachment = new VmailContent.Attachment();
        String contentType = part.getContentType();
        String disposition = part.getDisposition();
        // The name comes from the Content-Type name parameter, or else from the
        // Content-Disposition filename. Encoded words in it are decoded after that.
        String name = MimeUtility.getHeaderParameter(contentType, "name");
        if (name == null) {
            name = MimeUtility.getHeaderParameter(disposition, "filename");
        }
        if (name != null) {
            name = DecoderUtil.decodeEncodedWords(name, DecodeMonitor.SILENT);
        }
        long size = part.getSize();
        // When the part reports no size, the disposition's size parameter is used. A value that
        // does not parse, such as size=abc, gives 0.
        if (size <= 0) {
            String sizeParam = MimeUtility.getHeaderParameter(disposition, "size");
            if (sizeParam != null) {
                try {
                    size = Long.parseLong(sizeParam);
                } catch (NumberFormatException e) {
                    size = 0;
                }
            }
        }
        attachment.mFileName = name;
        attachment.mMimeType = part.getMimeType();
        // A negative size, such as a parsed -5, is stored as 0.
        attachment.mSize = Math.max(size, 0);
        attachment.mContentId = part.getContentId();
        // The store-data header names the server part the body is fetched from, and findSame
        // prefers it when matching rows.
        attachment.mLocation = getFirstHeader(part, HEADER_STORE_DATA);
        attachment.mEncoding = getFirstHeader(part, "Content-Transfer-Encoding");
        attachment.mMessageKey = localMessage.mId;
        attachment.mAccountKey = localMessage.mAccountKey;
        return attachment;
    }

    /**
     * The stored attachment that stands for the same part: same server location when both have
     * one, else same name and type.
     */
    private static VmailContent.Attachment findSame(VmailContent.Attachment[] existing,
            VmailContent.Attachment attachment) {
        if (existing == null) {
            return null;
        }
        for (VmailContent.Attachment stored : existing) {
            // Location decides only when both rows have one. If either lacks it, the name and the
            // type must both match, with null counting as equal to null. The first matching stored
            // row wins.
            if (stored.mLocation != null && attachment.mLocation != null) {
                if (stored.mLocation.equals(attachment.mLocation)) {
                    return stored;
                }
            } else if (TextUtils.equals(stored.mFileName, attachment.mFileName)
                    && TextUtils.equals(stored.mMimeType, attachment.mMimeType)) {
                return stored;
            }
        }
        return null;
    }

    private static String getFirstHeader(Part part, String name) {
        String[] values = part.getHeader(name);
        // Only the first value of a repeated header is returned. An absent header gives null.
        return (values != null && values.length > 0) ? values[0] : null;
    }

    /**
     * A header value for the addresses packed in a row field, or null when there are none.
     */
    private static String toHeaderValue(String packed) {
        // A null or empty packed field gives no header, so makeMessage leaves From or To out.
        if (TextUtils.isEmpty(packed)) {
            return null;
        }
        return Address.toHeader(Address.unpack(packed));
    }
}
