/*
 * Keeps the screen on by setting FLAG_KEEP_SCREEN_ON on the window of the Activity it was built
 * with, and remembers whether it set the flag so isHeld can report it and finalize can clear a
 * flag left behind. Without an Activity context the window stays null, and acquire and release do
 * nothing.
 */
package com.samsung.vvm.media;

import android.app.Activity;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.samsung.vvm.media.utils.MediaUtils;

public class ScreenLock {

    private Window window;
    /**
     * True only between a successful acquire and the next release; it reflects this object's own
     * calls, not the window's current flags.
     */
    private boolean locked;

    public ScreenLock(Context context) {
        try {
            window = ((Activity) context).getWindow();
        } catch (ClassCastException exception) {
            MediaUtils.log("UnifiedVVM_ScreenLock",
                    "Supplied context is not of type Activity");
        }
        locked = false;
    }

    public void acquire() {
        if (window == null)
            return;

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        locked = true;
    }

    @Override
    protected void finalize() throws Throwable {
        MediaUtils.log("UnifiedVVM_ScreenLock", "finalize ScreenLock:mLocked="
                + locked);
        if (locked)
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.finalize();
    }

    public boolean isHeld() {
        return locked;
    }

    public void release() {
        if (window == null)
            return;

        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        locked = false;
    }

    @Override
    public String toString() {
        return "ScreenLock : mLocked = " + locked;
    }

}
