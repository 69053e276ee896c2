/*
 * Background task that loads attachments for each non-header MessageBean by its message id,
 * keeping only the first attachment found, then reports the list to a listener. The Tracker goes
 * to the VmailAsyncTask base, and results reach the listener only through onSuccess.
 */
package com.samsung.vvm.activity.task;

import android.content.Context;

import com.samsung.vvm.activity.bean.MessageBean;
import com.samsung.vvm.common.Logging;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.common.utility.VmailAsyncTask;
import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.utils.Log;

import java.util.ArrayList;

public class LoadAttachmentsTask extends VmailAsyncTask<Void, Void, ArrayList<VmailContent.Attachment>> {

    private static final String TAG = "UnifiedVVM_" + LoadAttachmentsTask.class.getSimpleName();

    private Context mContext;
    private ArrayList<MessageBean> mGroupList;
    private LoadCompleteListener mListener;

    public LoadAttachmentsTask(
            ArrayList<MessageBean> list,
            VmailAsyncTask.Tracker t,
            Context context,
            LoadCompleteListener listener) {
        super(t);
        mGroupList = list;
        mContext = context;
        mListener = listener;
    }

    /**
     * Yields one entry per non-header bean, in list order, with null for a message that has no
     * attachment, so positions line up with the non-header items. Example: [header, m1 with two
     * attachments, m2 with none] gives [first attachment of m1, null].
     */
    @Override
    protected ArrayList<VmailContent.Attachment> doInBackground(Void... params) {
        ArrayList<VmailContent.Attachment> attachments = new ArrayList<>();
        Log.e(TAG, "mGroupList " + mGroupList.size());
        for (MessageBean messageBean : mGroupList) {
            if (messageBean.isHeader()) {
                continue;
            }
            VmailContent.Attachment[] as = VmailContent.Attachment.restoreAttachmentsWithMessageId(mContext, messageBean.getId());
            attachments.add(as.length > 0 ? as[0] : null);
        }
        return attachments;
    }

    @Override
    protected void onCancelled(ArrayList<VmailContent.Attachment> result) {
        super.onCancelled(result);
        if (Logging.DEBUG_MEDIA_UI && Debug.DEBUG) {
            Log.i(TAG, "onCancelled");
        }
    }

    @Override
    protected void onSuccess(ArrayList<VmailContent.Attachment> attachments) {
        if (Logging.DEBUG_MEDIA_UI && Debug.DEBUG) {
            Log.i(TAG, "onSuccess");
        }
        Log.e(TAG, "attachments list " + attachments);
        // An empty list, such as one from a list holding only headers, reaches the listener as
        // null; with no listener nothing is reported.
        if (mListener != null && attachments.size() > 0) {
            mListener.onSuccess(attachments);
        } else if (mListener != null) {
            mListener.onSuccess(null);
        }
    }

    public interface LoadCompleteListener {
        void onSuccess(ArrayList<VmailContent.Attachment> result);
    }

}
