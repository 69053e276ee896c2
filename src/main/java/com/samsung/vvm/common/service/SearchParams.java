package com.samsung.vvm.common.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * A search of the message list: the text to look for, what kind of search it is, and the
 * mailbox (or, with several accounts, the mailboxes) to search.
 */
public class SearchParams implements Parcelable {
    public final long mMailboxId;
    /** One mailbox per account slot; null for a single-mailbox search. */
    public final long[] mMailboxIdArray;
    public final String mFilter;
    public final int mSelectedSearchType;

    public static final Parcelable.Creator<SearchParams> CREATOR = new Parcelable.Creator<SearchParams>() {
        @Override
        public SearchParams createFromParcel(Parcel in) {
            return new SearchParams(in);
        }

        @Override
        public SearchParams[] newArray(int size) {
            return new SearchParams[size];
        }
    };

    public SearchParams(long mailboxId, String filter, int searchType) {
        mMailboxId = mailboxId;
        mMailboxIdArray = null;
        mFilter = filter;
        mSelectedSearchType = searchType;
    }

    /**
     * mMailboxId becomes the first id that is not -1, or -1 when there is none.
     */
    public SearchParams(long[] mailboxIds, String filter, int searchType) {
        long mailboxId = -1L;
        if (mailboxIds != null) {
            for (long id : mailboxIds) {
                if (id != -1L) {
                    mailboxId = id;
                    break;
                }
            }
        }
        mMailboxId = mailboxId;
        mMailboxIdArray = mailboxIds;
        mFilter = filter;
        mSelectedSearchType = searchType;
    }

    private SearchParams(Parcel in) {
        mMailboxId = in.readLong();
        mMailboxIdArray = in.createLongArray();
        mFilter = in.readString();
        mSelectedSearchType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mMailboxId);
        dest.writeLongArray(mMailboxIdArray);
        dest.writeString(mFilter);
        dest.writeInt(mSelectedSearchType);
    }

    @Override
    public String toString() {
        return "[SearchParams mailbox=" + mMailboxId + " mailboxes=" + Arrays.toString(mMailboxIdArray)
                + " type=" + mSelectedSearchType + "]";
    }
}
