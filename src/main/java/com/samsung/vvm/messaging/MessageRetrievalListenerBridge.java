/*
 * Adapts folder retrieval callbacks to a MessagingListener for one message, passing along the
 * account, message and mailbox ids fixed at construction.
 */
package com.samsung.vvm.messaging;

import android.content.Context;

import com.samsung.vvm.MessagingListener;
import com.samsung.vvm.common.mail.Folder;
import com.samsung.vvm.common.mail.Message;
import com.samsung.vvm.common.provider.Account;

public class MessageRetrievalListenerBridge implements Folder.MessageRetrievalListener {
    private final long accountId;
    private final long messageId;
    private final long mailboxId;
    /**
     * Per bridge, so each bridge reports to the listener it was created with.
     */
    protected MessagingListener mListener;

    public MessageRetrievalListenerBridge(Context context, long messageId,
            long mailboxId, MessagingListener listener) {
        this.messageId = messageId;
        this.mailboxId = mailboxId;
        mListener = listener;
        // The account is looked up once from the message id, so every progress report reuses it.
        accountId = Account.getAccountIdForMessageId(context, messageId);
    }

    @Override
    public void loadAttachmentProgress(int progress) {
        // Each progress value is forwarded with null and true as the last two arguments.
        mListener.loadAttachment(accountId, messageId, mailboxId, progress, null, true);
    }

    @Override
    public void messageRetrieved(Message message) {
    }
}
