/*
 * Sets the player's state and returns the previous state, which the states use to decide how to
 * resume.
 */
package com.samsung.vvm.media.player.state;

import com.samsung.vvm.media.utils.MediaState;

public interface IStateShifter {

    public void setStateInterrupt(int what, int timeOut);

    public void setState(MediaState state);

    public IState getPreviousState();
}
