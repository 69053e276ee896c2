package com.samsung.vvm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.LongSparseArray;

import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.utils.Log;

import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Starts message list refreshes (mailbox syncs through Controller.updateMailbox) and keeps track
 * of them: which mailboxes are being refreshed, and when each was last refreshed. A refresh ends
 * when the Controller reports the mailbox sync as finished (progress 100) or failed; a sync
 * started elsewhere that finishes also counts as a refresh of its mailbox.
 */
public class RefreshManager {
    private static final String TAG = "UnifiedVVM_RefreshManager";

    /** A mailbox last refreshed longer ago than this is stale. */
    private static final long MAILBOX_AUTO_REFRESH_INTERVAL = 5 * 60 * 1000L;

    private static RefreshManager sInstance;

    private final Controller mController;
    private final Clock mClock;
    private final ControllerResult mControllerResult;

    /** Refresh state by mailbox id; guarded by this. */
    private final LongSparseArray<Status> mMessageListStatus = new LongSparseArray<>();

    /**
     * The refresh state of one mailbox.
     */
    private static class Status {
        long mAccountId;
        boolean mIsRefreshing;
        long mLastRefreshTime;
        boolean mLastRefreshFailed;

        boolean isStale(long now) {
            return !mIsRefreshing && (now - mLastRefreshTime) > MAILBOX_AUTO_REFRESH_INTERVAL;
        }

        @Override
        public String toString() {
            return "account=" + mAccountId + " refreshing=" + mIsRefreshing
                    + " lastRefresh=" + mLastRefreshTime + " lastFailed=" + mLastRefreshFailed;
        }
    }

    public static synchronized RefreshManager getInstance(Context context) {
        if (sInstance == null) {
            Context appContext = context.getApplicationContext() != null
                    ? context.getApplicationContext() : context;
            sInstance = new RefreshManager(Controller.getInstance(appContext), Clock.INSTANCE,
                    new Handler(Looper.getMainLooper()));
        }
        return sInstance;
    }

    RefreshManager(Controller controller, Clock clock, Handler handler) {
        mController = controller;
        mClock = clock;
        mControllerResult = new ControllerResult();
        mController.addResultCallback(new ControllerResultUiThreadWrapper<>(handler, mControllerResult));
    }

    private synchronized Status getStatus(long mailboxId) {
        Status status = mMessageListStatus.get(mailboxId);
        if (status == null) {
            status = new Status();
            mMessageListStatus.put(mailboxId, status);
        }
        return status;
    }

    public synchronized boolean isMessageListRefreshing(long mailboxId) {
        Status status = mMessageListStatus.get(mailboxId);
        return status != null && status.mIsRefreshing;
    }

    /**
     * True when any of the mailboxes is being refreshed; null gives false.
     */
    public synchronized boolean isMessageListRefreshingForAnyAccount(long[] mailboxIds) {
        if (mailboxIds == null) {
            return false;
        }
        for (long mailboxId : mailboxIds) {
            if (isMessageListRefreshing(mailboxId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the account's mailbox is not being refreshed and was not refreshed within the
     * refresh interval, by the manager's clock. Ids below 0 (no mailbox, or a combined view)
     * are never stale.
     */
    public synchronized boolean isMailboxStale(long mailboxId, long accountId) {
        if (mailboxId < 0 || accountId < 0) {
            return false;
        }
        Status status = mMessageListStatus.get(mailboxId);
        if (status == null) {
            return true;
        }
        return status.isStale(mClock.getTime());
    }

    /**
     * A refresh of the account is worth starting when none of its mailboxes is being refreshed.
     */
    public synchronized boolean isRefreshRequired(long accountId) {
        for (int i = 0; i < mMessageListStatus.size(); i++) {
            Status status = mMessageListStatus.valueAt(i);
            if (status.mAccountId == accountId && status.mIsRefreshing) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts a sync of the mailbox unless one is already running. Returns whether it started.
     */
    public boolean refreshMessageList(long accountId, long mailboxId, boolean userRequest) {
        synchronized (this) {
            if (mailboxId < 0) {
                return false;
            }
            Status status = getStatus(mailboxId);
            if (status.mIsRefreshing) {
                Log.i(TAG, "refreshMessageList: already refreshing mailbox " + mailboxId);
                return false;
            }
            status.mAccountId = accountId;
            status.mIsRefreshing = true;
        }
        Log.i(TAG, "refreshMessageList accountId=" + accountId + " mailboxId=" + mailboxId
                + " userRequest=" + userRequest);
        mController.updateMailbox(accountId, mailboxId, userRequest, false, false, false);
        return true;
    }

    private synchronized void onMailboxRefreshed(MessagingException result, long accountId,
            long mailboxId, int progress) {
        if (result != null || progress >= 100) {
            // Syncs started elsewhere (e.g. on a new-message SMS) count as refreshes too
            Status status = getStatus(mailboxId);
            status.mAccountId = accountId;
            status.mIsRefreshing = false;
            status.mLastRefreshFailed = result != null;
            status.mLastRefreshTime = mClock.getTime();
            Log.i(TAG, "refresh finished mailboxId=" + mailboxId + " failed=" + status.mLastRefreshFailed);
        }
    }

    public synchronized void dump(PrintWriter writer) {
        writer.println("RefreshManager:");
        for (int i = 0; i < mMessageListStatus.size(); i++) {
            writer.println("  mailbox " + mMessageListStatus.keyAt(i) + ": " + mMessageListStatus.valueAt(i));
        }
    }

    private class ControllerResult extends Controller.Result {
        @Override
        public void updateMailboxCallback(MessagingException result, long accountId, long mailboxId,
                int progress, int newCount, ArrayList<Long> messageIds, boolean userRequest,
                boolean bootupReq) {
            onMailboxRefreshed(result, accountId, mailboxId, progress);
        }
    }
}
