/*
 * Single entry point the app uses to mirror voicemail state on wear devices. getInstance creates
 * it lazily. If the device config reports wearables unsupported, it stays inert with no connector
 * and no Controller callback. Otherwise it registers a Controller result callback that forwards
 * message detail lists to WearableConnector. Its playback listener methods turn player events into
 * small status Bundles sent through the same connector.
 */
package com.samsung.vvm.wearable;

import android.content.Context;
import android.os.Bundle;

import com.samsung.vvm.Controller;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.vzw.volte.common.DeviceConfig;
import com.samsung.vvm.media.IPlayer;
import com.samsung.vvm.utils.Log;

import java.util.ArrayList;

/**
 * Wear manager which communicates with wear devices and acts
 * accordingly.
 */
public class WearableManager {
    private static String TAG = "UnifiedVVM_WearableManager";
    /**
     * Read once when the class loads, so later changes to the device config are not seen.
     */
    private static final boolean wearableSupported = DeviceConfig.isWearableSupported(Vmail.getAppContext());
    private final Controller.Result    resultCallback;
    private WearableConnector connector;
    private Context context;
    /**
     * volatile so the double-checked lock in getInstance never hands out a partly built instance.
     */
    public volatile static WearableManager sWearableManager;

    class WearableResultCallback extends Controller.Result {
        @Override
        public void getMsgDetailsList(ArrayList<MessageDetails> detailsList) {
            if (wearableSupported) {
                connector.sendMessageList(detailsList);
            }
        }
    }

    private WearableManager(Context context) {
        // Unsupported devices return before context and connector are set, leaving connector null;
        // updatePlaybackStatus checks for that.
        if (!wearableSupported) {
            resultCallback = null;
            return;
        }
        this.context = context;
        resultCallback = new WearableResultCallback();
        Controller.getInstance(this.context).addResultCallback(resultCallback);
        connector = new WearableConnector();
    }

    /**
     * Puts the action name in a Bundle as a true flag. Only started and updated events add the
     * message id, and only updated adds the duration, so the -1 values other callbacks pass are
     * never sent. Example: onUpdateDuration with duration 4000 and id 12 sends play_updated=true,
     * messageId=12, duration=4000.
     */
    private void updatePlaybackStatus(String action, long duration, long msgId) {

        if (!wearableSupported || connector == null) {
            return;
        }
        Log.i(TAG, "updatePlayStatus");
        Bundle data = new Bundle();
        data.putBoolean(action, true);
        if (WearConstants.PLAY_STARTED.equals(action)) {
            data.putLong(WearConstants.PLAY_CURRENT_MESSAGE_ID, msgId);
        } else if (WearConstants.PLAY_UPDATED.equals(action)) {
            data.putLong(WearConstants.PLAY_CURRENT_MESSAGE_ID, msgId);
            data.putLong(WearConstants.PLAY_UPDATED_EXTRA, duration);
        }
        connector.sendPlaybackStatus(data);
    }

    /**
     * The context matters only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static WearableManager getInstance(Context context) {
        if (sWearableManager == null) {
            synchronized (WearableManager.class) {
                if (sWearableManager == null) {
                    sWearableManager = new WearableManager(context);
                }
            }
        }
        return sWearableManager;
    }

    // playback listener

    public void onError() {}

    public void onNextPlayPerformed() {}

    public void onPlaybackCompleted() {
        Log.i(TAG, "onPlaybackCompleted");
        updatePlaybackStatus(WearConstants.PLAY_COMPLETED, -1, -1);
    }

    public void onPlaybackPaused() {
        Log.i(TAG, "onPlaybackPaused");
        updatePlaybackStatus(WearConstants.PLAY_PAUSED, -1, -1);
    }

    public void onPlaybackStarted(long uiMsgId) {
        Log.i(TAG, "onPlaybackStarted");
        updatePlaybackStatus(WearConstants.PLAY_STARTED, -1, uiMsgId);
    }

    public void onPlaybackResumed() {
        Log.i(TAG, "onPlaybackResumed");
        updatePlaybackStatus(WearConstants.PLAY_RESUMED, -1, -1);
    }

    public void onRetryDownload() {}

    public void onUpdateDuration(final int curtime, IPlayer mPlayer, int duration, long uiMsgId) {
        Log.i(TAG, "onUpdateDuration time=" + duration);
        // The duration argument, not curtime, goes out as the duration extra.
        updatePlaybackStatus(WearConstants.PLAY_UPDATED, duration, uiMsgId);
    }

    public void onMessageClosed() {
        Log.i(TAG, "onMessageClosed");
        updatePlaybackStatus(WearConstants.MESSAGE_CLOSED, -1, -1);
    }

    public void onMediaControlUpdate(int direction, IPlayer mPlayer) {}
}
