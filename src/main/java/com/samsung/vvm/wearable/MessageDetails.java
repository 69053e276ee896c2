/*
 * Plain mutable holder for one voicemail's data, filled by callers and flattened into a DataMap by
 * AndroidWearableAdapter.getDataMap.
 */
package com.samsung.vvm.wearable;

import android.graphics.Bitmap;

public class MessageDetails {
    public long mMessageId;
    public String mTranscription;
    public long mDate;
    public String mFrom;
    public long mDuration;
    public int mFlags;
    public int mType;
    public Bitmap mPhoto;
    public boolean mRead;
    public boolean mIsFax;
    public boolean mIsPrivate;
    public boolean mIsDsn;

    /**
     * Built with -1, this gives the placeholder entry the adapter sends when permissions or terms
     * block real data.
     */
    public MessageDetails(long id) { this.mMessageId = id; }
    public MessageDetails() {}

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("mMessageId=").append(mMessageId);
        builder.append("mTranscription=").append(mTranscription);
        builder.append("mDate=").append(mDate);
        builder.append("mFrom=").append(mFrom);
        builder.append("mDuration=").append(mDuration);
        builder.append("mFlags=").append(mFlags);
        builder.append("mType=").append(mType);
        builder.append("mRead=").append(mRead);
        builder.append("mIsFax=").append(mIsFax);
        builder.append("mIsPrivate=").append(mIsPrivate);
        builder.append("mIsDsn=").append(mIsDsn);
        return builder.toString();
    }
}
