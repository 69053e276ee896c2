package com.samsung.vvm.media.player.state;

import com.samsung.vvm.media.player.PlayerContext;

// rewind functionality, which is common to both playing & paused states
public class PlayingPausedCommon extends State {

    protected PlayingPausedCommon(PlayerContext playerContext) {
        super(playerContext);
    }

    /**
     * Rewind is skip message 2, separate from fast-forward's 1, so each stop removes only its own
     * messages.
     */
    @Override
    public void startRewind() {
        super.startRewind();

        // send message for handling rewind scenario
        mSkipHandler.sendEmptyMessage(2);
    }

    @Override
    public void stopRewind() {
        super.stopRewind();

        // Clears any pending rewind message 2.
        mSkipHandler.removeMessages(2);
    }

}
