/*
 * Queues voicemail server work as commands on a shared controller thread and runs each one behind
 * authentication, data-SIM and network checks. Entry points such as activateDeactivateGreeting,
 * logoutSession and processGetQuota wrap their work in a Runnable and hand it to put, which drops
 * duplicates and queues the rest. For each dequeued command, run may switch the default data
 * subscription, then calls checkCommands, which loops while the operation asks for a retry and
 * routes it through processCommand and canConnect. canConnect can start a network and block in
 * waitForDataConnection until ConnectionCallBackImpl notifies the shared lock.
 * processPendingUpdatesSynchronous pushes locally changed message state to the server, grouping
 * read changes and trash moves per remote folder.
 */
package com.samsung.vvm.messaging;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.samsung.vvm.Controller;
import com.samsung.vvm.IMessageBuilderCallback;
import com.samsung.vvm.MessagingListener;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.vzw.volte.common.DeviceConfig;
import com.samsung.vvm.common.Device;
import com.samsung.vvm.common.Logging;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.mail.AuthenticationFailedException;
import com.samsung.vvm.common.mail.Flag;
import com.samsung.vvm.common.mail.Folder;
import com.samsung.vvm.common.mail.Message;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.connectivity.ConnectionManager;
import com.samsung.vvm.connectivity.DefaultConnectivityCallBackImpl;
import com.samsung.vvm.connectivity.IConnectivityCallBack;
import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.dump.ServiceLogger;
import com.samsung.vvm.factory.DefaultProtocolAbsImpl;
import com.samsung.vvm.factory.ProtocolManager;
import com.samsung.vvm.lifecycle.ILifecycleListener;
import com.samsung.vvm.mail.Store;
import com.samsung.vvm.mail.store.imap.Quota;
import com.samsung.vvm.messaging.operation.ActivateDeactivateGreeting;
import com.samsung.vvm.messaging.operation.DefaultOperation;
import com.samsung.vvm.messaging.operation.GetQuota;
import com.samsung.vvm.messaging.operation.IOperation;
import com.samsung.vvm.messaging.operation.LogoutSession;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Lifecycle callbacks only toggle mBackground. The connection-wait state (mLockObj,
 * mWaitingForData) is static, so the static nested callback class can reach it without an
 * instance.
 */
public class MessagingControllerHelper implements ILifecycleListener {
    /**
     * The tag is built from MessagingController's simple name, so log lines from this helper
     * appear under the same tag as that class.
     */
    public static final String TAG = "UnifiedVVM_" + MessagingController.class.getSimpleName();
    /**
     * These are single-element arrays because Folder.setFlags and the remote update paths below
     * take an array of flags; each is paired with the local flag bit or field it mirrors.
     */
    protected static final Flag[] FLAG_LIST_ANSWERED = new Flag[]{Flag.ANSWERED};
    protected static final Flag[] FLAG_LIST_FLAGGED = new Flag[]{Flag.FLAGGED};
    protected static final Flag[] FLAG_LIST_SEEN = new Flag[]{Flag.SEEN};
    protected static final Flag[] FLAG_CNS_GREETINGS = new Flag[]{Flag.CNS_GREETINGS_ON};
    protected static final Flag[] FLAG_TUI_SKIPPED = new Flag[]{Flag.TUISKIPPED};
    /**
     * The column index constants below must stay in step with this projection order: index 0 is
     * "_id", 1 is "serverId", 2 is "type".
     */
    protected static final String[] MAILBOX_PROJECTION = new String[]{"_id", "serverId", "type"};
    protected static final int MAILBOX_COLUMN_ID = 0;
    protected static final int MAILBOX_COLUMN_SERVER_ID = 1;
    protected static final int MAILBOX_COLUMN_TYPE = 2;
    protected static final int DB_APPLY_BATCH_SIZE = 10;
    /**
     * These strings are compared case-insensitively against operation descriptions in run and
     * checkCommands. A DUMMY command is processed with no network checks, and a LOGOUT_SESSION
     * command never triggers another automatic logout and stops the transaction network when it
     * finishes.
     */
    protected static final String CLEAR_DATA = "clearData";
    protected static final String DUMMY = "dummy";
    protected static final String LOGOUT_SESSION = "logoutSession";
    protected static final ContentValues PRUNE_ATTACHMENT_CV = new ContentValues();
    /**
     * mLockObj and mWaitingForData form the handshake between waitForDataConnection, which sets
     * the flag and waits, and releaseAfterDataConnected, which clears it and notifies; both are
     * read and written only while holding mLockObj.
     */
    protected static final Object lock = new Object();
    protected static final Object mLockObj = new Object();
    protected static boolean mWaitingForData = false;
    protected static MessagingController sInstance = null;
    /**
     * Static, so every instance reports through the same listener; the greeting, quota and logout
     * paths and put all use it for status callbacks.
     */
    protected static MessagingListener mListener = null;
    /**
     * Set to true in run when mobile data is switched to the command's SIM; nothing in this class
     * sets it back to false.
     */
    public static boolean IsSwitchData = false;

    static {
        // Runs once at class load, so the shared ContentValues always carries an explicit null for
        // contentUri rather than leaving the column out.
        PRUNE_ATTACHMENT_CV.putNull("contentUri");
    }

    protected static final HashSet<String> mValidContentTypeSet = new HashSet<String>();
    protected IMessageBuilderCallback mSendMessageCallback;
    protected IMessageBuilderCallback mUploadMessageCallback;
    public Context mContext = null;
    protected long mStatusSentTime = 0;
    protected ArrayList<ContentProviderOperation> opsEnvelope = new ArrayList<ContentProviderOperation>();
    /**
     * This callback is registered only for the length of a waitForDataConnection call and is
     * unregistered again when the wait ends.
     */
    protected IConnectivityCallBack mConnectionCallback = new ConnectionCallBackImpl();
    protected ConnectionManager mConnectivityManager = ConnectionManager.getInstance();
    protected boolean mBackground = false;
    /**
     * Replaced by a main-looper Handler in startMobileDataResetTimer; after that, the
     * removeCallbacks calls in run act on the new handler, which is the one holding
     * mDataResetRunnable.
     */
    Handler mHandler = new Handler();
    /**
     * Idle threshold for restoring the default data SIM: the reset timer acts only once more than
     * this many seconds have passed since mLastSwitchDate, which run stamps after every command.
     */
    int mResetThresholdSeconds = 20; // seconds
    Date mLastSwitchDate = new Date();
    Runnable mDataResetRunnable;

    /**
     * Synchronized so that two threads racing on the first call still create only one controller.
     */
    public static synchronized MessagingController getInstance(Context context, Controller controller) {
        if (sInstance == null) {
            sInstance = new MessagingController(context, controller, "tEmailMsgCntl");
        }
        return sInstance;
    }

    /**
     * Returns true for anything it cannot inspect: a null command, a null operation, or an
     * operation that is not a DefaultOperation. Only a DefaultOperation can report that it needs
     * no internet connection.
     */
    protected boolean commandNeedsInternet(IMessagingCommand command) {
        if ((command == null) || (command.getOperations() == null) || !(command.getOperations() instanceof DefaultOperation)) {
            return true;
        }
        return ((DefaultOperation) command.getOperations()).doNeedInternetConnection();
    }

    /**
     * Reacts to data and Wi-Fi changes. A connect event wakes a thread blocked in
     * waitForDataConnection. A disconnect event clears the per-account "network request done"
     * preferences for slots 0 and 1, so canConnect will request the network again next time.
     */
    protected static class ConnectionCallBackImpl extends DefaultConnectivityCallBackImpl {
        @Override
        public void onDataChange(boolean connected) {
            super.onDataChange(connected);
            Log.i(TAG, "onDataStatusChange connected messagingcontroller : " + connected);
            releaseAfterDataConnected(connected);
            if (!connected) {
                Preference.putBoolean("network_request_mobile_data_done", false, VolteUtility.getAccountId(Account.restoreAccountFromSlotId(Vmail.getAppContext(), 0)));
                Preference.putBoolean("network_request_mobile_data_done", false, VolteUtility.getAccountId(Account.restoreAccountFromSlotId(Vmail.getAppContext(), 1)));
            }
        }

        @Override
        public void onWiFiChange(boolean connected) {
            super.onWiFiChange(connected);
            Log.i(TAG, "onWifiStatusChange connected : " + connected);

            releaseAfterDataConnected(connected);
            if (!connected) {
                Preference.putBoolean("network_request_wifi_done", false, VolteUtility.getAccountId(Account.restoreAccountFromSlotId(Vmail.getAppContext(), 0)));
                Preference.putBoolean("network_request_wifi_done", false, VolteUtility.getAccountId(Account.restoreAccountFromSlotId(Vmail.getAppContext(), 1)));
            }
        }

        /**
         * Acts only when a thread is waiting and the event reports connected. It clears the flag,
         * wakes the waiter and unregisters itself. A disconnect event leaves the waiter blocked
         * until its 30-second timeout.
         */
        protected void releaseAfterDataConnected(boolean connected) {
            Log.i(TAG, "releaseAfterDataConnected mWaitingForData=" + mWaitingForData + " connected=" + connected);
            synchronized (mLockObj) {
                if (mWaitingForData) { // Just loop if data is not connected
                    if (connected) {
                        mWaitingForData = false;
                        mLockObj.notify();
                        ConnectionManager.getInstance().unregister(this);
                    }
                }
            }
        }

    }

    /**
     * For the five listed exception types, the error is passed to operation.onError and true is
     * returned; callers then call onComplete and stop. Other types, or a null exception or
     * operation, return false and leave the operation untouched.
     */
    public boolean isRetryException(MessagingException me, IOperation operation) {
        if ((me == null) || (operation == null)) {
            return false;
        }
        switch (me.getExceptionType()) {
            case 1:
            case 33:
            case 34:
            case 42:
            case 43:
                operation.onError(me);
                return true;
        }
        return false;
    }

    /**
     * Reports progress 10 at once, on the caller's thread, then queues the actual update. The
     * lambda runs later on the controller thread with the captured ids and account.
     */
    public void activateDeactivateGreeting(long messageId, long greetingId, long requestId, Account account, boolean activate) {
        IMessagingCommand messagingCommand = ProtocolManager.getMessagingCommand(account.mId);
        ActivateDeactivateGreeting greeting = new ActivateDeactivateGreeting("ActivateDeactivateGreeting", account.mId,
                requestId, greetingId, messageId);
        mListener.uploadGreetingStatus(null, 10L, account.mId, requestId);
        put(greeting, messagingCommand, mListener, () -> doActivateDeactivateGreeting(messageId, activate, account, requestId, greeting));
    }

    /**
     * Writes the new flag locally, then runs processPendingUpdatesSynchronous for this account to
     * push pending changes to the server, and reports 100 on success. A retry-type failure only
     * completes the operation. Any other failure marks the operation failed and reports 0 with the
     * exception.
     */
    private void doActivateDeactivateGreeting(long messageId, boolean activate, Account account, long requestId,
                                              ActivateDeactivateGreeting greeting) {
        try {
            VmailContent.Message message = VmailContent.Message.restoreMessageWithId(mContext, messageId);
            if (message != null) {
                ContentValues cv = new ContentValues();
                ContentResolver resolver = mContext.getContentResolver();
                // Toggle the CNS greetings flag locally before syncing it to the server
                cv.put("flags", activate ? message.mFlags | 0x1000 : message.mFlags & ~0x1000);
                resolver.update(ContentUris.withAppendedId(VmailContent.Message.SYNCED_CONTENT_URI, message.mId),
                        cv, null, null);
            }
            processPendingUpdatesSynchronous(account, mContext.getContentResolver(),
                    new String[]{Long.toString(account.mId)});
            mListener.uploadGreetingStatus(null, 100L, account.mId, requestId);
        } catch (MessagingException e) {
            if (isRetryException(e, greeting)) {
                greeting.onComplete();
                return;
            }
            if (Logging.LOGD) {
                Log.i(TAG, "activateDeactivateCdg", e);
            }
            greeting.updateForFailure();
            mListener.uploadGreetingStatus(e, 0L, account.mId, requestId);
        }
    }

    /**
     * Logs out every account on the given SIM slot.
     *
     * @param slotId
     */

    public void logoutSession(int slotId) {
        // restoreAccounts returning null means nothing is queued. Otherwise each account gets its
        // own queued logout command through the per-account overload.
        Account[] accounts = Account.restoreAccounts(mContext, slotId);
        Log.i(TAG, "logoutSession slotId =" + slotId + ", accounts = " + accounts);
        if (accounts == null) {
            return;
        }
        for (Account account : accounts) {
            logoutSession(account.mId);
        }
    }

    /**
     * The command and operation are built before the account lookup. If the account no longer
     * exists, nothing is queued and the method returns silently.
     */
    public void logoutSession(long accountId) {
        IMessagingCommand messagingCommand = ProtocolManager.getMessagingCommand(accountId);
        LogoutSession logoutSession = new LogoutSession(LOGOUT_SESSION, accountId);

        Account account = Account.restoreAccountWithId(mContext, accountId);
        Log.i(TAG, "logoutSession accountId =" + accountId);
        if (account == null) {
            return;
        }
        put(logoutSession, messagingCommand, mListener, () -> doLogoutSession(account, logoutSession));
    }

    /**
     * setStore lets the operation reach the open store. On a retry-type failure the operation is
     * completed and the method returns at once. On any other failure the connection is closed if a
     * store was obtained.
     */
    private void doLogoutSession(Account account, LogoutSession logoutSession) {
        Store store = null;
        try {
            store = Store.getInstance(account, mContext);
            if (store != null) {
                logoutSession.setStore(store);
                store.logout();
                store.closeConnection();
            }
        } catch (MessagingException e) {
            boolean retry = isRetryException(e, logoutSession);
            if (retry) {
                logoutSession.onComplete();
                return;
            }
            if (store != null) {
                store.closeConnection();
            }
        }
    }

    /**
     * mBackground records whether the app is in the background; these two callbacks are the only
     * places in this class that change it.
     */
    @Override
    public void onApplicationBackground() {
        mBackground = true;
    }

    @Override
    public void onApplicationForeground() {
        mBackground = false;
    }

    /**
     * Non-VMS commands need only some data on their SIM's subscription. VMS commands go through
     * canConnect, which may start a network and block. Either failure is reported through onError
     * with the detailed network exception for the command's slot, not thrown.
     */
    protected void processCommand(IMessagingCommand command, int transactionAPN) {
        Log.i(TAG, "processCommand, command = " + command + ", capability = " + transactionAPN);
        if (!command.getOperations().isVmsCommand()) {
            Log.i(TAG, "processCommand, isVmsCommand false");
            int subId = SubscriptionManagerUtil.getSubscriptionId(command.getSimSlotIndex());
            if (mConnectivityManager.isAnyDataPresent(subId)) {
                Log.i(TAG, "processCommand, isAnyDataPresent true");
                command.process();
                return;
            } else {
                command.getOperations().onError(mConnectivityManager.getDetailedNetworkException(command.getSimSlotIndex()));
                return;
            }
        }
        if (canConnect(command, transactionAPN)) {
            command.process();
            return;
        }
        command.getOperations().onError(mConnectivityManager.getDetailedNetworkException(command.getSimSlotIndex()));
    }

    protected final void processGetQuota(long accountId, String quotaRoot, String voicemailStorageName) {
        IMessagingCommand messagingCommand = ProtocolManager.getMessagingCommand(accountId);
        GetQuota getQuota = new GetQuota("getQuota", accountId);
        Log.i(TAG, "processGetQuota accountId=" + accountId);
        put(getQuota, messagingCommand, mListener, () -> doGetQuota(accountId, quotaRoot, voicemailStorageName, getQuota));
    }

    /**
     * A null store is reported with obtain(0), and success with obtain(-1). Before parsing, the
     * two message counters are reset to 0, so stale values do not survive when the server omits
     * the voicemail quota. Retry-type failures only complete the operation; other failures go to
     * the listener.
     */
    private void doGetQuota(long accountId, String quotaRoot, String voicemailStorageName, GetQuota getQuota) {
        try {
            Store store = Store.getInstance(Account.restoreAccountWithId(mContext, accountId), mContext);
            if (store == null) {
                mListener.getQuotaRootStatus(MessagingException.obtain(0), accountId);
                return;
            }
            List<Quota> quotas = store.getQuotaRoot(quotaRoot, accountId);
            Preference.putInt("total_messages_at_server", 0, accountId);
            Preference.putInt("occupied_messages_by_quota", 0, accountId);
            if (quotas != null) {
                for (Quota quota : quotas) {
                    String storageName = quota.getStorageName();
                    if (TextUtils.isEmpty(storageName)) {
                        continue;
                    }
                    // Storage quota is reported in KB
                    if (storageName.equalsIgnoreCase("STORAGE")) {
                        Preference.putLong("mailbox_limit", quota.getTotal() * 1024L, accountId);
                        Preference.putLong("mailbox_occupancy", quota.getOccupied() * 1024L, accountId);
                        continue;
                    }
                    // The two checks that follow are not exclusive: a storage name equal to both
                    // voicemailStorageName and "x-voice-greeting" would update both mailboxes. The
                    // long quota values are cast to int for the preferences.
                    if (storageName.equalsIgnoreCase(voicemailStorageName)) {
                        Mailbox mailbox = Mailbox.restoreMailboxOfType(mContext, accountId, 0);
                        if (mailbox != null) {
                            mailbox.updateVisibleLimit(mContext, quota.getTotal());
                        }
                        Preference.putInt("total_messages_at_server", (int) quota.getTotal(), accountId);
                        Preference.putInt("occupied_messages_by_quota", (int) quota.getOccupied(), accountId);
                        android.util.Log.i(TAG, "vmMessagesQuota: " + (int) quota.getTotal());
                        android.util.Log.i(TAG, "VM_MessageOccupied: " + (int) quota.getOccupied());
                    }
                    if (storageName.equalsIgnoreCase("x-voice-greeting")) {
                        Mailbox mailbox = Mailbox.restoreMailboxOfType(mContext, accountId, 10);
                        if (mailbox != null) {
                            mailbox.updateVisibleLimit(mContext, quota.getTotal());
                        }
                    }
                }
            }
            mListener.getQuotaRootStatus(MessagingException.obtain(-1), accountId);
        } catch (MessagingException e) {
            if (isRetryException(e, getQuota)) {
                getQuota.onComplete();
                return;
            }
            mListener.getQuotaRootStatus(e, accountId);
        }
    }

    /**
     * Handles one dequeued command. It stamps start times, checks authentication, may switch the
     * default data SIM to the command's subscription, then runs checkCommands. Afterwards it
     * completes the operation on auth or persistent network errors, may queue a logout, and
     * schedules or cancels the data-SIM reset timer depending on whether the queue is empty.
     */
    public void run(IMessagingCommand command, boolean isEmpty, BlockingQueue<IMessagingCommand> msgCommandQueue) {
        Log.i(TAG, "run ::");
        if (null == command) {
            return;
        }

        Log.i(TAG, "run, command = " + command.toString());

        command.resetWaitTime();
        command.setStartTime();
        long accountId = command.getAccountId();
        int authstate = VolteUtility.getAuthState(accountId);
        Log.i(TAG, "run, authState = " + authstate + " accountId = " + accountId);
        boolean unAuthorisedUse = false;
        MessagingException me = null;
        Log.i(TAG, " <<< ###  operation Started ### " + command.getOperations().getDescription() + " ## ");
        // Auth state 54, or any login exception state, blocks the command unless its operation
        // allows unauthorised access. The built exception is handed to checkCommands, which passes
        // it to onError without attempting any network work.
        if (((authstate == 54) || MessagingException.isLoginException(authstate)) && !command.getOperations().isUnAuthAccessAllowed()) {
            unAuthorisedUse = true;
            me = AuthenticationFailedException.obtain(accountId, authstate);
        }
        int currentSubId = SubscriptionManagerUtil.getSubscriptionId(command.getSimSlotIndex());
        int firstSubId = 0;
        if (!isEmpty) {
            firstSubId = SubscriptionManagerUtil.getSubscriptionId(msgCommandQueue.peek().getSimSlotIndex());
        }
        boolean shouldSwitchData = SubscriptionManagerUtil.shouldSwitchMobileData(mContext, currentSubId);
        Log.i(TAG, "shouldSwitchMobileData :" + shouldSwitchData);
        int defaultDataSub = SubscriptionManagerUtil.getDefaultDataSubscriptionId();

        // The switch is attempted when the utility says to switch, or when no opportunistic eSIM
        // is in use and the default data subscription differs from the command's. The global
        // "data_switching" preference decides between switching and completing the operation at
        // once; checkCommands still runs after either choice.
        if (shouldSwitchData || ((!SubscriptionManagerUtil.checkIfEsimIsOpportunistic()) && (defaultDataSub != currentSubId))) {
            boolean mDataSwitch = Preference.getBoolean("data_switching", -1L);
            Log.i(TAG, "mDataSwitch :" + mDataSwitch);
            if (mDataSwitch) {
                IsSwitchData = true;
                SubscriptionManagerUtil.switchMobileData(
                        SubscriptionManagerUtil.getSubscriptionId(command.getSimSlotIndex() == 0 ? 1 : 0), currentSubId);
                Log.i(TAG, "MobileData switched");
                // Recorded globally, under account key -1, so the reset timer later knows to
                // restore the original default data subscription.
                Preference.putBoolean("data_changed", true, -1L);
                //Sleep for data switching time
                try {
                    // Blocks the controller thread for 15 seconds while the switch settles. An
                    // interrupt is only logged and the command continues.
                    Thread.sleep(15000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                //Complete the operation with failure
                command.getOperations().onComplete();
            }
        }
        checkCommands(command, authstate, me);
        boolean networkError = false;

        MessagingException lastException = command.getOperations().getException();
        // A persistent network error, or on SR LTE devices exception type 65 (the type
        // checkCommands raises when data is off during a call), counts as networkError. With an
        // unauthorised use it leads to onComplete below.
        if (null != lastException) {
            networkError = mConnectivityManager.isPersistentNetworkError(lastException.getExceptionType());

            if (!networkError && DeviceConfig.isSrLTEDevice()) {
                networkError = 65 == lastException.getExceptionType();
            }
        }
        if (unAuthorisedUse || networkError) {
            //Authentication errors need to be notified here
            command.getOperations().onComplete();
        }

        Log.i(TAG, " <<< ###  operation complete ### " + command.getOperations().getDescription()
                + " ## ");

        // An automatic logout is queued only when this was the last queued command, it was
        // authorised, it is neither a logout nor a dummy, it asks for a logout, and it is a VMS
        // command. The logout itself cannot trigger another one.
        if (isEmpty && !unAuthorisedUse && !LOGOUT_SESSION.equalsIgnoreCase(command.getOperations().getDescription())
                && !DUMMY.equalsIgnoreCase(command.getOperations().getDescription())
                && (command.sendLogoutOnSessionComplete())) {
            if (command.getOperations().isVmsCommand()) {
                logoutSession(command.getSimSlotIndex());
            }
        }

        // After a logout, both request-done preferences for the account are cleared and the
        // transaction network is stopped. The next VMS command must then request the network again
        // in canConnect.
        if (LOGOUT_SESSION.equalsIgnoreCase(command.getOperations().getDescription())) {
            Preference.putBoolean("network_request_mobile_data_done", false, accountId);
            Preference.putBoolean("network_request_wifi_done", false, accountId);
            int transactionAPN = getTransactionCapability();
            mConnectivityManager.stopNetwork(transactionAPN);
        }

        if (SubscriptionManagerUtil.checkIfEsimIsOpportunistic()) {
            Log.d(TAG, "Messagingcontrollerhelper checkandchange for CBRS case");
            int oppsub = SubscriptionManagerUtil.getSubscriptionId(SubscriptionManagerUtil.getOpportunisticSimSlotIndex());
            //check the saved preferred data sub and set it only if required
            int currentPreferredSubId = SubscriptionManagerUtil.getPreferredDataSubscriptionId();
            Log.d(TAG, "Messagingcontrollerhelper checkandchange checkIfEsimIsOpportunistic, isQEmpty = " + isEmpty + ", currentPreferredSubId = " + currentPreferredSubId + ", opportunisticSimSubId = " + oppsub);
            //check queue is empty, current preferred sub is not the opportunistic sim
            if (isEmpty && oppsub != currentPreferredSubId && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                SubscriptionManagerUtil.setPreferredDataSubscription(oppsub, null);
                Log.d(TAG, "Messagingcontrollerhelper resetting preferred data to opportunistic");
                try {
                    Thread.sleep(15000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Stamped after every command, so the reset timer measures idle time from the most
            // recent command. Any pending timer is cancelled; it is restarted only when the queue
            // is empty and data was switched earlier.
            mLastSwitchDate = new Date();
            if (isEmpty) { // Command queue is empty
                if (mDataResetRunnable != null) {
                    mHandler.removeCallbacks(mDataResetRunnable);
                }
                boolean mDataChanged = Preference.getBoolean("data_changed", -1L);
                if (mDataChanged) {
                    startMobileDataResetTimer();
                    Log.i(TAG, "MobileData Reset");
                }
            } else { // Command queue is not empty, remove the call back to perform mobile data switch back
                if (mDataResetRunnable != null) {
                    mHandler.removeCallbacks(mDataResetRunnable);
                }
            }
        }
    }

    /**
     * Posts a self-repeating main-looper task. Each tick reposts itself one second later. Once
     * both SIMs are loaded and more than mResetThresholdSeconds have passed, it restores the saved
     * original default data subscription and clears data_changed only if that call succeeds. It
     * then cancels itself, whether or not the restore succeeded. While either SIM is not loaded,
     * it keeps polling every second.
     */
    void startMobileDataResetTimer() {
        mHandler = new Handler(Looper.getMainLooper());
        mDataResetRunnable = new Runnable() {
            @Override
            public void run() {
                // Data reset timer
                mHandler.postDelayed(this, 1000);
                Date now = new Date();
                long timeDifference = now.getTime() - mLastSwitchDate.getTime();
                long seconds = TimeUnit.MILLISECONDS.toSeconds(timeDifference);
                Log.i(TAG, "MobileData Reset2");
                if (ConnectionManager.getInstance().isSimLoaded(0) && ConnectionManager.getInstance().isSimLoaded(1)) {
                    if (seconds > mResetThresholdSeconds) {
                        Log.i(TAG, "MobileData Reset2_1");
                        //Check for global
                        boolean mDataChanged = Preference.getBoolean("data_changed", -1L);
                        if (mDataChanged) {
                            boolean mReset = SubscriptionManagerUtil.setDefaultDataSubscriptionIdNew(Preference
                                    .getInt("original_default_data_sub_id_new", -1L));
                            if (mReset) {
                                Preference.putBoolean("data_changed", false, -1L);
                                Log.i(TAG, "MobileData Reset3");
                            }
                        }
                        mHandler.removeCallbacks(mDataResetRunnable);
                    }
                } else {
                    Log.i(TAG, "do not reset");
                }

            }
        };
        // A delay of 0 runs the first tick as soon as the main looper reaches it, measured against
        // the mLastSwitchDate just stamped in run.
        mHandler.postDelayed(mDataResetRunnable, 0);
    }

    /**
     * Runs the command at least once and repeats while its operation reports needRetry. A pending
     * auth exception is passed to onError and ends the loop at once. Each other pass picks a
     * route: dummy commands are processed directly, mobile data goes through processCommand, and
     * otherwise the Wi-Fi and data rules below apply.
     */
    public void checkCommands(IMessagingCommand command, int authstate, MessagingException me) {
        do {
            Log.i(TAG, "authState=" + authstate + " ###  Retry count ### " + command.getOperations().getRetryCount()
                    + " ## " + command.getOperations().getDescription());
            if (null != me) {
                command.getOperations().onError(me);
                return;
            }
            if (DUMMY.equalsIgnoreCase(command.getOperations().getDescription())) {
                command.process();
                // In a do-while, continue jumps to the needRetry condition, so every path below
                // still decides whether the command loops again.
                continue;
            }
            int transactionAPN = getTransactionCapability();
            // The transaction capability is chosen again on every pass, because the mobile data
            // and Wi-Fi state it depends on can change between retries.
            mConnectivityManager.setNetCapability(transactionAPN);
            int simslotId = command.getSimSlotIndex();
            int subId = SubscriptionManagerUtil.getSubscriptionId(simslotId);
            if (mConnectivityManager.isMobileDataEnabled()) { // Data connection is available, so process it.
                // For SR LTE device check if operation is allowed in
                // Data off state or not.
                if (DeviceConfig.isSrLTEDevice()) {
                    // Non-VMS commands are passed as true to isSrLteDataOff. When it reports data
                    // off, the pass fails with exception 65 instead of attempting the command.
                    boolean sRDataoff = !command.getOperations().isVmsCommand();
                    if (mConnectivityManager.isSrLteDataOff(sRDataoff, subId)) {
                        Log.e(TAG, ">>> Data off during call <<<");
                        command.getOperations().onError(MessagingException.obtain(65));
                        continue;
                    }
                }
                processCommand(command, transactionAPN);
                continue;
            }
            // Data connection is not available. Some calls can however be
            // processed over Wi-Fi using VoLTE calling mechanism.
            if (command.getOperations().isVmsCommand()
                    ? (VolteUtility.isTlsKdoOnSlot(mContext, simslotId)
                    ? (mConnectivityManager.isWifiCallingEnabled(mContext) && mConnectivityManager
                    .isWiFiOn()) : (
                    (VolteUtility.getSalescodeDsds(mContext, simslotId).equals("ATT")
                            || VolteUtility.getSalescodeDsds(mContext, simslotId).equals("APP"))
                            && mConnectivityManager.isAnyDataPresent(subId)) || (
                    mConnectivityManager.isAnyDataPresent(subId)
                            && DeviceConfig.isEpdgSupported()))
                    : mConnectivityManager.isAnyDataPresent(subId)) {
                // Reached when the condition above holds. For VMS commands on a TLS/KDO slot,
                // Wi-Fi calling must be enabled and Wi-Fi on. For other VMS commands, some data
                // must be present on the subscription, together with one of the two listed sales
                // codes or ePDG support. Non-VMS commands need only some data present.
                processCommand(command, transactionAPN);
            } else {
                command.getOperations().onError(mConnectivityManager.getDetailedNetworkException(simslotId));
                continue;
            }
        } while (command.getOperations().needRetry());
    }

    /**
     * Checks Mobile/ Wi-Fi network available or not, if network not available put call back listner to
     * check the data status
     */

    protected boolean canConnect(IMessagingCommand command, int transactionAPN) {
        // On a TLS/KDO slot, a request already made on a still-usable bearer returns true without
        // waiting. Otherwise Wi-Fi with Wi-Fi calling is preferred over mobile data: the network
        // is started, the per-account done flag is set, and the call waits. With neither bearer
        // available, it returns false.
        int simslotId = command.getSimSlotIndex();
        if (VolteUtility.isTlsKdoOnSlot(mContext, simslotId)) {
            Account account = Account.restoreAccountFromSlotId(mContext, simslotId);
            long accountId = VolteUtility.getAccountId(account);
            ConnectionManager connMgr = mConnectivityManager;
            if ((connMgr.isMobileDataEnabled() && Preference.getBoolean(
                    "network_request_mobile_data_done", accountId)) || (connMgr.isWiFiOn() && connMgr.isWifiCallingEnabled(mContext)
                    && Preference.getBoolean("network_request_wifi_done", accountId))) {
                return true;
            }
            if (connMgr.isWiFiOn() && connMgr.isWifiCallingEnabled(mContext)) {
                connMgr.startNetwork(transactionAPN);
                Preference.putBoolean("network_request_wifi_done", true, accountId);
            } else if (connMgr.isMobileDataEnabled()) {
                connMgr.startNetwork(transactionAPN);
                Preference.putBoolean("network_request_mobile_data_done", true, accountId);
            } else {
                return false;
            }
            // Returns true even if the 30-second wait timed out without a connect event; a later
            // failure surfaces from the command itself.
            waitForDataConnection();
            return true;
        }
        int subId = SubscriptionManagerUtil.getSubscriptionId(command.getSimSlotIndex());
        // A command that does not need mobile data succeeds if any data is present on its
        // subscription; no network is started.
        if (!command.doNeedMobileData()) {
            return mConnectivityManager.isAnyDataPresent(subId);
        }
        // Trigger call to start mobile data
        boolean isWifi = mConnectivityManager.isWiFiOn();
        Log.i(TAG, "canConnect isWifiOn = " + isWifi);
        if (mConnectivityManager.isDataAndApnAvailable()) {
            Log.i(TAG, "Both data and apn are present. Continue with same connection");
            return true;
        } else {
            mConnectivityManager.startNetwork(transactionAPN);
            waitForDataConnection();
            if (mConnectivityManager.isDataAndApnAvailable()) {
                return true;
            } else {
                // Clearing both flags and stopping the network after a failed start means the next
                // attempt starts from scratch and does not reuse a half-open request.
                Account account = Account.restoreAccountFromSlotId(mContext, simslotId);
                long accountId = VolteUtility.getAccountId(account);
                Preference.putBoolean("network_request_mobile_data_done", false, accountId);
                Preference.putBoolean("network_request_wifi_done", false, accountId);
                mConnectivityManager.stopNetwork(getTransactionCapability());
                return false;
            }
        }
    }

    /*
     * Implementation for waiting for connectivity manager to respond that network is available
     */

    protected final void waitForDataConnection() {
        // The flag is set and the callback registered while holding mLockObj.
        // releaseAfterDataConnected must take the same lock, so it cannot notify until wait
        // releases it, and a connect event cannot be lost between registering and waiting. The
        // wait ends on notify or after 30 seconds, and exceptions are only logged.
        Log.i(TAG, "waitForDataConnection");
        try {
            synchronized (mLockObj) {
                Log.i(TAG, "+++ Wait +++");
                mWaitingForData = true;
                mConnectivityManager.register(mConnectionCallback);
                mLockObj.wait(30000);
                Log.i(TAG, "+++ Released +++");
                // Also covers the timeout case, where the callback never unregistered itself
                // because no connect event arrived.
                mConnectivityManager.unregister(mConnectionCallback);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected int getTransactionCapability() {
        // TLS/KDO slots use capability 0; otherwise ePDG devices may fall back to Wi-Fi.
        if (VolteUtility.isTlsKdoOnSlot(mContext, 0) || VolteUtility.isTlsKdoOnSlot(mContext, 1)) {
            return 0;
        }
        // On an ePDG device, mobile data wins over Wi-Fi: with both on, 12 is returned, and with
        // Wi-Fi only, 5. With neither, or on a device without ePDG, the result falls through to
        // 12.
        if (DeviceConfig.isEpdgSupported()) {
            ConnectionManager connectionManager = ConnectionManager.getInstance();
            if (connectionManager.isMobileDataEnabled()) {
                Log.i(TAG, "Mobile data on in non roaming Apn=" + 12);
                return 12;
            } else if (connectionManager.isWiFiOn()) {
                Log.i(TAG, "Wi-Fi is connected in non roaming. Apn=" + 5);
                return 5;
            }
        }
        return 12;
    }

    @SuppressLint("UseSparseArrays")
    protected void processPendingUpdatesSynchronous(Account account, ContentResolver resolver, String[] accountKeyArgs) throws MessagingException {
        Log.i(TAG, "processPendingUpdatesSynchronous");
        // A null accountKeyArgs falls back to the given account's id as the single selection
        // argument.
        String[] accountKeyArg = accountKeyArgs == null ? new String[]{Long.toString(account.mId)} : accountKeyArgs;
        Cursor c = null;
        long previousMailboxId = -1;
        HashMap<String, HashMap<Long, VmailContent.Message>> changedReadMap = new HashMap<String, HashMap<Long, VmailContent.Message>>();
        HashMap<Long, VmailContent.Message> changedReadIdMap = new HashMap<Long, VmailContent.Message>();
        HashMap<String, HashMap<Long, String>> moveToTrashMap = new HashMap<String, HashMap<Long, String>>();
        HashMap<Long, String> moveToTrashIdMap = new HashMap<Long, String>();
        String prevmailbox = null;
        String prevMoveToTrashMailBox = null;
        Store remoteStore = null;
        Set<Long> successResolvedIds = new HashSet<Long>();
        try {
            c = resolver.query(VmailContent.Message.UPDATED_CONTENT_URI,
                    VmailContent.Message.CONTENT_PROJECTION, "accountKey=?", accountKeyArg, "mailboxKey");
            while (c.moveToNext()) {
                VmailContent.Message update = VmailContent.getContent(c, VmailContent.Message.class);
                // previousMailboxId is set to the update row's mId. That id is used to restore the
                // current message and is the id logged when an exception escapes.
                previousMailboxId = update.mId;

                boolean changeMoveToTrash = false;
                boolean changeRead = false;
                boolean changeFlagged = false;
                boolean changeMailbox = false;
                boolean changeAnswered = false;
                boolean changeCns = false;
                boolean tuiSkipped = false;
                VmailContent.Message msg = VmailContent.Message.restoreMessageWithId(mContext, previousMailboxId);
                boolean isChangeSetProcessed = false;
                Mailbox mmailbox = null;
                // If the message is gone, every change flag stays false, so no server work happens
                // and the row is deleted below.
                if (msg != null) {
                    // Load the mailbox data for the update.
                    mmailbox = Mailbox.restoreMailboxWithId(mContext, msg.mMailboxKey);
                    if (mmailbox == null) {
                        // A missing mailbox skips the row without deleting it, so it is read again
                        // on the next pass.
                        continue;
                    }
                    // A mailbox change counts as a move to trash when the message's current
                    // mailbox has type 6, and as a plain mailbox change otherwise; the two are
                    // exclusive.
                    changeMoveToTrash = update.mMailboxKey != msg.mMailboxKey && 6 == mmailbox.mType;
                    changeMailbox = update.mMailboxKey != msg.mMailboxKey && 6 != mmailbox.mType;
                    changeRead = update.mFlagRead != msg.mFlagRead;
                    changeFlagged = update.mFlagFavorite != msg.mFlagFavorite;
                    changeAnswered = ((update.mFlags & 0x40000) != (msg.mFlags & 0x40000));
                    changeCns = ((update.mFlags & 0x1000) != (msg.mFlags & 0x1000));
                    DefaultProtocolAbsImpl protocol = ProtocolManager.getProtocol(account.mId);
                    if (protocol.getCapability(account.mId).isTuiSkippedSupported()) {
                        tuiSkipped = ((update.mFlags & 0x2000) != (msg.mFlags & 0x2000));
                    }
                }
                // The remote store is opened at most once per call, and only when some row has a
                // change to push; all later rows share it.
                if (remoteStore == null && (changeMailbox || changeRead || changeFlagged
                        || changeAnswered || changeCns || changeMoveToTrash || tuiSkipped)) {
                    remoteStore = Store.getInstance(account, mContext);
                }
                if (changeMoveToTrash) {
                    Mailbox remoteMailbox = getRemoteMailboxForMessage(update);
                    isChangeSetProcessed = doProcessMoveToTrash(account, update, msg, remoteMailbox);
                    if (isChangeSetProcessed) {
                        // Rows arrive sorted by mailboxKey. When the remote folder name changes,
                        // the collected ids are copied into the outer map under the previous name
                        // and a new group starts. For example, rows in folders A, A, B give
                        // {A:{1,2}} here and {B:{3}} after the loop.
                        if (!TextUtils.isEmpty(prevMoveToTrashMailBox)
                                && !remoteMailbox.mServerId.equalsIgnoreCase(prevMoveToTrashMailBox)) {
                            moveToTrashMap.put(prevMoveToTrashMailBox, (HashMap<Long, String>) moveToTrashIdMap.clone());
                            moveToTrashIdMap.clear();
                            moveToTrashIdMap.put(update.mId, update.mServerId);
                        } else {
                            moveToTrashIdMap.put(update.mId, update.mServerId);
                        }
                        prevMoveToTrashMailBox = remoteMailbox.mServerId;
                    }
                } else if (changeRead) {
                    Mailbox remoteMailbox = getRemoteMailboxForMessage(update);
                    isChangeSetProcessed = doProcessChangeReadStatus(remoteMailbox, update, msg);
                    if (isChangeSetProcessed) {
                        if (!TextUtils.isEmpty(prevmailbox)
                                && !remoteMailbox.mServerId.equalsIgnoreCase(prevmailbox)) {
                            changedReadMap.put(prevmailbox, (HashMap<Long, VmailContent.Message>) changedReadIdMap.clone());
                            changedReadIdMap.clear();

                            changedReadIdMap.put(update.mId, msg);
                        } else {
                            changedReadIdMap.put(update.mId, msg);
                        }
                        prevmailbox = remoteMailbox.mServerId;
                    }

                }
                // Flag changes and plain mailbox moves are sent per message. They are skipped for
                // a trash move, because that path copies or deletes the message instead.
                if (!changeMoveToTrash && (changeFlagged || changeMailbox || changeAnswered || changeCns || tuiSkipped)) {
                    updateRemoteMessageFlags(remoteStore, mmailbox, changeRead,
                            changeFlagged, changeMailbox, changeAnswered, changeCns, update, msg, tuiSkipped);
                }
                if (changeCns) {
                    // updateCnsFlag has an empty body in this class, so this call has no effect
                    // here.
                    updateCnsFlag(msg.mId, true);
                }
                if (!isChangeSetProcessed) {
                    // Rows that were not grouped are deleted at once. Grouped rows are deleted in
                    // the finally block, and only if their ids were added to successResolvedIds.
                    resolver.delete(ContentUris.withAppendedId(
                            VmailContent.Message.UPDATED_CONTENT_URI, update.mId),
                            null, null);
                }
            }
            if (!TextUtils.isEmpty(prevmailbox)) {
                changedReadMap.put(prevmailbox, (HashMap<Long, VmailContent.Message>) changedReadIdMap.clone());
            }

            if (!TextUtils.isEmpty(prevMoveToTrashMailBox)) {
                moveToTrashMap.put(prevMoveToTrashMailBox, (HashMap<Long, String>) moveToTrashIdMap.clone());
            }

            markRemoteMessagesRead(remoteStore, changedReadMap, successResolvedIds);

            processPendingMoveToTrash(remoteStore, moveToTrashMap, successResolvedIds);
        } catch (MessagingException e) {
            if (Debug.DEBUG) {
                Log.i(TAG, "Unable to process pending update for id=" + previousMailboxId + ": " + e);
            }
            throw e;
        } finally {
            if (c != null) {
                c.close();
            }
            for (Long id : successResolvedIds) {
                if (!VmailContent.Message.isValidMessageId(id)) {
                    continue;
                }
                resolver.delete(ContentUris.withAppendedId(
                        VmailContent.Message.UPDATED_CONTENT_URI, id), null, null);
            }
        }
    }

    /**
     * Returns true, meaning the row joins a trash group, only for a server-backed message whose
     * remote mailbox exists and is not of type 6, on an account with a non-zero delete policy.
     * Under policy 0, a new message row is saved with the same account, mailbox and server id,
     * loaded state 3 and read set, and false is returned.
     */
    protected boolean doProcessMoveToTrash(Account account, VmailContent.Message updateMsg,
                                           VmailContent.Message msg, Mailbox mailbox) {
        if ((msg.mServerId == null) || msg.mServerId.equals("") || msg.mServerId.startsWith("Local-")) {
            return false;
        }
        if (mailbox == null) {
            return false;
        }

        if (mailbox.mType == 6) {
            return false;
        }
        if (account.getDeletePolicy() == 0) {
            VmailContent.Message uMessage = new VmailContent.Message();
            uMessage.mAccountKey = updateMsg.mAccountKey;
            uMessage.mMailboxKey = updateMsg.mMailboxKey;
            uMessage.mFlagLoaded = 3;
            uMessage.mFlagRead = true;
            uMessage.mServerId = updateMsg.mServerId;
            uMessage.save(mContext);
            return false;
        }
        return true;
    }

    /**
     * Returns true only for a message with a non-local server id whose remote mailbox exists and
     * is not local. A local mailbox here is reported through ServiceLogger and the log, and
     * returns false.
     */
    protected boolean doProcessChangeReadStatus(Mailbox mailbox, VmailContent.Message updateMsg, VmailContent.Message msg) {
        if ((msg.mServerId == null) || msg.mServerId.equals("") || msg.mServerId.startsWith("Local-")) {
            return false;
        } else if (mailbox == null) {
            return false;
        }
        if (mailbox.isLocal()) {
            ServiceLogger.postToNotification(mContext, "processPendingDataChange unexpected event for msgId=" + updateMsg.mId + " mailbox=" + mailbox, true);
            Log.e(TAG, "processPendingDataChange unexpected event for msgId=" + updateMsg.mId + " mailbox=" + mailbox);

            return false;
        }
        return true;
    }

    /**
     * Inserts content that has not been saved yet and updates it in place otherwise, using its
     * full content values.
     */
    protected void saveOrUpdate(VmailContent content, Context context) {
        if (content.isSaved()) {
            content.update(context, content.toContentValues());
        } else {
            content.save(context);
        }
    }

    /**
     * Called with the update row, so it resolves the mailbox recorded in that row, which is the
     * folder the message is addressed in on the server.
     */
    protected Mailbox getRemoteMailboxForMessage(VmailContent.Message message) {
        Log.i(TAG, "getRemoteMailboxForMessage ");
        return Mailbox.restoreMailboxWithId(mContext, message.mMailboxKey);
    }

    /**
     * For each folder group, the folder is opened read-write and SEEN is set from each message's
     * mFlagRead. Ids are marked resolved even when the remote message is missing. If the folder
     * does not exist or will not open read-write, the whole group is still marked resolved, so
     * those rows are dropped rather than retried.
     */
    private void markRemoteMessagesRead(Store remoteStore, HashMap<String, HashMap<Long, VmailContent.Message>> changedReadMap, Set<Long> successResolvedIds) {
        if (remoteStore == null) {
            return;
        }
        for (Map.Entry<String, HashMap<Long, VmailContent.Message>> mailboxEntryForReadStatus : changedReadMap.entrySet()) {
            String mailboxName = mailboxEntryForReadStatus.getKey();
            if (TextUtils.isEmpty(mailboxName)) {
                Log.e(TAG, "null or empty mailbox server id");
                continue;
            }
            Folder remoteFolder = remoteStore.getFolder(mailboxName);
            if (!remoteFolder.exists()) {
                Log.e(TAG, "remote mailbox=" + remoteFolder.getName() + "do not exists");
            } else {
                Folder.OpenMode openMode = Folder.OpenMode.READ_WRITE;
                remoteFolder.open(openMode);
                if (remoteFolder.getMode() != openMode) {
                    Log.e(TAG, "failed to open folder=" + remoteFolder.getName() + "for read write");
                    remoteFolder.close(false);
                } else {
                    for (Map.Entry<Long, VmailContent.Message> msgEntry : mailboxEntryForReadStatus.getValue().entrySet()) {
                        if (!VmailContent.Message.isValidMessageId(msgEntry.getKey())) {
                            Log.e(TAG, "message id is empty");
                            continue;
                        }
                        Message msg = remoteFolder.getMessage(msgEntry.getValue().mServerId);
                        if (msg == null) {
                            Log.e(TAG, "remote message for mId=" + msgEntry.getKey() + " is null");
                        } else {
                            remoteFolder.setFlags(new Message[]{msg}, FLAG_LIST_SEEN, msgEntry.getValue().mFlagRead);
                        }
                        successResolvedIds.add(msgEntry.getKey());
                    }
                    remoteFolder.close(false);
                    // Skips the addAll below, because this group's ids were already added one at a
                    // time.
                    continue;
                }
            }
            successResolvedIds.addAll(mailboxEntryForReadStatus.getValue().keySet());
        }
    }

    /**
     * Returns without changes unless the message has a non-local server id, its remote mailbox
     * exists and is not local, a store is open and the folder exists and opens read-write. Each
     * changed flag is then set on the server. A mailbox change copies the message to the current
     * mailbox and deletes the original. The folder is closed on every exit after opening.
     */
    private void updateRemoteMessageFlags(Store remoteStore, Mailbox mailbox, boolean changeRead,
                                          boolean changeFlagged, boolean changeMailbox, boolean changeAnswered,
                                          boolean changeCns, VmailContent.Message oldmessage, VmailContent.Message msg, boolean checkForCbrService)
            throws MessagingException {
        Mailbox remoteMailbox = getRemoteMailboxForMessage(oldmessage);
        // Only update when all the data required for syncing is available
        if ((msg.mServerId == null) || msg.mServerId.equals("") || msg.mServerId.startsWith("Local-")) {
            return;
        } else if (remoteMailbox == null) {
            return;
        } else if (remoteMailbox.isLocal()) {
            // Trouble here
            ServiceLogger.postToNotification(mContext, "processPendingDataChange unexpected event for msgId=" + oldmessage.mId + " mailbox=" + remoteMailbox, true);
            Log.e(TAG, "processPendingDataChange unexpected event for msgId=" + oldmessage.mId + " mailbox=" + remoteMailbox);
            return;
        }

        if (remoteStore == null) {
            return;
        }
        // Get the remote mailbox
        Folder remoteFolder = remoteStore.getFolder(remoteMailbox.mServerId);
        if (!remoteFolder.exists()) {
            return;
        }

        Folder.OpenMode openMode = Folder.OpenMode.READ_WRITE;
        remoteFolder.open(openMode);
        if (remoteFolder.getMode() != openMode) {
            remoteFolder.close(false);
            return;
        }

        Message remoteMessage = remoteFolder.getMessage(msg.mServerId);
        if (remoteMessage == null) {
            remoteFolder.close(false);
            return;
        }

        if (Debug.DEBUG) {
            Log.i(TAG, "Update for msg id=" + msg.mId +
                    " read=" + msg.mFlagRead +
                    " flagged=" + msg.mFlagFavorite +
                    " answered=" + ((msg.mFlags & 0x40000) != 0) +
                    " new mailbox=" + msg.mMailboxKey +
                    "cnsGreetingsOnUpdate=" + changeCns);
        }

        // Update messages on the server;
        Message[] msgs = new Message[]{remoteMessage};

        // Update the SEEN flag if it has been changed
        if (changeRead) {
            remoteFolder.setFlags(msgs, FLAG_LIST_SEEN, msg.mFlagRead);
        }

        // Update the FLAGGED (star) flag if it has been changed
        if (changeFlagged) {
            remoteFolder.setFlags(msgs, FLAG_LIST_FLAGGED, msg.mFlagFavorite);
        }

        // Update the Answered flag if it has been changed
        if (changeAnswered) {
            remoteFolder.setFlags(msgs, FLAG_LIST_ANSWERED, (msg.mFlags & 0x40000) != 0);
        }

        //update the CNS flag server
        if (changeCns) {
            // The server flag is set when bit 0x1000 is present; for example, flags 0x1004 give
            // true and 0x0004 give false.
            remoteFolder.setFlags(msgs, FLAG_CNS_GREETINGS, (msg.mFlags & 0x1000) == 0x1000);

        }

        //update the CBR skipped flag if it has been changed
        if (checkForCbrService) {
            remoteFolder.setFlags(msgs, FLAG_TUI_SKIPPED, (msg.mFlags & 0x2000) == 0x2000);
        }

        // Copy the message to the new remote mailbox
        if (changeMailbox) {
            // The target is the message's current mailbox. If that folder does not exist on the
            // server, the message is left where it is.
            Folder toFolder = remoteStore.getFolder(mailbox.mServerId);
            if (!toFolder.exists()) {
                remoteFolder.close(false);
                return;
            }
            remoteMessage.setMessageId(msg.mMessageId);
            remoteFolder.copyMessages(msgs, toFolder, new Folder.MessageUpdateCallbacks() {
                @Override
                public void onMessageUidChange(Message message, String newServerId) {
                    ContentValues cv = new ContentValues();
                    cv.put("syncServerId", newServerId);
                    mContext.getContentResolver().update(ContentUris.withAppendedId(VmailContent.Message.CONTENT_URI, msg.mId), cv, null, null);
                }

                @Override
                public void onMessageNotFound(Message message) {
                }

            });
            // Flagging the original deleted and expunging right after the copy turns the copy into
            // a move; the callback above stores any new server UID in syncServerId.
            remoteMessage.setFlag(Flag.DELETED, true);
            remoteFolder.expunge();
        }
        remoteFolder.close(false);
    }

    /**
     * For each folder group, each remote message is handled by where its local copy now lives. A
     * missing or local destination only flags the message deleted. A server destination is created
     * if absent, opened read-write, then receives a copy before the original is flagged. If the
     * destination will not open read-write, the message is not flagged.
     */
    protected void processPendingMoveToTrash(Store remoteStore, HashMap<String, HashMap<Long, String>> moveToTrashMap, Set<Long> successResolvedIds)
            throws MessagingException {
        Log.i(TAG, "processPendingMoveToTrash");
        if (remoteStore == null) {
            return;
        }

        for (Map.Entry<String, HashMap<Long, String>> moveToTrashMailBoxEntry : moveToTrashMap.entrySet()) {
            String mailboxName = moveToTrashMailBoxEntry.getKey();
            if (TextUtils.isEmpty(mailboxName)) {
                Log.e(TAG, "null or empty mailbox server id");
                continue;
            }
            Folder remoteFolder = remoteStore.getFolder(mailboxName);
            if (!remoteFolder.exists()) {
                Log.e(TAG, "remote mailbox=" + remoteFolder.getName() + "do not exists");
            } else {
                Folder.OpenMode openMode = Folder.OpenMode.READ_WRITE;
                remoteFolder.open(openMode);
                if (remoteFolder.getMode() != openMode) {
                    Log.e(TAG, "failed to open folder=" + remoteFolder.getName() + "for read write");
                    remoteFolder.close(false);
                } else {
                    for (Map.Entry<Long, String> msgEntry : moveToTrashMailBoxEntry.getValue().entrySet()) {
                        if (!VmailContent.Message.isValidMessageId(msgEntry.getKey())) {
                            Log.e(TAG, "message id is empty");
                            continue;
                        }
                        Message msg = remoteFolder.getMessage(msgEntry.getValue());
                        if (msg == null) {
                            Log.e(TAG, "remote message for mId=" + msgEntry.getKey() + " is null");
                        } else {
                            final VmailContent.Message localMessage = VmailContent.Message.restoreMessageWithId(mContext, msgEntry.getKey());
                            if (localMessage != null) {
                                Mailbox trashMailBox = Mailbox.restoreMailboxWithId(mContext, localMessage.mMailboxKey);
                                if (trashMailBox == null || trashMailBox.isLocal()) {
                                    msg.setFlag(Flag.DELETED, true);
                                } else {
                                    Folder pcVipTrash = remoteStore.getFolder(trashMailBox.mServerId);
                                    if (!pcVipTrash.exists()) {
                                        pcVipTrash.create(Folder.FolderType.HOLDS_MESSAGES);
                                    }
                                    if (pcVipTrash.exists()) {
                                        Folder.OpenMode openMode1 = Folder.OpenMode.READ_WRITE;
                                        pcVipTrash.open(openMode1);
                                        if (pcVipTrash.getMode() != openMode1) {
                                            pcVipTrash.close(false);
                                        } else {
                                            remoteFolder.copyMessages(new Message[]{msg}, pcVipTrash, new Folder.MessageUpdateCallbacks() {
                                                @Override
                                                public void onMessageUidChange(Message message, String newServerId) {
                                                    ContentValues cv = new ContentValues();
                                                    cv.put("syncServerId", newServerId);
                                                    mContext.getContentResolver().update(localMessage.getUri(), cv, null, null);
                                                }

                                                @Override
                                                public void onMessageNotFound(Message message) {
                                                    // When the server cannot find the message during the
                                                    // copy, the local row is deleted too, so no local
                                                    // message points at a missing server message.
                                                    mContext.getContentResolver().delete(localMessage.getUri(), null, null);
                                                }

                                            });
                                            pcVipTrash.close(false);
                                            msg.setFlag(Flag.DELETED, true);
                                        }
                                    } else {
                                        msg.setFlag(Flag.DELETED, true);
                                    }
                                }
                            } else {
                                msg.setFlag(Flag.DELETED, true);
                            }
                        }
                        successResolvedIds.add(msgEntry.getKey());
                    }
                    // A single expunge after the whole group removes every message flagged deleted
                    // in this folder, including those copied to the destination.
                    remoteFolder.expunge();
                    remoteFolder.close(false);
                    continue;
                }
            }
            successResolvedIds.addAll(moveToTrashMailBoxEntry.getValue().keySet());
        }
    }

    /**
     * Empty in this class; processPendingUpdatesSynchronous calls it with true for every message
     * whose CNS bit changed.
     */
    protected void updateCnsFlag(long messageId, boolean changeCns) {

    }

    /**
     * The operation, listener and runnable are attached before the duplicate check, so
     * queueContainsCommand sees the command as configured. A duplicate is marked through
     * duplicateCommand and not queued, so its runnable never runs. An IllegalStateException from
     * queueing is rethrown wrapped in an Error.
     */
    protected void put(IOperation operation, IMessagingCommand command, MessagingListener listener, Runnable runnable) {
        try {
            command.setOperation(operation);
            command.setMessagingListner(listener);
            command.setRunnable(runnable);

            if (Device.IS_BUILD_TYPE_ENG) {
                Log.i(TAG, "Command name=" + command.getOperations().getDescription() + " hashCode=" + command.hashCode());
            }
            if (MessagingControllerThread.getInstance().queueContainsCommand(command)) {
                command.duplicateCommand();
                Log.i(TAG, " *** Command Alredy Exists " + command.getOperations().getDescription() + "***");
                return;
            }
            command.startWaitTime();
            MessagingControllerThread.getInstance().add(command);
        } catch (IllegalStateException ie) {
            throw new Error(ie);
        }
    }

}
