package com.samsung.vvm.carrier.tmo.volte.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.StrictMode;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.samsung.android.util.SemLog;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.Utility;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.ServiceProvider;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.media.utils.MediaType;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.SubscriptionManagerUtil;
import com.samsung.vvm.utils.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Helpers for the cloud message store line: the line number of a slot, files copied out of the
 * IMS provider into app storage, and the attachment rows of stored messages.
 */
public class TmoUtility {
    private static final String TAG = "UnifiedVVM_TmoUtility";
    private static final String IMS_PACKAGE = "com.sec.imsservice";
    /** Authority of the app's FileProvider, through which the IMS service reaches recordings. */
    private static final String FILE_PROVIDER_AUTHORITY = "com.samsung.vvm.fileprovider";

    /**
     * Line number of the default subscription's slot; slot 0 when that has none.
     */
    public static String getPrimaryMsisdn(Context context) {
        int slot = SubscriptionManagerUtil.getSimSlotIndex(SubscriptionManager.getDefaultSubscriptionId());
        return getPrimaryMsisdn(context, slot < 0 ? 0 : slot);
    }

    /**
     * The slot's number without '+', the form the store reports line numbers in and accounts are
     * named by, e.g. "+15550100" gives "15550100". Empty when the slot has no number.
     */
    public static String getPrimaryMsisdn(Context context, int slot) {
        String number = SubscriptionManagerUtil.getNumber(SubscriptionManagerUtil.getSubscriptionId(slot));
        return TextUtils.isEmpty(number) ? "" : number.replace("+", "");
    }

    /**
     * True when a store account's line number no longer matches the number now on its slot.
     */
    public static boolean isMSISDNChanged(Context context) {
        Account[] accounts = Account.restoreAccounts(context);
        if (accounts == null) {
            return false;
        }
        for (Account account : accounts) {
            if (ServiceProvider.getTransportFromType(account.mType) != ServiceProvider.Transport.TMO_VOLTE) {
                continue;
            }
            String current = getPrimaryMsisdn(context, account.phoneId);
            if (!TextUtils.isEmpty(current) && !current.equals(account.getDisplayName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Inserts the attachment row that links a stored voicemail file to its message.
     */
    public static void copyMessageInAttachmentDb(Context context, long accountId, long messageId,
                                                 String fileName, String filePath) {
        if (messageId < 0 || filePath == null) {
            Log.e(TAG, "copyMessageInAttachmentDb skipped, messageId=" + messageId + " filePath=" + filePath);
            return;
        }
        VmailContent.Attachment att = new VmailContent.Attachment();
        att.mMessageKey = messageId;
        att.mAccountKey = accountId;
        att.mContentUri = Utility.getFileUri(filePath);
        att.mFileName = fileName;
        att.mMimeType = VolteUtility.getMimeTypeByExtension(filePath);
        att.mSize = new File(filePath).length();
        context.getContentResolver().insert(VmailContent.Attachment.CONTENT_URI, att.toContentValues());
    }

    /**
     * Logs every column of the cursor's current row.
     */
    public static void printLogForCursor(String tag, Cursor cursor) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            sb.append(cursor.getColumnName(i)).append('=');
            sb.append(cursor.getType(i) == Cursor.FIELD_TYPE_BLOB ? "<blob>" : cursor.getString(i));
            sb.append(' ');
        }
        SemLog.secI(tag, sb.toString());
    }

    /**
     * Playing time of an audio file in whole seconds, rounded; 0 when it cannot be read.
     */
    public static long getMessageDuration(Context context, String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0 : Math.round(Long.parseLong(ms) / 1000.0);
        } catch (RuntimeException e) {
            Log.e(TAG, "getMessageDuration failed for " + filePath + ": " + e);
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                Log.e(TAG, "release failed: " + e);
            }
        }
    }

    /**
     * Text after the last '.', e.g. "a.b.amr" gives "amr"; empty without one.
     */
    public static String getFileExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }

    /**
     * Drops "." + extension from the end of the name; other names come back unchanged.
     */
    public static String getFileNameWithoutExtension(String fileName, String extension) {
        if (fileName == null || TextUtils.isEmpty(extension) || !fileName.endsWith("." + extension)) {
            return fileName;
        }
        return fileName.substring(0, fileName.length() - extension.length() - 1);
    }

    public static boolean areStringsEqual(String s1, String s2) {
        return Utility.areStringsEqual(s1, s2);
    }

    public static void deleteFile(String filePath) {
        Utility.deleteFile(filePath);
    }

    public static int getUnreadCount(Context context) {
        return VmailContent.Message.getUnHeardMessageCount(context);
    }

    /**
     * Where copyImsFileInApp puts the file behind an IMS content URI: the app's files directory
     * plus the URI's last segment.
     */
    public static String getFilePath(Context context, String contentUri) {
        return context.getFilesDir().getAbsolutePath() + "/" + getFileNameFromImsContentURI(contentUri);
    }

    /**
     * Copies the file behind an IMS content URI to getFilePath. A failure is logged; callers check
     * that the copy exists.
     */
    public static void copyImsFileInApp(Context context, String contentUri) {
        File target = new File(getFilePath(context, contentUri));
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(contentUri))) {
            if (in == null) {
                Log.e(TAG, "copyImsFileInApp no stream for " + contentUri);
                return;
            }
            try {
                Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                target.delete();
                throw e;
            }
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "copyImsFileInApp failed for " + contentUri + ": " + e);
        }
    }

    /**
     * The app's URI of a stored message row, which the IMS service writes the message file to.
     */
    public static String getContentURI(String rowId) {
        return Uri.withAppendedPath(VmailContent.Message.CONTENT_URI, rowId).toString();
    }

    /**
     * Lets the IMS service read and write a recording the app is about to make. Recordings go to
     * the external files directory for AWB and to the internal one otherwise, as MediaRecorder
     * places them.
     */
    public static void permissionIMSGrantedReadWriteForTMO(Context context, String fileName) {
        File dir = fileName.endsWith(MediaType.FILE_EXTENTION_AWB) ? context.getExternalFilesDir(null)
                : context.getFilesDir();
        Uri uri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, new File(dir, fileName));
        context.grantUriPermission(IMS_PACKAGE, uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    public static Long getFirstRowLong(Context context, Uri uri, String[] projection, String selection,
                                       String[] selectionArgs, String sortOrder, int column, Long defaultValue) {
        return Util.getFirstRowLong(context, uri, projection, selection, selectionArgs, sortOrder, column,
                defaultValue);
    }

    /**
     * Last segment of a content URI or file path, e.g. "content://x/files/vm1" gives "vm1".
     */
    public static String getFileNameFromImsContentURI(String contentUri) {
        return Uri.parse(contentUri).getLastPathSegment();
    }

    public static void enableStrictMode(boolean enabled) {
        if (enabled) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
        } else {
            StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
            StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        }
    }

    /**
     * Picks up messages the store buffered while the app was not running.
     */
    public static void checkForDownload() {
        VVMService.synchronizePendingMessages(Vmail.getAppContext());
    }

    /**
     * A request's file path and the store's URI for it name the same file when their last
     * segments match.
     */
    public static boolean compareFilePathWithURI(String filePath, String uri) {
        if (filePath == null || uri == null) {
            return false;
        }
        return TextUtils.equals(getFileNameFromImsContentURI(filePath), getFileNameFromImsContentURI(uri));
    }
}
