/*
 * Lists the playback states, each label matching its constant name, returned by geAction.
 */
package com.samsung.vvm.media;

public enum PlayState
{
    IDLE("IDLE"),
    PLAY("PLAY"),
    PAUSE("PAUSE"),
    RESUME("RESUME"),
    UPDATED("UPDATED");

    private final String mAction;

    private PlayState(final String action)
    {
        this.mAction =  action;
    }

    public final String geAction()
    {
        return this.mAction;
    }
}
