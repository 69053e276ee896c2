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

import androidx.annotation.NonNull;

import com.samsung.vvm.ArchiveUtility;
import com.samsung.vvm.CallLogManager;
import com.samsung.vvm.Controller;
import com.samsung.vvm.IArchiveMessageFormatCallback;
import com.samsung.vvm.IMessageBuilderCallback;
import com.samsung.vvm.LegacyConversions;
import com.samsung.vvm.MessagingListener;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.AttUtility;
import com.samsung.vvm.carrier.Carrier;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.Logging;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.TrafficFlags;
import com.samsung.vvm.common.Utility;
import com.samsung.vvm.common.internet.MimeMessage;
import com.samsung.vvm.common.internet.MimeUtility;
import com.samsung.vvm.common.internet.Rfc822Output;
import com.samsung.vvm.common.mail.Address;
import com.samsung.vvm.common.mail.Flag;
import com.samsung.vvm.common.mail.Folder;
import com.samsung.vvm.common.mail.Message;
import com.samsung.vvm.common.mail.Part;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.CdgGroup;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.common.utility.AttachmentUtilities;
import com.samsung.vvm.contact.ContactCache;
import com.samsung.vvm.dump.DumpManager;
import com.samsung.vvm.dump.ServiceLogger;
import com.samsung.vvm.factory.ProtocolManager;
import com.samsung.vvm.mail.Store;
import com.samsung.vvm.messaging.IMessagingCommand;
import com.samsung.vvm.messaging.MessagingController;
import com.samsung.vvm.messaging.MessagingControllerHelper;
import com.samsung.vvm.messaging.operation.CloseNut;
import com.samsung.vvm.messaging.operation.DefaultOperation;
import com.samsung.vvm.messaging.operation.DeleteCdg;
import com.samsung.vvm.messaging.operation.SetTuiLanguage;
import com.samsung.vvm.messaging.operation.SetTuiPromptLevel;
import com.samsung.vvm.messaging.operation.UploadGreeting;
import com.samsung.vvm.sms.OmtpMessageSenderImpl;
import com.samsung.vvm.utils.Callback;
import com.samsung.vvm.utils.IntentListener;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class VzwMessagingController  extends MessagingController {

    /**
     * Log tag for the outer class; the nested callback classes define their own tags, while
     * SmsSentCallback and ArchiveMessageFormat, being inner classes, log with this one.
     */
    private static final String logTag =  "UnifiedVVM_" + VzwMessagingController.class.getSimpleName();

    /**
     * Created lazily by the synchronized getInstance; once set, later getInstance calls return it
     * and ignore their arguments.
     */
    private static VzwMessagingController instance = null;

    /**
     * Fourteen-digit timestamp pattern used for archive media file names in
     * ArchiveMessageFormat.buildMimeMessage; Locale.US keeps the digits ASCII whatever the device
     * locale is.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

    /**
     * Full VMS parameter names, filled once by initVmsParams and handed out as is by
     * getVmsParamList, so callers see the live list; the copy-on-write list lets them iterate
     * while it is read elsewhere.
     */
    private List<String> vmsParams =  new CopyOnWriteArrayList<>();

    /**
     * Two-name list (st and rc) that getVmsParamList(int) returns instead of the full list for
     * slots where isAtcTlsKdoOnSlot holds.
     */
    private List<String> vmsParamsReduced =  new CopyOnWriteArrayList<>();

    /**
     * Starts the parent on the worker thread named VZW_MSG_CNTL_THREAD, fills both parameter
     * lists, stores the builder callbacks in mSendMessageCallback and mUploadMessageCallback, and
     * adds audio/amr, application/pdf and message/rfc822 to the shared content type set that
     * copyOneMessageToProvider later passes to LegacyConversions.updateAttachments.
     */
    protected VzwMessagingController(Context context, Controller controller) {
        super(context, controller, "VZW_MSG_CNTL_THREAD");
        initVmsParams();
        mSendMessageCallback = new SendMessageCallback();
        mUploadMessageCallback = new GreetingUploadCallback();
        MessagingControllerHelper.mValidContentTypeSet.add("audio/amr");
        MessagingControllerHelper.mValidContentTypeSet.add("application/pdf");
        MessagingControllerHelper.mValidContentTypeSet.add("message/rfc822");
    }

    /**
     * Same setup as the two-argument constructor, except that the caller chooses the thread name
     * given to the parent.
     */
    protected VzwMessagingController(Context context, Controller controller, String name) {
        super(context, controller, name);
        initVmsParams();
        mSendMessageCallback = new SendMessageCallback();
        mUploadMessageCallback = new GreetingUploadCallback();
        MessagingControllerHelper.mValidContentTypeSet.add("audio/amr");
        MessagingControllerHelper.mValidContentTypeSet.add("application/pdf");
        MessagingControllerHelper.mValidContentTypeSet.add("message/rfc822");
    }

    /**
     *
     * Parse the VVM content duration header
     *
     * @param remoteMessage the remote message
     * @param  localMessage the localMessage
     */
    private void parseContentDuration (Message remoteMessage,
                                       VmailContent.Message localMessage) {
        String[] contentDurationHeader = null;
        long accountId = localMessage.mAccountKey;
        // The account's phone slot decides which header carries the duration.
        int slot = Account.getPhoneId(Vmail.getAppContext(), accountId);

        try {

            // On slots where isAtcTlsKdoOnSlot holds the duration is read from X-MCPDuration,
            // elsewhere from Content-Duration; parseDeliveryReceipt, both builder callbacks and
            // buildMimeMessage make the same choice, so the header written is the header read
            // back.
            String header = VolteUtility.isAtcTlsKdoOnSlot(
                    Vmail.getAppContext(), slot) ? "X-MCPDuration" :
                    "Content-Duration";

            contentDurationHeader =  remoteMessage.getHeader(header);
        } catch (Exception me) {
            me.printStackTrace();
        }

        if ( contentDurationHeader != null &&
                contentDurationHeader.length > 0 &&
                !TextUtils.isEmpty(contentDurationHeader[0]) ) {

            try {
                // A non-numeric value leaves the earlier mMessageDuration in place, for example
                // one taken from a delivery report, and the log prints that older value; because
                // updateMessageFields calls this after parseMessageContext, a valid header here
                // overrides the delivery report value.
                localMessage.mMessageDuration = Long.parseLong(contentDurationHeader[0]);
            } catch(NumberFormatException nfe) {
                nfe.printStackTrace();
            }

            Log.i(logTag, "content-duration=" + localMessage.mMessageDuration);
        } else {
            Log.i(logTag, "content-duration hdr is not present");
        }
    }

    /**
     *
     * Parse the X-partial-transcription.
     *
     * @param value the X-partial-transcription header
     * @param localMessage the localMessage
     */
    private void parsePartialTranscription(String value, VmailContent.Message localMessage) {

        if ( value != null && !TextUtils.isEmpty(value) ) {
            Log.i(logTag, "X-partial-transcription=" + value);
            // updateTranscription calls this only after a successful result, so a state or result
            // mismatch is just logged and processing goes on.
            if (!localMessage.isTrxStateReady() || !localMessage.isTrxResultSucceeded()) {
                Log.e(logTag, "inconsistent header values mFlags=" + localMessage.mFlags);
            }

            // Example: with "Yes", flags 0x500 lose every bit in 0xe00 and gain 0x800, giving
            // 0x100 | 0x800 = 0x900, so the 0x400 set by parseTranscriptionResult is replaced; any
            // other value, such as "No", leaves the flags unchanged.
            if ("Yes".equalsIgnoreCase(value)) {
                localMessage.mFlags = (localMessage.mFlags & ~0xe00);
                localMessage.mFlags |= 0x800;
            }

            Log.i(logTag, "X-partial-transcription=" + localMessage.mFlags);

        } else {
            Log.i(logTag, "invalid X-partial-transcription hdr " + value);
        }
    }

    /**
     *
     * Parse the X-Transcription-Result header value.
     *
     * @param value the X-Transcription-Result value
     * @param localMessage the localMessage
     */
    private void parseTranscriptionResult(String value, VmailContent.Message localMessage) {

        // A null or empty value changes nothing, so any earlier result bits survive.
        if ( value != null && !TextUtils.isEmpty(value)) {

            Log.i(logTag, "x-transcription-result=" + value);

            // All three bits in mask 0xe00 are cleared first so exactly one result bit remains:
            // 0x400 for "Successful" in any letter case and 0x200 for every other non-empty value;
            // for example flags 0x900 with "Failed" become 0x100 | 0x200 = 0x300.
            localMessage.mFlags = (localMessage.mFlags & ~0xe00);
            if ("Successful".equalsIgnoreCase(value)) {
                localMessage.mFlags |= 0x400;
            } else {
                localMessage.mFlags |= 0x200;
            }

            Log.i(logTag, "x-transcription-result=" + localMessage.mFlags);
        } else {
            Log.i(logTag, "invalid X-Transcription-Result hdr " + value);
        }
    }

    /**
     *
     * Parse the X-Transcription-State header
     *
     * @param remoteMessage the remote message
     * @param  localMessage the localMessage
     */
    private void parseTranscriptionState( Message remoteMessage,
                                          VmailContent.Message localMessage ) throws MessagingException {

        String[] transcriptionStateHeader = remoteMessage.getHeader(
                "X-Transcription-State");
        // When the header is missing or empty the state bits from earlier processing are left as
        // they were.
        if ( (transcriptionStateHeader != null) &&
             transcriptionStateHeader.length > 0 &&
             !TextUtils.isEmpty(transcriptionStateHeader[0])  ) {

            Log.i(logTag, "x-transcription-state=" + transcriptionStateHeader[0]);

            // Mask 0x1c0 covers 0x40, 0x80 and 0x100; clearing it first leaves exactly one state
            // bit: "InProcess" sets 0x80, "READY" sets 0x100, and any other value is logged and
            // sets 0x40, so flags 0x1084 with "READY" become 0x1004 | 0x100 = 0x1104.
            localMessage.mFlags = localMessage.mFlags & ~0x1c0;

            if ( "InProcess".equalsIgnoreCase(
                 transcriptionStateHeader[0])) {
                localMessage.mFlags |= 0x80;
            } else if ("READY".equalsIgnoreCase(
                    transcriptionStateHeader[0])) {
                localMessage.mFlags |= 0x100;
            } else {
                Log.e(logTag, "incorrect x-transcription-state header " +
                        transcriptionStateHeader[0]);
                localMessage.mFlags |= 0x40;
            }
            Log.i(logTag, "x-transcription-state=" + localMessage.mFlags);
        } else {
            Log.i(logTag, "x-transcription-state hdr is not present");
        }
    }

    /**
     *
     * Update the mailing lists/Group Infos based mailing list entries.
     *
     * @param mlLength the length of the mailing list encoded in entries
     * @param entries the mailing list entries received from the server
     * @param accountId the identifier of the account
     */
    private void updateMailingLists(int mlLength, String entries, long accountId) {

        // A null or empty server response leaves every local group unchanged.
        if ( TextUtils.isEmpty(entries) ) {
            return;
        }

        // performGetAllMailingLists passes 0, so this branch parses the multi-entry form; for
        // example "MailingList1=[111,222],MailingList2=[Empty]" gives group 1 with "111,222" and
        // group 2 with "Empty", which upsertCdgGroup stores as occupied with no MDNs.
        if ( mlLength < 0x01 ) {
            String[] iterator = splitMailingListEntries(entries);
            for (String entry: iterator) {
                // An entry without "=" is skipped; with several "=" signs only the text between
                // the first and second one becomes the value.
                String[] keyValuePair = entry.split("=");
                if ( keyValuePair.length > 1 ) {

                    // A key without the MailingList prefix, or with nothing after it, falls back
                    // to group 0; a non-numeric suffix makes Integer.parseInt throw
                    // NumberFormatException, which this method does not catch.
                    int index = 0;
                    if ( keyValuePair[0].contains("MailingList") ) {
                        String[] iterator2 = keyValuePair[0].split("MailingList");
                        if ( iterator2.length > 1 ) {
                            index = Integer.parseInt(iterator2[1]);
                        }
                    }

                    upsertCdgGroup(index, stripBrackets(keyValuePair[1]), null, accountId);
                }
            }
        } else {
            // A positive length means the whole response is one list, stored under group id
            // mlLength with its brackets removed.
            upsertCdgGroup(mlLength, stripBrackets(entries), null, accountId);
        }
    }

    /**
     *
     * Process pending Cdgs, the method is called to synchronize peristent data between
     * content updates table and content table.
     *
     * @param account the account that the operation should be performed
     * @param resolver the interface to the content resolver
     */
    private void processPendingCdgs(Account account, ContentResolver resolver) throws MessagingException
    {
        // Walks every update-table row that queryPendingCdgs returns; try-with-resources closes
        // the cursor even when a MessagingException is rethrown below.
        try (Cursor c = queryPendingCdgs(resolver)) {

            // Keeps the latest per-row MessagingException so one failing group does not stop the
            // others; after the loop only the last one is thrown.
            MessagingException result = null;
            Store store = Store.getInstance(account, mContext);
            while (c.moveToNext()) {

                // The update-table row is the snapshot from before the local edit; the
                // content-table row with the same id below is the current state, and comparing the
                // two decides which server commands go out.
                CdgGroup oldCdgMessage = VmailContent.getContent(c, CdgGroup.class);
                if (oldCdgMessage == null) {
                    Log.e(logTag, "oldCdgMessage is empty");
                    continue;
                }

                CdgGroup newCdgMessage = CdgGroup.restoreCdgGroupWithId(mContext,
                                                                        oldCdgMessage.mId);
                if (newCdgMessage == null) {
                    Log.e(logTag, "old and new caller dial group id mismatch");
                    continue;
                }

                try {

                    // Status 4 rows: the old snapshot's server list is cleared when it had MDNs,
                    // the update-table row is deleted, and the content row's status is not reset
                    // to 0.
                    if ( oldCdgMessage.mUploadStatus == 4 ) {

                        if (!TextUtils.isEmpty(oldCdgMessage.mMdnList)) {
                            clearMailingList(account, oldCdgMessage);
                        }

                        resolver.delete(ContentUris.withAppendedId(CdgGroup.UPDATED_CONTENT_URI,
                                oldCdgMessage.mId), null, null);
                        continue;
                    }

                    // MDN list decisions: old none and new some sends the new list; old some and
                    // new none sends NIL; both set but different ignoring case sends NIL and then
                    // the new list; equal lists send nothing. Example: old "111", new "111,222",
                    // server id 3 sends ModifyMailingList_3 with NIL and then with "[111,222]".
                    if ( oldCdgMessage.mMdnList == null ) {
                        if ( newCdgMessage.mMdnList != null ) {
                            sendMailingListUpdate(account, newCdgMessage);
                        } else if ((newCdgMessage.mMessageKey == 0 ||
                            newCdgMessage.mMessageKey == -1L) &&
                            oldCdgMessage.isOccupied()) {

                            // A local group without a message key and without MDNs needs no
                            // transaction with the mail server.
                            if ((oldCdgMessage.mMessageKey == 0) &&
                                TextUtils.isEmpty(newCdgMessage.mMdnList) ) {
                                Log.i(logTag,
                                      ">>>  #### Delete for Local CDG skip transaction <<<");
                            } else {
                                // Otherwise an occupied group whose MDN list is gone and whose
                                // message key is 0 or -1 has its server list cleared with NIL;
                                // only an old key of 0 skips that call.
                                clearMailingList(account, newCdgMessage);
                            }
                        }
                    } else if ( oldCdgMessage.mMdnList != null &&
                                newCdgMessage.mMdnList == null ) {
                        clearMailingList(account, newCdgMessage);
                    } else if ( !oldCdgMessage.mMdnList.equalsIgnoreCase(newCdgMessage.mMdnList)) {
                        clearMailingList(account, newCdgMessage);
                        sendMailingListUpdate(account, newCdgMessage);
                    }

                    // A changed message key uploads the newly linked message, but only when it
                    // still exists, has a valid id and has no server id yet.
                    boolean hasValidMessage = oldCdgMessage.mMessageKey !=
                                              newCdgMessage.mMessageKey;

                    Log.i(logTag, "processPendingCDG oldCdg=" + oldCdgMessage + " newCdg=" +
                            newCdgMessage);

                    if (hasValidMessage) {

                        VmailContent.Message message =
                                VmailContent.Message.restoreMessageWithId(mContext,
                                        newCdgMessage.mMessageKey);

                        if (message != null && VmailContent.Message.isValidMessageId(message.mId)
                                && TextUtils.isEmpty(message.mServerId)) {
                            // The upload goes to the account's mailbox of type 10, the only type
                            // processPendingUploadsSynchronous accepts.
                            processUploadMessage(resolver, store, account,
                                    Mailbox.restoreMailboxOfType(mContext, account.mId,
                                                                 10),
                                    message.mId);
                        }
                    }

                    // Reached only when every server call for this row succeeded; status 0 deletes
                    // the update-table row and writes 0 to the content row, so the row is not
                    // selected again.
                    setCdgUploadStatus(resolver, newCdgMessage.mId, 0);
                } catch (MessagingException exception) {
                    result = exception;
                    exception.printStackTrace();
                }
            }

            if ( result != null ) {
                throw result;
            }
        }
    }

    /**
     * Reloads the account by id and builds the Store from the stored account, then sends NIL as
     * the value of ModifyMailingList_ plus the group's server id; without a Store nothing is sent
     * and no error is raised.
     */
    private void clearMailingList(Account account, CdgGroup group) throws MessagingException {
        Account a = Account.restoreAccountWithId(mContext, account.mId);
        Store store = Store.getInstance(a, mContext);
        if (store == null) {
            return;
        }

        store.setMetaData(getSetMetadataCommand("ModifyMailingList_" + group.mServerId, "NIL"));
    }

    /**
     *
     * Update or insert the CDG mailing list group.
     *
     * @param groupId the group identifier
     * @param value the list of Group MDNs encoded in value
     * @param message the greeting message, may be null
     * @param accountId the identifier of the account
     *
     */
    private void upsertCdgGroup(int groupId, String value, VmailContent.Message message,
                               long accountId)  {

        // Groups are looked up by the server id as text within the account, so group 3 is found as
        // "3".
        CdgGroup group = CdgGroup.restoreCdgGroupWithServerId(mContext, "" + groupId, accountId);

        // A new group is named "Group " plus the id. A null, empty or "undefined" value leaves it
        // unoccupied with no MDNs, "EMPTY" in any case makes it occupied with no MDNs, and any
        // other value is stored as the MDN list and marks it occupied with a display name.
        if (group == null) {

            group = new CdgGroup();

            group.mServerId = groupId;
            group.mGroupName = "Group " + groupId; //Group id
            group.mAccountKey = accountId;

            // isUndefinedMdn must run before isEmptyMarker, because isEmptyMarker calls
            // equalsIgnoreCase on the value and a null would throw.
            if ( isUndefinedMdn(value) ) {
                group.mMdnList = null;
            } else {
                if (isEmptyMarker(value)) {
                    group.mMdnList = null;
                }
                else {
                    group.mMdnList = value;
                }

                group.mOccupied = 1;
                group.mDisplayName = group.mGroupName;
            }
            // When copyOneMessageToProvider passes a message, the new group is linked to it and
            // its active flag is copied from isActiveGreeting.
            if ( message != null ) {
                group.mMessageKey = message.mId;
                group.mActive = message.isActiveGreeting() ? 1 : 0;
            }
            mContext.getContentResolver().insert(CdgGroup.CONTENT_URI, group.toContentValues());
            return;
        }

        // Groups with local changes not yet sent, which the log calls locally updated, are not
        // overwritten by server data.
        if ( group.isOffline() ) {
            Log.i(logTag, "message is locally updated. serverId=" + groupId );
            return;
        }

        // Two no-change exits: both lists empty, or both non-empty and equal ignoring case; a
        // stored "111,222" against "111,222" therefore writes nothing.
        if ( TextUtils.isEmpty(group.mMdnList) && TextUtils.isEmpty(value))  {
            Log.i(logTag, "no change in the mdn list. serverId=" + groupId);
            return;
        }

        if (! TextUtils.isEmpty(group.mMdnList) && ! TextUtils.isEmpty(value)) {
            if ( group.mMdnList.compareToIgnoreCase(value) == 0) {
                Log.i(logTag, "no change in the mdn list. serverId=" + groupId);
                return;
            }
        }

        // For an existing group, an undefined value clears the list but keeps mOccupied as it was,
        // "EMPTY" clears the list and marks the group occupied, and a real list replaces the old
        // one; the display name is filled from the group name only when it is blank.
        if ( isUndefinedMdn(value) ) {
            group.mMdnList = null;
        } else if ( isEmptyMarker(value) ) {
            group.mMdnList = null;
            group.mOccupied = 1;
            if (TextUtils.isEmpty(group.mDisplayName)) {
                group.mDisplayName = group.mGroupName;
            }
        } else {
            group.mOccupied = 1;
            group.mMdnList = value;
            if (TextUtils.isEmpty(group.mDisplayName)) {
                group.mDisplayName = group.mGroupName;
            }
        }
        Uri uri = ContentUris.withAppendedId(CdgGroup.CONTENT_URI, group.mId);
        mContext.getContentResolver().update(uri, group.toContentValues(), null, null);

    }

    /**
     *
     * Trim/Strip the @ and domain part from the from address.
     *
     * @param message the local message
     *
     */
    private void trimFromAddress(VmailContent.Message message) {

        String address = message.mFrom;

        if ( address == null ) {
            return;
        }

        // Keeps only the text before the first '@'; without an '@' the whole value is kept and an
        // error is logged.
        int index = address.indexOf('@');

        if ( index == -1 ) {
            Log.e(logTag, ">> @ is missing in number format <<");
        } else {
            address = address.substring(0, index);
        }

        // The trimmed number also becomes the display name, and the contact cache is refreshed for
        // it.
        message.mFrom = address;

        message.mDisplayName = message.mFrom;

        ContactCache.getInstance().update(message.mFrom, false);
    }

    private void setCdgUploadStatus(ContentResolver resolver, long cdgId,  int uploadStatus) {
        Uri uri = null;
        ContentValues cv = null;

        // Status 2 is written through SYNCED_CV_CONTENT_URI and leaves the update-table row in
        // place; any other status first deletes the update-table row for this id and then writes
        // the status to the content table. markCdgsForUpload passes 2, and the pending processors
        // pass 0.
        if ( uploadStatus == 2 ) {
            cv = new ContentValues();
            cv.put("uploadStatus", uploadStatus);
            uri = CdgGroup.SYNCED_CV_CONTENT_URI;
        } else {
            resolver.delete(ContentUris.withAppendedId(CdgGroup.UPDATED_CONTENT_URI, cdgId),
                            null, null);
            cv = new ContentValues();
            cv.put("uploadStatus", uploadStatus);
            uri = CdgGroup.CONTENT_URI;
        }

        resolver.update(ContentUris.withAppendedId(uri, cdgId), cv, null, null);
    }


    private void sendMailingListUpdate(Account account, CdgGroup group) throws MessagingException {

        Store store = Store.getInstance(account, mContext);
        if (store == null) {
            return;
        }

        // The list is wrapped in brackets: "111,222" becomes "[111,222]" and an empty list becomes
        // "[Empty]", the bracketed form that updateMailingLists strips on the way in and
        // isEmptyMarker recognises.
        String dialGroup = "[";

        if (! TextUtils.isEmpty(group.mMdnList)) {
            dialGroup += group.mMdnList;
        } else {
            dialGroup += "Empty";
        }

        dialGroup += "]";

        store.setMetaData(
                getSetMetadataCommand("ModifyMailingList_" + group.mServerId, dialGroup));
    }

    private void markCdgsForUpload(ContentResolver resolver, long cdgId) {

        // A specific id from performUpdateCdg marks only that update-table row, while -1 marks
        // every row from queryPendingCdgs. Status 2 takes a row out of that query's selection, and
        // status 4 rows are skipped so the query still returns them.
        if ( cdgId != -1 ) {
            CdgGroup cdgGroup = CdgGroup.restoreUpdateTableCdgGroupWithId(mContext, cdgId);

            if ( cdgGroup != null &&
                 cdgGroup.mUploadStatus != 4 ) {
                setCdgUploadStatus(resolver, cdgGroup.mId, 2);
            }
        } else {

            try (Cursor cursor = queryPendingCdgs(resolver)) {

                    if ( cursor == null || cursor.getCount() == 0 ) {
                        return;
                    }

                    while (cursor.moveToNext()) {
                        CdgGroup cdgGroup = VmailContent.getContent(cursor, CdgGroup.class);
                        if ( cdgGroup != null &&
                                cdgGroup.mUploadStatus != 4) {
                            setCdgUploadStatus(resolver, cdgGroup.mId, 2);
                        }
                    }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    private void parseDeliveryReceipt ( Message remoteMessage,  VmailContent.Message localMessage ) {

        try {

            // Only a content type containing Multipart/report, compared without regard to case, is
            // treated as a delivery report; an empty or null content type also passes this check.
            String contentType = remoteMessage.getContentType();
            if (!TextUtils.isEmpty(contentType) && !VolteUtility.toLowerString(contentType)
                    .contains(VolteUtility.toLowerString("Multipart/report"))) {
                Log.i(logTag, "not a DSN message");
                return;
            }

            // Type 32 is set before any header is checked, so it stays even when the headers below
            // are missing.
            localMessage.mType = 32;
            Log.i(logTag,  "delivery message is received");

            String[] messageContext = remoteMessage.getHeader("X-CNS-Message-Context");

            if ( messageContext == null || messageContext.length <= 0 ||
                    TextUtils.isEmpty(messageContext[0])) {
                Log.i(logTag,  "X-CNS-Message-Context" + "hdr is not present");
                return;
            }

            // For voice messages X-CNS-Media-Size must be at least 10 characters; "d_voice=12sec"
            // is split on "d_voice=" and then on "sec", giving a duration of 12. A value without
            // "d_voice=" fails at the index access, and the outer catch ends parsing with the
            // fields set so far.
            if ("Voice-message".equalsIgnoreCase(messageContext[0])) {

                String[] mediaSize = remoteMessage.getHeader("X-CNS-Media-Size");

                if ( mediaSize == null || mediaSize.length <= 0 ||
                     TextUtils.isEmpty(mediaSize[0]) ||
                     mediaSize[0].length() < 10 ) {
                    Log.i(logTag,  "X-CNS-Media-Size" + "hdr is not present");
                    return;
                }

                String[] temp = mediaSize[0].split("d_voice=");
                temp = temp[1].split("sec");
                localMessage.mMessageDuration = Long.parseLong(temp[0]);
            }

            // The To recipients of the embedded rfc822 part become mFrom, then trimFromAddress
            // keeps the part before '@'; when that part is missing a notification is posted and
            // the sender is left as it was.
            Message message = MimeUtility.getRfc822Part(remoteMessage);

            if (message == null) {
                Log.e(logTag, "rfc822 message does not exist");
                ServiceLogger.postToNotification(Vmail.getAppContext(),
                                "rfc822 message does not exist for DSN message :(", true);
                return;
            }

            Address[] addresses = message.getRecipients(Message.RecipientType.TO);

            if ( addresses != null && addresses.length > 0 ) {
                localMessage.mFrom = Address.pack(addresses);
                trimFromAddress(localMessage);
            }

            long accountId = localMessage.mAccountKey;
            int slot = Account.getPhoneId(Vmail.getAppContext(), accountId);

            // The slot picks the duration header as in parseContentDuration, and when that header
            // is present its value replaces the media-size duration.
            String header = VolteUtility.isAtcTlsKdoOnSlot(
                            Vmail.getAppContext(), slot) ? "X-MCPDuration" :
                            "Content-Duration";

            String[] contentDuration = remoteMessage.getHeader(header);

            if ( contentDuration != null && contentDuration.length > 0) {
                localMessage.mMessageDuration = Long.parseLong(contentDuration[0]);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     *
     *  Set the greeting name. This is for the user reference.
     *
     * @param message the greeting message
     * @param greetingType the cdg id
     *
     */
    private void setGreetingName(VmailContent.Message message, String greetingType) {

        String name = null;

        // Types 1, 2 and 4 format a string resource with the message id; type 4 also appends "/"
        // and the group id, so message 42 of group 3 gets the formatted name followed by "/3". Any
        // other type leaves the name null.
        switch (message.mType) {

            case 1:
                name = String.format(mContext.getString(R.string.custom_greeting_name), message.mId);
                break;

            case 2:
                name = String.format(mContext.getString(R.string.voice_signature_greeting_name),
                                     message.mId);
                break;

            case 4:
                name = String.format(mContext.getString(R.string.cdg_greeting_name), message.mId);
                name = name + "/" + greetingType;
                break;

            default:
                break;
        }

        // The name serves as both sender and display name; updateFromAddress calls this with "0",
        // and copyOneMessageToProvider calls it again with the real group id once fields are
        // filled.
        message.mFrom = name;
        message.mDisplayName = name;
    }

    /**
     * Only ever sets bit 0x1000 when the server flag is on; clearing it is left to
     * updateCdgBasedOnMessageFlags.
     */
    private void applyCnsFlag(VmailContent.Message message, Message remoteMessage)  {
        if (remoteMessage.isSet(Flag.CNS_GREETINGS_ON) ) {
            message.mFlags |= 0x1000;
        }
    }

    private void updateTranscription(VmailContent.Message localMessage,
                                      ArrayList<Part> attachments) throws MessagingException {

        // Uses the first text/plain part that has X-Transcription-result with a successful result:
        // its text becomes mTranscription and the loop stops. Parts without that header are
        // skipped; a failed result is skipped too but leaves its bits in mFlags until a later part
        // overwrites them.
        for (Part part : attachments) {

            if (! "text/plain".equalsIgnoreCase(part.getMimeType())) {
                Log.i(logTag, "updateTranscription failed incorrect mime type " +
                        part.getMimeType());
                continue;
            }

            String transcriptionResult[]  = part.getHeader("X-Transcription-result");
            if (transcriptionResult != null) {
                parseTranscriptionResult(transcriptionResult[0], localMessage);
            } else {
                Log.e(logTag, "updateTranscription failed X-Transcription-Result hdr is " +
                        "not found");
                continue;
            }

            if (!localMessage.isTrxResultSucceeded()) {
                Log.e(logTag, "transcription failed at server");
                continue;
            }

            String partialTranscription[]  = part.getHeader(
                    "X-Partial-transcription");
            if (partialTranscription != null) {
                parsePartialTranscription(partialTranscription[0], localMessage);
            } else {
                Log.e(logTag, "updateTranscription failed X-Transcription-Result hdr is " +
                        "not found");
            }

            // getTextFromPart may give null; the log then reports length 0.
            localMessage.mTranscription = MimeUtility.getTextFromPart(part);

            Log.i(logTag, "transcription is updated successfully flags=" + localMessage.mFlags +
                    " len=" +  (localMessage.mTranscription == null ? 0 :
                                 localMessage.mTranscription.length()));
            break;
        }
    }

    /**
     * Builder callback for outgoing messages: it writes Message-Context and a duration header into
     * the RFC 822 header stream, and its part-header hook adds nothing.
     */
    static class SendMessageCallback extends IMessageBuilderCallback {

        private static final String logTag4 =
                "UnifiedVVM_" + SendMessageCallback.class.getSimpleName();

        @Override
        public void onUpdateMessageHeader(VmailContent.Message message, Writer writer) {

            try {
                Rfc822Output.writeHeader(writer,
                                        "Message-Context",
                                        VolteUtility.getMessageContextHeader(message));

                long accountId = message.mAccountKey;
                int slot = Account.getPhoneId(Vmail.getAppContext(), accountId);

                String header = VolteUtility.isAtcTlsKdoOnSlot(
                        Vmail.getAppContext(), slot) ? "X-MCPDuration" :
                        "Content-Duration";

                // A zero duration is written as 5, so mMessageDuration 0 gives "5" and 17 gives
                // "17".
                long value = (message.mMessageDuration == 0) ? 5 : message.mMessageDuration;

                Rfc822Output.writeHeader(writer, header, value + "");
            } catch (IOException ioe) {
                Log.e(logTag4,
                        "setting prop headers message-context, content-duration failed");
                ioe.printStackTrace();
            }
        }

        @Override
        public void onUpdateMessagePartHeader(VmailContent.Message message, Writer writer,
                                              String prefix) {
        }
    }

    /**
     *
     * Callback class for the greeting updates.
     *
     */
    static class GreetingUploadCallback extends IMessageBuilderCallback {

        private static final String logTag3 =
                "UnifiedVVM_" + GreetingUploadCallback.class.getSimpleName();

        @Override
        public void onUpdateMessageHeader(VmailContent.Message message, Message remoteMessage) {

            try {
                // A non-greeting message is logged and left without the greeting headers.
                if (!message.isGreetingMessage()) {
                    Log.e(logTag3, "GreetingUploadCallback " +
                            "non greeting message id=" + message.mId +
                            " type=" + message.mType);
                    return;
                }

                long accountId = message.mAccountKey;
                int slot = Account.getPhoneId(Vmail.getAppContext(), accountId);

                // X-CNS-Greeting-Type comes from the same helper that fills Message-Context for
                // sent messages, and parseGreetingType reads this header when the greeting comes
                // back from the server.
                remoteMessage.setHeader("X-CNS-Greeting-Type",
                        VolteUtility.getMessageContextHeader(message));

                String header = VolteUtility.isAtcTlsKdoOnSlot(
                        Vmail.getAppContext(), slot) ? "X-MCPDuration" :
                        "Content-Duration";

                // Unlike SendMessageCallback, a zero duration is sent as "0".
                remoteMessage.setHeader(
                        header, String.valueOf(message.mMessageDuration));

                // The server-side CNS_GREETINGS_ON flag mirrors isActiveGreeting;
                // copyOneMessageToProvider and updateCdgBasedOnMessageFlags read it back.
                remoteMessage.setFlag(Flag.CNS_GREETINGS_ON, message.isActiveGreeting());

            } catch (Exception me) {
                me.printStackTrace();
            }
        }
    }

    /**
     * The synchronized method creates a single instance even when called from several threads; the
     * arguments matter only on the first call.
     */
    public static synchronized VzwMessagingController getInstance(Context context,
                        Controller controller) {

        if (instance == null) {
            instance = new VzwMessagingController(context, controller);
        }

        return instance;
    }

    /**
     * Returns the listener shared through MessagingControllerHelper; the deleteCdg runnable
     * reports its failures to it.
     */
    static MessagingListener getSharedListener() {
        return MessagingControllerHelper.mListener;
    }

    /**
     * Handles one group the same way processPendingCdgs handles each pending row, with the
     * snapshot looked up by oldMessageId in the update table. A MessagingException leaves this
     * method; any other exception ends in the outer catch.
     */
    private void processDeleteCdg(Account account, ContentResolver resolver, long oldMessageId)
            throws MessagingException {
        try {

            Store store = Store.getInstance(account, mContext);
            // The snapshot is read by id from the update table instead of scanning all pending
            // rows; the decision steps below match processPendingCdgs.
            CdgGroup oldCdgMessage = CdgGroup.restoreCdgGroupWithIdFromUpdate(mContext,
                                                                              oldMessageId);

            if (oldCdgMessage == null) {
                Log.e(logTag, "oldCdgMessage is empty");
                return;
            }

            CdgGroup newCdgMessage = CdgGroup.restoreCdgGroupWithId(mContext,
                                                                    oldCdgMessage.mId);
            if (newCdgMessage == null) {
                Log.e(logTag, "old and new caller dial group id mismatch");
                return;
            }

            MessagingException result = null;

            try {

                if ( oldCdgMessage.mUploadStatus == 4 ) {
                    Log.i(logTag, "handle cdg delete");
                    if (!TextUtils.isEmpty(oldCdgMessage.mMdnList)) {
                        clearMailingList(account, oldCdgMessage);
                    }

                    resolver.delete(ContentUris.withAppendedId(CdgGroup.UPDATED_CONTENT_URI,
                            oldCdgMessage.mId), null, null);
                    return;
                }

                if ( oldCdgMessage.mMdnList == null ) {
                    if ( newCdgMessage.mMdnList != null ) {
                        sendMailingListUpdate(account, newCdgMessage);
                    } else if ((newCdgMessage.mMessageKey == 0 ||
                                newCdgMessage.mMessageKey == -1L) &&
                                oldCdgMessage.isOccupied()) {

                        // A local group without a message key and without MDNs needs no
                        // transaction with the mail server.
                        if ((oldCdgMessage.mMessageKey == 0) &&
                                TextUtils.isEmpty(newCdgMessage.mMdnList)) {
                            Log.i(logTag, ">>>  #### Delete for Local CDG skip transaction <<<");
                        } else {
                            clearMailingList(account, newCdgMessage);
                        }
                    }
                } else if ( oldCdgMessage.mMdnList != null && newCdgMessage.mMdnList == null ) {
                    clearMailingList(account, newCdgMessage);
                } else if ( !oldCdgMessage.mMdnList.equalsIgnoreCase(newCdgMessage.mMdnList) ) {
                    clearMailingList(account, newCdgMessage);
                    sendMailingListUpdate(account, newCdgMessage);
                }

                boolean hasValidMessage = oldCdgMessage.mMessageKey != newCdgMessage.mMessageKey;
                Log.i(logTag, "processPendingCDG oldCdg=" + oldCdgMessage + " newCdg=" +
                        newCdgMessage);

                if ( hasValidMessage ) {
                    VmailContent.Message message =
                            VmailContent.Message.restoreMessageWithId(mContext,
                                    newCdgMessage.mMessageKey);
                    if (message != null && VmailContent.Message.isValidMessageId(message.mId)
                        && TextUtils.isEmpty(message.mServerId)) {
                        processUploadMessage(resolver, store, account,
                                Mailbox.restoreMailboxOfType(mContext, account.mId,
                                10), message.mId);
                    }
                }

                setCdgUploadStatus(resolver, newCdgMessage.mId, 0);
            } catch (MessagingException exception) {
                result = exception;
                exception.printStackTrace();
            }

            if ( result != null ) {
                throw result;
            }
        } catch (MessagingException me) {
            throw me;
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Selects update-table rows whose status is 0 or 4, so rows marked 2 by markCdgsForUpload are
     * left out; no sort order is given. ContentResolver.query may return null, which
     * markCdgsForUpload checks for.
     */
    private Cursor queryPendingCdgs(ContentResolver resolver) {
        return  resolver.query(
                CdgGroup.UPDATED_CONTENT_URI,
                CdgGroup.CONTENT_PROJECTION,
                "uploadStatus=0 or uploadStatus=4",
                null, null /* do not specify sort */);
    }

    /**
     * Called by both constructors; the full list gets ten names in this order and the reduced list
     * two.
     */
    private void initVmsParams() {
        vmsParams.add("st");
        vmsParams.add("rc");
        vmsParams.add("dev_t");
        vmsParams.add("lang");
        vmsParams.add("g_len");
        vmsParams.add("vs_len");
        vmsParams.add("cdg_len");
        vmsParams.add("pw_len_min");
        vmsParams.add("pw_len_max");
        vmsParams.add("vmg_url");

        vmsParamsReduced.add("st");
        vmsParamsReduced.add("rc");
    }

    /**
     * Matches "EMPTY" in any letter case, so "[Empty]" with brackets removed counts; a null
     * argument throws, which is why callers test isUndefinedMdn first.
     */
    private boolean isEmptyMarker(String mdnList) {
        return mdnList.equalsIgnoreCase("EMPTY");
    }

    /**
     * null, "" and "undefined" in any letter case count as undefined.
     */
    private boolean isUndefinedMdn(String mdnList) {

        if ( TextUtils.isEmpty(mdnList)   || mdnList.equalsIgnoreCase("undefined")  ) {
            return true;
        }
        return false;
    }

    private void performCloseNut(Account account, CloseNut nutOperation) {

        MessagingListener listener = MessagingControllerHelper.mListener;
        MessagingException result = null;

        // Without a Store the listener gets obtain(0), after a successful closeNut it gets
        // obtain(-1); a retryable MessagingException completes the operation with no status
        // report, and any other one is reported as is.
        try {
            Store store = Store.getInstance(account, mContext);
            if (store == null) {
                listener.closeNutStatus(MessagingException.obtain(
                        0), account.mId);
                return;
            }
            store.closeNut();
            listener.closeNutStatus(MessagingException.obtain(
                    -1), account.mId);
        } catch (MessagingException me) {
            if ( isRetryException(me, nutOperation) ) {
                nutOperation.onComplete();
                return;
            }
            result = me;
        }

        if ( result != null ) {
            listener.closeNutStatus(result, account.mId);
        }
    }

    private void performGetAllMailingLists(long accountId, DefaultOperation  operation) {
        try {

            Account account = Account.restoreAccountWithId(mContext, accountId);
            ContentResolver resolver = mContext.getContentResolver();
            // Pending local CDG changes are pushed and the remaining rows marked with status 2
            // before the server lists are read; if pushing throws, the catch below skips both the
            // marking and the read.
            processPendingCdgs(account, resolver);
            markCdgsForUpload(resolver, -1L);

            Store store = Store.getInstance(account, mContext);
            if ( store != null ) {
                // The length stays 0, so updateMailingLists parses the response as
                // MailingListN=[...] entries; nothing is reported to the listener on success or
                // failure.
                int mailingListLen = 0;
                String value = store.getMetaData(
                    getMetadataCommand("RetrieveAllMailingLists"),
                    getMetaDataResponseString(account.phoneId));
                updateMailingLists(mailingListLen, value, accountId);
            }
        } catch (MessagingException mex) {
            if (isRetryException(mex, operation)) {
                return;
            }
            mex.printStackTrace();
        }
    }

    private void performGetGreetingTypes(long accountId, Account account,
            StringBuilder command, DefaultOperation  operation) {

        // Once greeting_types_allowed is stored for the account, later calls make no server
        // request.
        if (Preference.containsKey(accountId, "greeting_types_allowed")) {
            Log.i(logTag, "Greetings types allowed flag is already present and set");
            return;
        }

        try {
            Store store = Store.getInstance(account, mContext);

            if ( store != null ) {

                String value = store.getMetaData(command,
                        getMetaDataResponseString(account.phoneId));

                // The greeting types in the response are separated by commas.
                String[] iterator = getMetaData(value, ",");
                saveGreetingTypesAllowed(iterator, account);
            }
        } catch (MessagingException mex) {
            if (isRetryException(mex, operation)) {
                return;
            }
            mex.printStackTrace();
        }
    }

    private void performGetServiceSettings(Account account, DefaultOperation  operation) {
        try {

            Store store = Store.getInstance(account, mContext);
            if (store == null) {
                return;
            }

            String value = store.getMetaData(
                        getMetadataCommand("ServiceSettings"),
                        getMetaDataResponseString(account.phoneId));

            // The response is split on commas into key=value pairs and only mailing_list_length is
            // kept, so "mailing_list_length=5" stores 5 for the account; pairs without exactly one
            // "=" are skipped and a non-numeric value is logged and skipped.
            String[] iterator = getMetaData(value, ",");

            if (iterator == null || iterator.length == 0) {
                Log.e(logTag, "getServiceSettings no service settings");
                return;
            }

            for (String service: iterator) {
                String[] keyValuePair = service.split("=");
                if (keyValuePair == null || keyValuePair.length != 2) {
                    continue;
                }

                if ("mailing_list_length".equalsIgnoreCase(keyValuePair[0])) {
                    try {
                        int mailingListLen = Integer.parseInt(keyValuePair[1]);
                        Preference.putInt(
                                "mailing_list_length", mailingListLen,  account.mId);
                    } catch(NumberFormatException nfe) {
                        Log.e(logTag, "getServiceSettings invalid service=" + keyValuePair[0] +
                                " value=" + keyValuePair[1]);
                        nfe.printStackTrace();
                    }
                }
            }
        } catch (MessagingException mex) {
            if (isRetryException(mex, operation)) {
                return;
            }
            mex.printStackTrace();
        }
    }

    private void performSetLanguage(Account account, int language, SetTuiLanguage  operation) {

        MessagingListener listener = MessagingControllerHelper.mListener;
        MessagingException result = null;

        try {
            Store store = Store.getInstance(account, mContext);
            // language_select is written only after store.setLanguage returns, then obtain(-1) is
            // reported; without a Store obtain(0) is reported and nothing is stored.
            if (store != null) {
                store.setLanguage(language);
                Preference.putInt("language_select", language, account.mId);
                listener.languageChangeStatus(MessagingException.obtain(
                        -1), account.mId);
            } else {
                listener.languageChangeStatus(MessagingException.obtain(
                        0), account.mId);
            }
        } catch (MessagingException me) {
            if ( isRetryException(me, operation) ) {
                operation.onComplete();
                return;
            }
            result = me;
        }

        if ( result != null ) {
            listener.languageChangeStatus(result, account.mId);
        }
    }

    /**
     * Reports through promptChangeStatus with the same obtain(-1) and obtain(0) scheme as
     * performSetLanguage; a retryable error completes the operation without a report.
     */
    private void performSetPromptLevel(Account account, int language, SetTuiPromptLevel  operation) {

        MessagingListener listener = MessagingControllerHelper.mListener;
        MessagingException result = null;

        try {
            Store store = Store.getInstance(account, mContext);
            if (store != null) {
                store.setLanguage(language);
                Preference.putInt("language_select", language, account.mId);
                listener.promptChangeStatus(MessagingException.obtain(
                        -1), account.mId);
            } else {
                listener.promptChangeStatus(MessagingException.obtain(
                        0), account.mId);
            }
        } catch (MessagingException me) {
            if ( isRetryException(me, operation) ) {
                operation.onComplete();
                return;
            }
            result = me;
        }

        if ( result != null ) {
            listener.promptChangeStatus(result, account.mId);
        }
    }

    private void performUpdateCdg(Account account, long oldMessageId, long greetingMessageId,
                                      long accountId, UploadGreeting updateCdgOp) {
        try {
            // Pushes all pending CDG changes, then marks the row for oldMessageId with status 2
            // and reports 100 to the listener, following the 10 reported by updateCdg when the
            // work was queued.
            processPendingCdgs(account, mContext.getContentResolver());
            markCdgsForUpload(mContext.getContentResolver(), oldMessageId);
            MessagingControllerHelper.mListener.uploadGreetingStatus(null, 100, accountId, greetingMessageId);
        } catch (MessagingException e) {
             if ( isRetryException(e, updateCdgOp) ) {
                updateCdgOp.onComplete();
                return;
             }
            if (Logging.LOGD) {
                Log.i(logTag, "updateCdg", e);
            }
            // On a non-retryable error the operation receives the old id through updateForFailure,
            // and the listener gets the exception with 0.
            updateCdgOp.updateForFailure(oldMessageId);
            MessagingControllerHelper.mListener.uploadGreetingStatus(e, 0, accountId, greetingMessageId);
        }
    }

    private void performUploadGreeting(long accountId, long greetingId, UploadGreeting uploadGreetingOp) {
        try {
            String[] args = {Long.toString(accountId)};
            ContentResolver resolver = mContext.getContentResolver();
            Account account = Account.restoreAccountWithId(mContext, accountId);
            // Runs the parent's pending uploads for mailbox type 10 only; the
            // processPendingUploadsSynchronous override rejects other types.
            processPendingUploadsSynchronous(account, resolver,
                                             args, 10);

            // Greeting ids 1 and 2 set skip_greetings_setup, the preference parseGreetingType also
            // sets when the server reports a normal or voice-signature greeting.
            if (greetingId == 2L ||
                greetingId == 1L ) {
                Preference.putBoolean("skip_greetings_setup", true, accountId);
            }
            MessagingControllerHelper.mListener.uploadGreetingStatus(null, 100, accountId, greetingId);

        } catch (MessagingException me) {
            if (isRetryException(me, uploadGreetingOp)) {
                uploadGreetingOp.onComplete();
                return;
            }
            MessagingControllerHelper.mListener.uploadGreetingStatus(me, 0, accountId, greetingId);
        }
    }

    /**
     *
     * Parse the greeting type.
     *
     * @param message the remote message
     * @param  localMessage the localMessage
     * @return the cdg id for a cli dependent greeting, else null
     *
     */
    private String parseGreetingType(Message message, VmailContent.Message localMessage)
            throws MessagingException {
        String[] header =
                message.getHeader("X-CNS-Greeting-Type");
        String greetingType = null;
        int ctype = 0;

        if ( header != null &&
                header.length > 0 &&
                !TextUtils.isEmpty(header[0])) {
            Log.i(logTag, "x-cns-greeting-type=" + header[0]);

            String value = header[0];

            // Example: "cli-dependent-greeting-3" gives type 4 and returns "3", since the prefix
            // is 23 characters long and the rest is the group id.
            if ( value.contains("cli-dependent-greeting-") ) {
                greetingType = value.substring(23);
                ctype = 4;

            } else  if ( value.equalsIgnoreCase("voice-signature") ) {
                // Voice-signature and normal greetings both set skip_greetings_setup for the
                // account, with types 2 and 1.
                ctype = 2;
                Preference.putBoolean("skip_greetings_setup", true, localMessage.mAccountKey);

            } else if ( value.equalsIgnoreCase("normal-greeting") ) {
                Preference.putBoolean("skip_greetings_setup", true, localMessage.mAccountKey);

                ctype = 1;
            }

            // A non-zero earlier type is logged and then overwritten, and an unrecognised header
            // value sets the type to 0; only the CDG form returns a non-null id, which
            // copyOneMessageToProvider needs for group linking.
            if ( localMessage.mType != 0) {
                Log.e(logTag, "x-cns-greeting-type" +
                              " inconsistent message ctype " +
                              "localMessage.mCtype=" + localMessage.mType);
            }

            localMessage.mType = ctype;

            Log.i(logTag, "x-cns-greeting-type" + "=" + localMessage.mType);
        } else {
            Log.i(logTag, "x-cns-greeting-type hdr is not present");
        }
        return greetingType;
    }

    /**
     *
     * Parse the Importance header
     *
     * @param remoteMessage the remote message
     * @param  localMessage the localMessage
     *
     */
    private void parseImportance( Message remoteMessage,
                                          VmailContent.Message localMessage ) throws MessagingException {

        String[] importanceHeader = remoteMessage.getHeader(
                "Importance");
        if ( (importanceHeader != null) &&
                importanceHeader.length > 0 &&
                !TextUtils.isEmpty(importanceHeader[0])  ) {

            Log.i(logTag, "Importance=" + importanceHeader[0]);

            // "High" or "urgent" in any letter case ORs in bit 4; other values leave the flags as
            // they are, and this method never clears the bit.
            if ("High".equalsIgnoreCase(importanceHeader[0]) ||
                    "urgent".equalsIgnoreCase(importanceHeader[0])) {
                localMessage.mFlags |= 4;
            }
            Log.i(logTag, "Importance=" + localMessage.mFlags);
        } else {
            Log.i(logTag, "Importance hdr is not present");
        }
    }

    private void parseMessageContext(Message message, VmailContent.Message localMessage)
            throws MessagingException {

        // Delivery reports are handled first; when isDeliveryFailed then holds, Message-Context is
        // not read and the type set by parseDeliveryReceipt is kept.
        parseDeliveryReceipt(message, localMessage);

        if(localMessage.isDeliveryFailed()) {
            Log.i(logTag, "received a DSN message");
            return;
        }

        String[] messageContext = message.getHeader("Message-Context");

        if ( messageContext != null &&
                messageContext.length > 0  &&
                !TextUtils.isEmpty(messageContext[0])) {

            Log.i(logTag, "message-context" + "=" + messageContext[0]);
            if ( localMessage.mType != 0) {
                Log.e(logTag, "inconsistent message ctype localMessage.mCtype=" +
                        localMessage.mType);
            }

            // Voice-message gives type 8 and Fax-message 16; any other value keeps the existing
            // type after the mismatch log.
            if (messageContext[0].equalsIgnoreCase("Voice-message")) {
                localMessage.mType = 8;
            } else  if (messageContext[0].equalsIgnoreCase("Fax-message")) {
                localMessage.mType = 16;
            }

            Log.i(logTag, "message-context=" + localMessage.mType);
        } else {
            Log.i(logTag, "message-context hdr is not present");
        }

    }

    /**
     * Removes every '[' and ']' anywhere in the value, not just at the ends, so "[1,[2]]" becomes
     * "1,2".
     */
    String stripBrackets(String value) {
        value = value.replace("[", "");
        value = value.replace("]", "");
        return value;
    }

    /*
     * Various overridden methods from the parent
     */
    @Override
    public String  archiveMessage(long accountId, long messageId) {
        // The fresh ArchiveMessageFormat supplies the MIME layout that ArchiveUtility stores for
        // the message.
        return ArchiveUtility.archiveMessageToFile(messageId, new  ArchiveMessageFormat());
    }

    @Override
    public void checkSettings(Account account) {

        // For a saved account, after the parent's check, the mailbox list is refreshed and three
        // server reads are queued: allowed greeting types, service settings and all mailing lists;
        // an unsaved account gets only the parent's check.
        super.checkSettings(account);
        if ( account.isSaved() ) {
            ProtocolManager.getProtocol(account.mId).updateMailboxList(account.mId);
            getGreetingTypesAllowed(account);
            getServiceSettings(account);
            getAllMailingList(account.mId);
        }
    }

    @Override
    public void closeNut(long accountId, Account account) {
        IMessagingCommand command = ProtocolManager.getMessagingCommand(accountId);
        // The lambda captures this CloseNut object so performCloseNut can complete it on a
        // retryable error.
        CloseNut operation = new CloseNut("closeNut", accountId);
        put(operation, command, MessagingControllerHelper.mListener,
                () -> performCloseNut(account, operation));
    }

    @Override
    public void copyOneMessageToProvider (Message remoteMessage,
            VmailContent.Message localMessage, int flagLoaded, Context context,
            boolean updateFlags) {

        String greetingType = null;
        try {

            // Runs before updateMessageFields so mType already reflects X-CNS-Greeting-Type when
            // updateFromAddress and the later steps test the message type.
            greetingType = parseGreetingType(remoteMessage, localMessage);

            if (! updateMessageFields(localMessage, remoteMessage,
                    localMessage.mAccountKey, localMessage.mMailboxKey)) {
                Log.e(logTag, "copyOneMessageToProvider msg ignored since updating msg fields" +
                        " failed");
                return;
            }

            // For greetings the real group id replaces the "0" name set in updateFromAddress, and
            // mFlagFavorite is ORed with the server flag, so a favourite already set is not
            // cleared here.
            if ( localMessage.isGreetingMessage()) {
                if (!TextUtils.isEmpty(greetingType)) {
                    setGreetingName(localMessage, greetingType);
                }
                localMessage.mFlagFavorite |= remoteMessage.isSet(Flag.CNS_GREETINGS_ON);
            }


            ArrayList<Part> viewables = new ArrayList<>();
            ArrayList<Part> attachments = new ArrayList<>();
            // collectParts splits the message into viewable parts and attachments; the
            // transcription is searched among the attachments only when the state is ready.
            MimeUtility.collectParts(remoteMessage, viewables, attachments);

            // The transcription comes as an attachment part.
            if ( localMessage.isTrxStateReady() ) {
                updateTranscription(localMessage, attachments);
            }

            // The later attachment and flag writes are keyed on localMessage.mId, so the message
            // is saved first.
            saveOrUpdate(localMessage, context);

            LegacyConversions.updateAttachments(context, localMessage,
                    attachments, MessagingControllerHelper.mValidContentTypeSet);

            // flagLoaded comes from the caller, and parseMimeMessage passes 1; this second write
            // touches only flagAttachment and flagLoaded.
            localMessage.mFlagLoaded = flagLoaded;

            // update the state of the message about the flags and other related parameters.
            ContentValues cv = new ContentValues();
            cv.put("flagAttachment", localMessage.mFlagAttachment);
            cv.put("flagLoaded", localMessage.mFlagLoaded);
            Uri uri = ContentUris.withAppendedId(VmailContent.Message.CONTENT_URI,localMessage.mId);
            context.getContentResolver().update(uri, cv, null, null);

            // To add a CallLog entries for incoming sync messages
            CallLogManager.insertVoiceMailCallLog(mContext, localMessage);

        } catch (MessagingException me) {
            // Both exception kinds are logged and the method continues to the saved check, so a
            // failure after saving still reaches CDG linking.
            me.printStackTrace();
            Log.e(logTag, "Error while copying downloaded message." + me);
        } catch (IOException e2) {
            e2.printStackTrace();
        }

        // A message that was never saved gets no CDG linking.
        if ( !localMessage.isSaved() ) {
            Log.e(logTag, "copyOneMessageToProvider message is not saved");
            return;
        }


        if (TextUtils.isEmpty(greetingType)) {
            Log.i(logTag, "copyOneMessageToProvider not a cdg group message");
            return;
        }

        // we create the local record if we do not have one.
        CdgGroup cdgGroup = CdgGroup.restoreCdgGroupWithServerId(mContext, greetingType,
                                                                 localMessage.mAccountKey);
        // With no group for this server id, one is created through upsertCdgGroup with a null MDN
        // value, which leaves it unoccupied but linked to this message; a non-numeric id makes
        // Integer.parseInt throw out of this method.
        if( cdgGroup == null ) {
            Log.e(logTag, ">>>>>>>>>>>>> cdg greeting message downloaded for CDG but " +
                          "no groups cdgId=" + greetingType);
            if (! TextUtils.isEmpty(greetingType)) {
                upsertCdgGroup(Integer.parseInt(greetingType), null,
                        localMessage, localMessage.mAccountKey);
            }
            return;
        }

        Uri uri = CdgGroup.CONTENT_URI;
        // An existing group is linked to this message, takes its active flag from
        // isActiveGreeting, and is marked occupied when the message id is valid or it has MDNs;
        // nothing here sets it back to unoccupied.
        cdgGroup.mMessageKey = localMessage.mId;
        cdgGroup.mActive = localMessage.isActiveGreeting() ? 1 : 0;
        if ( VmailContent.Message.isValidMessageId(cdgGroup.mMessageKey) ||
                !TextUtils.isEmpty(cdgGroup.mMdnList) ) {
            cdgGroup.mOccupied = 1;
        }
        mContext.getContentResolver().update(
                ContentUris.withAppendedId(uri,  cdgGroup.mId), cdgGroup.toContentValues(), null, null);
        Log.i(logTag, "cdg message updated during sync");
    }

    @Override
    public void deleteCdg(Account account, long oldMessageId) {

        IMessagingCommand command = ProtocolManager.getMessagingCommand(account.mId);
        DeleteCdg operation = new DeleteCdg("deleteCdg", account.mId,  oldMessageId);
        MessagingListener listener = MessagingControllerHelper.mListener;
        put(operation, command, listener, new Runnable() {
            @Override
            public void run() {
                // Retryable errors return without a report and other MessagingExceptions go to
                // deleteCdgStatus; success reports nothing here.
                MessagingException result = null;

                try {
                    Account lAccount = Account.restoreAccountWithId(mContext, account.mId);
                    processDeleteCdg(lAccount, mContext.getContentResolver(), oldMessageId);
                } catch (MessagingException me) {
                    if (isRetryException(me, operation)) {
                        return;
                    }
                    result = me;
                    if (Logging.LOGD) {
                        Log.i(logTag, "deleteCdg", me);
                    }
                }

                if ( result != null ) {
                    getSharedListener().deleteCdgStatus(result, account.mId);
                }
            }
        });
    }

    @Override
    public void getAllMailingList(long accountId) {

        IMessagingCommand command = ProtocolManager.getMessagingCommand(accountId);
        DefaultOperation operation = new DefaultOperation("getAllMailingList", accountId);
        MessagingListener listener = MessagingControllerHelper.mListener;
        put(operation, command, listener,
                () -> performGetAllMailingLists(accountId, operation));
    }

    @Override
    public void getGreetingTypesAllowed(Account account) {
        StringBuilder command = getMetadataCommand("GreetingTypesAllowed");
        getGreetingTypesAllowedOperation(account, command);
    }

    /**
     * The account id comes from VolteUtility.getAccountId; the lambda captures the command and
     * runs it through performGetGreetingTypes when the operation is taken up.
     */
    protected void getGreetingTypesAllowedOperation(Account account, StringBuilder command) {

        long accountId = VolteUtility.getAccountId(account);
        IMessagingCommand iMessagingCommand = ProtocolManager.getMessagingCommand(accountId);
        DefaultOperation operation = new DefaultOperation("getGreetingTypes", accountId);
        MessagingListener listener = MessagingControllerHelper.mListener;
        put(operation, iMessagingCommand, listener,
                () -> performGetGreetingTypes(accountId, account, command, operation));

    }

    @Override
    @NonNull
    protected StringBuilder getPasswordCommand(Account account, @NonNull String password) {

        // A null account gives an empty command. Without default password support, password "abcd"
        // gives "CHANGE_TUI_PWD PWD=abcd OLD_PWD=" with nothing after the last "=", and on slots
        // where isAtcTlsKdoOnSlot holds the verb is XCHANGE_TUI_PWD. A MessagingException from
        // getDefaultPassword is logged and the old password stays empty.
        StringBuilder command = new StringBuilder();
        if (account == null) {
            return command;
        }

        int slot = SubscriptionManagerUtil.getSimSlotIndex(account.subId);
        StringBuilder oldPassword = new StringBuilder();

        if (Carrier.isDefaultPasswordSupported(slot)) {
            try {
                oldPassword.append(VolteUtility.getDefaultPassword(account.subId));
            } catch (MessagingException me) {
                me.printStackTrace();
                Log.e(logTag, "getDefaultPassword failed due to permission");
            }
        }

        return command.append(
                VolteUtility.isAtcTlsKdoOnSlot(mContext, slot) ?
                        "XCHANGE_TUI_PWD " :
                        "CHANGE_TUI_PWD ")
                .append("PWD=").append(password)
                .append(' ')
                .append("OLD_PWD=").append(oldPassword.toString());
    }

    @Override
    public void getQuota(long accountId, long mailboxId) {
        // An empty display name stops before the type lookup; only mailbox types 0 and 10 ask for
        // quota, each with the same "voice" argument.
        String mailboxName = Mailbox.getDisplayName(mContext, mailboxId);
        Log.i(logTag, "getQuota mailboxName=" + mailboxName);
        if (TextUtils.isEmpty(mailboxName)) {
            Log.e(logTag, "Mailbox name is empty");
            return;
        }

        int mailboxType = Mailbox.getMailboxType(mContext, mailboxId);
        if ( mailboxType == 0 ||
             mailboxType == 10) {
            processGetQuota(accountId, mailboxName, "voice"); //voice is fixed
        } else {
            Log.i(logTag, "get quota not supported for mailbox=" +
                          Mailbox.getDisplayName(mContext, mailboxId));
        }
    }

    @Override
    public void getServiceSettings(Account account) {

        // A null account uses -1 as the account id for the command lookup and the operation.
        long accountId = -1L;

        if ( account != null ) {
            accountId = account.mId;
        }

        IMessagingCommand command = ProtocolManager.getMessagingCommand(accountId);
        DefaultOperation operation = new DefaultOperation("getServiceSettings", accountId);
        MessagingListener listener = MessagingControllerHelper.mListener;
        put(operation, command, listener,
                () -> performGetServiceSettings(account, operation));
    }

    @Override
    protected int getVisibleLimit(int visibleLimitDefault, Mailbox mailbox) {
        // The default limit is used whatever the mailbox is.
        return visibleLimitDefault;
    }

    @Override
    public List<String> getVmsParamList() {
        // Returns the field itself, not a copy.
        return vmsParams;
    }

    @Override
    public List<String> getVmsParamList(int phoneId) {
        // The phone id chooses between the two lists: the reduced st/rc list when
        // isAtcTlsKdoOnSlot holds for it, the full list otherwise.
        if (VolteUtility.isAtcTlsKdoOnSlot(Vmail.getAppContext(), phoneId) ) {
            return vmsParamsReduced;
        }

        return vmsParams;
    }

    /**
     * Hook called by SmsSentCallback.onSuccess with the account id or -1; here it only logs.
     */
    protected void handleSmsSent(long accountId) {
        Log.i(logTag, "handleSmsSent ## EMPTY ##");
    }

    @Override
    public void loadAttachment(long accountId, long messageId, long mailboxId,
            long attachmentId, boolean priority) {
        // Mailboxes of type 11 load the attachment through ArchiveUtility instead of the parent;
        // errors there are logged and swallowed.
        int folderType = Mailbox.getMailboxType(mContext, mailboxId);
        if ( folderType != 11 )
        {
            super.loadAttachment(accountId, messageId, mailboxId, attachmentId, priority);
        } else {
            try {
                ArchiveUtility.loadAttachment(messageId, MessagingControllerHelper.mListener);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(logTag, "Failed to load attachment");
            }
        }
    }

    @Override
    protected void loadLargeMessages(Account account, Folder remoteFolder,
                                     ArrayList<Message> fullSyncMessages,
                                     Mailbox mailbox, ArrayList<ArrayList<ContentProviderOperation>> mOpsList) {
        // Overrides the parent to only log, so this step loads no large messages.
        Log.i(logTag, "VzwMessagingController: loadLargeMessages() do nothing");
    }

    @Override
    public void loadMessageForView(long messageId) {
        // Archived messages whose mFlagLoaded is not 1 are loaded from the archive; missing
        // messages and all others go to the parent.
        VmailContent.Message msg = VmailContent.Message.restoreMessageWithId(mContext, messageId);
        //if archived path exists
        if (msg != null && msg.mArchivedPath != null &&
            msg.mFlagLoaded != 1) {
            ArchiveUtility.loadAttachment(messageId, MessagingControllerHelper.mListener);
            return;
        }
        super.loadMessageForView(messageId);
    }

    @Override
    protected void processPendingActionsSynchronous(Account account) throws MessagingException {
        // Tags this thread's network traffic with the account's sync flags, then runs uploads for
        // mailbox type 10, deletes and updates in that order for the one account id.
        TrafficStats.setThreadStatsTag(TrafficFlags.getSyncFlags(mContext, account));
        ContentResolver resolver = mContext.getContentResolver();
        String[] syncWhere = { Long.toString(account.mId) };

        processPendingUploadsSynchronous(account, resolver, syncWhere, 10);
        processPendingDeletesSynchronous(account, resolver, syncWhere);
        processPendingUpdatesSynchronous(account, resolver, syncWhere);
    }

    @Override
    protected void processPendingUploadsSynchronous(Account account,
            ContentResolver resolver, String[] accountArgs, int folderType) throws MessagingException {

        // Every folder type except 10 is refused with a log and no exception.
        if (folderType != 10) {
            Log.e(logTag, "can not process request other than greetings folder");
            return;
        }
        super.processPendingUploadsSynchronous(account, resolver, accountArgs,
                folderType);
    }

    /**
     * Builds a bit mask: 1 for personal, 2 for voiceSignature, 4 for CliDependentGreeting;
     * ["personal","voiceSignature","CliDependentGreeting3"] stores 7. The contains tests are
     * chained, so an entry matching "personal" is not tested further, and 0 is stored when nothing
     * matches.
     */
    protected void saveGreetingTypesAllowed(String[] mailList, Account account) {

        int value = 0;


        for (String s: mailList) {
            if ( s.contains("personal") ) {
                value |= 1;
            } else if ( s.contains("voiceSignature")  ) {
                value |= 2;
            } else if ( s.contains("CliDependentGreeting") ) {
                value |= 4;
                // "CliDependentGreeting3" splits into "" and "3"; a missing group 3 is inserted
                // with only its server id, name and account set, so it starts unoccupied.
                String[] cdgGroup = s.split("CliDependentGreeting");
                if (cdgGroup.length > 1) {
                    CdgGroup group = CdgGroup.restoreCdgGroupWithServerId(
                            mContext, cdgGroup[1], account.mId);
                    if (group == null) {
                        group = new CdgGroup();
                        group.mServerId = Integer.parseInt(cdgGroup[1]);
                        group.mGroupName = "Group " + cdgGroup[1];
                        group.mAccountKey = account.mId;
                        mContext.getContentResolver().insert(CdgGroup.CONTENT_URI, group.toContentValues());
                    }
                }
            }
        }

        Preference.putInt("greeting_types_allowed", value, account.mId);
    }

    /**
     *
     * Send the STATUS SMS to the VMG.
     *
     * @param accountSlot the identifier of the account
     *
     */
    @Override
    public void sendStatusMessage(int accountSlot) {
        // A throttled request returns without telling the listener.
        if (!canSendStatusSms()) {
            Log.e(logTag, "Sending STATUS throttled lastSentTime=" + mStatusSentTime);
            return;
        }

        // accountSlot is turned into a SIM slot for the connectivity checks, while the raw value
        // goes to OmtpMessageSenderImpl and SmsSentCallback.
        int slot = SubscriptionManagerUtil.getSimSlotIndex(accountSlot);
        boolean tls = VolteUtility.isTlsKdoOnSlot(mContext, slot);

        // TLS slots fail fast only when the SIM is absent, or airplane mode is on with Wi-Fi off
        // and Wi-Fi calling disabled; other slots fail when the SIM is absent or airplane mode is
        // on. A failure reports getDetailedNetworkException and no SMS is sent.
        if (tls) {
            if (mConnectivityManager.isSimAbsentOnSlot(slot) ||
                (mConnectivityManager.isAirplaneModeOn() &&
                 !mConnectivityManager.isWiFiOn() &&
                 !mConnectivityManager.isWifiCallingEnabled(mContext))) {

                MessagingControllerHelper.mListener.statusMessageReceived(mConnectivityManager.getDetailedNetworkException(slot),
                        VolteUtility.getAccountId(Account.restoreAccount(mContext, accountSlot)));
                return;
            }
        } else if (mConnectivityManager.isSimAbsentOnSlot(slot) ||
                   mConnectivityManager.isAirplaneModeOn()) {

                MessagingControllerHelper.mListener.statusMessageReceived(mConnectivityManager.getDetailedNetworkException(slot),
                        VolteUtility.getAccountId(Account.restoreAccount(mContext, accountSlot)));
                return;

        }

        // The callback listens for the com.samsung.vvm.SMS_SENT intent and learns whether the
        // STATUS request went out.
        OmtpMessageSenderImpl sender = new OmtpMessageSenderImpl(accountSlot);
        sender.requestVvmStatus(IntentListener.createAndStartListening(mContext, "com.samsung.vvm.SMS_SENT",
                new SmsSentCallback(MessagingControllerHelper.mListener, accountSlot)), accountSlot);
    }

    @Override
    public void setGreetingType(long accountId, long messageId) {
        // Reports obtain(-1) for the message at once, with no server call.
        MessagingControllerHelper.mListener.setGreetingStatus(MessagingException.obtain(-1), messageId);
    }

    @Override
    public void setTuiLanguage(int language, Account account) {

        long accountId = account.mId;
        IMessagingCommand operation = ProtocolManager.getMessagingCommand(accountId);
        SetTuiLanguage setLanguage = new SetTuiLanguage("setTuiLanguage", accountId);
        MessagingListener listener =  MessagingControllerHelper.mListener;
        put(setLanguage, operation, listener, () -> performSetLanguage(account, language, setLanguage));

    }

    @Override
    public void setTuiPromptLevel(int promptLevel, Account account) {
        long accountId = account.mId;
        IMessagingCommand operation = ProtocolManager.getMessagingCommand(accountId);
        SetTuiPromptLevel setProptLevel = new SetTuiPromptLevel("setTuiPromptLevel", accountId);
        MessagingListener listener = MessagingControllerHelper.mListener;
        put(setProptLevel, operation, listener, () -> performSetPromptLevel(account, promptLevel,
                setProptLevel));
    }

    @Override
    public void synchronizeMailbox(Account account,
                                   Mailbox folder,
                                   MessagingListener listener,
                                   boolean userRequest,
                                   boolean priority) {

        // Type 11 mailboxes are rebuilt from the memory card through ArchiveUtility: when
        // VolteUtility fills valid two-entry account and mailbox arrays, both archives are synced
        // together, otherwise only this folder and account.
        if ( folder != null && (folder.mType == 11)) {
            long[] accountArray = new long[]{-1L, -1L};
            long[] mailboxArray = new long[]{-1L, -1L};
            VolteUtility.getArchivedMailBoxIdArray(mContext, accountArray, mailboxArray);
            if (VolteUtility.isValidMailboxArray(mailboxArray) &&
                    VolteUtility.isValidAccountArray(accountArray)) {
                ArchiveUtility.syncVoiceMailFromMemoryCard(mContext, mailboxArray, accountArray,
                        new ArchiveMessageFormat(), listener);
            } else { // if mailbox array is invalid
                ArchiveUtility.syncVoiceMailFromMemoryCard(mContext, folder.mId, account.mId,
                        new ArchiveMessageFormat(), listener);
            }
            return;
        }

        // Local folders are not synced; completion is reported at once with 100 through the shared
        // helper listener.
        if ( folder != null && folder.isLocal() ) {
            Log.i(logTag, ">> folder=" +
                          Mailbox.getDisplayName(mContext, folder.mId) +
                          " is local, need not sync <<");
            MessagingControllerHelper.mListener.synchronizeMailbox(account.mId, folder.mId, 0, null, 100, null, userRequest, priority);

        } else {
            super.synchronizeMailbox(account, folder, listener, userRequest, priority);
        }
    }

    @Override
    public void updateCdg(long accountId, long oldMessageId, long greetingMessageId, Account account) {

        // Before queuing, status 0 is written for oldMessageId through SYNCED_CV_CONTENT_URI and
        // 10 is reported; performUpdateCdg later reports 100 or 0.
        IMessagingCommand command = ProtocolManager.getMessagingCommand(accountId);

        ContentValues cv = new ContentValues();
        cv.put("uploadStatus", 0);
        Uri uri = CdgGroup.SYNCED_CV_CONTENT_URI;

        mContext.getContentResolver().update(ContentUris.withAppendedId(uri, oldMessageId),
                                             cv, null, null);

        UploadGreeting operation = new UploadGreeting("updateCdgGreetings",
                accountId, greetingMessageId, oldMessageId);

        MessagingControllerHelper.mListener.uploadGreetingStatus(null, 10L, accountId, greetingMessageId);
        put(operation, command, MessagingControllerHelper.mListener,
                () -> performUpdateCdg(account, oldMessageId, greetingMessageId, accountId, operation));
    }

    @Override
    protected int updateCdgBasedOnMessageFlags(
        Message remoteMessage, int localFlags, long messageId,
        boolean receiver) {
        // Acts only for the receiver and only when bit 0x1000 differs from the server's
        // CNS_GREETINGS_ON. Example: 0x1104 with the flag off on the server becomes 0x0104, is
        // stored with flagFavorite false, and the linked group gets isActive 0; in every other
        // case the flags are returned unchanged.
        boolean localCnsValue = (localFlags & 0x1000) != 0;
        boolean remoteCnsValue = remoteMessage.isSet(Flag.CNS_GREETINGS_ON);

        if ( receiver && localCnsValue != remoteCnsValue ) {
            Log.i(logTag, "cns flag updated for greeting. UpdateCdgBasedOnMessageFlags");
            // update the CNS flag bit accordingly.
            localFlags = remoteCnsValue ? (localFlags | 0x1000) :
                                     (localFlags & ~0x1000);

            ContentValues cv = new ContentValues();
            cv.put("flags", localFlags);
            cv.put("flagFavorite", remoteMessage.isSet(Flag.CNS_GREETINGS_ON));

            ContentResolver resolver = mContext.getContentResolver();
            resolver.update(ContentUris.withAppendedId(VmailContent.Message.CONTENT_URI, messageId),
                            cv, null, null);

            CdgGroup group = CdgGroup.restoreCdgGroupWithMessageId(mContext, messageId);
            if ( group != null ) {
                group.mActive =
                        ((localFlags & 0x1000) == 0x1000) ?
                         1 : 0;
                Uri uri = ContentUris.withAppendedId(CdgGroup.CONTENT_URI, group.mId);
                mContext.getContentResolver().update(uri, group.toContentValues(), null, null);
            }
        }
        return localFlags;
    }

    @Override
    protected void updateCdgForMessageDelete(long messageId) {
         // Group changes on message delete are left to CdgGroup.updateCdgForMessageDelete.
         CdgGroup.updateCdgForMessageDelete(mContext, messageId);
    }

    /**
     *
     * Update the active state and upload status of the CDG group that uses the
     * given greeting message.
     *
     * @param messageId the identifier of the greeting message
     * @param activeState the status of the greeting.
     */
    @Override
    protected void updateCnsFlag (long messageId, boolean activeState) {
        ContentResolver resolver = mContext.getContentResolver();
        VmailContent.Message message = VmailContent.Message.restoreMessageWithId(mContext, messageId);

        if ( message == null ) {
            Log.e(logTag, "message is null for cns update");
            return;
        }

        if ( !message.isGreetingMessage() ) {
            return;
        }

        CdgGroup group;
        ContentValues cv;

        // Activation touches only type 4 greetings with a linked group, while deactivation updates
        // any greeting's linked group when one exists. In both cases isActive comes from the
        // stored message's isActiveGreeting, not from activeState, and uploadStatus is reset to 0.
        if (activeState) {
            if ( !message.isGreetingsOfType(4) ) {
                return;
            }
            group = CdgGroup.restoreCdgGroupWithMessageId(mContext, messageId);
            if ( group == null ) {
                Log.e(logTag, "group is missing for update cns flag");
                return;
            }
            cv = new ContentValues();
            cv.put("isActive", message.isActiveGreeting() ? 1 :0);
            cv.put("uploadStatus", 0);
            Uri uri = ContentUris.withAppendedId(CdgGroup.CONTENT_URI, group.mId);
            resolver.update(uri, cv, null, null);
        } else {
            group = CdgGroup.restoreCdgGroupWithMessageId(mContext, messageId);
            if ( group != null ) {
                cv = new ContentValues();
                cv.put("isActive", message.isActiveGreeting() ? 1: 0);
                cv.put("uploadStatus", 0);
                Uri uri = ContentUris.withAppendedId(CdgGroup.CONTENT_URI, group.mId);
                resolver.update(uri, cv, null, null);
            }
        }
    }

    /**
     *
     * Set the from address of the local message from the headers of the remote message.
     *
     * @param localMessage the local message
     * @param remoteMessage the remote message
     * @param accountId the identifier of the account
     */
    @Override
    public void updateFromAddress(
            VmailContent.Message localMessage, Message remoteMessage, long accountId) {

        // Delivery reports keep the sender that parseDeliveryReceipt derives, and greetings get a
        // generated name with group "0", which copyOneMessageToProvider replaces for CDG
        // greetings.
        if (localMessage.isDeliveryFailed() ) {
            return;
        }

        if (localMessage.isGreetingMessage()) {
            setGreetingName(localMessage, "0");
            return;
        }

        String[] messageContext =
                remoteMessage.getHeader("X_CallBackNumber_was_changed");

        // Only "Yes" in X_CallBackNumber_was_changed switches the sender to X-CNS-Callback-Number,
        // and when that header is missing or empty the sender becomes "Unknown"; every other case
        // trims the From address.
        if ( messageContext != null &&
             !TextUtils.isEmpty(messageContext[0]) &&
             "Yes".equalsIgnoreCase(messageContext[0]) ) {

            Log.i(logTag, "callback number is present for serverId=" + localMessage.mServerId);
            messageContext =  remoteMessage.getHeader("X-CNS-Callback-Number");

            if ( messageContext != null && !TextUtils.isEmpty(messageContext[0]) ) {
                localMessage.mFrom = messageContext[0];
                localMessage.mDisplayName = messageContext[0];
                ContactCache.getInstance().update(localMessage.mFrom, false);
            } else {
                localMessage.mFrom = "Unknown";
                localMessage.mDisplayName = "Unknown";
                ContactCache.getInstance().update(localMessage.mFrom, false);
            }
        } else {
            trimFromAddress(localMessage);
        }
    }

    @Override
    protected boolean updateMessageFields(final VmailContent.Message localMessage, Message remoteMessage,
            final long accountId, final long mailboxId) throws MessagingException {

        // Order matters: state bits come first so the in-progress check below sees them, then the
        // generic copy, sender, CNS bit, context and delivery report, duration, importance and
        // sensitivity. Running parseContentDuration after parseMessageContext lets the duration
        // header override a media-size value.
        parseTranscriptionState(remoteMessage, localMessage);

        if ( localMessage.isTrxStateInProgress() ) {
            Log.e(logTag, "msgId=" + localMessage.mId + " serverId=" + remoteMessage.getUid() +
                    " Message synced though Transcription in progress");
            // A notification is posted only for messages not yet stored, with an id of 0 or below.
            if (localMessage.mId <= 0) {
                ServiceLogger.postToNotification(Vmail.getAppContext(),
                        "msgId=" + localMessage.mId + " serverId=" + remoteMessage.getUid() +
                        " Message synced though Transcription in progress", true);
            }
        }

        LegacyConversions.updateMessageFields(localMessage, remoteMessage, accountId, mailboxId);
        updateFromAddress(localMessage, remoteMessage, accountId);
        applyCnsFlag(localMessage, remoteMessage);
        parseMessageContext(remoteMessage, localMessage);
        parseContentDuration(remoteMessage, localMessage);
        parseImportance(remoteMessage, localMessage);
        parseSensitivityHeader(remoteMessage, localMessage);

        // Every path that does not throw returns true.
        return true;
    }

    @Override
    public void uploadGreetingMessages(long accountId, long mailboxId,
            Mailbox mailbox, long greetingId, long messageId) {
        // Only accountId and greetingId reach the queued work, and UploadGreeting gets -1 as its
        // old id; 10 is reported before queuing and performUploadGreeting reports 100 or 0.
        IMessagingCommand command = ProtocolManager.getMessagingCommand(accountId);
        UploadGreeting updateGreetingOp = new
                UploadGreeting("uploadGreeting", accountId, greetingId, -1L);
        MessagingControllerHelper.mListener.uploadGreetingStatus(null, 10L, accountId, greetingId);
        put(updateGreetingOp, command, MessagingControllerHelper.mListener,
                () -> performUploadGreeting(accountId, greetingId, updateGreetingOp));
    }

    // Splits on commas that are not inside square brackets.
    String[] splitMailingListEntries(String entries) {
        // A comma counts as inside brackets when a ']' follows it before any '['; "A=[1,2],B=[3]"
        // therefore gives "A=[1,2]" and "B=[3]".
        return entries.split(",(?![^\\[]*\\])");
    }

    /**
     * Created for each STATUS send; it keeps the listener and the slot value that requestVvmStatus
     * received.
     */
    public class SmsSentCallback implements Callback {

        MessagingListener listener;
        int simSlot;
        public SmsSentCallback(MessagingListener listener, int simSlot) {
            this.listener = listener;
            this.simSlot = simSlot;
        }

        @Override
        public void onSuccess() {

            // The send time goes to mStatusSentTime, the value sendStatusMessage logs when
            // throttled; a slot with no account uses -1 for the preference removal and
            // handleSmsSent.
            mStatusSentTime = System.currentTimeMillis();
            Log.i(logTag, "SMS sent successfully");
            Account account = Account.restoreAccount(mContext, simSlot);

            long accountId = -1L;

            if ( account != null) {
                accountId = account.mId;
            }

            // Drops the stored "content" preference for the account after a successful send.
            Preference.remove(accountId, "content");

            //-- Stats
            DumpManager stats = new DumpManager(new  DumpManager.SmsStatus());
            stats.add(DumpManager.SMS_RECIEVED, "STATUS sms sent out");
            stats.dump();

            handleSmsSent(accountId);
        }

        @Override
        public void onFailure(int errCode) {

            Account account = Account.restoreAccount(mContext, simSlot);
            // A failed send clears the MO SMS flag for the account, or for -1, and reports
            // obtain(28) with account -1.
            AttUtility.setMoSmsSent(false, account != null ? account.mId : -1);
            listener.statusMessageReceived( MessagingException.obtain(
                    28), -1);
        }
    }


    /**
     * Converts between local messages and the MIME form stored in archives. buildMimeMessage
     * writes headers and moves each media file into the archive location, recording it as
     * X-Media-Path, and parseMimeMessage reads those back into a stored message with attachments.
     * As an inner class it uses the enclosing dateFormat and copyOneMessageToProvider.
     */
    public class ArchiveMessageFormat implements IArchiveMessageFormatCallback {

        /**
         *
         * Add the transcription headers to the message when the transcription is ready.
         *
         * @param localMessage local message
         * @param message the message to update
         *
         */
        private void applyTranscriptionHeaders( VmailContent.Message localMessage,
                                               Message message) {
            // if the message is in ready state then we use update mime message with
            // the transcription header and body.

            if (localMessage.isTrxStateReady()) {

                // Only a ready transcription is written; X-Transcript is added only when text
                // exists, and parseArchivedTranscription reads both headers back.
                try {
                    message.setHeader("X-Transcription-State",
                            "READY");
                    if ( !TextUtils.isEmpty(localMessage.mTranscription) )  {
                        message.setHeader("X-Transcript",
                                localMessage.mTranscription);
                    }
                } catch (Exception me) {
                    me.printStackTrace();
                }
            }
        }

        /**
         *
         * Build the mime message for preparation of storing the same in
         * the archive. Since datamodel within email message is not compatible,
         * build mime message with the most common header, fields,
         * and the message body. The receiving path will also follow the same.
         *
         * @param context the interface to the content resolver
         * @param localMessage local message
         * @param mimeMessage the empty mime message
         *
         */
        @Override
        public void buildMimeMessage(Context context, VmailContent.Message localMessage,
                                     MimeMessage mimeMessage) throws MessagingException {
            try {
                /**
                 * Set the message context, duration and call log.
                 */

                mimeMessage.setHeader(
                        "Message-Context",
                        VolteUtility.getMessageContextHeader(localMessage));

                long accountId = localMessage.mAccountKey;
                int slot = Account.getPhoneId(Vmail.getAppContext(), accountId);

                String headerName;
                String headerValue;

                // The duration header name follows the same slot rule as parseContentDuration, so
                // an archived message reads back through that method.
                if (VolteUtility.isAtcTlsKdoOnSlot(Vmail.getAppContext(), slot) ) {
                    headerName = "X-MCPDuration";
                    headerValue = String.valueOf(localMessage.mMessageDuration);
                } else {
                    headerName = "Content-Duration";
                    headerValue = String.valueOf(localMessage.mMessageDuration);
                }

                mimeMessage.setHeader(headerName, headerValue);
                // String.valueOf writes a null sender as the text "null".
                mimeMessage.setHeader("x-cli_number", String.valueOf(localMessage.mFrom));

                applyTranscriptionHeaders(localMessage, mimeMessage);

                buildSensitivityHeaderForArchieve(localMessage, mimeMessage);

                // Notes and their date are written only when notes exist; parseNotes reads them
                // back.
                if (!TextUtils.isEmpty(localMessage.mNotesContent)) {
                    mimeMessage.setHeader("X-Notes", localMessage.mNotesContent);
                    mimeMessage.setTypeDateHeader("X-Notes-Date",
                            new Date(localMessage.mNotesDate));
                }

                VmailContent.Attachment[] attachments =
                        VmailContent.Attachment.restoreAttachmentsWithMessageId(
                                context, localMessage.mId);

                // Attachments without a content URI are skipped and keep no archive copy.
                for (VmailContent.Attachment attachment: attachments) {

                    if ( attachment.mContentUri == null ) {
                        continue;
                    }

                    // The name is the display name with '/' and '\' replaced by '_', then "_", the
                    // yyyyMMddHHmmss time, "_", the account key and the MIME type's extension;
                    // display "A/B" with account 3 gives "A_B_" plus fourteen digits plus "_3" and
                    // the extension. A null display name appears as "null".
                    String mediaFileName =
                            toFileNamePart(localMessage.mDisplayName) + "_" +
                            dateFormat.format(new Date(localMessage.mTimeStamp)) +
                            "_" +
                            localMessage.mAccountKey +
                            VolteUtility.getExtensionByMimeType(attachment.mMimeType);

                    String mediaPath = VolteUtility.getArchiveLocation(context) +
                            "/" + mediaFileName;

                    File file = AttachmentUtilities.getAttachmentFilename(context,
                            localMessage.mAccountKey, attachment.mId);

                    // When the account capability reports an archive path, the source file is the
                    // one named by the content URI's scheme-specific part instead of the
                    // attachment store file.
                    if ( ProtocolManager.getProtocol(localMessage.mAccountKey)
                            .getCapability(localMessage.mAccountKey).ismArchivePath() ) {
                        Uri uri = Uri.parse(attachment.mContentUri);
                        file = new File(uri.getSchemeSpecificPart());
                    }

                    // A null result is logged and raises MessagingException(1); attachments copied
                    // before it keep their new URIs.
                    Uri fileUri = VolteUtility.copyFile(mediaPath, file, true);

                    if (fileUri == null) {
                        ServiceLogger.CriticalLogStats.logStats(
                                "BuildMimeMessage file Uri is null ");
                        throw new MessagingException(1);
                    }

                    ContentValues cv = new ContentValues();
                    cv.put("contentUri", fileUri.toString());

                    // The attachment row now points to the archive copy and the path is added as
                    // one more X-Media-Path header before the source is deleted; a failed delete
                    // is only logged.
                    VmailContent.update(context, VmailContent.Attachment.CONTENT_URI,
                                        attachment.mId, cv);
                    mimeMessage.addHeader("X-Media-Path", mediaPath);

                    if (!file.delete()) {
                        Log.e(logTag, "delete file failed. File=" + file.getName());
                    }
                }

            } catch (MessagingException me) {
                me.printStackTrace();
                throw me;
            }
        }

        /**
         *
         * Replace the path separators in a part of an archive file name.
         *
         * @param name the name part, may be null
         * @return the name part without path separators
         */
        private String toFileNamePart(String name) {
            // "a/b\c" becomes "a_b_c"; null stays null.
            if (name == null) {
                return null;
            }
            return name.replace('/', '_').replace('\\', '_');
        }

        /**
         *
         * Parse the media paths i.e the media attachments.
         *
         * @param message the remote message
         * @param  localMessage the localMessage
         */
        private ArrayList<VmailContent.Attachment> parseMediaPaths( Message message,
                VmailContent.Message localMessage ) throws MessagingException {

            String[] mediaPaths = message.getHeader(
                    "X-Media-Path");
            // Each X-Media-Path value gives one attachment when the file exists, is non-empty and
            // its extension maps to a MIME type; anything else is skipped, and null is returned
            // instead of an empty list.
            if ( (mediaPaths != null) && mediaPaths.length > 0 &&
                    !TextUtils.isEmpty(mediaPaths[0])  ) {

                ArrayList<VmailContent.Attachment> attachments =  new ArrayList<>();

                boolean hasMediaFiles = false;

                for (String mediaPath: mediaPaths) {

                    File file = new File(mediaPath);

                    if ( !file.exists() || file.length() <= 0 ) {
                        Log.e(logTag, "parseMediaPathHeader file does not exist file=" +
                                mediaPath + " len=" + file.length());
                        continue;
                    }

                    String mimeType = VolteUtility.getMimeTypeByExtension(mediaPath);
                    String uri = null;

                    if (mimeType == null) {
                        Log.e(logTag, "parseMediaPathHeader unknown media file file=" +
                                mediaPath);
                        continue;
                    }

                    VmailContent.Attachment attachment = new  VmailContent.Attachment();
                    // The content URI is built from the file path, the file name is its last path
                    // segment and the size is the file length.
                    uri = Utility.getFileUri(mediaPath);
                    attachment.mContentUri = uri;
                    attachment.mMimeType = mimeType;
                    attachment.mFileName = Uri.parse(uri).getLastPathSegment();
                    attachment.mSize = file.length();
                    attachments.add(attachment);
                    hasMediaFiles = true;
                }

                if (hasMediaFiles) {
                    return attachments;
                } else {
                    Log.e(logTag, "parseMediaPathHeader no media files");
                }
            } else {
                Log.e(logTag, "parseMediaPathHeader x-Media hdr is not present");
            }

            return null;
        }

        /**
         *
         * Parse the notes text and its date.
         *
         * @param message the remote message
         * @param  localMessage the localMessage
         */
        private void parseNotes( Message message, VmailContent.Message localMessage )
                throws MessagingException {

            // The note date is taken only when X-Notes-Date parses to a date.
            String[] notesHeader = message.getHeader(
                    "X-Notes");
            if ( (notesHeader != null) &&
                    notesHeader.length > 0 &&
                    !TextUtils.isEmpty(notesHeader[0])  ) {

                Log.i(logTag, "x-notes=" + notesHeader[0]);

                localMessage.mNotesContent = notesHeader[0];
                Date date = message.getHeaderTypeDate("X-Notes-Date");

                if ( date != null ) {
                    localMessage.mNotesDate = date.getTime();
                }
            } else {
                Log.i(logTag, "x-Notes hdr is not present");
            }
        }

        /**
         *
         * Parse the transcription state and the transcription text of an archived message.
         *
         * @param message the remote message
         * @param  localMessage the localMessage
         */
        private void parseArchivedTranscription( Message message, VmailContent.Message localMessage )
                throws MessagingException {

            String[] transcriptionState = message.getHeader(
                    "X-Transcription-State");
            if ( (transcriptionState != null) &&
                    (transcriptionState.length) > 0 &&
                    !TextUtils.isEmpty(transcriptionState[0])) {

                Log.i(logTag, "x-transcription-state=" + transcriptionState[0]);

                // Unlike parseTranscriptionState there is no in-progress case: READY sets 0x100
                // and takes X-Transcript as the text, and any other value sets 0x40.
                localMessage.mFlags = localMessage.mFlags & ~0x1c0;

                if ("READY".equalsIgnoreCase(transcriptionState[0])) {
                    localMessage.mFlags |= 0x100;

                    String[] trx = message.getHeader("X-Transcript");
                    if ( (trx != null) && (trx.length > 0) &&
                        !TextUtils.isEmpty(trx[0])) {
                        localMessage.mTranscription = trx[0];
                    }

                } else {
                    Log.e(logTag, "incorrect x-transcription-state header " +
                            transcriptionState[0]);
                    localMessage.mFlags |= 0x40;
                }
                Log.i(logTag, "x-transcription-state" +
                       "=" + localMessage.mFlags + " trx=" + localMessage.mTranscription);
            } else {
                Log.i(logTag, "x-transcription-state" +
                        " hdr is not present");
            }
        }

        /**
         *
         * Parse the mime message. This method is called separately to get
         * hold on the local message that is stored in the provider.
         *
         * @param context the interface to the content resolver
         * @param message the mime message
         * @param localMessage the local message
         *
         */
        @Override
        public void parseMimeMessage(
                Context context, MimeMessage message, VmailContent.Message localMessage,
                boolean keepBodyUnchanged) {

            // Media comes first, and with no usable media nothing is stored. Notes and
            // transcription then go into localMessage before copyOneMessageToProvider reads the
            // headers again through updateMessageFields and saves with flagLoaded 1. The
            // attachments are saved last so they can take the message id.
            ArrayList<VmailContent.Attachment> attachments = null;

            try {
                attachments = parseMediaPaths(message, localMessage);

                if ( attachments == null ) {
                    Log.e(logTag, "parsing media files failed for message");
                    return;
                }

                parseNotes(message, localMessage);
                parseArchivedTranscription(message, localMessage);

            } catch (MessagingException mex) {
                // Header errors are logged and the message is still copied to the provider.
                mex.printStackTrace();
            }

            copyOneMessageToProvider(message, localMessage, 1, context , false);

            // Each attachment takes the account key and the id of the message just saved.
            for (VmailContent.Attachment attachment: attachments) {

                attachment.mAccountKey = localMessage.mAccountKey;
                attachment.mMessageKey = localMessage.mId;
                attachment.save(context);

            }
        }
    }
}
