/*
 * Forwards a stored voicemail message, together with a new recording, by email or SMS. onCreate
 * sets a two-minute limit and the forward layout before the base setup, then loads the message by
 * the id in the intent. It finishes early if the message is missing or only partly downloaded.
 * Sending uses ACTION_SEND_MULTIPLE, and the overridden addExtras attaches copies of the
 * attachments plus the recording as a stream list, and the transcription as text. Attachment
 * copies are named with the "Fwd:" prefix.
 */
package com.samsung.vvm.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.util.SemLog;
import com.samsung.vvm.Controller;
import com.samsung.vvm.R;
import com.samsung.vvm.carrier.vzw.volte.common.DeviceConfig;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.common.Utility;

import java.util.ArrayList;

public class MessageForward extends MessageCompose {
    protected static final String TAG = "MessageForward";

    private static final String FWD_MESSAGE_PREFIX = "Fwd:";

    private VmailContent.Message mMessage;

    private VmailContent.Attachment[] mAttachment;

    private String mDateTime;

    private long mAccountId;

    String mTranscipt;

    @Override
    protected void addExtras(Intent intent) {
        ArrayList<Uri> uriList = getAttachmentUris();

        if (uriList != null && uriList.size() > 0) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        }

        if (!TextUtils.isEmpty(mTranscipt)) {
            intent.putExtra(Intent.EXTRA_TEXT, mTranscipt);

            // The transcription also goes under "sms_body" for messaging apps that read that key.
            intent.putExtra("sms_body", mTranscipt);
        }
    }


    @Override
    protected String getPrefixMessage() {
        return FWD_MESSAGE_PREFIX;
    }

    /**
     * Each non-null attachment is copied with an extension from its MIME type, failed copies are
     * dropped, and the recording is appended last. For example, two attachments and a recording
     * give three URIs, or two if the recording copy fails.
     */
    private ArrayList<Uri> getAttachmentUris() {
        ArrayList<Uri> filename = new ArrayList<Uri>();
        Uri fileUri;

        if (mAttachment != null && mAttachment.length > 0) {
            int attachmentCount = mAttachment.length;

            log("Total number of attachemnts : " + attachmentCount);
            for (int number = 0; number < attachmentCount; number++) {
                VmailContent.Attachment attch = mAttachment[number];

                if (attch != null) {
                    String mimeType = attch.mMimeType;

                    SemLog.i(TAG, "MimeType=" + mimeType);

                    fileUri = getFileUri(Uri.parse(attch.mContentUri),
                            VolteUtility.getExtensionByMimeType(mimeType));

                    if (fileUri != null) {
                        filename.add(fileUri);
                    }
                }

            }
        }

        fileUri = getFileUri(mFileName);

        if (fileUri != null) {
            filename.add(fileUri);
        }

        return filename;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate reads both fields, so they are set first; the limit is 2 × 60 × 1000 =
        // 120000 ms.
        mMaxDuration = 2 * 60 * 1000;
        mForwardView = true;
        super.onCreate(savedInstanceState);

        mActionBar.setDisplayOptions(DeviceConfig.getCustomActionBarFlags());
        mActionBar.setCustomView(R.layout.message_forward_action_bar);

        // The id defaults to 0 when the extra is absent.
        long messageId = getIntent().getLongExtra(EXTRA_MESSAGE_ID, 0);

        mMessage = VmailContent.Message.restoreMessageWithId(this, messageId);
        if (mMessage == null) {
            log("message is null. Cannot reply");
            finish();
        } else {
            // 2 marks a partially downloaded message
            if (mMessage.mFlagLoaded == 2) {

                log("Message is not downloaded fully");
                Toast.makeText(this, getString(R.string.partial_download_forward_fail_message),
                        Toast.LENGTH_LONG).show();
                // Requests loading of the full message before closing, using the account id extra,
                // or -1 if it is absent.
                Controller.getInstance(this).loadMessageForView(
                        getIntent().getLongExtra(EXTRA_ACCOUNT_ID, -1L),
                        messageId);
                finish();
            } else {
                // The sender becomes the contact number, and the display name shown below is the
                // cache's formatted form.
                setContactName(mMessage.mFrom);
                mAccountId = getIntent().getLongExtra(EXTRA_ACCOUNT_ID, 0);

                mDateTime = Utility.formatDate(mMessage.mTimeStamp);
                mTranscipt = mMessage.mTranscription;
                mAttachment =
                        VmailContent.Attachment.restoreAttachmentsWithMessageId(this, messageId);
                log("mContactName = " + mContactName + " mDateTime = " + mDateTime
                        + " mTranscipt present = " + !TextUtils.isEmpty(mTranscipt)
                        + " mAttachment count = " + (mAttachment != null ? mAttachment.length : 0)
                        + " mAccountId = " + mAccountId);

                TextView contact = (TextView) findViewById(R.id.action_bar_contact);

                contact.setText(mContactName + ",");

                TextView timestamp = (TextView) findViewById(R.id.action_bar_timestamp);

                timestamp.setText(mDateTime);
            }
        }
    }

    public void sendEmail(View view) {
        // Uses ACTION_SEND_MULTIPLE because addExtras puts a list of streams rather than a single
        // one.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);

        setEmailMimeType(intent);
        send(intent);
    }

    public void sendMessage(View view) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);

        setSmsMimeType(intent);
        send(intent);
    }

}
