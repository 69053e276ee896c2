package com.samsung.vvm.media.utils;

import android.telephony.TelephonyManager;
import android.util.Log;

import com.samsung.vvm.Clock;
import com.samsung.vvm.common.Device;
import com.samsung.vvm.connectivity.ConnectionManager;
import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.dump.ServiceLogger;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Media Utils, to log, errors and in general supporting utils.
 */
public class MediaUtils {

    /**
     * logging with tag.
     * @param tag debug tag.
     * @param message debug message.
     */
    public static void log(String tag, String message) {
        // Info logs are written only in debug builds or when Device.secEnabledDebugHigh() is true.
        if (Debug.DEBUG || Device.secEnabledDebugHigh()) {
            Log.i(tag, message);
        }
    }

    /**
     * log error with tag and exception.
     * @param tag debug tag.
     * @param message debug message.
     * @param e exception.
     */
    public static void loge(String tag, String message, Exception e) {
        // Errors are always logged, whatever the debug setting.
        Log.e(tag, message, e);
    }

    /**
     * log with tag and then dump it to file.
     * @param tag debug tag.
     * @param message debug message.
     */
    public static void logAndDump(String tag, String message) {
        // Logged regardless of the debug flags, and also added to the media manager dump.
        Log.i(tag, message);
        dump(message);
    }

    /** Add to the media manager dump.
     * @param message debug message.
     */
    public static void dump(String message) {
        ServiceLogger.logMediaManager(message);
    }

    /**
     * get current time.
     * @return long value of the current time.
     */
    public static long getTime() {
        return Clock.INSTANCE.getTime();
    }

    /**
     * Format to display mins:secs.
     * @param timeinMillis time in milliseconds.
     * @return String mins:secs
     */
    public static String millisToTime(long timeinMillis) {
        // Minutes do not wrap at 60; the seconds are what remains after whole minutes. For
        // example, 3,725,000 ms gives "62:05".
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(timeinMillis),
                TimeUnit.MILLISECONDS.toSeconds(timeinMillis)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeinMillis)));
    }

    /**
     * check the call state.
     * @return true if the call is in progress. false otherwise.
     */
    public static boolean isPhoneCallInProgress() {
        boolean status = false;
        int callState = ConnectionManager.getInstance().getCallState();

        // Ringing and off-hook both count as a call in progress. Any other state, such as idle,
        // returns false.
        if (callState == TelephonyManager.CALL_STATE_OFFHOOK
                || callState == TelephonyManager.CALL_STATE_RINGING ) {
            status = true;
        }
        return status;
    }

    /** Play notification tone.
     */
    public static void playTone() {
        ServiceLogger.playTone();
    }

     /**
     * check if the file is Present.
     * @param filePath of the Audio file on which the Media Recorder is Recording.
     * @return true if file exist, false otherwise.
     */
    public static boolean isFilePresent(String filePath) {
        // A null path counts as absent rather than throwing.
        if (filePath == null) {
            return false;
        }

        File file = new File(filePath);
        return file.exists();
    }

    /**
     * Get Duration of the file.
     * @param timeInSeconds duration of the file in seconds.
     * @return String of length in min:second.
     */
    public static String getDurationStr(long timeInSeconds) {
        // Takes seconds, not milliseconds, and minutes do not wrap at 60. For example, 125 gives
        // "02:05" and 3,725 gives "62:05".
        long sec = timeInSeconds % 60;
        long min = timeInSeconds / 60;

        return String.format("%02d:%02d", min, sec);
    }

    /**Get Minutes.
     * @param timeInmilli millisecond
     * @return minutes
     */
    public static long getMinutes(long timeInmilli) {
        // Part minutes are truncated. For example, 150,000 ms gives 2.
        return (timeInmilli == 0L) ? 0 : TimeUnit.MILLISECONDS.toMinutes(timeInmilli);
    }

    /**get Seconds.
     * @param timeInmilli millisecond
     * @return seconds.
     */
    public static long getSeconds(long timeInmilli) {
        // Gives the seconds left after whole minutes, and pairs with getMinutes. For example,
        // 150,000 ms gives 30.
        return (timeInmilli == 0L) ? 0 : TimeUnit.MILLISECONDS.toSeconds(timeInmilli)
                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInmilli));
    }

}
