/*
 * Runs as an unbound Android service that decides in onStartCommand whether the system should
 * recreate it, and produces a diagnostic report when the system calls dump(). The start decision
 * reads a per-account pending-sync flag for every restored account plus one global data-preference
 * flag, and asks for a sticky restart if either is set. The report first prints device, build,
 * roaming and uptime data and the grant state of requested dangerous permissions. It then calls
 * the public static helpers in a fixed order; each of these takes only a Context and a writer, so
 * it can also be called from outside the service. The table helpers query a content URI for row
 * ids only, restore each id as a full object, print it, and close the cursor through
 * try-with-resources.
 */
package com.samsung.vvm.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.database.Cursor;
import android.os.IBinder;
import android.os.Process;
import android.os.SemSystemProperties;

import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.Carrier;
import com.samsung.vvm.carrier.vzw.volte.common.DeviceConfig;
import com.samsung.vvm.common.Device;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.CdgGroup;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.connectivity.ConnectionManager;
import com.samsung.vvm.debug.Preferences;
import com.samsung.vvm.download.StubManager;
import com.samsung.vvm.dump.ServiceLogger;
import com.samsung.vvm.factory.ProtocolManager;
import com.samsung.vvm.lifecycle.LifecycleTracker;
import com.samsung.vvm.media.MediaManager;
import com.samsung.vvm.permissions.EnumPermission;
import com.samsung.vvm.permissions.PermissionUtil;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Date;

public class VmailService extends Service {
    public static final String TAG = "UnifiedVVM_VmailService";
    /**
     * Set when the instance is constructed, before onCreate, and read only by dump() to compute
     * uptime: started at 1,000,000 ms and dumped at 1,060,000 ms gives upTime=60000ms.
     */
    private long startTime = System.currentTimeMillis();

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses every bind request, so the service is used only through start
        // requests and the system dump.
        return null;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Keep the service alive while any account still has a pending sync
        Account[] accounts = Account.restoreAccounts(this);
        boolean mHasPendingAccount = false;
        // The loop has no early exit, but the flag only ever goes from false to true, so one
        // flagged account is enough; a null accounts array leaves it false.
        for (int i = 0; accounts != null && i < accounts.length; i++) {
            if (Preference.getBoolean("pending_sync", accounts[i].mId)) {
                mHasPendingAccount = true;
            }
        }

        // The -1L key reads a global value, unlike the per-account mId key used in the loop above.
        boolean isDataPrefChanged = Preference.getBoolean("preferred_mobile_data_changed", -1L);
        // Called on every start command, whatever the flags are, and before the return value is
        // chosen.
        SubscriptionManagerUtil.checkAndChangeDefaultData();
        Log.i(TAG, ">>  onStartCommand << pendingSync=" + mHasPendingAccount + ", dataChanged = " + isDataPrefChanged);
        // START_STICKY makes the system recreate the service after it is killed; with no pending
        // account and the flag false, START_NOT_STICKY lets it stay stopped.
        if (mHasPendingAccount || isDataPrefChanged) {
            return START_STICKY;
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        Log.i(TAG, "dump started");
        writer.println("VmailService");

        writer.print("\nversion=" + Device.getSoftwareVersion(Vmail.getAppContext()));
        String svlteVer = SemSystemProperties.get("ro.ril.svlte1x");
        writer.print("\nsvlte1x=" + svlteVer);
        writer.print("\nepdg=" + DeviceConfig.isEpdgSupported());
        writer.print("\nroaming=" + ConnectionManager.getInstance().isRoaming());
        writer.print("\npId=" + Process.myPid());
        Date d = new Date(startTime);
        // Date.toString renders the millisecond value in the device's default time zone.
        writer.print(" startTime=" + "[" + d + "]");
        long currentTime = System.currentTimeMillis();
        d = new Date(currentTime);
        writer.print(" curTime=" + "[" + d + "]");
        long upTime = currentTime - startTime;
        writer.print(" upTime=" + upTime + "ms");
        // These three values are read with the global -1L key, not with any account id.
        writer.print(" omc_version_code=" + Preference.getString("version_code", -1L));
        writer.print(" omc_version_name=" + Preference.getString("version_name", -1L));
        writer.print(" omc_check_time=" + Preference.getLong("update_check_time", -1L));
        StubManager mm = StubManager.getInstance();
        long t = mm.getOmcCheckInterval();
        writer.print(" omc_check_interval=" + t);

        // This is the device-wide automatic sync switch, not a per-account setting.
        boolean masterSync = ContentResolver.getMasterSyncAutomatically();
        writer.println("\nmasterSyncStatus=" + masterSync);
        // One try covers every section below. The media, SIM and carrier helpers catch their own
        // exceptions and write them to the report, so the service log and lifecycle output still
        // follow.
        try {
            writer.println();
            // GET_PERMISSIONS is needed for requestedPermissions to be filled in; the field is
            // null when the package requests none, which the check below handles.
            PackageInfo pInfo = getPackageManager().getPackageInfo(Vmail.getAppContext().getPackageName(), PackageManager.GET_PERMISSIONS);
            // get all the permissions
            String[] permissions = pInfo.requestedPermissions;
            if (permissions != null) {
                writer.println("Permissions :");
                // iterate through the enum to find the permission status
                for (String permission : permissions) {
                    try {
                        EnumPermission enumPermission = EnumPermission.getPermissionEnumByName(permission);
                        // A permission is printed only if EnumPermission knows its name and its
                        // base protection level is dangerous; masking with PROTECTION_MASK_BASE
                        // drops the flag bits, so a dangerous level that carries extra flags still
                        // matches.
                        if (enumPermission != null && (getPackageManager().getPermissionInfo(permission, PackageManager.GET_META_DATA)
                                .protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS)
                            writer.println(permission + " granted = " + PermissionUtil.hasPermission(Vmail.getAppContext(), enumPermission));
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                }

            }
            writer.println();

            // The sections are printed in this order; an exception that escapes a helper, or a
            // failure of getPackageInfo above, skips every later section, and its stack trace goes
            // to standard error, not to the writer.
            dumpAllAccountInfo(this, writer);

            dumpAllAccountPreference(this, writer);
            dumpAllMailboxInfo(this, writer);

            dumpMessageTableInfo(this, writer);
            dumpMessageUpdatesInfo(this, writer);
            dumpMessageDeletesInfo(this, writer);
            dumpCdgTableInfo(this, writer);
            dumpMediaManagerCurrentState(this, writer);
            dumpSimCapabilities(this, writer);
            dumpCarrierDetails(this, writer);
            writer.println();
            ServiceLogger.dumpLog(writer);
            writer.println("\n" + LifecycleTracker.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "dump finished");
    }

    /**
     * Prints one line per account row; an id that no longer restores prints " null account", and a
     * null cursor leaves only the header.
     */
    public static void dumpAllAccountInfo(Context mContext, PrintWriter writer) {
        final String msg = "DUMP ALL THE VMAIL ACCOUNTS:";
        writer.println(msg);
        try (Cursor cursor = mContext.getContentResolver().
                query(Account.CONTENT_URI,
                        VmailContent.ID_PROJECTION,
                        null,
                        null,
                        null)) {
            if (cursor != null) {
                // Puts the cursor before the first row so that the first moveToNext lands on row
                // 0.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    // Column 0 of ID_PROJECTION is read as the row id and then used for the full
                    // restore.
                    long id = cursor.getLong(0);
                    Account account = Account.restoreAccountWithId(mContext, id);
                    if (account != null) {
                        String accountPrepend = account.dumpAccountInfo();
                        writer.println(accountPrepend);
                    } else {
                        writer.println(" null account");
                    }
                }
            }
        } catch (Exception e) {
            final String msgExcep = "Exception: ";
            writer.println(msgExcep + e);
        }
    }

    /**
     * With two or more account rows, each account's own preferences are printed under its id; with
     * zero or one row, or a null cursor, only the global -1L preferences are printed once. For
     * example, a single account with id 1 yields " Account :-1" and the global values, not account
     * 1's.
     */
    public static void dumpAllAccountPreference(Context mContext, PrintWriter writer) {
        writer.println("\nPreference Infomation:");

        try (Cursor cursor = mContext.getContentResolver().
                query(Account.CONTENT_URI,
                        VmailContent.ID_PROJECTION,
                        null,
                        null,
                        null)) {
            if (cursor != null && cursor.getCount() > 1) {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    final long id = cursor.getLong(0);

                    Account account = Account.restoreAccountWithId(mContext, id);
                    if (account != null) {
                        writer.println(" Account :" + id);
                        Preference.dump(id, writer);
                        // This call takes no account id, so in the multi-account branch the same
                        // debug preferences are written again under every account.
                        Preferences.getPreferences(mContext).dump(writer);
                    } else {
                        writer.println(" null account");
                    }

                }
            } else {
                writer.println(" Account :-1");
                Preference.dump(-1L, writer);
                Preferences.getPreferences(mContext).dump(writer);
            }
        } catch (Exception e) {
            writer.println("Exception: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Works like the account dump: ids are restored one at a time, and " null mailbox" marks an id
     * that does not restore.
     */
    public static void dumpAllMailboxInfo(Context mContext, PrintWriter writer) {
        writer.println();
        final String msg = "DUMP ALL THE VMAIL MAILBOX:";
        writer.println(msg);
        try (Cursor cursor = mContext.getContentResolver().
                query(Mailbox.CONTENT_URI,
                        VmailContent.ID_PROJECTION,
                        null,
                        null,
                        null)) {
            if (cursor != null) {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    Mailbox m = Mailbox.restoreMailboxWithId(mContext, id);
                    if (m != null) {
                        String accountPrepend = m.dumpMailboxInfo();
                        writer.println(accountPrepend);
                    } else {
                        writer.println(" null mailbox");
                    }
                }
            }
        } catch (Exception e) {
            final String msgExcep = "Exception: ";
            writer.println(msgExcep + e);
        }
    }

    /**
     * Unlike the account and mailbox dumps, rows that do not restore or are not occupied are
     * skipped without any placeholder line.
     */
    public static void dumpCdgTableInfo(Context mContext, PrintWriter pw) {
        pw.println();
        pw.println("DUMP CDG TABLE:");
        try (Cursor cursor = mContext.getContentResolver().query(
                CdgGroup.CONTENT_URI,
                VmailContent.ID_PROJECTION,
                null,
                null,
                null
        )) {
            if (cursor != null) {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    CdgGroup group = CdgGroup.restoreCdgGroupWithId(mContext, id);
                    if (group != null && group.isOccupied()) {
                        pw.println(group.toString());
                    }
                }
            }

        } catch (Exception e) {
            pw.println("Exception: " + e);
        }
    }

    /**
     * For each account, counts the messages in its mailbox of type 0; an account without such a
     * mailbox prints nothing at all.
     */
    public static void dumpMessageTableInfo(Context mContext, PrintWriter pw) {
        Account[] accounts = Account.restoreAccounts(mContext);
        if (accounts == null) {
            return;
        }

        for (Account account : accounts) {
            Mailbox mailbox = Mailbox.restoreMailboxOfType(mContext, account.mId, 0);

            if (mailbox == null)
                continue;

            pw.println();
            pw.println("MESSAGE DETAILS: Account=" + account.mId);
            int totalVoice = 0;
            int totalFax = 0;
            int dsnMessage = 0;
            int totalUrgent = 0;
            int sensitive = 0;
            VmailContent.Message message;


            try (Cursor cursor = mContext.getContentResolver().
                    query(VmailContent.Message.CONTENT_URI,
                            VmailContent.ID_PROJECTION,
                            "mailboxKey=?",
                            new String[]{Long.toString(mailbox.mId)},
                            null)) {
                // Without a cursor this account's summary is skipped entirely
                if (cursor == null) {
                    continue;
                }

                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    message = VmailContent.Message.restoreMessageWithId(mContext, id);
                    if (message == null)
                        continue;

                    // Fax is tested before delivery failure, and only the remaining messages count
                    // as voice. Urgent and sensitive are subsets of voice, and an urgent message
                    // is never also counted as sensitive: three voice messages, one urgent and
                    // sensitive and one only sensitive, give voice=3 urgent=1 sensitive=1.
                    if (message.isFaxMessage())
                        totalFax++;
                    else if (message.isDeliveryFailed())
                        dsnMessage++;
                    else {
                        totalVoice++;
                        if (message.isUrgentMessage())
                            totalUrgent++;
                        else if (message.isSensitiveMessage()) {
                            sensitive++;
                        }
                    }
                }
            } catch (Exception e) {
                // After an exception the counts reached so far are still printed by the lines
                // below.
                pw.println("Exception: " + e);
            }

            pw.println(" voice(urgent+snsitive)=" + totalVoice + " fax=" + totalFax +
                    " dsnMessage=" + dsnMessage + " urgent=" + totalUrgent + " sensitive=" +
                    sensitive);
            // Read from the per-account preference, not from the query, so it is printed even when
            // the query failed.
            int occupied = Preference.getInt("occupied_messages_by_quota", account.mId);
            pw.println(" server inbox occupied=" + occupied);
        }
    }

    public static void dumpMessageUpdatesInfo(Context mContext, PrintWriter pw) {
        pw.println();
        pw.println("DUMP MESSAGE_UPDATES TABLE:");
        try (Cursor cursor = mContext.getContentResolver().query(
                VmailContent.Message.UPDATED_CONTENT_URI,
                VmailContent.ID_PROJECTION,
                null,
                null,
                null
        )) {
            if (cursor != null) {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    // The message is restored through UPDATED_CONTENT_URI so the row comes from
                    // the updates table and not from the main message table.
                    VmailContent.Message message = VmailContent.Message.restoreMessageWithId(mContext, id,
                            VmailContent.Message.UPDATED_CONTENT_URI);
                    if (message != null) {
                        pw.println(message.toString());
                    } else {
                        pw.println(" null message_updates");
                    }
                }
            }

        } catch (Exception e) {
            pw.println("Exception: " + e);
        }
    }

    public static void dumpMessageDeletesInfo(Context mContext, PrintWriter pw) {
        pw.println();
        pw.println("DUMP MESSAGE_DELETES TABLE:");
        try (Cursor cursor = mContext.getContentResolver().query(
                VmailContent.Message.DELETED_CONTENT_URI,
                VmailContent.ID_PROJECTION,
                null,
                null,
                null
        )) {
            if (cursor != null) {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    // The id is restored through DELETED_CONTENT_URI, so it is looked up in the
                    // deletes table it was read from.
                    VmailContent.Message message = VmailContent.Message.restoreMessageWithId(mContext, id,
                            VmailContent.Message.DELETED_CONTENT_URI);
                    if (message != null) {
                        pw.println(message.toString());
                    } else {
                        pw.println(" null message_deletes");
                    }
                }
            }

        } catch (Exception e) {
            pw.println("Exception: " + e);
        }
    }

    public static void dumpMediaManagerCurrentState(Context mContext, PrintWriter pw) {
        MediaManager mediaManager = null;
        pw.println("\nMedia Manager Current State:");
        // Any exception here is written to the output, and the remaining sections of dump() still run.
        try {
            mediaManager = MediaManager.getInstance();
            // The text is whatever the singleton's toString returns; a null result prints " null
            // ".
            String details = mediaManager.toString();
            pw.println(details != null ? details : " null ");
        } catch (Exception e) {
            pw.println("Exception: " + e);
        }

    }

    public static void dumpSimCapabilities(Context mContext, PrintWriter pw) {
        pw.println("\nSIM CAPABILITIES Details:");
        // As with the media state, a failure here is written out and does not stop dump().
        try {
            // If either lookup returns null, the chained call throws NullPointerException, which
            // the catch below writes to the report.
            String details = ProtocolManager.getProtocol(-1L)
                    .getCapability(-1L).toString();
            pw.println(details != null ? details : " null ");
        } catch (Exception e) {
            pw.println("Exception: " + e);
        }
    }

    public static void dumpCarrierDetails(Context mContext, PrintWriter pw) {
        pw.println("\nCarrier Config:");
        try {
            // The carrier text is printed as returned, or " null " if there is none; a thrown
            // exception is written out and the dump continues with the service log.
            String details = Carrier.getDetails();
            pw.println(details != null ? details : " null ");
        } catch (Exception e) {
            pw.println("Exception: " + e);
        }
    }

}
