/*
 * Shows one action button for a voicemail on the watch and, when it is tapped, sends the chosen
 * action to the phone as a DataMap through Connection. newInstance picks the label, icon and
 * intent action by position from three parallel static maps. It also stores the message in a
 * static field that sendActionInData later reads. Most actions are sent at once; DELETE and CALL
 * first run a five-second CircularProgressLayout countdown. onTimerFinished then either sends the
 * action or, if the countdown was tapped, reports cancellation, and in both cases shows
 * ConfirmationActivity and finishes the host activity.
 */
package com.samsung.vvm;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.wear.activity.ConfirmationActivity;
import androidx.wear.widget.CircularProgressLayout;
import androidx.wear.widget.RoundedDrawable;

import com.google.android.gms.wearable.DataMap;
import com.samsung.vvm.connection.Connection;
import com.samsung.vvm.data.DeviceActionEnum;
import com.samsung.vvm.data.MessageDetails;

import java.util.HashMap;

public class ActionFragment extends Fragment implements CircularProgressLayout.OnTimerFinishedListener {

    private static final String ACTION_LABEL = "LabelName";
    private static final String ICON_ID = "ICON";
    private static final String INTENT = "INTENT";
    private static final String TAG = "UnifiedVVM_VVMWear: ActionFragment";
    /**
     * Icon drawables keyed by the same positions 0–4 as ACTION_MAP and NAME_MAP, so all three maps
     * must keep the same keys for one position to describe one action.
     */
    private static final HashMap<Integer, Integer> IMAGE_MAP = new HashMap<>();
    /**
     * Shared by every instance: each newInstance call overwrites it, so sendActionInData in any
     * fragment uses the message from the most recent newInstance call.
     */
    private static MessageDetails sMessage;
    public static final HashMap<Integer, String> ACTION_MAP = new HashMap<>();
    public static final HashMap<Integer, String> NAME_MAP = new HashMap<>();

    private int mActionIconId;
    private String mActionLabel;
    private String mActionIntent;
    private CircularProgressLayout mConfirmationView;
    /**
     * Set when the running countdown is tapped; while true, button taps return early, and
     * onTimerFinished clears it after reporting the cancellation.
     */
    private boolean mIsCancelled = false;

    static {
        IMAGE_MAP.put(0, R.drawable.ic_action_send);
        IMAGE_MAP.put(1, R.drawable.reply);
        IMAGE_MAP.put(2, R.drawable.delete);
        IMAGE_MAP.put(3, R.drawable.open_on_phone);
        IMAGE_MAP.put(4, R.drawable.block_app);

        ACTION_MAP.put(0, "com.samsung.vvm.wearable.action.CALL");
        ACTION_MAP.put(1, "com.samsung.vvm.wearable.action.TEXT");
        ACTION_MAP.put(2, "com.samsung.vvm.wearable.action.DELETE");
        ACTION_MAP.put(3, "com.samsung.vvm.wearable.action.OPEN");
        ACTION_MAP.put(4, "com.samsung.vvm.wearable.action.BLOCK");

        NAME_MAP.put(0, DeviceActionEnum.CALL.geAction());
        NAME_MAP.put(1, DeviceActionEnum.TEXT.geAction());
        NAME_MAP.put(2, DeviceActionEnum.DELETE.geAction());
        NAME_MAP.put(3, DeviceActionEnum.OPEN.geAction());
        NAME_MAP.put(4, DeviceActionEnum.BLOCK.geAction());
    }

    /**
     * position must be one of the keys 0–4; for any other value IMAGE_MAP.get returns null, and
     * unboxing that into putInt throws a NullPointerException.
     */
    public static ActionFragment newInstance(MessageDetails message,
            int position) {
        Bundle bundle = new Bundle();
        bundle.putString(ACTION_LABEL, NAME_MAP.get(position));
        bundle.putInt(ICON_ID, IMAGE_MAP.get(position));
        bundle.putString(INTENT, ACTION_MAP.get(position));
        sMessage = message;

        ActionFragment fragment = new ActionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args == null) {
            // Arguments come only from newInstance, so a fragment created any other way fails here
            // instead of later with null label and intent fields.
            throw new RuntimeException("ActionFragment requires arguments");
        }

        mActionLabel = args.getString(ACTION_LABEL);
        mActionIconId = args.getInt(ICON_ID);
        mActionIntent = args.getString(INTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView action fragment");
        View rootView = inflater.inflate(R.layout.card_action_buttons, container, false);

        TextView label= rootView.findViewById(R.id.label);
        label.setText(mActionLabel);

        ImageView circledImage = rootView.findViewById(R.id.circledimageview);

        // The action icon is wrapped in a rounded drawable with a fixed radius from dimens and a
        // background colour, and that drawable becomes the button image.
        RoundedDrawable roundedBackground = new RoundedDrawable();
        roundedBackground.setDrawable(getResources().getDrawable(mActionIconId,null));
        roundedBackground.setRadius(
                (int) getResources().getDimension(R.dimen.card_action_button_radius));
        roundedBackground.setBackgroundColor(
                getResources().getColor(R.color.card_action_button_background,null));

        circledImage.setImageDrawable(roundedBackground);

        mConfirmationView = (CircularProgressLayout)rootView.findViewById(R.id.confirm_action);
        mConfirmationView.setOnTimerFinishedListener(this);
        // Tapping the running countdown cancels it: the flag is set first so the direct
        // onTimerFinished call takes the cancelled branch at once instead of waiting out the
        // timer.
        mConfirmationView.setOnClickListener(v -> {
            Log.i(TAG, "confirmationView view tapped");
            mIsCancelled = true;
            mConfirmationView.stopTimer();
            onTimerFinished(mConfirmationView);
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i(TAG, "onViewCreated");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Button clicked= " + mActionLabel + "intent action= " + mActionIntent);
                if (mIsCancelled) {
                    return;
                }
                if (!Connection.getInstance(
                        VmailWear.getAppContext()).isConnected()) {
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.phone_disconnected),
                            Toast.LENGTH_LONG).show();
                } else if (DeviceActionEnum.DELETE.geAction().equalsIgnoreCase(mActionLabel)
                        || DeviceActionEnum.CALL.geAction().equalsIgnoreCase(mActionLabel)) {
                    // Destructive or call actions wait for a cancellable countdown first
                    showDelayAnimation();
                } else {
                    sendActionInData();
                }
            }
        });
    }

    private void sendActionInData() {
        Log.i(TAG, "sendActionInData");
        // The payload carries the message id and type from the shared sMessage, plus the label and
        // intent action chosen in newInstance.
        DataMap dataMap = new DataMap();
        dataMap.putLong("messageid", sMessage.mMessageId);
        dataMap.putLong("mtype", sMessage.mType);
        dataMap.putString("action", mActionLabel);
        dataMap.putString("actionintent", mActionIntent);
        // Current time in milliseconds stored as a string, so each send carries a different value
        // even when the action and message are the same.
        dataMap.putString("timestamp",
                System.currentTimeMillis() + "");

        Connection connection = Connection.getInstance(VmailWear.getAppContext());
        boolean result = connection.sendDataItem(dataMap);
        // The activity is only finished when sendDataItem reports success; on false the button
        // stays on screen and can be tapped again.
        if (result) {
            getActivity().finish();
        }
    }

    private void showDelayAnimation() {
        mConfirmationView.setVisibility(View.VISIBLE);
        // Countdown length in milliseconds, so five seconds.
        mConfirmationView.setTotalTime(5000);
        mConfirmationView.startTimer();
    }

    @Override
    public void onTimerFinished(CircularProgressLayout layout) {
        Log.i(TAG, "onTimerFinished ");
        mConfirmationView.setVisibility(View.GONE);
        // The timer can finish after the fragment has left its activity; with no activity there is
        // nothing to launch or finish, so it returns.
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), ConfirmationActivity.class);
        if (!mIsCancelled) {
            intent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE,
                    ConfirmationActivity.SUCCESS_ANIMATION);
            intent.putExtra(ConfirmationActivity.EXTRA_MESSAGE, getString(R.string.action_done));
            // Only the uncancelled path sends the action, and the send may already finish the
            // activity before the finish call below.
            sendActionInData();
        } else {
            intent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE,
                    ConfirmationActivity.FAILURE_ANIMATION);
            intent.putExtra(ConfirmationActivity.EXTRA_MESSAGE,
                    getString(R.string.action_cancelled));
            // Clears the cancel flag so taps are handled again.
            mIsCancelled = false;
        }
        // Both branches show the confirmation animation and then close the host activity, so one
        // action ends the screen whether it was sent or cancelled.
        startActivity(intent);
        getActivity().finish();
    }
}
