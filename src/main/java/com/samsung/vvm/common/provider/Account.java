/*
 * Maps one row of the provider's Account table onto public fields and moves it between a database
 * Cursor, ContentValues and a Parcel. restore(Cursor) reads by the CONTENT_* index constants, so
 * CONTENT_PROJECTION and those constants must stay in the same order. The Parcel constructor must
 * read fields in the same order writeToParcel writes them. The static helpers query CONTENT_URI
 * through the ContentResolver and rebuild Account objects, looking rows up by id, UUID, email,
 * display name, sub id or phone id. save() inserts any attached HostAuth rows and the account row
 * in one batch, linking them with back-references.
 */
package com.samsung.vvm.common.provider;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;

import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.tmo.volte.service.TmoUtility;
import com.samsung.vvm.common.Device;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.SubscriptionManagerUtil;
import com.samsung.vvm.utils.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * An Account in unified Vmail stores all of the identity and account information for a given user
 * and references to the "incoming" and "outgoing" HostAuth records, which provide all of the
 * server-specific configuration information.
 */
public final class Account extends VmailContent implements VmailContent.AccountColumns, Parcelable {
    public static final String TAG = "UnifiedVVM_Account";

    public static final String TABLE_NAME = "Account";
    /**
     * Base URI for every query and insert here; a single row is addressed as account/<id> under
     * it, the form that getAccountIdFromShortcutSafeUri accepts.
     */
    public static final Uri CONTENT_URI = Uri.parse(VmailContent.CONTENT_URI + "/account");
    public static final Uri NOTIFIER_URI = Uri.parse(VmailContent.CONTENT_NOTIFIER_URI + "/account");

    // Sentinel value for the mSyncInterval field
    public static final int CHECK_INTERVAL_NEVER = -1;

    // Define all deletion policies (bits to be set in mFlags)
    /** No messages are deleted on the server */
    public static final int DELETE_POLICY_NEVER = 0x00;
    /** All messages are deleted on the server upon deletion in Vmail */
    public static final int DELETE_POLICY_ON_DELETE = 0x02;

    /** Mask for deletion policy */
    public static final int FLAGS_DELETE_POLICY_MASK = 0x0C;
    /** Shift value for deletion policy */
    public static final int FLAGS_DELETE_POLICY_SHIFT = 2;
    /** This bit is set by the user to indicate new mail flows into the inbox */
    public static final int FLAGS_NOTIFY_NEW_MAIL = 1<<0;
    /** This bit is set by the user to indicate vibrate always is enabled */
    public static final int FLAGS_VIBRATE_ALWAYS = 1<<1;
    /** This account supports smart forward. */
    public static final int FLAGS_SUPPORTS_SMART_FORWARD = 1<<7;
    /** This account supports searching the full text of messages on the server. */
    public static final int FLAGS_SUPPORTS_GLOBAL_SEARCH = 1<<12;

    /**
     * In the shown code this id is only used by isNormalAccount, which excludes it from the
     * ordinary account ids.
     */
    public static final long ACCOUNT_ID_COMBINED_VIEW = 1152921504606846976L;
    public static final long DEFAULT_ACCOUNT_ID_FOR_SIM1 = 1;

    public String mDisplayName;
    public String mEmailAddress;
    /**
     * Starts as CHECK_INTERVAL_NEVER in the no-argument constructor.
     */
    public int mSyncInterval;
    /**
     * Row ids of the receive and send HostAuth records; 0 makes getOrCreateHostAuthRecv/Send build
     * a new, unsaved HostAuth instead of reading one.
     */
    public long mHostAuthKeyRecv;
    public long mHostAuthKeySend;
    /**
     * Holds both the FLAGS_* bits and the delete policy packed under FLAGS_DELETE_POLICY_MASK;
     * setFlags overwrites all of them at once.
     */
    public int mFlags;
    /** Random UUID generated when the account is created */
    public String mCompatibilityUuid;
    /** Name as displayed to user in email */
    public String mSenderName;
    /** Ringtone URI (as a string) */
    public String mRingtoneUri;
    public String mProtocolVersion;
    public int mNewMessageCount;
    /**
     * Bit field that setType only ORs into; ServiceProvider.getTransportFromType derives the
     * transport value from it in the restore helpers below.
     */
    public int mType;
    public String mEmailAddress2;
    public String mCos;
    /**
     * A null status is stored as "U" by toContentValues, so a saved and reloaded account never has
     * a null status unless the column itself is null.
     */
    public String mStatus;
    public int mGreetingType;
    public int mGreetingMessageId;
    public String mPassword;
    public int mUserAuthenticated;
    /**
     * -1 until a row or parcel supplies a value; getTag and the slot-based lookups read it.
     */
    public int subId = -1;
    /**
     * Marked transient and filled only on demand by getOrCreateHostAuthRecv/Send or by the Parcel
     * constructor; writeToParcel prefixes each with a presence byte.
     */
    public transient HostAuth mHostAuthRecv;
    public transient HostAuth mHostAuthSend;
    public static final String DEFAULT_RINGTONE = "content://settings/system/notification_sound";

    /**
     * Column order here must match the CONTENT_* index constants below, because restore reads by
     * position; 22 columns, from _id at 0 to phoneId at 21.
     */
    public static final String[] CONTENT_PROJECTION = { "_id", "displayName",
                                                        "emailAddress1", "syncInterval",
                                                        "hostAuthKeyRecv", "hostAuthKeySend",
                                                        "flags", "compatibilityUuid",
                                                        "senderName", "ringtoneUri",
                                                        "protocolVersion", "newMessageCount",
                                                        "type", "emailAddress2",
                                                        "cos", "status",
                                                        "greeting_type", "greeting_message_id",
                                                        "password", "user_authenticated",
                                                        "subId", "phoneId" };

    public static final int CONTENT_ID_COLUMN = 0;
    public static final int CONTENT_DISPLAY_NAME_COLUMN = 1;
    public static final int CONTENT_EMAIL_ADDRESS1_COLUMN = 2;
    public static final int CONTENT_SYNC_INTERVAL_COLUMN = 3;
    public static final int CONTENT_HOST_AUTH_KEY_RECV_COLUMN = 4;
    public static final int CONTENT_HOST_AUTH_KEY_SEND_COLUMN = 5;
    public static final int CONTENT_FLAGS_COLUMN = 6;
    public static final int CONTENT_COMPATIBILITY_UUID_COLUMN = 7;
    public static final int CONTENT_SENDER_NAME_COLUMN = 8;
    public static final int CONTENT_RINGTONE_URI_COLUMN = 9;
    public static final int CONTENT_PROTOCOL_VERSION_COLUMN = 10;
    public static final int CONTENT_NEW_MESSAGE_COUNT_COLUMN = 11;
    public static final int CONTENT_TYPE = 12;
    public static final int CONTENT_EMAIL_ADDRESS2_COLUMN = 13;
    public static final int CONTENT_COS = 14;
    public static final int CONTENT_STATUS = 15;
    public static final int CONTENT_GREETING_TYPE = 16;
    public static final int CONTENT_GREETING_MESSAGE_ID = 17;
    public static final int CONTENT_PASSWORD = 18;
    public static final int CONTENT_USER_AUTHENTICATED = 19;
    public static final int CONTENT_SUB_ID = 20;
    public static final int CONTENT_PHONE_ID = 21;

    /**
     * Supports Parcelable
     */
    public static final Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel in) {
            return new Account(in);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };
    /**
     * Queried by getDefaultAccountId; the provider decides which row it returns.
     */
    public static final Uri DEFAULT_ACCOUNT_ID_URI = Uri.parse(VmailContent.CONTENT_URI + "/account/default");
    /**
     * Returned by the UUID and shortcut-URI lookups when nothing matches.
     */
    public static final long NO_ACCOUNT = -1;
    /**
     * -1 until restored; matched against the slot argument by restoreAccountFromSlotId and
     * returned by getPhoneId.
     */
    public int phoneId = -1;

    /**
     * Each new instance gets a fresh random UUID, the default notification ringtone, new-mail
     * notification on and no sync interval; restore later overwrites all of these for rows read
     * from the database.
     */
    public Account() {
        super();
        mBaseUri = CONTENT_URI;
        mRingtoneUri = DEFAULT_RINGTONE;
        mSyncInterval = CHECK_INTERVAL_NEVER;
        mFlags = FLAGS_NOTIFY_NEW_MAIL;
        mCompatibilityUuid = UUID.randomUUID().toString();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; mType is neither written nor
     * read, so a parceled copy carries mType 0.
     */
    public Account(Parcel in) {
        super();
        mBaseUri = CONTENT_URI;
        mId = in.readLong();
        mDisplayName = in.readString();
        mEmailAddress = in.readString();
        mSyncInterval = in.readInt();
        mHostAuthKeyRecv = in.readLong();
        mHostAuthKeySend = in.readLong();
        mFlags = in.readInt();
        mCompatibilityUuid = in.readString();
        mSenderName = in.readString();
        mRingtoneUri = in.readString();
        mProtocolVersion = in.readString();
        mNewMessageCount = in.readInt();
        mEmailAddress2 = in.readString();
        mCos = in.readString();
        mStatus = in.readString();
        mGreetingType = in.readInt();
        mGreetingMessageId = in.readInt();
        mPassword = in.readString();
        mUserAuthenticated = in.readInt();

        mHostAuthRecv = null;
        // A presence byte of 1 means a HostAuth follows in the parcel; any other value leaves the
        // field null.
        if (in.readByte() == 1) {
            mHostAuthRecv = new HostAuth(in);
        }

        mHostAuthSend = null;
        if (in.readByte() == 1) {
            mHostAuthSend = new HostAuth(in);
        }
        // subId and phoneId come last, matching the end of writeToParcel.
        subId = in.readInt();
        phoneId = in.readInt();
    }

    /**
     * Takes the second path segment as the numeric id, so a result URI with path account/7 gives
     * 7; a non-numeric segment throws NumberFormatException.
     */
    private long parseIdFromUri(Uri u) {
        String id = u.getPathSegments().get(1);
        return Long.parseLong(id);
    }

    /**
     * Returns null without touching the database when VolteUtility reports the mode checked here
     * or when the message has no account id (-1); otherwise the result of restoreAccountWithId,
     * which may also be null.
     */
    public static Account getAccountForMessageId(Context context, long messageId) {
        final long accountId = getAccountIdForMessageId(context, messageId);
        Log.i("MESSAGE_ACCOUNT_ID", accountId + "");
        if (!VolteUtility.isGoogleFi() && accountId != -1) {
            Account account = restoreAccountWithId(context, accountId);
            return account;
        } else {
            return null;
        }
    }

    /**
     * Reads the accountKey column of the message row; callers here treat -1 as no account.
     */
    public static long getAccountIdForMessageId(Context context, long messageId) {
        return Message.getKeyColumnLong(context, messageId, "accountKey");
    }

    /**
     * Returns a Uri that refers to an Account by its UUID.
     */
    public static Uri getShortcutSafeUriFromUuid(String uuid) {
        // Appends the UUID unencoded as a path segment, giving account/<uuid>, which
        // getAccountIdFromShortcutSafeUri turns back into an id through the UUID lookup.
        return Account.CONTENT_URI.buildUpon().appendEncodedPath(uuid).build();
    }

    /**
     * Lookup the Account ID (long) from the UUID
     * @return the account ID or -1 if no account is found
     */
    public static long getAccountIdFromUuid(Context context, String uuid) {
        // First _id whose compatibilityUuid equals the argument, or NO_ACCOUNT when no row
        // matches.
        return Util.getFirstRowLong(context, CONTENT_URI, ID_PROJECTION, "compatibilityUuid =?",
                new String[] {
            uuid
        }, null, 0, Long.valueOf(NO_ACCOUNT));

    }

    /**
     * Only content URIs of this provider with exactly two path segments starting with account are
     * considered. For account/42 the id 42 is returned directly; for account/<uuid> parsing fails
     * and the UUID lookup is used; any other shape returns NO_ACCOUNT.
     */
    public static long getAccountIdFromShortcutSafeUri(Context context, Uri uri) {
        if ("content".equals(uri.getScheme()) && "com.samsung.vvm.provider".equals(uri.getAuthority())) {
            List<String> path = uri.getPathSegments();

            if (path.size() == 2) {
                String table = path.get(0);

                if ("account".equals(table)) {
                    String id = path.get(1);
                    try {
                        return Long.parseLong(id);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        return getAccountIdFromUuid(context, id);
                    }
                }
            }
        }
        return NO_ACCOUNT;
    }

    /**
     * @return The id of the first account that has an inbox, or -1 if none is found
     */
    public static long getAccountIdWithValidMailbox() {
        final Account[] accounts = restoreAccounts(Vmail.getAppContext());
        if (accounts == null) {
            return -1;
        }
        for (Account account : accounts) {
            if (Mailbox.findMailboxOfType(Vmail.getAppContext(), account.mId, 0) > 0)
                return account.mId;
        }

        return -1;
    }


    /**
     * getFirstRowLong is called without a default, so a null result means no row has this _id.
     */
    public static boolean isValidId(Context context, long id) {
        return (Util.getFirstRowLong(context, CONTENT_URI, ID_PROJECTION, "_id =?", new String[] {
            Long.toString(id)
        }, null, 0) == null) ? false : true;
    }

    /**
     * Return the system's default account id.
     *
     * @param context A context.
     * @return the id of the default account or -1 if there are no accounts.
     */
    public static long getDefaultAccountId(Context context) {
        // try-with-resources closes the cursor; a null or empty cursor falls through to -1.
        try (final Cursor c = context.getContentResolver().query(DEFAULT_ACCOUNT_ID_URI, ID_PROJECTION,
                null, null, null)) {
            if (c != null && c.moveToFirst()) {
                return c.getLong(0);
            }
        }
        return -1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Supports Parcelable
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mDisplayName);
        dest.writeString(mEmailAddress);
        dest.writeInt(mSyncInterval);
        dest.writeLong(mHostAuthKeyRecv);
        dest.writeLong(mHostAuthKeySend);
        dest.writeInt(mFlags);
        dest.writeString(mCompatibilityUuid);
        dest.writeString(mSenderName);
        dest.writeString(mRingtoneUri);
        dest.writeString(mProtocolVersion);
        dest.writeInt(mNewMessageCount);
        dest.writeString(mEmailAddress2);
        dest.writeString(mCos);
        dest.writeString(mStatus);
        dest.writeInt(mGreetingType);
        dest.writeInt(mGreetingMessageId);
        dest.writeString(mPassword);
        dest.writeInt(mUserAuthenticated);

        if (mHostAuthRecv != null) {
            dest.writeByte((byte)1);
            mHostAuthRecv.writeToParcel(dest, flags);
        } else {
            dest.writeByte((byte)0);
        }

        if (mHostAuthSend != null) {
            dest.writeByte((byte)1);
            mHostAuthSend.writeToParcel(dest, flags);
        } else {
            dest.writeByte((byte)0);
        }
        dest.writeInt(subId);
        dest.writeInt(phoneId);
    }

    /**
     * Email addresses, display name and password are replaced by "****" unless
     * Device.IS_BUILD_TYPE_ENG is set; the remaining fields are printed as stored.
     */
    public String dumpAccountInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("\nAccount details: ");
        sb.append(Device.IS_BUILD_TYPE_ENG ? mEmailAddress : "****");
        sb.append("\n mId=" + mId);
        sb.append(" mDisplayName=" + (Device.IS_BUILD_TYPE_ENG ? mDisplayName : "****"));
        sb.append(" mProtocolVersion=" + mProtocolVersion);
        sb.append("\n mHostAuthKeyRecv=" + mHostAuthKeyRecv);
        sb.append(" mHostAuthKeySend=" + mHostAuthKeySend);
        sb.append(" mSyncInterval=" +  mSyncInterval);
        sb.append("\n mFlags=" + mFlags);
        sb.append(" mCompatibilityUuid=" + mCompatibilityUuid);
        sb.append("\n mSenderName=" + mSenderName);
        sb.append(" mRingtoneUri=" + mRingtoneUri);
        sb.append("\n mNewMessageCount=" + mNewMessageCount);
        sb.append("\n mType=" + mType);
        sb.append("\n mEmailAddress2= ");
        sb.append(Device.IS_BUILD_TYPE_ENG ? mEmailAddress2 : "****");
        sb.append("\n mCos=" + mCos);
        sb.append("\n mStatus=" + mStatus);
        sb.append("\n mGreetingType=" + mGreetingType);
        sb.append("\n mGreetingMessageId=" + mGreetingMessageId);
        sb.append("\n mPassword=" + (Device.IS_BUILD_TYPE_ENG ? mPassword : "****"));
        sb.append("\n mUserAuthenticated=" + mUserAuthenticated);
        return sb.toString();
    }

    /**
     * Combines the sub id with its SIM slot index, so subId 3 on slot 0 yields "3_0".
     */
    public String getTag() {
        String s = subId + "_" + SubscriptionManagerUtil.getSimSlotIndex(subId);
        Log.e(TAG, "getTAG ==>" + s);
        return s;
    }

    /**
     * Restore an Account from the database, given its unique id
     * @return the instantiated Account
     */
    public static Account restoreAccountWithId(Context context, long id) {
        // Delegates to the generic restoreContentWithId using this table's full projection.
        return restoreContentWithId(context, Account.class, CONTENT_URI, CONTENT_PROJECTION, id);
    }

    /**
     * Restore the first Account whose email address matches, ignoring case.
     **/
    public static Account restoreAccountWithEmailAddress(Context context, String emailAddress) {
        // String.valueOf turns a null address into the text "null", and sqlEscapeString quotes it,
        // so the selection is always well formed; COLLATE NOCASE gives the case-insensitive match.
        String selection = "emailAddress1=" + DatabaseUtils.sqlEscapeString(String.valueOf(emailAddress))
                + " COLLATE NOCASE";
        try (final Cursor cr = context.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION, selection,
                null, null)) {
            if (cr != null) {
                Account account;
                if (cr.moveToFirst()) {
                    account = getContent(cr, Account.class);
                    return account;
                }
                return null;
            }
        } catch (Exception e) {
            Log.e("Account", "IllegalStateException in restoreAccountWithId", e);
        }
        return null;
    }

    /**
     * Returns the first row whose displayName equals the argument exactly, or null for a null or
     * empty name or when no row matches.
     */
    public static Account restoreAccountInfoWithLineNumber(Context context, String displayName) {
        Account account = null;
        if (displayName == null || TextUtils.isEmpty(displayName)) {
            return account;
        }
        // The name is quoted and escaped before being concatenated into the selection.
        displayName = DatabaseUtils.sqlEscapeString(displayName);
        try (Cursor cursor = context.getContentResolver().query(Account.CONTENT_URI, CONTENT_PROJECTION,
                "displayName=" + displayName, null, null)) {
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    account = new Account();
                    account.restore(cursor);
                }
            }
        }
        return account;
    }

    /**
     * Allows the flags field to be set/get.
     *
     * @param flags each of which must be one of the values of the
     *              form {@code FLAGS_*}.
     */
    public void setFlags(int flags) {
        mFlags = flags;
    }

    /**
     * Allows the flags field to be set/get.
     *
     * @return the bitflags for this account represented as an integer.
     */
    public int getFlags() {
        return mFlags;
    }

    /**
     * Allows the ringtone to be set/get.
     * @param ringtoneUri The string representation of the ringtone URI
     */
    public void setRingtone(String ringtoneUri) {
        mRingtoneUri = ringtoneUri;
    }

    /**
     * @return The string representation of the ringtone URI
     */
    public String getRingtone() {
        return mRingtoneUri;
    }

    /**
     * Allows the display name to be set/get.
     */
    public void setDisplayName(String name) {
        mDisplayName = name;
    }

    /**
     * @return The account's display name
     */
    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * Allows the display email address to be set/get.
     */
    public void setEmailAddress(String emailAddress) {
        mEmailAddress = emailAddress;
    }

    /**
     * @return The account's main email address
     */
    public String getEmailAddress() {
        return mEmailAddress;
    }

    /**
     * @return The account's compatibility UUID
     */
    public String getUuid() {
        return mCompatibilityUuid;
    }

    /**
     * Allows the sync interval to be set/get.
     */
    public void setSyncInterval(int syncInterval) {
        mSyncInterval = syncInterval;
    }

    /**
     * @return The current sync interval
     */
    public int getSyncInterval() {
        return mSyncInterval;
    }

    /**
     * Allows the delete policy to be set/get.
     *
     * @param deletePolicy the delete policy to set.
     */
    public void setDeletePolicy(int deletePolicy) {
        // Clears the policy bits and writes the new value into them, leaving other flags intact;
        // with mFlags 0x01 and policy 2 the result is 0x01 | 0x08 = 0x09, and bits above the mask
        // are dropped.
        mFlags = (mFlags & ~FLAGS_DELETE_POLICY_MASK)
            | ((deletePolicy << FLAGS_DELETE_POLICY_SHIFT) & FLAGS_DELETE_POLICY_MASK);
    }

    /**
     * @return The current type bits of the account
     */
    public int getType() {
        return mType;
    }

    // Adds the given bits to the type; existing bits are kept
    public void setType(int type) {
        mType |= type;
    }

    /**
     * @return The current delete policy: DELETE_POLICY_NEVER or DELETE_POLICY_ON_DELETE
     */
    public int getDeletePolicy() {
        // Inverse of setDeletePolicy: for mFlags 0x09, (0x09 & 0x0C) >> 2 = 2.
        return ((mFlags & FLAGS_DELETE_POLICY_MASK) >> FLAGS_DELETE_POLICY_SHIFT);
    }

    /**
     * Allows the sender name to be set/get.
     */
    public void setSenderName(String name) {
        mSenderName = name;
    }

    /**
     * @return The account's sender name
     */
    public String getSenderName() {
        return mSenderName;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public String getStatus() {
        return mStatus;
    }

    /**
     * Returns the protocol of this account's "receiver" HostAuth.
     *
     * @param context the caller's context, used to open the HostAuth database
     * @return the protocol, or null if the HostAuth wasn't found
     */
    public String getProtocol(Context context) {
        // Reads the HostAuth row from the database on every call rather than using mHostAuthRecv,
        // so it reflects the stored key in mHostAuthKeyRecv.
        HostAuth hostAuth = HostAuth.restoreHostAuthWithId(context, mHostAuthKeyRecv);
        return hostAuth != null ? hostAuth.mProtocol : null;
    }

    /**
     * @return the protocol of the given account, or null if the account or its HostAuth wasn't found
     */
    public static String getProtocol(Context context, long accountId) {
        // Two lookups: the account row, then its receive HostAuth; null if either is missing.
        Account account = restoreAccountWithId(context, accountId);
        if (account != null) {
            return account.getProtocol(context);
        }
        return null;
    }

    public static int getPhoneId(Context context, long accountId) {
        // Under the VolteUtility mode checked here the answer is fixed without a database read:
        // account id -10 maps to 0 and every other id to 1.
        if (VolteUtility.isGoogleFi()) {
            if (accountId == -10) {
                return 0;
            }
            return 1;
        }
        Account account = restoreAccountWithId(context, accountId);
        // Otherwise the stored phoneId, or -1 when the account row does not exist.
        return account != null ? account.phoneId : -1;
    }

    public static boolean isNormalAccount(long accountId) {
        // Ids 0 and below and the combined-view id are rejected; 1 is accepted.
        return accountId > 0 && accountId != ACCOUNT_ID_COMBINED_VIEW;
    }

    /**
     * @param context the caller's context, used to open the HostAuth database
     * @return true if the protocol is EAS (Exchange)
     */
    public boolean isEasAccount(Context context) {
        // Performs the same database read as getProtocol.
        String protocol = getProtocol(context);
        return "eas".equals(protocol);
    }

    /**
     * @param context the caller's context, used to locate the database path
     * @return a String containing the local (store) uri.
     */
    public String getLocalStoreUri(Context context) {
        // Builds the store URI from the database path of <uuid>.db, so each account's store
        // location depends only on its compatibility UUID.
        return "local://localhost/" + context.getDatabasePath(getUuid() + ".db");
    }

    @Override
    public int update(Context context, ContentValues value) {
        return super.update(context, value);
    }

    @Override
    public Uri save(Context context) {
        Log.i(TAG, " save  ");
        // Only inserts new rows; an object for which isSaved() is true throws instead of updating.
        if (isSaved()) {
            throw new UnsupportedOperationException();
        }
        // Without HostAuths a plain insert is enough
        if (mHostAuthRecv == null && mHostAuthSend == null) {
            // With neither HostAuth attached, the inherited single-row insert is used and no batch
            // is built.
            return super.save(context);
        }
        // Create operations from scratch
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // If we have HostAuth's, save them first
        int recvIndex = -1;
        int sendIndex = -1;
        if (mHostAuthRecv != null) {
            ContentProviderOperation.Builder b =
                    ContentProviderOperation.newInsert(mHostAuthRecv.mBaseUri);
            b.withValues(mHostAuthRecv.toContentValues());
            ops.add(b.build());
            recvIndex = 0;
        }
        if (mHostAuthSend != null) {
            ContentProviderOperation.Builder b =
                    ContentProviderOperation.newInsert(mHostAuthSend.mBaseUri);
            b.withValues(mHostAuthSend.toContentValues());
            ops.add(b.build());
            // The send insert is at index 1 when a receive insert precedes it, otherwise at 0.
            sendIndex = (recvIndex < 0) ? 0 : 1;
        }

        // Build the account row, with back references for the HostAuth's
        ContentProviderOperation.Builder b =
                ContentProviderOperation.newInsert(mBaseUri);
        b.withValues(toContentValues());
        // Back-references make the provider put the _id produced by the insert at that batch index
        // into hostAuthKeyRecv/Send, overriding the values from toContentValues, so the account
        // row points at the new HostAuth rows.
        if ((recvIndex >= 0) || (sendIndex >= 0)) {
            ContentValues cv = new ContentValues();
            if (recvIndex >= 0) {
                cv.put("hostAuthKeyRecv", recvIndex);
            }
            if (sendIndex >= 0) {
                cv.put("hostAuthKeySend", sendIndex);
            }
            b.withValueBackReferences(cv);
        }
        ops.add(b.build());

        // Now do the inserts and get the account's id back
        try {
            // applyBatch runs all inserts together; results are in the same order as ops.
            ContentProviderResult[] results =
                    context.getContentResolver().applyBatch("com.samsung.vvm.provider", ops);
            // Set the IDs of the various saved objects
            if (recvIndex >= 0) {
                // The new HostAuth ids are copied into both this account's key fields and the
                // HostAuth objects themselves.
                mHostAuthKeyRecv = parseIdFromUri(results[recvIndex].uri);
                mHostAuthRecv.mId = mHostAuthKeyRecv;
            }
            if (sendIndex >= 0) {
                mHostAuthKeySend = parseIdFromUri(results[sendIndex].uri);
                mHostAuthSend.mId = mHostAuthKeySend;
            }
            // The account insert is always the last operation, so its result holds the account's
            // new URI and id.
            Uri u = results[ops.size() - 1].uri;
            mId = parseIdFromUri(u);
            return u;
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(91);

        sb.append(mId);
        sb.append(":");
        if (mHostAuthRecv != null && mHostAuthRecv.mProtocol != null) {
            sb.append(mHostAuthRecv.mProtocol);
            sb.append(':');
        }
        if (mDisplayName != null) sb.append(mDisplayName);
        sb.append(':');
        if (mEmailAddress != null) sb.append(mEmailAddress);
        sb.append(':');
        if (mSenderName != null) sb.append(mSenderName);
        sb.append(":");
        sb.append(subId);
        sb.append(":");
        sb.append(phoneId);
        sb.append(']');
        return sb.toString();
    }

    /**
     * Returns every row as an Account, in provider order. Null is returned for a null or closed
     * cursor, no rows, or any exception; otherwise the array has exactly one entry per row.
     */
    public static Account[] restoreAccounts(Context context) {
        try (Cursor cursor = context.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION, null,
                null, null)) {
            if (cursor != null && !cursor.isClosed()) {
                if (cursor.getCount() <= 0) {
                    return null;
                }
                Account[] accounts = new Account[cursor.getCount()];
                int i = 0;
                if (cursor.moveToFirst()) {
                    do {
                        accounts[i++] = getContent(cursor, Account.class);
                    } while (cursor.moveToNext());
                } else {
                    return null;
                }
                return accounts;
            }
        } catch (Exception e) {
            Log.e("Account", "IllegalStateException in restoreAccounts(Context context)", e);
        }
        return null;
    }

    /**
     * Keeps only rows whose subId column maps, via SubscriptionManagerUtil.getSimSlotIndex, to the
     * given slot. If rows exist but none match, an empty array rather than null is returned.
     */
    public static Account[] restoreAccounts(Context context, int simSlotId) {
        Log.i(TAG, "restoreAccounts slotId = " + simSlotId);
        try (Cursor cursor = context.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION, null,
                null, null)) {

            if (cursor != null && !cursor.isClosed()) {
                if (cursor.getCount() <= 0) {
                    return null;
                }
                List<Account> accounts = new ArrayList<Account>();
                if (cursor.moveToFirst()) {
                    do {
                        if (simSlotId == SubscriptionManagerUtil.getSimSlotIndex(cursor.getInt(CONTENT_SUB_ID))) {
                            Account account2 = (Account)getContent(cursor, Account.class);
                            accounts.add(account2);
                        }
                    } while (cursor.moveToNext());
                    Log.i(TAG, "restoreAccounts accounts list.size() = " + accounts.size());
                    Account[] ac = new Account[accounts.size()];
                    ac = accounts.toArray(ac);
                    Log.i(TAG, "restoreAccounts accounts.length = " + ac.length);

                    return ac;
                }
                return null;
            }
        } catch (Exception e) {
            Log.e("Account", "IllegalStateException in restoreAccounts(Context context)", e);
        }
        return null;
    }

    // Returns the first VoLTE account with the given sub id, else the last account read for it
    public static Account restoreAccount(Context context, int simSlotId) {
        // Scans rows in provider order, comparing the argument with the subId column; each
        // matching row replaces the held account, and the scan stops at the first match whose
        // transport from getTransportFromType is 2, 4 or 5.
        try (Cursor cursor = context.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION, null,
                null, null)) {
            if (cursor != null && !cursor.isClosed()) {
                if (cursor.getCount() <= 0) {
                    return null;
                }
                if (cursor.moveToFirst()) {
                    Account account = null;
                    do {
                        int subId = cursor.getInt(CONTENT_SUB_ID);
                        if (simSlotId == subId) {
                            account = getContent(cursor, Account.class);
                            if (account != null && (ServiceProvider.
                                    getTransportFromType(account.mType) == 2
                                    || ServiceProvider.
                                    getTransportFromType(account.mType) == 4
                                    || ServiceProvider.
                                    getTransportFromType(account.mType) == 5)) {
                                break;
                            }
                        }
                    } while (cursor.moveToNext());
                    // Null when no row's subId equals the argument.
                    return account;
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            Log.e("Account", "IllegalStateException in restoreAccounts(Context context)", e);
        }
        return null;
    }

    /**
     * Returns the first row whose phoneId column equals the argument; when none matches the loop
     * ends and the method returns null.
     */
    public static Account restoreAccountFromSlotId(Context context, int simSlotId) {
        try (Cursor cursor = context.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION, null,
                null, null)) {

            Account account = null;
            if (cursor != null && !cursor.isClosed()) {
                if (cursor.getCount() <= 0) {
                    return null;
                }
                if (cursor.moveToFirst()) {
                    do {

                        int subId = cursor.getInt(CONTENT_PHONE_ID);
                        if (simSlotId == subId) {
                            account = getContent(cursor, Account.class);
                            return account;
                        }
                    } while (cursor.moveToNext());
                } else {
                    account = null;
                    return account;
                }
            }
        } catch (Exception e) {
            Log.e("Account", "IllegalStateException in restoreAccounts(Context context)", e);
        }
        return null;
    }

    public static long getInboxId(Context context, long accountId) {
        // Id of the account's mailbox of type 0, or -1 when it has none; type 0 is the same type
        // getAccountIdWithValidMailbox and getAllAccountsIdWithMailbox look for.
        return Util.getFirstRowLong(context, Mailbox.CONTENT_URI, ID_PROJECTION,
                "type = 0 AND accountKey =?", new String[] {
            Long.toString(accountId)
        }, null, 0, Long.valueOf(-1));
    }

    // Returns the first VoLTE account, else the last account read
    public static Account restoreFirstVolteAccount(Context context) {

        // Selection stays empty unless isTmkTmbOnSlot is true for slot 0 and a non-empty primary
        // MSISDN is available, in which case only rows with that displayName are read.
        StringBuilder selection = new StringBuilder();
        boolean isVerizon = VolteUtility.isTmkTmbOnSlot(context, 0);
        if (isVerizon) {
            String phoneNumber = TmoUtility.getPrimaryMsisdn(Vmail.getAppContext());
            if (!TextUtils.isEmpty(phoneNumber)) {
                selection.append("displayName").append("=")
                        .append(DatabaseUtils.sqlEscapeString(phoneNumber));
            }
        }
        try (Cursor cursor = context.getContentResolver().query(CONTENT_URI,
                CONTENT_PROJECTION, selection.toString(), null, null)) {
            if (cursor != null && !cursor.isClosed()) {
                if (cursor.getCount() <= 0) {
                    return null;
                }
                if (cursor.moveToFirst()) {
                    Account account;
                    do {
                        // Every row read replaces the held account, so when no row has transport
                        // 2, 4 or 5 the last row is returned.
                        account = getContent(cursor, Account.class);
                        if (account != null && (ServiceProvider.
                                getTransportFromType(account.mType) == 2
                                || ServiceProvider.
                                getTransportFromType(account.mType) == 4
                                || ServiceProvider.
                                getTransportFromType(account.mType) == 5)) {
                            break;
                        }
                    } while (cursor.moveToNext());
                    return account;
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            Log.e("Account", "IllegalStateException in restoreAccounts(Context context)", e);
        }
        return null;
    }

    public HostAuth getOrCreateHostAuthRecv(Context context) {
        // Lazily loads or creates the receive HostAuth; if the stored key points to a missing row
        // the field stays null and the next call tries the database again.
        if (mHostAuthRecv == null) {
            // A key of 0 gives a new, unsaved HostAuth that save() will insert in its batch.
            mHostAuthRecv = (mHostAuthKeyRecv != 0) ? HostAuth.restoreHostAuthWithId(context,
                    mHostAuthKeyRecv) : new HostAuth();
        }
        return mHostAuthRecv;
    }

    public HostAuth getOrCreateHostAuthSend(Context context) {
        // Same lazy pattern as getOrCreateHostAuthRecv, using the send key.
        if (mHostAuthSend == null) {
            mHostAuthSend = (mHostAuthKeySend != 0) ? HostAuth.restoreHostAuthWithId(context,
                    mHostAuthKeySend) : new HostAuth();
        }
        return mHostAuthSend;
    }

    public boolean supportsMoveMessages(Context context) {
        // True only for the eas and imap protocols; every other value, including null from a
        // missing HostAuth, gives false.
        String protocol = getProtocol(context);
        if ("eas".equals(protocol)) {
            return true;
        }

        if ("imap".equals(protocol)) {
            return true;
        }
        return false;
    }

    @Override
    public ContentValues toContentValues() {
        // Keys match the CONTENT_PROJECTION column names except _id, which the provider assigns on
        // insert.
        ContentValues values = new ContentValues();
        values.put("displayName", mDisplayName);
        values.put("emailAddress1", mEmailAddress);
        values.put("syncInterval", mSyncInterval);
        values.put("hostAuthKeyRecv", mHostAuthKeyRecv);
        values.put("hostAuthKeySend", mHostAuthKeySend);
        values.put("flags", mFlags);
        values.put("compatibilityUuid", mCompatibilityUuid);
        values.put("senderName", mSenderName);
        values.put("ringtoneUri", mRingtoneUri);
        values.put("protocolVersion", mProtocolVersion);
        values.put("newMessageCount", mNewMessageCount);
        values.put("type", mType);

        values.put("emailAddress2", mEmailAddress2);
        values.put("cos", mCos);
        if (mStatus == null) {
            values.put("status", "U");
        } else {
            values.put("status", mStatus);
        }
        values.put("greeting_type", mGreetingType);
        values.put("greeting_message_id", mGreetingMessageId);
        values.put("password", mPassword);
        values.put("user_authenticated", mUserAuthenticated);
        values.put("subId", subId);

        //phone id
        values.put("phoneId", phoneId);
        return values;
    }

    @Override
    public void restore(Cursor cursor) {
        // Reads every column by its CONTENT_* index, so the cursor must use CONTENT_PROJECTION;
        // mBaseUri is reset so later getUri calls point at this table.
        mId = cursor.getLong(CONTENT_ID_COLUMN);
        mBaseUri = CONTENT_URI;
        mDisplayName = cursor.getString(CONTENT_DISPLAY_NAME_COLUMN);
        mEmailAddress = cursor.getString(CONTENT_EMAIL_ADDRESS1_COLUMN);
        mSyncInterval = cursor.getInt(CONTENT_SYNC_INTERVAL_COLUMN);
        mHostAuthKeyRecv = cursor.getLong(CONTENT_HOST_AUTH_KEY_RECV_COLUMN);
        mHostAuthKeySend = cursor.getLong(CONTENT_HOST_AUTH_KEY_SEND_COLUMN);
        mFlags = cursor.getInt(CONTENT_FLAGS_COLUMN);
        mCompatibilityUuid = cursor.getString(CONTENT_COMPATIBILITY_UUID_COLUMN);
        mSenderName = cursor.getString(CONTENT_SENDER_NAME_COLUMN);
        mRingtoneUri = cursor.getString(CONTENT_RINGTONE_URI_COLUMN);
        mProtocolVersion = cursor.getString(CONTENT_PROTOCOL_VERSION_COLUMN);
        mNewMessageCount = cursor.getInt(CONTENT_NEW_MESSAGE_COUNT_COLUMN);
        mType = cursor.getInt(CONTENT_TYPE);

        mEmailAddress2 = cursor.getString(CONTENT_EMAIL_ADDRESS2_COLUMN);
        mCos = cursor.getString(CONTENT_COS);
        mStatus = cursor.getString(CONTENT_STATUS);
        mGreetingType = cursor.getInt(CONTENT_GREETING_TYPE);
        mGreetingMessageId = cursor.getInt(CONTENT_GREETING_MESSAGE_ID);
        mPassword = cursor.getString(CONTENT_PASSWORD);
        mUserAuthenticated = cursor.getInt(CONTENT_USER_AUTHENTICATED);
        subId = cursor.getInt(CONTENT_SUB_ID);

        //phone id
        phoneId = cursor.getInt(CONTENT_PHONE_ID);
    }

    public void refresh(Context context) {
        // Re-reads this account's own row via getUri(); if the row is gone the fields keep their
        // current values.
        try (Cursor cursor = context.getContentResolver().query(getUri(), CONTENT_PROJECTION, null,
                null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                restore(cursor);
            }
        }
    }

    /**
     * Returns a two-slot array filled with -1, then the ids of the first two accounts accepted in
     * provider order. With needCheckInvalidateAccId true, accounts whose type-0 mailbox lookup
     * returns -1 are skipped: for accounts 1 (inbox), 2 (none), 3 (inbox) the result is [1, 3],
     * and with the flag false it is [1, 2]. Null when there are no accounts.
     */
    public static long[] getAllAccountsIdWithMailbox(boolean needCheckInvalidateAccId) {
        final Account[] accounts = restoreAccounts(Vmail.getAppContext());
        if (accounts == null) {
            Log.i(TAG, "accounts == null");
            return null;
        }
        long[] accountIds = new long[2];
        accountIds[0] = -1;
        accountIds[1] = -1;
        long cnt = 0;
        for (Account account : accounts) {
            // Stops once both slots are filled, since the array holds only two ids.
            if (cnt >= 2) {
                break;
            }
            long mailBoxId = Mailbox.findMailboxOfType(Vmail.getAppContext(), account.mId, 0);
            if (!needCheckInvalidateAccId || mailBoxId != -1) {
                accountIds[(int) cnt] = account.mId;
                cnt++;
            }
        }
        Log.i(TAG, "getAllAccountsIdWithMailbox, accountIds = " + Arrays.toString(accountIds));
        return accountIds;
    }
}
