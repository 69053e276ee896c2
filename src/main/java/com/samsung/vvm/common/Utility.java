/*
 * Static helpers used across the voicemail app, grouped around a few jobs. They convert between
 * strings and ASCII bytes, build and launch call, dial and SMS intents, and delete attachment
 * files, message rows and stale files, partly on background threads. They also render drawables to
 * bitmaps, find storage volume paths, check settings text fields and group message ids by account.
 * The only shared mutable state is the main-thread Handler. It is created lazily by
 * getMainThreadHandler and reused by every showToast call, so toasts can be requested from any
 * thread.
 */
package com.samsung.vvm.common;

import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.LongSparseArray;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.samsung.vvm.IMessageBuilderCallback;
import com.samsung.vvm.R;
import com.samsung.vvm.SimManager;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.internet.Rfc822Output;
import com.samsung.vvm.common.mail.Message;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.common.utility.AttachmentUtilities;
import com.samsung.vvm.common.utility.VmailAsyncTask;
import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.dump.ServiceLogger;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.Util;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArraySet;

public class Utility {
    /**
     * Used by toAscii, fromAscii and streamFromAsciiString. Charset.encode and decode substitute
     * the charset's replacement for characters or bytes outside ASCII instead of throwing.
     */
    public static final Charset ASCII = Charset.forName("US-ASCII");
    public static final String[] EMPTY_STRINGS = new String[0];
    /**
     * Created on first use by getMainThreadHandler under the class lock, then reused for the life
     * of the process.
     */
    private static Handler mainThreadHandler;
    /**
     * The four readers adapt the private read methods below to CursorGetter, so a caller can
     * choose a column reader by type and pass it around as a value.
     */
    private static final CursorGetter<Long> longReader = (cursor, index) -> readLong(cursor, index);
    private static final CursorGetter<Integer> intReader = (cursor, index) -> readInteger(cursor, index);
    private static final CursorGetter<String> stringReader = (cursor, index) -> readString(cursor, index);
    private static final CursorGetter<byte[]> blobReader = (cursor, index) -> readBlob(cursor, index);

    /**
     * Reads one typed value from the cursor's current row at the given column index.
     */
    public interface CursorGetter<T> {
        T get(Cursor cursor, int index);
    }

    /**
     * True when both are null or s1.equals(s2). A null s1 with a non-null s2 gives false, and so
     * does a non-null s1 with a null s2, because equals(null) is false.
     */
    public static boolean areStringsEqual(String s1, String s2) {
        return (s1 != null && s1.equals(s2)) || (s1 == null && s2 == null);
    }

    /**
     * Bytes held in memory count as present without touching storage. Otherwise presence is proven
     * only by opening the content URI through the resolver.
     */
    public static boolean attachmentExists(Context context, VmailContent.Attachment att) {
        if (att == null) {
            return false;
        }
        if (att.mContentBytes != null) {
            return true;
        }
        // With no in-memory bytes and a null or empty URI, there is nothing to open, so the
        // attachment is absent.
        if (TextUtils.isEmpty(att.mContentUri)) {
            return false;
        }
        try {
            InputStream is;
            Uri fileUri = Uri.parse(att.mContentUri);
            try {
                is = context.getContentResolver().openInputStream(fileUri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            // The stream is opened only as a probe and closed at once. A failed close is logged
            // but the attachment still counts as present, and so does a null stream.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            return true;
        } catch (RuntimeException re) {
            Log.w("UnifiedVVM_Utility", "attachmentExists RuntimeException=" + re);
            return false;
        }
    }

    /**
     * Places the call directly with ACTION_CALL. A null or empty number does nothing. If no
     * activity handles the intent, a short toast shows the activity_not_found string.
     */
    public static void callNumber(String phoneNumber, Context context) {
        try {
            Intent callIntent = makeCallIntent(phoneNumber);
            if (callIntent == null) {
                return;
            }
            context.startActivity(callIntent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            Toast.makeText(context, context.getString(R.string.activity_not_found), 0).show();
        }
    }

    /**
     * With startNewTask false this just delegates. With true it sets 268435456,
     * Intent.FLAG_ACTIVITY_NEW_TASK, which a context that is not an activity needs in order to
     * start one. setFlags replaces any flags already on the intent.
     */
    public static void callNumber(String phoneNumber, Context context, boolean startNewTask) {
        if (!startNewTask) {
            callNumber(phoneNumber, context);
            return;
        }
        try {
            Intent callIntent = makeCallIntent(phoneNumber);
            if (callIntent == null) {
                return;
            }
            callIntent.setFlags(268435456);
            context.startActivity(callIntent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            Toast.makeText(context, context.getString(R.string.activity_not_found), 0).show();
        }
    }

    /**
     * cancel(true) asks the task to interrupt its running thread as well as mark it cancelled. A
     * null task is ignored.
     */
    public static void cancelTaskInterrupt(VmailAsyncTask<?, ?, ?> task) {
        if (task != null) {
            task.cancel(true);
        }
    }

    /**
     * Joins each element's toString with the separator, with none after the last element. For
     * example {1, 2, 3} with ',' gives "1,2,3", an empty array gives "", and a null array gives
     * null.
     */
    public static String combine(Object[] set, char separator) {
        if (set == null) {
            return null;
        }
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < set.length; i++) {
            s.append(set[i].toString());
            if (i < set.length - 1) {
                s.append(separator);
            }
        }
        return s.toString();
    }

    /**
     * A null or empty path does nothing. A failed delete and any exception are logged, never
     * thrown.
     */
    public static void deleteFile(String deadFilePath) {
        try {
            Log.i("UnifiedVVM_Utility", "fileName = " + deadFilePath);
            if (!TextUtils.isEmpty(deadFilePath)) {
                File threadDeadFile = new File(deadFilePath);
                if (!threadDeadFile.delete()) {
                    Log.i("UnifiedVVM_Utility", "diel delete failed file=" + threadDeadFile.getName());
                }
            }
        } catch (Exception e) {
            Log.e("UnifiedVVM_Utility", "deleteFile got exception " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Batch variant. Attachment files are deleted right away, but the three row deletions, under
     * the message, updated and deleted message URIs, are only queued on the caller's lists. The
     * rows stay until the caller applies those batches.
     */
    public static void deleteMessageFromDB(Context context, long deleteAccountId, long messageId,
            ArrayList<ContentProviderOperation> deleteOps, ArrayList<ContentProviderOperation> updateOps,
            ArrayList<ContentProviderOperation> deletedOps) {
        Log.i("UnifiedVVM_Utility", "deleteMessageFromDB accId=" + deleteAccountId + " msgId=" + messageId);
        AttachmentUtilities.deleteAllAttachmentFiles(context, deleteAccountId, messageId);
        deleteOps.add(ContentProviderOperation.newDelete(ContentUris.withAppendedId(VmailContent.Message.CONTENT_URI, messageId)).build());
        updateOps.add(ContentProviderOperation.newDelete(ContentUris.withAppendedId(VmailContent.Message.UPDATED_CONTENT_URI, messageId)).build());
        deletedOps.add(ContentProviderOperation.newDelete(ContentUris.withAppendedId(VmailContent.Message.DELETED_CONTENT_URI, messageId)).build());
    }

    /**
     * Immediate variant: the three deletes run now through the resolver. An id of -1 is rejected
     * before anything is touched. Attachment files are removed only when isNeedDelete is true, so
     * false leaves them on disk while the rows go.
     */
    public static void deleteMessageFromDB(Context context, long deleteAccountId, long messageId, boolean isNeedDelete) {
        Log.e("UnifiedVVM_Utility", "deleteMessageFromDB accId=" + deleteAccountId + " msgId=" + messageId);
        ServiceLogger.postToNotification(context, "deleteMessageFromDB accId=" + deleteAccountId + " msgId=" + messageId, true, false);
        if (messageId == -1) {
            Log.e("UnifiedVVM_Utility", "Message id is -1");
            return;
        }
        if (isNeedDelete) {
            AttachmentUtilities.deleteAllAttachmentFiles(context, deleteAccountId, messageId);
        }
        context.getContentResolver().delete(ContentUris.withAppendedId(VmailContent.Message.CONTENT_URI, messageId), null, null);
        context.getContentResolver().delete(ContentUris.withAppendedId(VmailContent.Message.UPDATED_CONTENT_URI, messageId), null, null);
        context.getContentResolver().delete(ContentUris.withAppendedId(VmailContent.Message.DELETED_CONTENT_URI, messageId), null, null);
    }

    /**
     * Returns at once and deletes on a new thread. It removes only regular files directly inside
     * the directory, then tries to delete the directory itself. File.delete succeeds on a
     * directory only when it is empty, so any subdirectory keeps it in place. Exceptions are
     * swallowed.
     */
    public static void deleteOldUnsecuredFiles(String deleteOldUnsecuredFilesFrom) {
        new Thread() {
            public void run() {
                try {
                    super.run();
                    if (deleteOldUnsecuredFilesFrom == null) {
                        return;
                    }
                    File[] dir = null;
                    File dirFile = new File(deleteOldUnsecuredFilesFrom);
                    // listFiles yields null for a path that is not a directory or on an I/O error;
                    // the null check below covers both cases.
                    if (dirFile.isDirectory()) {
                        dir = dirFile.listFiles();
                    }
                    if (dir == null) {
                        return;
                    }
                    Log.e("UnifiedVVM_Utility", "#### all files=" + dir.length);
                    File[] fileArr = dir;
                    int length = fileArr.length;
                    int i = 0;
                    while (i < length) {
                        File dumpFile = fileArr[i];
                        if (!dumpFile.isDirectory()) {
                            dumpFile.delete();
                        }
                        i++;
                    }
                    dirFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * On a new thread, deletes the regular files directly in rootDir, without recursing, whose
     * last-modified time is more than ageInDays days before now. Each file's media-store entry is
     * removed before the file itself.
     */
    public static void deleteStaleFiles(String rootDir, int ageInDays) {
        new Thread() {
            public void run() {
                try {
                    super.run();
                    if (rootDir == null) {
                        return;
                    }
                    File[] dir = null;
                    File dirFile = new File(rootDir);
                    if (dirFile.isDirectory()) {
                        dir = dirFile.listFiles();
                    }
                    int deleteCount = 0;
                    if (dir == null) {
                        Log.i("UnifiedVVM_Utility", "deleteStaleFiles : Total files deleted = " + 0);
                        return;
                    }
                    File[] fileArr = dir;
                    int length = fileArr.length;
                    int i = 0;
                    while (i < length) {
                        File staleFile = fileArr[i];
                        // The cutoff is recomputed for each file from the current time. For
                        // example, with ageInDays 30, a file last modified 31 days ago is deleted
                        // and one modified 29 days ago is kept. Subdirectories are skipped.
                        if (!staleFile.isDirectory() && staleFile.lastModified() < Utility.getMillisDaysAgo(ageInDays)) {
                            // The count is taken before the delete, so a file whose delete fails
                            // still adds to the logged total.
                            deleteCount++;
                            VolteUtility.deleteMediaStoreContentUri(Vmail.getAppContext(), staleFile);
                            if (!staleFile.delete()) {
                                Log.i("UnifiedVVM_Utility", "Deleting stale file=" + staleFile.getPath() + " failed");
                            }
                        }
                        i++;
                    }
                    Log.i("UnifiedVVM_Utility", "deleteStaleFiles : Total files deleted = " + deleteCount);
                } catch (Exception e) {
                    Log.e("UnifiedVVM_Utility", "Exception while deleting stale files", e);
                }
            }
        }.start();
    }

    /**
     * A BitmapDrawable with a bitmap returns that same bitmap, not a copy, so the caller shares it
     * with the drawable. Any other drawable is rendered into a new ARGB_8888 bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if ((drawable instanceof BitmapDrawable) && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int intrinsicWidth;
        int intrinsicHeight;
        // A drawable with no intrinsic size reports a value of 0 or less and is rendered 1 pixel
        // wide or tall in that dimension, since createBitmap rejects sizes that are not positive.
        if (drawable.getIntrinsicWidth() <= 0) {
            intrinsicWidth = 1;
        } else {
            intrinsicWidth = drawable.getIntrinsicWidth();
        }
        if (drawable.getIntrinsicHeight() <= 0) {
            intrinsicHeight = 1;
        } else {
            intrinsicHeight = drawable.getIntrinsicHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The drawable keeps these new bounds afterwards; only the array variant below restores
        // the old ones.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Layers the drawables in array order onto one inMaxWidth by inMaxHeight bitmap, so later
     * entries draw over earlier ones. Null entries are skipped.
     */
    public static Bitmap drawableToBitmap(Drawable[] drawable, int inMaxWidth, int inMaxHeight) {
        Rect oldBounds;
        Bitmap bitmap = Bitmap.createBitmap(inMaxWidth, inMaxHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (Drawable d : drawable) {
            if (d != null) {
                // The bounds are saved and restored, so each drawable is left as it was for its
                // other users.
                oldBounds = new Rect(d.getBounds());
                d.setBounds(0, 0, inMaxWidth, inMaxHeight);
                d.draw(canvas);
                d.setBounds(oldBounds);
            }
        }
        return bitmap;
    }

    /**
     * Collects the text that Fragment.dump writes to the PrintWriter into a single string.
     */
    public static String dumpFragment(Fragment f) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        f.dump("", new FileDescriptor(), pw, new String[0]);
        return sw.toString();
    }

    /**
     * Only the first length() characters of the backing array are used, because the decoder's
     * array can be larger than the decoded text.
     */
    private static String decodeBytes(Charset charset, byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
        CharBuffer charBuffer = charset.decode(byteBuffer);
        return new String(charBuffer.array(), 0, charBuffer.length());
    }

    /**
     * Gives text such as "Mar 05 at 3:07 PM", or "Mar 05 at 15:07" when the device uses 24-hour
     * time. Month names follow the default locale, while the word "at" is fixed.
     */
    public static String formatDate(long time) {
        DateFormat.is24HourFormat(Vmail.getAppContext());
        SimpleDateFormat sdfDate = new SimpleDateFormat("MMM dd");
        SimpleDateFormat sdfTime = new SimpleDateFormat(DateFormat.is24HourFormat(Vmail.getAppContext()) ? "HH:mm" : "h:mm a");
        return sdfDate.format(Long.valueOf(time)) + " at " + sdfTime.format(Long.valueOf(time));
    }

    public static String fromAscii(byte[] bytes) {
        return decodeBytes(ASCII, bytes);
    }

    /**
     * limit() is the number of encoded bytes. The buffer's backing array can be longer, so the
     * bytes are copied out instead of returning array().
     */
    private static byte[] encodeString(Charset charset, String string) {
        if (string == null) {
            return null;
        }
        ByteBuffer byteBuffer = charset.encode(CharBuffer.wrap(string));
        byte[] bytes = new byte[byteBuffer.limit()];
        byteBuffer.get(bytes);
        return bytes;
    }

    /**
     * Groups message ids by owning account, with one account lookup per id. Each list keeps input
     * order. For example, ids {5, 6, 9}, with 5 and 9 under account 1 and 6 under account 2, give
     * 1 -> [5, 9] and 2 -> [6].
     */
    public static LongSparseArray<ArrayList<Long>> getAccountMappedMessageIds(Context context, long[] selectedMessageIds) {
        LongSparseArray<ArrayList<Long>> mappedIds = new LongSparseArray();
        for (int i = 0; i < selectedMessageIds.length; i++) {
            ArrayList<Long> msgIds;
            long accountIdForMessageId = Account.getAccountIdForMessageId(context, selectedMessageIds[i]);
            if (mappedIds.get(accountIdForMessageId) != null) {
                msgIds = (ArrayList) mappedIds.get(accountIdForMessageId);
                msgIds.add(Long.valueOf(selectedMessageIds[i]));
            } else {
                msgIds = new ArrayList(Arrays.asList(new Long[]{Long.valueOf(selectedMessageIds[i])}));
            }
            // For a key already present this stores the same list again; for a new key it inserts
            // the one-element list.
            mappedIds.put(accountIdForMessageId, msgIds);
        }
        return mappedIds;
    }

    /**
     * A file: URI gives its path directly. Any other URI must have two numeric path segments
     * first, which are parsed as longs and passed to AttachmentUtilities.getAttachmentFilename. A
     * null input, too few segments or a non-numeric segment all give null through the catch.
     */
    public static String getFilePathFromUri(Context context, String attUri) {
        List<String> segments;
        try {
            String attachmentFilePath;
            Uri uri;
            if (attUri != null) {
                uri = Uri.parse(attUri);
            } else {
                uri = null;
            }
            if (uri == null) {
                return null;
            }
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                attachmentFilePath = uri.getPath();
            } else {
                segments = uri.getPathSegments();
                attachmentFilePath = AttachmentUtilities.getAttachmentFilename(context, Long.valueOf((String) segments.get(0)).longValue(), Long.valueOf((String) segments.get(1)).longValue()).getPath();
            }
            return attachmentFilePath;
        } catch (Exception e) {
            Log.e("UnifiedVVM_Utility", "e = " + e.getMessage());
            return null;
        }
    }

    public static String getFileUri(String filePath) {
        if (filePath == null) {
            return null;
        }
        Uri fileUri = Uri.fromFile(new File(filePath));
        return fileUri != null ? fileUri.toString() : null;
    }

    /**
     * Formats with the default locale's country as the region. PhoneNumberUtils.formatNumber
     * returns null when it cannot format the input.
     */
    public static String getFormattedNumber(String emailAddress) {
        return PhoneNumberUtils.formatNumber(emailAddress, Locale.getDefault().getCountry());
    }

    /**
     * Returns the path of the first emulated volume, in the order StorageManager lists them, or ""
     * when there is none.
     */
    public static String getInternalStorageDirectorySd(Context mContext) {
        // The internal storage is the volume backed by the "fuse" subsystem.
        for (StorageVolume volume : ((StorageManager) mContext.getSystemService("storage")).getStorageVolumes()) {
            if (volume.isEmulated()) {
                String internalStorage = volume.getDirectory().getPath();
                return internalStorage;
            }
        }
        return "";
    }

    /**
     * The handler is bound to the main looper, so work posted through it runs on the UI thread
     * whichever thread posts it.
     */
    public static synchronized Handler getMainThreadHandler() {
        Handler handler;
        synchronized (Utility.class) {
            if (mainThreadHandler == null) {
                mainThreadHandler = new Handler(Looper.getMainLooper());
            }
            handler = mainThreadHandler;
        }
        return handler;
    }

    /**
     * On Google Fi the icon depends only on the account id: -10 picks icon index 0 and any other
     * id picks index 1. Otherwise the stored account's phoneId picks it. A missing account or a
     * SettingNotFoundException gives null.
     */
    public static Drawable getSimIconDrawable(Context context, long accountId) {
        android.util.Log.i("UnifiedVVM_Utility", "getSimIconDrawable: account_id:" + accountId);
        if (VolteUtility.isGoogleFi()) {
            try {
                return accountId == -10 ? SimManager.getIcon(context, 0) : SimManager.getIcon(context, 1);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            Account mAccount = Account.restoreAccountWithId(context, accountId);
            if (mAccount == null) {
                return null;
            }
            try {
                return SimManager.getIcon(context, mAccount.phoneId);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Any value of zero or less gives "0"; for example, 42 gives "42" and -5 gives "0".
     */
    public static String getStringValue(long i) {
        Integer num = 0;
        if (i > 0) {
            num = Long.valueOf(i).intValue();
        }
        return String.valueOf(num);
    }

    /**
     * Returns null for a null or empty number, which tells the callers to skip starting an
     * activity. The intent carries the "origin" extra "from_contact".
     */
    private static Intent makeCallIntent(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            Log.i("UnifiedVVM_Utility", "Phone number is null or empty... unable to call");
            return null;
        }
        Intent callIntent = new Intent("android.intent.action.CALL", Uri.fromParts("tel", phoneNumber, null));
        callIntent.putExtra("origin", "from_contact");
        return callIntent;
    }

    /**
     * Field 5 of Calendar is DATE, so this subtracts whole calendar days in local time. For
     * example, 7 gives the same clock time one week earlier.
     */
    private static long getMillisDaysAgo(int noOfDays) {
        Calendar gc = Calendar.getInstance();
        gc.add(5, noOfDays * -1);
        return gc.getTimeInMillis();
    }

    /**
     * True only for the four listed negative ids; every other id, including any positive row id,
     * gives false.
     */
    public static boolean isMagicMailbox(long id) {
        return id == -4 || id == -3 || id == -8 || id == -7;
    }

    /**
     * Checks the view's current text with the String overload below.
     */
    public static boolean isServerNameValid(TextView view) {
        return isServerNameValid(view.getText().toString());
    }

    /**
     * A port field is valid when it holds a number from 1 to 65535.
     */
    public static boolean isPortFieldValid(TextView view) {
        CharSequence chars = view.getText();
        if (TextUtils.isEmpty(chars)) {
            return false;
        }
        try {
            // Surrounding whitespace is trimmed, so " 8080 " passes, while "0", "70000" and "abc"
            // fail.
            int port = Integer.parseInt(chars.toString().trim());
            return port > 0 && port <= 65535;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Null and empty text both count as empty.
     */
    public static boolean isTextViewNotEmpty(TextView view) {
        return !TextUtils.isEmpty(view.getText());
    }

    /**
     * Path of the removable (SD card) volume, or "" when there is none.
     */
    public static String getExternalStorageDirectorySd(Context mContext) {
        StorageVolume volume = getRemovableVolume(mContext);
        if (volume != null && volume.getDirectory() != null) {
            return volume.getDirectory().getPath();
        }
        return "";
    }

    public static boolean isExternSDCardMounted(Context mContext) {
        StorageVolume volume = getRemovableVolume(mContext);
        // Only Environment.MEDIA_MOUNTED counts. A read-only mount reports a different state and
        // gives false, as does having no removable volume.
        return volume != null && Environment.MEDIA_MOUNTED.equals(volume.getState());
    }

    /**
     * Returns the first volume that is removable and not emulated, in the order StorageManager
     * lists them, or null when there is none.
     */
    private static StorageVolume getRemovableVolume(Context mContext) {
        for (StorageVolume volume : ((StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE)).getStorageVolumes()) {
            if (volume.isRemovable() && !volume.isEmulated()) {
                return volume;
            }
        }
        return null;
    }

    /**
     * Reads column of the first row of the query as a long, or null when there is no row.
     */
    public static Long getFirstRowLong(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, int column) {
        return Util.getFirstRowLong(context, uri, projection, selection, selectionArgs, sortOrder, column);
    }

    /**
     * Accepts a trimmed, non-empty name only when java.net.URI can build an http URI with it as
     * the host. Whitespace-only input fails before the URI check.
     */
    public static boolean isServerNameValid(String name) {
        String trimmedName = name.trim();
        if (TextUtils.isEmpty(trimmedName)) {
            return false;
        }
        try {
            URI uri = new URI("http", null, trimmedName, -1, null, null, null);
            return true;
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same checks as makeCallIntent, but ACTION_DIAL opens the dialer with the number filled in
     * instead of placing the call.
     */
    private static Intent makeDialIntent(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            Log.i("UnifiedVVM_Utility", "Phone number is null or empty... unable to call");
            return null;
        }
        Intent callIntent = new Intent("android.intent.action.DIAL", Uri.fromParts("tel", phoneNumber, null));
        callIntent.putExtra("origin", "from_contact");
        return callIntent;
    }

    /**
     * Has no check of its own for the number; sendMessage rejects null or empty numbers before
     * calling this.
     */
    private static Intent makeSmsIntent(String phoneNumber) {
        return new Intent("android.intent.action.SENDTO", Uri.fromParts("sms", phoneNumber, null));
    }

    /**
     * Boxes the column value so it can be returned through CursorGetter.
     */
    private static Long readLong(Cursor c, int colId) {
        return Long.valueOf(c.getLong(colId));
    }

    /**
     * new Handler() binds to the calling thread's looper, so this must run on a looper thread. The
     * scroll runs after messages already queued there, and is skipped when the activity is
     * finishing by then.
     */
    public static void listViewSmoothScrollToPosition(final AppCompatActivity mContext, final ListView ListView, final int pos) {
        new Handler().post(new Runnable() {
            public void run() {
                if (!mContext.isFinishing()) {
                    ListView.smoothScrollToPosition(pos);
                }
            }
        });
    }

    /**
     * Writes the message in RFC 822 form to dumpMsgPath/fileName, creating the directory if
     * needed. FileOutputStream truncates an existing file. A message object given in memory writes
     * itself; otherwise Rfc822Output renders the stored message with this id. Failures are posted
     * through ServiceLogger and not thrown, and the stream is closed in finally.
     */
    public static void logMessageToFile(Context mContext, long id, Message tempMessage, String dumpMsgPath, String fileName, IMessageBuilderCallback callback) {
        File dir = new File(dumpMsgPath);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.i("UnifiedVVM_Utility", "dir already present dir=" + dir.getName());
        }
        File dumpFile = new File(dir, fileName);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(dumpFile);
            try {
                if (tempMessage != null) {
                    tempMessage.writeTo(outputStream);
                } else {
                    Rfc822Output.writeTo(mContext, id, outputStream, true, false, callback);
                }
            } catch (MessagingException e) {
                e.printStackTrace();
                throw e;
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        } catch (Exception e4) {
            e4.printStackTrace();
            ServiceLogger.postToNotification(mContext, "logMessageToFile failed msgId=" + id + " fileName=" + fileName, true);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        }
    }

    private static Integer readInteger(Cursor c, int colId) {
        return Integer.valueOf(c.getInt(colId));
    }

    /**
     * Same as listViewSmoothScrollToPosition: posts to the calling thread's looper and skips the
     * scroll once the activity is finishing.
     */
    public static void msgSweepListViewSmoothScrollToPosition(final AppCompatActivity mContext, final ListView ListView, final int pos) {
        new Handler().post(new Runnable() {
            public void run() {
                if (!mContext.isFinishing()) {
                    ListView.smoothScrollToPosition(pos);
                }
            }
        });
    }

    private static String readString(Cursor cursor, int index) {
        return cursor.getString(index);
    }

    private static byte[] readBlob(Cursor cursor, int index) {
        return cursor.getBlob(index);
    }

    // Debug builds only: logs the buffered stream's content and rewinds it to the marked position.
    public static void printStream(BufferedInputStream bufferedStream) {
        if (Debug.DEBUG) {
            BufferedWriter writer = null;
            try {
                Log.i("UnifiedVVM_Utility", "*** XML Strea ***");
                byte[] buffer = new byte[2048];
                // The mark allows up to 10485760 bytes, which is 10 MiB, to be read before reset.
                // A longer stream invalidates the mark, so reset throws an IOException that is
                // caught below.
                bufferedStream.mark(10485760);
                String filePath = Environment.getExternalStorageDirectory().toString() + "/VisualVoiceMail/response.html";
                File file = new File(filePath);
                if (file.exists() && !file.delete()) {
                    Log.e("UnifiedVVM_Utility", "printStream: delete failed for file=" + file.getName());
                }
                while (true) {
                    // Reads at most 2000 bytes each pass into the 2048-byte buffer; each chunk is
                    // decoded with the default charset and logged as its own entry.
                    int length = bufferedStream.read(buffer, 0, 2000);
                    if (length >= 0) {
                        byte[] data = new byte[length];
                        System.arraycopy(buffer, 0, data, 0, length);
                        String response = new String(data, Charset.defaultCharset());
                        Log.i("UnifiedVVM_Utility", "XML response <<< " + response + " >>> ");
                        if (file.exists()) {
                            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath, true), "UTF-8"));
                            writer.write(response);
                            writer.close();
                        }
                    } else {
                        // At end of stream the stream is rewound to the mark, so the caller can
                        // still parse the same data from the start.
                        bufferedStream.reset();
                        break;
                    }
                }
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (IllegalStateException | IOException e2) {
                e2.printStackTrace();
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
            } catch (Throwable th) {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (Exception e32) {
                        e32.printStackTrace();
                    }
                }
                throw th;
            }
        }
    }

    /**
     * Adds double quotes unless the value already starts and ends with one; for example abc
     * becomes "abc" and "abc" stays as it is. The regex dot does not match line breaks, so a
     * quoted value that contains one gets quoted again.
     */
    public static String quoteString(String value) {
        if (value == null) {
            return null;
        }
        if (value.matches("^\".*\"$")) {
            return value;
        }
        return '\"' + value + '\"';
    }

    /**
     * Uses THREAD_POOL_EXECUTOR instead of the default serial executor, so several runnables may
     * run at once. The returned task can be used to cancel.
     */
    @Deprecated
    public static AsyncTask<Void, Void, Void> runAsync(final Runnable runnable) {
        return new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... d) {
                runnable.run();
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Contexts that are not an activity, such as a service or the application, get the new-task
     * flag they need to start an activity.
     */
    public static void sendMessage(String phoneNumber, Context context) {
        sendMessage(phoneNumber, context, !(context instanceof AppCompatActivity));
    }

    public static void sendMessage(String phoneNumber, Context context, boolean startNewTask) {
        Log.i("UnifiedVVM_Utility", "sendMessage : startNewTask = " + startNewTask);
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            Log.i("UnifiedVVM_Utility", "Phone number is null or empty... unable to send sms");
            return;
        }
        try {
            Intent sendIntent = makeSmsIntent(phoneNumber);
            // addFlags keeps any flags already set, unlike the setFlags call in callNumber.
            if (startNewTask) {
                sendIntent.addFlags(268435456);
            }
            context.startActivity(sendIntent);
        } catch (ActivityNotFoundException ex) {
            Log.e("UnifiedVVM_Utility", "sendMessage", ex);
            Toast.makeText(context, context.getString(R.string.activity_not_found), 0).show();
        }
    }

    /**
     * Builds the notified URI in steps: stringId is appended as an encoded segment, then idParam
     * if it parses to a positive long. For example, a base URI with stringId "5" and idParam "7"
     * notifies base/5/7. A null or non-numeric idParam leaves the id off, and a null uri sends
     * nothing.
     */
    public static void sendNotifierChange(Uri uri, String stringId, String idParam, Context context) {
        if (uri != null) {
            if (stringId != null) {
                uri = uri.buildUpon().appendEncodedPath(stringId).build();
            }
            long id = 0;
            try {
                id = Long.valueOf(idParam).longValue();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (id > 0) {
                uri = ContentUris.withAppendedId(uri, id);
            }
            context.getContentResolver().notifyChange(uri, null);
        }
    }

    /**
     * Stores the state as an int under "account_auth_state", scoped to the account id.
     */
    public static void setAuthState(long accountId, int stauts) {
        Preference.putInt("account_auth_state", stauts, accountId);
    }

    public static void showDialer(String number, Context context) {
        try {
            int flag;
            Intent intent = makeDialIntent(number);
            if (intent == null) {
                return;
            }
            // From an activity the intent keeps its own flags; any other context gets only the
            // new-task flag, since setFlags replaces the whole set.
            if (context instanceof AppCompatActivity) {
                flag = intent.getFlags();
            } else {
                flag = 268435456;
            }
            intent.setFlags(flag);
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            Toast.makeText(context, context.getString(R.string.activity_not_found), 0).show();
        }
    }

    /**
     * The string is looked up at once on the calling thread, so context must not be null here even
     * though the String overload accepts null.
     */
    public static void showToast(Context context, int resId) {
        showToast(context, context.getResources().getString(resId));
    }

    /**
     * Posting to the main handler lets this be called from any thread. A null context falls back
     * to the application context, and duration 0 is Toast.LENGTH_SHORT.
     */
    public static void showToast(Context targetContext, String message) {
        getMainThreadHandler().post(new Runnable() {
            public void run() {
                Toast.makeText(targetContext == null ? Vmail.getAppContext() : targetContext, message, 0).show();
            }
        });
    }

    /**
     * Wraps the string's ASCII bytes in an in-memory stream.
     */
    public static ByteArrayInputStream streamFromAsciiString(String ascii) {
        return new ByteArrayInputStream(toAscii(ascii));
    }

    public static byte[] toAscii(String ascii) {
        return encodeString(ASCII, ascii);
    }

    /**
     * A null array gives an empty set, and duplicate ids collapse into one entry.
     */
    public static CopyOnWriteArraySet<Long> toLongCopyOnWriteArraySet(long[] mIdFromPhone) {
        CopyOnWriteArraySet<Long> copyOnWriteArraySet = new CopyOnWriteArraySet();
        if (mIdFromPhone == null) {
            return copyOnWriteArraySet;
        }
        for (int i = 0; i < mIdFromPhone.length; i++) {
            copyOnWriteArraySet.add(Long.valueOf(mIdFromPhone[i]));
        }
        return copyOnWriteArraySet;
    }

    /**
     * Copies in the collection's iteration order. The array is sized from size() first, so the
     * collection must not change during the copy.
     */
    public static long[] toPrimitiveLongArray(Collection<Long> ids) {
        long[] primitives = new long[ids.size()];
        int i = 0;
        for (Long l : ids) {
            primitives[i] = l.longValue();
            i++;
        }
        return primitives;
    }

    /**
     * Fills the mailbox from a server path. The display name is the text after the last delimiter;
     * for example "INBOX/Voice" with '/' gives "Voice". A name with no delimiter, or with one only
     * at index 0, is used whole. The server id keeps the full path. mFlags is set to 24 only when
     * usingStructure is true and is left alone otherwise. The visible limit is fixed at 40.
     */
    public static void updateMailbox(Mailbox box, long accountKey, String mailboxName, char delimeter, boolean usingStructure, int type) {
        box.mAccountKey = accountKey;
        box.mDelimiter = delimeter;
        int lastSeparator = mailboxName.lastIndexOf(delimeter);
        String displayName = mailboxName;
        if (lastSeparator > 0) {
            displayName = mailboxName.substring(lastSeparator + 1);
        }
        box.mDisplayName = displayName;
        if (usingStructure) {
            box.mFlags = 24;
        }
        box.mFlagVisible = true;
        box.mServerId = mailboxName;
        box.mType = type;
        box.mVisibleLimit = 40;
    }

    /**
     * Blocks the calling thread. An InterruptedException is caught and logged, which ends the
     * sleep early and clears the thread's interrupted status, so the caller returns normally
     * without seeing it.
     */
    public static void waitFor(long milli) {
        Log.i("UnifiedVVM_Utility", "waitFor milli=" + milli);
        try {
            Thread.sleep(milli);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
