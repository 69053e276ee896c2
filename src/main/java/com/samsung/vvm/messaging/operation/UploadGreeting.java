/*
 * Uploads a greeting and, on a failed final attempt, marks the upload as failed before notifying
 * the listener. When bit 4 of flags is set, updateForFailure reads the group from the update table
 * and, unless its upload status is already 4, sets uploadStatus to 2 on the synced-table row.
 */
package com.samsung.vvm.messaging.operation;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import com.samsung.vvm.Vmail;
import com.samsung.vvm.common.provider.CdgGroup;

public class UploadGreeting extends DefaultOperation {

    private long flags;
    private long cdgId;

    public UploadGreeting(String operationDescription, long accountId, long flags, long cdgId) {
        super(operationDescription, accountId);
        this.flags = flags;
        this.cdgId = cdgId;
    }

    /**
     * Unlike ActivateDeactivateGreeting, flags is part of the key, so uploads that differ only in
     * flags are not equal.
     */
    @Override
    public int hashCode() {
        return (getDescription() + mAccountId + cdgId + flags).hashCode();
    }

    @Override
    public void onComplete() {
        super.onComplete();
        if (lastRetryAttempt() && mException != null) {
            if ((flags & 4L) == 4L) {
                updateForFailure(cdgId);
            }
            mListener.uploadGreetingStatus(mException, 0, mAccountId, flags);
        }
    }

    private void updateUploadStatus(Uri CONTENT_URI, long greetingId, int uploadstatus) {
        ContentValues cv = new ContentValues();
        cv.put("uploadStatus", uploadstatus);
        ContentResolver resolver = Vmail.getAppContext().getContentResolver();
        resolver.update(ContentUris.withAppendedId(CONTENT_URI, greetingId), cv, null,
                null);
    }

    /**
     * The write targets the field cdgId, not the parameter. onComplete passes the field, so the
     * two are the same there.
     */
    public void updateForFailure(long cdgId) {
        CdgGroup obj = CdgGroup.restoreUpdateTableCdgGroupWithId(Vmail.getAppContext(),
                cdgId);
        if (obj.mUploadStatus != 4)
            // for failure of upload update uploadstatus in cdggroup table
            updateUploadStatus(CdgGroup.SYNCED_CV_CONTENT_URI, this.cdgId,
                    2);
    }

}
