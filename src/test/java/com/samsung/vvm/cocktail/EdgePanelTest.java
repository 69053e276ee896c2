package com.samsung.vvm.cocktail;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ComponentName;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager;
import com.samsung.vvm.R;
import com.samsung.vvm.cocktail.engine.CocktailManager;
import com.samsung.vvm.cocktail.engine.CocktailProvider;
import com.samsung.vvm.cocktail.engine.view.CocktailPlayer;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.testing.AppIdle;
import com.samsung.vvm.testing.Poll;
import com.samsung.vvm.testing.VzwCarrier;
import com.samsung.vvm.testing.VzwInbox;
import com.samsung.vvm.testing.VzwSim;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The edge panel on a device whose edge-panel host (the Slook stand-in) has the app's panel
 * placed, switched on as the debug screen's "enable cocktail" does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VzwSim.App.class)
public class EdgePanelTest {
    private VzwCarrier mCarrier;

    @After
    public void tearDown() throws Exception {
        Debug.ENABLE_COCKTAIL = false;
        AppIdle.await();
        mCarrier.stop();
    }

    @Test
    public void aNewVoicemailShowsOnThePanelAndItsPlayButtonPlaysIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The panel's singletons of an earlier test hold that test's app.
        ReflectionHelpers.setStaticField(CocktailController.class, "sInstance", null);
        ReflectionHelpers.setStaticField(CocktailManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(CocktailPlayer.class, "mCocktailPlayer", null);
        Debug.ENABLE_COCKTAIL = true;
        mCarrier = new VzwCarrier();
        VzwInbox.deliver(mCarrier, 1);

        SlookCocktailManager host = SlookCocktailManager.getInstance(app);
        int panel = host.getCocktailIds(new ComponentName(app, CocktailProvider.class))[0];
        Poll.until("the panel", () -> host.getShownView(panel) != null);
        View shown = host.getShownView(panel).apply(app, new FrameLayout(app));
        assertEquals("5550000001", ((TextView) shown.findViewById(R.id.sender_name)).getText().toString().replaceAll("\\D", ""));
        assertEquals("00:04", ((TextView) shown.findViewById(R.id.duration)).getText().toString());

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audioPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        ShadowMediaPlayer[] created = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = shadow);
        shown.findViewById(R.id.btn_play_pause).performClick();
        Poll.until("playback", () -> created[0] != null && created[0].getState() == ShadowMediaPlayer.State.STARTED);
    }

    /** The recording's file, once downloaded. */
    private static String audioPath() {
        String[] path = new String[1];
        Poll.until("the recording", () -> {
            try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(VmailContent.Attachment.CONTENT_URI,
                    new String[] {"contentUri"}, "contentUri IS NOT NULL", null, null)) {
                return c.moveToFirst() && (path[0] = Uri.parse(c.getString(0)).getPath()) != null;
            }
        });
        return path[0];
    }
}
