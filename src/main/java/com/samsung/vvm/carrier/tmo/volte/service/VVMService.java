/*
 * Runs visual voicemail requests on a background worker. Static helpers wrap each request in an
 * explicit Intent that carries an action string and extras, and onHandleIntent dispatches on that
 * action. Most branches change the local VmailContent provider first, then ask the MStoreManager
 * singleton to make the same change on the server. Sync branches call MStoreManager or
 * MStoreSyncController only. The extra keys "message-id", "msg-type" and "msisdn_list" link the
 * helpers to the dispatcher, so both sides must change together, while exportMessage and
 * getExtension copy a stored voicemail file into the public Downloads folder.
 */
package com.samsung.vvm.carrier.tmo.volte.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.util.SemLog;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.tmo.volte.cmstore.MStoreManager;
import com.samsung.vvm.carrier.tmo.volte.cmstore.MStoreResponseReceiver;
import com.samsung.vvm.carrier.tmo.volte.cmstore.MStoreSyncController;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.VmailContent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Set;

/**
 * As an IntentService, queued intents are handled one at a time on a single worker thread, so
 * these handlers never run concurrently with each other and may block on provider or file I/O.
 */
public class VVMService extends IntentService {

    public static final String TAG = "UnifiedVVM_VVMService";

    public static final String ACTION_SYNC_SERVER_PREFS =
            "com.samsung.tmovvm.ACTION_SYNC_SERVER_PREFS";
    public static final String ACTION_DELETE_MESSAGE = "com.samsung.tmovvm.ACTION_DELETE_MESSAGE";
    public static final String ACTION_DELETE_MESSAGES =
            "com.samsung.tmovvm.ACTION_DELETE_MESSAGES";
    public static final String ACTION_SAVE_MESSAGE = "com.samsung.tmovvm.ACTION_SAVE_MESSAGE";
    public static final String ACTION_MARK_MESSAGE_READ =
            "com.samsung.tmovvm.ACTION_MARK_MESSAGE_READ";

    public static final String ACTION_MARK_MESSAGE_UNREAD =
            "com.samsung.tmovvm.ACTION_MARK_MESSAGE_UNREAD";

    public static final String ACTION_START_FULL_SYNC =
            "com.samsung.tmovvm.ACTION_START_FULL_SYNC";
    public static final String ACTION_START_FULL_SYNC_FOR_ALL_LINE =
            "com.samsung.tmovvm.ACTION_START_FULL_SYNC_FOR_ALL_LINE";
    public static final String ACTION_STOP_SYNC = "com.samsung.tmovvm.ACTION_STOP_SYNC";
    /**
     * Its string is the same as ACTION_SAVE_MESSAGE's, so intents from saveMessage and from
     * synchronizePendingMessages both reach the pending-sync branch of onHandleIntent.
     */
    public static final String ACTION_SYNC_PENDING_VVMMESSAGE =
            "com.samsung.tmovvm.ACTION_SAVE_MESSAGE";
    public static final String ACTION_SYNC_MAILBOX = "com.samsung.tmovvm.ACTION_SYNC_MAILBOX";

    public static final String ACTION_WIPE_DATA_OUT = "com.samsung.tmovvm.ACTION_WIPE_DATA_OUT";

    public VVMService() {
        super(TAG);
        // With redelivery on, an intent whose handling is cut short by the process being killed is
        // delivered again when the service restarts, so a handler can run twice for the same
        // request.
        setIntentRedelivery(true);
    }

    public static void updatePrefsFromServer(Context context) {
        SemLog.secI(TAG, "updatePrefsFromServer");
        Intent i = new Intent(ACTION_SYNC_SERVER_PREFS, null, context, VVMService.class);
        context.startService(i);
    }

    /**
     * The msgType extra picks the server call in deleteMessageById: "VVMDATA" in any letter case
     * deletes a voicemail, and any other non-null value deletes a greeting; a null msgType makes
     * onHandleIntent drop the request.
     */
    public static void deleteMessage(Context context, long id, String msgType) {
        SemLog.secI(TAG, "deleteMessage");
        Intent i = new Intent(ACTION_DELETE_MESSAGE, null, context, VVMService.class);
        i.putExtra("message-id", id);
        i.putExtra("msg-type", msgType);
        context.startService(i);
    }

    public static void deleteMessages(Context context, long[] messageIds, String msgType) {
        SemLog.secI(TAG, "deleteMessages");
        Intent i = new Intent(ACTION_DELETE_MESSAGES, null, context, VVMService.class);
        i.putExtra("message-id", messageIds);
        i.putExtra("msg-type", msgType);
        context.startService(i);
    }

    public static void markMessageRead(Context context, long id) {
        SemLog.secI(TAG, "markMessageRead");
        Intent i = new Intent(ACTION_MARK_MESSAGE_READ, null, context, VVMService.class);
        i.putExtra("message-id", id);
        context.startService(i);
    }

    public static void markMessageUnRead(Context context, long id) {
        SemLog.secI(TAG, "markMessageUnRead");
        Intent i = new Intent(ACTION_MARK_MESSAGE_UNREAD, null, context, VVMService.class);
        i.putExtra("message-id", id);
        context.startService(i);
    }

    public static void saveMessage(Context context, long id) {
        SemLog.secI(TAG, "saveMessage");
        Intent i = new Intent(ACTION_SAVE_MESSAGE, null, context, VVMService.class);
        i.putExtra("message-id", id);
        context.startService(i);
    }

    public static void synchronizePendingMessages(Context context) {
        SemLog.secI(TAG, "synchronizePendingMessages");
        Intent i = new Intent(ACTION_SYNC_PENDING_VVMMESSAGE, null, context, VVMService.class);
        context.startService(i);
    }

    public static void synchronizeVoiceMailbox(Context context) {
        Intent i = new Intent(ACTION_SYNC_MAILBOX, null, context, VVMService.class);
        context.startService(i);
    }

    public static void startFullSync(Context context, ArrayList<String> msisdns) {
        // When VolteUtility.isServiceAllowed() returns false no intent is sent, so the request is
        // dropped silently rather than queued.
        if (VolteUtility.isServiceAllowed()) {
            SemLog.secI(TAG, "startFullSync");
            Intent i = new Intent(ACTION_START_FULL_SYNC, null, context, VVMService.class);
            i.putStringArrayListExtra("msisdn_list", msisdns);
            context.startService(i);
        }
    }

    public static void startFullSyncForAllLine(Context context) {
        SemLog.secI(TAG, "startFullSyncForAllLine");
        Intent i = new Intent(ACTION_START_FULL_SYNC_FOR_ALL_LINE, null, context, VVMService.class);
        context.startService(i);
    }

    public static void stopSync(Context context, ArrayList<String> msisdns) {
        SemLog.secI(TAG, "stopSync");
        Intent i = new Intent(ACTION_STOP_SYNC, null, context, VVMService.class);
        i.putExtra("msisdn_list", msisdns);
        context.startService(i);
    }

    public static void wipeDataOut(Context context) {
        SemLog.secI(TAG, "wipeDataOut");
        Intent i = new Intent(ACTION_WIPE_DATA_OUT, null, context, VVMService.class);
        context.startService(i);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();

        // Every extra is logged under its key, and a null value prints as "NULL".
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                Object o = bundle.get(key);
                Log.d(TAG, key + " : " + (o != null ? o : "NULL"));
            }
        }

        SemLog.secI(TAG, "onHandleIntent " + action);

        // The null check comes after the logging, so an intent with no action still has its extras
        // logged before it is ignored.
        if (null == action) {
            return;
        }

        if (ACTION_SYNC_SERVER_PREFS.equals(action)) {
            // Server preferences are refreshed for both values, 0 and then 1, that
            // MStoreManager.refresh takes here.
            MStoreManager.getInstance().refresh(0);
            MStoreManager.getInstance().refresh(1);
        } else if (ACTION_DELETE_MESSAGE.equals(action)) {
            // -1 is the default for a missing id, so an intent with no message id or no msg-type
            // is ignored.
            long id = intent.getLongExtra("message-id", -1);
            String msgType = intent.getStringExtra("msg-type");
            if (id != -1 && msgType != null) {
                deleteMessageById(id, false, msgType);
            }
        } else if (ACTION_DELETE_MESSAGES.equals(action)) {
            long[] ids = intent.getLongArrayExtra("message-id");
            String msgType = intent.getStringExtra("msg-type");
            // A non-null but empty array still reaches deleteMessagesByIds, which throws
            // IllegalArgumentException out of this handler.
            if (ids != null && msgType != null) {
                deleteMessagesByIds(ids, msgType);
            }
        } else if (ACTION_MARK_MESSAGE_READ.equals(action)) {
            long id = intent.getLongExtra("message-id", -1);
            if (id != -1) {
                updateMessageReadStatus(id, true);
            }
        } else if (ACTION_MARK_MESSAGE_UNREAD.equals(action)) {
            long id = intent.getLongExtra("message-id", -1);
            if (id != -1) {
                updateMessageReadStatus(id, false);
            }
        } else if (ACTION_SYNC_PENDING_VVMMESSAGE.equals(action)) {
            // Because of the shared action string, this branch also handles saveMessage intents,
            // and their message-id extra is not read here.
            MStoreSyncController.getInstance().syncPendingMessageWithMStore(getApplicationContext(),
                    0);
        } else if (ACTION_START_FULL_SYNC_FOR_ALL_LINE.equals(action)) {
            startFullSyncForAllLines();
        } else if (ACTION_START_FULL_SYNC.equals(action)) {
            ArrayList<String> msisdns = intent.getStringArrayListExtra("msisdn_list");
            if (msisdns != null) {
                startFullSyncForMsisdns(msisdns);
            }
        } else if (ACTION_STOP_SYNC.equals(action)) {
            ArrayList<String> msisdns = intent.getStringArrayListExtra("msisdn_list");
            if (msisdns != null) {
                stopSyncForMsisdns(msisdns);
            }
        } else if (ACTION_WIPE_DATA_OUT.equals(action)) {
            wipeDataOutExceptPrimary();
        }
    }

    /**
     * Removes the local row first. Unless groupDelete is set, it then makes a single-id server
     * deletion, choosing voicemail for "VVMDATA" and greeting for any other type. groupDelete is
     * true only when deleteMessagesByIds is batching the server call itself.
     */
    private void deleteMessageById(long messageId, boolean groupDelete, String msgType) {
        SemLog.secI(TAG, "deleteMessage groupDelete :" + groupDelete);
        Context context = getApplicationContext();

        Uri uri = ContentUris.withAppendedId(VmailContent.Message.CONTENT_URI, messageId);
        // The id is already in the URI, so the selection string is empty.
        context.getContentResolver().delete(uri, "", null);

        if (!groupDelete) {
            if ("VVMDATA".equalsIgnoreCase(msgType)) {
                MStoreManager.getInstance().deleteVoiceMail(new long[] {
                    messageId
                });
            } else {
                MStoreManager.getInstance().deleteGreeting(new long[] {
                    messageId
                });
            }
        }
    }

    private void deleteMessagesByIds(long[] messageIds, String msgType) {
        if (messageIds == null || messageIds.length == 0) {
            throw new IllegalArgumentException();
        } else {
            // Local rows are removed one at a time with server calls suppressed, and then one
            // batched call carries every id. For example, ids {4, 9} of type "VVMDATA" give two
            // provider deletes and one deleteVoiceMail({4, 9}).
            for (long id : messageIds) {
                deleteMessageById(id, true, msgType);
            }
            if ("VVMDATA".equalsIgnoreCase(msgType)) {
                MStoreManager.getInstance().deleteVoiceMail(messageIds);
            } else {
                MStoreManager.getInstance().deleteGreeting(messageIds);
            }
        }
    }

    /**
     * Copies the numbers into a fresh list and makes no server call when the list is empty.
     */
    private void stopSyncForMsisdns(ArrayList<String> msisdns) {
        ArrayList<String> lineIds = new ArrayList<String>();

        for (String msisdn : msisdns) {
            lineIds.add(msisdn);
        }

        if (lineIds.size() > 0) {
            MStoreManager.getInstance().stopSync(lineIds, 0);
        }
    }

    private void startFullSyncForAllLines() {
        ArrayList<String> lineIds = new ArrayList<String>();

        if (lineIds.size() > 0) {
            MStoreManager.getInstance().downloadAccountInfo(lineIds,
                    0);
            MStoreManager.getInstance().startFullSync(lineIds,
                    0);
        }
    }

    private void startFullSyncForMsisdns(ArrayList<String> msisdns) {
        // if initial greeting, update greeting, greeting already exist
        // should not trigger start full sync here.
        if (MStoreResponseReceiver.isDisplayGreetingDialog()) {
            SemLog.secI(TAG, "If updating the greeting, should not trigger start full sync");
            return;
        }
        ArrayList<String> lineIds = new ArrayList<String>();

        for (String msisdn : msisdns) {
            lineIds.add(msisdn);
        }

        // Account info is requested before the full sync for the same lines, both with the value
        // 0; an empty input list sends neither request.
        if (lineIds.size() > 0) {
            MStoreManager.getInstance().downloadAccountInfo(lineIds,
                    0);
            MStoreManager.getInstance().startFullSync(lineIds,
                    0);
        }
    }

    /**
     * Writes the local flagRead column first, then makes the same change on the server:
     * makeVoicemailRead when isRead is true, otherwise makeVoicemailUnRead, each with a
     * one-element id array.
     */
    private void updateMessageReadStatus(long messageId, boolean isRead) {
        SemLog.secI(TAG, "updateMessageStatus" + " isRead : " + isRead);
        Context context = getApplicationContext();
        ContentResolver resolver = context.getContentResolver();

        Uri uri = ContentUris.withAppendedId(VmailContent.Message.CONTENT_URI, messageId);
        ContentValues values = new ContentValues();
        values.put("flagRead", Boolean.valueOf(isRead));
        resolver.update(uri, values, null, null);
        if (isRead) {
            MStoreManager.getInstance().makeVoicemailRead(new long[] {
                messageId
            });
        } else {
            MStoreManager.getInstance().makeVoicemailUnRead(new long[] {
                messageId
            });
        }
    }

    /**
     * Keeps only data that belongs to the primary number. Other accounts are wiped on the server,
     * and local message files, message rows and account rows are removed in that order.
     */
    private void wipeDataOutExceptPrimary() {
        String msisdn = TmoUtility.getPrimaryMsisdn(this);
        // With no primary number nothing is deleted, because every filter below is defined
        // relative to it.
        if (TextUtils.isEmpty(msisdn)) {
            SemLog.secI(TAG, "primary line msisdn is null");
            return;
        }
        SemLog.secI(TAG, "wipeDataOut" + " (primary msisdn : " + msisdn + ")");
        ArrayList<String> msisdnList = new ArrayList<String>();
        // Collects the displayName of every account that differs from the primary number; a null
        // cursor leaves the list empty, and the server wipes below still run with that empty list.
        Cursor cursor = getContentResolver().query(Account.CONTENT_URI, null,
                "displayName" + "!=?", new String[] {
                    msisdn
                }, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                msisdnList.add(cursor.getString(cursor.getColumnIndex("displayName")));
            }
            cursor.close();
        }

        // The server wipe is issued for both values, 0 and 1, with the same list of numbers.
        MStoreManager.getInstance().wipeOutMessage(msisdnList, 0);
        MStoreManager.getInstance().wipeOutMessage(msisdnList,
                1);
        // The match is by substring, so a message is kept whenever the primary number appears
        // anywhere in its toList; for example, with primary "b", a toList of "a,b" is kept.
        cursor = getContentResolver().query(
                VmailContent.Message.CONTENT_URI,
                null,
                "toList" + " NOT LIKE ?",
                new String[] {
                    "%" + msisdn + "%"
                },
                null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Files are deleted before the rows because their paths are read from these same
                // rows; deleting the rows first would leave the files with no record pointing to
                // them.
                TmoUtility.deleteFile(cursor.getString(cursor.getColumnIndex("filepath")));
            }
            cursor.close();
        }
        // Uses the same selection as the query above, so the rows removed are the ones whose files
        // were just deleted.
        getContentResolver().delete(VmailContent.Message.CONTENT_URI,
                "toList" + " NOT LIKE ?",
                new String[] {
                    "%" + msisdn + "%"
                });

        // Accounts whose displayName differs from the primary msisdn are removed. A message's
        // displayName is its caller, so messages go by their toList above.
        getContentResolver().delete(Account.CONTENT_URI, "displayName" + "!=?",
                new String[] {
                    msisdn
                });

        SemLog.secI(TAG, "wipeDataOut complete");
    }

    /***
     * Export voicemail to download folder
     *
     * @param context:
     *            context
     * @param messageId:
     *            Message ID (Content Message )
     * @param timeStamp:
     *            download voicemail generate time
     */
    public static File exportMessage(final Context context, final long messageId,
            long timeStamp) {
        // Returns null when no message has this id or when the copy fails with an IOException;
        // otherwise it returns the File that was written.
        SemLog.secI(TAG, "exportMessage" + " messageId : " + messageId);
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        VmailContent.Message message = VmailContent.Message.restoreMessageWithId(context, messageId);
        if (message == null) {
            SemLog.secE(TAG, "exportMessage" + " ERROR - could not found message");
            return null;
        }
        String messageFilePath = message.mFilePath;
        // Uri.encode escapes every reserved character in the path, including separators, so
        // URI.create accepts it; original.getPath() in the copy decodes it back to the filesystem
        // path.
        URI original = URI.create(Uri.encode(messageFilePath));
        File downloadFldr = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        boolean exists = false;
        try {
            // The mkdirs result is only logged, and the copy goes ahead either way.
            exists = (downloadFldr).mkdirs();
            Log.i(TAG, exists ? Environment.DIRECTORY_DOWNLOADS + " mkdir successfully"
                    : Environment.DIRECTORY_DOWNLOADS + " mkdir failed");
        } catch (SecurityException se) {
            se.printStackTrace();
        }

        // timeStamp is taken as epoch milliseconds, and SimpleDateFormat renders it in the
        // device's default time zone.
        Date downloadDate = new Date(timeStamp);

        final SimpleDateFormat sdf =
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final String formattedDate = sdf.format(downloadDate);

        String fileFormate = getExtension(messageFilePath);
        // The name follows the pattern "voicemail_yyyy-MM-dd_HH.mm.ss" plus the stored file's
        // extension, such as ".amr". Two exports with the same second overwrite each other,
        // because the output stream is opened without append.
        final String voicemailFileName = "voicemail_"
                + formattedDate.replace(" ", "_").replace(":", ".") + fileFormate;

        String localDestPath = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath()
                + File.separatorChar + voicemailFileName;

        // This relative path is resolved against getExternalStorageDirectory() to build the
        // returned File; the public Downloads folder sits under that directory.
        String relDestPath = Environment.DIRECTORY_DOWNLOADS + File.separator + voicemailFileName;

        try {
            bis = new BufferedInputStream(new FileInputStream(original.getPath()));
            bos = new BufferedOutputStream(new FileOutputStream(localDestPath, false));

            // Copies 1 KB at a time until read returns -1, writing only the nRead bytes filled on
            // each pass.
            byte[] buf = new byte[1024];
            for (int nRead = -1; (nRead = bis.read(buf, 0, buf.length)) != -1;) {
                bos.write(buf, 0, nRead);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return null;
        } finally {
            // Runs on both success and failure; closing bos also flushes any bytes still held in
            // its buffer to the destination file.
            try {
                if (bis != null) {
                    bis.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        return new File(Environment.getExternalStorageDirectory(), relDestPath);
    }

    public static String getExtension(final String s) {
        // The result includes the dot, so "/x/vm12.amr" gives ".amr". With no dot, lastIndexOf
        // returns -1 and substring throws StringIndexOutOfBoundsException. A dot that appears only
        // in a directory name gives a suffix that contains separators.
        return s.substring(s.lastIndexOf("."), s.length());
    }
}
