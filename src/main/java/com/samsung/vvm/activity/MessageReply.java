/*
 * Composes a voice reply to a stored message. After the base setup it loads the message by the
 * EXTRA_MESSAGE_ID extra and finishes if none is found; otherwise it takes the sender as the
 * recipient and shows the contact name in the action bar title.
 */
package com.samsung.vvm.activity;

import android.os.Bundle;

import com.samsung.vvm.R;
import com.samsung.vvm.common.provider.VmailContent;

public class MessageReply extends MessageCompose {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long messageId = getIntent().getLongExtra("EXTRA_MESSAGE_ID", 0);
        VmailContent.Message message =
                VmailContent.Message.restoreMessageWithId(this, messageId);

        if (message == null) {
            loge("message is null. Cannot reply");
            finish();
        } else {
            setContactName(message.mFrom);
            mActionBar
                    .setTitle(String.format(getString(R.string.compose_reply_title), mContactName));
        }
    }

}
