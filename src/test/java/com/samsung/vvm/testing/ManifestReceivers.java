package com.samsung.vvm.testing;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;

/**
 * Delivers a broadcast whose manifest filter names data (scheme, host, MIME type) the way the
 * platform does: to a new instance of each manifest receiver the package manager resolves for it.
 * Robolectric's own sendBroadcast registers manifest receivers by action only, so it never
 * delivers an intent that carries data to them.
 */
public final class ManifestReceivers {
    private ManifestReceivers() {
    }

    /** Returns how many receivers got the intent. */
    public static int deliver(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        int delivered = 0;
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            try {
                BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(info.activityInfo.name)
                        .getDeclaredConstructor().newInstance();
                receiver.onReceive(app, new Intent(intent));
                delivered++;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        return delivered;
    }
}
