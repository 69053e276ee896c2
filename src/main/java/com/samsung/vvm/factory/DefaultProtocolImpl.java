/*
 * Default IProtocol implementation: most operations are empty, or return null, 0 or false, and the
 * context and legacy listener are protected so subclasses can build on them. Deletion does real
 * work. deleteMessageSync resolves each message's URI and hands it to moveDeleteMessage, which
 * either removes the row or reassigns it to the trash mailbox. It then tells the listener when the
 * inbox was touched and, for server deletes, calls processPendingActions, which is empty here
 * unless a subclass overrides it. handleIncompatibleSms picks an SMS parser from the message text
 * and passes it to a DefaultMessageHandlerImpl. getCapability returns DefaultProtocolCapabilities.
 */
package com.samsung.vvm.factory;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.samsung.vvm.Controller;
import com.samsung.vvm.MessagingListener;
import com.samsung.vvm.capability.DefaultProtocolCapabilities;
import com.samsung.vvm.capability.IProtocolCapability;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.CdgGroup;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.common.service.SearchParams;
import com.samsung.vvm.sms.DefaultMessageHandlerImpl;
import com.samsung.vvm.sms.IOmtpMessageHandler;
import com.samsung.vvm.sms.ISmsParser;
import com.samsung.vvm.sms.SmsParserIncompatibleImpl;
import com.samsung.vvm.sms.SmsParserLegacyImpl;
import com.samsung.vvm.sms.SmsParserVolteImpl;
import com.samsung.vvm.utils.Log;

import java.util.List;

public class DefaultProtocolImpl implements IProtocol {
    private static final String TAG = "DefaultProtocolImpl";

    /**
     * Told through updateInboxStatus when deleteMessageSync removes messages from the account's
     * type-0 mailbox.
     */
    protected Controller.LegacyListener mLegacyListener;
    protected Context mContext;

    public DefaultProtocolImpl(Context context, Controller.LegacyListener l) {
        mContext = context;
        mLegacyListener = l;
    }

    @Override
    public void initProtocol() {

    }

    @Override
    public void flush() {

    }

    @Override
    public void loadMessageForView(long accountKey, long messageKey) {

    }

    @Override
    public void loadAttachment(long accountKey, long messageKey, long mailboxKey, long attachmentKey, MessagingListener l,
            boolean backgroundOp) {

    }

    @Override
    public void updateMailbox(long accountKey, long syncMailboxKey, boolean userRequest, boolean backgroundThread,
            boolean suspendModKSeqUpdate, boolean updateExistingMail) {

    }

    @Override
    public void performBackgroundOperation(long accountKey) {

    }

    @Override
    public void moveDeleteMessage(ContentResolver cr, Mailbox mailbox, Uri uri, long messageId, long deletedId) {
        // Messages already in the trash, or in a trash-type or local mailbox, are deleted; others move to the trash
        if (mailbox.mId == deletedId || mailbox.mType == 3 || mailbox.isLocal()) {
            // Deleting by URI with no selection removes just the row that the URI's id names.
            cr.delete(uri, null, null);
        }
        else {
            ContentValues cv = new ContentValues();
            // Changing mailboxKey moves the message instead of deleting it. For example, with
            // mailbox id 4, deletedId 7, type 2 and a non-local mailbox, the row's mailboxKey
            // becomes 7.
            cv.put("mailboxKey", deletedId);
            cr.update(uri, cv, null, null);
        }
    }

    /**
     * The mailbox is looked up from the first id only and used for every id, so callers are
     * expected to pass messages from a single mailbox. An empty array throws
     * ArrayIndexOutOfBoundsException. If no mailbox is found, nothing is deleted and the listener
     * is not called.
     */
    @Override
    public void deleteMessageSync(long accountKey, long[] messageIds, long trashboxKey, boolean serverDelete) {
        Mailbox mailBox = Mailbox.getMailboxForMessageId(mContext, messageIds[0]);
        if (mailBox != null) {
            for (long msgId : messageIds) {
                Uri uri;
                // Local mailboxes address rows through Message.CONTENT_URI, others through
                // ARCHIVE_CONTENT_URI. The choice is made once per message, but it always depends
                // on the same mailbox.
                if (mailBox.isLocal()) {
                    uri = ContentUris.withAppendedId(VmailContent.Message.CONTENT_URI, msgId);
                }
                else {
                    uri = ContentUris.withAppendedId(VmailContent.Message.ARCHIVE_CONTENT_URI, msgId);
                }

                ContentResolver cr = mContext.getContentResolver();
                moveDeleteMessage(cr, mailBox, uri, msgId, trashboxKey);
            }

            // The listener is notified only when the mailbox of type 0 for this account is the
            // mailbox the messages came from.
            Mailbox inboxMailbox = Mailbox.restoreMailboxOfType(mContext, accountKey, 0);
            if (inboxMailbox != null && inboxMailbox.mId == mailBox.mId) {
                mLegacyListener.updateInboxStatus(accountKey, true);
            }

            // Without a server delete the change stays local and is only logged. Otherwise
            // processPendingActions is called to carry it to the server, which in this class does
            // nothing.
            if (!serverDelete) {
                Log.d(TAG, "deleteMessageSync not synced with the server");
            }
            else {
                processPendingActions(accountKey);
            }
        }
    }

    @Override
    public String archiveMessage(long accountKey, long messageId) throws MessagingException {
        return null;
    }

    @Override
    public void processPendingActions(long accountKey) {

    }

    @Override
    public void sendPendingMessages(long accountKey) {

    }

    @Override
    public void sendStatusMessage() {

    }

    /**
     * In the default protocol, attachments are not fetched during a sync.
     */
    @Override
    public boolean shouldDownloadAttachmentOnSync() {
        return false;
    }

    public void serviceCheckMail(long accountKey, long mailboxKey, long tag) {

    }

    @Override
    public int searchMailbox(long accountKey, SearchParams searchParams, long mailboxKey) throws MessagingException {
        return 0;
    }

    @Override
    public void updateCdg(long accountKey, long cdgId) {

    }

    @Override
    public MessagingException validateCdgParams(long accountKey, String cdgName) {
        return null;
    }

    @Override
    public void deleteCdg(Account account, CdgGroup cdgId, long updateMailbox) {

    }

    @Override
    public void cleanupDisconnectedCdgs() {

    }

    @Override
    public void getMailingList(Account account, long updateMailbox) {

    }

    @Override
    public void getQuota(long accountKey, long updateMailbox) {

    }

    @Override
    public void processSms(String messageText) {

    }

    /**
     * Chooses a parser by the first rule that matches: "SYNC:" or "STATUS:" prefixes go to the
     * VoLTE parser, the legacy prefixes go to the legacy parser, and text containing
     * "MBOXUPDATE?m=" or "UNRECOGNIZED?cmd=STATUS" goes to the incompatible parser. Because the
     * first match wins, "STATUS:x MBOXUPDATE?m=1" goes to the VoLTE parser. Text matching no rule
     * is only logged, and a null messageText throws NullPointerException.
     */
    public void handleIncompatibleSms(String messageText) {
        ISmsParser smsParser = null;

        if (messageText.startsWith("SYNC:")
                || messageText.startsWith("STATUS:")) {
            smsParser = new SmsParserVolteImpl();
        }
        else if (isLegacyVoiceMailFormat(messageText)) {
            smsParser = new SmsParserLegacyImpl();
        }
        else if (messageText.contains("MBOXUPDATE?m=")
                || messageText.contains("UNRECOGNIZED?cmd=STATUS")) {
            smsParser = new SmsParserIncompatibleImpl();
        }

        if (smsParser != null) {
            // A new handler is created for each message, so no parsing state carries over between
            // messages.
            IOmtpMessageHandler smsHandler = new DefaultMessageHandlerImpl(smsParser, mContext);
            smsHandler.process(messageText);
        }
        else {
            Log.e(TAG, "Dont know how to handle!!!");
        }
    }

    @Override
    public long getActiveGreeting(long accountId) {
        return 0;
    }

    /**
     * The prefixes are matched with startsWith, which is case-sensitive, so "vvm" in lower case
     * does not count as legacy.
     */
    private boolean isLegacyVoiceMailFormat(String messageText) {
        return messageText.startsWith("VVM")
                || messageText.startsWith("You have")
                || messageText.startsWith("Visual Voice Mail activity received")
                || messageText.startsWith("Free Message from Verizon Wireless");
    }

    @Override
    public void clearData(long accountId) {

    }

    @Override
    public void updateMailboxList(long accountKey) {

    }

    @Override
    public void upgradeDowngradeSubscription(long accountKey) {
    }

    @Override
    public void downgradeSubscription(long accountKey) {
    }

    @Override
    public void eligibility(long accountKey, boolean vvmGreeting) {
    }

    @Override
    public void activateDeactiveGreeting(long accountKey, long mailboxkey, long messageKey,
            long pinKey, boolean active) {
    }

    @Override
    public void uploadGreeting(long greetingId, long accountKey) {
    }

    @Override
    public void getGreetingTypesAllowed(long dataMailbox) {
    }

    @Override
    public void setPassword(String prevPassword, String newPassword, long dataMailbox,
            boolean vvmCgreeting) {
    }

    @Override
    public void setPrompt(int languageKey, long accountKey) {
    }

    @Override
    public void setLanguage(int languageKey, long accountKey) {
    }

    @Override
    public void authenticate(String username, String password) {

    }

    @Override
    public void retrieveFtNoOfDays(long dataMailbox, boolean fData, boolean fTrigger) {
    }

    @Override
    public void retrieveTcVersion(long accountKey) {
    }

    @Override
    public void retrieveTcText(long accountKey) {
    }

    @Override
    public void getServiceSettings(long accountKey) {
    }

    @Override
    public void getSpgUrl(long accountKey, boolean dummy) {
    }

    @Override
    public Class<?> getSubscriptionClass() {
        return null;
    }

    public void deleteAccount(long accountKey) {
    }

    @Override
    public void dummy(long accountKey) {
    }

    @Override
    public void dummyCheckPin() {
    }

    @Override
    public List<String> getVmsParamList() {
        return null;
    }

    @Override
    public List<String> getVmgParamList() {
        return null;
    }

    @Override
    public void closeNut(long accountId) {
    }

    @Override
    public void authenticate(Account account) {
    }

    /**
     * Returns a new capabilities object on every call, built for the given account id.
     */
    @Override
    public IProtocolCapability getCapability(long accountId) {
        return new DefaultProtocolCapabilities(accountId);
    }

}
