/*
 * Holds counts and new message ids from one sync, with a one-line summary for logging.
 */
package com.samsung.vvm.messaging;

import java.util.ArrayList;

public class SyncResults {
    public int mTotalMessages;
    public ArrayList<Long> mNew = new ArrayList<Long>();
    public int mUpdatedMessages;
    public int mDeletedMessages;
    public long mSyncTime;
    public SyncResults(){}
    public SyncResults(int total, ArrayList<Long> added) {
        super();
        // A null list is rejected here so the size call in toString does not fail for results
        // built through this constructor.
        if (added == null) {
            throw new IllegalArgumentException("addedMessages must not be null");
        }
        mTotalMessages = total;
        mNew = added;
    }
    @Override
    public String toString() {
        return "mTotal="+mTotalMessages + " mNew="+mNew.size()+" mUpdated="
                +mUpdatedMessages+" mDeleted="+mDeletedMessages+" mSyncTime="+mSyncTime;
    }
}
