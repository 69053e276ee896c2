/*
 * Runs one long scenario through the voicemail archive, and each stage leaves the state the next
 * one needs. A downloaded message is saved from its message view, and the test checks the .eml and
 * .amr files this writes. The saved-files list shows the recording with its length, reloads on a
 * media-mounted broadcast and plays the file on a tap. The daily alarm armed by the save then
 * strips the downloaded attachment. Finally the message and archive rows are deleted and the
 * Archived tab imports the saved file back. The shadow media player is given each file's length
 * before the screen reads it.
 */
package com.samsung.vvm.archive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.samsung.vvm.R;
import com.samsung.vvm.activity.ArchivedFileList;
import com.samsung.vvm.activity.VmailActivity;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.testing.AmrClip;
import com.samsung.vvm.testing.AppIdle;
import com.samsung.vvm.testing.DescendantNotifications;
import com.samsung.vvm.testing.DownloadedVoicemail;
import com.samsung.vvm.testing.FinishedSetup;
import com.samsung.vvm.testing.IndexedMediaStore;
import com.samsung.vvm.testing.Poll;
import com.samsung.vvm.testing.Screens;
import com.samsung.vvm.testing.VzwSim;
import com.samsung.vvm.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/**
 * Saving a voicemail from the message view, the saved files' list and the daily cleanup.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VzwSim.App.class)
public class ArchiveTest {
    @Test
    public void savedVoicemailIsWrittenListedPlayableCleanedUpByTheDailyAlarmAndImportedBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File storage = Environment.getExternalStorageDirectory();
        // Installed before any save, so the play intent's content Uri can later be mapped back to
        // a file path with pathOf.
        IndexedMediaStore media = IndexedMediaStore.install();
        DownloadedVoicemail box = new DownloadedVoicemail(VzwSim.SLOT, VzwSim.SUB_ID, VzwSim.MDN);
        FinishedSetup.mark(VzwSim.SLOT, box.account.mId);
        // The caller number given here is what later shows in the .eml header and in the row
        // imported at the end.
        long messageId = box.add("5550001111", 1_700_000_000_000L).mId;

        VmailActivity view = Screens.open(Util.createOpenMessageIntent(app, box.account.mId, box.inbox.mId, messageId));
        assertTrue(shadowOf(view).clickMenuItem(R.id.move_archive));
        // The warning dialog does not appear at once, so the test polls for it and then confirms
        // it with the positive button.
        Poll.until("the save warning", () -> ShadowAlertDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The move is not immediate; the test polls until the message's mailbox key equals the
        // archive mailbox's id.
        Poll.until("the voicemail moved to the archive", () -> message(app, messageId).mMailboxKey == box.archive.mId);

        // The message as an .eml and its recording as an .amr, both under VisualVoiceMail
        File eml = new File(message(app, messageId).mArchivedPath);
        // The .eml goes to the hidden .data folder, and the .amr goes one level up in
        // VisualVoiceMail itself.
        assertEquals(new File(storage, "VisualVoiceMail/.data"), eml.getParentFile());
        assertTrue(Files.readString(eml.toPath()).contains("x-cli_number: 5550001111"));
        // After the save, the attachment's content Uri points at the saved recording, so its path
        // names the .amr.
        File amr = new File(Uri.parse(DownloadedVoicemail.attachments(messageId)[0].mContentUri).getPath());
        assertEquals(new File(storage, "VisualVoiceMail"), amr.getParentFile());
        assertArrayEquals(AmrClip.BYTES, Files.readAllBytes(amr.toPath()));

        // Listed by the saved voicemails screen, with the recording's length; a tap plays the file
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(amr.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        ArchivedFileList list = Screens.open(new Intent(app, ArchivedFileList.class));
        ListView files = list.findViewById(R.id.file_list);
        assertEquals(1, files.getAdapter().getCount());
        ArchivedFileList.FileInfo saved = (ArchivedFileList.FileInfo) files.getAdapter().getItem(0);
        assertEquals(amr.getName(), saved.getFileName());
        // The duration is filled in after the list appears, so the test polls for it rather than
        // asserting it at once.
        Poll.until("the length read", () -> saved.getDuration() == 4);
        // A mounted volume refreshes the list (here a legacy saved file has appeared)
        File legacy = new File(amr.getParentFile(), "legacy.qcp");
        Files.write(legacy.toPath(), new byte[] {1});
        // Dated a minute before the .amr, so with the list newest first the .amr stays at position
        // 0 after the reload.
        legacy.setLastModified(amr.lastModified() - 60000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(legacy.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The broadcast carries the storage root as its data, which is what makes the list reload.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(storage)));
        Poll.until("the list reloaded", () -> ((ListView) list.findViewById(R.id.file_list)).getAdapter().getCount() == 2);
        // The list view is looked up again after the reload before its items are read.
        files = list.findViewById(R.id.file_list);
        assertEquals(amr.getName(), ((ArchivedFileList.FileInfo) files.getAdapter().getItem(0)).getFileName());
        shadowOf(files).performItemClick(0);
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // The play intent carries a media-store Uri rather than a file path; pathOf maps it back
        // to the .amr.
        assertEquals(amr.getPath(), media.pathOf(play.getData()));

        // The first save armed the daily cleanup; when it fires, the saved message drops its
        // downloaded attachment
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // The save armed a repeating alarm; its pending intent carries the cleanup action checked
        // next.
        ShadowAlarmManager.ScheduledAlarm cleanup = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals("com.samsung.vvm.intent.action.CLEAN_ARCHIVE", shadowOf(cleanup.operation).getSavedIntent().getAction());
        assertEquals(AlarmManager.INTERVAL_DAY, cleanup.interval);
        shadowOf(alarms).fireAlarm(cleanup);
        // Firing the alarm is enough; the test then polls until the message is marked as not
        // loaded.
        Poll.until("the archive cleaned up", () -> message(app, messageId).mFlagLoaded == 0);
        // The attachment row stays, but its content Uri is cleared.
        assertEquals("", DownloadedVoicemail.attachments(messageId)[0].mContentUri);

        // With the archive's rows gone, as after the app's data was cleared, the Archived tab
        // imports the saved file again: one row, with its caller
        app.getContentResolver().delete(VmailContent.Message.CONTENT_URI, "_id=?", new String[] {String.valueOf(messageId)});
        app.getContentResolver().delete(Mailbox.CONTENT_URI, "_id=?", new String[] {String.valueOf(box.archive.mId)});
        DescendantNotifications.forward(VmailContent.CONTENT_URI, VmailContent.Message.CONTENT_URI,
                VmailContent.Message.CONTENT_URI_COMPLEX);
        VmailActivity inbox = Screens.open(Util.createOpenAccountInboxIntent(app, box.account.mId));
        inbox.findViewById(R.id.tab_archive).performClick();
        // Each pass moves the main looper clock on by 200 ms, so delayed work can run before the
        // list is checked again.
        Poll.until("the file imported", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return !Screens.listed(inbox).isEmpty();
        });
        // After the first row appears, background work is awaited and 3 seconds more pass. A
        // second import within that time would leave a duplicate row, and the exact one-item list
        // would fail.
        AppIdle.await();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(List.of("5550001111"), Screens.listed(inbox));
    }

    /**
     * Reloads the row on every call, so the polls above always see the current database state.
     */
    private static VmailContent.Message message(Application app, long id) {
        return VmailContent.Message.restoreMessageWithId(app, id);
    }
}
