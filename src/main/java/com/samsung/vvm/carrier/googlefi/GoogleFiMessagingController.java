/*
 * Adapts MessagingController to this carrier's voicemail server. Synced messages pass through
 * copyOneMessageToProvider, which reads carrier headers into the local message's type, flag bits,
 * sender, duration and transcription, saves the message and links CDG greetings to their CdgGroup
 * rows. CDG edits are staged in an update table. processPendingCdgs and processDeleteCdg compare
 * that table with the main table and push ModifyMailingList metadata and changed greetings, while
 * getAllMailingList reads the server lists back through saveCdgGroup. Server requests are queued
 * with put and report to mListener. getInstance creates one shared instance, and
 * ArchiveMessageFormat converts messages to and from MIME files for archive mailboxes.
 */
package com.samsung.vvm.carrier.googlefi;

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

public class GoogleFiMessagingController extends MessagingController {

    private static final String LOG_TAG = "UnifiedVVM_" + GoogleFiMessagingController.class.getSimpleName();
    /**
     * Set lazily by getInstance; once it is set, the arguments of later getInstance calls are
     * ignored.
     */
    private static GoogleFiMessagingController instance = null;
    /**
     * Formats the timestamp part of archive file names built in
     * ArchiveMessageFormat.buildMimeMessage; Locale.US keeps the output independent of the device
     * locale.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyyMMddHHmmss", Locale.US);
    /* Store vms list(s) */
    private List<String> vmsParamList = new CopyOnWriteArrayList<>();

    /**
     * Reduced list (st and rc only) that getVmsParamList(slotId) returns for slots where
     * VolteUtility reports KDO support. Both lists are filled once in the constructor and handed
     * to callers as they are, not copied.
     */
    private List<String> slotVmsParamList = new CopyOnWriteArrayList<>();

    /**
     * Fills the parameter lists and picks the header callbacks. Sent messages get
     * HeaderWriterCallback, which adds Message-Context and duration headers. Uploads get
     * EmptyHeaderCallback, whose header hook adds nothing. The three MIME types are added to the
     * controller's valid content type set.
     */
    protected GoogleFiMessagingController(Context context,
                                          Controller controller) {
        super(context, controller, "t_XAA_VolteMsgCntl");
        initVmsParamLists();
        mSendMessageCallback = new HeaderWriterCallback();
        mUploadMessageCallback = new EmptyHeaderCallback();
        mValidContentTypeSet.add("audio/amr");
        mValidContentTypeSet.add("application/pdf");
        mValidContentTypeSet.add("message/rfc822");
    }

    /**
     * True for null, for empty and for the literal "undefined" in any case; saveCdgGroup treats
     * all three as "no numbers".
     */
    private boolean isEmptyOrUndefined(String mdnList) {
        return (TextUtils.isEmpty(mdnList) || mdnList.equalsIgnoreCase("undefined"));
    }

    /**
     * Reads X-CNS-Greeting-Type, sets localMessage.mType from it and returns the CDG id, or null
     * when the header is missing or the greeting is not a CDG one. When the header is present,
     * mType is always overwritten, with 0 for an unknown value; when it is absent, mType is left
     * alone. Example: "cli-dependent-greeting-3" gives mType 4 and returns "3". "voice-signature"
     * gives 2 and "normal-greeting" gives 1, and both also store skip_greetings_setup for the
     * account.
     */
    private String parseGreetingTypeHeader(Message message,
                                           VmailContent.Message localMessage) throws MessagingException {
        String cdgId = null;
        String x_cns[] = message.getHeader("X-CNS-Greeting-Type");
        if (null == x_cns || x_cns.length <= 0 || TextUtils.isEmpty(x_cns[0])) {
            Log.i(LOG_TAG, "x-cns-greeting-type hdr is not present");
            return cdgId;
        }
        Log.i(LOG_TAG, "x-cns-greeting-type=" + x_cns[0]);
        int ctype = 0;
        String greeting_type = x_cns[0];
        // The id is taken from the prefix length onward, so the header must start with the prefix
        // for the returned id to be only the group number.
        if (greeting_type.contains("cli-dependent-greeting-")) {
            /* the group id follows the cli-dependent-greeting- prefix */
            cdgId = greeting_type.substring("cli-dependent-greeting-".length(),
                    greeting_type.length());
            ctype = 4; // cdg greeting
        } else if (greeting_type.equalsIgnoreCase("voice-signature")) {
            ctype = 2; // voice signature greeting
            Preference.putBoolean(
                    "skip_greetings_setup", true,
                    localMessage.mAccountKey);
        } else if (greeting_type.equalsIgnoreCase("normal-greeting")) {
            /* this is same as custom greeting */
            Preference.putBoolean(
                    "skip_greetings_setup", true,
                    localMessage.mAccountKey);
            ctype = 1;
        }
        // A non-zero type here means an earlier step already classified the message; this is only
        // logged, and the value is then overwritten.
        if (localMessage.mType != 0) {
            Log.e(LOG_TAG,
                    "x-cns-greeting-type inconsistent message ctype localMessage.mCtype="
                            + localMessage.mType);
        }
        localMessage.mType = ctype;
        Log.i(LOG_TAG, "x-cns-greeting-type="
                + localMessage.mType);
        return cdgId;
    }

    /**
     * Sets flag bit 4 when Importance is High or urgent, in any case. Other values and a missing
     * header leave mFlags untouched, so this method only ever sets the bit and never clears it.
     */
    private void parseImportanceHeader(Message message,
                                       VmailContent.Message localMessage) throws MessagingException {
        String headers[] = message.getHeader("Importance");
        if (null == headers || headers.length <= 0
                || TextUtils.isEmpty(headers[0])) {
            Log.i(LOG_TAG, "Importance hdr is not present");
            return;
        }
        Log.i(LOG_TAG, "Importance=" + headers[0]);
        if ("High".equalsIgnoreCase(headers[0])
                || "urgent".equalsIgnoreCase(headers[0])) {
            localMessage.mFlags |= 4;
        }
        Log.i(LOG_TAG, "Importance=" + localMessage.mFlags);
    }

    /**
     * DSN detection runs first: parseDsnMessage sets type 32 for report content, and if the
     * message then reports isDeliveryFailed(), Message-Context is not read. Otherwise
     * Voice-message gives type 8 and Fax-message gives 16. Any other value keeps the current type,
     * which may be the greeting type set earlier by parseGreetingTypeHeader.
     */
    private void parseMessageContextHeader(Message message,
                                           VmailContent.Message localMessage) throws MessagingException {
        parseDsnMessage(message, localMessage);
        if (localMessage.isDeliveryFailed()) {
            Log.i(LOG_TAG, "received a DSN message");
            return;
        }
        String messageContext[] = message
                .getHeader("Message-Context");
        if (messageContext == null || messageContext.length <= 0
                || TextUtils.isEmpty(messageContext[0])) {
            Log.i(LOG_TAG, "message-context hdr is not present");
            return;
        }
        Log.i(LOG_TAG, "message-context=" + messageContext[0]);
        if (localMessage.mType != 0) {
            Log.e(LOG_TAG,
                    "inconsistent message ctype localMessage.mCtype="
                            + localMessage.mType);
        }
        if (messageContext[0]
                .equalsIgnoreCase("Voice-message")) {
            localMessage.mType = 8;
        } else if (messageContext[0]
                .equalsIgnoreCase("Fax-message")) {
            localMessage.mType = 16;
        }
        Log.i(LOG_TAG,
                "message-context=" + localMessage.mType);
    }

    /**
     * The header name depends on VolteUtility.isAtcTlsKdo(): X-MCPDuration or Content-Duration.
     * The value must be a plain decimal count: "12" gives mMessageDuration 12, while "12s" throws
     * NumberFormatException, which is printed and leaves the earlier duration in place. A failed
     * header lookup is printed and handled like a missing header.
     */
    private void parseContentDurationHeader(Message message,
                                            VmailContent.Message localMessage) {
        String msgDuration[] = null;
        try {
            msgDuration = message.getHeader(VolteUtility.isAtcTlsKdo() ? "X-MCPDuration" : "Content-Duration");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (msgDuration == null || msgDuration.length <= 0
                || TextUtils.isEmpty(msgDuration[0])) {
            Log.i(LOG_TAG,
                    "content-duration hdr is not present");
            return;
        }
        try {
            localMessage.mMessageDuration = Long.valueOf(msgDuration[0]).longValue();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        Log.i(LOG_TAG,
                "content-duration="
                        + localMessage.mMessageDuration);
    }

    /**
     * Called from updateTranscription only after a successful result has been recorded. "Yes"
     * swaps the result bits for the partial value. Example: flags 0x500 (READY plus success) lose
     * 0x400 under the mask and become 0x900. Any other value leaves mFlags as it was.
     */
    private void parsePartialTranscriptionHeader(String partialTranscription,
                                                 VmailContent.Message localMessage) {
        if (partialTranscription == null
                || TextUtils.isEmpty(partialTranscription)) {
            Log.i(LOG_TAG,
                    "invalid X-partial-transcription hdr "
                            + partialTranscription);
            return;
        }
        Log.i(LOG_TAG, "X-partial-transcription=" + partialTranscription);
        // Only logged; the method goes on whatever the state and result bits hold.
        if (!localMessage.isTrxStateReady()
                || !localMessage.isTrxResultSucceeded()) {
            Log.e(LOG_TAG, "inconsistent header values mFlags="
                    + localMessage.mFlags);
        }
        if ("Yes".equalsIgnoreCase(partialTranscription)) {
            /* replace the transcription result bits with partial success */
            localMessage.mFlags &= ~0xe00;
            localMessage.mFlags |= 0x800;
        }
        Log.i(LOG_TAG, "X-partial-transcription=" + localMessage.mFlags);
    }

    /**
     * Each non-empty header replaces the three result bits under mask 0xe00. "Successful", in any
     * case, sets 0x400; anything else sets 0x200. Example: flags 0x100 with "Failed" become 0x300,
     * and isTrxResultSucceeded then decides whether updateTranscription keeps going.
     */
    private void parseTranscriptionResultHeader(String transcriptionResult,
                                                VmailContent.Message localMessage) {
        if (transcriptionResult == null
                || TextUtils.isEmpty(transcriptionResult)) {
            Log.i(LOG_TAG, "invalid X-Transcription-Result hdr "
                    + transcriptionResult);
            return;
        }
        Log.i(LOG_TAG, "x-transcription-result=" + transcriptionResult);
        /* clear the transcription result bits */
        localMessage.mFlags &= ~0xe00;
        if ("Successful".equalsIgnoreCase(transcriptionResult)) {
            localMessage.mFlags |= 0x400;
        } else {
            localMessage.mFlags |= 0x200;
        }
        Log.i(LOG_TAG, "x-transcription-result=" + localMessage.mFlags);
    }

    /**
     * The state bits sit under mask 0x1c0 and are replaced only when the header is present.
     * InProcess sets 0x80, READY sets 0x100, and every other value sets 0x40. Example: flags 0x80
     * with READY become 0x100. updateMessageFields calls this first, and copyOneMessageToProvider
     * later tests isTrxStateReady on the result.
     */
    private void parseTranscriptionStateHeader(Message message,
                                               VmailContent.Message localMessage) throws MessagingException {
        String state[] = message.getHeader("X-Transcription-State");
        if (state == null || state.length <= 0 || TextUtils.isEmpty(state[0])) {
            Log.i(LOG_TAG, "x-transcription-state hdr is not present");
            return;
        }
        Log.i(LOG_TAG, "x-transcription-state=" + state[0]);
        /* clear the transcription state bits */
        localMessage.mFlags &= ~0x1c0;
        if ("InProcess".equalsIgnoreCase(state[0])) {
            localMessage.mFlags |= 0x80;
        } else if ("READY".equalsIgnoreCase(state[0])) {
            localMessage.mFlags |= 0x100;
        } else {
            Log.e(LOG_TAG, "incorrect x-transcription-state header " + state[0]);
            localMessage.mFlags |= 0x40;
        }
        Log.i(LOG_TAG, "x-transcription-state=" + localMessage.mFlags);
    }

    /**
     * Turns a mailing-list metadata response into CdgGroup rows. With cdgId below 1, the text is
     * split on commas outside brackets and then each item on "="; the digits after "MailingList"
     * in the key give the group id, or 0 if the key lacks that word. Example:
     * "MailingList1=[111,222],MailingList2=[333]" saves group 1 with "111,222" and group 2 with
     * "333". Items without "=" are skipped, and a non-numeric id makes parseInt throw. A positive
     * cdgId stores the whole string for that one group.
     */
    private void processMailingLists(int cdgId, String mailingList) {
        if (TextUtils.isEmpty(mailingList)) {
            return;
        }

        if (cdgId < 1) {
            /* received from all cdgs */
            String cdgMdns[] = splitCdgList(mailingList);
            for (String mailList : cdgMdns) {
                String cdgs[] = mailList.split("=");
                if (cdgs.length <= 1) {
                    continue;
                }
                int groupId = 0;
                if (cdgs[0].contains("MailingList")) {
                    String keyParts[] = cdgs[0].split("MailingList");
                    if (keyParts.length > 1) {
                        groupId = Integer.parseInt(keyParts[1]);
                    }
                }
                saveCdgGroup(groupId, stripBrackets(cdgs[1]), null);
            }
        } else {
            saveCdgGroup(cdgId, stripBrackets(mailingList), null);
        }
    }

    /**
     * Reconciles staged CDG edits with the server. Each row from queryPendingCdgs is the old state
     * in the update table, and the main-table row with the same id is the new state. Mailing-list
     * changes are pushed as ModifyMailingList metadata. A changed greeting that has no server id
     * yet is uploaded into the type-10 greetings mailbox. The staged row is then removed through
     * updateUploadStatus. Rows whose processing throws stay staged for a later run.
     */
    private void processPendingCdgs(Account account,
                                    ContentResolver resolver, String[] accountIdSelectionArgs) throws MessagingException {
        Cursor c = queryPendingCdgs(resolver);
        MessagingException exception = null;
        try {
            // Fetched once here for the greeting uploads; clearMailingList builds its own store
            // after reloading the account.
            final Store remoteStore = Store
                    .getInstance(account, mContext);
            while (c.moveToNext()) {
                CdgGroup oldCdg = VmailContent.getContent(c, CdgGroup.class);
                if (oldCdg == null) {
                    Log.e(LOG_TAG, "oldCdgMessage is empty");
                    continue;
                }
                // A staged row without a matching main-table row is skipped and stays staged.
                CdgGroup newCdg = CdgGroup.restoreCdgGroupWithId(mContext,
                        oldCdg.mId);
                if (newCdg == null) {
                    Log.e(LOG_TAG,
                            "old and new caller dial group id mismatch");
                    continue;
                }
                try {
                    /*
                     * Pending delete: clear the mailing list on the server and
                     * drop the record from the update table.
                     */
                    if (oldCdg.mUploadStatus == 4) {
                        if (!TextUtils.isEmpty(oldCdg.mMdnList)) {
                            clearMailingList(account, oldCdg);
                        }
                        resolver.delete(ContentUris.withAppendedId(
                                CdgGroup.UPDATED_CONTENT_URI,
                                oldCdg.mId), null, null);
                        /* only a failure after the last processed group is reported */
                        exception = null;
                        continue;
                    }
                    // Branches on the old list. No old list but a new one: the list is set.
                    // Neither list: the server list is cleared only when the new row's greeting
                    // key is 0 or -1, the old group was occupied and the old greeting key is not
                    // 0. An old list and a different new one (ignoring case): the list is cleared,
                    // then set. An old list and no new one: the list is cleared. Example: old
                    // "111" and new "111,222" send a clear, then "[111,222]".
                    String oldGrpMessage = oldCdg.mMdnList;
                    String newGrpMessage = newCdg.mMdnList;

                    if (oldGrpMessage == null) {
                        if (newGrpMessage != null) {
                            setMailingListMdn(account, newCdg);
                        } else if ((newCdg.mMessageKey != 0 && newCdg.mMessageKey != -1)
                                || !oldCdg.isOccupied()) {
                            // no greeting for the slot, skip transaction
                        } else if ((oldCdg.mMessageKey == 0
                                && oldCdg.mMessageKey == 0 && TextUtils
                                .isEmpty(newCdg.mMdnList))) {
                            Log.i(LOG_TAG,
                                    ">>>  #### Delete for Local CDG skip transaction <<<");
                        } else {
                            clearMailingList(account, newCdg);
                        }
                    } else if (oldGrpMessage == null
                            || newCdg.mMdnList != null) {
                        // Equal lists, compared ignoring case, send nothing to the server.
                        if (!oldGrpMessage.equalsIgnoreCase(newCdg.mMdnList)) {
                            clearMailingList(account, newCdg);
                            setMailingListMdn(account, newCdg);
                        }
                    } else {
                        clearMailingList(account, newCdg);
                    }

                    // Compares greeting message keys, not content, so a new recording stored under
                    // the same key does not trigger an upload here.
                    boolean greetingChanged = (oldCdg.mMessageKey != newCdg.mMessageKey);

                    Log.i(LOG_TAG, "processPendingCDG oldCdg=" + oldCdg
                            + " newCdg=" + newCdg);
                    if (greetingChanged) {
                        VmailContent.Message greetingMessage = VmailContent.Message.restoreMessageWithId(
                                mContext, newCdg.mMessageKey);
                        // An empty mServerId means the greeting has not been uploaded yet;
                        // greetings that already have a server id are not sent again.
                        if (greetingMessage != null && VmailContent.Message.isValidMessageId(
                                greetingMessage.mId) && TextUtils.isEmpty(
                                greetingMessage.mServerId)) {
                            final Mailbox greetingsMailbox = Mailbox.restoreMailboxOfType(
                                    mContext, account.mId, 10);
                            processUploadMessage(resolver, remoteStore, account,
                                    greetingsMailbox, greetingMessage.mId);
                        }
                    }
                    // Status 0 deletes the staged row from the update table that queryPendingCdgs
                    // reads and writes uploadStatus 0 to the main row.
                    updateUploadStatus(resolver, newCdg.mId,
                            0);
                    exception = null;
                } catch (MessagingException me) {
                    me.printStackTrace();
                    exception = me;
                    continue;
                }
            }
            if  (exception != null) {
                throw exception;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return;
    }

    /**
     * Sends ModifyMailingList_<serverId> with the value NIL; for example, group 3 gives
     * ModifyMailingList_3. The account is reloaded by id first, so the store is built from the
     * stored row. When no store is available, the call is skipped without an error.
     */
    private void clearMailingList(Account account, CdgGroup newCdg) throws MessagingException {
        // reload the account
        account = Account.restoreAccountWithId(mContext, account.mId);
        final Store remoteStore = Store
                .getInstance(account, mContext);
        if (remoteStore == null) {
            return;
        }
        remoteStore.setMetaData(getSetMetadataCommand("ModifyMailingList_"
                + newCdg.mServerId, "NIL"));
    }

    /**
     * Inserts or updates the CdgGroup with the given server id. The lookup and any new row use the
     * greeting's account key, or -1 when no greeting is passed, as in processMailingLists. New
     * rows are named "Group <id>". A number list marks the group occupied, the EMPTY marker marks
     * it occupied with no numbers, and empty or "undefined" leaves it unoccupied. A passed
     * greeting also sets mMessageKey and mActive.
     */
    private void saveCdgGroup(int cdgId, String mdnList,
                              VmailContent.Message greetingMessage) {
        CdgGroup cdg = CdgGroup.restoreCdgGroupWithServerId(mContext, "" + cdgId,
                greetingMessage != null ? greetingMessage.mAccountKey : -1);
        if (cdg == null) {
            cdg = new CdgGroup();
            cdg.mServerId = cdgId;
            cdg.mGroupName = "Group " + cdgId;
            cdg.mAccountKey = greetingMessage != null ? greetingMessage.mAccountKey : -1;
            if (isEmptyOrUndefined(mdnList)) {
                cdg.mMdnList = null;
            } else {
                if (isEmptyMarker(mdnList)) {
                    /* EMPTY marker: the group is occupied but has no numbers */
                    cdg.mMdnList = null;
                } else {
                    cdg.mMdnList = mdnList;
                }
                cdg.mOccupied = 1;
                cdg.mDisplayName = cdg.mGroupName;
            }
            if (greetingMessage != null) {
                cdg.mMessageKey = greetingMessage.mId;
                cdg.mActive = (greetingMessage.isActiveGreeting() ? 1
                        : 0);
            }
            mContext.getContentResolver().insert(CdgGroup.CONTENT_URI,
                    cdg.toContentValues());
        } else {
            // Rows that report isOffline, logged as locally updated, are not overwritten with
            // server data.
            if (cdg.isOffline()) {
                Log.i(LOG_TAG, "message is locally updated. serverId=" + cdgId);
                return;
            }

            // Both lists empty, or both equal ignoring case, means no write. Example: stored
            // "111,222" and incoming "111,222" return here, while stored null and incoming "EMPTY"
            // go on and mark the group occupied.
            if (TextUtils.isEmpty(cdg.mMdnList)
                    && TextUtils.isEmpty(mdnList)) {
                Log.i(LOG_TAG, "no change in the mdn list. serverId=" + cdgId);
                return;
            } else if (!TextUtils.isEmpty(cdg.mMdnList)
                    && !TextUtils.isEmpty(mdnList)) {
                if (cdg.mMdnList.compareToIgnoreCase(mdnList) == 0) {
                    Log.i(LOG_TAG, "no change in the mdn list. serverId=" + cdgId);
                    return;
                }
            }

            // An empty or undefined incoming list clears the numbers but keeps the stored
            // mOccupied and display name.
            if (isEmptyOrUndefined(mdnList)) {
                cdg.mMdnList = null;
            } else if (isEmptyMarker(mdnList)) {
                cdg.mMdnList = null;
                cdg.mOccupied = 1;
                if (TextUtils.isEmpty(cdg.mDisplayName)) {
                    cdg.mDisplayName = cdg.mGroupName;
                }
            } else {
                cdg.mOccupied = 1;
                cdg.mMdnList = mdnList;
                if (TextUtils.isEmpty(cdg.mDisplayName)) {
                    cdg.mDisplayName = cdg.mGroupName;
                }
            }
            final Uri uri = ContentUris.withAppendedId(CdgGroup.CONTENT_URI,
                    cdg.mId);
            mContext.getContentResolver().update(uri,
                    cdg.toContentValues(), null, null);
        }

        return;
    }

    /**
     * Keeps the part before the first "@" as both sender and display name, so "12345@host" becomes
     * "12345"; a value without "@" is kept whole. The contact cache entry for the result is
     * refreshed in both cases, and a null sender returns before that.
     */
    private void normalizeSenderNumber(VmailContent.Message localMessage) {
        String senderNum = localMessage.mFrom;
        if (senderNum == null) {
            return;
        }
        int index = senderNum.indexOf('@');
        if (index == -1) {
            /* number without a domain part is kept as it is */
            Log.e(LOG_TAG, ">> @ is missing in number format <<");
        } else {
            senderNum = senderNum.substring(0, index);
        }
        localMessage.mFrom = senderNum;
        localMessage.mDisplayName = senderNum;
        ContactCache.getInstance().update(localMessage.mFrom, false);
    }

    /**
     * Status 2 is written through SYNCED_CV_CONTENT_URI and leaves the staged row in place. Any
     * other status first deletes the staged row from the update table and then writes the status
     * to the main table. Both writes target the row with the given id.
     */
    private void updateUploadStatus(ContentResolver resolver,
                                    long id, int status) {
        Uri uri;
        ContentValues cv;
        if (status == 2) {
            cv = new ContentValues();
            cv.put("uploadStatus", status);
            uri = CdgGroup.SYNCED_CV_CONTENT_URI;
        } else {
            resolver.delete(ContentUris.withAppendedId(
                    CdgGroup.UPDATED_CONTENT_URI, id), null,
                    null);
            cv = new ContentValues();
            cv.put("uploadStatus", status);
            uri = CdgGroup.CONTENT_URI;
        }
        resolver.update(ContentUris.withAppendedId(uri, id), cv,
                null, null);
    }

    /**
     * Sends ModifyMailingList_<serverId> with the list in brackets: "111,222" is sent as
     * "[111,222]", and a group with no numbers as "[Empty]". Unlike clearMailingList, this does
     * not reload the account.
     */
    private void setMailingListMdn(Account account, CdgGroup newCdg) throws MessagingException {
        final Store remoteStore = Store.getInstance(account,
                mContext);
        if (remoteStore == null) {
            return;
        }
        remoteStore.setMetaData(getSetMetadataCommand("ModifyMailingList_"
                + newCdg.mServerId, "["
                + (TextUtils.isEmpty(newCdg.mMdnList) ? "Empty"
                : newCdg.mMdnList) + "]"));

        return;
    }

    /**
     * With a real id, only that group's staged row is marked with status 2, unless it is a pending
     * delete (status 4). With -1, every staged row with status 0 is marked 2, and pending deletes
     * are skipped. processPendingCdgs removes the rows it handles, so this marks the rows left
     * staged after it, such as ones whose processing failed.
     */
    private void syncUploadStatus(ContentResolver resolver, long cdgId) {
        Cursor c = null;
        if (cdgId != -1) {
            CdgGroup newCdg = CdgGroup.restoreUpdateTableCdgGroupWithId(
                    mContext, cdgId);
            if (newCdg != null) {
                if (newCdg.mUploadStatus == 4) {
                    return;
                }
                updateUploadStatus(resolver, newCdg.mId,
                        2);
            }
            return;
        } else {
            c = queryPendingCdgs(resolver);
        }

        try {
            // A null or empty cursor needs no work; the finally block still closes a non-null one.
            if (c == null || c.getCount() == 0) {
                return;
            }

            while (c.moveToNext()) {
                CdgGroup newCdg = VmailContent.getContent(c, CdgGroup.class);
                if (newCdg == null) {
                    continue;
                }
                if (newCdg.mUploadStatus == 4) {
                    continue;
                }
                updateUploadStatus(resolver, newCdg.mId,
                        2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return;
    }

    /**
     * Treats the message as a delivery status notification when its content type contains
     * multipart/report (ignoring case) or is empty, and then sets type 32. For a voice DSN, the
     * duration comes from X-CNS-Media-Size, which must be at least 10 characters: "d_voice=12sec"
     * gives 12. The sender comes from the TO recipients of the embedded rfc822 part. A duration
     * header, if present, replaces the media-size value. Any exception is printed and ends
     * parsing, keeping the fields set so far.
     */
    private void parseDsnMessage(final Message message,
                                 final VmailContent.Message localMessage) {
        try {
            final String contentType = message.getContentType();
            boolean deliveryMsg = true;
            if (!TextUtils.isEmpty(contentType)) {
                String cType = VolteUtility.toLowerString(contentType);
                String reportHdr = VolteUtility.toLowerString("Multipart/report");
                if (!cType.contains(reportHdr)) {
                    deliveryMsg = false;
                }
            }
            if (!deliveryMsg) { // Not a DSN message
                Log.i(LOG_TAG, "not a DSN message");
                return;
            }
            localMessage.mType = 32;
            Log.i(LOG_TAG, "delivery message is received");

            String[] messageContext = message.getHeader("X-CNS-Message-Context");
            if (null == messageContext || messageContext.length <= 0
                    || TextUtils.isEmpty(messageContext[0])) {
                Log.i(LOG_TAG, "X-CNS-Message-Contexthdr is not present");
                return;
            }

            if ("Voice-message".equalsIgnoreCase(messageContext[0])) {
                String[] mediaPath = message.getHeader("X-CNS-Media-Size");
                if (null == mediaPath || mediaPath.length <= 0
                        || TextUtils.isEmpty(mediaPath[0]) || mediaPath[0].length() < 10) {
                    Log.i(LOG_TAG, "X-CNS-Media-Sizehdr is not present");
                    return;
                }
                // Without "d_voice=", index 1 is out of range; text before "sec" that is not
                // digits fails Long.valueOf. Both cases are caught at the end of the method.
                String[] pathSplits = mediaPath[0].split("d_voice=");
                String[] durationSplit = pathSplits[1].split("sec");
                long duration = Long.valueOf(durationSplit[0]);
                localMessage.mMessageDuration = duration;
            }
            // Without an embedded rfc822 part, the DSN keeps type 32 but gets no sender and no
            // header duration, and a notification is posted through ServiceLogger.
            Message rfc822 = MimeUtility.getRfc822Part(message);
            if (rfc822 == null) {
                final String ERROR = "rfc822 message does not exist";
                Log.e(LOG_TAG, ERROR);
                ServiceLogger.postToNotification(Vmail.getAppContext(), String.format("%s %s", ERROR, "for DSN message :("), true);
                return;
            }

            // The failed message's TO recipients become the DSN's sender: they are packed into one
            // string and then cut at the first "@" by normalizeSenderNumber.
            Address[] to = rfc822.getRecipients(Message.RecipientType.TO);
            if (null != to && to.length > 0) {
                String senderNum = Address.pack(to);
                localMessage.mFrom = senderNum;
                normalizeSenderNumber(localMessage);
            }

            String[] contentDuration = message.getHeader(VolteUtility.isAtcTlsKdo() ?
                    "X-MCPDuration" : "Content-Duration");
            if(null != contentDuration && contentDuration.length > 0) {

                localMessage.mMessageDuration = Long.valueOf(contentDuration[0])
                        .longValue();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the name from a type-specific string resource formatted with the message id, and CDG
     * greetings add "/<cdgId>". Type 0 and unlisted types leave the name null, which clears mFrom
     * and mDisplayName. updateFromAddress calls this with "0", and copyOneMessageToProvider calls
     * it again with the real id, so the last call decides the name.
     */
    private void setGreetingName(VmailContent.Message localMessage,
                                 String cdgId) {
        String name = null;
        switch (localMessage.mType) {
            case 0:
                break;
            case 4:
                String frmt = mContext.getString(R.string.cdg_greeting_name);
                name = String.format(frmt, localMessage.mId);
                name += "/" + cdgId;
                break;
            case 2:
                frmt = mContext.getString(R.string.voice_signature_greeting_name);
                name = String.format(frmt, localMessage.mId);
                break;
            case 1:
                frmt = mContext.getString(R.string.custom_greeting_name);
                name = String.format(frmt, localMessage.mId);
                break;
        }
        localMessage.mFrom = name;
        localMessage.mDisplayName = name;
    }

    /**
     * Only sets bit 0x1000 when the server message has CNS_GREETINGS_ON. Clearing the bit is left
     * to updateCdgBasedOnMessageFlags, which compares it with the server flag.
     */
    private void setGreetingFlag(VmailContent.Message localMessage,
                                 Message message) {
        if (message.isSet(Flag.CNS_GREETINGS_ON)) {
            localMessage.mFlags |= 0x1000;
        }
    }

    /**
     * Uses the first text/plain part that carries X-Transcription-result and a successful result.
     * The part's result bits and partial flag are recorded, its text becomes the transcription,
     * and the loop stops. Non-text parts, parts without the header and failed results are skipped,
     * so a later part can still supply the text. A failed result still leaves its result bits in
     * mFlags.
     */
    private void updateTranscription(final VmailContent.Message localMessage, ArrayList<Part> attachments)
            throws MessagingException {
        final String transcriptionResult = "X-Transcription-result";
        for (Part part : attachments) {
            if (!"text/plain".equalsIgnoreCase(part
                    .getMimeType())) {
                Log.i(LOG_TAG, "updateTranscription failed incorrect mime type "
                        + part.getMimeType());
                continue;
            }

            String resultHeader[] = part.getHeader(transcriptionResult);

            if (resultHeader == null) {
                Log.e(LOG_TAG,
                        "updateTranscription failed X-Transcription-Result hdr is not found");
                continue;
            }

            parseTranscriptionResultHeader(resultHeader[0], localMessage);

            if (!localMessage.isTrxResultSucceeded()) {
                Log.e(LOG_TAG, "transcription failed at server");
                continue;
            }

            String partialTrxHdr[] = part.getHeader("X-Partial-transcription");
            if (partialTrxHdr != null) {
                parsePartialTranscriptionHeader(partialTrxHdr[0], localMessage);
            } else {
                Log.e(LOG_TAG,
                        "updateTranscription failed X-Transcription-Result hdr is not found");
            }
            localMessage.mTranscription = MimeUtility.getTextFromPart(part);
            Log.i(LOG_TAG, "transcription is updated successfully flags="
                    + localMessage.mFlags + " len="
                    + (localMessage.mTranscription != null ? localMessage.mTranscription
                    .length() : 0));
            break;
        }
    }

    /**
     * Synchronized lazy singleton: the first caller's context and controller are kept.
     */
    public static synchronized GoogleFiMessagingController getInstance(
            Context context, Controller controller) {
        if (instance == null) {
            instance = new GoogleFiMessagingController(context, controller);
        }
        return instance;
    }

    /**
     * Runs the processPendingCdgs steps for one staged group, looked up by id in the update table.
     * A pending delete (status 4) clears the server list if the group had numbers and drops the
     * staged row. Otherwise the list and the greeting are reconciled as in processPendingCdgs, and
     * the row is finished with status 0. A missing staged row or main row returns without an
     * error.
     */
    private void processDeleteCdg(Account account, ContentResolver resolver, String[] accountIdSelectionArgs,
                                  long id) throws MessagingException {
        MessagingException exception = null;
        final Store remoteStore = Store.getInstance(account, mContext);
        CdgGroup oldCdg = CdgGroup.restoreCdgGroupWithIdFromUpdate(mContext,
                id);
        if (oldCdg == null) {
            Log.e(LOG_TAG, "oldCdgMessage is empty");
            return;
        }
        CdgGroup newCdg = CdgGroup.restoreCdgGroupWithId(mContext,
                oldCdg.mId);
        if (newCdg == null) {
            Log.e(LOG_TAG,
                    "old and new caller dial group id mismatch");
            return;
        }
        try {
            /*
             * Pending delete: clear the mailing list on the server and drop
             * the record from the update table.
             */
            if (oldCdg.mUploadStatus == 4) {
                Log.i(LOG_TAG, "handle cdg delete");
                if (!TextUtils.isEmpty(oldCdg.mMdnList)) {
                    clearMailingList(account, oldCdg);
                }
                resolver.delete(ContentUris.withAppendedId(
                        CdgGroup.UPDATED_CONTENT_URI,
                        oldCdg.mId), null, null);
                return;
            }
            String oldGrpMessage = oldCdg.mMdnList;
            String newGrpMessage = newCdg.mMdnList;

            if (oldGrpMessage == null) {
                if (newGrpMessage != null) {
                    setMailingListMdn(account, newCdg);
                } else if ((newCdg.mMessageKey != 0 && newCdg.mMessageKey != -1)
                        || !oldCdg.isOccupied()) {
                    // no greeting for the slot, skip transaction
                } else if ((oldCdg.mMessageKey == 0
                        && oldCdg.mMessageKey == 0 && TextUtils
                        .isEmpty(newCdg.mMdnList))) {
                    Log.i(LOG_TAG,
                            ">>>  #### Delete for Local CDG skip transaction <<<");
                } else {
                    clearMailingList(account, newCdg);
                }
            } else if (oldGrpMessage == null || newCdg.mMdnList != null) {
                if (!oldGrpMessage.equalsIgnoreCase(newCdg.mMdnList)) {
                    clearMailingList(account, newCdg);
                    setMailingListMdn(account, newCdg);
                }
            } else {
                clearMailingList(account, newCdg);
            }

            boolean greetingChanged = (oldCdg.mMessageKey != newCdg.mMessageKey);

            Log.i(LOG_TAG, "processPendingCDG oldCdg=" + oldCdg
                    + " newCdg=" + newCdg);
            if (greetingChanged) {
                VmailContent.Message greetingMessage = VmailContent.Message.restoreMessageWithId(
                        mContext, newCdg.mMessageKey);
                if (greetingMessage != null && VmailContent.Message.isValidMessageId(
                        greetingMessage.mId) && TextUtils.isEmpty(
                        greetingMessage.mServerId)) {
                    final Mailbox greetingsMailbox = Mailbox.restoreMailboxOfType(
                            mContext, account.mId, 10);
                    processUploadMessage(resolver, remoteStore, account,
                            greetingsMailbox, greetingMessage.mId);
                }
            }
            updateUploadStatus(resolver, newCdg.mId,
                    0);
        } catch (MessagingException me) {
            me.printStackTrace();
            exception = me;
        }
        if (exception != null) {
            throw exception;
        }
        return;
    }

    /**
     * Staged rows with uploadStatus 0 or 4 (pending delete) from the update table. The caller
     * closes the cursor, and the resolver may return null.
     */
    private Cursor queryPendingCdgs(ContentResolver contentResolver) {
        String selection = "uploadStatus=0 or uploadStatus=4";
        return contentResolver.query(CdgGroup.UPDATED_CONTENT_URI,
                CdgGroup.CONTENT_PROJECTION, selection, null,
                null);
    }

    /**
     * Used for uploads by the constructor. Its header hook adds nothing, so uploaded greetings
     * carry only headers written elsewhere.
     */
    static class EmptyHeaderCallback extends IMessageBuilderCallback {

        private static final String LOG_TAG = "UnifiedVVM_" + EmptyHeaderCallback.class.getSimpleName();

        @Override
        public void onUpdateMessageHeader(VmailContent.Message localMessage, Message outMessage) {

        }
    }

    /**
     * Used for sent messages. It adds Message-Context and a duration header whose name depends on
     * isAtcTlsKdo(). A duration of 0 is written as 5, so mMessageDuration 0 gives
     * "Content-Duration: 5" and 17 gives 17. The part-header hook adds nothing.
     */
    static class HeaderWriterCallback extends IMessageBuilderCallback {

        private static final String LOG_TAG = "UnifiedVVM_" + HeaderWriterCallback.class.getSimpleName();

        @Override
        public void onUpdateMessagePartHeader(VmailContent.Message localMessage, Writer out, String id) {
        }

        @Override
        public void onUpdateMessageHeader(VmailContent.Message localMessage, Writer out) {
            try {
                Rfc822Output.writeHeader(out, "Message-Context", VolteUtility.getMessageContextHeader(localMessage));
                Rfc822Output.writeHeader(out, (VolteUtility.isAtcTlsKdo()) ? "X-MCPDuration" : "Content-Duration", "" + (localMessage.mMessageDuration == 0 ? 5 : localMessage.mMessageDuration));
            } catch (IOException e) {
                Log.e(LOG_TAG, "setting prop headers message-context, content-duration failed");
                e.printStackTrace();
            }
        }

    }

    /**
     * Called once from the constructor, before getVmsParamList can hand either list out.
     */
    private void initVmsParamLists() {
        vmsParamList.add("st");
        vmsParamList.add("rc");
        vmsParamList.add("dev_t");
        vmsParamList.add("lang");
        vmsParamList.add("g_len");
        vmsParamList.add("vs_len");
        vmsParamList.add("cdg_len");
        vmsParamList.add("pw_len_min");
        vmsParamList.add("pw_len_max");
        vmsParamList.add("vmg_url");

        slotVmsParamList.add("st");
        slotVmsParamList.add("rc");
    }

    /**
     * Case-insensitive check for the EMPTY marker. It needs a non-null argument, which
     * saveCdgGroup ensures by testing isEmptyOrUndefined first.
     */
    private boolean isEmptyMarker(String mdnList) {
        return mdnList.equalsIgnoreCase("EMPTY");
    }

    /**
     * Hook run by SmsSentCallback.onSuccess after the STATUS SMS is sent. Here it only logs;
     * subclasses can override it.
     */
    protected void handleSmsSent() {
        Log.i(LOG_TAG, "handleSmsSent ## EMPTY ##");
    }

    /**
     * Returns the field itself, not a copy.
     */
    @Override
    public List<String> getVmsParamList() {
        return vmsParamList;
    }

    /**
     * Slots for which VolteUtility reports KDO support get only st and rc; all other slots get the
     * full list.
     */
    @Override
    public List<String> getVmsParamList(int slotId) {
        boolean isKdoSupported = VolteUtility.isAtcTlsKdoOnSlot(Vmail.getAppContext(), slotId);
        if (isKdoSupported) {
            return slotVmsParamList;
        }
        return vmsParamList;
    }

    /**
     * Three outcomes. If canSendStatusSms refuses, the send is throttled and only logged. If the
     * SIM is absent or airplane mode is on, the detailed network exception goes straight to the
     * listener for the first VoLTE account. Otherwise a STATUS request SMS is sent for the slot,
     * with SmsSentCallback handling the sent broadcast.
     */
    @Override
    public void sendStatusMessage(int slotId) {
        if (!canSendStatusSms()) {
            Log.e(LOG_TAG, "Sending STATUS throttled lastSentTime=" + mStatusSentTime);
            return;
        }
        if (mConnectivityManager.isSimAbsent() || mConnectivityManager.isAirplaneModeOn()) {
            MessagingException exception = mConnectivityManager.getDetailedNetworkException(slotId);
            final Account account = Account.restoreFirstVolteAccount(mContext);
            mListener.statusMessageReceived(exception, VolteUtility.getAccountId(account));
            return;
        }

        // Arguments are evaluated first, so the intent listener is already created and started
        // when requestVvmStatus runs.
        new OmtpMessageSenderImpl(slotId).requestVvmStatus(IntentListener.createAndStartListening(mContext, "com.samsung.vvm.SMS_SENT",
                new SmsSentCallback(mListener)), slotId);
    }

    /**
     * Attachments in mailbox type 11 are loaded by ArchiveUtility; failures there are logged but
     * not reported to the listener by this method. Every other mailbox type uses the base
     * implementation.
     */
    @Override
    public void loadAttachment(long accountId, long attachmentId,
                               long mailboxId, long messageId, boolean attachInfoLoad) {
        int mailboxType = Mailbox.getMailboxType(mContext, mailboxId);
        if (mailboxType != 11) {
            super.loadAttachment(accountId, attachmentId, mailboxId,
                    messageId, attachInfoLoad);
        } else {
            try {
                ArchiveUtility.loadAttachment(attachmentId, mListener);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(LOG_TAG, "Failed to load attachment");
            }
        }
    }

    /**
     * Receives the sent result of the STATUS SMS. Success stores mStatusSentTime, the value that
     * sendStatusMessage logs when it throttles. It also removes the "content" preference of the
     * first VoLTE account (-1 if there is none), writes a dump entry and calls handleSmsSent.
     * Failure resets the MO-SMS flag and reports MessagingException.obtain(28) with account -1.
     */
    protected class SmsSentCallback implements Callback {
        MessagingListener listener;

        public SmsSentCallback(MessagingListener listener) {
            this.listener = listener;
        }

        @Override
        public void onSuccess() {
            mStatusSentTime = System.currentTimeMillis();
            Log.i(LOG_TAG, "SMS sent successfully");
            VmailContent active = Account.restoreFirstVolteAccount(mContext);
            long accountId = -1;
            if (active != null) {
                accountId = active.mId;
            }
            Preference.remove(accountId, "content");
            final DumpManager dumpManager = new DumpManager(new DumpManager.SmsStatus());
            dumpManager.add(DumpManager.SMS_RECIEVED, "STATUS sms sent out");
            dumpManager.dump();
            handleSmsSent();
        }

        @Override
        public void onFailure(int errno) {
            AttUtility.setMoSmsSent(false, -1L);
            listener.statusMessageReceived(MessagingException.obtain(28), -1);
        }
    }

    /**
     * After the base check, unsaved accounts stop here. Saved accounts refresh their mailbox list
     * and queue the greeting-types, service-settings and mailing-list fetches, in that order of
     * submission.
     */
    @Override
    public void checkSettings(final Account account) {
        super.checkSettings(account);
        if (!account.isSaved()) {
            return;
        }
        ProtocolManager.getProtocol(account.mId).updateMailboxList(account.mId);
        getGreetingTypesAllowed(account);
        getServiceSettings(account);
        getAllMailingList(account.mId);
    }

    /**
     * Resets the group's uploadStatus to 0, reports progress 10 and queues an UploadGreeting. The
     * queued run pushes the staged CDG changes, marks this group's leftover staged row as synced
     * (status 2) and reports 100. If the push throws, syncUploadStatus is skipped. A retryable
     * exception only calls operation.onComplete(); any other failure calls updateForFailure and
     * reports progress 0 with the exception.
     */
    @Override
    public void updateCdg(final long accountId, final long cdgId,
                          final long greetingType, final Account account) {

        IMessagingCommand cmd = ProtocolManager.getMessagingCommand(accountId);

        ContentValues cv = new ContentValues();
        cv.put("uploadStatus", 0);
        mContext.getContentResolver().update(
                ContentUris.withAppendedId(CdgGroup.SYNCED_CV_CONTENT_URI, cdgId),
                cv, null, null);

        final UploadGreeting operation = new UploadGreeting("updateCdgGreetings",
                accountId, greetingType, cdgId);

        mListener.uploadGreetingStatus(null, 10L, accountId, greetingType);

        put(operation, cmd, mListener, new Runnable() {
            @Override
            public void run() {
                try {
                    String[] accountIdSelectionArgs = {Long.toString(account.mId)};
                    /* process pending cdgs if any for the new mailing list mdns update */
                    processPendingCdgs(account, mContext.getContentResolver(), accountIdSelectionArgs);
                    /* mark the processed groups as synced */
                    syncUploadStatus(mContext.getContentResolver(), cdgId);
                    mListener.uploadGreetingStatus(null, 100L,
                            accountId, greetingType);
                } catch (MessagingException me) {
                    if (isRetryException(me, operation)) {
                        operation.onComplete();
                        return;
                    }
                    if (Logging.LOGD) {
                        Log.i(LOG_TAG, "updateCdg", me);
                    }
                    operation.updateForFailure(cdgId);
                    mListener.uploadGreetingStatus(me, 0L,
                            accountId, greetingType);
                }
            }
        });
    }

    /**
     * When checkCns is set and bit 0x1000 of the local flags differs from the server's
     * CNS_GREETINGS_ON, the bit is copied from the server, flags and flagFavorite are written to
     * the message, and the linked group's mActive follows the bit. Example: flags 0x100 with the
     * server flag set return 0x1100 and set mActive to 1. Otherwise the flags are returned
     * unchanged and nothing is written.
     */
    @Override
    protected int updateCdgBasedOnMessageFlags(Message message, int flags, long messageId, boolean checkCns) {
        boolean localCns = (flags & 0x1000) != 0;
        Flag cnsFlag = Flag.CNS_GREETINGS_ON;
        boolean remoteCns = message.isSet(cnsFlag);
        if (checkCns && localCns != remoteCns) {
            Log.i(LOG_TAG, "cns flag updated for greeting. UpdateCdgBasedOnMessageFlags");
            if (remoteCns) {
                flags |= 0x1000;
            } else {
                flags &= ~0x1000;
            }
            ContentValues cv = new ContentValues();
            cv.put("flags", flags);
            cv.put("flagFavorite", message.isSet(cnsFlag));
            mContext.getContentResolver()
                    .update(ContentUris.withAppendedId(VmailContent.Message.CONTENT_URI, messageId), cv, null, null);
            CdgGroup cdg = CdgGroup.restoreCdgGroupWithMessageId(mContext, messageId);
            if (cdg != null) {
                cdg.mActive = (flags & 0x1000) != 0x1000 ? 0 : 1;
                Uri uri = ContentUris.withAppendedId(CdgGroup.CONTENT_URI, cdg.mId);
                mContext.getContentResolver().update(uri, cdg.toContentValues(), null, null);
            }
        }
        return flags;
    }

    @Override
    protected void updateCdgForMessageDelete(long messageId) {
        CdgGroup.updateCdgForMessageDelete(mContext, messageId);
    }

    /**
     * Only greeting messages are handled. With cdgGreetingOnly, only CDG greetings (type 4)
     * qualify, and a missing group is logged. Without it, any greeting linked to a group
     * qualifies. In both cases the group's isActive follows the greeting, and its uploadStatus is
     * set to 0.
     */
    @Override
    protected void updateCnsFlag(long messageId, boolean cdgGreetingOnly) {
        ContentResolver resolver = mContext.getContentResolver();
        VmailContent.Message localMessage = VmailContent.Message.restoreMessageWithId(mContext, messageId);
        if (localMessage == null) {
            Log.e(LOG_TAG, "message is null for cns update");
            return;
        }
        if (!localMessage.isGreetingMessage()) {
            return;
        }
        if (cdgGreetingOnly) {
            if (!localMessage.isGreetingsOfType(4)) {
                return;
            }
            CdgGroup cdg = CdgGroup.restoreCdgGroupWithMessageId(mContext, messageId);
            if (cdg == null) {
                Log.e(LOG_TAG, "group is missing for update cns flag");
                return;
            }
            ContentValues cv = new ContentValues();
            cv.put("isActive", localMessage.isActiveGreeting() ? 1 : 0);
            cv.put("uploadStatus", 0);
            resolver.update(ContentUris.withAppendedId(CdgGroup.CONTENT_URI, cdg.mId), cv, null, null);
            return;
        }
        CdgGroup cdg = CdgGroup.restoreCdgGroupWithMessageId(mContext, messageId);
        if (cdg != null) {
            ContentValues cv = new ContentValues();
            cv.put("isActive", localMessage.isActiveGreeting() ? 1 : 0);
            cv.put("uploadStatus", 0);
            resolver.update(ContentUris.withAppendedId(CdgGroup.CONTENT_URI, cdg.mId), cv, null, null);
        }
    }

    /**
     * Queues a CloseNut operation. Its run calls closeNut on the account's store and reports
     * obtain(-1) on success, obtain(0) when no store exists, or the thrown exception. A retryable
     * exception only calls onComplete and reports nothing.
     */
    @Override
    public void closeNut(long accountId, final Account account) {
        IMessagingCommand cmd = ProtocolManager.getMessagingCommand(accountId);
        final CloseNut operation = new CloseNut("closeNut", accountId);

        put(operation, cmd, mListener, new Runnable() {
            @Override
            public void run() {
                try {
                    final Store remoteStore = Store.getInstance(account,
                            mContext);
                    if (remoteStore == null) {
                        mListener.closeNutStatus(MessagingException.obtain(0), account.mId);
                        return;
                    }
                    remoteStore.closeNut();
                    mListener.closeNutStatus(MessagingException.obtain(-1), account.mId);
                } catch (MessagingException me) {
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
     * Queued sync of the CDG groups. Staged local changes are pushed first and the leftover rows
     * are marked as synced. Then RetrieveAllMailingLists is fetched and stored through
     * processMailingLists, so local edits reach the server before the server lists are read back.
     * If the push throws, the fetch is skipped for this run. Failures are only logged and nothing
     * is reported to the listener.
     */
    @Override
    public void getAllMailingList(long accountId) {
        IMessagingCommand cmd = ProtocolManager.getMessagingCommand(accountId);
        final DefaultOperation operation = new DefaultOperation("getAllMailingList", accountId);

        put(operation, cmd, mListener, new Runnable() {
            @Override
            public void run() {
                try {
                    Account account = Account.restoreAccountWithId(mContext, accountId);
                    ContentResolver cr = mContext.getContentResolver();
                    String accountIdSelectionArgs[] = {Long.toString(accountId)};
                    /* process pending cdgs if any for the new mailing list mdns update */
                    processPendingCdgs(account, cr, accountIdSelectionArgs);
                    /* mark the processed groups as synced */
                    syncUploadStatus(cr, -1);
                    final Store remoteStore = Store.getInstance(account, mContext);
                    if (remoteStore == null) {
                        return;
                    }
                    StringBuilder cmd = getMetadataCommand("RetrieveAllMailingLists");
                    String resp = remoteStore.getMetaData(cmd, getMetaDataResponseString(account.phoneId));
                    processMailingLists(0, resp);
                } catch (MessagingException me) {
                    if (isRetryException(me, operation)) {
                        return;
                    }

                    Log.e(LOG_TAG, "getAllMailingList failed " + me);
                }
                return;
            }
        });
    }

    /**
     * Builds the GreetingTypesAllowed metadata request and hands it to the queued operation below.
     */
    @Override
    public void getGreetingTypesAllowed(Account account) {
        StringBuilder cmd = getMetadataCommand("GreetingTypesAllowed");
        getGreetingTypesAllowedOperation(account, cmd);
    }

    /**
     * Once greeting_types_allowed is stored for the account, the queued run returns without
     * contacting the server, so a successful fetch is not repeated. Otherwise the comma-separated
     * response goes to saveGreetingTypesAllowed. Exceptions that are not retryable are dropped.
     */
    protected void getGreetingTypesAllowedOperation(final Account account, final StringBuilder cmd) {
        final long accountId = VolteUtility.getAccountId(account);
        IMessagingCommand command = ProtocolManager.getMessagingCommand(accountId);
        final DefaultOperation operation = new DefaultOperation("getGreetingTypes", accountId);
        put(operation, command, mListener, new Runnable() {
            @Override
            public void run() {
                if (Preference.containsKey(accountId, "greeting_types_allowed") == true) {
                    Log.i(LOG_TAG, "Greetings types allowed flag is already present and set");
                    return;
                }
                try {
                    Store remoteStore = Store.getInstance(account, mContext);
                    if (null == remoteStore) {
                        return;
                    }
                    String response = remoteStore.getMetaData(cmd, getMetaDataResponseString(account.phoneId));
                    String types[] = getMetaData(response, ",");
                    saveGreetingTypesAllowed(types, account);
                } catch (MessagingException me) {
                    if (isRetryException(me, operation)) {
                        return;
                    }

                    me.toString();
                }
            }
        });
    }

    /**
     * Builds "CHANGE_TUI_PWD PWD=<new> OLD_PWD=<old>", or the XCHANGE_TUI_PWD form when
     * isAtcTlsKdo() holds. The old password is the default password only where Carrier reports one
     * is supported; otherwise, or when reading it fails, OLD_PWD is left empty. A null account
     * gives an empty builder.
     */
    @NonNull
    @Override
    protected StringBuilder getPasswordCommand(final Account account, @NonNull String newPwd) {

        StringBuilder cmd = new StringBuilder();
        if (account == null) return cmd;
        int phoneId = SubscriptionManagerUtil.getSimSlotIndex(account.subId);
        StringBuilder currentPwd = new StringBuilder();
        if (Carrier.isDefaultPasswordSupported(phoneId)) {
            try {
                currentPwd.append(VolteUtility.getDefaultPassword(phoneId));
            } catch (MessagingException e) {
                e.printStackTrace();
                Log.e(LOG_TAG, "getDefaultPassword failed due to permission");
            }
        }
        cmd.append(VolteUtility.isAtcTlsKdo() ? "XCHANGE_TUI_PWD " : "CHANGE_TUI_PWD ");
        cmd.append("PWD=");
        cmd.append(newPwd);
        cmd.append(' ');

        cmd.append("OLD_PWD=");
        cmd.append(currentPwd.toString());

        return cmd;
    }

    /**
     * Quota is requested only for mailbox types 0 and 10, both under "voice". Other types, and a
     * mailbox without a display name, are logged and skipped.
     */
    @Override
    public void getQuota(long accountId, long mailboxId) {
        String mailboxName = Mailbox.getDisplayName(mContext, mailboxId);
        Log.i(LOG_TAG, "getQuota mailboxName=" + mailboxName);
        if (TextUtils.isEmpty(mailboxName)) {
            Log.e(LOG_TAG, "Mailbox name is empty");
            return;
        }
        int mailboxType = Mailbox.getMailboxType(mContext, mailboxId);
        if (mailboxType != 0 && mailboxType != 10) {
            Log.i(LOG_TAG, "get quota not supported for mailbox=" + Mailbox.getDisplayName(mContext, mailboxId));
        } else {
            processGetQuota(accountId, mailboxName, "voice");
        }
    }

    /**
     * Queued fetch of ServiceSettings metadata. The response is split on commas into key=value
     * pairs, and only mailing_list_length is stored, as an int preference:
     * "mailing_list_length=10" stores 10. Pairs without exactly one "=" and non-numeric values are
     * skipped.
     */
    @Override
    public void getServiceSettings(final Account account) {
        long accountId = -1;
        if (account != null) {
            accountId = account.mId;
        }

        IMessagingCommand cmd = ProtocolManager.getMessagingCommand(accountId);
        final DefaultOperation operation = new DefaultOperation("getServiceSettings", accountId);

        put(operation, cmd, mListener, new Runnable() {
            @Override
            public void run() {
                try {
                    Store remoteStore = Store.getInstance(account, mContext);
                    if (null == remoteStore) {
                        return;
                    }
                    String resp = remoteStore.getMetaData(getMetadataCommand("ServiceSettings"), getMetaDataResponseString(account.phoneId));
                    String settings[] = getMetaData(resp, ",");
                    if (settings == null || settings.length == 0) {
                        Log.e(LOG_TAG, "getServiceSettings no service settings");
                        return;
                    }
                    for (String setting : settings) {
                        String[] token = setting.split("=");
                        if (token == null || token.length != 2) {
                            continue;
                        }
                        if ("mailing_list_length".equalsIgnoreCase(token[0])) {
                            try {
                                Preference.putInt("mailing_list_length",
                                        Integer.valueOf(token[1]), account.mId);
                            } catch (NumberFormatException ne) {
                                Log.e(LOG_TAG, "getServiceSettings invalid service="
                                        + token[0] + " value=" + token[1]);
                                ne.printStackTrace();
                                continue;
                            }
                        }
                    }
                } catch (MessagingException me) {
                    if (isRetryException(me, operation)) {
                        return;
                    }

                    me.toString();
                }
            }
        });
    }

    /**
     * Mailbox type 11 is rebuilt from the memory card by ArchiveUtility, with ArchiveMessageFormat
     * as the format callback. Local mailboxes are reported to mListener as complete (progress 100)
     * without contacting the server. All others, including a null mailbox, use the base sync.
     */
    @Override
    public void synchronizeMailbox(final Account account,
                                   final Mailbox mailbox, final MessagingListener listener,
                                   boolean showProgress, boolean backGround) {
        if (mailbox != null && mailbox.mType == 11) {
            ArchiveUtility.syncVoiceMailFromMemoryCard(mContext, mailbox.mId,
                    account.mId,
                    new ArchiveMessageFormat(),
                    listener);
        } else if (mailbox != null && mailbox.isLocal()) {
            Log.i(LOG_TAG, ">> folder=" + Mailbox.getDisplayName(mContext, mailbox.mId)
                    + " is local, need not sync <<");
            mListener.synchronizeMailbox(account.mId, mailbox.mId, 0, null,
                    100, null, showProgress,
                    backGround);
            return;
        } else {
            super.synchronizeMailbox(account, mailbox, listener, showProgress, backGround);
        }
    }

    /**
     * No cap: the requested limit is used as it is for every mailbox.
     */
    @Override
    protected int getVisibleLimit(int limit, Mailbox mailbox) {
        return limit;
    }

    /**
     * Only the greetings mailbox (type 10) is uploaded; other types are logged and ignored.
     */
    @Override
    protected void processPendingUploadsSynchronous(Account account,
                                                    ContentResolver resolver, String[] accountIdSelectionArgs, int mailboxType)
            throws MessagingException {
        if (mailboxType != 10) {
            Log.e(LOG_TAG, "can not process request other than greetings folder");
            return;
        }
        super.processPendingUploadsSynchronous(account, resolver, accountIdSelectionArgs,
                mailboxType);
    }

    /**
     * Tags the thread's traffic stats, then handles greeting uploads, deletes and updates, in that
     * order.
     */
    @Override
    protected void processPendingActionsSynchronous(Account account)
            throws MessagingException {
        TrafficStats.setThreadStatsTag(TrafficFlags.getSyncFlags(
                mContext, account));
        ContentResolver resolver = mContext.getContentResolver();
        String[] accountIdSelectionArgs = {Long.toString(account.mId)};
        processPendingUploadsSynchronous(account, resolver, accountIdSelectionArgs,
                10);
        processPendingDeletesSynchronous(account, resolver, accountIdSelectionArgs);
        processPendingUpdatesSynchronous(account, resolver, accountIdSelectionArgs);
    }

    /**
     * Stores one synced or archived message. The greeting header is parsed first so that
     * updateMessageFields sees the greeting type, and a CDG greeting then gets its name with the
     * real group id. After the transcription step the message is saved, its attachments are stored
     * against the valid content type set, the attachment and loaded flags are written, and a call
     * log entry is added. Last, a saved CDG greeting is linked to its group, and the group is
     * created if none exists.
     */
    @Override
    public void copyOneMessageToProvider(Message message, VmailContent.Message localMessage, int flagLoaded,
                                         Context context, boolean option) {
        String cdgId = null;
        try {
            cdgId = parseGreetingTypeHeader(message, localMessage);
            if (!updateMessageFields(localMessage, message, localMessage.mAccountKey, localMessage.mMailboxKey)) {
                Log.e(LOG_TAG, "copyOneMessageToProvider msg ignored since updating msg fields failed");
                return;
            }
            if (localMessage.isGreetingMessage()) {
                if (!TextUtils.isEmpty(cdgId)) {
                    setGreetingName(localMessage, cdgId);
                }
                // mFlagFavorite takes the server CNS flag by OR, so a value that is already set
                // stays set.
                localMessage.mFlagFavorite |= message.isSet(Flag.CNS_GREETINGS_ON);
            }
            ArrayList<Part> viewables = new ArrayList<>();
            ArrayList<Part> attachments = new ArrayList<>();
            MimeUtility.collectParts(message, viewables, attachments);
            // Transcription text is read only when the state header said READY.
            if (localMessage.isTrxStateReady()) {
                updateTranscription(localMessage, attachments);
            }
            saveOrUpdate(localMessage, context);
            LegacyConversions.updateAttachments(context, localMessage, attachments,
                    MessagingControllerHelper.mValidContentTypeSet);
            localMessage.mFlagLoaded = flagLoaded;
            ContentValues cv = new ContentValues();
            cv.put("flagAttachment", localMessage.mFlagAttachment);
            cv.put("flagLoaded", localMessage.mFlagLoaded);
            Uri uri = ContentUris.withAppendedId(VmailContent.Message.CONTENT_URI, localMessage.mId);
            context.getContentResolver().update(uri, cv, null, null);
            CallLogManager.insertVoiceMailCallLog(mContext, localMessage);
        } catch (MessagingException me) {
            me.printStackTrace();
            Log.e(LOG_TAG, "Error while copying downloaded message." + me);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        if (!localMessage.isSaved()) {
            Log.e(LOG_TAG, "copyOneMessageToProvider message is not saved");
            return;
        }
        if (TextUtils.isEmpty(cdgId)) {
            Log.i(LOG_TAG, "copyOneMessageToProvider not a cdg group message");
            return;
        }
        // The lookup needs localMessage.mId, so it runs only after the message has been saved.
        CdgGroup cdg = CdgGroup.restoreCdgGroupWithServerId(mContext, cdgId, localMessage.mAccountKey);
        if (cdg == null) {
            Log.e(LOG_TAG, ">>>>>>>>>>>>> cdg greeting message downloaded for CDG but no groups cdgId=" + cdgId);
            if (!TextUtils.isEmpty(cdgId)) {
                // Integer.valueOf needs a numeric id: "3" creates "Group 3" linked to this
                // greeting.
                saveCdgGroup(Integer.valueOf(cdgId), null, localMessage);
            }
            return;
        }
        cdg.mMessageKey = localMessage.mId;
        cdg.mActive = localMessage.isActiveGreeting() ? 1 : 0;
        // A group counts as occupied once it has a valid greeting or numbers; this code never sets
        // mOccupied back to 0.
        if (VmailContent.Message.isValidMessageId(cdg.mMessageKey) || !TextUtils.isEmpty(cdg.mMdnList)) {
            cdg.mOccupied = 1;
        }
        mContext.getContentResolver().update(ContentUris.withAppendedId(CdgGroup.CONTENT_URI, cdg.mId),
                cdg.toContentValues(), null, null);
        Log.i(LOG_TAG, "cdg message updated during sync");
    }

    /**
     * Fills the local message from server headers in a fixed order: transcription state, the
     * common fields from LegacyConversions, the sender, the CNS bit, DSN and message context,
     * duration, importance and sensitivity. Later steps can overwrite earlier ones; for example, a
     * DSN sets type 32 and its own sender after updateFromAddress has run. Returns true whenever
     * it returns; failures arrive as exceptions.
     */
    @Override
    protected boolean updateMessageFields(VmailContent.Message localMessage,
                                          Message message, long accountId, long mailboxId)
            throws MessagingException {
        parseTranscriptionStateHeader(message, localMessage);
        if (localMessage.isTrxStateInProgress()) {
            Log.e(LOG_TAG, "msgId=" + localMessage.mId + " serverId="
                    + message.getUid()
                    + " Message synced though Transcription in progress");
            // The notification is posted only for messages not yet stored, with an id of 0 or
            // below.
            if (localMessage.mId <= 0L) {
                ServiceLogger.postToNotification(Vmail.getAppContext(), "msgId=" + localMessage.mId + " serverId="
                                + message.getUid()
                                + " Message synced though Transcription in progress",
                        true);
            }
        }

        LegacyConversions.updateMessageFields(localMessage, message,
                accountId, mailboxId);
        updateFromAddress(localMessage, message, accountId);
        setGreetingFlag(localMessage, message);
        parseMessageContextHeader(message, localMessage);
        parseContentDurationHeader(message, localMessage);
        parseImportanceHeader(message, localMessage);
        parseSensitivityHeader(message, localMessage);
        return true;
    }

    /**
     * Uploads the pending greetings of the greetings folder.
     */
    @Override
    public void uploadGreetingMessages(final long accountId, final long messageId,
                                       final Mailbox mailbox, final long greetingType, final long requestId) {

        // The queued run does not use messageId or mailbox; it pushes the pending greetings-folder
        // uploads of the whole account between progress reports 10 and 100. For greeting types 2
        // and 1 it stores skip_greetings_setup, the same flag that parseGreetingTypeHeader sets
        // for voice-signature and normal greetings.
        IMessagingCommand cmd = ProtocolManager.getMessagingCommand(accountId);
        final UploadGreeting operation = new UploadGreeting("uploadGreeting",
                accountId, greetingType, -1L);

        mListener.uploadGreetingStatus(null, 10L, accountId, greetingType);

        put(operation, cmd, mListener, new Runnable() {
            @Override
            public void run() {
                try {
                    String[] accountIdSelectionArgs = {Long.toString(accountId)};
                    Account account = Account.restoreAccountWithId(mContext, accountId);
                    /* process pending creates/updates for greetings folder */
                    processPendingUploadsSynchronous(account,
                            mContext.getContentResolver(),
                            accountIdSelectionArgs, 10);
                    /* set the skipGreetingSetup flag */
                    if (greetingType == 2
                            || greetingType == 1) {

                        Preference.putBoolean(
                                "skip_greetings_setup", true,
                                accountId);
                    }
                    mListener.uploadGreetingStatus(null, 100L, accountId, greetingType);
                } catch (MessagingException me) {
                    if (isRetryException(me, operation)) {
                        operation.onComplete();
                        return;
                    }
                    mListener.uploadGreetingStatus(me, 0L, accountId, greetingType);
                }
            }
        });
    }

    /**
     * Writes the message to an archive file through ArchiveMessageFormat.buildMimeMessage and
     * returns ArchiveUtility's result; accountId is not used.
     */
    @Override
    public String archiveMessage(long accountId, long messageId) {
        return ArchiveUtility.archiveMessageToFile(messageId,
                new ArchiveMessageFormat());
    }

    /**
     * DSNs keep the sender set by parseDsnMessage, and greetings get a generated name with group
     * id "0" at this point. Otherwise, when X_CallBackNumber_was_changed is "Yes",
     * X-CNS-Callback-Number becomes the sender, or "Unknown" if that header is empty. In all other
     * cases the existing From is cut at "@". The contact cache is refreshed for the chosen sender.
     */
    @Override
    public void updateFromAddress(VmailContent.Message localMessage, Message message,
                                  long accountId) throws MessagingException {
        if (localMessage.isDeliveryFailed()) {
            return;
        }
        if (localMessage.isGreetingMessage()) {
            setGreetingName(localMessage, "0");
            return;
        }
        String changed[] = message
                .getHeader("X_CallBackNumber_was_changed");
        if (changed != null && !TextUtils.isEmpty(changed[0])
                && "Yes".equalsIgnoreCase(changed[0])) {
            Log.i(LOG_TAG, "callback number is present for serverId="
                    + localMessage.mServerId);
            String senderNumber[] = message
                    .getHeader("X-CNS-Callback-Number");
            if (senderNumber != null && !TextUtils.isEmpty(senderNumber[0])) {
                localMessage.mFrom = senderNumber[0];
                localMessage.mDisplayName = senderNumber[0];
                ContactCache.getInstance().update(localMessage.mFrom, false);
            } else {
                localMessage.mFrom = "Unknown";
                localMessage.mDisplayName = "Unknown";
                ContactCache.getInstance().update(localMessage.mFrom, false);
            }
        } else {
            normalizeSenderNumber(localMessage);
        }
    }

    /**
     * Queued. The language is saved as language_select only after the store call returns;
     * obtain(-1) reports success and obtain(0) a missing store.
     */
    @Override
    public void setTuiLanguage(final int language, final Account account) {
        long accountId = account.mId;
        IMessagingCommand cmd = ProtocolManager.getMessagingCommand(accountId);
        final SetTuiLanguage operation = new SetTuiLanguage("setTuiLanguage",
                accountId);
        put(operation, cmd, mListener, new Runnable() {
            @Override
            public void run() {
                try {
                    Store remoteStore = Store
                            .getInstance(account, mContext);
                    if (remoteStore != null) {
                        remoteStore.setLanguage(language);
                        Preference.putInt("language_select",
                                language, account.mId);
                        mListener.languageChangeStatus(
                                MessagingException.obtain(-1), account.mId);
                    } else {
                        mListener.languageChangeStatus(
                                MessagingException.obtain(0), account.mId);
                    }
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
     * Queued like setTuiLanguage and reported through promptChangeStatus with the same result
     * codes.
     */
    @Override
    public void setTuiPromptLevel(final int promptLevel, final Account account) {
        long accountId = account.mId;
        IMessagingCommand cmd = ProtocolManager.getMessagingCommand(accountId);
        final SetTuiPromptLevel operation = new SetTuiPromptLevel("setTuiPromptLevel", accountId);
        put(operation, cmd, mListener, new Runnable() {
            @Override
            public void run() {
                try {
                    Store remoteStore = Store.getInstance(account, mContext);
                    if (remoteStore != null) {
                        remoteStore.setLanguage(promptLevel);
                        Preference.putInt("language_select",
                                promptLevel, account.mId);
                        mListener.promptChangeStatus(
                                MessagingException.obtain(-1), account.mId);
                    } else {
                        mListener.promptChangeStatus(
                                MessagingException.obtain(0), account.mId);
                    }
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
     * Queues a DeleteCdg operation that reconciles one staged group through processDeleteCdg,
     * using a freshly loaded account. Exceptions that are not retryable go to deleteCdgStatus, and
     * success reports nothing from here. A retryable exception returns without calling onComplete.
     */
    @Override
    public void deleteCdg(final Account account, final long cdgId) {
        final long accountId = account.mId;
        IMessagingCommand cmd = ProtocolManager.getMessagingCommand(accountId);
        final DeleteCdg operation = new DeleteCdg("deleteCdg", accountId, cdgId);
        put(operation, cmd, mListener, new Runnable() {
            @Override
            public void run() {
                try {
                    String[] accountIdSelectionArgs = {Long.toString(account.mId)};
                    processDeleteCdg(Account.restoreAccountWithId(mContext, accountId),
                            mContext.getContentResolver(), accountIdSelectionArgs,
                            cdgId);
                } catch (MessagingException me) {
                    if (isRetryException(me, operation)) {
                        return;
                    } else {
                        if (Logging.LOGD) {
                            Log.i(LOG_TAG, "deleteCdg", me);
                        }
                        mListener.deleteCdgStatus(me, accountId);
                    }
                }
            }
        });
    }

    /**
     * No-op: large messages are not fetched separately by this controller.
     */
    @Override
    protected void loadLargeMessages(Account account, Folder remoteFolder, ArrayList<Message> largeMessages, Mailbox mailbox, ArrayList<ArrayList<ContentProviderOperation>> operations) {
        Log.i(LOG_TAG, "VzwMessagingController: loadLargeMessages() do nothing");
    }

    /**
     * An archived message (archive path set) whose content is not marked loaded (mFlagLoaded other
     * than 1) is loaded from the archive; every other message takes the base path.
     */
    @Override
    public void loadMessageForView(long messageId) {
        VmailContent.Message localMsg = VmailContent.Message.restoreMessageWithId(mContext, messageId);
        if (localMsg != null && localMsg.mArchivedPath != null && localMsg.mFlagLoaded != 1) {
            ArchiveUtility.loadAttachment(messageId, mListener);
        } else {
            super.loadMessageForView(messageId);
        }
    }

    /**
     * Reports success, obtain(-1), at once without any server call.
     */
    @Override
    public void setGreetingType(long accountId, long greetingType) {
        mListener.setGreetingStatus(MessagingException.obtain(-1), greetingType);
    }

    /**
     * Builds a bit mask from the advertised types, tested with contains in this order: "personal"
     * gives 1, "voiceSignature" 2 and "CliDependentGreeting" 4. Each CliDependentGreeting<n> also
     * creates group n for the account if it is missing. Example: ["personal",
     * "CliDependentGreeting2"] stores 5 and creates "Group 2". The mask replaces any stored value,
     * and a non-numeric suffix makes parseInt throw.
     */
    protected void saveGreetingTypesAllowed(String[] types,
                                            Account account) {
        int allowedMask = 0;
        for (String type : types) {
            if (type.contains("personal")) {
                allowedMask |= 1;
            } else if (type
                    .contains("voiceSignature")) {
                allowedMask |= 2;
            } else if (type.contains("CliDependentGreeting")) {
                allowedMask |= 4;
                /* Get the cdg group id from the name */
                String[] ids = type.split("CliDependentGreeting");
                if (ids.length > 1) {
                    String cdg_group = ids[1];
                    CdgGroup cdg = CdgGroup.restoreCdgGroupWithServerId(mContext, cdg_group,
                            account.mId);
                    if (cdg == null) {
                        cdg = new CdgGroup();
                        cdg.mServerId = Integer.parseInt(cdg_group);
                        cdg.mGroupName = "Group " + ids[1];
                        cdg.mAccountKey = account.mId;
                        mContext.getContentResolver().insert(
                                CdgGroup.CONTENT_URI, cdg.toContentValues());
                    }
                }
            }
        }
        Preference
                .putInt("greeting_types_allowed", allowedMask, account.mId);
    }

    /**
     * Splits on commas that are not inside brackets: the lookahead rejects a comma that is
     * followed by text without "[" up to a "]". Example: "A=[1,2],B=[3]" gives "A=[1,2]" and
     * "B=[3]".
     */
    String[] splitCdgList(String mailingList) {
        return mailingList.split(",(?![^\\[]*\\])");
    }

    /**
     * Removes every "[" and "]" anywhere in the string, so "[1,2]" gives "1,2".
     */
    String stripBrackets(String str) {
        return str.replace("[", "").replace("]", "");
    }

    /**
     * Callback for ArchiveUtility. buildMimeMessage writes a message and its media out in archive
     * form. parseMimeMessage reads such a MIME message back into a local message, with attachments
     * pointing at the files named in X-Media-Path headers.
     */
    public class ArchiveMessageFormat implements
            IArchiveMessageFormatCallback {

        /**
         * Writes the Message-Context, duration, x-cli_number, transcription, sensitivity and notes
         * headers. Then, unless the VolteUtility check before the loop returns true, each
         * attachment with a content URI is copied to the archive location as
         * <displayName>_<yyyyMMddHHmmss><extension>. Its contentUri is pointed at the copy, an
         * X-Media-Path header records the copy's location, and the source file is deleted. A
         * failed copy throws MessagingException(1) and stops the loop.
         */
        @Override
        public void buildMimeMessage(Context mContext,
                                     VmailContent.Message message, MimeMessage outMessage)
                throws MessagingException {
            try {
                outMessage.setHeader("Message-Context",
                        VolteUtility.getMessageContextHeader(message));
                outMessage.setHeader((VolteUtility.isAtcTlsKdo()) ? "X-MCPDuration" :
                        "Content-Duration",
                        "" + message.mMessageDuration);
                outMessage.setHeader("x-cli_number",
                        "" + message.mFrom);
                setTranscriptionHeaders(message, outMessage);
                buildSensitivityHeaderForArchieve(message, outMessage);
                if (!TextUtils.isEmpty(message.mNotesContent)) {
                    outMessage.setHeader("X-Notes",
                            "" + message.mNotesContent);
                    outMessage.setTypeDateHeader(
                            "X-Notes-Date",
                            new Date(message
                                    .mNotesDate));
                }
                if (!VolteUtility.isGoogleFi()) {
                    for (VmailContent.Attachment attachment : VmailContent.Attachment
                            .restoreAttachmentsWithMessageId(mContext, message.mId)) {
                        if (attachment.mContentUri == null) {
                            continue;
                        }
                        String fileName = message.mDisplayName + "_" + dateFormat.format(new Date(message.mTimeStamp));
                        fileName += VolteUtility.getExtensionByMimeType(attachment.mMimeType);
                        String location = VolteUtility.getArchiveLocation(mContext) + "/" + fileName;
                        File srcFile = AttachmentUtilities.getAttachmentFilename(mContext,
                                message.mAccountKey, attachment.mId);
                        Uri uri = VolteUtility.copyFile(location, srcFile, true);
                        if (uri == null) {
                            ServiceLogger.CriticalLogStats.logStats("BuildMimeMessage file Uri is null ");
                            throw new MessagingException(1);
                        }
                        // Update dst file URI
                        ContentValues cv = new ContentValues();
                        cv.put("contentUri", uri.toString());
                        VmailContent.update(mContext, VmailContent.Attachment.CONTENT_URI, attachment.mId, cv);
                        outMessage.addHeader("X-Media-Path", location);
                        // A failed delete is only logged; the copy and the updated contentUri stay
                        // in place.
                        if (!srcFile.delete()) {
                            Log.e(LOG_TAG, "delete file failed. File=" + srcFile.getName());
                        }
                    }
                }
            } catch (MessagingException e) {
                e.printStackTrace();
                throw e;
            }
        }

        /**
         * Only READY messages get "X-Transcription-State: READY" and, when a transcript exists,
         * X-Transcript. Header errors are printed and ignored.
         */
        private void setTranscriptionHeaders(VmailContent.Message localMessage, Message outMessage) {
            if (localMessage.isTrxStateReady()) {
                try {
                    outMessage.setHeader("X-Transcription-State",
                            "READY");
                    if (!TextUtils.isEmpty(localMessage.mTranscription)) {
                        outMessage.setHeader("X-Transcript",
                                localMessage.mTranscription);
                    }
                } catch (Exception me) {
                    me.printStackTrace();
                }
            }
        }

        /**
         * Turns each X-Media-Path value into an unsaved Attachment with a file URI, a MIME type
         * taken from the extension, a file name and a size. Missing or empty files and unknown
         * extensions are skipped. Null means no header or no usable file, and parseMimeMessage
         * then drops the message.
         */
        private ArrayList<VmailContent.Attachment> parseMediaPathHeader(Message message, VmailContent.Message localMessage)
                throws MessagingException {
            String mediaPath[] = message.getHeader("X-Media-Path");
            if (mediaPath == null || mediaPath.length <= 0 || TextUtils.isEmpty(mediaPath[0])) {
                Log.e(LOG_TAG, "parseMediaPathHeader x-Media hdr is not present");
                return null;
            }
            ArrayList<VmailContent.Attachment> attachments = new ArrayList<VmailContent.Attachment>();
            boolean gotValidPath = false;
            for (String path : mediaPath) {
                File file = new File(path);
                if (!file.exists() || file.length() <= 0) {
                    Log.e(LOG_TAG, "parseMediaPathHeader file does not exist file="
                            + path + " len=" + file.length());
                    continue;
                }
                String mimeType = VolteUtility.getMimeTypeByExtension(path);
                if (mimeType == null) {
                    Log.e(LOG_TAG, "parseMediaPathHeader unknown media file file=" + path);
                    continue;
                }
                gotValidPath = true;
                VmailContent.Attachment attachment = new VmailContent.Attachment();
                String uri = Utility.getFileUri(path);
                attachment.mContentUri = uri;
                attachment.mMimeType = mimeType;
                attachment.mFileName = Uri.parse(uri).getLastPathSegment();
                attachment.mSize = file.length();
                attachments.add(attachment);
            }
            if (!gotValidPath) {
                Log.e(LOG_TAG, "parseMediaPathHeader no media files");
                return null;
            }
            return attachments;
        }

        /**
         * Copies X-Notes and, when X-Notes-Date parses, its time in milliseconds; a missing
         * X-Notes header skips the date as well.
         */
        private void parseNotesHeader(Message message, VmailContent.Message localMessage)
                throws MessagingException {
            String notes[] = message.getHeader("X-Notes");
            if (notes == null || notes.length <= 0 || TextUtils.isEmpty(notes[0])) {
                Log.i(LOG_TAG, "x-Notes hdr is not present");
                return;
            }

            Log.i(LOG_TAG, "x-notes=" + notes[0]);
            localMessage.mNotesContent = notes[0];
            Date date = message.getHeaderTypeDate("X-Notes-Date");
            if (date != null) {
                localMessage.mNotesDate = date.getTime();
            }
        }

        /**
         * Archive variant of parseTranscriptionStateHeader: only READY is kept, as 0x100 plus the
         * X-Transcript text, and every other value, InProcess included, becomes 0x40.
         */
        private void parseTranscriptionStateHeaderForArchive(Message message, VmailContent.Message localMessage)
                throws MessagingException {
            String state[] = message.getHeader("X-Transcription-State");
            String info = "x-transcription-state hdr is not present";
            if (state == null || state.length <= 0 || TextUtils.isEmpty(state[0])) {
                Log.i(LOG_TAG, info);
                return;
            }
            Log.i(LOG_TAG, "x-transcription-state=" + state[0]);
            /* clear the transcription state bits */
            localMessage.mFlags &= ~0x1c0;
            if ("READY".equalsIgnoreCase(state[0])) {
                localMessage.mFlags |= 0x100;
                String trx[] = message.getHeader("X-Transcript");
                if (trx != null && trx.length > 0 && !TextUtils.isEmpty(trx[0])) {
                    localMessage.mTranscription = trx[0];
                }
            } else {
                Log.e(LOG_TAG, "incorrect x-transcription-state header " + state[0]);
                localMessage.mFlags |= 0x40;
            }
            info = "x-transcription-state=" + localMessage.mFlags + " trx=" + localMessage.mTranscription;
            Log.i(LOG_TAG, info);
        }

        /**
         * Media files come first: without one usable X-Media-Path file, the message is not stored.
         * Notes and transcription are read next, and errors there are printed.
         * copyOneMessageToProvider then stores the message with flagLoaded 0. Each attachment is
         * saved afterwards with the message's account and the id the copy gave it, so the save
         * must follow the copy.
         */
        @Override
        public void parseMimeMessage(Context context,
                                     MimeMessage inMessage, VmailContent.Message outMessage, boolean onlyFlags) {
            ArrayList<VmailContent.Attachment> attachments = null;
            try {
                attachments = parseMediaPathHeader(inMessage, outMessage);
                if (attachments == null) {
                    Log.e(LOG_TAG, "parsing media files failed for message");
                    return;
                }

                parseNotesHeader(inMessage, outMessage);
                parseTranscriptionStateHeaderForArchive(inMessage, outMessage);
            } catch (MessagingException e) {
                e.printStackTrace();
            }
            copyOneMessageToProvider(inMessage, outMessage, 0, context, false);
            /* link the media files to the saved message */
            for (VmailContent.Attachment attachment : attachments) {
                attachment.mAccountKey = outMessage.mAccountKey;
                attachment.mMessageKey = outMessage.mId;
                attachment.save(context);
            }
        }

    }
}
