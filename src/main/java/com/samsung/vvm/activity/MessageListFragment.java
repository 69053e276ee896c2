package com.samsung.vvm.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Parcelable;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.QuickContactBadge;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.samsung.vvm.Controller;
import com.samsung.vvm.MessageListContext;
import com.samsung.vvm.R;
import com.samsung.vvm.RefreshManager;
import com.samsung.vvm.activity.bean.MessageBean;
import com.samsung.vvm.activity.sweepaction.SweepVVMListAnimator;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.utility.VmailAsyncTask;
import com.samsung.vvm.dump.ServiceLogger;
import com.samsung.vvm.media.IPlayer;
import com.samsung.vvm.media.IPlayerListener;
import com.samsung.vvm.media.MediaManager;
import com.samsung.vvm.media.player.Player;
import com.samsung.vvm.media.utils.BluetoothError;
import com.samsung.vvm.media.utils.MediaState;
import com.samsung.vvm.media.utils.MediaUtils;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MessageListFragment extends Fragment implements ExpandableMessageAdapter.Callback, View.OnDragListener {

    /**
     * Receives archive results but ignores them, including progress and errors.
     */
    private class ArchiveResultCallback extends Controller.Result {
        @Override
        public void archiveMessageCallBack(MessagingException result, long accountId, long messageId, int progress) {}
    }

    @FunctionalInterface
    public interface VoiceMailDataChangeListener {
        void onDataLoaded();
    }

    private static final String TAG = "UnifiedVVM_MessageListFragment";
    public static final int DELETE_MENU_ID = 1;
    /**
     * The EXIST_ values work as flags within each pair: 1 and 2 are the two single kinds and 3 is
     * both (1 | 2). Read and starred sets reuse the same numbers, so compare only within one set.
     */
    public static final int EXIST_ONLY_READ = 1;
    public static final int EXIST_ONLY_STARRED = 1;
    public static final int EXIST_ONLY_UNREAD = 2;
    public static final int EXIST_ONLY_UNSTARRED = 2;
    public static final int EXIST_READ_AND_UNREAD = 3;
    public static final int EXIST_STARRED_AND_UNSTARRED = 3;
    /**
     * Menu ids 1 to 6 must stay distinct from each other.
     */
    public static final int HEARD_MENU_ID = 3;
    public static final int SAVE_MENU_ID = 2;
    public static final int STARRED_MENU_ID = 5;
    public static final int UNHEARD_MENU_ID = 4;
    public static final int UNSTARRED_MENU_ID = 6;
    private TextView dateTextView;
    private ImageButton prevPlayButton;
    private ImageView playAllIcon;
    private ImageButton playButton;
    private ImageButton speakerButton;
    private Account account;
    private SimpleDateFormat dateFormat;
    private Mailbox mailbox;
    private ExpandableMessageAdapter messageAdapter;
    private MediaManager mediaManager;
    private int savedListOffset;
    private View bottomBarView;
    private CheckBox selectAllCheckBox;
    private View actionBarView;
    private Mailbox searchedMailbox;
    private TextView actionButtonText;
    private boolean refreshable;
    private int pageIndex;
    private long pendingMessageId;
    private int dataLoadedCount;
    private boolean firstCount;
    private int firstVisiblePosition;
    private int firstVisibleOffset;
    private boolean filterUnheard;
    private boolean filterStarred;
    private boolean filterSim1;
    private boolean filterSim2;
    private ContentObserver contentObserver;
    private Parcelable listState;
    private Player player;
    private View emptyView;
    private AudioManager audioManager;
    private boolean firstLoad;
    private MessageListContext listContext;
    private Controller controller;
    private ArrayList<MessageBean> filteredMessages;
    private RefreshManager refreshManager;
    private ArrayList<MessageBean> listData;
    private AppCompatActivity activity;
    private boolean isRestored;
    private boolean isDeleteMode;
    private boolean isMultiSelect;
    private boolean hasPendingUpdate;
    private View rootView;
    private boolean forcePlayPending;
    private LinearLayout refreshView;
    private boolean archiveModePermissionRequest;
    public boolean mIsShareMode;
    private ViewGroup containerView;
    private boolean hasStarredItems;
    private BottomNavigationView bottomNavigation;
    private View contentView;
    private LinearLayout bottomContainer;
    private Controller.Result controllerResult;
    private Toolbar toolbar;
    private ExpandableListView listView;
    private Menu bottomMenu;
    private ActionMode actionMode;
    private boolean isSweeping;
    private ActionModeCallback actionModeCallback;
    private boolean resumed;
    private SweepVVMListAnimator sweepAnimator;
    private boolean isPlayAllPending;
    private TextView countTextView;
    private TextView headerTextView;
    private QuickContactBadge contactBadge;
    private CheckBox checkBox;
    private TextView durationTextView;
    private TextView subtitleTextView;
    /**
     * Tracks async tasks started by this fragment so they can be handled as a group.
     */
    private final VmailAsyncTask.Tracker asyncTaskTracker = new VmailAsyncTask.Tracker();
    protected int mUnreadCount = 0;
    protected int mStarredCount = 0;
    /**
     * -1 means no message is waiting to be force-played.
     */
    private long forcePlayMessageId = -1L;
    private boolean attached = false;
    public boolean mIsRefreshingGoogleFi = false;
    protected int mTotalCount = 0;
    protected AlertDialog mExistingMailfullDialogue = null;
    private Callback callback = NoOpCallback.INSTANCE;
    private boolean deleteActionActive = false;
    private boolean isLoaderActive = false;
    private boolean playAllRequested = false;
    /**
     * -1 means no selection, for both the id and the position.
     */
    private long selectedMessageId = -1L;
    private int selectedPosition = -1;
    private boolean[] filterChecked = new boolean[4];
    private boolean[] checkedGroups = new boolean[4];
    private boolean[] hiddenGroups = new boolean[4];
    /**
     * Index into messageAdapter.getTotalList() of the message being played, or -1 when none; every
     * player callback checks it before indexing.
     */
    private int playingPosition = -1;
    private int pendingDownloadPosition = -1;
    /**
     * Last playback position, in milliseconds, that was drawn; used by the throttle in
     * onPlaybackUpdated.
     */
    private int lastPlaybackPosition = 0;
    /**
     * Bound to the looper of the thread that creates the fragment.
     */
    private Handler handler = new Handler();
    private boolean isFirstVisibleLoad = true;

    /**
     * Restarts loader 1 only while the fragment is attached, since the loader manager cannot be
     * used from a detached fragment.
     */
    private VoiceMailDataChangeListener dataChangeListener = () -> {
        Log.i(TAG, "onDataLoaded VoiceMailDataChangeListener, restartLoader");
        if (getActivity() != null && isAdded()) {
            getLoaderManager().restartLoader(1, null, loaderCallbacks);
        }
    };

    private final BroadcastReceiver timeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts without an action are ignored.
            if (action == null) {
                return;
            }
            if (action.equals(Intent.ACTION_TIME_CHANGED) ||
                    action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                if (messageAdapter != null) {
                    // Setting the same adapter again makes the list rebind every row, so dates are
                    // formatted again under the new time or zone.
                    listView.setAdapter(messageAdapter);
                }
                updateLastSyncTime(mailbox);
            }
        }
    };

    public boolean mActionModeActive = false;
    private boolean forceActionMode = false;
    private boolean hasPreselectedList = false;
    private boolean[] mailboxFullFlags = new boolean[] {false, false};
    private boolean[] mailboxAlmostFullFlags = new boolean[] {false, false};
    private int defaultActionId = -1;
    private int expandedGroup = -1;

    private IPlayerListener playerListener = new IPlayerListener() {
        @Override
        public void onError(int errorno) {
            Log.e(TAG, "onError " + errorno);
            ServiceLogger.postToNotification(getActivity(), "Media: St: " + player.getState() + " err :" + errorno,
                    true);
            // Only error code -3 updates the paused state; every error still logs and shows a
            // toast.
            if (errorno == -3) {
                pausePlayback();
            }
            Toast.makeText(getActivity(), Util.getDetailedMediaErrorMessage(errorno, getActivity()),
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void onScoverUpdated(boolean opened) {
            Log.e(TAG, "onScoverUpdated");
        }

        @Override
        public void onSpeakerUpdate(boolean speakerOn) {
            Log.e(TAG, "onSpeakerUpdate");
            updateSpeakerIcon();
        }

        @Override
        public void onBluetoothScoUpdate(int state) {
            Log.e(TAG, "onBluetoothScoUpdate");
            updateSpeakerIcon();
        }

        @Override
        public void onHeadsetUpdate(String state, int microphone) {
            Log.e(TAG, "onHeadsetUpdate");
            ImageButton speaker_btn;
            int speaker_state;
            // Two targets: the expanded list row's speaker button normally, or the mini-player's
            // speakerButton in play-all mode, each with its own icon set.
            if (getActivity() != null && !((VmailActivity) getActivity()).isPlayAllModeActive) {
                View playView = listView.findViewById(R.id.child_view_main);
                // No expanded row means no button to update, so the event is dropped.
                if (playView == null) {
                    return;
                }
                speaker_btn = playView.findViewById(R.id.speaker_btn);
                if (microphone == 0) {
                    //Headset removed
                    if (player != null) {
                        player.pausePlayback();
                    }
                    return;
                } else {
                    // The icon follows the player's speaker state, not the headset state passed
                    // in.
                    if (player != null && player.isSpeakerOn()) {
                        speaker_state = R.drawable.ic_speaker;

                    } else {
                        speaker_state = R.drawable.ic_speaker_off;

                    }
                }
            } else {
                // Without a player or mini-player button there is nothing to redraw.
                if (player != null && speakerButton != null) {
                    if (player.isSpeakerOn()) {
                        speaker_btn = speakerButton;
                        speaker_state = R.drawable.ic_vvm_play_all_player_ic_sound_on;
                    } else {
                        speaker_btn = speakerButton;
                        speaker_state = R.drawable.ic_music_mini_player_ic_sound_off;
                    }
                } else {
                    return;
                }
            }
            speaker_btn.setImageResource(speaker_state);
        }

        @Override
        public void onPlaybackCompleted(IPlayer mp) {
            // Any failure in this block, including get with playingPosition -1, is printed and
            // dropped so the callback never throws back into the player.
            try {
                MessageBean bean = messageAdapter.getTotalList().get(playingPosition);
                // In play-all mode the finished bean is reset and marked read before startPlayBack
                // runs, and playingPosition is left for startPlayBack to handle.
                if (((VmailActivity) getActivity()).isPlayAllModeActive) {
                    bean.setPlaybackCompleted(true);
                    bean.setFlagIsPlaying(false);
                    bean.setFlagRead(1);
                    bean.setState(MediaState.IDLE);
                    bean.setCurrentPlaybackTime(0);
                    Log.i(TAG, "starting playback from onplaybackcomplete");
                    startPlayBack();
                } else {
                    bean.setFlagRead(1);
                    // Outside play-all every row returns to IDLE at time 0, not just the finished
                    // one, and playingPosition becomes -1 so later player callbacks are ignored.
                    for (MessageBean mess : messageAdapter.getTotalList()) {
                        mess.setState(MediaState.IDLE);
                        mess.setCurrentPlaybackTime(0);
                    }
                    player.stopPlayback();
                    playingPosition = -1;
                    Log.i(TAG, "mPlayerListener onPlaybackCompleted");
                }
                // The controller field is reassigned from the shared instance on each completion.
                controller = Controller.getInstance(getContext());
                controller.setMessageRead(bean.getId(), true);
                messageAdapter.notifyDataSetChanged();
                if (VolteUtility.isGoogleFi()) {
                    ((VmailActivity) getActivity()).updateUnreadCountBadge(-1L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPlaybackPaused(IPlayer mp) {
            if (playingPosition != -1) {
                // Only AUDIO_RESETTING is copied into the bean here; the other paused states are
                // left to onStateChanged and pausePlayback.
                if (mp.getState() == MediaState.AUDIO_RESETTING)
                    messageAdapter.getTotalList().get(playingPosition).setState(MediaState.AUDIO_RESETTING);
                messageAdapter.notifyDataSetChanged();
                // A selected playAllIcon marks a paused state; resume and progress updates clear
                // it.
                if (playAllIcon != null) {
                    playAllIcon.setSelected(true);
                }
            }
        }

        @Override
        public void onPlaybackPrepared(IPlayer mp, String uri2play, final int duration) {
            Log.e(TAG, "onPlaybackPrepared");
            // Checked before and again inside the posted task, since playback may stop between the
            // two.
            if (playingPosition == -1) {
                return;
            }
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (playingPosition != -1) {
                            Log.e(TAG, "Played Duration " + duration);
                            messageAdapter.getTotalList().get(playingPosition).setTotalPlaybackDuration(duration);
                            messageAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }

        @Override
        public void onPlaybackResumed(IPlayer mp) {
            Log.e(TAG, "onPlaybackResumed");
            if (getActivity() != null) {
                if (((VmailActivity) getActivity()).isPlayAllModeActive) {
                    if (playAllIcon != null && playAllIcon.isSelected()) {
                        playAllIcon.setSelected(false);
                    }
                }
            }
            messageAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPlaybackUpdated(final int position) {
            // Positions under 600 ms reset the throttle baseline, so a restart from the beginning
            // is not skipped as too close to the previous position.
            if (position < 600) {
                lastPlaybackPosition = 0;
            }
            if (playingPosition == -1) {
                return;
            }
            // Throttles UI work: while isWithinRange reports the new position near the last drawn
            // one, nothing is posted. Positions are in milliseconds, as millisToTime below shows.
            if (isWithinRange(position, lastPlaybackPosition)) {
                return;
            }
            lastPlaybackPosition = position;
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the UI thread because completion or an error can set
                        // playingPosition to -1, or the list can shrink, between posting and
                        // running.
                        if (playingPosition != -1
                                && messageAdapter.getTotalList().size() > playingPosition) {
                            MessageBean mCurrentlyPlayingBean = messageAdapter
                                    .getTotalList().get(playingPosition);
                            mCurrentlyPlayingBean.setCurrentPlaybackTime(position);
                            Log.i(TAG, "mCurrentlyPlayingBean " + playingPosition + " fist visible "
                                    + listView.getFirstVisiblePosition());
                            // Only the row currently inflated with child_view_main is updated; if
                            // it is scrolled away the bean still holds the time for when it is
                            // rebound.
                            View playView = listView.findViewById(R.id.child_view_main);
                            if (playView == null) {
                                return;
                            }
                            TextView playedTextView = playView.findViewById(R.id.playedTime);
                            if (playedTextView != null) {
                                playedTextView.setText(MediaUtils
                                        .millisToTime(mCurrentlyPlayingBean
                                                .getCurrentPlaybackTime()));
                            }
                            SeekBar seekBar = playView.findViewById(R.id.seekbar);
                            seekBar.setProgress(mCurrentlyPlayingBean.getCurrentPlaybackTime());
                        } else {
                            Log.i(TAG, "onPlaybackUpdated mCurrentlyPlayingBean =" + playingPosition);
                        }
                    }
                });
            }
            if (((VmailActivity) getActivity()).isPlayAllModeActive) {
                if (playAllIcon != null && playAllIcon.isSelected()) {
                    playAllIcon.setSelected(false);
                }
            }
            Log.e(TAG, "onPlaybackUpdated");
        }

        @Override
        public void onStateChanged(int microPhone, MediaState state) {
            Log.i(TAG, "onStateChanged, callState : " + microPhone + ", mediaState : " + state
                    + ", mCurrentlyPlayingBean = " + playingPosition + ", mPlayer: " + player);

            // Ignores state changes arriving after playback ended or after the list shrank below
            // the playing index.
            if (player == null || playingPosition == -1
                    || messageAdapter.getTotalList().size() <= playingPosition) {
                return;
            }
            messageAdapter.getTotalList().get(playingPosition).setState(state);
        }

        @Override
        public void getCallState(int state) {
            Log.e(TAG, "getCallState " + state);
            // 1 is TelephonyManager.CALL_STATE_RINGING. Pause play back as soon as
            // ringing is detected.
            if (state == 1 && player != null) {
                // The player is paused even when no row is playing; the row state is only changed
                // when there is one.
                if (playingPosition != -1) {
                    MessageBean bean = messageAdapter.getTotalList().get(playingPosition);
                    bean.setState(MediaState.PLAYBACK_PAUSED);
                    messageAdapter.notifyDataSetChanged();
                }
                player.pausePlayback();
                if (playAllIcon != null) {
                    playAllIcon.setSelected(true);
                }
            }
        }

        @Override
        public void onDockUpdated(int stat) {
            Log.e(TAG, "onDockUpdated");
        }

        @Override
        public void onPlaybackError(IPlayer mediaPlayer, int errorResource, int extra) {
            Log.e(TAG, "onPlaybackError " + errorResource + " extra " + extra + " player " + mediaPlayer);
            Toast.makeText(activity, "Voicemail can't played.", Toast.LENGTH_SHORT).show();
            // A playback error is handled exactly like a completion: the message is marked read
            // and play-all moves on through startPlayBack.
            try {
                MessageBean bean = messageAdapter.getTotalList().get(playingPosition);
                if (((VmailActivity) getActivity()).isPlayAllModeActive) {
                    bean.setPlaybackCompleted(true);
                    bean.setFlagIsPlaying(false);
                    bean.setFlagRead(1);
                    bean.setState(MediaState.IDLE);
                    bean.setCurrentPlaybackTime(0);
                    Log.i(TAG, "starting playback from onplaybackcomplete");
                    startPlayBack();
                } else {
                    bean.setFlagRead(1);
                    for (MessageBean mess : messageAdapter.getTotalList()) {
                        mess.setState(MediaState.IDLE);
                        mess.setCurrentPlaybackTime(0);
                    }
                    player.stopPlayback();
                    playingPosition = -1;
                    Log.i(TAG, "mPlayerListener onPlaybackCompleted");
                }
                controller = Controller.getInstance(getContext());
                controller.setMessageRead(bean.getId(), true);
                messageAdapter.notifyDataSetChanged();
                if (VolteUtility.isGoogleFi()) {
                    ((VmailActivity) getActivity()).updateUnreadCountBadge(-1L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onBluetoothError(BluetoothError err) {
            Log.e(TAG, "onBluetoothError");
        }

        @Override
        public void onPromptCompleted(String strSoundId) {
            Log.e(TAG, "onPromptCompleted");
        }

        @Override
        public void onPromptError(int errno) {
            Log.e(TAG, "onPromptError");
        }

        @Override
        public void onStartCallInterruption() {
            Log.e(TAG, "onStartCallInterruption");
        }

        @Override
        public void onStopCallInterruption() {
            Log.e(TAG, "onStopCallInterruption");
        }

        // Changes only the row state and icon; it does not tell the player to pause.
        private void pausePlayback() {
            Log.i(TAG, "pausePlayback");
            if (playingPosition != -1 && messageAdapter.getTotalList().size() > playingPosition) {
                MessageBean bean = messageAdapter.getTotalList().get(playingPosition);
                bean.setState(MediaState.PLAYBACK_PAUSED);
                messageAdapter.notifyDataSetChanged();
                if (playAllIcon != null) {
                    playAllIcon.setSelected(true);
                }
            }
        }
    };
}
