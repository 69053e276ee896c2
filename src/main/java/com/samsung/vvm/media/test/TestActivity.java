/*
 * Test screen that plays fixed audio files, spoken prompts and a two-entry playlist through one
 * IPlayer obtained from MediaManager in onCreate and released in onDestroy. Button taps in onClick
 * start, pause, resume and stop playback. onPlaybackPrepared sets the seek bar's maximum and
 * onPlaybackUpdated moves it, while user drags go back to the player through seekTo. Play-all is a
 * small state machine: playingAll and playlistIndex are set in onClick and advanced in
 * onPlaybackCompleted until the last entry ends with a prompt. Long presses on forward and rewind
 * start seeking, and lifting the finger stops it. Call interruptions show a dialog that cannot be
 * cancelled until the interruption ends.
 */
package com.samsung.vvm.media.test;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.samsung.vvm.R;
import com.samsung.vvm.media.IPlayer;
import com.samsung.vvm.media.IPlayerListener;
import com.samsung.vvm.media.MediaManager;
import com.samsung.vvm.media.utils.BluetoothError;
import com.samsung.vvm.media.utils.MediaState;
import com.samsung.vvm.media.utils.MediaUtils;

import java.util.ArrayList;

/**
 * This activity demonstrates the audio playback functionality and the seek
 * option.
 *
 */
public class TestActivity extends AppCompatActivity implements
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, IPlayerListener {

    private IPlayer player;
    private MediaManager mediaManager;
    private TextView currentOutputView;
    private TextView wiredHeadsetView;
    private TextView btHeadsetView;
    private SeekBar seekBar;
    private TextView totalTimeView;
    private TextView playedTimeView;
    /**
     * Filled with two paths in onCreate; play-all indexes into it, and onPlaybackCompleted
     * compares the index against size() - 1.
     */
    private ArrayList<String> playlist = new ArrayList<>();
    private ProgressDialog progressDialog;

    /**
     * playingAll decides whether a completed track advances the playlist or just stops;
     * playlistIndex is the entry now playing during play-all.
     */
    boolean playingAll = false;
    int playlistIndex = 0;

    private void setupViews() {
        findViewById(R.id.play).setOnClickListener(this);
        findViewById(R.id.pause).setOnClickListener(this);
        findViewById(R.id.resume).setOnClickListener(this);
        findViewById(R.id.stop).setOnClickListener(this);
        findViewById(R.id.playNext).setOnClickListener(this);
        findViewById(R.id.launchPlayer).setOnClickListener(this);
        findViewById(R.id.speaker).setOnClickListener(this);
        findViewById(R.id.bluetooth).setOnClickListener(this);
        findViewById(R.id.playAll).setOnClickListener(this);
        findViewById(R.id.playPrompt).setOnClickListener(this);
        findViewById(R.id.skipPrompt).setOnClickListener(this);
        // Forward and rewind get long-click and touch listeners rather than onClick; a plain tap
        // on rewind reaches onClick and only shows a toast.
        Button btnFwd = (Button) findViewById(R.id.forward);
        Button btnRew = (Button) findViewById(R.id.rewind);

        currentOutputView = (TextView) findViewById(R.id.currentOutput);
        wiredHeadsetView = (TextView) findViewById(R.id.wiredHeadset);
        btHeadsetView = (TextView) findViewById(R.id.btHeadset);

        seekBar = (SeekBar) findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        totalTimeView = (TextView) findViewById(R.id.totalTime);
        playedTimeView = (TextView) findViewById(R.id.playedTime);

        btnFwd.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                player.startFastForward();
                return false;
            }
        });
        // Returning false leaves the event to the button's own handling, so the long press is
        // still detected; on ACTION_UP the click is performed and fast forward stops.
        btnFwd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.performClick();
                    player.stopFastForward();
                }
                return false;
            }
        });

        btnRew.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                player.startRewind();
                return false;
            }
        });
        // Same press-and-release pattern as forward: the long press starts rewind, and lifting the
        // finger stops it.
        btnRew.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.performClick();
                    player.stopRewind();
                }
                return false;
            }
        });
    }

    @Override
    public void getCallState(int arg0) {

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_activity_main);
        setupViews();

        // Get the mediamanager instance
        mediaManager = MediaManager.getInstance();

        // This single player serves every handler in the activity; the actual files are passed
        // with each play call.
        player = mediaManager.getPlayer(this, "filepath", this, 0);

        // Test voicemail
        playlist.add("/storage/sdcard0/Sounds/Hello1.amr");
        playlist.add("/storage/sdcard0/Sounds/Hello2.amr");

    }

    /**
     * The dialog is dismissed first so it is not left on a destroyed activity; playback is stopped
     * before the player goes back to MediaManager.
     */
    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        player.stopPlayback();
        mediaManager.releasePlayer(player, false);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        String mess, path;
        switch (v.getId()) {
            case R.id.launchPlayer:
                startActivity(new Intent(TestActivity.this, SecondPlayer.class));
                break;
            case R.id.bluetooth:
                MediaUtils.log("UnifiedVVM_voicemailrecorder : DummyActivity", "onClick : bluetooth");
                break;
            case R.id.resume:
                MediaUtils.log("UnifiedVVM_voicemailrecorder : DummyActivity", "onClick : resume");
                player.resumePlayback();
                break;
            case R.id.speaker:
                MediaUtils.log("UnifiedVVM_voicemailrecorder : DummyActivity", "onClick : speaker");
                player.toggleSpeaker();
                break;
            case R.id.playAll:
                playingAll = true;
                mess = "Testing voicemail playback with text to speech. You have " + playlist.size() + " new message a from Unknown number received on September 21 2013";
                // Play-all always starts at entry 0, so playlistIndex is reset here as well as
                // after the last entry completes.
                playlistIndex = 0;
                path = playlist.get(0);
                // The two-argument play takes a message string before the file path; the message
                // includes the playlist size, which is 2 here.
                player.play(mess + "Playing first message", path);
                break;
            case R.id.play:
                // Clearing playingAll makes the next completion stop instead of advancing the
                // playlist.
                playingAll= false;
                MediaUtils.log("UnifiedVVM_voicemailrecorder : DummyActivity", "onClick : play");
                path = "/storage/sdcard0/Sounds/Hello1.amr";
                player.play(path);
                break;
            case R.id.playNext:
                mess = "Next Message";
                path = "/storage/sdcard0/Sounds/Hello2.amr";
                // Plays the second file directly and does not change playlistIndex; the message is
                // passed only while play-all is active.
                if( playingAll )
                player.play(mess, path);
                else
                    player.play(path);    
                break;
            case R.id.playPrompt:
                this.player.playPromt("One Testing TTS");
                break;
            case R.id.skipPrompt:
                this.player.skipPrompt();
                break;
            case R.id.pause:
                MediaUtils.log("UnifiedVVM_voicemailrecorder : DummyActivity", "onClick : pause");
                player.pausePlayback();
                break;
            case R.id.stop:
                // Clearing playingAll here keeps onPlaybackCompleted from starting the next entry
                // after a manual stop.
                playingAll= false;
                MediaUtils.log("UnifiedVVM_voicemailrecorder : DummyActivity", "onClick : stop");
                player.stopPlayback();
                break;
            case R.id.rewind:
                Toast.makeText(TestActivity.this, "Rewind", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onDockUpdated(int arg0) {

    }

    @Override
    public void onError(int arg0) {
    }

    /**
     * Drives play-all: with 2 entries, entry 0 completing advances to index 1 and plays it; entry
     * 1 completing resets the index to 0, clears playingAll and plays the closing prompt.
     */
    @Override
    public void onPlaybackCompleted(IPlayer player) {
        Toast.makeText(TestActivity.this, "Playback Completed",
                Toast.LENGTH_SHORT).show();
        MediaUtils.log("UnifiedVVM_voicemailrecorder : DummyActivity", "onPlaybackCompleted : isPlayAll = " + playingAll);

        if (playingAll) {
            // The last-entry test uses size() - 1, so with 2 entries it matches when playlistIndex
            // is 1.
            if (playlistIndex == playlist.size() - 1) {
                playlistIndex = 0;
                playingAll = false;
                this.player.playPromt("End of new message");
            }
            else {
                String path = playlist.get(++playlistIndex);
                String mess = "Next Message";
                this.player.play(mess, path);
            }
        }
        else {
            // Outside play-all, a finished track is stopped explicitly.
            this.player.stopPlayback();
        }
    }
    @Override
    public void onHeadsetUpdate(String arg0, int headsetState) {
        if (headsetState == 1) {
            wiredHeadsetView.setText(R.string.wired_headset_on);
        } else {
            wiredHeadsetView.setText(R.string.wired_headset_off);
        }
    }
    /**
     * Only what == -1 gets a toast; every other error code is ignored.
     */
    @Override
    public void onPlaybackError(IPlayer playerFAr, int what, int extra) {
        //TODO Show meaningful error message
        if(what == -1){
            Toast.makeText(TestActivity.this, "File not found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The seek bar's maximum is the total playback time, so progress values and seekTo use the
     * same units that millisToTime formats.
     */
    @Override
    public void onPlaybackPrepared(IPlayer playerFAr, String info, int totalPlaybackTime) {
        this.totalTimeView.setText(MediaUtils.millisToTime(totalPlaybackTime));
        this.seekBar.setMax(totalPlaybackTime);
    }
    @Override
    public void onPlaybackPaused(IPlayer arg0) {

    }

    @Override
    public void onPlaybackResumed(IPlayer arg0) {

    }

    @Override
    public void onPlaybackUpdated(final int playedTime) {
        // Updates run on the UI thread; setProgress here reaches onProgressChanged with fromUser
        // false, so it does not seek.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playedTimeView.setText(MediaUtils.millisToTime(playedTime));
                seekBar.setProgress(playedTime);
            }
        });

    }

    @Override
    public void onPromptCompleted(String info) {
        Toast.makeText(this, "TTS Completed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPromptError(int what) {

    }

    /**
     * Labels are read from the player on each resume; after that the speaker and SCO callbacks
     * keep them current.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (this.player.isSpeakerOn()) {
            currentOutputView.setText(R.string.speaker_turned_on);
        } else {
            currentOutputView.setText(R.string.speaker_turned_off);
        }

        if (this.player.isBluetoothScoOn()) {
            btHeadsetView.setText(R.string.bluetooth_on);
        } else {
            btHeadsetView.setText(R.string.bluetooth_off);
        }
    }

    @Override
    public void onScoverUpdated(boolean arg0) {

    }

    @Override
    public void onSpeakerUpdate(boolean state) {
        if (state) {
            currentOutputView.setText(R.string.speaker_turned_on);
        } else {
            currentOutputView.setText(R.string.speaker_turned_off);
        }
    }

    @Override
    public void onStateChanged(int arg0, MediaState arg1) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Only user drags seek; progress set by onPlaybackUpdated is ignored, so the player is not
        // told to seek to its own position.
        if (fromUser) {
            player.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        MediaUtils.log("UnifiedVVM_voicemailrecorder : DummyActivity", "onStartTrackingTouch");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        MediaUtils.log("UnifiedVVM_voicemailrecorder : DummyActivity", "onStartTrackingTouch");
    }

    /**
     * Only UNABLE_TO_CONNECT shows a toast; other Bluetooth errors are ignored.
     */
    @Override
    public void onBluetoothError(BluetoothError error) {
        if (error == BluetoothError.UNABLE_TO_CONNECT) {
            Toast.makeText(this, "Unable to connect to Bluetooth", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBluetoothScoUpdate(int bluetoothState) {
        // Only state 1 is shown as on; any other value is shown as off.
        if (bluetoothState == 1) {
            btHeadsetView.setText(R.string.bluetooth_on);
        } else {
            btHeadsetView.setText(R.string.bluetooth_off);
        }
    }

    /**
     * Playback is paused on every focus change, both gaining and losing focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        player.pausePlayback();
    }

    /**
     * Any earlier dialog is dismissed first so at most one is shown; it cannot be cancelled, so it
     * stays until onStopCallInterruption.
     */
    @Override
    public void onStartCallInterruption() {
        if(progressDialog!=null) {
            progressDialog.dismiss();
        }
        progressDialog = ProgressDialog.show(this, "VVM", "Resetting Audio Controls");
        progressDialog.setCancelable(false);

    }

    @Override
    public void onStopCallInterruption() {
        // Null check covers an interruption ending without a matching start callback.
        if(progressDialog!=null) {
            progressDialog.dismiss();
        }
    }
}
