package com.samsung.vvm.common;

import android.content.Context;

import java.io.File;

/**
 * Where temporary files go: the app's cache directory, set once at start-up.
 */
public class TempDirectory {
    private static File sTempDirectory = null;

    public static void setTempDirectory(Context context) {
        sTempDirectory = context.getCacheDir();
    }

    public static File getTempDirectory() {
        if (sTempDirectory == null) {
            throw new IllegalStateException("setTempDirectory was not called");
        }
        return sTempDirectory;
    }
}
