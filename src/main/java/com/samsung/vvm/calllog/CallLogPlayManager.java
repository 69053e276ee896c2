/*
 * Publishes a voicemail to the system voicemail provider. It first inserts a row built from the
 * message, then streams the message's first attachment file into that row's content. Only inbox
 * messages with at least one attachment are published. If opening the attachment file or copying
 * it throws an IOException, the newly inserted row is deleted before the exception is rethrown.
 */
package com.samsung.vvm.calllog;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.VoicemailContract;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.VmailContent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import org.apache.commons.io.IOUtils;

public class CallLogPlayManager {

    private static final String CALLLOG_NUMBER_PRIVATE = "-2";

    private static final String PRIVATE_STRING = "UNKNOWN";
    private static final String TAG = "callLogPlay";

    /**
     * Returns quietly when the mailbox is not the inbox, there is no attachment, or the insert
     * returns no URI. It throws an IOException only after deleting the inserted row.
     */
    public static void updateCallLog(Context context, VmailContent.Message message) throws IOException {
        Log.v(TAG, "insert voice mail in call log");
        Mailbox mailbox = Mailbox.restoreMailboxWithId(context, message.mMailboxKey);
        if (mailbox.mType != Mailbox.TYPE_INBOX) {
            Log.e(TAG, "updateCallLog not an inbox " + "mbType=" + mailbox.mType + " msgId=" + message.mId);
            return;
        }

        VmailContent.Attachment[] attachmentList = VmailContent.Attachment.restoreAttachmentsWithMessageId(context, message.mId);
        if (attachmentList == null || attachmentList.length <= 0) {
            Log.e(TAG, "updateCallLog no attachment msgId=" + message.mId);
            return;
        }
        ContentValues values = new ContentValues();
        // A sender equal to UNKNOWN in any letter case is stored as -2; any other sender is
        // formatted for the default locale's country.
        values.put(VoicemailContract.Voicemails.NUMBER, (message.mFrom.equalsIgnoreCase(PRIVATE_STRING)) ? CALLLOG_NUMBER_PRIVATE : PhoneNumberUtils.formatNumber(message.mFrom, Locale.getDefault().getCountry()));
        values.put(VoicemailContract.Voicemails.DATE, message.mTimeStamp);
        values.put(VoicemailContract.Voicemails.DURATION, message.mMessageDuration);
        // HAS_CONTENT is set before any audio is written; the copy below supplies that content.
        values.put(VoicemailContract.Voicemails.HAS_CONTENT, 1);
        // Only the first attachment is used, both for the MIME type and for the audio file.
        values.put(VoicemailContract.Voicemails.MIME_TYPE, attachmentList[0].mMimeType);
        values.put(VoicemailContract.Voicemails.IS_READ, message.mFlagRead);
        values.put(VoicemailContract.Voicemails.SOURCE_PACKAGE, context.getPackageName());
        values.put(VoicemailContract.Voicemails.SOURCE_DATA, message.mServerId);

        // The insert goes to the provider URI scoped to this app's package name, the same name
        // written to SOURCE_PACKAGE.
        Uri mBaseUri = VoicemailContract.Voicemails.buildSourceUri(context.getPackageName());
        Uri voiceMailUri = context.getContentResolver().insert(mBaseUri, values);
        if (voiceMailUri == null) {
            Log.e(TAG, "updateCallLog voice mail insertion failed for mId=" + message.mId);
            return;
        } else {
            // The audio is read from a directory named after the account key plus .db_att under
            // the database path, in a file named by the attachment id. For example, account 3 with
            // attachment 17 gives .../3.db_att/17.
            File attFile = new File(context.getDatabasePath(message.mAccountKey + ".db_att"), String.valueOf(attachmentList[0].mId));
            Log.v(TAG, "voiceMailUri=" + voiceMailUri + " mBaseUri=" + mBaseUri + " attFile=" + attFile);
            // A missing file throws FileNotFoundException; the inserted row is removed before it propagates.
            InputStream inputAudioStream;
            try {
                inputAudioStream = new FileInputStream(attFile);
            } catch (IOException e) {
                context.getContentResolver().delete(voiceMailUri, null, null);
                throw e;
            }
            if (inputAudioStream == null) {
                return;
            }
            OutputStream outputStream = null;
            try {
                outputStream = context.getContentResolver().openOutputStream(voiceMailUri);
                if (outputStream != null) {
                    // Copies the whole attachment file into the provider's content stream for the
                    // new row.
                    IOUtils.copy(inputAudioStream, outputStream);
                }
            } catch (IOException e) {
                context.getContentResolver().delete(voiceMailUri, null, null);
                throw e;
            } finally {
                // The output stream is closed first and then the input stream, whether the copy
                // succeeded or not.
                if (outputStream != null) {
                    outputStream.close();
                }
                inputAudioStream.close();
            }
        }
    }
}
