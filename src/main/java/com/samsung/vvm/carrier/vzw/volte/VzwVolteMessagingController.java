/*
 * Adapts the generic messaging controller to one carrier's visual voicemail rules. It turns
 * carrier headers on downloaded messages into local type and flag bits, keeps CLI dependent
 * greeting (CDG) groups in step with the server's mailing lists, and queues greeting, password,
 * language, quota and status-SMS work. Most public operations build an IMessagingCommand and an
 * operation object and pass a Runnable to the inherited put; the Runnable later talks to the
 * remote Store and reports to mListener. A CDG edit is recorded as a row in the CDG "updated"
 * table, with uploadStatus 0 for pending or 4 for delete. processPendingCdgGroupUpdatesSynchronous
 * compares that row with the main CDG row and pushes the difference as server metadata.
 * ArchiveMessageFormat converts messages to and from archive files, and SmsSentCallback records
 * the send time that throttles status SMS.
 */
package com.samsung.vvm.carrier.vzw.volte;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.TrafficStats;
import android.net.Uri;
import android.text.TextUtils;

import com.samsung.vvm.Controller;
import com.samsung.vvm.IMessageBuilderCallback;
import com.samsung.vvm.LegacyConversions;
import com.samsung.vvm.MessagingListener;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.archive.Archive;
import com.samsung.vvm.archive.IArchiveMessageFormatCallback;
import com.samsung.vvm.calllog.CallLogManager;
import com.samsung.vvm.carrier.vzw.volte.common.VolteUtility;
import com.samsung.vvm.carrier.vzw.volte.vmg.VmgUtil;
import com.samsung.vvm.common.Configuration;
import com.samsung.vvm.common.Logging;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.TrafficFlags;
import com.samsung.vvm.common.internet.MimeMessage;
import com.samsung.vvm.common.internet.MimeUtility;
import com.samsung.vvm.common.internet.Rfc822Output;
import com.samsung.vvm.common.mail.Address;
import com.samsung.vvm.common.mail.Flag;
import com.samsung.vvm.common.mail.Folder;
import com.samsung.vvm.common.mail.Message;
import com.samsung.vvm.common.mail.MessagingException;
import com.samsung.vvm.common.mail.Part;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.CdgGroup;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.common.utility.AttachmentUtilities;
import com.samsung.vvm.common.utility.Utility;
import com.samsung.vvm.contact.ContactCache;
import com.samsung.vvm.dump.DumpManager;
import com.samsung.vvm.dump.ServiceLogger;
import com.samsung.vvm.factory.ProtocolFactory;
import com.samsung.vvm.mail.Store;
import com.samsung.vvm.mail.store.imap.Quota;
import com.samsung.vvm.messaging.MessagingController;
import com.samsung.vvm.messaging.commad.IMessagingCommand;
import com.samsung.vvm.messaging.operation.ActivateDeactivateGreeting;
import com.samsung.vvm.messaging.operation.Cleardata;
import com.samsung.vvm.messaging.operation.CloseNut;
import com.samsung.vvm.messaging.operation.DefaultOperation;
import com.samsung.vvm.messaging.operation.DeleteCdg;
import com.samsung.vvm.messaging.operation.GetQuota;
import com.samsung.vvm.messaging.operation.SetTuiLanguage;
import com.samsung.vvm.messaging.operation.SetTuiPassword;
import com.samsung.vvm.messaging.operation.SetTuiPromptLevel;
import com.samsung.vvm.messaging.operation.UpgradeDowngrade;
import com.samsung.vvm.messaging.operation.UploadGreeting;
import com.samsung.vvm.sms.IOmtpMessageSender;
import com.samsung.vvm.sms.OmtpMessageSenderImpl;
import com.samsung.vvm.utils.Callback;
import com.samsung.vvm.utils.IntentListener;
import com.samsung.vvm.utils.Log;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reached through the getInstance singleton. Subclass hooks such as updateMessageFields,
 * getUpsyncCursor and processPendingUploadsSynchronous reshape the base sync flow, while the
 * public operations share the base class's queue, mListener and mContext.
 */
public class VzwVolteMessagingController extends MessagingController {

    public static final String TAG = "VzwVolteMessagingController";

    /**
     * Created lazily by getInstance under the class lock and never cleared, so every caller shares
     * one controller and its state, such as mStatusSentTime.
     */
    private static VzwVolteMessagingController sInstance = null;

    /** time in milliseconds when the last status sms was sent */
    private long mStatusSentTime = 0;

    /**
     * Builds the 14-digit year-to-second stamp in archive file names; Locale.US keeps the digits
     * ASCII on any device locale. Its only user is ArchiveMessageFormat.buildMimeMessage.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",
            Locale.US);

    /**
     * List of system prompt parameter names, initialized only once. Being a
     * copy-on-write list, it can be read in parallel without a lock.
     */
    private List<String> mVmsParams = new CopyOnWriteArrayList<String>();

    /**
     * Protected so that instances come from getInstance. The two callbacks fill base-class hooks
     * used when messages are built for sending and for greeting upload. The three content types
     * extend mValidContentTypeSet, which copyOneMessageToProvider passes to
     * LegacyConversions.updateAttachments.
     */
    protected VzwVolteMessagingController(Context _context,
            Controller _controller) {
        super(_context, _controller, "tVzwVolteMsgCntl");
        initVmsParams();
        mSendMessageCallback = new SendMessageCallback();
        mUploadMessageCallback = new GreetingUploadCallback();

        mValidContentTypeSet.add("audio/amr");
        mValidContentTypeSet.add("application/pdf");
        mValidContentTypeSet.add("message/rfc822");
    }

    /**
     * Synchronized so that two first callers cannot build two controllers. After the first call,
     * the arguments of later calls are ignored and the stored instance is returned.
     */
    public static synchronized VzwVolteMessagingController getInstance(
            Context _context, Controller _controller) {
        if (sInstance == null) {
            sInstance = new VzwVolteMessagingController(_context, _controller);
        }
        return sInstance;
    }

    /*
     * (non-Javadoc)
     * @see com.samsung.vvm.messaging.MessagingController#checkSettings(com.samsung.vvm.common.provider.Account)
     */
    @Override
    public void checkSettings(Account account) {
        // The base checks always run. An account that has not been saved stops here, because the
        // server queries below need its stored id.
        super.checkSettings(account);
        if (!account.isSaved()) {
            return;
        }

        // Update mailbox list
        ProtocolFactory.getProtocol(account.mId).updateMailboxList(account.mId);
        // Each of these three calls only queues a Runnable through put, so this method returns
        // before any server traffic happens.
        getGreetingTypesAllowed(account);
        getServiceSettings(account);
        getAllMailingList(account.mId);
    }

    /**
     * Queues a CloseNut operation for the account. The Runnable reports obtain(-1) after
     * remoteStore.closeNut() succeeds and obtain(0) when no Store can be obtained for the account.
     */
    public void closeNut(long aAccountId, Account aAccount) {
        final long accountId = aAccountId;
        final Account account = aAccount;
        IMessagingCommand msgCommand = ProtocolFactory
                .getMessagingCommand(accountId);
        CloseNut operation = new CloseNut("closeNut", accountId);

        put(operation, msgCommand, mListener, new Runnable() {
            public void run() {
                try {
                    Store remoteStore = Store.getInstance(account, mContext);
                    if (remoteStore == null) {
                        mListener.closeNutStatus(
                                MessagingException.obtain(0),
                                account.mId);
                        return;
                    }
                    remoteStore.closeNut();
                    mListener
                            .closeNutStatus(MessagingException.obtain(-1), account.mId);
                } catch (MessagingException me) {
                    // A retryable failure completes the operation without calling closeNutStatus,
                    // so the listener hears nothing for that attempt. Any other MessagingException
                    // is passed to the listener as it is.
                    if (isRetryException(me, operation)) {
                        operation.onComplete();
                        return;
                    }
                    mListener.closeNutStatus(me, account.mId);
                }
            }
        });

    }

    /**
     * Writes one downloaded server message into the local provider. Header parsing sets type and
     * flags, the row is saved, attachments and transcription are stored, flagAttachment and
     * flagLoaded are updated, and a call log entry is added. If the message is a CLI dependent
     * greeting, its CDG group is then linked to the saved row or created.
     */
    @Override
    public void copyOneMessageToProvider(Message message,
            VmailContent.Message localMessage, int loadStatus, Context context,
            boolean batchUpdate) {
        String cdgServerId = null;
        try {
            // Runs before updateMessageFields so the greeting type is already set on localMessage.
            // The returned server id is non-null only for cli-dependent-greeting headers and
            // decides whether the CDG step at the end runs.
            cdgServerId = parseCnsGreetingTypeHeader(message, localMessage);
            // Update the SQLite database to contain the new message text
            if (!updateMessageFields(localMessage, message, localMessage.mAccountKey,
                    localMessage.mMailboxKey)) {
                // A false return means the message was skipped, for example while its
                // transcription is still in progress. Returning here skips the save, the call log
                // entry and the CDG linking.
                Log.e(TAG,
                        "copyOneMessageToProvider msg ignored since updating msg fields failed");
                return;
            }

            // Update display name for custom / VS greetings
            if (localMessage.isGreetingMessage()) {
                if (!TextUtils.isEmpty(cdgServerId)) {
                    updateDisplayNameForDebugging(localMessage, cdgServerId);
                }

                // Sets favorite when the server's CNS greetings flag is on. The |= never clears a
                // favorite that is already set, so turning the flag off is left to
                // updateCdgBasedOnMessageFlags.
                localMessage.mFlagFavorite |= message
                        .isSet(Flag.CNS_GREETINGS_ON) ? true : false;
            }

            ArrayList<Part> viewables = new ArrayList<Part>();
            ArrayList<Part> attachments = new ArrayList<Part>();

            // Only the attachments list is read below; it feeds both the transcription lookup and
            // LegacyConversions.updateAttachments.
            MimeUtility.collectParts(message, viewables, attachments);

            // Update transcription at last
            if (localMessage.isTrxStateReady()) {
                // Only messages whose transcription state bit is READY take text from a text/plain
                // attachment.
                updateTranscription(localMessage, attachments);
            }

            saveOrUpdate(localMessage, context);
            // update the attachment list if any. this will trigger another
            // sync
            // if the attachment is not loaded
            LegacyConversions.updateAttachments(context, localMessage, attachments,
                    mValidContentTypeSet);
            // One last update of message with two updated flags
            localMessage.mFlagLoaded = loadStatus;

            // A second, narrow update after updateAttachments has run. It writes only the two flag
            // columns, so the other columns stored by saveOrUpdate stay as they are.
            ContentValues cv = new ContentValues();
            cv.put("flagAttachment", localMessage.mFlagAttachment);
            cv.put("flagLoaded", localMessage.mFlagLoaded);

            Uri uri = ContentUris.withAppendedId(VmailContent.Message.CONTENT_URI,
                    localMessage.mId);
            context.getContentResolver().update(uri, cv, null, null);

            // Add a call log entry
            CallLogManager.insertVoiceMailCallLog(mContext, localMessage);
        } catch (MessagingException me) {
            me.printStackTrace();
            Log.e(TAG, "Error while copying downloaded message." + me);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        // Reached after a caught MessagingException or IOException too. An unsaved message has no
        // id to store as a group's message key, so CDG linking stops here.
        if (!localMessage.isSaved()) {
            Log.e(TAG, "copyOneMessageToProvider message is not saved");
            return;
        }
        // Check if this is CDG group messages
        if (TextUtils.isEmpty(cdgServerId)) {
            Log.d(TAG, "copyOneMessageToProvider not a cdg group message");
            return;
        }

        // If no group exists for the server id, saveMailingList creates one with a null mdn list
        // and links it to this message. Otherwise the existing group is pointed at the message and
        // its active state is refreshed.
        CdgGroup cdgGroup = CdgGroup.restoreCdgGroupWithServerId(mContext,
                cdgServerId);
        if (cdgGroup == null) {
            Log.e(TAG,
                    ">>>>>>>>>>>>> cdg greeting message downloaded for CDG but no groups cdgId="
                            + cdgServerId);
            if (!TextUtils.isEmpty(cdgServerId)) {
                saveMailingList(Integer.valueOf(cdgServerId), null,
                        localMessage);
            }
        } else {
            Uri uri = CdgGroup.CONTENT_URI;
            cdgGroup.mMessageKey = localMessage.mId;
            cdgGroup.mActive = (localMessage.isActiveGreeting()) ? 1 : 0;
            // A group counts as occupied when it has a valid greeting message or a non-empty mdn
            // list. The flag is only ever set to 1 here, never cleared.
            if (VmailContent.Message.isValidMessageId(cdgGroup.mMessageKey)
                    || !TextUtils.isEmpty(cdgGroup.mMdnList)) {
                cdgGroup.mOccupied = 1;
            }

            mContext.getContentResolver().update(
                    ContentUris.withAppendedId(uri, cdgGroup.mId),
                    cdgGroup.toContentValues(), null, null);
            Log.d(TAG, "cdg message updated during sync");
        }
    }

    /**
     * Syncs the local CNS greetings bit (0x1000) with the server flag, only when
     * hasCnsGreetingsOnFlag is true and the two differ. Example: flags 0x1001 with the server flag
     * off gives 0x0001. The message row then gets flags 0x0001 and flagFavorite false, and its CDG
     * group gets mActive 0. The possibly changed flags are returned to the caller.
     */
    @Override
    protected int updateCdgBasedOnMessageFlags(Message message, int flags,
            long messageId, boolean hasCnsGreetingsOnFlag) {
        // 0x1000: CNS greetings on flag
        boolean isLocalFlagPresent = ((flags & 0x1000) != 0);
        boolean isRemoteFlagPresent = message.isSet(Flag.CNS_GREETINGS_ON);
        if (hasCnsGreetingsOnFlag && isLocalFlagPresent != isRemoteFlagPresent) {
            Log.v(TAG,
                    "cns flag updated for greeting. UpdateCdgBasedOnMessageFlags");
            if (isRemoteFlagPresent) {
                flags |= 0x1000;
            } else {
                flags &= ~0x1000;
            }

            // update the message entry with the latest flags
            ContentValues updateDownloadValues = new ContentValues();
            updateDownloadValues.put("flags", flags);
            updateDownloadValues.put("flagFavorite",
                    message.isSet(Flag.CNS_GREETINGS_ON));
            mContext.getContentResolver().update(
                    ContentUris.withAppendedId(VmailContent.Message.CONTENT_URI, messageId),
                    updateDownloadValues, null, null);

            // update cdg group entry with active flag
            CdgGroup cdgGroup = CdgGroup.restoreCdgGroupWithMessageId(mContext,
                    messageId);
            // Only greetings linked to a CDG group have a row to update; other greetings change
            // only the message row.
            if (cdgGroup != null) {
                cdgGroup.mActive = ((flags & 0x1000) == 0x1000) ? 1
                        : 0;
                Uri uri = ContentUris.withAppendedId(CdgGroup.CONTENT_URI,
                        cdgGroup.mId);
                mContext.getContentResolver().update(uri,
                        cdgGroup.toContentValues(), null, null);
            }
        }

        return flags;
    }

    @Override
    protected void updateCdgForMessageDelete(long msgId) {
        // Delegates to CdgGroup, which holds the group table logic for when a greeting message row
        // goes away.
        CdgGroup.updateCdgForMessageDelete(mContext, msgId);
    }

    @Override
    protected void deleteMessageFromCallLog(long messageId) {
        // Call log entries are keyed by the message's server id, so the row is read first. If it
        // is already gone, no call log entry is touched.
        VmailContent.Message msg = VmailContent.Message.restoreMessageWithId(mContext, messageId);
        if (msg != null) {
            CallLogManager.deleteCallLogEntry(mContext, msg.mServerId);
        }
    }

    @Override
    public void synchronizeMailbox(Account account, Mailbox folder,
            MessagingListener listener, boolean smsRequest,
            boolean bootupRequest) {

        // Mailbox type 11 is the archived mailbox, which is filled from files on the memory card
        // through ArchiveMessageFormat instead of from the server.
        if (folder != null && folder.mType == 11) {
            Archive.syncVoiceMailFromMemoryCard(mContext, folder.mId,
                    account.mId, new ArchiveMessageFormat(), listener);
        } else if (folder != null && folder.isLocal()) {
            // Local folders have nothing on the server. The shared mListener, not the listener
            // argument, is told that sync finished with no new messages and a progress of 100.
            Log.i(TAG, ">> folder=" + Mailbox.getDisplayName(mContext, folder.mId)
                    + " is local, need not sync <<");
            mListener.synchronizeMailbox(account.mId, folder.mId, 0, null, 100, null,
                    smsRequest, bootupRequest);
        } else {
            super.synchronizeMailbox(account, folder, listener, smsRequest,
                    bootupRequest);
        }
    }

    /**
     * Ensures four mailbox types exist, all created with the same flag value 128. Afterwards, if a
     * greetings mailbox (type 10) exists, it is hidden by setting flagVisible to 0. A missing
     * greetings mailbox is not created here.
     */
    @Override
    protected void createDefaultFolders(long accountId) {
        Controller controller = Controller.getInstance(mContext);
        controller.findOrCreateMailboxOfType(accountId, 5,
                128);
        controller.findOrCreateMailboxOfType(accountId, 11,
                128);
        controller.findOrCreateMailboxOfType(accountId, 6,
                128);
        controller.findOrCreateMailboxOfType(accountId, 3,
                128);

        Mailbox greetings = Mailbox.restoreMailboxOfType(mContext, accountId,
                10);
        // For VOLTE greetings folder can not be shown to user
        if (greetings != null) {
            ContentValues values = new ContentValues();
            values.put("flagVisible", 0);
            mContext.getContentResolver().update(
                    ContentUris
                            .withAppendedId(Mailbox.CONTENT_URI, greetings.mId),
                    values, null, null);
        }
    }

    /**
     * Upsyncs pending CDG group updates, then retrieves all mailing lists from
     * the server.
     *
     * @param accountId
     */
    public void getAllMailingList(long accountId) {
        // The Runnable re-reads the account by id when it runs, so it uses the stored state at
        // that time rather than a captured object.
        final long fAccountId = accountId;
        IMessagingCommand msgCommand = ProtocolFactory
                .getMessagingCommand(fAccountId);
        DefaultOperation operation = new DefaultOperation(
                "getAllMailingList", accountId);

        put(operation, msgCommand, mListener, new Runnable() {
            public void run() {
                try {
                    Account account = Account.restoreAccountWithId(mContext,
                            fAccountId);

                    final ContentResolver resolver = mContext
                            .getContentResolver();
                    final String[] accountIdArgs = new String[] { Long
                            .toString(fAccountId) };
                    // upsync mailing list update
                    // process PendingCdgGroupUpdates synchronous
                    processPendingCdgGroupUpdatesSynchronous(account, resolver,
                            accountIdArgs);
                    // mark all pending CDG uploads as completed
                    updateCdgUploadCompletionStatus(resolver, -1L);

                    // The server's full list is fetched only after the local pending CDG edits
                    // above have been pushed and marked done, so the read happens after those
                    // edits reach the server.
                    Store remoteStore = Store.getInstance(account, mContext);
                    if (remoteStore != null) {
                        String getMetaDataRes = remoteStore
                                .getMetaData("RetrieveAllMailingLists");
                        // Server id 0 makes processMailingList split the full multi-group response
                        // rather than treat it as one group's list.
                        processMailingList(0, getMetaDataRes);
                    }
                } catch (MessagingException me) {
                    // Failures are not reported to any listener here; a retryable one is left to
                    // isRetryException and the operation.
                    if (!isRetryException(me, operation)) {
                        me.toString();
                    }
                }
            }
        });
    }

    /**
     * Splits a metadata response by the given separator.
     *
     * @param getMetaDataRes metadata response, e.g. "a,b,c"
     * @param separator the separator, e.g. ","
     * @return the separated parts
     */
    private String[] getMetaData(String getMetaDataRes, String separator) {
        // String.split treats the separator as a regular expression. An empty response gives a
        // single empty element, not an empty array.
        String[] greetingList = getMetaDataRes.split(separator);
        return greetingList;
    }

    /**
     * A null account queues the request under account id -1. The Runnable splits the
     * GreetingTypesAllowed metadata on commas and passes the parts to saveGreetingTypesAllowed,
     * which also creates any missing CDG groups.
     */
    public void getGreetingTypesAllowed(Account aAccount) {
        long accountId = -1L;
        if (aAccount != null) {
            accountId = aAccount.mId;
        }

        final Account account = aAccount;
        IMessagingCommand msgCommand = ProtocolFactory
                .getMessagingCommand(accountId);
        DefaultOperation operation = new DefaultOperation(
                "getGreetingTypes", accountId);
        put(operation, msgCommand, mListener, new Runnable() {
            public void run() {
                try {
                    Store remoteStore = Store
                            .getInstance(account, mContext);
                    if (remoteStore != null) {
                        String getMetaDataRes = remoteStore
                                .getMetaData("GreetingTypesAllowed");
                        String[] greetingList = getMetaData(getMetaDataRes, ",");
                        saveGreetingTypesAllowed(greetingList, account);
                    }
                } catch (MessagingException me) {
                    if (!isRetryException(me, operation)) {
                        me.toString();
                    }
                }
            }
        });
    }

    /**
     * Returns at once for a mailbox with no display name, and for any mailbox type other than 0
     * (inbox) or 10 (greetings). Otherwise it queues a GetQuota operation that reads the quota
     * root by mailbox name and stores the results as per-account preferences.
     */
    public void getQuota(long accountId, long mailboxId) {
        final long fAccountId = accountId;
        String mailboxName = Mailbox.getDisplayName(mContext, mailboxId);
        Log.v(TAG, "getQuota mailboxName=" + mailboxName);
        if (TextUtils.isEmpty(mailboxName))
            return;

        // get quota for only inbox and greetings folder
        // other folder will not have quota
        final String mailboxName2 = mailboxName;
        int mailboxType = Mailbox.getMailboxType(mContext, mailboxId);
        if (mailboxType != 0
                && mailboxType != 10) {
            Log.v(TAG, "get quota not supported for mailbox="
                    + Mailbox.getDisplayName(mContext, mailboxId));
            return;
        }
        IMessagingCommand msgCommand = ProtocolFactory
                .getMessagingCommand(accountId);
        GetQuota operation = new GetQuota("getQuota",
                accountId);
        put(operation, msgCommand, mListener, new Runnable() {
            public void run() {
                try {
                    Account account = Account.restoreAccountWithId(
                            mContext, fAccountId);
                    Store remoteStore = Store.getInstance(account, mContext);
                    // With no Store, obtain(0) is reported and the counters below keep their
                    // previous values.
                    if (remoteStore == null) {
                        mListener.getQuotaRootStatus(MessagingException
                                .obtain(0), fAccountId);
                        return;
                    }
                    List<Quota> quotaList = remoteStore.getQuotaRoot(
                            mailboxName2, fAccountId);

                    // reset all these constant to 0, it will set again later
                    Preference.putInt("total_messages_at_server", 0,
                            fAccountId);
                    Preference.putInt("occupied_messages_by_quota", 0,
                            fAccountId);
                    // parsing through array for obtaining each unit of quota
                    // metadata

                    if (quotaList != null) {
                        // Both message counters were reset to 0 just before this loop, so a
                        // response without a "voice" entry leaves them at 0. Entries with an empty
                        // storage name are skipped.
                        for (Quota quotaInfo : quotaList) {
                            String storagerName = quotaInfo.getStorageName();
                            if (TextUtils.isEmpty(storagerName))
                                continue;

                            // STORAGE values are multiplied by 1024 before they are stored; for
                            // example a total of 500 is stored as 512000 under mailbox_limit.
                            if (storagerName
                                    .equalsIgnoreCase("STORAGE")) {
                                // pulling up mailbox level limits from quota
                                // metadata array
                                Preference
                                        .putLong("mailbox_limit",
                                                quotaInfo.getTotal() * 1024L,
                                                fAccountId);
                                Preference.putLong(
                                        "mailbox_occupancy",
                                        quotaInfo.getOccupied() * 1024L,
                                        fAccountId);
                            } else if (storagerName
                                    .equalsIgnoreCase("voice")) {
                                // pulling up mailbox inbox voice limit
                                // from quota metadata array
                                Mailbox mailbox = Mailbox
                                        .restoreMailboxOfType(mContext,
                                                fAccountId,
                                                0);
                                // The "voice" total becomes the visible limit of the type 0
                                // mailbox. Total and occupied are also stored, cast to int, as
                                // message counts for the account.
                                if (mailbox != null) {
                                    mailbox.updateVisibleLimit(mContext,
                                            quotaInfo.getTotal());
                                }
                                Preference
                                        .putInt("total_messages_at_server",
                                                (int) quotaInfo.getTotal(),
                                                fAccountId);
                                Preference.putInt(
                                        "occupied_messages_by_quota",
                                        (int) quotaInfo.getOccupied(),
                                        fAccountId);
                            }

                            // A separate if rather than part of the chain above. A name equal to
                            // x-voice-greeting matched neither STORAGE nor voice, so no entry is
                            // handled twice.
                            if (storagerName
                                    .equalsIgnoreCase("x-voice-greeting")) {
                                // pulling up mailbox greetings limit
                                // from quota metadata array
                                Mailbox mailbox = Mailbox
                                        .restoreMailboxOfType(mContext,
                                                fAccountId,
                                                10);
                                if (mailbox != null) {
                                    mailbox.updateVisibleLimit(mContext,
                                            quotaInfo.getTotal());
                                }
                            }
                        }
                    }

                    // Success is reported with obtain(-1) even when quotaList was null and nothing
                    // was stored.
                    mListener.getQuotaRootStatus(
                            MessagingException.obtain(-1), fAccountId);
                } catch (MessagingException me) {
                    if (isRetryException(me, operation)) {
                        operation.onComplete();
                        return;
                    }
                    mListener.getQuotaRootStatus(me, fAccountId);
                }
            }
        });
    }

    /**
     * Queues a read of the ServiceSettings metadata, a comma list of name=value pairs. Only
     * mailing_list_length is kept, as an int preference for the account. For example,
     * "mailing_list_length=5,x=y" stores 5.
     */
    public void getServiceSettings(Account aAccount) {
        long accountId = -1L;
        if (aAccount != null) {
            accountId = aAccount.mId;
        }
        final Account account = aAccount;
        IMessagingCommand msgCommand = ProtocolFactory
                .getMessagingCommand(accountId);
        DefaultOperation operation = new DefaultOperation(
                "getServiceSettings", accountId);
        put(operation, msgCommand, mListener, new Runnable() {
            public void run() {
                try {
                    Store remoteStore = Store.getInstance(account, mContext);
                    if (remoteStore == null) {
                        return;
                    }
                    String getMetaDataRes = remoteStore
                            .getMetaData("ServiceSettings");

                    String[] serviceList = getMetaData(getMetaDataRes, ",");

                    // String.split never returns null and returns at least one element, so in
                    // practice this check passes and empty input fails at the pair check below.
                    if (serviceList == null || serviceList.length == 0) {
                        Log.e(TAG, "getServiceSettings no service settings");
                        return;
                    }

                    String[] seviceParam;
                    for (String service : serviceList) {
                        // A pair must split into exactly two parts, so "a=b=c" or a bare name is
                        // skipped without logging.
                        seviceParam = service.split("=");
                        if (seviceParam == null || seviceParam.length != 2)
                            continue;
                        if ("mailing_list_length"
                                .equalsIgnoreCase(seviceParam[0])) {
                            // A non-numeric value is logged and ignored, leaving the stored length
                            // as it was.
                            try {
                                Preference.putInt(
                                        "mailing_list_length",
                                        Integer.valueOf(seviceParam[1]),
                                        account.mId);
                            } catch (NumberFormatException ne) {
                                Log.e(TAG,
                                        "getServiceSettings invalid service="
                                                + seviceParam[0] + " value="
                                                + seviceParam[1]);
                                ne.printStackTrace();
                            }
                        }
                    }
                } catch (MessagingException me) {
                    if (!isRetryException(me, operation)) {
                        me.toString();
                    }
                }
            }
        });
    }

    /**
     * Returns the shared list itself, not a copy. Its copy-on-write type keeps concurrent reads
     * consistent, but a change made by a caller is seen by every user.
     */
    List<String> getVmsParamList() {
        return mVmsParams;
    }

    /**
     * Called once from the constructor; the ten names are added in this fixed order.
     */
    private void initVmsParams() {
        mVmsParams.add("st");
        mVmsParams.add("dev_t");
        mVmsParams.add("rc");
        mVmsParams.add("lang");
        mVmsParams.add("g_len");
        mVmsParams.add("vs_len");
        mVmsParams.add("cdg_len");
        mVmsParams.add("pw_len_min");
        mVmsParams.add("pw_len_max");
        mVmsParams.add("vmg_url");
    }

    @Override
    public void loadAttachment(long accountId, long messageId, long mailboxId,
            long attachmentId, boolean background) {

        // Attachments of the archived mailbox (type 11) are loaded on demand from the archive. Any
        // exception there is logged rather than reported to the listener.
        if (Mailbox.getMailboxType(mContext, mailboxId) != 11) {
            super.loadAttachment(accountId, messageId, mailboxId, attachmentId,
                    background);
        } else {
            // Do on demand loading for archived mailbox
            try {
                Archive.loadAttachment(messageId, mListener);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Failed to load attachment");
            }
        }
    }

    /**
     * Parses the X-CNS-Greeting-Type header, which identifies voice signature,
     * normal (custom) and CLI dependent greetings, and sets the message type.
     *
     * @return the CDG server id for CLI dependent greetings, otherwise null
     * @throws MessagingException
     */
    private String parseCnsGreetingTypeHeader(Message message,
            VmailContent.Message localMessage) throws MessagingException {
        // An absent or empty header returns null and leaves mType untouched. Once the header is
        // present, mType is always overwritten, and an unrecognised value resets it to 0.
        String[] msgHeaderValue = null;
        msgHeaderValue = message
                .getHeader("X-CNS-Greeting-Type");
        if (msgHeaderValue == null || msgHeaderValue.length <= 0
                || TextUtils.isEmpty(msgHeaderValue[0])) {
            Log.v(TAG, "x-cns-greeting-type hdr is not present");
            return null;
        }

        Log.v(TAG, "x-cns-greeting-type=" + msgHeaderValue[0]);

        int ctype = 0;
        String cdgServerId = null;
        String cnsGreetingType = msgHeaderValue[0];
        // Example: "cli-dependent-greeting-7" gives type 4 and server id "7", taken as everything
        // after the prefix's length. Voice-signature and normal-greeting headers give types 2 and
        // 1 and mark greeting setup as skippable for the account.
        if (cnsGreetingType
                .contains("cli-dependent-greeting-")) {
            ctype = 4;
            cdgServerId = cnsGreetingType
                    .substring("cli-dependent-greeting-"
                            .length());
        } else if (cnsGreetingType
                .equalsIgnoreCase("voice-signature")) {
            ctype = 2;
            Preference.putBoolean("skip_greetings_setup", true,
                    localMessage.mAccountKey);
        } else if (cnsGreetingType
                .equalsIgnoreCase("normal-greeting")) {
            ctype = 1;
            Preference.putBoolean("skip_greetings_setup", true,
                    localMessage.mAccountKey);
        }

        // Only logged; the header's type still replaces what was there.
        if (localMessage.mType != 0) {
            Log.e(TAG,
                    "x-cns-greeting-type inconsistent message ctype localMessage.mCtype="
                            + localMessage.mType);
        }

        localMessage.mType = ctype;
        Log.d(TAG, "x-cns-greeting-type=" + localMessage.mType);
        return cdgServerId;
    }

    /**
     * The negative lookahead skips a comma that is followed by a ']' with no '[' in between,
     * meaning a comma inside brackets. Example: "MailingList1=[a,b],MailingList2=[c]" splits into
     * "MailingList1=[a,b]" and "MailingList2=[c]".
     */
    String[] parseFirstLevel(String getMetaDataRes) {

        // split on commas that are not inside [ ]
        String[] tempList = getMetaDataRes.split(",(?![^\\[]*\\])");
        return tempList;
    }

    /**
     * "Importance" internet header field. Sets the high priority flag when it
     * is "High".
     *
     * @throws MessagingException
     */
    private void parseImportanceHeader(Message message,
            VmailContent.Message localMessage) throws MessagingException {
        String[] msgHeaderValue = null;
        msgHeaderValue = message.getHeader("Importance");
        if (msgHeaderValue == null || msgHeaderValue.length <= 0
                || TextUtils.isEmpty(msgHeaderValue[0])) {
            Log.v(TAG, "Importance hdr is not present");
            return;
        }

        Log.v(TAG, "Importance=" + msgHeaderValue[0]);
        // Only "High" (any case) sets bit 4. Any other value leaves the flags as they were and
        // does not clear an earlier bit 4.
        if ("High"
                .equalsIgnoreCase(msgHeaderValue[0])) {
            localMessage.mFlags |= 4;
        }
        Log.d(TAG, "Importance=" + localMessage.mFlags);
    }

    /**
     * Detects delivery status reports by a multipart/report content type and marks them as type
     * 32. For reports about voice messages it reads a duration. It then takes the from address
     * from the TO recipients of the embedded rfc822 part, so the report shows the number the
     * original was sent to.
     */
    private void updateDeliveryMessageInfo(Message message,
            VmailContent.Message localMessage) throws MessagingException {
        try {
            String contentType = message.getContentType();
            if (!TextUtils.isEmpty(contentType)
                    && !contentType.toLowerCase().contains(
                            "Multipart/report".toLowerCase())) {
                Log.d(TAG, "not a DSN message");
                return;
            }

            localMessage.mType = 32;
            Log.v(TAG, "delivery message is received");
            String[] msgHeaderValue = message.getHeader(
                    "X-CNS-Message-Context");
            if (msgHeaderValue == null || msgHeaderValue.length <= 0
                    || TextUtils.isEmpty(msgHeaderValue[0])) {
                Log.v(TAG, "X-CNS-Message-Contexthdr is not present");
                return;
            }
            if ("Voice-message"
                    .equalsIgnoreCase(msgHeaderValue[0])) {
                // parse X-CNS-Media-Size for duration only in Voice message
                // case
                msgHeaderValue = message.getHeader("X-CNS-Media-Size");
                if (msgHeaderValue == null || msgHeaderValue.length <= 0
                        || TextUtils.isEmpty(msgHeaderValue[0])
                        || msgHeaderValue[0].length() < 10) {
                    Log.v(TAG, "X-CNS-Media-Sizehdr is not present");
                    return;
                }
                // Example: "d_voice=12sec" is split after "d_voice=" to give "12sec", then before
                // "sec" to give "12", which is stored as 12. Values shorter than 10 characters
                // were rejected above.
                localMessage.mMessageDuration = Long
                        .valueOf((msgHeaderValue[0].split("d_voice="))[1]
                                .split("sec")[0]);
            }

            // A missing embedded message is only logged and posted as a debug notification. The
            // type stays 32 and the from address is not replaced.
            Message rfc822Part = MimeUtility.getRfc822Part(message);
            if (rfc822Part == null) {
                Log.e(TAG, "rfc822 message does not exist");
                ServiceLogger
                        .postToNotification(
                                Vmail.getAppContext(),
                                "rfc822 message does not exist for DSN message :(",
                                true);
            } else {
                // update from address from TO
                Address[] to = rfc822Part
                        .getRecipients(Message.RecipientType.TO);
                if (to != null && to.length > 0) {
                    localMessage.mFrom = Address.pack(to);
                    trimFromAddress(localMessage);
                }

                // get message duration from content-duration header
                String[] msgDurationValue = message.getHeader("Content-Duration");
                if (msgDurationValue != null && msgDurationValue.length > 0) {
                    localMessage.mMessageDuration = Long.valueOf(msgDurationValue[0]);
                }
            }
        } catch (Exception e) {
            // Any exception, including number and index errors from the splits above, ends
            // processing here. Fields set before the failure keep their new values.
            e.printStackTrace();
        }
    }

    /**
     * Returns the numeric X-Original-Msg-UID, or 0 when the header is absent, empty or not a
     * number.
     */
    private long parseOriginalMessageUidHeader(Message message)
            throws MessagingException {
        String originalMsgUid = null;
        long originalMsgId = 0;
        String[] msgHeaderValue = null;
        msgHeaderValue = message
                .getHeader("X-Original-Msg-UID");
        if (msgHeaderValue == null || msgHeaderValue.length <= 0
                || TextUtils.isEmpty(msgHeaderValue[0])) {
            Log.v(TAG, "X-Original-Msg-UID hdr is not present");
            return originalMsgId;
        }

        Log.v(TAG, "X-Original-Msg-UID=" + msgHeaderValue[0]);
        originalMsgUid = msgHeaderValue[0];
        try {
            originalMsgId = Long.valueOf(originalMsgUid);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "originalMsgUid=" + originalMsgId);
        return originalMsgId;
    }

    /**
     * Handles delivery reports, otherwise sets the message type from the
     * "Message-Context" header (voice or fax message).
     *
     * @throws MessagingException
     */
    private void parseMessageContextHeader(Message message,
            VmailContent.Message localMessage) throws MessagingException {

        // Runs first because a delivery report sets type 32. In that case the Message-Context
        // mapping below is skipped so the report type is not overwritten.
        updateDeliveryMessageInfo(message, localMessage);
        if (localMessage.isDeliveryFailed()) {
            Log.i(TAG, "received a DSN message");
            return;
        }

        String[] msgHeaderValue = null;
        msgHeaderValue = message.getHeader("Message-Context");
        if (msgHeaderValue == null || msgHeaderValue.length <= 0
                || TextUtils.isEmpty(msgHeaderValue[0])) {
            Log.v(TAG, "message-context hdr is not present");
            return;
        }

        Log.v(TAG, "message-context=" + msgHeaderValue[0]);

        if (localMessage.mType != 0) {
            Log.e(TAG,
                    "inconsistent message ctype localMessage.mCtype="
                            + localMessage.mType);
        }

        // Voice messages get type 8 and fax messages type 16. Any other value leaves mType as it
        // was.
        if (msgHeaderValue[0]
                .equalsIgnoreCase("Voice-message")) {
            localMessage.mType = 8;
        } else if (msgHeaderValue[0]
                .equalsIgnoreCase("Fax-message")) {
            localMessage.mType = 16;
        }

        Log.d(TAG, "message-context=" + localMessage.mType);
    }

    /**
     * "Content-Duration" internet header field - the duration of the message
     * in seconds.
     */
    private void parseMessageDurationHeader(Message message,
            VmailContent.Message localMessage) {

        // A header read failure is only printed; msgHeaderValue stays null and the check below
        // returns.
        String[] msgHeaderValue = null;
        try {
            msgHeaderValue = message
                    .getHeader("Content-Duration");
        } catch (MessagingException ex) {
            ex.printStackTrace();
        }
        if (msgHeaderValue == null || msgHeaderValue.length <= 0
                || TextUtils.isEmpty(msgHeaderValue[0])) {
            Log.v(TAG, "content-duration hdr is not present");
            return;
        }

        // Seconds as sent by the server; for example "30" stores 30. A non-numeric value keeps the
        // previous duration.
        try {
            localMessage.mMessageDuration = Long.valueOf(msgHeaderValue[0]);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "content-duration=" + localMessage.mMessageDuration);
    }

    /**
     * Called only after a successful transcription result has been parsed. "Yes" replaces the
     * result bits with 0x800; any other value leaves them unchanged.
     */
    private void parsePartialTranscriptionHeader(String hdrString,
            VmailContent.Message localMessage) {

        if (hdrString == null || TextUtils.isEmpty(hdrString)) {
            Log.v(TAG, "invalid X-partial-transcription hdr " + hdrString);
            return;
        }

        Log.v(TAG, "X-partial-transcription=" + hdrString);
        if (!localMessage.isTrxStateReady()
                || !localMessage.isTrxResultSucceeded()) {
            Log.e(TAG,
                    "inconsistent header values mFlags=" + localMessage.mFlags);
        }

        // Example: flags 0x500 (ready plus successful result) become 0x100 after clearing 0xe00,
        // then 0x900. The partial bit therefore replaces the success bit instead of being added to
        // it.
        if ("Yes"
                .equalsIgnoreCase(hdrString)) {
            localMessage.mFlags &= ~0xe00;
            localMessage.mFlags |= 0x800;
        }
        Log.d(TAG, "X-partial-transcription=" + localMessage.mFlags);
    }

    /**
     * Removes every square bracket, so "[a,b]" becomes "a,b". Brackets inside the text are removed
     * as well.
     */
    String parseSecondLevel(String greetingsRes) {
        String tempString = greetingsRes.replace("[", "");
        tempString = tempString.replace("]", "");
        return tempString;
    }

    /**
     * "Sensitivity" internet header field: Private, Confidential or Personal.
     *
     * @throws MessagingException
     */
    private void parseSensitivityHeader(Message message,
            VmailContent.Message localMessage) throws MessagingException {
        String[] msgHeaderValue = null;
        msgHeaderValue = message.getHeader("Sensitivity");
        if (msgHeaderValue == null || msgHeaderValue.length <= 0
                || TextUtils.isEmpty(msgHeaderValue[0])) {
            Log.v(TAG, "Sensitivity hdr is not present");
            return;
        }

        Log.v(TAG, "Sensitivity=" + msgHeaderValue[0]);
        // The three sensitivity bits are cleared first so that only one remains. An unrecognised
        // value leaves all three cleared. This mapping is the reverse of
        // ArchiveMessageFormat.buildSensitivityHeader.
        localMessage.mFlags &= ~0x38;
        if ("Private"
                .equalsIgnoreCase(msgHeaderValue[0])) {
            localMessage.mFlags |= 0x20;
        } else if ("Confidential"
                .equalsIgnoreCase(msgHeaderValue[0])) {
            localMessage.mFlags |= 0x10;
        } else if ("Personal"
                .equalsIgnoreCase(msgHeaderValue[0])) {
            localMessage.mFlags |= 8;
        }

        Log.d(TAG, "Sensitivity=" + localMessage.mFlags);
    }

    /**
     * Clears the result bits 0xe00, then sets 0x400 for "Successful" and 0x200 for anything else.
     * Example: flags 0x100 with "Failed" become 0x300.
     */
    private void parseTranscriptionResultHeader(String hdrString,
            VmailContent.Message localMessage) {

        if (hdrString == null || TextUtils.isEmpty(hdrString)) {
            Log.v(TAG, "invalid X-Transcription-Result hdr " + hdrString);
            return;
        }

        Log.v(TAG, "x-transcription-result=" + hdrString);
        localMessage.mFlags &= ~0xe00;

        if ("Successful".equalsIgnoreCase(hdrString)) {
            localMessage.mFlags |= 0x400;
        } else {
            localMessage.mFlags |= 0x200;
        }
        Log.d(TAG, "x-transcription-result=" + localMessage.mFlags);
    }

    private void parseTranscriptionStateHeader(Message message,
            VmailContent.Message localMessage) throws MessagingException {
        String[] msgHeaderValue = null;
        msgHeaderValue = message
                .getHeader("X-Transcription-State");
        if (msgHeaderValue == null || msgHeaderValue.length <= 0
                || TextUtils.isEmpty(msgHeaderValue[0])) {
            Log.v(TAG, "x-transcription-state hdr is not present");
            return;
        }

        Log.v(TAG, "x-transcription-state=" + msgHeaderValue[0]);
        // Clears the three state bits, then sets 0x80 for InProcess, 0x100 for READY and 0x40 for
        // any other value. updateMessageFields uses the resulting state to decide whether to skip
        // the message.
        localMessage.mFlags &= ~0x1c0;
        if ("InProcess"
                .equalsIgnoreCase(msgHeaderValue[0])) {
            localMessage.mFlags |= 0x80;
        } else if ("READY"
                .equalsIgnoreCase(msgHeaderValue[0])) {
            localMessage.mFlags |= 0x100;
        } else {
            // By default set it to failed for unknown state
            Log.e(TAG, "incorrect x-transcription-state header "
                    + msgHeaderValue[0]);
            localMessage.mFlags |= 0x40;
        }
        Log.d(TAG, "x-transcription-state=" + localMessage.mFlags);
    }

    /**
     * Stores mailing list metadata as CDG groups. A serverId below 1 means the response holds many
     * "MailingList<id>=[<mdn list>]" entries; a positive serverId means the whole response is that
     * one group's bracketed list. Null or empty responses are ignored.
     */
    public void processMailingList(int serverId, String getMetaDataRes) {

        if (!TextUtils.isEmpty(getMetaDataRes)) {
            if (serverId < 1) {
                String[] mailingListLevel1 = parseFirstLevel(getMetaDataRes);

                for (String mailingList1 : mailingListLevel1) {
                    // each entry looks like MailingList<id>=[<mdn list>]
                    String[] mailingListLevel2 = mailingList1.split("=");
                    int id = 0;
                    // Entries without '=' are dropped. Example: "MailingList3=[a,b]" gives id 3
                    // and list "a,b". If the name lacks "MailingList", the id stays 0 and the list
                    // is still saved under group 0.
                    if (mailingListLevel2.length > 1) {
                        if (mailingListLevel2[0].contains("MailingList")) {
                            String[] mailingAndId = mailingListLevel2[0]
                                    .split("MailingList");
                            if (mailingAndId.length > 1) {
                                // parseInt is not guarded here, so a non-numeric suffix throws
                                // NumberFormatException out of this method and the remaining
                                // entries are not processed.
                                id = Integer.parseInt(mailingAndId[1]);
                            }
                        }
                        saveMailingList(id,
                                parseSecondLevel(mailingListLevel2[1]), null);
                    }
                }
            } else {
                String mailList = parseSecondLevel(getMetaDataRes);
                saveMailingList(serverId, mailList, null);
            }
        }
    }

    @Override
    protected void processPendingActionsSynchronous(Account account)
            throws MessagingException {
        // Tags this thread's network traffic with the account's sync flags so that traffic
        // statistics attribute the IMAP work to sync.
        TrafficStats.setThreadStatsTag(TrafficFlags.getSyncFlags(mContext,
                account));

        final ContentResolver resolver = mContext.getContentResolver();
        final String[] accountIdArgs = new String[] { Long.toString(
                account.mId) };

        // Handle uploads first, then deletions, then updates.
        processPendingUploadsSynchronous(account, resolver, accountIdArgs,
                10);
        // Uploads are limited to the greetings folder by passing type 10. The
        // processPendingUploadsSynchronous override ignores every other type.
        processPendingDeletesSynchronous(account, resolver, accountIdArgs);
        processPendingUpdatesSynchronous(account, resolver, accountIdArgs);
    }

    /**
     * Sets uploadStatus 2 for one group, or for every pending row when groupId is -1. Rows with
     * uploadStatus 4 are skipped because they are deletions, which
     * processPendingCdgGroupUpdatesSynchronous removes from the updated table.
     */
    private void updateCdgUploadCompletionStatus(ContentResolver resolver,
            long groupId) {
        if (groupId != -1) {
            // Update item specified by cdgId
            CdgGroup cdgGroup = CdgGroup
                    .restoreUpdateTableCdgGroupWithId(mContext, groupId);

            if (cdgGroup != null && cdgGroup.mUploadStatus != 4) {
                updateCdgCompletionStatus(resolver, cdgGroup.mId,
                        2);
            }
        } else {
            // update all pending items.
            Cursor updateCursor = getCdgUpdateCursor(resolver);
            try {
                if (updateCursor != null) {
                    // An empty cursor returns early; the finally block still closes it.
                    if (updateCursor.getCount() == 0) {
                        return;
                    }
                    CdgGroup cdgGroup;
                    while (updateCursor.moveToNext()) {
                        cdgGroup = VmailContent.getContent(updateCursor,
                                CdgGroup.class);
                        if (cdgGroup != null
                                && cdgGroup.mUploadStatus != 4) {
                            updateCdgCompletionStatus(resolver, cdgGroup.mId,
                                    2);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (updateCursor != null) {
                    updateCursor.close();
                }
            }
        }
    }

    /**
     * Lists the updated-table rows still waiting: status 0 (pending change) or 4 (pending delete).
     */
    private Cursor getCdgUpdateCursor(ContentResolver resolver) {
        String selection = "uploadStatus=0 or uploadStatus=4";
        Cursor updateCursor = resolver.query(CdgGroup.UPDATED_CONTENT_URI,
                CdgGroup.CONTENT_PROJECTION, selection, null, null);

        return updateCursor;
    }

    /**
     * Pushes each pending CDG row to the server. The updated-table row is the old state, and the
     * group with the same id in the main table is the new state. Mdn list changes become
     * ModifyMailingList metadata, and a newly linked greeting is uploaded. One failing row does
     * not stop the others: the last MessagingException is rethrown after the loop, and the cursor
     * is always closed.
     */
    private void processPendingCdgGroupUpdatesSynchronous(Account account,
            ContentResolver resolver, String[] accountIdArgs)
            throws MessagingException {
        Cursor updates = getCdgUpdateCursor(resolver);
        MessagingException pendingException = null;

        try {
            Store remoteStore = Store.getInstance(account, mContext);
            CdgGroup oldCdgMessage;
            CdgGroup newCdgMessage;
            // Rows that cannot be read, or whose group no longer exists in the main table, are
            // skipped and stay in the updated table.
            while (updates.moveToNext()) {
                oldCdgMessage = VmailContent.getContent(updates, CdgGroup.class);
                if (oldCdgMessage == null) {
                    Log.e(TAG, "oldCdgMessage is empty");
                    continue;
                }

                // get the latest cdg group info from cdg table
                newCdgMessage = CdgGroup.restoreCdgGroupWithId(mContext,
                        oldCdgMessage.mId);
                // check if the cdg id is present
                if (newCdgMessage == null) {
                    Log.e(TAG, "old and new caller dial group id mismatch");
                    continue;
                }

                try {
                    // A delete clears the server list only if the group had members, then drops
                    // the updated-table row. Status 0 is not written back for deletions.
                    if (oldCdgMessage.mUploadStatus == 4) {
                        Log.i(TAG, "handle cdg delete");
                        if (!TextUtils.isEmpty(oldCdgMessage.mMdnList)) {
                            resetCdgGroupContacts(account, oldCdgMessage);
                        }
                        Uri uri = ContentUris.withAppendedId(
                                CdgGroup.UPDATED_CONTENT_URI, oldCdgMessage.mId);
                        resolver.delete(uri, null, null);
                        continue;
                    }

                    // Handle add to cdg group cases
                    // Case 1: Add to updated table.
                    if (oldCdgMessage.mMdnList == null) {
                        // Three cases. A new list where there was none is sent. A list that became
                        // null is reset to NIL. A changed list (compared ignoring case) is reset
                        // and then sent again. Equal lists cause no server call.
                        if (newCdgMessage.mMdnList != null) {
                            updateCdgGroupContacts(account, newCdgMessage);
                        }
                    }
                    // Case 2: Updated mdn list is empty. Remove from the cdg
                    // group
                    else if (oldCdgMessage.mMdnList != null
                            && newCdgMessage.mMdnList == null) {
                        resetCdgGroupContacts(account, newCdgMessage);
                    }
                    // Case 3: New mdn list is not exactly matching with old
                    // one.
                    else if (!oldCdgMessage.mMdnList
                            .equalsIgnoreCase(newCdgMessage.mMdnList)) {
                        resetCdgGroupContacts(account, newCdgMessage);
                        updateCdgGroupContacts(account, newCdgMessage);
                    }

                    // upload cdg message if it is added
                    boolean msgContentChanged = false;
                    // A different message key means a greeting was attached or replaced since the
                    // row was recorded. Only then is the greeting considered for upload.
                    if (oldCdgMessage.mMessageKey != newCdgMessage.mMessageKey) {
                        msgContentChanged = true;
                    }
                    Log.d(TAG, "processPendingCDG oldCdg=" + oldCdgMessage
                            + " newCdg=" + newCdgMessage);

                    // Upload message only if item is added or cdg group message
                    // is
                    // added
                    if (msgContentChanged) {
                        VmailContent.Message message = VmailContent.Message.restoreMessageWithId(
                                mContext, newCdgMessage.mMessageKey);
                        // Only a greeting with no server id has never been uploaded. It goes to
                        // the greetings mailbox (type 10) through processUploadMessage, which is
                        // how CDG greetings (type 4) get uploaded: getUpsyncCursor excludes them.
                        if (message != null && VmailContent.Message.isValidMessageId(message.mId)
                                && TextUtils.isEmpty(message.mServerId)) {
                            Mailbox mailbox = Mailbox.restoreMailboxOfType(
                                    mContext, account.mId, 10);
                            processUploadMessage(resolver, remoteStore,
                                    account, mailbox, message.mId);
                        }
                    }

                    // Any status other than 2 deletes the updated-table row and writes status 0 to
                    // the main row, closing this pending change.
                    updateCdgCompletionStatus(resolver, newCdgMessage.mId,
                            0);
                } catch (MessagingException me) {
                    me.printStackTrace();
                    // Kept rather than thrown so the remaining rows are still processed. The
                    // updated-table row of the failed group stays for a later pass.
                    pendingException = me;
                }
            }
            if (pendingException != null) {
                throw pendingException;
            }
        } finally {
            if (updates != null) {
                updates.close();
            }
        }
    }

    /**
     * Saves the allowed greeting types and creates missing CDG groups.
     *
     * @param greetingsRes
     * @param account
     */
    public void saveGreetingTypesAllowed(String[] greetingsRes, Account account) {

        // Builds a bitmask from the allowed types: personal is 1, voiceSignature is 2 and
        // CliDependentGreeting is 4. Example: "personal,voiceSignature,CliDependentGreeting3"
        // gives 7 and creates group 3 named "Group 3" if it is missing. Matching uses contains,
        // checked in that order.
        int greetingFlag = 0;
        for (String greetings : greetingsRes) {
            if (greetings.contains("personal")) {
                greetingFlag |= 1;
            } else if (greetings.contains("voiceSignature")) {
                greetingFlag |= 2;
            } else if (greetings.contains("CliDependentGreeting")) {
                greetingFlag |= 4;

                String[] id = greetings.split("CliDependentGreeting");
                if (id.length > 1) {
                    String serverId = id[1];
                    CdgGroup cdgGroup = CdgGroup.restoreCdgGroupWithServerId(
                            mContext, serverId);

                    // Existing groups are left untouched; a missing one is inserted with only its
                    // server id, name and account set. parseInt throws on a non-numeric suffix.
                    if (cdgGroup == null) {
                        CdgGroup newCdgGroup = new CdgGroup();
                        newCdgGroup.mServerId = Integer.parseInt(serverId);
                        newCdgGroup.mGroupName = "Group " + serverId;
                        newCdgGroup.mAccountKey = account.mId;

                        mContext.getContentResolver().insert(
                                    CdgGroup.CONTENT_URI,
                                    newCdgGroup.toContentValues());
                    }
                }
            }
        }

        // The mask is stored even when it is 0, which replaces any earlier value.
        Preference.putInt("greeting_types_allowed", greetingFlag,
                account.mId);
    }

    /**
     * Null, empty and "undefined" (any case) all mean no list is known.
     */
    private boolean isInvalidMailingList(String mdnList) {
        if (TextUtils.isEmpty(mdnList)
                || mdnList.equalsIgnoreCase("undefined")) {
            return true;
        }

        return false;
    }

    /**
     * Must only be called after isInvalidMailingList has returned false, because it calls
     * equalsIgnoreCase on the list and would fail on null.
     */
    private boolean isEmptyMailingList(String mdnList) {
        return mdnList.equalsIgnoreCase("EMPTY");
    }

    /**
     * Inserts or updates the CDG group for serverId from a server mdn list. An invalid list stores
     * null. "EMPTY" stores null but marks the group occupied. A real list is stored and marks the
     * group occupied. A missing display name defaults to "Group <id>". msg, when given, links a
     * new group to its greeting and sets its active state.
     */
    public void saveMailingList(int serverId, String mailList, VmailContent.Message msg) {

        CdgGroup cdgGroup = CdgGroup.restoreCdgGroupWithServerId(mContext, serverId + "");
        if (cdgGroup == null) {
            cdgGroup = new CdgGroup();
            cdgGroup.mServerId = serverId;
            cdgGroup.mGroupName = "Group " + serverId;
            // The invalid check comes first so that null never reaches isEmptyMailingList.
            if (isInvalidMailingList(mailList)) {
                cdgGroup.mMdnList = null;
            } else if (isEmptyMailingList(mailList)) {
                cdgGroup.mMdnList = null;
                cdgGroup.mOccupied = 1;
                cdgGroup.mDisplayName = cdgGroup.mGroupName;
            } else {
                cdgGroup.mMdnList = mailList;
                cdgGroup.mOccupied = 1;
                cdgGroup.mDisplayName = cdgGroup.mGroupName;
            }

            // Only new groups are linked to a message here. copyOneMessageToProvider links
            // existing groups itself.
            if (msg != null) {
                cdgGroup.mMessageKey = msg.mId;
                cdgGroup.mActive = (msg.isActiveGreeting()) ? 1 : 0;
            }
            mContext.getContentResolver().insert(CdgGroup.CONTENT_URI,
                    cdgGroup.toContentValues());
        } else {
            // check if the local mdn list is updated
            if (cdgGroup.isOffline()) {
                // A group with unsent local edits keeps its local list; the server copy would
                // overwrite them.
                Log.d(TAG, "message is locally updated. serverId=" + serverId);
                return;
            }

            // Skip if both the remote and local mdn list is empty
            if (TextUtils.isEmpty(cdgGroup.mMdnList)
                    && TextUtils.isEmpty(mailList)) {
                Log.d(TAG, "no change in the mdn list. serverId=" + serverId);
                return;
            }

            // Skip if remote and local mdn is matching
            if (!TextUtils.isEmpty(cdgGroup.mMdnList)
                    && !TextUtils.isEmpty(mailList)
                    && cdgGroup.mMdnList.compareToIgnoreCase(mailList) == 0) {
                Log.d(TAG, "no change in the mdn list. serverId=" + serverId);
                return;
            }

            // Unlike the insert branch, a display name the user already set is kept, and occupied
            // is never cleared.
            if (isInvalidMailingList(mailList)) {
                cdgGroup.mMdnList = null;
            } else if (isEmptyMailingList(mailList)) {
                cdgGroup.mMdnList = null;
                cdgGroup.mOccupied = 1;
                if (TextUtils.isEmpty(cdgGroup.mDisplayName)) {
                    cdgGroup.mDisplayName = cdgGroup.mGroupName;
                }
            } else {
                cdgGroup.mOccupied = 1;
                cdgGroup.mMdnList = mailList;
                if (TextUtils.isEmpty(cdgGroup.mDisplayName)) {
                    cdgGroup.mDisplayName = cdgGroup.mGroupName;
                }
            }
            Uri uri = ContentUris.withAppendedId(CdgGroup.CONTENT_URI,
                    cdgGroup.mId);
            mContext.getContentResolver().update(uri, cdgGroup.toContentValues(),
                    null, null);
        }
    }

    /**
     * Resets the send time stamp of the status sms to 0.
     */
    public void resetTimerForStatusSms() {
        // Zero is older than any real time, so the next sendStatusMessage passes the throttle.
        Log.v(TAG, "resetTimerForStatusSms() Timer reset");
        mStatusSentTime = 0L;
    }

    /**
     * Calculates the time difference between the current time and the time
     * when the last "STATUS" sms was sent, and ensures the interval to be more
     * than 60 seconds.
     *
     * @return true if the time difference is more than 60 seconds else false
     */
    private boolean canSendStatusSms() {
        boolean canSend = true;
        Log.v(TAG, "canSendStatusSms sentTime=" + mStatusSentTime);
        // Example: a status SMS recorded 45 seconds ago gives 45000, which is not above 60000, so
        // sending is refused. Math.abs also lets a send time in the future, after a clock change,
        // pass once it is more than a minute away.
        canSend = (Math.abs(System.currentTimeMillis() - mStatusSentTime) > 60 * 1000L) ? true
                : false;
        return canSend;
    }

    /**
     * Requests a status SMS unless one went out within the last minute. A missing SIM or airplane
     * mode is reported to the listener at once, under the first VoLTE account's id. The send time
     * is recorded only when SmsSentCallback.onSuccess runs.
     */
    public void sendStatusMessage() {
        if (!canSendStatusSms()) {
            Log.e(TAG, "Sending STATUS throttled lastSentTime="
                    + mStatusSentTime);
            return;
        }

        // check airplane mode and sim status before sending status sms
        if (mConnectivityManager.isSimAbsent()
                || mConnectivityManager.isAirplaneModeOn()) {
            mListener
                    .statusMessageReceived(
                            mConnectivityManager.getDetailedNetworkException(),
                            VolteUtility.getAccountId(Account.restoreFirstVolteAccount(mContext)));
            return;
        }

        // The intent listener waits for the SMS_SENT broadcast and routes the result to
        // SmsSentCallback.
        IOmtpMessageSender msgSender = new OmtpMessageSenderImpl();
        msgSender.requestVvmStatus(IntentListener.createAndStartListening(
                mContext, "com.samsung.vvm.SMS_SENT",
                new SmsSentCallback(mListener)));
    }

    /**
     * Queues a SetTuiLanguage operation. After the server accepts the language, it is stored under
     * language_select and obtain(-1) is reported. No Store gives obtain(0), and a non-retryable
     * error is passed through as it is.
     */
    public void setTuiLanguage(int param, Account aAccount) {
        long accountId = aAccount.mId;

        final long fAccountId = accountId;
        final Account account = aAccount;
        final int languageId = param;
        IMessagingCommand msgCommand = ProtocolFactory
                .getMessagingCommand(fAccountId);
        SetTuiLanguage operation = new SetTuiLanguage(
                "setTuiLanguage", accountId);

        put(operation, msgCommand, mListener, new Runnable() {
            public void run() {
                try {

                    Store remoteStore = Store.getInstance(account, mContext);
                    if (remoteStore != null) {
                        remoteStore.setLanguage(languageId);
                        // The preference is written only after remoteStore.setLanguage returns
                        // without throwing, so a failed change leaves the stored language alone.
                        Preference.putInt("language_select",
                                languageId, account.mId);
                        mListener.languageChangeStatus(
                                MessagingException.obtain(-1),
                                account.mId);
                    } else
                        mListener.languageChangeStatus(
                                MessagingException.obtain(0), account.mId);

                } catch (MessagingException me) {
                    if (isRetryException(me, operation)) {
                        operation.onComplete();
                        return;
                    }
                    mListener.languageChangeStatus(me, account.mId);
                }

            }
        });
    }

    /**
     * Queues a password change on the server. ignoreError is passed to the operation and echoed
     * back in every passwordChangeStatus call so that the caller can tell the request apart.
     */
    public void setTuiPassword(String oldPassword, String newPassword,
            Account aAccount, boolean ignoreError) {

        long accountId = aAccount.mId;
        final long fAccountId = accountId;
        final Account account = aAccount;
        final String fOldPassword = oldPassword;
        final String fNewPassword = newPassword;
        final boolean fIgnoreError = ignoreError;

        IMessagingCommand msgCommand = ProtocolFactory
                .getMessagingCommand(fAccountId);
        SetTuiPassword operation = new SetTuiPassword(
                "setTuiPassword", fAccountId, fIgnoreError);

        put(operation, msgCommand, mListener, new Runnable() {
            public void run() {
                try {
                    Store remoteStore = Store.getInstance(account, mContext);
                    if (remoteStore != null) {
                        remoteStore.setPassword(fOldPassword, fNewPassword);
                        mListener.passwordChangeStatus(
                                MessagingException.obtain(-1),
                                account.mId, fIgnoreError);
                    } else
                        mListener.passwordChangeStatus(
                                MessagingException.obtain(0),
                                account.mId, fIgnoreError);
                } catch (MessagingException me) {
                    if (isRetryException(me, operation)) {
                        operation.onComplete();
                        return;
                    }

                    // on exception type 25 mark the password setup as skipped
                    if (me.getExceptionType() == 25) {
                        // Exception type 25 also marks password setup as skipped for the account
                        // before the failure is reported.
                        Preference.putBoolean("skip_password_setup",
                                true, account.mId);
                    }
                    mListener.passwordChangeStatus(me, account.mId, fIgnoreError);
                }
            }
        });
    }

    /**
     * Queued like setTuiLanguage, with results sent to promptChangeStatus.
     */
    public void setTuiPromptLevel(int param, Account aAccount) {

        long accountId = aAccount.mId;
        final Account account = aAccount;
        final int promptLevel = param;
        IMessagingCommand msgCommand = ProtocolFactory
                .getMessagingCommand(accountId);
        SetTuiPromptLevel operation = new SetTuiPromptLevel(
                "setTuiPromptLevel", accountId);

        put(operation, msgCommand, mListener, new Runnable() {
            public void run() {
                try {
                    Store remoteStore = Store.getInstance(account, mContext);
                    if (remoteStore != null) {
                        remoteStore.setLanguage(promptLevel);
                        Preference.putInt("language_select",
                                promptLevel, account.mId);
                        mListener.promptChangeStatus(
                                MessagingException.obtain(-1),
                                account.mId);
                    } else
                        mListener.promptChangeStatus(
                                MessagingException.obtain(0), account.mId);

                } catch (MessagingException me) {
                    if (isRetryException(me, operation)) {
                        operation.onComplete();
                        return;
                    }
                    mListener.promptChangeStatus(me, account.mId);
                }

            }
        });
    }

    /**
     * Sends the group's list as metadata "ModifyMailingList_<serverId>" with the value in
     * brackets. An empty list is sent as "[Empty]". Example: server id 3 with list "a,b" sends
     * "[a,b]". Nothing is sent when no Store is available.
     */
    private void updateCdgGroupContacts(Account account, CdgGroup cdgGroup)
            throws MessagingException {
        Store remoteStore = Store.getInstance(account, mContext);
        if (remoteStore != null) {
            String strToBeSend = TextUtils.isEmpty(cdgGroup.mMdnList) ? "Empty"
                    : cdgGroup.mMdnList;
            remoteStore.setMetaData("ModifyMailingList_"
                    + cdgGroup.mServerId, "[" + strToBeSend + "]");
        }
    }

    /**
     * Clears the server list by sending "NIL" for the group's key. The account is re-read by id so
     * that the Store is built from the stored account.
     */
    private void resetCdgGroupContacts(Account account, CdgGroup cdgGroup)
            throws MessagingException {
        Account fAccount = Account.restoreAccountWithId(mContext, account.mId);
        Store remoteStore = Store.getInstance(fAccount, mContext);
        if (remoteStore != null) {
            remoteStore.setMetaData("ModifyMailingList_"
                    + cdgGroup.mServerId, "NIL");
        }
    }

    /**
     * Builds a label from the greeting string resources and the message id; CDG greetings (type 4)
     * add "/<cdgServerId>". Any other type leaves the label null, and both fields are set to null.
     */
    private void updateDisplayNameForDebugging(VmailContent.Message msg, String cdgServerId) {
        String string = null;
        switch (msg.mType) {
            case 4:
                string = String.format(
                        mContext.getString(R.string.cdg_greeting_name), msg.mId)
                        + "/" + cdgServerId;
                break;

            case 1:
                string = String.format(
                        mContext.getString(R.string.custom_greeting_name),
                        msg.mId);
                break;

            case 2:
                string = String.format(mContext
                        .getString(R.string.voice_signature_greeting_name),
                        msg.mId);
                break;

            default:
                break;
        }

        // The label replaces both the from address and the display name, so greetings show it in
        // place of a caller.
        msg.mFrom = string;
        msg.mDisplayName = string;
    }

    /**
     * Chooses the from address. Delivery reports keep theirs, and greetings get a label. When
     * X_CallBackNumber_was_changed is "Yes", X-CNS-Callback-Number is used, or "unknown" when that
     * header is missing or empty. Otherwise the domain is stripped from the address. Each
     * number-based case refreshes ContactCache.
     */
    private void updateFromAddress(VmailContent.Message localMessage,
            Message message, long accountId) throws MessagingException {
        // Skip updating from address for delivery failure message
        if (localMessage.isDeliveryFailed()) {
            return;
        }

        if (localMessage.isGreetingMessage()) {
            // The server id passed here is "0", because the real CDG id is only known later, from
            // the greeting type header.
            updateDisplayNameForDebugging(localMessage, 0 + "");
            return;
        }

        String[] msgHeaderValue = null;
        msgHeaderValue = message
                .getHeader("X_CallBackNumber_was_changed");

        // Any value other than "Yes", in any case, counts as no change, so the normal address is
        // kept with its domain stripped.
        if (msgHeaderValue == null || TextUtils.isEmpty(msgHeaderValue[0])
                || !"Yes".equalsIgnoreCase(msgHeaderValue[0])) {
            // update the from address list by stripping domain
            trimFromAddress(localMessage);
            return;
        }

        Log.i(TAG,
                "callback number is present for serverId="
                        + localMessage.mServerId);

        msgHeaderValue = message.getHeader("X-CNS-Callback-Number");
        if (msgHeaderValue == null ||TextUtils.isEmpty(msgHeaderValue[0])) {
            // callback number header is missing, use unknown as from address
            localMessage.mFrom = "unknown";
            localMessage.mDisplayName = "unknown";
            ContactCache.getInstance().update(localMessage.mFrom);
            return;
        }

        // use the callback number as from address
        localMessage.mFrom = msgHeaderValue[0];
        localMessage.mDisplayName = msgHeaderValue[0];
        ContactCache.getInstance().update(localMessage.mFrom);
    }

    /**
     * Keeps everything before the first '@', so "number@domain" becomes "number". An address
     * without '@' is kept whole but is still copied to the display name and pushed to
     * ContactCache. A null address changes nothing.
     */
    private void trimFromAddress(VmailContent.Message localMessage) {
        // trim the domain part
        String fromAddress = localMessage.mFrom;
        if (fromAddress == null) {
            return;
        }
        String newFromStr = fromAddress;
        int atIndex = fromAddress.indexOf('@');
        if (atIndex == -1) {
            Log.e(TAG, ">> @ is missing in number format <<");
        } else {
            newFromStr = fromAddress.substring(0, atIndex);
        }

        localMessage.mFrom = newFromStr;
        localMessage.mDisplayName = newFromStr;
        ContactCache.getInstance().update(localMessage.mFrom);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.samsung.vvm.messaging.MessagingController#updateMessageFields(com
     * .samsung.vvm.common.provider.VmailContent.Message,
     * com.samsung.vvm.common.mail.Message,
     * long, long)
     */
    @Override
    protected boolean updateMessageFields(VmailContent.Message localMessage,
            Message message, long accountId, long mailboxId)
            throws MessagingException {

        // The transcription state is parsed first because it decides whether the message is stored
        // at all. In-progress messages are dropped unless configuration allows syncing them. A
        // debug notification is posted only for messages not yet saved (id <= 0).
        parseTranscriptionStateHeader(message, localMessage);
        if (localMessage.isTrxStateInProgress()) {
            if (!Configuration.shouldSyncVm2tInProgressMessage()) {
                Log.e(TAG,
                        "msgId="
                                + localMessage.mId
                                + " serverId="
                                + message.getUid()
                                + " Message ignored since Transcription in progress");
                if (localMessage.mId <= 0) {
                    ServiceLogger
                            .postToNotification(
                                    Vmail.getAppContext(),
                                    "msgId="
                                            + localMessage.mId
                                            + " serverId="
                                            + message.getUid()
                                            + " Message ignored since Transcription in progress",
                                    true);
                }
                return false;
            } else {
                Log.e(TAG,
                        "msgId="
                                + localMessage.mId
                                + " serverId="
                                + message.getUid()
                                + " Message synced though Transcription in progress");
                if (localMessage.mId <= 0) {
                    ServiceLogger
                            .postToNotification(
                                    Vmail.getAppContext(),
                                    "msgId="
                                            + localMessage.mId
                                            + " serverId="
                                            + message.getUid()
                                            + " Message synced though Transcription in progress",
                                    true);
                }
            }
        } else {
            parseOriginalMessageUidHeader(message);
        }

        // LegacyConversions fills the common fields first. The header parsers below then overwrite
        // the from address, type, duration and flag bits, so they must run after it.
        LegacyConversions.updateMessageFields(localMessage, message, accountId, mailboxId);
        updateFromAddress(localMessage, message, accountId);
        updateMessageCnsFlag(localMessage, message);
        parseMessageContextHeader(message, localMessage);
        parseMessageDurationHeader(message, localMessage);
        parseImportanceHeader(message, localMessage);
        parseSensitivityHeader(message, localMessage);
        return true;
    }

    /**
     * Only sets the CNS bit. A message whose server flag is off keeps any bit already set;
     * updateCdgBasedOnMessageFlags handles clearing.
     */
    private void updateMessageCnsFlag(VmailContent.Message localMessage, Message message) {
        if (message.isSet(Flag.CNS_GREETINGS_ON)) {
            localMessage.mFlags |= 0x1000;
        }
    }

    /**
     * Reports progress 10 at once, then queues an UploadGreeting operation that uploads pending
     * messages of the greetings folder. Progress 100 follows on success, and 0 with the exception
     * on failure.
     */
    public void uploadGreetingMessages(long accountId, long messageId,
            Mailbox mailbox, long aGreetingType) {

        final long fAccountId = accountId;
        final long fGreetingType = aGreetingType;
        IMessagingCommand msgCommand = ProtocolFactory
                .getMessagingCommand(accountId);
        UploadGreeting operation = new UploadGreeting(
                "uploadGreeting", accountId, fGreetingType, -1L);

        mListener.uploadGreetringStatus(null, 10L, accountId,
                fGreetingType);

        put(operation, msgCommand, mListener, new Runnable() {
            public void run() {
                try {
                    final String[] accountIdArgs = new String[] { Long
                            .toString(fAccountId) };
                    final ContentResolver resolver = mContext
                            .getContentResolver();
                    Account account = Account.restoreAccountWithId(mContext,
                            fAccountId);
                    processPendingUploadsSynchronous(account, resolver,
                            accountIdArgs, 10);
                    // Types 1 and 2 are the normal and voice-signature greetings, as mapped in
                    // parseCnsGreetingTypeHeader. Uploading either one makes greeting setup
                    // skippable.
                    if (fGreetingType == 2L
                            || fGreetingType == 1L)
                    {
                        Preference.putBoolean("skip_greetings_setup",
                                true, fAccountId);
                    }

                    mListener.uploadGreetringStatus(null, 100L,
                            fAccountId, fGreetingType);
                } catch (MessagingException me) {
                    if (isRetryException(me, operation)) {
                        operation.onComplete();
                        return;
                    }
                    mListener.uploadGreetringStatus(me, 0L, fAccountId,
                            fGreetingType);
                }
            }
        });
    }

    /**
     * Marks the group pending (uploadStatus 0) synchronously and reports progress 10. It then
     * queues an operation that pushes all pending CDG rows and marks this group completed (status
     * 2). A non-retryable failure calls operation.updateForFailure with the group id and reports
     * progress 0.
     */
    public void updateCdg(long accountId, long cdgId, long aGreetingType,
            Account aAccount) {
        final long fAccountId = accountId;
        final long fCdgId = cdgId;
        final long fGreetingType = aGreetingType;
        final Account fAccount = aAccount;

        IMessagingCommand msgCommand = ProtocolFactory
                .getMessagingCommand(accountId);

        // Mark the group as pending upload
        ContentValues cdgValues = new ContentValues();
        cdgValues.put("uploadStatus", 0);
        mContext.getContentResolver().update(
                ContentUris.withAppendedId(CdgGroup.SYNCED_CV_CONTENT_URI,
                        cdgId), cdgValues, null, null);

        UploadGreeting operation = new UploadGreeting(
                "updateCdgGreetings", accountId, aGreetingType, fCdgId);

        mListener.uploadGreetringStatus(null, 10L, accountId,
                aGreetingType);

        put(operation, msgCommand, mListener, new Runnable() {
            public void run() {
                try {
                    final String[] accountIdArgs = new String[] { Long
                            .toString(fAccount.mId) };
                    final ContentResolver resolver = mContext
                            .getContentResolver();
                    processPendingCdgGroupUpdatesSynchronous(fAccount,
                            resolver, accountIdArgs);
                    // Only this group is marked completed; other pending rows were also pushed
                    // above but keep their status.
                    updateCdgUploadCompletionStatus(resolver, fCdgId);
                    mListener.uploadGreetringStatus(null, 100L,
                            fAccountId, fGreetingType);
                } catch (MessagingException me) {
                    if (isRetryException(me, operation)) {
                        operation.onComplete();
                        return;
                    }

                    if (Logging.LOGD) {
                        Log.v("Vmail", "updateCdg", me);
                    }
                    operation.updateForFailure(fCdgId);
                    mListener.uploadGreetringStatus(me, 0L, fAccountId,
                            fGreetingType);
                }
            }
        });

    }

    /**
     * Sets or clears the CNS greetings bit on the message through the synced URI, then pushes
     * pending updates to the server in the same Runnable. Example: flags 0x0005 become 0x1005 when
     * activating. A missing message skips the flag write, but the pending updates are still
     * pushed.
     */
    public void activateDeactivateGreeting(long aMsgKey, long aCdgGroupId,
            long aGreetingType, Account aAccount, boolean activate) {
        IMessagingCommand msgCommand = ProtocolFactory
                .getMessagingCommand(aAccount.mId);
        ActivateDeactivateGreeting operation = new ActivateDeactivateGreeting(
                "ActivateDeactivateGreeting", aAccount.mId, aGreetingType,
                aCdgGroupId, aMsgKey);
        mListener
                .uploadGreetringStatus(null, 10L, aAccount.mId, aGreetingType);

        put(operation, msgCommand, mListener, new Runnable() {
                    public void run() {
                        try {
                            VmailContent.Message message = VmailContent.Message.restoreMessageWithId(mContext, aMsgKey);

                            if (message != null) {
                                ContentValues messageValues = new ContentValues();
                                ContentResolver resolver = mContext.getContentResolver();

                                int flag = (activate) ? (message.mFlags | 0x1000)
                                        : (message.mFlags & ~0x1000);
                                messageValues.put("flags", flag);

                                resolver.update(ContentUris.withAppendedId(VmailContent.Message.SYNCED_CONTENT_URI,
                                        message.mId), messageValues, null, null);
                            }

                            final String[] accountIdArgs = new String[] { Long.toString(aAccount.mId) };
                            final ContentResolver resolver = mContext.getContentResolver();
                            // Runs right after the local write so that the flag change reaches the
                            // server within this operation.
                            processPendingUpdatesSynchronous(aAccount, resolver, accountIdArgs);
                            mListener.uploadGreetringStatus(null, 100L, aAccount.mId, aGreetingType);
                        } catch (MessagingException me) {
                            if (isRetryException(me, operation)) {
                                operation.onComplete();
                                return;
                            }

                            if (Logging.LOGD) {
                                Log.v("Vmail", "activateDeactivateCdg", me);
                            }
                            operation.updateForFailure();
                            mListener.uploadGreetringStatus(me, 0L, aAccount.mId, aGreetingType);
                        }
                    }
                });

    }

    /**
     * Status 2 only updates the synced view of the group. Any other status deletes the pending
     * updated-table row and writes the status to the main row.
     */
    private void updateCdgCompletionStatus(ContentResolver resolver,
            long cdgId, int uploadStatus) {
        if (uploadStatus == 2) {
            ContentValues values = new ContentValues();
            values.put("uploadStatus", uploadStatus);
            resolver.update(
                    ContentUris.withAppendedId(CdgGroup.SYNCED_CV_CONTENT_URI,
                            cdgId), values, null, null);
        } else {
            Uri uri = ContentUris.withAppendedId(CdgGroup.UPDATED_CONTENT_URI,
                    cdgId);
            resolver.delete(uri, null, null);
            ContentValues values = new ContentValues();
            values.put("uploadStatus", uploadStatus);
            resolver.update(
                    ContentUris.withAppendedId(CdgGroup.CONTENT_URI, cdgId),
                    values, null, null);
        }
    }

    /**
     * Only type 10, the greetings folder, is uploaded; other types are logged and ignored.
     */
    @Override
    protected void processPendingUploadsSynchronous(Account account,
            ContentResolver resolver, String[] accountIdArgs, int type)
            throws MessagingException {
        // Only the greetings folder is uploaded
        if (type != 10) {
            Log.e(TAG, "can not process request other than greetings folder");
            return;
        }
        super.processPendingUploadsSynchronous(account, resolver, accountIdArgs, type);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.samsung.vvm.messaging.MessagingController#getUpsyncCursor(android
     * .content.ContentResolver, java.lang.String[])
     */
    @Override
    protected Cursor getUpsyncCursor(ContentResolver resolver,
            String[] mailboxKeyArgs) {
        // Selects messages in the mailbox that have no real server id (null, empty, or containing
        // "Local-"). Type 4 CDG greetings are excluded because
        // processPendingCdgGroupUpdatesSynchronous uploads them.
        return resolver.query(
                VmailContent.Message.CONTENT_URI,
                VmailContent.ID_PROJECTION,
                "mailboxKey=? and (syncServerId is null or syncServerId LIKE '%Local-%' or syncServerId='') and (type!=4)",
                mailboxKeyArgs,
                null);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.samsung.vvm.messaging.MessagingController#updateCnsFlag(long,
     * boolean)
     */
    @Override
    protected void updateCnsFlag(long msgId, boolean aUpdate) {
        // Non-greeting messages and missing rows are ignored. For greetings with a CDG group, the
        // group's isActive is synced with the message and uploadStatus is set to 0, which queues
        // the group for the next CDG pass.
        ContentResolver resolver = mContext.getContentResolver();
        VmailContent.Message localMessage = VmailContent.Message.restoreMessageWithId(mContext, msgId);
        if (localMessage == null) {
            Log.e(TAG, "message is null for cns update");
            return;
        }

        if (!localMessage.isGreetingMessage()) {
            return;
        }

        if (aUpdate) {
            // When aUpdate is true, only CDG greetings (type 4) touch a group. When it is false,
            // any greeting with a linked group does.
            if (localMessage.isGreetingsOfType(4)) {
                // only required for CDG group greeting type
                CdgGroup msgTag = CdgGroup.restoreCdgGroupWithMessageId(mContext, msgId);
                if (msgTag != null) {
                    ContentValues cdgValues = new ContentValues();
                    cdgValues.put("isActive", (localMessage.isActiveGreeting()) ? 1 : 0);
                    cdgValues.put("uploadStatus", 0);
                    resolver.update(ContentUris.withAppendedId(CdgGroup.CONTENT_URI, msgTag.mId),
                            cdgValues, null, null);
                } else {
                    Log.e(TAG, "group is missing for update cns flag");
                }
            }
        } else {
            CdgGroup msgTag = CdgGroup.restoreCdgGroupWithMessageId(mContext, msgId);
            if (msgTag != null) {
                ContentValues cdgValues = new ContentValues();
                cdgValues.put("isActive", (localMessage.isActiveGreeting()) ? 1 : 0);
                cdgValues.put("uploadStatus", 0);
                resolver.update(ContentUris.withAppendedId(CdgGroup.CONTENT_URI, msgTag.mId),
                        cdgValues, null, null);
            }
        }
    }

    /**
     * Reports right away, with the exception built from VmgUtil code 200 and the URL stored under
     * spgurl. No server request is made.
     */
    @Override
    public void upgradeDowngrade(long accountId) {
        final long fAccountId = accountId;
        IMessagingCommand msgCommand = ProtocolFactory
                .getMessagingCommand(accountId);
        UpgradeDowngrade operation = new UpgradeDowngrade("upgradeDowngrade", accountId);

        put(operation, msgCommand, mListener, new Runnable() {
            public void run() {
                // this feature is not supported we just report back link on how to upgrade
                mListener.upgradeDowngradeSubscriptionStatus(MessagingException.obtain(VmgUtil
                        .convertToMessagingException(200)), fAccountId,
                        Preference.getString("spgurl", fAccountId));
            }
        });
    }

    // clear data
    @Override
    public void clearData(long accountId) {
        // Queued only so that the clear-data status reaches the listener in order with other
        // operations; no server call is made.
        IMessagingCommand msgCommand = ProtocolFactory
                .getMessagingCommand(accountId);
        Cleardata operation = new Cleardata(
                "clearData", accountId);

        final long fAccountId = accountId;
        put(operation, msgCommand, mListener, new Runnable() {
            public void run() {
                Log.v(TAG, "### ClearData ###");
                mListener.clearDataStatus(fAccountId);
            }
        });
    }

    /**
     * Pushes pending CDG rows, including deletions marked with status 4. Success is not reported
     * to the listener; only non-retryable failures reach deleteCdgStatus.
     */
    @Override
    public void deleteCdg(Account aAccount, long cdgId) {
        IMessagingCommand msgCommand = ProtocolFactory
                .getMessagingCommand(aAccount.mId);

        final Account fAccount = aAccount;
        final long fAccountId = aAccount.mId;

        DeleteCdg operation = new DeleteCdg("deleteCdg", aAccount.mId, cdgId);
        put(operation, msgCommand, mListener, new Runnable() {
            public void run() {
                try {
                    final String[] accountIdArgs = new String[] { Long
                            .toString(fAccountId) };

                    processPendingCdgGroupUpdatesSynchronous(
                            Account.restoreAccountWithId(mContext, fAccountId),
                            mContext.getContentResolver(), accountIdArgs);

                } catch (MessagingException me) {
                    // Unlike the other operations, this one returns without calling
                    // operation.onComplete.
                    if (isRetryException(me, operation)) {
                        return;
                    }

                    if (Logging.LOGD) {
                        Log.v("Vmail", "deleteCdg", me);
                    }
                    mListener.deleteCdgStatus(me, fAccount.mId);
                }
            }
        });
    }

    /**
     * Archived messages (archive path set) that are not marked loaded, meaning mFlagLoaded is not
     * 1, are read back from the archive. Everything else, including missing rows, uses the base
     * loading.
     */
    @Override
    public void loadMessageForView(long messageId) {
        VmailContent.Message msg = VmailContent.Message.restoreMessageWithId(mContext, messageId);
        if (msg == null || msg.mArchivedPath == null
                || msg.mFlagLoaded == 1) {
            super.loadMessageForView(messageId);
        } else {
            Archive.loadAttachment(messageId, mListener);
        }
    }

    /**
     * Uses the first text/plain attachment that has a successful X-Transcription-result. It
     * applies the result bits, optional partial bits and the part's text, then stops. Always
     * returns true.
     */
    private boolean updateTranscription(VmailContent.Message msg,
            ArrayList<Part> attachments) throws MessagingException {
        for (Part part : attachments) {
            if (!"text/plain".equalsIgnoreCase(part.getMimeType())) {
                Log.v(TAG, "updateTranscription failed incorrect mime type "
                        + part.getMimeType());
                continue;
            }

            String[] msgHeaderValue = part
                    .getHeader("X-Transcription-result");
            if (msgHeaderValue == null) {
                Log.e(TAG,
                        "updateTranscription failed X-Transcription-Result hdr is not found");
                continue;
            }

            // Only the first header value is read. The result bits are cleared and set on each
            // try, so a later successful part replaces an earlier failed result.
            parseTranscriptionResultHeader(msgHeaderValue[0], msg);
            if (!msg.isTrxResultSucceeded()) {
                Log.e(TAG, "transcription failed at server");
                continue;
            }

            msgHeaderValue = part
                    .getHeader("X-Partial-transcription");
            if (msgHeaderValue != null) {
                parsePartialTranscriptionHeader(msgHeaderValue[0], msg);
            } else {
                Log.e(TAG,
                        "updateTranscription failed X-Transcription-Result hdr is not found");
            }

            // The text is stored on the message object only; copyOneMessageToProvider saves it
            // afterwards.
            msg.mTranscription = MimeUtility.getTextFromPart(part);
            Log.d(TAG, "transcription is updated successfully flags="
                    + msg.mFlags
                    + " len="
                    + ((msg.mTranscription != null) ? msg.mTranscription
                    .length() : 0));
            break;
        }

        return true;
    }

    /**
     * Intentionally empty: large messages are not fetched in a second pass for this account type.
     */
    @Override
    protected void loadLargeMessages(Account account, Folder remoteFolder,
            ArrayList<Message> largeMessages, Mailbox toMailbox,
            ArrayList<ArrayList<ContentProviderOperation>> opsList)
            throws MessagingException {

        // skip loading of large messages for voice messages
        Log.d("Vmail",
                "VzwVolteMessagingController: loadLargeMessages() do nothing");
    }

    /**
     * Passes the limit through, since getQuota already set the mailbox's visible limit from the
     * server total.
     */
    @Override
    protected int getVisibleLimit(int visibleLimit, Mailbox mailbox) {
        // no limit would be applied. Use total message on server as it is
        return visibleLimit;
    }

    /**
     * The archive writer calls ArchiveMessageFormat.buildMimeMessage to build the file contents.
     * accountId is not used.
     */
    public String archiveMessage(long accountId, long msgId)
            throws MessagingException {
        IArchiveMessageFormatCallback callback = new ArchiveMessageFormat();
        return Archive.archiveMessageToFile(msgId, callback);
    }

    /**
     * Adds the Message-Context and Content-Duration headers to messages built for sending. Write
     * errors are logged and skip the remaining header.
     */
    static class SendMessageCallback extends IMessageBuilderCallback {

        @Override
        public void onUpdateMessageHeader(VmailContent.Message msg, Writer writer) {
            String headerStr = "";
            try {
                headerStr = VolteUtility.getMessageContextHeader(msg);
                Rfc822Output.writeHeader(writer,
                        "Message-Context", headerStr);

                headerStr = "";
                // A duration of 0 is sent as "5"; any other value is sent as is, for example 12 as
                // "12".
                headerStr += (msg.mMessageDuration == 0)? "5" :msg.mMessageDuration;
                Rfc822Output.writeHeader(writer,
                        "Content-Duration", headerStr);
            } catch (IOException io) {
                Log.e(TAG,
                        "setting prop headers message-context, content-duration failed");
                io.printStackTrace();
            }
        }

        @Override
        public void onUpdateMessagePartHeader(VmailContent.Message msg, Writer writer,
                String contentType) {
        }
    }

    /**
     * Prepares greeting uploads. It sets the greeting type header, the duration, and the CNS
     * greetings flag from the message's active state. Non-greeting messages are left unchanged.
     */
    static class GreetingUploadCallback extends IMessageBuilderCallback {

        @Override
        public void onUpdateMessageHeader(VmailContent.Message msg, Message rfc822Msg) {
            try {
                if (!msg.isGreetingMessage()) {
                    Log.e(TAG, "GreetingUploadCallback non greeting message id="
                            + msg.mId + " type=" + msg.mType);
                    return;
                }

                rfc822Msg.setHeader("X-CNS-Greeting-Type",
                        VolteUtility.getMessageContextHeader(msg));
                rfc822Msg.setHeader("Content-Duration",
                        String.valueOf(msg.mMessageDuration));

                // The IMAP flag carries the active state to the server, and
                // updateCdgBasedOnMessageFlags reads it back on later syncs.
                rfc822Msg.setFlag(Flag.CNS_GREETINGS_ON, msg.isActiveGreeting());
            } catch (MessagingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts between provider messages and archive files. buildMimeMessage moves attachment
     * files into the archive folder and lists them in X-Media-Path. parseMimeMessage reads them
     * back and stores the message through copyOneMessageToProvider. It is an inner class because
     * it uses the controller's sdf and copyOneMessageToProvider.
     */
    public class ArchiveMessageFormat implements IArchiveMessageFormatCallback {
        /**
         * Only READY is restored, together with the X-Transcript text. Any other state becomes
         * failed (0x40), since buildTranscriptionHeader writes only READY.
         */
        private void parseTranscriptionHeader(Message message, VmailContent.Message msg)
                throws MessagingException {
            String[] msgHeaderValue = message
                    .getHeader("X-Transcription-State");
            if (msgHeaderValue == null || msgHeaderValue.length <= 0
                    || TextUtils.isEmpty(msgHeaderValue[0])) {
                Log.v(TAG, "x-transcription-state hdr is not present");
                return;
            }

            Log.v(TAG, "x-transcription-state=" + msgHeaderValue[0]);
            msg.mFlags &= ~0x1c0;

            if ("READY"
                    .equalsIgnoreCase(msgHeaderValue[0])) {
                msg.mFlags |= 0x100;
                msgHeaderValue = message.getHeader("X-Transcript");
                if (msgHeaderValue != null && msgHeaderValue.length > 0
                        && !TextUtils.isEmpty(msgHeaderValue[0])) {
                    msg.mTranscription = msgHeaderValue[0];
                }
            } else {
                Log.e(TAG, "incorrect x-transcription-state header " + msgHeaderValue[0]);

                // By default set it to failed for unknown state
                msg.mFlags |= 0x40;
            }
            Log.v(TAG, "x-transcription-state=" + msg.mFlags + " trx=" + msg.mTranscription);
        }

        /**
         * Copies the note text and, if present, its date in milliseconds. Without X-Notes the date
         * header is not read.
         */
        private void parseNotesHeader(Message message, VmailContent.Message msg) throws MessagingException {
            String[] msgHeaderValue = null;
            msgHeaderValue = message.getHeader("X-Notes");
            if (msgHeaderValue == null || msgHeaderValue.length <= 0
                    || TextUtils.isEmpty(msgHeaderValue[0])) {
                Log.v(TAG, "x-Notes hdr is not present");
                return;
            }

            Log.v(TAG, "x-notes=" + msgHeaderValue[0]);

            msg.mNotesContent = msgHeaderValue[0];

            Date date = message.getHeaderTypeDate("X-Notes-Date");
            if (date != null) {
                msg.mNotesDate = date.getTime();
            }
        }

        /**
         * Each X-Media-Path value is a file path. Files that are missing, empty or of unknown type
         * are skipped, and null is returned when none qualify. Size and file name come from the
         * file itself.
         */
        private ArrayList<VmailContent.Attachment> parseMediaPathHeader(Message message,
                VmailContent.Message msg) throws MessagingException {
            String[] msgHeaderValue = null;
            msgHeaderValue = message.getHeader("X-Media-Path");
            if (msgHeaderValue == null || msgHeaderValue.length <= 0
                    || TextUtils.isEmpty(msgHeaderValue[0])) {
                Log.e(TAG, "parseMediaPathHeader x-Media hdr is not present");
                return null;
            }

            ArrayList<VmailContent.Attachment> attList = new ArrayList<VmailContent.Attachment>();
            VmailContent.Attachment att;
            File fp;
            boolean oneMediaFile = false;
            String mimeType;
            for (String file : msgHeaderValue) {
                fp = new File(file);
                if (!fp.exists()||(fp.length() <= 0)) {
                    Log.e(TAG,
                            "parseMediaPathHeader file does not exist file=" + file
                                    + " len=" + fp.length());
                    continue;
                }
                mimeType = VolteUtility.getMimeTypeByExtension(file);
                if (mimeType == null) {
                    Log.e(TAG, "parseMediaPathHeader unknown media file file=" + file);
                    continue;
                }
                oneMediaFile = true;
                att = new VmailContent.Attachment();
                att.mContentUri = Utility.getFileUri(file);
                att.mMimeType = mimeType;
                att.mFileName = Uri.parse(att.mContentUri).getLastPathSegment();
                att.mSize = fp.length();
                attList.add(att);
            }

            if (!oneMediaFile) {
                Log.e(TAG, "parseMediaPathHeader no media files");
                return null;
            }

            return attList;
        }

        /**
         * A message with no usable media files is not stored at all. Otherwise notes and
         * transcription are parsed, the message is saved with load status 1, and each file becomes
         * an attachment row keyed to the new message id.
         */
        @Override
        public void parseMimeMessage(Context context, MimeMessage message,
                VmailContent.Message msg,
                boolean saveToDB) {
            ArrayList<VmailContent.Attachment> attList = null;
            try {
                attList = parseMediaPathHeader(message, msg);
                if (attList == null) {
                    Log.e(TAG, "parsing media files failed for message");
                    return;
                }
                parseNotesHeader(message, msg);
                parseTranscriptionHeader(message, msg);
            } catch (MessagingException me) {
                me.printStackTrace();
            }

            // Must run before the attachment loop, because the loop needs msg.mId, which is only
            // set once the message has been saved.
            copyOneMessageToProvider(message, msg, 1, context, false);
            // Add all media files as attachments to this message
            for (VmailContent.Attachment att : attList) {
                att.mAccountKey = msg.mAccountKey;
                att.mMessageKey = msg.mId;
                att.save(context);
            }
        }

        /**
         * Writes a single value from the sensitivity bits, preferring Private, then Confidential,
         * then Personal. For example, flags 0x30 give "Private". No bits means no header.
         */
        private void buildSensitivityHeader(VmailContent.Message message, Message rfc822Msg)
                throws MessagingException {
            int sensitivity = message.mFlags & 0x38;
            if (sensitivity == 0) {
                return;
            }
            String sensitiveValue;

            if ((sensitivity & 0x20) != 0) {
                sensitiveValue = "Private";
            } else if ((sensitivity & 0x10) != 0) {
                sensitiveValue = "Confidential";
            } else if ((sensitivity & 8) != 0) {
                sensitiveValue = "Personal";
            } else {
                return;
            }

            rfc822Msg.setHeader("Sensitivity", sensitiveValue);
        }

        /**
         * Only READY messages write transcription headers, which are the only state
         * parseTranscriptionHeader restores.
         */
        private void buildTranscriptionHeader(VmailContent.Message msg, Message rfc822Msg) {
            if (!msg.isTrxStateReady()) {
                return;
            }
            try {
                rfc822Msg.setHeader("X-Transcription-State",
                        "READY");

                if (!TextUtils.isEmpty(msg.mTranscription)) {
                    rfc822Msg.setHeader("X-Transcript",
                            msg.mTranscription);
                }

            } catch (MessagingException me) {
                me.printStackTrace();
            }
        }

        /**
         * For each attachment with a content URI, copies the stored file into the archive folder
         * as <displayName>_<14-digit time><extension>. It repoints the attachment row at the copy,
         * records the path in X-Media-Path and deletes the original. A failed copy throws
         * MessagingException(1), which stops any later attachments.
         */
        @Override
        public void buildMimeMessage(Context context, VmailContent.Message msg,
                MimeMessage mm) throws MessagingException {

            try {
                mm.setHeader("Message-Context",
                        VolteUtility.getMessageContextHeader(msg));
                mm.setHeader("Content-Duration", String.valueOf(msg.mMessageDuration));

                buildTranscriptionHeader(msg, mm);
                buildSensitivityHeader(msg, mm);

                if (!TextUtils.isEmpty(msg.mNotesContent)) {
                    mm.setHeader("X-Notes", msg.mNotesContent);
                    mm.setTypeDateHeader("X-Notes-Date", new Date(
                            msg.mNotesDate));
                }

                VmailContent.Attachment[] atts =
                        VmailContent.Attachment.restoreAttachmentsWithMessageId(context, msg.mId);
                for (VmailContent.Attachment att : atts) {
                    if (att.mContentUri == null) {
                        continue;
                    }
                    String fileName = msg.mDisplayName + "_"
                            + sdf.format(new Date(msg.mTimeStamp))
                            + VolteUtility.getExtensionByMimeType(att.mMimeType);
                    String destfile = VolteUtility.getArchiveLocation(context, msg.mAccountKey) + "/"
                            + fileName;
                    File existingfile =
                            AttachmentUtilities.getAttachmentFilename(context, msg.mAccountKey,
                                    att.mId);

                    Uri uri = VolteUtility.copyFile(destfile, existingfile, true);
                    if (uri == null) {
                        ServiceLogger.CriticalLogStats.logStats("BuildMimeMessage file Uri is null ");
                        throw new MessagingException(1);
                    }
                    ContentValues cv = new ContentValues();
                    cv.put("contentUri", uri.toString());
                    VmailContent.update(context, VmailContent.Attachment.CONTENT_URI, att.mId, cv);
                    mm.addHeader("X-Media-Path", destfile);
                    Log.d(TAG, "buildMimeMessage destfile=" + destfile);

                    // A failed delete is only logged, so the old file remains while the row
                    // already points at the archived copy.
                    if (!existingfile.delete()) {
                        Log.e(TAG, "delete file failed. File=" + existingfile.getName());
                    }
                }
            } catch (MessagingException me) {
                me.printStackTrace();
                throw me;
            }
        }
    }

    /**
     * An inner class because onSuccess writes the outer mStatusSentTime. Its mListener field hides
     * the outer one, so results go to the listener given at construction.
     */
    private class SmsSentCallback implements Callback {
        MessagingListener mListener = null;

        public SmsSentCallback(MessagingListener listener) {
            mListener = listener;
        }

        @Override
        public void onFailure(int errCode) {
            // Reports exception type 28 under account id -1. mStatusSentTime is not changed, so a
            // retry is not throttled.
            mListener.statusMessageReceived(MessagingException.obtain(28),
                    -1L);
        }

        @Override
        public void onSuccess() {

            // The throttle starts only from a successful send.
            mStatusSentTime = System.currentTimeMillis();
            Log.d(TAG, "SMS sent successfully");
            Account account = Account.restoreFirstVolteAccount(mContext);
            // Clears the stored "content" preference for the first VoLTE account, or for -1 when
            // there is none.
            Preference.remove((account != null ? account.mId
                    : -1L), "content");

            // write status sms information in log file
            DumpManager mDump = new DumpManager(new DumpManager.SmsStatus());
            mDump.add(DumpManager.SMS_RECIEVED, "STATUS sms sent out");
            mDump.dump();
        }

    }
}
