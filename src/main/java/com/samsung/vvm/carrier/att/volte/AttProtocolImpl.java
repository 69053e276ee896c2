/*
 * Carrier-specific protocol layer that takes data SMS from port 5499, converts them through
 * AluSmsParser and hands SYNC: and STATUS: results to an OMTP message handler, sending any other
 * text to the incompatible-SMS path. It sends status requests after marking an MO SMS as sent,
 * which changes how the next reply is parsed. It also updates stored login and server settings,
 * marks matching messages in bulk and builds the client ID used at login. Long work runs on
 * VmailAsyncTask threads, and results reach callers through the legacy listener.
 */
package com.samsung.vvm.carrier.att.volte;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.samsung.vvm.Controller;
import com.samsung.vvm.ICapability;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.AttUtility;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.att.volte.nut.AttSetupActivity;
import com.samsung.vvm.carrier.att.volte.sms.AttOmtpMessageHandlerImpl;
import com.samsung.vvm.common.Device;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.HostAuth;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.common.utility.VmailAsyncTask;
import com.samsung.vvm.dump.DumpManager;
import com.samsung.vvm.dump.ServiceLogger;
import com.samsung.vvm.factory.DefaultProtocolAbsImpl;
import com.samsung.vvm.mail.ImapConstants;
import com.samsung.vvm.mail.Store;
import com.samsung.vvm.mail.store.imap.ImapSimpleString;
import com.samsung.vvm.permissions.EnumPermission;
import com.samsung.vvm.permissions.PermissionUtil;
import com.samsung.vvm.sms.IOmtpMessageHandler;
import com.samsung.vvm.sms.SmsParserVolteImpl;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AttProtocolImpl extends DefaultProtocolAbsImpl {

    /**
     * Uses the shared AttMessagingController instance and registers the same listener on it, so
     * controller callbacks and this class report to one listener.
     */
    public AttProtocolImpl(Context _context, Controller.LegacyListener _listener) {
        super(_context, _listener);
        TAG = "UnifiedVVM_" + AttProtocolImpl.class.getSimpleName();
        mMsgController = AttMessagingController.getInstance(_context, null);
        mMsgController.addListener(_listener);
        MO_SMS_TIMEOUT = 45000;
        parentSalesCode = "ATT";
    }


    @Override
    public ICapability getCapability(long accountId) {
        return getSeCapability(accountId);
    }

    @Override
    public Class<?> getSubscriptionClass() {
        return AttSetupActivity.class;
    }

    @Override
    public Class<?> getPasswordChangeFromSettingsClass() {
        return AttSetupActivity.class;
    }

    /**
     * A null data URI is let through; only a URI with another port is rejected. The bodies of all
     * PDUs are joined in order, so a multipart SMS is parsed as one text, and an empty result is
     * dropped.
     */
    @Override
    public void processDataSms(Intent intent, final DumpManager dumpManager, final long accountId) {
        Log.i(TAG, "processDataSms");
        //validation 1 for port 5499
        Uri uri = intent.getData();
        if (uri != null && uri.getPort() != 5499) {
            Log.e(TAG, "ATT message is not from port: " + 5499);
            return;
        }
        StringBuilder smsBody = new StringBuilder();
        SmsMessage[] msgs = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (msgs == null) {
            Log.e(TAG, "Message does not exist in the intent.");
            return;
        }
        for (int i = 0; i < msgs.length; i++) {
            if (msgs[i].getMessageBody() != null)
                smsBody.append(msgs[i].getMessageBody());
        }
        Log.i(TAG, "Message Body=" + smsBody);
        //validation 2 for atleast some message content
        if (TextUtils.isEmpty(smsBody)) return;
        Bundle extras = intent.getExtras();
        // The subscription index extra, when present, replaces the default of 0; the value is then
        // mapped to a SIM slot.
        int subId = 0;
        for (final String key : extras.keySet()) {
            Log.i(TAG, "KEY = " + key + " VALUE = " + extras.get(key));
            if (key.equals("android.telephony.extra.SUBSCRIPTION_INDEX")) {
                subId = (Integer) extras.get(key);
            }
        }

        final int phoneId = SubscriptionManagerUtil.getSimSlotIndex(subId);
        final int subscriptionId = subId;
        // Parsing and forwarding run off the calling thread. The dump gets only the password-free
        // copy in consumeStatusMessage, while the full text goes to Controller.processSms.
        VmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                StringBuilder consumeStatusMessage = new StringBuilder();
                String message = AluSmsParser.getOmtpMsgFromAluMsg(smsBody.toString(), consumeStatusMessage, accountId);
                // An unsupported format is returned unchanged and non-empty, so it is still
                // forwarded, with an empty dump entry.
                if (TextUtils.isEmpty(message)) {
                    Log.i(TAG, "Not supported SMS format!");
                    return;
                } else {
                    dumpManager.add(DumpManager.SMS_RECIEVED, consumeStatusMessage.toString());
                    dumpManager.dump();
                    Controller.getInstance(mContext).processSms(phoneId, subscriptionId, message, accountId);
                }

            }
        });
    }

    /**
     * Only text starting with SYNC: or STATUS: reaches AttOmtpMessageHandlerImpl; everything else
     * goes to handleIncompatibleSms.
     */
    @Override
    public void processSms(int phoneId, int subId, String message) {
        Log.i(TAG, "processSms with subID: " + subId + "  phoneId: " + phoneId);
        if (message.startsWith("SYNC:") || message.startsWith("STATUS:")) {
            boolean isStatusMessage = message.startsWith("STATUS:");
            long accountId = -1;
            if (isStatusMessage) {
                VmailContent account = Account.restoreAccount(mContext, subId);
                accountId = (account == null) ? accountId : account.mId;
                // STATUS: texts are de-duplicated per account by the String.hashCode kept in the
                // content preference, using key -1 when no account exists. A repeat of the last
                // text only fires statusMessageReceivedWithSameHash and is not processed again.
                // SYNC: texts skip this check.
                int lastHashCode = Preference.getInt("content", accountId);
                if (lastHashCode == message.hashCode()) {
                    Log.i(TAG, ">>> STATUS Message is same as previous message <<< ");
                    mLegacyListener.statusMessageReceivedWithSameHash(MessagingException.obtain(-1), accountId);
                    return;
                }
                Log.i(TAG, "Update new hash");
                Preference.putInt("content", message.hashCode(), accountId);
            }
            IOmtpMessageHandler messageHandler = new AttOmtpMessageHandlerImpl(new SmsParserVolteImpl(), mContext, mLegacyListener);
            Log.i(TAG, "Give SMS to protocol manager for process");
            messageHandler.process(phoneId, subId, message);


            // The account is looked up again after the handler has run rather than reusing the
            // earlier id, falling back to -1.
            if (message.startsWith("STATUS:")) {
                VmailContent account = Account.restoreAccount(mContext, subId);
                Log.i(TAG, "processSms, after process, account = " + account);
                accountId = (account == null) ? -1 : account.mId;
                mLegacyListener.statusMessageReceived(MessagingException.obtain(-1), accountId);
            }
        } else {
            handleIncompatibleSms(message);
        }
    }

    /**
     * Without SEND_SMS permission, and also when sending throws SecurityException, the listener
     * gets error code 32 with account -1.
     */
    @Override
    public void sendStatusMessage(int subscriptionId) {
        if (!PermissionUtil.hasPermission(Vmail.getAppContext(), EnumPermission.PERMISSION_SEND_SMS)) {
            Log.e(TAG, "sendStatusMessage, No send SMS permission");
            ServiceLogger.CriticalLogStats.logStats("Send Message fails due to insufficient permission");
            mLegacyListener.statusMessageReceived(MessagingException.obtain(32), -1L);
        } else {
            try {
                VmailContent account = Account.restoreAccount(mContext, subscriptionId);
                AttUtility.setMoSmsSent(true, account != null ? account.mId : -1L);
                mMsgController.sendStatusMessage(subscriptionId);
            } catch (SecurityException exception) {
                exception.printStackTrace();
                Log.e(TAG, "sendStatusMessage, exception even if send SMS permission is present");
                ServiceLogger.CriticalLogStats.logStats("Send Message fails even after valid permissions");
                mLegacyListener.statusMessageReceived(MessagingException.obtain(32), -1L);
            }
        }
    }

    /**
     * Applies each non-empty changed value, comparing case-insensitively, and writes the receive
     * HostAuth row only if something changed. The listener gets code 0 on the early returns and -1
     * at the end.
     */
    @Override
    public void updateHostAuthDetails(final long accountId, @NonNull String newPass,
                                      @NonNull String newLogin, @NonNull String newAddress,
                                      int newPort) {
        Account account = Account.restoreAccountWithId(mContext, accountId);
        if (account == null) {
            Log.e(TAG, "updateHostAuthDetails > account is null");
            mLegacyListener.onHostAuthDetailsUpdate(MessagingException.obtain(0), accountId);
            return;
        }
        /*Check if port and address is updated*/
        if (Device.IS_BUILD_TYPE_ENG)
            Log.i(TAG, "updateHostAuthDetails p=" + newPass + " u=" + newLogin +
                    " add=" + newAddress);
        HostAuth hostAuth = account.getOrCreateHostAuthRecv(Vmail.getAppContext());
        if (Device.IS_BUILD_TYPE_ENG)
            Log.i(TAG, "updateHostAuthDetails HOST  =" + hostAuth.dumpHostAuthInfo() + ", username =" + newLogin + ", pswd =" + newPass);
        if (hostAuth == null) {
            mLegacyListener.onHostAuthDetailsUpdate(MessagingException.obtain(0), accountId);
            return;
        }
        boolean portUpdate = false, addUpdate = false, loginUpdate = false, passUpdate = false;

        // A new password is taken only if it consists solely of digits: "1234" passes, while
        // "12a4" is logged and the stored password stays.
        if (!TextUtils.isEmpty(newPass)) {
            if (!newPass.equalsIgnoreCase(hostAuth.getPassword())) {
                Matcher matcher = Pattern.compile("\\d+").matcher(newPass);
                if (matcher.matches()) {
                    passUpdate = true;
                } else {
                    ServiceLogger.CriticalLogStats.logStats("#### Password contained words ####");
                    Log.e(TAG, "#### Password contained words #### ");
                }
            }
        } else
            Log.i(TAG, "Pass empty");

        // A login change likewise needs a non-empty value that differs ignoring case; the address
        // below follows the same rule.
        if (!TextUtils.isEmpty(newLogin) && !newLogin.equalsIgnoreCase(hostAuth.mLogin))
            loginUpdate = true;

        // Unchanged fields pass through with their current values, so one call can change the
        // login, the password or both.
        if (loginUpdate || passUpdate)
            hostAuth.setLogin(loginUpdate ? newLogin : hostAuth.mLogin, passUpdate ? newPass : hostAuth.getPassword());


        if (!TextUtils.isEmpty(newAddress) && !newAddress.equalsIgnoreCase(hostAuth.mAddress))
            addUpdate = true;


        // A port of zero or below means no change.
        if (newPort > 0 && newPort != hostAuth.mPort)
            portUpdate = true;

        if (portUpdate || addUpdate)
            hostAuth.setConnection(hostAuth.mProtocol, addUpdate ? newAddress : hostAuth.mAddress,
                    portUpdate ? newPort : hostAuth.mPort, hostAuth.mFlags, hostAuth.mClientCertAlias, account.mId);

        if (Device.IS_BUILD_TYPE_ENG)
            Log.i(TAG, "updateHostAuthDetails portUpdate=" + portUpdate + " addUpdate=" + addUpdate +
                    " loginUpdate=" + loginUpdate + " passUpdate=" + passUpdate);
        // The write goes through the content resolver at the receive HostAuth URI, only when at
        // least one field changed.
        if (portUpdate || addUpdate || loginUpdate || passUpdate) {
            Uri accountUri = Uri.withAppendedPath(account.mHostAuthRecv.mBaseUri, "" + account.mHostAuthKeyRecv);
            mContext.getContentResolver().update(accountUri, account.mHostAuthRecv.toContentValues(), null, null);
            // The cached store still logs in with the old settings; the next use makes a new one.
            Store.removeInstance(account, mContext);
        }

        // A new password resets the account's auth state to -1.
        if (passUpdate) {
            VolteUtility.setAuthState(accountId, -1);
        }

        mLegacyListener.onHostAuthDetailsUpdate(MessagingException.obtain(-1), accountId);
    }


    @Override
    public void updateTuiSkipped(long accountId) {

        Log.i(TAG, "updateTuiSkipped");
        // Runs in the background. The query skips messages that already have bit 8192 (0x2000) and
        // keeps those in type 0 mailboxes with flagLoaded 1 or 2, so a repeat call only touches
        // rows not yet marked.
        VmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                Cursor c = null;
                boolean isTransferMade = false;
                try {
                    c = mContext.getContentResolver().query(VmailContent.Message.CONTENT_URI,
                            VmailContent.Message.CONTENT_PROJECTION,
                            "flags & 8192 != 8192 AND mailboxKey IN (SELECT _id FROM Mailbox WHERE type = 0) AND flagLoaded IN (2,1)",
                            null, null);
                    if (c != null && c.moveToFirst()) {
                        do {
                            // Set flag 0x2000 on each matching inbox message
                            VmailContent.Message message = VmailContent.getContent(c, VmailContent.Message.class);
                            if (message != null) {
                                ContentValues cv = new ContentValues();
                                ContentResolver resolver = mContext.getContentResolver();
                                cv.put("flags", message.mFlags | 0x2000);
                                resolver.update(ContentUris.withAppendedId(VmailContent.Message.SYNCED_CONTENT_URI, message.mId), cv, null, null);
                            }

                        } while (c.moveToNext());
                        // Set only after the loop completes; if an update throws, the exception is
                        // printed and pending actions are not processed, even for rows already
                        // changed.
                        isTransferMade = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (c != null)
                        c.close();
                }
                // Pending actions run only when at least one message was found and marked.
                if (isTransferMade) mMsgController.processPendingActions(accountId);
            }

        });
    }

    @Override
    public void uploadGreeting(long accountId, long synctime, int type, long mailboxKey) {
        // mailboxKey is looked up as an attachment id, and nothing is uploaded when no attachment
        // has that id.
        VmailContent.Attachment attachment = VmailContent.Attachment.restoreAttachmentWithId(mContext, mailboxKey);
        if (attachment == null) {
            Log.e(TAG, "no valid message..provided id is invalid");
            return;
        }
        mMsgController.uploadGreetingMessages(accountId, synctime, null, type, mailboxKey);
    }

    /**
     * Builds "SAM:", the model text after its first '-', then '/', the OS release, ':' and the app
     * version name; for a model AB-C123 the result starts "SAM:C123/". A model without '-' is kept
     * whole, because indexOf gives -1 and adding 1 makes 0. Returns null when the package info
     * cannot be read.
     */
    private String getDeviceInfoString() {
        String deviceString = null;
        String deviceInfo = Build.MODEL;
        String prefix = deviceInfo.split("-")[0];

        PackageInfo packageInfo = null;
        try {
            packageInfo = Vmail.getAppContext().getPackageManager().
                    getPackageInfo(Vmail.getAppContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String appVersion = null;
        if (packageInfo != null) {
            deviceInfo = deviceInfo.substring(deviceInfo.indexOf('-') + 1);
            deviceInfo = "SAM:" + deviceInfo + "/";

            String sOsversion;
            // Fetch the OsVersion
            sOsversion = Build.VERSION.RELEASE;
            deviceInfo = deviceInfo + sOsversion + ":";

            appVersion = packageInfo.versionName;
            deviceInfo = deviceInfo + appVersion;
            deviceString = deviceInfo;
        }
        return deviceString;
    }

    @Override
    public String getLoginMetaData(long accountId) {
        // Joins the client ID command with the device string wrapped as an ImapSimpleString.
        return String.format("%s %s)", ImapConstants.SET_CLIENT_ID_COMMAND, new ImapSimpleString(getDeviceInfoString()).toString());
    }
}
