/*
 * Handles parsed OMTP voicemail SMS: process parses the body with the inherited parser, and the
 * message calls back into the matching visit overload. A status message with user name, IMAP port
 * and server IP updates an existing account's host auth or creates an account, then saves the
 * status fields as per-account preferences; without those fields only the preferences are saved
 * and an error is dumped. A sync message stores its event and updates host auth details, then
 * either refreshes the inbox or raises a notification, depending on the stored auth state.
 * statusMsg is shared state, set by each status visit before isAccountEssentialInfoAvailable reads
 * it.
 */
package com.samsung.vvm.carrier.att.volte.sms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.samsung.vvm.Controller;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.AttUtility;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.ServiceProvider;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.dump.DumpManager;
import com.samsung.vvm.dump.ServiceLogger;
import com.samsung.vvm.notification.DefaultNotificationsImpl;
import com.samsung.vvm.sms.DefaultMessageHandlerImpl;
import com.samsung.vvm.sms.IOmtpMessage;
import com.samsung.vvm.sms.ISmsParser;
import com.samsung.vvm.sms.IStatusMessage;
import com.samsung.vvm.sms.ISyncMessage;
import com.samsung.vvm.utils.Log;

public class AttOmtpMessageHandlerImpl extends DefaultMessageHandlerImpl {
    /**
     * Collects the attribute strings built below; the visit paths call dump on it.
     */
    private DumpManager dumpManager = new DumpManager(new DumpManager.SmsStatus());

    public AttOmtpMessageHandlerImpl(ISmsParser smsParser, Context context,
            Controller.LegacyListener listener) {
        super(smsParser, context);
        // TAG is inherited and overwritten so that log lines carry this class's name.
        TAG = "UnifiedVVM_" + AttOmtpMessageHandlerImpl.class.getSimpleName();
    }

    private void storeStatusPreferences(IStatusMessage statusMessage, long id) {
        if (statusMessage != null) {
            // A non-empty IMAP password sets the auth state to -1, which the sync-message visit
            // later checks to refresh the inbox instead of notifying.
            if (!TextUtils.isEmpty(statusMessage.getImapPassword())) {
                Log.i(TAG, "Status message password is not EMPTY...reset host auth");
                VolteUtility.setAuthState(id, -1);
            }
            StringBuilder sb = new StringBuilder();
            if (statusMessage.getStatus() != null) {
                String status = statusMessage.getStatus();
                // Each field is saved only when present, so a field missing from this SMS keeps
                // its earlier value. Only the status goes into the dump string, e.g. st=R;.
                Preference.putString("st", status, id);
                sb.append("st=" + status + ";");
            }
            if (statusMessage.getVersion() != null) {
                String version = statusMessage.getVersion();
                Preference.putString("v", version, id);
            }
            if (statusMessage.getServerIp() != null) {
                String serverIp = statusMessage.getServerIp();
                Preference.putString("srv", serverIp, id);
            }
            if (statusMessage.getImapPort() != null) {
                String imapPort = statusMessage.getImapPort();
                Preference.putString("ipt", imapPort, id);
            }
            dumpManager.add(DumpManager.SMS_ATTRIBUTES, sb.toString());
        }
    }

    private void storeSyncEvent(ISyncMessage syncMessage) {
        if (syncMessage != null) {
            StringBuilder sb = new StringBuilder();
            if (syncMessage.getEvent() != null) {
                String event = syncMessage.getEvent();
                // The event is stored under id 0, whichever account the message is for.
                Preference.putString("ev", event, 0L);
                sb.append("ev=" + event + ";");
            }
            dumpManager.add(DumpManager.SMS_ATTRIBUTES, sb.toString());
        }
    }

    @SuppressLint("MissingPermission")
    private void updateMailboxForEvent(String event, String newMail, int phoneId, int subId) {
        Log.i(TAG, "updateMailBox event: " + event + " newMail: " + newMail + ", phoneId: " + phoneId + "  subId: " + subId);
        if (TextUtils.isEmpty(event)) {
            Log.i(TAG, "event is empty");
            return;
        }
        // Looked up by subscription id first, and by phone id only when that finds nothing.
        Account account = Account.restoreAccount(mContext, subId);
        if (account == null) {
            account = Account.restoreAccount(mContext, phoneId);
        }
        long accountId = VolteUtility.getAccountId(account);
        // An accountId of -1 means there is no account or setup is unfinished. The controller is
        // then told of the new SMS with that id, and no mailbox is updated.
        if (accountId == -1) {
            Log.i(TAG, "Account not created OR Setup not completed");
            Controller.getInstance(mContext).notifyNewSmsCallback(accountId, -1, phoneId);
            return;
        }
        // Mailbox type 0 is used as the inbox; when none exists, the incompatible-SMS callback is
        // raised instead of a sync.
        VmailContent inboxMailbox = Mailbox.restoreMailboxOfType(mContext, accountId, 0);
        if (inboxMailbox != null) {
            Controller.getInstance(mContext).updateMailbox(accountId, inboxMailbox.mId, true, false, false, false);
        } else {
            Controller.getInstance(mContext).notifyIncompatibleSmsCallback(accountId, -1, true);
        }
    }

    @Override
    protected boolean isAccountEssentialInfoAvailable() {
        if (statusMsg == null) {
            return false;
        } else if (statusMsg.getImapUserName() != null && statusMsg.getImapPort() != null &&
                statusMsg.getServerIp() != null) {
            // SMTP parameters are filled in only after the IMAP essentials are confirmed, before
            // the caller updates or creates the account.
            setSmtpParamsIfMissing();
            return true;
        }
        return false;
    }

    @Override
    public void process(int phoneId, int subId, String msgBody) {
        IOmtpMessage omtpMessage = mSmsParser.parse(msgBody);
        if (omtpMessage != null) {
            Log.i(TAG, "process subId: " + subId);
            // The parsed message calls the visit overload for its own type, passing on the phone
            // and subscription ids.
            omtpMessage.visit(this, phoneId, subId);
        } else {
            Log.e(TAG, "Message NULL !!!!");
        }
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
    public void visit(IStatusMessage statusMessage) {
        this.statusMsg = statusMessage;
        Account[] accounts = Account.restoreAccounts(mContext);
        Account account = null;
        if (accounts != null) {
            // Without ids, the first restored account is used.
            account = accounts[0];
        }
        Log.i(TAG, "visit account = " + account);
        // With essentials missing, the status fields are still saved for the account found, which
        // may be none, and an error is dumped before returning.
        if (!isAccountEssentialInfoAvailable()) {
            Log.i(TAG, "Info not sufficient to create/update an Account");
            storeStatusPreferences(statusMessage, VolteUtility.getAccountId(account));
            dumpManager.notifyError(mContext, "Info insufficient to create account by STATUS SMS", false);
            dumpManager.dump();
            return;
        }

        if (account != null) {
            // An existing account must have transport type 4, the value used when creating one
            // below. Any other type has its data cleared and processing stops.
            if (4
                    != ServiceProvider.getTransportFromType(account.mType)) {
                Log.e(TAG, "Invalid service provider for host AUTH update");
                ServiceLogger.CriticalLogStats.logStats("################### Invalid service provider " +
                        "for host AUTH update ##############");
                clearDataAndKill(account.mId);
                return;
            } else {
                updateHostAuth(account, true, false);
            }
        } else {
            // No phone or subscription id is known here, so -1 is passed for both.
            account = createNewAccount(4, false, -1, -1);
        }

        // Saved after creation so that a newly created account's id is used.
        storeStatusPreferences(statusMessage, VolteUtility.getAccountId(account));

        // Status R raises the password-reset notification after the account is updated.
        if (statusMessage.getStatus() != null
                && statusMessage.getStatus().equals("R")) {
            Log.i(TAG, "password reset notification");
            new DefaultNotificationsImpl().notifyPasswordReset();
        }
    }

    @Override
    public void visit(IStatusMessage statusMessage, int phoneId, int subId) {
        this.statusMsg = statusMessage;
        // Only the subscription id is used here; the sync path also falls back to the phone id.
        Account account = Account.restoreAccount(mContext, subId);
        Log.i(TAG, "visit subId = " + subId + ", account = " + account);
        if (!isAccountEssentialInfoAvailable()) {
            Log.i(TAG, "Info not sufficient to create/update an Account");
            storeStatusPreferences(statusMessage, VolteUtility.getAccountId(account));
            dumpManager.notifyError(mContext, "Info insufficient to create account by STATUS SMS", false);
            dumpManager.dump();
            return;
        }

        Log.i(TAG, "visit status message, subId = " + subId + ", account = " + account
                + ", current thread = " + Thread.currentThread().getName());
        if (account != null) {
            if (4
                    != ServiceProvider.getTransportFromType(account.mType)) {
                Log.e(TAG, "Invalid service provider for host AUTH update");
                ServiceLogger.CriticalLogStats.logStats("################### Invalid service provider " +
                        "for host AUTH update ##############");
                clearDataAndKill(account.mId);
                return;
            } else {
                updateHostAuth(account, true, false);
            }
        } else {
            account = createNewAccount(4, false, phoneId, subId);
        }

        storeStatusPreferences(statusMessage, VolteUtility.getAccountId(account));

        if (statusMessage.getStatus() != null
                && statusMessage.getStatus().equals("R")) {
            Log.i(TAG, "password reset notification");
            new DefaultNotificationsImpl(false, phoneId, subId).notifyPasswordReset();
        }
    }

    @Override
    public void visit(ISyncMessage syncMsg, int phoneId, int subId) {
        storeSyncEvent(syncMsg);
        Account account = Account.restoreAccount(mContext, subId);
        if (account == null) {
            account = Account.restoreAccount(mContext, phoneId);
        }
        long accountId = VolteUtility.getAccountId(account);
        String port = syncMsg.getNewMessagePort();
        // Update the host auth details only for a VVM capable SIM
        if (AttUtility.isVvmCapable(accountId)) {
            // User name and port come from the sync message; an empty port is passed as -1 and the
            // other two arguments are null.
            Controller.getInstance(Vmail.getAppContext()).updateHostAuthDetails(accountId,
                    null, syncMsg.getNewMessageUserName(), null,
                    TextUtils.isEmpty(port) ? -1 : Integer.valueOf(port));
        }
        dumpManager.dump();
        // Auth state -1, as set by storeStatusPreferences, refreshes the inbox. Otherwise status R
        // raises the password-reset notification again, and any other status raises the
        // incompatible-SMS callback.
        if (VolteUtility.getAuthState(accountId) == -1) {
            updateMailboxForEvent(syncMsg.getEvent(), syncMsg.getNewMessageCount(), phoneId, subId);
        } else {
            if (VolteUtility.getStatus(accountId) != null && VolteUtility.getStatus(accountId).equals("R")) {
                Log.i(TAG, "password reset notification");
                new DefaultNotificationsImpl(false, phoneId, subId).notifyPasswordReset();
            } else {
                Controller.getInstance(Vmail.getAppContext()).notifyIncompatibleSmsCallback(accountId, -1, false);
            }
        }
    }
}
