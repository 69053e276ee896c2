/*
 * Base handler for voicemail protocol requests. It loads Account, Mailbox and Message records from
 * the content provider by id and passes the work to the MessagingController in mMsgController,
 * reporting early failures to the LegacyListener. Most account-based requests report
 * MessagingException.obtain(40) to the listener and stop when the account row is gone. Deletion
 * runs deleteMessageSync, then moveDeleteMessage for each id, then deleteCANIDContact, and finally
 * processPendingActions so that local changes reach the server. Many methods only log or return
 * null, -1 or "" as defaults for protocol subclasses to override. mMsgController is not assigned
 * here, so a subclass must set it before any delegating method runs.
 */
package com.samsung.vvm.factory;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.samsung.vvm.ArchiveUtility;
import com.samsung.vvm.CallLogManager;
import com.samsung.vvm.Controller;
import com.samsung.vvm.DefaultCapabilities;
import com.samsung.vvm.ICapability;
import com.samsung.vvm.MessagingListener;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.AttUtility;
import com.samsung.vvm.carrier.SePlanCapability;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.att.volte.capability.AttPlanCapability;
import com.samsung.vvm.carrier.tmo.volte.capabilities.TmoPlanCapability;
import com.samsung.vvm.carrier.vzw.volte.common.DeviceConfig;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.Utility;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.CdgGroup;
import com.samsung.vvm.common.provider.Contact;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.common.provider.VmailContent.Attachment;
import com.samsung.vvm.common.provider.VmailContent.Message;
import com.samsung.vvm.common.utility.AttachmentUtilities;
import com.samsung.vvm.connectivity.ConnectionManager;
import com.samsung.vvm.dump.DumpManager;
import com.samsung.vvm.dump.ServiceLogger;
import com.samsung.vvm.messaging.MessagingController;
import com.samsung.vvm.sms.AluParserIncompatibleImpl;
import com.samsung.vvm.sms.DefaultMessageHandlerImpl;
import com.samsung.vvm.sms.ISmsParser;
import com.samsung.vvm.sms.SmsParserIncompatibleImpl;
import com.samsung.vvm.sms.SmsParserLegacyImpl;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.Util;

import java.util.ArrayList;
import java.util.List;

public abstract class DefaultProtocolAbsImpl {
    protected Context mContext;
    /**
     * Instance field, not a constant, so a subclass can replace the log tag; by default it carries
     * the base class name.
     */
    protected String TAG = "UnifiedVVM_" + DefaultProtocolAbsImpl.class.getSimpleName();
    /**
     * The three capability objects start with account id -1 and are shared across calls;
     * getSeCapability rewrites their account id each time, so a previously returned instance
     * changes with the next call.
     */
    protected ICapability mSeCapability = new SePlanCapability(-1);
    protected ICapability mAttCapability = new AttPlanCapability(-1);
    protected ICapability mTmoCapability = new TmoPlanCapability(-1);
    /**
     * Every delegating method dereferences this field, so it must be assigned before those methods
     * are used.
     */
    protected MessagingController mMsgController;

    protected Controller.LegacyListener mLegacyListener;
    /**
     * Milliseconds (120000 = 2 minutes); getMoSmsTimeout widens it to long.
     */
    protected int MO_SMS_TIMEOUT = 120000; // 2mins
    /**
     * Used as a switch key in getSeCapability; a null value makes that switch throw
     * NullPointerException, so it must be set first.
     */
    protected String parentSalesCode;

    public DefaultProtocolAbsImpl(Context context, Controller.LegacyListener listener) {
        mContext = context;
        mLegacyListener = listener;
    }

    public long getMoSmsTimeout() {
        return MO_SMS_TIMEOUT;
    }

    /**
     * The restored account is passed on even when it is null; the controller receives whatever the
     * lookup returned.
     */
    public void getGreetingTypesAllowed(long accountId) {
        Account account = Account.restoreAccountWithId(mContext, accountId);
        mMsgController.getGreetingTypesAllowed(account);
    }

    /**
     * Lists folders only when the account has no type-0 mailbox yet; an existing one is reported
     * as complete (progress 100, no error) without contacting the server.
     */
    public void updateMailboxList(long accountId) {
        Account account = Account.restoreAccountWithId(mContext, accountId);
        if (account == null) {
            // On Google Fi a missing account is dropped silently; otherwise the listener gets
            // error 40 with progress 0.
            if (!VolteUtility.isGoogleFi()) {
                mLegacyListener.listFolders(accountId, 0, MessagingException.obtain(40));
            }
            return;
        }

        Mailbox mailbox = Mailbox.restoreMailboxOfType(mContext, accountId, 0);
        if (mailbox == null) {
            mMsgController.listFolders(accountId, mLegacyListener, account);
        } else {
            Log.i(TAG, "updateMailboxList Found inbox. So, no refresh");
            mLegacyListener.listFolders(accountId, 100, null);
        }
    }

    /**
     * Order matters: mailbox type filters come first, then the number check, then pending actions,
     * quota and the mailbox sync, so queued local changes are pushed before the server state is
     * read back.
     */
    public void updateMailbox(long accountId, long mailboxId, boolean userRequested, boolean syncMessages,
                              boolean getMtv, boolean isEmailTriggered) {
        Log.i(TAG, ">> updateMailbox <<");
        Account account = Account.restoreAccountWithId(mContext, accountId);
        Mailbox mailbox = Mailbox.restoreMailboxWithId(mContext, mailboxId);
        if (account == null || mailbox == null) {
            return;
        }
        // Type 8 mailboxes are never synchronized here.
        if (mailbox.mType == 8) {
            return;
        }
        // Type 11 first resets the listener's archive refresh to 0, then syncs directly, skipping
        // the number check, pending actions and quota.
        if (mailbox.mType == 11) {
            mLegacyListener.archiveMessageRefreshCallback(null, accountId, mailboxId, 0);
            mMsgController.synchronizeMailbox(account, mailbox, mLegacyListener, syncMessages, isEmailTriggered);
            return;
        }

        // Local mailboxes have nothing on the server, so completion (100) is reported straight to
        // the listener.
        if (mailbox.isLocal()) {
            mLegacyListener.synchronizeMailbox(account.mId, mailboxId, 0, null, 100, null, syncMessages, isEmailTriggered);
            return;
        }

        try {
            String number = ConnectionManager.getInstance().getMdn(account.subId);
            // Mismatch requires both strings to be non-empty and the display name not to contain
            // the number; e.g. number "123" with display name "Box 123" passes, with "Box 456" the
            // account data is cleared and sync stops.
            if (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(account.mDisplayName) && !account.mDisplayName.contains(number)) {
                String logMsg = ">>> mdn mismatch in update num=" + number + " account=" + account.mDisplayName;
                Log.e(TAG, logMsg);
                Log.logToDropBox(TAG, logMsg);
                ServiceLogger.postToNotification(mContext,
                        "mdn mismatch in update num=" + number + " account=" + account.mDisplayName, true);
                clearData(accountId, account.phoneId);
                return;
            }

        } catch (MessagingException e) {
            e.printStackTrace();
            Log.i(TAG, "updateMailbox no permission=" + e.getMessage());
            // Only exception type 67 clears the data; any other MessagingException is logged and
            // the update continues.
            if (67 == e.getExceptionType()) {
                clearData(accountId, account.phoneId);
                return;
            }
        }

        processPendingActions(accountId);
        mMsgController.getQuota(accountId, mailboxId);
        // Type 10 mailboxes also refresh the allowed greeting types and, when getMtv is set, the
        // mailing list.
        if (mailbox.mType == 10) {
            mMsgController.getGreetingTypesAllowed(account);
            if (getMtv) {
                getMailingList(account, mailboxId);
            }
        }
        mMsgController.synchronizeMailbox(account, mailbox, mLegacyListener, syncMessages, isEmailTriggered);
    }

    /**
     * Clears the group locally, removes its linked message, then asks the server to delete the
     * group by its id.
     */
    public void deleteCdg(Account account, CdgGroup group, long mailboxId) {
        // Both values are read before reset(true) so the message delete and server delete use the
        // values as they were before the reset; the update URI below uses group.mId as it is after
        // the reset.
        long messageKey = group.mMessageKey;
        long serverId = group.mId;

        group.reset(true);
        ContentResolver resolver = mContext.getContentResolver();
        Uri uri = ContentUris.withAppendedId(CdgGroup.SYNCED_CONTENT_URI, group.mId);
        resolver.update(uri, group.toContentValues(), null, null);
        long[] messageIds = {messageKey};
        // isSynced is true, so deleteMessageSync also runs processPendingActions for the account.
        deleteMessageSync(account.mId, messageIds, mailboxId, true);

        mMsgController.deleteCdg(account, serverId);
    }

    /**
     * Checks run in order: message exists, its mailbox is type 10, account exists, size fits,
     * greeting count is within limit; each failure logs or reports and returns before anything is
     * changed.
     */
    public void uploadGreeting(long accountId, long messageId, int greetingType, long requestId) {
        Mailbox mailbox;
        Message message = Message.restoreMessageWithId(mContext, messageId);
        if (message == null) {
            Log.e(TAG, "no valid message..provided id is invalid");
            return;
        }

        mailbox = Mailbox.restoreMailboxWithId(mContext, message.mMailboxKey);
        // The type is re-read by mailbox id instead of using mailbox.mType.
        if (mailbox == null || Mailbox.getMailboxType(mContext, mailbox.mId) != 10) {
            Log.e(TAG, "can not process request other than greetings folder");
            return;
        }

        Account account = Account.restoreAccountWithId(mContext, accountId);
        if (account == null) {
            mLegacyListener.uploadGreetingStatus(MessagingException.obtain(40),
                    0, accountId, message.mType);
            return;
        }

        Cursor cursor = null;
        try {
            Attachment[] attachments = Attachment.restoreAttachmentsWithMessageId(mContext, messageId);
            if (attachments != null) {
                // Only the first attachment's size is checked against the server mailbox space; a
                // full mailbox reports error 45.
                if (VolteUtility.isServerMailboxSizeFull(attachments[0].mSize, accountId)) {
                    mLegacyListener.uploadGreetingStatus(MessagingException.obtain(45),
                            0, accountId, message.mType);
                    return;
                }
            }

            cursor = VolteUtility.getGreetingsCursor(mContext.getContentResolver(), accountId);
            // Strictly greater than: with mVisibleLimit 3, a count of 3 continues and 4 reports
            // error 44.
            if (cursor != null && cursor.getCount() > mailbox.mVisibleLimit) {
                Log.e(TAG, "No of greetings reached max limit");
                mLegacyListener.uploadGreetingStatus(MessagingException.obtain(44),
                        0, accountId, message.mType);
                return;
            }
        } catch (Exception e) {
            Log.e(TAG, "upload greetings failed");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Greetings of type 2 or 1 replace existing server copies of the same type, so those are
        // deleted before the new one is sent.
        if (message.isGreetingsOfType(2) ||
                message.isGreetingsOfType(1)) {
            deleteExistingGreetingsOfType(accountId, message.mType);
        }

        // Flag the message before the upload starts
        ContentValues cv = new ContentValues();
        // Bit 0x1000 is ORed into the existing flags so other flag bits are kept.
        cv.put("flags", message.mFlags | 0x1000);
        mContext.getContentResolver().update(ContentUris.withAppendedId(
                Message.CONTENT_URI, messageId), cv, null, null);
        // Status 2 is reported before the controller starts the upload.
        mLegacyListener.uploadGreetingStatus(null, 2L, accountId, message.mType);
        mMsgController.uploadGreetingMessages(accountId, messageId, mailbox, message.mType, requestId);
    }

    // Delete the synced greetings of the given type
    protected final void deleteExistingGreetingsOfType(long accountId, int greetingType) {
        // In SQL "type&greetingType" is true when the bitwise AND is non-zero, so any message
        // sharing a bit with greetingType matches; only rows with a non-empty syncServerId are
        // selected.
        String selection = "accountKey=" + accountId + " and type&" + greetingType
                + " and (syncServerId is not null and syncServerId!='')";
        try (Cursor cursor = mContext.getContentResolver().query(Message.CONTENT_URI,
                Message.CONTENT_PROJECTION, selection, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Message msg = (Message) VmailContent.getContent(cursor, Message.class);
                    // A row that cannot be read as a Message is passed on as id -1.
                    long[] messageIds = msg == null ? new long[]{-1L} : new long[]{msg.mId};
                    // Each match is deleted separately, using the account's type-6 mailbox as
                    // extraData; any exception ends the loop and is only logged.
                    deleteMessageSync(accountId, messageIds, Mailbox.findMailboxOfType(mContext, accountId, 6), true);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void activateDeactiveGreeting(long accountId, long messageKey, long greetingType,
                                         long requestId, boolean activate) {
        mMsgController.activateDeactivateGreeting(messageKey, greetingType, requestId,
                Account.restoreAccountWithId(mContext, accountId), activate);
    }

    public void checkConnection(long accountId, String sender) {
        Account account = Account.restoreAccountWithId(mContext, accountId);
        mMsgController.checkConnection(account, sender);
    }

    public void checkIfGreetingsExists(long accountId, boolean checkDefaultGreetingName, boolean checkCustomGreetingName) {
        Account account = Account.restoreAccountWithId(mContext, accountId);
        mMsgController.checkIfGreetingsExists(account, checkDefaultGreetingName, checkCustomGreetingName);
    }

    /**
     * Ids are collected while the cursor is open and deleted in one Controller call after it is
     * closed.
     */
    public void cleanupDisconnectedCdgs(long accountId) {
        // Delete CDG greeting messages that no longer belong to any CdgGroup
        Cursor cursor = VolteUtility.getCdgGreetingsCursor(mContext.getContentResolver(), accountId);
        ArrayList<Long> messageKeysToDelete = new ArrayList<>();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        Message msg = (Message) VmailContent.getContent(cursor, Message.class);
                        if (null != msg) {
                            // Looks up a CdgGroup whose messageKey is this message's id and reads
                            // column 4 of the first row; null means no group refers to the
                            // message.
                            Long companionCdgId =
                                    Util.getFirstRowLong(mContext, CdgGroup.CONTENT_URI,
                                            CdgGroup.CONTENT_PROJECTION,
                                            "messageKey=?",
                                            new String[]{Long.toString(msg.mId)}, null,
                                            4);
                            if (companionCdgId == null) {
                                messageKeysToDelete.add(msg.mId);
                            }
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }

        if (messageKeysToDelete.size() > 0) {
            long[] primitiveLongMessageKeys = Utility.toPrimitiveLongArray(messageKeysToDelete);
            Controller.getInstance(mContext).deleteMessages(primitiveLongMessageKeys);
        }
    }

    /**
     * Removes the placeholder contact (contactId -1) for a message's number once no message with
     * the same displayName remains.
     */
    protected void deleteCANIDContact(ContentResolver resolver, Message item) {
        String selection = "displayName=?";
        // String.valueOf turns a null display name into the text "null"; the same argument array
        // is reused for the contact delete.
        String[] selectionArgs = {String.valueOf(item.mDisplayName)};
        try (Cursor c = resolver.query(Message.CONTENT_URI, null,
                    selection, selectionArgs, null)) {
            if (c == null) {
                return;
            }
            // Any remaining message with this display name keeps the contact; a failed query is
            // only logged and the method continues to the delete.
            if (c.getCount() >= 1) {
                return;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Messages without a sender address leave contacts untouched.
        if (TextUtils.isEmpty(item.mFrom)) {
            return;
        }
        String contactSelection = "contactId = -1 AND contactNumber=?";
        resolver.delete(Contact.CONTENT_URI, contactSelection, selectionArgs);
    }

    /**
     * extraData is the mailbox id that moveDeleteMessage treats as the target; isSynced decides
     * whether pending actions are pushed to the server afterwards.
     */
    public void deleteMessageSync(long accountId, long[] messageIds, long extraData, boolean isSynced) {
        Log.i(TAG, "deleteMessageSync");
        Mailbox mailbox = null;
        for (long messageId : messageIds) {
            Uri uri;
            ContentResolver resolver = mContext.getContentResolver();

            // Google Fi messages are always deleted from the local message table
            if (VolteUtility.isGoogleFi()) {
                uri = ContentUris.withAppendedId(Message.CONTENT_URI, messageId);
            } else {
                // Outside Google Fi, an id with no mailbox ends the whole call, so later ids, the
                // inbox refresh and pending actions are skipped.
                mailbox = Mailbox.getMailboxForMessageId(mContext, messageId);
                if (mailbox == null) {
                    return;
                }
                // Local mailboxes use the main message table; server mailboxes use the archive
                // content URI.
                uri = ContentUris.withAppendedId(mailbox.isLocal() ? Message.CONTENT_URI : Message.ARCHIVE_CONTENT_URI, messageId);
            }
            moveDeleteMessage(resolver, mailbox, uri, messageId, extraData);
        }

        // Google Fi returns before the inbox refresh and pending-action push.
        if (VolteUtility.isGoogleFi()) {
            return;
        }

        // Refresh the inbox status when the deleted messages were in the inbox
        Mailbox boxInbox = Mailbox.restoreMailboxOfType(mContext, accountId, 0);
        // mailbox holds the mailbox of the last id in the loop, so the inbox refresh depends on
        // where the last message was.
        if (boxInbox != null && boxInbox.mId == mailbox.mId) {
            mLegacyListener.updateInboxStatus(accountId, !VolteUtility.isGoogleFi());
        }
        if (!isSynced) {
            Log.i(TAG, "deleteMessageSync not synced with the server");
            return;
        }
        // Push the pending local deletions to the server
        processPendingActions(accountId);
    }

    /**
     * Picks a hard delete or a move based on the mailbox: the target box (id equals extraData),
     * local mailboxes and type 10 delete the row and its files; type 0 removes the call log entry,
     * then deletes or moves; other types leave the row as it is.
     */
    public void moveDeleteMessage(ContentResolver resolver,
                                  Mailbox mailbox,
                                  Uri uri,
                                  long messageId,
                                  long extraData) {
        // The message is loaded before any delete so its fields are still available for the
        // contact cleanup at the end.
        Message item =
                Message.restoreMessageWithId(mContext, messageId);

        if (((mailbox.mId == extraData) ||
                mailbox.isLocal() ||
                mailbox.mType == 10)) {
            AttachmentUtilities.deleteAllAttachmentFiles(mContext, mailbox.mAccountKey, messageId);

            // Type 11 messages also have an archive file removed; CdgGroup links to the message
            // are updated before the row goes.
            if (mailbox.mType == 11) {
                ArchiveUtility.deleteFile(mContext, messageId);
            }
            CdgGroup.updateCdgForMessageDelete(mContext, messageId);
            resolver.delete(uri, null, null);
        } else if (mailbox.mType == 0) {
            if (item != null) {
                CallLogManager.deleteCallLogEntry(mContext,
                        item.mServerId);
            }

            // On an upgraded device the inbox row is moved instead, e.g. mailbox 5 with extraData
            // 7 ends with mailboxKey 7 and its attachment files kept.
            if (!DeviceConfig.isUpgradedDevice()) {
                AttachmentUtilities.deleteAllAttachmentFiles(mContext, mailbox.mAccountKey, messageId);
                resolver.delete(uri, null, null);
            } else {
                ContentValues cv = new ContentValues();
                cv.put("mailboxKey", extraData);
                resolver.update(uri, cv, null, null);
            }
        }
        // Runs on every branch, including when no row was changed, as long as the message could be
        // loaded.
        if (item != null) {
            deleteCANIDContact(resolver, item);
        }
    }

    /**
     * Default hooks from here on only log, do nothing or return null; protocol subclasses override
     * what they support.
     */
    public void processSms(String sender) {
        Log.i(TAG, "## processSms EMPTY ##");
    }

    public void processSms(int pId, int msgId, String sender) {
        Log.i(TAG, "## processSms EMPTY ##3");
    }

    /**
     * A null list means the protocol defines no parameters.
     */
    public List<String> getVmsParamList() {
        return null;
    }

    public List<String> getVmsParamList(int id) {
        return null;
    }

    public List<String> getVmgParamList() {
        return null;
    }


    public void updateCdg(long accountId, long cdgGroup) {
        Log.i(TAG, "## updateCdg EMPTY ##");
    }

    public void getQuota(long accountId, long mailboxId) {
        mMsgController.getQuota(accountId, mailboxId);
    }

    public void retrieveTcVersion(long accountId) {
        Log.i(TAG, "## retrieveTcVersion EMPTY ##");
    }

    public void retrieveTcText(long accountId) {
        Log.i(TAG, "## retrieveTcText EMPTY ##");
    }

    public void retrieveFtNoOfDays(long accountId, boolean retriveForDefaultGreeting, boolean retriveForCustomGreeting) {
        Log.i(TAG, "## retrieveFtNoOfDays EMPTY ##");
    }

    public void fetchActiveGreetingType(long accountId) {
        mMsgController.fetchActiveGreetingType(accountId);
    }

    public void authenticate(String oldPassword, String newPassword) {
    }

    /**
     * Order of checks sets the parser: legacy prefixes win, so "VVM..." text goes to the legacy
     * parser even if it also contains "MBOXUPDATE?m=". A null sms throws at the first check.
     */
    public void handleIncompatibleSms(String sms) {
        // Pick a parser for the message format
        ISmsParser ismsParser = null;
        if (isLegacyVoiceMailFormat(sms)) {
            ismsParser = new SmsParserLegacyImpl();
        } else if (sms.contains("MBOXUPDATE?m=") ||
                sms.contains("UNRECOGNIZED?cmd=STATUS")) {
            ismsParser = new SmsParserIncompatibleImpl();
        } else if (AttUtility.isAttUnsupportedFormat(sms)) {
            ismsParser = new AluParserIncompatibleImpl();
        }

        if (ismsParser != null) {
            new DefaultMessageHandlerImpl(ismsParser, mContext).process(sms);
        } else {
            // Unmatched text is only logged and dropped.
            Log.e(TAG, "Dont know how to handle!!!");
        }
    }

    /**
     * Case-sensitive prefix match on four fixed openings.
     */
    protected boolean isLegacyVoiceMailFormat(String sms) {
        return sms.startsWith("VVM") || sms.startsWith("You have")
                || sms.startsWith("Visual Voice Mail activity received")
                || sms.startsWith("Free Message from Verizon Wireless");
    }

    /**
     * -1 means no account was created; createMailbox uses the same value for no mailbox.
     */
    public long createDummyAccount(int phoneSelection) {
        return -1;
    }

    public long createMailbox(long accountId) {
        return -1;
    }

    /**
     * Acts only when the account is in a provisioning error state; otherwise nothing happens.
     */
    public void handleUnsupportedFormatOnInbox(MessagingException msgException, long accountId, Activity activity) {
        Log.i(TAG, "handleUnsupportedFormatOnInbox");
        boolean provisonStateError = VolteUtility.isProvisonStateError(accountId);
        if (provisonStateError) {
            Intent intent = VolteUtility.getNutErrorActivityIntent(activity,
                    6, msgException, accountId);
            // New task plus clear task replaces the current task stack with the error screen;
            // result request code is 12.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivityForResult(intent, 12);
        }
    }

    public void sendStatusMessage(int phoneId) {
        Log.i(TAG, "## sendStatusMessage EMPTY ##");
    }

    public void processDataSms(Intent intent, DumpManager dumpManager, long invalidAccountIdFromPhoneId) {
        Log.i(TAG, "processDataSms ## EMPTY ##");
    }

    /**
     * By default attachments are fetched during sync.
     */
    public boolean shouldDownloadAttachmentOnSync() {
        return true;
    }

    public void makeMessageRead(long[] messageIds) {
    }

    public void makeMessageStar(long[] messageIds) {
    }

    public void makeMessageUnRead(long[] messageIds) {
    }

    public void updateTuiSkipped(long accountId) {
        Log.i(TAG, "updateTuiSkipped ## EMPTY ##");

    }

    public void upgradeDowngradeSubscription(long accountId) {
        Log.i(TAG, "## upgradeDowngradeSubscription EMPTY ##");
    }

    /**
     * Same pattern as closeNut, setLanguage and setPassword: a missing account gets error 40 on
     * its own listener callback, otherwise the request goes to the controller.
     */
    public void setPrompt(int prompt, long accountId) {
        Account account = Account.restoreAccountWithId(mContext, accountId);
        if (account == null) {
            mLegacyListener.promptChangeStatus(MessagingException.obtain(40),
                    accountId);
            return;
        }
        mMsgController.setTuiPromptLevel(prompt, account);
    }

    /**
     * null means no validation error.
     */
    public MessagingException validateCdgParams(long accountId, String number) {
        Log.i(TAG, "## validateCdgParams EMPTY ##");
        return null;
    }

    /**
     * Uses the overridable getCapability, so the plan check follows the subclass's capability
     * rules.
     */
    public void getMailingList(Account account, long mailboxId) {
        long accountId = VolteUtility.getAccountId(account);
        ICapability capability = getCapability(accountId);
        if (capability.cdg()) {
            // When no cached mailing_list_length exists, service settings are requested before the
            // mailing list fetch.
            if (!Preference.containsKey(accountId, "mailing_list_length")) {
                mMsgController.getServiceSettings(account);
            }
            mMsgController.getAllMailingList(accountId);
        } else {
            // Basic-plan accounts get only a log line; no listener callback is made.
            Log.e(TAG, ">> Logical error. Client should have not called this as he is on basic plan<<");
        }
    }

    public void updateHostAuthDetails(long accountId, @NonNull String credintials, @NonNull String imserPort, @NonNull String password, int plan) {
        Log.i(TAG, "updateHostAuthDetails ## EMPTY ##");
    }

    public void deleteAccount(long accountId) {
        mMsgController.deleteAccount(accountId);
    }

    public void closeNut(long accountId) {
        Account account = Account.restoreAccountWithId(mContext, accountId);

        if (account == null) {
            mLegacyListener.closeNutStatus(MessagingException.obtain(40),
                    accountId);
            return;
        }
        mMsgController.closeNut(accountId, account);
    }

    public void synchronizePendingMessages(long accountId) {
        Log.i(TAG, "## synchronizePendingMessages EMPTY ##");
    }

    public void setLanguage(int languageId, long accountId) {
        Account account = Account.restoreAccountWithId(mContext, accountId);
        if (account == null) {
            mLegacyListener.languageChangeStatus(MessagingException.obtain(40),
                    accountId);
            return;
        }
        mMsgController.setTuiLanguage(languageId, account);
    }

    /**
     * isUiInvoked goes to both the failure callback and the controller so the result is routed the
     * same way.
     */
    public void setPassword(String oldPassword, String newPassword, long accountId, boolean isUiInvoked) {
        Account account = Account.restoreAccountWithId(mContext, accountId);
        if (account == null) {
            mLegacyListener.passwordChangeStatus(
                    MessagingException.obtain(40),
                    accountId, isUiInvoked);
            return;
        }
        mMsgController.setTuiPassword(oldPassword, account, isUiInvoked);
    }

    /**
     * A new DefaultCapabilities is built on each call; nothing is cached.
     */
    public ICapability getCapability(long accountId) {
        return new DefaultCapabilities(accountId);
    }

    public void fetchGreetingsAllowedLength(long accountId, boolean greetingCustomNameCheck, boolean greetingNameCheck) {
        Account account = Account.restoreAccountWithId(mContext, accountId);
        mMsgController.getGreetingsAllowedLength(account, greetingCustomNameCheck, greetingNameCheck);
    }

    public void fetchMinMaxPasswordInfo(long accountId, boolean isStrongPasswordCheck, boolean isLengthCheck) {
        // Uses the application context from Vmail instead of mContext.
        Account account = Account.restoreAccountWithId(Vmail.getAppContext(), accountId);
        mMsgController.getPasswordLengthInfo(account, isStrongPasswordCheck, isLengthCheck);
    }

    public Class<?> getPasswordChangeFromSettingsClass() {
        return null;
    }

    public void eligibility(long accountId, boolean isUiInvoked) {
    }

    public Class<?> getSubscriptionClass() {
        return null;
    }

    /**
     * Flushes queued work for the slot before clearing, so nothing pending runs against the
     * cleared account.
     */
    public void clearData(long acountId, int phoneId) {
        Log.i(TAG, "clearData, accountId = " + acountId + ", slot_index = " + phoneId);
        mMsgController.flush(phoneId, acountId);
        mMsgController.clearData(acountId, phoneId);
    }

    public void setGreetingType(long accountId, long greetingType) {
        mMsgController.setGreetingType(accountId, greetingType);
    }

    public void loadMessageForView(long accountId, long messageId) {
        mMsgController.loadMessageForView(messageId);
    }

    public void loadAttachment(long accountId, long messageId, long mailboxId, long attachmentId,
                               MessagingListener attachmentDownloadCallback, boolean attachmentInfoCallback) {
        mMsgController.loadAttachment(accountId, messageId, mailboxId, attachmentId, attachmentInfoCallback);
    }

    public void flush(int slotIndex, long accountId) {
        mMsgController.flush(slotIndex, accountId);
    }

    public void processPendingActions(long accountId) {
        mMsgController.processPendingActions(accountId);
    }

    public void getSpgUrl(long accountId, boolean isRestore) {
    }

    /**
     * Empty string means no login metadata.
     */
    public String getLoginMetaData(long accountId) {
        Log.i(TAG, "getLoginMetaData ## EMPTY ##");
        return "";
    }

    /**
     * The controller's URI string is returned unchanged, and a MessagingException from it
     * propagates to the caller.
     */
    public String archiveMessage(long accountId, long messageKey) throws MessagingException {
        String uri = mMsgController.archiveMessage(accountId, messageKey);
        return uri;
    }

    /**
     * "TMB" and "TMK" map to mTmoCapability, "ATT" to mAttCapability, anything else to
     * mSeCapability; e.g. "TMK" with account 3 returns mTmoCapability now set to account 3.
     */
    protected final ICapability getSeCapability(long accountId) {
        Log.i(TAG, "getSeCapability: " + parentSalesCode);
        Log.i(TAG, "AccoundID: " + accountId);
        switch (parentSalesCode) {
            case "TMB":
            case "TMK":
                mTmoCapability.setAccountId(accountId);
                return mTmoCapability;
            case "ATT":
                mAttCapability.setAccountId(accountId);
                return mAttCapability;
        }
        mSeCapability.setAccountId(accountId);
        return mSeCapability;
    }

    public void authenticate(Account account) {
    }

    /**
     * Returns null until a subclass assigns the controller.
     */
    public MessagingController getMsgController() {
        return mMsgController;
    }

}
