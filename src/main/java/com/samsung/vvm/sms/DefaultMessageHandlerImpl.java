package com.samsung.vvm.sms;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.samsung.vvm.Controller;
import com.samsung.vvm.carrier.VolteConstants;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.HostAuth;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.ServiceProvider;
import com.samsung.vvm.dump.DumpManager;
import com.samsung.vvm.factory.ProtocolManager;
import com.samsung.vvm.mail.Store;
import com.samsung.vvm.utils.Log;

/**
 * Parses an SMS with the given parser and acts on the message. STATUS creates or updates the
 * account and its server access (IMAP receive and SMTP send HostAuth); SYNC syncs the inbox;
 * legacy and incompatible texts are reported to the Controller. The carrier handlers extend it.
 */
public class DefaultMessageHandlerImpl implements IOmtpMessageHandler, Visitor {
    protected String TAG = "UnifiedVVM_" + DefaultMessageHandlerImpl.class.getSimpleName();
    protected Context mContext;
    protected ISmsParser mSmsParser;
    /** The STATUS message being handled; read by isAccountEssentialInfoAvailable and the HostAuth helpers. */
    protected IStatusMessage statusMsg;
    protected Controller.LegacyListener mListener;
    protected DumpManager mDump = new DumpManager(new DumpManager.SmsStatus());

    public DefaultMessageHandlerImpl(ISmsParser smsParser, Context context) {
        mSmsParser = smsParser;
        mContext = context;
    }

    @Override
    public void process(String msgBody) {
        IOmtpMessage omtpMessage = mSmsParser.parse(msgBody);
        if (omtpMessage != null) {
            omtpMessage.visit(this);
        } else {
            Log.e(TAG, "Message NULL !!!!");
        }
    }

    @Override
    public void process(int phoneId, int subId, String msgBody) {
        IOmtpMessage omtpMessage = mSmsParser.parse(msgBody);
        if (omtpMessage != null) {
            omtpMessage.visit(this, phoneId, subId);
        } else {
            Log.e(TAG, "Message NULL !!!!");
        }
    }

    /**
     * True when the STATUS carries the server, IMAP port, user name and password. Missing SMTP
     * credentials are then filled from the IMAP ones.
     */
    protected boolean isAccountEssentialInfoAvailable() {
        if (statusMsg == null || statusMsg.getServerIp() == null || statusMsg.getImapPort() == null
                || statusMsg.getImapUserName() == null || statusMsg.getImapPassword() == null) {
            return false;
        }
        setSmtpParamsIfMissing();
        return true;
    }

    /**
     * The SMTP login defaults to the IMAP login when the STATUS has none.
     */
    protected void setSmtpParamsIfMissing() {
        if (statusMsg.getSmtpUserName() == null) {
            statusMsg.addValue(StatusMessageImpl.SMTP_USERNAME, statusMsg.getImapUserName());
        }
        if (statusMsg.getSmtpPassword() == null) {
            statusMsg.addValue(StatusMessageImpl.SMTP_PASSWORD, statusMsg.getImapPassword());
        }
    }

    /**
     * Wipes the account; the Controller's clear-data callback then ends the process.
     */
    protected void clearDataAndKill(long accountId) {
        Log.e(TAG, "clearDataAndKill accountId=" + accountId);
        Controller.getInstance(mContext).clearDataAsync(accountId, Account.getPhoneId(mContext, accountId));
    }

    private static int toPort(String port) {
        try {
            return TextUtils.isEmpty(port) ? -1 : Integer.parseInt(port.trim());
        } catch (NumberFormatException e) {
            Log.e("UnifiedVVM_DefaultMessageHandlerImpl", "Bad port " + port);
            return -1;
        }
    }

    /**
     * Fills a HostAuth from the STATUS. An empty password keeps the stored one. A port of -1
     * means unknown.
     */
    private void fillHostAuth(HostAuth hostAuth, String protocol, String user, String password, String port) {
        hostAuth.setLogin(user, TextUtils.isEmpty(password) ? hostAuth.getPassword() : password);
        hostAuth.setConnection(protocol, statusMsg.getServerIp(), toPort(port), 0);
    }

    private void saveHostAuth(Account account, HostAuth hostAuth, String keyColumn) {
        if (hostAuth.isSaved()) {
            hostAuth.update(mContext, hostAuth.toContentValues());
        } else {
            hostAuth.save(mContext);
            ContentValues cv = new ContentValues();
            cv.put(keyColumn, hostAuth.mId);
            account.update(mContext, cv);
        }
    }

    /**
     * Saves a new account of the given transport with the IMAP and SMTP access of the STATUS.
     * With listMailboxes its mailboxes are then fetched from the server.
     */
    protected Account createNewAccount(int transport, boolean listMailboxes, int phoneId, int subId) {
        Account account = new Account();
        account.setDisplayName(statusMsg.getImapUserName());
        account.setEmailAddress(statusMsg.getImapUserName());
        account.setType(ServiceProvider.makeType(transport, 0));
        account.phoneId = phoneId;
        account.subId = subId;
        fillHostAuth(account.getOrCreateHostAuthRecv(mContext), "imap",
                statusMsg.getImapUserName(), statusMsg.getImapPassword(), statusMsg.getImapPort());
        fillHostAuth(account.getOrCreateHostAuthSend(mContext), "smtp",
                statusMsg.getSmtpUserName(), statusMsg.getSmtpPassword(), statusMsg.getSmtpPort());
        if (account.save(mContext) == null) {
            Log.e(TAG, "createNewAccount failed");
            return account;
        }
        Log.i(TAG, "createNewAccount " + account);
        ProtocolManager.updateAccountIdForPreference(account.mId, phoneId);
        if (listMailboxes) {
            Controller.getInstance(mContext).updateMailboxList(account.mId, subId);
        }
        return account;
    }

    /**
     * Writes the STATUS access data into the account's IMAP HostAuth and, with updateSender, its
     * SMTP HostAuth. With listMailboxes the mailboxes are fetched when the account has no inbox.
     */
    protected void updateHostAuth(Account account, boolean updateSender, boolean listMailboxes) {
        Log.i(TAG, "updateHostAuth " + account);
        HostAuth recvAuth = account.getOrCreateHostAuthRecv(mContext);
        fillHostAuth(recvAuth, "imap", statusMsg.getImapUserName(), statusMsg.getImapPassword(),
                statusMsg.getImapPort());
        saveHostAuth(account, recvAuth, "hostAuthKeyRecv");
        // The cached store still logs in with the old settings; the next use makes a new one.
        Store.removeInstance(account, mContext);
        if (updateSender) {
            HostAuth sendAuth = account.getOrCreateHostAuthSend(mContext);
            fillHostAuth(sendAuth, "smtp", statusMsg.getSmtpUserName(), statusMsg.getSmtpPassword(),
                    statusMsg.getSmtpPort());
            saveHostAuth(account, sendAuth, "hostAuthKeySend");
        }
        if (listMailboxes) {
            Controller.getInstance(mContext).updateMailboxList(account.mId, account.subId);
        }
    }

    private void handleStatus(IStatusMessage statusMessage, Account account, int phoneId, int subId) {
        statusMsg = statusMessage;
        if (!isAccountEssentialInfoAvailable()) {
            Log.i(TAG, "Info not sufficient to create/update an Account");
            return;
        }
        if (account != null) {
            updateHostAuth(account, true, true);
        } else {
            createNewAccount(ServiceProvider.getTransportType(statusMessage.getImapUserName()), true, phoneId, subId);
        }
    }

    private void handleSync(ISyncMessage syncMessage, Account account, int phoneId) {
        long accountId = VolteUtility.getAccountId(account);
        Mailbox inbox = (account == null) ? null : Mailbox.restoreMailboxOfType(mContext, accountId, 0);
        if (inbox != null) {
            Controller.getInstance(mContext).updateMailbox(accountId, inbox.mId, false, true, false, false);
            return;
        }
        int count = 0;
        try {
            count = Integer.parseInt(syncMessage.getNewMessageCount());
        } catch (NumberFormatException e) {
            Log.e(TAG, "Bad new message count " + syncMessage.getNewMessageCount());
        }
        Controller.getInstance(mContext).notifyNewSmsCallback(accountId, count, phoneId);
    }

    private Account firstAccount() {
        Account[] accounts = Account.restoreAccounts(mContext);
        return accounts == null ? null : accounts[0];
    }

    @Override
    public void visit(IStatusMessage statusMessage) {
        handleStatus(statusMessage, firstAccount(), -1, -1);
    }

    @Override
    public void visit(IStatusMessage statusMessage, int phoneId, int subId) {
        handleStatus(statusMessage, Account.restoreAccount(mContext, subId), phoneId, subId);
    }

    @Override
    public void visit(ISyncMessage syncMessage) {
        handleSync(syncMessage, firstAccount(), 0);
    }

    @Override
    public void visit(ISyncMessage syncMessage, int phoneId, int subId) {
        handleSync(syncMessage, Account.restoreAccount(mContext, subId), phoneId);
    }

    /**
     * A legacy or incompatible SMS: "-5" marks the reply to a STATUS request in an unsupported
     * format; any other newMailCount is reported as an incompatible SMS with that count.
     */
    @Override
    public void visit(ILegacyMessage legacyMessage) {
        String newMailCount = legacyMessage.getKeyValuePair().get("newMailCount");
        long accountId = Account.getDefaultAccountId(mContext);
        Log.i(TAG, "visit legacy message newMailCount=" + newMailCount + " accountId=" + accountId);
        mDump.add(DumpManager.LEGACY_SMS_RECIEVED, newMailCount);
        mDump.dump();
        if (VolteConstants.IPHONE_STATUS_SMS_INDICATOR.equals(newMailCount)) {
            Controller.getInstance(mContext).notifyIphoneStatusSms(accountId);
            return;
        }
        try {
            Controller.getInstance(mContext).notifyIncompatibleSmsCallback(accountId,
                    Integer.parseInt(newMailCount), false);
        } catch (NumberFormatException e) {
            Log.e(TAG, "Bad newMailCount " + newMailCount);
        }
    }
}
