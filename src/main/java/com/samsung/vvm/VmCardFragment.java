/*
 * Shows one voicemail as a card with sender, duration and transcription, plus a button that drives
 * playback on the phone. Button taps send PLAY, PAUSE or RESUME DataMaps according to mState, but
 * mState itself changes only when PlayerResult receives playback callbacks from PlayListener.
 * Those callbacks update the icon and the time text on the UI thread. A callback for a different
 * message id, or a message-closed notice, finishes the activity. The callback is registered in
 * onCreateView and removed in onDestroy.
 */
package com.samsung.vvm;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.wear.widget.BoxInsetLayout;

import com.google.android.gms.wearable.DataMap;
import com.samsung.vvm.connection.Connection;
import com.samsung.vvm.data.DeviceActionEnum;
import com.samsung.vvm.data.MessageDetails;
import com.samsung.vvm.media.PlayListener;
import com.samsung.vvm.media.PlayState;
import com.samsung.vvm.utils.WearUtils;

public class VmCardFragment extends Fragment {
    private static final String TAG = "UnifiedVVM_VVMWear: VMCardFragment";
    private TextView mDurationText;
    /**
     * Full message length in milliseconds, set in onCreateView as the duration argument times
     * 1000.
     */
    private long mDuration = 0;
    private long mMsgId = 0;
    /**
     * Mirrors playback state; it starts as IDLE and changes only through PlayerResult callbacks
     * and the IDLE-to-PLAY step in updateTime.
     */
    private PlayState mState = PlayState.IDLE;
    private ImageView mMediaView;
    private final PlayListener.Result mResult = new PlayerResult();

    public static VmCardFragment newInstance(MessageDetails message) {
        Bundle bundle = new Bundle();
        // Copies only the display fields and the id into the arguments.
        bundle.putString("name", message.mFrom);
        bundle.putLong("duration", message.mDuration);
        bundle.putLong("id", message.mMessageId);
        bundle.putString("transcription", message.mTranscription);

        VmCardFragment vmCardFragment = new VmCardFragment();
        vmCardFragment.setArguments(bundle);
        return vmCardFragment;
    }

    /**
     * Progress for this card's message updates the time text; progress for any other id means
     * another message is playing, so this card closes.
     */
    private void updateTime(final long millis, final long id) {
        if (mMsgId == id) {
            // A progress update seen while still IDLE is taken as playback having started, so the
            // state becomes PLAY and the pause icon is shown.
            if (PlayState.IDLE == mState) {
                mState = PlayState.PLAY;
                mMediaView.setImageDrawable(getResources().getDrawable(R.drawable.button_pause));
            }
            mDurationText.setText(WearUtils.millisToTime(millis));
        } else {
            closeMessage();
        }
    }

    private void closeMessage() {
        getActivity().finish();
    }

    private void updateUiControls() {
        Log.i(TAG, "updateUiControls state=" + mState.geAction());
        // PLAY and RESUME both mean audio is running, so both show the pause button; IDLE and
        // PAUSE show play.
        if (PlayState.PLAY == mState || PlayState.RESUME == mState) {
            mMediaView.setImageDrawable(getResources().getDrawable(R.drawable.button_pause));
        } else {
            mMediaView.setImageDrawable(getResources().getDrawable(R.drawable.button_play));
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the callback added in onCreateView so PlayListener stops calling into a
        // destroyed fragment.
        PlayListener.getInstance().removeResultCallback(mResult);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(
                R.layout.vvm_card_layout, container, false);
        Bundle args = getArguments();
        if (args == null) {
            throw new RuntimeException("ActionFragment requires arguments");
        }

        TextView mName = rootView.findViewById(R.id.name);
        mName.setText(args.getString("name"));
        mDurationText = rootView.findViewById(R.id.duration);
        final TextView transcription = rootView.findViewById(R.id.transcription);
        // e.g. an argument of 42 becomes 42000.
        mDuration = args.getLong("duration") * 1000;
        mMsgId = args.getLong("id");
        // Registered here each time the view is created, and removed in onDestroy.
        PlayListener.getInstance().addResultCallback(mResult);
        mDurationText.setText(WearUtils.millisToTime(mDuration));
        transcription.setText(args.getString("transcription"));
        BoxInsetLayout boxInsetLayout = rootView.findViewById(R.id.layout);
        // Tapping the card toggles between a two-line preview and the full transcription
        boxInsetLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (!TextUtils.isEmpty(transcription.getText().toString())) {
                    // A limit above two lines means the text is expanded, so a tap collapses it to
                    // two lines with an ellipsis; otherwise the line limit becomes the character
                    // count, which is never below the wrapped line count, and marquee is used.
                    if (transcription.getMaxLines() > 2) {
                        transcription.setMaxLines(2);
                        transcription.setEllipsize(TextUtils.TruncateAt.END);
                    } else {
                        transcription.setMaxLines(transcription.getText().length());
                        transcription.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    }
                }
            }
        });
        mMediaView = rootView.findViewById(R.id.cir_image);
        mMediaView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Log.i(TAG, "state= " + String.valueOf(mState)
                        +  " mButton.setOnClickListener state= " + mState.geAction());
                Connection connection = Connection.getInstance(
                        VmailWear.getAppContext());
                // Each tap only sends a request; mState stays as it is until a PlayerResult
                // callback reports the new state, so repeated taps before then send the same
                // request again.
                if (PlayState.IDLE == mState) {
                    DataMap dataMap = new DataMap();
                    dataMap.putLong("messageid", mMsgId);
                    dataMap.putString("action",
                            DeviceActionEnum.PLAY.geAction());
                    dataMap.putString("actionintent",
                            "com.samsung.vvm.wearable.action.PLAY");
                    dataMap.putLong("time", System.currentTimeMillis());
                    connection.sendDataItem(dataMap);
                } else if (PlayState.PLAY == mState || PlayState.RESUME == mState) {
                    DataMap dataMap = new DataMap();
                    dataMap.putLong("messageid", mMsgId);
                    dataMap.putString("action",
                            DeviceActionEnum.PAUSE.geAction());
                    dataMap.putString("actionintent",
                            "com.samsung.vvm.wearable.action.PAUSE");
                    dataMap.putLong("time", System.currentTimeMillis());
                    connection.sendDataItem(dataMap);
                } else if (PlayState.PAUSE == mState) {
                    DataMap dataMap = new DataMap();
                    dataMap.putLong("messageid", mMsgId);
                    dataMap.putString("action",
                            DeviceActionEnum.RESUME.geAction());
                    dataMap.putString("actionintent",
                            "com.samsung.vvm.wearable.action.RESUME");
                    dataMap.putLong("time", System.currentTimeMillis());
                    connection.sendDataItem(dataMap);
                }
            }
        });
        return rootView;
    }

    class PlayerResult extends PlayListener.Result {
        @Override
        public void onPlaybackStarted(final long id) {
            Log.i(TAG, "onPlaybackStarted");
            if (mMsgId == id) {
                // The state is written on the callback's thread, and only the UI refresh is posted
                // to the UI thread.
                mState = PlayState.PLAY;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUiControls();
                    }
                });
            } else {
                closeMessage();
            }
        }

        @Override public void onPlaybackPaused() {
            Log.i(TAG, "onPlaybackPaused");
            mState = PlayState.PAUSE;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateUiControls();
                }
            });
        }

        @Override public void onPlaybackResumed() {
            Log.i(TAG, "onPlaybackResumed");
            mState = PlayState.RESUME;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateUiControls();
                }
            });
        }

        @Override public void onPlaybackCompleted() {
            Log.i(TAG, "onPlaybackCompleted");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // updateTime runs before the reset to IDLE, so the text returns to the full
                    // length, e.g. 42000 for an argument of 42, and the icon then returns to play.
                    updateTime(mDuration, mMsgId);
                    mState = PlayState.IDLE;
                    updateUiControls();
                }
            });
        }

        @Override
        public void onPlaybackUpdated(final long millis, final long id) {
            Log.i(TAG, "onPlaybackUpdated millis=" + millis);
            super.onPlaybackUpdated(millis, id);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Passes the id on so that updateTime can close the card when another message
                    // reports progress.
                    updateTime(millis, id);
                }
            });
        }

        @Override public void onMessageClosed() {
            super.onMessageClosed();
            // Closes the host activity on a message-closed notice from PlayListener.
            closeMessage();
        }
    }
}
