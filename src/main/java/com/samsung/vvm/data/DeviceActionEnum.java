/*
 * Defines the user-facing labels for the actions a message offers, readable through geAction.
 */
package com.samsung.vvm.data;

import com.samsung.vvm.R;
import com.samsung.vvm.VmailWear;

public enum DeviceActionEnum
{
    /**
     * Resource labels are read once when the enum first loads, so VmailWear.getAppContext() must
     * already return a context by then; PLAY, TRANSCRIPT, PAUSE and RESUME use fixed English text.
     */
    DELETE(VmailWear.getAppContext().getResources().getString(R.string.action_delete)) ,
    PLAY("Play"),
    TEXT(VmailWear.getAppContext().getResources().getString(R.string.action_reply)),
    CALL(VmailWear.getAppContext().getResources().getString(R.string.action_callback)),
    OPEN(VmailWear.getAppContext().getResources().getString(R.string.action_open_on_phone)),
    BLOCK(VmailWear.getAppContext().getResources().getString(R.string.action_block_app)),
    TRANSCRIPT("Transcript"),
    PAUSE("Pause"),
    RESUME("Resume");


    private final String mAction;

    private DeviceActionEnum(final String action)
    {
        this.mAction =  action;
    }

    public final String geAction()
    {
        return this.mAction;
    }
}
