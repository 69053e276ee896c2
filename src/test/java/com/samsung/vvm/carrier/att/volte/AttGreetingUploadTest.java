/*
 * Checks that a personal greeting recorded to a file reaches the fake IMAP server byte for byte.
 * The file is saved as an attachment row of the account, and Controller.uploadGreeting is called
 * with that row's id. The test then polls the server's metadata entry for the personal greeting
 * path. The expected value is a MIME header followed by the clip's bytes decoded as ISO-8859-1.
 * That charset maps each byte to exactly one char, so any changed or dropped byte fails the
 * comparison.
 */
package com.samsung.vvm.carrier.att.volte;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;

import com.samsung.vvm.Controller;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.testing.AmrClip;
import com.samsung.vvm.testing.AttCarrier;
import com.samsung.vvm.testing.AttSim;
import com.samsung.vvm.testing.Poll;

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
    /**
     * The metadata key the upload is checked under.
     */
    private static final String PERSONAL = "/private/vendor/vendor.alu/messaging/Greetings/Personal";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public final AttCarrier mCarrier = new AttCarrier();

    @Test
    public void recordedPersonalGreetingReachesTheServerWhole() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = mCarrier.setUpAccount();
        File recording = tmp.newFile("greeting.amr");
        Files.write(recording.toPath(), AmrClip.BYTES);
        // The recorder's result, kept as an attachment of the account until it is uploaded.
        VmailContent.Attachment attachment = new VmailContent.Attachment();
        attachment.mAccountKey = account.mId;
        attachment.mFileName = recording.getName();
        attachment.mMimeType = "audio/amr";
        attachment.mContentUri = Uri.fromFile(recording).toString();
        // save assigns mId, and the upload call below refers to the recording only through that
        // id.
        attachment.save(app);

        Controller.getInstance(app).uploadGreeting(account.mId, -1, 1, attachment.mId);
        // The upload does not finish at once; the key is null on the server until the greeting
        // arrives.
        Poll.until("the greeting on the server", () -> mCarrier.imap.getMetadata(PERSONAL) != null);
        assertEquals("Content-Type: audio/amr\nContent-Transfer-Encoding: binary\n\n" + new String(AmrClip.BYTES, StandardCharsets.ISO_8859_1),
                mCarrier.imap.getMetadata(PERSONAL));
    }
}
