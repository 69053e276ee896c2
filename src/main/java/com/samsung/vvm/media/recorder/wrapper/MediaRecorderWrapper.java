/*
 * Drives an Android MediaRecorder for audio capture by turning each public call into a message on
 * one Handler, so record, pause, resume, stop and release run in posting order on the handler's
 * thread. The handler owns the single recorder instance: starting builds a fresh recorder, and the
 * other steps act on it or return early when none exists. Platform error and info callbacks, and
 * failures caught in the start, pause, resume and stop steps, go to the listener given at
 * construction. That listener is also told when recording has started. A debug-only simulator can
 * post one more message code, which is forwarded as an error.
 */
package com.samsung.vvm.media.recorder.wrapper;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.media.MediaErrorSimulator;
import com.samsung.vvm.media.utils.MediaType;
import com.samsung.vvm.media.utils.MediaUtils;

import java.io.IOException;

public class MediaRecorderWrapper implements MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener {

    private static final String TAG = "UnifiedVVM_MediaRecorderWrapper";

    /**
     * These are the message codes for handleMessage; code 6 is already taken by the
     * simulated-error case, so a new code with that value would clash with it.
     */
    protected static final int MSG_START_RECORDING = 1;
    protected static final int MSG_PAUSE_RECORDING = 2;
    protected static final int MSG_RESUME_RECORDING = 3;
    protected static final int MSG_STOP_RECORDING = 4;
    protected static final int MSG_RELEASE_RECORDING = 5;

    /**
     * Created only on the handler thread in startRecording, but getMaxAmplitude reads it from the
     * caller's thread.
     */
    private MediaRecorder recorder=null;
    private String outputPath;
    /**
     * Same value as the platform's max-duration-reached info code, so callers can compare the what
     * argument of onRecordingInfo against it.
     */
    public final static int INFO_MAX_DURATION_REACHED = 800;
    
    private IMediaRecorderListener listener;
    
    private MediaRecorderWrapper(){}

    public MediaRecorderWrapper(IMediaRecorderListener listener)
    {
        this.listener = listener;
        // Field initializers run before this constructor body, so handler already exists when it
        // is passed to the simulator.
        if(Debug.ENABLE_MEDIA_ERROR_FRAMEWORK)
            MediaErrorSimulator.initHandle(handler);
    }
    
    /**
     * Polls the recorder directly, not through the handler, and returns -1 when it cannot; before
     * any start the null recorder raises a NullPointerException, which the RuntimeException branch
     * catches.
     */
    public int getMaxAmplitude() {
        try {
            return recorder.getMaxAmplitude();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }catch (RuntimeException e) {
            e.printStackTrace();
        }
        Log.i(TAG,"cannot get max amplitude");
        return -1;
    }

    /**
     * Forwards the platform error code and extra unchanged with this wrapper as sender, and drops
     * them when no listener was given.
     */
    @Override
    public void onError(MediaRecorder encoderWrapper, int errorCode, int extra) {
        if(listener != null)
            listener.onRecordingError(this, errorCode, extra);
    }

    /**
     * Same forwarding for info events such as INFO_MAX_DURATION_REACHED.
     */
    @Override
    public void onInfo(MediaRecorder encoderWrapper, int errorCode, int extra) {
        if(listener != null)
            listener.onRecordingInfo(this, errorCode, extra);
    }

    /**
     * Each public control only enqueues a message and returns at once; the work and any error
     * report happen later on the handler thread.
     */
    public void pause()
    {
        Message m = handler.obtainMessage(MSG_PAUSE_RECORDING);
        handler.sendMessage(m);
    }

    public void record(String path, int ms)
    {
        outputPath = path;
        // The limit travels in arg1 and the path in obj; the MSG_START_RECORDING case unpacks them
        // again.
        Message m = handler.obtainMessage(MSG_START_RECORDING, ms, 0, path);
        handler.sendMessage(m);
    }

    public void release()
    {
        Message m = handler.obtainMessage(MSG_RELEASE_RECORDING);
        handler.sendMessage(m);
    }

    public void resume()
    {
        Message m = handler.obtainMessage(MSG_RESUME_RECORDING);
        handler.sendMessage(m);
    }

    public void stop()
    {
        Message m = handler.obtainMessage(MSG_STOP_RECORDING);
        handler.sendMessage(m);
    }

    /**
     * The default Handler constructor binds to the Looper of the thread that creates the wrapper,
     * so that thread must have one.
     */
    Handler handler = new Handler()
    {
        private void pauseRecording()
        {
            // If no start has created a recorder yet, the call is ignored and no error is
            // reported.
            if(recorder == null)
            {
                return;
            }

            // IllegalStateException must be caught before its superclass RuntimeException; they
            // map to error codes -6 and -7, each sent with extra 0.
            try {
                recorder.pause();
            } catch(IllegalStateException e) {
                MediaUtils.loge(TAG, "IllegalStateException", e);
                MediaUtils.dump("pauseRecording : IllegalStateException");
                listener.onRecordingError(MediaRecorderWrapper.this, -6, 0);
            } catch (RuntimeException e) {
                MediaUtils.loge(TAG, "RuntimeException", e);
                MediaUtils.dump("pauseRecording : RuntimeException");
                listener.onRecordingError(MediaRecorderWrapper.this, -7, 0);
            }
        }

        private void resumeRecording()
        {
            if(recorder == null)
            {
                return;
            }

            try {
                recorder.resume();
            } catch(IllegalStateException e) {
                MediaUtils.loge(TAG, "IllegalStateException", e);
                MediaUtils.dump("resumeRecording : IllegalStateException");
                listener.onRecordingError(MediaRecorderWrapper.this, -6, 0);
            } catch (RuntimeException e) {
                MediaUtils.loge(TAG, "RuntimeException", e);
                MediaUtils.dump("resumeRecording : RuntimeException");
                listener.onRecordingError(MediaRecorderWrapper.this, -7, 0);
            }
        }

        private void startRecording(String path, int maxDurationMs)
        {
            MediaUtils.log(TAG, "startRecording : " + path);
            try
            {
                // A null or empty path is turned into an IOException so it is reported as error
                // -5, the same as an IOException from prepare.
                if(path==null || path.isEmpty())
                {
                    throw new IOException();
                }
                // An earlier recorder is released before it is replaced, so its native resources
                // are freed first.
                if(recorder != null) {
                    recorder.release();
                }
                recorder = new MediaRecorder();
                recorder.setOnInfoListener(MediaRecorderWrapper.this);
                recorder.setOnErrorListener(MediaRecorderWrapper.this);        
                // MediaRecorder needs the source before the output format, and the format before
                // the file and encoder; format and encoder are both chosen from the path.
                recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                recorder.setOutputFormat(MediaType.getOutputFormat(path));
                recorder.setOutputFile(path);
                recorder.setAudioEncoder(MediaType.getAudioEncoder(path));
                // Adds one second of headroom: a 30000 ms request sets a 31000 ms limit before the
                // max-duration info fires.
                maxDurationMs += 1000;
                MediaUtils.log(TAG, "maxDuration to be recorded : " + maxDurationMs);
                recorder.setMaxDuration(maxDurationMs);
                // The logged time covers both prepare and start.
                long time = System.currentTimeMillis();
                recorder.prepare();

                recorder.start();
               
                MediaUtils.logAndDump(TAG, "ax=" +
                                      "RecorderStarted time= " + (System.currentTimeMillis() - time));
                // Reached only when prepare and start have both returned without throwing.
                listener.onRecordingPrepared();
            }
            catch (IllegalStateException e) {
                MediaUtils.loge(TAG, "IllegalStateException", e);
                MediaUtils.dump("startRecording : IllegalStateException");
                listener.onRecordingError(MediaRecorderWrapper.this, -6, 0);
            } catch (IOException e) {
                MediaUtils.loge(TAG, "IOException", e);
                MediaUtils.dump("startRecording : IOException");
                listener.onRecordingError(MediaRecorderWrapper.this, -5, 0);
            } catch (RuntimeException e) {
                MediaUtils.loge(TAG, "RuntimeException", e);
                MediaUtils.dump("startRecording : RuntimeException");
                listener.onRecordingError(MediaRecorderWrapper.this, -7, 0);
            }
        }

        private void stopRecording()
        {
            if(recorder == null)
            {
                return;
            }

            try {
                // Stop keeps the recorder object, so a later start releases it before building a
                // new one.
                recorder.stop();
            } catch(IllegalStateException e) {
                MediaUtils.loge(TAG, "IllegalStateException", e);
                MediaUtils.dump("stopRecording : IllegalStateException");
                listener.onRecordingError(MediaRecorderWrapper.this, -6, 0);
            } catch (RuntimeException e) {
                MediaUtils.loge(TAG, "RuntimeException", e);
                MediaUtils.dump("stopRecording : RuntimeException");
                listener.onRecordingError(MediaRecorderWrapper.this, -7, 0);
            }
        }

        @Override
        public void handleMessage(android.os.Message msg)
        {
            // process incoming messages here
            switch(msg.what)
            {
                // Each queued call is handled here in the order it was posted.
                case MSG_START_RECORDING:
                    startRecording((String)msg.obj, msg.arg1);
                    break;
                    
                case MSG_STOP_RECORDING:
                    stopRecording();
                    break;
                    
                case MSG_PAUSE_RECORDING:
                    pauseRecording();
                    break;
                    
                case MSG_RESUME_RECORDING:
                    resumeRecording();
                    break;
                    
                case MSG_RELEASE_RECORDING:
                    if(recorder != null) {
                        recorder.release();
                    }
                    MediaUtils.log(TAG, "SecMediaRecorder Released!");
                    break;
                // simulated error posted by MediaErrorSimulator
                case 6:
                    // A simulated error carries its code and extra in arg1 and arg2, and it is
                    // dropped when the debug flag is off.
                    if(Debug.ENABLE_MEDIA_ERROR_FRAMEWORK)
                    listener.onRecordingError(MediaRecorderWrapper.this, msg.arg1, msg.arg2);
                    break;
            }
        }
    };
}
