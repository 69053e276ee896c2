/*
 * Process-wide singleton that creates and tracks the players and recorders handed out here, shares
 * one AudioTracker and one BluetoothTracker among them, and fans out audio-route broadcasts to
 * each tracked object. The first getInstance call builds the trackers from the application context
 * and registers a MediaReceiver with this class as its callback. getPlayer and getRecorder add new
 * objects to one list, and when the cocktail-bar config is on they first hand over an existing
 * object with a matching key. releasePlayer removes entries and, once the list is empty, may turn
 * the speaker off.
 */
package com.samsung.vvm.media;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.samsung.android.util.SemLog;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.vzw.volte.common.DeviceConfig;
import com.samsung.vvm.connectivity.ConnectionManager;
import com.samsung.vvm.dump.ServiceLogger;
import com.samsung.vvm.media.audio.AudioTracker;
import com.samsung.vvm.media.audio.BluetoothTracker;
import com.samsung.vvm.media.audio.MediaReceiver;
import com.samsung.vvm.media.player.Player;
import com.samsung.vvm.media.recorder.Recorder;
import com.samsung.vvm.media.utils.MediaUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * <b>Unified Voice Mail : Unified Voice Mail Application</b>
 * Class
 *      MediaManager
 *
 * Purpose
 *      This class provides an interface to play and record voice messages.
 * </pre>
 *
 */
public class MediaManager implements MediaReceiver.IAudioCallback {
    /**
     * Holds both players and recorders; an entry stays until releasePlayer removes it, and every
     * broadcast callback below iterates this list.
     */
    private List<IPlayer> mPlayerList  = new ArrayList<IPlayer>();
    /**
     * Created on the first getInstance call and never cleared in this class.
     */
    private static MediaManager mMediaManager;
    private MediaReceiver mMediaReceiver;
    private AudioTracker mAudioTracker;
    private BluetoothTracker mBluetoothTracker;
    private Context mContext;

    /**
     * Order matters: the BluetoothTracker takes the AudioTracker, so the audio tracker is built
     * first, and the receiver is registered last so its callbacks find both trackers already set.
     */
    private MediaManager() {
        mContext = Vmail.getAppContext();
        mAudioTracker = new AudioTracker(mContext);
        mBluetoothTracker = new BluetoothTracker(mContext, mAudioTracker);
        registerReceivers();
    }

    private void registerReceivers() {
        mMediaReceiver = new MediaReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_HEADSET_PLUG);
        filter.addAction(Intent.ACTION_DOCK_EVENT);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        // Two custom action strings sit beside the platform actions; MediaReceiver, holding this
        // manager as its callback, turns each received intent into one of the on-methods below.
        filter.addAction("ACTION_BLUETOOTH_ERROR");
        filter.addAction("vvm.action.speaker.state.changed");
        mContext.registerReceiver(mMediaReceiver, filter);
    }

    public static MediaManager getInstance() {
        if(mMediaManager == null){
            MediaUtils.logAndDump("UnifiedVVM_MediaManager", "ax=MediaManagerCreated");
            mMediaManager = new MediaManager();
        }
        return mMediaManager;
    }

    /**
     * Returns a Player, reusing an existing one with the same key when possible
     */
    public Player getPlayer(Context _context, String key, IPlayerListener callback, int latency){
        // Convenience overload that always allows a new player when no keyed match is found.
        return getPlayer(_context, key, callback, latency, true);
    }
    public Player getPlayer(Context _context, String key, IPlayerListener callback, int latency, boolean shouldCreate){
        // Reuse by key happens only when the cocktail bar is enabled; otherwise each call adds a
        // fresh player, even for a key already listed.
        if(DeviceConfig.isCocktailBarEnabled()){
            for (IPlayer iPlayer : mPlayerList) {
                // Keys compare case-insensitively, entries with a null or empty key never match,
                // and the first match wins and gets the new callback.
                if(iPlayer != null && !TextUtils.isEmpty(iPlayer.getKey()) && iPlayer.getKey().equalsIgnoreCase(key)){
                    iPlayer.updateListener(callback);
                    SemLog.i("UnifiedVVM_MediaManager", "player handover player=" + iPlayer);
                    ServiceLogger.postToNotification(mContext, "MediaManager Handover player="+iPlayer, true);
                    return (Player) iPlayer;
                }
            }
            // With shouldCreate false, null comes back only for a non-empty list. Example: the
            // list holds key a, so a call for key b returns null; with an empty list the same call
            // creates a player.
            if(!shouldCreate && mPlayerList.size() != 0){
                SemLog.e("UnifiedVVM_MediaManager", "player not exists in list key=" + key);
                return null;
            }
        }
        // Each new object gets its own AudioControl, but all of them wrap the same two trackers,
        // so a route change made through one player is seen by the others.
        AudioControl audioControl = new AudioControl(mAudioTracker, mBluetoothTracker);
        Player player = new Player(_context, callback,audioControl, latency);
        player.setKey(key);
        mPlayerList.add(player);
        return player;
    }

    /**
     * Returns a recorder, reusing an existing one with the same key when possible
     */
    public IRecorder getRecorder(IPlayerListener amrPlayerListener,
            String key, IRecorderListener recorderListener, int latency,
            Context vborder, int role) {
        // Same keyed handover as getPlayer but with no shouldCreate path, so an unmatched key
        // always gives a new Recorder; a matched object receives only amrPlayerListener, not
        // recorderListener.
        if(DeviceConfig.isCocktailBarEnabled()){
            for (IPlayer iPlayer : mPlayerList) {
                if(iPlayer != null && !TextUtils.isEmpty(iPlayer.getKey()) && iPlayer.getKey().equalsIgnoreCase(key)){
                    iPlayer.updateListener(amrPlayerListener);
                    SemLog.i("UnifiedVVM_MediaManager", "player handover player=" + iPlayer);
                    ServiceLogger.postToNotification(mContext, "MediaManager Handover recorder="+iPlayer, true);
                    return (Recorder) iPlayer;
                }
            }
        }

        AudioControl audioControl = new AudioControl(mAudioTracker, mBluetoothTracker);
        Recorder recorder = new Recorder(amrPlayerListener,recorderListener,audioControl, latency, vborder, role);
        recorder.setKey(key);
        mPlayerList.add(recorder);
        return recorder;
    }

    public boolean isSpeakerOn() {
        return mAudioTracker.isSpeakerOn();
    }

    @Override
    public void onBluetoothConnectionUpdated(int connectionState, BluetoothDevice btDevice) {
        MediaUtils.log("UnifiedVVM_MediaManager", "onBluetoothConnectionUpdated : state = " + connectionState);
        for (IPlayer player : mPlayerList) {
            player.onBluetoothConnectionUpdated(connectionState);
        }
    }

    @Override
    public void onBluetoothError(int lastBluetoothState, int currentBluetoothState) {
        MediaUtils.log("UnifiedVVM_MediaManager", "onBluetoothError : what = " + lastBluetoothState + " extra = "
                + currentBluetoothState);
        for (IPlayer player : mPlayerList) {
            player.onBluetoothError(lastBluetoothState, currentBluetoothState);
        }
    }

    @Override
    public void onBluetoothScoUpdated(int connectionState) {
        MediaUtils.log("UnifiedVVM_MediaManager", "onBluetoothScoUpdated : state = " + connectionState);
        for (IPlayer player : mPlayerList) {
            player.onBluetoothScoUpdated(connectionState);
        }
    }

    @Override
    public void onDockConnectionUpdated(int connectionState) {
        MediaUtils.log("UnifiedVVM_MediaManager", "onDockConnectionUpdated : state = " + connectionState);
        // The shared AudioTracker is told first and each player after it, so players are notified
        // once the tracker has handled the change.
        mAudioTracker.onDockUpdated(connectionState);
        for (IPlayer player : mPlayerList) {
            player.onDockUpdated(connectionState);
        }
    }

    @Override
    public void onHeadsetUpdated(String devicePath, int connectionState) {
        MediaUtils.log("UnifiedVVM_MediaManager", "onHeadsetUpdated : name = " + devicePath + " state = "
                + connectionState);
        mAudioTracker.onHeadsetUpdated(devicePath, connectionState);
        for (IPlayer player : mPlayerList) {
            player.onHeadsetUpdated(devicePath, connectionState);
        }
    }

    @Override
    public void onScoverUpdated(boolean isCoverOpen) {
        MediaUtils.log("UnifiedVVM_MediaManager", "onScoverUpdated : isCoverOpen = " + isCoverOpen);
        for (IPlayer player : mPlayerList) {
            player.onScoverUpdated(isCoverOpen);
        }
    }

    @Override
    public void onSpeakerUpdated() {
        for (IPlayer player : mPlayerList) {
            player.onSpeakerUpdated();
        }
    }

    /**
     * The object is released before it leaves the list, and a null argument is ignored. Speaker
     * reset is skipped for recorders and attempted for players only when isClearAll is true.
     */
    public void releasePlayer(IPlayer player, boolean isClearAll) {
        SemLog.i("UnifiedVVM_MediaManager", "releasePlayer "+player);
        if (player == null) {
            return;
        }
        player.release();
        mPlayerList.remove(player);
        if (player instanceof Recorder) {
            SemLog.i("UnifiedVVM_MediaManager", ">> Recorder..do not reset speaker <<");
        } else {
            if (isClearAll) {
                // False here means no outgoing call is assumed, so resetSpeaker goes on to check
                // the list and call state.
                resetSpeaker(false);
            }
        }
    }

    /**
     * Turns the speaker off only when no players or recorders remain, the speaker is on and the
     * phone reports CALL_STATE_IDLE; a true argument returns at once. Example: releasing the last
     * player while idle with the speaker on switches it off, but with one player still listed
     * nothing changes.
     */
    public void resetSpeaker(boolean isOutgoingCallActive) {
        SemLog.i("UnifiedVVM_MediaManager", "resetSpeaker "+isOutgoingCallActive);
        if (isOutgoingCallActive) {
            return;
        }
        if (mPlayerList == null || mPlayerList.size() == 0) {
            SemLog.i("UnifiedVVM_MediaManager", ">> ResetPlayer <<" + isSpeakerOn());
            if (isSpeakerOn() && ConnectionManager.getInstance().getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                mAudioTracker.setSpeakerOff();
            }
        }
    }

    /**
     * Same speaker and idle-call check as resetSpeaker, without requiring the player list to be
     * empty.
     */
    public void setSpeakerOff() {
        if (isSpeakerOn() && ConnectionManager.getInstance().getCallState() == TelephonyManager.CALL_STATE_IDLE) {
            SemLog.i("UnifiedVVM_MediaManager", "setSpeakerOff");
            mAudioTracker.setSpeakerOff();
        }
    }

    @Override
    public String toString() {
        // Reads through the static singleton reference, which is null only before getInstance has
        // created it.
        if (mMediaManager == null) {
            return "mMediaManager is null";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(" Bluetooth SCO : " + mMediaManager.mAudioTracker.isBluetoothScoOn());
        sb.append("\n Speaker       : " + mMediaManager.mAudioTracker.isSpeakerOn());
        sb.append("\n Headset On    : " + mMediaManager.mAudioTracker.isWiredHeadsetOn());

        if (mPlayerList != null) {
            sb.append("\n No of Players : " + mPlayerList.size());
            for (IPlayer player : mPlayerList) {
                sb.append("\n player object=" + player.toString());
            }
        } else {
            sb.append("\n mPlayerList is null");
        }
        return sb.toString();
    }

    /**
     * Flips the speaker on the shared tracker directly, with no call-state check and no player
     * notification in this method.
     */
    public void toggleSpeaker() {
        if (isSpeakerOn()) {
            mAudioTracker.setSpeakerOff();
        } else {
            mAudioTracker.setSpeakerOn();
        }
    }
}
