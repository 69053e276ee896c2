/*
 * Copies voicemail, greeting, profile and quota rows from a per-SIM-slot message-store buffer
 * provider into the app's own Vmail message and account tables, then reports each outcome back
 * through MStoreManager.sendAckToMStore. A singleton owns one background HandlerThread:
 * syncWithMStoreBufferDb parses a JSON id list and posts one handler message per id, and
 * SyncHandler.handleMessage queries the buffer row for that id, branches on the row's syncaction
 * column and the message type, writes local rows, files and preferences, and then acknowledges.
 * syncPendingMessageWithMStore instead walks every pending voicemail row on the caller's own
 * thread. Slot 0 selects the first set of buffer URIs and any other slot the second.
 * cursorToContentValues turns buffer rows into ContentValues that most branches reshape before
 * writing them.
 */
package com.samsung.vvm.carrier.tmo.volte.cmstore;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.util.SemLog;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.tmo.volte.provider.VVMContent;
import com.samsung.vvm.carrier.tmo.volte.service.TmoUtility;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.ServiceProvider;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.factory.ProtocolManager;
import com.samsung.vvm.notification.DefaultNotificationsImpl;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance per process, reached through getInstance; all posted buffer ids are handled one at
 * a time, in posting order, by the single looper its constructor starts.
 */
public class MStoreSyncController {

    /**
     * Also passed as the name of the HandlerThread, so the worker thread carries this tag as its
     * name.
     */
    private static final String LOG_TAG = "UnifiedVVM_" + MStoreSyncController.class.getSimpleName();

    /**
     * Value of a buffer row's syncaction column that means a change to an existing row; the other
     * actions are matched by bare numbers in the switches below: 1 download or insert, 3 delete, 6
     * fetch the content URI and 8 payload.
     */
    public static final int SYNC_ACTION_UPDATE = 2;

    /**
     * Static so the static SyncHandler can read it; it is set in the constructor before the
     * handler exists, so every handled message sees it already assigned.
     */
    private static Context appContext;

    /**
     * Bound to the looper of the background thread started in the constructor; every message
     * posted through it runs on that thread.
     */
    private SyncHandler handler;

    /**
     * Maps the buffer type names to small integer codes, VVMDATA to 0 and GREETING to 1; filled
     * once by the static block when the class loads.
     */
    private static final Map<String, Integer> typeCodes = new HashMap<>();

    /**
     * Null until the first getInstance call creates the controller.
     */
    public static MStoreSyncController sInstance = null;

    static {
        typeCodes.put("VVMDATA", 0);
        typeCodes.put("GREETING", 1);
    }

    /**
     * Private so that getInstance is the only way in. appContext must be assigned before the
     * handler is built because SyncHandler reads it; the thread runs at background priority and
     * its reference is not kept, so nothing in this class quits it.
     */
    private MStoreSyncController() {
        appContext = Vmail.getAppContext().getApplicationContext();
        HandlerThread thread = new HandlerThread(LOG_TAG, Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        handler = new SyncHandler(thread.getLooper());
    }

    /**
     * Synchronized on the class, so two threads making the first call cannot each build a
     * controller and each start a worker thread.
     */
    public static synchronized MStoreSyncController getInstance() {
        if (sInstance == null) {
            sInstance = new MStoreSyncController();
        }
        return sInstance;
    }

    /**
     * Runs on the calling thread, unlike syncWithMStoreBufferDb, and applies every pending
     * voicemail row in the buffer. slotNumber 0 reads the first slot's pending URI and any other
     * value the second, but the slot used for the account lookup and the ack comes from each row's
     * own linenum. Each applied row is acknowledged with its _bufferdbid as the buffer id.
     */
    public void syncPendingMessageWithMStore(Context context,int slotNumber) {

        Uri pendingMessageUri;
        if(slotNumber == 0) {
            pendingMessageUri = MStoreMessageProviderContract.CONTENT_URI_MSTORE_PENDING_MSG;
        } else {
            pendingMessageUri = MStoreMessageProviderContract.CONTENT_URI_MSTORE_PENDING_MSG_SLOT2;
        }
        // No selection is passed, so every pending row for the slot is read; a null cursor means
        // nothing is done and nothing is acknowledged.
        Cursor cursor = MStoreDataImporter.queryMStoreDatabase(pendingMessageUri, VVMContent.Message.CONTENT_PROJECTION_FOR_MSTORE, null, null, null, context);
        if (cursor != null) {
            try {
                SemLog.i(LOG_TAG, "syncPendingMessage cursor size = " + cursor.getCount());
                while (cursor.moveToNext()) {
                    TmoUtility.printLogForCursor(LOG_TAG + " - syncPendingMessageWithMStore", cursor);
                    // Each row carries its own action, so one pass can mix inserts, read-flag
                    // updates and deletes.
                    int syncAction = cursor.getInt(cursor.getColumnIndex("syncaction"));
                    VVMContent.Message message = new VVMContent.Message();
                    // restore fills the VVMContent.Message fields; of these only mId and mFlagRead
                    // are used below, as the target local row id and the new read state for the
                    // update and delete actions.
                    message.restore(cursor);
                    int buffDbId = cursor.getInt(cursor.getColumnIndex("_bufferdbid"));
                    // The whole row is converted only to read linenum; the slot derived from it
                    // picks the account for inserts and is sent with the ack.
                    String lineNumber = cursorToContentValues(cursor).getAsString("linenum");
                    int slot = SubscriptionManagerUtil.getSlotFromNumber(lineNumber);
                    Log.d(LOG_TAG, "slot syncPendingMessageWithMStore = " + slot + " lineNumber = " + lineNumber);
                    long resultId;
                    boolean result;
                    switch (syncAction) {
                        // Update the read flag of the message in the vmail db
                        case SYNC_ACTION_UPDATE:
                            // Only the read flag is copied. The value MStoreDataImporter.update
                            // returns is sent as resultId in the ack, and any positive value
                            // counts as success.
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("flagRead", message.mFlagRead);
                            resultId = MStoreDataImporter.update(appContext, "VVMDATA", ContentUris.withAppendedId(
                                    VmailContent.Message.CONTENT_URI, message.mId), contentValues, null, null);
                            result = resultId > 0;
                            break;

                        // Delete the message from the vmail db
                        case 3:
                            // As with the update, the value returned by the delete is what the ack
                            // carries as resultId, and only a positive value counts as success.
                            resultId = MStoreDataImporter.delete(appContext, "VVMDATA", ContentUris.withAppendedId(
                                    VmailContent.Message.CONTENT_URI, message.mId), null, null);
                            result = resultId > 0;
                            break;

                        // Insert the new message into the vmail db
                        case 1:
                            // The insert starts from every column of the buffer row; _id,
                            // _bufferdbid and syncaction are dropped so the buffer's own row id
                            // and bookkeeping are not written into the Vmail row, leaving the row
                            // id to the provider.
                            contentValues = cursorToContentValues(cursor);
                            contentValues.remove("_id");
                            contentValues.remove("_bufferdbid");
                            contentValues.remove("syncaction");
                            // The sender is reduced to its URI scheme-specific part, so a value
                            // such as sip:12345@host becomes 12345@host before the name rules
                            // below.
                            String senderName = contentValues.getAsString("sender");
                            if (!TextUtils.isEmpty(senderName)) {
                                senderName = Uri.parse(senderName).getSchemeSpecificPart();
                            }
                            contentValues.remove("sender");
                            // The buffer's recipient column is renamed to toList; a missing
                            // recipient stores a null toList.
                            contentValues.put("toList", contentValues.getAsString("recipient"));
                            contentValues.remove("recipient");
                            // An empty sender or the anonymous sender address both show as
                            // "Unknown" in displayName and fromList.
                            if (TextUtils.isEmpty(senderName) || senderName.equalsIgnoreCase("anonymous@anonymous.invalid")) {
                                contentValues.put("displayName", "Unknown");
                                contentValues.put("fromList", "Unknown");
                            } else {
                                // When the sender contains the domain tested here, only the part
                                // before the first '@' is kept, so 12345@ followed by that domain
                                // becomes 12345.
                                if (senderName.contains("@tmo.com"))
                                    senderName = senderName.substring(0, senderName.indexOf("@"));
                                contentValues.put("displayName", senderName);
                                contentValues.put("fromList", senderName);
                            }
                            /** Get Account information */
                            Account account = Account.restoreAccountInfoWithLineNumber(appContext, TmoUtility.getPrimaryMsisdn(appContext,slot));
                            long accountKey = -1L;
                            if (account != null) {
                                accountKey = account.mId;
                            }

                            /** Get Mailbox information (0: inbox) */
                            long mailboxKey = Mailbox.findMailboxOfType(appContext, accountKey, 0);

                            // content_uri is not written to the message row. When present, the
                            // file it names is copied into app storage, and filepath is set only
                            // if a file exists at the path getFilePath returns, so a failed copy
                            // leaves filepath unset.
                            String contentUri = contentValues.getAsString("content_uri");
                            contentValues.remove("content_uri");
                            if(contentUri != null) {
                                TmoUtility.copyImsFileInApp(appContext, contentUri);
                                String filePath = TmoUtility.getFilePath(appContext, contentUri);
                                File f = new File(filePath);
                                boolean exists = f.exists();
                                if (exists) {
                                    contentValues.put("filepath", filePath);
                                }
                            }
                            // Importance and sensitivity are removed before the insert and applied
                            // afterwards as bits of the message's flags column.
                            String importance=contentValues.getAsString("importance");
                            String sensitivity=contentValues.getAsString("sensitivity");
                            contentValues.remove("importance");
                            contentValues.remove("sensitivity");

                            // The row is written as already loaded (flagLoaded 1) with type 0 in
                            // the account's inbox.
                            contentValues.put("accountKey", accountKey);
                            contentValues.put("mailboxKey", mailboxKey);
                            contentValues.put("flagLoaded", 1);
                            contentValues.put("type", 0);
                            // Duration is measured from the audio file only when filepath was set
                            // above; otherwise it is stored as 0.
                            if (contentValues.getAsString("filepath") != null)
                                contentValues.put("duration", TmoUtility.getMessageDuration(appContext,
                                        contentValues.getAsString("filepath")));
                            else contentValues.put("duration", 0);
                            // The buffer's text column becomes the transcription column; a missing
                            // text stores null.
                            contentValues.put("transcription", contentValues.getAsString("text"));
                            contentValues.remove("text");
                            // Read after filepath is settled so the attachment copy below gets the
                            // same name and path stored in the row.
                            String fileName = contentValues.getAsString("fileName");
                            String filePath = contentValues.getAsString("filepath");
                            // File.length() returns 0 for a file that does not exist, so a missing
                            // copy or path gives size 0.
                            contentValues.put("size", filePath != null ? new File(filePath).length() : 0L);
                            // The insert is routed through MStoreDataImporter with the VVMDATA
                            // type rather than straight to the resolver.
                            Uri uri = MStoreDataImporter.insert(appContext, "VVMDATA", VmailContent.Message.CONTENT_URI, contentValues);

                            if(uri != null) {
                                List<String> pathSegments = uri.getPathSegments();
                                resultId = Long.valueOf(pathSegments.get(1));
                            }
                            else
                                resultId = -1L;

                            // Called with the new row id, or with -1 when the insert returned no
                            // URI.
                            TmoUtility.copyMessageInAttachmentDb(appContext, accountKey, resultId, fileName, filePath);
                            // The inserted message is reloaded so the importance and sensitivity
                            // bits can be merged into whatever flags it already has. Worked
                            // example: flags 0, importance High and sensitivity Confidential give
                            // 0 | 4 = 4, then 4 & ~0x38 = 4, then 4 | 0x10 = 0x14.
                            VmailContent.Message refreshedMsg = VmailContent.Message.restoreMessageWithId(appContext, resultId);
                            if (refreshedMsg != null) {
                                if (importance != null && "High" .equalsIgnoreCase(importance)) {
                                    // high importance
                                    refreshedMsg.mFlags = refreshedMsg.mFlags | 4;
                                }
                                // 0x38 covers the bits 0x08, 0x10 and 0x20, so at most one of the
                                // two sensitivity bits set below remains; Personal or any other
                                // text leaves all three cleared. Example: flags 0x24 with
                                // sensitivity Confidential gives 0x24 & ~0x38 = 0x04, then 0x14.
                                if (sensitivity != null) {
                                    // clear the sensitivity bits
                                    refreshedMsg.mFlags &= ~0x38;
                                    if ("Private" .equalsIgnoreCase(sensitivity)) {
                                        refreshedMsg.mFlags |= 0x20;
                                    } else if ("Confidential" .equalsIgnoreCase(sensitivity)) {
                                        refreshedMsg.mFlags |= 0x10;
                                    } else if ("Personal" .equalsIgnoreCase(sensitivity)) {
                                        // personal sensitivity sets no flag
                                    }
                                }
                                ContentValues cv = new ContentValues();
                                cv.put("flags", refreshedMsg.mFlags);
                                Uri msgUri = ContentUris.withAppendedId(VmailContent.Message.CONTENT_URI, refreshedMsg.mId);
                                // This write goes through the resolver of the context argument,
                                // while the inserts above use appContext.
                                context.getContentResolver().update(msgUri, cv, null, null);
                            }
                            // Success means only that the insert returned a URI; the flags update
                            // does not change the result.
                            result = uri != null;
                            break;

                        // Returning here leaves the loop, so this row and all rows after it get no
                        // ack; the finally block still closes the cursor.
                        default:
                            // Unknown sync action: stop processing the pending messages
                            return;
                    }
                    // Each handled row gets its own ack carrying the buffer id, the local result,
                    // the action and the row's slot.
                    MStoreManager mStoreManager = MStoreManager.getInstance();
                    mStoreManager.sendAckToMStore("VVMDATA",
                            "VVMDATA",buffDbId, resultId, syncAction,result, slot);
                }
            } finally {
                // Closed in finally so an exception from any row's processing still releases the
                // cursor.
                cursor.close();
            }
        }
    }

    /**
     * Returns without doing anything when either string is empty. idList is a JSON array of
     * objects with an "id" key; each id becomes one handler message whose bundle keys rowId,
     * message_type and linenum are the exact keys handleMessage reads, so renaming one side breaks
     * the other. Example: [{"id":7},{"id":9}] posts two messages, with rowId 7 and 9. The method
     * returns before any of them is processed.
     */
    public void syncWithMStoreBufferDb(String messageType, String idList, String lineNum){
        if(!TextUtils.isEmpty(idList) && !TextUtils.isEmpty(messageType)) {
            ArrayDataModel dataModel = new ArrayDataModel(idList);
            List<Integer> ids = dataModel.getIdArray();

            for (int id: ids) {
                long vvmId = id;
                Bundle bundle = new Bundle();
                bundle.putLong("rowId", vvmId);
                bundle.putString("message_type", messageType);
                bundle.putString("linenum", lineNum);
                // obtainMessage takes a pooled Message already targeted at this handler; only obj
                // is set, so handleMessage works from the bundle alone.
                Message message = handler.obtainMessage();
                message.obj = bundle;
                handler.sendMessage(message);
            }

        }
    }

    /**
     * Copies every column of the cursor's current row by its storage type, so the cursor must
     * already be on a row. INTEGER columns are stored as Long and REAL columns are read as float;
     * columns holding NULL match no case and are left out, so later getAs calls on them return
     * null.
     */
    private static ContentValues cursorToContentValues(Cursor cursor) {
        ContentValues values = new ContentValues();
        String[] keys = cursor.getColumnNames();
        for (int i = 0; i < keys.length; i++) {
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    values.put(keys[i], cursor.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    values.put(keys[i], cursor.getFloat(i));
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    values.put(keys[i], cursor.getString(i));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    values.put(keys[i], cursor.getBlob(i));
                    break;
            }
        }
        return values;
    }

    /**
     * Static, so it keeps no reference to the controller; it reads the static appContext and the
     * static helpers of the outer class. Because it runs on a single looper, each buffer id is
     * handled to completion before the next one starts.
     */
    private static final class SyncHandler extends Handler {
        public SyncHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            // The base Handler.handleMessage does nothing, so this call has no effect on the work
            // below.
            super.handleMessage(message);
            long vvmId;
            String messageType = null;
            ContentValues contentValues;
            Bundle bundle = (Bundle) message.obj;
            vvmId = bundle.getLong("rowId");
            messageType = bundle.getString("message_type");
            String linenumFromReceiver = bundle.getString("linenum");
            // This slot picks which slot's buffer table is queried; an unknown line number gives
            // whatever slot getSlotFromNumber returns for it.
            int slot = SubscriptionManagerUtil.getSlotFromNumber(linenumFromReceiver);
            Log.d(LOG_TAG, "mstore linenumFromReceiver = " + linenumFromReceiver + "slotNumber = " + slot);
            // The buffer URI is chosen by type and slot and ends with the row id from the bundle.
            Uri fetchBufferUri = getUriForType(messageType, vvmId, slot);
            // Only VVMDATA asks for a fixed column list; every other type passes a null
            // projection.
            Cursor cursor = MStoreDataImporter.queryMStoreDatabase(fetchBufferUri, getProjectionForType(messageType), null, null, null, appContext);
            if (cursor != null) {
                try {
                    String senderName = null;
                    // These defaults hold unless a branch changes them: read stays true outside
                    // the VVMDATA download, fetch and payload branches, so only those can lead to
                    // the unread notification at the end.
                    long accountKey = -1L;
                    long resultId = -1L;
                    boolean result = false, read = true;
                    // An empty buffer row ends the handling before any ack is sent; the finally
                    // block still closes the cursor.
                    if (cursor.getCount() <= 0) {
                        SemLog.secD(LOG_TAG, "Cursor is null or count zero");
                        return;
                    }
                    // Only the first row is used; the URI already names a single buffer id.
                    cursor.moveToFirst();
                    TmoUtility.printLogForCursor(LOG_TAG, cursor);
                    int syncAction = cursor.getInt(cursor.getColumnIndex("syncaction"));
                    // Computed from the same line number as slot; this copy feeds the account
                    // lookups, the ack and the notification.
                    int slotFromNumber = SubscriptionManagerUtil.getSlotFromNumber(linenumFromReceiver);
                    Log.d(LOG_TAG, "slot handleMessage = " + slotFromNumber + " lineNumber = " + linenumFromReceiver);
                    Log.d(LOG_TAG, "handleMessage, SYNC_ACTION : " + syncAction + ", messageType = " + messageType);
                    switch (syncAction) {
                        // download
                        case 1: {
                            // Every download branch starts from the full buffer row converted to
                            // ContentValues.
                            contentValues = cursorToContentValues(cursor);
                            switch (messageType) {
                                case "VVMDATA": {
                                    Log.d(LOG_TAG, "DOWNLOAD VOICEMAIL");
                                    // The read flag is captured before the values are reshaped; a
                                    // zero here is what later triggers the new-voicemail
                                    // notification.
                                    read = cursor.getInt(cursor.getColumnIndex("flagRead")) != 0;
                                    contentValues.remove("_id");
                                    contentValues.remove("_bufferdbid");
                                    contentValues.remove("syncaction");
                                    senderName = contentValues.getAsString("sender");
                                    if (!TextUtils.isEmpty(senderName)) {
                                        senderName = Uri.parse(senderName).getSchemeSpecificPart();
                                    }
                                    contentValues.remove("sender");
                                    contentValues.put("toList", contentValues.getAsString("recipient"));
                                    contentValues.remove("recipient");
                                    if (TextUtils.isEmpty(senderName) || senderName.equalsIgnoreCase("anonymous@anonymous.invalid")) {
                                        contentValues.put("displayName", "Unknown");
                                        contentValues.put("fromList", "Unknown");
                                    } else {
                                        if (senderName.contains("@tmo.com"))
                                            senderName = senderName.substring(0, senderName.indexOf("@"));
                                        contentValues.put("displayName", senderName);
                                        contentValues.put("fromList", senderName);
                                    }
                                    // The line number is normalized to digits, so tel:+12345
                                    // becomes 12345; in this branch the account is still found
                                    // through the slot's primary MSISDN rather than this number.
                                    if (!TextUtils.isEmpty(linenumFromReceiver)) {
                                        linenumFromReceiver = Uri.parse(linenumFromReceiver).getSchemeSpecificPart();
                                        linenumFromReceiver = linenumFromReceiver.replace("+", "");
                                    }
                                    /** Get Account information */
                                    Account account = Account.restoreAccountInfoWithLineNumber(appContext, TmoUtility.getPrimaryMsisdn(appContext, slotFromNumber));
                                    if (account != null) {
                                        accountKey = account.mId;
                                    }

                                    /** Get Mailbox information (0: inbox) */
                                    long mailboxKey = Mailbox.findMailboxOfType(appContext, accountKey, 0);

                                    // Unlike the pending-message path, content_uri is removed
                                    // before the file copy, which still uses the saved value.
                                    String contentUri = contentValues.getAsString("content_uri");
                                    contentValues.remove("content_uri");

                                    String importance=contentValues.getAsString("importance");
                                    String sensitivity=contentValues.getAsString("sensitivity");
                                    Log.d(LOG_TAG, "importance "+importance+ "  sensitivity "+sensitivity);
                                    contentValues.remove("importance");
                                    contentValues.remove("sensitivity");

                                    // filepath is set only if the copied file exists, so a failed
                                    // copy leaves the row without a file, a duration of 0 and a
                                    // size of 0.
                                    if(contentUri != null) {
                                        TmoUtility.copyImsFileInApp(appContext, contentUri);
                                        String filePath = TmoUtility.getFilePath(appContext, contentUri);
                                        File f = new File(filePath);
                                        boolean exists = f.exists();
                                        if (exists) {
                                            contentValues.put("filepath", filePath);
                                        }
                                    }

                                    // The row is stored in the account's inbox as loaded, with
                                    // type 0; accountKey is -1 when no account matched.
                                    contentValues.put("accountKey", accountKey);
                                    contentValues.put("mailboxKey", mailboxKey);
                                    contentValues.put("flagLoaded", 1);
                                    contentValues.put("type", 0);
                                    if (contentValues.getAsString("filepath") != null)
                                        contentValues.put("duration", TmoUtility.getMessageDuration(appContext,
                                                contentValues.getAsString("filepath")));
                                    else contentValues.put("duration", 0);
                                    contentValues.put("transcription", contentValues.getAsString("text"));
                                    contentValues.remove("text");
                                    String fileName = contentValues.getAsString("fileName");
                                    String filePath = contentValues.getAsString("filepath");
                                    contentValues.put("size", filePath != null ? new File(filePath).length() : 0L);
                                    // messageType is VVMDATA in this branch, so this is the same
                                    // importer call the pending path makes.
                                    Uri uri = MStoreDataImporter.insert(appContext, messageType, VmailContent.Message.CONTENT_URI, contentValues);

                                    // The new row id is the second path segment of the returned
                                    // URI, or -1 when the insert failed.
                                    if(uri != null) {
                                        List<String> pathSegments = uri.getPathSegments();
                                        resultId = Long.valueOf(pathSegments.get(1));
                                    }
                                    else
                                        resultId = -1L;

                                    // Called with -1 as the row id when the insert returned no
                                    // URI.
                                    TmoUtility.copyMessageInAttachmentDb(appContext, accountKey, resultId, fileName, filePath);
                                    // Same flag merge as the pending path: High importance sets
                                    // bit 4 and sensitivity replaces bits 0x38 with 0x20 for
                                    // Private, 0x10 for Confidential, or nothing.
                                    VmailContent.Message refreshedMsg = VmailContent.Message.restoreMessageWithId(appContext, resultId);
                                    if (refreshedMsg != null) {
                                        if (importance != null && "High" .equalsIgnoreCase(importance)) {
                                            // high importance
                                            refreshedMsg.mFlags = refreshedMsg.mFlags | 4;
                                        }
                                        if (sensitivity != null) {
                                            // clear the sensitivity bits
                                            refreshedMsg.mFlags &= ~0x38;
                                            if ("Private" .equalsIgnoreCase(sensitivity)) {
                                                refreshedMsg.mFlags |= 0x20;
                                            } else if ("Confidential" .equalsIgnoreCase(sensitivity)) {
                                                refreshedMsg.mFlags |= 0x10;
                                            } else if ("Personal" .equalsIgnoreCase(sensitivity)) {
                                                // personal sensitivity sets no flag
                                            }
                                        }
                                        ContentValues cv = new ContentValues();
                                        cv.put("flags", refreshedMsg.mFlags);
                                        Uri msgUri = ContentUris.withAppendedId(VmailContent.Message.CONTENT_URI, refreshedMsg.mId);
                                        appContext.getContentResolver().update(msgUri, cv, null, null);
                                    }
                                    // The ack reports success when the insert returned a URI,
                                    // whatever the flags update did.
                                    result = uri != null;
                                    break;
                                }
                                // Greeting download. The buffer row's flags column is kept as the
                                // greeting's active state in mIsActive, not as message flag bits.
                                case "GREETING": {
                                    Log.d(LOG_TAG, "DOWNLOAD GREETING");
                                    int isActive = contentValues.getAsInteger("flags");
                                    Log.d(LOG_TAG, "is_active "+ isActive);
                                    // Normalized because this branch looks up the account and the
                                    // stored greeting by the bare line number.
                                    if (!TextUtils.isEmpty(linenumFromReceiver)) {
                                        linenumFromReceiver = Uri.parse(linenumFromReceiver).getSchemeSpecificPart();
                                        linenumFromReceiver = linenumFromReceiver.replace("+", "");
                                    }
                                    String fileName = contentValues.getAsString("fileName");
                                    String filePath = contentValues.getAsString("filepath");
                                    // Built by TmoUtility helpers from the row's fileName and the
                                    // extension of its filepath; this name is what the attachment
                                    // copy below receives.
                                    String versionedFileName = TmoUtility.getFileNameWithoutExtension(fileName, TmoUtility.getFileExtension(filePath));
                                    Integer greetingType = contentValues.getAsInteger("greetingtype");
                                    Long duration = contentValues.getAsLong("duration");
                                    // A missing greetingtype counts as 0, which maps to the local
                                    // code 0 below.
                                    if (greetingType == null) {
                                        greetingType = 0;
                                    }
                                    Log.d(LOG_TAG, "  greeting type before " + greetingType);
                                    // Map the server greeting type to the local greeting type code
                                    int serverSyncGreetingTypeCode;
                                    // The server and local codes for the two non-default types are
                                    // swapped: server 2 becomes local 1, server 1 becomes local 2,
                                    // and anything else becomes 0. Example: greetingtype 1 gives
                                    // serverSyncGreetingTypeCode 2.
                                    if (greetingType == 2) {
                                        serverSyncGreetingTypeCode = 1;
                                    } else if (greetingType == 1) {
                                        serverSyncGreetingTypeCode = 2;
                                    } else {
                                        serverSyncGreetingTypeCode = 0;
                                    }
                                    Log.d(LOG_TAG, "  greeting type  " + serverSyncGreetingTypeCode);
                                    // Looked up by the normalized line number; a missing account
                                    // gives id -1 for the active-greeting query and skips the save
                                    // below.
                                    Account account = Account.restoreAccountInfoWithLineNumber(appContext, linenumFromReceiver);
                                    long activeAccountId = account != null ? account.mId : -1L;
                                    // The first row's column 0 is taken as the active greeting's
                                    // message id. Its active flag is cleared and saved when it is
                                    // a different type or was not synced from the server, so the
                                    // flag can move to the greeting saved below.
                                    Cursor activeGreetingCursor = VolteUtility.getActiveGreetingCursor(appContext.getContentResolver(), activeAccountId);

                                    if (activeGreetingCursor != null) {
                                        try {
                                            if (activeGreetingCursor.moveToNext()) {
                                                VmailContent.Message activeMessage = VmailContent.Message
                                                        .restoreMessageWithId(appContext, activeGreetingCursor.getLong(0));
                                                Log.d(LOG_TAG, "active greeting: " + activeMessage);
                                                // 1: server sync type
                                                if (activeMessage != null
                                                        && (activeMessage.mType != serverSyncGreetingTypeCode
                                                        || activeMessage.mSyncType != 1)) {
                                                    // clear the active greeting flag
                                                    activeMessage.mFlags &= ~0x1000;
                                                    activeMessage.save(appContext);
                                                }
                                            }
                                        } finally {
                                            activeGreetingCursor.close();
                                        }
                                    }

                                    Uri resultUri = null;
                                    // Code 0 saves nothing and acks failure with -1, although an
                                    // existing active greeting may already have lost its flag
                                    // above.
                                    if (serverSyncGreetingTypeCode != 0 && account != null) {
                                        Log.d(LOG_TAG, " in not default greeting check");
                                        // An existing server-synced greeting of this type for the
                                        // line is reused, so repeated downloads update one row
                                        // instead of adding new ones.
                                        VmailContent.Message serverSyncTypeGreeting =
                                                VmailContent.Message.
                                                        restoreServerSyncTypeGreeting(appContext, linenumFromReceiver, serverSyncGreetingTypeCode);
                                        if (serverSyncTypeGreeting == null) {
                                            Log.d(LOG_TAG, "new server sync type greeting");
                                            serverSyncTypeGreeting = new VmailContent.Message();
                                            serverSyncTypeGreeting.mDisplayName = linenumFromReceiver;
                                            serverSyncTypeGreeting.mSyncType = 1;
                                            serverSyncTypeGreeting.mType = serverSyncGreetingTypeCode;
                                        } else {
                                            Log.d(LOG_TAG, "existing server sync type greeting");
                                        }
                                        // active greeting flag
                                        serverSyncTypeGreeting.mFlags = 0x1000;
                                        serverSyncTypeGreeting.mType = serverSyncGreetingTypeCode;
                                        // Marked loaded and read, since a download brings the
                                        // greeting in as complete.
                                        serverSyncTypeGreeting.mFlagLoaded = 1;
                                        // 10: greeting mailbox
                                        serverSyncTypeGreeting.mMailboxKey =
                                                Mailbox.findMailboxOfType(appContext, account.mId, 10);
                                        serverSyncTypeGreeting.mFlagRead = true;
                                        serverSyncTypeGreeting.mServerId = "tmo";
                                        // A missing duration column is stored as 0.
                                        serverSyncTypeGreeting.mMessageDuration = null == duration ? 0 : duration;
                                        serverSyncTypeGreeting.mIsActive = isActive;
                                        // The timestamp is the time of this sync, not a value from
                                        // the buffer row.
                                        serverSyncTypeGreeting.mTimeStamp = System.currentTimeMillis();
                                        serverSyncTypeGreeting.mAccountKey = account.mId;
                                        Log.d(LOG_TAG, "serverSyncTypeGreeting: " + serverSyncTypeGreeting);
                                        // save returns the row URI; its second path segment
                                        // becomes the id sent in the ack, or -1 when save returns
                                        // null.
                                        resultUri = serverSyncTypeGreeting.save(appContext);
                                        if (resultUri != null) {
                                            List<String> pathSegments = resultUri.getPathSegments();
                                            resultId = Long.valueOf(pathSegments.get(1));
                                        } else resultId = -1L;
                                        contentValues.remove("content_uri");
                                        // The attachment record gets the versioned file name and
                                        // the buffer's filepath, under the saved greeting's id.
                                        TmoUtility.copyMessageInAttachmentDb(appContext, account.mId, resultId, versionedFileName, filePath);
                                        Log.d(LOG_TAG, "Download Greeting resultUri: " + resultUri + ", vvmRowId: "
                                                + resultId);
                                    } else {
                                        resultId = -1L;
                                    }
                                    // Success means only that the greeting save returned a URI.
                                    result = resultUri != null;
                                    break;
                                }
                                // Profile download: updates the line's account, or creates one
                                // named by the line number, then stores per-account preferences
                                // and may restart activation handling.
                                case "PROFILE": {
                                    if (!TextUtils.isEmpty(linenumFromReceiver)) {
                                        linenumFromReceiver = Uri.parse(linenumFromReceiver).getSchemeSpecificPart();
                                        linenumFromReceiver = linenumFromReceiver.replace("+", "");
                                    }
                                    // The download branch reads the emailAddress1 and
                                    // emailAddress2 columns; the update branch reads email_addr1
                                    // and email_addr2.
                                    String cos = contentValues.getAsString("cos");
                                    String emailAddress1 = contentValues.getAsString("emailAddress1");
                                    String emailAddress2 = contentValues.getAsString("emailAddress2");
                                    Account account = Account.restoreAccountInfoWithLineNumber(appContext, linenumFromReceiver);
                                    // A new Account carries only the line number as display name
                                    // before the fields below are set.
                                    if (account == null) {
                                        SemLog.secI(LOG_TAG, "accountInfo is null");
                                        account = new Account();
                                        account.mDisplayName = linenumFromReceiver;
                                    }
                                    // cos is only overwritten when the row has one, while both
                                    // email addresses are always overwritten, with null when the
                                    // columns are absent.
                                    if (cos != null) {
                                        account.mCos = cos;
                                    }
                                    account.mEmailAddress = emailAddress1;
                                    account.mEmailAddress2 = emailAddress2;
                                    account.setType(ServiceProvider.makeType(5, 0));
                                    // A known line is updated in place; an unknown one gets a new account row.
                                    Uri uri = account.isSaved()
                                            ? (account.update(appContext, account.toContentValues()) > 0 ? account.getUri() : null)
                                            : account.save(appContext);
                                    // For an existing account the URI stands for success only when
                                    // the update changed at least one row; a new account uses the
                                    // URI from save.
                                    if (uri != null) {
                                        resultId = Long.valueOf(uri.getPathSegments().get(1));
                                    } else {
                                        resultId = -1L;
                                    }
                                    result = uri != null;
                                    // Everything below runs only after the account write
                                    // succeeded, and the account id is parsed from the last
                                    // segment of that URI.
                                    if (result) {
                                        // Only the exact string "false" in vvmon triggers
                                        // setVVMActivation; a missing vvmon does not.
                                        if (TextUtils.equals("false", contentValues.getAsString("vvmon"))) {
                                            MStoreManager.getInstance().setVVMActivation(linenumFromReceiver, vvmId, true);
                                        }
                                        String nut = contentValues.getAsString("nut");
                                        // The comparison is case-sensitive and null-safe, so
                                        // "TRUE" or a missing nut column both give false.
                                        boolean nutValue = nut != null && nut.equals("true");
                                        long accountId = ContentUris.parseId(uri);
                                        Preference.putString("line_num", linenumFromReceiver, accountId);
                                        Preference.putBoolean("V2T_enable",
                                                VolteUtility.isV2TEnabled(appContext, accountId), accountId);
                                        // Once close_nut_done is set for the account, later
                                        // profile downloads no longer update st_tmo or vvmRowId
                                        // and no longer call processDataSms.
                                        boolean closeNutDone = Preference.getBoolean("close_nut_done", accountId);
                                        Log.d(LOG_TAG, "handleMessag, nut = " + nut + ", nutValue = " + nutValue
                                                + ", closeNutDone = " + closeNutDone + ", account id = " + accountId);
                                        if (!closeNutDone) {
                                            Preference.putBoolean("st_tmo", nutValue, accountId);
                                            Preference.putLong("vvmRowId", vvmId, accountId);
                                            // Any non-null uploadstatus sends processDataSms an
                                            // intent whose smsPayload carries an error text;
                                            // otherwise the call gets a null intent.
                                            if (contentValues.getAsInteger("uploadstatus") != null) {
                                                Intent intent = new Intent();
                                                intent.putExtra("smsPayload", "error while downloading account info");
                                                ProtocolManager.getProtocol(accountId).processDataSms(intent, null, accountId);
                                            } else {
                                                ProtocolManager.getProtocol(accountId).processDataSms(null, null, accountId);
                                            }
                                        }
                                    }
                                    break;
                                }
                                // Quota download: writes the server's message and storage quotas
                                // into per-account preferences and always acks failure with id -1.
                                case "VVMQUOTA": {
                                    Log.d("UnifiedVVM", "VVM_QUOTA in SYNC_ACTION_DOWNLOAD");
                                    ContentValues quotaValues = cursorToContentValues(cursor);
                                    // The same normalization as elsewhere, inline; an empty line
                                    // number is passed on unchanged.
                                    String lineNumber = !TextUtils.isEmpty(linenumFromReceiver)
                                            ? Uri.parse(linenumFromReceiver).getSchemeSpecificPart().replace("+", "")
                                            : linenumFromReceiver;
                                    Account account = Account.restoreAccountInfoWithLineNumber(appContext, lineNumber);
                                    // Without a matching account the preferences are written under
                                    // account id -1.
                                    long accountId = account != null ? account.mId : -1L;
                                    long totalStorage = quotaValues.getAsLong("TotalStorage");
                                    long occupiedStorage = quotaValues.getAsLong("OccupiedStorage");
                                    // Message counts are stored as they are; only the storage
                                    // figures are scaled below.
                                    int messagesQuota = quotaValues.getAsInteger("VMMessagesQuota");
                                    int occupiedMessages = quotaValues.getAsInteger("VMOccupiedMessages");
                                    Preference.putInt("total_messages_at_server", messagesQuota, accountId);
                                    Preference.putInt("occupied_messages_by_quota", occupiedMessages, accountId);
                                    // storage values are in KB
                                    Preference.putLong("mailbox_limit", totalStorage * 1024L, accountId);
                                    // Example: OccupiedStorage 2048 is stored as 2048 * 1024 =
                                    // 2097152.
                                    Preference.putLong("mailbox_occupancy", occupiedStorage * 1024L, accountId);
                                    resultId = -1L;
                                    result = false;
                                    break;
                                }
                                // Any other type under a download acks failure with id -1.
                                default:
                                    resultId = -1L;
                                    result = false;
                                    break;
                            }
                            break;
                        }

                        // Update actions change existing local rows; the target is chosen per
                        // type.
                        case SYNC_ACTION_UPDATE: {
                            switch (messageType) {
                                case "VVMDATA": {
                                    // The buffer row's _id is used directly as the local message
                                    // id, and that id, not the update's return value, is sent in
                                    // the ack; only the read flag is copied.
                                    ContentValues readValues = new ContentValues();
                                    int flagRead = cursor.getInt(cursor.getColumnIndex("flagRead"));
                                    resultId = cursor.getLong(cursor.getColumnIndex("_id"));
                                    readValues.put("flagRead", flagRead);
                                    int update = MStoreDataImporter.update(appContext, messageType,
                                            ContentUris.withAppendedId(VmailContent.Message.CONTENT_URI, resultId),
                                            readValues, null, null);
                                    result = update > 0;
                                    break;
                                }
                                // Greeting update: refreshes the stored greeting's file, duration
                                // and type, then sets the account's greeting type.
                                case "GREETING": {
                                    ContentValues greetingValues = cursorToContentValues(cursor);
                                    // A row with any uploadstatus value is handled as the reply to
                                    // a local upload and ends here without an ack.
                                    if (greetingValues.getAsInteger("uploadstatus") != null) {
                                        SemLog.secI(LOG_TAG, "This intent is response of upload");
                                        return;
                                    }
                                    if (!TextUtils.isEmpty(linenumFromReceiver)) {
                                        linenumFromReceiver = Uri.parse(linenumFromReceiver).getSchemeSpecificPart();
                                        linenumFromReceiver = linenumFromReceiver.replace("+", "");
                                    }
                                    String fileName = greetingValues.getAsString("fileName");
                                    String filePath = greetingValues.getAsString("filepath");
                                    String versionedFileName = TmoUtility.getFileNameWithoutExtension(fileName, TmoUtility.getFileExtension(filePath));
                                    // This branch reads the type column and uses it unmapped, both
                                    // to look up the stored greeting and as its new mType, unlike
                                    // the greetingtype mapping in the download branch.
                                    Integer greetingTypeInTable = greetingValues.getAsInteger("type");
                                    Long duration = greetingValues.getAsLong("duration");
                                    if (greetingTypeInTable == null) {
                                        greetingTypeInTable = 0;
                                    }
                                    // A missing duration becomes 0 before it is stored.
                                    if (null == duration) {
                                        duration = 0L;
                                    }
                                    VmailContent.Message serverSyncTypeGreeting =
                                            VmailContent.Message.
                                                    restoreServerSyncTypeGreeting(appContext, linenumFromReceiver, greetingTypeInTable);
                                    // When no stored greeting matches the line and type, a new one
                                    // is created with only the line number as display name.
                                    if (serverSyncTypeGreeting == null) {
                                        serverSyncTypeGreeting = new VmailContent.Message();
                                        serverSyncTypeGreeting.mDisplayName = linenumFromReceiver;
                                    }
                                    serverSyncTypeGreeting.mFileName = versionedFileName;
                                    serverSyncTypeGreeting.mFilePath = filePath;
                                    serverSyncTypeGreeting.mMessageDuration = duration;
                                    serverSyncTypeGreeting.mType = greetingTypeInTable;
                                    Uri resultUri = serverSyncTypeGreeting.save(appContext);
                                    if (resultUri != null) {
                                        List<String> pathSegments = resultUri.getPathSegments();
                                        resultId = Long.valueOf(pathSegments.get(1));
                                    } else resultId = -1L;

                                    Log.d(LOG_TAG, "Update Greeting resultUri: " + resultUri + ", vvmRowId: "
                                            + resultId);

                                    Account account =
                                            Account.restoreAccountInfoWithLineNumber(appContext, linenumFromReceiver);
                                    greetingValues.remove("content_uri");
                                    serverSyncTypeGreeting.mAccountKey = account.mId;

                                    TmoUtility.copyMessageInAttachmentDb(appContext, account.mId, resultId, versionedFileName, filePath);
                                    // Unlike the delete path, which resets mGreetingType to 0 when
                                    // the active greeting is removed, an update sets it to 1.
                                    account.mGreetingType = 1;
                                    account.save(appContext);
                                    // Success reflects only the greeting save, not the account
                                    // save.
                                    result = resultUri != null;
                                    break;
                                }
                                // Profile update: refreshes or creates the line's account from the
                                // buffer row and, on success, runs the same activation checks as
                                // the download branch.
                                case "PROFILE": {
                                    ContentValues profileValues = cursorToContentValues(cursor);
                                    String vvmOn = profileValues.getAsString("vvmon");
                                    // Only uploadstatus 1 counts as the reply to a local upload:
                                    // it copies vvmon into the vvm_enabled system setting when
                                    // present and returns without an ack. Other uploadstatus
                                    // values go on and are handled below.
                                    if (profileValues.getAsInteger("uploadstatus") != null
                                            && profileValues.getAsInteger("uploadstatus").intValue() == 1) {
                                        if (vvmOn != null) {
                                            Settings.System.putString(appContext.getContentResolver(), "vvm_enabled", vvmOn);
                                        }
                                        SemLog.secI(LOG_TAG, "This intent is response of upload");
                                        return;
                                    }
                                    Log.d(LOG_TAG, "linenumber " + linenumFromReceiver);
                                    if (!TextUtils.isEmpty(linenumFromReceiver)) {
                                        linenumFromReceiver = Uri.parse(linenumFromReceiver).getSchemeSpecificPart();
                                        linenumFromReceiver = linenumFromReceiver.replace("+", "");
                                    }
                                    String cos = profileValues.getAsString("cos");
                                    // Column names differ from the download branch: email_addr1
                                    // and email_addr2 here.
                                    String emailAddress1 = profileValues.getAsString("email_addr1");
                                    String emailAddress2 = profileValues.getAsString("email_addr2");
                                    profileValues.put("displayName", linenumFromReceiver);
                                    profileValues.remove("linenum");
                                    // Every field is put even when null, so an update clears cos
                                    // or an address that the buffer row lacks.
                                    ContentValues accountValues = new ContentValues();
                                    accountValues.put("displayName", linenumFromReceiver);
                                    accountValues.put("cos", cos);
                                    accountValues.put("emailAddress1", emailAddress1);
                                    accountValues.put("emailAddress2", emailAddress2);
                                    accountValues.put("type", ServiceProvider.makeType(5, 0));
                                    Account account = Account.restoreAccountInfoWithLineNumber(appContext, linenumFromReceiver);
                                    // A new account gets the same four fields and type as the
                                    // update values; its id for the ack comes from the second path
                                    // segment of the saved URI.
                                    if (account == null) {
                                        Log.d(LOG_TAG, " inserting accountInfo");
                                        Account newAccount = new Account();
                                        newAccount.mDisplayName = linenumFromReceiver;
                                        newAccount.mCos = cos;
                                        newAccount.mEmailAddress = emailAddress1;
                                        newAccount.mEmailAddress2 = emailAddress2;
                                        newAccount.setType(ServiceProvider.makeType(5, 0));
                                        Uri accountUri = newAccount.save(appContext);
                                        if (accountUri != null) {
                                            resultId = Long.valueOf(accountUri.getPathSegments().get(1));
                                        } else {
                                            resultId = -1L;
                                        }
                                        result = accountUri != null;
                                    } else {
                                        Log.d(LOG_TAG, " updating accountInfo");
                                        // The existing account is updated in place through the
                                        // importer; on success the ack reports the account's own
                                        // id.
                                        int update = MStoreDataImporter.update(appContext, messageType,
                                                ContentUris.withAppendedId(Account.CONTENT_URI, account.mId),
                                                accountValues, null, null);
                                        if (update > 0) {
                                            resultId = account.mId;
                                        } else {
                                            resultId = -1L;
                                        }
                                        result = update > 0;
                                    }
                                    // resultId now holds the account id, so the preference writes
                                    // and the processDataSms calls below are keyed by it.
                                    if (result) {
                                        String nut = profileValues.getAsString("nut");
                                        boolean nutValue = nut != null && nut.equals("true");
                                        Preference.putString("line_num", linenumFromReceiver, resultId);
                                        boolean closeNutDone = Preference.getBoolean("close_nut_done", resultId);
                                        // Any uploadstatus that reaches here is not 1, because
                                        // uploadstatus 1 returned earlier.
                                        Integer uploadStatus = profileValues.getAsInteger("uploadstatus");
                                        Log.d(LOG_TAG, "handleMessage, nut = " + nut + ", nutValue = " + nutValue
                                                + ", closeNutDone = " + closeNutDone + ", uploadstatus = " + uploadStatus
                                                + ", accId = " + resultId);
                                        // With close_nut_done set, nothing in this block runs;
                                        // otherwise a non-null uploadstatus sends the
                                        // error-payload intent, and a null one stores V2T_enable,
                                        // st_tmo and vvmRowId, copies vvmon into vvm_enabled, and
                                        // calls processDataSms with a null intent.
                                        if (!closeNutDone) {
                                            if (uploadStatus != null) {
                                                Intent intent = new Intent();
                                                intent.putExtra("smsPayload", "error while downloading account info");
                                                ProtocolManager.getProtocol(resultId).processDataSms(intent, null, resultId);
                                            } else {
                                                Preference.putBoolean("V2T_enable",
                                                        VolteUtility.isV2TEnabled(appContext, resultId), resultId);
                                                Preference.putBoolean("st_tmo", nutValue, resultId);
                                                Preference.putLong("vvmRowId", vvmId, resultId);
                                                if (vvmOn != null) {
                                                    Settings.System.putString(appContext.getContentResolver(), "vvm_enabled", vvmOn);
                                                }
                                                ProtocolManager.getProtocol(resultId).processDataSms(null, null, resultId);
                                            }
                                        }
                                        // Checked whether or not close_nut_done is set; only the
                                        // exact string "false" triggers it.
                                        if (TextUtils.equals("false", vvmOn)) {
                                            MStoreManager.getInstance().setVVMActivation(linenumFromReceiver, vvmId, true);
                                        }
                                    }
                                    break;
                                }
                                default:
                                    resultId = -1L;
                                    result = false;
                                    break;
                            }
                            break;
                        }

                        // delete
                        case 3: {
                            // The buffer row's _id is used as the local message id to delete, for
                            // every message type.
                            Log.d(LOG_TAG, "deleting message, type: " + messageType);
                            long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
                            // Before a greeting is removed, the line's active greeting is checked
                            // so the account can drop back to greeting type 0 if that active
                            // greeting is the one going away.
                            if ("GREETING".equals(messageType)) {
                                ContentValues greetingValues = cursorToContentValues(cursor);
                                if (!TextUtils.isEmpty(linenumFromReceiver)) {
                                    linenumFromReceiver = Uri.parse(linenumFromReceiver).getSchemeSpecificPart();
                                    linenumFromReceiver = linenumFromReceiver.replace("+", "");
                                }
                                Integer greetingType = greetingValues.getAsInteger("type");
                                // A missing type column counts as 0.
                                int greetingTypeValue = greetingType != null ? greetingType : 0;
                                Log.d(LOG_TAG, "deletingGreeting: greetingType[" + greetingTypeValue + "], vvmRowId["
                                        + rowId + "], lineNumber[" + linenumFromReceiver + "]");
                                VmailContent.Message activeGreeting = VmailContent.Message.restoreActiveGreeting(appContext,
                                        linenumFromReceiver);
                                Log.d(LOG_TAG, "activeGreeting: " + activeGreeting);
                                // Both the id and the type must match; deleting a non-active
                                // greeting leaves the account's greeting type as it is.
                                if (activeGreeting != null && (activeGreeting.mId == rowId
                                        && greetingTypeValue == activeGreeting.mType)) {
                                    Log.d(LOG_TAG, "Deleting the active greeting, fallback to default type");
                                    Account account = Account.restoreAccountInfoWithLineNumber(appContext, linenumFromReceiver);
                                    if (account != null) {
                                        account.mGreetingType = 0;
                                        if (account.save(appContext) != null) {
                                            Log.d(LOG_TAG, "Account info save successfully");
                                        } else {
                                            Log.d(LOG_TAG, "Account info save failed");
                                        }
                                    } else {
                                        Log.d(LOG_TAG, "Account info could be found");
                                    }
                                } else {
                                    Log.d(LOG_TAG, "Deleting non-active greeting");
                                }
                            }
                            // The delete runs for every type, and its return value, not the row
                            // id, is sent in the ack.
                            resultId = MStoreDataImporter.delete(appContext, messageType,
                                    ContentUris.withAppendedId(VmailContent.Message.CONTENT_URI, rowId), null, null);
                            result = resultId > 0;
                            break;
                        }

                        // fetch the content URI
                        case 6: {
                            // Fetch action: creates a local row without audio and reports its id
                            // back to MStoreManager together with the buffer id. uriResponse holds
                            // the buffer id at index 0, the type at 1, the new local id at 2 and
                            // "-1" at 3.
                            contentValues = cursorToContentValues(cursor);
                            String filesDir = appContext.getFilesDir().toString();
                            final List<String[]> jsonArray = new ArrayList<>();
                            String[] uriResponse = new String[4];
                            uriResponse[1] = messageType;
                            uriResponse[3] = "-1";
                            switch (messageType) {
                                case "VVMDATA": {
                                    Log.d(LOG_TAG, "FETCH_URI MESSAGE");
                                    // flagRead is read here, but the notification at the end only
                                    // runs for actions 1 and 8, so a fetch raises none.
                                    read = cursor.getInt(cursor.getColumnIndex("flagRead")) != 0;
                                    contentValues.remove("_id");
                                    // The buffer id is read before the column is removed from the
                                    // values.
                                    uriResponse[0] = contentValues.getAsString("_bufferdbid");
                                    contentValues.remove("_bufferdbid");
                                    contentValues.remove("syncaction");
                                    senderName = contentValues.getAsString("sender");
                                    if (!TextUtils.isEmpty(senderName)) {
                                        senderName = Uri.parse(senderName).getSchemeSpecificPart();
                                    }
                                    contentValues.remove("sender");
                                    contentValues.put("toList", contentValues.getAsString("recipient"));
                                    contentValues.remove("recipient");
                                    if (TextUtils.isEmpty(senderName) || senderName.equalsIgnoreCase("anonymous@anonymous.invalid")) {
                                        contentValues.put("displayName", "Unknown");
                                        contentValues.put("fromList", "Unknown");
                                    } else {
                                        if (senderName.contains("@tmo.com"))
                                            senderName = senderName.substring(0, senderName.indexOf("@"));
                                        contentValues.put("displayName", senderName);
                                        contentValues.put("fromList", senderName);
                                    }
                                    // Normalized to digits as elsewhere; the account is still
                                    // found through the slot's primary MSISDN.
                                    if (!TextUtils.isEmpty(linenumFromReceiver)) {
                                        linenumFromReceiver = Uri.parse(linenumFromReceiver).getSchemeSpecificPart();
                                        linenumFromReceiver = linenumFromReceiver.replace("+", "");
                                    }
                                    /** Get Account information */
                                    Account account = Account.restoreAccountInfoWithLineNumber(appContext, TmoUtility.getPrimaryMsisdn(appContext, slotFromNumber));
                                    if (account != null) {
                                        accountKey = account.mId;
                                    }

                                    /** Get Mailbox information (0: inbox) */
                                    long mailboxKey = Mailbox.findMailboxOfType(appContext, accountKey, 0);

                                    contentValues.remove("content_uri");

                                    String importance=contentValues.getAsString("importance");
                                    String sensitivity=contentValues.getAsString("sensitivity");
                                    Log.d(LOG_TAG, "importance "+importance+ "  sensitivity "+sensitivity);
                                    contentValues.remove("importance");
                                    contentValues.remove("sensitivity");

                                    // filepath is set to the app files directory itself, and
                                    // flagLoaded, duration and size are all 0, so the row is
                                    // stored without audio; the payload action is the branch that
                                    // later sets flagLoaded 1 and the file for rows matched by
                                    // messageId.
                                    contentValues.put("filepath", filesDir);
                                    contentValues.put("accountKey", accountKey);
                                    contentValues.put("mailboxKey", mailboxKey);
                                    contentValues.put("flagLoaded", 0);
                                    contentValues.put("type", 0);
                                    contentValues.put("duration", 0);
                                    contentValues.put("transcription", contentValues.getAsString("text"));
                                    contentValues.remove("text");
                                    contentValues.put("size", 0);
                                    Uri uri = MStoreDataImporter.insert(appContext, messageType, VmailContent.Message.CONTENT_URI, contentValues);

                                    if (uri != null) {
                                        resultId = Long.valueOf(uri.getPathSegments().get(1));
                                    } else {
                                        resultId = -1L;
                                    }
                                    // The string form of the new row id, which is -1 when the
                                    // insert failed, is both placed in the response and used to
                                    // build the content URI.
                                    String rowId = uriResponse[2] = String.valueOf(resultId);
                                    jsonArray.add(uriResponse);
                                    String contentURI = TmoUtility.getContentURI(rowId);
                                    // Grants only write access on that URI to the IMS service
                                    // package named in the call.
                                    appContext.grantUriPermission("com.sec.imsservice", Uri.parse(contentURI), Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                                    MStoreManager mstoreManager = MStoreManager.getInstance();
                                    // The response list holds the single uriResponse entry; it
                                    // goes out before the flags update and before the ack at the
                                    // end.
                                    mstoreManager.onFTUriResponseJSON("VVMDATA", jsonArray, slotFromNumber);

                                    // Same flag merge as the download branch, written through the
                                    // appContext resolver.
                                    VmailContent.Message refreshedMsg = VmailContent.Message.restoreMessageWithId(appContext, resultId);
                                    if (refreshedMsg != null) {
                                        if(importance!=null && "High".equalsIgnoreCase(importance)){
                                            // high importance
                                            refreshedMsg.mFlags = refreshedMsg.mFlags | 4;
                                        }
                                        if(sensitivity!=null){
                                            // clear the sensitivity bits
                                            refreshedMsg.mFlags &= ~0x38;
                                            if("Private".equalsIgnoreCase(sensitivity)) {
                                                refreshedMsg.mFlags |= 0x20;
                                            }
                                            else if("Confidential".equalsIgnoreCase(sensitivity)) {
                                                refreshedMsg.mFlags |= 0x10;
                                            }
                                            else if("Personal" .equalsIgnoreCase(sensitivity)) {
                                                // personal sensitivity sets no flag
                                            }
                                        }
                                        ContentValues cv = new ContentValues();
                                        cv.put("flags", refreshedMsg.mFlags);
                                        Uri msgUri = ContentUris.withAppendedId(VmailContent.Message.CONTENT_URI, refreshedMsg.mId);
                                        appContext.getContentResolver().update(msgUri, cv, null, null);
                                    }
                                    // Success means only that the insert returned a URI.
                                    result = uri != null;
                                    break;
                                }
                                // Greeting fetch: the same active-flag handling as the greeting
                                // download, but the row is saved unloaded and unread, gets no
                                // attachment copy, and a URI response is sent only when a greeting
                                // is saved.
                                case "GREETING": {
                                    Log.d(LOG_TAG, "FETCH_URI GREETING");
                                    uriResponse[0] = contentValues.getAsString("_bufferdbid");
                                    int isActive = contentValues.getAsInteger("flags");
                                    Log.d(LOG_TAG, "is_active "+ isActive);
                                    if (!TextUtils.isEmpty(linenumFromReceiver)) {
                                        linenumFromReceiver = Uri.parse(linenumFromReceiver).getSchemeSpecificPart();
                                        linenumFromReceiver = linenumFromReceiver.replace("+", "");
                                    }
                                    // The same server-to-local mapping as the download branch: 2
                                    // becomes 1, 1 becomes 2, anything else 0.
                                    Integer greetingType = contentValues.getAsInteger("greetingtype");
                                    Long duration = contentValues.getAsLong("duration");
                                    if (greetingType == null) {
                                        greetingType = 0;
                                    }
                                    Log.d(LOG_TAG, "  greeting type before " + greetingType);
                                    // Map the server greeting type to the local greeting type code
                                    int serverSyncGreetingTypeCode;
                                    if (greetingType == 2) {
                                        serverSyncGreetingTypeCode = 1;
                                    } else if (greetingType == 1) {
                                        serverSyncGreetingTypeCode = 2;
                                    } else {
                                        serverSyncGreetingTypeCode = 0;
                                    }
                                    Log.d(LOG_TAG, "  greeting type  " + serverSyncGreetingTypeCode);
                                    Account account = Account.restoreAccountInfoWithLineNumber(appContext, linenumFromReceiver);
                                    long activeAccountId = account != null ? account.mId : -1L;
                                    Cursor activeGreetingCursor = VolteUtility.getActiveGreetingCursor(appContext.getContentResolver(), activeAccountId);

                                    // The first row's column 0 is the active greeting's id; its
                                    // flag is cleared unless it already is a server-synced
                                    // greeting of the same type.
                                    if (activeGreetingCursor != null) {
                                        try {
                                            if (activeGreetingCursor.moveToNext()) {
                                                VmailContent.Message activeMessage = VmailContent.Message
                                                        .restoreMessageWithId(appContext, activeGreetingCursor.getLong(0));
                                                Log.d(LOG_TAG, "active greeting: " + activeMessage);
                                                // 1: server sync type
                                                if (activeMessage != null
                                                        && (activeMessage.mType != serverSyncGreetingTypeCode
                                                        || activeMessage.mSyncType != 1)) {
                                                    // clear the active greeting flag
                                                    activeMessage.mFlags &= ~0x1000;
                                                    activeMessage.save(appContext);
                                                }
                                            }
                                        } finally {
                                            // Closed only if still open.
                                            if (!activeGreetingCursor.isClosed()) {
                                                activeGreetingCursor.close();
                                            }
                                        }
                                    }

                                    Uri resultUri = null;
                                    // Code 0 or a missing account saves nothing and sends no URI
                                    // response; the ack then reports failure with -1.
                                    if (serverSyncGreetingTypeCode != 0 && account != null) {
                                        Log.d(LOG_TAG, " in not default greeting check");
                                        VmailContent.Message serverSyncTypeGreeting =
                                                VmailContent.Message.
                                                        restoreServerSyncTypeGreeting(appContext, linenumFromReceiver, serverSyncGreetingTypeCode);
                                        if (serverSyncTypeGreeting == null) {
                                            Log.d(LOG_TAG, "new server sync type greeting");
                                            serverSyncTypeGreeting = new VmailContent.Message();
                                            serverSyncTypeGreeting.mDisplayName = linenumFromReceiver;
                                            serverSyncTypeGreeting.mSyncType = 1;
                                            serverSyncTypeGreeting.mType = serverSyncGreetingTypeCode;
                                        } else {
                                            Log.d(LOG_TAG, "existing server sync type greeting");
                                        }
                                        // active greeting flag
                                        serverSyncTypeGreeting.mFlags = 0x1000;
                                        serverSyncTypeGreeting.mType = serverSyncGreetingTypeCode;
                                        // Unloaded and unread here, in contrast to the download
                                        // and payload branches which set both to 1 or true.
                                        serverSyncTypeGreeting.mFlagLoaded = 0;
                                        // 10: greeting mailbox
                                        serverSyncTypeGreeting.mMailboxKey =
                                                Mailbox.findMailboxOfType(appContext, account.mId, 10);
                                        serverSyncTypeGreeting.mFlagRead = false;
                                        serverSyncTypeGreeting.mServerId = "tmo";
                                        serverSyncTypeGreeting.mMessageDuration = null == duration ? 0 : duration;
                                        serverSyncTypeGreeting.mTimeStamp = System.currentTimeMillis();
                                        serverSyncTypeGreeting.mIsActive = isActive;
                                        serverSyncTypeGreeting.mAccountKey = account.mId;
                                        Log.d(LOG_TAG, "serverSyncTypeGreeting: " + serverSyncTypeGreeting);
                                        resultUri = serverSyncTypeGreeting.save(appContext);
                                        if (resultUri != null) {
                                            List<String> pathSegments = resultUri.getPathSegments();
                                            resultId = Long.valueOf(pathSegments.get(1));
                                        } else resultId = -1L;
                                        contentValues.remove("content_uri");

                                        // As for voicemail, the new id goes into the response and
                                        // into the content URI that the IMS service is given write
                                        // access to.
                                        String rowId = uriResponse[2] = String.valueOf(resultId);
                                        jsonArray.add(uriResponse);
                                        String contentURI = TmoUtility.getContentURI(rowId);
                                        appContext.grantUriPermission("com.sec.imsservice", Uri.parse(contentURI), Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                                        MStoreManager mstoreManager = MStoreManager.getInstance();
                                        // The response is reported under the VVMDATA type even for
                                        // a greeting; uriResponse[1] still carries GREETING.
                                        mstoreManager.onFTUriResponseJSON("VVMDATA", jsonArray, slotFromNumber);
                                    } else {
                                        resultId = -1L;
                                    }

                                    result = resultUri != null;
                                    break;
                                }
                                // Any other type acks failure with -1.
                                default:
                                    resultId = -1L;
                                    result = false;
                                    break;
                            }
                            break;
                        }

                        // payload
                        case 8: {
                            // Payload action: resultId starts as the buffer row's _id, and the
                            // downloaded file is looked for at the files directory plus that id.
                            contentValues = cursorToContentValues(cursor);
                            resultId = cursor.getLong(cursor.getColumnIndex("_id"));
                            String filesDir = appContext.getFilesDir().toString();

                            switch (messageType) {
                                case "VVMDATA": {
                                    Log.d(LOG_TAG, "PAYLOAD MESSAGE");
                                    // A zero flagRead here leads to the new-voicemail notification
                                    // after the ack.
                                    read = cursor.getInt(cursor.getColumnIndex("flagRead")) != 0;
                                    contentValues.remove("_id");
                                    contentValues.remove("_bufferdbid");
                                    contentValues.remove("syncaction");
                                    senderName = contentValues.getAsString("sender");
                                    if (!TextUtils.isEmpty(senderName)) {
                                        senderName = Uri.parse(senderName).getSchemeSpecificPart();
                                    }
                                    contentValues.remove("sender");
                                    contentValues.put("toList", contentValues.getAsString("recipient"));
                                    contentValues.remove("recipient");
                                    if (TextUtils.isEmpty(senderName) || senderName.equalsIgnoreCase("anonymous@anonymous.invalid")) {
                                        contentValues.put("displayName", "Unknown");
                                        contentValues.put("fromList", "Unknown");
                                    } else {
                                        if (senderName.contains("@tmo.com"))
                                            senderName = senderName.substring(0, senderName.indexOf("@"));
                                        contentValues.put("displayName", senderName);
                                        contentValues.put("fromList", senderName);
                                    }
                                    if (!TextUtils.isEmpty(linenumFromReceiver)) {
                                        linenumFromReceiver = Uri.parse(linenumFromReceiver).getSchemeSpecificPart();
                                        linenumFromReceiver = linenumFromReceiver.replace("+", "");
                                    }
                                    /** Get Account information */
                                    Account account = Account.restoreAccountInfoWithLineNumber(appContext, TmoUtility.getPrimaryMsisdn(appContext, slotFromNumber));
                                    if (account != null) {
                                        accountKey = account.mId;
                                    }

                                    /** Get Mailbox information (0: inbox) */
                                    long mailboxKey = Mailbox.findMailboxOfType(appContext, accountKey, 0);

                                    contentValues.remove("content_uri");
                                    String importance=contentValues.getAsString("importance");
                                    String sensitivity=contentValues.getAsString("sensitivity");
                                    Log.d(LOG_TAG, "importance "+importance+ "  sensitivity "+sensitivity);
                                    contentValues.remove("importance");
                                    contentValues.remove("sensitivity");

                                    // Example: buffer _id 42 gives <filesDir>/42; only if that
                                    // file exists are fileName "42", that filepath and flagLoaded
                                    // 1 stored.
                                    String localFilePath = filesDir + File.separator + resultId;
                                    if (new File(localFilePath).exists()) {
                                        Log.d(LOG_TAG, "MNO localFilePath exists");
                                        contentValues.put("fileName", String.valueOf(resultId));
                                        contentValues.put("filepath", localFilePath);
                                        contentValues.put("flagLoaded", 1);
                                    }

                                    contentValues.put("accountKey", accountKey);
                                    contentValues.put("mailboxKey", mailboxKey);
                                    contentValues.put("type", 0);
                                    // Duration is measured only when a filepath is set; otherwise
                                    // it is 0.
                                    if (contentValues.getAsString("filepath") != null)
                                        contentValues.put("duration", TmoUtility.getMessageDuration(appContext,
                                                contentValues.getAsString("filepath")));
                                    else contentValues.put("duration", 0);
                                    contentValues.put("transcription", contentValues.getAsString("text"));
                                    contentValues.remove("text");
                                    String fileName = contentValues.getAsString("fileName");
                                    String filePath = contentValues.getAsString("filepath");

                                    File file = new File(filePath);
                                    // size is written only when the file exists; otherwise the
                                    // stored size is left unchanged by this update.
                                    if (file.exists()) {
                                        Log.d(LOG_TAG, "File size " + file.length());
                                        contentValues.put("size", file.length());
                                    }

                                    // Update the already saved message with the same messageId
                                    String messageId = contentValues.getAsString("messageId");
                                    String messageIdAsWhereStatement = "messageId = ?";
                                    // The row is matched by its messageId column instead of its
                                    // row id; the number of rows this update changed decides the
                                    // ack's result.
                                    int updateCount = MStoreDataImporter.update(appContext, "VVMDATA", VmailContent.Message.CONTENT_URI, contentValues,
                                            messageIdAsWhereStatement, new String[] {String.valueOf(messageId)});

                                    // resultId still holds the buffer row's _id here, and that
                                    // same value is used for the attachment copy and to reload the
                                    // message.
                                    TmoUtility.copyMessageInAttachmentDb(appContext, accountKey, resultId, fileName, filePath);
                                    VmailContent.Message refreshedMsg = VmailContent.Message.restoreMessageWithId(appContext, resultId);
                                    // Same flag merge as the other voicemail branches.
                                    if (importance != null && "High".equalsIgnoreCase(importance)) {
                                        // high importance
                                        refreshedMsg.mFlags = refreshedMsg.mFlags | 4;
                                    }
                                    if (sensitivity != null) {
                                        // clear the sensitivity bits
                                        refreshedMsg.mFlags &= ~0x38;
                                        if ("Private".equalsIgnoreCase(sensitivity)) {
                                            refreshedMsg.mFlags |= 0x20;
                                        } else if ("Confidential".equalsIgnoreCase(sensitivity)) {
                                            refreshedMsg.mFlags |= 0x10;
                                        } else if ("Personal".equalsIgnoreCase(sensitivity)) {
                                            // personal sensitivity sets no flag
                                        }
                                    }
                                    ContentValues cv = new ContentValues();
                                    cv.put("flags", refreshedMsg.mFlags);
                                    Uri msgUri = ContentUris.withAppendedId(VmailContent.Message.CONTENT_URI, refreshedMsg.mId);
                                    appContext.getContentResolver().update(msgUri, cv, null, null);
                                    // Success follows the messageId update alone, not the flags
                                    // write.
                                    result = updateCount > 0;
                                    break;
                                }
                                // Greeting payload: like the greeting download, but the file comes
                                // from the files directory under the buffer _id and the saved
                                // greeting gets its file name and path.
                                case "GREETING": {
                                    Log.d(LOG_TAG, "PAYLOAD GREETING");
                                    int isActive = contentValues.getAsInteger("flags");
                                    Log.d(LOG_TAG, "is_active "+ isActive);
                                    if (!TextUtils.isEmpty(linenumFromReceiver)) {
                                        linenumFromReceiver = Uri.parse(linenumFromReceiver).getSchemeSpecificPart();
                                        linenumFromReceiver = linenumFromReceiver.replace("+", "");
                                    }
                                    // Example: buffer _id 42 gives <filesDir>/42; when it exists,
                                    // fileName "42", that filepath and flagLoaded 1 are stored in
                                    // the values.
                                    String localFilePath = filesDir + File.separator + resultId;
                                    if (new File(localFilePath).exists()) {
                                        Log.d(LOG_TAG, "localFilePath exists");
                                        contentValues.put("fileName", String.valueOf(resultId));
                                        contentValues.put("filepath", localFilePath);
                                        contentValues.put("flagLoaded", 1);
                                    }
                                    String fileName = contentValues.getAsString("fileName");
                                    String filePath = contentValues.getAsString("filepath");
                                    Integer greetingType = contentValues.getAsInteger("greetingtype");
                                    Long duration = contentValues.getAsLong("duration");
                                    if (greetingType == null) {
                                        greetingType = 0;
                                    }
                                    Log.d(LOG_TAG, "  greeting type before " + greetingType);
                                    // Map the server greeting type to the local greeting type code
                                    int serverSyncGreetingTypeCode;
                                    // Server greetingtype 2 becomes local code 1, 1 becomes 2, and
                                    // anything else 0.
                                    if (greetingType == 2) {
                                        serverSyncGreetingTypeCode = 1;
                                    } else if (greetingType == 1) {
                                        serverSyncGreetingTypeCode = 2;
                                    } else {
                                        serverSyncGreetingTypeCode = 0;
                                    }
                                    Log.d(LOG_TAG, "  greeting type  " + serverSyncGreetingTypeCode);
                                    Account account = Account.restoreAccountInfoWithLineNumber(appContext, linenumFromReceiver);
                                    long activeAccountId = account != null ? account.mId : -1L;
                                    Cursor activeGreetingCursor = VolteUtility.getActiveGreetingCursor(appContext.getContentResolver(), activeAccountId);

                                    // Unlike the other greeting branches, failures while clearing
                                    // the old active flag are printed and ignored, so the greeting
                                    // save below still runs.
                                    try {
                                        if (activeGreetingCursor != null) {
                                            if (activeGreetingCursor.moveToNext()) {
                                                VmailContent.Message activeMessage = VmailContent.Message
                                                        .restoreMessageWithId(appContext, activeGreetingCursor.getLong(0));
                                                Log.d(LOG_TAG, "active greeting: " + activeMessage);
                                                // 1: server sync type
                                                if (activeMessage != null
                                                        && (activeMessage.mType != serverSyncGreetingTypeCode
                                                        || activeMessage.mSyncType != 1)) {
                                                    // clear the active greeting flag
                                                    activeMessage.mFlags &= ~0x1000;
                                                    activeMessage.save(appContext);
                                                }
                                            }
                                        }
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        // Closed only when the query returned a cursor that is
                                        // still open.
                                        if (activeGreetingCursor != null && !activeGreetingCursor.isClosed()) {
                                            activeGreetingCursor.close();
                                        }
                                    }

                                    // Code 0 or a missing account saves nothing and leaves
                                    // resultId at -1.
                                    if (serverSyncGreetingTypeCode != 0 && account != null) {
                                        Log.d(LOG_TAG, " in not default greeting check");
                                        VmailContent.Message serverSyncTypeGreeting =
                                                VmailContent.Message.
                                                        restoreServerSyncTypeGreeting(appContext, linenumFromReceiver, serverSyncGreetingTypeCode);
                                        if (serverSyncTypeGreeting == null) {
                                            Log.d(LOG_TAG, "new server sync type greeting");
                                            serverSyncTypeGreeting = new VmailContent.Message();
                                            serverSyncTypeGreeting.mDisplayName = linenumFromReceiver;
                                            serverSyncTypeGreeting.mSyncType = 1;
                                            serverSyncTypeGreeting.mType = serverSyncGreetingTypeCode;
                                        } else {
                                            Log.d(LOG_TAG, "existing server sync type greeting");
                                        }
                                        // active greeting flag
                                        serverSyncTypeGreeting.mFlags = 0x1000;
                                        serverSyncTypeGreeting.mType = serverSyncGreetingTypeCode;
                                        serverSyncTypeGreeting.mFlagLoaded = 1;
                                        // 10: greeting mailbox
                                        serverSyncTypeGreeting.mMailboxKey =
                                                Mailbox.findMailboxOfType(appContext, account.mId, 10);
                                        serverSyncTypeGreeting.mFlagRead = true;
                                        serverSyncTypeGreeting.mServerId = "tmo";
                                        serverSyncTypeGreeting.mMessageDuration = null == duration ? 0 : duration;
                                        serverSyncTypeGreeting.mIsActive = isActive;
                                        serverSyncTypeGreeting.mFileName = fileName;
                                        serverSyncTypeGreeting.mFilePath = filePath;
                                        serverSyncTypeGreeting.mTimeStamp = System.currentTimeMillis();
                                        serverSyncTypeGreeting.mAccountKey = account.mId;
                                        Log.d(LOG_TAG, "serverSyncTypeGreeting: " + serverSyncTypeGreeting);
                                        // The second path segment of the returned URI becomes
                                        // resultId, replacing the buffer _id it held until now.
                                        Uri resultUri = serverSyncTypeGreeting.save(appContext);
                                        if (resultUri != null) {
                                            List<String> pathSegments = resultUri.getPathSegments();
                                            resultId = Long.valueOf(pathSegments.get(1));
                                        } else resultId = -1L;
                                        contentValues.remove("content_uri");
                                        // Called with resultId after it was replaced by the saved
                                        // greeting's id, so both the attachment name and the path
                                        // are built from that new id.
                                        TmoUtility.copyMessageInAttachmentDb(appContext, account.mId, resultId,
                                                String.valueOf(resultId), filesDir + File.separator + resultId);
                                        Log.d(LOG_TAG, "Download Greeting resultUri: " + resultUri + ", vvmRowId: "
                                                + resultId);
                                    } else {
                                        resultId = -1L;
                                    }

                                    // Success here means a positive saved row id, not just a
                                    // non-null URI.
                                    result = resultId > 0;
                                    break;
                                }
                                // resultId keeps the buffer row's _id for any other type, and the
                                // ack reports failure.
                                default:
                                    result = false;
                                    break;
                            }
                            break;
                        }

                        // An unknown action still reaches the ack below, reporting failure with
                        // -1.
                        default:
                            resultId = -1L;
                            result = false;
                            break;

                    }

                    //Send acknowledgement to M-Store.
                    final MStoreManager mStoreManager = MStoreManager.getInstance();
                    // Reached by every path that did not return early; vvmId, the buffer row id
                    // from the bundle, identifies the row being acknowledged.
                    mStoreManager.sendAckToMStore("VVMDATA",
                            messageType, vvmId, resultId, syncAction, result, slotFromNumber);

                    // New unread voicemail from a download or a payload
                    if (syncAction == 1 || syncAction == 8) {
                        // read is false only when a VVMDATA download or payload row had flagRead
                        // 0.
                        if (!read) {
                            // Pending message-waiting state for the slot is cleared before the
                            // notification is posted.
                            VolteUtility.clearPendingMwi(appContext, true, slotFromNumber);
                            // The account is found by the slot's subscription id, not by the line
                            // number; without one the notification uses account id -1.
                            VmailContent account = Account.restoreAccount(appContext,
                                    SubscriptionManagerUtil.getSubscriptionId(slotFromNumber));
                            long accountOfThisApp = account != null ? account.mId : -1L;

                            DefaultNotificationsImpl defaultNotifications
                                = new DefaultNotificationsImpl();
                            // The count passed is the total unheard message count from
                            // getUnHeardMessageCount, not just this message.
                            defaultNotifications.notifyNew(accountOfThisApp, VmailContent.Message.getUnHeardMessageCount(appContext));
                        }
                    }
                } finally {
                    // Guarded because the cursor may already be closed on some paths.
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
            } else {
                // A null cursor from the buffer query means nothing is written and no ack is sent.
                SemLog.secD(LOG_TAG, "Cursor is null or count zero");
            }
        }
    }
    /**
     * Picks the buffer table by type, compared without case, and by slot: 0 chooses the first
     * slot's table and any other value the second. The row id is appended to the chosen URI; an
     * unknown type gives null. Example: "greeting", slot 1 and id 7 give the second-slot greeting
     * URI ending in /7.
     */
    private static Uri getUriForType(String messageType, long vvmRowId, int slot) {
        Uri fetchBufferUri = null;
        if ("VVMDATA".equalsIgnoreCase(messageType)) {
            if(slot == 0)
                fetchBufferUri = MStoreMessageProviderContract.CONTENT_URI_MSTORE_VVM;
            else
                fetchBufferUri = MStoreMessageProviderContract.CONTENT_URI_MSTORE_VVM_SLOT2;

        } else if ("GREETING".equalsIgnoreCase(messageType)) {
            if(slot == 0)
                fetchBufferUri = MStoreMessageProviderContract.CONTENT_URI_MSTORE_GREETING;
            else
                fetchBufferUri = MStoreMessageProviderContract.CONTENT_URI_MSTORE_GREETING_SLOT2;

        } else if ("PROFILE".equalsIgnoreCase(messageType)) {
            if(slot == 0)
                fetchBufferUri = MStoreMessageProviderContract.CONTENT_URI_MSTORE_PROFILE;
            else
                fetchBufferUri = MStoreMessageProviderContract.CONTENT_URI_MSTORE_PROFILE_SLOT2;

        } else if ("VVMQUOTA".equalsIgnoreCase(messageType)) {
            if(slot == 0)
                fetchBufferUri = MStoreMessageProviderContract.CONTENT_URI_MSTORE_VVMQUOTA;
            else
                fetchBufferUri = MStoreMessageProviderContract.CONTENT_URI_MSTORE_VVMQUOTA_SLOT2;
        }
        return fetchBufferUri != null ? ContentUris.withAppendedId(fetchBufferUri, vvmRowId) : null;
    }

    /**
     * Only VVMDATA has a fixed column list; every other type, including unknown ones, gets null.
     */
    private static String[] getProjectionForType(String messageType) {
        if ("VVMDATA".equalsIgnoreCase(messageType)) {
            return VVMContent.Message.CONTENT_PROJECTION_FOR_MSTORE;
        }
        return null;
    }

    /**
     * Holds the ids parsed from a JSON array of objects, each read from its "id" key.
     */
    public static class ArrayDataModel implements DataModel {

        private List<Integer> idList;

        /**
         * A parse failure is printed and swallowed, so the list keeps whatever ids were added
         * before the failure; an input that is not a JSON array gives an empty list.
         */
        public ArrayDataModel(String idList) {
            this.idList = new ArrayList<>();
            try {
                parseJSON(idList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns the internal list itself, not a copy.
         */
        public List<Integer> getIdArray() {
            return (idList);
        }

        @Override
        public void parseJSON(String jsonString) throws JSONException {
            // Example: [{"id":3},{"id":-1},{"id":5}] yields [3, 5]. optInt returns 0 for an object
            // without an id, and that 0 is kept because only negative ids are skipped.
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsobj = (JSONObject) jsonArray.opt(i);
                int id = jsobj.optInt("id");
                if (id >= 0) {
                    idList.add(id);
                }
            }
        }

        @Override
        public JSONObject toJSON() {
            // Always returns null.
            return null;
        }
    }
}
