package com.samsung.vvm.testing;

import android.database.ContentObserver;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

/**
 * On a device a change notified for a URI also reaches the observers of the URIs below it (the
 * app's providers notify their root URI, and the list cursors observe e.g. /message). Robolectric
 * tells only the observers of the URI itself and of its ancestors; this passes the root's changes
 * on to the given URIs below it.
 */
public final class DescendantNotifications {
    private DescendantNotifications() {
    }

    public static void forward(Uri root, Uri... descendants) {
        RuntimeEnvironment.getApplication().getContentResolver().registerContentObserver(root, false,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        for (Uri uri : descendants) {
                            RuntimeEnvironment.getApplication().getContentResolver().notifyChange(uri, null);
                        }
                    }
                });
    }
}
