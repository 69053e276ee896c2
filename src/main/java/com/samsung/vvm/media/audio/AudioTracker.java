/*
 * Wraps AudioManager and MediaRouter calls for audio routing, and tracks wired-headset and dock
 * state that callers feed in through onHeadsetUpdated and onDockUpdated. Audio mode and focus go
 * together: requestAudioFocus switches to in-communication mode, and abandonAudioFocus returns to
 * normal mode. Speaker changes broadcast an app action so that listeners can refresh.
 */
package com.samsung.vvm.media.audio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRouter;
import android.text.TextUtils;

import com.samsung.vvm.media.utils.MediaUtils;

public class AudioTracker {
	private Context context;
	private AudioManager audioManager;
	private boolean wiredHeadsetOn;
	private boolean docked;

	private AudioTracker() {
		wiredHeadsetOn = false;
		docked = false;
	}

	public AudioTracker(Context context) {
		this();
		this.context = context;
		// Always true here, because the private constructor does not set audioManager, so the
		// service is looked up once per tracker.
		if (audioManager == null) {
			audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
		}
	}

	public void abandonAudioFocus(AudioManager.OnAudioFocusChangeListener focusChange) {
		MediaUtils.logAndDump("UnifiedVVM_AudioTracker", "ax=abandonAudioFocus");
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.abandonAudioFocus(focusChange);
	}

	public boolean isAudioRoutedToPhone() {
		MediaRouter mediaRouter = (MediaRouter) context
				.getSystemService(Context.MEDIA_ROUTER_SERVICE);
		MediaRouter.RouteInfo route = mediaRouter
				.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_AUDIO);
		// Matches only a selected live-audio route whose name is exactly "Phone"; a null route or
		// an empty name yields false.
		return (route != null && !TextUtils.isEmpty(route.getName()) && route
				.getName().equals("Phone"));
	}

	public boolean isBluetoothA2dpOn() {
		return audioManager.isBluetoothA2dpOn();
	}

	public boolean isBluetoothScoOn() {
		return audioManager.isBluetoothScoOn();
	}

	public boolean isDocked() {
		return docked;
	}

	public boolean isSpeakerOn() {
		MediaUtils.log("UnifiedVVM_AudioTracker",
				" isSpeakerOn = " + audioManager.isSpeakerphoneOn());
		return audioManager.isSpeakerphoneOn();
	}

	public boolean isWiredHeadsetOn() {
		return wiredHeadsetOn;
	}

	public void onDockUpdated(int state) {
		// Any dock state other than undocked counts as docked.
		docked = state != Intent.EXTRA_DOCK_STATE_UNDOCKED;
	}

	public void onHeadsetUpdated(String name, int state) {
		// Only state 1 marks the headset as plugged; 0 or any other value clears it, and name is
		// ignored.
		wiredHeadsetOn = (state == 1);
	}

	public void requestAudioFocus(AudioManager.OnAudioFocusChangeListener listener,
			boolean hasAudioFocus) {
		MediaUtils.logAndDump("UnifiedVVM_AudioTracker", "ax=requestAudioFocus");
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		// The mode is set on every call, but focus is requested only when the caller says it does
		// not already hold it.
		if (!hasAudioFocus) {
			audioManager.requestAudioFocus(listener,
					AudioManager.STREAM_VOICE_CALL,
					AudioManager.AUDIOFOCUS_GAIN);
		}
	}

	public void setSpeakerOff() {
		audioManager.setSpeakerphoneOn(false);
		Intent intent = new Intent("vvm.action.speaker.state.changed");
		context.sendBroadcast(intent);
	}

	public void setSpeakerOn() {
		// Leaves the in-communication mode set by requestAudioFocus before enabling the speaker;
		// setSpeakerOff does not change the mode.
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(true);
		Intent intent = new Intent("vvm.action.speaker.state.changed");
		context.sendBroadcast(intent);
	}

	public void startBluetoothSco() {
		audioManager.startBluetoothSco();
	}

	public void stopBluetoothSco() {
		audioManager.stopBluetoothSco();
	}
}
