/*
 * Delivers one voicemail, registers a 4000 ms recording for the path the player loads, and
 * captures the ShadowMediaPlayer it creates. A wearable PLAY broadcast carrying the message id and
 * FROM_WEAR starts VmailActivity, which the test builds from the started intent. Once playback
 * reaches STARTED, the activity is paused and loses window focus, and the player has to reach
 * PAUSED.
 */
package com.samsung.vvm.scover;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.samsung.vvm.activity.VmailActivity;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.testing.Poll;
import com.samsung.vvm.testing.VzwCarrier;
import com.samsung.vvm.testing.VzwSim;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The voicemail player and the phone's flip cover (SCoverTracker on the cover SDK's stand-in, a
 * phone without a cover): no cover is closed, so playback pauses when the player's screen is left.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VzwSim.App.class)
public class CoverTest {
    @Rule
    public final VzwCarrier mCarrier = new VzwCarrier();

    @Test
    public void withNoCoverClosedLeavingThePlayerPausesPlayback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        mCarrier.deliver(1);
        // MediaInfo takes the duration (4000 ms) and the preparation delay (0). Registering it
        // under the recording's path lets the shadow player accept that data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VzwCarrier.recordingPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        ShadowMediaPlayer[] created = new ShadowMediaPlayer[1];
        // The listener keeps the shadow of the player most recently created; the one-slot array
        // lets the lambda store it for the polls below.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = shadow);

        // The watch's PLAY opens the voicemail's player, which starts on its own
        app.sendBroadcast(new Intent("com.samsung.vvm.wearable.action.PLAY").setPackage(app.getPackageName())
                .putExtra("com.samsung.vvm.intent.extra.NEW_NOTIFICATION_MSG_ID", firstMessageId())
                .putExtra("com.samsung.vvm.intent.extra.FROM_WEAR", true));
        // Idling lets the PLAY receiver run and start the activity that getNextStartedActivity
        // then returns.
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<VmailActivity> player = Robolectric.buildActivity(VmailActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        Poll.until("playback", () -> created[0] != null && created[0].getState() == ShadowMediaPlayer.State.STARTED);

        // The lifecycle pause and the loss of window focus together play the part of the user
        // leaving the player's screen.
        player.pause();
        player.get().onWindowFocusChanged(false);
        Poll.until("the pause", () -> created[0].getState() == ShadowMediaPlayer.State.PAUSED);
    }

    /**
     * Returns the _id of the first Message row without a filter; that row is the only voicemail,
     * since just one was delivered. The cursor is closed by try-with-resources.
     */
    private static long firstMessageId() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(VmailContent.Message.CONTENT_URI,
                new String[] {"_id"}, null, null, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }
}
