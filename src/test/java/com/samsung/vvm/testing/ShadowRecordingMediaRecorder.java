package com.samsung.vvm.testing;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The device's microphone and encoder: as a real MediaRecorder does, stop() leaves the recording
 * (AmrClip) in the output file. Use with @Config(shadows = ShadowRecordingMediaRecorder.class).
 */
@Implements(MediaRecorder.class)
public class ShadowRecordingMediaRecorder extends ShadowMediaRecorder {
    @Implementation
    @Override
    protected void stop() {
        super.stop();
        try {
            Files.write(Paths.get(getOutputPath()), AmrClip.BYTES);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
