/*
 * Downloads, one at a time, messages whose flagLoaded is 0 or 2, driven by controller callbacks.
 * The single instance made by initVmailDownloadManager registers a callback with the controller;
 * when a mailbox update or message load finishes or fails, it queries those messages newest-first
 * and asks the controller to load only the first row. Each load's completion callback runs the
 * query again, so the chain ends when no rows match, on exception type 51, or while
 * Debug.DOWNLOAD_ONLY_HEADRES is set. downloadPendingMails counts the same rows without loading
 * any.
 */
package com.samsung.vvm;

import android.content.Context;
import android.database.Cursor;

import com.samsung.android.util.SemLog;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.debug.Debug;

import java.util.ArrayList;

// This class downloads messages that are not yet fully loaded
public class VmailDownloadManager {

    static final String TAG = "UnifiedVVM_VmailDownloadManager";
    private Controller controller;
    private Context context;
    private ResultCallback2 resultCallback;
    private static VmailDownloadManager instance;
    /**
     * Both queries use these columns; downloadMail reads _id and accountKey by name.
     */
    private static final String[] projection = {"_id", "flagLoaded", "accountKey"};

    private VmailDownloadManager(Context context, Controller controller) {
        this.context = context;
        this.controller = controller;
        resultCallback = new ResultCallback2();
        // Registering here ties the callback to the controller for the instance's whole life.
        this.controller.addResultCallback(resultCallback);
    }

    /**
     * accountId is only logged: the query covers all accounts, and the load uses the row's own
     * accountKey.
     */
    private void downloadMail(long accountId) {
        SemLog.i(TAG, " downloadMail Start");
        try (Cursor downloadCursor = context.getContentResolver()
                .query(VmailContent.Message.CONTENT_URI, projection, "flagLoaded=? OR flagLoaded=?",
                        new String[] {String.valueOf(2), String.valueOf(0)},
                        "_id DESC")) {
            SemLog.i(TAG, "getMessagesToDownload accountId:" + accountId);
            SemLog.e(TAG, " ****CURSOR REBUILT******");
            // With the flag set, the query still runs but nothing is loaded, which ends the chain.
            if(!Debug.DOWNLOAD_ONLY_HEADRES) {
                if (downloadCursor != null) {
                    // Only the first row, the highest _id, is loaded per call; an empty cursor
                    // ends the chain.
                    if (downloadCursor.moveToNext()) {
                        long messageId = downloadCursor.getLong(downloadCursor.getColumnIndex("_id"));
                        long messageAccountId = downloadCursor.getLong(downloadCursor.getColumnIndex("accountKey"));
                        SemLog.i(TAG, "<<< downloading Mail:>>>" + messageId);
                        controller.loadMessageForViewSynchronous(messageAccountId, messageId);
                    }
                }
            }
        } catch (Exception ex) {
            SemLog.e(TAG, "***Something went wrong !!!!");
            ex.printStackTrace();
        }
    }

    class ResultCallback2 extends Controller.Result {

        @Override
        public void loadMessageForViewCallback(MessagingException result, long accountId,
                long messageId, int progress) {
            SemLog.i(TAG, "loadMessageForViewCallback accountId:" + accountId + " messageId:"
                    + messageId + " progress:" + progress);
            // Intermediate progress is ignored; only completion at 100 or a failure leads to the
            // next download.
            if (progress == 100 || result != null) {
                if (result != null) {
                    SemLog.i(TAG, "loadMessageForView failed for  accountId:" + accountId
                            + " messageId:" + messageId + " progress:" + progress + " result:"
                            + result.getMessage());
                    // Exception type 51, logged as low memory, stops the chain; any other failure
                    // moves on to the next pending message.
                    if (51 == result.getExceptionType()) {
                        SemLog.i(TAG, "<<< LOW MEMORY >>");
                    } else
                        downloadMail(accountId);
                } else {
                    downloadMail(accountId);
                }
            }
        }

        @Override
        public void updateMailboxCallback(MessagingException result, long accountId,
                long mailboxId, int progress, int numNewMessages, ArrayList<Long> newMessageIds,
                boolean isRefreshTriggeredSync, boolean isInitialSync) {
            SemLog.i(TAG,
                    "updateMailboxCallback accountId:" + accountId + " mailboxId:" + mailboxId + " progress:" + progress + " numNewMessages:" + numNewMessages);
            // A finished or failed mailbox update starts the chain for newly synced messages.
            if (progress == 100 || result != null) {
                downloadMail(accountId);
            }
        }
    }

    /**
     * Returns how many messages have flagLoaded 0 or 2, or 0 if the query throws a
     * RuntimeException.
     */
    public static int downloadPendingMails(Context context) {
        int cursorCount = 0;
        try (Cursor downloadCursor = context.getContentResolver()
                .query(VmailContent.Message.CONTENT_URI, projection,
                        "flagLoaded=? OR flagLoaded=?",
                        new String[] {String.valueOf(2), String.valueOf(0)},
                        "_id DESC")) {
                // A null cursor throws NullPointerException here, which the catch turns into a
                // count of 0.
                cursorCount =  downloadCursor.getCount();
        } catch (RuntimeException re) {
            re.printStackTrace();
        }
        return cursorCount;
    }

    public static void initVmailDownloadManager(Context context, Controller controller) {
        // Later calls keep the first instance and ignore their arguments.
        if (instance == null) {
            instance = new VmailDownloadManager(context, controller);
        }
    }
}
