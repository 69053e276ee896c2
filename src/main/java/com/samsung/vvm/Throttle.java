package com.samsung.vvm;

import android.os.Handler;

import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.utils.Log;

/**
 * Turns a burst of events into one call of a callback. The first event schedules the callback on
 * the handler after a delay; further events before it runs are folded into that call. While events
 * keep arriving closer together than the current delay, the delay doubles, up to a maximum; after
 * a quiet spell it drops back to the minimum.
 */
public class Throttle {
    private static final String TAG = "UnifiedVVM_Throttle";

    private static final int DEFAULT_MIN_TIMEOUT = 150;
    private static final int DEFAULT_MAX_TIMEOUT = 2500;

    private final String mName;
    private final Runnable mCallback;
    private final Handler mHandler;
    private final Clock mClock;
    private final int mMinTimeout;
    private final int mMaxTimeout;

    private int mTimeout;
    private long mLastEventTime;
    private boolean mScheduled;

    private final Runnable mRunner = new Runnable() {
        @Override
        public void run() {
            synchronized (Throttle.this) {
                mScheduled = false;
            }
            if (Debug.DEBUG) {
                Log.d(TAG, mName + ": running callback");
            }
            mCallback.run();
        }
    };

    public Throttle(String name, Runnable callback, Handler handler) {
        mName = name;
        mCallback = callback;
        mHandler = handler;
        mMinTimeout = DEFAULT_MIN_TIMEOUT;
        mMaxTimeout = DEFAULT_MAX_TIMEOUT;
        mClock = Clock.INSTANCE;
        mTimeout = mMinTimeout;
        mLastEventTime = -1;
    }

    public synchronized void onEvent() {
        final long now = mClock.getTime();
        if (mLastEventTime >= 0 && now - mLastEventTime <= mTimeout) {
            mTimeout = Math.min(mTimeout * 2, mMaxTimeout);
        } else {
            mTimeout = mMinTimeout;
        }
        mLastEventTime = now;
        if (!mScheduled) {
            mScheduled = true;
            mHandler.postDelayed(mRunner, mTimeout);
        }
    }

    public synchronized void cancelScheduledCallback() {
        if (mScheduled) {
            mHandler.removeCallbacks(mRunner);
            mScheduled = false;
        }
    }
}
