/*
 * Routes voicemail operations for one line through MStoreManager requests and local
 * content-provider rows. Accounts are found or created by the line's primary MSISDN, and
 * createMailbox makes sure an inbox, a greetings mailbox and an archive mailbox exist for them.
 * For password and greeting uploads, a listener is first registered on the shared
 * MStoreResponseReceiver through waitForResponse, and only then is the MStoreManager request sent.
 * When a reply arrives, the listener updates local flags and rows and reports to the legacy
 * listener. Deletes and read-state changes go straight to MStoreManager, while mailbox sync and
 * greeting upload go to the messaging controller obtained in the constructor.
 */
package com.samsung.vvm.carrier.tmo.volte;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.samsung.android.util.SemLog;
import com.samsung.vvm.Controller;
import com.samsung.vvm.ICapability;
import com.samsung.vvm.LegacyConversions;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.tmo.volte.capabilities.PremiumTmoPlanCapabilities;
import com.samsung.vvm.carrier.tmo.volte.capabilities.TmoPlanCapability;
import com.samsung.vvm.carrier.tmo.volte.cmstore.MStoreManager;
import com.samsung.vvm.carrier.tmo.volte.cmstore.MStoreResponseReceiver;
import com.samsung.vvm.carrier.tmo.volte.cmstore.MStoreSyncController;
import com.samsung.vvm.carrier.tmo.volte.nut.TmoEnterPasswordFragment;
import com.samsung.vvm.carrier.tmo.volte.nut.TmoSetupActivity;
import com.samsung.vvm.carrier.tmo.volte.service.TmoUtility;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.Utility;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.ServiceProvider;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.dump.DumpManager;
import com.samsung.vvm.factory.DefaultProtocolAbsImpl;
import com.samsung.vvm.factory.ProtocolManager;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class TmoProtocolImpl extends DefaultProtocolAbsImpl {

    /**
     * Both capability objects are shared by every account: selectCapability overwrites their
     * account id on each call, so a returned instance reflects only the account most recently
     * asked for.
     */
    private ICapability basicCapability = new TmoPlanCapability(-1);
    private ICapability premiumCapability = new PremiumTmoPlanCapabilities(-1);
    /**
     * One receiver per instance; setPassword and uploadGreeting register their listeners on it
     * before sending the matching MStoreManager request.
     */
    private MStoreResponseReceiver responseReceiver;

    /**
     * Set by setPassword from its pwd argument, with pin taken from accountName.
     */
    private String password;
    private String pin;
    private Context context;

    public TmoProtocolImpl(Context context, Controller.LegacyListener legacyListener) {
        super(context, legacyListener);
        TAG = "UnifiedVVM_" + TmoProtocolImpl.class.getSimpleName();
        // The controller is a shared instance, and adding the legacy listener lets its sync
        // callbacks reach the same listener this class reports to.
        mMsgController = TmoMessagingController.getInstance(context, null);
        mMsgController.addListener(legacyListener);
        responseReceiver = new MStoreResponseReceiver(context);
        this.context = context;
    }

    /**
     * Builds the reply handler for uploadGreeting. On success it moves the active-greeting bit
     * 0x1000 from the current holder to messageId and drops other greetings of the same type. On
     * failure it drops messageId itself. Both paths report to uploadGreetingStatus with the
     * caller's msgType: 100 after success, 0 after failure.
     */
    private MStoreResponseReceiver.ResponseListener
    makeGreetingListener(final long accountId, final long messageId, final int msgType) {

        return new MStoreResponseReceiver.ResponseListener() {

            @Override
            public void onSuccess() {
                Log.i(TAG, " onSuccess tmo");

                Cursor cursor = VolteUtility.getActiveGreetingCursor(context.getContentResolver(), accountId);
                try {
                    // clear the active flag of the currently active greeting
                    if (cursor != null && cursor.moveToNext()) {
                        // Column 0 of the active-greeting cursor is read as the message id; only
                        // the first row is handled.
                        long msgId = cursor.getLong(0);
                        VmailContent.Message message = VmailContent.Message.restoreMessageWithId(context, msgId);
                        ContentValues cv = new ContentValues();
                        // Masking clears just bit 0x1000 and keeps every other flag, e.g. 0x1001
                        // becomes 0x0001.
                        cv.put("flags", message.mFlags & (~0x1000));
                        context.getContentResolver().update(ContentUris
                                .withAppendedId(VmailContent.Message.CONTENT_URI, msgId), cv, null, null);
                    }
                    VmailContent.Message messageObj =
                            VmailContent.Message.restoreMessageWithId(context, messageId);
                    // Only greeting types 1 and 2 are pruned; passing false deletes every other
                    // message of that type, so the newly uploaded greeting is the one left.
                    if (messageObj.isGreetingsOfType(2)
                            || messageObj
                            .isGreetingsOfType(1)) {
                        deleteGreetingsOfType(accountId, messageObj.mType, messageId, false);
                    }

                    ContentValues cv = new ContentValues();
                    ContentResolver cr = context.getContentResolver();
                    // The bit is cleared on the old holder before it is set here, so if messageId
                    // was already the active greeting it still ends with the bit set.
                    cv.put("flags", messageObj.mFlags | 0x1000);
                    cr.update(ContentUris.withAppendedId(VmailContent.Message.CONTENT_URI,
                            messageObj.mId), cv, null, null);
                    mLegacyListener.uploadGreetingStatus(null, 100, accountId, msgType);
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }

            @Override
            public void onFail() {
                Log.i(TAG, " onFail tmo");
                Toast.makeText(context, R.string.unable_to_save_greeting, Toast.LENGTH_SHORT).show();
                // With isMsgIdEqual true below, the delete matches only messageId itself, so a
                // failed upload leaves no local greeting row behind.
                VmailContent.Message msgObject = VmailContent.Message.restoreMessageWithId(context, messageId);
                if (msgObject.isGreetingsOfType(2)
                        || msgObject
                        .isGreetingsOfType(1)) {
                    deleteGreetingsOfType(accountId, msgObject.mType, messageId, true);
                }
                mLegacyListener.uploadGreetingStatus(null, 0, accountId, msgType);
            }
        };
    }

    /**
     * The per-account boolean preference "V2T_enable" chooses the premium capability; when it is
     * absent or false, the basic one is returned.
     */
    private ICapability selectCapability(long accountId) {
        boolean isPremium = Preference.getBoolean("V2T_enable", accountId);
        Log.d(TAG, "ispremium=" + isPremium);
        if (isPremium) {
            premiumCapability.setAccountId(accountId);
            return premiumCapability;
        }
        basicCapability.setAccountId(accountId);
        return basicCapability;
    }

    private void configureMailbox(Mailbox mailbox, long accountId, String mailboxName,
                                  char hierarchicalDelimiter,
                                  boolean light, int type) {

        mailbox.mAccountKey = accountId;
        mailbox.mDelimiter = hierarchicalDelimiter;
        // The display name is the text after the last delimiter, but only when that delimiter sits
        // past index 0: "A/B" with '/' gives "B", while "/B" stays "/B". With the (char) 0
        // delimiter passed by createMailbox, a name holding no such char is kept whole.
        int lastDelimiter = mailboxName.lastIndexOf(hierarchicalDelimiter);
        mailbox.mDisplayName = lastDelimiter > 0 ?
                mailboxName.substring(lastDelimiter + 1) : mailboxName;
        if (light) {
            // light replaces any existing flags with 24 rather than adding bits to them.
            mailbox.mFlags = 24;
        }
        mailbox.mFlagVisible = true;
        mailbox.mServerId = mailboxName;
        mailbox.mType = type;
        mailbox.mVisibleLimit = 40;
        mailbox.save(context);
    }

    /**
     * Returns the id of the account stored for the slot's primary MSISDN, creating and saving a
     * new one when none is found. It returns -1 when no MSISDN is available, and then nothing is
     * created.
     */
    @Override
    public long createDummyAccount(int subId) {
        Log.d(TAG, "createDummyAccount");
        Account account = null;
        String lineNum = TmoUtility.getPrimaryMsisdn(context,
                SubscriptionManagerUtil.getSimSlotIndex(subId));
        int phoneId = SubscriptionManagerUtil.getSimSlotIndex(subId);

        if (lineNum != null && !TextUtils.isEmpty(lineNum)) {
            account = Account.restoreAccountInfoWithLineNumber(context, lineNum);
            if (account == null) {
                account = new Account();
                account.setDisplayName(TmoUtility.getPrimaryMsisdn(context,
                        SubscriptionManagerUtil.getSimSlotIndex(subId)));
                account.setType(ServiceProvider.makeType(5, 0));
                account.subId = subId;
                account.phoneId = phoneId;
                account.save(context);
            }
            // Runs for both reused and new accounts, so the preference mapping follows the slot
            // this subscription is in now.
            ProtocolManager.updateAccountIdForPreference(account.mId, phoneId);
            return account.mId;
        }
        return -1;
    }

    @Override
    public long createMailbox(long accountId) {
        Cursor cursor = null;
        long mailboxId = -1;
        final ContentResolver resolver = context.getContentResolver();
        final String selection = "accountKey" + "=" + String.valueOf(accountId) + " AND " +
                "type" + "=" + String.valueOf(0);
        try {
            cursor = resolver.query(Mailbox.CONTENT_URI, VmailContent.ID_PROJECTION,
                    selection, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                mailboxId = cursor.getLong(0);
            }
        } catch (Throwable e) {
            // The cursor is closed on the error path before the throwable is rethrown, and again
            // on the normal path below, so it is closed on both.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            throw e;
        }
        if (cursor != null && !cursor.isClosed())
            cursor.close();
        // Still -1 when the cursor was null or had no row, which is the case where an inbox is
        // built.
        if (mailboxId == -1) {
            Mailbox inboxmailbox = new Mailbox();
            inboxmailbox.mDisplayName = "INBOX";
            inboxmailbox.mAccountKey = accountId;
            inboxmailbox.mType = 0;
            inboxmailbox.mDelimiter = (char) 0;
            inboxmailbox.save(context);
            mailboxId = inboxmailbox.mId;
        }
        String mailName = context.getString(R.string.mailbox_name_server_greetings);
        // The greetings mailbox type is inferred from the localized mailbox name rather than set
        // as a constant.
        int greetingsType = LegacyConversions.inferMailboxTypeFromName(context, mailName);
        // The greetings mailbox is created only when none of its type exists for the account.
        if (Mailbox.restoreMailboxOfType(context, accountId, greetingsType) == null) {
            Mailbox greetingsMailbox = new Mailbox();
            configureMailbox(greetingsMailbox, accountId, mailName,
                    (char) 0, true, greetingsType);
        }
        Mailbox archiveMailbox = Mailbox.restoreMailboxOfType(context,
                accountId, 11);
        if (archiveMailbox == null) {
            archiveMailbox = Mailbox.newSystemMailbox(accountId,
                    11, context.getString(R.string.mailbox_name_server_archived));
            // Bit 0x80 is added on top of whatever flags newSystemMailbox set.
            archiveMailbox.mFlags |= 0x80;
            archiveMailbox.save(context);
        }
        return mailboxId;
    }

    /**
     * The selection tests the type column with a bitwise AND, so any message sharing a bit with
     * messageType matches: for messageType 2, types 2 and 3 match (3 & 2 = 2), but type 1 does
     * not. isMsgIdEqual picks "=" to target messageId alone, or "!=" to target all others. Every
     * matching row's attachments are deleted before any message row.
     */
    protected void deleteGreetingsOfType(
            long accountId, int messageType, long messageId, boolean isMsgIdEqual) {
        Log.i(TAG, "deleteGreetingsOfType " + messageType + " " + isMsgIdEqual);
        Cursor c = context.getContentResolver().query(VmailContent.Message.CONTENT_URI,
                VmailContent.Message.CONTENT_PROJECTION, "type"
                        + "&" + messageType + " and "
                        + "_id" + ((isMsgIdEqual) ? "=" : "!=") + messageId + " AND "
                        + "accountKey" + " =?",
                new String[]{
                        String.valueOf(accountId)
                }, null);
        try {
            if (c != null && c.moveToFirst()) {
                do {
                    VmailContent.Message msg = (VmailContent.Message) VmailContent.getContent(c, VmailContent.Message.class);
                    VmailContent.Attachment[] atts =
                            VmailContent.Attachment.restoreAttachmentsWithMessageId(context, msg.mId);
                    for (int i = 0; i < atts.length; i++) {
                        VmailContent.Attachment att = atts[i];
                        Log.d(TAG, "atts mMessageKey " + att.mMessageKey);
                        Log.d(TAG, "atts mId " + att.mId);
                        Uri deleteUri = ContentUris.withAppendedId(
                                VmailContent.Attachment.MESSAGE_ID_URI, att.mId);
                        context.getContentResolver().delete(deleteUri, null, null);
                    }
                } while (c.moveToNext());
            }
            // The same cursor is rewound for the second pass. Each message row is deleted locally
            // and also queued for server deletion through MStoreManager.deleteGreeting.
            if (c != null && c.moveToFirst()) {
                do {
                    VmailContent.Message msg = (VmailContent.Message) VmailContent.getContent(c, VmailContent.Message.class);
                    Log.d(TAG, "msg mId " + msg.mId);
                    Uri deleteUri = ContentUris.withAppendedId(VmailContent.Message.CONTENT_URI, msg.mId);
                    context.getContentResolver().delete(deleteUri, null, null);
                    MStoreManager.getInstance().deleteGreeting(new long[]{msg.mId});
                } while (c.moveToNext());
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
    }

    @Override
    public void deleteMessageSync(long accountId, long[] messageIds,
                                  long trashMailboxId, boolean syncServer) {
        // The mailbox of the first id stands for the whole batch; if it cannot be found, nothing
        // is deleted.
        Mailbox mailbox = Mailbox.getMailboxForMessageId(context, messageIds[0]);
        if (mailbox == null)
            return;
        for (long msgId : messageIds) {
            Uri deletedMsgUri = ContentUris.withAppendedId(VmailContent.Message.CONTENT_URI, msgId);
            VmailContent.Message msg = VmailContent.Message.restoreMessageWithId(context, msgId);
            // Type 0 is sent as a voicemail deletion, and any other type as a greeting deletion;
            // the local row is removed after the server request is issued.
            if (msg.mType == 0) {
                MStoreManager.getInstance().deleteVoiceMail(new long[]{msgId});
            } else {
                MStoreManager.getInstance().deleteGreeting(new long[]{msgId});
            }
            context.getContentResolver().delete(deletedMsgUri, null, null);
        }
        final Mailbox inbox = Mailbox.restoreMailboxOfType(context,
                accountId, 0);
        if (inbox != null) {
            // The inbox status refresh fires only when the first message's mailbox is the
            // account's inbox.
            if (inbox.mId == mailbox.mId) {
                mLegacyListener.updateInboxStatus(accountId, true);
            }
        }
    }

    @Override
    public ICapability getCapability(long accountId) {
        return selectCapability(accountId);
    }

    @Override
    public Class<?> getPasswordChangeFromSettingsClass() {
        return TmoSetupActivity.class;
    }

    @Override
    public Class<?> getSubscriptionClass() {
        return TmoSetupActivity.class;
    }

    @Override
    public void makeMessageRead(long[] msgIds) {
        // Only the MStoreManager request is made here; no local flags are changed in this method.
        MStoreManager.getInstance().makeVoicemailRead(msgIds);
    }

    @Override
    public void makeMessageUnRead(long[] msgIds) {
        MStoreManager.getInstance().makeVoicemailUnRead(msgIds);
    }

    /**
     * On Receive SMS
     */
    @Override
    public void processDataSms(Intent intent, DumpManager dumpManager, long accountId) {

        // The phone id comes from the stored account and the subscription id from that phone id.
        // Pending MWI for the slot is cleared before the payload, or null when there is no intent,
        // is passed to Controller.processSms.
        int phoneId = Account.getPhoneId(Vmail.getAppContext(), accountId);
        int subId = SubscriptionManagerUtil.getSubscriptionId(phoneId);
        Log.d(TAG,"processdatasms slotindex= " + phoneId + " subid = " + subId);
        VolteUtility.clearPendingMwi(context, true, phoneId);
        if (intent != null) {
            String mServerSms = intent.getStringExtra("smsPayload");
            Controller.getInstance(context).processSms(phoneId, subId, mServerSms, accountId);
        } else {
            Controller.getInstance(context).processSms(phoneId, subId, null, accountId);
        }
    }

    @Override
    public void processPendingActions(long accountId) {

    }

    @Override
    public void processSms(int phoneId, int subId, String smsPayload) {
        // The payload text is not parsed; it only decides which MessagingException code is
        // reported: 28 when present, -1 when null. The account id is -1 when no account matches
        // the primary MSISDN.
        String lineNumber = TmoUtility.getPrimaryMsisdn(context, phoneId);
        Account account = Account.restoreAccountInfoWithLineNumber(context, lineNumber);
        MessagingException throwable = null;

        Controller.LegacyListener listener = this.mLegacyListener;
        if (smsPayload != null) {
            throwable = MessagingException.obtain(28);
            listener.statusMessageReceived(throwable, account != null ? account.mId : -1);
        } else {
            throwable = MessagingException.obtain(-1);
            listener.statusMessageReceived(throwable, account != null ? account.mId : -1);
        }
    }

    @Override
    public void sendStatusMessage(int subId) {
        // The order matters: the account must exist before its mailboxes are made, and both exist
        // before MStoreManager is asked to wipe and then download account info.
        final long accountId = createDummyAccount(subId);
        if (accountId == -1) {
            Log.e(TAG, "sendStatusMessage: no account for subId " + subId);
            return;
        }
        createMailbox(accountId);
        int slotId = SubscriptionManagerUtil.getSimSlotIndex(subId);
        String lineNum = TmoUtility.getPrimaryMsisdn(context, slotId);
        // A one-element list holding just this slot's line number, used for both MStoreManager
        // calls.
        ArrayList<String> lineNumbers = new ArrayList<String>(Arrays.asList(lineNum));
        MStoreManager.getInstance().wipeOutMessage(lineNumbers, slotId);
        SemLog.i(TAG, "from status message");
        MStoreManager.getInstance().downloadAccountInfo(lineNumbers, slotId);
    }

    @Override
    public void setPassword(String pwd, String accountName, final long accountId,
                            final boolean mustDismiss) {
        Log.i(TAG, " tmoprotocolsetpasswordtmo");
        this.password = pwd;
        this.pin = accountName;
        int phoneId = Account.getPhoneId(this.context, accountId);
        String linenumber = TmoUtility.getPrimaryMsisdn(this.context, phoneId);

        MStoreResponseReceiver.ResponseListener passwordListener = new MStoreResponseReceiver.ResponseListener() {
            @Override
            public void onSuccess() {
                // The static mType is read when the reply arrives, not when setPassword was
                // called. Value 1 takes the create path, which also starts a full sync for this
                // line and, when "st_tmo" is set, calls setNutValue with the stored "vvmRowId".
                if (TmoEnterPasswordFragment.mType == 1) {
                    ArrayList<String> list = new ArrayList<String>();
                    String linenumber = TmoUtility.getPrimaryMsisdn(context, phoneId);
                    list.add(linenumber);
                    Log.d(TAG,"onsuccess slot = " + phoneId + " linenumber = " + linenumber);
                    MStoreManager.getInstance().startFullSync(list, phoneId);
                    Log.i(TAG, " CREATE TMO_Password");
                    Toast.makeText(context, "Create_password_success.", Toast.LENGTH_SHORT).show();
                    // Both branches store the success time in epoch milliseconds under
                    // "password_last_update" for this account.
                    Preference.putLong("password_last_update", System.currentTimeMillis(), accountId);
                    mLegacyListener.passwordChangeStatus(MessagingException.obtain(-1), accountId, mustDismiss);
                    if (Preference.getBoolean("st_tmo", accountId)) {
                        MStoreManager.getInstance().setNutValue(TmoUtility.getPrimaryMsisdn(context, phoneId), Preference.getLong("vvmRowId", accountId), false);
                    }
                } else {
                    Log.i(TAG, " Change TMO_Password");
                    Toast.makeText(context, "change_password_success.", Toast.LENGTH_SHORT).show();
                    Preference.putLong("password_last_update", System.currentTimeMillis(), accountId);
                    mLegacyListener.passwordChangeStatus(MessagingException.obtain(-1), accountId, mustDismiss);
                }
                // Shown after either branch's own toast, so a success shows two toasts.
                Toast.makeText(context, "PIN updated.", Toast.LENGTH_SHORT).show();
                Log.i(TAG, " onSuccess tmo password");
            }

            @Override
            public void onFail() {
                Log.i(TAG, " onFail TMO_Password");
                Toast.makeText(context, "Unable to save/update PIN", Toast.LENGTH_LONG).show();
                mLegacyListener.passwordChangeStatus(MessagingException.obtain(105), accountId, mustDismiss);
            }
        };

        // -1L and 0 fill the message-id and type slots because no message is tied to a PIN update.
        responseReceiver.waitForResponse("PIN", "Updating Account",
                TmoUtility.getPrimaryMsisdn(context, phoneId), -1L,
                0, null, passwordListener);


        // Sent after the listener is registered, so a reply cannot arrive before a handler exists
        // for it.
        MStoreManager.getInstance().setPassword(linenumber, pwd, accountName);
    }

    @Override
    public void synchronizePendingMessages(long accountId) {
        int phoneId = Account.getPhoneId(context, accountId);
        // The pending-message sync is keyed by phone id, not by account id.
        MStoreSyncController.getInstance().syncPendingMessageWithMStore(Vmail.getAppContext(), phoneId);
    }

    @Override
    public void updateMailbox(long accountId, long mailboxId,
                              boolean loadMore, boolean uiRefresh, boolean fromPush, boolean restart) {
        // Both rows are restored fresh and passed with uiRefresh and restart to the messaging
        // controller, which performs the sync.
        Account account = Account.restoreAccountWithId(context, accountId);
        Mailbox mailbox = Mailbox.restoreMailboxWithId(context, mailboxId);
        mMsgController.synchronizeMailbox(account, mailbox, mLegacyListener, uiRefresh, restart);
    }

    @Override
    public void uploadGreeting(long accountId, long messageId, int msgType, long duration) {
        MStoreResponseReceiver.ResponseListener listener = makeGreetingListener(accountId, messageId, msgType);
        Log.i(TAG, " uploadGreeting " + messageId + "  " + msgType + " " + duration);
        final VmailContent.Message localMessage = VmailContent.Message.restoreMessageWithId(context, messageId);
        if (localMessage == null) {
            Log.e(TAG, "no valid message..provided id is invalid");
            return;
        }
        final Mailbox mailbox = Mailbox.restoreMailboxWithId(context, localMessage.mMailboxKey);

        ContentValues vals = new ContentValues();
        vals.put("mimeType", "audio/amr");
        vals.put("syncServerId", "tmo");
        context.getContentResolver().update(ContentUris.withAppendedId(VmailContent.Message.CONTENT_URI, messageId),
                vals, null, null);
        mLegacyListener.uploadGreetingStatus(null, 2, accountId, localMessage.mType);

        mMsgController.uploadGreetingMessages(accountId, messageId, mailbox,
                localMessage.mType, duration);


        VmailContent.Attachment[] atts =
                VmailContent.Attachment.restoreAttachmentsWithMessageId(context, messageId);
        ContentValues values = new ContentValues();
        values.put("mimeType", "audio/amr");
        values.put("accountKey", accountId);
        values.put("flags", 1);
        values.put("encoding", "B");
        // Only the first attachment is updated: it gets audio/amr, the account key, flags 1 and
        // encoding "B".
        context.getContentResolver().update(ContentUris.withAppendedId(VmailContent.Attachment.CONTENT_URI, atts[0].mId),
                values, null, null);
        // Attachments are read again so the fields passed on below come from the row as just
        // updated.
        VmailContent.Attachment[] attachments =
                VmailContent.Attachment.restoreAttachmentsWithMessageId(context, messageId);
        int phoneId = Account.getPhoneId(context, accountId);
        String audioPath = Utility.getFilePathFromUri(context, attachments[0].mContentUri);


        // the server numbers greeting types 1 and 2 the other way round
        int type;
        // For example, msgType 1 registers type 2, msgType 2 registers type 1, and any other
        // value, such as 0 or 3, registers 0. setGreeting below still receives the unswapped
        // msgType.
        if (msgType == 1) type = 2;
        else if (msgType == 2) type = 1;
        else type = 0;
        // Registered before setGreeting is sent, so the greeting listener exists before any reply
        // for this line and message.
        responseReceiver.waitForResponse("GREETING", null,
                TmoUtility.getPrimaryMsisdn(context, phoneId), messageId, type, audioPath, listener);

        // The duration sent comes from the stored message's mMessageDuration; the duration
        // argument goes only to the controller upload.
        MStoreManager.getInstance().setGreeting(TmoUtility.getPrimaryMsisdn(context, phoneId),
                msgType, attachments[0].mId, attachments[0].mMimeType,
                attachments[0].mFileName, audioPath, localMessage.mMessageDuration);

    }
}
