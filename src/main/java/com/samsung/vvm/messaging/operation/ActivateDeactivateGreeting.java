/*
 * Reports a failed greeting activation or deactivation and, when bit 4 of flags is set, rolls the
 * local greeting data back. On the final attempt with a stored exception, onComplete runs
 * updateForFailure before calling the listener, so the database changes land before the status
 * callback. updateForFailure writes the group's uploadStatus, flips its isActive column, deletes
 * the message's row under the updated-content URI and flips bit 0x1000 in the message's flags, all
 * through the app's ContentResolver.
 */
package com.samsung.vvm.messaging.operation;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.samsung.vvm.Vmail;
import com.samsung.vvm.common.provider.CdgGroup;
import com.samsung.vvm.common.provider.VmailContent;

public class ActivateDeactivateGreeting extends DefaultOperation {

    private long flags;
    private long cdgId;
    private long messageId;

    public ActivateDeactivateGreeting(String operationDescription, long accountId, long flags, long cdgId, long messageId) {
        super(operationDescription, accountId);
        this.flags = flags;
        this.cdgId = cdgId;
        this.messageId = messageId;
    }

    @Override
    public int hashCode() {
        // The key leaves out flags, so two requests for the same account, group and message are
        // equal even when their flags differ.
        return (getDescription() + mAccountId + cdgId + messageId).hashCode();
    }

    @Override
    public void onComplete() {
        super.onComplete();
        // Earlier failed attempts stay silent. Only the final attempt that has a stored exception
        // rolls data back and notifies the listener.
        if (lastRetryAttempt() && mException != null) {
            if ((flags & 4L) == 4L) {
                updateForFailure();
            }
            mListener.uploadGreetingStatus(mException, 0, mAccountId, flags);
        }
    }

    /**
     * Writes a single integer column on the row at uri plus id, with no selection, so only that
     * one row changes.
     */
    private void updateColumn(Uri uri, long id, int state, String columnName) {
        ContentValues cv = new ContentValues();
        cv.put(columnName, state);
        ContentResolver resolver = Vmail.getAppContext().getContentResolver();
        resolver.update(ContentUris.withAppendedId(uri, id), cv, null,
                null);
    }

    public void updateForFailure() {
        // Returns without touching anything unless bit 4 of flags is set, which is the same test
        // onComplete applies.
        if ((flags & 4L) != 4L) {
            return;
        }
        Context context = Vmail.getAppContext();
        Uri uri = CdgGroup.SYNCED_CV_CONTENT_URI;
        updateColumn(uri, cdgId, 8, "uploadStatus");
        final CdgGroup cdgGroup = CdgGroup.restoreCdgGroupWithId(Vmail.getAppContext(), cdgId);

        // The group is read after uploadStatus was written, and isActive is set to the opposite of
        // what isActiveCdg() reports.
        boolean newGreetingMode = !cdgGroup.isActiveCdg();

        updateColumn(uri, cdgId, newGreetingMode ? 1 : 0, "isActive");

        ContentResolver resolver = context.getContentResolver();
        resolver.delete(ContentUris.withAppendedId(VmailContent.Message.UPDATED_CONTENT_URI, messageId),
                null, null);

        VmailContent.Message failedMessage = VmailContent.Message.restoreMessageWithId(context, messageId);
        // Example: flags 0x1005 with an active greeting become 0x0005, and 0x0005 without one
        // becomes 0x1005.
        ContentValues cv = new ContentValues();
        // Toggle the active-greeting bit in the message flags
        cv.put("flags", failedMessage.isActiveGreeting() ? failedMessage.mFlags & ~0x1000 : failedMessage.mFlags | 0x1000);
        resolver.update(ContentUris.withAppendedId(VmailContent.Message.CONTENT_URI, failedMessage.mId), cv, null,
                null);
    }


}
