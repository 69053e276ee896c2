/*
 * Routes each protocol operation for a Verizon email account to the shared MessagingController.
 * Before delegating, it looks up the Account or Mailbox rows it needs and drops or reports
 * requests whose rows are missing. Results flow back through the LegacyListener, which the
 * constructor registers with the controller and which is also passed directly into the send,
 * check, sync and folder-list calls.
 */
package com.samsung.vvm.carrier.vzw.email;

import android.content.Context;

import com.samsung.vvm.Controller;
import com.samsung.vvm.MessagingListener;
import com.samsung.vvm.common.mail.MessagingException;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.service.SearchParams;
import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.factory.DefaultProtocolImpl;
import com.samsung.vvm.messaging.MessagingController;
import com.samsung.vvm.utils.Log;

public class VzwEmailProtocolImpl extends DefaultProtocolImpl {

    // Controller Instance
    private MessagingController mMessagingController;

    public VzwEmailProtocolImpl(Context context, Controller.LegacyListener callback) {
        super(context, callback);
        // The listener is added to a shared controller, so each construction registers the
        // callback again.
        mMessagingController = MessagingController.getInstance(context, null);
        mMessagingController.addListener(callback);
    }

    @Override
    public void authenticate(Account account) {
        mMessagingController.checkSettings(account);
    }

    @Override
    public void deleteAccount(long accountId) {
        mMessagingController.deleteAccount(accountId);
    }

    @Override
    public void loadAttachment(long accountId, long messageId, long mailboxId, long attachmentId, MessagingListener listener,
            boolean callSync) {
        mMessagingController.loadAttachment(accountId, messageId, mailboxId, attachmentId, callSync);
    }

    /**
     * The account id is not passed on; the controller receives only the message id.
     */
    @Override
    public void loadMessageForView(long accountId, long messageId) {
        mMessagingController.loadMessageForView(messageId);
    }

    /**
     * Drains queued actions before logging out, so the session is closed only after the pending
     * work has used it.
     */
    @Override
    public void performBackgroundOperation(long accountId) {
        super.performBackgroundOperation(accountId);
        // perform all pending actions
        mMessagingController.processPendingActions(accountId);
        mMessagingController.logoutSession(accountId);
    }

    @Override
    public void processPendingActions(long accountId) {
        mMessagingController.processPendingActions(accountId);
    }

    /**
     * Searches the mailbox named in searchParams, not destMailboxId. If that mailbox no longer
     * exists, the method logs an error and returns 0 instead of calling the controller.
     */
    @Override
    public int searchMailbox(long accountId, SearchParams searchParams, long destMailboxId) throws MessagingException {
        int numSearchResults = 0;
        Mailbox mailbox = Mailbox.restoreMailboxWithId(mContext, searchParams.mMailboxId);
        if (mailbox == null) {
            Log.e("Vmail", "Unable to find mailbox " + searchParams.mMailboxId + " to search in with " + searchParams);
        } else {
            if (Debug.DEBUG) {
                Log.d("Vmail", "Search: " + searchParams.mFilter);
            }
            numSearchResults = mMessagingController.searchMailbox(accountId, searchParams, destMailboxId);
        }
        return numSearchResults;
    }

    @Override
    public void sendPendingMessages(long accountId) {
        // A missing account ends the call silently, with no listener notification.
        Account account = Account.restoreAccountWithId(mContext, accountId);
        if (account == null)
            return;
        // The id of the account's mailbox of type 5 is handed to the controller as the sent-box
        // id.
        long sentboxId = Mailbox.findMailboxOfType(mContext, accountId, 5);
        mMessagingController.sendPendingMessages(account, sentboxId, mLegacyListener);
    }

    @Override
    public void serviceCheckMail(long accountId, long mailboxId, long tag) {
        // The mailbox id is not used; the check covers the whole account and is identified by tag.
        mMessagingController.checkMail(accountId, tag, mLegacyListener);
    }

    /**
     * Attachments are fetched only when loadAttachment is called, never during a sync.
     */
    @Override
    public boolean shouldDownloadAttachmentOnSync() {
        return false;
    }

    @Override
    public void updateMailbox(long accountId, long mailboxId, boolean userRequest, boolean priority, boolean background, boolean off) {
        Account account = Account.restoreAccountWithId(mContext, accountId);
        Mailbox mailbox = Mailbox.restoreMailboxWithId(mContext, mailboxId);
        // Skipped without notice when either row is missing or the mailbox type is 8. Only
        // priority and off are forwarded, while userRequest and background are not.
        if (account != null && mailbox != null && mailbox.mType != 8) {
            mMessagingController.synchronizeMailbox(account, mailbox, mLegacyListener, priority, off);
        }
    }

    @Override
    public void updateMailboxList(long accountId) {
        Account account = Account.restoreAccountWithId(mContext, accountId);
        if (account == null) {
            // With no account there are no folders to list, so the listener is told through
            // listFolders with 0 and the exception built from code 40.
            mLegacyListener.listFolders(accountId, 0, MessagingException.obtain(40));
        } else {
            mMessagingController.listFolders(accountId, mLegacyListener, account);
        }
    }
}
