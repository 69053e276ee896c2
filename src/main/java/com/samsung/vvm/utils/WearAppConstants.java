/*
 * Collects shared constants for wearable messaging: handler message codes, DataMap keys,
 * data-layer paths, action strings, integer action codes and a capability name.
 */
package com.samsung.vvm.utils;

public class WearAppConstants
{
    /* Wear app constants */
    public static final int MSG_SEND_DATA = 100;
    public static final int MSG_SEND_MESSAGE = 101;
    public static final int MSG_GET_DATA =  102;
    public static final String DATA_ITEM_KEY = "msg_key";
    public static final String PLAY_ITEM_KEY = "play_key";
    public static final String WEARABLE_LIST_DATA_PATH="/listdata";
    public static final String WEARABLE_SEND_MESSAGE_PATH="/message";
    public static final String WEARABLE_PLAY_PATH = "/playback";
    public static final String WEARABLE_ACTION_DATA_PATH="/wearaction";
    public static final String CONNECT_REQUEST = "com.samsung.vvm.wearable.action.CONNECT";
    /**
     * These PLAY_ keys and MESSAGE_CLOSED name the boolean flags PlayListener.getWearPlayState
     * reads from a playback DataMap.
     */
    public static final String PLAY_COMPLETED = "play_completed";
    public static final String PLAY_PAUSED = "play_paused";
    public static final String PLAY_STARTED = "play_started";
    public static final String PLAY_RESUMED = "play_resumed";
    public static final String PLAY_UPDATED = "play_updated";
    /**
     * PlayListener reads this key with getLong and passes it as the mills argument of
     * onPlaybackUpdated.
     */
    public static final String PLAY_UPDATED_EXTRA = "duration";
    /**
     * Read with getLong for both started and updated events; a missing key yields 0.
     */
    public static final String PLAY_CURRENT_MESSAGE_ID = "messageId";
    public static final String MESSAGE_CLOSED = "msg_closed";
    /** Wearable actions */
    public static final String WEAR_ACTION_DELETE = "com.samsung.vvm.wearable.action.DELETE";
    public static final String WEAR_ACTION_CALL = "com.samsung.vvm.wearable.action.CALL";
    public static final String WEAR_ACTION_BLOCK = "com.samsung.vvm.wearable.action.BLOCK";
    public static final String WEAR_ACTION_TEXT = "com.samsung.vvm.wearable.action.TEXT";
    public static final String WEAR_ACTION_PLAY = "com.samsung.vvm.wearable.action.PLAY";
    public static final String WEAR_ACTION_PAUSE = "com.samsung.vvm.wearable.action.PAUSE";
    public static final String WEAR_ACTION_RESUME = "com.samsung.vvm.wearable.action.RESUME";
    public static final String WEAR_ACTION_OPEN = "com.samsung.vvm.wearable.action.OPEN";
    public static final String WEAR_LAUNCH_APP = "com.samsung.vvm.wearable.action.LAUNCH";

    /**
     * These codes run CALL=0 to BLOCK=4, unlike DeviceActionEnum ordinals where DELETE comes
     * first, so the two numberings cannot be swapped.
     */
    public static final int ACTION_CALL = 0;
    public static final int ACTION_TEXT = 1;
    public static final int ACTION_DELETE = 2;
    public static final int ACTION_OPEN = 3;
    public static final int ACTION_BLOCK = 4;

    public static final String VVM_CAPABILITY = "capability_vvm";
}
