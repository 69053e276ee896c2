/*
 * Reads one message row from a cursor into read-only fields and tests its type for a flag bit.
 */
package com.samsung.vvm.messaging;

import android.database.Cursor;

public class LocalMessageInfo {
    /**
     * The order here fixes the COLUMN_ indices below; mailboxKey and accountKey at positions 5 and
     * 6 are fetched but not read by this class.
     */
    public static final String[] PROJECTION = new String[] {
            "_id",
            "flagRead", "flagFavorite", "flagLoaded",
            "syncServerId", "mailboxKey", "accountKey",
            "flags", "type"
    };

    private static final int COLUMN_ID = 0;
    private static final int COLUMN_FLAG_READ = 1;
    private static final int COLUMN_FLAG_FAVORITE = 2;
    private static final int COLUMN_FLAG_LOADED = 3;
    private static final int COLUMN_SERVER_ID = 4;
    private static final int COLUMN_FLAGS = 7;
    private static final int COLUMN_TYPE = 8;

    final long mId;
    final boolean mFlagRead;
    final boolean mFlagFavorite;
    final int mFlagLoaded;
    final String mServerId;
    final int mFlags;
    final int mType;

    /**
     * The cursor must be positioned on a row queried with PROJECTION; integer flags become
     * booleans when non-zero, except mFlagLoaded, which keeps its integer value.
     */
    public LocalMessageInfo(Cursor c) {
        mId = c.getLong(COLUMN_ID);
        mFlagRead = c.getInt(COLUMN_FLAG_READ) != 0;
        mFlagFavorite = c.getInt(COLUMN_FLAG_FAVORITE) != 0;
        mFlagLoaded = c.getInt(COLUMN_FLAG_LOADED);
        mServerId = c.getString(COLUMN_SERVER_ID);
        mFlags = c.getInt(COLUMN_FLAGS);
        mType = c.getInt(COLUMN_TYPE);
    }

    /**
     * @return true if the fax bit (0x10) is set in the message type.
     */
    public boolean isFaxMessage() {
        if ((mType & 0x10) == 0x10) {
            return true;
        }
        return false;
    }
}
