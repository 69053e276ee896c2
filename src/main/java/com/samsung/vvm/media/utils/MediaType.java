/*
 * Lists the supported audio container types and maps between them and file extensions, recorder
 * settings and a transport protocol.
 */
package com.samsung.vvm.media.utils;

import android.media.MediaRecorder;

import com.samsung.vvm.common.provider.ServiceProvider;

public enum MediaType {
    QCP,
    AMR,
    AWB;

    static public final String FILE_EXTENTION_QCP = ".qcp";
    static public final String FILE_EXTENTION_AWB = ".awb";
    static public final String FILE_EXTENTION_AMR = ".amr";

    static public String getFileExtension(MediaType mediaType) {
        // AMR is the starting value, so the result is .amr unless a case below replaces it.
        String mediaFileExtension = FILE_EXTENTION_AMR;
        switch (mediaType) {
            case QCP:
                mediaFileExtension = FILE_EXTENTION_QCP;
                break;
            case AWB:
                mediaFileExtension = FILE_EXTENTION_AWB;
                break;
            case AMR:
                mediaFileExtension = FILE_EXTENTION_AMR;
                break;
        }
        return mediaFileExtension;
    }

    /**
     * The argument is ignored: every call returns AMR_NB, and getAudioEncoder below does the same
     * for the encoder.
     */
    public static int getOutputFormat(String format) {
        return MediaRecorder.OutputFormat.AMR_NB;
    }

    public static int getAudioEncoder(String encoder) {
        return MediaRecorder.AudioEncoder.AMR_NB;
    }

    /**
     * Get the media type based on the transport protocol.
     * @param transportProtocol int Protocol.
     * @return MediaType AWB/AMR
     */
    public static MediaType getMediaType(int transportProtocol) {
        // The protocol is first mapped through ServiceProvider; only a mapped value of exactly 5
        // selects AWB, and every other value gives AMR.
        int protocol = ServiceProvider.getTransportFromType(transportProtocol);
        if (protocol != 5) {
            return AMR;
        } else {
            return AWB;
        }
    }
}
