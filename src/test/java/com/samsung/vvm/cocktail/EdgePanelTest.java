/*
 * Delivers a voicemail with the edge panel switched on, reads back the views the edge-panel host
 * was given for the app's panel, checks the sender and duration they show, and then presses their
 * play button until Robolectric's media player shadow reports that playback has started.
 */
package com.samsung.vvm.cocktail;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ComponentName;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager;
import com.samsung.vvm.R;
import com.samsung.vvm.cocktail.engine.CocktailProvider;
import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.testing.Poll;
import com.samsung.vvm.testing.VzwCarrier;
import com.samsung.vvm.testing.VzwSim;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The edge panel on a device whose edge-panel host (the Slook stand-in) has the app's panel
 * placed, switched on as the debug screen's "enable cocktail" does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VzwSim.App.class)
public class EdgePanelTest {
    @Rule
    public final VzwCarrier mCarrier = new VzwCarrier();

    @Test
    public void aNewVoicemailShowsOnThePanelAndItsPlayButtonPlaysIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Debug.ENABLE_COCKTAIL = true;
        // deliver(1) gives the voicemail whose sender digits and 00:04 duration are checked below.
        mCarrier.deliver(1);

        SlookCocktailManager host = SlookCocktailManager.getInstance(app);
        // The first panel id registered for this app's CocktailProvider is taken as the panel.
        int panel = host.getCocktailIds(new ComponentName(app, CocktailProvider.class))[0];
        Poll.until("the panel", () -> host.getShownView(panel) != null);
        // The shown views are applied into real views under a throwaway FrameLayout parent so that
        // findViewById can reach their children.
        View shown = host.getShownView(panel).apply(app, new FrameLayout(app));
        // Non-digits are stripped, so the way the number is formatted does not affect the check.
        assertEquals("5550000001", ((TextView) shown.findViewById(R.id.sender_name)).getText().toString().replaceAll("\\D", ""));
        assertEquals("00:04", ((TextView) shown.findViewById(R.id.duration)).getText().toString());

        // ShadowMediaPlayer needs media info for a data source before it can prepare it; 4000 ms
        // matches the 00:04 shown, and 0 is the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VzwCarrier.recordingPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        ShadowMediaPlayer[] created = new ShadowMediaPlayer[1];
        // The create listener keeps the shadow of whichever player the play button creates, and
        // the poll watches that shadow's state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = shadow);
        shown.findViewById(R.id.btn_play_pause).performClick();
        Poll.until("playback", () -> created[0] != null && created[0].getState() == ShadowMediaPlayer.State.STARTED);
    }
}
