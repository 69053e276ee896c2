package com.samsung.vvm.testing;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

/**
 * The device's microphone and encoder: as a real MediaRecorder does, stop() leaves the recording
 * (a short AMR clip) in the output file. Use with @Config(shadows = ShadowRecordingMediaRecorder.class).
 */
@Implements(MediaRecorder.class)
public class ShadowRecordingMediaRecorder extends ShadowMediaRecorder {
    public static final byte[] RECORDING = Base64.getDecoder().decode(LoopbackVoicemail.AUDIO_BASE64);

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        try {
            Files.write(Paths.get(getOutputPath()), RECORDING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
