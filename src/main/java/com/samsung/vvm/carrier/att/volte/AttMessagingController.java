package com.samsung.vvm.carrier.att.volte;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.samsung.vvm.Controller;
import com.samsung.vvm.MessagingListener;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.activity.VVMSimSpecificSettings;
import com.samsung.vvm.carrier.AttUtility;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.att.volte.sms.AttMessageSenderImpl;
import com.samsung.vvm.carrier.vzw.volte.VzwMessagingController;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.mail.Flag;
import com.samsung.vvm.common.mail.Message;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.HostAuth;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.common.utility.AttachmentUtilities;
import com.samsung.vvm.factory.ProtocolManager;
import com.samsung.vvm.mail.Store;
import com.samsung.vvm.messaging.IMessagingCommand;
import com.samsung.vvm.messaging.MessagingControllerHelper;
import com.samsung.vvm.messaging.operation.CheckConnection;
import com.samsung.vvm.messaging.operation.DefaultOperation;
import com.samsung.vvm.messaging.operation.GetPasswordLength;
import com.samsung.vvm.messaging.operation.getGreetingsAllowedLength;
import com.samsung.vvm.utils.IntentListener;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class AttMessagingController extends VzwMessagingController {
    private static final String logTag2 = "UnifiedVVM_" + AttMessagingController.class.getSimpleName();
    private static AttMessagingController instance2 = null;

    protected AttMessagingController(Context context, Controller controller) {
        super(context, controller, "ATT_MSG_CNTL_THREAD");
    }

    /**
     * The first call's context and controller are kept. Later arguments are ignored.
     */
    public static synchronized AttMessagingController getInstance(Context context, Controller controller) {
        if (instance2 == null) {
            instance2 = new AttMessagingController(context, controller);
        }
        return instance2;
    }

    @Override
    protected void buildSensitivityHeaderForArchieve(VmailContent.Message message, Message message2) {
        // Sensitivity bits of the message flags
        int i = message.mFlags & 0x38;
        if (i == 0) {
            return;
        }
        // 0x20 is tested before 0x10, so when both bits are set the header says "Private". Bit
        // 0x08 alone produces no header.
        if ((i & 0x20) != 0) {
            message2.setHeader("Sensitivity", "Private");
            return;
        }
        if ((i & 0x10) != 0) {
            message2.setHeader("Sensitivity", "Confidential");
        }
    }

    @Override
    protected boolean canConnect(IMessagingCommand iMessagingCommand, int i) {
        // Fast path: a command that does not need mobile data may use any data present on its
        // subscription.
        if (!iMessagingCommand.doNeedMobileData() && mConnectivityManager.isAnyDataPresent(SubscriptionManagerUtil.getSubscriptionId(iMessagingCommand.getSimSlotIndex()))) {
            return true;
        }
        // With Wi-Fi on, the active-network capability check is skipped and control goes straight
        // to the data and APN check.
        if (!mConnectivityManager.isWiFiOn()) {
            Log.i(logTag2, "canConnect, Wifi is not ON");
            ConnectivityManager nativeConnectivityManager = mConnectivityManager.getNativeConnectivityManager();
            Network activeNetwork = nativeConnectivityManager.getActiveNetwork();
            if (activeNetwork != null) {
                NetworkCapabilities networkCapabilities = nativeConnectivityManager.getNetworkCapabilities(activeNetwork);
                if (networkCapabilities != null && networkCapabilities.hasCapability(getTransactionCapability())) {
                    Log.i(logTag2, "canConnect, has MMS capability");
                    return true;
                }
                Log.i(logTag2, "Active network do not have MMS capabilities.. lets bring it up");
            }
        }
        if (!mConnectivityManager.isDataAndApnAvailable()) {
            // Brings up the network for i, waits, then checks again. If it is still unavailable,
            // the request is released through getTransactionCapability() and the command cannot
            // connect.
            mConnectivityManager.startNetwork(i);
            waitForDataConnection();
            if (!mConnectivityManager.isDataAndApnAvailable()) {
                mConnectivityManager.stopNetwork(getTransactionCapability());
                return false;
            } else {
                return true;
            }
        }
        Log.i(logTag2, "Both data and apn are present. Continue with same connection");
        return true;
    }

    @Override
    public void checkConnection(final Account account, final String str) {
        final long accountId = VolteUtility.getAccountId(account);
        IMessagingCommand messagingCommand = ProtocolManager.getMessagingCommand(accountId);
        final CheckConnection checkConnection = new CheckConnection("checkConnection", accountId, str, messagingCommand.getSimSlotIndex());
        put(checkConnection, messagingCommand, MessagingControllerHelper.mListener, new Runnable() {
            @Override
            public void run() {
                try {
                    Store instance = Store.getInstance(account, mContext);
                    if (instance != null) {
                        instance.checkConnection(account, str);
                        MessagingControllerHelper.mListener.notifyConnectionStatus(MessagingException.obtain(-1), accountId, str);
                        return;
                    }
                    MessagingControllerHelper.mListener.notifyConnectionStatus(MessagingException.obtain(0), accountId, str);
                } catch (MessagingException e) {
                    // A retry exception completes the operation without notifying the listener.
                    if (isRetryException(e, checkConnection)) {
                        checkConnection.onComplete();
                        return;
                    }
                    e.toString();
                    MessagingControllerHelper.mListener.notifyConnectionStatus(e, accountId, str);
                }
            }
        });
    }

    @Override
    public void checkIfGreetingsExists(final Account account, final boolean z, final boolean z2) {
        final long accountId = VolteUtility.getAccountId(account);
        IMessagingCommand messagingCommand = ProtocolManager.getMessagingCommand(accountId);
        // z only picks the operation name. When both z and z2 are true, both paths are queried
        // under the standard-name operation.
        final DefaultOperation defaultOperation = new DefaultOperation(z ? "getStandardNameFileStatus" : "getCustomFileStatus", accountId);
        put(defaultOperation, messagingCommand, MessagingControllerHelper.mListener, new Runnable() {
            @Override
            public void run() {
                String metaData;
                try {
                    Store instance = Store.getInstance(account, mContext);
                    if (instance == null) {
                        Log.e(logTag2, "checkIfGreetingsExists");
                        MessagingControllerHelper.mListener.checkGreetingfilePresent(MessagingException.obtain(0), z, z2);
                        return;
                    }
                    if (z) {
                        metaData = instance.getMetaData(getMetadataCommand("/RecordedName"), getMetaDataResponseString(account.phoneId));
                        // Any non-empty value other than exactly "NO" (case-sensitive) counts as
                        // present.
                        Preference.putBoolean("StandardWithNameExists", (TextUtils.isEmpty(metaData) || metaData.equals("NO")) ? false : true, accountId);
                    }
                    if (z2) {
                        metaData = instance.getMetaData(getMetadataCommand("/Greetings/Personal"), getMetaDataResponseString(account.phoneId));
                        Preference.putBoolean("PersonalExists", (TextUtils.isEmpty(metaData) || metaData.equals("NO")) ? false : true, accountId);
                    }
                    MessagingControllerHelper.mListener.checkGreetingfilePresent(MessagingException.obtain(-1), z, z2);
                } catch (MessagingException e) {
                    // A retry exception returns here without onComplete and without notifying the
                    // listener.
                    if (isRetryException(e, defaultOperation)) {
                        return;
                    }
                    e.toString();
                    MessagingControllerHelper.mListener.checkGreetingfilePresent(e, z, z2);
                }
            }
        });
    }

    @Override
    public void fetchActiveGreetingType(final long j) {
        Log.i(logTag2, "fetchActiveGreetingType");
        final Account accountWithId = Account.restoreAccountWithId(Vmail.getAppContext(), j);
        IMessagingCommand messagingCommand = ProtocolManager.getMessagingCommand(j);
        final DefaultOperation defaultOperation = new DefaultOperation("fetchActiveGreetingType", j);
        put(defaultOperation, messagingCommand, MessagingControllerHelper.mListener, new Runnable() {
            @Override
            public void run() {
                // Starts at -1 so that a failure before parsing reports -1 to the listener.
                long greetingType = -1;
                try {
                    Store instance = Store.getInstance(accountWithId, mContext);
                    if (instance == null) {
                        MessagingControllerHelper.mListener.onActiveGreetingFetch(MessagingException.obtain(0), j, -1L, -1L, false);
                        return;
                    }
                    String metaData = instance.getMetaData(getMetadataCommand("/GreetingType"), getMetaDataResponseString(accountWithId.phoneId));
                    // "Personal" is tested before "StandardWithName". Any other value,
                    // StandardWithNumber included, keeps the initial -1.
                    if (metaData.contains("Personal")) {
                        greetingType = 1;
                    } else if (metaData.contains("StandardWithName")) {
                        greetingType = 2;
                    }
                    Preference.putLong("ActiveGreeting", greetingType, j);
                    MessagingControllerHelper.mListener.onActiveGreetingFetch(MessagingException.obtain(-1), j, -1L, greetingType, false);
                } catch (MessagingException e) {
                    if (isRetryException(e, defaultOperation)) {
                        defaultOperation.onComplete();
                        return;
                    }
                    e.toString();
                    MessagingControllerHelper.mListener.onActiveGreetingFetch(e, j, -1L, greetingType, false);
                }
            }
        });
    }

    @Override
    public void getGreetingTypesAllowed(Account account) {
        getGreetingTypesAllowedOperation(account, getMetadataCommand("/GreetingTypesAllowed"));
    }

    @Override
    public void getGreetingsAllowedLength(Account account, boolean z, boolean z2) {
        final long accountId = VolteUtility.getAccountId(account);
        // str only feeds the log line for the cached case.
        String str = z ? "vs_len" : "g_len";
        // An operation is queued unless both keys exist. Inside it, only the lengths asked for by
        // z and z2 are fetched. A key not asked for stays absent, so later calls keep queuing
        // until both are stored.
        if (!Preference.containsKey(accountId, "vs_len") || !Preference.containsKey(accountId, "g_len")) {
            IMessagingCommand messagingCommand = ProtocolManager.getMessagingCommand(accountId);
            final getGreetingsAllowedLength getgreetingsallowedlength = new getGreetingsAllowedLength("getGreetingsAllowedLength", accountId, z, z2);
            put(getgreetingsallowedlength, messagingCommand, MessagingControllerHelper.mListener, new Runnable() {
                @Override
                public void run() {
                    MessagingException exception;
                    try {
                        Store instance = Store.getInstance(account, mContext);
                        if (instance == null) {
                            Log.e(logTag2, "getGreetingsAllowedLength");
                            MessagingControllerHelper.mListener.getMaxGreetingLengthAllowed(MessagingException.obtain(0), accountId, z, z2);
                            return;
                        }
                        if (!Preference.containsKey(accountId, "vs_len") && z) {
                            String metaData = instance.getMetaData(getMetadataCommand("/MaxRecordedNameLength"), getMetaDataResponseString(account.phoneId));
                            // An empty server value falls back to the capability default. A
                            // non-numeric value throws NumberFormatException, which is reported as
                            // obtain(68).
                            if (TextUtils.isEmpty(metaData)) {
                                metaData = String.valueOf(ProtocolManager.getProtocol(accountId).getCapability(accountId).getMaxVoiceSigGreetingLength());
                            }
                            Preference.putInt("vs_len", Integer.parseInt(metaData), accountId);
                        }
                        if (!Preference.containsKey(accountId, "g_len") && z2) {
                            String metaData2 = instance.getMetaData(getMetadataCommand("/MaxGreetingLength"), getMetaDataResponseString(account.phoneId));
                            if (TextUtils.isEmpty(metaData2)) {
                                metaData2 = String.valueOf(ProtocolManager.getProtocol(accountId).getCapability(accountId).getMaxCustomGreetingLength());
                            }
                            Preference.putInt("g_len", Integer.parseInt(metaData2), accountId);
                        }
                        MessagingControllerHelper.mListener.getMaxGreetingLengthAllowed(MessagingException.obtain(-1), accountId, z, z2);
                    } catch (MessagingException e) {
                        if (isRetryException(e, getgreetingsallowedlength)) {
                            return;
                        }
                        e.toString();
                        MessagingControllerHelper.mListener.getMaxGreetingLengthAllowed(e, accountId, z, z2);
                    } catch (NumberFormatException e2) {
                        e2.toString();
                        exception = MessagingException.obtain(68);
                        MessagingControllerHelper.mListener.getMaxGreetingLengthAllowed(exception, accountId, z, z2);
                    }
                }
            });
            return;
        }
        Log.i(logTag2, "getGreetingsAllowedLength ## Pref=" + str + " is already present");
        MessagingControllerHelper.mListener.getMaxGreetingLengthAllowed(MessagingException.obtain(-1), accountId, z, z2);
    }

    @Override
    @NonNull
    protected String getMetaDataResponseString(int i) {
        // The phone id is not used; the response tag is always "METADATA".
        return "METADATA";
    }

    @Override
    @NonNull
    public StringBuilder getMetadataCommand(@NonNull String str) {
        // The result is the command plus the path with str appended. Example: "/GreetingType"
        // gives "GETMETADATA  INBOX /private/vendor/vendor.alu/messaging/GreetingType".
        StringBuilder metadataCommand = new StringBuilder("GETMETADATA  INBOX ");
        metadataCommand.append("/private/vendor/vendor.alu/messaging").append(str);
        return metadataCommand;
    }

    @Override
    @NonNull
    protected StringBuilder getPasswordCommand(Account account, @NonNull String str) {
        Log.i(logTag2, "getPasswordCommand");
        StringBuilder sb = new StringBuilder();
        if (account == null) {
            return sb;
        }
        StringBuilder stringBuilder = new StringBuilder();
        StringBuilder stringBuilder2 = new StringBuilder();
        HostAuth orCreateHostAuthRecv = account.getOrCreateHostAuthRecv(Vmail.getAppContext());
        if (orCreateHostAuthRecv != null) {
            String password = orCreateHostAuthRecv.getPassword();
            // The password counts as missing when it is empty or the text "null" in any case. Only
            // when the account status is "C" is the stored encrypted password decrypted, with the
            // msisdn as the second argument, and written back to host auth. Otherwise OLD_PWD is
            // sent empty.
            if (TextUtils.isEmpty(password) || "null".equalsIgnoreCase(password)) {
                String status = VolteUtility.getStatus(account.mId);
                if (TextUtils.isEmpty(status) || !"C".equalsIgnoreCase(status)) {
                    password = "";
                } else {
                    Log.i(logTag2, "### Temporary password ###");
                    password = AttUtility.decrypt(Preference.getString("att_enc_pw", account.mId), Preference.getString("msisdn", account.mId));
                    ProtocolManager.getProtocol(account.mId).updateHostAuthDetails(account.mId, password, null, null, -1);
                }
            }
            stringBuilder2.append(password);
            stringBuilder.append(orCreateHostAuthRecv.mLogin);
        }
        // The result has the form "XCHANGE_TUI_PWD USER=<login> PWD=<new> OLD_PWD=<old>". With no
        // host auth, USER and OLD_PWD are empty. A null account returns an empty builder.
        sb.append("XCHANGE_TUI_PWD ");
        sb.append("USER=").append(stringBuilder.toString()).append(' ');
        sb.append("PWD=").append(str).append(' ');
        sb.append("OLD_PWD=").append(stringBuilder2.toString());
        return sb;
    }

    @Override
    public final void getPasswordLengthInfo(Account account, boolean z, boolean z2) {
        final long accountId = VolteUtility.getAccountId(account);
        if (!Preference.containsKey(accountId, "pw_len_min") || !Preference.containsKey(accountId, "pw_len_max")) {
            IMessagingCommand messagingCommand = ProtocolManager.getMessagingCommand(accountId);
            final GetPasswordLength getPasswordLength = new GetPasswordLength("getPasswordLengthInfo", accountId, z, z2);
            put(getPasswordLength, messagingCommand, MessagingControllerHelper.mListener, new Runnable() {
                @Override
                public void run() {
                    MessagingException exception;
                    try {
                        // Missing keys get the capability defaults before the Store lookup. So both
                        // keys hold a value even when the Store is null or the server query below
                        // throws.
                        boolean hasMin = Preference.containsKey(accountId, "pw_len_min");
                        boolean hasMax = Preference.containsKey(accountId, "pw_len_max");
                        if (!hasMin) {
                            Preference.putInt("pw_len_min", ProtocolManager.getProtocol(accountId).getCapability(accountId).getMinPasswordLength(), accountId);
                        }
                        if (!hasMax) {
                            Preference.putInt("pw_len_max", ProtocolManager.getProtocol(accountId).getCapability(accountId).getMaxPasswordLength(), accountId);
                        }
                        Store instance = Store.getInstance(account, mContext);
                        if (instance == null) {
                            Log.e(logTag2, "getPasswordLengthInfo");
                            MessagingControllerHelper.mListener.updatePasswordLengthStatus(MessagingException.obtain(0), accountId, z, z2);
                            return;
                        }
                        String metaData;
                        if (!hasMin && z) {
                            metaData = instance.getMetaData(getMetadataCommand("/MinPasswordDigits"), getMetaDataResponseString(account.phoneId));
                            if (TextUtils.isEmpty(metaData)) {
                                metaData = String.valueOf(ProtocolManager.getProtocol(accountId).getCapability(accountId).getMinPasswordLength());
                            }
                            Preference.putInt("pw_len_min", Integer.valueOf(metaData), accountId);
                        }
                        if (!hasMax && z2) {
                            metaData = instance.getMetaData(getMetadataCommand("/MaxPasswordDigits"), getMetaDataResponseString(account.phoneId));
                            if (TextUtils.isEmpty(metaData)) {
                                metaData = String.valueOf(ProtocolManager.getProtocol(accountId).getCapability(accountId).getMaxPasswordLength());
                            }
                            Preference.putInt("pw_len_max", Integer.valueOf(metaData), accountId);
                        }
                        MessagingControllerHelper.mListener.updatePasswordLengthStatus(MessagingException.obtain(-1), accountId, z, z2);
                    } catch (MessagingException e) {
                        if (isRetryException(e, getPasswordLength)) {
                            return;
                        }
                        e.toString();
                        MessagingControllerHelper.mListener.updatePasswordLengthStatus(e, accountId, z, z2);
                    } catch (NumberFormatException e2) {
                        e2.toString();
                        exception = MessagingException.obtain(68);
                        MessagingControllerHelper.mListener.updatePasswordLengthStatus(exception, accountId, z, z2);
                    }
                }
            });
            return;
        }
        Log.i(logTag2, "getPasswordLengthInfo ## Pref=pw_len_min and pw_len_max are already present");
        MessagingControllerHelper.mListener.updatePasswordLengthStatus(MessagingException.obtain(-1), accountId, z, z2);
    }

    @Override
    public void getQuota(long j, long j2) {
        String displayName = Mailbox.getDisplayName(mContext, j2);
        Log.i(logTag2, "getQuota mailboxName=" + displayName);
        // With an empty mailbox name nothing is queued and no callback is made.
        if (TextUtils.isEmpty(displayName)) {
            Log.e(logTag2, "Mailbox name is empty");
        } else if (Mailbox.getMailboxType(mContext, j2) == 0) {
            processGetQuota(j, displayName, "MESSAGE");
        } else {
            Log.i(logTag2, "get quota not supported for mailbox=" + Mailbox.getDisplayName(mContext, j2));
        }
    }

    @Override
    @NonNull
    public StringBuilder getSetMetadataCommand(@NonNull String str, String str2) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SETMETADATA  INBOX (");
        stringBuilder.append("/private/vendor/vendor.alu/messaging");
        stringBuilder.append(str);
        // An empty, null or "NIL" value (any case) appends nothing, not even ')'. Example:
        // ("/GreetingType", "Personal") gives SETMETADATA  INBOX
        // (/private/vendor/vendor.alu/messaging/GreetingType "Personal").
        if (!TextUtils.isEmpty(str2) && !str2.equalsIgnoreCase("NIL")) {
            stringBuilder.append(" ");
            stringBuilder.append('\"');
            stringBuilder.append(str2);
            stringBuilder.append('\"');
            stringBuilder.append(')');
        }
        return stringBuilder;
    }

    @Override
    protected int getTransactionCapability() {
        // This value is both the capability checked on the active network in canConnect and the
        // one released there when bringing up data fails.
        return 0;
    }

    @Override
    protected void handleSmsSent(long j) {
        Log.i(logTag2, "MOSMS SENT  timeout started at :" + (System.currentTimeMillis() / 1000));
        AttUtility.setMoSmsSent(true, j);
        AlarmManager alarmManager = (AlarmManager) Vmail.getAppContext().getSystemService("alarm");
        PendingIntent broadcast = PendingIntent.getBroadcast(Vmail.getAppContext(), 0, new Intent("com.samsung.vvm.mosms_timeout").setPackage(Vmail.getAppContext().getPackageName()), 1140850688);
        // The timed-out marker is reset before the alarm is armed, so an earlier timeout does not
        // carry over to this SMS.
        Preference.putBoolean("mosmstimedout", false, j);
        // Fire the MO SMS timeout broadcast after 10 minutes
        alarmManager.set(3, SystemClock.elapsedRealtime() + 600000L, broadcast);
    }

    @Override
    protected void parseSensitivityHeader(Message message, com.samsung.vvm.common.provider.VmailContent.Message message2) {
        String[] headers = message.getHeader("Sensitivity");
        if (headers == null || headers.length <= 0 || TextUtils.isEmpty(headers[0])) {
            Log.i(logTag2, "Sensitivity hdr is not present");
            return;
        }
        Log.i(logTag2, "Sensitivity=" + headers[0]);
        // -57 is ~0x38, so any non-empty Sensitivity header first clears all three sensitivity
        // bits. Only "Private" sets 0x20 back; any other value, "Confidential" included, leaves
        // none set. Example: flags 0x3F become 0x07, then 0x27 for "Private".
        message2.mFlags = message2.mFlags & -57;
        if ("Private".equalsIgnoreCase(headers[0])) {
            message2.mFlags = 0x20 | message2.mFlags;
        }
        Log.i(logTag2, "Sensitivity=" + message2.mFlags);
    }

    @Override
    protected void saveGreetingTypesAllowed(String[] strArr, Account account) {
        // A null or empty array leaves the stored mask unchanged.
        if (strArr == null || strArr.length == 0) {
            Log.e(logTag2, "greetings array is empty or null");
            return;
        }
        int i = 0;
        // Builds a bitmask where Personal is 1 and StandardWithName is 2. An entry containing both
        // words counts only as 1. Example: ["StandardWithNumber", "Personal", "StandardWithName"]
        // gives 3.
        for (String contains : strArr) {
            if (contains.contains("Personal")) {
                i |= 1;
            } else if (contains.contains("StandardWithName")) {
                i |= 2;
            }
        }
        Preference.putInt("greeting_types_allowed", i, account.mId);
    }

    @Override
    public void sendStatusMessage(int i) {
        Log.i(logTag2, "sendStatusMessage");
        // A throttled request only logs. The listener gets no callback.
        if (canSendStatusSms()) {
            VmailContent restoreAccount = Account.restoreAccount(mContext, i);
            int simSlotIndex = SubscriptionManagerUtil.getSimSlotIndex(i);
            boolean isSimAbsent = mConnectivityManager.isSimAbsent(i);
            // With no SIM or with airplane mode on, the network error is reported right away and
            // no SMS is sent. The account id is -1 when the account cannot be restored.
            if (isSimAbsent || mConnectivityManager.isAirplaneModeOn()) {
                MessagingListener sharedListener = MessagingControllerHelper.mListener;
                MessagingException detailedNetworkException = mConnectivityManager.getDetailedNetworkException(simSlotIndex);
                sharedListener.statusMessageReceived(detailedNetworkException, restoreAccount == null ? -1L : restoreAccount.mId);
                return;
            }
            AttMessageSenderImpl attMessageSenderImpl = new AttMessageSenderImpl(MessagingControllerHelper.mListener, mContext, i);
            attMessageSenderImpl.requestVvmStatus(IntentListener.createAndStartListening(mContext, "com.samsung.vvm.SMS_SENT", new VzwMessagingController.SmsSentCallback(MessagingControllerHelper.mListener, i)), i);
            return;
        }
        Log.e(logTag2, "Sending STATUS throttled lastSentTime=" + mStatusSentTime);
    }

    @Override
    public void setGreetingType(final long j, final long j2) {
        Log.i(logTag2, "getMaxGreetingLengthAllowed ## EMPTY ##");
        // This runs on the caller's thread, not through put. The flag is set before the Store
        // lookup, so it stays true even when the update fails.
        VVMSimSpecificSettings.IsAttGreetingUpdate = true;
        Account restoreAccountWithId = Account.restoreAccountWithId(mContext, j);
        try {
            final Store instance = Store.getInstance(restoreAccountWithId, mContext);
            if (instance == null) {
                Log.e(logTag2, "update");
                MessagingControllerHelper.mListener.setGreetingStatus(MessagingException.obtain(0), j2);
                return;
            }
            String setMetadataCommand;
            long j3 = -1;
            // Greeting type 2 maps to StandardWithName and 1 to Personal. Any other value sends
            // StandardWithNumber and stores ActiveGreeting as -1. That is the same -1 that
            // fetchActiveGreetingType stores for a value that is neither of the first two.
            if (j2 == 2) {
                j3 = 2;
                setMetadataCommand = "StandardWithName";
            } else if (j2 == 1) {
                j3 = 1;
                setMetadataCommand = "Personal";
            } else {
                setMetadataCommand = "StandardWithNumber";
            }
            instance.setMetaData(getSetMetadataCommand("/GreetingType", setMetadataCommand));
            Preference.putLong("ActiveGreeting", j3, j);
            MessagingControllerHelper.mListener.setGreetingStatus(MessagingException.obtain(-1), j2);
        } catch (MessagingException e) {
            e.toString();
            MessagingControllerHelper.mListener.setGreetingStatus(e, j2);
        }
    }

    @Override
    public void updateFromAddress(VmailContent.Message message, Message message2, long j) {
        // Failed-delivery and greeting messages keep whatever sender they already have.
        if (message.isDeliveryFailed()) {
            return;
        }
        if (message.isGreetingMessage()) {
            Log.i(logTag2, "Greeting Messages, no need of from address");
            return;
        }
        String[] headers = message2.getHeader("x-cli_number");
        String headerValue;
        // Only the first x-cli_number value is used. When it is absent or empty, "Private-Number"
        // becomes both the sender and the display name.
        if (headers != null && !TextUtils.isEmpty(headers[0])) {
            message.mFrom = headers[0];
            headerValue = headers[0];
        } else {
            headerValue = "Private-Number";
            message.mFrom = "Private-Number";
        }
        message.mDisplayName = headerValue;
    }

    @Override
    protected void updateTuiSkippedFlagForMessage(@NonNull Message message, long j) {
        boolean tuiSkipped = AttUtility.getTuiSkipped(j);
        Log.i(logTag2, "updateTuiSkippedFlagForMessage alreadySet=" + tuiSkipped);
        // Only the first message seen while the stored TUI-skipped state is false gets the flag.
        // After that the state stays true and later messages are left alone.
        if (!tuiSkipped) {
            message.setFlag(Flag.TUISKIPPED, true);
            AttUtility.setTuiSkipped(true, j);
        }
    }

    @Override
    public void uploadGreetingMessages(final long j, long j2, Mailbox mailbox, final long j3, final long j4) {
        IMessagingCommand messagingCommand = ProtocolManager.getMessagingCommand(j);
        final Account restoreAccountWithId = Account.restoreAccountWithId(mContext, j);
        put(new DefaultOperation("updateGreeting", j), messagingCommand, MessagingControllerHelper.mListener, new Runnable() {
            @Override
            public void run() {
                try {
                    Store instance = Store.getInstance(restoreAccountWithId, mContext);
                    if (instance == null) {
                        Log.e(logTag2, "uploadGreeting");
                        MessagingControllerHelper.mListener.uploadGreetingStatus(MessagingException.obtain(0), 0, j, j3);
                    } else if (j3 == 2 || j3 == 1) {
                        String path = null;
                        byte[] bArr = null;
                        VmailContent.Attachment restoreAttachmentWithId = VmailContent.Attachment.restoreAttachmentWithId(mContext, j4);
                        if (restoreAttachmentWithId == null || restoreAttachmentWithId.mContentUri == null) {
                            MessagingControllerHelper.mListener.uploadGreetingStatus(MessagingException.obtain(15), 0, j, j3);
                            return;
                        }
                        if (restoreAttachmentWithId != null) {
                            String contentUri = restoreAttachmentWithId.mContentUri;
                            if (contentUri != null) {
                                Uri parse = Uri.parse(contentUri);
                                // A file URI is read from its own path. Other schemes fall back to
                                // the attachment store file, and only when the MIME type is
                                // audio/amr.
                                if (parse == null || !"file".equalsIgnoreCase(parse.getScheme())) {
                                    File attachmentFilename = AttachmentUtilities.getAttachmentFilename(mContext, restoreAttachmentWithId.mAccountKey, restoreAttachmentWithId.mId);
                                    if (attachmentFilename != null && "audio/amr".equalsIgnoreCase(restoreAttachmentWithId.mMimeType)) {
                                        path = attachmentFilename.getPath();
                                    }
                                } else {
                                    path = parse.getPath();
                                }
                                if (path == null) {
                                    MessagingControllerHelper.mListener.uploadGreetingStatus(MessagingException.obtain(15), 0, j, j3);
                                    return;
                                }
                                InputStream inputStream = null;
                                // Read failures are only logged. bArr stays null and is reported
                                // as obtain(15) below.
                                try {
                                    inputStream = new BufferedInputStream(new FileInputStream(new File(path)));
                                    bArr = IOUtils.toByteArray(inputStream);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e2) {
                                    e2.printStackTrace();
                                } catch (NumberFormatException e3) {
                                    e3.printStackTrace();
                                } finally {
                                    if (inputStream != null) {
                                        try {
                                            inputStream.close();
                                        } catch (IOException e4) {
                                            e4.printStackTrace();
                                        }
                                    }
                                }
                                if (bArr == null) {
                                    MessagingControllerHelper.mListener.uploadGreetingStatus(MessagingException.obtain(15), 0, j, j3);
                                    return;
                                }
                                // This is called with a null value, so no value and no closing
                                // parenthesis are added. The IMAP literal size " {n}" goes
                                // straight after the path; the literal holds the 59-byte part
                                // header ImapStore.uploadGreeting puts before the audio. Example: a
                                // 4096-byte file gives "SETMETADATA  INBOX
                                // (/private/vendor/vendor.alu/messaging/RecordedName {4155}". Type
                                // 2 goes to /RecordedName and type 1 goes to /Greetings/Personal.
                                StringBuilder setMetadataCommand = getSetMetadataCommand(j3 == 2 ? "/RecordedName" : "/Greetings/Personal", null);
                                setMetadataCommand.append(" {" + (59 + bArr.length) + "}");
                                instance.uploadGreeting(setMetadataCommand, bArr);
                                // Success is reported with progress 100. The attachment is deleted
                                // only after uploadGreeting returned without throwing.
                                MessagingControllerHelper.mListener.uploadGreetingStatus(null, 100, j, j3);
                                Controller.getInstance(mContext).deleteAttachment(j4);
                            }
                        }
                    }
                } catch (MessagingException e7) {
                    MessagingControllerHelper.mListener.uploadGreetingStatus(e7, 0, j, j3);
                }
            }
        });
    }
}
