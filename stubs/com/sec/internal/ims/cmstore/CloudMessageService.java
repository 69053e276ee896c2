// Stands in for the IMS service's cloud message store (com.sec.imsservice's CloudMessageService, binder ICentralMsgStoreService), which the app binds per SIM slot.
package com.sec.internal.ims.cmstore;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.sec.ims.ICentralMsgStoreService;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Keeps the voicemail, greeting, profile and PIN rows of each line in CloudMessageProvider, and
 * tells the app about each row it should apply, or about the outcome of each request the app
 * sent, with a VVMDATA broadcast (extras msgtype, rowids as [{"id":&lt;_bufferdbid&gt;}] and linenum as
 * "tel:+&lt;number&gt;"). Lines are numbers without '+'. A line's new voicemail goes to the app at once
 * unless its sync was stopped; a full sync sends whatever the app has not acknowledged yet.
 */
public class CloudMessageService extends Service {
    public static final String ACTION_VVMDATA = "com.samsung.rcs.framework.cloudmessage.action.VVMDATA";
    public static final String ACTION_SYNCSTART = ACTION_VVMDATA + ".SYNCSTART";
    public static final String ACTION_SYNCFINISHED = ACTION_VVMDATA + ".SYNCFINISHED";
    public static final String CATEGORY = "com.samsung.rcs.framework.cloudmessage.category.ACTION";
    /** The app this store serves. */
    public static final String APP_PACKAGE = "com.samsung.vvm";

    /** profile_changetype of a profile change the app requested. */
    public static final int CHANGE_ACTIVATE = 0;
    public static final int CHANGE_DEACTIVATE = 1;
    public static final int CHANGE_V2T_EMAIL = 2;
    public static final int CHANGE_V2T_LANGUAGE = 3;
    public static final int CHANGE_NUT = 4;

    private final SlotStore[] mStores = new SlotStore[2];

    @Override
    public synchronized IBinder onBind(Intent intent) {
        int slot = "action_bind_mstore_slot2".equals(intent.getAction()) ? 1 : 0;
        if (mStores[slot] == null) {
            mStores[slot] = new SlotStore(getApplicationContext(), slot);
        }
        return mStores[slot];
    }

    /** The store of one SIM slot. */
    public static final class SlotStore extends ICentralMsgStoreService.Stub {
        private final Context mContext;
        private final ContentResolver mResolver;
        private final int mSlot;
        private final Set<String> mStoppedLines = Collections.synchronizedSet(new HashSet<>());

        SlotStore(Context context, int slot) {
            mContext = context;
            mResolver = context.getContentResolver();
            mSlot = slot;
        }

        private static String line(String msisdn) {
            if (msisdn == null) {
                return "";
            }
            return (msisdn.startsWith("tel:") ? msisdn.substring(4) : msisdn).replace("+", "");
        }

        private Uri uri(String table) {
            return CloudMessageProvider.tableUri(table, mSlot);
        }

        private long insert(String table, ContentValues values) {
            Uri row = mResolver.insert(uri(table), values);
            return row == null ? -1 : Long.parseLong(row.getLastPathSegment());
        }

        private void broadcast(String action, String line, String msgType, long bufferId) {
            Intent intent = new Intent(action).addCategory(CATEGORY).setPackage(APP_PACKAGE);
            intent.putExtra("msgtype", msgType);
            intent.putExtra("linenum", "tel:+" + line);
            if (bufferId >= 0) {
                intent.putExtra("rowids", "[{\"id\":" + bufferId + "}]");
            }
            mContext.sendBroadcast(intent);
        }

        /**
         * The network side: a voicemail for the line arrives at the store. Returns its
         * _bufferdbid.
         */
        public long receiveVoicemail(String msisdn, String sender, String transcription, byte[] audio) {
            String line = line(msisdn);
            String messageId = UUID.randomUUID().toString();
            File file = new File(mContext.getDir("cmstore", Context.MODE_PRIVATE), messageId + ".amr");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(audio);
            } catch (IOException e) {
                throw new IllegalStateException("cannot store " + file, e);
            }
            ContentValues v = new ContentValues();
            v.put("linenum", line);
            v.put("syncaction", 1);
            v.put("timeStamp", System.currentTimeMillis());
            v.put("text", transcription);
            v.put("flagRead", 0);
            v.put("flags", 0);
            v.put("messageId", messageId);
            v.put("sender", sender);
            v.put("recipient", line);
            v.put("fileName", file.getName());
            v.put("mimeType", "audio/amr");
            v.put("size", file.length());
            v.put("filepath", file.getPath());
            long id = insert(CloudMessageProvider.VVM, v);
            if (!mStoppedLines.contains(line)) {
                broadcast(ACTION_VVMDATA, line, "VVMDATA", id);
            }
            return id;
        }

        /** Tells the app about every voicemail of the line it has not acknowledged. */
        private void sendUnacknowledged(String line) {
            try (Cursor c = mResolver.query(uri(CloudMessageProvider.VVM), new String[] {"_bufferdbid"},
                    "linenum=? and _id is null", new String[] {line}, "_bufferdbid")) {
                while (c != null && c.moveToNext()) {
                    broadcast(ACTION_VVMDATA, line, "VVMDATA", c.getLong(0));
                }
            }
        }

        @Override
        public void startFullSync(List<String> msisdns) {
            for (String msisdn : msisdns) {
                String line = line(msisdn);
                mStoppedLines.remove(line);
                broadcast(ACTION_SYNCSTART, line, "VVMDATA", -1);
                sendUnacknowledged(line);
                broadcast(ACTION_SYNCFINISHED, line, "VVMDATA", -1);
            }
        }

        @Override
        public void startDeltaSync(List<String> msisdns) {
            for (String msisdn : msisdns) {
                String line = line(msisdn);
                mStoppedLines.remove(line);
                sendUnacknowledged(line);
            }
        }

        @Override
        public void stopSync(List<String> msisdns) {
            for (String msisdn : msisdns) {
                mStoppedLines.add(line(msisdn));
            }
        }

        /** True while new voicemail of the line goes to the app. */
        public boolean isSyncing(String msisdn) {
            return !mStoppedLines.contains(line(msisdn));
        }

        @Override
        public void refresh() {
            try (Cursor c = mResolver.query(uri(CloudMessageProvider.VVM), new String[] {"distinct linenum"},
                    "_id is null", null, null)) {
                while (c != null && c.moveToNext()) {
                    if (!mStoppedLines.contains(c.getString(0))) {
                        sendUnacknowledged(c.getString(0));
                    }
                }
            }
        }

        /** The app dropped its copies: what it had acknowledged counts as not delivered again. */
        @Override
        public void wipeOutMessage(List<String> msisdns) {
            ContentValues v = new ContentValues();
            v.putNull("_id");
            for (String msisdn : msisdns) {
                mResolver.update(uri(CloudMessageProvider.VVM), v, "linenum=?", new String[] {line(msisdn)});
            }
        }

        private static String idList(long[] ids) {
            StringBuilder sb = new StringBuilder("_id in (");
            for (int i = 0; i < ids.length; i++) {
                sb.append(i == 0 ? "?" : ",?");
            }
            return sb.append(')').toString();
        }

        private static String[] idArgs(long[] ids) {
            String[] args = new String[ids.length];
            for (int i = 0; i < ids.length; i++) {
                args[i] = String.valueOf(ids[i]);
            }
            return args;
        }

        /** Ids are the app's row ids of acknowledged rows; ids of other slots match nothing. */
        @Override
        public void deleteVoiceMail(long[] messageIds) {
            mResolver.delete(uri(CloudMessageProvider.VVM), idList(messageIds), idArgs(messageIds));
        }

        @Override
        public void deleteGreeting(long[] messageIds) {
            mResolver.delete(uri(CloudMessageProvider.GREETING), idList(messageIds), idArgs(messageIds));
        }

        private void setRead(long[] messageIds, boolean read) {
            ContentValues v = new ContentValues();
            v.put("flagRead", read ? 1 : 0);
            mResolver.update(uri(CloudMessageProvider.VVM), v, idList(messageIds), idArgs(messageIds));
        }

        @Override
        public void makeVoicemailRead(long[] messageIds) {
            setRead(messageIds, true);
        }

        @Override
        public void makeVoicemailUnRead(long[] messageIds) {
            setRead(messageIds, false);
        }

        /** The line's profile as last stored; a new line has not done its first-use setup yet. */
        public ContentValues getProfile(String msisdn) {
            String line = line(msisdn);
            ContentValues v = new ContentValues();
            v.put("linenum", line);
            v.put("nut", "true");
            v.put("vvmon", "true");
            try (Cursor c = mResolver.query(uri(CloudMessageProvider.PROFILE),
                    new String[] {"cos", "email_addr1", "email_addr2", "nut", "vvmon", "v2t_language"},
                    "linenum=?", new String[] {line}, "_bufferdbid desc")) {
                if (c != null && c.moveToFirst()) {
                    for (int i = 0; i < c.getColumnCount(); i++) {
                        v.put(c.getColumnName(i), c.getString(i));
                    }
                }
            }
            return v;
        }

        /** Stores a profile change the app asked for (key, value, ...) and reports it done. */
        private void changeProfile(String msisdn, int changeType, String... keyValues) {
            ContentValues v = getProfile(msisdn);
            for (int i = 0; i < keyValues.length; i += 2) {
                v.put(keyValues[i], keyValues[i + 1]);
            }
            v.put("profile_changetype", changeType);
            v.put("syncaction", 2);
            v.put("uploadstatus", 1);
            broadcast(ACTION_VVMDATA, line(msisdn), "PROFILE", insert(CloudMessageProvider.PROFILE, v));
        }

        @Override
        public void downloadAccountInfo(List<String> msisdns) {
            for (String msisdn : msisdns) {
                ContentValues v = getProfile(msisdn);
                v.put("syncaction", 2);
                broadcast(ACTION_VVMDATA, line(msisdn), "PROFILE", insert(CloudMessageProvider.PROFILE, v));
            }
        }

        @Override
        public void setVVMActivation(String msisdn, long vvmId, boolean isActive) {
            changeProfile(msisdn, isActive ? CHANGE_ACTIVATE : CHANGE_DEACTIVATE, "vvmon", String.valueOf(isActive));
        }

        @Override
        public void setNutValue(String msisdn, long vvmId, boolean nut) {
            changeProfile(msisdn, CHANGE_NUT, "nut", String.valueOf(nut));
        }

        @Override
        public void setVoicemailToTextEmailAddress(String msisdn, long vvmId, String emailSms, String emailMms) {
            changeProfile(msisdn, CHANGE_V2T_EMAIL, "email_addr1", emailSms, "email_addr2", emailMms);
        }

        @Override
        public void setVoicemailTranslation(String msisdn, String type, String language) {
            changeProfile(msisdn, CHANGE_V2T_LANGUAGE, "v2t_language", language);
        }

        /**
         * A line starts with the last four digits of its number as PIN. A change names the current
         * PIN second and fails when that is wrong or the new PIN is empty.
         */
        @Override
        public void setPassword(String msisdn, String password, String currentPassword) {
            String current = getPassword(msisdn);
            ContentValues v = new ContentValues();
            v.put("linenum", line(msisdn));
            v.put("syncaction", 2);
            if (TextUtils.isEmpty(password) || !TextUtils.equals(current, currentPassword)) {
                v.put("password", current);
                v.put("uploadstatus", 0);
                v.put("error_message", TextUtils.isEmpty(password) ? "The new PIN is empty."
                        : "The current PIN is not correct.");
            } else {
                v.put("password", password);
                v.put("uploadstatus", 1);
            }
            broadcast(ACTION_VVMDATA, line(msisdn), "PIN", insert(CloudMessageProvider.PIN, v));
        }

        @Override
        public String getPassword(String msisdn) {
            String line = line(msisdn);
            try (Cursor c = mResolver.query(uri(CloudMessageProvider.PIN), new String[] {"password"},
                    "linenum=?", new String[] {line}, "_bufferdbid desc")) {
                if (c != null && c.moveToFirst()) {
                    return c.getString(0);
                }
            }
            return line.length() > 4 ? line.substring(line.length() - 4) : line;
        }

        /**
         * The greeting types the store uses swap the app's 1 and 2. The row keeps both, the
         * recording's path and the request's upload status.
         */
        @Override
        public void setGreeting(String msisdn, int greetingType, long id, String mimeType, String fileName,
                                String filePath, long duration) {
            ContentValues v = new ContentValues();
            v.put("linenum", line(msisdn));
            v.put("account_number", line(msisdn));
            v.put("syncaction", 2);
            v.put("uploadstatus", 1);
            v.put("type", greetingType);
            v.put("greetingtype", greetingType == 1 ? 2 : greetingType == 2 ? 1 : 0);
            v.put("mimeType", mimeType);
            v.put("fileName", fileName);
            v.put("filepath", filePath);
            v.put("duration", duration);
            v.put("flags", 1);
            broadcast(ACTION_VVMDATA, line(msisdn), "GREETING", insert(CloudMessageProvider.GREETING, v));
        }

        @Override
        public String getCurrentGreetingType(String msisdn) {
            try (Cursor c = mResolver.query(uri(CloudMessageProvider.GREETING), new String[] {"type"},
                    "account_number=? and flags=1", new String[] {line(msisdn)}, "_bufferdbid desc")) {
                return c != null && c.moveToFirst() ? c.getString(0) : "0";
            }
        }

        /** Records the app's row id of a row it applied; a failed row stays undelivered. */
        @Override
        public void sendAckToMStore(String appType, String messageType, long bufferId, long resultId,
                                    int syncAction, boolean result) {
            String table = "GREETING".equals(messageType) ? CloudMessageProvider.GREETING : CloudMessageProvider.VVM;
            if (result && resultId >= 0 && (syncAction == 1 || syncAction == 6 || syncAction == 8)) {
                ContentValues v = new ContentValues();
                v.put("_id", resultId);
                mResolver.update(Uri.withAppendedPath(uri(table), String.valueOf(bufferId)), v, null, null);
            }
        }

        /** Rows are [bufferId, type, the app's row id, -1]. */
        @Override
        public void onFTUriResponseJSON(String appType, String json) {
            try {
                JSONArray rows = new JSONArray(json);
                for (int i = 0; i < rows.length(); i++) {
                    JSONArray row = rows.getJSONArray(i);
                    sendAckToMStore(appType, row.getString(1), row.getLong(0), row.getLong(2), 6, true);
                }
            } catch (JSONException e) {
                throw new IllegalArgumentException(json, e);
            }
        }
    }
}
