/*
 * Holds the notification group key for mail entries and a static map, filled once at class load,
 * from each wearable action to its intent action string.
 */
package com.samsung.vvm.wearable;

import java.util.HashMap;

public class WearableUtils
{
    public static final String GROUP_KEY_MAILS = "group_key_mails";

    public static HashMap<WearableActionEnum, String> mActionMap = new HashMap<>();
    static
    {
        mActionMap.put(WearableActionEnum.DELETE, "com.samsung.vvm.wearable.action.DELETE");
        mActionMap.put(WearableActionEnum.PLAY, "com.samsung.vvm.wearable.action.PLAY");
        mActionMap.put(WearableActionEnum.REPLY, "com.samsung.vvm.wearable.action.TEXT");
    }
}
