/*
 * An Android Handler that turns the numbered interruption codes below into calls on a player, its
 * listener and a state shifter, all run on the looper of the thread that built it. A call-start
 * notice first tells the listener and then falls into the plain set case, so both codes end in the
 * CALL_INTERRUPT state. A call-stop notice tells the listener and then lets the player handle the
 * interruption. Speaker, Bluetooth, call-reset and audio-release codes each go straight to one
 * player method.
 */
package com.samsung.vvm.media.player;

import android.os.Handler;
import android.os.Message;

import com.samsung.vvm.media.IPlayer;
import com.samsung.vvm.media.IPlayerListener;
import com.samsung.vvm.media.player.state.IStateShifter;
import com.samsung.vvm.media.utils.MediaState;
import com.samsung.vvm.media.utils.MediaUtils;

public class InterruptionHandler extends Handler {
    public static final int MSG_NOTIFY_START_CALL_INTERRUPTION = 0x01;
    public static final int MSG_NOTIFY_STOP_CALL_INTERRUPTION = 0x02;
    public static final int MSG_STOP_SPEAKER_INTERRUPTION = 0x03;
    public static final int MSG_BLUETOOTH_INTERRUPTION = 0x04;
    public static final int MSG_SET_CALL_INTERRUPTION = 0x05;
    public static final int MSG_RESET_CALL_INTERRUPTION = 0x06;
    public static final int MSG_RELEASE_AUDIO_RESET = 0x07;

    private IPlayerListener listener;
    private IStateShifter stateShifter;

    private IPlayer player;

    /**
     * Private so that every instance comes from the three-argument constructor, since
     * handleMessage dereferences all three fields without null checks.
     */
    private InterruptionHandler() {
    }

    public InterruptionHandler(IPlayerListener iPlayerListener, IPlayer iPlayer, IStateShifter iStateShifter) {
        listener = iPlayerListener;
        player = iPlayer;
        stateShifter = iStateShifter;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        MediaUtils.logAndDump("UnifiedVVM_InterruptionHandler", "InterruptionHandler : what = " + msg.what);
        // Senders must use the public MSG_ constants as msg.what; any other value is logged and
        // then ignored by the default branch.
        switch (msg.what) {
            case MSG_NOTIFY_START_CALL_INTERRUPTION:
                listener.onStartCallInterruption();
                // falls through to also set the call interrupt state
            case MSG_SET_CALL_INTERRUPTION:
                stateShifter.setState(MediaState.CALL_INTERRUPT);
                break;

            case MSG_NOTIFY_STOP_CALL_INTERRUPTION:
                notifyStopCallInterruption();
                break;

            case MSG_STOP_SPEAKER_INTERRUPTION:
                player.handleSpeakerInterruption();
                break;

            case MSG_BLUETOOTH_INTERRUPTION:
                player.handleBluetoothInterruption();
                break;

            // Unlike MSG_NOTIFY_STOP_CALL_INTERRUPTION, this path skips the listener and only lets
            // the player handle the call interruption.
            case MSG_RESET_CALL_INTERRUPTION:
                player.handleCallInterruption();
                break;

            case MSG_RELEASE_AUDIO_RESET:
                player.reset();
                break;
            default:
                break;
        }
    }

    /**
     * Listener first, then player, so the listener learns the call ended before the player reacts
     * to it.
     */
    private void notifyStopCallInterruption() {
        listener.onStopCallInterruption();
        player.handleCallInterruption();
    }
}
