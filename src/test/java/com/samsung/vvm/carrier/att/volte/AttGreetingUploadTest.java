package com.samsung.vvm.carrier.att.volte;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;

import com.samsung.vvm.Controller;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.testing.AppIdle;
import com.samsung.vvm.testing.AttSim;
import com.samsung.vvm.testing.FinishedSetup;
import com.samsung.vvm.testing.ImapAccount;
import com.samsung.vvm.testing.LoopbackVoicemail;
import com.samsung.vvm.testing.Poll;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = AttSim.App.class)
public class AttGreetingUploadTest {
    private static final String PERSONAL = "/private/vendor/vendor.alu/messaging/Greetings/Personal";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private LoopbackVoicemail mBox;

    @After
    public void tearDown() throws Exception {
        AppIdle.await();
        mBox.stop();
    }

    @Test
    public void recordedPersonalGreetingReachesTheServerWhole() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        mBox = new LoopbackVoicemail(0);
        Account account = ImapAccount.save(4, AttSim.SUB_ID, AttSim.MSISDN, mBox);
        FinishedSetup.mark(AttSim.SLOT, account.mId);
        VolteUtility.setAuthState(account.mId, -1);
        String audio = "#!AMR\n<\u0091\u0017\u0016\u00befy\u00e1\u00e0\u0001\u00e7\u00af\u00f0";
        File recording = tmp.newFile("greeting.amr");
        Files.write(recording.toPath(), audio.getBytes(StandardCharsets.ISO_8859_1));
        // The recorder's result, kept as an attachment of the account until it is uploaded.
        VmailContent.Attachment attachment = new VmailContent.Attachment();
        attachment.mAccountKey = account.mId;
        attachment.mFileName = recording.getName();
        attachment.mMimeType = "audio/amr";
        attachment.mContentUri = Uri.fromFile(recording).toString();
        attachment.save(app);

        Controller.getInstance(app).uploadGreeting(account.mId, -1, 1, attachment.mId);
        Poll.until("the greeting on the server", () -> mBox.server.getMetadata(PERSONAL) != null);
        assertEquals("Content-Type: audio/amr\nContent-Transfer-Encoding: binary\n\n" + audio, mBox.server.getMetadata(PERSONAL));
    }
}
