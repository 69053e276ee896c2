package com.samsung.vvm.testing;

import java.util.Base64;

/** A short AMR recording: the audio of every voicemail, greeting and recording a test makes. */
public final class AmrClip {
    /** As an IMAP server sends it (base64). */
    public static final String BASE64 = "IyFBTVIKPJEXFr5meeHgAeev8AAAAIA=";
    public static final byte[] BYTES = Base64.getDecoder().decode(BASE64);

    private AmrClip() {
    }
}
