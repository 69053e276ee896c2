/*
 * Base type for records kept in the content provider. Each subclass supplies restore, which fills
 * its fields from a Cursor, and toContentValues, which turns them into columns. The base handles
 * URIs, loading by id, inserting and updating through the ContentResolver. restoreContentWithId
 * queries one row, and getContent creates the subclass by reflection and calls restore on it. save
 * takes mId from the URI that the insert returns, and an mId of -1 means not yet stored, which
 * isSaved, save and update all test. Message and Greeting are the nested record types, alongside
 * column-name interfaces that they and AccountInfo implement.
 */
package com.samsung.vvm.carrier.tmo.volte.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.util.SemLog;
import com.samsung.vvm.carrier.tmo.volte.service.TmoUtility;

public abstract class VVMContent {
    public static final String ADD_COLUMN_NAME = "add";
    public static final String AUTHORITY = "com.samsung.tmovvm.provider";
    public static final Uri CONTENT_NOTIFIER_URI = Uri.parse("content://com.samsung.tmovvm.notifier");
    /**
     * This is the base authority URI, and each record type appends its own table path, such as
     * /messages, /greeting or /accountinfo.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.samsung.tmovvm.provider");
    /**
     * This projection is used by count, so its single result column holds the row count.
     */
    public static final String[] COUNT_COLUMNS = {"count(*)"};
    public static final int FLAG_ALL = 0;
    public static final int FLAG_NEW = 1;
    public static final String[] ID_PROJECTION = {"_id"};
    public static final int ID_PROJECTION_COLUMN = 0;
    public static final String ID_SELECTION = "_id =?";
    public static final String NOTIFIER_AUTHORITY = "com.samsung.tmovvm.notifier";
    /**
     * Same sentinel as the default mId, and it is the value isSaved tests against.
     */
    public static final int NOT_SAVED = -1;
    public static final String PARAMETER_LIMIT = "limit";
    public static final String PROVIDER_PERMISSION = "com.samsung.tmovvm.permission.ACCESS_PROVIDER";
    public static final String RECORD_ID = "_id";
    /**
     * Table URI of the concrete type, set by each subclass constructor and by restore, and
     * combined with mId in getUri.
     */
    public Uri mBaseUri;
    /**
     * Filled on the first getUri call and never recomputed, so later changes to mId or mBaseUri
     * are not reflected in it.
     */
    private Uri mCachedUri = null;
    public long mId = -1;

    protected VVMContent() {
    }

    public abstract void restore(Cursor cursor);

    public abstract ContentValues toContentValues();

    public static <T extends VVMContent> T getContent(Cursor cursor, Class<T> klass) {
        try {
            // newInstance needs an accessible no-argument constructor; without one, the reflection
            // error is printed and null is returned.
            T content = klass.newInstance();
            // Column 0 must be _id in any projection passed here, and the subclass restore methods
            // set mId again from that same column.
            content.mId = cursor.getLong(0);
            content.restore(cursor);
            return content;
        } catch (IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T extends VVMContent> T restoreContentWithId(Context context, Class<T> klass, Uri baseUri, String[] projection, long id) {
        // The id becomes the last path segment of baseUri, so the query addresses a single row.
        Uri u = ContentUris.withAppendedId(baseUri, id);
        Cursor c = context.getContentResolver().query(u, projection, null, null, null);
        // A null cursor is reported by throwing NullPointerException rather than returning null,
        // so callers must catch it, as AccountInfo.getAccountInfo does.
        if (c != null) {
            T content;
            try {
                // An empty result gives null, and if several rows match, only the first one is
                // used.
                if (!c.moveToFirst()) {
                    content = null;
                } else {
                    content = (T) getContent(c, klass);
                }
            } catch (Throwable th) {
                try {
                    c.close();
                } catch (Throwable closeError) {
                    th.addSuppressed(closeError);
                }
                throw th;
            }
            // The normal path closes the cursor only after restore has copied every field out of
            // it.
            c.close();
            return content;
        } else {
            throw new NullPointerException();
        }
    }

    public static int count(Context context, Uri uri) {
        return count(context, uri, null, null);
    }

    public static int count(Context context, Uri uri, String selection, String[] args) {
        // Reads the count(*) value of the first row as a long and narrows it to int.
        return TmoUtility.getFirstRowLong(context, uri, COUNT_COLUMNS, selection, args, null, 0, 0L).intValue();
    }

    public static int update(Context context, Uri uri, long id, ContentValues contentValues) {
        // Static form that needs no instance: it updates whichever row the id names under uri and
        // returns the resolver's count of affected rows.
        return context.getContentResolver().update(ContentUris.withAppendedId(uri, id), contentValues, null, null);
    }

    public static int delete(Context context, Uri uri, long id) {
        // Deletes by the id in the URI, passing an empty selection string.
        return context.getContentResolver().delete(ContentUris.withAppendedId(uri, id), "", null);
    }

    public static Uri uriWithLimit(Uri uri, int limit) {
        // A limit of 5, for example, adds limit=5 as a query parameter named by PARAMETER_LIMIT.
        return uri.buildUpon().appendQueryParameter(PARAMETER_LIMIT, Integer.toString(limit)).build();
    }

    public Uri getUri() {
        if (this.mCachedUri == null) {
            this.mCachedUri = ContentUris.withAppendedId(this.mBaseUri, this.mId);
        }
        return this.mCachedUri;
    }

    public boolean isSaved() {
        return this.mId != -1;
    }

    public static Uri getVVMUri(String udata) {
        // Matching ignores case: VVMDATA maps to the messages URI, GREETING to the greeting URI,
        // and anything else, including null, gives null.
        if ("VVMDATA".equalsIgnoreCase(udata)) {
            return Message.CONTENT_URI;
        }
        if ("GREETING".equalsIgnoreCase(udata)) {
            return Greeting.CONTENT_URI;
        }
        return null;
    }

    public Uri save(Context ctx) {
        // Only an unsaved object inserts, and a second save on the base class throws; AccountInfo
        // and Greeting override save so they can update instead.
        if (!isSaved()) {
            Uri res = ctx.getContentResolver().insert(this.mBaseUri, toContentValues());
            if (res != null) {
                // Path segment 1 of the returned URI is the new id: a result ending in
                // /messages/42 has segments messages and 42, which gives mId 42. A null result
                // leaves mId at -1.
                this.mId = Long.parseLong(res.getPathSegments().get(1));
            }
            return res;
        }
        throw new UnsupportedOperationException();
    }

    public int update(Context ctx, ContentValues cv) {
        // Updates the row at getUri with the given values and returns the number of changed rows;
        // an unsaved object throws instead.
        if (isSaved()) {
            return ctx.getContentResolver().update(getUri(), cv, null, null);
        }
        throw new UnsupportedOperationException();
    }

    /**
     * Column names for the account table; several of them, such as password and friendly_name, are
     * absent from AccountInfo.CONTENT_PROJECTION and are never read by restore.
     */
    public interface AccountInfoColumns {
        public static final String COS = "cos";
        public static final String EMAIL_ADDR1 = "email_addr1";
        public static final String EMAIL_ADDR2 = "email_addr2";
        public static final String FRIENDLY_NAME = "friendly_name";
        public static final String GREETING_MESSAGE_ID = "greeting_message_id";
        public static final String GREETING_TYPE = "greeting_type";
        public static final String ID = "_id";
        public static final String LINE_NUMBER = "line_number";
        public static final String OCCUPIED_STORAGE = "OccupiedStorage";
        public static final String PASSWORD = "password";
        public static final String STATUS = "status";
        public static final String TOTAL_STORAGE = "TotalStorage";
        public static final String USER_AUTHENTICATED = "user_authenticated";
        public static final String VMMESSAGES_QUOTA = "VMMessagesQuota";
        public static final String VMOCUPPIED_MESSAGES = "VMOccupiedMessages";
        public static final String VVM_ON = "vvmon";
    }

    public interface VVMMessageColumns {
        public static final String FILE_NAME = "fileName";
        public static final String FILE_PATH = "filepath";
        public static final String FLAGS = "flags";
        public static final String FLAG_READ = "flagRead";
        public static final String ID = "_id";
        public static final String IMPORTANCE = "importance";
        public static final String MESSAGE_ID = "messageId";
        public static final String MESSAGE_KEY = "messageKey";
        public static final String MIME_TYPE = "mimeType";
        public static final String RECIPIENT = "recipient";
        public static final String SENDER = "sender";
        public static final String SENSITIVITY = "sensitivity";
        public static final String SIZE = "size";
        public static final String TEXT = "text";
        public static final String TIMESTAMP = "timeStamp";
    }

    /**
     * Extra column names, of which CONTENT_PROJECTION_FOR_MSTORE includes syncaction and
     * _bufferdbid.
     */
    public interface BufferDBExtensionBase {
        public static final String BUFFERDBID = "_bufferdbid";
        public static final String ERRORMESSAGE = "error_message";
        public static final String LINENUM = "linenum";
        public static final String STATUS = "status";
        public static final String SYNC_ACTION = "syncaction";
    }

    /**
     * Message has no save override, so after the first insert, changes must go through update
     * because save would throw.
     */
    public static final class Message extends VVMContent implements VVMMessageColumns {
        /**
         * Each CONTENT_*_COLUMN value is a position in CONTENT_PROJECTION, matching the literal
         * indices used in restore.
         */
        public static final int CONTENT_FILE_NAME_COLUMN = 8;
        public static final int CONTENT_FILE_PATH_COLUMN = 11;
        public static final int CONTENT_FLAGS_COLUMN = 4;
        public static final int CONTENT_FLAG_READ_COLUMN = 3;
        public static final int CONTENT_ID_COLUMN = 0;
        public static final int CONTENT_MESSAGE_ID_COLUMN = 5;
        public static final int CONTENT_MESSAGE_KEY_COLUMN = 12;
        public static final int CONTENT_MIME_TYPE_COLUMN = 9;
        public static final int CONTENT_RECIPIENT_COLUMN = 7;
        public static final int CONTENT_SENDER_COLUMN = 6;
        public static final int CONTENT_SIZE_COLUMN = 10;
        public static final int CONTENT_TEXT_COLUMN = 2;
        public static final int CONTENT_TIMESTAMP_COLUMN = 1;
        public static final Uri CONTENT_URI = Uri.parse(VVMContent.CONTENT_URI + "/messages");
        public static final Uri SYNCED_CONTENT_URI = Uri.parse(VVMContent.CONTENT_URI + "/syncedMessage");
        public static final Uri NOTIFIER_URI = Uri.parse(VVMContent.CONTENT_NOTIFIER_URI + "/message");
        public static final String[] CONTENT_PROJECTION = {"_id", "timeStamp", TEXT, FLAG_READ, FLAGS, MESSAGE_ID, SENDER, RECIPIENT, FILE_NAME, MIME_TYPE, "size", FILE_PATH, MESSAGE_KEY};
        /**
         * Shares the first 13 columns of CONTENT_PROJECTION and adds four at positions 13 to 16,
         * which restore does not read.
         */
        public static final String[] CONTENT_PROJECTION_FOR_MSTORE = {"_id", "timeStamp", TEXT, FLAG_READ, FLAGS, MESSAGE_ID, SENDER, RECIPIENT, FILE_NAME, MIME_TYPE, "size", FILE_PATH, MESSAGE_KEY, IMPORTANCE, SENSITIVITY, "syncaction", "_bufferdbid"};
        public static final String[] ID_COLUMN_PROJECTION = {"_id"};
        public static final String KEY_TIMESTAMP_ASC = "timeStamp asc";
        public static final String KEY_TIMESTAMP_DESC = "timeStamp desc";
        public static final String LINE_NUMBER_SELECTION = "recipient= ? ";
        public static final String TABLE_NAME = "Messages";
        /**
         * Selection for rows whose flagRead is 0.
         */
        public static final String ALL_UNREAD_SELECTION = (FLAG_READ + "=0 ");
        public String mFileName;
        public String mFilePath;
        public boolean mFlagRead = false;
        public int mFlags = 0;
        public String mMessageId;
        public String mMessageKey;
        public String mMimeType;
        public String mRecipient;
        /**
         * Derived in restore from mRecipient and never written by toContentValues, and it stays
         * null when the recipient has no @.
         */
        public String mRecipientNumber;
        public String mSender;
        public String mSenderNumber;
        public int mSize;
        public String mTextTranscript;
        public long mTimeStamp;

        public Message() {
            this.mBaseUri = CONTENT_URI;
        }

        public static Message restoreMessageWithId(Context context, long id) {
            return (Message) restoreContentWithId(context, Message.class, CONTENT_URI, CONTENT_PROJECTION, id);
        }

        public String getEffectiveRecipientNumber() {
            String recipientNumber = this.mRecipientNumber;
            // Falls back to the raw recipient when restore extracted no number.
            return recipientNumber == null ? this.mRecipient : recipientNumber;
        }

        public String getEffectiveSenderNumber() {
            String senderNumber = this.mSenderNumber;
            return senderNumber == null ? this.mSender : senderNumber;
        }

        @Override // com.samsung.vvm.carrier.tmo.volte.provider.VVMContent
        public void restore(Cursor cursor) {
            this.mBaseUri = CONTENT_URI;
            this.mId = cursor.getLong(0);
            this.mTimeStamp = cursor.getLong(1);
            this.mTextTranscript = cursor.getString(2);
            boolean isRead = true;
            // Only the integer 1 counts as read, and every other value gives false.
            if (cursor.getInt(3) != 1) {
                isRead = false;
            }
            this.mFlagRead = isRead;
            this.mFlags = cursor.getInt(4);
            this.mMessageId = cursor.getString(5);
            this.mSender = cursor.getString(6);
            String sender = this.mSender;
            if (sender != null) {
                // The number is the text before the first @ with every sip: removed, so
                // sip:1234@host gives 1234, while a sender without @ leaves mSenderNumber null.
                int idx = sender.indexOf("@");
                if (idx != -1) {
                    this.mSenderNumber = this.mSender.substring(0, idx);
                    this.mSenderNumber = this.mSenderNumber.replace("sip:", "");
                }
            }
            this.mRecipient = cursor.getString(7);
            String recipient = this.mRecipient;
            if (recipient != null) {
                int idx2 = recipient.indexOf("@");
                if (idx2 != -1) {
                    this.mRecipientNumber = this.mRecipient.substring(0, idx2);
                    this.mRecipientNumber = this.mRecipientNumber.replace("sip:", "");
                }
            }
            this.mFileName = cursor.getString(8);
            this.mMimeType = cursor.getString(9);
            this.mSize = cursor.getInt(10);
            this.mFilePath = cursor.getString(11);
            this.mMessageKey = cursor.getString(12);
            SemLog.secI("UnifiedVVM_VVMContent", "restore message/ mId=" + this.mId + " mTimeStamp=" + this.mTimeStamp + " Read=" + this.mFlagRead + " Flag=" + this.mFlags + " MsgId=" + this.mMessageId + " Send=" + this.mSender + " Reci=" + this.mRecipient + " FileN=" + this.mFileName + " Mime=" + this.mMimeType + " Size=" + this.mSize + " Path=" + this.mFilePath + " MsgKey=" + this.mMessageKey);
        }

        @Override // com.samsung.vvm.carrier.tmo.volte.provider.VVMContent
        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            values.put("timeStamp", Long.valueOf(this.mTimeStamp));
            values.put(TEXT, this.mTextTranscript);
            // Written as a Boolean, while restore reads the column back as an int and compares it
            // with 1.
            values.put(FLAG_READ, Boolean.valueOf(this.mFlagRead));
            values.put(FLAGS, Integer.valueOf(this.mFlags));
            values.put(MESSAGE_ID, this.mMessageId);
            values.put(SENDER, this.mSender);
            values.put(RECIPIENT, this.mRecipient);
            values.put(FILE_NAME, this.mFileName);
            values.put(MIME_TYPE, this.mMimeType);
            values.put("size", Integer.valueOf(this.mSize));
            values.put(FILE_PATH, this.mFilePath);
            values.put(MESSAGE_KEY, this.mMessageKey);
            return values;
        }
    }

    public interface GreetingColumns {
        public static final String ACCOUNT_NUMBER = "account_number";
        public static final String DURATION = "duration";
        public static final String FILENAME = "fileName";
        public static final String FILE_PATH = "filepath";
        public static final String GREETING_TYPE = "greetingtype";
        public static final String ID = "_id";
        public static final String IS_ACTIVE = "is_active";
        public static final String MIME_TYPE = "mimeType";
        public static final String SYNC_TYPE = "sync_type";
    }

    public static final class Greeting extends VVMContent implements GreetingColumns, Parcelable {
        public static final int CONTENT_ACCOUNT_NUMBER = 6;
        public static final int CONTENT_DURATION_COLUMN = 3;
        public static final int CONTENT_FILENAME_COLUMN = 1;
        public static final int CONTENT_FILE_PATH_COLUMN = 4;
        public static final int CONTENT_GREETING_TYPE_COLUMN = 5;
        public static final int CONTENT_ID_COLUMN = 0;
        public static final int CONTENT_IS_ACTIVE = 8;
        public static final int CONTENT_MIME_TYPE_COLUMN = 2;
        public static final int CONTENT_SYNC_TYPE = 7;
        public static final Uri CONTENT_URI = Uri.parse(VVMContent.CONTENT_URI + "/greeting");
        public static final Creator<Greeting> CREATOR = new Creator<Greeting>() {

            @Override // android.os.Parcelable.Creator
            public Greeting createFromParcel(Parcel parcel) {
                return new Greeting(parcel);
            }

            @Override // android.os.Parcelable.Creator
            public Greeting[] newArray(int size) {
                return new Greeting[size];
            }
        };
        /**
         * This order matches the CONTENT_*_COLUMN constants and the indices that restore reads.
         */
        public static final String[] CONTENT_PROJECTION = {"_id", "fileName", "mimeType", "duration", "filepath", GREETING_TYPE, ACCOUNT_NUMBER, SYNC_TYPE, IS_ACTIVE};
        public static final Uri NOTIFIER_URI = Uri.parse(VVMContent.CONTENT_NOTIFIER_URI + "/greeting");
        public static final String TABLE_NAME = "Greeting";
        public String mAcctNumber;
        public String mFileName;
        public String mFilePath;
        public int mGreetingType;
        public int mIsActive;
        public String mMimeType;
        public int mSyncType;
        public long mDuration = 0;

        public Greeting() {
            this.mBaseUri = CONTENT_URI;
        }

        /**
         * Reads the fields in the same order writeToParcel writes them.
         */
        public Greeting(Parcel source) {
            this.mBaseUri = CONTENT_URI;
            this.mId = source.readLong();
            this.mFileName = source.readString();
            this.mMimeType = source.readString();
            this.mDuration = source.readLong();
            this.mFilePath = source.readString();
            this.mGreetingType = source.readInt();
            this.mAcctNumber = source.readString();
            this.mSyncType = source.readInt();
            this.mIsActive = source.readInt();
        }

        public static Greeting restoreGreetingWithId(Context context, long id) {
            return (Greeting) restoreContentWithId(context, Greeting.class, CONTENT_URI, CONTENT_PROJECTION, id);
        }

        @Override // com.samsung.vvm.carrier.tmo.volte.provider.VVMContent
        public ContentValues toContentValues() {
            // mId is not written, so the row id comes only from the URI.
            ContentValues values = new ContentValues();
            values.put(FILENAME, this.mFileName);
            values.put("mimeType", this.mMimeType);
            values.put("duration", Long.valueOf(this.mDuration));
            values.put(FILE_PATH, this.mFilePath);
            values.put(GREETING_TYPE, Integer.valueOf(this.mGreetingType));
            values.put(ACCOUNT_NUMBER, this.mAcctNumber);
            values.put(SYNC_TYPE, Integer.valueOf(this.mSyncType));
            values.put(IS_ACTIVE, Integer.valueOf(this.mIsActive));
            return values;
        }

        @Override // com.samsung.vvm.carrier.tmo.volte.provider.VVMContent
        public void restore(Cursor cursor) {
            this.mBaseUri = CONTENT_URI;
            this.mId = cursor.getLong(0);
            this.mFileName = cursor.getString(1);
            this.mMimeType = cursor.getString(2);
            this.mDuration = cursor.getLong(3);
            this.mFilePath = cursor.getString(4);
            this.mGreetingType = cursor.getInt(5);
            this.mAcctNumber = cursor.getString(6);
            this.mSyncType = cursor.getInt(7);
            this.mIsActive = cursor.getInt(8);
        }

        @Override // com.samsung.vvm.carrier.tmo.volte.provider.VVMContent
        public Uri save(Context ctx) {
            if (!isSaved()) {
                return super.save(ctx);
            }
            if (update(ctx, toContentValues()) == 1) {
                return getUri();
            }
            return null;
        }

        @Override
        public String toString() {
            // Includes id, file name, MIME type, duration and path, but leaves out greeting type,
            // account number, sync type and the active flag.
            return "[" + this.mId + ", " + this.mFileName + ", " + this.mMimeType + ", " + this.mDuration + ", " + this.mFilePath + "]";
        }

        @Override // android.os.Parcelable
        public int describeContents() {
            return 0;
        }

        @Override // android.os.Parcelable
        public void writeToParcel(Parcel dest, int flags) {
            // This order must mirror the Parcel constructor.
            dest.writeLong(this.mId);
            dest.writeString(this.mFileName);
            dest.writeString(this.mMimeType);
            dest.writeLong(this.mDuration);
            dest.writeString(this.mFilePath);
            dest.writeInt(this.mGreetingType);
            dest.writeString(this.mAcctNumber);
            dest.writeInt(this.mSyncType);
            dest.writeInt(this.mIsActive);
        }
    }
}
