/*
 * Maps one row of the CdgGroup provider table to a Java object and back, and holds the static
 * queries that read, look up and clear those rows. Rows are read through restore, which fills the
 * fields by the fixed column order of CONTENT_PROJECTION, and written through toContentValues. The
 * same fields also travel between components as a Parcel, so the constructor and writeToParcel
 * must keep one field order. A group is tied to a message through mMessageKey, and
 * updateCdgForMessageDelete unlinks or resets it when that message is deleted. mUploadStatus holds
 * one of the STATUS_ codes, which the predicates read to tell offline, failed and deleted groups
 * apart.
 */
package com.samsung.vvm.common.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.samsung.vvm.utils.Log;

public class CdgGroup extends VmailContent implements VmailContent.CdgGroupColumns, Parcelable {
    public static final String TABLE_NAME = "CdgGroup";
    public static final String UPDATED_TABLE_NAME = "CdgGroup_Updates";
    /**
     * Each URI is the shared provider URI plus its own path segment; UPDATED_CONTENT_URI is the
     * one the "FromUpdate" and "UpdateTable" lookups read.
     */
    public static final Uri CONTENT_URI = Uri.parse(VmailContent.CONTENT_URI + "/cdgGroup");
    public static final Uri SYNCED_CONTENT_URI = Uri.parse(VmailContent.CONTENT_URI + "/syncedCdgGroup");
    public static final Uri SYNCED_CV_CONTENT_URI = Uri.parse(VmailContent.CONTENT_URI + "/syncedCVCdgGroup");
    public static final Uri UPDATED_CONTENT_URI = Uri.parse(VmailContent.CONTENT_URI + "/updatedCdgGroup");
    public static final String[] CONTENT_PROJECTION = {
            "_id", "serverId", "groupName",
            "isActive", "messageKey",
            "mdnList", "accountKey", "isOccupied",
            "displayName", "uploadStatus"
    };
    /**
     * Each index is that column's position in CONTENT_PROJECTION, so the two must change together
     * or restore reads the wrong columns.
     */
    public static final int CONTENT_ID_COLUMN = 0;
    public static final int CONTENT_SERVER_ID_COLUMN = 1;
    public static final int CONTENT_GROUP_NAME_COLUMN = 2;
    public static final int CONTENT_ACTIVE_ID_COLUMN = 3;
    public static final int CONTENT_MESSAGE_KEY_COLUMN = 4;
    public static final int CONTENT_MDN_LIST_COLUMN = 5;
    public static final int CONTENT_ACCOUNT_KEY_COLUMN = 6;
    public static final int CONTENT_OCCUPIED_COLUMN = 7;
    public static final int CONTENT_DISPLAY_NAME_COLUMN = 8;
    public static final int CONTENT_UPLOAD_STATUS_COLUMN = 9;
    public static final int NO_CDG_ID = -1;
    public static final int OCCUPIED = 1;
    public static final int NOT_OCCUPIED = 0;
    public static final int IS_ACTIVE = 1;
    public static final int IS_INACTIVE = 0;
    /**
     * The nonzero status codes 2, 4 and 8 are separate bits, which lets isCurrentStatus test them
     * with a mask; 0 is the reset value.
     */
    public static final int STATUS_DEFAULT = 0;
    public static final int STATUS_FAILURE = 2;
    public static final int ACTIVATE_DEACTIVATE_STATUS_FAILURE = 8;
    public static final int STATUS_DELETE = 4;

    public String mGroupName;
    public String mMdnList;
    public long mMessageKey;
    public long mAccountKey;
    public int mServerId;
    public int mActive = 0; // default not active
    public int mOccupied = 0; // default not occupied
    public String mDisplayName;
    public int mUploadStatus;

    public static final Parcelable.Creator<CdgGroup> CREATOR = new Parcelable.Creator<CdgGroup>() {
        @Override
        public CdgGroup createFromParcel(Parcel source) {
            return new CdgGroup(source);
        }

        @Override
        public CdgGroup[] newArray(int size) {
            return new CdgGroup[size];
        }
    };

    public CdgGroup() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them, starting with mBaseUri and mId;
     * any reordering on one side misreads every later field.
     */
    protected CdgGroup(Parcel in) {
        mBaseUri = in.readParcelable(Uri.class.getClassLoader());
        mId = in.readLong();
        mServerId = in.readInt();
        mGroupName = in.readString();
        mActive = in.readInt();
        mMessageKey = in.readLong();
        mMdnList = in.readString();
        mAccountKey = in.readLong();
        mOccupied = in.readInt();
        mDisplayName = in.readString();
        mUploadStatus = in.readInt();
    }

    public boolean isActiveCdg() {
        return mActive == IS_ACTIVE;
    }

    public boolean isOccupied() {
        return mOccupied == OCCUPIED;
    }

    public int getStatus() {
        return mUploadStatus;
    }

    /**
     * Offline covers both failure codes plus STATUS_DELETE, while isFailed below leaves out the
     * delete code.
     */
    public boolean isOffline() {
        return mUploadStatus == STATUS_FAILURE
                || mUploadStatus == ACTIVATE_DEACTIVATE_STATUS_FAILURE || mUploadStatus == STATUS_DELETE;
    }

    public boolean isFailed() {
        return mUploadStatus == STATUS_FAILURE || mUploadStatus == ACTIVATE_DEACTIVATE_STATUS_FAILURE;
    }

    /**
     * Mask test: with mUploadStatus 4, isCurrentStatus(4) gives 4 & 4 == 4, true, and
     * isCurrentStatus(2) gives 4 & 2 == 0, false. Passing STATUS_DEFAULT (0) is true for any
     * status, because x & 0 is always 0.
     */
    public boolean isCurrentStatus(int status) {
        return (mUploadStatus & status) == status;
    }

    @Override
    public void restore(Cursor cursor) {
        // Sets the base URI to the main table even when the cursor came from the updates URI.
        mBaseUri = CdgGroup.CONTENT_URI;
        mId = cursor.getLong(CONTENT_ID_COLUMN);
        mServerId = cursor.getInt(CONTENT_SERVER_ID_COLUMN);
        mGroupName = cursor.getString(CONTENT_GROUP_NAME_COLUMN);
        mActive = cursor.getInt(CONTENT_ACTIVE_ID_COLUMN);
        mMessageKey = cursor.getLong(CONTENT_MESSAGE_KEY_COLUMN);
        mMdnList = cursor.getString(CONTENT_MDN_LIST_COLUMN);
        mAccountKey = cursor.getLong(CONTENT_ACCOUNT_KEY_COLUMN);
        mOccupied = cursor.getInt(CONTENT_OCCUPIED_COLUMN);
        mDisplayName = cursor.getString(CONTENT_DISPLAY_NAME_COLUMN);
        mUploadStatus = cursor.getInt(CONTENT_UPLOAD_STATUS_COLUMN);
    }

    public static CdgGroup restoreCdgGroupWithMessageId(Context context, long messageId) {
        // Matches only on messageKey with no account filter, and returns the first matching row;
        // null when there is none or the query throws.
        String selection = "messageKey" + "= " + Long.toString(messageId);
        try (Cursor cursor = context.getContentResolver().query(CdgGroup.CONTENT_URI, CdgGroup.CONTENT_PROJECTION,
                selection, null, null)) {
            if (cursor.moveToFirst()) {
                return getContent(cursor, CdgGroup.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static CdgGroup restoreCdgGroupWithServerId(Context context, String serverId, long accountKey) {
        // serverId is bound as a selection argument, while accountKey is a long and is put into
        // the text directly.
        String selection = "serverId" + " = ?" + " AND " + "accountKey" + " = " + accountKey;
        try (Cursor cursor = context.getContentResolver().query(CdgGroup.CONTENT_URI, CdgGroup.CONTENT_PROJECTION,
                selection, new String[] { serverId }, null)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return getContent(cursor, CdgGroup.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Checks the serverId across every account, since the selection has no accountKey term; only
     * the count is read, so just that one column is projected.
     */
    public static boolean isServerIdPresent(Context context, int serverId) {
        String selection = "serverId" + "= " + serverId;
        try (Cursor cursor = context.getContentResolver().query(CONTENT_URI, new String[] { "serverId" }, selection,
                null, null)) {
            if (cursor != null && !cursor.isClosed()) {
                if (cursor.getCount() > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The array is sized from getCount and filled in cursor order. Null is returned for an empty
     * result, a null or closed cursor, or any exception, never an empty array.
     */
    public static CdgGroup[] restoreCdgGroups(Context context) {
        try (Cursor cursor = context.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION, null, null, null)) {
            if (cursor != null && !cursor.isClosed()) {
                if (cursor.getCount() > 0) {
                    CdgGroup[] groups = new CdgGroup[cursor.getCount()];
                    int index = 0;
                    if (cursor.moveToFirst()) {
                        do {
                            groups[index++] = getContent(cursor, CdgGroup.class);
                        } while (cursor.moveToNext());
                        return groups;
                    }
                    return null;
                }
            }
            return null;
        } catch (Exception e) {
            Log.e(TABLE_NAME, "IllegalStateException in restoreCdgGroups(Context context)", e);
        }
        return null;
    }

    /**
     * Acts only when the message exists and isGreetingsOfType(4) holds. A group with no MDN list
     * is fully reset and written with every column; a group that has one only gets isActive and
     * messageKey cleared, so its MDN list, occupied flag and display name stay.
     */
    public static void updateCdgForMessageDelete(Context context, long messageId) {
        Message msg = Message.restoreMessageWithId(context, messageId);
        if (msg != null && (msg.isGreetingsOfType(4))) {
            CdgGroup group = restoreCdgGroupWithMessageId(context, messageId);
            if (group != null) {
                if (TextUtils.isEmpty(group.mMdnList)) {
                    group.reset(false);
                    context.getContentResolver().update(ContentUris.withAppendedId(CONTENT_URI, group.mId),
                            group.toContentValues(), null, null);
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("isActive", 0);
                    cv.put("messageKey", 0);
                    context.getContentResolver().update(ContentUris.withAppendedId(CONTENT_URI, group.mId),
                            cv, null, null);
                }
            }
        }
    }

    public static CdgGroup restoreUpdateTableCdgGroupWithId(Context context, long id) {
        return restoreContentWithId(context, CdgGroup.class, UPDATED_CONTENT_URI, CONTENT_PROJECTION, id);
    }

    public static CdgGroup restoreCdgGroupWithId(Context context, long id) {
        return restoreContentWithId(context, CdgGroup.class, CONTENT_URI, CONTENT_PROJECTION, id);
    }

    public static CdgGroup restoreCdgGroupWithIdFromUpdate(Context context, long id) {
        return restoreContentWithId(context, CdgGroup.class, UPDATED_CONTENT_URI, CONTENT_PROJECTION, id);
    }

    /**
     * Clears the link to a message and the group's contents but keeps serverId, groupName and
     * accountKey, so the row still names the same group. isDelete picks STATUS_DELETE, which
     * isOffline treats as offline, over STATUS_DEFAULT.
     */
    public void reset(boolean isDelete) {
        mActive = IS_INACTIVE;
        mMessageKey = 0;
        mMdnList = null;
        mOccupied = NOT_OCCUPIED;
        mDisplayName = null;
        if (isDelete)
            mUploadStatus = STATUS_DELETE;
        else
            mUploadStatus = STATUS_DEFAULT;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("serverId", mServerId);
        values.put("groupName", mGroupName);
        values.put("isActive", mActive);
        values.put("messageKey", mMessageKey);
        values.put("mdnList", mMdnList);
        values.put("accountKey", mAccountKey);
        values.put("isOccupied", mOccupied);
        values.put("displayName", mDisplayName);
        values.put("uploadStatus", mUploadStatus);
        return values;
    }

    @Override
    public String toString() {
        return " mGroupName=" + mGroupName + " mMdnList=" + mMdnList +
                " mMessageKey=" + mMessageKey + " mServerId=" + mServerId
                + " mActive=" + mActive + " mOccupied=" + mOccupied + " mDisplayName=" + mDisplayName + " mUploadStatus=" + mUploadStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here defines the Parcel layout that CdgGroup(Parcel) reads back.
        dest.writeParcelable(mBaseUri, flags);
        dest.writeLong(mId);
        dest.writeInt(mServerId);
        dest.writeString(mGroupName);
        dest.writeInt(mActive);
        dest.writeLong(mMessageKey);
        dest.writeString(mMdnList);
        dest.writeLong(mAccountKey);
        dest.writeInt(mOccupied);
        dest.writeString(mDisplayName);
        dest.writeInt(mUploadStatus);
    }
}
