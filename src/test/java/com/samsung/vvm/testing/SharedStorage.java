package com.samsung.vvm.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

/**
 * The device's built-in shared storage as StorageManager lists it: the emulated, primary volume
 * at Environment.getExternalStorageDirectory(), mounted (where the app keeps VisualVoiceMail/).
 */
public final class SharedStorage {
    private SharedStorage() {
    }

    public static File mount() {
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        StorageManager storage = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("emulated;0", root, "Internal storage",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
        return root;
    }
}
