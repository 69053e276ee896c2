/*
 * Exercises the inbox screen the way a user does, after three voicemails have been delivered.
 * setUp forwards change notifications so observers of the parent URIs see child changes. It then
 * delivers the messages, launches the launcher activity and opens the VmailActivity it starts.
 * Last, it waits until the list stops reloading. Helpers find a row by its caller's display name,
 * long-press it into selection mode, tap a bottom-bar item and confirm its dialog, and read
 * message columns straight from the provider. Each test then polls both the stored rows and the
 * shown list, because the app updates them on other threads and after delays.
 */
package com.samsung.vvm.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.widget.SearchView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.samsung.vvm.Controller;
import com.samsung.vvm.R;
import com.samsung.vvm.activity.bean.MessageBean;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.common.utility.AttachmentUtilities;
import com.samsung.vvm.testing.AmrClip;
import com.samsung.vvm.testing.AppIdle;
import com.samsung.vvm.testing.DescendantNotifications;
import com.samsung.vvm.testing.Poll;
import com.samsung.vvm.testing.Screens;
import com.samsung.vvm.testing.VzwCarrier;
import com.samsung.vvm.testing.VzwSim;
import com.samsung.vvm.vvmapp.VVMApplication;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The inbox (VmailActivity, opened by the launcher) over three voicemails that a STATUS and a
 * SYNC SMS brought from the carrier's IMAP stand-in; each job is done as the user does it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VzwSim.App.class)
public class InboxTest {
    @Rule
    public final VzwCarrier mCarrier = new VzwCarrier();
    private long mAccountId;
    private VmailActivity mInbox;

    @Before
    public void setUp() {
        // Without this, updates to message rows may not reach observers registered on the parent
        // URIs, and the list would not reload.
        DescendantNotifications.forward(VmailContent.CONTENT_URI, VmailContent.Message.CONTENT_URI,
                VmailContent.Message.CONTENT_URI_COMPLEX);
        mAccountId = mCarrier.deliver(3);
        // The launcher activity starts VmailActivity rather than showing the inbox itself, so that
        // started intent is opened instead.
        mInbox = open(shadowOf(Robolectric.buildActivity(VVMApplication.class).setup().get()).getNextStartedActivity());
        settle();
    }

    /**
     * The user acts once the app's follow-up work is done and the list shows its result: no
     * command queued and no reload of the list within three seconds of the app's time.
     */
    private void settle() {
        // A one-element array lets the observer and the poll lambda share a counter they can
        // change.
        int[] reloads = {0};
        ((ExpandableListView) mInbox.findViewById(android.R.id.list)).getExpandableListAdapter()
                .registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        reloads[0]++;
                    }
                });
        // Each round records the reload count, waits for app work, moves the main looper three
        // seconds ahead, then lets half a second of real time pass for other threads to post a
        // reload. The round passes only if no onChanged arrived meanwhile. For example, a reload
        // during round one gives seen 0 against 1, so a second round runs.
        Poll.until("the list settled", 60000, () -> {
            int seen = reloads[0];
            AppIdle.await();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            long end = System.currentTimeMillis() + 500;
            // Busy-waits on the wall clock, because work on background threads does not follow the
            // paused looper's clock.
            Poll.until("a reload to show", () -> System.currentTimeMillis() > end);
            return reloads[0] == seen;
        });
    }

    /** Waits for the screen to show what the condition looks for; the list reloads after a short throttle. */
    private static void untilShown(String what, BooleanSupplier condition) {
        Poll.until(what, () -> {
            // Each check first moves the main looper 200 ms, so delayed reloads and dialogs get
            // posted before the condition is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }

    private static VmailActivity open(Intent intent) {
        VmailActivity activity = Robolectric.buildActivity(VmailActivity.class, intent).setup().get();
        Poll.until("the list", () -> !Screens.listed(activity).isEmpty());
        return activity;
    }

    /** Flat list position of the row of the given caller. */
    private int rowOf(String caller) {
        ExpandableListView list = mInbox.findViewById(android.R.id.list);
        // Flat positions also include group rows, so only MessageBean items are compared; an
        // unmatched caller throws AssertionError.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof MessageBean && caller.equals(((MessageBean) item).getDisplayName())) return i;
        }
        throw new AssertionError(caller + " not listed");
    }

    private MessageBean bean(String caller) {
        return (MessageBean) ((ExpandableListView) mInbox.findViewById(android.R.id.list)).getItemAtPosition(rowOf(caller));
    }

    private long idOf(String caller) {
        return bean(caller).getId();
    }

    /** A long press on the caller's row: selection mode with that row selected. */
    private void select(String caller) {
        ExpandableListView list = mInbox.findViewById(android.R.id.list);
        int pos = rowOf(caller);
        // getChildAt takes an index among visible children, hence the subtraction of the first
        // visible position; a row off screen would give null.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getItemIdAtPosition(pos));
        // Runs the work the long press posted, so selection mode is up before the caller
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps an item of the selection mode's bottom bar, then OK on the dialog it shows. */
    private void actAndConfirm(int itemId) {
        ((BottomNavigationView) mInbox.findViewById(R.id.bottom_navigation_selected_mode)).setSelectedItemId(itemId);
        // Setting the selected item only fires the bar's listener; the dialog shows
        // asynchronously, so the test waits for it.
        Poll.until("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static Cursor rows(Uri uri, String selection, String... args) {
        return RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, args, null);
    }

    private static int intColumn(long messageId, String column) {
        try (Cursor c = rows(VmailContent.Message.CONTENT_URI, "_id=?", String.valueOf(messageId))) {
            // A missing row gives -1, which never equals a real flag or mailbox id, so polls keep
            // waiting.
            return c.moveToFirst() ? c.getInt(c.getColumnIndexOrThrow(column)) : -1;
        }
    }

    @Test
    public void openingAVoicemailPlaysItsAudio() throws Exception {
        File[] audio = new File[1];
        Poll.until("the recording", () -> {
            try (Cursor c = rows(VmailContent.Attachment.CONTENT_URI, "messageKey=? AND contentUri IS NOT NULL",
                    String.valueOf(idOf("5550000003")))) {
                // The assignment inside the condition keeps the file of the first loaded
                // attachment for use after the poll.
                return c.moveToFirst() && (audio[0] = AttachmentUtilities.getAttachmentFilename(RuntimeEnvironment.getApplication(),
                        c.getLong(c.getColumnIndexOrThrow("accountKey")), c.getLong(c.getColumnIndexOrThrow("_id")))) != null;
            }
        });
        assertArrayEquals(AmrClip.BYTES, Files.readAllBytes(audio[0].toPath()));
        // Registers a 4000 ms clip with no preparation delay, so the shadow player can prepare and
        // start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio[0].getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        ShadowMediaPlayer[] created = new ShadowMediaPlayer[1];
        // Captures the shadow of the player the app creates, so its state can be checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = shadow);

        ExpandableListView list = mInbox.findViewById(android.R.id.list);
        int pos = rowOf("5550000003");
        // Clicking the row expands it, which adds the play_pause control the next poll waits for.
        list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getItemIdAtPosition(pos));
        Poll.until("the row's player", () -> list.findViewById(R.id.play_pause) != null);
        list.findViewById(R.id.play_pause).performClick();

        Poll.until("playback", () -> created[0] != null && created[0].getState() == ShadowMediaPlayer.State.STARTED);
    }

    @Test
    public void aSwipedDeleteGoesThroughWhileAnotherRowIsOpen() {
        long open = idOf("5550000003");
        // The recording must be loaded first, or the expanded row may not offer a player.
        Poll.until("the recording", () -> intColumn(open, "flagLoaded") == 1);
        ExpandableListView list = mInbox.findViewById(android.R.id.list);
        int pos = rowOf("5550000003");
        list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getItemIdAtPosition(pos));
        Poll.until("the row's player", () -> list.findViewById(R.id.play_pause) != null);

        long id = idOf("5550000001");
        ExpandableMessageAdapter adapter = (ExpandableMessageAdapter) list.getExpandableListAdapter();
        // deleteItemAnimation takes an index in the adapter's total list, not the flat list
        // position used by rowOf.
        adapter.deleteItemAnimation(adapter.getTotalList().indexOf(bean("5550000001")));
        // untilShown is used here because the delete dialog only appears after looper time passes.
        untilShown("the delete dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        long inbox = Mailbox.restoreMailboxOfType(mInbox, mAccountId, 0).mId;
        // The message moves away from the inbox mailbox rather than disappearing, so the test
        // compares mailboxKey.
        Poll.until("the row to leave the inbox", () -> intColumn(id, "mailboxKey") != inbox);
    }

    @Test
    public void deleteTakesTheVoicemailOutOfTheInbox() {
        long id = idOf("5550000002");
        select("5550000002");
        actAndConfirm(R.id.bottom_delete);

        long inbox = Mailbox.restoreMailboxOfType(mInbox, mAccountId, 0).mId;
        Poll.until("the row to leave the inbox", () -> intColumn(id, "mailboxKey") != inbox);
        // The deleted caller must also drop out of the shown list, leaving the other two in their
        // listed order.
        untilShown("the list to drop it", () -> Screens.listed(mInbox).equals(List.of("5550000003", "5550000001")));
    }

    @Test
    public void markHeardThenUnheardUpdatesTheRow() {
        long id = idOf("5550000001");
        select("5550000001");
        // The assertions expect bar item 3 to set flagRead to 1, and item 4 to set it back to 0.
        actAndConfirm(3);
        Poll.until("flagRead 1", () -> intColumn(id, "flagRead") == 1);
        untilShown("the row shown heard", () -> bean("5550000001").getFlagRead() == 1);

        // Clears the earlier dialog, so the next wait sees the new dialog rather than the old one.
        ShadowAlertDialog.reset();
        select("5550000001");
        actAndConfirm(4);
        Poll.until("flagRead 0", () -> intColumn(id, "flagRead") == 0);
    }

    @Test
    public void searchListsOnlyTheMatchingVoicemails() {
        SearchView search = mInbox.getVoiceMailSearchView();
        search.setVisibility(View.VISIBLE);
        // Submitting the query starts a new activity with ACTION_SEARCH instead of filtering this
        // screen.
        search.setQuery("0000002", true);

        Intent results = shadowOf(mInbox).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, results.getAction());
        assertEquals(List.of("5550000002"), Screens.listed(open(results)));
    }

    @Test
    public void sortByHeardListsUnheardFirst() {
        long heard = idOf("5550000003");
        // Marks one message heard through Controller, so the sort has something to tell apart.
        Controller.getInstance(mInbox).setMessageRead(heard, true);
        Poll.until("one heard", () -> intColumn(heard, "flagRead") == 1);
        shadowOf(mInbox).clickMenuItem(R.id.sort);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(SortHelper.SORT_BY_HEARD_AND_UNHEARD);

        // Under this sort the heard 5550000003 moves to the end, after the two unheard rows.
        untilShown("the new order", () -> Screens.listed(mInbox).equals(List.of("5550000002", "5550000001", "5550000003")));
    }

    @Test
    public void saveMovesTheVoicemailToTheArchiveAsAFile() {
        long id = idOf("5550000003");
        select("5550000003");
        actAndConfirm(R.id.bottom_save);

        long archive = Mailbox.restoreMailboxOfType(mInbox, mAccountId, 11).mId;
        // Saving moves the message into the archive mailbox and records the path of a written
        // file.
        Poll.until("the row in the archive", () -> intColumn(id, "mailboxKey") == archive);
        try (Cursor c = rows(VmailContent.Message.CONTENT_URI, "_id=?", String.valueOf(id))) {
            c.moveToFirst();
            assertTrue(new File(c.getString(c.getColumnIndexOrThrow("archivedPath"))).isFile());
        }
    }
}
