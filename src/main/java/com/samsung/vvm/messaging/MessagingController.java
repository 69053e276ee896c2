/*
 * Runs voicemail mailbox operations for one account against a remote Store and mirrors the results
 * into the content provider. Public entry points first report a starting state to the shared
 * static listener. They then wrap the work in an operation object and hand a runnable to put. The
 * runnable talks to the server, writes rows and reports progress 100 or an error; when
 * isRetryException accepts a failure, it calls the operation's onComplete instead. A mailbox sync
 * submits pending deletes, uploads and updates first, then fetches the newest server messages,
 * stores envelopes, refreshes flags, removes local rows the server no longer lists and loads
 * bodies small-first. Database writes collect in ContentProviderOperation lists that
 * applyBatchIfNeeded flushes once more than 10 are waiting and again at the end of each phase.
 */
package com.samsung.vvm.messaging;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.samsung.vvm.CallLogManager;
import com.samsung.vvm.Controller;
import com.samsung.vvm.IMessageBuilderCallback;
import com.samsung.vvm.LegacyConversions;
import com.samsung.vvm.MessagingListener;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.Carrier;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.vzw.volte.common.DeviceConfig;
import com.samsung.vvm.carrier.vzw.volte.vmg.VmgUtil;
import com.samsung.vvm.common.Logging;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.TrafficFlags;
import com.samsung.vvm.common.Utility;
import com.samsung.vvm.common.internet.MimeBodyPart;
import com.samsung.vvm.common.internet.MimeMultipart;
import com.samsung.vvm.common.internet.MimeUtility;
import com.samsung.vvm.common.internet.Rfc822Output;
import com.samsung.vvm.common.mail.FetchProfile;
import com.samsung.vvm.common.mail.Flag;
import com.samsung.vvm.common.mail.Folder;
import com.samsung.vvm.common.mail.Message;
import com.samsung.vvm.common.mail.Part;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.HostAuth;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.common.utility.AttachmentUtilities;
import com.samsung.vvm.common.utility.VmailAsyncTask;
import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.dump.ServiceLogger;
import com.samsung.vvm.factory.ProtocolManager;
import com.samsung.vvm.lifecycle.LifecycleTracker;
import com.samsung.vvm.mail.Sender;
import com.samsung.vvm.mail.Store;
import com.samsung.vvm.messaging.operation.Cleardata;
import com.samsung.vvm.messaging.operation.DefaultOperation;
import com.samsung.vvm.messaging.operation.ListFolder;
import com.samsung.vvm.messaging.operation.LoadAttachment;
import com.samsung.vvm.messaging.operation.LoadMessageView;
import com.samsung.vvm.messaging.operation.SetTuiPassword;
import com.samsung.vvm.messaging.operation.SynchronizeMailbox;
import com.samsung.vvm.messaging.operation.UpgradeDowngrade;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * mContext, mListener, mConnectivityManager, opsEnvelope, mStatusSentTime and mBackground come
 * from MessagingControllerHelper. mListener must be static, because static methods here such as
 * clearDataStatus use it, so every instance reports to the same listener.
 */
public class MessagingController extends MessagingControllerHelper {

    /**
     * Only the application context is kept, so the controller holds no reference to a
     * shorter-lived screen context. The constructor also registers the connection callback and
     * this object with the lifecycle tracker.
     */
    protected MessagingController(Context context, Controller controller, String className) {
        super();
        mContext = context.getApplicationContext();
        mConnectivityManager.register(mConnectionCallback);
        LifecycleTracker.getInstance().registerCallback(this);
    }

    public static void dumpCommand(PrintWriter writer) {
    }

    /**
     * Only notifies the listener; it is the body that clearData queues, so the callback arrives
     * from wherever put runs it.
     */
    private static void clearDataStatus(long accountId) {
        Log.i(TAG, "### ClearData ###");
        mListener.clearDataStatus(accountId);
    }

    /**
     * Drops the cached Store for the account. Any exception is printed and swallowed, so the
     * queued deleteAccount run never throws.
     */
    private void removeStoreInstance(Account account) {
        try {
            Store.removeInstance(account, mContext);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void runListFolders(Account account, long accountId, ListFolder syncOp) {
        Log.i(TAG,"getListFoldersRunnable, run, subid = " + account.subId);
        TrafficStats.setThreadStatsTag(TrafficFlags.getSyncFlags(mContext, account));
        try {
            // Columns are read by index below: 0 is the mailbox id, 1 its server id and 2 its
            // type, so MAILBOX_PROJECTION must keep that order.
            Cursor localFolderCursor = mContext.getContentResolver().query(Mailbox.CONTENT_URI, MAILBOX_PROJECTION,
                    "accountKey=?", new String[]{String.valueOf(account.mId)}, null);
            try {
                // The server's current folder names go into a set so each local row can be checked
                // with one lookup.
                Folder[] remoteFolders = Store.getInstance(account, mContext).updateFolders();
                HashSet<String> remoteFolderNames = new HashSet<>();
                for (Folder folder : remoteFolders) {
                    remoteFolderNames.add(folder.getName());
                }
                // A local mailbox survives when its server id equals a remote folder name exactly,
                // since HashSet matching is case-sensitive.
                while (localFolderCursor.moveToNext()) {
                    String serverId = localFolderCursor.getString(1);
                    if (remoteFolderNames.contains(serverId)) {
                        continue;
                    }
                    int type = localFolderCursor.getInt(2);
                    long mailboxId = localFolderCursor.getLong(0);
                    // mailboxes of these types are kept even when the server no longer lists them
                    if (type != 0 &&
                            type != 8 &&
                            type != 11 &&
                            type != 3 &&
                            type != 4 &&
                            type != 5 &&
                            type != 6) {
                        AttachmentUtilities.deleteAllMailboxAttachmentFiles(mContext, accountId, mailboxId);
                        Uri uri = ContentUris.withAppendedId(Mailbox.CONTENT_URI, mailboxId);
                        mContext.getContentResolver().delete(uri, null, null);
                    }
                }
                // After pruning, the standard mailboxes are recreated if missing, and only then is
                // progress 100 reported.
                createDefaultFolders(accountId);
                mListener.listFolders(accountId, 100, null);
            } finally {
                if (localFolderCursor != null) {
                    localFolderCursor.close();
                }
            }
        } catch (MessagingException e) {
            Log.i(TAG, " getListFoldersRunnable, run, exception = " + e);
            // A retryable failure goes to the operation's onComplete instead of the listener, so
            // the listener sees no error for that attempt.
            boolean performRetry = isRetryException(e, syncOp);
            Log.i(TAG, "retry = " + performRetry + ", mListener = " + mListener + ", operation = " + syncOp);
            if (performRetry) {
                syncOp.onComplete(0, e.toString());
            } else {
                mListener.listFolders(accountId, 0, e);
            }
        }
    }

    /**
     * Orders server UIDs numerically: "9" sorts before "10", where string order would put "10"
     * first. Long.valueOf throws NumberFormatException for a non-numeric UID, which would end the
     * sort in handleMailboxFull with that exception.
     */
    private static int compareIdStrings(String mailId1, String mailId2) {
        return Long.valueOf(mailId1).compareTo(Long.valueOf(mailId2));
    }

    /**
     * Downloads one attachment's content. It resolves the attachment, account, mailbox and message
     * from their ids, fetches the single part from the server and saves it. Progress goes to the
     * listener as 0 with an error or 100 on success; a retryable MessagingException goes to
     * syncOp.onComplete instead.
     */
    private void loadAttachmentBody(long attachmentId,
                                    long accountId,
                                    long messageId,
                                    boolean background,
                                    long mailboxId,
                                    LoadAttachment syncOp) {
        Folder remoteFolder = null;
        try {
            VmailContent.Attachment attachment = VmailContent.Attachment.restoreAttachmentWithId(mContext, attachmentId);
            if (attachment == null) {
                mListener.loadAttachment(accountId, messageId, attachmentId, 0, new MessagingException("The attachment is null"), background);
                return;
            }
            // An attachment already on disk reports 100 without contacting the server.
            if (Utility.attachmentExists(mContext, attachment)) {
                mListener.loadAttachment(accountId, messageId, attachmentId, 100, null, true);
                return;
            }
            Account account = Account.restoreAccountWithId(mContext, accountId);
            Mailbox mailbox = Mailbox.restoreMailboxWithId(mContext, mailboxId);
            VmailContent.Message message = VmailContent.Message.restoreMessageWithId(mContext, messageId);
            if (account == null || mailbox == null || message == null) {
                mListener.loadAttachment(accountId, messageId, attachmentId, 0, new MessagingException("Account, mailbox, message or attachment are null"), background);
                return;
            }
            TrafficStats.setThreadStatsTag(TrafficFlags.getAttachmentFlags(mContext, account));
            Store remoteStore = Store.getInstance(account, mContext);
            remoteFolder = remoteStore.getFolder(mailbox.mServerId);
            remoteFolder.open(Folder.OpenMode.READ_WRITE);
            Message remoteMessage = remoteFolder.createMessage(message.mServerId);
            // A one-part multipart/mixed skeleton is built locally so fetch knows which part to
            // download. The StoreData header carries the attachment's stored location, and the
            // size, content type with file name and base64 encoding describe the expected content.
            MimeBodyPart bp = new MimeBodyPart();
            bp.setSize((int) attachment.mSize);
            bp.setHeader("X-Android-Attachment-StoreData", attachment.mLocation);
            String contentType = String.format("%s;\n name=\"%s\"", attachment.mMimeType, attachment.mFileName);
            bp.setHeader("Content-Type", contentType);
            bp.setHeader("Content-Transfer-Encoding", "base64");
            MimeMultipart mp = new MimeMultipart();
            mp.setSubType("mixed");
            mp.addBodyPart(bp);
            remoteMessage.setHeader("Content-Type", "multipart/mixed");
            remoteMessage.setBody(mp);
            FetchProfile fp = new FetchProfile();
            fp.add(bp);
            // The bridge is built with the message id, the attachment id and the shared listener,
            // and is used as the retrieval callback for this fetch.
            remoteFolder.fetch(new Message[]{remoteMessage}, fp, new MessageRetrievalListenerBridge(mContext, messageId, attachmentId, mListener));
            // fetch fills the part's body when the server returns it. A null body is turned into a
            // MessagingException, which then takes the same retry-or-report path as a server
            // error.
            if (bp.getBody() == null) {
                throw (new MessagingException("Attachment not loaded."));
            }
            // Writes the decoded body to local storage. An IOException thrown here goes to the
            // IOException branch, which reports without a retry.
            LegacyConversions.saveAttachmentBody(mContext, bp, attachment, accountId);
            mListener.loadAttachment(accountId, messageId, attachmentId, 100, null, true);
        } catch (MessagingException e) {
            if (Logging.LOGD) {
                Log.i(TAG, "", e);
            }
            if (isRetryException(e, syncOp)) {
                syncOp.onComplete(messageId, attachmentId, 0, e, background);
            } else {
                mListener.loadAttachment(accountId, messageId, attachmentId, 0, e, background);
            }
        } catch (IOException ioe) {
            // A storage error is logged and reported to the listener with progress 0.
            Log.e(TAG, "Error while storing attachment." + ioe.toString());
            mListener.loadAttachment(accountId, messageId, attachmentId, 0, new MessagingException(ioe.toString()), background);
        } finally {
            if (remoteFolder != null) {
                try {
                    remoteFolder.close(false);
                } catch (Exception me) {
                    me.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches and stores the full body of one voicemail for display, reporting 0 with an error or
     * 100 to the listener. Retryable server errors go to syncOp.onComplete, and runtime errors are
     * wrapped and reported.
     */
    private void loadMessageBody(long messageId, LoadMessageView syncOp) {
        Folder remoteFolder = null;
        try {
            VmailContent.Message message = VmailContent.Message.restoreMessageWithId(mContext, messageId);
            if (message == null) {
                mListener.loadMessageView(messageId, 0, new MessagingException("Unknown message"));
                return;
            }
            // flagLoaded 1 means a complete body is already stored, so no server round trip is
            // made.
            if (message.mFlagLoaded == 1) {
                Log.i(TAG, "MESSAGE ALREADY LOADED for messagId:" + messageId);
                mListener.loadMessageView(messageId, 100, null);
                return;
            }

            Account account = Account.restoreAccountWithId(mContext, message.mAccountKey);
            Mailbox mailbox = Mailbox.restoreMailboxWithId(mContext, message.mMailboxKey);
            if (account == null || mailbox == null) {
                mListener.loadMessageView(messageId, 0, new MessagingException("null accountWithId or mailbox"));
                return;
            }

            // A local mailbox has no server copy to fetch. The row is marked loaded, so later
            // opens take the early return above, and the caller gets the not-loaded error only
            // this once.
            if (mailbox.isLocal() && message.mFlagLoaded != 1) {
                Log.i(TAG, "Message not downloaded completely, and mail box is local messageId=" + messageId + " mailbox=" + mailbox.mDisplayName);

                final ContentValues cv = new ContentValues();
                cv.put("flagLoaded", 1);
                mContext.getContentResolver().update(VmailContent.Message.CONTENT_URI, cv, "_id=" + messageId, null);
                MessagingException messagingException = new MessagingException(mContext.getString(R.string.voicemail_not_loaded));
                mListener.loadMessageView(messageId, 0, messagingException);
                return;
            }

            // Free space is checked against the message size before downloading; the listener
            // receives the fixed exception code 51.
            if (VolteUtility.isLowMemory(message.mSize)) {
                Log.i(TAG, "LOW MEMORY FOR for messagId:" + messageId);
                MessagingException messagingException = new MessagingException(51);
                mListener.loadMessageView(messageId, 0, messagingException);
                return;
            }

            TrafficStats.setThreadStatsTag(TrafficFlags.getSyncFlags(mContext, account));
            Store remoteStore = Store.getInstance(account, mContext);
            remoteFolder = remoteStore.getFolder(mailbox.mServerId);
            // Read-only access is enough because only the body is read.
            remoteFolder.open(Folder.OpenMode.READ_ONLY);
            Message remoteMessage = remoteFolder.getMessage(message.mServerId);
            FetchProfile fp = new FetchProfile();
            fp.add(FetchProfile.Item.BODY);
            remoteFolder.fetch(new Message[]{remoteMessage}, fp, null);
            // loadStatus 1 stores the message as fully loaded. showIndicator false makes the copy
            // write straight to the provider instead of queuing into opsEnvelope, which nothing on
            // this path flushes.
            copyOneMessageToProvider(remoteMessage, account, mailbox, 1, false);
            mListener.loadMessageView(messageId, 100, null);
        } catch (MessagingException me) {
            if (Logging.LOGD) {
                Log.i(TAG, "", me);
            }
            if (isRetryException(me, syncOp)) {
                syncOp.onComplete(0, me.getMessage());
            } else {
                mListener.loadMessageView(messageId, 0, me);
            }
        } catch (RuntimeException rte) {
            mListener.loadMessageView(messageId, 0,
                    new MessagingException(rte.getMessage()));
        } finally {
            if (remoteFolder != null) {
                try {
                    remoteFolder.close(false);
                } catch (Exception me) {
                    me.printStackTrace();
                }
            }
        }
    }



    /**
     * Body of the queued sync operation. Retryable errors go to syncOp.onComplete with the mailbox
     * id; others go to the listener with progress 0 and no message list.
     */
    private void runSynchronizeMailbox(Account account, Mailbox mailbox, boolean backgroundSync, boolean push, SynchronizeMailbox syncOp) {
        Log.i(TAG, "runnable of synchronizeMailbox, thread = " + Thread.currentThread().getName());
        try {
            synchronizeMailboxSynchronous(account, mailbox, backgroundSync, push);
        } catch (MessagingException e) {
            Log.i(TAG, "SynchronizeMailbox exception=" + e);
            if (isRetryException(e, syncOp)) {
                syncOp.onComplete(mailbox.mId, 0, null, 0, e);
            } else {
                mListener.synchronizeMailbox(account.mId, mailbox.mId, 0, null /* no result email list */, 0, e, backgroundSync, push);
            }
        }
    }

    public void synchronizeMailbox(Account account, Mailbox mailbox, MessagingListener listener, boolean backgroundSync, boolean push) {
        if (mailbox == null || account == null) {
            return;
        }
        // outbox (type 4) is never synchronized
        if (mailbox.mType == 4) {
            return;
        }
        // When isAluGreetingsSupported holds, the greetings mailbox (type 10) is reported complete
        // at once and never fetched.
        if (mailbox.mType == 10
                && ProtocolManager.getProtocol(account.mId).getCapability(account.mId).isAluGreetingsSupported()) {
            Log.i(TAG, "## NO Sync for Greetings: ALU_Greetings=true");
            mListener.synchronizeMailbox(account.mId, mailbox.mId, 0, null, 100, null, backgroundSync, push);
            return;
        }
        long accountId = account.mId;
        Log.i(TAG, "synchronizeMailbox, account = " + account);
        // Progress 0 is reported before any work is queued, so the UI learns of the sync
        // immediately.
        mListener.synchronizeMailbox(account.mId, mailbox.mId, 0, null, 0, null, backgroundSync, push);
        // Pending local changes are handed to put before the sync operation for the same account.
        processPendingActions(accountId);
        IMessagingCommand syncCommand = ProtocolManager.getMessagingCommand(accountId);
        SynchronizeMailbox syncOp = new SynchronizeMailbox("synchronizeMailbox", accountId, mailbox, backgroundSync, push);
        Log.i(TAG, "SynchronizeMailbox accountId=" + accountId);
        // The operation object carries the sync arguments, and the lambda captures the same
        // syncOp, so a retry decision made inside the run reaches it.
        put(syncOp, syncCommand, listener, () -> runSynchronizeMailbox(account, mailbox, backgroundSync, push, syncOp));
    }

    /**
     * Queues pending deletes, uploads and updates as a DefaultOperation with a null listener, so
     * its outcome is only logged.
     */
    public void processPendingActions(final long accountId) {
        IMessagingCommand messagingCommand = ProtocolManager.getMessagingCommand(accountId);
        DefaultOperation defaultOperation = new DefaultOperation("processPendingActions", accountId);
        put(defaultOperation, messagingCommand, null, () -> runProcessPendingActions(accountId, defaultOperation));
    }

    /**
     * If the account was removed after queuing, the run ends quietly. A retryable failure returns
     * without logging; any other is logged only when debug logging is on.
     */
    private void runProcessPendingActions(long accountId, DefaultOperation defaultOperation) {
        Log.i(TAG, "runnable of processPendingActions, thread = " + Thread.currentThread().getName());
        try {
            Account account = Account.restoreAccountWithId(mContext, accountId);
            if (account == null) {
                return;
            }
            processPendingActionsSynchronous(account);
        } catch (MessagingException me) {
            if (isRetryException(me, defaultOperation)) {
                return;
            }
            if (Logging.LOGD) {
                Log.i(TAG, "processPendingActions", me);
            }
        }
    }

    /**
     * Runs deletes, then uploads for type 5 mailboxes, then updates, all with the same account
     * selection. An exception in one step propagates and skips the steps after it.
     */
    protected void processPendingActionsSynchronous(Account account) throws MessagingException {
        TrafficStats.setThreadStatsTag(TrafficFlags.getSyncFlags(mContext, account));
        ContentResolver resolver = mContext.getContentResolver();
        String[] accountIdSelectionArgs = new String[]{Long.toString(account.mId)};
        processPendingDeletesSynchronous(account, resolver, accountIdSelectionArgs);
        processPendingUploads(account, resolver, accountIdSelectionArgs);
        processPendingUpdatesSynchronous(account, resolver, accountIdSelectionArgs);
    }

    /**
     * Replays locally deleted messages on the server. It groups the account's DELETED rows by
     * remote mailbox, flags and expunges them in deleteRemoteMessages, and finally removes the
     * tombstone rows whose ids ended up in syncedDeleteIds.
     */
    protected void processPendingDeletesSynchronous(Account account, ContentResolver resolver,
                                                    String[] accountIdSelectionArgs) throws MessagingException {
        Log.i(TAG, "processPendingDeletesSynchronous");
        Set<Long> syncedDeleteIds = new HashSet<>();
        try {
            long lastMessageId = -1;
            // Rows are sorted by mailboxKey, so messages of one mailbox arrive together and can be
            // grouped in a single pass over the cursor.
            try (Cursor deletes = resolver.query(VmailContent.Message.DELETED_CONTENT_URI,
                    VmailContent.Message.CONTENT_PROJECTION, "accountKey=?", accountIdSelectionArgs, "mailboxKey")) {
                // remote mailbox server id -> (message id -> message server id)
                HashMap<String, HashMap<Long, String>> toBeDeletedMsgsMap = new HashMap<>();
                HashMap<Long, String> mailboxMessages = new HashMap<>();
                String lastMailboxServerId = null;
                Store remoteStore = null;
                while (deletes.moveToNext()) {
                    VmailContent.Message message = VmailContent.getContent(deletes, VmailContent.Message.class);
                    if (message == null) {
                        continue;
                    }
                    lastMessageId = message.mId;
                    Mailbox remoteMailbox = getRemoteMailboxForMessage(message);
                    // Only messages whose mailbox exists and is not local are sent to the server.
                    // Others fall through and are marked synced, so their tombstones are simply
                    // dropped.
                    if (remoteMailbox != null && !remoteMailbox.isLocal()) {
                        // The Store is opened lazily, so an account with nothing to delete
                        // remotely never connects. deleteRemoteMessages returns at once when it
                        // stays null.
                        if (remoteStore == null) {
                            remoteStore = Store.getInstance(account, mContext);
                        }
                        // When the server id changes, the finished group is stored as a clone
                        // because mailboxMessages is cleared and reused. Example: rows in
                        // mailboxes A, A, B store A with two ids here; B with one id is added
                        // after the loop.
                        if (!TextUtils.isEmpty(lastMailboxServerId)
                                && !remoteMailbox.mServerId.equalsIgnoreCase(lastMailboxServerId)) {
                            toBeDeletedMsgsMap.put(lastMailboxServerId, (HashMap<Long, String>) mailboxMessages.clone());
                            mailboxMessages.clear();
                        }
                        mailboxMessages.put(message.mId, message.mServerId);
                        lastMailboxServerId = remoteMailbox.mServerId;
                        continue;
                    }
                    // Reached only when the message's mailbox is missing or local.
                    syncedDeleteIds.add(message.mId);
                    ServiceLogger.postToNotification(mContext,
                            "processPendingDeletesSynchronous unexpected mailbox " + remoteMailbox
                                    + "for msgId=" + message.mId, true);
                    Log.e(TAG, "processPendingDeletesSynchronous unexpected mailbox " + remoteMailbox
                            + "for msgId=" + message.mId);
                }
                // The last group is never closed inside the loop, so it is added here; no clone is
                // needed because the map is no longer reused.
                if (!TextUtils.isEmpty(lastMailboxServerId)) {
                    toBeDeletedMsgsMap.put(lastMailboxServerId, mailboxMessages);
                }
                deleteRemoteMessages(remoteStore, account, toBeDeletedMsgsMap, syncedDeleteIds);
            } catch (MessagingException me) {
                if (Debug.DEBUG) {
                    Log.i(TAG, "Unable to process pending delete for id=" + lastMessageId + ": " + me);
                }
                throw me;
            }
        } finally {
            // Runs even when the server step throws, so tombstones of ids already handled are
            // removed, while ids not yet handled stay for the next pass.
            for (Long id : syncedDeleteIds) {
                if (!VmailContent.Message.isValidMessageId(id)) {
                    continue;
                }
                resolver.delete(ContentUris.withAppendedId(VmailContent.Message.DELETED_CONTENT_URI, id.longValue()),
                        null, null);
            }
        }
    }

    /**
     * Uploads messages that have no server id yet from every mailbox of the given type for the
     * account. Each unsynced id goes through processUploadMessage. Failures inside one mailbox are
     * printed and the loop moves on to the next mailbox.
     */
    protected void processPendingUploadsSynchronous(Account account, ContentResolver resolver,
                                                    String[] accountIdSelectionArgs, int mailboxType) throws MessagingException {
        Log.i(TAG, "processPendingUploadsSynchronous");
        long lastMessageId = -1;
        try (Cursor mailboxes = resolver.query(Mailbox.CONTENT_URI, VmailContent.ID_PROJECTION,
                "accountKey=? and type=" + mailboxType, accountIdSelectionArgs, null)) {
            if (mailboxes == null) {
                return;
            }
            Store remoteStore = null;
            while (mailboxes.moveToNext()) {
                long mailboxId = mailboxes.getLong(0);
                String[] mailboxIdSelectionArgs = new String[]{Long.toString(mailboxId)};
                // a failure in one mailbox does not stop the remaining ones
                try (Cursor upsyncs = queryUnsyncedMessageIds(resolver, mailboxIdSelectionArgs)) {
                    if (upsyncs == null) {
                        continue;
                    }
                    Mailbox mailbox = null;
                    // The Store and the Mailbox are loaded only once a mailbox has at least one
                    // unsynced message. If the mailbox row has vanished, every message of that
                    // cursor is skipped, because the restore is attempted again and fails each
                    // time.
                    while (upsyncs.moveToNext()) {
                        if (remoteStore == null) {
                            remoteStore = Store.getInstance(account, mContext);
                        }
                        if (mailbox == null) {
                            mailbox = Mailbox.restoreMailboxWithId(mContext, mailboxId);
                            if (mailbox == null) {
                                continue;
                            }
                        }
                        // lastMessageId feeds the debug log in the outer catch.
                        lastMessageId = upsyncs.getLong(0);
                        processUploadMessage(resolver, remoteStore, account, mailbox, lastMessageId);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        } catch (Throwable t) {
            if (Debug.DEBUG) {
                Log.i(TAG, "Unable to process pending upsync for id=" + lastMessageId + ": " + t);
            }
            throw t;
        }
    }

    /**
     * Decides whether the message's UPDATED row can be cleared. That happens when the message no
     * longer exists or the append succeeded. Drafts, outbox, trash and messages since moved to
     * another mailbox keep their pending row.
     */
    protected void processUploadMessage(ContentResolver resolver, Store remoteStore, Account account,
                                        Mailbox mailbox, long messageId) {
        if (mailbox == null) {
            return;
        }
        VmailContent.Message message = VmailContent.Message.restoreMessageWithId(mContext, messageId);
        boolean deleteUpdate;
        if (message == null) {
            deleteUpdate = true;
            Log.i(TAG, "Upsync failed for null message, id=" + messageId);
        } else if (mailbox.mType == 3) {
            Log.i(TAG, "Upsync skipped for mailbox=drafts, id=" + messageId);
            deleteUpdate = false;
        } else if (mailbox.mType == 4) {
            Log.i(TAG, "Upsync skipped for mailbox=outbox, id=" + messageId);
            deleteUpdate = false;
        } else if (mailbox.mType == 6) {
            Log.i(TAG, "Upsync skipped for mailbox=trash, id=" + messageId);
            deleteUpdate = false;
        } else if (message.mMailboxKey == mailbox.mId) {
            Log.i(TAG, "Upsyc triggered for message id=" + messageId);
            deleteUpdate = processPendingAppend(remoteStore, account, mailbox, message, mUploadMessageCallback);
        } else {
            Log.i(TAG, "Upsync skipped; mailbox changed, id=" + messageId);
            deleteUpdate = false;
        }
        if (deleteUpdate) {
            // The CNS flag is reset and the pending update row deleted only after a conclusive
            // outcome.
            updateCnsFlag(messageId, false);
            resolver.delete(ContentUris.withAppendedId(VmailContent.Message.UPDATED_CONTENT_URI, messageId), null, null);
        }
    }

    /**
     * Uploads one local message to its server folder and records the resulting server id and
     * timestamp in the provider. It returns false when there is no store, the folder cannot be
     * created or it does not open read-write, which leaves the pending row in place. It returns
     * true once the message is handled, including the local-only case.
     */
    protected boolean processPendingAppend(Store remoteStore, Account account, Mailbox mailbox,
                                           VmailContent.Message message, IMessageBuilderCallback callback) {
        if (remoteStore == null) {
            return false;
        }
        Folder remoteFolder = remoteStore.getFolder(mailbox.mServerId);
        if (!remoteFolder.exists()) {
            Folder.FolderType folderType = Folder.FolderType.HOLDS_MESSAGES;
            // When the server refuses to create the folder, the message gets a server id such as
            // Local-42. queryUnsyncedMessageIds matches that prefix, so the message is picked up
            // again on later passes, and updateMessageListToDelete never deletes such rows. true
            // is still returned, so the pending update is cleared.
            if (!remoteFolder.canCreate(folderType)) {
                // the folder can't exist on the server, so keep the message with a local server id
                String serverId = message.mServerId;
                if (serverId == null || serverId.length() == 0) {
                    message.mServerId = "Local-" + message.mId;
                    Uri uri = ContentUris.withAppendedId(VmailContent.Message.CONTENT_URI, message.mId);
                    ContentValues cv = new ContentValues();
                    cv.put("syncServerId", message.mServerId);
                    mContext.getContentResolver().update(uri, cv, null, null);
                }
                return true;
            }
            if (!remoteFolder.create(folderType)) {
                return false;
            }
        }
        Folder.OpenMode openMode = Folder.OpenMode.READ_WRITE;
        remoteFolder.open(openMode);
        // A folder that opens in another mode cannot take appends, so the upload is reported as
        // not done and the pending row stays.
        if (remoteFolder.getMode() != openMode) {
            return false;
        }
        String serverId = message.mServerId;
        Message remoteMessage;
        // A non-empty server id means a server copy may exist; a null or empty one means the
        // message was never uploaded.
        if (serverId != null && serverId.length() > 0) {
            remoteMessage = remoteFolder.getMessage(message.mServerId);
        } else {
            remoteMessage = null;
        }
        boolean fetchServerTimestamp;
        boolean updateLocal;
        boolean deleteLocal;
        // New upload: makeMessage receives false as its third argument only for the greetings
        // mailbox type 10. After appendMessages, the message's UID becomes the new server id.
        if (remoteMessage == null) {
            Message localMessage = LegacyConversions.makeMessage(mContext, message, mailbox.mType != 10, callback);
            new FetchProfile().add(FetchProfile.Item.BODY);
            Rfc822Output.logMessageToFileForDebugging(mContext, -1L, localMessage,
                    "message-upload-" + message.mId + ".eml", null);
            remoteFolder.appendMessages(new Message[]{localMessage});
            message.mServerId = localMessage.getUid();
            deleteLocal = false;
            fetchServerTimestamp = true;
            updateLocal = true;
        } else {
            FetchProfile fp = new FetchProfile();
            fp.add(FetchProfile.Item.ENVELOPE);
            remoteFolder.fetch(new Message[]{remoteMessage}, fp, null);
            // Compares the server's internal date with the stored server timestamp. Example: local
            // 1000 ms and remote 2000 ms make the remote copy newer, so the local row is deleted.
            // An equal or older remote date re-uploads the local copy instead.
            Date localDate = new Date(message.mServerTimeStamp);
            Date remoteDate = remoteMessage.getInternalDate();
            if (remoteDate != null && remoteDate.compareTo(localDate) > 0) {
                // the server copy is newer, drop the local one
                fetchServerTimestamp = false;
                updateLocal = false;
                deleteLocal = true;
            } else {
                Message localMessage = LegacyConversions.makeMessage(mContext, message);
                fp.clear();
                new FetchProfile().add(FetchProfile.Item.BODY);
                remoteFolder.appendMessages(new Message[]{localMessage});
                message.mServerId = localMessage.getUid();
                // The old server copy is only flagged deleted here; this method issues no expunge.
                remoteMessage.setFlag(Flag.DELETED, true);
                deleteLocal = false;
                fetchServerTimestamp = true;
                updateLocal = true;
            }
        }
        // The stored timestamp is replaced with the internal date of the just-uploaded copy, so
        // the date comparison above has a server value on the next pass. A failure here is
        // printed, and the server id is still saved below.
        if (fetchServerTimestamp) {
            String uploadedServerId = message.mServerId;
            if (uploadedServerId != null) {
                try {
                    Message uploadedMessage = remoteFolder.getMessage(uploadedServerId);
                    if (uploadedMessage != null) {
                        FetchProfile fp = new FetchProfile();
                        fp.add(FetchProfile.Item.ENVELOPE);
                        remoteFolder.fetch(new Message[]{uploadedMessage}, fp, null);
                        message.mServerTimeStamp = uploadedMessage.getInternalDate().getTime();
                        updateLocal = true;
                    }
                } catch (Exception me) {
                    me.printStackTrace();
                }
            }
        }
        // Writes back the new server id and timestamp, or deletes the local row when the server
        // copy won.
        if (deleteLocal || updateLocal) {
            Uri uri = ContentUris.withAppendedId(VmailContent.Message.CONTENT_URI, message.mId);
            ContentResolver resolver = mContext.getContentResolver();
            if (deleteLocal) {
                resolver.delete(uri, null, null);
            } else {
                ContentValues cv = new ContentValues();
                cv.put("syncServerId", message.mServerId);
                cv.put("syncServerTimeStamp", message.mServerTimeStamp);
                resolver.update(uri, cv, null, null);
            }
        }
        remoteFolder.close(false);
        return true;
    }

    /**
     * Sends the TUI password change to the server and reports the outcome through
     * passwordChangeStatus. On failure it may retry through setPasswordAfterLogout, defer to
     * syncOp.onComplete or report the error, depending on the retry check and the SIM slot's
     * carrier setting.
     */
    private void setPasswordSync(Account account,
                                 String pass,
                                 long accountId,
                                 boolean isPasswordChange,
                                 SetTuiPassword syncOp,
                                 IMessagingCommand messagingCommand) {
        try {
            // In this class getPasswordCommand returns an empty builder, so the command text comes
            // from an override when there is one.
            StringBuilder commandBuilder = getPasswordCommand(account, pass);
            Store remoteStore = Store.getInstance(account, mContext);
            if (remoteStore != null) {
                remoteStore.setPassword(commandBuilder, false);
                // The password is saved locally only after the server accepted the command.
                savePassword(account, pass);
                // Status -1 is the success code given to the listener, matching checkSettings,
                // which treats any code other than -1 as a failure; status 0 reports a missing
                // store.
                mListener.passwordChangeStatus(MessagingException.obtain(-1), accountId, isPasswordChange);
            } else {
                mListener.passwordChangeStatus(MessagingException.obtain(0), accountId, isPasswordChange);
            }
        } catch (MessagingException e) {
            if (isRetryException(e, syncOp)) {
                // Where unauthenticated updates are allowed for the SIM slot, retryable and final
                // failures alike go through a logout attempt. Otherwise a retryable one goes to
                // onComplete.
                if (Carrier.isUnauthPasswordUpdateAllowed(messagingCommand.getSimSlotIndex())) {
                    setPasswordAfterLogout(accountId, account, pass, isPasswordChange);
                } else {
                    syncOp.onComplete();
                }
            } else {
                if (Carrier.isUnauthPasswordUpdateAllowed(messagingCommand.getSimSlotIndex())) {
                    setPasswordAfterLogout(accountId, account, pass, isPasswordChange);
                } else {
                    // Exception type 25 also sets skip_password_setup for the account before the
                    // error is reported.
                    if (e.getExceptionType() == 25) {
                        Preference.putBoolean("skip_password_setup", true, accountId);
                    }
                    mListener.passwordChangeStatus(e, accountId, isPasswordChange);
                }
            }
        }
    }

    /**
     * The server now holds pass: the account's HostAuth keeps it for the next login, and the cached
     * store, which logs in with the old one, is dropped.
     */
    private void savePassword(Account account, String pass) {
        HostAuth recv = account.getOrCreateHostAuthRecv(mContext);
        recv.setLogin(recv.mLogin, pass);
        recv.update(mContext, recv.toContentValues());
        Store.removeInstance(account, mContext);
    }

    /**
     * Logs out, then sends the command with the second argument true instead of false. Any failure
     * here is final and goes straight to the listener with no further retry.
     */
    private void setPasswordAfterLogout(long accountId, @NonNull Account account, @NonNull String pass,
                                        boolean isPasswordChange) {
        try {
            Store remoteStore = Store.getInstance(account, mContext);
            if (remoteStore != null) {
                remoteStore.logout();
                remoteStore.setPassword(getPasswordCommand(account, pass), true);
                savePassword(account, pass);
                mListener.passwordChangeStatus(MessagingException.obtain(-1), accountId, isPasswordChange);
            } else {
                mListener.passwordChangeStatus(MessagingException.obtain(0), accountId, isPasswordChange);
            }
        } catch (MessagingException e) {
            mListener.passwordChangeStatus(e, accountId, isPasswordChange);
        }
    }

    /**
     * Reports a fixed status converted from code 200, together with the stored spgurl preference;
     * no server call is made.
     */
    private static void reportUpgradeDowngradeStatus(long accountId) {
        MessagingException me = MessagingException.obtain(VmgUtil.convertToMessagingException(200));
        String spgUrl = Preference.getString("spgurl", accountId);
        mListener.upgradeDowngradeSubscriptionStatus(me, accountId, spgUrl);
    }

    /**
     * Runs on a parallel async task started by synchronizeMailboxGeneric after the folder is
     * closed, and reads the same maps built during that sync.
     */
    private void autoSaveWhenMailboxFull(Account account, Mailbox mailbox, HashMap<String, Message> remoteUidMap,
                                         HashMap<String, LocalMessageInfo> localMessageMap) {
        handleMailboxFull(account, mailbox, remoteUidMap, localMessageMap);
    }

    /**
     * Fills the map, keyed by server id, with rows of the given URI for this account and mailbox.
     * The same method reads the message table, the pending-update table and the pending-delete
     * table. A duplicate server id keeps the last row read.
     */
    private void loadLocalMessageInfos(Uri uri,
                                       Account account,
                                       Mailbox mailbox,
                                       HashMap<String, LocalMessageInfo> localMessageMap) {
        try (Cursor tcursor = mContext.getContentResolver().query(
                uri,
                LocalMessageInfo.PROJECTION,
                "accountKey=? AND mailboxKey=?",
                new String[]{String.valueOf(account.mId), String.valueOf(mailbox.mId)},
                null)) {
            if (tcursor == null) {
                return;
            }
            while (tcursor.moveToNext()) {
                LocalMessageInfo info = new LocalMessageInfo(tcursor);
                localMessageMap.put(info.mServerId, info);
            }
        }
    }

    private void prepareListOfMessagesToDownload(Account account, ArrayList<Message> unsyncedMessages,
                                                 HashMap<String, Message> remoteMessages,
                                                 Message[] messages,
                                                 HashMap<String, LocalMessageInfo> localMessageMap,
                                                 HashMap<String, LocalMessageInfo> msgsMarkedAsReadMap,
                                                 HashMap<String, LocalMessageInfo> msgsMarkedAsDeletedMap) {
        for (Message message : messages) {
            // Every message in the fetched window is recorded as remote before any skip, so the
            // later removal of missing local rows never deletes a message that is still on the
            // server.
            remoteMessages.put(message.getUid(), message);
            LocalMessageInfo localMessage = localMessageMap.get(message.getUid());
            LocalMessageInfo msgMarkedAsRead = msgsMarkedAsReadMap.get(message.getUid());
            // A message with a pending local update is left alone: it is neither downloaded nor
            // has its TUI skipped hook run.
            if (msgMarkedAsRead != null) {
                Log.i(TAG, "Msg= " + message.getUid() + " present in msgUpdate table");
                continue;
            }
            LocalMessageInfo msgMarkedAsDeleted = msgsMarkedAsDeletedMap.get(message.getUid());
            // A message is downloaded when no delete is pending for it and it is either unknown
            // locally or stored with flagLoaded 0. Example: a large message stored with flagLoaded
            // 2 by loadLargeMessages is not downloaded again.
            if (msgMarkedAsDeleted == null && (localMessage == null || localMessage.mFlagLoaded == 0)) {
                Log.i(TAG, "prepareListOfMessagesToDownload, unsynced message = " + message);
                unsyncedMessages.add(message);
                long accountId = (account == null) ? -1 : account.mId;
                updateTuiSkippedFlagForMessage(message, accountId);
            }
        }
    }

    /**
     * Flags and expunges the grouped messages folder by folder and adds every handled message id
     * to syncedDeleteIds, so the caller can drop their tombstones. Ids count as handled even when
     * the folder is missing, cannot be opened read-write or no longer holds the message.
     */
    private void deleteRemoteMessages(Store remoteStore, Account account,
                                      HashMap<String, HashMap<Long, String>> toBeDeletedMsgsMap,
                                      Set<Long> syncedDeleteIds) throws MessagingException {
        if (remoteStore == null) {
            return;
        }
        for (Map.Entry<String, HashMap<Long, String>> stringHashMapEntry : toBeDeletedMsgsMap.entrySet()) {
            String remoteMailboxServerId = (String) ((Map.Entry) stringHashMapEntry).getKey();
            if (TextUtils.isEmpty(remoteMailboxServerId)) {
                continue;
            }
            Folder remoteFolder = remoteStore.getFolder(remoteMailboxServerId);
            // When the sales code for the phone is "ATC", the Greetings folder keeps its server
            // messages: nothing is flagged or expunged, but the ids still count as synced, so the
            // local tombstones are dropped.
            boolean isATC = VolteUtility.getSalescodeDsds(mContext, account.phoneId).equals("ATC");
            boolean skipDeleteOnServer = isATC && remoteFolder.getName().equals("Greetings");
            // A missing folder skips to the end of the loop body, where all of its ids are marked
            // synced without any server action.
            if (!remoteFolder.exists()) {
                Log.e(TAG, "remote mailbox=" + remoteFolder.getName() + " do not exists");
            } else {
                Folder.OpenMode openMode = Folder.OpenMode.READ_WRITE;
                remoteFolder.open(openMode);
                // A folder that opens in another mode is closed, and its group counts as synced as
                // well.
                if (remoteFolder.getMode() != openMode) {
                    Log.e(TAG, "failed to open mailbox=" + remoteFolder.getName() + " for read write");
                    remoteFolder.close(false);
                    syncedDeleteIds.addAll((stringHashMapEntry).getValue().keySet());
                    continue;
                }
                for (Map.Entry mapEntry : (stringHashMapEntry).getValue().entrySet()) {
                    if (!VmailContent.Message.isValidMessageId((Long) mapEntry.getKey())) {
                        continue;
                    }
                    // A message already gone from the server counts as deleted.
                    Message remoteMessage = remoteFolder.getMessage((String) mapEntry.getValue());
                    if (remoteMessage == null) {
                        Log.e(TAG, "message for msgId=" + mapEntry.getKey() + " is not present on server");
                    } else {
                        if (!skipDeleteOnServer) {
                            remoteMessage.setFlag(Flag.DELETED, true);
                        }
                    }
                    syncedDeleteIds.add((Long) mapEntry.getKey());
                }
                if (!skipDeleteOnServer) {
                    // The deleted flags set above take effect only through expunge, which runs
                    // once per folder.
                    remoteFolder.expunge();
                }
                remoteFolder.close(false);
                continue;
            }
            syncedDeleteIds.addAll(stringHashMapEntry.getValue().keySet());
        }
    }

    /**
     * In this class, uploads are processed only for mailboxes of type 5.
     */
    private void processPendingUploads(Account account, ContentResolver resolver, String[] accountIdSelectionArgs) throws MessagingException {
        processPendingUploadsSynchronous(account, resolver, accountIdSelectionArgs, 5);
    }

    /**
     * Returning false keeps the flagFavorite column out of the flag refresh in
     * synchronizeMailboxGeneric.
     */
    private boolean isFavoriteFlagEnabled() {
        return false;
    }

    /**
     * Brings one mailbox in line with the server. It snapshots local rows, fetches the newest
     * visibleLimit messages, stores envelopes for new or unloaded ones and refreshes read,
     * answered and TUI-skipped flags. It then deletes local rows missing from the fetched window,
     * downloads bodies and starts auto-save handling. It returns counts and the new message ids,
     * or null when no store is available.
     */
    private SyncResults synchronizeMailboxGeneric(final Account account, final Mailbox mailbox) throws MessagingException {
        ArrayList<Long> newMessageList = new ArrayList<>();
        Log.i(TAG, "*** " + "synchronizeMailboxGeneric" + " ***");
        SyncResults syncResults = new SyncResults();
        long startTime = System.currentTimeMillis();

        // Types 3 and 4 (drafts and outbox, going by the log messages in processUploadMessage) are
        // counted locally and not fetched.
        if (mailbox.mType == 3 || mailbox.mType == 4) {
            //we will not sync these folders, so just return the message count as sync results
            int messageCount = VmailContent.count(mContext, mailbox.getUri(), null, null);
            syncResults = new SyncResults(messageCount, newMessageList);
            return syncResults;
        }

        HashMap<String, LocalMessageInfo> localMessageInfos = new HashMap<>();
        HashMap<String, LocalMessageInfo> msgsMarkedAsReadMap = new HashMap<>();
        HashMap<String, LocalMessageInfo> msgsMarkedAsDeletedMap = new HashMap<>();

        // Three snapshots keyed by server id: stored messages, pending updates and pending
        // deletes, all taken before the server is contacted.
        loadLocalMessageInfos(VmailContent.Message.CONTENT_URI, account, mailbox, localMessageInfos);
        loadLocalMessageInfos(VmailContent.Message.UPDATED_CONTENT_URI, account, mailbox, msgsMarkedAsReadMap);
        loadLocalMessageInfos(VmailContent.Message.DELETED_CONTENT_URI, account, mailbox, msgsMarkedAsDeletedMap);

        // Open the remote folder.
        Store remoteStore = Store.getInstance(account, mContext);
        // A null result makes synchronizeMailboxSynchronous raise "Store not available".
        if (remoteStore == null) {
            return null;
        }
        Folder remoteFolder = remoteStore.getFolder(mailbox.mServerId);

        // For types 6, 5 and 3, the folder is created on the server if missing; if that fails, the
        // sync returns zero messages and the folder is never opened.
        if (isFolderCreateFailed(mailbox, remoteFolder))
            return new SyncResults(0, newMessageList);

        Folder.OpenMode openFolderMode = (mailbox.mType == 10 ||
                ProtocolManager.getProtocol(account.mId).getCapability(account.mId).isTuiSkippedSupported())
                ? Folder.OpenMode.READ_WRITE : Folder.OpenMode.READ_ONLY;
        remoteFolder.open(openFolderMode);
        try {

        // Get the remote message count.
        int remoteMessageCount = remoteFolder.getMessageCount();
        Log.i(TAG, "synchronizeMailboxGeneric, remoteMessageCount = " + remoteMessageCount);
        int visibleLimit = getVisibleLimit(remoteMessageCount, mailbox);

        Message[] messages = new Message[0];
        ArrayList<Message> unsyncedMessages = new ArrayList<>();
        HashMap<String, Message> remoteMessages = new HashMap<>();
        // only the most recent visibleLimit messages are fetched
        int offset = Math.max(0, remoteMessageCount - visibleLimit);
        int mail_hi = remoteMessageCount;
        int mail_lo = offset + 1;
        // An empty folder skips getMessages, and messages stays an empty array, so the later flag
        // fetch and loops do nothing.
        if (remoteMessageCount > 0) {
            messages = remoteFolder.getMessages(mail_lo, mail_hi, null);
            Log.i(TAG, "synchronizeMailboxGeneric, remoteMessages size = " + messages.length);
            prepareListOfMessagesToDownload(account, unsyncedMessages, remoteMessages, messages, localMessageInfos, msgsMarkedAsReadMap, msgsMarkedAsDeletedMap);
        }
        Log.i(TAG, "synchronizeMailboxGeneric, unsyncedMessages size = " + unsyncedMessages.size());
        //Download envelope and flags for unsynced messages
        if (unsyncedMessages.size() > 0) {
            // downloadFlagAndEnvelope applies its batch before returning, so the envelope rows
            // exist when loadUnsyncedMessages later looks them up by server id.
            downloadFlagAndEnvelope(account, mailbox, remoteFolder, unsyncedMessages, localMessageInfos, newMessageList);
        }
        // 9. Refresh the flags for any messages in the local store that we didn't just download.
        Log.i(TAG, "synchronizeMailboxGeneric, step 9, refresh the flags for any messages ");
        FetchProfile fp = new FetchProfile();
        fp.add(FetchProfile.Item.FLAGS);
        remoteFolder.fetch(messages, fp, null);
        ArrayList<ContentProviderOperation> oplist = new ArrayList<>();
        ArrayList<ArrayList<ContentProviderOperation>> oplistlist = new ArrayList<>();
        oplistlist.add(oplist);
        boolean seenOrflaggedOrAnsweredOrTUISkipped = false;
        boolean supportseen = false;
        boolean supportflagged = false;
        boolean supportAnswered = false;
        boolean supportCnsIndicator = false;
        boolean supportTuiSkipped = false;

        // Only flags the server stores permanently are compared; a flag missing from this list is
        // never treated as changed.
        for (Flag permanentFlag : remoteFolder.getPermanentFlags()) {
            if (permanentFlag == Flag.SEEN) {
                seenOrflaggedOrAnsweredOrTUISkipped = true;
                supportseen = true;
            }
            if (permanentFlag == Flag.FLAGGED) {
                seenOrflaggedOrAnsweredOrTUISkipped = true;
                supportflagged = true;
            }
            if (permanentFlag== Flag.ANSWERED){
                seenOrflaggedOrAnsweredOrTUISkipped = true;
                supportAnswered = true;
            }
            if (permanentFlag == Flag.CNS_GREETINGS_ON) {
                seenOrflaggedOrAnsweredOrTUISkipped = true;
                supportCnsIndicator = true;
            }
            if (permanentFlag == Flag.TUISKIPPED) {
                seenOrflaggedOrAnsweredOrTUISkipped = true;
                supportTuiSkipped = true;
            }
        }

        if (seenOrflaggedOrAnsweredOrTUISkipped) {
            Log.i(TAG, "synchronizeMailboxGeneric, step 9, one of the flag is true ");
            for (Message remoteMessage : messages) {
                LocalMessageInfo localMessage = localMessageInfos.get(remoteMessage.getUid());
                // Messages new in this sync have no snapshot entry and are skipped, since their
                // flags arrived with the envelope.
                if (localMessage != null) {
                    LocalMessageInfo msgMarkedAsRead = msgsMarkedAsReadMap.get(remoteMessage.getUid());
                    if (msgMarkedAsRead != null) {
                        Log.i(TAG, "for store operations Msg= " + remoteMessage.getUid() + " present in update table");
                        continue;
                    }
                    boolean newSeen;
                    boolean newFlagged=false;
                    boolean newAnswered=false;
                    boolean tuiReadFlag = false;
                    boolean localSeen = localMessage.mFlagRead;
                    boolean localFlagged = localMessage.mFlagFavorite;
                    int localFlags = localMessage.mFlags;
                    // Answered and TUI skipped live as bits in the local flags word, 0x40000 and
                    // 0x2000, the same bits written back below.
                    boolean localAnswered = (localFlags & 0x40000) != 0;
                    boolean localTuiSkipped = (localFlags & 0x2000) != 0;
                    boolean remoteSeen = remoteMessage.isSet(Flag.SEEN);
                    // isFlagChanged only tests for inequality, so the order of the local and
                    // remote arguments does not matter.
                    newSeen = isFlagChanged(supportseen, remoteSeen, localSeen);

                    boolean remoteFlagged=remoteMessage.isSet(Flag.FLAGGED);
                    newFlagged = isFlagChanged(supportflagged, localFlagged, remoteFlagged);
                    boolean remoteAnswered=remoteMessage.isSet(Flag.ANSWERED);
                    newAnswered = isFlagChanged(supportAnswered, localAnswered, remoteAnswered);

                    if (ProtocolManager.getProtocol(account.mId).getCapability(account.mId).isTuiSkippedSupported()) {
                        boolean remoteTuiSkipped = remoteMessage.isSet(Flag.TUISKIPPED);
                        tuiReadFlag = isFlagChanged(supportTuiSkipped, localTuiSkipped, remoteTuiSkipped);
                    }
                    Log.i(TAG, "synchronizeMailboxGeneric, step 9, remoteSeen =  " + remoteSeen + " newSeen = " + newSeen + "localSeen = " + localSeen);
                    // Update status of CDG ie CdgIndicator
                    localFlags = updateCdgBasedOnMessageFlags(remoteMessage, localFlags, localMessage.mId, supportCnsIndicator);
                    // Example: the server supports SEEN, the remote copy is seen and the local one
                    // unread. newSeen is true, so the row gets flagRead true, and the answered bit
                    // is set or cleared to match the server in the same update.
                    if (newSeen || newFlagged || newAnswered || tuiReadFlag) {
                        syncResults.mUpdatedMessages++;
                        Uri uri = ContentUris.withAppendedId(VmailContent.Message.CONTENT_URI, localMessage.mId);
                        ContentValues cv = new ContentValues();
                        cv.put("flagRead", remoteSeen);
                        if (isFavoriteFlagEnabled()) {
                            cv.put("flagFavorite", remoteFlagged);
                        }
                        if (remoteAnswered) {
                            localFlags |= 0x40000;
                        } else {
                            localFlags &= ~0x40000;
                        }
                        // The TUI skipped bit is only ever set here, never cleared.
                        if (tuiReadFlag) {
                            localFlags |= 0x2000;
                        }
                        cv.put("flags", localFlags);
                        oplist.add(ContentProviderOperation.newUpdate(uri).withValues(cv).build());
                    }
                    // Flushes once more than 10 updates are queued; the call after the loop
                    // applies the rest.
                    applyBatchIfNeeded(oplistlist, 10);
                }
            }
            applyBatchIfNeeded(oplistlist, 0);
        }
        // 10. Remove any messages that are in the local store but no longer on the remote store.
        Log.i(TAG, "synchronizeMailboxGeneric, step 10, Remove any messages that are in the local store");
        // Local server ids with no match in the fetched window. Because only the newest
        // visibleLimit messages are fetched, a stored message outside that window also lands here.
        HashSet<String> localUidsSet = new HashSet<>(localMessageInfos.keySet());
        localUidsSet.removeAll(remoteMessages.keySet());
        ArrayList<ContentProviderOperation> deletemsgs = new ArrayList<>();
        ArrayList<ContentProviderOperation> deletebodys = new ArrayList<>();
        ArrayList<ContentProviderOperation> deleteattach = new ArrayList<>();
        // The same list of lists is reused with three fresh lists, so message, body and attachment
        // deletions flush together.
        oplistlist.clear();
        oplistlist.add(deletemsgs);
        oplistlist.add(deletebodys);
        oplistlist.add(deleteattach);
        syncResults.mDeletedMessages = localUidsSet.size();
        updateMessageListToDelete(account, localUidsSet, deletemsgs, deletebodys, deleteattach, oplistlist, localMessageInfos);
        applyBatchIfNeeded(oplistlist, 0);
        //download body and attachment for all the unsynched messages
        Log.i(TAG, "synchronizeMailboxGeneric, step 10, before loadUnsyncedMessages");
        // Bodies load last, updating the envelope rows written by downloadFlagAndEnvelope.
        loadUnsyncedMessages(account, remoteFolder, unsyncedMessages, mailbox);
        // 14. Clean up and report results
        Log.i(TAG, "synchronizeMailboxGeneric, step 14, Clean up and report results");
        remoteFolder.close(false);
        // Mailbox-full handling runs on another thread and may still read remoteMessages and
        // localMessageInfos after this method returns.
        VmailAsyncTask.runAsyncParallel(() -> autoSaveWhenMailboxFull(account, mailbox, remoteMessages, localMessageInfos));
        syncResults.mTotalMessages = remoteMessageCount;
        syncResults.mNew = newMessageList;
        syncResults.mSyncTime = System.currentTimeMillis() - startTime;
        return syncResults;
        } catch (Throwable t) {
            remoteFolder.close(false);
            throw t;
        }
    }

    /**
     * Wraps the generic sync with listener reporting: it reports 0 first, then 100 with the new
     * message ids, or rethrows after logging so runSynchronizeMailbox can choose between a retry
     * and an error report.
     */
    private void synchronizeMailboxSynchronous(Account account, Mailbox mailbox, boolean backgroundSync, boolean push)
            throws MessagingException {
        TrafficStats.setThreadStatsTag(TrafficFlags.getSyncFlags(mContext, account));
        Log.i(TAG, "synchronizeMailboxSynchronous, account = " + account);
        mListener.synchronizeMailbox(account.mId, mailbox.mId, 0, null, 0, null, backgroundSync, push);
        // mailboxes without flag 8 are reported as synced without contacting the server
        if ((mailbox.mFlags & 8) == 0) {
            Log.i(TAG, "synchronizeMailbox Before generic");
            mListener.synchronizeMailbox(account.mId, mailbox.mId, 0, null, 100, null, backgroundSync, push);
            return;
        }
        try {
            SyncResults syncResults = synchronizeMailboxGeneric(account, mailbox);
            if (syncResults == null) {
                throw new MessagingException("Store not available");
            }
            Log.i(TAG, "synchronizeMailboxSynchronous, results = " + syncResults.toString());
            // On success the results are logged, the mailbox sync time stored, and the new message
            // ids passed on with progress 100.
            ServiceLogger.logLegacySync(account, mailbox, syncResults);
            mailbox.updateMailboxSynctime(mContext);
            Log.i(TAG, "synchronizeMailbox After generic");
            mListener.synchronizeMailbox(account.mId, mailbox.mId, syncResults.mNew.size(),
                    syncResults.mNew, 100, null, backgroundSync, push);
        } catch (MessagingException e) {
            Log.i(TAG, "synchronizeMailboxSynchronous, MessagingException, e = " + e.getMessage());
            ServiceLogger.logLegacySync(e.toString());
            throw e;
        }
    }

    /**
     * Queues deletion of each local row whose server id was not found on the server. Rows whose
     * server id starts with Local- were never uploaded and are kept. The call-log entry is removed
     * before deleteMessageFromDB, while the message row can still be restored for its server id.
     * Batches flush once any list holds more than 10 operations.
     */
    private void updateMessageListToDelete(Account account, HashSet<String> localUidsToDelete,
                                           ArrayList<ContentProviderOperation> deleteMessages,
                                           ArrayList<ContentProviderOperation> deleteBodies,
                                           ArrayList<ContentProviderOperation> deleteAttachments,
                                           ArrayList<ArrayList<ContentProviderOperation>> allOps,
                                           HashMap<String, LocalMessageInfo> localMessageMap) {
        for (String uidToDelete : localUidsToDelete) {
            Log.i(TAG, "updateMessageListToDelete  uidToDelete = " + uidToDelete);
            LocalMessageInfo localMessage = localMessageMap.get(uidToDelete);
            if (!TextUtils.isEmpty(localMessage.mServerId) && localMessage.mServerId.startsWith("Local-")) {
                Log.i(TAG, "mId=" + localMessage.mId + " mServerId=" + localMessage.mServerId
                        + " delete ignored since local serverid prefixed");
                continue;
            }
            updateCdgForMessageDelete(localMessage.mId);
            deleteMessageFromCallLog(localMessage.mId);
            Utility.deleteMessageFromDB(mContext, account.mId, localMessage.mId, deleteMessages, deleteBodies,
                    deleteAttachments);
            applyBatchIfNeeded(allOps, 10);
        }
    }

    /**
     * Example: a mailbox limit of 0 or less gives 40, and a limit of 25 gives 25.
     */
    protected int getVisibleLimit(int remoteMessageCount, Mailbox mailbox) {
        int visibleLimit = mailbox.mVisibleLimit;
        return visibleLimit <= 0 ? 40 : visibleLimit;
    }

    /**
     * Ensures mailboxes of types 5, 11, 6 and 3 exist, each created with flag value 128. It then
     * hides the greetings mailbox (type 10) by setting flagVisible 0; without one, nothing more
     * happens.
     */
    private void createDefaultFolders(long accountId) {
        Log.i(TAG, "createDefaultFolders ");
        Context context = mContext;
        Controller controller = Controller.getInstance(context);
        controller.findOrCreateMailboxOfType(accountId, 5, 128);
        controller.findOrCreateMailboxOfType(accountId, 11, 128);
        controller.findOrCreateMailboxOfType(accountId, 6, 128);
        controller.findOrCreateMailboxOfType(accountId, 3, 128);
        Mailbox greetingsMailbox = Mailbox.restoreMailboxOfType(context, accountId, 10);
        if (greetingsMailbox == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("flagVisible", 0);
        context.getContentResolver().update(ContentUris.withAppendedId(Mailbox.CONTENT_URI, greetingsMailbox.mId), cv, null, null);
    }

    /**
     * Keeps the first message id seen for each message type, so cursor order decides among
     * duplicates. Type 1 wins over type 2, and -1 means neither is present. Example: rows (type 2,
     * id 7), (type 1, id 9), (type 1, id 11) give 9.
     */
    @SuppressLint("UseSparseArrays")
    private long getActiveGreetingId(Cursor cursor) {
        Map<Integer, Long> map = new HashMap<>();
        if (cursor.moveToFirst()) {
            do {
                VmailContent.Message message = VmailContent.getContent(cursor, VmailContent.Message.class);
                if (message != null && !map.containsKey(message.mType)) {
                    map.put(message.mType, message.mId);
                }
            } while (cursor.moveToNext());
        }
        if (map.containsKey(1)) {
            return (map.get(1));
        } else {
            if (map.containsKey(2)) {
                return (map.get(2));
            }
        }
        return -1;
    }

    /**
     * Returns the ids of messages in the mailbox without a real server id: null, empty or
     * containing Local-. Type 4 messages are excluded, and the caller closes the cursor.
     */
    private Cursor queryUnsyncedMessageIds(ContentResolver contentResolver, String[] mailboxIdSelectionArgs) {
        Cursor tcursor = contentResolver.query(
                VmailContent.Message.CONTENT_URI,
                VmailContent.ID_PROJECTION,
                "mailboxKey=? and (syncServerId is null or syncServerId LIKE '%Local-%' or syncServerId='') and (type!=4)",
                mailboxIdSelectionArgs,
                null);
        return tcursor;
    }

    /**
     * True only when the mailbox type is 6, 5 or 3, the folder is missing and creation fails.
     * Short-circuit evaluation means create runs only after exists returns false, and other types
     * never fail here.
     */
    private boolean isFolderCreateFailed(Mailbox mailbox, Folder remoteFolder) throws MessagingException {
        boolean toCreate = mailbox.mType == 6 ||
                mailbox.mType == 5 ||
                mailbox.mType == 3;
        return toCreate && !remoteFolder.exists() && !remoteFolder.create(Folder.FolderType.HOLDS_MESSAGES);
    }

    /**
     * Downloads bodies for the messages whose envelopes were just stored: small ones in one fetch,
     * large ones through loadLargeMessages. All writes go through opsEnvelope and are flushed in
     * batches.
     */
    void loadUnsyncedMessages(final Account account, Folder remoteFolder,
                              ArrayList<Message> unsyncedMessages,
                              final Mailbox mailbox) {
        //Download the message body and attachments
        Log.i(TAG, "loadUnsyncedMessages unsyncedMessages =" + unsyncedMessages.size()+", account = "+account);
        if (unsyncedMessages.size() == 0) {
            Log.i(TAG, "loadUnsyncedMessages mbId=" + mailbox.mId + " no messages to load");
            return;
        }
        //download small messages first, followed by the large ones
        ArrayList<Message> largeMessages = new ArrayList<>();
        final ArrayList<Message> smallMessages;
        final ArrayList<ArrayList<ContentProviderOperation>> oplist = new ArrayList<>();

        // opsEnvelope is the list that copyOneMessageToProvider fills when showIndicator is true;
        // adding it here lets the flushes below apply those queued writes.
        oplist.add(opsEnvelope);

        // Example: 8 unsynced messages, two of them over 25600 bytes, give 2 large and 6 small.
        // With 5 or fewer, or in the greetings mailbox, everything counts as small and is fetched
        // whole.
        if (10 != mailbox.mType && unsyncedMessages.size() > 5) {
            smallMessages = new ArrayList<>();
            for (Message message : unsyncedMessages) {
                if (message.getSize() > 25600) {
                    largeMessages.add(message);
                } else {
                    smallMessages.add(message);
                }
            }
        } else {
            Log.i(TAG, "loadUnsyncedMessages Either Greetings mailbox OR unsyncMessage <= 5");
            smallMessages = unsyncedMessages;
        }
        // A single large message moves to the small list when isCocktailBarEnabled holds, so it is
        // fetched in full with the others.
        if (largeMessages.size() == 1 && DeviceConfig.isCocktailBarEnabled()) {
            smallMessages.add(largeMessages.get(0));
            largeMessages.remove(0);
        }
        // This debug switch sends everything down the large path, which fetches structure first.
        if (Debug.DOWNLOAD_ONLY_HEADRES) {
            Log.i(TAG, "loadUnsyncedMessages ******* Should never come here in a User Binary *******");
            largeMessages.addAll(smallMessages);
            smallMessages.clear();
        }
        Log.i(TAG, "loadUnsyncedMessages mbId=" + mailbox.mId +
                " large=" + largeMessages.size() + " small=" + smallMessages.size());
        FetchProfile fp = new FetchProfile();
        fp.add(FetchProfile.Item.BODY);
        remoteFolder.fetch(smallMessages.toArray(new Message[smallMessages.size()]), fp, new Folder.MessageRetrievalListener() {
            @Override
            public void messageRetrieved(Message message) {
                Log.i(TAG, "loadUnsyncedMessages messageRetrieved message =" + message);

                // Each retrieved body is matched to its stored row by server id, queued as fully
                // loaded (1) into opsEnvelope and flushed whenever more than 10 operations are
                // waiting.
                copyOneMessageToProvider(message, account, mailbox, 1, true);
                applyBatchIfNeeded(oplist, 10);
            }
            @Override
            public void loadAttachmentProgress(int progress) {

            }
        });
        applyBatchIfNeeded(oplist, 0);
        //download the large messages, if any.
        loadLargeMessages(account, remoteFolder, largeMessages, mailbox, oplist);
    }

    /**
     * Fetches MIME structure first. A message without structure gets only a size-limited body and
     * is stored with flagLoaded 2. Otherwise each viewable part is fetched one at a time and the
     * message is stored as loaded (1). Only viewable parts are fetched here.
     */
    protected void loadLargeMessages(Account account, Folder remoteFolder, ArrayList<Message> largeMessages,
                                     Mailbox mailbox, ArrayList<ArrayList<ContentProviderOperation>> oplistlist) {
        if (largeMessages.size() < 1) {
            return;
        }
        FetchProfile fp = new FetchProfile();
        fp.add(FetchProfile.Item.STRUCTURE);
        remoteFolder.fetch(largeMessages.toArray(new Message[largeMessages.size()]), fp, null);
        for (Message message : largeMessages) {
            int loadStatus;
            if (message.getBody() == null) {
                // no structure available, fetch a sane-sized part of the body
                fp.clear();
                fp.add(FetchProfile.Item.BODY_SANE);
                remoteFolder.fetch(new Message[]{message}, fp, null);
                loadStatus = 2;
            } else {
                ArrayList<Part> viewables = new ArrayList<>();
                MimeUtility.collectParts(message, viewables, new ArrayList<>());
                for (Part part : viewables) {
                    fp.clear();
                    fp.add(part);
                    remoteFolder.fetch(new Message[]{message}, fp, null);
                }
                loadStatus = 1;
            }
            copyOneMessageToProvider(message, account, mailbox, loadStatus, true);
            applyBatchIfNeeded(oplistlist, 10);
        }
        applyBatchIfNeeded(oplistlist, 0);
    }

    /**
     * Clears the shared static listener whichever listener is passed in.
     */
    public void removeListener(MessagingListener listener) {
        mListener = null;
    }

    /**
     * Replaces the shared static listener, so the latest caller receives every callback from all
     * instances.
     */
    public void addListener(MessagingListener listener) {
        mListener = listener;
    }

    /**
     * Builds the list-folders work for listFolders; this class does not read the uid argument.
     */
    protected Runnable getListFoldersRunnable(final Account account, final long accountId, final ListFolder listfolder, int uid) {
        return () -> runListFolders(account, accountId, listfolder);
    }

    /**
     * Reports progress 0 to the shared listener before queuing, then submits the folder-list run
     * under a ListFolder operation.
     */
    public void listFolders(long accountId, MessagingListener listener, Account account) {
        mListener.listFolders(accountId, 0, null);
        Log.i(TAG, "listFolders, account = " + account + ", listener = " + listener);
        IMessagingCommand syncCommand = ProtocolManager.getMessagingCommand(accountId);
        ListFolder listfolder = new ListFolder("listFolders", accountId);
        Runnable runnable = getListFoldersRunnable(account, accountId, listfolder, -1);
        put(listfolder, syncCommand, listener, runnable);
    }

    /**
     * Reports success (-1) at once, without querying the server or the database.
     */
    public void checkIfGreetingsExists(Account account, boolean b, boolean allowGreetingUpdate) {
        Log.i(TAG, "checkIfGreetingsExists");
        mListener.checkGreetingfilePresent(MessagingException.obtain(-1), b, allowGreetingUpdate);
    }

    /**
     * Reports 0 with background true before queuing, whatever background is; the queued run
     * receives the real flag.
     */
    public void loadAttachment(long accountId, long messageId, long mailboxId, long attachmentId, boolean background) {
        mListener.loadAttachment(accountId, messageId, attachmentId, 0, null, true);
        IMessagingCommand syncCommand = ProtocolManager.getMessagingCommand(accountId);
        LoadAttachment loadAttachment = new LoadAttachment("loadAttachment", accountId, messageId, attachmentId, background);
        Log.i(TAG,"loadAttachment accountId = "+accountId);
        Runnable runnable = () -> loadAttachmentBody(attachmentId, accountId, messageId, background, mailboxId, loadAttachment);
        put(loadAttachment, syncCommand, mListener, runnable);
    }

    /**
     * The account that owns the message picks the command channel. An unknown message uses account
     * id -1 and is still queued, and loadMessageBody then reports "Unknown message".
     */
    public void loadMessageForView(long messageId) {
        mListener.loadMessageView(messageId, 0, null);
        Account subAccount = Account.getAccountForMessageId(mContext, messageId);
        long accountId = subAccount != null ? subAccount.mId : -1;
        IMessagingCommand syncCommand = ProtocolManager.getMessagingCommand(accountId);
        LoadMessageView loadMessageView = new LoadMessageView("loadMessageView", accountId, messageId);
        Runnable runnable = () -> loadMessageBody(messageId, loadMessageView);
        Log.i(TAG,"loadMessageForView");
        put(loadMessageView, syncCommand, mListener, runnable);
    }

    /**
     * The SIM slot index is captured in the operation at queue time, and the same command object
     * goes to the run, so the unauthenticated-update check uses that slot.
     */
    public final void setTuiPassword(String pass, Account account, boolean isPasswordChange) {
        final long accountId = VolteUtility.getAccountId(account);
        final IMessagingCommand syncCommand = ProtocolManager.getMessagingCommand(accountId);
        final SetTuiPassword setTuiPassword = new SetTuiPassword("setTuiPassword", accountId,syncCommand.getSimSlotIndex(), isPasswordChange);
        Runnable updatePassword = () -> setPasswordSync(account, pass, accountId, isPasswordChange, setTuiPassword,  syncCommand);
        put(setTuiPassword, syncCommand, mListener, updatePassword);
    }

    /**
     * The queued run only notifies the listener through clearDataStatus.
     */
    public final void clearData(long accountId, int mSubId) {
        IMessagingCommand syncCommand = ProtocolManager.getMessagingCommand(accountId);
        Cleardata clearData = new Cleardata("clearData", accountId);
        Log.i(TAG,"clearData accountId="+accountId+", mListener = "+mListener);
        Runnable runnable = () -> clearDataStatus(accountId);
        put(clearData, syncCommand, mListener, runnable);
    }

    public void setTuiLanguage(int mSubId, Account account) {
        Log.i(TAG, "setTuiLanguage ## EMPTY ##");
    }

    public void setTuiPromptLevel(int promLev, Account account) {
        Log.i(TAG,"setTuiPromptLevel ## EMPTY ##");
    }

    public void updateFromAddress(VmailContent.Message message, Message newMessage, long accountId) throws MessagingException {
        Log.i(TAG,"updateFromAddress >> EMPTY <<");
    }

    /**
     * The queued run reports a fixed status without contacting the server.
     */
    public void upgradeDowngrade(long accountId) {
        IMessagingCommand syncCommand = ProtocolManager.getMessagingCommand(accountId);
        UpgradeDowngrade upgradeDowngrade = new UpgradeDowngrade("upgradeDowngrade", accountId);
        Runnable runnable = () -> reportUpgradeDowngradeStatus(accountId);
        put(upgradeDowngrade, syncCommand, mListener, runnable);
    }

    public void getGreetingTypesAllowed(Account account) {
        Log.i(TAG, "getGreetingTypesAllowed ## EMPTY ##");
    }

    /**
     * Reports success at once, with the account id taken from VolteUtility, and does no server
     * work.
     */
    public void getGreetingsAllowedLength(Account account, boolean generic, boolean scopely) {
        mListener.getMaxGreetingLengthAllowed(MessagingException.obtain(-1), VolteUtility.getAccountId(account), generic, scopely);
    }

    /**
     * Reports success at once, with the account id taken from VolteUtility, and does no server
     * work.
     */
    public void getPasswordLengthInfo(Account account, boolean fetchAccess, boolean scopely) {
        mListener.updatePasswordLengthStatus(MessagingException.obtain(-1), VolteUtility.getAccountId(account), fetchAccess, scopely);
    }

    /**
     * Reports the active greeting id. With more than one row, getActiveGreetingId picks by type;
     * with one row, that row's id is used; with none or a null cursor, -1. Any Exception is
     * reported with status 0, while other Throwables are only printed and nothing is reported.
     */
    public void fetchActiveGreetingType(long accountId) {
        Log.i(TAG, "fetchActiveGreetingType");
        Cursor cursor = null;
        try {
            cursor = VolteUtility.getActiveGreetingCursor(mContext.getContentResolver(), accountId);

            if (cursor == null) {
                mListener.onActiveGreetingFetch(MessagingException.obtain(-1), accountId, -1, -1, true);
            } else {
                if (cursor.getCount() > 1) {
                    mListener.onActiveGreetingFetch(MessagingException.obtain(-1), accountId, getActiveGreetingId(cursor), -1, true);
                } else if (cursor.moveToFirst()) {
                    // If getContent returns null, the dereference below throws, and the Exception
                    // branch reports status 0.
                    VmailContent.Message message = VmailContent.getContent(cursor, VmailContent.Message.class);
                    mListener.onActiveGreetingFetch(MessagingException.obtain(-1), accountId, message.mId, -1, true);
                } else {
                    mListener.onActiveGreetingFetch(MessagingException.obtain(-1), accountId, -1, -1, true);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            mListener.onActiveGreetingFetch(MessagingException.obtain(0), accountId, -1, -1, true);
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void setGreetingType(long accountId, long messageType) {
        Log.i(TAG, "getMaxGreetingLengthAllowed ## EMPTY ##");
    }

    public void getAllMailingList(long accountId) {
        Log.i(TAG, "getAllMailingList ## EMPTY ##");
    }

    /**
     * A missing account is logged and nothing is queued. Otherwise the cached store is removed
     * inside the account's queue with no listener.
     */
    public void deleteAccount(long accountId) {
        Account account = Account.restoreAccountWithId(mContext, accountId);
        if (account == null) {
            Log.i(TAG, "deleteAccount: Could not load account id " + accountId + ". Has it been removed?");
            return;
        }
        Log.i(TAG,"deleteAccount accountId="+accountId);
        IMessagingCommand syncCommand = ProtocolManager.getMessagingCommand(accountId);
        DefaultOperation operation = new DefaultOperation("deleteAccount", accountId);
        Runnable runnable = () -> removeStoreInstance(account);
        put(operation, syncCommand, null, runnable);
    }

    public void sendStatusMessage(int subId) {
        Log.i(TAG, "Default sendStatusMessage, subId = " + subId);
    }

    public void checkSettings(Account account) {
        Log.i(TAG, "checkSettings account subId = "+account.subId+" mId = "+account.mId);
        long accountId = account.mId;
        String email = account.mEmailAddress;
        try {
            // MDN and ICCID are stored as account preferences; a failure to read them is printed
            // and setup continues.
            Preference.putString("mdn", mConnectivityManager.getMdn(account.subId), accountId);
            Preference.putString("iccid", mConnectivityManager.getIccid(account.subId), accountId);
        } catch (MessagingException e) {
            e.printStackTrace();
        }
        // Progress runs 50 for the incoming check, 75 for the outgoing check and 100 when done,
        // each callback carrying the account's email.
        mListener.authenticateCallback(accountId, MessagingException.obtain(18), email, 50);
        Log.i(TAG, "Begin check of incoming email settings");
        Bundle bundle = null;

        try {
            Store store = Store.getInstance(account, mContext);
            bundle = store.checkSettings(account);
        } catch (MessagingException e) {
            mListener.authenticateCallback(accountId, e, email, 50);
            ServiceLogger.logAccountSetup("email=" + email + " protocol=IMAP status=failure reason=" + e.getMessage());
            return;
        }
        ServiceLogger.logAccountSetup(email + " protocol=IMAP status=success");
        mListener.authenticateCallback(accountId, MessagingException.obtain(18), email, 75);
        Log.i(TAG, "Begin check of outgoing email settings");
        try {
            Sender sender = Sender.getInstance(mContext, account);
            // Closes any earlier connection, opens with the account id and closes again, only to
            // prove the sender can connect.
            sender.close();
            sender.open(accountId);
            sender.close();
        } catch (MessagingException e) {
            mListener.authenticateCallback(accountId, e, email, 75);
            ServiceLogger.logAccountSetup("email=" + email + " protocol=SMTP status=failure reason=" + e.getMessage());
            return;
        }
        ServiceLogger.logAccountSetup("email=" + email + " protocol=SMTP status=success");

        // The incoming check's bundle can still carry a failure: any validate_result_code other
        // than -1 is reported at 75, and the account is not saved. A bundle without that key
        // yields getInt's default 0, which also counts as a failure.
        if (bundle != null) {
            int errorCode = bundle.getInt("validate_result_code");
            String errorMessage = bundle.getString("validate_error_message");
            MessagingException me = MessagingException.obtain(errorCode, errorMessage);
            if (errorCode != -1) {
                mListener.authenticateCallback(accountId, me, email, 75);
                return;
            }
        }
        // Unsaved accounts are saved with protocol version Vmail only after both checks pass.
        if (!account.isSaved()) {
            account.mProtocolVersion = "Vmail";
            account.save(mContext);
        }
        mListener.authenticateCallback(accountId, null, email, 100);
    }

    public void uploadGreetingMessages(long accountId, long messageId, Mailbox greetingsMailbox, long greetingType, long fileSize) {
        Log.i(TAG, "uploadGreetingMessages ## EMPTY ##");
    }

    public void getQuota(long accountId, long mailboxId) {
        Log.i(TAG, "getQuota ## EMPTY ##");
    }

    public List<String> getVmsParamList() {
        Log.i(TAG, "getVmsParamList ## EMPTY ##");
        return new ArrayList<>();
    }

    public void updateCdg(long b,long c, long d,Account a ) {
        Log.i(TAG,"updateCdg ## EMPTY ##");
    }

    public void deleteCdg(Account account, long messageId) {
    }

    public void getServiceSettings(Account account) {
        Log.i(TAG,"getServiceSettings ## EMPTY ##");
    }

    public void closeNut(long accountId, Account account) {
        Log.i(TAG,"closeNut ## EMPTY ##");
    }

    /**
     * sequenceNo -1 with a known account only adds a log line with the SIM slot; in every case the
     * shared MessagingControllerThread is flushed.
     */
    public void flush(int sequenceNo, long accountId) {
        Log.i(TAG, "Flush : accountId=" + accountId + ", slotIndex=" + sequenceNo);
        Account account = Account.restoreAccountWithId(Vmail.getAppContext(), accountId);
        if (account != null && sequenceNo == -1) {
            int slotIndex = SubscriptionManagerUtil.getSimSlotIndex(account.subId);
            Log.i(TAG, "Flush : accountId=" + accountId + ", subId=" + account.subId + ", slotIndex=" + slotIndex);
        }
        MessagingControllerThread.getInstance().flush();
    }

    public void checkConnection(Account account, String reason) {
        Log.i(TAG, "checkConnection ## EMPTY ##");
    }

    /**
     * regExp is a regular expression, so characters such as | or . must be escaped to split on
     * them literally.
     */
    protected final String[] getMetaData(String resp, String regExp) {
        return resp.split(regExp);
    }

    /**
     * Example: d "X" gives GETMETADATA "" /private/VVM/X.
     */
    @NonNull
    public StringBuilder getMetadataCommand(@NonNull String d) {
        return new StringBuilder().append("GETMETADATA \"\" ").append("/private/VVM/").append(d);
    }

    /**
     * Example: b "Key" and d "val" give SETMETADATA "" (/private/VVM/Key "val"). An empty d, or
     * "NIL" in any case, gives SETMETADATA "" (/private/VVM/Key NIL).
     */
    @NonNull
    public StringBuilder getSetMetadataCommand(@NonNull String b, String d) {
        StringBuilder command = new StringBuilder();
        command.append("SETMETADATA ");
        command.append("\"\"");
        command.append(" (");
        command.append("/private/VVM/");
        command.append(b+ " ");
        if (TextUtils.isEmpty(d) || d.equalsIgnoreCase("NIL"))
            command.append("NIL");
        else {
            command.append('"');
            command.append(d);
            command.append('"');
        }
        command.append(')');
        return command;
    }

    /**
     * Chooses the response keyword by the slot's TLS check: METADATA when it holds, GETMETADATA
     * otherwise.
     */
    @NonNull
    protected String getMetaDataResponseString(int slotIndex) {
        return VolteUtility.isAtcTlsKdoOnSlot(mContext, slotIndex)? "METADATA" : "GETMETADATA";
    }

    /**
     * Logs an error and returns an empty builder in this class; setPasswordSync and
     * setPasswordAfterLogout send whatever it returns.
     */
    @NonNull
    protected StringBuilder getPasswordCommand(Account account, @NonNull String pass) {
        Log.e(TAG, "getPasswordCommand ##EMPTY ##");
        return new StringBuilder();
    }

    /**
     * Setting the sent time to 0 makes canSendStatusSms return true on its next call.
     */
    public  void resetMoSmsSentTime() {
        Log.i(TAG,"resetMoSmsSentTime() Timer reset");
        mStatusSentTime = 0;
    }

    /**
     * Archives the oldest stored inbox messages when auto-save is on and the inbox is almost full
     * or the server mailbox is full. It works from the UIDs seen in the last sync and the local
     * snapshot, and reports the archived count to the listener or, in the background, adds it to a
     * preference.
     */
    protected void handleMailboxFull(Account account, Mailbox mailbox, HashMap<String, Message> remoteUidMap,
                                     HashMap<String, LocalMessageInfo> localMessageMap) {

        if (!VolteUtility.isAutoSaveEnabled(account.mId) || !mailbox.isInbox()) {
            return;
        }

        int numberAutosaved = VolteUtility.isInboxAlmostFull(account.mId);
        // Either a positive count from isInboxAlmostFull or a full server mailbox (checked with
        // 102400) triggers archiving. Example: a count of 0 with a full server mailbox archives
        // one message.
        if (numberAutosaved > 0 || VolteUtility.isServerMailboxSizeFull(102400L, account.mId)) {
            int autosavingCount = numberAutosaved <= 0 ? 1 : numberAutosaved;
            Log.i(TAG, "handleMailboxFull autodeleting oldest " + autosavingCount + " messages");
            Object[] uids = remoteUidMap.keySet().toArray();
            String[] mailIds = new String[uids.length];
            remoteUidMap.keySet().toArray(mailIds);
            // Numeric ordering puts the oldest UIDs first: {"10", "9", "100"} sorts to 9, 10, 100.
            Arrays.sort(mailIds, (String mailId1, String mailId2) -> compareIdStrings(mailId1, mailId2));
            ArrayList<Long> messageIdsToAutosave = new ArrayList<>();
            boolean foundAutosavedEmail = false;
            int msgDeleted = 0;
            for (String uid: mailIds) {
                LocalMessageInfo localMessage = localMessageMap.get(uid);
                // UIDs without a local row or belonging to fax messages are skipped and do not use
                // up the count.
                if (localMessage == null || localMessage.isFaxMessage()) {
                    Log.i(TAG, "handleMailboxFull accId=" + account.mId + " uid=" + uid + " old but a new message");
                    continue;
                }
                // Post-decrement: with a count of 2, the first two eligible messages pass and the
                // third breaks the loop.
                if (autosavingCount-- <= 0) {
                    break;
                }
                msgDeleted++;
                Log.i(TAG, "handleMailboxFull autosaving uid=" + uid + " mId=" + localMessage.mId + " msgDeleted=" + msgDeleted);

                foundAutosavedEmail = true;
                messageIdsToAutosave.add(localMessage.mId);
            }

            if (foundAutosavedEmail) {
                Controller controller = Controller.getInstance(mContext);
                controller.archiveMessages(Utility.toPrimitiveLongArray(messageIdsToAutosave), true);
                Log.i(TAG, "Auto saving " + msgDeleted + " messages");
                // In the background the count is added to NUMBER_OF_MAILS_ARCHIVED; in the
                // foreground the listener is told directly.
                if (mBackground) {
                    int currentArchiveCount = Preference.getInt("NUMBER_OF_MAILS_ARCHIVED", account.mId);
                    Preference.putInt("NUMBER_OF_MAILS_ARCHIVED", currentArchiveCount + msgDeleted, account.mId);
                } else {
                    mListener.autoSaveMessageCountStatus(null, msgDeleted, account.mId);
                }
            }
        }
    }

    protected void updateTuiSkippedFlagForMessage(@NonNull Message message, long accountId) {
        Log.i(TAG,"updateTuiSkippedFlagForMessage ## EMPTY ##");
    }

    protected int updateCdgBasedOnMessageFlags( Message message ,int localFlags, long mId,boolean supportCnsIndicator){
        Log.i(TAG,"updateCdgBasedOnMessageFlags");
        return localFlags;
    }

    protected void updateCdgForMessageDelete(long msgId) {
    }

    /**
     * The call log entry is keyed by the message's server id, so the message row must still exist
     * when this runs; without the row, nothing is deleted.
     */
    protected void deleteMessageFromCallLog(long msgId) {
        VmailContent.Message message = VmailContent.Message.restoreMessageWithId(mContext, msgId);

        if (message != null) {
            CallLogManager.deleteCallLogEntry(mContext, message.mServerId);
        }
    }

    /**
     * Maps the Sensitivity header onto the 0x38 bits of the local flags: all three bits are
     * cleared, then Private sets 0x20, Confidential 0x10 and Personal 8. Example: flags 0x28 with
     * "Confidential" become 0x10. Any other value leaves the three bits cleared, and a missing or
     * empty header leaves the flags untouched.
     */
    protected void parseSensitivityHeader(Message localmessage, VmailContent.Message m) {
        String[] sensitiveheaders = localmessage.getHeader("Sensitivity");
        if (sensitiveheaders != null && sensitiveheaders.length > 0 && !TextUtils.isEmpty(sensitiveheaders[0])) {
            Log.i(TAG, "Sensitivity=" + sensitiveheaders[0]);
            m.mFlags &= ~0x38;
            if ("Private".equalsIgnoreCase(sensitiveheaders[0])) {
                m.mFlags |= 0x20;
            } else if ("Confidential".equalsIgnoreCase(sensitiveheaders[0])) {
                m.mFlags |= 0x10;
            } else if ("Personal".equalsIgnoreCase(sensitiveheaders[0])) {
                m.mFlags |= 8;
            }
            Log.i(TAG, "Sensitivity=" + m.mFlags);
        } else {
            Log.i(TAG, "Sensitivity hdr is not present");
        }
    }

    /**
     * Reverse of parseSensitivityHeader. If more than one bit is set, Private wins over
     * Confidential, which wins over Personal; with none set, no header is added.
     */
    protected void buildSensitivityHeaderForArchieve(VmailContent.Message localmsg, Message message){
        int privateMsg = localmsg.mFlags & 0x38;
        if(privateMsg == 0){
            return;
        }
        String sensitiveHeader = null;
        if((privateMsg & 0x20) != 0){
            sensitiveHeader = "Private";
        }else if((privateMsg & 0x10) != 0){
            sensitiveHeader = "Confidential";
        }else if((privateMsg & 8) != 0){
            sensitiveHeader = "Personal";
        }
        if(sensitiveHeader != null){
            message.setHeader("Sensitivity", sensitiveHeader);
        }
    }

    /**
     * Example: a status SMS sent 30 s ago gives 30000, not over 60000, so false; after
     * resetMoSmsSentTime the gap is the whole current time, so true. The absolute value also
     * allows a sent time later than now when it is over a minute away.
     */
    protected final boolean canSendStatusSms() {
        Log.i(TAG, "canSendStatusSms sentTime=" + mStatusSentTime);
        return (Math.abs((System.currentTimeMillis() - mStatusSentTime)) > 60000L);
    }

    public String archiveMessage(long msgId, long accountId) {
        Log.i(TAG,"archiveMessage ## EMPTY ##");
        return "";
    }

    /**
     * Only updates an existing row: it looks the message up by account, mailbox and server UID and
     * does nothing if no row matches, so the envelope must be stored first. The row's mailbox and
     * account keys are set to the given ones before copying. Any exception is printed and
     * swallowed, so one bad message does not stop the caller's loop.
     */
    public void copyOneMessageToProvider(Message message, Account account, Mailbox mailbox, int loadStatus, boolean updateUnreadCount) {
        if (message == null) {
            return;
        }
        try {
            try (Cursor localFolderCursor = mContext.getContentResolver().query(
                    VmailContent.Message.CONTENT_URI,
                    VmailContent.Message.CONTENT_PROJECTION,
                    "accountKey=? AND mailboxKey=? AND syncServerId=?",
                    new String[]{String.valueOf(account.mId), String.valueOf(mailbox.mId), String.valueOf(message.getUid())},
                    null)) {
                if (localFolderCursor != null && localFolderCursor.moveToNext()) {
                    VmailContent.Message localmessage = VmailContent.getContent(localFolderCursor, VmailContent.Message.class);
                    if (localmessage != null) {
                        localmessage.mMailboxKey = mailbox.mId;
                        localmessage.mAccountKey = account.mId;
                        copyOneMessageToProvider(message, localmessage, loadStatus, mContext, updateUnreadCount);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * showIndicator selects batching. true queues the envelope write and the final flag update
     * into opsEnvelope, which the caller's applyBatchIfNeeded applies; false writes through
     * saveOrUpdate and an immediate update. Attachment records are updated directly in both modes.
     */
    public void copyOneMessageToProvider(Message message,
                                         VmailContent.Message localMessage, int loadStatus, Context context, boolean showIndicator) {
        try {
            updateMessageFields(localMessage, message, localMessage.mAccountKey, localMessage.mMailboxKey);
            ArrayList<Part> viewables = new ArrayList<>();
            ArrayList<Part> attachments = new ArrayList<>();
            MimeUtility.collectParts(message, viewables, attachments);
            if (showIndicator) {
                ContentProviderOperation operation;
                if (localMessage.isSaved()) {
                    operation = ContentProviderOperation.newUpdate(
                            localMessage.getUri()).withValues(
                            localMessage.toContentValues(
                            )).build();
                    opsEnvelope.add(operation);
                } else {
                    operation = ContentProviderOperation.newInsert(
                            VmailContent.Message.CONTENT_URI).withValues(
                            localMessage.toContentValues(
                            )).build();
                    opsEnvelope.add(operation);
                }
            } else {
                saveOrUpdate(localMessage, context);
            }

            // Attachments are processed before the final update, so the flagAttachment value
            // written there is read after updateAttachments has run.
            LegacyConversions.updateAttachments(context, localMessage, attachments);
            // One last update of message with two updated flags
            localMessage.mFlagLoaded = loadStatus;
            ContentValues cv = new ContentValues();
            cv.put("flagAttachment", localMessage.mFlagAttachment);
            cv.put("flagLoaded", localMessage.mFlagLoaded);
            Uri uri = ContentUris.withAppendedId(VmailContent.Message.CONTENT_URI, localMessage.mId);
            if (showIndicator) {
                opsEnvelope.add(ContentProviderOperation.newUpdate(uri).withValues(cv).build());
            } else {
                context.getContentResolver().update(uri, cv, null, null);
            }
        } catch (MessagingException me) {
            Log.e(TAG, "Error while copying downloaded message." + me);
        } catch (RuntimeException rte) {
            rte.printStackTrace();
            Log.e(TAG, "Error while storing downloaded message." + rte.toString());
        } catch (IOException ioe) {
            ioe.printStackTrace();
            Log.e(TAG, "Error while storing attachment." + ioe.toString());
        }
    }

    /**
     * Always returns true in this class; downloadFlagAndEnvelope drops a message from the unsynced
     * list when it returns false.
     */
    protected boolean updateMessageFields(VmailContent.Message localMessage, Message message,
                                          long accountId, long mailboxId) throws MessagingException {
        LegacyConversions.updateMessageFields(localMessage, message, accountId, mailboxId);
        return true;
    }

    public List<String> getVmsParamList(int slotIndex) {
        Log.i(TAG, "getVmsParamList ## EMPTY ##, slotIndex = "+slotIndex);
        return new ArrayList<>();
    }

    /**
     * Example: with support true, local false and remote true, the result is true; without
     * support, the result is false whatever the values.
     */
    private boolean isFlagChanged(boolean capabilitysupport, boolean localFlag, boolean remoteFlag) {
        return capabilitysupport && (localFlag != remoteFlag);
    }


    /**
     * Fetches flags and envelopes for the unsynced messages and writes one insert or update per
     * message into a batch applied before returning. Messages not yet seen on the server add their
     * local id to newMessageList.
     */
    public void downloadFlagAndEnvelope(Account account, Mailbox mailbox, Folder remoteFolder,
                                        ArrayList<Message> unsyncedMessages,
                                        HashMap<String, LocalMessageInfo> localMessageMap, ArrayList<Long> newMessageList) {
        // Download the flags and envelope of the messages and store them
        final FetchProfile fp = new FetchProfile();
        fp.add(FetchProfile.Item.FLAGS);
        fp.add(FetchProfile.Item.ENVELOPE);
        Log.i(TAG,"downloadFlagAndEnvelope, unsyncedMessages size = "+unsyncedMessages.size());
        final ArrayList<ContentProviderOperation> oplist = new ArrayList<>();
        final ArrayList<ArrayList<ContentProviderOperation>> oplistlist = new ArrayList<>();
        oplistlist.add(oplist);
        final HashMap<String, LocalMessageInfo> localMsgMapCopy;
        // The callback reads a copy of the snapshot, and a null map is treated as empty.
        if(localMessageMap != null){
            localMsgMapCopy =  new HashMap<>(localMessageMap);
        }else{
            localMsgMapCopy = new HashMap<>();
        }
        remoteFolder.fetch(unsyncedMessages.toArray(new Message[0]), fp, new Folder.MessageRetrievalListener() {
            @Override
            public void messageRetrieved(Message message) {
                try {
                    Log.i(TAG,"downloadFlagAndEnvelope, fetch, messageRetrieved, message = "+message);
                    LocalMessageInfo localMessageInfo = localMsgMapCopy.get(message.getUid());
                    Log.i(TAG,"downloadFlagAndEnvelope, fetch, messageRetrieved, localMessageInfo = "+localMessageInfo);
                    // Unknown server ids start a new row. Known ones reload the stored message,
                    // and if that row has vanished the message is skipped.
                    VmailContent.Message localMessage = localMessageInfo == null ? new VmailContent.Message() : VmailContent.Message.restoreMessageWithId(mContext, localMessageInfo.mId);

                    if (localMessage == null) {
                        return;
                    }

                    try {
                        if (!updateMessageFields(localMessage, message, account.mId, mailbox.mId)) {
                            Log.e(TAG, "downloadFlagAndEnvelope updating msg fields failed");
                            // Removing the message keeps loadUnsyncedMessages from fetching a body
                            // for a message with no stored envelope.
                            unsyncedMessages.remove(message);
                            return;
                        }
                        ContentProviderOperation operation;
                        if (localMessage.isSaved()) {
                            operation = ContentProviderOperation.newUpdate(
                                    localMessage.getUri()).withValues(
                                    localMessage.toContentValues()).build();
                            oplist.add(operation);
                        } else {
                            operation = ContentProviderOperation.newInsert(VmailContent.Message.CONTENT_URI)
                                    .withValues(localMessage.toContentValues()).build();
                            oplist.add(operation);
                        }
                        Log.i(TAG, "Added to an array for the batch update:"
                                +" - localMessage.isSaved:"+localMessage.isSaved());
                        applyBatchIfNeeded(oplistlist, 10);
                        // Messages not yet seen on the server are reported as new
                        if (!message.isSet(Flag.SEEN)) {
                            if (newMessageList != null) {
                                newMessageList.add(localMessage.mId);
                            }
                        }
                    } catch (MessagingException e) {
                        Log.e(TAG, "Error while copying downloaded message." + e);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Error while storing downloaded message." + e.toString());
                }
            }

            @Override
            public void loadAttachmentProgress(int progress) {

            }
        });
        //Apply the batchupdate for the remaining messages to update DB
        applyBatchIfNeeded(oplistlist, 0);
    }

    /**
     * Applies each list as one batch to the app's provider authority when it holds more than
     * batchsize operations or, with batchsize 0, whenever it is non-empty. Example: with batchsize
     * 10, a list of 10 waits and a list of 11 is applied and cleared. After a RemoteException or
     * OperationApplicationException the list is not cleared, so the same operations are tried
     * again on the next call.
     */
    void applyBatchIfNeeded(ArrayList<ArrayList<ContentProviderOperation>> allopslist, int batchsize) {
        for(ArrayList<ContentProviderOperation> oplist: allopslist){
            try {
                if (oplist.size() > batchsize || (batchsize == 0 && !oplist.isEmpty())){
                    Log.i(TAG,"applyBatch for the messages to DB of size "+oplist.size());
                    mContext.getContentResolver().applyBatch("com.samsung.vvm.provider", oplist);
                    oplist.clear();
                }
            } catch (RemoteException e) {
                Log.i(TAG,"RemoteException while doing applyBatch operation",e);
            } catch (OperationApplicationException e) {
                Log.i(TAG,"OperationApplicationException while doing applyBatch operation",e);
            }
        }
    }
}
