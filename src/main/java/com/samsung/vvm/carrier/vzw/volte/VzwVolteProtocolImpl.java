/*
 * Adapts the app's generic voicemail protocol calls to a VoLTE carrier service by forwarding them
 * to a messaging controller obtained through getInstance and to a separate VMG controller. Most
 * methods reload the Account by id first; if it is missing, they report error code 40 to the
 * legacy listener and do not call either controller. Greeting and CDG work also reads and writes
 * content-provider rows directly (messages, attachments, CDG groups, contacts) around the
 * controller calls. Plan features come from a capability object chosen per account from a stored
 * preference, and incoming SMS text is filtered, checked for repeats and handed to an OMTP
 * handler.
 */
package com.samsung.vvm.carrier.vzw.volte;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.samsung.vvm.Controller;
import com.samsung.vvm.MessagingListener;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.archive.Archive;
import com.samsung.vvm.calllog.CallLogManager;
import com.samsung.vvm.capability.IProtocolCapability;
import com.samsung.vvm.carrier.vzw.volte.capabilities.BasicPlanCapabilities;
import com.samsung.vvm.carrier.vzw.volte.capabilities.FreeTrialCapabilities;
import com.samsung.vvm.carrier.vzw.volte.capabilities.PremiumPlanCapabilities;
import com.samsung.vvm.carrier.vzw.volte.common.DeviceConfig;
import com.samsung.vvm.carrier.vzw.volte.common.VolteUtility;
import com.samsung.vvm.carrier.vzw.volte.nut.NutController;
import com.samsung.vvm.carrier.vzw.volte.sms.VzwOmtpMessageHandlerImpl;
import com.samsung.vvm.carrier.vzw.volte.vmg.VmgController;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.mail.MessagingException;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.CdgGroup;
import com.samsung.vvm.common.provider.Contact;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.common.provider.VmailContent.Attachment;
import com.samsung.vvm.common.provider.VmailContent.Message;
import com.samsung.vvm.common.utility.AttachmentUtilities;
import com.samsung.vvm.common.utility.Utility;
import com.samsung.vvm.connectivity.ConnectionManager;
import com.samsung.vvm.dump.ServiceLogger;
import com.samsung.vvm.factory.DefaultProtocolImpl;
import com.samsung.vvm.permissions.EnumPermission;
import com.samsung.vvm.permissions.PermissionUtil;
import com.samsung.vvm.sms.IOmtpMessageHandler;
import com.samsung.vvm.sms.SmsParserVolteImpl;
import com.samsung.vvm.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Where an override calls super, it does so before its own account lookup, so the base-class step
 * runs even when the account turns out to be missing.
 */
public class VzwVolteProtocolImpl extends DefaultProtocolImpl {

    private static final String TAG = "VzwVolteProtocolImpl";
    /**
     * Static, so it is reassigned from getInstance in every constructor and the latest assignment
     * is seen by all instances of this class.
     */
    protected static VzwVolteMessagingController mVzwVolteController;
    /**
     * The three capability objects start with account id -1 and are rebound by getCapability on
     * each call; since one object per plan is reused, a capability returned earlier takes the new
     * account id when getCapability is called for another account.
     */
    private IProtocolCapability mBasicCapability = new BasicPlanCapabilities(-1);
    private IProtocolCapability mFreeTrialCapability = new FreeTrialCapabilities(-1);
    private IProtocolCapability mPremiumCapability = new PremiumPlanCapabilities(-1);
    /**
     * Handles the VMG-side requests: eligibility, SPG URL, free-trial days, terms text and
     * version, and plan upgrade or downgrade.
     */
    private VmgController mVmgController = null;

    public VzwVolteProtocolImpl(Context context, Controller.LegacyListener legacyListener) {
        super(context, legacyListener);
        mVzwVolteController = VzwVolteMessagingController.getInstance(context, null);
        // Registering the legacy listener on the shared controller is what lets the controller's
        // asynchronous results reach the app for calls forwarded from this class.
        mVzwVolteController.addListener(legacyListener);
        mVmgController = new VmgController(mContext, mLegacyListener);
    }

    @Override
    public void authenticate(Account account) {
        mVzwVolteController.checkSettings(account);
    }

    @Override
    public void closeNut(long accountId) {
        super.closeNut(accountId);
        Account account = Account.restoreAccountWithId(mContext, accountId);
        if (account == null) {
            mLegacyListener.closeNutStatus(MessagingException.obtain(40), accountId);
        } else {
            mVzwVolteController.closeNut(accountId, account);
        }
    }

    @Override
    public void getQuota(long accountId, long mailboxId) {
        mVzwVolteController.getQuota(accountId, mailboxId);
    }

    @Override
    public void deleteAccount(long accountId) {
        mVzwVolteController.deleteAccount(accountId);
    }


    @Override
    public void eligibility(long accountId, boolean ignoreError) {
        super.eligibility(accountId, ignoreError);
        Account account = Account.restoreAccountWithId(mContext, accountId);
        if (account == null) {
            mLegacyListener.checkEligibilityStatus(MessagingException.obtain
                    (40), accountId, ignoreError);
        } else {
            mVmgController.eligibility(accountId, ignoreError);
        }
    }

    @Override
    public void flush() {
        mVzwVolteController.flush();
    }

    @Override
    public IProtocolCapability getCapability(long accountId) {
        // The stored "dev_t" value picks the plan: 6 gives the premium capability, 7 the
        // free-trial one, and any other value the basic one, each bound to the requested account
        // id before it is returned.
        switch (Preference.getInt("dev_t", accountId)) {
            case 6:
                mPremiumCapability.setAccountId(accountId);
                return mPremiumCapability;
            case 7:
                mFreeTrialCapability.setAccountId(accountId);
                return mFreeTrialCapability;
            default:
                mBasicCapability.setAccountId(accountId);
                return mBasicCapability;
        }
    }

    @Override
    public void getGreetingTypesAllowed(long accountId) {
        Account account = Account.restoreAccountWithId(mContext, accountId);
        // The restored account is passed on as is, so the controller receives null when the id has
        // no account.
        mVzwVolteController.getGreetingTypesAllowed(account);
    }

    @Override
    public void getSpgUrl(long accountId, boolean ignoreError) {
        super.getSpgUrl(accountId, ignoreError);
        mVmgController.retrieveSpgUrl(accountId, ignoreError);
    }

    @Override
    public Class<?> getSubscriptionClass() {
        return NutController.class;
    }

    @Override
    public List<String> getVmgParamList() {
        return mVmgController.getVmgParamList();
    }

    @Override
    public List<String> getVmsParamList() {
        return mVzwVolteController.getVmsParamList();
    }

    @Override
    public void loadAttachment(long accountId, long messageId, long mailboxId, long attachmentId, MessagingListener listener, boolean background) {
        // The listener parameter is not used; results go out through the listeners registered on
        // the controller.
        mVzwVolteController.loadAttachment(accountId, messageId, mailboxId, attachmentId, background);
    }

    @Override
    public void loadMessageForView(long accountId, long messageId) {
        // Only the message id is forwarded; the controller does not receive the account id.
        mVzwVolteController.loadMessageForView(messageId);
    }

    @Override
    public void performBackgroundOperation(long accountId) {
        super.performBackgroundOperation(accountId);
        // Pending actions are processed before logoutSession, so queued work runs while any open
        // session still exists.
        mVzwVolteController.processPendingActions(accountId);
        mVzwVolteController.logoutSession(accountId);
    }

    @Override
    public void updateCdg(long accountId, long groupId) {
        Account account = Account.restoreAccountWithId(mContext, accountId);
        if (account == null) {
            Log.e(TAG, "account is null : updateCdg");
            mLegacyListener.uploadGreetringStatus(MessagingException.obtain(40), 0, accountId, 4L);
        } else {
            // The group is looked up only after the account exists; a missing group is reported
            // with code 47 and type 4.
            CdgGroup cdgGroup = CdgGroup.restoreCdgGroupWithId(mContext, groupId);
            if (cdgGroup == null) {
                Log.e(TAG, "cdg group to be updated is null");
                mLegacyListener.uploadGreetringStatus(MessagingException.obtain(47), 0, accountId, 4L);
                return;
            } else {
                Message msgToBeUpdated = null;
                // The size check applies only when the group already points at a valid message,
                // and only the first attachment's size is compared with the server's free space; a
                // full server is reported as code 45 with the message's type.
                if (Message.isValidMessageId(cdgGroup.mMessageKey)) {
                    msgToBeUpdated = Message.restoreMessageWithId(mContext, cdgGroup.mMessageKey);
                    Attachment[] atts = Attachment.restoreAttachmentsWithMessageId(mContext, msgToBeUpdated.mId);
                    if (atts != null) {
                        if (VolteUtility.isServerMailboxSizeFull(atts[0].mSize, accountId)) {
                            mLegacyListener.uploadGreetringStatus(MessagingException.obtain(45), 0, accountId, msgToBeUpdated.mType);
                            return;
                        }
                    }
                }

                // The controller gets -1 as the message type when the group had no message before
                // the update.
                mVzwVolteController.updateCdg(accountId, groupId, msgToBeUpdated == null ? -1L : msgToBeUpdated.mType, account);
                Cursor cursor = null;
                try {
                    // Re-reading the group from UPDATED_CONTENT_URI shows which message the group
                    // references after the controller call.
                    cursor = mContext.getContentResolver().query(CdgGroup.UPDATED_CONTENT_URI
                            , CdgGroup.CONTENT_PROJECTION, "_id=?", new String[]{Long.toString(groupId)}, null);
                    if ((cursor != null) && cursor.moveToFirst()) {
                        CdgGroup cdg = VmailContent.getContent(cursor, CdgGroup.class);
                        // When the updated row references a different valid message than the one
                        // captured before, the message in the updated row is removed; for example,
                        // a group that pointed at message 12 and now reads 15 causes message 15 to
                        // be deleted through the type 6 mailbox.
                        if (msgToBeUpdated != null && Message.isValidMessageId(cdg.mMessageKey) &&
                                cdg.mMessageKey != msgToBeUpdated.mId) {

                            Log.v(TAG, "deleted msgId=" + cdg.mMessageKey);
                            deleteMessageSync(accountId, new long[]{cdg.mMessageKey}
                                    , Mailbox.findMailboxOfType(mContext, accountId, 6), true);
                        }
                    }
                } catch (Exception e) {
                    // Failures in the re-read or deletion are only logged; the controller update
                    // has already been issued by then.
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    }

    @Override
    public void activateDeactiveGreeting(long accountId, long msgKey, long cdgGroupId, long messageType, boolean isActivate) {
        // The account is restored inline and passed through without a null check.
        mVzwVolteController.activateDeactivateGreeting(msgKey, cdgGroupId, messageType
                , Account.restoreAccountWithId(mContext, accountId), isActivate);
    }

    @Override
    public void processPendingActions(long accountId) {
        mVzwVolteController.processPendingActions(accountId);
    }

    @Override
    public void processSms(String text) {
        // Only texts starting with "SYNC:" or "STATUS:" reach the OMTP handler; any other text
        // goes to handleIncompatibleSms.
        if (text.startsWith("SYNC:") || text.startsWith("STATUS:")) {
            if (text.startsWith("STATUS:")) {
                // A STATUS message is tied to the first VoLTE account, or to id -1 when there is
                // none.
                Account account = Account.restoreFirstVolteAccount(mContext);
                long accountId = account == null ? -1 : account.mId;
                // The auth state is reset before the repeat check, so a repeated STATUS text still
                // resets it.
                VolteUtility.setAuthState(accountId, -1);
                // Repeats are detected by comparing String.hashCode with the value stored under
                // "content"; receiving the same STATUS text twice makes the second one end here
                // with statusMessageReceivedWithSameHash, and the handler does not run.
                if (Preference.getInt("content", accountId) == text.hashCode()) {
                    Log.v(TAG, ">>> STATUS Message is same as previous message <<< ");
                    mLegacyListener.statusMessageReceivedWithSameHash(MessagingException.obtain(-1), accountId);
                    return;
                } else {
                    // The new hash is stored before the handler runs, so a later identical text
                    // counts as a repeat even if this processing fails.
                    Preference.putInt("content", text.hashCode(), accountId);
                }
            }
            // A new handler and parser are built for each SMS, so no parsing state carries over
            // between messages.
            IOmtpMessageHandler mHandler = new VzwOmtpMessageHandlerImpl(new SmsParserVolteImpl(), mContext, mLegacyListener);
            mHandler.process(text);
            if (text.startsWith("STATUS:")) {
                // The account is looked up again after the handler has run rather than reusing the
                // earlier lookup, and the listener is told the STATUS text was received.
                Account account = Account.restoreFirstVolteAccount(mContext);
                long accountId = (account == null) ? -1 : account.mId;
                mLegacyListener.statusMessageReceived(MessagingException.obtain(-1), accountId);
            }
        } else {
            handleIncompatibleSms(text);
        }
    }

    @Override
    public void retrieveFtNoOfDays(long accountId, boolean ignoreError, boolean autoUpgrade) {
        super.retrieveFtNoOfDays(accountId, ignoreError, autoUpgrade);
        Account account = Account.restoreAccountWithId(mContext, accountId);
        if (account == null) {
            mLegacyListener.retrieveFtNoOfDaysStatus(MessagingException.obtain
                    (40), accountId, ignoreError, autoUpgrade);
        } else {
            mVmgController.retrieveFtNoOfDays(accountId, ignoreError, autoUpgrade);
        }
    }

    @Override
    public void retrieveTcText(long accountId) {
        super.retrieveTcText(accountId);
        Account account = Account.restoreAccountWithId(mContext, accountId);
        if (account == null) {
            mLegacyListener.retrieveTcTextStatus(
                    MessagingException.obtain(40), accountId);
        } else {
            mVmgController.retrieveTcText(accountId);
        }
    }

    @Override
    public void retrieveTcVersion(long accountId) {
        super.retrieveTcVersion(accountId);
        Account account = Account.restoreAccountWithId(mContext, accountId);
        if (account == null) {
            mLegacyListener.retrieveTcVersionStatus(
                    MessagingException.obtain(40), accountId);
        } else {
            mVmgController.retrieveTcVersion(accountId);
        }
    }

    @Override
    public void sendPendingMessages(long accountId) {
        Account account = Account.restoreAccountWithId(mContext, accountId);
        if (account == null) {
            mLegacyListener.sendPendingMessages(accountId, -1, 0,
                    MessagingException.obtain(40));
        } else {
            // The mailbox of type 5 for this account is what the controller sends pending messages
            // from.
            long mailBoxId = Mailbox.findMailboxOfType(mContext, accountId, 5);
            mVzwVolteController.sendPendingMessages(account, mailBoxId, mLegacyListener);
        }
    }

    @Override
    public void sendStatusMessage() {
        super.sendStatusMessage();
        // Both a missing SEND_SMS permission and a SecurityException thrown despite the permission
        // are reported the same way: code 32 with account id -1.
        if (!PermissionUtil.hasPermission(Vmail.getAppContext(), EnumPermission.PERMISSION_SEND_SMS)) {
            Log.e(TAG, "sendStatusMessage, No send SMS permission");
            ServiceLogger.CriticalLogStats.logStats("Send Message fails due to insufficient permission");
            mLegacyListener.statusMessageReceived(MessagingException.obtain(32), -1);
        } else {
            try {
                mVzwVolteController.sendStatusMessage();
            } catch (SecurityException se) { // safety check
                se.printStackTrace();
                Log.e(TAG, "sendStatusMessage, exception even if send SMS permission is present");
                ServiceLogger.CriticalLogStats.logStats("Send Message fails even after valid permissions");
                mLegacyListener.statusMessageReceived(MessagingException.obtain(32), -1);
            }
        }
    }

    @Override
    public void setLanguage(int language, long accountId) {
        Account account = Account.restoreAccountWithId(mContext, accountId);
        if (account == null) {
            mLegacyListener.languageChangeStatus(MessagingException.obtain(40), accountId);
        } else {
            mVzwVolteController.setTuiLanguage(language, account);
        }
    }

    @Override
    public void setPassword(String oldPassword, String newPassword, long accountId, boolean ignoreError) {
        Account account = Account.restoreAccountWithId(mContext, accountId);
        if (account == null) {
            mLegacyListener.passwordChangeStatus(MessagingException.obtain(40), accountId, ignoreError);
        } else {
            mVzwVolteController.setTuiPassword(oldPassword, newPassword, account, ignoreError);
        }
    }

    @Override
    public void setPrompt(int promptLevel, long accountId) {
        Account account = Account.restoreAccountWithId(mContext, accountId);
        if (account == null) {
            mLegacyListener.promptChangeStatus(MessagingException.obtain(40), accountId);
        } else {
            mVzwVolteController.setTuiPromptLevel(promptLevel, account);
        }
    }

    @Override
    public boolean shouldDownloadAttachmentOnSync() {
        // Attachments are downloaded as part of every sync for this protocol.
        return true;
    }

    @Override
    public void updateMailbox(long accountId, long mailboxId,
                              boolean userRequest, boolean smsRequest, boolean requestCdg, boolean bootupRequest) {

        Log.v(TAG, ">> updateMailbox <<");

        Account account = Account.restoreAccountWithId(mContext, accountId);
        Mailbox mailbox = Mailbox.restoreMailboxWithId(mContext, mailboxId);

        // Nothing happens for a missing account or mailbox or a type 8 mailbox; a type 11 mailbox
        // is synced right after a refresh callback with value 0, skipping the number check,
        // pending actions and quota below.
        if (account == null || mailbox == null || (mailbox.mType == 8)){
            return;
        } else if (mailbox.mType == 11) {
            mLegacyListener.archiveMessageRefreshCallback(null, accountId, mailboxId, 0);
            mVzwVolteController.synchronizeMailbox(account, mailbox, mLegacyListener, smsRequest, bootupRequest);
            return;
        } else if (mailbox.isLocal()) {
            // Local mailboxes are reported through synchronizeMailbox with value 100 and no
            // controller call.
            mLegacyListener.synchronizeMailbox(account.mId, mailboxId, 0, null, 100, null, smsRequest, bootupRequest);
            return;
        }

        try {

            // If the device number is known and the account display name is non-empty but does not
            // contain it, the account data is cleared and the sync stops; for example, device
            // number 12345 and display name 67890 cause clearData.
            String numberFromDevive = ConnectionManager.getInstance().getMdn();
            if (!TextUtils.isEmpty(numberFromDevive) && !TextUtils.isEmpty(account.mDisplayName) && !account.mDisplayName.contains(numberFromDevive)) {
                Log.e(TAG, ">>> mdn mismatch in update num=" + numberFromDevive + " account=" + account.mDisplayName);
                Log.logToDropBox(TAG, ">>> mdn mismatch in update num=" + numberFromDevive + " account=" + account.mDisplayName);
                ServiceLogger.postToNotification(mContext, "mdn mismatch in update num="
                        + numberFromDevive + " account=" + account.mDisplayName, true);

                clearData(accountId);
                return;
            }
        } catch (MessagingException e) {
            e.printStackTrace();
            Log.i(TAG, "updateMailbox no permission=" + e.getMessage());
            // getMdn can throw; only exception type 67 clears the data and stops, and any other
            // type falls through to the normal sync.
            if (67 == e.getExceptionType()) {
                clearData(accountId);
                return;
            }
        }

        // Pending actions and the quota request are issued before the mailbox sync starts.
        processPendingActions(accountId);
        mVzwVolteController.getQuota(accountId, mailboxId);

        // For the greetings mailbox (type 10), allowed greeting types are fetched only while no
        // "greeting_types_allowed" preference exists, and the mailing list only when the caller
        // asked for CDG data.
        if (mailbox.mType == 10) {
            if (!Preference.containsKey(accountId, "greeting_types_allowed")) {
                mVzwVolteController.getGreetingTypesAllowed(account);
            }
            if (requestCdg) {
                getMailingList(account, mailboxId);
            }
        }

        mVzwVolteController.synchronizeMailbox(account, mailbox, mLegacyListener, smsRequest, bootupRequest);
    }

    @Override
    public void getMailingList(Account account, long mailboxId) {
        // Basic and trial plans have no CDG support, so the mailing list is fetched only when the plan allows it.

        long accountId = VolteUtility.getAccountId(account);
        if (getCapability(accountId).cdg()) {
            // Service settings are fetched only while "mailing_list_length" is not yet stored;
            // validateCdgParams later reads that value as the limit on mailing-list entries.
            if (!Preference.containsKey(accountId, "mailing_list_length")) {
                mVzwVolteController.getServiceSettings(account);
            }
            mVzwVolteController.getAllMailingList(accountId);
        } else {
            Log.e(TAG, ">> Logical error. Client should have not called this as he is on basic plan<<");
        }
    }

    @Override
    public void updateMailboxList(long accountId) {
        Account account = Account.restoreAccountWithId(mContext, accountId);
        if (account == null) {
            mLegacyListener.listFolders(accountId, 0, MessagingException.obtain(40));
        } else {
            // If an inbox (type 0) already exists, the folder list is not fetched again and the
            // listener gets 100 with no error.
            Mailbox mailbox = Mailbox.restoreMailboxOfType(mContext, accountId, 0);
            if (mailbox != null){
                Log.v(TAG, "updateMailboxList Found inbox. So, no refresh");
                mLegacyListener.listFolders(accountId, 100, null);
            } else {
                mVzwVolteController.listFolders(accountId, mLegacyListener,account);
            }
        }
    }

    @Override
    public void upgradeDowngradeSubscription(long accountId) {
        super.upgradeDowngradeSubscription(accountId);
        // The controller is flushed and logged out before the VMG request, and its
        // upgradeDowngrade runs only when the VMG controller returns true.
        mVzwVolteController.flush();
        mVzwVolteController.logoutSession();
        if (mVmgController.upgradeDowngradeSubscription(accountId)) {
            mVzwVolteController.upgradeDowngrade(accountId);
        }
    }

    @Override
    public void uploadGreeting(long accountId, long messageId) {

        // A missing message, or one outside the greetings mailbox (type 10), is only logged; the
        // listener gets no callback in these cases.
        Message msg = Message.restoreMessageWithId(mContext, messageId);
        if (msg == null) {
            Log.e(TAG, "no valid message..provided id is invalid");
            return;
        }

        Mailbox mailBox = Mailbox.restoreMailboxWithId(mContext, msg.mMailboxKey);
        if (mailBox == null || Mailbox.getMailboxType(mContext, mailBox.mId) != 10) {
            Log.e(TAG, "can not process request other than greetings folder");
            return;
        }

        Account account = Account.restoreAccountWithId(mContext, accountId);
        if (account == null) {
            mLegacyListener.uploadGreetringStatus(
                    MessagingException.obtain(40), 0, accountId, msg.mType);
        } else {
            Cursor cursor = null;
            try {
                Attachment[] atts = Attachment.restoreAttachmentsWithMessageId(mContext, messageId);
                if (atts != null) {

                    // Only the first attachment's size is checked against the server's free space;
                    // a full server is reported as code 45.
                    if (VolteUtility.isServerMailboxSizeFull(atts[0].mSize, accountId)) {
                        mLegacyListener.uploadGreetringStatus(MessagingException.obtain
                                (45), 0, accountId, msg.mType);
                        return;
                    }
                }
                cursor = VolteUtility.getGreetingsCursor(mContext.getContentResolver());
                if (cursor != null) {
                    int count = cursor.getCount();
                    // The number of greeting rows is compared with the mailbox's visible limit;
                    // for example, with a limit of 3 and 4 rows the upload is refused with code
                    // 44.
                    if (count > mailBox.mVisibleLimit) {
                        Log.e(TAG, "No of greetings reached max limit");
                        mLegacyListener.uploadGreetringStatus(MessagingException.obtain
                                (44), 0, accountId, msg.mType);
                        return;
                    }
                }
            } catch (Exception e) {
                // Exceptions during these checks are only logged, and the upload then continues.
                Log.e(TAG, "upload greetings failed");
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // For greeting types 2 and 1, server-synced greetings matching the type are deleted
            // first; rows without a server id, such as a greeting not yet uploaded, are kept.
            if (msg.isGreetingsOfType(2) || msg.isGreetingsOfType(1)) {
                deleteExistingGreetingsOfType(accountId, msg.mType);
            }

            ContentValues cValues = new ContentValues();
            // Bit 0x1000 is OR-ed into the message flags before the upload is handed to the
            // controller, leaving the other flag bits unchanged.
            cValues.put("flags", msg.mFlags | 0x1000);
            mContext.getContentResolver().update(ContentUris.withAppendedId
                    (Message.CONTENT_URI, messageId), cValues, null, null);

            // The listener receives status 2 before the controller upload starts.
            mLegacyListener.uploadGreetringStatus(null, 2, accountId, msg.mType);
            mVzwVolteController.uploadGreetingMessages(accountId, messageId, mailBox, msg.mType);
        }
    }

    private void deleteExistingGreetingsOfType(long accountId, int greetingType) {
        Cursor cursor = null;
        try {
            // The selection uses a bitwise AND on the type column, so any row whose type shares a
            // bit with greetingType matches; with greetingType 2, type 3 matches and type 1 does
            // not.
            String selection = "type" + "&" + greetingType + " and " + "(syncServerId" + " is not null and syncServerId!='')";

            cursor = mContext.getContentResolver().query(Message.CONTENT_URI,
                    Message.CONTENT_PROJECTION, selection, null, null);
            if ((cursor != null) && cursor.moveToFirst()) {
                do {
                    Message message = VmailContent.getContent(cursor, Message.class);
                    // Each matching message is deleted on its own through the type 6 mailbox; a
                    // row that cannot be read as a Message passes id -1.
                    deleteMessageSync(accountId, message == null ? new long[]{-1} : new long[]{message.mId}
                            , Mailbox.findMailboxOfType(mContext, accountId, 6), true);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void clearData(long accountId) {
        // The controller is flushed before its data for the account is cleared.
        mVzwVolteController.flush();
        mVzwVolteController.clearData(accountId);
    }

    @Override
    public long getActiveGreeting(long accountId) {
        Log.v(TAG, "getActiveGreeting");
        Cursor cursor = null;
        long greetingId = 0;
        try {
            // The result is 0 when the cursor is null, empty or an exception occurs, the only
            // row's id when there is one row, and the precedence result (which can be -1) when
            // there are several.
            cursor = VolteUtility.getActiveGreetingCursor(mContext.getContentResolver());
            if (cursor == null) {
                greetingId = 0;
            } else if (cursor.getCount() > 1) {
                greetingId = getActiveGreetingPrecedence(cursor);
            } else if (cursor.moveToFirst()) {
                Message msg = VmailContent.getContent(cursor, Message.class);
                greetingId = msg.mId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return greetingId;
    }

    @SuppressLint("UseSparseArrays")
    private long getActiveGreetingPrecedence(Cursor cursor) {

        HashMap<Integer, Long> map = new HashMap<Integer, Long>();
        if (cursor.moveToFirst()) {
            do {
                Message msg = VmailContent.getContent(cursor, Message.class);
                // Only the first message seen for each type is kept, so the cursor's order decides
                // between several active greetings of the same type.
                if (msg != null && !map.containsKey(msg.mType)) {
                    map.put(msg.mType, msg.mId);
                }
            }
            while (cursor.moveToNext());
        }

        // Type 1 wins over type 2; -1 is returned when neither type is among the active greetings.
        if (map.containsKey(1)) {
            return map.get(1);
        } else if (map.containsKey(2)) {
            return map.get(2);
        }
        return -1;
    }

    @Override
    public void moveDeleteMessage(ContentResolver resolver, Mailbox mailbox, Uri uri, long messageId, long trashBoxId) {
        //inbox -> move msg
        Message msg = Message.restoreMessageWithId(mContext, messageId);
        // Messages in the trash, in a local mailbox or in the greetings mailbox are deleted for
        // good: attachment files, the archive file for type 11, CDG references and then the row
        // itself.
        if (mailbox.mId == trashBoxId || mailbox.isLocal() || mailbox.mType == 10) {
            AttachmentUtilities.deleteAllAttachmentFiles(mContext, mailbox.mAccountKey, messageId);
            if (mailbox.mType == 11) {
                Archive.deleteFile(mContext, messageId);
            }
            CdgGroup.updateCdgForMessageDelete(mContext, messageId);
            resolver.delete(uri, null, null);
        } else {
            // Only inbox (type 0) messages take this branch: the call-log entry is removed, then
            // upgraded devices move the row to the trash by changing mailboxKey while others
            // delete its attachments and row.
            if (mailbox.mType == 0) {
                if (msg != null) {
                    CallLogManager.deleteCallLogEntry(mContext, msg.mServerId);
                }
                if (DeviceConfig.isUpgradedDevice()) {
                    ContentValues cv = new ContentValues();
                    cv.put("mailboxKey", trashBoxId);
                    resolver.update(uri, cv, null, null);
                } else {
                    AttachmentUtilities.deleteAllAttachmentFiles(mContext, mailbox.mAccountKey, messageId);
                    resolver.delete(uri, null, null);
                }
            }
        }
        // The message was restored before any deletion, so its fields are still available for the
        // contact cleanup here.
        if (msg != null) {
            deleteCANIDContact(resolver, msg);
        }
    }

    private void deleteCANIDContact(ContentResolver resolver, Message localMsg) {

        String from_selection = "displayName= ?";
        // After the deletion, any remaining message with the same display name keeps the contact;
        // only when none remain and the sender is non-empty are rows with contactId -1 and a
        // contactNumber equal to the display name deleted.
        Cursor messages = resolver.query(Message.CONTENT_URI, null,
                from_selection, new String[]{String.valueOf(localMsg.mDisplayName)}, null);
        if (messages != null) {
            if (messages.getCount() >= 1) {
                messages.close();
            } else {
                messages.close();
                if (!TextUtils.isEmpty(localMsg.mFrom)) {
                    String number_selection = "contactId = -1 AND contactNumber= ?";

                    resolver.delete(Contact.CONTENT_URI,
                            number_selection, new String[]{String.valueOf(localMsg.mDisplayName)});
                }
            }
        }

    }

    @Override
    public MessagingException validateCdgParams(long accountId, String mailingListMdns) {
        super.validateCdgParams(accountId, mailingListMdns);
        Account account = Account.restoreAccountWithId(mContext, accountId);
        // Checks run in order: missing account gives code 40, an empty list passes, too many
        // entries gives code 48 with a formatted text, and a non-digit entry gives a plain code
        // 48.
        if (account == null) {
            return MessagingException.obtain(40);
        } else {
            if (!TextUtils.isEmpty(mailingListMdns)) {
                // split drops trailing empty strings, so "123," becomes one entry and passes,
                // while ",123" leaves an empty first entry that fails the digits check.
                String mdns[] = mailingListMdns.split(",");
                if (mdns != null) {
                    final int cdgMaxAllowed = Preference.getInt("mailing_list_length", accountId);
                    // For example, with a stored limit of 2, "123,456,789" has 3 entries and is
                    // refused; an entry with a space such as " 456" also fails the digits-only
                    // pattern.
                    if (mdns.length > cdgMaxAllowed) {
                        return MessagingException.obtain(48
                                , String.format(mContext.getResources().getString(R.string.cdg_max_mdn_crossed_error), cdgMaxAllowed));
                    }
                    for (String mdn : mdns) {
                        Pattern pattern = Pattern.compile("\\d+");
                        if (!pattern.matcher(mdn).matches()) {
                            return MessagingException.obtain(48);
                        }
                    }
                }
            }
        }
        // Code -1 is what the caller receives when every check passes.
        return MessagingException.obtain(-1);
    }

    @Override
    public void deleteCdg(Account account, CdgGroup cdgGroup, long trashBoxId) {
        // The message key and group id are read before reset(true), so the later calls use the
        // values the group had before the reset.
        long vmsMsgId = cdgGroup.mMessageKey;
        long cdgId = cdgGroup.mId;
        cdgGroup.reset(true);
        // The reset group is written to the synced URI before the controller deletes the group and
        // before the group's message is deleted.
        mContext.getContentResolver().update(ContentUris.withAppendedId
                (CdgGroup.SYNCED_CONTENT_URI, cdgGroup.mId), cdgGroup.toContentValues(), null, null);
        mVzwVolteController.deleteCdg(account, cdgId);
        deleteMessageSync(account.mId, new long[]{vmsMsgId}, trashBoxId, true);
    }

    @Override
    public void cleanupDisconnectedCdgs() {
        // CDG greeting messages that no CdgGroup row references by messageKey are gathered and
        // then deleted together through the Controller.
        Cursor cursor = VolteUtility.getCdgGreetingsCursor(mContext.getContentResolver());
        ArrayList<Long> deleteList = new ArrayList<Long>();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {

                    do {
                        Message message = VmailContent.getContent(cursor, Message.class);
                        if (message != null) {
                            // Column 4 of the first matching CDG row is read; a null result means
                            // no group references this message, so it is queued for deletion.
                            Long mId = Utility.getFirstRowLong(mContext, CdgGroup.CONTENT_URI
                                    , CdgGroup.CONTENT_PROJECTION, "messageKey=?"
                                    , new String[]{Long.toString(message.mId)}, null, 4);
                            if (mId == null) {
                                deleteList.add(message.mId);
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

        // The batch delete runs only when at least one disconnected greeting was found, after the
        // cursor has been closed.
        if (deleteList.size() > 0) {
            Controller.getInstance(mContext).deleteMessages(Utility.toPrimitiveLongArray(deleteList));
        }
    }

    @Override
    public String archiveMessage(long accountId, long msgId) throws MessagingException {
        // Forwards to the controller and returns its result; a MessagingException from it reaches
        // the caller.
        return mVzwVolteController.archiveMessage(accountId, msgId);
    }

    @Override
    public void dummy(long accountId) {
        mVzwVolteController.dummy(accountId);
    }
}
