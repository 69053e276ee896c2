/*
 * Central singleton that the UI and system events call to drive voicemail accounts. Most public
 * methods look up the account's protocol through ProtocolManager.getProtocol and either call it on
 * the caller's thread or hand the call to VmailAsyncTask.runAsyncParallel; local row edits such as
 * flags, mailbox moves, archive paths and account deletion go through the content resolver first.
 * Results travel the other way: protocols report to the inner LegacyListener, which applies local
 * side effects such as inbox counts, greeting type, pending-sync state or teardown, then passes
 * each event to every Result registered through addResultCallback. The resultCallbacks set is the
 * shared state, and every dispatch walks it while holding its monitor. Instances come only from
 * getInstance, whose constructor initialises AccountCache and ProtocolManager before any account
 * is restored or any protocol is asked for.
 */
package com.samsung.vvm;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;

import androidx.annotation.RequiresApi;

import com.samsung.android.graphics.spr.SemPathRenderingDrawable;
import com.samsung.android.spr.drawable.SprDrawable;
import com.samsung.vvm.carrier.Carrier;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.googlefi.NativeVVMUtils;
import com.samsung.vvm.carrier.tmo.volte.cmstore.MStoreManager;
import com.samsung.vvm.carrier.tmo.volte.service.TmoUtility;
import com.samsung.vvm.carrier.vzw.volte.common.DeviceConfig;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.Utility;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.CdgGroup;
import com.samsung.vvm.common.provider.Contact;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.ServiceProvider;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.common.utility.AttachmentUtilities;
import com.samsung.vvm.common.utility.VmailAsyncTask;
import com.samsung.vvm.connectivity.ConnectionManager;
import com.samsung.vvm.connectivity.DefaultConnectivityCallBackImpl;
import com.samsung.vvm.contact.ContactCache;
import com.samsung.vvm.dump.ServiceLogger;
import com.samsung.vvm.factory.ProtocolManager;
import com.samsung.vvm.lifecycle.ILifecycleListener;
import com.samsung.vvm.lifecycle.LifecycleTracker;
import com.samsung.vvm.messaging.MessagingControllerThread;
import com.samsung.vvm.notification.NotificationManager;
import com.samsung.vvm.permissions.EnumPermission;
import com.samsung.vvm.permissions.PermissionUtil;
import com.samsung.vvm.utils.SalesCodeInfoList;
import com.samsung.vvm.utils.SubscriptionManagerUtil;
import com.samsung.vvm.wearable.MessageDetails;
import com.samsung.vvm.wearable.WearableManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;

/**
 * Implements ILifecycleListener so that LifecycleTracker, which the constructor registers with,
 * can call onApplicationForeground and onApplicationBackground.
 */
public class Controller implements ILifecycleListener {

    public static final String LOCAL_SERVERID_PREFIX = "Local-";
    private static final String LOG_TAG = "UnifiedVVM_Controller";
    /**
     * Created lazily by getInstance and never reset in this class, so the first caller's context
     * stays in use for the life of the process.
     */
    private static Controller sInstance;
    /**
     * Application context, used for provider queries, resources and preferences so that work does
     * not depend on the caller's component.
     */
    private final Context appContext;
    private final LegacyListener legacyListener = new LegacyListener();
    /**
     * The context passed to the first getInstance call, kept as given; several account lookups and
     * content resolver writes use it instead of appContext.
     */
    private Context context;
    private ConnectionManager connectionManager;
    /**
     * A single worker thread, so tasks submitted here, such as runTmoDownloadCheck from
     * onBootComplete, run one at a time and in submission order.
     */
    private Executor executor = Executors.newSingleThreadExecutor();
    private MdnValidator mdnValidator;
    /**
     * Registered Result listeners. HashSet is not thread safe, so every add, remove, lookup and
     * iteration in this class synchronizes on the set itself; adding the same instance twice keeps
     * one entry.
     */
    private final HashSet<Result> resultCallbacks = new HashSet<Result>();
    /**
     * Per-account boolean flags keyed by account id; in this class entries are only ever removed,
     * by deleteAccountSync2 when the account is deleted.
     */
    final ConcurrentHashMap<Long, Boolean> accountFlags = new ConcurrentHashMap<Long, Boolean>();
    /**
     * Registered only while some account has a failed inbox sync waiting (pending_sync); it calls
     * resumePendingSync once the network can carry the sync again.
     */
    private ConnectivityCallback connectivityCallback = new ConnectivityCallback();
    /**
     * Listener that waits for a data connection, then unregisters itself and flushes pending
     * actions for every account.
     */
    private DataChangeCallback dataChangeCallback = new DataChangeCallback();
    /**
     * In-flight requests from the four-argument processSms. Each request is added before its
     * background task starts and removed in that task's finally block, so the queue holds only
     * requests still being handled; access is guarded by the queue's own monitor.
     */
    private PriorityQueue<RequestProcessSms> smsQueue = new PriorityQueue<>();
    /**
     * Timeout timer for the reply to a status SMS; non-null only between startSmsWaitTimer and
     * cancelSmsWaitTimer, which sets both it and smsWaitTimerTask back to null.
     */
    private Timer smsWaitTimer = null;
    private TimerTask smsWaitTimerTask = null;

    /**
     * The order of the first steps matters: AccountCache and ProtocolManager must be initialised
     * before accounts are restored and before getProtocol is called in the loop below, and
     * ProtocolManager receives legacyListener here as the target for protocol events.
     */
    private Controller(Context context) {
        appContext = context.getApplicationContext();
        this.context = context;
        connectionManager = ConnectionManager.getInstance();
        AccountCache.initAccountCache(appContext);
        ProtocolManager.initProtocolManager(appContext, legacyListener);
        MessagingControllerThread.getInstance();
        Account[] accounts = Account.restoreAccounts(appContext);
        // Keeps connectivityCallback from being registered more than once when several accounts
        // have pending_sync set at start-up.
        boolean hasRegCb = false;
        if (accounts != null) {
            for (int i = 0; i < accounts.length; i++) {
                if (Preference.getBoolean("pending_sync", accounts[i].mId) && !hasRegCb) {
                    connectionManager.register(connectivityCallback);
                    hasRegCb = true;
                }
                // Accounts whose transport type is not 5 and whose capability enables batch sync
                // get their queued server actions flushed at start-up, because batch-sync accounts
                // defer that flush in updateMessageValues, archiveMessages and deleteMessages.
                if ((ServiceProvider.getTransportFromType(accounts[i].mType) !=
                        5) && ProtocolManager.getProtocol(accounts[i].mId)
                        .getCapability(accounts[i].mId)
                        .isBatchSyncEnabled()) {
                    Log.i(LOG_TAG, "process pending actions since badgesync is enabled");
                    processPendingActions(accounts[i].mId);
                }
            }
        }
        // From here on, moving the app between foreground and background reaches
        // onApplicationForeground and onApplicationBackground.
        LifecycleTracker.getInstance().registerCallback(this);

        // Created last; isSimChanged, onBootComplete, onEmergencyModeOn and onSimStateChange all
        // delegate to it, so they must not run before construction ends.
        mdnValidator = new MdnValidator();
    }

    /**
     * Writes one boolean column of a message row. The column name is also passed as the type,
     * which updateMessageValues uses to pick the target URI and the follow-up work.
     */
    private void setMessageFlag(final long messageId, String type, boolean value) {
        ContentValues cv = new ContentValues();
        cv.put(type, value);
        updateMessageValues(messageId, cv, type);
    }

    /**
     * Arms the status-SMS timeout only when no timer exists: if either field is still set the call
     * does nothing, so repeated sends share the first deadline. If the delay passes before
     * cancelSmsWaitTimer runs, every registered Result receives statusMessageReceived with type 32
     * and account id -1.
     */
    private void startSmsWaitTimer(long smsTimerInterval) {
        Log.i(LOG_TAG, "startSmsWaitTimers() Timer started for STATUS sms");
        if (smsWaitTimer == null && smsWaitTimerTask == null) {
            smsWaitTimer = new Timer();
            smsWaitTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // The Timer thread only hands the work off; listeners are notified on a
                    // VmailAsyncTask thread.
                    VmailAsyncTask.runAsyncParallel(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (resultCallbacks) {
                                // Cancelling first sets both fields back to null, so a later
                                // startSmsWaitTimer can arm a fresh timer. This runs under the
                                // callbacks lock, the same lock
                                // LegacyListener.statusMessageReceived holds when it cancels the
                                // timer.
                                cancelSmsWaitTimer();
                                for (Result l : resultCallbacks) {
                                    l.statusMessageReceived(MessagingException
                                            .obtain(32), -1L);
                                }
                            }
                        }
                    });
                }
            };
            smsWaitTimer.schedule(smsWaitTimerTask, smsTimerInterval);
        }
    }

    /**
     * Lowers the stored occupied_messages_by_quota count by the number of voicemails among the
     * given ids. Unless isGoogleFi() is true, only messages whose mailbox has type 0 (the inbox,
     * per getMailboxNameForType) count, so callers must read the mailbox before the message is
     * moved.
     */
    private void decrementOccupiedQuota(long accountId, Mailbox mailbox, long[] messageIdToUpdate) {

        if (!VolteUtility.isGoogleFi() && (mailbox == null || mailbox.mType != 0)) {
            Log.i(LOG_TAG, "save or delete for non inbox messages");
            return;
        }
        Log.i(LOG_TAG, "messageID_Archive" + accountId);
        int updateInboxCount = VmailContent.Message.getOnlyVoiceMailCount(appContext, messageIdToUpdate, accountId);
        Log.i(LOG_TAG, "updateInboxCount=" + updateInboxCount);
        // Example: a stored count of 10 with one voicemail in messageIdToUpdate stores 9. A stored
        // count of 0 gives -1, which fails the check below and leaves the stored value as it was,
        // so the count never goes below zero.
        int noOfMessageOccupied = Preference.getInt("occupied_messages_by_quota", accountId) - updateInboxCount;
        if (noOfMessageOccupied >= 0) {
            Preference.putInt("occupied_messages_by_quota", noOfMessageOccupied, accountId);
        }
    }

    /**
     * Used by deleteMessages when DeviceConfig.isUpgradedDevice() is false. Instead of
     * subtracting, it recounts the voicemails the account currently holds; messages outside the
     * inbox, or with no mailbox row, change nothing.
     */
    private void updateOccupiedQuotaOnDelete(long accountId, Mailbox mailbox) {

        if (mailbox == null || mailbox.mType != 0) {
            Log.i(LOG_TAG, "save or delete for non inbox messages");
            return;
        }
        int updateInboxCount = VmailContent.Message.getCurrentVoiceMailOnly(appContext, accountId);
        Log.i(LOG_TAG, "updateInboxCount for Delete=" + updateInboxCount);
        int noOfMessageOccupied = Preference.getInt("occupied_messages_by_quota", accountId);
        Log.i(LOG_TAG, "updateInboxCount for occupied=" + noOfMessageOccupied);
        // The recount is written only when the stored count is larger than it: stored 10 with a
        // recount of 8 stores 8, while stored 8 with a recount of 8 leaves the value as it was.
        noOfMessageOccupied = noOfMessageOccupied - updateInboxCount;
        if (noOfMessageOccupied > 0) {
            Preference.putInt("occupied_messages_by_quota", updateInboxCount, accountId);
        }
    }

    /**
     * Caches the line number and ICCID in per-account preferences when either one is missing,
     * reading both from ConnectionManager. Without READ_PHONE_STATE nothing is written. Empty
     * values are not stored, so a later call tries them again, and a MessagingException from
     * ConnectionManager is printed and ignored.
     */
    private void fillMdnAndIccid(long accountId) {
        if (PermissionUtil.hasPermission(Vmail.getAppContext(), EnumPermission.PERMISSION_READ_PHONE_STATE)) {
            try {
                if (Preference.getString("mdn", accountId) == null
                        || Preference.getString("iccid", accountId) == null) {
                    if (!TextUtils.isEmpty(connectionManager.getMdn())) {
                        Preference.putString("mdn", connectionManager.getMdn(),
                                accountId);
                    }
                    if (!TextUtils.isEmpty(connectionManager.getIccid())) {
                        Preference.putString("iccid", connectionManager.getIccid(),
                                accountId);
                    }
                }
            } catch (MessagingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as fillMdnAndIccid, but both values are read for the given slot index and each is
     * fetched only once.
     */
    private void fillMdnAndIccidForSlot(long accountId, int phoneId) {
        if (PermissionUtil.hasPermission(Vmail.getAppContext(), EnumPermission.PERMISSION_READ_PHONE_STATE)) {
            try {
                if (Preference.getString("mdn", accountId) == null
                        || Preference.getString("iccid", accountId) == null) {
                    String mdn = connectionManager.getMdn(phoneId);
                    if (!TextUtils.isEmpty(mdn)) {
                        Preference.putString("mdn", mdn, accountId);
                    }
                    String iccid = connectionManager.getIccid(phoneId);
                    if (!TextUtils.isEmpty(iccid)) {
                        Preference.putString("iccid", iccid, accountId);
                    }
                }
            } catch (MessagingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes cv to a message row and then runs the follow-up for the changed column. The chosen
     * URI decides whether the change is queued for the server: writes through SYNCED_CONTENT_URI
     * are later sent by processPendingActions, while writes through CONTENT_URI stay on the
     * device.
     */
    private void updateMessageValues(long messageId, ContentValues cv, String type) {
        long accountId = -1;
        Uri baseUri = null;
        // When isGoogleFi() is true no account is looked up, accountId stays -1, and the write
        // always goes to CONTENT_URI.
        if (VolteUtility.isGoogleFi()) {
            baseUri = VmailContent.Message.CONTENT_URI;
        } else {
            accountId = Account.getAccountIdForMessageId(context, messageId);
            // A message with no owning account is left untouched and nothing else happens.
            if (accountId == -1L) {
                return;
            }

            baseUri = VmailContent.Message.SYNCED_CONTENT_URI;
            if (type != null) {
                // The read and favourite flags fall back to a device-only write when the account's
                // capability says that flag is not synced to the server; every other column stays
                // on the synced URI.
                if (("flagRead".equalsIgnoreCase(type) && !getCapability(accountId)
                        .syncReadToServer())
                        || ("flagFavorite".equalsIgnoreCase(type)
                        && !getCapability(accountId)
                        .syncFavoriteToServer())) {
                    baseUri = VmailContent.Message.CONTENT_URI;
                }
            }
        }
        Uri uri = ContentUris.withAppendedId(baseUri, messageId);
        context.getContentResolver().update(uri, cv, null, null);

        // A change to the read flag refreshes inbox counts only when the message sits in the
        // account's inbox (mailbox type 0), or in every case when isGoogleFi() is true.
        if (type != null && "flagRead".equalsIgnoreCase(type)) {
            VmailContent.Message msg = VmailContent.Message
                    .restoreMessageWithId(appContext, messageId);
            Mailbox inbox = Mailbox.restoreMailboxOfType(appContext, accountId,
                    0);
            if (VolteUtility.isGoogleFi() || (inbox != null && msg != null && inbox.mId == msg.mMailboxKey)) {
                legacyListener.updateInboxStatus(accountId, !VolteUtility.isGoogleFi());
            }
        }

        // Comparing references works because baseUri was assigned one of the two static constants.
        // Batch-sync accounts leave the queued change for a later flush, for example from
        // onApplicationBackground; all other accounts flush at once.
        if (baseUri == VmailContent.Message.SYNCED_CONTENT_URI) {
            ICapability c = ProtocolManager.getProtocol(accountId).getCapability(accountId);
            if (c.isBatchSyncEnabled()) {
                Log.i(LOG_TAG, "accId=" + accountId + " updateMessageSync is delayed due to isBatchSyncEnabled sync");
                return;
            }
            ProtocolManager.getProtocol(accountId).processPendingActions(accountId);
        }
    }

    /**
     * Synchronized so that two threads making the first call cannot build two controllers; the
     * context argument matters only on that first call.
     */
    public static synchronized Controller getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Controller(context);
        }
        return sInstance;
    }

    /**
     * Asks the protocol on a background thread whether greetings exist. It is called once, after
     * an account's first successful inbox sync, when its capability reports
     * isAluGreetingsSupported.
     */
    private void checkGreetingsExists(final long accountId, boolean ignoreError, boolean autoUpgrade) {
        Log.i(LOG_TAG, "checkIfGreetingsExists accountId=" + accountId);
        VmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                ProtocolManager.getProtocol(accountId)
                        .checkIfGreetingsExists(accountId, ignoreError, autoUpgrade);
            }
        });
    }

    /**
     * Removes the global (account -1) preference tied to a SIM slot before its account is deleted.
     * Slot 0 clears sim_0, and any other value, including negative ones, clears sim_1;
     * key_setup_state is removed only on single-SIM devices.
     */
    private void clearPreferenceBeforeAccountDelete(int phoneId) {

        Log.i(LOG_TAG, "clearPreferenceBeforeAccountDelete slotIndex : " + phoneId);

        if (SubscriptionManagerUtil.isSingleSimDSDSDevice() || SubscriptionManagerUtil.isSingleSimDevice()) {
            Preference.remove(-1L, "key_setup_state");
        }

        Log.i(LOG_TAG, "clearPreferenceBeforeAccountDelete before PreferenceKey" +
                ".SIM0 value : " + Preference.getInt("sim_0", -1L));
        Log.i(LOG_TAG, "clearPreferenceBeforeAccountDelete before PreferenceKey" +
                ".SIM1 value : " + Preference.getInt("sim_1", -1L));

        if (phoneId == 0) {
            Preference.remove(-1L, "sim_0", false);
            Log.i(LOG_TAG, "clearPreferenceBeforeAccountDelete after PreferenceKey" +
                    ".SIM0 value : " + Preference.getInt("sim_0", -1L));
        } else {
            Preference.remove(-1L, "sim_1", false);
            Log.i(LOG_TAG, "clearPreferenceBeforeAccountDelete after PreferenceKey" +
                    ".SIM1 value : " + Preference.getInt("sim_1", -1L));
        }
    }

    /**
     * Creates and saves a mailbox row of the given type, named by getMailboxNameForType, and
     * returns the id the saved box carries. Negative arguments throw RuntimeException rather than
     * returning -1; findOrCreateMailboxOfType filters them out before it gets here.
     */
    private long createSystemMailbox(long accountId, int mailboxType, int flags) {
        if (accountId < 0 || mailboxType < 0) {
            String errorMessage = "Invalid arguments " + accountId + ' ' + mailboxType;
            Log.e(LOG_TAG, errorMessage);
            throw new RuntimeException(errorMessage);
        }
        String mailboxName = getMailboxNameForType(appContext, mailboxType);
        Mailbox box = Mailbox.newSystemMailbox(accountId, mailboxType, mailboxName);
        // The flags are OR'd onto the defaults set by newSystemMailbox; findOrCreateMailbox passes
        // -1, which sets every bit of mFlags.
        box.mFlags |= flags;
        box.save(context);
        return box.mId;
    }

    /**
     * Deletes an account and what is stored for it, in this order: its accountFlags entry, the
     * SIM-slot preference, its attachments, mailboxes and messages, the account row, then the
     * protocol's own cleanup and the per-account preferences. Any exception stops the remaining
     * steps and is only logged.
     */
    private void deleteAccountSync2(long accountId, Context context) {
        Log.i(LOG_TAG, "deleteAccountSync() accountId=" + accountId);
        try {
            accountFlags.remove(Long.valueOf(accountId));

            Account acct = Account.restoreAccountWithId(context, accountId);
            // If the account row is already gone, the local cleanup is skipped but the debug
            // service, UI notice, protocol deleteAccount and preference clearing below still run.
            if (acct != null) {
                clearPreferenceBeforeAccountDelete(acct.phoneId);
                deleteSyncedDataSync2(accountId);
                Uri uri = ContentUris.withAppendedId(Account.CONTENT_URI, accountId);
                context.getContentResolver().delete(uri, null, null);
            }
            Vmail.startDebugService();
            Vmail.setNotifyUiAccountsChanged(true);
            ProtocolManager.getProtocol(accountId).deleteAccount(accountId);
            // Account -1 holds the global preferences, so they are never cleared in bulk here.
            if (accountId != -1L) {
                Preference.clear(accountId, false);
            }
        } catch (Exception e) {
            Log.w(LOG_TAG + "Controller", "Exception while deleting account", e);
        }
    }

    /**
     * Delete all Message and Mailbox rows that are associated with the
     * specified account (except for mailboxes of type 68).
     *
     * @param accountId The id of the account to be deleted.
     */
    private void deleteSyncedDataSync2(long accountId) {
        Log.i(LOG_TAG, "deleteSyncedDataSync() accountId=" + accountId);
        try {
            // Delete attachments...
            AttachmentUtilities.deleteAllAccountAttachmentFiles(context, accountId);

            final ContentResolver resolver = context.getContentResolver();

            // Each delete below is limited to this one account id through the accountKey selection
            // argument.
            String[] accountIdArgs = new String[] {
                Long.toString(accountId)
            };

            // Delete the Mailboxes...
            String accountAndNotTypeUnloaded = "accountKey=? AND type!=68";

            // Mailboxes of type 68 are kept; every other mailbox of the account is removed, and
            // then its messages.
            resolver.delete(Mailbox.CONTENT_URI,
                    accountAndNotTypeUnloaded,
                    accountIdArgs);

            // Delete the account messages
            resolver.delete(VmailContent.Message.CONTENT_URI, "accountKey=?",
                    accountIdArgs);
        } catch (Exception e) {
            Log.w(LOG_TAG + "Controller", "Exception while deleting account synced data", e);
        }
    }

    /**
     * Shortcut used for trash lookups by deleteMessages and deleteCdg; the flags value -1 means a
     * newly created mailbox has every flag bit set.
     */
    private long findOrCreateMailbox(long accountId, int mailbox) {
        Log.i(LOG_TAG, "findOrCreateMailboxOfType() accountId=" + accountId + " mailboxType" + mailbox);
        return findOrCreateMailboxOfType(accountId, mailbox, -1);
    }

    /**
     * Maps the mailbox types this class creates to localised names: 0 inbox, 3 drafts, 4 outbox, 5
     * sent, 6 trash, 7 junk, 10 greetings and 11 archived. Any other type, such as 68, gets an
     * empty name.
     */
    private static String getMailboxNameForType(Context context, int mailboxType) {
        int resId = -1;
        switch (mailboxType) {
            case 0:
                resId = R.string.mailbox_name_server_inbox;
                break;
            case 4:
                resId = R.string.mailbox_name_server_outbox;
                break;
            case 3:
                resId = R.string.mailbox_name_server_drafts;
                break;
            case 5:
                resId = R.string.mailbox_name_server_sent;
                break;
            case 6:
                resId = R.string.mailbox_name_server_trash;
                break;
            case 7:
                resId = R.string.mailbox_name_server_junk;
                break;
            case 11:
                resId = R.string.mailbox_name_server_archived;
                break;
            case 10:
                resId = R.string.mailbox_name_server_greetings;
                break;
            default:
                // Other mailbox types do not have fixed names
                break;
        }
        return resId == -1 ? "" : context.getString(resId);
    }

    /**
     * Runs on the single-thread executor from onBootComplete and does nothing unless
     * VolteUtility.isTMODevice() is true.
     */
    private static void runTmoDownloadCheck() {
        if (VolteUtility.isTMODevice()) {
            TmoUtility.checkForDownload();
        }
    }

    /**
     * Static helper so processPendingActions(long) can pass a lambda; it runs on whatever thread
     * calls it.
     */
    private static void processPendingActionsForAccount(long id) {
        ProtocolManager.getProtocol(id).processPendingActions(id);
    }

    /**
     * Resync the inbox of every account whose pending sync flag is set.
     */
    private void resumePendingSync() {
        Account[] accounts = Account.restoreAccounts(appContext);
        if (accounts == null) {
            return;
        }
        for (int i = 0; i < accounts.length; i++) {
            // Each account with pending_sync set is resumed once: the flag is cleared before the
            // sync starts, and pending_service_flag is set so that the next synchronizeMailbox
            // report for the account arms the debug service alarm.
            if (Preference.getBoolean("pending_sync", accounts[i].mId)) {
                Preference.putBoolean("pending_sync", false, accounts[i].mId);
                Preference.putBoolean("pending_service_flag", true, accounts[i].mId);
                // Unregistering is tried for every pending account; any exception from unregister
                // is printed and the resume continues.
                try {
                    connectionManager.unregister(connectivityCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Mailbox inbox = Mailbox
                        .restoreMailboxOfType(appContext, accounts[i].mId, 0);
                if (inbox != null) {
                    // This is a background sync with every flag false, so if it fails again
                    // synchronizeMailbox does not set pending_sync, because neither userRequest
                    // nor bootSync is true there.
                    updateMailbox(accounts[i].mId, inbox.mId, false, false, false, false);
                }
            }
        }
    }

    /**
     * API to activate/deactivate given cdg.
     */
    public void activateDeactivateCdg(final long accountId, final CdgGroup cdgGroup, final boolean enable) {
        // cdgGroup must be non-null, since toString is called on the caller's thread before the
        // background task starts.
        Log.i(LOG_TAG, "activeateDeactivateCdg accId=" + accountId + " cdgGroup=" + cdgGroup.toString());
        VmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                VmailContent.Message msg = VmailContent.Message
                        .restoreMessageWithId(appContext, cdgGroup.mMessageKey);
                // Only a message that is a greeting of type 4 may back a cdg group; anything else
                // ends the task with an error log and no status callback.
                if (msg == null || !msg.isGreetingsOfType(4)) {
                    Log.e(LOG_TAG, "message from cdg's message key is null or not of type cdg.Logical issue on client");
                    return;
                }
                ContentValues cv = new ContentValues();
                // uploadStatus 0 and the new isActive value are written through the synced cdg URI
                // before the protocol is asked to change the greeting on the server.
                cv.put("uploadStatus", 0);
                cv.put("isActive", enable ? 1 : 0);
                appContext.getContentResolver()
                        .update(ContentUris.withAppendedId(CdgGroup.SYNCED_CV_CONTENT_URI, cdgGroup.mId), cv, null, null);
                ProtocolManager.getProtocol(accountId)
                        .activateDeactiveGreeting(accountId, cdgGroup.mMessageKey,
                                cdgGroup.mId, msg.mType, enable);
            }
        });
    }

    /**
     * API to activate the greeting with given messageId on given account.
     */
    public void activateGreeting(final long accountId, final long messageKey, final int greetingType) {
        Log.i(LOG_TAG, "activateGreeting() accountId=" + accountId + " msgId=" + messageKey
                + " msgType=" + greetingType);
        VmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                VmailContent.Message msg = VmailContent.Message.restoreMessageWithId(appContext, messageKey);
                if (msg == null) {
                    Log.e(LOG_TAG, "message object for msgId=" + messageKey + " is null");
                    return;
                }
                // Progress goes through uploadGreetingStatus. An already active greeting reports
                // 100 with the requested type, which also makes LegacyListener call
                // setGreetingsType with that type; otherwise progress 2 is reported with the
                // stored message type and the protocol activates the greeting.
                if (msg.isActiveGreeting()) {
                    Log.i(LOG_TAG, "msgId=" + messageKey + " already a active greeting");
                    legacyListener
                            .uploadGreetingStatus(null, 100L,
                                    accountId, greetingType);
                    return;
                } else {
                    legacyListener
                            .uploadGreetingStatus(null, 2L,
                                    accountId, msg.mType);
                }
                ProtocolManager.getProtocol(accountId)
                        .activateDeactiveGreeting(accountId, messageKey,
                                -1L, greetingType, true);
            }
        });
    }

    /**
     * Builds a badge bitmap the size of bigImage and draws either a letter or an enlarged
     * smallImage over it, then decodes a small copy. In letter mode smallImage is ignored and
     * mContactName must be non-empty because charAt(0) is read; in the other mode smallImage must
     * be non-null.
     */
    public Bitmap addBackgroundtoImage(Bitmap smallImage, Bitmap bigImage, boolean isVzwContact,
                                       String mContactName) {
        Bitmap blurBitmap = Bitmap.createBitmap(bigImage.getWidth(), bigImage.getHeight(),
                bigImage.getConfig());
        Canvas canvas = new Canvas(blurBitmap);
        Matrix matrix = new Matrix();
        canvas.drawBitmap(bigImage, matrix, null);

        if (isVzwContact) {
            int actionBarHeight = Vmail.getAppContext().getResources().
                    getDimensionPixelSize(R.dimen.contact_letter_bottom_padding);

            Paint paint = new Paint();
            paint.setColor(Vmail.getAppContext().getResources().getColor(R.color.letter_text_color, null));
            paint.setAntiAlias(true);
            // A wider stroke, 4 instead of 2, is used when contact icon padding or desktop mode is
            // active.
            paint.setStrokeWidth(DeviceConfig.isContactIconPadding() || DesktopModeManagerUtil.isDesktopMode() ? 4
                    : 2);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);

            paint.setTypeface(Typeface.create("sec-roboto-light", Typeface.NORMAL));
            paint.setTextSize(Vmail.getAppContext().getResources()
                    .getDimensionPixelSize(R.dimen.wear_contact_letter_text));

            char firstChar = mContactName.charAt(0);
            // The baseline is the vertical centre minus half of (descent + ascent), which centres
            // the glyph; ascent is negative, so with ascent -30 and descent 8 on a 100-pixel-high
            // canvas the baseline is 50 + 11 = 61, then moved down by
            // contact_letter_bottom_padding.
            canvas.drawText(String.valueOf(Character.toUpperCase(firstChar)), 0, 1, canvas
                    .getClipBounds().centerX(), canvas.getClipBounds().height() / 2.0F
                    - (paint.descent() + paint.ascent()) / 2 + actionBarHeight, paint);
        } else {
            // smallImage is enlarged seven times, for example 24×24 to 168×168, and drawn at (-50,
            // -75), so its top and left edges fall outside the canvas.
            smallImage = Bitmap.createScaledBitmap(smallImage, smallImage.getWidth()*7,
                    smallImage.getHeight()*7, false);
            canvas.drawBitmap(smallImage, -50, -75, null);
        }

        Bitmap resized = null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The result is round-tripped through a JPEG at quality 100 so that BitmapFactory can
        // subsample it: the first decode reads only the bounds, the second decodes with the sample
        // size VolteUtility.calculateInSampleSize picks for a 40×40 target. JPEG has no alpha
        // channel, so any transparency is lost.
        blurBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);

        options.inJustDecodeBounds = false;
        options.inSampleSize = VolteUtility.calculateInSampleSize(options, 40, 40);
        resized = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
        return resized;
    }


    /**
     * Add a callback to responder queue.
     */
    public void addResultCallback(Result result) {
        Log.i(LOG_TAG, "addResultCallback()");
        synchronized (resultCallbacks) {
            // The registered flag is set inside the same lock as the set change, so once the call
            // returns isRegistered agrees with membership.
            result.setRegistered(true);
            resultCallbacks.add(result);
        }
    }

    public void archiveMessage(long messageId) {
        Log.i(LOG_TAG, "archiveMessage() messageId=" + messageId);
        // Single-message form; it passes false, so batch-sync accounts still defer the server
        // flush.
        archiveMessages(new long[] {
            messageId
        }, false);
    }

    /**
     * Archives one message on the calling thread and reports the outcome through
     * archiveMessageStatus: progress 0 with an error on any failure, 100 on success. When
     * isGoogleFi() is true the archive mailbox id is the constant 11 and no account is resolved;
     * otherwise the account's type-11 mailbox must already exist.
     */
    public void archiveMessageSync(final long messageId) {
        Log.i(LOG_TAG, "archiveMessageSync messageId=" + messageId);
        long accountId;
        long archiveMailboxId;
        if (VolteUtility.isGoogleFi()) {
            archiveMailboxId = 11L;
            accountId = -1L;
        } else {
            Account account = Account.getAccountForMessageId(appContext, messageId);

            if (account == null) {
                Log.e(LOG_TAG, "archiveMessage msgId=" + messageId + " account not found");
                return;
            }
            accountId = account.mId;
            archiveMailboxId = Mailbox.findMailboxOfType(appContext, accountId,
                    11);
            if (archiveMailboxId == -1L) {
                Log.e(LOG_TAG, "archiveMessage msgId=" + messageId + " archive mailbox not found");
                return;
            }
        }

        VmailContent.Message msg = VmailContent.Message
                .restoreMessageWithId(appContext, messageId);
        // A message whose loaded flag is 2 is turned away with type 62 and the partial-download
        // text, before the permission check or any protocol call.
        if (msg != null && msg.mFlagLoaded == 2) {
            Log.e(LOG_TAG, "Message is not fully downloaded msgId=" + messageId);
            MessagingException exception = new MessagingException(62);
            MessagingException messageException = MessagingException.obtain(exception.getExceptionType(),
                    appContext.getString(R.string.partial_download_archieve_fail_message));
            legacyListener.archiveMessageStatus(messageException, accountId, messageId, 0);
            return;
        }

        // Without WRITE_EXTERNAL_STORAGE the call reports type 66 and leaves the message row as it
        // is.
        if (!PermissionUtil.hasPermission(Vmail.getAppContext(), EnumPermission.PERMISSION_WRITE_EXTERNAL_STORAGE)) {

            MessagingException messageException = MessagingException.obtain(66);
            legacyListener.archiveMessageStatus(messageException, accountId, messageId, 0);

        } else {
            String archivedFilePath;
            try {
                // The protocol writes the archive file and returns its path; on failure listeners
                // get the protocol's exception type with the general archive-failure text.
                archivedFilePath = ProtocolManager.getProtocol(accountId)
                        .archiveMessage(accountId, messageId);
            } catch (MessagingException e) {
                e.printStackTrace();
                Log.e(LOG_TAG, "archiveMessage msgId=" + messageId + " Failed to archive Message: "
                        + e.getMessage());
                MessagingException messageException = MessagingException
                        .obtain(e.getExceptionType(), appContext.getString(R.string.archived_fail_message));
                legacyListener.archiveMessageStatus(messageException, accountId, messageId, 0);
                return;
            }

            ContentResolver res = appContext.getContentResolver();
            ContentValues cv = new ContentValues();

            long trashMailboxId = Mailbox
                    .findMailboxOfType(appContext, accountId, 6);
            // A message outside the trash is moved through ARCHIVE_CONTENT_URI. A message already
            // in the trash, or any message when isGoogleFi() is true, goes through the plain
            // CONTENT_URI instead.
            Uri messageUri =
                    !VolteUtility.isGoogleFi() && (trashMailboxId == -1L || msg == null
                    || msg.mMailboxKey != trashMailboxId) ? VmailContent.Message.ARCHIVE_CONTENT_URI :
                            VmailContent.Message.CONTENT_URI;
            if (messageUri == VmailContent.Message.CONTENT_URI) {
                Log.e(LOG_TAG, "Message has been archieved from Trash");
            }
            messageUri = ContentUris.withAppendedId(messageUri, messageId);
            cv.clear();
            // Moving the row into the archive mailbox and storing the file path happen in a single
            // update.
            cv.put("mailboxKey", archiveMailboxId);
            cv.put("archivedPath", archivedFilePath);
            res.update(messageUri, cv, null, null);

            if (VolteUtility.isGoogleFi()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("archived", 1);
                NativeVVMUtils.updateNativeVVM(context, messageId, contentValues);
            }

            if (!VolteUtility.isGoogleFi()) {
                String[] pathArray;
                // The toast shows a shortened path made of segments 1 and 4 plus the file stem:
                // "/a/b/c/d/e/f.eml" splits into 7 parts and becomes "a/d/f.amr", keeping only the
                // text before the first "eml" in segment 6. Paths with fewer than 7 parts are
                // shown unchanged.
                pathArray = archivedFilePath.split("/");
                if (pathArray.length >= 7) {
                    String[] archivedLocation = pathArray[6].split("eml");
                    archivedFilePath = pathArray[1] + "/" + pathArray[4] + "/" + archivedLocation[0] +
                            "amr";
                }
                String toastMsg = appContext.getString(R.string.Archive_location) + archivedFilePath;
                Utility.showToast(appContext, toastMsg);
            }
            // Remove the archived message from the call log
            if (VmailContent.Message.isValidMessageId(messageId) && msg != null) {
                // The call log entry is matched by the message's server id, taken from the row
                // restored before the archive update.
                CallLogManager.deleteCallLogEntry(appContext, msg.mServerId);
            }
            // The archive is in use now: arm its daily cleanup (re-arming replaces the same alarm)
            new com.samsung.vvm.archive.ArchiveCleanupTask().scheduleDailyCleanup(appContext,
                    appContext.getSystemService(android.app.AlarmManager.class));

            // Success is reported last, after the row, the native store, the toast, the call log
            // and the cleanup alarm; because progress is 100, LegacyListener also refreshes inbox
            // counts.
            legacyListener.archiveMessageStatus(MessagingException.obtain(-1), accountId, messageId, 100);
        }
    }

    /**
     * Archive the list of messages. Sync is handled inside this API
     */
    public void archiveMessages(final long[] messageIds, final boolean isBatchMessageOperation) {
        Log.i(LOG_TAG, "archiveMessages");
        // Null or empty input only logs, whereas deleteMessages and moveMessages throw
        // IllegalArgumentException.
        if (messageIds == null || messageIds.length == 0) {
            Log.e(LOG_TAG, "archiveMessages no messages found");
            return;
        }
        // The wearable is told its open message is closed before any archiving starts.
        WearableManager.getInstance(Vmail.getAppContext()).onMessageClosed();
        VmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                long accountId = -1L;
                Account[] accountList = null;
                if (VolteUtility.isGoogleFi()) {
                    for (long messageId : messageIds) {
                        archiveMessageSync(messageId);
                    }
                } else {
                    accountList = Account.restoreAccounts(appContext);
                    if (accountList == null) {
                        Log.e(LOG_TAG, "archiveMessages | no accounts available ");
                        return;
                    }

                    Mailbox mailbox;
                    // Per message: resolve its account and current mailbox, archive it, then lower
                    // the quota. An id with no account ends the whole task, so later ids are not
                    // archived and no pending actions are flushed.
                    for (long messageId : messageIds) {
                        Account account = Account.getAccountForMessageId(appContext, messageId);

                        if (account == null) {
                            Log.e(LOG_TAG, "account id is invalid. Account doesn't exist");
                            return;
                        }
                        // The mailbox is read before archiveMessageSync moves the row into the
                        // archive mailbox; decrementOccupiedQuota counts only inbox messages, so
                        // reading it afterwards would never lower the count.
                        mailbox = Mailbox.getMailboxForMessageId(appContext, messageId);
                        archiveMessageSync(messageId);

                        try {
                            // After the loop accountId holds the account of the last message,
                            // which selects the protocol for the batch-sync check below.
                            accountId = account.mId;

                            HashSet<Long> messageSet1 = new HashSet<>();
                            messageSet1.add(messageId);
                            long[] cumulativeMessageArray = Utility.toPrimitiveLongArray(messageSet1);
                            decrementOccupiedQuota(accountId, mailbox, cumulativeMessageArray);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Batch callers skip this early return. The capability checked is that of the
                // first restored account, through the protocol of the last message's account. The
                // isGoogleFi() test comes first, so the accountList left null on that path is
                // never read.
                if (!VolteUtility.isGoogleFi() && !isBatchMessageOperation
                        && ProtocolManager.getProtocol(accountId)
                        .getCapability(accountList[0].mId).isBatchSyncEnabled()) {
                    Log.i(LOG_TAG, "archiveMessages delayed since isBatchSyncEnabled sync enabled");
                    return;
                }
                if (!VolteUtility.isGoogleFi()) {
                    // Every restored account is flushed, not only the accounts whose messages were
                    // archived.
                    for (Account syncAcc : accountList) {
                        ProtocolManager.getProtocol(syncAcc.mId).processPendingActions(syncAcc.mId);
                    }
                }
                // Runs on both paths, so the wearable list is rebuilt after archiving even when
                // isGoogleFi() is true.
                updateWearMessageList();
            }
        });
    }

    public void cancelSmsWaitTimer() {
        Log.i(LOG_TAG, "cancelSmsWaitTimer()");
        // Cancels and forgets the task and then the timer; when nothing is armed the call only
        // logs. The timer's runnable and LegacyListener.statusMessageReceived call it while
        // holding the callbacks lock.
        if (smsWaitTimerTask != null) {
            smsWaitTimerTask.cancel();
            smsWaitTimerTask = null;
        }
        if (smsWaitTimer != null) {
            smsWaitTimer.cancel();
            smsWaitTimer = null;
        }
    }

    public void checkConnection(final long accountId, final String carrierName) {
        Log.i(LOG_TAG, "checkConnection");
        VmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                // Runs the protocol's connection check on a background thread with the given
                // carrier name.
                ProtocolManager.getProtocol(accountId).checkConnection(accountId, carrierName);
            }
        });
    }

    /**
     * Start eligibility check procedure for given account.
     */
    public void checkEligibility(long accountId, boolean autoUpgrade) {
        Log.i(LOG_TAG, "checkEligibility() accountId=" + accountId + " ignoreError=" + autoUpgrade);
        // Runs on the caller's thread, unlike most protocol requests in this class.
        ProtocolManager.getProtocol(accountId).eligibility(accountId, autoUpgrade);
    }

    public void cleanupDisconnectedCdgGreetings(final long accountId) {
        Log.i(LOG_TAG, "cleanupDisconnectedCdgGreetings() accountId=" + accountId);
        VmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                ProtocolManager.getProtocol(accountId).cleanupDisconnectedCdgs(accountId);
            }
        });
    }

    /**
     * Asks all registered callbacks to clear their notifications.
     */
    public void clearAllNotification(long accountId) {
        Log.i(LOG_TAG, "clearAllNotification() accountId=" + accountId);
        // Called directly and from clearDataSync and LegacyListener.clearDataStatus; each
        // registered Result clears its own notifications.
        synchronized (resultCallbacks) {
            for (Result result : resultCallbacks) {
                result.clearAllNotification(accountId);
            }
        }
    }

    /**
     * Clear account data async.
     */
    public void clearDataAsync(final long accountId, final int phoneId) {
        Log.i(LOG_TAG, "clearData() accountId=" + accountId + ", slotIndex = " + phoneId);
        VmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                // Only hands clearData to the protocol on a background thread; the device-side
                // wipe is done by clearDataSync or LegacyListener.clearDataStatus.
                ProtocolManager.getProtocol(accountId).clearData(accountId, phoneId);
            }
        });
    }

    /**
     * Internal API to clear data.
     */
    public void clearDataSync(long accountId) {
        // Order: flush the protocol's queued work for the account with phone id -1, clear
        // notifications, delete call log entries, then delete the account and its data. Unlike
        // LegacyListener.clearDataStatus it neither notifies listeners nor ends the process.
        flushController(-1, accountId);
        clearAllNotification(accountId);
        CallLogManager.bulkDeleteCallLogEntry(appContext);
        deleteAccountSync2(accountId, context);
    }

    /**
     * API to close the NUT of given account.
     */
    public void closeNut(final long accountId) {
        Log.i(LOG_TAG, "closeNut accountId=" + accountId);
        VmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                ProtocolManager.getProtocol(accountId).closeNut(accountId);
            }
        });
    }

    public long createProtocolAccount(int phoneId) {
        // The slot index is turned into a subscription id, and the default protocol (account -1)
        // creates the placeholder account; the id it returns is passed back unchanged.
        int subscriptionId = SubscriptionManagerUtil.getSubscriptionId(phoneId);
        return ProtocolManager.getProtocol(-1L).createDummyAccount(subscriptionId);
    }

    public long createProtocolMailbox(long accountId) {
        // Runs on the caller's thread and returns whatever id the protocol's createMailbox gives.
        return ProtocolManager.getProtocol(accountId).createMailbox(accountId);
    }

    /**
     * API to deactivate the greeting with given messageId on given account.
     */
    public void deactivateGreeting(final long accountId, final long messageKey,
                                   final int greetingType) {
        Log.i(LOG_TAG, "deactivateGreeting() accountId=" + accountId + " msgId=" + messageKey +
                " msgType=" + greetingType);
        VmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                VmailContent.Message msg = VmailContent.Message.restoreMessageWithId(appContext, messageKey);
                if (msg == null) {
                    Log.e(LOG_TAG, "message object for msgId=" + messageKey + " is null");
                    return;
                }
                // Mirror of activateGreeting: an already inactive greeting reports progress 100,
                // which triggers setGreetingsType with the requested type; otherwise progress 2 is
                // reported before the protocol deactivates it.
                if (!msg.isActiveGreeting()) {
                    Log.i(LOG_TAG, "msgId=" + messageKey + " already a non active greeting");
                    legacyListener
                            .uploadGreetingStatus(null, 100L,
                                    accountId, greetingType);
                    return;
                } else {
                    legacyListener
                            .uploadGreetingStatus(null, 2L,
                                    accountId, msg.mType);
                }
                ProtocolManager.getProtocol(accountId)
                        .activateDeactiveGreeting(accountId, messageKey,
                                -1L, greetingType, false);
            }
        });
    }

    /**
     * Delete a single attachment entry from the attachments provider.
     */
    public void deleteAttachment(long attachmentId) {
        Log.i(LOG_TAG, "deleteAttachment() attachmentId=" + attachmentId);
        ContentResolver r = context.getContentResolver();
        // Deletes only the provider row, on the caller's thread; no file or server work happens
        // here.
        r.delete(ContentUris.withAppendedId(VmailContent.Attachment.CONTENT_URI, attachmentId),
                null, null);
    }

    /**
     * API to delete given cdg.
     */
    public void deleteCdg(final Account account, final long cdgId) {
        Log.i(LOG_TAG, "deleteCdg() cdgId=" + cdgId);
        VmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                CdgGroup cdgGroup = CdgGroup.restoreCdgGroupWithId(appContext, cdgId);
                // Both the group and the account must exist. The trash mailbox is found or
                // created, or is -1 when the capability disables trash, and is handed to the
                // protocol with the group.
                if (cdgGroup == null || account == null) {
                    Log.e(LOG_TAG, "cdg group is null cdgId=" + cdgId);
                    return;
                }
                ProtocolManager.getProtocol(account.mId).deleteCdg(account, cdgGroup,
                        findOrCreateMailbox(account.mId, 6));
            }
        });
    }

    /**
     * Delete the selected message.
     */
    public void deleteMessage(long messageId) {
        Log.i(LOG_TAG, "deleteMessage() messageId=" + messageId);
        deleteMessages(new long[] {
            messageId
        });
    }

    public void deleteMessages(final long[] messageIds) {
        Log.i(LOG_TAG, "deleteMessages()");
        // Null or empty input throws IllegalArgumentException on the caller's thread.
        if (messageIds == null || messageIds.length == 0) {
            throw new IllegalArgumentException();
        }
        WearableManager.getInstance(Vmail.getAppContext()).onMessageClosed();
        VmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                long accountId = -1L;
                long trashMailboxId = -1L;
                Mailbox mailbox = null;
                // Each id is handled on its own: its account, mailbox and trash mailbox are
                // resolved, the protocol deletes it, then the quota is adjusted. When isGoogleFi()
                // is true the ids stay -1 and the mailbox stays null. An id with no account ends
                // the task and skips the wearable update.
                for (long messageId : messageIds) {
                    if (!VolteUtility.isGoogleFi()) {
                        Account account = Account.getAccountForMessageId(appContext, messageId);
                        if (account == null) {
                            Log.e(LOG_TAG, "account id is invalid. Account doesn't exist");
                            return;
                        }

                        accountId = account.mId;
                        mailbox = Mailbox.getMailboxForMessageId(appContext, messageId);
                        // findOrCreateMailbox returns -1 when the capability disables trash, and
                        // creates the trash mailbox when it is missing.
                        trashMailboxId = findOrCreateMailbox(account.mId, 6);
                    }
                    HashSet<Long> messageSet1 = new HashSet<>();
                    messageSet1.add(messageId);
                    long[] cumulativeMessageArray = Utility.toPrimitiveLongArray(messageSet1);
                    boolean isBatchSync ;

                    isBatchSync = ProtocolManager.getProtocol(accountId).getCapability(accountId)
                            .isBatchSyncEnabled();

                    // The last argument is the negation of isBatchSync, so batch-sync accounts get
                    // false; the log below records that such deletes are delayed.
                    ProtocolManager.getProtocol(accountId)
                            .deleteMessageSync(accountId, cumulativeMessageArray, trashMailboxId,
                                    !isBatchSync);
                    // Upgraded devices subtract the deleted voicemails, others recount the inbox.
                    // The mailbox was read before the delete, so it still describes where the
                    // message was.
                    if (DeviceConfig.isUpgradedDevice()) {
                        decrementOccupiedQuota(accountId, mailbox, cumulativeMessageArray);
                    } else {
                        updateOccupiedQuotaOnDelete(accountId, mailbox);
                    }
                    if (isBatchSync) {
                        Log.i(LOG_TAG, "deleteMessages delayed since isBatchSyncEnabled sync enabled");
                    }
                }

                updateWearMessageList();
            }
        });
    }

    /**
     * Fetch active greeting type for given account.
     */
    public void fetchActiveGreetingType(long accountId) {
        Log.i(LOG_TAG, "fetchActiveGreetingType accountId=" + accountId);
        ProtocolManager.getProtocol(accountId).fetchActiveGreetingType(accountId);
    }

    /**
     * Fetch greeting allowed length for all type for given account.
     */
    public void fetchGreetingsAllowedLength(final long accountId, final boolean ignoreError, final boolean autoUpgrade) {
        Log.i(LOG_TAG, "getGreetingTypesAllowed accountId=" + accountId);
        VmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                ProtocolManager.getProtocol(accountId)
                        .fetchGreetingsAllowedLength(accountId, ignoreError, autoUpgrade);
            }
        });
    }

    /**
     * Returns the id of the account's mailbox of this type, creating it when absent, or -1 when
     * the capability disables archive (11), drafts (3), sent (5) or trash (6), or when an argument
     * is negative. Synchronized so that two threads cannot both find no mailbox and each create
     * one through this controller.
     */
    public synchronized long findOrCreateMailboxOfType(long accountId, int mailboxType,
                                                       int checkInterval) {
        Log.i(LOG_TAG, "findOrCreateMailboxOfType() accountId=" + accountId + " mailboxType" + mailboxType
                + " flags=" + checkInterval);
        switch (mailboxType) {
            case 11:
                if (!getCapability(accountId).enableArchieve()) {
                    return -1L;
                }
                break;
            case 3:
                if (!getCapability(accountId).enableDraft()) {
                    return -1L;
                }
                break;
            case 5:
                if (!getCapability(accountId).enableSent()) {
                    return -1L;
                }
                break;
            case 6:
                if (!getCapability(accountId).enableTrash()) {
                    return -1L;
                }
                break;
            default:
                break;
        }

        // The capability lookup above has already run with the raw account id; negative values are
        // filtered only here, before the database is touched.
        if (accountId < 0 || mailboxType < 0) {
            return -1L;
        }

        Log.i(LOG_TAG, "findOrCreateMailboxOfType accId=" + accountId + " mbType=" + mailboxType
                + " flags=" + checkInterval);
        // Check if mailbox exists
        long mailboxId = Mailbox.findMailboxOfType(context, accountId, mailboxType);
        // A missing mailbox (-1) is created with the given flags; createSystemMailbox's argument
        // check cannot throw here because negative values returned above.
        if (mailboxId == -1L) {
            mailboxId = createSystemMailbox(accountId, mailboxType, checkInterval);
        }
        return mailboxId;
    }

    public void flushController(int phoneId, long accountId) {
        Log.i(LOG_TAG, "flushController() accountId=" + accountId);
        // Runs the protocol flush on the caller's thread; clearDataSync passes phone id -1.
        ProtocolManager.getProtocol(accountId).flush(phoneId, accountId);
    }

    public ICapability getCapability(long accountId) {
        // No caching: each call asks ProtocolManager for the account's protocol again.
        return ProtocolManager.getProtocol(accountId).getCapability(accountId);
    }

    /**
     * Get greeting types allowed for given account.
     */
    public void getGreetingTypesAllowed(final long accountId) {
        Log.i(LOG_TAG, "getGreetingTypesAllowed accountId=" + accountId);
        VmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                // Runs on a background thread; only the request is sent from here.
                ProtocolManager.getProtocol(accountId).getGreetingTypesAllowed(accountId);
            }
        });
    }

    public void getMailboxQuota(long accountId, long mailboxId) {
        Log.i(LOG_TAG, "getMailboxQuota() accountId=" + accountId + " mailboxId=" + mailboxId);
        // Runs on the caller's thread.
        ProtocolManager.getProtocol(accountId).getQuota(accountId, mailboxId);
    }

    public void getMailingList(final Account account, long mailboxId) {
        Log.i(LOG_TAG, "getMailingList() mailboxId=" + mailboxId);
        // VolteUtility.getAccountId turns the account object into the id that selects the
        // protocol, while the protocol itself receives the object.
        long accountId = VolteUtility.getAccountId(account);
        ProtocolManager.getProtocol(accountId).getMailingList(account, mailboxId);
    }

    /**
     * Fetch Min-Max password length allowed by services for given account.
     */
    public void getMinMaxPasswordInfo(final long accountId, final boolean ignoreError, final boolean autoUpgrade) {
        Log.i(LOG_TAG, "getPasswordLengthInfo accountId=" + accountId);
        VmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                ProtocolManager.getProtocol(accountId)
                        .fetchMinMaxPasswordInfo(accountId, ignoreError, autoUpgrade);
            }
        });
    }

    /**
     * Returns the subscription class of the account's protocol.
     */
    public Class<?> getSubscriptionClass(long accountId) {
        Log.i(LOG_TAG, "getSubscriptionClass() accountId=" + accountId);
        return ProtocolManager.getProtocol(accountId).getSubscriptionClass();
    }

    public Class<?> getSubscriptionClass(long accountId, int subscriptionId) {
        Log.i(LOG_TAG, "getSubscriptionClass() accountId=" + accountId + "subid = " + subscriptionId);
        // The protocol is chosen by account and subscription id, unlike the one-argument form.
        return ProtocolManager.getProtocol(accountId, subscriptionId).getSubscriptionClass();
    }

    public List<String> getVmgParamList(long accountId) {
        Log.i(LOG_TAG, "getVmgParamList() accountId=" + accountId);
        return ProtocolManager.getProtocol(accountId).getVmgParamList();
    }

    public List<String> getVmsParamList(long accountId, int subscriptionId) {
        Log.i(LOG_TAG, "getVmsParamList() accountId=" + accountId + ", subId = " + subscriptionId);
        // The subscription id is turned into its SIM slot for the parameter list, while the
        // protocol is still chosen by subscription id.
        int phoneId = SubscriptionManagerUtil.getSimSlotIndex(subscriptionId);
        return ProtocolManager.getProtocol(accountId, subscriptionId).getVmsParamList(phoneId);
    }

    /**
     * Asks every registered Result about the changed slots and returns true if any answered true.
     * Each listener is still called after a true, because onMdnChange runs before the ternary:
     * answers false, true, false make three calls and return true.
     */
    public boolean handleSimChange(int[] simSlotIndex) {
        boolean finalCbForSimChange = false;
        synchronized (resultCallbacks) {
            for (Result result : resultCallbacks) {
                boolean cbForSimChange = result.onMdnChange(simSlotIndex);
                Log.i(LOG_TAG, "handleSimChange, result = " + result + ", val = " + cbForSimChange
                        + ", slots = " + Arrays.toString(simSlotIndex));
                finalCbForSimChange = finalCbForSimChange ? finalCbForSimChange : cbForSimChange;
            }
        }
        return finalCbForSimChange;
    }

    public boolean isCallBackRegistered(Result result) {
        Log.i(LOG_TAG, "addResultCallback()");
        synchronized (resultCallbacks) {
            // Checks membership under the lock; Result.isRegistered gives the same answer from the
            // listener's side.
            return resultCallbacks.contains(result);
        }
    }

    public boolean isSimChanged() {
        Log.i(LOG_TAG, "isSimChanged()");
        // Delegates to the MdnValidator created at the end of the constructor.
        return mdnValidator.isSimChange();
    }

    public boolean isVzwVolteVoiceMail(long accountId) {
        return ProtocolManager.isVolteVoiceMail(accountId);
    }

    /**
     * Load/Download attachment from server of given messageId.
     */
    public void loadAttachment(final long attachmentId, final long messageId, final long accountId) {
        Log.i(LOG_TAG, "loadAttachment() attachmentId=" + attachmentId + " messageId=" + messageId
                + " accountId=" + accountId);

        VmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                VmailContent.Attachment attachment = VmailContent.Attachment
                        .restoreAttachmentWithId(context, attachmentId);
                // A missing attachment row ends the task without any callback.
                if (attachment == null) {
                    return;
                }
                // just a sanity check here before attempting to download
                if (Utility.attachmentExists(context, attachment)) {
                    // Attachment already exists locally, report it as loaded
                    synchronized (resultCallbacks) {
                        // An attachment already on disk is reported as finished to every listener,
                        // first at progress 0 and then at 100, with no error and no download.
                        for (Result r : resultCallbacks) {
                            r.loadAttachmentCallback(null, accountId, messageId, attachmentId, 0);
                        }
                        for (Result r : resultCallbacks) {
                            r.loadAttachmentCallback(null, accountId, messageId, attachmentId, 100);
                        }
                    }
                } else {
                    //checking if the message is in local folder
                    VmailContent.Message msg = VmailContent.Message.restoreMessageWithId(appContext, messageId);
                    // Without a message row each listener gets progress 0 with an error naming the
                    // id, and nothing is downloaded.
                    if (msg == null) {
                        synchronized (resultCallbacks) {
                            for (Result r : resultCallbacks) {
                                r.loadAttachmentCallback(
                                        new MessagingException("message not found msgId=" + messageId),
                                        accountId, messageId, attachmentId, 0);
                            }
                        }
                        return;
                    }
                    Mailbox mailbox = Mailbox.restoreMailboxWithId(appContext, msg.mMailboxKey);
                    // Messages in a device-only mailbox report type 63 at progress 0; the download
                    // flag is still set below, but the protocol call is skipped.
                    if (mailbox != null && mailbox.isLocal()) {
                        synchronized (resultCallbacks) {
                            for (Result r : resultCallbacks) {
                                r.loadAttachmentCallback(
                                        MessagingException
                                                .obtain(63),
                                        accountId, messageId, attachmentId, 0);
                            }
                        }
                    }
                    // Set the download request flag
                    ContentValues val = new ContentValues();
                    // Bit 2 is OR'd in so the other attachment flags survive, then the protocol
                    // queues the download; a local mailbox has nothing on the server to fetch.
                    val.put("flags",
                            attachment.mFlags | 2);
                    attachment.update(context, val);
                    // A missing mailbox row is treated like a server mailbox, so the download is
                    // still queued.
                    if (mailbox == null || !mailbox.isLocal()) {
                        ProtocolManager.getProtocol(accountId).loadAttachment(accountId, messageId,
                                msg.mMailboxKey, attachmentId, legacyListener, false);
                    }
                }
            }
        });
    }

    public void loadMessageForView(final long accountId, final long messageId) {
        Log.i(LOG_TAG, "loadMessageForView() messageId=" + messageId + " accountId=" + accountId);
        VmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                // The background task runs the same protocol call that
                // loadMessageForViewSynchronous makes.
                loadMessageForViewSynchronous(accountId, messageId);
            }
        });
    }

    public void loadMessageForViewSynchronous(long accountId, long messageId) {
        Log.i(LOG_TAG, "loadMessageForViewSynchronous() accountId=" + accountId
                + " messageId=" + messageId);
        // Runs on whatever thread calls it.
        ProtocolManager.getProtocol(accountId).loadMessageForView(accountId, messageId);
    }

    public void manageOneTimeNotification(boolean enable) {
        Log.i(LOG_TAG, "manageOneTimeNotification() notify=" + enable);
        // Goes straight to LegacyListener, which passes the flag to every Result; no protocol is
        // involved.
        legacyListener.manageOneTimeNotificationCallback(enable);
    }

    /**
     * MarkRead list of messages as read
     */
    public void markMessagesAsRead(long[] messageIds) {
        if (messageIds == null || messageIds.length == 0) {
            Log.e(LOG_TAG, "archiveMessages no messages found");
            return;
        }

        // Keys are account ids (each selects a protocol) and values are collections of message
        // ids, so each account's protocol is told about its own messages in one call.
        LongSparseArray accountIdMsgIdSet =
                Utility.getAccountMappedMessageIds(context, messageIds);
        Log.i(LOG_TAG, "no of accounts = " + accountIdMsgIdSet.size());

        for (int i=0; i<accountIdMsgIdSet.size(); i++) {
            long[] cumulativeMessageArray = Utility.
                    toPrimitiveLongArray((Collection) accountIdMsgIdSet.get(accountIdMsgIdSet.keyAt(i)));
            // These server-side requests run on the caller's thread, before the device-side flags
            // change.
            ProtocolManager.getProtocol(accountIdMsgIdSet.keyAt(i))
                    .makeMessageRead(cumulativeMessageArray);
        }
        VmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                // Each write goes through setMessageReadSync, so inbox counts refresh and, for
                // synced rows without batch sync, pending actions flush once per message.
                for (long messageId : messageIds) {
                    setMessageReadSync(messageId, true);
                }
            }
        });
    }

    /**
     * MarkStar list of messages as favorites.
     */
    public void markMessagesAsStar(long[] messageIds) {
        if (messageIds == null || messageIds.length == 0) {
            Log.e(LOG_TAG, "archiveMessages no messages found");
            return;
        }
        // Every id is taken to share the first message's account, whose protocol receives the
        // whole array.
        long accountId = Account.getAccountIdForMessageId(context, messageIds[0]);
        ProtocolManager.getProtocol(accountId).makeMessageStar(messageIds);
        VmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                for (long messageId : messageIds) {
                    setMessageStarSync(messageId, true);
                }
            }
        });
    }

    /**
     * Mark list of messages as unread
     */
    public void markMessagesAsUnRead(long[] messageIds) {
        if (messageIds == null || messageIds.length == 0) {
            Log.e(LOG_TAG, "archiveMessages no messages found");
            return;
        }
        // Grouped by account exactly as in markMessagesAsRead.
        LongSparseArray accountIdMsgIdSet =
                Utility.getAccountMappedMessageIds(context, messageIds);
        Log.i(LOG_TAG, "no of accounts = " + accountIdMsgIdSet.size());
        for (int i=0; i<accountIdMsgIdSet.size(); i++) {
            long[] cumulativeMessageArray = Utility.toPrimitiveLongArray
                    ((Collection) accountIdMsgIdSet.get(accountIdMsgIdSet.keyAt(i)));
            ProtocolManager.getProtocol(accountIdMsgIdSet.keyAt(i))
                    .makeMessageUnRead(cumulativeMessageArray);
        }
        VmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                for (long messageId : messageIds) {
                    // The read flag is cleared per message on a background thread, through the
                    // same path as setMessageReadSync.
                    setMessageReadSync(messageId, false);
                }
            }
        });
    }

    /**
     * MarkUnStar list of messages removing them from favorites.
     */
    public void markMessagesAsUnstar(long[] messageIds) {

        if (messageIds == null || messageIds.length == 0) {
            Log.e(LOG_TAG, "markMessagesAsUnstar no messages found");
            return;
        }
        ProtocolManager.getProtocol(Account.getAccountIdForMessageId(context,
                messageIds[0])).makeMessageStar(messageIds);
        VmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                for (long messageId : messageIds) {
                    // Clears the favourite flag for each id on a background thread.
                    setMessageStarSync(messageId, false);
                }
            }
        });
    }

    /**
     * API to move list of messages to given mailbox.
     */
    public VmailAsyncTask<Void, Void, Void> moveMessages(final long[] messageIds, final long newMailboxId) {
        Log.i(LOG_TAG, "moveMessages() newMailboxId=" + newMailboxId);
        if (messageIds == null || messageIds.length == 0) {
            throw new IllegalArgumentException();
        }
        // The task is returned to the caller; the moves happen on a background thread.
        return VmailAsyncTask.runAsyncParallel(
                new Runnable() {
                    @Override
                    public void run() {

                        // The first message's account is used for the whole batch; when it has
                        // none, no row moves and nothing is flushed.
                        Account account =
                                Account.getAccountForMessageId(context, messageIds[0]);
                        if (account != null) {
                            ContentValues cv = new ContentValues();
                            cv.put("mailboxKey", newMailboxId);

                            ContentResolver resolver = context.getContentResolver();

                            for (long messageId : messageIds) {
                                Uri uri = ContentUris
                                        .withAppendedId(VmailContent.Message.SYNCED_CONTENT_URI, messageId);
                                // Each row is updated through SYNCED_CONTENT_URI so the move is
                                // recorded for the server, and the flush after the loop runs
                                // whether or not batch sync is enabled.
                                resolver.update(uri, cv, null, null);
                            }
                            ProtocolManager.getProtocol(account.mId).processPendingActions(account.mId);
                        }
                    }
                });
    }

    public void notifyIncompatibleSmsCallback(long accountId, int quotaAvailable, boolean ignoreError) {
        Log.i(LOG_TAG, "notifyIncompatibleSmsCallback() accountId=" + accountId
                + " newMailCount=" + quotaAvailable);
        // The protocol's MO SMS send time is reset before listeners hear of it; the status-SMS
        // wait timer is not cancelled here.
        ProtocolManager.getProtocol(accountId).getMsgController().resetMoSmsSentTime();
        synchronized (resultCallbacks) {
            for (Result l : resultCallbacks) {
                l.notifyIncompatibleSmsCallback(
                        new MessagingException(37),
                        accountId, quotaAvailable, ignoreError);
            }
        }
    }

    public void notifyIphoneStatusSms(long accountId) {
        Log.i(LOG_TAG, "notifyIphoneStatusSms() accountId=" + accountId);
        // Reports a status reply using MessagingException.obtain(-1); unlike
        // LegacyListener.statusMessageReceived it leaves the wait timer running.
        ProtocolManager.getProtocol(accountId).getMsgController().resetMoSmsSentTime();
        synchronized (resultCallbacks) {
            for (Result l : resultCallbacks) {
                l.statusMessageReceived(
                        MessagingException.obtain(-1), accountId);
            }
        }
    }

    public void notifyNewSmsCallback(long accountId, int newMailCount) {
        Log.i(LOG_TAG, "notifyNewSmsCallback() accountId=" + accountId + " newMailCount=" + newMailCount);
        synchronized (resultCallbacks) {
            // Every listener gets a new exception of type 38 with the new-mail count.
            for (Result l : resultCallbacks) {
                l.notifyNewCallback(
                        new MessagingException(38),
                        accountId, newMailCount);
            }
        }
    }

    public void notifyNewSmsCallback(long accountId, int newMailCount, int phoneId) {
        Log.i(LOG_TAG, "notifyNewSmsCallback() accountId=" + accountId + " newMailCount=" + newMailCount + ", phoneId = " + phoneId);
        synchronized (resultCallbacks) {
            // Same as the two-argument form but calls the Result overload that also takes the
            // phone id.
            for (Result l : resultCallbacks) {
                l.notifyNewCallback(
                        new MessagingException(38),
                        accountId, newMailCount, phoneId);
            }
        }
    }

    public void notifyNewSmsSecondSimCallback(int newMailCount, int accountId, int phoneId) {
        Log.i(LOG_TAG, "notifyNewSecondSimCallback() newMailCount = " + newMailCount);
        synchronized (resultCallbacks) {
            for (Result l : resultCallbacks) {
                // The account id is an int here and is passed through unchanged.
                l.notifyNewSecondSimCallback(newMailCount, accountId, phoneId);
            }
        }
    }

    public void notifyOnReboot(long accountId) {
        Log.i(LOG_TAG, "notifyOnReboot() accountId=" + accountId);
        synchronized (resultCallbacks) {
            for (Result l : resultCallbacks) {
                // Plain pass-through to every listener.
                l.notifyOnReboot(accountId);
            }
        }
    }

    @Override
    public void onApplicationBackground() {
        Log.i(LOG_TAG, "app is now in backgroud");
        // Moving to the background flushes queued server actions for every account (nothing when
        // isGoogleFi() is true), one of the points where batch-sync accounts send deferred
        // changes; then the debug service is stopped.
        processPendingActions();
        Vmail.stopVmailDebugService(false);
    }

    @Override
    public void onApplicationForeground() {
        Log.i(LOG_TAG, "app is now in forground");
        // Coming to the foreground starts the debug service and removes every posted notification.
        Vmail.startDebugService();
        // clearing notification on application foreground
        NotificationManager.initNotificationManager().cancelAll();
    }

    public void onBootComplete() {
        mdnValidator.handleBootComplete();
        ContactCache.deleteCANIDContacts(Vmail.getAppContext());
        // runTmoDownloadCheck goes to the single-thread executor, so boot handling returns without
        // waiting for it.
        executor.execute(Controller::runTmoDownloadCheck);
    }

    public void onEmergencyModeOn() {
        // Delegates to the validator.
        mdnValidator.handleEmergencyMode();
    }

    public void onSimStateChange(int slotId) {
        // The sales code data for the slot is refreshed before the validator handles the state
        // change.
        SalesCodeInfoList.update(slotId);
        mdnValidator.handleSimStateChangeAction(slotId);
    }

    public void performNutStateProcess() {
        // Reaches every Result's nutStateProcessNotify through LegacyListener.
        legacyListener.notifyNutStateProcessRequest();
    }

    public void processPendingActions() {
        // Does nothing when isGoogleFi() is true; otherwise one background task flushes every
        // restored account in the order they are returned.
        if (VolteUtility.isGoogleFi()) {
            return;
        }
        Log.i(LOG_TAG, "processPendingActions");
        VmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                Account[] accountList = Account.restoreAccounts(appContext);
                if (accountList == null) {
                    Log.i(LOG_TAG, "processPendingActions | no accounts available ");
                    return;
                }
                for (Account account : accountList) {
                    ProtocolManager.getProtocol(account.mId).processPendingActions(account.mId);
                }
            }
        });
    }

    public void processPendingActions(final long accountId) {
        Log.i(LOG_TAG, "processPendingActions accountId=" + accountId);
        // Negative ids, such as the -1 used for no account, are ignored.
        if (accountId < 0) {
            return;
        }
        VmailAsyncTask.runAsyncParallel(() -> processPendingActionsForAccount(accountId));
    }

    public void processSms(final int phoneId, final int subId, final String msg, final long accountId) {
        Log.i(LOG_TAG, "processSms() accountId = " + accountId + "   phoneId: " + phoneId + "   subId: "
                + subId);
        Log.i(LOG_TAG, "processSms, from Preference MDN number = " +
                Preference.getString("mdn", accountId));
        Vmail.startDebugService();

        // The request is added before the background task starts and removed in finally, so
        // smsQueue never keeps a request whose processing has ended, even by exception.
        final RequestProcessSms request = new RequestProcessSms(phoneId, subId, msg, accountId);
        synchronized (smsQueue) {
            smsQueue.add(request);
        }

        VmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                try {
                    ProtocolManager.getProtocol(accountId, subId).processSms(phoneId, subId, msg);
                } finally {
                    synchronized (smsQueue) {
                        smsQueue.remove(request);
                    }
                }
            }
        });
        // Runs on the caller's thread while the SMS is handled in the background.
        fillMdnAndIccidForSlot(accountId, subId);
    }

    public void processSms(final String sms, final long accountId) {
        Log.i(LOG_TAG, "processSms() accountId=" + accountId);
        Vmail.startDebugService();
        // Account-only form: no queue entry is made, and the protocol is chosen by account alone.
        VmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                ProtocolManager.getProtocol(accountId).processSms(sms);
            }
        });
        fillMdnAndIccid(accountId);
    }

    /**
     * Remove callback from responder queue.
     */
    public void removeResultCallback(Result result) {
        Log.i(LOG_TAG, "removeResultCallback()");
        synchronized (resultCallbacks) {
            // The flag and membership change together under the lock; removing an instance that
            // was never added only clears its flag.
            result.setRegistered(false);
            resultCallbacks.remove(result);
        }
    }

    /**
     * Retrieve the FT number of days for given account.
     */
    public void retrieveFtNoOfDays(final long accountId, boolean ignoreError, boolean autoUpgrade) {
        Log.i(LOG_TAG, "retrieveFtNoOfDays() accountId=" + accountId + " ignoreError=" + ignoreError);
        // Runs on the caller's thread.
        ProtocolManager.getProtocol(accountId).retrieveFtNoOfDays(accountId, ignoreError, autoUpgrade);
    }

    /**
     * Fetch SPG URL for given account.
     */
    public void retrieveSpgUrl(long accountId, boolean ignoreError) {
        Log.i(LOG_TAG, "retrieveSpgUrl() accountId=" + accountId + " ignoreError=" + ignoreError);
        // Runs on the caller's thread.
        ProtocolManager.getProtocol(accountId).getSpgUrl(accountId, ignoreError);
    }

    /**
     * API to retrieve Term and condition text on given account.
     */
    public void retrieveTcText(final long accountId) {
        Log.i(LOG_TAG, "retrieveTcText() accountId=" + accountId);
        // Runs on the caller's thread.
        ProtocolManager.getProtocol(accountId).retrieveTcText(accountId);
    }

    /**
     * API to retrieve tc version for given account.
     */
    public void retrieveTcVersion(long accountId) {
        Log.i(LOG_TAG, "retrieveTcVersion() accountId=" + accountId);
        // Runs on the caller's thread.
        ProtocolManager.getProtocol(accountId).retrieveTcVersion(accountId);
    }

    public void sendStatusMessage(boolean isOnlyStartTimer) {
        Log.i(LOG_TAG, "sendStatusMessage()");
        // Without SEND_SMS every listener at once gets statusMessageReceived with type 32 and
        // account -1, the same report the wait timer sends on timeout. Otherwise the first VoLTE
        // account's numbers are cached, the reply timer is armed unless its transport type is 5,
        // and the status SMS goes out from slot 0's subscription on a background thread.
        if (!PermissionUtil.hasPermission(Vmail.getAppContext(), EnumPermission.PERMISSION_SEND_SMS)) {
            Log.e(LOG_TAG, "No permission to send SMS");
            synchronized (resultCallbacks) {
                for (Result l : resultCallbacks) {
                    l.statusMessageReceived(MessagingException.obtain(32), -1L);
                }
            }
        } else {

            Account desiredAccount = Account.restoreFirstVolteAccount(appContext);
            long accountId = VolteUtility.getAccountId(desiredAccount);
            fillMdnAndIccid(accountId);

            int accountType = AccountCache.getAccountType(VolteUtility.getAccountId(Account
                    .restoreFirstVolteAccount(appContext)));

            if (ServiceProvider.getTransportFromType(accountType) != 5) {
                // The timeout length comes from the default protocol (account -1);
                // startSmsWaitTimer ignores the call when a timer is already armed.
                startSmsWaitTimer(ProtocolManager.getProtocol(-1L)
                        .getMoSmsTimeout());
            }

            if (isOnlyStartTimer) { // only start timer, do not send actual message
                Log.i(LOG_TAG, "Only start timer and return...do not send actual message");
                return;
            }
            VmailAsyncTask.runAsyncParallel(new Runnable() {
                @Override
                public void run() {
                    Log.i(LOG_TAG, "sendStatusMessag, runAsyncParalle");
                    // This overload always uses slot 0; its subscription id selects both the
                    // protocol and the sender.
                    int phoneId = 0;
                    int subId = SubscriptionManagerUtil.getSubscriptionId(phoneId);
                    ProtocolManager.getProtocol(-1L, subId)
                            .sendStatusMessage(subId);
                }
            });
        }
    }

    public void sendStatusMessage(boolean isOnlyStartTimer, int phoneId) {
        Log.i(LOG_TAG, "sendStatusMessage() subId = " + phoneId);
        // Per-slot form: the account is the one restored for phoneId, and phoneId is passed both
        // to select the protocol and to the send.
        if (!PermissionUtil.hasPermission(Vmail.getAppContext(), EnumPermission.PERMISSION_SEND_SMS)) {
            Log.e(LOG_TAG, "No permission to send SMS");
            synchronized (resultCallbacks) {
                for (Result l : resultCallbacks) {
                    l.statusMessageReceived(MessagingException.obtain(32), -1L);
                }
            }
        } else {
            Account desiredAccount = Account.restoreAccount(appContext, phoneId);
            long accountId = VolteUtility.getAccountId(desiredAccount);
            fillMdnAndIccidForSlot(accountId, phoneId);

            int accountType = AccountCache.getAccountType(VolteUtility.getAccountId(Account
                    .restoreAccount(appContext, phoneId)));

            if (ServiceProvider.getTransportFromType(accountType) != 5) {
                startSmsWaitTimer(ProtocolManager.getProtocol(-1L, phoneId)
                        .getMoSmsTimeout());
            }

            if (isOnlyStartTimer) { // only start timer, do not send actual message
                Log.i(LOG_TAG, "Only start timer and return...do not send actual message");
                return;
            }
            VmailAsyncTask.runAsyncParallel(new Runnable() {
                @Override
                public void run() {
                    ProtocolManager.getProtocol(-1L, phoneId)
                            .sendStatusMessage(phoneId);
                }
            });
        }
    }

    public boolean setAutoSaveInbox(long accountId) {
        Log.i(LOG_TAG, "setAutoSaveInbox");
        // If the inbox is almost full, sync it.
        if (VolteUtility.isInboxAlmostFull(accountId) > 0) {
            Log.i(LOG_TAG, "Mailbox is almost full. Perform sync to delete few on user request");
            Mailbox inbox =
                    Mailbox.restoreMailboxOfType(appContext, accountId, 0);
            if (inbox == null) {
                return false;
            }
            updateMailbox(accountId, inbox.mId, false, false, false, false);
        }
        return true;
    }

    public void setDefaultNumberGreeting(final long accountId) {
        Log.i(LOG_TAG, "setDefaultNumberGreeting");
        VmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                // Three cases, tried in order: isAluGreetingsSupported sets the greeting type to
                // -1; isDefaultGreetingSet reports progress 2 and asks the protocol to deactivate
                // with message -1 and type 0; otherwise every active non-cdg greeting is
                // deactivated one by one.
                if (ProtocolManager.getProtocol(accountId).getCapability(accountId)
                        .isAluGreetingsSupported()) {
                    ProtocolManager.getProtocol(accountId)
                            .setGreetingType(accountId, -1L);
                } else if (ProtocolManager.getProtocol(accountId).getCapability(accountId)
                        .isDefaultGreetingSet()) {
                    Log.i(LOG_TAG, "  setting default for TMO");
                    legacyListener
                            .uploadGreetingStatus(null, 2L,
                                    accountId, -1L);
                    ProtocolManager.getProtocol(accountId)
                            .activateDeactiveGreeting(accountId, -1L,
                                    -1L, 0L, false);
                } else {
                    Cursor messageCursor = null;
                    try {
                        final ContentResolver resolver = appContext.getContentResolver();
                        messageCursor = VolteUtility
                                .getActiveNonCdgGreetingsCursor(resolver, accountId);
                        if (messageCursor != null) {
                            if (messageCursor.moveToFirst()) {
                                do {
                                    VmailContent.Message msg = VmailContent
                                            .getContent(messageCursor, VmailContent.Message.class);
                                    if (msg == null) {
                                        Log.e(LOG_TAG,
                                                "setDefaultNumberGreeting.. message object is null. Something went wrong");
                                        // continue in a do-while jumps to the moveToNext test, so
                                        // a row that cannot be read is skipped without looping
                                        // forever.
                                        continue;
                                    }
                                    // Each greeting reports progress 2 with its own type before
                                    // its deactivation is handed to the protocol.
                                    legacyListener
                                            .uploadGreetingStatus(null, 2L,
                                                    accountId, msg.mType);
                                    ProtocolManager.getProtocol(accountId)
                                            .activateDeactiveGreeting(accountId, msg.mId,
                                                    -1L, msg.mType, false);
                                } while (messageCursor.moveToNext());
                            }
                        }
                    } catch (Exception e) {
                        // A failure part way leaves the remaining greetings active; the cursor is
                        // still closed and skip_greetings_setup is still reset.
                        e.printStackTrace();
                    } finally {
                        if (messageCursor != null) {
                            messageCursor.close();
                        }
                    }
                    // Reset only in this last case, after all greetings have been walked.
                    Preference.putBoolean("skip_greetings_setup", false, accountId);
                }
            }

        });
    }

    /**
     * Set greeting type for given account.
     */
    public void setGreetingsType(long accountId, long type) {
        Log.i(LOG_TAG, "getGreetingTypesAllowed accountId=" + accountId);
        VmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                // LegacyListener.uploadGreetingStatus calls the outer method after each successful
                // report at progress 100.
                ProtocolManager.getProtocol(accountId).setGreetingType(accountId, type);
            }
        });
    }

    public VmailAsyncTask<Void, Void, Void> setMessageFavorite(final long messageId,
                                                               final boolean isFavorite) {
        Log.i(LOG_TAG, "setMessageFavorite() messageId=" + messageId + " isFavorite=" + isFavorite);
        return VmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                // Runs on a background thread; the favourite flag uses the device-only URI when
                // the capability does not sync favourites.
                setMessageFlag(messageId, "flagFavorite", isFavorite);
            }
        });
    }

    public void setMessageLoaded(long messageId) {
        Log.i(LOG_TAG, "setMessageReadSync() messageId=" + messageId + " isLoaded=" + true);
        // Runs on the caller's thread; flagLoaded is neither the read nor the favourite flag, so
        // unless isGoogleFi() is true it goes through the synced URI and may flush pending
        // actions.
        setMessageFlag(messageId, "flagLoaded", true);
    }

    public VmailAsyncTask<Void, Void, Void> setMessageRead(final long messageId,
                                                           final boolean isRead) {
        Log.i(LOG_TAG, "setMessageRead() messageId=" + messageId + " isRead=" + isRead);
        long accountId = Account.getAccountIdForMessageId(context, messageId);
        // The server request for this single id is made on the caller's thread, before the
        // device-side flag changes in the background.
        ProtocolManager.getProtocol(accountId).makeMessageRead(new long[] {messageId});
        return VmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                setMessageFlag(messageId, "flagRead", isRead);
            }
        });
    }

    public void setMessageReadSync(final long messageId, boolean isRead) {
        Log.i(LOG_TAG, "setMessageReadSync() messageId=" + messageId + " isRead=" + isRead);
        setMessageFlag(messageId, "flagRead", isRead);

        // When isGoogleFi() is true the same state is also written as is_read through
        // NativeVVMUtils.updateNativeVVM.
        if (VolteUtility.isGoogleFi()) {
            ContentValues cv = new ContentValues();
            cv.put("is_read", isRead);
            NativeVVMUtils.updateNativeVVM(context, messageId, cv);
        }
    }

    public void setMessageStarSync(final long messageId, boolean isFavorite) {
        Log.i(LOG_TAG, "setMessageStarSync() messageId=" + messageId + " isFavourite="
                + isFavorite);
        // Runs on the caller's thread through setMessageFlag.
        setMessageFlag(messageId, "flagFavorite", isFavorite);
    }

    public void setTuiLanguage(final long accountId, final int languageId) {
        Log.i(LOG_TAG, "setTuiLanguage() accountId=" + accountId + " languageId=" + languageId);
        VmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                // Runs on a background thread; note the protocol takes the language first and the
                // account second.
                ProtocolManager.getProtocol(accountId).setLanguage(languageId, accountId);
            }
        });
    }

    public void setTuiPassword(final long accountId, final String oldPassword,
                               final String newPassword, final boolean ignoreError) {
        Log.i(LOG_TAG, "setTuiPassword() accountId=" + accountId + " ignoreError=" + ignoreError);
        VmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                // Both passwords are passed to the protocol on a background thread.
                ProtocolManager.getProtocol(accountId)
                        .setPassword(oldPassword, newPassword, accountId, ignoreError);
            }
        });
    }

    public void setTuiPrompt(final long accountId, final int promptLevel) {
        Log.i(LOG_TAG, "setTuiPrompt() accountId=" + accountId + " promptLevel=" + promptLevel);
        VmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                // Runs on a background thread; the prompt level comes before the account id in the
                // protocol call.
                ProtocolManager.getProtocol(accountId).setPrompt(promptLevel, accountId);
            }
        });
    }

    public boolean shouldDownloadAttachmentOnSync(long accountId) {
        Log.i(LOG_TAG, "shouldDownloadAttachmentOnSync() accountId=" + accountId);
        // Pure delegation to the account's protocol.
        return ProtocolManager.getProtocol(accountId).shouldDownloadAttachmentOnSync();
    }

    public void synchronizePendingMessages(Context context, final long accountId) {
        VmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                ProtocolManager.getProtocol(accountId).synchronizePendingMessages(accountId);
            }
        });
    }

    /**
     * API to update cdg for given account.
     */
    public void updateCdg(final long accountId, final long timestamp) {
        Log.i(LOG_TAG, "updateCdg accId=" + accountId + " cdgId=" + timestamp);
        VmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                // The timestamp is forwarded unchanged to the protocol on a background thread.
                ProtocolManager.getProtocol(accountId).updateCdg(accountId, timestamp);
            }
        });
    }

    /**
     * Update or Change host auth detail for given account
     */
    public void updateHostAuthDetails(final long accountId, final String host, final String user,
                                      final String pass, final int port) {

        VmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                // The host, user, password and port go to the protocol on a background thread.
                ProtocolManager.getProtocol(accountId)
                        .updateHostAuthDetails(accountId, host, user, pass, port);
            }
        });
    }

    public void updateMailbox(final long accountId, final long mailboxId,
                              final boolean userRequest, final boolean uiRefresh,
                              final boolean checkMessages, final boolean syncAll) {
        Log.i(LOG_TAG, "updateMailbox() accountId=" + accountId + " mailboxId=" + mailboxId
                + " userRequest=" + userRequest + " smsRequest=" + uiRefresh);
        VmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                // All four flags pass through unchanged; resumePendingSync, setAutoSaveInbox and
                // the first-greeting sync in LegacyListener pass them all as false.
                ProtocolManager.getProtocol(accountId)
                        .updateMailbox(accountId, mailboxId, userRequest, uiRefresh, checkMessages,
                                syncAll);
            }
        });
    }

    /**
     * Update the mailbox list for given account.
     */
    public void updateMailboxList(final long accountId) {
        Log.i(LOG_TAG, "updateMailboxList() accountId=" + accountId);
        VmailAsyncTask.runAsyncParallel(new Runnable() {
            @RequiresApi(api = 29)
            @Override
            public void run() {
                ProtocolManager.getProtocol(accountId).updateMailboxList(accountId);
            }
        });
    }

    public void updateMailboxList(final long accountId, final int phoneId) {
        Log.i(LOG_TAG, "updateMailboxList() accountId=" + accountId + ", subId = " + phoneId);
        VmailAsyncTask.runAsyncParallel(new Runnable() {
            @RequiresApi(api = 29)
            @Override
            public void run() {
                // The protocol is chosen by account and by the second id.
                ProtocolManager.getProtocol(accountId, phoneId).updateMailboxList(accountId);
            }
        });
    }

    public void updateWearMessageList() {
        Log.i(LOG_TAG, "updateWearMessageList()");
        VmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                // Builds the wearable list on a background thread and ends by calling
                // LegacyListener.getMsgDetailsList: with null when the first VoLTE account has no
                // inbox, otherwise with the rows read, newest first.
                Account account = null;
                String[] args = null;
                if (!VolteUtility.isGoogleFi()) {
                    account = Account.restoreFirstVolteAccount(Vmail.getAppContext());
                    long accountId = VolteUtility.getAccountId(account);

                    Mailbox inbox =
                            Mailbox.restoreMailboxOfType(appContext, accountId, 0);
                    if (inbox == null) {
                        Log.e(LOG_TAG, ">> Mailbox not found <<");
                        legacyListener.getMsgDetailsList(null);
                        return;
                    }
                    long inboxId = inbox.mId;
                    // The selection matches the account and its inbox id, so only inbox messages
                    // are listed.
                    args = new String[] {
                        Long.toString(accountId), Long.toString(inboxId)
                    };
                }
                MessageDetails msgDetails;
                ArrayList<MessageDetails> messageDetailsList = new ArrayList<>();
                try (final Cursor c = appContext.getContentResolver()
                        .query(VmailContent.Message.CONTENT_URI,
                                VmailContent.Message.CONTENT_PROJECTION, "accountKey=? AND mailboxKey=?",
                                args, "timeStamp DESC")) {
                    if (c != null) {
                        while (c.moveToNext()) {
                            msgDetails = new MessageDetails();
                            VmailContent.Message message =
                                    VmailContent.getContent(c, VmailContent.Message.class);
                            msgDetails.mMessageId = message.mId;
                            msgDetails.mTranscription = message.mTranscription;
                            msgDetails.mType = message.mType;
                            msgDetails.mFlags = message.mFlags;
                            msgDetails.mDuration = message.mMessageDuration;
                            msgDetails.mDate = message.mTimeStamp;
                            msgDetails.mRead = message.mFlagRead;
                            msgDetails.mIsFax = message.isFaxMessage();
                            // Bit 0x20 of the flags marks an entry as private: flags 0x21 give
                            // true, 0x01 give false.
                            msgDetails.mIsPrivate =
                                    ((message.mFlags & 0x20) == 32);
                            msgDetails.mIsDsn = message.isDeliveryFailed();
                            // A message whose delivery failed shows a fixed title instead of the
                            // sender's number.
                            msgDetails.mFrom = message.isDeliveryFailed() ? appContext
                                    .getString(R.string.voiceMail_sending_failed_list_title) : ContactCache
                                    .getInstance()
                                    .getFormattedContactNumber(message.mFrom);
                            Contact contact = ContactCache.getInstance().retrieve(message.mFrom);
                            if (contact != null) {
                                if (contact.mPhotoData != null) {
                                    // The first decode reads only the photo size so the sample
                                    // size can be picked for contact_image_width by
                                    // contact_image_height; the second decode builds the scaled
                                    // bitmap and gives null when the data cannot be decoded.
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inJustDecodeBounds = true;
                                    BitmapFactory.decodeByteArray(contact.mPhotoData, 0,
                                            contact.mPhotoData.length, options);
                                    options.inSampleSize = VolteUtility.calculateInSampleSize(options,
                                            (int) Vmail.getAppContext().getResources()
                                                    .getDimension(R.dimen.contact_image_width),
                                            (int) Vmail.getAppContext().getResources()
                                                    .getDimension(R.dimen.contact_image_height));
                                    options.inJustDecodeBounds = false;
                                    msgDetails.mPhoto = BitmapFactory
                                            .decodeByteArray(contact.mPhotoData, 0,
                                                    contact.mPhotoData.length, options);
                                }
                                // A contact without a decodable photo gets a letter badge when it
                                // is present in contacts with a name; otherwise it gets the default
                                // image over a badge. Numbers with no contact get the same default
                                // image.
                                if (msgDetails.mPhoto == null) {
                                    if (contact.isPresentInContacts()
                                            && !TextUtils.isEmpty(contact.mContactName)) {
                                        // Letter badge: mPhoto is null here and
                                        // addBackgroundtoImage ignores it in letter mode; the
                                        // background image is picked from the contact id and name.
                                        msgDetails.mPhoto = addBackgroundtoImage(msgDetails.mPhoto,
                                                ((SprDrawable) VolteUtility
                                                        .getRandomContactBadgeImage(Vmail.getAppContext(),
                                                                contact.mContactId, (contact.mContactName == null
                                                                        ? contact.mContactNumber : contact.mContactName)))
                                                        .getBitmap(), true,
                                                contact.mContactName);
                                    } else {
                                        // Default image drawn over a background picked with id 0
                                        // from the formatted sender string.
                                        msgDetails.mPhoto = ((SemPathRenderingDrawable) (Object) Vmail.getAppContext()
                                                .getResources()
                                                .getDrawable(R.drawable.contacts_default_image_small)).getBitmap();
                                        msgDetails.mPhoto = addBackgroundtoImage(msgDetails.mPhoto,
                                                ((SprDrawable) VolteUtility
                                                        .getRandomContactBadgeImage(Vmail.getAppContext(), 0,
                                                                msgDetails.mFrom)).getBitmap(),
                                                false, null);
                                    }
                                }
                            } else {
                                msgDetails.mPhoto = ((SemPathRenderingDrawable) (Object) Vmail.getAppContext()
                                        .getResources()
                                        .getDrawable(R.drawable.contacts_default_image_small)).getBitmap();
                                msgDetails.mPhoto = addBackgroundtoImage(msgDetails.mPhoto,
                                        ((SprDrawable) VolteUtility
                                                .getRandomContactBadgeImage(Vmail.getAppContext(), 0,
                                                        msgDetails.mFrom)).getBitmap(),
                                        false, null);
                            }
                            messageDetailsList.add(msgDetails);
                        }
                    }
                } catch (Exception e) {
                    // Any failure is printed, and the list gathered so far is still delivered
                    // below.
                    e.printStackTrace();
                }
                legacyListener.getMsgDetailsList(messageDetailsList);
            }
        });
    }

    /**
     * API to upgrade or downgrade the subscription on given account.
     */
    public void upgradeDowngradeSubscription(final long accountId) {
        Log.d(LOG_TAG, "upgradeDowngradeSubscription() accountId=" + accountId);
        VmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                // Runs on a background thread.
                ProtocolManager.getProtocol(accountId).upgradeDowngradeSubscription(accountId);
            }
        });
    }

    /**
     * Upload Greeting on server using details in case of Attachment from UI.
     */
    public void uploadGreeting(final long accountId, final long messageId,
                               final int greetingId, final long attachmentId) {
        Log.i(LOG_TAG, "uploadGreeting() accountId=" + accountId + " messageId=" + messageId
                + " attachmentId=" + attachmentId + "greetingType=" + greetingId);
        VmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                // Runs on a background thread; messageId, greetingId and attachmentId are
                // forwarded together.
                ProtocolManager.getProtocol(accountId)
                        .uploadGreeting(accountId, messageId, greetingId, attachmentId);
            }
        });
    }

    /**
     * Validates cdg Params to determine whether they are correct or not.
     */
    public MessagingException validateCdg(final long accountId, final String cdgUrl) {
        Log.i(LOG_TAG, "validateCdg accountId=" + accountId);
        // Runs on the caller's thread and returns the protocol's validation result as is.
        return ProtocolManager.getProtocol(accountId).validateCdgParams(accountId, cdgUrl);
    }

    /**
     * Resumes failed inbox syncs when the network can carry them. It is registered by the
     * constructor and by synchronizeMailbox while pending_sync is set, and unregistered by
     * resumePendingSync and after a successful inbox sync.
     */
    class ConnectivityCallback extends DefaultConnectivityCallBackImpl {

        @Override
        public void onCallStateChanged(int state) {
            Log.i(LOG_TAG, "onCallStateChanged : " + state);
            // When isTlsKdoOnSlot holds for slot 0 or 1, Wi-Fi or mobile data is enough whatever
            // the call state. Otherwise the call must be idle and Wi-Fi on, plus ePDG support or
            // mobile data: an idle call with Wi-Fi on, data off and no ePDG gives false.
            boolean canResume =
                    (VolteUtility.isTlsKdoOnSlot(appContext, 0) || VolteUtility.isTlsKdoOnSlot(appContext, 1)) ? connectionManager.isWiFiOn()
                            || connectionManager.isMobileDataEnabled()
                            : (state == TelephonyManager.CALL_STATE_IDLE && connectionManager
                                    .isWiFiOn() && (DeviceConfig.isEpdgSupported()
                                    || connectionManager.isMobileDataEnabled()));
            if (canResume) {
                resumePendingSync();
            }
        }

        @Override
        public void onDataChange(boolean isConnected) {
            Log.i(LOG_TAG, "onDataChange connected : " + isConnected);
            // Any reported connection resumes pending syncs, with no further check.
            if (isConnected) {
                resumePendingSync();
            }
        }

        @Override
        public void onMobileDataIconChangeInWifi(boolean mobileDataEnabled) {
            Log.i(LOG_TAG, "onMobileDataIconChangeInWifi enabled : " + mobileDataEnabled);
            // Turning mobile data on while on Wi-Fi also resumes pending syncs.
            if (mobileDataEnabled) {
                resumePendingSync();
            }
        }

    }

    /**
     * One-shot: once data is connected and a VoLTE account exists, it unregisters itself and
     * flushes pending actions for every account. Disconnects and the no-account case leave it
     * registered.
     */
    class DataChangeCallback extends DefaultConnectivityCallBackImpl {

        @Override
        public void onDataChange(boolean isConnected) {
            Log.i(LOG_TAG, "onDataStatusChange connected : " + isConnected);
            if (!isConnected) {
                return;
            }
            long accountId = VolteUtility.getAccountId(Account.restoreFirstVolteAccount(appContext));
            if (accountId == -1L) {
                return;
            }
            connectionManager.unregister(dataChangeCallback);
            processPendingActions();
        }
    }

    /**
     * Receives protocol events, since ProtocolManager was initialised with this instance, and
     * passes each to every registered Result under the resultCallbacks lock, adding device-side
     * side effects for some events.
     */
    public class LegacyListener extends MessagingListener {
        /**
         * Copies the app's files directory to VVM/<display name> on external storage, deletes each
         * of the account's message files from the files directory, then asks MStoreManager to wipe
         * messages for that display name. The account row must exist, since mDisplayName is read
         * without a null check.
         */
        private void copyVMsToExternalStorage(long accountId) {
            Account account = Account.restoreAccountWithId(Vmail.getAppContext(), accountId);
            String mdn = account.mDisplayName;

            // Slot 0 is used when isGoogleFi() is true or the account id is -1.
            int phoneId = !VolteUtility.isGoogleFi() && accountId != -1L ? Account.getPhoneId(
                    Vmail.getAppContext(), accountId) : 0;

            File sourceDir = new File(appContext.getFilesDir().toString());

            File destDir = new File(Environment.getExternalStorageDirectory().getPath() + "/VVM/" + mdn);

            //clean and copy all data to external storage for account to be deleted
            com.samsung.vvm.utils.Log.d(LOG_TAG, "copyVMsToExternalStorage, source = " + sourceDir.toString() + ", dest = " + destDir.toString());
            try {
                // The destination is deleted first, so it ends up holding only the copied files;
                // an IOException in either step is printed and the deletions below still run.
                FileUtils.deleteDirectory(destDir);
                FileUtils.copyDirectory(sourceDir, destDir);
            } catch (IOException e) {
                e.printStackTrace();
            }

            //delete the account's message files from internal storage and wipe its messages from MStore

            ArrayList<String> mailboxIds = new ArrayList<String>();

            // Collects the ids of all mailboxes belonging to the account.
            try (final Cursor cursor = appContext.getContentResolver().query(Mailbox.CONTENT_URI, null, "accountKey=?", new String[] {"" + accountId}, null)) {
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        Mailbox mailbox = new Mailbox();
                        mailbox.restore(cursor);
                        mailboxIds.add(String.valueOf(mailbox.mId));
                    } while (cursor.moveToNext());
                }
            }

            String idList = "";
            // Builds a comma-separated list: ids 3, 7 and 9 give "3,7,9" and the selection
            // mailboxKey IN (3,7,9).
            for (int i = 0; i < mailboxIds.size(); i++) {
                idList += mailboxIds.get(i);
                if (i < mailboxIds.size() - 1) {
                    idList += ",";
                }
            }

            String selection = "mailboxKey IN (" + idList + ")";
            com.samsung.vvm.utils.Log.d(LOG_TAG, "copyVMsToExternalStorage, selection = " + selection);
            try (final Cursor messageCursor = appContext.getContentResolver().query(VmailContent.Message.CONTENT_URI, null, selection, null, null)) {
                if (messageCursor != null && messageCursor.getCount() > 0) {
                    messageCursor.moveToFirst();
                    do {
                        VmailContent.Message msg = new VmailContent.Message();
                        msg.restore(messageCursor);
                        String fileName = "" + msg.mId;
                        // The file name is mFileName when set, otherwise the message id, and is
                        // resolved inside the files directory.
                        if (msg.mFileName != null)
                            fileName = msg.mFileName;
                        String msgFilePath = sourceDir.getPath() + "/" + fileName;
                        // The delete runs inside the log call; its true or false result is only
                        // logged.
                        com.samsung.vvm.utils.Log.d(LOG_TAG, "copyVMsToExternalStorage, isDelete = " + new File(msgFilePath).delete() + ", message id = " + msg.mId);

                    } while (messageCursor.moveToNext());

                }
            }
            // MStoreManager receives a one-element list holding the display name, along with the
            // slot.
            ArrayList<String> mdns = new ArrayList<>(Arrays.asList(mdn));
            MStoreManager.getInstance().wipeOutMessage(mdns, phoneId);
        }

        @Override
        public void archiveMessageRefreshCallback(MessagingException result,
                                                  final long accountId, final long mailboxId, final int progress) {
            Log.i(LOG_TAG, "<< archiveMessageRefreshCallback mailboxId=" + mailboxId);
            synchronized (resultCallbacks) {
                for (Result l : resultCallbacks) {
                    // Pure pass-through: every registered Result gets the same arguments.
                    l.archiveMessageRefreshResultCallback(result, accountId, mailboxId, progress);
                }
            }
        }

        @Override
        public void archiveMessageStatus(MessagingException result, long accountId, long messageId,
                                         int progress) {
            Log.i(LOG_TAG, "<< archiveMessageStatus progress=" + progress + " messageId="
                    + messageId);
            // A successful final report (no exception and progress 100) refreshes inbox counts and
            // the wearable list before listeners are told; the second argument is false only when
            // isGoogleFi() is true.
            if ((result == null || result.noException()) && progress == 100) {
                updateInboxStatus(accountId, !VolteUtility.isGoogleFi());
            }
            synchronized (resultCallbacks) {
                for (Result l : resultCallbacks) {
                    l.archiveMessageCallBack(result, accountId, messageId, progress);
                }
            }
        }

        @Override
        public void authenticateCallback(long accountId, MessagingException result,
                                         String emailAddress, int progress) {
            Log.i(LOG_TAG, "<< authenticateCallback progress=" + progress);
            synchronized (resultCallbacks) {
                for (Result l : resultCallbacks) {
                    l.authenticateCallback(accountId, result, emailAddress, progress);
                }
            }
        }

        @Override
        public void autoSaveMessageCountStatus(MessagingException result, int movedMsgCount,
                                               long accountId) {
            Log.i(LOG_TAG, "autoSaveMessageCountStatus messageCount=" + movedMsgCount);
            synchronized (resultCallbacks) {
                for (Result l : resultCallbacks) {
                    l.autoSaveMessageCountCallBack(result, movedMsgCount, accountId);
                }
            }
        }

        @Override
        public void checkEligibilityStatus(MessagingException result, long accountId,
                                           boolean ignoreError) {
            Log.i(LOG_TAG, "<< checkEligibilityStatus ignoreError=" + ignoreError);
            // Listeners first get deviceTypeUpdateCallback, under its own acquisition of the lock,
            // and then the eligibility result.
            deviceTypeUpdated();
            synchronized (resultCallbacks) {
                for (Result l : resultCallbacks) {
                    l.checkEligibilityNotify(accountId, result, ignoreError);
                }
            }
        }

        @Override
        public void checkGreetingfilePresent(MessagingException result, boolean isPresent,
                                             boolean isDefaultGreeting) {
            Log.i(LOG_TAG, "getMaxGreetingLengthAllowed()");
            synchronized (resultCallbacks) {
                for (Result l : resultCallbacks) {
                    l.checkGreetingfilePresentNotify(result, isPresent, isDefaultGreeting);
                }
            }
        }

        @Override
        public void checkMailFinished(Context context, long accountId, long mailboxId,
                                      long requestId) {
            Log.i(LOG_TAG, "<< checkMailFinished mailboxId=" + mailboxId);
            synchronized (resultCallbacks) {
                for (Result l : resultCallbacks) {
                    // A finished check reports progress 100 with the mailbox id; checkMailStarted
                    // below reports progress 0 with mailbox -1. Both pass the request id as the
                    // tag.
                    l.serviceCheckMailCallback(null, accountId, mailboxId, 100, requestId);
                }
            }
        }

        @Override
        public void checkMailStarted(Context context, long accountId, long requestId) {
            Log.i(LOG_TAG, "<< checkMailStarted");
            synchronized (resultCallbacks) {
                for (Result l : resultCallbacks) {
                    l.serviceCheckMailCallback(null, accountId, -1, 0, requestId);
                }
            }
        }

        @Override
        public void clearDataStatus(long accountId) {
            Log.i(LOG_TAG, "<< clearDataStatus, accountId = " + accountId);
            // Teardown order: back up files when the account's transport type is 5, clear
            // notifications and the call log, tell listeners, delete the account, clear the
            // carrier map, then end the process. Listeners must finish their work inside
            // clearDataNotify, since nothing runs after killProcess.
            if (ServiceProvider.getTransportFromType(AccountCache.getAccountType(accountId)) == 5L) {
                copyVMsToExternalStorage(accountId);
            }
            Controller.this.clearAllNotification(accountId);
            CallLogManager.bulkDeleteCallLogEntry(appContext);
            synchronized (resultCallbacks) {
                for (Result l : resultCallbacks) {
                    l.clearDataNotify(accountId);
                }
            }
            Log.e(LOG_TAG, "killing process for cleardata");
            // deleteAccountSync2 catches its own exceptions, so a failed delete does not stop the
            // steps after it.
            deleteAccountSync2(accountId, context);
            Carrier.clearCarrierSupportMap();
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        @Override
        public void closeNutStatus(MessagingException result, long accountId) {
            Log.i(LOG_TAG, "<< closeNutStatus");
            synchronized (resultCallbacks) {
                for (Result l : resultCallbacks) {
                    l.closeNutNotify(result, accountId);
                }
            }
        }

        @Override
        public void deleteCdgStatus(MessagingException result, long accountId) {
            Log.i(LOG_TAG, "<< deleteCdgStatus");
            synchronized (resultCallbacks) {
                for (Result l : resultCallbacks) {
                    l.deleteCdgNotify(result, accountId);
                }
            }
        }

        @Override
        public void deviceTypeUpdated() {
            synchronized (resultCallbacks) {
                for (Result l : resultCallbacks) {
                    // Called by checkEligibilityStatus as well as directly by protocols.
                    l.deviceTypeUpdateCallback();
                }
            }
        }

        @Override
        public void dummyCallback() {
            Log.i(LOG_TAG, "dummyCallback");
            synchronized (resultCallbacks) {
                for (Result l : resultCallbacks) {
                    // Carries no data; every listener's dummyCallback is invoked.
                    l.dummyCallback();
                }
            }
        }

        @Override
        public void getMaxGreetingLengthAllowed(MessagingException result, long accountId,
                                                boolean fetchRecordedNameLength, boolean fetchGreetingLength) {
            Log.i(LOG_TAG, "getMaxGreetingLengthAllowed()");
            synchronized (resultCallbacks) {
                for (Result l : resultCallbacks) {
                    // The two boolean arguments are passed in the slots that Result names
                    // ignoreError and autoUpgrade.
                    l.getGreetingMaxLengthAllowedNotify(result, accountId, fetchRecordedNameLength, fetchGreetingLength);
                }
            }
        }

        @Override
        public void getMsgDetailsList(ArrayList<MessageDetails> messageDetailsList) {
            Log.i(LOG_TAG, "getMsgDetailsList");
            synchronized (resultCallbacks) {
                for (Result l : resultCallbacks) {
                    // The value may be null, when updateWearMessageList found no inbox, or a list;
                    // listeners receive it as is.
                    l.getMsgDetailsList(messageDetailsList);
                }
            }
        }

        @Override
        public void getQuotaRootStatus(MessagingException result, long accountId) {
            Log.i(LOG_TAG, "<< getQuotaRootStatus");
            synchronized (resultCallbacks) {
                for (Result l : resultCallbacks) {
                    l.getQuotaRootNotify(result, accountId);
                }
            }
        }

        @Override
        public void greetingUpdated(long accountId, String phoneNumber) {
            Log.i(LOG_TAG, "greetingUpdated()");
            // tui_update_greeting stays set until a greetings mailbox (type 10) sync completes at
            // progress 100 in synchronizeMailbox.
            Preference.putBoolean("tui_update_greeting", true, accountId);
            synchronized (resultCallbacks) {
                for (Result l : resultCallbacks) {
                    l.greetingUpdated(accountId, phoneNumber);
                }
            }
        }

        @Override
        public void languageChangeStatus(MessagingException result, long accountId) {
            Log.i(LOG_TAG, "<< languageChangeStatus");
            synchronized (resultCallbacks) {
                for (Result l : resultCallbacks) {
                    l.languageChangeNotify(result, accountId);
                }
            }
        }

        @Override
        public void listFolders(final long accountId, final int progress, MessagingException result) {
            Log.i(LOG_TAG, "<< listFolders progress=" + progress + ", accountId = " + accountId
                    + ", exception = " + result);
            synchronized (resultCallbacks) {
                for (Result l : resultCallbacks) {
                    Log.i(LOG_TAG, "listFolders, listener Result l = " + l);
                    // Each listener's mailbox-list callback receives the progress and any
                    // exception unchanged.
                    l.updateMailboxListCallback(result, accountId, progress);
                }
            }
        }

        @Override
        public void loadAttachment(final long accountId, final long messageId,
                                   final long attachmentId, final int progress, MessagingException result, boolean hasContent) {
            Log.i(LOG_TAG, "<< loadAttachment msg=" + messageId + " progress=" + progress);

            // Log download failure to Service logger
            ServiceLogger.logAttachmentDownload(
                    "accountId=" + accountId + " messageId=" + messageId + " attachementId="
                            + attachmentId + " status=failed " + "exception="
                            + (result != null ? result.getMessage() : null));

            synchronized (resultCallbacks) {
                for (Result l : resultCallbacks) {
                    // When hasContent is true the error is dropped and listeners get null, so
                    // content that arrived counts as success even when an exception was reported.
                    l.loadAttachmentCallback(hasContent ? null : result, accountId, messageId,
                            attachmentId, progress);
                }
            }
        }

        @Override
        public void loadMessageView(final long messageId, int progress, MessagingException result) {
            Log.i(LOG_TAG, "<< loadMessageForView progress=" + progress + " messageId=" + messageId);
            // The account is looked up from the message; the download manager is initialised with
            // this controller and the protocol's TUI-skipped state updated before listeners hear
            // the result.
            long accountId = Account.getAccountIdForMessageId(Controller.this.context, messageId);
            VmailDownloadManager.initVmailDownloadManager(appContext, Controller.this);
            ProtocolManager.getProtocol(accountId).updateTuiSkipped(accountId);
            synchronized (resultCallbacks) {
                for (Result l : resultCallbacks) {
                    l.loadMessageForViewCallback(result, accountId, messageId, progress);
                }
            }
        }

        @Override
        public void manageOneTimeNotificationCallback(boolean enable) {
            Log.i(LOG_TAG, "manageOneTimeNotificationCallback()");
            synchronized (resultCallbacks) {
                for (Result l : resultCallbacks) {
                    // Passes the enable flag to every listener.
                    l.manageOneTimeNotification(enable);
                }
            }
        }

        @Override
        public void notifyConnectionStatus(MessagingException result, long accountId,
                                           String carrierName) {
            Log.i(LOG_TAG, "notifyConnectionStatus()");
            synchronized (resultCallbacks) {
                for (Result l : resultCallbacks) {
                    // The carrier name reaches listeners in updateConnectionStatus.
                    l.updateConnectionStatus(result, accountId, carrierName);
                }
            }
        }

        @Override
        public void notifyNutStateProcessRequest() {
            synchronized (resultCallbacks) {
                for (Result l : resultCallbacks) {
                    l.nutStateProcessNotify();
                }
            }
        }

        @Override
        public void onActiveGreetingFetch(MessagingException result, long accountId,
                                          long messageId, long greetingType, boolean isAluGreeting) {
            Log.i(LOG_TAG, "onActiveGreetingFetchUpdate()");
            synchronized (resultCallbacks) {
                for (Result l : resultCallbacks) {
                    // The message id and greeting type are passed in the two long slots of
                    // onActiveGreetingFetchUpdate, in this order.
                    l.onActiveGreetingFetchUpdate(result, accountId, messageId, greetingType,
                            isAluGreeting);
                }
            }
        }

        @Override
        public void onHostAuthDetailsUpdate(MessagingException messagingException, long accountId) {
            Log.i(LOG_TAG, "onHostAuthDetailsUpdate()");
            synchronized (resultCallbacks) {
                for (Result l : resultCallbacks) {
                    l.onHostAuthDetailsUpdate(messagingException, accountId);
                }
            }
        }

        @Override
        public boolean onMdnChange() {
            boolean finalResult = false;
            synchronized (resultCallbacks) {
                for (Result l : resultCallbacks) {
                    boolean result = l.onMdnChange();
                    // Same any-true rule as handleSimChange: every listener is asked, and the
                    // result is true if any of them returned true.
                    finalResult = finalResult ? finalResult : result;
                }
                return finalResult;
            }
        }

        @Override
        public void passwordChangeStatus(MessagingException result, long accountId,
                                         boolean ignoreError) {
            Log.i(LOG_TAG, "<< passwordChangeStatus ignoreError=" + ignoreError);
            synchronized (resultCallbacks) {
                for (Result l : resultCallbacks) {
                    // Pure pass-through of the password change result.
                    l.passwordChangeNotify(result, accountId, ignoreError);
                }
            }
        }

        @Override
        public void promptChangeStatus(MessagingException result, long accountId) {
            Log.i(LOG_TAG, "<< promptChangeStatus");
            synchronized (resultCallbacks) {
                for (Result l : resultCallbacks) {
                    l.promptChangeNotify(result, accountId);
                }
            }
        }

        @Override
        public void retrieveFtNoOfDaysStatus(MessagingException result, long accountId,
                                             boolean ignoreError, boolean autoUpgrade) {
            Log.i(LOG_TAG, "<< retrieveFtNoOfDaysStatus ignoreError=" + ignoreError
                    + " autoUpgrade=" + autoUpgrade);
            synchronized (resultCallbacks) {
                for (Result l : resultCallbacks) {
                    // Pure pass-through; both flags reach getFtNoOfDaysNotify in the same order.
                    l.getFtNoOfDaysNotify(result, accountId, ignoreError, autoUpgrade);
                }
            }
        }

        @Override
        public void retrieveSpgUrlStatus(MessagingException result, long accountId,
                                         boolean ignoreError) {
            Log.i(LOG_TAG, "<< retrieveSpgUrlStatus ignoreError=" + ignoreError);
            synchronized (resultCallbacks) {
                for (Result l : resultCallbacks) {
                    // The account id comes first in the Result method, before the exception.
                    l.retrieveSpgUrlStatus(accountId, result, ignoreError);
                }
            }
        }

        @Override
        public void retrieveTcTextStatus(MessagingException result, long accountId) {
            Log.i(LOG_TAG, "<< retrieveTcTextStatus");
            synchronized (resultCallbacks) {
                for (Result l : resultCallbacks) {
                    l.getTcTextNotify(result, accountId);
                }
            }
        }

        @Override
        public void retrieveTcVersionStatus(MessagingException result, long accountId) {
            Log.i(LOG_TAG, "<< retrieveTcVersionStatus");
            synchronized (resultCallbacks) {
                for (Result l : resultCallbacks) {
                    l.getTcVersionNotify(result, accountId);
                }
            }
        }

        @Override
        public void sendPendingMessages(long accountId, final long messageId, final int progress,
                                        Exception e) {
            Log.i(LOG_TAG, "<< sendPendingMessages progress=" + progress + " messageId="
                    + messageId);
            MessagingException result = null;
            if (e != null) {
                if (e instanceof MessagingException) {
                    // Anything that is not a MessagingException is wrapped with its toString, so
                    // listeners get a MessagingException or null.
                    result = (MessagingException) e;
                } else {
                    result = new MessagingException(e.toString());
                }
            }
            synchronized (resultCallbacks) {
                for (Result l : resultCallbacks) {
                    l.sendMailCallback(result, accountId, messageId, progress);
                }
            }
        }

        @Override
        public void setGreetingStatus(MessagingException result, long greetingType) {
            synchronized (resultCallbacks) {
                for (Result l : resultCallbacks) {
                    // The greeting type is passed in the slot that Result names accountId.
                    l.setGreetingNotify(result, greetingType);
                }
            }
        }

        @Override
        public void statusMessageReceived(MessagingException result, long accountId) {
            Log.i(LOG_TAG, "<< statusMessageReceived, accountId = " + accountId);
            // Resets the protocol's MO SMS send time, then cancels the wait timer under the
            // callbacks lock before notifying, so a timer that has not yet fired will not also
            // report type 32.
            ProtocolManager.getProtocol(accountId).getMsgController().resetMoSmsSentTime();
            synchronized (resultCallbacks) {
                cancelSmsWaitTimer();
                for (Result l : resultCallbacks) {
                    Log.i(LOG_TAG, "statusMessageReceived, listener = " + l);
                    l.statusMessageReceived(result, accountId);
                }
            }
        }

        @Override
        public void statusMessageReceivedWithSameHash(MessagingException result, long accountId) {
            Log.i(LOG_TAG, "<< statusMessageReceivedWithSameHash");
            // Unlike statusMessageReceived, the wait timer is left running.
            ProtocolManager.getProtocol(accountId).getMsgController().resetMoSmsSentTime();
            synchronized (resultCallbacks) {
                for (Result l : resultCallbacks) {
                    l.statusMessageReceivedWithSameHash(result, accountId);
                }
            }
        }

        @Override
        public void synchronizeMailbox(final long accountId, final long mailboxId,
                                       final int totalCount, final ArrayList<Long> messageIds, final int progress, Exception e,
                                       final boolean userRequest, final boolean bootSync) {
            Log.i(LOG_TAG, "<< synchronizeMailbox mailbox=" + mailboxId + " numMsg=" + totalCount
                    + " progress=" + progress + ", exception = " + e);

            // Converted exactly as in sendPendingMessages, so listeners get a MessagingException
            // or null.
            MessagingException result = null;
            if (e != null) {
                if (e instanceof MessagingException) {
                    result = (MessagingException) e;
                } else {
                    result = new MessagingException(e.toString());
                }
            }

            // The first sync after boot clears any pending MWI for the account's slot, using slot
            // 0 when isGoogleFi() is true or the account is -1.
            if (bootSync) {
                Log.i(LOG_TAG, ">>>>  Clear MWI on first Sync after reboot  <<<<<<");

                int phoneId = !VolteUtility.isGoogleFi() && accountId != -1L ? Account.getPhoneId(
                        Vmail.getAppContext(), accountId) : 0;

                VolteUtility.clearPendingMwi(appContext, false, phoneId);
            }

            // Consumes the pending_service_flag set by resumePendingSync and arms the debug
            // service alarm once.
            if (Preference.getBoolean("pending_service_flag", accountId)) {
                Preference.putBoolean("pending_service_flag", false, accountId);
                Vmail.setDebugServiceAlarm();
            }
            // A failed inbox sync that the user or boot started puts the account into pending-sync
            // state: the connectivity callback is registered and pending_sync set, so
            // ConnectivityCallback later calls resumePendingSync. Background syncs that fail do
            // not set it.
            if (result != null
                    && Mailbox.getMailboxType(appContext, mailboxId) == 0
                    && (userRequest || bootSync)) {
                Log.e(LOG_TAG, "sync failed exception=" + result
                        + " bootupRequest=" + bootSync);
                connectionManager.register(connectivityCallback);
                Preference.putBoolean("pending_sync", true, accountId);
                Vmail.startDebugServiceForPendingSync();
            }
            // A successful, complete inbox sync ends pending-sync state for the account and
            // unregisters the callback.
            if (result == null
                    && progress == 100
                    && Mailbox.getMailboxType(appContext, mailboxId) == 0
                    && Preference.getBoolean("pending_sync", accountId)) {
                Preference.putBoolean("pending_sync", false, accountId);
                connectionManager.unregister(connectivityCallback);
            }

            // A complete greetings mailbox (type 10) sync removes the tui_update_greeting mark set
            // by greetingUpdated.
            if (result == null
                    && progress == 100
                    && Mailbox.getMailboxType(appContext, mailboxId) == 10) {
                Preference.remove(accountId, "tui_update_greeting");
            }

            // Inbox counts and the TUI-skipped state are refreshed before listeners get
            // updateMailboxCallback.
            if (result == null && progress == 100
                    && Mailbox.getMailboxType(appContext, mailboxId) == 0) {
                updateInboxStatus(accountId, true);
                ProtocolManager.getProtocol(accountId).updateTuiSkipped(accountId);
            }

            // The download manager is initialised on every report, whether the sync succeeded or
            // not.
            VmailDownloadManager.initVmailDownloadManager(appContext, Controller.this);

            synchronized (resultCallbacks) {
                for (Result l : resultCallbacks) {
                    l.updateMailboxCallback(result, accountId, mailboxId, progress, totalCount,
                            messageIds, userRequest, bootSync);
                }
            }

            // After listeners are told, the first successful inbox sync of an account, marked once
            // by first_greeting_sync, starts a greetings mailbox sync, plus a greeting check when
            // the capability reports isAluGreetingsSupported.
            if (result == null && 100 == progress
                    && Mailbox.getMailboxType(appContext, mailboxId) == 0) {
                if (!Preference.containsKey(accountId, "first_greeting_sync")) {
                    Preference.putBoolean("first_greeting_sync", true, accountId);
                    Mailbox greetMailbox = Mailbox
                            .restoreMailboxOfType(appContext, accountId,
                                    10);
                    if (greetMailbox != null) {
                        updateMailbox(accountId, greetMailbox.mId, false, false, false, false);
                    }
                    if (ProtocolManager.getProtocol(accountId).getCapability(accountId)
                            .isAluGreetingsSupported()) {
                        checkGreetingsExists(accountId, true, true);
                    }

                }
            }
        }

        @Override
        public void updateInboxFailed(MessagingException result, long accountId) {
            synchronized (resultCallbacks) {
                Log.i(LOG_TAG, "<< updateInboxFailed");
                for (Result l : resultCallbacks) {
                    // Pure pass-through of the inbox failure.
                    l.updateInboxFailNotify(result, accountId);
                }
            }
        }

        @Override
        public void updateInboxStatus(long accountId, boolean isBootSync) {
            Log.i(LOG_TAG, "<< updateInboxStatus");
            // The unheard count is read without an account id, and the wearable list is rebuilt on
            // a background thread before listeners are notified.
            int unheardMessageCount = VmailContent.Message.getUnHeardMessageCount(appContext);
            updateWearMessageList();
            synchronized (resultCallbacks) {
                for (Result l : resultCallbacks) {
                    l.updateInboxNotify(accountId, unheardMessageCount, isBootSync);
                }
            }
        }

        @Override
        public void updatePasswordLengthStatus(MessagingException msgException, long accountId,
                                               boolean fetchMin, boolean fetchMax) {
            Log.i(LOG_TAG, "updatePasswordLengthStatus()");
            synchronized (resultCallbacks) {
                for (Result l : resultCallbacks) {
                    // The fetchMin and fetchMax flags reach the listener in the slots it names
                    // ignoreError and isAutoUpgrade.
                    l.updatePasswordLengthStatus(msgException, accountId, fetchMin, fetchMax);
                }
            }
        }

        @Override
        public void upgradeDowngradeSubscriptionStatus(MessagingException result, long accountId,
                                                       String browserUrl) {
            Log.d(LOG_TAG, "<< upgradeDowngradeSubscriptionStatus, browserUrl = " + browserUrl);
            synchronized (resultCallbacks) {
                for (Result l : resultCallbacks) {
                    // The browser URL returned by the protocol is passed on unchanged.
                    l.upgradeDowngradeSubscriptionNotify(result, accountId, browserUrl);
                }
            }
        }

        @Override
        public void uploadGreetingStatus(MessagingException result, long progress, long accountId,
                                         long greetingType) {
            Log.i(LOG_TAG, "<< uploadGreetringStatus progress=" + progress + " greetingsType="
                    + greetingType + " result=" +
                    (result == null ? null : result.toString()));

            // A successful final report (progress 100, no exception) stores the greeting type
            // through setGreetingsType on a background thread; activateGreeting and
            // deactivateGreeting depend on this when the greeting was already in the requested
            // state.
            if (progress == 100 && (result == null || result.noException())) {
                Controller.this.setGreetingsType(accountId, greetingType);
            }
            synchronized (resultCallbacks) {
                for (Result l : resultCallbacks) {
                    l.uploadGreetingNotify(result, progress, accountId, greetingType);
                }
            }
        }
    }

    /**
     * Client callbacks for controller operations.
     */
    public abstract static class Result {
        /**
         * Written by setRegistered under the resultCallbacks lock and read by isRegistered without
         * it; volatile makes the latest write visible to every thread.
         */
        private volatile boolean registered;

        /**
         * Callback for archiveMessage; may be null if request didn't start.
         *
         * @param result null, or an error
         * @param messageId messageId of the message being archived
         */
        public void archiveMessageCallBack(MessagingException result, long accountId,
                                           long messageId, int progress) {
        }

        /**
         * Every callback here is an empty default and onMdnChange returns false, so subclasses
         * override only the events they need.
         */
        public void archiveMessageRefreshResultCallback(MessagingException result, long accountId,
                                                        long mailboxId, int progress) {
        }

        /**
         * LegacyListener.authenticateCallback passes its email address argument in the slot named
         * protocol.
         */
        public void authenticateCallback(long accountId, MessagingException result,
                                         String protocol, int progress) {
        }

        public void autoSaveMessageCountCallBack(MessagingException result, int messageCount,
                                                 long accountId) {
        }

        /**
         * Reached after deviceTypeUpdateCallback has already been sent to every listener.
         */
        public void checkEligibilityNotify(long accountId, MessagingException result,
                                           boolean ignoreError) {
        }

        public void checkGreetingfilePresentNotify(MessagingException e, boolean exists,
                                                   boolean isDefault) {
        }

        /**
         * Clear all status bar notification.
         */
        public void clearAllNotification(long accountId) {
        }

        /**
         * Callback when clear data is finished.
         */
        public void clearDataNotify(long accountId) {
        }

        /**
         * Callback when the NUT is closed.
         */
        public void closeNutNotify(MessagingException result, long accountId) {
        }

        /**
         * Callback when delete of a cdg group finishes.
         */
        public void deleteCdgNotify(MessagingException result, long accountId) {
        }

        /**
         * Invoked once device type is updated.
         */
        public void deviceTypeUpdateCallback() {
        }

        /**
         * Receives LegacyListener.dummyCallback, which carries no data.
         */
        public void dummyCallback() {
        }

        /**
         * Callback for FT number of days.
         */
        public void getFtNoOfDaysNotify(MessagingException result, long accountId,
                                        boolean ignoreError, boolean autoUpgrade) {
        }

        /**
         * Callback for greeting max length allowed.
         */
        public void getGreetingMaxLengthAllowedNotify(MessagingException result, long accountId,
                                                      boolean ignoreError, boolean autoUpgrade) {
        }

        /**
         * Update list of {@link MessageDetails} for wear module
         */
        public void getMsgDetailsList(ArrayList<MessageDetails> messageDetailsList) {
        }

        /**
         * Receives the quota root result from LegacyListener.getQuotaRootStatus.
         */
        public void getQuotaRootNotify(MessagingException result, long accountId) {
        }

        /**
         * Callback for term and condition text.
         */
        public void getTcTextNotify(MessagingException result, long accountId) {
        }

        /**
         * Callback for term and condition version.
         */
        public void getTcVersionNotify(MessagingException result, long accountId) {
        }

        /**
         * Callback when a greeting is updated.
         */
        public void greetingUpdated(long accountId, String phoneNumber) {
        }

        /**
         * Tells whether this listener instance is registered as callback in receiver queue.
         *
         * @return true if registered , false otherwise.
         */
        protected final boolean isRegistered() {
            // Reflects the last addResultCallback or removeResultCallback call made with this
            // instance.
            return registered;
        }

        /**
         * Callback when tui language is changed.
         */
        public void languageChangeNotify(MessagingException result, long accountId) {
        }

        /**
         * Callback for loadAttachment; may be partial as it notifies progress; may be null if
         * request didn't start
         *
         * @param result null, or an error
         * @param messageId messageId whose attachment is being loaded
         * @param attachmentId the attachment ID supplied in the original load request
         * @param progress the progress of the loading download ranging between 0 and 100 (for
         * progress bar)
         */
        public void loadAttachmentCallback(MessagingException result, long accountId,
                                           long messageId, long attachmentId, int progress) {
        }

        /**
         * Used to notify Message container callback is complete.
         */
        public void loadMessageForViewCallback(MessagingException result, long accountId,
                                               long messageId, int progress) {
        }

        /**
         * Enable or disable one time notification.
         */
        public void manageOneTimeNotification(boolean enable) {
        }

        /**
         * Callback for incompatible SMS.
         */
        public void notifyIncompatibleSmsCallback(MessagingException result, long accountId,
                                                  int quotaAvailable, boolean ignoreError) {
        }

        /**
         * Generalized notify new callback.
         */
        public void notifyNewCallback(MessagingException result, long accountId, int newMailCount) {
        }

        /**
         * Called by the three-argument notifyNewSmsCallback, which carries the phone id; the other
         * overload is not used for those events.
         */
        public void notifyNewCallback(MessagingException res, long accountId, int newMailCount,
                                      int phoneId) {
        }

        /**
         * Called by notifyNewSmsSecondSimCallback; the account id arrives as an int.
         */
        public void notifyNewSecondSimCallback(int newMailCount, int accountId, int phoneId) {
        }

        /**
         * Called by notifyOnReboot for the given account.
         */
        public void notifyOnReboot(long accountId) {
        }

        /**
         * Callback for a NUT state process request. If multiple callback instances are there,
         * they are all invoked.
         */
        public void nutStateProcessNotify() {
        }

        /**
         * Callback when the active greeting is fetched.
         */
        public void onActiveGreetingFetchUpdate(MessagingException result, long accountId,
                                                long greetingType, long messageKey, boolean activeGreetingsEnabled) {
        }

        /**
         * Callback for host auth detail update callback.
         *
         * @param result MessagingException instance or null if operation is successful
         * @param accountId for this Callback to be called
         */
        public void onHostAuthDetailsUpdate(MessagingException result, long accountId) {
        }

        /**
         * The default false adds nothing to the any-true result of LegacyListener.onMdnChange.
         */
        public boolean onMdnChange() {
            return false;
        }

        /**
         * Used by handleSimChange with the changed slot indices; the default false adds nothing to
         * its result.
         */
        public boolean onMdnChange(int[] simSlotIndex) {
            return false;
        }

        /**
         * Called once password is changed.
         */
        public void passwordChangeNotify(MessagingException result, long accountId,
                                         boolean ignoreError) {
        }

        /**
         * Receives the prompt change result from LegacyListener.promptChangeStatus.
         */
        public void promptChangeNotify(MessagingException result, long accountId) {
        }

        /**
         * Receives LegacyListener.retrieveSpgUrlStatus with the account id first.
         */
        public void retrieveSpgUrlStatus(long accountId, MessagingException result,
                                         boolean ignoreError) {
        }

        /**
         * Callback for sendMessage; may be partial as it notifies progress; may be null if request
         * didn't start.
         *
         * @param result null, or an error
         * @param messageId messageId for which message is sent
         * @param progress the progress of the loading download ranging between 0 and 100
         */
        public void sendMailCallback(MessagingException result, long accountId, long messageId,
                                     int progress) {
        }

        /**
         * Callback for checkMail progress.
         */
        public void serviceCheckMailCallback(MessagingException result, long accountId,
                                             long mailboxId, int progress, long tag) {
        }

        /**
         * LegacyListener.setGreetingStatus passes its greeting type in the second argument.
         */
        public void setGreetingNotify(MessagingException result, long accountId) {
        }

        /**
         * Set the registered state of this listener.
         */
        protected void setRegistered(boolean registered) {
            // Called only inside the resultCallbacks lock by addResultCallback and
            // removeResultCallback.
            this.registered = registered;
        }

        /**
         * Receives the status SMS outcome: the reply from LegacyListener or notifyIphoneStatusSms,
         * or type 32 with account -1 from the wait-timer timeout or the missing SEND_SMS
         * permission.
         */
        public void statusMessageReceived(MessagingException result, long accountId) {

        }

        /**
         * Called with the same arguments as statusMessageReceived, but the wait timer keeps
         * running.
         */
        public void statusMessageReceivedWithSameHash(MessagingException result, long accountId) {
        }

        /**
         * Called from notifyConnectionStatus with the carrier name.
         */
        public void updateConnectionStatus(MessagingException result, long accountId,
                                           String netwrokName) {
        }

        /**
         * Pure pass-through of LegacyListener.updateInboxFailed.
         */
        public void updateInboxFailNotify(MessagingException result, long accountId) {
        }

        /**
         * messageCount is the unheard count from updateInboxStatus; isBootSync is true after inbox
         * syncs, and after read-flag changes and archives unless isGoogleFi() is true.
         */
        public void updateInboxNotify(long accountId, int messageCount, boolean isBootSync) {
        }

        /**
         * Callback for synchronizeMailbox; may be partial as it notifies progress; may be null if
         * request didn't start.
         *
         * @param result null, or an error
         * @param mailboxId mailboxId on which sync operation is done
         * @param progress the progress of synchronization ranging between 0 and 100
         * @param newCount new mail arrived in new synchronization
         */
        public void updateMailboxCallback(MessagingException result, long accountId,
                                          long mailboxId, int progress, int newCount, ArrayList<Long> messageIds, boolean userRequest, boolean bootupReq) {
        }

        /**
         * Called from LegacyListener.listFolders with the folder listing progress.
         */
        public void updateMailboxListCallback(MessagingException messageException, long accountId,
                                              int progress) {
        }

        /**
         * LegacyListener passes its fetchMin and fetchMax flags in these two slots.
         */
        public void updatePasswordLengthStatus(MessagingException msgException, long accountId,
                                               boolean ignoreError, boolean isAutoUpgrade) {
        }

        /**
         * Receives the browser URL from the subscription change unchanged.
         */
        public void upgradeDowngradeSubscriptionNotify(MessagingException result, long accountId,
                                                       String browserUrl) {
        }

        /**
         * Callback for greeting upload status.
         */
        public void uploadGreetingNotify(MessagingException result, long progress, long accountId,
                                         long greetingsType) {
        }

        public void uploadGreetingStatusNotify(MessagingException result, long accountId,
                                               boolean ignoreError) {
        }
    }

}
