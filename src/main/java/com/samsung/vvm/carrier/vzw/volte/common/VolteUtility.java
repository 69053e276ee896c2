/*
 * Provides static helpers for the voicemail app. They read per-account provisioning and quota
 * values from Preference, build SQL selections and content-provider queries over messages and
 * greetings, copy attachments into shared storage for sharing, draw circular contact thumbnails,
 * and build dialogs and launch intents. Sharing runs from shareVoiceMail through getAttachmentUris
 * and getFileUri into copyFile or getFileContentUri. Search runs from getSearchSelectionString
 * through getStringWithEscape and, for * or ?, the wildcard builder. processBroadcastIntent
 * toggles the launcher component and passes boot, SIM-state and emergency events to Controller.
 * The only shared mutable state is the public permission-group map, which seperatePermissionGroups
 * fills, and the data-directory File that isLowMemory measures.
 */
package com.samsung.vvm.carrier.vzw.volte.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.SemSystemProperties;
import android.os.StatFs;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.samsung.android.feature.SemCscFeature;
import com.samsung.android.graphics.spr.SemPathRenderingDrawable;
import com.samsung.android.util.SemLog;
import com.samsung.vvm.Controller;
import com.samsung.vvm.DesktopModeManagerUtil;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.activity.ArchivedFileList;
import com.samsung.vvm.activity.ExitVvmApp;
import com.samsung.vvm.activity.MessageForward;
import com.samsung.vvm.activity.MessageReply;
import com.samsung.vvm.activity.setup.AccountSettings;
import com.samsung.vvm.archive.Archive;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.mail.MessagingException;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.CdgGroup;
import com.samsung.vvm.common.provider.Contact;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.common.utility.AttachmentUtilities;
import com.samsung.vvm.common.utility.Utility;
import com.samsung.vvm.connectivity.ConnectionManager;
import com.samsung.vvm.contact.ContactCache;
import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.dump.DumpManager;
import com.samsung.vvm.dump.ServiceLogger;
import com.samsung.vvm.permissions.EnumPermission;
import com.samsung.vvm.permissions.PermissionUtil;
import com.samsung.vvm.reflection.IccCardConstantsWrapper;
import com.samsung.vvm.reflection.IntentWrapper;
import com.samsung.vvm.reflection.PackageMangerWrapper;
import com.samsung.vvm.reflection.TelephonyIntentsWrapper;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.vvmapp.VVMApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VolteUtility {

    private static final String TAG = "VolteUtility";

    public static final int AVERAGE_SIZE_OF_A_MESSAGE = 50000; // 50KB

    /**
     * Key looked up through SemCscFeature by isServiceAllowed; the value found there is read as a
     * comma-separated list of package names.
     */
    private static final String TAG_CSCFEATURE_COMMON_CONFIGALLOWEDPACKAGESDURINGPOWERSAVING =
            "CscFeature_Common_ConfigAllowedPackagesDuringPowerSaving";
    /**
     * Base of the contact view Uri built in viewContactDetails; the numeric contact id is appended
     * directly, so the trailing slash must stay.
     */
    private static final String CONTACTS_URI = "content://com.android.contacts/contacts/";
    /**
     * Filesystem whose free space isLowMemory measures with StatFs; it is set once when the class
     * loads.
     */
    private static File PATH = Environment.getDataDirectory();
    /**
     * Returned by getPrefixMessage, and placed in front of the type prefix in shared file names
     * built by getExternalFile.
     */
    private static final String EMPTY_MESSAGE_PREFIX = "";

    /**
     * Search scopes for getSearchSelectionString. Any value other than SEARCH_SENDER, SEARCH_NOTE
     * or SEARCH_TRANSCRIPT, SEARCH_ALL included, takes the default branch, which matches contact
     * name, transcription, notes and sender number together.
     */
    public static final int SEARCH_ALL = 0;
    public static final int SEARCH_SENDER = 1;
    public static final int SEARCH_NOTE = 2;
    public static final int SEARCH_TRANSCRIPT = 3;

    /**
     * sendSMS checks the full text, fixed prefix included, against this length to choose between
     * one SMS and a multipart send.
     */
    public static final int ONE_SMS_TEXT_LIMIT = 160;

    /**
     * HashMap to hold permission groups
     */
    public static HashMap<String, ArrayList<String>> mPermissionGroup = new HashMap<>();

    /**
     * Opens the contacts app's show-or-create screen for a tel: Uri built from the number. If no
     * activity handles that action, the ActivityNotFoundException is caught and a short toast is
     * shown instead.
     */
    public static void addContactDetails(String contactNumber, Activity activity) {
        Uri contactUri = Uri.fromParts("tel", contactNumber, null);
        Intent intent = new Intent("com.android.contacts.action.SHOW_OR_CREATE_CONTACT", contactUri);
        intent.putExtra("android.provider.extra.MODE", 4);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Will appear when Activity doesn't exist
            e.printStackTrace();
            Toast.makeText(activity, activity.getString(R.string.activity_not_found),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public static Uri copyFile(String newFileName, File orignalFile, boolean returnFileUri) {
        Uri fileUri = null;
        File newFile = null;
        FileOutputStream opstream = null;
        FileInputStream fstream = null;
        int chunk = 0;
        // The buffer is sized to the whole source file, so the entire file is held in memory. An
        // empty source gives a zero-length buffer, and the read loop is then skipped.
        byte data[] = new byte[(int) orignalFile.length()];
        try {
            fstream = new FileInputStream(orignalFile);
            while (data.length > 0 && -1 != (chunk = fstream.read(data)))
                ;
            newFile = new File(newFileName);
            // Without this, opening the output stream fails with FileNotFoundException when the
            // target folder is new, and control ends in the IOException handler below with a null
            // result.
            newFile.getParentFile().mkdirs(); // create directory if it
                                              // doesn't exists.
            opstream = new FileOutputStream(newFileName);
            opstream.write(data, 0, data.length);
            // returnFileUri picks a plain file Uri. Otherwise the copy is looked up in, or added
            // to, the media store, which returns null when storage permission is missing.
            if (returnFileUri)
                fileUri = Uri.fromFile(newFile);
            else
                fileUri = getFileContentUri(Vmail.getAppContext(), newFile);
        } catch (IOException e) {
            e.printStackTrace();
            // After an I/O failure any partly written copy is removed, so no truncated file is
            // left behind; the method then returns null.
            if ((newFile != null) && (newFile.exists())) {
                if (!newFile.delete()) {
                    Log.e(TAG, "delete file failure filename=" + newFile.getName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed in finally on every path. Because they share one try, an
            // IOException while closing the output stream means the input stream is not closed.
            try {
                if (opstream != null) {
                    opstream.close();
                }
                if (fstream != null) {
                    fstream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return fileUri;
    }

    /**
     * Resolves a file to a media store Uri. It reuses an existing row for the same absolute path,
     * inserts a new row when the file exists, and otherwise returns null. It also returns null
     * without storage permission.
     */
    public static Uri getFileContentUri(Context context, File file) {
        Uri voiceMailUri = null;
        if (!PermissionUtil.hasPermission(Vmail.getAppContext(),
                EnumPermission.PERMISSION_WRITE_EXTERNAL_STORAGE)) {
            com.samsung.vvm.utils.Log.e(TAG, "getFileContentUri storage permission is missing");
            return voiceMailUri;
        }
        String filePath = file.getAbsolutePath();
        // Looks up the row whose DATA column equals the absolute path, so repeated calls for the
        // same file reuse one row instead of adding duplicates.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Files.getContentUri("external"), new String[] {
                    MediaStore.MediaColumns._ID
                }, MediaStore.MediaColumns.DATA + "=? ", new String[] {
                    filePath
                }, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                // The row id is appended to the external files collection Uri; for example, id 57
                // gives that collection Uri followed by /57.
                voiceMailUri = Uri.withAppendedPath(MediaStore.Files.getContentUri("external"), ""
                        + id);
            } else if (file.exists()) {
                // Reached only when no row matched. A new row is inserted just for a file present
                // on disk, so a missing file leaves the result null.
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, filePath);
                voiceMailUri = context.getContentResolver().insert(
                        MediaStore.Files.getContentUri("external"), values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return voiceMailUri;

    }

    /**
     * Removes the media store row for a file's absolute path and returns the provider's
     * deleted-row count. The count is 0 when permission is missing, no row matches or the query
     * throws.
     */
    public static int deleteMediaStoreContentUri(Context context, File file) {
        int returnVal = 0;
        if (!PermissionUtil.hasPermission(Vmail.getAppContext(),
                EnumPermission.PERMISSION_WRITE_EXTERNAL_STORAGE)) {
            com.samsung.vvm.utils.Log.e(TAG,
                    "deleteMediaStoreContentUri storage permission is missing");
            return returnVal;
        }
        String filePath = file.getAbsolutePath();
        int id = 0;
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Files.getContentUri("external"), new String[] {
                    MediaStore.MediaColumns._ID
                }, MediaStore.MediaColumns.DATA + "=? ", new String[] {
                    filePath
                }, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // The id comes from the first matching row only; any further rows with the same
                // path are left in place.
                id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri voiceMailUri = Uri.withAppendedPath(
                        MediaStore.Files.getContentUri("external"), "" + id);
                returnVal = context.getContentResolver().delete(voiceMailUri, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return returnVal;
    }

    /**
     * Returns an indeterminate spinner dialog that cannot be dismissed by touching outside it. The
     * caller must still call show().
     */
    public static ProgressDialog createProgressDialog(String message, boolean isCancellable,
            Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(isCancellable);
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

    /**
     * Returns true only if all of these hold: the stored end date parses, now is after it, the
     * over-banner flag is unset, and today's day-of-month number is greater than that of the end
     * date.
     */
    public static boolean doShowFreeTrialOver(long accountId) {
        boolean isFreeTrialOver = false;
        String freeTrialExpStrDate = Preference.getString("ftenddate", accountId);
        if (TextUtils.isEmpty(freeTrialExpStrDate)) {
            Log.e(TAG, "free trial end date missing");
            return isFreeTrialOver;
        }
        Date freeTrialExpDate = null;
        Date today;
        // The stored end date must be in MM/dd/yyyy form. An unparsable value only prints the
        // stack trace and leaves the date null, which yields false below.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
        try {
            freeTrialExpDate = format.parse(freeTrialExpStrDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        today = new Date();
        if (freeTrialExpDate != null) {
            if (today.after(freeTrialExpDate)) {
                if (!Preference.getBoolean("freetrial_over_displayed", accountId)) {
                    int todayDay = today.getDate();
                    int expiryDay = freeTrialExpDate.getDate();
                    if (todayDay > expiryDay)
                        isFreeTrialOver = true;
                }
            }
        }
        return isFreeTrialOver;
    }

    /**
     * Combines checkExactExpiryDate with the reminder-displayed flag: true only while the end date
     * is within five days and the reminder has not yet been shown.
     */
    public static boolean doShowFreeTrialReminder(long accountId) {
        boolean isFreeTrialReminderExpired = false;
        isFreeTrialReminderExpired = checkExactExpiryDate(accountId);
        if (isFreeTrialReminderExpired) {
            // show reminder banner only once
            if (Preference.getBoolean("freetrial_reminder_displayed", accountId))
                isFreeTrialReminderExpired = false;
        }
        return isFreeTrialReminderExpired;
    }

    /**
     * Returns true when the free-trial end date, parsed as MM/dd/yyyy at local midnight, is less
     * than five days from now. A missing or unparsable date returns false.
     */
    public static boolean checkExactExpiryDate(long accountId) {
        boolean isFreeTrailRemindTime = false;
        String freeTrialExpStrDate = Preference.getString("ftenddate", accountId);
        if (TextUtils.isEmpty(freeTrialExpStrDate)) {
            Log.e(TAG, "free trial end date missing");
            return isFreeTrailRemindTime;
        }
        Date freeTrialExpDate = null;
        Date today;
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
        try {
            freeTrialExpDate = format.parse(freeTrialExpStrDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return isFreeTrailRemindTime;
        }
        today = new Date();
        // if there is less then 5 days for expire (in milliseconds)
        Log.i(TAG, "expiry Date=" + getRedableTime(freeTrialExpDate));
        Log.i(TAG, "current Date=" + getRedableTime(today));
        long currTime = today.getTime();
        long expiryTime = freeTrialExpDate.getTime();
        // 432000000 ms is 5 × 86,400,000 ms. A date already past gives a negative difference and
        // so also returns true. For example, an end date 2 days ahead gives about 172,800,000,
        // which is below the limit.
        if (expiryTime - currTime < 432000000L) {
            isFreeTrailRemindTime = true;
        }
        return isFreeTrailRemindTime;
    }

    /**
     * Returns a days-left count computed from the stored end date. When the date is missing,
     * unparsable or more than five days away, the caller's daysLeft is returned unchanged.
     */
    public static int getExactDaysLeftForExpiry(long accountId, int daysLeft) {
        int daysForExpiry = daysLeft;
        String freeTrialExpStrDate = Preference.getString("ftenddate", accountId);
        if (TextUtils.isEmpty(freeTrialExpStrDate)) {
            Log.e(TAG, "free trial end date missing");
            return daysForExpiry;
        }
        Date freeTrialExpDate = null;
        Date today;
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
        try {
            freeTrialExpDate = format.parse(freeTrialExpStrDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return daysForExpiry;
        }
        today = new Date();
        // if there is less then 5 days for expire (in milliseconds)
        Log.i(TAG, "expiry Date=" + getRedableTime(freeTrialExpDate));
        Log.i(TAG, "current Date=" + getRedableTime(today));
        long currTime = today.getTime();
        long expiryTime = freeTrialExpDate.getTime();
        long diff = expiryTime - currTime;
        // Exactly five days returns 5, under one day (past dates included) returns 0, and
        // otherwise whole days plus one are returned. For example, 2.5 days is 216,000,000 ms, so
        // 216000000/86400000 = 2, plus 1 gives 3.
        if (432000000L >= diff) {
            if (432000000L == diff)
                daysForExpiry = 5;
            else if (86400000L > diff)
                daysForExpiry = 0;
            else
                daysForExpiry = (int) (diff / 86400000L + 1L);
        }
        return daysForExpiry;
    }

    /**
     * Formats a date for log output only, using month abbreviation, day, year and a 12-hour clock
     * with seconds.
     */
    private static String getRedableTime(Date today) {
        String date;
        SimpleDateFormat sdfDate = new SimpleDateFormat("MMM d, yyyy h:mm:ss a");
        date = sdfDate.format(today);
        return date;
    }

    /**
     * Starts the forward screen for one message, passing the account and message ids as extras.
     */
    public static void forward(Context context, long messageId, long accountId) {
        Intent intent = new Intent(context, MessageForward.class);
        intent.putExtra("EXTRA_ACCOUNT_ID", accountId);
        intent.putExtra("EXTRA_MESSAGE_ID", messageId);
        context.startActivity(intent);
    }

    /**
     * Maps a null account to -1, so callers such as isAuthStateActive can pass the result straight
     * to Preference lookups.
     */
    public static long getAccountId(Account account) {
        return (account == null) ? -1 : account.mId;
    }

    // Greeting types: custom or general (1), voice signature (2), CDG (4)
    public static Cursor getActiveGreetingCursor(ContentResolver resolver) {
        // The selection reads type IN (1,2,4) AND syncServerId IS NOT NULL AND flags & 4096.
        // SQLite treats a nonzero integer expression as true, so only rows with the 4096 bit set
        // in flags pass.
        StringBuilder sb = new StringBuilder();
        sb.append(" IN (");
        sb.append(1);
        sb.append("," + 2);
        sb.append("," + 4);
        sb.append(")");
        return resolver.query(VmailContent.Message.CONTENT_URI,
                VmailContent.Message.CONTENT_PROJECTION, "type" + sb.toString()
                        + " AND syncServerId IS NOT NULL"
                        + " AND flags & 4096", null, null);
    }

    /**
     * Same active-flag filter as getActiveGreetingCursor, but only types 1 and 2, so CDG greetings
     * (type 4) are left out.
     */
    public static Cursor getActiveNonCdgGreetingsCursor(ContentResolver resolver) {
        StringBuilder sb = new StringBuilder();
        sb.append(" IN (");
        sb.append(1);
        sb.append("," + 2);
        sb.append(")");
        return resolver.query(VmailContent.Message.CONTENT_URI,
                VmailContent.Message.CONTENT_PROJECTION, "type" + sb.toString()
                        + " AND syncServerId IS NOT NULL"
                        + " AND flags & 4096", null, null);
    }

    /**
     * Chooses the archive root: the external SD card only when it is mounted and archive_location
     * is 1; otherwise internal storage. /VisualVoiceMail is always appended.
     */
    public static String getArchiveLocation(Context context, long mAccountId) {
        String archive_sdcard_directory = "";
        if (Utility.isExternSDCardMounted(context)
                && (Preference.getInt("archive_location", mAccountId)) == 1) {
            archive_sdcard_directory += Utility.getExternalStorageDirectorySd(context);
        } else {
            archive_sdcard_directory += Utility.getInternalStorageDirectorySd(context);
        }
        return archive_sdcard_directory + "/VisualVoiceMail";
    }

    /**
     * Archive metadata sits in a hidden .data folder under the archive root, so it follows the
     * same SD-card or internal-storage choice.
     */
    public static String getArchiveMetadataLocation(Context context, long mAccountId) {
        return getArchiveLocation(context, mAccountId) + "/.data";
    }

    /**
     * Returns the path text shown to users for internal archives. Easy mode and the storage-path
     * flag are checked first, then the device model picks the All or Device storage wording.
     */
    public static String getDeviceLocation() {
        if (isEasyMode(Vmail.getAppContext())) {
            if (DeviceConfig.isStoragePathChangeRequired())
                return "My Files > Internal storage > VisualVoiceMail";

            else if ("SM-N900V".equals(android.os.Build.MODEL)
                    || "SM-N910V".equals(android.os.Build.MODEL)
                    || "SM-N915V".equals(android.os.Build.MODEL)
                    || "SM-G360V".equals(android.os.Build.MODEL))
                return "My Files > All > VisualVoiceMail";
            else
                return "My Files > Device storage > VisualVoiceMail";
        } else if (DeviceConfig.isStoragePathChangeRequired())
            return "My Files > Internal storage > VisualVoiceMail";
        else if ("SM-N900V".equals(android.os.Build.MODEL))
            return "My Files > All > VisualVoiceMail";
        else
            return "My Files > Device storage > VisualVoiceMail";
    }

    /**
     * Returns the SD-card path text. Outside easy mode only the model check applies; in easy mode
     * only the storage-path flag applies.
     */
    public static String getSdCardLocation() {
        if (isEasyMode(Vmail.getAppContext())) {
            if (DeviceConfig.isStoragePathChangeRequired())
                return "My Files > SD card > VisualVoiceMail";
            else
                return "My Files > All > SD card > VisualVoiceMail";
        } else if ("SM-N900V".equals(android.os.Build.MODEL))
            return "My Files > All > SD card > VisualVoiceMail";
        else
            return "My Files > SD card > VisualVoiceMail";

    }

    /**
     * Returns the device-storage path text. When the storage-path flag is set, both branches give
     * the Internal storage wording.
     */
    public static String getDeviceStorageLocation() {
        if (isEasyMode(Vmail.getAppContext())) {
            if (DeviceConfig.isStoragePathChangeRequired())
                return "My Files > Internal storage > VisualVoiceMail";
            else
                return "My Files > All > Device storage > VisualVoiceMail";
        } else {
            if (DeviceConfig.isStoragePathChangeRequired())
                return "My Files > Internal storage > VisualVoiceMail";
            else if ("SM-N900V".equals(android.os.Build.MODEL))
                return "My Files > All > Device storage > VisualVoiceMail";
            else
                return "My Files > Device storage > VisualVoiceMail";
        }

    }

    /**
     * Builds the archive warning shown before saving or deleting. The path text comes from the SD
     * card and archive_location; mailboxType and count then pick one of four string templates.
     */
    public static String getArchivingWarning(Activity activity, long mAccountId, int count,
            int mailboxType) {
        int archive_value = Preference.getInt("archive_location", mAccountId);

        String archive_sdcard_verbiage;
        // Without a mounted SD card the archive_location value is ignored and the generic device
        // location text is used.
        if (Utility.isExternSDCardMounted(activity)) {
            if (archive_value == 0) {
                archive_sdcard_verbiage = getDeviceStorageLocation();
            } else {
                archive_sdcard_verbiage = getSdCardLocation();
            }
        } else {
            archive_sdcard_verbiage = getDeviceLocation();
        }
        // mailboxType 6 picks the delete variants; any count above 1 picks the plural template,
        // which takes the count before the path. For example, count 3 in type 6 formats
        // archive_warning_delete_multiple with 3 and the path.
        return (mailboxType == 6) ? (count > 1 ? String
                .format(activity.getResources()
                        .getString(R.string.archive_warning_delete_multiple), count,
                        archive_sdcard_verbiage) : String.format(activity.getResources()
                .getString(R.string.archive_warning_delete_single), archive_sdcard_verbiage))
                : (count > 1 ? String.format(activity.getResources().getString(
                        R.string.archive_warning_multiple), count, archive_sdcard_verbiage)
                        : String.format(
                                activity.getResources().getString(R.string.archive_warning_single),
                                archive_sdcard_verbiage));
    }

    /**
     * Reads the stored auth state that isAuthStateActive tests and that setAuthState writes.
     */
    public static int getAuthState(long accountId) {
        return Preference.getInt("account_auth_state", accountId);
    }

    /**
     * Picks the dialog button label resource. A non-null exception takes priority over errorcode,
     * and the close label is kept only for exception type 32, error code 2, or error code 6 when
     * the status is neither U nor P.
     */
    public static int getButtonText(int errorcode, MessagingException showException,
            Context context, long accountId) {
        int buttonTextId = R.string.close_visual_voicemail;
        if (showException != null) {
            switch (showException.getExceptionType()) {
                case 32:
                    buttonTextId = R.string.close_visual_voicemail;
                    break;
                default:
                    buttonTextId = R.string.call_vm_option;
            }
        } else {
            switch (errorcode) {
                case 2:
                    buttonTextId = R.string.close_visual_voicemail;
                    break;
                case 6:
                    // For code 6 the stored status decides: U or P (in any case) offers the call
                    // option; any other status, including a missing one, offers close.
                    String status = Preference.getString("st", accountId);
                    if ("U".equalsIgnoreCase(status) || "P".equalsIgnoreCase(status)) {
                        buttonTextId = R.string.call_vm_option;
                    } else {
                        buttonTextId = R.string.close_visual_voicemail;
                    }
                    break;
                default:
                    buttonTextId = R.string.call_vm_option;
            }
        }
        return buttonTextId;
    }

    /**
     * Returns every CDG greeting (type 4) that has a server id, without the flags test the active
     * queries apply.
     */
    public static Cursor getCdgGreetingsCursor(ContentResolver resolver) {
        StringBuilder sb = new StringBuilder();
        sb.append(" IN (");
        sb.append(4);
        sb.append(")");
        return resolver.query(VmailContent.Message.CONTENT_URI,
                VmailContent.Message.CONTENT_PROJECTION, "type" + sb.toString()
                        + " AND syncServerId IS NOT NULL", null,
                null);
    }

    /**
     * Builds a default password of "1" followed by the last four digits of the MDN; for example,
     * MDN 0123456789 gives 16789. An empty MDN gives just "1".
     */
    public static String getDefaultPassword(long accountId) throws MessagingException {
        StringBuilder oldPassword = new StringBuilder();
        oldPassword.append("1");
        String mdn = ConnectionManager.getInstance().getMdn();
        if (!TextUtils.isEmpty(mdn))
            oldPassword.append(mdn.substring(mdn.length() - 4, mdn.length()));
        return oldPassword.toString();
    }

    /**
     * Returns the exception's own message when an exception with a type other than -1 is given;
     * otherwise the resource text for errorCode. Codes unknown to getErrorStringId yield null.
     */
    public static String getErrorDescription(Context context, int errorCode,
            MessagingException result, long mAccountId) {
        String errDescription = null;
        if (result != null && result.getExceptionType() != -1) {
            errDescription = result.getMessage();
        } else {
            int errMsgId = getErrorStringId(errorCode, context, mAccountId);
            if (-1 != errMsgId) {
                errDescription = context.getString(errMsgId);
            }
        }
        return errDescription;
    }

    /**
     * Same choice as getErrorDescription, but it returns the resource id, which is -1 when nothing
     * matches.
     */
    public static int getErrorDescriptionId(Context context, int errorCode,
            MessagingException result, long mAccountId) {
        int errMsgId = -1;
        if (result != null && result.getExceptionType() != -1) {
            errMsgId = result.getErrorMessageId();
        } else {
            errMsgId = getErrorStringId(errorCode, context, mAccountId);
        }
        return errMsgId;
    }

    /**
     * Maps error codes to message resources. Codes 2, 8, 9 and 10 share one timeout message, code
     * 6 depends on the stored status, and any unlisted code returns -1.
     */
    public static int getErrorStringId(int errorCode, Context context, long accountId) {
        int errId = -1;
        switch (errorCode) {
            case 6:
                String status = Preference.getString("st", accountId);
                errId = ("U".equalsIgnoreCase(status) || "P"
                        .equalsIgnoreCase(status)) ? R.string.error_prompt_provisioning_status
                        : R.string.error_prompt_block_status;
                break;

            case 2:
            case 8:
            case 9:
            case 10:
                errId = R.string.sms_timeout_error;
                break;

            case -1:
                errId = R.string.volte_system_error;
                break;

            case 3:
                errId = R.string.volte_password_mismatch;
                break;

            case 4:
                errId = R.string.volte_invalid_password;
                break;
            case 5:
                errId = R.string.volte_repeating_digit_password_error;
                break;

            case 7:
                errId = R.string.volte_consecutive_digit_password_error;
                break;
        }
        return errId;
    }

    /**
     * Picks a file extension by substring search in the lower-cased MIME type, so "audio/AMR"
     * gives ".amr". Anything else, or null, returns null, and getExternalFile then adds no
     * extension.
     */
    public static String getExtensionByMimeType(String mimeType) {
        String extension = null;
        Log.i(TAG, "MimeType" + mimeType);
        if (mimeType != null) {
            String mimeTypeInLowerCase = mimeType.toLowerCase();
            if (mimeTypeInLowerCase.contains("amr")) {
                extension = ".amr";
            } else if (mimeTypeInLowerCase.contains("pdf")) {
                extension = ".pdf";
            }
        }
        return extension;
    }

    /**
     * This function will return the file list
     * 
     * @param String path of the directory, String extension
     * @return Filelist
     */
    public static File[] getFileList(String path, String endsWith) {
        // Wraps the single suffix in an array and delegates, so the matching rules of the array
        // overload apply.
        return getFileList(path, new String[] {
            endsWith
        });
    }

    /**
     * Lists entries of path whose names end with any of the given suffixes. It returns null when
     * path is missing or not a directory, and an empty array when nothing matches.
     */
    public static File[] getFileList(String path, final String[] endsWithList) {
        File fileList[] = null;
        File extDir = new File(path);
        if (extDir.exists() && extDir.isDirectory()) {
            // Matching uses String.endsWith on the bare name, so a suffix such as "qcp" also
            // matches "backupqcp"; directories whose names match are included as well.
            fileList = extDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    boolean isValidFile = false;
                    for (String endsWith : endsWithList) {
                        if (name.endsWith(endsWith)) {
                            isValidFile = true;
                            break;
                        }
                    }
                    return isValidFile;
                }
            });
        }
        return fileList;

    }

    /**
     * Collects only the names of matching regular files, skipping directories. A HashSet removes
     * duplicates, and a missing directory gives an empty set rather than null.
     */
    public static HashSet<String> getFileNamelistSet(String path, String[] endsWith) {
        HashSet<String> filelistSet = new HashSet<String>();

        File[] fileList = getFileList(path, endsWith);
        if (fileList != null) {
            for (File f : fileList) {
                if (!f.isDirectory()) {
                    filelistSet.add(f.getName());
                }
            }
        }
        return filelistSet;
    }

    /**
     * Formats the number with the country of the default locale, not the SIM or network country.
     */
    public static String getFormattedNumber(String mobileNumber) {
        return PhoneNumberUtils.formatNumber(mobileNumber, Locale.getDefault().getCountry());
    }

    /**
     * Returns greetings of all three types (1, 2, 4) that have a server id, whether or not the
     * 4096 flag used by the active queries is set.
     */
    public static Cursor getGreetingsCursor(ContentResolver resolver) {
        StringBuilder sb = new StringBuilder();
        sb.append(" IN (");
        sb.append(1);
        sb.append("," + 2);
        sb.append("," + 4);
        sb.append(")");
        return resolver.query(VmailContent.Message.CONTENT_URI,
                VmailContent.Message.CONTENT_PROJECTION, "type" + sb.toString()
                        + " AND syncServerId IS NOT NULL", null,
                null);
    }

    /**
     * Returns the default display name for a greeting type; any type other than 1, 2 or 4 gets
     * null.
     */
    public static String getGreetingsDefaultDisplayName(Context context, int messageType) {
        String displayName = null;
        switch (messageType) {
            case 1:
                displayName = context.getString(R.string.custom_greeting_name);
                break;
            case 2:
                displayName = context.getString(R.string.voice_signature_greeting_name);
                break;
            case 4:
                displayName = context.getString(R.string.cdg_greeting_name);
                break;
        }
        return displayName;
    }

    /**
     * Maps a message type to the header text: type 1 and 2 greetings get their own names, types 8
     * and 32 a voice header, 16 a fax header, and type 4 a CDG header plus the group's server id.
     */
    public static String getMessageContextHeader(VmailContent.Message message) {
        String header = null;
        switch (message.mType) {
            case 1:
                header = "normal-greeting";
                break;
            case 2:
                header = "voice-signature";
                break;
            case 4:
                Context context = Vmail.getAppContext();
                // For a CDG greeting the header gains the group's server id; for example, group
                // server id "3" gives "cli-dependent-greeting-3". A missing group is logged and
                // reported, and falls back to "Voice-message".
                CdgGroup group = CdgGroup.restoreCdgGroupWithMessageId(context, message.mId);
                if (group == null) {
                    Log.e(TAG, "cdg group should not be null for msgId=" + message.mId);
                    new DumpManager().notifyError(context, "getMessageContextHeader()"
                            + " cdg group is null for msgId=" + message.mId, true);
                    new Exception().printStackTrace();
                    header = "Voice-message";
                    break;
                }
                header = "cli-dependent-greeting";
                header += "-" + group.mServerId;
                break;
            case 8:
            case 32:
                header = "Voice-message";
                break;
            case 16:
                header = "Fax-message";
                break;
            default:
                // Unknown types are logged and posted as a notification, then treated as a voice
                // message so the caller still gets a header.
                Log.e(TAG, "id=" + message.mId + " invalid message type=" + message.mType);
                ServiceLogger.postToNotification(Vmail.getAppContext(), "id=" + message.mId
                        + " Invalid message type", true);
                header = "Voice-message";
                break;
        }
        return header;

    }

    /**
     * Maps a file name to a MIME type by suffix, ignoring case. ".amr" requires the dot, while
     * "qcp" and "pdf" are matched without one; other names return null.
     */
    public static String getMimeTypeByExtension(String filename) {
        String filenameInLowercase = filename.toLowerCase();
        if (filenameInLowercase.endsWith(".amr")) {
            return "audio/amr";
        } else if (filenameInLowercase.endsWith("qcp")) {
            return "audio/qcp";
        } else if (filenameInLowercase.endsWith("pdf")) {
            return "application/pdf";
        } else {
            return null;
        }
    }

    /**
     * Returns greetings of types 1 and 2 with a server id, without the flags test of
     * getActiveNonCdgGreetingsCursor.
     */
    public static Cursor getNonCdgGreetingsCursor(ContentResolver resolver) {
        StringBuilder sb = new StringBuilder();
        sb.append(" IN (");
        sb.append(1);
        sb.append("," + 2);
        sb.append(")");
        return resolver.query(VmailContent.Message.CONTENT_URI,
                VmailContent.Message.CONTENT_PROJECTION, "type" + sb.toString()
                        + " AND syncServerId IS NOT NULL", null,
                null);
    }

    /**
     * Passes count both as the quantity that selects the plural form and as the format argument,
     * so a "%d" in the resource is replaced by that same count.
     */
    public static String getPluralString(Activity activity, int id, int count, long accountId) {
        Resources res = activity.getResources();
        String quantity = "";
        quantity = res.getQuantityString(id, count, count);
        return quantity;
    }

    /**
     * Builds a SQL WHERE clause for search. The mailbox id picks either a real mailbox or one of
     * the filtered views (-4, -3, -8, -7), and searchType picks which columns are matched with
     * LIKE.
     */
    public static String getSearchSelectionString(long mailBoxId, String searchStr, int searchType) {
        Log.d(TAG, "searchType " + searchType);
        StringBuilder selectionString = new StringBuilder();
        String operator = "like";
        // Escaping comes first so that user %, _, backslash and quote characters are matched
        // literally under ESCAPE '\'; the wildcard step that follows then adds its own unescaped %
        // and _.
        searchStr = getStringWithEscape(searchStr);
        Log.d("searchTest", "searchStrWithEscape = " + searchStr);
        // When * or ? is present, the pattern is matched as a whole with no added % on either
        // side. Otherwise the text is matched anywhere, e.g. "bob" becomes like '%bob%' ESCAPE
        // '\'.
        if (searchStr.contains("*") || searchStr.contains("?")) {
            operator = getWildcardSearchSelectionString(searchStr);
        } else {
            operator += " '%" + searchStr + "%' ESCAPE '\\'";
        }

        // Positive ids limit the search to one mailbox, and only rows with flagLoaded 1 or 2 are
        // kept. Ids not listed here append no mailbox clause before the search clause.
        if (mailBoxId > 0) {
            selectionString.append("mailboxKey" + "=" + mailBoxId);
            selectionString.append(" AND ")
                    .append("flagLoaded IN (2,1)");
        } else if (mailBoxId == -4) { // favorites
            selectionString.append("flagFavorite"
                    + "=1 AND mailboxKey IN (SELECT _id FROM Mailbox WHERE type = 0)"
                    + " AND flagLoaded IN (2,1)");
        } else if (mailBoxId == -3) { // unread
            selectionString.append("flagRead"
                    + "=0 AND mailboxKey IN (SELECT _id FROM Mailbox WHERE type = 0)"
                    + " AND flagLoaded IN (2,1)");
        } else if (mailBoxId == -8) { // voice messages
            selectionString.append("type & 63 == 16"
                    + " AND mailboxKey IN (SELECT _id FROM Mailbox WHERE type = 0)"
                    + " AND flagLoaded IN (2,1)");
        } else if (mailBoxId == -7) { // suspicious voice messages
            selectionString.append("flags & 4 == 4"
                    + " AND mailboxKey IN (SELECT _id FROM Mailbox WHERE type = 0)"
                    + " AND flagLoaded IN (2,1)");
        }

        // An empty search string appends no column test, so only the mailbox clause is returned.
        if (!TextUtils.isEmpty(searchStr)) {
            switch (searchType) {
                case SEARCH_SENDER:
                    // Sender search matches either a contact name from the contact table whose
                    // number is in fromList, or the raw fromList value itself.
                    selectionString
                            .append(" AND ( (fromList IN (select contactNumber from contact where contactName "
                                    + operator + ") )");
                    selectionString.append(" OR (  fromList " + operator + ") )");
                    break;
                case SEARCH_NOTE:
                    selectionString.append(" AND (  notesContent " + operator
                            + ")");
                    break;
                case SEARCH_TRANSCRIPT:
                    selectionString.append(" AND ( transcription " + operator + ")");
                    break;
                default:
                    selectionString
                            .append(" AND (( fromList IN (select contactNumber from contact where contactName "
                                    + operator + ") )");
                    selectionString.append(" OR (  transcription " + operator + ") ");
                    selectionString.append(" OR (  notesContent " + operator + ") ");
                    selectionString.append(" OR (  fromList " + operator + ") )");
                    break;
            }
        }

        Log.d(TAG, "getSearchSelectionString = " + selectionString.toString());

        return selectionString.toString();
    }

    /**
     * Adds an unread-only filter (flagRead=0) to the base selection when isUnread is set.
     */
    public static String getSearchSelectionString(long mailBoxID, String searchStr, int searchType,
            boolean isUnread) {
        StringBuilder selectionString = new StringBuilder();
        selectionString.append(getSearchSelectionString(mailBoxID, searchStr, searchType));
        if (isUnread) {
            selectionString.append(" AND ").append("flagRead")
                    .append("=0 ");
        }

        Log.d("Vmail", "getSearchSelectionString = " + selectionString.toString());

        return selectionString.toString();
    }

    /**
     * Escapes text for a SQL LIKE literal with ESCAPE '\'. A null input gives an empty string,
     * which leads getSearchSelectionString to skip the column test.
     */
    public static String getStringWithEscape(String _str) {
        String searchStrWithEscape = "";

        if (_str != null) {
            searchStrWithEscape = _str;

            // Backslashes are doubled first so that the backslashes added by the next steps are
            // not doubled again. For example, 50%_o'k becomes 50\%\_o\''k.
            searchStrWithEscape = searchStrWithEscape.replaceAll("\\\\", "\\\\\\\\");
            searchStrWithEscape = searchStrWithEscape.replaceAll("\\%", "\\\\%");
            searchStrWithEscape = searchStrWithEscape.replaceAll("\\_", "\\\\_");
            searchStrWithEscape = searchStrWithEscape.replaceAll("\\'", "\\\\''");
        }

        return searchStrWithEscape;
    }

    /**
     * Returns every run of digits in the input, in order; for example, "a12b3" gives ["12", "3"],
     * and input without digits gives an empty array.
     */
    public static String[] getSupportedLanguages(String language) {
        final List<String> result = new ArrayList<String>();
        Matcher m = Pattern.compile("\\d+").matcher(language);
        while (m.find())
            result.add(m.group(0));
        return result.toArray((new String[result.size()]));
    }

    /**
     * Returns local midnight of today in epoch milliseconds.
     */
    public static long getTodayStartTimeInMillis() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance()
                .get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DATE), 0, 0, 0);
        // Calendar.set leaves the millisecond field at its current value, so dividing by 1000 and
        // multiplying back clears it; for example, ...00:00:00.734 becomes ...00:00:00.000.
        long mills = (cal.getTimeInMillis() / 1000) * 1000;
        return mills;
    }

    /**
     * Turns user wildcards into SQL ones: ? becomes _ and * becomes %. For example, "jo*n?" gives
     * like 'jo%n_'  ESCAPE '\', matched against the whole column value.
     */
    private static String getWildcardSearchSelectionString(String str) {
        String operator = "";
        // need to find a better way to do it
        str = str.replace("?", "_");
        str = str.replace("*", "%");
        operator = "like '" + str + "' " + " ESCAPE '\\'";
        return operator;
    }

    /**
     * Creates new Greetings metadata and inserts it into the DB It also creates entries in the
     * Attachment directory of the DB
     * 
     * @param messageId source key of the greeting
     * @param messageDuration
     * @param filepath path of the greeting audio file
     */
    public static long insertGreetingsMessageInDb(Context context, // Context
            long accountId, long messageId,
            long messageDuration,
            int messageType, // Custom or General: 1 Signature: 2 CDG: 4
            String filepath) {
        // Inserts the greeting row first, because the attachment row needs the new message id.
        VmailContent.Message message = new VmailContent.Message();
        message.mType = messageType;
        message.mDisplayName = getGreetingsDefaultDisplayName(context, messageType);
        message.mAccountKey = accountId;
        message.mFlagRead = true;
        message.mFlagLoaded = 1;
        // Greetings are placed in the account's mailbox of type 10, the same type that
        // updateGreetingsList refreshes.
        message.mMailboxKey = Mailbox.findMailboxOfType(context, message.mAccountKey, 10);
        message.mSourceKey = messageId;
        message.mTimeStamp = System.currentTimeMillis();
        message.mMessageDuration = messageDuration;

        Uri uri = context.getContentResolver().insert(VmailContent.Message.CONTENT_URI,
                message.toContentValues());

        VmailContent.Attachment attachment = new VmailContent.Attachment();
        // The new row id is read from path segment 1 of the Uri the insert returns.
        long msgId = Long.valueOf(uri.getPathSegments().get(1));
        attachment.mMessageKey = msgId;
        // The attachment is always recorded as audio/amr, its file name is the last segment of the
        // file Uri, and its size is read from disk now.
        attachment.mContentUri = Utility.getFileUri(filepath);
        attachment.mMimeType = "audio/amr";
        attachment.mFileName = Uri.parse(attachment.mContentUri).getLastPathSegment();
        File file = new File(filepath);
        attachment.mSize = file.length();

        context.getContentResolver().insert(VmailContent.Attachment.CONTENT_URI,
                attachment.toContentValues());
        return msgId;
    }

    /**
     * Returns true unless the stored auth state counts as an auth failure. An accountId of 0 or
     * less falls back to the first VoLTE account, or to -1 when there is none.
     */
    public static boolean isAuthStateActive(long accountId) {
        return !MessagingException
                .isAuthFailedException(getAuthState(accountId > 0 ? accountId : getAccountId(Account
                        .restoreFirstVolteAccount(Vmail.getAppContext()))));
    }

    /**
     * Auto-save is on only when auto_save_or_delete is exactly 1.
     */
    public static boolean isAutoSaveEnabled(long accountId) {
        return Preference.getInt("auto_save_or_delete", accountId) == 1;
    }

    /**
     * True only when the stored dev_t value is 5; isFreeTrialFeatureCode and isPremiumFeatureCode
     * test 7 and 6 against the same key.
     */
    public static boolean isBasicFeatureCode(long accountId) {
        int selectedDeveloperType = Preference.getInt("dev_t", accountId);
        return 5 == selectedDeveloperType;
    }

    /**
     * Returns true when any CDG group row has exactly this display name, because getFirstRowLong
     * gives null only when no row matches.
     */
    public static boolean isCdgGroupNameExisits(Context context, String groupName) {
        String selection = "displayName = ?";
        Long flags = Utility.getFirstRowLong(context, CdgGroup.CONTENT_URI,
                CdgGroup.CONTENT_PROJECTION, selection, new String[] {
                    String.valueOf(groupName)
                }, null, 0);
        return (flags != null) ? true : false;
    }

    /**
     * Tests bit 1 of the type, so a combined type such as 3 counts as both custom greeting and
     * voice signature.
     */
    public static boolean isCustomeGreeting(int messageType) {
        return ((messageType & 1) == 1);
    }

    /**
     * Storage counts as available only when the external directory exists as an object and is
     * writable by the app.
     */
    public static boolean isExternalStorageAvailable() {
        File file = Environment.getExternalStorageDirectory();
        return file != null && file.canWrite();
    }

    public static boolean isFreeTrialFeatureCode(long accountId) {
        int selectedDeveloperType = Preference.getInt("dev_t", accountId);
        return 7 == selectedDeveloperType;
    }

    /**
     * Returns how many messages to delete to drop below the quota threshold; it returns 0 when
     * under the threshold or when the stored capacity is 0 or less.
     */
    public static int isInboxAlmostFull(long mAccountId) {
        int totalCapacity = Preference.getInt("total_messages_at_server", mAccountId);
        int totalOccupied = Preference.getInt("occupied_messages_by_quota", mAccountId);
        int nDelete = 0;

        if (totalCapacity <= 0) {
            Log.e(TAG, "isInboxAlmostFull unexpected totalCapacity=" + totalCapacity);
        } else {
            // Percentages use integer division. For instance, were the threshold 90, capacity 40
            // and occupied 38 give 95%, and nDelete = 38 - (90*40)/100 = 2.
            if ((totalOccupied * 100 / totalCapacity) >= VolteConstants.MAILBOX_LIMIT_THRESHOLD) {
                nDelete = totalOccupied - (VolteConstants.MAILBOX_LIMIT_THRESHOLD * totalCapacity)
                        / 100;
                if (nDelete <= 0) // if occupied is just more than threshold then
                                  // delete 1
                    nDelete = 1;
            }

            Log.v(TAG, "isInboxAlmostFull total=" + totalCapacity + " occupied=" + totalOccupied
                    + " threshold=" + VolteConstants.MAILBOX_LIMIT_THRESHOLD + "% occupied="
                    + (totalOccupied * 100 / totalCapacity) + "% nDelete=" + nDelete);
        }
        return nDelete;
    }

    public static boolean isLegacyFilesPresent(Context context) {
        return true;
    }

    /**
     * Reports low storage when free space on the data partition is less than twice memoryNeed. The
     * debug flags can force true, and a StatFs method failure returns false.
     */
    public static boolean isLowMemory(int memoryNeed) {
        if (Debug.DEBUG) {
            if (Debug.ENABLE_LOW_MEMORY) {
                return true;
            }
        }
        StatFs stat = new StatFs(PATH.getPath());
        long availStorage = 0;
        long blockSize = 0;
        long availableBlocks = 0;
        boolean isAvailMemLow = true;
        try {
            availableBlocks = stat.getAvailableBlocksLong();
            blockSize = stat.getBlockSizeLong();
        } catch (NoSuchMethodError nsme) {
            nsme.printStackTrace();
            // If the long-returning StatFs methods are missing, the failure is posted as a
            // notification and storage is treated as sufficient.
            ServiceLogger.postToNotification(Vmail.getAppContext(), nsme.getMessage(), true);
            return false;
        }

        availStorage = availableBlocks * blockSize;
        Log.i(TAG, "device memory low avail=" + availStorage + " memoryneed=" + memoryNeed * 2);
        // Twice the need is required; for example, memoryNeed 50000 needs more than 100,000 bytes
        // free to return false.
        if ((memoryNeed * 2) > availStorage) {
            isAvailMemLow = true;
        } else {
            isAvailMemLow = false;
        }

        return isAvailMemLow;
    }

    /**
     * True for exactly the four filtered-view ids that getSearchSelectionString handles as special
     * mailboxes.
     */
    public static boolean isMagicMailbox(long mailBoxID) {
        return mailBoxID == -4 || mailBoxID == -3
                || mailBoxID == -8
                || mailBoxID == -7;
    }

    /**
     * The mailbox counts as deleted on the server only when the status is U (any case) and the
     * return code is 0.
     */
    public static boolean isMailBoxDeletedOnServer(String st, int rc) {
        return (!TextUtils.isEmpty(st) && "U"
                .equalsIgnoreCase(st) && 0 == rc);
    }

    public static boolean isPremiumFeatureCode(long accountId) {
        int selectedDeveloperType = Preference.getInt("dev_t", accountId);
        return 6 == selectedDeveloperType;
    }

    /**
     * Status B or P always counts as an error, as does return code 1. Otherwise it is an error
     * only when the mailbox is deleted on the server (status U with return code 0).
     */
    public static boolean isProvisonStateError(long accountId) {
        boolean provisionStateError = true;
        String status = Preference.getString("st", accountId);
        if ("B".equalsIgnoreCase(status)
                || "P".equalsIgnoreCase(status)) {
            provisionStateError = true;
        } else {
            int rc = Preference.getInt("rc", accountId);
            if (1 == rc) {
                provisionStateError = true;
            } else {
                provisionStateError = isMailBoxDeletedOnServer(status, rc);
            }
        }
        return provisionStateError;
    }

    /**
     * True only for status R, ignoring case; isStatusReady performs the same test.
     */
    public static boolean isProvisonStatusReady(long accountId) {
        String status = Preference.getString("st", accountId);
        return "R".equalsIgnoreCase(status);
    }

    /**
     * Retry is offered only for codes 2, 6, 8, 9, 10 and 32; every other code hides it.
     */
    public static boolean isRetryButtonEnable(int errorcode) {
        boolean retryEnabled;
        switch (errorcode) {
            case 2:
            case 6:
            case 8:
            case 9:
            case 10:
            case 32:
                retryEnabled = true;
                break;
            default:
                retryEnabled = false;

        }
        return retryEnabled;
    }

    /**
     * Any stored return code other than 0 counts as an error.
     */
    public static boolean isReturnCodeError(long accountId) {
        int rc = Preference.getInt("rc", accountId);
        return (0 != rc);
    }

    /**
     * Compares free server space with messageSize only when both limit and occupancy have been
     * stored; otherwise it returns false. For example, limit 1,000,000 with occupancy 980,000
     * leaves 20,000, so a 50,000-byte message is full.
     */
    public static boolean isServerMailboxSizeFull(long messageSize, long accountId) {
        boolean isFull = false;
        if (Preference.containsKey(accountId, "mailbox_limit")
                && Preference.containsKey(accountId, "mailbox_occupancy")) {
            long mailBoxLimit = Preference.getLong("mailbox_limit", accountId);
            long mailBoxOccupancy = Preference
                    .getLong("mailbox_occupancy", accountId);
            isFull = ((mailBoxLimit - mailBoxOccupancy) < messageSize);
            Log.i(TAG, "isServerMailboxSizeFull available memory="
                    + (mailBoxLimit - mailBoxOccupancy) + " requiredMsgSize=" + messageSize
                    + " isFull=" + isFull);
        }
        return isFull;
    }

    public static boolean isStatusNew(long accountId) {
        String status = Preference.getString("st", accountId);
        return ("N".equalsIgnoreCase(status));
    }

    public static boolean isStatusReady(long accountId) {
        String status = Preference.getString("st", accountId);
        return ("R".equalsIgnoreCase(status));
    }

    public static boolean isTermsAccepted(long accountId) {
        return Preference.getBoolean("tcf", accountId);
    }

    /**
     * Requires both a return code of 2 or 3 and status U; either one alone returns false.
     */
    public static boolean isUnsupportedVolteSim(long accountId) {
        int returnCode = Preference.getInt("rc", accountId);
        String status = Preference.getString("st", accountId);
        return (2 == returnCode ||
                3 == returnCode)
                && "U".equalsIgnoreCase(status);
    }

    public static boolean isVideoCallEnabled() {
        return false;
    }

    public static boolean isVoiceSignature(int messageType) {
        return ((messageType & 2) == 2);
    }

    /**
     * Opens account settings and always returns true.
     */
    public static boolean launchSettings(Activity activity, long acocutnId) {
        AccountSettings.actionSettings(activity, acocutnId);
        return true;
    }

    /*
     * Removes all qcp files from the application's files directory
     */
    public static void removeQcpFiles(Context context) {
        // Deletes every file in the app's files directory whose name ends with "qcp" and logs each
        // delete that fails; a missing directory does nothing.
        File fileList[] = getFileList(context.getFilesDir().getPath(), "qcp");
        if (fileList != null) {
            for (int iLoop = 0; iLoop < fileList.length; iLoop++) {
                if (!fileList[iLoop].delete()) {
                    Log.e(TAG, "removeQcpFiles failed for gile=" + fileList[iLoop].getName());
                }
            }
        }
    }

    public static void reply(Context context, long messageID) {
        Intent intent = new Intent(context, MessageReply.class);
        intent.putExtra("EXTRA_MESSAGE_ID", messageID);
        context.startActivity(intent);
    }

    /**
     * Loads the message to get its sender, then passes that number to Utility.sendMessage; a
     * missing message only shows a toast.
     */
    public static void replyViaMessage(Context context, long messageID) {
        VmailContent.Message msg = VmailContent.Message.restoreMessageWithId(context, messageID);
        if (msg == null) {
            Toast.makeText(context, context.getString(R.string.message_load_fail),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        Utility.sendMessage(msg.mFrom, context);

    }

    /**
     * Opens a mailto: compose screen with a fixed subject; recipients are added only when the
     * contact cache knows email addresses for the sender's number.
     */
    public static void replyViaEmail(Context context, long messageID) {
        VmailContent.Message msg = VmailContent.Message.restoreMessageWithId(context, messageID);
        if (msg == null) {
            Toast.makeText(context, context.getString(R.string.message_load_fail),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                context.getString(R.string.replying_voicemail));

        ContactCache contactCache = ContactCache.getInstance();
        // An empty or null list leaves out EXTRA_EMAIL, so the email app opens with no recipient.
        String mEmailList[] = contactCache.getEmailListFromNumber(msg.mFrom);
        if ((mEmailList != null) && (mEmailList.length > 0))
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, mEmailList);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Will happen when there is no email app presennt in the device
            Log.e(TAG, "replyViaEmail", e);
            Toast.makeText(context, context.getString(R.string.activity_not_found),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the text with a test prefix to phoneNumber. Sending is skipped with a log line when
     * either argument is null or empty.
     */
    public static void sendSMS(String phoneNumber, String message) {
        if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(message)) {
            SmsManager smsManager = SmsManager.getDefault();
            // The prefix is 11 characters, so a message of up to 149 characters still fits the
            // 160-character limit and goes out as one SMS; longer text is split by divideMessage.
            String cItrMsg = "*TEST SMS* " + message;

            if (cItrMsg.length() <= ONE_SMS_TEXT_LIMIT) {
                Log.d(TAG, "Sending normal SMS..");
                smsManager.sendTextMessage(phoneNumber, null, cItrMsg, null, null);
            } else {
                Log.d(TAG, "Sending multi part SMS..");
                ArrayList<String> msgList = smsManager.divideMessage(cItrMsg);
                smsManager.sendMultipartTextMessage(phoneNumber, null, msgList, null, null);
            }
        } else {
            Log.e(TAG, "Empty Phone Number OR Text !!!");
        }
    }

    public static void setAuthState(long accountId, int state) {
        Preference.putInt("account_auth_state", state, accountId);
    }

    /**
     * Stores the SMS retry count under sms_count for the account.
     */
    public static void setSmsRetryCount(int smsRetryCount, long sAccountId) {
        Preference.putInt("sms_count", smsRetryCount, sAccountId);
    }

    /**
     * Builds an OK/Cancel dialog with an inflated checkbox row. A titleId of 0 or less falls back
     * to the app title, and the caller must show the returned builder.
     */
    public static AlertDialog.Builder showDoubleButtonCheckBoxDialog(Context context, int titleId,
            String message, String checkBoxMessage, DialogInterface.OnClickListener positiveButton,
            DialogInterface.OnClickListener negativeButton, View.OnClickListener checkBoxAction) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        if (titleId <= 0)
            titleId = R.string.vvm_title;
        alertDialog.setTitle(titleId);
        alertDialog.setCancelable(true);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(R.string.okay_action, positiveButton);
        alertDialog.setNegativeButton(R.string.cancel_action, negativeButton);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View checkBoxLayout = inflater.inflate(R.layout.dialog_checkbox, null);
        CheckBox onlyOnceCheckBox = (CheckBox) checkBoxLayout.findViewById(R.id.dialogCheckbox);
        onlyOnceCheckBox.setText(checkBoxMessage);
        onlyOnceCheckBox.setOnClickListener(checkBoxAction);
        alertDialog.setView(checkBoxLayout);
        return alertDialog;
    }

    /**
     * Method is used to show double button dialog
     * 
     * @param context
     * @param message
     * @param positiveButton
     * @param negativeButton
     */
    public static AlertDialog.Builder showDoubleButtonDeleteDialog(Context context, String message,
            DialogInterface.OnClickListener positiveButton,
            DialogInterface.OnClickListener negativeButton) {
        // Builds a cancelable dialog whose positive button reads Delete; the caller shows the
        // returned builder.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(R.string.vvm_title);
        alertDialog.setCancelable(true);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(R.string.delete_action, positiveButton);
        alertDialog.setNegativeButton(R.string.cancel_action, negativeButton);
        return alertDialog;
    }

    /**
     * Builds a dialog with delete and cancel buttons
     * 
     * @param context
     * @param message
     * @param positiveButton
     * @param negativeButton
     */
    public static AlertDialog.Builder showStubDialog(Context context, String message,
            DialogInterface.OnClickListener positiveButton,
            DialogInterface.OnClickListener negativeButton) {
        // Builds the same Delete/Cancel dialog as showDoubleButtonDeleteDialog, with identical
        // title, buttons and cancel setting.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(R.string.vvm_title);
        alertDialog.setCancelable(true);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(R.string.delete_action, positiveButton);
        alertDialog.setNegativeButton(R.string.cancel_action, negativeButton);
        return alertDialog;

    }

    /**
     * Method is used to show 2 buttons dialog
     * 
     * @param context
     * @param message
     * @param positiveButton
     * @param negativeButton
     */
    public static AlertDialog.Builder showDoubleButtonDialog(Context context, String message,
            DialogInterface.OnClickListener positiveButton,
            DialogInterface.OnClickListener negativeButton) {
        // Delegates with the OK and Cancel labels and a cancelable dialog.
        return showDoubleButtonDialog(context, message, R.string.okay_action,
                R.string.cancel_action, true, positiveButton, negativeButton);

    }

    /**
     * Builds a two-button dialog with caller-chosen labels and cancel behaviour; the app title is
     * always used.
     */
    public static AlertDialog.Builder showDoubleButtonDialog(Context context, String message,
            int posBtnText, int negBtnText, boolean isCancelable,
            DialogInterface.OnClickListener positiveButton,
            DialogInterface.OnClickListener negativeButton) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(R.string.vvm_title);
        alertDialog.setCancelable(isCancelable);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(posBtnText, positiveButton);
        alertDialog.setNegativeButton(negBtnText, negativeButton);
        return alertDialog;

    }

    /**
     * Builds a single OK-button dialog; isCancelable controls whether back dismisses it.
     */
    public static AlertDialog.Builder showSingleButtonDialog(Context context, String message,
            boolean isCancelable, DialogInterface.OnClickListener callback) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(R.string.vvm_title);
        alertDialog.setCancelable(isCancelable);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(R.string.okay_action, callback);
        return alertDialog;
    }

    /**
     * Method is used to show dialog dialog with one button
     * 
     * @param context
     * @param message
     * @param callback
     */
    public static AlertDialog.Builder showSingleButtonDialog(Context context, String message,
            DialogInterface.OnClickListener callback) {
        // Cancelable variant of the single-button dialog.
        return showSingleButtonDialog(context, message, true, callback);
    }

    /**
     * Builds a dialog with OK, Cancel and an Edit neutral button, each wired to its own listener.
     */
    public static AlertDialog.Builder showTripleButtonDialog(Context context, String message,
            DialogInterface.OnClickListener positiveButton,
            DialogInterface.OnClickListener negativeButton,
            DialogInterface.OnClickListener neutralAction) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(R.string.vvm_title);
        alertDialog.setCancelable(true);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(R.string.okay_action, positiveButton);
        alertDialog.setNegativeButton(R.string.cancel_action, negativeButton);
        alertDialog.setNeutralButton(R.string.edit_action, neutralAction);
        return alertDialog;

    }

    /**
     * Asks Controller to sync the account's type-10 mailbox, the one holding greetings. Nothing
     * happens when that mailbox does not exist.
     */
    public static void updateGreetingsList(Context context, long accountId, boolean useSimCarrier,
            boolean nonTui) {
        Mailbox mailBox = Mailbox.restoreMailboxOfType(context, accountId, 10);
        if (mailBox != null)
            Controller
                    .getInstance(context)
                    .updateMailbox(accountId, mailBox.mId, false, false, useSimCarrier, nonTui);
    }

    /**
     * Adds every qcp, amr and pdf file found in the VisualVoiceMail folders to the list, first
     * from internal storage and then from external storage unless the device has no SD-card slot.
     * Each entry is added with -1 in place of an id.
     */
    public static void updateLegacyFileList(Context context,
            ArchivedFileList.FileInfoList fileInfoList) {
        if (fileInfoList != null) {
            String internalDir = Utility.getInternalStorageDirectorySd(context)
                    + "/VisualVoiceMail/";
            final String fileType[] = {
                    "qcp", "amr", "pdf"
            };
            File files[] = getFileList(internalDir, fileType);
            if (files != null) {
                for (File file : files) {
                    fileInfoList.add(file.getName(), file.lastModified(), -1,
                            Archive.INTERNAL_STORAGE);
                }
            }

            if (!DeviceConfig.isExternalSdcardSlotNotAvailable()) {
                String externalDirectory = Utility.getExternalStorageDirectorySd(context)
                        + "/VisualVoiceMail/";
                files = getFileList(externalDirectory, fileType);
                if (files != null) {
                    for (File file : files) {
                        fileInfoList.add(file.getName(), file.lastModified(), -1,
                                Archive.EXTERNAL_STORAGE);
                    }
                }
            }
        }
    }

    /**
     * Returns true when the given value equals the stored fteligible value, ignoring case. A null
     * argument returns false, and so does a null stored value, because equalsIgnoreCase(null) is
     * false.
     */
    public static boolean validateFtEligibleVal(String ftEligibleStr, long accountId) {
        boolean isValidFtEligible = false;
        if (ftEligibleStr == null)
            return isValidFtEligible;
        String currFtEligible = Preference.getString("fteligible", accountId);
        if (ftEligibleStr.equalsIgnoreCase(currFtEligible)) {
            isValidFtEligible = true;
        }
        return isValidFtEligible;
    }

    /**
     * Same case-insensitive comparison as validateFtEligibleVal, against the stored poeligible
     * value.
     */
    public static boolean validatePoEligibleVal(String poEligibleStr, long accountId) {
        boolean isPoEligible = false;
        if (poEligibleStr == null)
            return isPoEligible;
        String currPoEligible = Preference.getString("poeligible", accountId);
        if (poEligibleStr.equalsIgnoreCase(currPoEligible)) {
            isPoEligible = true;
        }
        return isPoEligible;
    }

    /**
     * Finds the contact id for a number through PhoneLookup and opens that contact. When no
     * contact matches, or the lookup throws, nothing is opened and no message is shown.
     */
    public static void viewContactDetails(String contactNumber, Activity activity) {
        Cursor phonesCursor = null;
        int contact_Id = -1;
        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(contactNumber));
            phonesCursor = activity.getContentResolver().query(uri,
                    new String[] {
                        ContactsContract.PhoneLookup._ID
                    }, null, null, null);
            if (phonesCursor != null && phonesCursor.getCount() > 0 && phonesCursor.moveToFirst()) {
                contact_Id = phonesCursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (phonesCursor != null)
                phonesCursor.close();
        }

        // The lookup cursor is closed before the view intent starts, so the cursor is released
        // even if starting the activity fails.
        if (contact_Id != -1) {
            StringBuffer bufId = new StringBuffer(CONTACTS_URI);
            bufId.append(String.valueOf(contact_Id));
            Intent AddContactIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(bufId.toString()));

            try {
                activity.startActivity(AddContactIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(activity, activity.getString(R.string.activity_not_found),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Full means the occupied count has reached the threshold. A debug_mailboxfull_limit value,
     * when stored, replaces the server capacity, and a threshold of 0 or less always gives false.
     */
    public static boolean isInboxFull(long accountId) {
        int threshold;
        int totalOccupied;
        boolean isMailBoxFull = false;
        if (Preference.containsKey(accountId, "debug_mailboxfull_limit")) {
            threshold = Preference.getInt("debug_mailboxfull_limit", accountId);
        } else {
            threshold = Preference.getInt("total_messages_at_server", accountId);
        }
        if (threshold > 0) {
            totalOccupied = Preference.getInt("occupied_messages_by_quota", accountId);
            if (totalOccupied >= threshold) {
                isMailBoxFull = true;
            }
        }

        return isMailBoxFull;
    }

    /**
     * True only between the percentage threshold and full capacity; once occupied reaches capacity
     * it returns false, and isInboxFull applies instead.
     */
    public static boolean isInboxNearlyFull(long mAccountId) {
        int totalCapacity = Preference.getInt("total_messages_at_server", mAccountId);
        int totalOccupied = Preference.getInt("occupied_messages_by_quota", mAccountId);

        return (totalCapacity > 0)
                && ((totalOccupied * 100 / totalCapacity) >= VolteConstants.MAILBOX_LIMIT_THRESHOLD)
                && (totalOccupied < totalCapacity);
    }

    /**
     * Capacity minus occupied, taken straight from stored values; it can be negative or 0 when
     * nothing has been stored.
     */
    public static int getRemainingVoiceMailCount(long mAccountId) {
        int totalCapacity = Preference.getInt("total_messages_at_server", mAccountId);
        int totalOccupied = Preference.getInt("occupied_messages_by_quota", mAccountId);
        return totalCapacity - totalOccupied;
    }

    /**
     * Broadcasts the clear-MWI action so that only receivers holding the named permission get it,
     * then resets the badge count.
     */
    public static void clearPendingMwi(Context context, boolean force) {
        Log.v(TAG, "clear MWI");
        Intent intent = new Intent();
        intent.addFlags(IntentWrapper.getReceiverExcludeBg());
        intent.setAction("com.sec.android.phone.ACTION_CLEAR_MWI");
        context.sendBroadcast(intent, "com.sec.android.phone.permission.CLEAR_MWI");
        // The badge is reset only when no dev_t value is stored for account -1, or when force is
        // set.
        if (!Preference.containsKey(-1, "dev_t") || force)
            setBadgeCount(VolteConstants.BADGE_PACKAGENAME, VolteConstants.BADGE_CLASSNAME, 0); // clear
        // badge
        // count
    }

    public static void setBadgeCount(String packageName, String classname, int count) {
    }

    /**
     * Shows a chooser list. Item 0 replies by email and item 1 by message, so the order of
     * reply_via_array must match these cases.
     */
    public static void replyToVoiceMail(final Context context, final long messageID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.reply_via);
        builder.setItems(context.getResources().getStringArray(R.array.reply_via_array),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0:
                                replyViaEmail(context, messageID);
                                break;
                            case 1:
                                replyViaMessage(context, messageID);
                                break;
                        }
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /*
     * Shares the voice mail attachments through a chooser */
    public static void shareVoiceMail(Context context, long mMessageId) {
        // Shares a message's attachments through the system chooser. It stops early for a null
        // context, an invalid id, a missing message, a partially downloaded message, or no
        // attachment Uris.
        if ((context == null) || (!VmailContent.Message.isValidMessageId(mMessageId))) {
            return;
        }

        VmailContent.Message msg = VmailContent.Message.restoreMessageWithId(context, mMessageId);
        if (msg == null) {
            Toast.makeText(context, context.getString(R.string.message_load_fail),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // If message is partially downloaded, forward fails
        if (2 == msg.mFlagLoaded) {
            Toast.makeText(context,
                    context.getString(R.string.partial_download_forward_fail_message),
                    Toast.LENGTH_LONG).show();
            return;
        }
        ArrayList<Uri> uris = getAttachmentUris(context, mMessageId);
        if (uris == null) {
            Toast.makeText(context, context.getString(R.string.attachment_load_fail),
                    Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent();
        // More than one Uri needs ACTION_SEND_MULTIPLE with a list extra; a single Uri uses
        // ACTION_SEND with one stream extra.
        if (uris.size() > 1) {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        } else {
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        }
        // A non-empty transcription is sent both as EXTRA_TEXT and under sms_body, so email apps
        // and messaging apps both pick it up.
        String transcipt = msg.mTranscription;
        if (!TextUtils.isEmpty(transcipt)) { // add transcript text
            intent.putExtra(Intent.EXTRA_TEXT, transcipt);
            intent.putExtra("sms_body", transcipt); // for msg
        }

        if (msg.isFaxMessage()) {
            intent.setType("application/pdf");
        } else {
            intent.setType("audio/*");
        }
        try {
            // Grants read access to the shared Uris so the receiving app can open the copies.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intent,
                    context.getString(R.string.share_via)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(context, context.getString(R.string.activity_not_found),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies each attachment to shared storage and collects the resulting Uris. It returns null
     * when the message has no attachments, and skips null entries and copies that fail.
     */
    public static ArrayList<Uri> getAttachmentUris(Context context, long mMessageId) {

        ArrayList<Uri> filename = null;
        VmailContent.Attachment[] attachment = VmailContent.Attachment
                .restoreAttachmentsWithMessageId(context, mMessageId);
        if ((attachment != null) && (attachment.length != 0)) {
            filename = new ArrayList<Uri>();
            for (int traverser = 0; traverser < attachment.length; traverser++) {

                VmailContent.Attachment attch = attachment[traverser];
                if (attch != null) {
                    String mimeType = attch.mMimeType;
                    Uri fileUri = getFileUri(context, Uri.parse(attch.mContentUri),
                            getExtensionByMimeType(mimeType));
                    if (fileUri != null) {
                        filename.add(fileUri);
                    }
                }
            }
        }

        return filename;
    }

    /**
     * Copies the attachment to shared storage and returns a uri to the copy
     */
    public static Uri getFileUri(Context context, Uri uri, String fileformat) {
        HashMap<String, Uri> mUriMap = new HashMap<String, Uri>();
        Uri outfileuri = null;
        // Shares need writable external storage; otherwise a toast is shown and null returned.
        if (!isExternalStorageAvailable()) {
            Toast.makeText(context,
                    context.getString(R.string.compose_file_attachment_error),
                    Toast.LENGTH_LONG).show();
            return outfileuri;
        }

        if (mUriMap.get(uri.toString()) != null) {
            File file = new File(uri.getPath());

            if (file != null && file.exists()) {
                Toast.makeText(context,
                        context.getString(R.string.compose_file_attachment_error),
                        Toast.LENGTH_LONG).show();
            }
        }

        // The Uri's first two path segments are read as the account key and the attachment file
        // key; a Uri with fewer segments throws here.
        List<String> ids = uri.getPathSegments();
        String accountKey = ids.get(0);
        String fileKey = ids.get(1);

        if ("content".equalsIgnoreCase(uri.getScheme())) { // internal

            // Content Uris point at files in the app's "<accountKey>.db_att" database folder.
            // These are copied to a new time-stamped file under the share directory and registered
            // in the media store.
            File cachedFile = new File(context.getDatabasePath(accountKey + ".db_att"), fileKey);
            String outfilename = getExternalFile(getPrefixMessage(), fileformat);

            outfileuri = copyFile(outfilename, cachedFile, false);
        } else { // external
            // Any other scheme is taken as a file path and registered in the media store as it is,
            // without copying.
            outfileuri = getFileContentUri(Vmail.getAppContext(), new File(uri.getPath()));
        }

        if (outfileuri != null) {
            mUriMap.put(uri.toString(), outfileuri);
        }
        return outfileuri;
    }

    public static String getPrefixMessage() {
        return EMPTY_MESSAGE_PREFIX;
    }

    /**
     * Only ".pdf", ignoring case, gives the fax prefix; every other extension, null included,
     * gives the voicemail prefix.
     */
    public static String getTypePrefix(String extension) {

        String typePrefix = "VoiceMail_";
        if (".pdf".equalsIgnoreCase(extension)) {
            typePrefix = "Fax_";
        }
        return typePrefix;
    }

    /*
     * Get shared file name and path
     */
    public static String getExternalFile(String prefixMessage, String extension) {
        // Builds a new file path under the share directory from the prefix, the type prefix, the
        // current time in yyyy-MM-dd_HH-mm-ss form and the extension. It returns null when the
        // directory cannot be created.
        String target = null;
        File path = new File(getExternalPath());

        if (path.exists() || path.mkdirs()) {
            // Names have one-second resolution, so two calls within the same second for the same
            // type give the same path.
            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            String cTime = sdfDate.format(System.currentTimeMillis()); // current time
            target = path.getAbsolutePath() + "/" + prefixMessage + getTypePrefix(extension) + cTime;

            if (extension != null) {
                target += extension;
            }
        }
        return target;
    }

    /**
     * Share copies live in VisualVoiceMail/share under the primary external storage directory,
     * separate from the archive folders.
     */
    public static String getExternalPath() {
        return Environment.getExternalStorageDirectory().getPath() + "/VisualVoiceMail/share";
    }

    /**
     * True only for the dev_t code checked by isBasicFeatureCode when both stored eligibility
     * values equal "N", ignoring case.
     */
    public static boolean showNotesSectionOnly(long accountId) {
        return isBasicFeatureCode(accountId) && validatePoEligibleVal("N", accountId)
                && validateFtEligibleVal("N", accountId);
    }

    /**
     * Returns the first usable file path among a message's attachments. A file: Uri gives its path
     * directly; otherwise the app's attachment file is used, but only for audio/amr. It returns
     * null when none qualifies.
     */
    public static String restoreFilePathFromMsgId(Context context, long msgId) {
        VmailContent.Attachment[] attachments = VmailContent.Attachment
                .restoreAttachmentsWithMessageId(context, msgId);
        for (VmailContent.Attachment attachment : attachments) {
            Uri attachUri = (attachment.mContentUri != null) ? Uri.parse(attachment.mContentUri)
                    : null;
            if ((attachUri != null) && ("file".equalsIgnoreCase(attachUri.getScheme()))) {
                return attachUri.getPath();
            }
            File attachmentFile = AttachmentUtilities.getAttachmentFilename(context,
                    attachment.mAccountKey, attachment.mId);
            if ((attachmentFile != null)
                    && ("audio/amr".equalsIgnoreCase(attachment.mMimeType))) {
                return attachmentFile.getPath();
            }
        }
        return null;
    }

    /**
     * Schedules the PendingIntent at an absolute wall-clock time with RTC_WAKEUP, so the device
     * wakes to deliver it.
     */
    public static void setAlarm(Context context, long timeInMilliSeconds, PendingIntent operation) {
        android.app.AlarmManager am = (android.app.AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        am.set(android.app.AlarmManager.RTC_WAKEUP, timeInMilliSeconds, operation);
    }

    /**
     * Draws a circular thumbnail from a bitmap: it scales to the target height, centres wide
     * images, cuts to a circle with a mask, then strokes a circle border.
     */
    public static Bitmap createContactThumbnail(Bitmap bitmap) {

        int imageWidth = (int) Vmail.getAppContext().getResources()
                .getDimension(R.dimen.contact_image_width);
        int imageHeight = (int) Vmail.getAppContext().getResources()
                .getDimension(R.dimen.contact_image_height);
        Bitmap mask = makeCircleMask(imageWidth, imageHeight);

        // Width over height picks the layout. A wide image such as 200×100 (ratio 2) is scaled to
        // twice the target width and centred by a negative x offset; a ratio of 1 or less is
        // scaled to exactly the target box.
        float bitmapRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
        Resources res = Vmail.getAppContext().getResources();
        Bitmap thumbnail = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(thumbnail);
        Paint paint = new Paint();
        paint.setFilterBitmap(false);
        paint.setStyle(Paint.Style.STROKE);
        paint.setDither(true);
        paint.setColor(res.getColor(R.color.default_tint));
        Bitmap resizeImage = Bitmap.createScaledBitmap(bitmap, (int) (imageWidth
                * ((bitmapRatio > 1) ? bitmapRatio : 1)), imageHeight, true);
        c.drawBitmap(resizeImage, ((bitmapRatio > 1) ? (imageWidth - (resizeImage.getWidth())) / 2
                : 0), ((bitmapRatio > 1) ? (imageHeight - (resizeImage.getHeight())) / 2 : 0),
                paint);
        // DST_IN keeps the drawn photo only where the mask is opaque, which clears the corners
        // outside the circle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        c.drawBitmap(mask, 0, 0, paint);
        paint.setXfermode(null);
        // The border is drawn after clearing the Xfermode, so it paints normally over the cut
        // image; it is 4 px with contact-icon padding, otherwise 2 px.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(res.getColor(R.color.basic_tint));
        paint.setAntiAlias(true);
        paint.setStrokeWidth(DeviceConfig.isContactIconPadding() ? 4 : 2);
        c.drawCircle(imageWidth / 2.0f, imageHeight / 2.0f, (imageWidth - 1) / 2.0f, paint);

        return thumbnail;
    }

    /**
     * Builds a filled circle the size of the thumbnail, for use as the DST_IN mask in
     * createContactThumbnail.
     */
    private static Bitmap makeCircleMask(int imageWidth, int imageHeight) {
        Bitmap mask = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(mask);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Vmail.getAppContext().getResources().getColor(R.color.basic_tint_2));
        c.drawCircle(imageWidth / 2.0f, imageHeight / 2.0f, imageWidth / 2.0f, paint);

        return mask;
    }

    /**
     * This method checks whether easy mode is on or not
     * 
     * @param context
     * @return boolean easy mode
     */
    public static boolean isEasyMode(Context context) {
        // Easy mode is reported when the easy_mode_switch system setting is 0; a missing setting
        // defaults to 1, which reports false.
        int easyMode = Settings.System.getInt(context.getContentResolver(), "easy_mode_switch", 1);
        return (easyMode == 0 ? true : false);
    }

    /**
     * This method trims the string
     * 
     * @param String input
     * @param int maxLength
     * @return String to be trimmed
     */
    public static String getEllipsizeString(String name, int maxLength) {

        // Null or empty text becomes "". Text at least maxLength long is cut so the result, with
        // "...", is exactly maxLength; for example, "Alexander" with 6 gives "Ale...". A maxLength
        // below 3 leaves the text unchanged.
        if (TextUtils.isEmpty(name)) {
            name = "";
        } else if (name.length() >= maxLength && maxLength >= 3) {
            name = name.substring(0, maxLength - 3) + "...";
        }

        return name;
    }

    /**
     * Reads two vendor fields of Configuration by reflection and returns true when the instance
     * value equals the covered constant. If either field is missing or unreadable, it returns
     * false.
     */
    public static boolean isHWKeyboardEnabled(Context context) {
        boolean status = false;
        Configuration configuration = context.getResources().getConfiguration();
        final Class<? extends Configuration> configClass = configuration.getClass();

        try {
            Field fld = configClass.getDeclaredField("SEM_MOBILE_KEYBOARD_COVERED_YES");
            fld.setAccessible(true);
            Field f2 = configClass.getDeclaredField("semMobileKeyboardCovered");
            f2.setAccessible(true);
            if (fld.getInt(configuration) == f2.getInt(configuration)) {
                status = true;
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Returns a contact image for the message's sender. Stored photo data is decoded, a known
     * contact without a photo gets a letter tile, and all other cases get the default circular
     * image.
     */
    public static Bitmap getContactImage(long mMessageId) {
        Bitmap thumbnail = null;
        VmailContent.Message message = VmailContent.Message.restoreMessageWithId(
                Vmail.getAppContext(), mMessageId);
        if (message != null) {
            ContactCache contactCache = ContactCache.getInstance();
            Contact mContact = contactCache.retrieve(message.mFrom);
            if (mContact != null) {
                if (mContact.mPhotoData != null) {
                    byte[] photo = mContact.mPhotoData;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    // The first decode reads only the bounds, so the sample size can be chosen
                    // before the full, reduced decode that follows.
                    BitmapFactory.decodeByteArray(photo, 0, photo.length, options);
                    int imageWidth = (int) Vmail.getAppContext().getResources()
                            .getDimension(R.dimen.contact_image_width);
                    int imageHeight = (int) Vmail.getAppContext().getResources()
                            .getDimension(R.dimen.contact_image_height);
                    options.inSampleSize = calculateInSampleSize(options, imageWidth, imageHeight);
                    options.inJustDecodeBounds = false;
                    // This branch returns the decoded bitmap directly, so the default-image
                    // fallback at the end does not apply to it.
                    return BitmapFactory.decodeByteArray(photo, 0,
                            photo.length, options);
                } else if (mContact.isPresentInContacts()) {

                       int imageWidth = (int) Vmail.getAppContext().getResources()
                            .getDimension(R.dimen.contact_image_width);
                       int imageHeight = (int) Vmail.getAppContext().getResources()
                            .getDimension(R.dimen.contact_image_height);
                    thumbnail = VolteUtility.createContactLetterThumbnail(mContact.mContactName,
                                                    imageWidth, imageHeight);
                } else {
                    /*
                     * if contact is not in contact creating circle background around default image
                     */

                    int imageWidth = (int) Vmail.getAppContext().getResources()
                            .getDimension(R.dimen.contact_image_width);
                    int imageHeight = (int) Vmail.getAppContext().getResources()
                            .getDimension(R.dimen.contact_image_height);
                    thumbnail = createDefaultThumbnail(imageWidth, imageHeight);
                   

                }

            }
        }

        // Reached when the message or contact is missing, or a branch produced no bitmap; the
        // default circular image is used.
        if (thumbnail == null) {
            /*
             * if contact is not in contact creating circle background around default image
             */

            int imageWidth = (int) Vmail.getAppContext().getResources()
                    .getDimension(R.dimen.contact_image_width);
            int imageHeight = (int) Vmail.getAppContext().getResources()
                    .getDimension(R.dimen.contact_image_height);
            thumbnail = createDefaultThumbnail(imageWidth, imageHeight);

        }
        return thumbnail;
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions at or above the request,
     * or 1 when the image already fits.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
            int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // For example, 1000×800 requested at 100×100: halves are 500×400, and the loop doubles to
        // 2 (250, 200), then 4 (125, 100), then 8 (62, 50 fails the test), so the result is 8.
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and
            // width
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Draws a ring with the name's first letter in upper case. A name whose first character is not
     * a letter gets the default thumbnail instead.
     */
    public static Bitmap createContactLetterThumbnail(final String name, final int width,
            final int height) {
        if (Character.isLetter(name.charAt(0))) {
            Rect bounds = new Rect();
            bounds.set(0, 0, width, height);

         int tilefontPad = Vmail.getAppContext().getResources().getDimensionPixelSize(R.dimen.contact_letter_bottom_padding);
            Bitmap thumbnail = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(thumbnail);
            Resources res = Vmail.getAppContext().getResources();
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(res.getColor(R.color.basic_tint, null));
            paint.setAntiAlias(true);
            paint.setStrokeWidth(DeviceConfig.isContactIconPadding() ? 4 : ( DesktopModeManagerUtil.isDesktopMode()?4:2));
            c.drawCircle(width / 2.0f, height / 2.0f, (width - 1) / 2.0f, paint);
            paint.setStrokeWidth(DeviceConfig.isContactIconPadding() ? 4 : 1);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(Typeface.create("sec-roboto-light", Typeface.NORMAL));
            paint.setTextSize(DeviceConfig.isContactIconPadding() ? (float) Vmail.getAppContext().getResources()
                    .getDimensionPixelSize(R.dimen.contact_letter_text_lowend) : Vmail
                    .getAppContext().getResources()
                    .getDimensionPixelSize(R.dimen.contact_letter_text));
            // The baseline is the vertical centre minus half of (descent + ascent), which centres
            // the glyph box because ascent is negative; the padding dimension then shifts it down.
            c.drawText(String.valueOf(Character.toUpperCase(name.charAt(0))), 0, 1,
                    c.getClipBounds().centerX(),
                    (c.getClipBounds().height() / 2.0f - (paint.descent() + paint.ascent()) / 2.0f)
                            + tilefontPad, paint);

            return thumbnail;
        }

        return createDefaultThumbnail(width, height);
    }

    /**
     * Same letter drawing as createContactLetterThumbnail but without the ring. For a non-letter
     * name the default drawable's bitmap is returned at its own size, not scaled to width ×
     * height.
     */
    public static Bitmap createContactLetter(final String name, final int width,
            final int height) {
        if (Character.isLetter(name.charAt(0))) {
            Rect bounds = new Rect();
            bounds.set(0, 0, width, height);

            int tilefontPad = Vmail.getAppContext().getResources()
                    .getDimensionPixelSize(R.dimen.contact_letter_bottom_padding);
            Bitmap thumbnail = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(thumbnail);
            Resources res = Vmail.getAppContext().getResources();
            Paint paint = new Paint();
            paint.setColor(res.getColor(R.color.basic_tint, null));
            paint.setAntiAlias(true);
            paint.setStrokeWidth(DeviceConfig.isContactIconPadding() ? 4
                    : (DesktopModeManagerUtil.isDesktopMode() ? 4 : 2));
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(Typeface.create("sec-roboto-light", Typeface.NORMAL));
            paint.setTextSize(DeviceConfig.isContactIconPadding() ? (float) Vmail.getAppContext()
                    .getResources()
                    .getDimensionPixelSize(R.dimen.contact_letter_text_lowend)
                    : Vmail.getAppContext().getResources()
                            .getDimensionPixelSize(R.dimen.contact_letter_text));
            c.drawText(String.valueOf(Character.toUpperCase(name.charAt(0))), 0, 1,
                    c.getClipBounds().centerX(),
                    (c.getClipBounds().height() / 2.0f - (paint.descent() + paint.ascent()) / 2.0f)
                            + tilefontPad, paint);

            return thumbnail;
        } else {
            return ((SemPathRenderingDrawable)(Object)
                    Vmail.getAppContext().getResources().getDrawable(R.drawable.contacts_default_image_small)).getBitmap();
        }
    }

    /**
     * Draws a thin ring, scales the default drawable's bitmap to fill the box, draws it on top,
     * then strokes an anti-aliased ring over it. Circle coordinates use integer division.
     */
    public static Bitmap createDefaultThumbnail(int width, int height) {

        Bitmap defaultThumbnail = ((SemPathRenderingDrawable) (Object)Vmail
                .getAppContext().getResources()
                .getDrawable(R.drawable.contacts_default_image_small)).getBitmap();


        Bitmap thumbnail = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(thumbnail);
        Resources res = Vmail.getAppContext().getResources();

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(res.getColor(R.color.basic_tint, null));

        c.drawCircle(width / 2, height / 2, width / 2, paint);
        defaultThumbnail = Bitmap.createScaledBitmap(defaultThumbnail, width,
                height, false);
        c.drawBitmap(defaultThumbnail, 0, 0, null);

        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(DeviceConfig.isContactIconPadding() ? 4 : (DesktopModeManagerUtil.isDesktopMode() ? 4 : 2));

        c.drawCircle(width / 2, height / 2, (width - 1) / 2, paint);

        return thumbnail;
    }

    /**
     * Returns whether the keyguard is currently showing.
     */
    public static boolean isScreenLocked(Context mContext) {
        KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        return km.isKeyguardLocked();

    }

    /**
     * Shows a dialog whose Settings button opens this app's details screen, where permissions can
     * be changed; Cancel only dismisses it.
     */
    public static void showPermissionSettingsDialog(String additionalText, final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(additionalText)
                .setNegativeButton(R.string.exit_button_cancel, null)
                .setPositiveButton(R.string.exit_button_settings,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                context.startActivity(new Intent(
                                   Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:"
                                     + context.getPackageName())));
                                dialog.dismiss();
                            }
                        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Starts the exit screen as a new, cleared task carrying the clear-data choice, then finishes
     * the calling activity.
     */
    public static void exitApp(Activity activity, boolean clearData) {
        Intent intent = new Intent(activity, ExitVvmApp.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("CLEAR_DATA", clearData);
        activity.startActivity(intent);
        activity.finish();
    }
    /**
     * Variant without an activity: it starts the exit screen from the application context and
     * always requests data clearing.
     */
    public static void exitApp() {
        Intent intent = new Intent();      
        intent.setClass(Vmail.getAppContext(), ExitVvmApp.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("CLEAR_DATA", true);
        Vmail.getAppContext().startActivity(intent);
    }

    /**
     * Shows a non-cancelable one-button dialog. Pressing OK either clears data through the exit
     * screen or just finishes the activity, depending on clearData.
     */
    public static void
            showInformativeExitDialog(final Activity activity, String message,
                    final boolean clearData) {
        VolteUtility.showSingleButtonDialog(activity, message, false,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        if (clearData) {
                            VolteUtility.exitApp(activity, true);
                        } else {
                            activity.finish();
                        }
                    }
                }).show();
    }

    /**
     * Delegates the revoked-by-user check to PackageMangerWrapper.
     */
    public static boolean isPermissionRevokedByUser(Context context, String permission,
            String packageName) {
        return PackageMangerWrapper.isPermissionRevokedByUserFixed(context, permission, packageName);
    }

    /**
     * Keeps the last ten digits of the normalized number; for example, "+1 234-567-8900"
     * normalizes to "+12345678900" and gives "2345678900". A normalized number of ten or fewer
     * characters returns the original input unchanged.
     */
    public static String getLastTenDigitNumber(String mobileNumber) {
        String phNumNoSep = mobileNumber;
        if (phNumNoSep != null) {
            String phNum = PhoneNumberUtils.normalizeNumber(phNumNoSep);
            if (phNum != null && phNum.length() > 10) {
                phNumNoSep = phNum.substring(phNum.length() - 10, phNum.length());

            }
        }
        return phNumNoSep;
    }

    /**
     * True only for a non-null contact whose number is the literal "unknown", ignoring case.
     */
    public static boolean isUnknownSender(Contact contact) {
        boolean isUnknown = false;
        if ((contact != null)
                && "unknown".equalsIgnoreCase(contact.mContactNumber))
            isUnknown = true;
        return isUnknown;
    }

    /**
     * Supported when the sales code is empty or appears in supported_network_customer_code; the
     * comparison is exact and case-sensitive.
     */
    public static boolean isCarrierSupported(Context context) {
        String saledCode = SemSystemProperties.get("ro.csc.sales_code");
        List<String> networklist = Arrays.asList(context.getResources().getStringArray(
                R.array.supported_network_customer_code));
        Log.i(TAG, "Caller sales code saledCode=" + saledCode);
        return TextUtils.isEmpty(saledCode) || networklist.contains(saledCode);
    }

    /**
     * Returns false only when this package is not flagged as a system app. A lookup failure still
     * returns true.
     */
    public static boolean isAppSupported(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    Vmail.getAppContext().getPackageName(), 0);
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 1)
                return false;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Groups every EnumPermission by its permission group into mPermissionGroup. Each call appends
     * again, so a second call lists every permission twice in its group.
     */
    public static void seperatePermissionGroups() {
        List<EnumPermission> arrayList = java.util.Arrays.asList(EnumPermission.values());
        Iterator<EnumPermission> enums = arrayList.iterator();
        EnumPermission per = null;
        while (enums.hasNext()) {
            per = enums.next();
            if (mPermissionGroup.get(per.getPermissionGroup()) == null) {
                mPermissionGroup.put(per.getPermissionGroup(), new ArrayList<String>());
            }
            mPermissionGroup.get(per.getPermissionGroup()).add(per.getPermission());
        }
    }

    /**
     * Builds the job from the builder and hands it to the system JobScheduler.
     */
    public static void scheduleJob(final Context context, JobInfo.Builder builder) {
        JobScheduler jobScheduler =
                (JobScheduler) context.getSystemService(JobScheduler.class);
        jobScheduler.schedule(builder.build());
    }
    /**
     * Handles boot completion, SIM state changes and emergency-state changes; any other action, or
     * a null intent, is ignored.
     */
    public static void processBroadcastIntent(final Context c, final Intent intent) {
        SemLog.i(TAG, "### processBroadcastIntent ###");
        if ((intent != null)
                && (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
                        || TelephonyIntentsWrapper.getSimStateChangedAction().equals(
                                intent.getAction()) || "com.samsung.intent.action.EMERGENCY_STATE_CHANGED".equals(intent
                        .getAction()))) {
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                SemLog.i(TAG, "#### Boot Complete ####");

                // The launcher component is re-evaluated on each boot, so a change in carrier
                // support takes effect after restart.
                enableDisableLauncher(c);

                // The pending MWI is cleared on boot only for account -1 status N or R, ignoring
                // case.
                String status = Preference.getString("st", -1);
                if (!TextUtils.isEmpty(status)
                        && ("N".equalsIgnoreCase(status) || "R"
                                .equalsIgnoreCase(status))) {
                    SemLog.d(TAG, ">>>>  Clear MWI on Boot Complete  <<<<<<");
                    clearPendingMwi(Vmail.getAppContext(), false);
                }

                // Marks greetings for a refresh and resets boot_complete to false before
                // Controller's boot handling runs.
                Preference.putBoolean("tui_update_greeting", true, -1);
                Preference.putBoolean("boot_complete", false, -1);
                Controller.getInstance(Vmail.getAppContext()).onBootComplete();
            } else if (TelephonyIntentsWrapper.getSimStateChangedAction().equals(intent.getAction())) {
                String iccState = intent
                        .getStringExtra(IccCardConstantsWrapper.getIccStateValue());
                SemLog.i(TAG, "#### Action SIM state changed " + "#### iccState=" + iccState);
                Controller.getInstance(Vmail.getAppContext()).onSimStateChange(iccState);
            } else {
                // Only reason 5 resets boot_complete and calls Controller.onEmergencyModeOn; other
                // reasons are logged only.
                int emergencyConst = intent.getIntExtra("reason", 0);
                SemLog.i(TAG, "#### Emergency Mode Changed " + "#### reason=" + emergencyConst);
                if (5 == emergencyConst) {
                    Preference.putBoolean("boot_complete", false, -1);
                    Controller.getInstance(Vmail.getAppContext()).onEmergencyModeOn();
                }
            }
        }
    }

    public static void enableDisableLauncher(Context context) {
        // Nothing changes when launcher disabling is unsupported or the Verizon feature is active.
        if (!DeviceConfig.isLauncherDisableSupported() || DeviceConfig.isVerizonFeature(context)) {
            return;
        }
        PackageManager pkg = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, VVMApplication.class);
        int state = pkg.getComponentEnabledSetting(componentName);
        // Only a disabled component on a supported carrier is enabled. On an unsupported
        // carrier the component is set to disabled.
        if (PackageManager.COMPONENT_ENABLED_STATE_DISABLED == state
                && isCarrierSupported(context)) {
            pkg.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);

        } else if (!isCarrierSupported(context)) {
            pkg.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * Reports whether the launcher component is explicitly disabled. It returns false whenever
     * enableDisableLauncher would skip, and also for the default or enabled states.
     */
    public static boolean isLauncherComponentDisabled(Context context) {
        boolean result = false;
        if (!DeviceConfig.isLauncherDisableSupported() || DeviceConfig.isVerizonFeature(context)) {
            return result;
        }
        final PackageManager pkg = context.getPackageManager();
        int state = pkg.getComponentEnabledSetting(new ComponentName(context, VVMApplication.class));
        if (PackageManager.COMPONENT_ENABLED_STATE_DISABLED == state) {
            result = true;
        }
        return result;

    }

    /**
     * Returns whether PackageManager knows the package; a NameNotFoundException means false.
     */
    public static boolean isPackageExists(String targetPackage) {
        PackageManager pm = Vmail.getAppContext().getPackageManager();
        try {
            pm.getPackageInfo(targetPackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Returns true when this app's package name appears in the CSC list of packages allowed during
     * power saving. The list is split on commas without trimming, so an entry with spaces around
     * it does not match.
     */
    public static boolean isServiceAllowed() {
        String cscAllowDataSaverList = SemCscFeature.getInstance().getString(
                TAG_CSCFEATURE_COMMON_CONFIGALLOWEDPACKAGESDURINGPOWERSAVING);
        if (cscAllowDataSaverList != null && cscAllowDataSaverList.length() > 0) {
            List<String> listApps = Arrays.asList(cscAllowDataSaverList.split(","));
            if (listApps != null && listApps.contains(Vmail.getAppContext().getPackageName())) {
                Log.d(TAG, Vmail.getAppContext().getPackageName() + " isServiceAllowed");
                return true;
            }
        }
        return false;
    }
}
