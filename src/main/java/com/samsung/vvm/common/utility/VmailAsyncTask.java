package com.samsung.vvm.common.utility;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Executor;

/**
 * Runs doInBackground on a worker thread, then onSuccess on the UI thread, or onCancelled when
 * the task was cancelled. A task made with a Tracker stays in it until it ends, so the owner (a
 * fragment, say) can cancel all its tasks at once.
 */
public abstract class VmailAsyncTask<Params, Progress, Result> {
    private static final Executor PARALLEL_EXECUTOR = AsyncTask.THREAD_POOL_EXECUTOR;
    private static final Executor SERIAL_EXECUTOR = AsyncTask.SERIAL_EXECUTOR;

    /**
     * The running tasks of one owner.
     */
    public static class Tracker {
        private final ArrayList<VmailAsyncTask<?, ?, ?>> mTasks = new ArrayList<>();

        public Tracker() {
        }

        private synchronized void add(VmailAsyncTask<?, ?, ?> task) {
            mTasks.add(task);
        }

        private synchronized void remove(VmailAsyncTask<?, ?, ?> task) {
            mTasks.remove(task);
        }

        /**
         * Cancels every tracked task, interrupting those already running.
         */
        public void cancellAllInterrupt() {
            ArrayList<VmailAsyncTask<?, ?, ?>> tasks;
            synchronized (this) {
                tasks = new ArrayList<>(mTasks);
                mTasks.clear();
            }
            for (VmailAsyncTask<?, ?, ?> task : tasks) {
                task.cancel(true);
            }
        }

        /**
         * Cancels the tracked tasks of the same class as current, other than current itself.
         */
        private void cancelOthers(VmailAsyncTask<?, ?, ?> current) {
            ArrayList<VmailAsyncTask<?, ?, ?>> toCancel = new ArrayList<>();
            synchronized (this) {
                Iterator<VmailAsyncTask<?, ?, ?>> it = mTasks.iterator();
                while (it.hasNext()) {
                    VmailAsyncTask<?, ?, ?> task = it.next();
                    if (task != current && task.getClass().equals(current.getClass())) {
                        it.remove();
                        toCancel.add(task);
                    }
                }
            }
            for (VmailAsyncTask<?, ?, ?> task : toCancel) {
                task.cancel(true);
            }
        }
    }

    /**
     * The framework task that carries this one.
     */
    private static class InnerTask<Params2, Progress2, Result2> extends AsyncTask<Params2, Progress2, Result2> {
        private final VmailAsyncTask<Params2, Progress2, Result2> mOwner;

        InnerTask(VmailAsyncTask<Params2, Progress2, Result2> owner) {
            mOwner = owner;
        }

        @SafeVarargs
        @Override
        protected final Result2 doInBackground(Params2... params) {
            return mOwner.doInBackground(params);
        }

        @Override
        protected void onCancelled(Result2 result) {
            mOwner.unregister();
            mOwner.onCancelled(result);
        }

        @Override
        protected void onPostExecute(Result2 result) {
            mOwner.unregister();
            mOwner.onSuccess(result);
        }
    }

    private final Tracker mTracker;
    private final InnerTask<Params, Progress, Result> mInnerTask;

    /**
     * @param tracker where the task is kept until it ends; may be null
     */
    public VmailAsyncTask(Tracker tracker) {
        mTracker = tracker;
        if (mTracker != null) {
            mTracker.add(this);
        }
        mInnerTask = new InnerTask<>(this);
    }

    /**
     * Runs runnable on the thread pool, next to other tasks.
     */
    public static VmailAsyncTask<Void, Void, Void> runAsyncParallel(Runnable runnable) {
        return runAsyncInternal(PARALLEL_EXECUTOR, runnable);
    }

    /**
     * Runs runnable after the tasks queued serially before it.
     */
    public static VmailAsyncTask<Void, Void, Void> runAsyncSerial(Runnable runnable) {
        return runAsyncInternal(SERIAL_EXECUTOR, runnable);
    }

    private static VmailAsyncTask<Void, Void, Void> runAsyncInternal(Executor executor, final Runnable runnable) {
        VmailAsyncTask<Void, Void, Void> task = new VmailAsyncTask<Void, Void, Void>(null) {
            @Override
            protected Void doInBackground(Void... params) {
                runnable.run();
                return null;
            }
        };
        return task.executeInternal(executor, false);
    }

    @SafeVarargs
    public final VmailAsyncTask<Params, Progress, Result> executeParallel(Params... params) {
        return executeInternal(PARALLEL_EXECUTOR, false, params);
    }

    @SafeVarargs
    public final VmailAsyncTask<Params, Progress, Result> executeSerial(Params... params) {
        return executeInternal(SERIAL_EXECUTOR, false, params);
    }

    /**
     * Cancels the earlier tasks of this class in the same tracker, then runs this one in
     * parallel.
     */
    @SafeVarargs
    public final VmailAsyncTask<Params, Progress, Result> cancelPreviousAndExecuteParallel(Params... params) {
        return executeInternal(PARALLEL_EXECUTOR, true, params);
    }

    @SafeVarargs
    private final VmailAsyncTask<Params, Progress, Result> executeInternal(Executor executor,
            boolean cancelPrevious, Params... params) {
        if (cancelPrevious && mTracker != null) {
            mTracker.cancelOthers(this);
        }
        mInnerTask.executeOnExecutor(executor, params);
        return this;
    }

    public final void cancel(boolean mayInterruptIfRunning) {
        mInnerTask.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return mInnerTask.isCancelled();
    }

    private void unregister() {
        if (mTracker != null) {
            mTracker.remove(this);
        }
    }

    /**
     * Runs on a worker thread.
     */
    protected abstract Result doInBackground(Params... params);

    /**
     * Runs on the UI thread when the task was cancelled; result is null if doInBackground did
     * not finish.
     */
    protected void onCancelled(Result result) {
    }

    /**
     * Runs on the UI thread with the result of doInBackground, unless the task was cancelled.
     */
    protected void onSuccess(Result result) {
    }
}
