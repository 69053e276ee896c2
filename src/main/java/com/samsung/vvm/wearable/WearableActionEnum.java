/*
 * Lists the actions offered for a voicemail on the wearable, each tied to a title string resource,
 * an icon drawable and an intent action from WearConstants.
 */
package com.samsung.vvm.wearable;

import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;

/**
 * List of the action performed in wearable's messages.
 */
public enum WearableActionEnum {
    PLAY(R.string.wearable_action_play, R.drawable.wearable_play, WearConstants.WEAR_ACTION_PLAY),
    CALL(R.string.wearable_action_call, R.drawable.wearable_call, WearConstants.WEAR_ACTION_CALL),
    REPLY(R.string.wearable_action_reply, R.drawable.wearable_reply, WearConstants.WEAR_ACTION_REPLY),
    DELETE(R.string.wearable_action_delete, R.drawable.wearable_delete, WearConstants.WEAR_ACTION_DELETE),
    VIEW(R.string.action_open_on_phone, R.drawable.open_on_phone, WearConstants.WEAR_ACTION_OPEN);

    private final int titleRes;
    private final int iconRes;
    private final String intentAction;

    WearableActionEnum(int titleRes, int iconRes, String intentAction) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.intentAction = intentAction;
    }

    public int getIcon() {
        return iconRes;
    }

    public String getIntentAction() {
        return intentAction;
    }

    /**
     * Resolved through the application context on each call rather than stored, so the text
     * follows the app's current resources.
     */
    public String getTitle() {
        return Vmail.getAppContext().getString(titleRes);
    }
}
