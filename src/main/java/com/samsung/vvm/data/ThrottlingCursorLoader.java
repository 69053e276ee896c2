package com.samsung.vvm.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.loader.content.CursorLoader;

import com.samsung.vvm.Throttle;

/**
 * A CursorLoader that does not reload on every change of its data: changes are passed through a
 * Throttle, so a burst of provider updates causes one reload.
 */
public class ThrottlingCursorLoader extends CursorLoader {
    private final Throttle mThrottle;

    public ThrottlingCursorLoader(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
        mThrottle = new Throttle(uri.toString(), new Runnable() {
            @Override
            public void run() {
                ThrottlingCursorLoader.super.onContentChanged();
            }
        }, new Handler(Looper.getMainLooper()));
    }

    @Override
    public void onContentChanged() {
        mThrottle.onEvent();
    }

    @Override
    protected void onReset() {
        mThrottle.cancelScheduledCallback();
        super.onReset();
    }

    @Override
    protected void onAbandon() {
        mThrottle.cancelScheduledCallback();
        super.onAbandon();
    }
}
