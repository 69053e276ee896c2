/*
 * Carries out voicemail account operations for one carrier by overriding the messaging controller
 * it extends. Several operations build an operation object and hand it, with the account's
 * messaging command and a Runnable, to put(). The Runnable then gets a Store, usually sends a
 * GETMETADATA or SETMETADATA string built by getMetadataCommand or getSetMetadataCommand, and
 * reports to MessagingControllerHelper.mListener. Server answers are cached per account in
 * Preference under keys such as ActiveGreeting, vs_len, g_len, pw_len_min and pw_len_max, and the
 * length methods answer from that cache once both of their keys exist. Other overrides map a
 * Sensitivity header to and from message flag bits, fill in the sender from a header, decide when
 * a network must be brought up, and arm a timeout after a status SMS is sent.
 */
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
    /**
     * The single shared instance, created by the first getInstance call; access goes through the
     * synchronized getInstance.
     */
    private static AttMessagingController instance2 = null;

    protected AttMessagingController(Context context, Controller controller) {
        super(context, controller, "ATT_MSG_CNTL_THREAD");
    }

    /**
     * Later calls return the first instance and ignore their context and controller arguments.
     */
    public static synchronized AttMessagingController getInstance(Context context, Controller controller) {
        if (instance2 == null) {
            instance2 = new AttMessagingController(context, controller);
        }
        return instance2;
    }

    /**
     * Writes the Sensitivity header for an archived copy from the message flags, the reverse of
     * parseSensitivityHeader. Bit 0x20 wins over 0x10: flags 0x30 give "Private" and 0x10 gives
     * "Confidential". Flags of 0x08 alone pass the zero check but set no header.
     */
    @Override
    protected void buildSensitivityHeaderForArchieve(VmailContent.Message message, Message mailMessage) {
        // Sensitivity bits of the message flags
        int sensitivityFlags = message.mFlags & 0x38;
        if (sensitivityFlags == 0) {
            return;
        }
        if ((sensitivityFlags & 0x20) != 0) {
            mailMessage.setHeader("Sensitivity", "Private");
            return;
        }
        if ((sensitivityFlags & 0x10) != 0) {
            mailMessage.setHeader("Sensitivity", "Confidential");
        }
    }

    /**
     * Decides in order whether a command may go ahead. A command that does not need mobile data
     * passes whenever any data is present for its subscription. With Wi-Fi off, an active network
     * that has getTransactionCapability() passes at once; with Wi-Fi on, that check is skipped. If
     * data and APN are both up, the current connection is reused. If they are not, a network is
     * requested and checked once more after waiting.
     */
    @Override
    protected boolean canConnect(IMessagingCommand command, int networkCapability) {
        if (!command.doNeedMobileData() && mConnectivityManager.isAnyDataPresent(SubscriptionManagerUtil.getSubscriptionId(command.getSimSlotIndex()))) {
            return true;
        }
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
                // Falls through to the data and APN check below, which may bring the network up.
                Log.i(logTag2, "Active network do not have MMS capabilities.. lets bring it up");
            }
        }
        if (!mConnectivityManager.isDataAndApnAvailable()) {
            // Brings up the network for networkCapability, waits, then checks again. If it is still unavailable,
            // the request is released through getTransactionCapability() and the command cannot
            // connect.
            mConnectivityManager.startNetwork(networkCapability);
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

    /**
     * Queues a connection test on the account's messaging command. The listener gets NO_ERROR when
     * the Store check returns, obtain(0) when no Store exists, and the thrown exception otherwise.
     */
    @Override
    public void checkConnection(final Account account, final String destinationNo) {
        final long accountId = VolteUtility.getAccountId(account);
        IMessagingCommand messagingCommand = ProtocolManager.getMessagingCommand(accountId);
        final CheckConnection checkConnection = new CheckConnection("checkConnection", accountId, destinationNo, messagingCommand.getSimSlotIndex());
        put(checkConnection, messagingCommand, MessagingControllerHelper.mListener, new Runnable() {
            @Override
            public void run() {
                try {
                    Store store = Store.getInstance(account, mContext);
                    if (store != null) {
                        store.checkConnection(account, destinationNo);
                        MessagingControllerHelper.mListener.notifyConnectionStatus(MessagingException.obtain(MessagingException.NO_ERROR), accountId, destinationNo);
                        return;
                    }
                    MessagingControllerHelper.mListener.notifyConnectionStatus(MessagingException.obtain(0), accountId, destinationNo);
                } catch (MessagingException e) {
                    // A retryable exception ends the operation through onComplete and makes no
                    // listener callback.
                    if (isRetryException(e, checkConnection)) {
                        checkConnection.onComplete();
                        return;
                    }
                    e.toString();
                    MessagingControllerHelper.mListener.notifyConnectionStatus(e, accountId, destinationNo);
                }
            }
        });
    }

    /**
     * Asks the server whether the recorded-name and personal greeting files exist and stores the
     * answers per account as StandardWithNameExists and PersonalExists. A metadata value that is
     * empty or exactly "NO" stores false, and any other value, such as "YES", stores true. A flag
     * that is false leaves its key untouched.
     */
    @Override
    public void checkIfGreetingsExists(final Account account, final boolean checkStandardWithName, final boolean checkPersonal) {
        final long accountId = VolteUtility.getAccountId(account);
        IMessagingCommand messagingCommand = ProtocolManager.getMessagingCommand(accountId);
        // checkStandardWithName only picks the operation name. When both checkStandardWithName and checkPersonal are true, both paths are queried
        // under the standard-name operation.
        final DefaultOperation defaultOperation = new DefaultOperation(checkStandardWithName ? "getStandardNameFileStatus" : "getCustomFileStatus", accountId);
        put(defaultOperation, messagingCommand, MessagingControllerHelper.mListener, new Runnable() {
            @Override
            public void run() {
                String metaData;
                try {
                    Store store = Store.getInstance(account, mContext);
                    if (store == null) {
                        Log.e(logTag2, "checkIfGreetingsExists");
                        MessagingControllerHelper.mListener.checkGreetingfilePresent(MessagingException.obtain(0), checkStandardWithName, checkPersonal);
                        return;
                    }
                    if (checkStandardWithName) {
                        metaData = store.getMetaData(getMetadataCommand("/RecordedName"), getMetaDataResponseString(account.phoneId));
                        Preference.putBoolean("StandardWithNameExists", (TextUtils.isEmpty(metaData) || metaData.equals("NO")) ? false : true, accountId);
                    }
                    if (checkPersonal) {
                        metaData = store.getMetaData(getMetadataCommand("/Greetings/Personal"), getMetaDataResponseString(account.phoneId));
                        Preference.putBoolean("PersonalExists", (TextUtils.isEmpty(metaData) || metaData.equals("NO")) ? false : true, accountId);
                    }
                    MessagingControllerHelper.mListener.checkGreetingfilePresent(MessagingException.obtain(MessagingException.NO_ERROR), checkStandardWithName, checkPersonal);
                } catch (MessagingException e) {
                    // On a retryable exception the runnable returns with no listener callback.
                    if (isRetryException(e, defaultOperation)) {
                        return;
                    }
                    e.toString();
                    MessagingControllerHelper.mListener.checkGreetingfilePresent(e, checkStandardWithName, checkPersonal);
                }
            }
        });
    }

    /**
     * Reads /GreetingType and caches it as ActiveGreeting, using the codes that setGreetingType
     * writes: 1 for Personal, 2 for StandardWithName and -1 otherwise.
     */
    @Override
    public void fetchActiveGreetingType(final long accountId) {
        Log.i(logTag2, "fetchActiveGreetingType");
        final Account account = Account.restoreAccountWithId(Vmail.getAppContext(), accountId);
        IMessagingCommand messagingCommand = ProtocolManager.getMessagingCommand(accountId);
        final DefaultOperation defaultOperation = new DefaultOperation("fetchActiveGreetingType", accountId);
        put(defaultOperation, messagingCommand, MessagingControllerHelper.mListener, new Runnable() {
            @Override
            public void run() {
                // Stays -1 when the server value names neither type, for example
                // "StandardWithNumber". It is also the value reported if getMetaData throws.
                long greetingType = -1;
                try {
                    Store store = Store.getInstance(account, mContext);
                    if (store == null) {
                        MessagingControllerHelper.mListener.onActiveGreetingFetch(MessagingException.obtain(0), accountId, -1L, -1L, false);
                        return;
                    }
                    String metaData = store.getMetaData(getMetadataCommand("/GreetingType"), getMetaDataResponseString(account.phoneId));
                    // Personal is tested first, so a value containing both words maps to 1.
                    if (metaData.contains("Personal")) {
                        greetingType = 1;
                    } else if (metaData.contains("StandardWithName")) {
                        greetingType = 2;
                    }
                    // Written even when the value is -1, replacing any type cached before.
                    Preference.putLong("ActiveGreeting", greetingType, accountId);
                    MessagingControllerHelper.mListener.onActiveGreetingFetch(MessagingException.obtain(MessagingException.NO_ERROR), accountId, -1L, greetingType, false);
                } catch (MessagingException e) {
                    if (isRetryException(e, defaultOperation)) {
                        defaultOperation.onComplete();
                        return;
                    }
                    e.toString();
                    MessagingControllerHelper.mListener.onActiveGreetingFetch(e, accountId, -1L, greetingType, false);
                }
            }
        });
    }

    /**
     * Passes the full /GreetingTypesAllowed command built by getMetadataCommand to
     * getGreetingTypesAllowedOperation.
     */
    @Override
    public void getGreetingTypesAllowed(Account account) {
        getGreetingTypesAllowedOperation(account, getMetadataCommand("/GreetingTypesAllowed"));
    }

    /**
     * The lengths are cached as vs_len for the recorded name and g_len for the greeting. When both
     * keys exist, the listener gets NO_ERROR at once, with no Store and whatever the flags ask
     * for.
     */
    @Override
    public void getGreetingsAllowedLength(Account account, boolean fetchRecordedNameLength, boolean fetchGreetingLength) {
        final long accountId = VolteUtility.getAccountId(account);
        // lengthKey only feeds the log line for the cached case.
        String lengthKey = fetchRecordedNameLength ? "vs_len" : "g_len";
        // An operation is queued unless both keys exist. Inside it, only the lengths asked for by
        // fetchRecordedNameLength and fetchGreetingLength are fetched. A key not asked for stays absent, so later calls keep queuing
        // until both are stored.
        if (!Preference.containsKey(accountId, "vs_len") || !Preference.containsKey(accountId, "g_len")) {
            IMessagingCommand messagingCommand = ProtocolManager.getMessagingCommand(accountId);
            final getGreetingsAllowedLength lengthOperation = new getGreetingsAllowedLength("getGreetingsAllowedLength", accountId, fetchRecordedNameLength, fetchGreetingLength);
            put(lengthOperation, messagingCommand, MessagingControllerHelper.mListener, new Runnable() {
                @Override
                public void run() {
                    try {
                        Store store = Store.getInstance(account, mContext);
                        if (store == null) {
                            Log.e(logTag2, "getGreetingsAllowedLength");
                            MessagingControllerHelper.mListener.getMaxGreetingLengthAllowed(MessagingException.obtain(0), accountId, fetchRecordedNameLength, fetchGreetingLength);
                            return;
                        }
                        // The key is checked again inside the runnable, so a value stored after
                        // this operation was queued is not fetched a second time.
                        if (!Preference.containsKey(accountId, "vs_len") && fetchRecordedNameLength) {
                            String metaData = store.getMetaData(getMetadataCommand("/MaxRecordedNameLength"), getMetaDataResponseString(account.phoneId));
                            // An empty server value falls back to the capability default. A
                            // non-numeric value throws NumberFormatException, which is reported as
                            // obtain(NUMBER_FORMAT_EXCEPTION).
                            if (TextUtils.isEmpty(metaData)) {
                                metaData = String.valueOf(ProtocolManager.getProtocol(accountId).getCapability(accountId).getMaxVoiceSigGreetingLength());
                            }
                            // Example: an empty reply with a capability default of 10 stores 10
                            // under vs_len.
                            Preference.putInt("vs_len", Integer.parseInt(metaData), accountId);
                        }
                        if (!Preference.containsKey(accountId, "g_len") && fetchGreetingLength) {
                            String metaData = store.getMetaData(getMetadataCommand("/MaxGreetingLength"), getMetaDataResponseString(account.phoneId));
                            if (TextUtils.isEmpty(metaData)) {
                                metaData = String.valueOf(ProtocolManager.getProtocol(accountId).getCapability(accountId).getMaxCustomGreetingLength());
                            }
                            Preference.putInt("g_len", Integer.parseInt(metaData), accountId);
                        }
                        MessagingControllerHelper.mListener.getMaxGreetingLengthAllowed(MessagingException.obtain(MessagingException.NO_ERROR), accountId, fetchRecordedNameLength, fetchGreetingLength);
                    } catch (MessagingException e) {
                        if (isRetryException(e, lengthOperation)) {
                            return;
                        }
                        e.toString();
                        MessagingControllerHelper.mListener.getMaxGreetingLengthAllowed(e, accountId, fetchRecordedNameLength, fetchGreetingLength);
                    } catch (NumberFormatException e) {
                        e.toString();
                        MessagingControllerHelper.mListener.getMaxGreetingLengthAllowed(MessagingException.obtain(MessagingException.NUMBER_FORMAT_EXCEPTION), accountId, fetchRecordedNameLength, fetchGreetingLength);
                    }
                }
            });
            return;
        }
        Log.i(logTag2, "getGreetingsAllowedLength ## Pref=" + lengthKey + " is already present");
        MessagingControllerHelper.mListener.getMaxGreetingLengthAllowed(MessagingException.obtain(MessagingException.NO_ERROR), accountId, fetchRecordedNameLength, fetchGreetingLength);
    }

    /**
     * The response marker passed as the second argument of every getMetaData call here; phoneId
     * does not change it.
     */
    @Override
    @NonNull
    protected String getMetaDataResponseString(int phoneId) {
        return "METADATA";
    }

    @Override
    @NonNull
    public StringBuilder getMetadataCommand(@NonNull String path) {
        // The result is the command plus the base path with path appended. Example: "/GreetingType"
        // gives "GETMETADATA  INBOX /private/vendor/vendor.alu/messaging/GreetingType".
        StringBuilder metadataCommand = new StringBuilder("GETMETADATA  INBOX ");
        metadataCommand.append("/private/vendor/vendor.alu/messaging").append(path);
        return metadataCommand;
    }

    /**
     * Builds the XCHANGE_TUI_PWD command. A null account gives an empty builder, and a null host
     * auth leaves USER= and OLD_PWD= empty. Example: login "u", new password "1234" and stored old
     * password "0000" give "XCHANGE_TUI_PWD USER=u PWD=1234 OLD_PWD=0000".
     */
    @Override
    @NonNull
    protected StringBuilder getPasswordCommand(Account account, @NonNull String newPassword) {
        Log.i(logTag2, "getPasswordCommand");
        StringBuilder sb = new StringBuilder();
        if (account == null) {
            return sb;
        }
        StringBuilder loginBuilder = new StringBuilder();
        StringBuilder oldPasswordBuilder = new StringBuilder();
        HostAuth hostAuth = account.getOrCreateHostAuthRecv(Vmail.getAppContext());
        if (hostAuth != null) {
            String password = hostAuth.getPassword();
            // A missing password, or the text "null" in any case, is replaced. Only status "C"
            // decrypts the stored att_enc_pw with the stored msisdn and writes the result back to
            // the host auth through updateHostAuthDetails. Any other status, or none, sends an
            // empty old password.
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
            oldPasswordBuilder.append(password);
            loginBuilder.append(hostAuth.mLogin);
        }
        sb.append("XCHANGE_TUI_PWD ");
        sb.append("USER=").append(loginBuilder.toString()).append(' ');
        sb.append("PWD=").append(newPassword).append(' ');
        sb.append("OLD_PWD=").append(oldPasswordBuilder.toString());
        return sb;
    }

    /**
     * Uses the same caching scheme as getGreetingsAllowedLength, with the keys pw_len_min and
     * pw_len_max. An operation is queued when either key is missing. The method is final, so
     * subclasses keep this behaviour.
     */
    @Override
    public final void getPasswordLengthInfo(Account account, boolean fetchMin, boolean fetchMax) {
        final long accountId = VolteUtility.getAccountId(account);
        if (!Preference.containsKey(accountId, "pw_len_min") || !Preference.containsKey(accountId, "pw_len_max")) {
            IMessagingCommand messagingCommand = ProtocolManager.getMessagingCommand(accountId);
            final GetPasswordLength getPasswordLength = new GetPasswordLength("getPasswordLengthInfo", accountId, fetchMin, fetchMax);
            put(getPasswordLength, messagingCommand, MessagingControllerHelper.mListener, new Runnable() {
                @Override
                public void run() {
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
                        Store store = Store.getInstance(account, mContext);
                        if (store == null) {
                            Log.e(logTag2, "getPasswordLengthInfo");
                            MessagingControllerHelper.mListener.updatePasswordLengthStatus(MessagingException.obtain(0), accountId, fetchMin, fetchMax);
                            return;
                        }
                        String metaData;
                        if (!hasMin && fetchMin) {
                            metaData = store.getMetaData(getMetadataCommand("/MinPasswordDigits"), getMetaDataResponseString(account.phoneId));
                            if (TextUtils.isEmpty(metaData)) {
                                metaData = String.valueOf(ProtocolManager.getProtocol(accountId).getCapability(accountId).getMinPasswordLength());
                            }
                            // Integer.valueOf throws NumberFormatException on a non-numeric reply,
                            // and that reaches the listener as obtain(NUMBER_FORMAT_EXCEPTION).
                            // The default written above then stays stored.
                            Preference.putInt("pw_len_min", Integer.valueOf(metaData), accountId);
                        }
                        if (!hasMax && fetchMax) {
                            metaData = store.getMetaData(getMetadataCommand("/MaxPasswordDigits"), getMetaDataResponseString(account.phoneId));
                            if (TextUtils.isEmpty(metaData)) {
                                metaData = String.valueOf(ProtocolManager.getProtocol(accountId).getCapability(accountId).getMaxPasswordLength());
                            }
                            Preference.putInt("pw_len_max", Integer.valueOf(metaData), accountId);
                        }
                        // NO_ERROR carries the caller's flags unchanged, even for a length whose
                        // key already existed and so was not fetched.
                        MessagingControllerHelper.mListener.updatePasswordLengthStatus(MessagingException.obtain(MessagingException.NO_ERROR), accountId, fetchMin, fetchMax);
                    } catch (MessagingException e) {
                        if (isRetryException(e, getPasswordLength)) {
                            return;
                        }
                        e.toString();
                        MessagingControllerHelper.mListener.updatePasswordLengthStatus(e, accountId, fetchMin, fetchMax);
                    } catch (NumberFormatException e) {
                        e.toString();
                        MessagingControllerHelper.mListener.updatePasswordLengthStatus(MessagingException.obtain(MessagingException.NUMBER_FORMAT_EXCEPTION), accountId, fetchMin, fetchMax);
                    }
                }
            });
            return;
        }
        Log.i(logTag2, "getPasswordLengthInfo ## Pref=pw_len_min and pw_len_max are already present");
        MessagingControllerHelper.mListener.updatePasswordLengthStatus(MessagingException.obtain(MessagingException.NO_ERROR), accountId, fetchMin, fetchMax);
    }

    /**
     * Only an inbox mailbox with a non-empty display name reaches processGetQuota, with "MESSAGE"
     * as the third argument. Every other case only logs and makes no listener callback.
     */
    @Override
    public void getQuota(long accountId, long mailboxId) {
        String displayName = Mailbox.getDisplayName(mContext, mailboxId);
        Log.i(logTag2, "getQuota mailboxName=" + displayName);
        if (TextUtils.isEmpty(displayName)) {
            Log.e(logTag2, "Mailbox name is empty");
        } else if (Mailbox.getMailboxType(mContext, mailboxId) == Mailbox.TYPE_INBOX) {
            processGetQuota(accountId, displayName, "MESSAGE");
        } else {
            Log.i(logTag2, "get quota not supported for mailbox=" + Mailbox.getDisplayName(mContext, mailboxId));
        }
    }

    /**
     * Builds a SETMETADATA command under the same base path as getMetadataCommand. A value that is
     * non-empty and not "NIL" in any case is quoted and closes the parenthesis: "/GreetingType"
     * with "Personal" gives SETMETADATA  INBOX (/private/vendor/vendor.alu/messaging/GreetingType
     * "Personal"). With a null, empty or "NIL" value, the command ends after the path with the
     * parenthesis still open, and the caller must append the rest, as uploadGreetingMessages does.
     */
    @Override
    @NonNull
    public StringBuilder getSetMetadataCommand(@NonNull String path, String value) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SETMETADATA  INBOX (");
        stringBuilder.append("/private/vendor/vendor.alu/messaging");
        stringBuilder.append(path);
        if (!TextUtils.isEmpty(value) && !value.equalsIgnoreCase("NIL")) {
            stringBuilder.append(" ");
            stringBuilder.append('\"');
            stringBuilder.append(value);
            stringBuilder.append('\"');
            stringBuilder.append(')');
        }
        return stringBuilder;
    }

    /**
     * The capability that canConnect uses both for the active-network test and for stopNetwork.
     */
    @Override
    protected int getTransactionCapability() {
        return 0;
    }

    /**
     * Records that the mobile-originated SMS went out for the account, then arms a one-shot
     * broadcast of com.samsung.vvm.mosms_timeout limited to this package. mosmstimedout is reset
     * to false each time the alarm is armed. The delay is measured from
     * SystemClock.elapsedRealtime(), which wall-clock changes do not move.
     */
    @Override
    protected void handleSmsSent(long accountId) {
        Log.i(logTag2, "MOSMS SENT  timeout started at :" + (System.currentTimeMillis() / 1000));
        AttUtility.setMoSmsSent(true, accountId);
        AlarmManager alarmManager = (AlarmManager) Vmail.getAppContext().getSystemService("alarm");
        // Request code 0 and an intent with a fixed action and package identify the same
        // PendingIntent on every call.
        PendingIntent broadcast = PendingIntent.getBroadcast(Vmail.getAppContext(), 0, new Intent("com.samsung.vvm.mosms_timeout").setPackage(Vmail.getAppContext().getPackageName()), 1140850688);
        Preference.putBoolean("mosmstimedout", false, accountId);
        // Fire the MO SMS timeout broadcast after 10 minutes
        alarmManager.set(3, SystemClock.elapsedRealtime() + 600000L, broadcast);
    }

    /**
     * Copies the Sensitivity header into the local flags, the reverse of
     * buildSensitivityHeaderForArchieve. Without a non-empty first header value, the flags are
     * left as they are.
     */
    @Override
    protected void parseSensitivityHeader(Message message, com.samsung.vvm.common.provider.VmailContent.Message localMessage) {
        String[] headers = message.getHeader("Sensitivity");
        if (headers == null || headers.length <= 0 || TextUtils.isEmpty(headers[0])) {
            Log.i(logTag2, "Sensitivity hdr is not present");
            return;
        }
        Log.i(logTag2, "Sensitivity=" + headers[0]);
        // -57 is ~0x38, so all three sensitivity bits are cleared before any is set again, and
        // only "Private" in any case sets 0x20. Example: flags 0x31 with "Confidential" become
        // 0x01, and with "private" they become 0x21.
        localMessage.mFlags = localMessage.mFlags & -57;
        if ("Private".equalsIgnoreCase(headers[0])) {
            localMessage.mFlags = 0x20 | localMessage.mFlags;
        }
        Log.i(logTag2, "Sensitivity=" + localMessage.mFlags);
    }

    /**
     * Stores the allowed greeting types as a mask built from the greeting type codes: Personal
     * adds 1 and StandardWithName adds 2, so both together give 3. Entries such as
     * "StandardWithNumber" add nothing. A null or empty array leaves the stored mask unchanged.
     */
    @Override
    protected void saveGreetingTypesAllowed(String[] greetingTypes, Account account) {
        if (greetingTypes == null || greetingTypes.length == 0) {
            Log.e(logTag2, "greetings array is empty or null");
            return;
        }
        int allowedMask = 0;
        for (String greetingType : greetingTypes) {
            // An entry containing "Personal" is not also tested for StandardWithName.
            if (greetingType.contains("Personal")) {
                allowedMask |= 1;
            } else if (greetingType.contains("StandardWithName")) {
                allowedMask |= 2;
            }
        }
        Preference.putInt("greeting_types_allowed", allowedMask, account.mId);
    }

    /**
     * Requests the voicemail status by SMS unless canSendStatusSms() throttles it; when throttled,
     * only mStatusSentTime is logged. With the SIM absent or airplane mode on, no SMS is sent. The
     * listener then gets the detailed network exception for the slot, with the account id, or -1
     * when no account matches subId.
     */
    @Override
    public void sendStatusMessage(int subId) {
        Log.i(logTag2, "sendStatusMessage");
        if (canSendStatusSms()) {
            VmailContent account = Account.restoreAccount(mContext, subId);
            int simSlotIndex = SubscriptionManagerUtil.getSimSlotIndex(subId);
            boolean isSimAbsent = mConnectivityManager.isSimAbsent(subId);
            if (isSimAbsent || mConnectivityManager.isAirplaneModeOn()) {
                MessagingListener sharedListener = MessagingControllerHelper.mListener;
                MessagingException detailedNetworkException = mConnectivityManager.getDetailedNetworkException(simSlotIndex);
                sharedListener.statusMessageReceived(detailedNetworkException, account == null ? -1L : account.mId);
                return;
            }
            AttMessageSenderImpl attMessageSenderImpl = new AttMessageSenderImpl(MessagingControllerHelper.mListener, mContext, subId);
            // The IntentListener waits for com.samsung.vvm.SMS_SENT and passes it to
            // SmsSentCallback for this subId. Because it is an argument, it is created and started
            // before requestVvmStatus runs.
            attMessageSenderImpl.requestVvmStatus(IntentListener.createAndStartListening(mContext, "com.samsung.vvm.SMS_SENT", new VzwMessagingController.SmsSentCallback(MessagingControllerHelper.mListener, subId)), subId);
            return;
        }
        Log.e(logTag2, "Sending STATUS throttled lastSentTime=" + mStatusSentTime);
    }

    /**
     * Sets the active greeting on the server on the caller's thread, not through put.
     * VVMSimSpecificSettings.IsAttGreetingUpdate is set first, even if the call then fails. Codes
     * 2 and 1 select StandardWithName and Personal and store the same code in ActiveGreeting. Any
     * other code sends StandardWithNumber and stores -1, matching fetchActiveGreetingType.
     */
    @Override
    public void setGreetingType(final long accountId, final long greetingType) {
        Log.i(logTag2, "getMaxGreetingLengthAllowed ## EMPTY ##");
        VVMSimSpecificSettings.IsAttGreetingUpdate = true;
        Account account = Account.restoreAccountWithId(mContext, accountId);
        try {
            final Store store = Store.getInstance(account, mContext);
            if (store == null) {
                Log.e(logTag2, "update");
                MessagingControllerHelper.mListener.setGreetingStatus(MessagingException.obtain(0), greetingType);
                return;
            }
            String greetingTypeName;
            long activeGreeting = -1;
            if (greetingType == 2) {
                activeGreeting = 2;
                greetingTypeName = "StandardWithName";
            } else if (greetingType == 1) {
                activeGreeting = 1;
                greetingTypeName = "Personal";
            } else {
                greetingTypeName = "StandardWithNumber";
            }
            store.setMetaData(getSetMetadataCommand("/GreetingType", greetingTypeName));
            // ActiveGreeting is written only after setMetaData returns, so a failed server call
            // leaves the cached type unchanged.
            Preference.putLong("ActiveGreeting", activeGreeting, accountId);
            MessagingControllerHelper.mListener.setGreetingStatus(MessagingException.obtain(MessagingException.NO_ERROR), greetingType);
        } catch (MessagingException e) {
            e.toString();
            MessagingControllerHelper.mListener.setGreetingStatus(e, greetingType);
        }
    }

    /**
     * Delivery-failed and greeting messages keep their sender fields. Otherwise the first
     * x-cli_number value becomes both mFrom and mDisplayName, and a missing or empty value sets
     * both to "Private-Number".
     */
    @Override
    public void updateFromAddress(VmailContent.Message message, Message newMessage, long accountId) {
        if (message.isDeliveryFailed()) {
            return;
        }
        if (message.isGreetingMessage()) {
            Log.i(logTag2, "Greeting Messages, no need of from address");
            return;
        }
        String[] headers = newMessage.getHeader("x-cli_number");
        String headerValue;
        if (headers != null && !TextUtils.isEmpty(headers[0])) {
            message.mFrom = headers[0];
            headerValue = headers[0];
        } else {
            headerValue = "Private-Number";
            message.mFrom = "Private-Number";
        }
        message.mDisplayName = headerValue;
    }

    /**
     * While the stored per-account flag is unset, the message gets TUISKIPPED and the flag is
     * stored as true. Later calls then leave their messages alone for as long as the flag stays
     * true.
     */
    @Override
    protected void updateTuiSkippedFlagForMessage(@NonNull Message message, long accountId) {
        boolean tuiSkipped = AttUtility.getTuiSkipped(accountId);
        Log.i(logTag2, "updateTuiSkippedFlagForMessage alreadySet=" + tuiSkipped);
        if (!tuiSkipped) {
            message.setFlag(Flag.TUISKIPPED, true);
            AttUtility.setTuiSkipped(true, accountId);
        }
    }

    /**
     * Queues an upload of a recorded greeting taken from an attachment. Only types 2 and 1 are
     * uploaded, and any other type finishes with no listener callback. Failures report progress 0
     * with an exception, and success reports a null exception with progress 100.
     */
    @Override
    public void uploadGreetingMessages(final long accountId, long messageId, Mailbox mailbox, final long greetingType, final long attachmentId) {
        IMessagingCommand messagingCommand = ProtocolManager.getMessagingCommand(accountId);
        final Account account = Account.restoreAccountWithId(mContext, accountId);
        put(new DefaultOperation("updateGreeting", accountId), messagingCommand, MessagingControllerHelper.mListener, new Runnable() {
            @Override
            public void run() {
                try {
                    Store store = Store.getInstance(account, mContext);
                    if (store == null) {
                        Log.e(logTag2, "uploadGreeting");
                        MessagingControllerHelper.mListener.uploadGreetingStatus(MessagingException.obtain(0), 0, accountId, greetingType);
                    } else if (greetingType == 2 || greetingType == 1) {
                        String path = null;
                        byte[] greetingBytes = null;
                        VmailContent.Attachment attachment = VmailContent.Attachment.restoreAttachmentWithId(mContext, attachmentId);
                        if (attachment == null || attachment.mContentUri == null) {
                            MessagingControllerHelper.mListener.uploadGreetingStatus(MessagingException.obtain(MessagingException.ATTACHMENT_NOT_FOUND), 0, accountId, greetingType);
                            return;
                        }
                        if (attachment != null) {
                            String contentUri = attachment.mContentUri;
                            if (contentUri != null) {
                                Uri uri = Uri.parse(contentUri);
                                // A file: URI is read directly from its path. Any other URI falls
                                // back to the attachment's own stored file, and only when the MIME
                                // type is audio/amr. Otherwise path stays null and
                                // ATTACHMENT_NOT_FOUND is reported.
                                if (uri == null || !"file".equalsIgnoreCase(uri.getScheme())) {
                                    File attachmentFilename = AttachmentUtilities.getAttachmentFilename(mContext, attachment.mAccountKey, attachment.mId);
                                    if (attachmentFilename != null && "audio/amr".equalsIgnoreCase(attachment.mMimeType)) {
                                        path = attachmentFilename.getPath();
                                    }
                                } else {
                                    path = uri.getPath();
                                }
                                if (path == null) {
                                    MessagingControllerHelper.mListener.uploadGreetingStatus(MessagingException.obtain(MessagingException.ATTACHMENT_NOT_FOUND), 0, accountId, greetingType);
                                    return;
                                }
                                InputStream inputStream = null;
                                // Read failures are only logged. greetingBytes stays null and is reported
                                // as obtain(ATTACHMENT_NOT_FOUND) below.
                                try {
                                    inputStream = new BufferedInputStream(new FileInputStream(new File(path)));
                                    greetingBytes = IOUtils.toByteArray(inputStream);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                } finally {
                                    if (inputStream != null) {
                                        try {
                                            inputStream.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                if (greetingBytes == null) {
                                    MessagingControllerHelper.mListener.uploadGreetingStatus(MessagingException.obtain(MessagingException.ATTACHMENT_NOT_FOUND), 0, accountId, greetingType);
                                    return;
                                }
                                // This is called with a null value, so no value and no closing
                                // parenthesis are added. The IMAP literal size " {n}" goes
                                // straight after the path; the literal holds the 59-byte part
                                // header ImapStore.uploadGreeting puts before the audio. Example: a
                                // 4096-byte file gives "SETMETADATA  INBOX
                                // (/private/vendor/vendor.alu/messaging/RecordedName {4155}". Type
                                // 2 goes to /RecordedName and type 1 goes to /Greetings/Personal.
                                StringBuilder setMetadataCommand = getSetMetadataCommand(greetingType == 2 ? "/RecordedName" : "/Greetings/Personal", null);
                                setMetadataCommand.append(" {" + (59 + greetingBytes.length) + "}");
                                store.uploadGreeting(setMetadataCommand, greetingBytes);
                                MessagingControllerHelper.mListener.uploadGreetingStatus(null, 100, accountId, greetingType);
                                // The attachment is deleted only after uploadGreeting returns
                                // without throwing and the success callback has been sent.
                                Controller.getInstance(mContext).deleteAttachment(attachmentId);
                            }
                        }
                    }
                } catch (MessagingException e) {
                    // Store and upload errors reach the listener here with progress 0. This
                    // operation makes no retry check before reporting.
                    MessagingControllerHelper.mListener.uploadGreetingStatus(e, 0, accountId, greetingType);
                }
            }
        });
    }
}
