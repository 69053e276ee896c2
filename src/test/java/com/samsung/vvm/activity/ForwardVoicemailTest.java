/*
 * Covers the three ways a downloaded voicemail leaves the app as a share intent. One is
 * MessageForward's SMS button, which sends the recording with its transcript. Another is the
 * message view's forward menu, which wraps the share in a chooser. The last is MessageReply, which
 * sends a freshly recorded reply to the caller. Each test adds a voicemail through
 * DownloadedVoicemail, opens the screen with Screens.open, clicks, polls until a started activity
 * is seen, then inspects that intent and the bytes of the file it points to.
 */
package com.samsung.vvm.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.samsung.vvm.R;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.testing.AmrClip;
import com.samsung.vvm.testing.DownloadedVoicemail;
import com.samsung.vvm.testing.FinishedSetup;
import com.samsung.vvm.testing.IndexedMediaStore;
import com.samsung.vvm.testing.Poll;
import com.samsung.vvm.testing.Screens;
import com.samsung.vvm.testing.VzwSim;
import com.samsung.vvm.utils.Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Sharing a downloaded voicemail from the message view, forwarding it (MessageForward) and answering it with a recorded reply
 * (MessageReply), opened with the extras the app's forward and reply helpers give them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VzwSim.App.class)
public class ForwardVoicemailTest {
    /**
     * Closes every screen a test opened, so activities do not carry over into the next test.
     */
    @After
    public void tearDown() {
        Screens.closeAll();
    }

    @Test
    public void forwardBySmsSharesTheRecordingAndTranscript() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DownloadedVoicemail box = new DownloadedVoicemail(VzwSim.SLOT, VzwSim.SUB_ID, VzwSim.MDN);
        VmailContent.Message voicemail = box.add("5550001111", 1_700_000_000_000L);
        // Sets the transcription column, which the forward screen is expected to put in
        // EXTRA_TEXT.
        ContentValues transcript = new ContentValues();
        transcript.put("transcription", "Call me back");
        VmailContent.update(app, VmailContent.Message.CONTENT_URI, voicemail.mId, transcript);

        MessageForward forward = Screens.open(new Intent(app, MessageForward.class)
                .putExtra(MessageCompose.EXTRA_ACCOUNT_ID, box.account.mId)
                .putExtra(MessageCompose.EXTRA_MESSAGE_ID, voicemail.mId));
        forward.findViewById(R.id.sms).performClick();
        // The click's work runs asynchronously; peek leaves the intent in place, so
        // getNextStartedActivity below still returns it.
        Poll.until("the share started", () -> shadowOf(forward).peekNextStartedActivity() != null);

        Intent share = shadowOf(forward).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("audio/*", share.getType());
        assertEquals("Call me back", share.getStringExtra(Intent.EXTRA_TEXT));
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Exactly one stream is expected, and its path is read straight as a file whose bytes must
        // equal the stored clip.
        assertEquals(1, streams.size());
        assertArrayEquals(AmrClip.BYTES,
                Files.readAllBytes(new File(streams.get(0).getPath()).toPath()));
        // The forward screen is expected to finish once it hands off the share.
        assertTrue(forward.isFinishing());
    }

    @Test
    public void shareFromTheMessageViewSendsACopyOfTheRecording() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File storage = Environment.getExternalStorageDirectory();
        // The forward menu's stream is resolved to a file through this media store, via pathOf.
        IndexedMediaStore media = IndexedMediaStore.install();
        DownloadedVoicemail box = new DownloadedVoicemail(VzwSim.SLOT, VzwSim.SUB_ID, VzwSim.MDN);
        // Marks setup finished for this slot and account before the message view is opened.
        FinishedSetup.mark(VzwSim.SLOT, box.account.mId);
        long messageId = box.add("5550001111", 1_700_000_000_000L).mId;

        VmailActivity view = Screens.open(Util.createOpenMessageIntent(app, box.account.mId, box.inbox.mId, messageId));
        // clickMenuItem returns whether the item was handled, so a missing or ignored forward item
        // fails here.
        assertTrue(shadowOf(view).clickMenuItem(R.id.forward));
        Poll.until("the share started", () -> shadowOf(view).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The real share intent sits inside the chooser's EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("audio/*", share.getType());
        File shared = new File(media.pathOf(share.getParcelableExtra(Intent.EXTRA_STREAM)));
        // The shared file is a copy placed in VisualVoiceMail/share under external storage, with
        // bytes identical to the clip.
        assertEquals(new File(storage, "VisualVoiceMail/share"), shared.getParentFile());
        assertArrayEquals(AmrClip.BYTES, Files.readAllBytes(shared.toPath()));
    }

    @Test
    public void voiceReplyTextsTheRecordingToTheCaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File storage = Environment.getExternalStorageDirectory();
        DownloadedVoicemail box = new DownloadedVoicemail(VzwSim.SLOT, VzwSim.SUB_ID, VzwSim.MDN);
        VmailContent.Message voicemail = box.add("5550001111", 1_700_000_000_000L);
        MessageReply reply = Screens.open(new Intent(app, MessageReply.class)
                .putExtra(MessageCompose.EXTRA_MESSAGE_ID, voicemail.mId));

        // The recorder hands over its finished recording
        File recording = new File(app.getCacheDir(), "reply.amr");
        // Six header bytes are enough for a small recording file whose copy can be compared byte
        // for byte.
        Files.write(recording.toPath(), new byte[] {'#', '!', 'A', 'M', 'R', '\n'});
        // Calls the recorder callback directly with the file's path and 1, as the recorder would
        // when it stops.
        reply.mMediaRecorderCallback.onStopRecording(recording.getPath(), 1);
        reply.findViewById(R.id.sms).performClick();
        Poll.until("the share started", () -> shadowOf(reply).peekNextStartedActivity() != null);

        Intent share = shadowOf(reply).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The reply is addressed to the voicemail's caller through EXTRA_PHONE_NUMBER.
        assertEquals("5550001111", share.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
        File shared = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(new File(storage, "VisualVoiceMail/share"), shared.getParentFile());
        // The stream is a file URI copied into the share folder, and it must hold exactly the
        // recorded bytes.
        assertArrayEquals(Files.readAllBytes(recording.toPath()), Files.readAllBytes(shared.toPath()));
    }
}
