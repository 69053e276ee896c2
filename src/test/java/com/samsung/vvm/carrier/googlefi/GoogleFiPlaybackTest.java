/*
 * Feeds voicemails in through the platform voicemail provider and follows them into the inbox.
 * receive inserts a voicemail and sends the two announcements, openInbox starts VmailActivity the
 * way the restart intent does, and clickVoicemail waits for the row and taps it. One test plays
 * audio that the provider holds, and the other, with no audio, expects a fetch broadcast to the
 * carrier's app. fetchRequests filters the app's sent broadcasts down to fetch requests.
 */
package com.samsung.vvm.carrier.googlefi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.VoicemailContract;
import android.widget.ExpandableListView;

import com.samsung.vvm.R;
import com.samsung.vvm.activity.VmailActivity;
import com.samsung.vvm.activity.bean.MessageBean;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.common.utility.IntentUtilities;
import com.samsung.vvm.testing.GoogleFiPhone;
import com.samsung.vvm.testing.Poll;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = GoogleFiPhone.App.class)
public class GoogleFiPlaybackTest {
    /** The platform stores a voicemail and announces it (NEW_VOICEMAIL, then PROVIDER_CHANGED). */
    private static Uri receive(boolean withAudio) throws Exception {
        Uri uri = GoogleFiPhone.insertVoicemail("6505550111", 1733220000000L, withAudio);
        GoogleFiPhone.announceNew(uri);
        GoogleFiPhone.announceChanged();
        return uri;
    }

    /** The inbox as the setup screen opens it. */
    private static ExpandableListView openInbox() {
        Activity inbox = Robolectric.buildActivity(VmailActivity.class, IntentUtilities.createRestartAppIntent(
                RuntimeEnvironment.getApplication(), VmailActivity.class)).setup().get();
        return inbox.findViewById(android.R.id.list);
    }

    /** Waits for the voicemail's row (below its date header, with its attachment) and clicks it. */
    private static void clickVoicemail(ExpandableListView list, Uri uri) {
        // Group 0 is the date header and group 1 the voicemail. The row can show before its
        // attachment is linked, so all three conditions are polled together.
        Poll.until("inbox row", () -> list.getChildCount() > 1 && list.getExpandableListAdapter().getGroupCount() > 1
                && ((MessageBean) list.getExpandableListAdapter().getGroup(1)).getAttachment() != null);
        MessageBean bean = (MessageBean) list.getExpandableListAdapter().getGroup(1);
        assertEquals("6505550111", bean.getFromList());
        assertEquals(uri.toString(), bean.getAttachment().mContentUri);
        // The group is turned into a flat list position, and the child index is taken relative to
        // the first visible row. For example, flat 1 with first visible 0 taps child 1.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1));
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, list.getItemIdAtPosition(flat));
        // Idling runs the work the click posted, so the expanded row and its play button can
        // appear.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A voicemail arriving while the inbox is open shows there and plays from the platform provider. */
    @Test
    public void receivedVoicemailShowsAndPlays() throws Exception {
        ExpandableListView list = openInbox();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Registered before the voicemail arrives, so every player created afterwards is collected
        // and the first one can be checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        Uri uri = receive(true);
        // The media info is keyed by the provider Uri, the same data source the player is expected
        // to be given.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri.toString()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        clickVoicemail(list, uri);
        Poll.until("play button", () -> list.findViewById(R.id.play_pause) != null);
        list.findViewById(R.id.play_pause).performClick();

        // Started state on the first player created shows playback began from that Uri.
        Poll.until("playback", () -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(uri.toString()), players.get(0).getDataSource());
    }

    /** Clicking a voicemail whose audio is not downloaded asks the carrier's app to fetch it. */
    @Test
    public void missingAudioIsFetched() throws Exception {
        Uri uri = receive(false);
        // An attachment row appears even without audio; the message id is the last segment of the
        // provider Uri.
        Poll.until("attachment", () -> VmailContent.Attachment.restoreAttachmentsWithMessageId(
                RuntimeEnvironment.getApplication(), Long.parseLong(uri.getLastPathSegment())).length == 1);

        clickVoicemail(openInbox(), uri);

        // Exactly one fetch request is expected for the one click.
        Poll.until("fetch request", () -> fetchRequests().size() == 1);
        Intent fetch = fetchRequests().get(0);
        assertEquals(uri, fetch.getData());
        assertEquals("com.google.android.apps.tycho", fetch.getPackage());
    }

    private static List<Intent> fetchRequests() {
        List<Intent> found = new ArrayList<>();
        // Every broadcast the app has sent is scanned and only fetch-voicemail actions are kept,
        // so other broadcasts don't affect the count.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (VoicemailContract.ACTION_FETCH_VOICEMAIL.equals(i.getAction())) found.add(i);
        }
        return found;
    }
}
