/*
 * Keeps a set of small in-memory text histories, one DiscourseLogger per subsystem (account setup,
 * HTTP, IMAP, connectivity, SMS and others), plus a separate critical-log history in
 * CriticalLogStats. A log method creates all the histories on first use through initServiceLogger,
 * then appends its string to one of them. dumpLog writes every history to a PrintWriter under
 * fixed headings, together with the messaging command queue, the refresh manager state and the
 * critical logs. Panic strings go through postToNotification, which records them as critical logs.
 * When Debug enables panic notifications, it also posts an auto-cancelling system notification
 * that opens DebugActivity.
 */
package com.samsung.vvm.dump;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.ToneGenerator;

import com.samsung.vvm.DebugActivity;
import com.samsung.vvm.R;
import com.samsung.vvm.RefreshManager;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.activity.NotificationHelper;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.mail.transport.DiscourseLogger;
import com.samsung.vvm.messaging.MessagingController;
import com.samsung.vvm.messaging.SyncResults;
import com.samsung.vvm.utils.Log;

import java.io.PrintWriter;

public class ServiceLogger {
  /**
   * Notification id for the next panic post. It is advanced after each post, so every notification
   * gets its own id and does not replace the one before.
   */
  private static int notificationCounter = 5;

    private static final String logTag = "UnifiedVVM_" + ServiceLogger.class.getSimpleName();

    /**
     * Sections are written in a fixed order. A history that has not been created yet (before the
     * first log call) prints only its heading. The messaging queue, refresh manager and critical
     * logs come from their own dump methods, not from fields of this class.
     */
    public static void dumpLog(final PrintWriter p){

        p.println();
        p.println("Account Setup Status:");
        if (accountSetupLogger != null){
            accountSetupLogger.logLastDiscourse(p, " ");
        }

        p.println();
        p.println("Http Transaction Status:");
        if (httpLogger != null){
            httpLogger.logLastDiscourse(p, " ");
        }

        p.println();
        p.println("Connectivity Status:");
        if (connectivityLogger != null) {
            connectivityLogger.logLastDiscourse(p, " ");
        }

        p.println();
        p.println("MediaManager Status:");
        if (mediaManagerLogger != null) {
            mediaManagerLogger.logLastDiscourse(p, " ");
        }

        p.println();
        p.println("IMAP Transaction Status:");
        if (imapLogger != null) {
            imapLogger.logLastDiscourse(p, " ");
        }

        p.println();
        p.println("Legacy Sync History:");
        if (legacySyncLogger != null) {
            legacySyncLogger.logLastDiscourse(p, " ");
        }

        p.println();
        p.println("Msging Controller Status:");
        if (messagingControllerLogger != null) {
            messagingControllerLogger.logLastDiscourse(p, " ");
        }

        p.println();
        p.println("Msging Controller Queue:");
        MessagingController.dumpCommand(p);

        p.println();
        p.println("Number details:");
        if (mdnLogger != null) {
            mdnLogger.logLastDiscourse(p, " ");
        }

        p.println();
        p.println("Sms details:");
        if (smsLogger != null) {
            smsLogger.logLastDiscourse(p, " ");
        }

        p.println();
        // Gets the refresh manager through the application context from Vmail, because dumpLog
        // receives no Context.
        RefreshManager rManager = RefreshManager.getInstance(com.samsung.vvm.Vmail.getAppContext());
        rManager.dump(p);

        p.println();
        CriticalLogStats.dumpStats(p);

        p.println();
        p.println("Contact Cache details:");
        if (contactCacheLogger != null) {
            contactCacheLogger.logLastDiscourse(p, " ");
        }
        p.println();
        p.println("Reflection API status:");
        if (reflectionLogger != null) {
            reflectionLogger.logLastDiscourse(p, " ");
        }
        p.println();
        p.println("CADID call status:");
        if (canidLogger != null) {
            canidLogger.logLastDiscourse(p, " ");
        }
    }

    /**
     * Separate history of critical events, created with 24 as its size argument. dumpLog writes it
     * after the refresh manager output, and by default each entry is also sent to the drop box
     * log.
     */
    public static class CriticalLogStats{
        static DiscourseLogger logger;
        private static String logTag = "UnifiedVVM_CriticalLogStats";

        /**
         * Uses the DiscourseLogger overload that takes a boolean instead of a writer; does nothing
         * until the history exists.
         */
        public static void dumpStats(){
            if (logger != null){
                logger.logLastDiscourse(true);
            }
        }

        public static void dumpStats(final PrintWriter p){
            p.println("\nCritical Logs:");
            if (logger != null){
                logger.logLastDiscourse(p, "  ");
            }
        }

        /**
         * Synchronized and idempotent, so concurrent first callers create only one logger;
         * initServiceLogger also calls it.
         */
        public static synchronized void initStats(){
            if (logger != null){
                return;
            }
            logger = new DiscourseLogger(24, true);
        }

        public static void logStats(String description){
            logStats(description, true);
        }

        /**
         * Creates the history on first use and appends the description. When bDropBoxLog is true,
         * it also sends the description to Log.logToDropBox under this class's tag. The
         * one-argument overload always passes true.
         */
        public static void logStats(String description, boolean bDropBoxLog){
            if (logger == null){
                initStats();
            }
            if (logger != null){
                logger.logString(description);
                if (bDropBoxLog) {
                    Log.logToDropBox(logTag, description);
                }
            }
        }
    }

    /**
     * Each size below is the first constructor argument of the matching DiscourseLogger in
     * initServiceLogger: 24 for the messaging controller, 6 for reflection and 12 for the rest.
     */
    private static int accountSetupLogSize = 12;
    private static DiscourseLogger accountSetupLogger;
    private static int attachmentLogSize = 12;
    private static DiscourseLogger attachmentLogger;
    private static int connectivityLogSize = 12;
    private static DiscourseLogger connectivityLogger;
    private static int httpLogSize = 12;
    private static DiscourseLogger httpLogger;
    private static int outboxLogSize = 12;
    private static DiscourseLogger outboxLogger;
    private static int mediaManagerLogSize = 12;
    private static DiscourseLogger mediaManagerLogger;
    private static int messagingControllerLogSize = 24;
    private static DiscourseLogger messagingControllerLogger;
    private static int mdnLogSize = 12;
    private static DiscourseLogger mdnLogger;
    private static int smsLogSize = 12;
    private static DiscourseLogger smsLogger;
    private static int imapLogSize = 12;
    private static DiscourseLogger imapLogger;
    private static int contactCacheLogSize = 12;
    private static DiscourseLogger contactCacheLogger;
    private static int legacySyncLogSize = 12;
    private static DiscourseLogger legacySyncLogger;
    private static int reflectionLogSize = 6;
    private static DiscourseLogger reflectionLogger;
    private static int canidLogSize = 12;
    private static DiscourseLogger canidLogger;

    /**
     * Creates every history in one synchronized call. outboxLogger is the guard, so a second call
     * returns without replacing histories that already hold entries. The call ends by creating the
     * critical-log history as well.
     */
    public static synchronized void initServiceLogger(){
        if (outboxLogger != null){
            return;
        }

        outboxLogger = new DiscourseLogger(outboxLogSize, true);
        accountSetupLogger = new DiscourseLogger(accountSetupLogSize, true);
        attachmentLogger = new DiscourseLogger(attachmentLogSize, true);
        httpLogger = new DiscourseLogger(httpLogSize, true);
        connectivityLogger = new DiscourseLogger(connectivityLogSize, true);
        mediaManagerLogger = new DiscourseLogger(mediaManagerLogSize, true);
        imapLogger = new DiscourseLogger(imapLogSize, true);
        legacySyncLogger = new DiscourseLogger(legacySyncLogSize, true);
        messagingControllerLogger = new DiscourseLogger(messagingControllerLogSize, true);
        mdnLogger = new DiscourseLogger(mdnLogSize, true);
        smsLogger = new DiscourseLogger(smsLogSize, true);
        contactCacheLogger = new DiscourseLogger(contactCacheLogSize, true);
        reflectionLogger = new DiscourseLogger(reflectionLogSize, true);
        canidLogger = new DiscourseLogger(canidLogSize, true);

        CriticalLogStats.initStats();
    }

    /**
     * Most log methods below follow the same pattern: call initServiceLogger if their own history
     * is missing, then append the string only if the history now exists.
     */
    public static void logAccountSetup(String s){
        if (accountSetupLogger==null){
            initServiceLogger();
        }
        if (accountSetupLogger!=null) {
            accountSetupLogger.logString(s);
        }
    }

    public static void logAttachmentDownload(String str){
        if (attachmentLogger==null){
            initServiceLogger();
        }
        if (attachmentLogger!=null){
            attachmentLogger.logString(str);
        }
    }

    public static void logCanidDetails(String s){
        if (canidLogger==null){
            initServiceLogger();
        }
        if (canidLogger!=null) {
            canidLogger.logString(s);
        }
    }

    public static void logConnectivityStatus(String s){
        if (connectivityLogger == null){
            initServiceLogger();
        }
        if (connectivityLogger!=null) {
            connectivityLogger.logString(s);
        }
    }

    public static void logContactCache(String s){
        if (contactCacheLogger==null){
            initServiceLogger();
        }
        if (contactCacheLogger!=null) {
            contactCacheLogger.logString(s);
        }
    }

    public static void logHttpTransaction(String str){
        if (httpLogger==null){
            initServiceLogger();
        }
        if (httpLogger!=null){
            httpLogger.logString(str);
        }
    }

    public static void logIMAPTransaction(String s){
        if (imapLogger==null){
            initServiceLogger();
        }
        if (imapLogger!=null) {
            imapLogger.logString(s);
        }
    }

    /**
     * Formats one sync result as "accId=<account id> mbId=<mailbox id> <syncResults>".
     */
    public static void logLegacySync(Account account, Mailbox mailbox, SyncResults syncResults){
        if (legacySyncLogger == null){
            initServiceLogger();
        }
        legacySyncLogger.logString("accId="+account.mId + " mbId="+mailbox.mId + " " + syncResults.toString());
    }

    public static void logLegacySync(String s){
        if (legacySyncLogger==null){
            initServiceLogger();
        }
        if (legacySyncLogger!=null) {
            legacySyncLogger.logString(s);
        }
    }

    /**
     * Each array contributes its first id, or its first two ids joined by a comma when it holds
     * two or more; a null array prints "null". Example: accounts with ids 3 and 7 and one mailbox
     * with id 12 give "accId=3,7, mailboxId=12", followed directly by the sync result text.
     */
    public static void logLegacySync(Account[] account, Mailbox[] mailbox, SyncResults syncResults){
        if (legacySyncLogger == null){
            initServiceLogger();
        }
        legacySyncLogger.logString("accId=" +
                (account==null ? null : (account.length<2 ? account[0].mId : (account[0].mId + "," + account[1].mId))) +
                ", mailboxId=" + (mailbox==null ? null :(mailbox.length<2 ? mailbox[0].mId : (mailbox[0].mId + ","+mailbox[1].mId)))
                + syncResults.toString());
    }

    public static void logMdnDetails(String s){
        if (mdnLogger == null){
            initServiceLogger();
        }
        if (mdnLogger !=null) {
            mdnLogger.logString(s);
        }
    }

    public static void logMediaManager(String str){
        if (mediaManagerLogger==null){
            initServiceLogger();
        }
        if (mediaManagerLogger!=null) {
            mediaManagerLogger.logString(str);
        }
    }

    public static void logMessagingController(String s){
        if (messagingControllerLogger==null){
            initServiceLogger();
        }
        if (messagingControllerLogger!=null) {
            messagingControllerLogger.logString(s);
        }
    }

    public static void logOutbox(String str){
        if (outboxLogger==null){
            initServiceLogger();
        }
        if (outboxLogger!=null) {
            outboxLogger.logString(str);
        }
    }

    public static void logReflectionDetails(String s){
        if (reflectionLogger == null){
            initServiceLogger();
        }
        if (reflectionLogger !=null) {
            reflectionLogger.logString(s);
        }
    }

    public static void logSmsDetails(String s){
        if (smsLogger == null){
            initServiceLogger();
        }
        if (smsLogger !=null) {
            smsLogger.logString(s);
        }
    }

    /**
     * Sounds only when Debug.ENABLE_DEBUG_TONE is set. The generator is released in finally, so it
     * is freed whether startTone succeeds or throws, and failures are only logged.
     */
    public static void playTone(){
        if (Debug.ENABLE_DEBUG_TONE == true){
            ToneGenerator tone = null;
            try{
                tone = new ToneGenerator(5, ToneGenerator.MAX_VOLUME);
                tone.startTone(22, 1000);
            }catch (Exception e) {
                Log.i(logTag, "playTone() error: " + e.getMessage());
            } finally {
                if (tone!=null){
                    tone.release();
                }
            }
        }
    }

    /**
     * Returns at once unless Debug.ENABLE_PANIC_NOTIFY is set. When checkIfAnyLoggingEnabled is
     * true, a NotificationHelper runs on its own thread named vmailNotification before the panic
     * notification is built.
     */
    public static void postNotification(Context context, String str, boolean isMailLoggingEnabled, boolean checkIfAnyLoggingEnabled){
        if (!Debug.ENABLE_PANIC_NOTIFY){
            return;
        }
        if (checkIfAnyLoggingEnabled){
            new Thread(new NotificationHelper(), "vmailNotification").start();
        }
        NotificationManager nManager;
        // The string travels as the "content" extra to DebugActivity when the user taps the
        // notification.
        Intent i = new Intent(Vmail.getAppContext(), DebugActivity.class);
        i.putExtra("content", str);
        nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Request code 1 with FLAG_UPDATE_CURRENT makes each post reuse one PendingIntent and
        // overwrite its "content" extra with the newest string. FLAG_IMMUTABLE stops the receiver
        // from altering the intent.
        PendingIntent pi = PendingIntent.getActivity(context, 1, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder nb = new Notification.Builder(context);
        nb.setContentTitle("Panic event occured");
        nb.setContentText(str);
        nb.setSmallIcon(R.drawable.vvm_noitems);
        nb.setContentIntent(pi).build();

        // Wrapping the builder attaches the style, so the expanded notification shows the whole
        // string rather than one truncated line.
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle(nb);
        bigTextStyle.bigText(str);

        Notification notification = nb.build();
        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Uses the current counter and then advances it: the first post gets id 5, the next 6, and
        // so on.
        nManager.notify(notificationCounter++, notification);
    }

    /**
     * Convenience form that always passes true as postTone, which postNotification receives as
     * checkIfAnyLoggingEnabled.
     */
    public static void postToNotification(Context context, String str, boolean isMailLoggingEnabled){
        postToNotification(context, str, isMailLoggingEnabled, true);
    }

    /**
     * Records the string in the critical-log history, and in the drop box, before any
     * notification, so it is kept even when panic notifications are disabled.
     */
    public static void postToNotification(Context context, String str, boolean isMailLoggingEnabled, boolean postTone){
        //CriticalLogStats
        CriticalLogStats.logStats(str);

        postNotification(context, str, isMailLoggingEnabled, postTone);
    }
}
