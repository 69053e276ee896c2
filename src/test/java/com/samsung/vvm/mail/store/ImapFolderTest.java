/*
 * Exercises the mail store's IMAP folder code against the VoicemailImapServer held by the
 * VzwCarrier rule. setUp puts one voicemail in the server's inbox and saves an account pointing at
 * that server. Each test gets the store through Store.getInstance, opens a folder, and checks the
 * effect both through the app's objects and by asking the server directly. tearDown drops the
 * cached store so that a later test builds its own. The tests cover fetching, flagging and
 * expunging a voicemail, appending a greeting, and failures on a missing folder and on a changed
 * password.
 */
package com.samsung.vvm.mail.store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.internet.BinaryBody;
import com.samsung.vvm.common.internet.MimeBodyPart;
import com.samsung.vvm.common.internet.MimeMessage;
import com.samsung.vvm.common.internet.MimeMultipart;
import com.samsung.vvm.common.internet.MimeUtility;
import com.samsung.vvm.common.mail.FetchProfile;
import com.samsung.vvm.common.mail.Flag;
import com.samsung.vvm.common.mail.Folder;
import com.samsung.vvm.common.mail.Message;
import com.samsung.vvm.common.mail.Part;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.ServiceProvider;
import com.samsung.vvm.mail.Store;
import com.samsung.vvm.stub.imap.VoicemailImapServer;
import com.samsung.vvm.testing.AmrClip;
import com.samsung.vvm.testing.ImapAccount;
import com.samsung.vvm.testing.VzwCarrier;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImapFolderTest {
    @Rule
    public final VzwCarrier mCarrier = new VzwCarrier();
    private final Context mContext = RuntimeEnvironment.getApplication();
    private Account mAccount;

    /** An account of the carrier's box, which holds one voicemail. */
    @Before
    public void setUp() {
        // This voicemail is the inbox's only message, which the count and length checks below rely
        // on.
        mCarrier.imap.addMessage(VoicemailImapServer.INBOX, VzwCarrier.voicemail("5550000001", 1));
        mAccount = ImapAccount.save(ServiceProvider.Transport.VZW_VOLTE, -1, VzwCarrier.USER, mCarrier.imap);
    }

    /** The next test's account has the same id in a fresh database: its store must not be this one. */
    @After
    public void tearDown() {
        Store.removeInstance(mAccount, mContext);
    }

    @Test
    public void inboxVoicemailIsFetchedWithItsAudioThenFlaggedAndExpunged() throws Exception {
        VoicemailImapServer server = mCarrier.imap;
        // The server's own uid for the message, compared with the uid the app reports and used to
        // ask the server about flags later.
        long uid = server.getUids(VoicemailImapServer.INBOX).get(0);
        Folder inbox = Store.getInstance(mAccount, mContext).getFolder("INBOX");
        inbox.open(Folder.OpenMode.READ_WRITE);
        assertEquals(1, inbox.getMessageCount());

        // The cast picks the String[] overload; with null uids and a null listener the folder
        // returns all its messages, here one.
        Message[] messages = inbox.getMessages((String[]) null, null);
        assertEquals(1, messages.length);
        assertEquals(String.valueOf(uid), messages[0].getUid());
        FetchProfile fp = new FetchProfile();
        fp.add(FetchProfile.Item.FLAGS);
        fp.add(FetchProfile.Item.ENVELOPE);
        fp.add(FetchProfile.Item.STRUCTURE);
        // This fetch fills in flags, headers and the part tree; the audio bytes come from the
        // separate part fetch below.
        inbox.fetch(messages, fp, null);
        Message message = messages[0];
        assertEquals("voice-message", message.getHeader("Message-Context")[0]);
        assertEquals("4", message.getHeader("Content-Duration")[0]);
        // The fetched flags show the new voicemail as unread.
        assertFalse(message.isSet(Flag.SEEN));
        ArrayList<Part> viewables = new ArrayList<>();
        ArrayList<Part> attachments = new ArrayList<>();
        MimeUtility.collectParts(message, viewables, attachments);
        assertEquals(1, attachments.size());
        Part audio = attachments.get(0);
        assertEquals("audio/amr", audio.getMimeType());
        // The store-data header holds the IMAP part id, which the part fetch below uses to ask for
        // only this part.
        assertEquals("2", audio.getHeader("X-Android-Attachment-StoreData")[0]);

        FetchProfile partProfile = new FetchProfile();
        // Adding the Part itself to a profile fetches that part's body into the same object, which
        // is why audio is read again afterwards.
        partProfile.add(audio);
        inbox.fetch(messages, partProfile, null);
        assertArrayEquals(AmrClip.BYTES,
                IOUtils.toByteArray(audio.getBody().getInputStream()));

        // Setting SEEN must reach the server as the IMAP \Seen flag.
        inbox.setFlags(messages, new Flag[] {Flag.SEEN}, true);
        assertTrue(server.getFlags(VoicemailImapServer.INBOX, uid).contains("\\Seen"));
        inbox.setFlags(messages, new Flag[] {Flag.DELETED}, true);
        // DELETED only marks the message; the expunge removes it, after which the server's inbox
        // is empty.
        inbox.expunge();
        assertTrue(server.getUids(VoicemailImapServer.INBOX).isEmpty());
        inbox.close(false);
    }

    @Test
    public void greetingIsAppendedWithItsFlagAndGetsTheServerUid() throws Exception {
        // The folder name comes from the server class, so the client and the server agree on it.
        Folder greetings = Store.getInstance(mAccount, mContext).getFolder(VoicemailImapServer.GREETINGS);
        greetings.open(Folder.OpenMode.READ_WRITE);
        MimeMessage greeting = new MimeMessage();
        greeting.setHeader("X-CNS-Greeting-Type", "normal-greeting");
        MimeBodyPart audio = new MimeBodyPart();
        audio.setHeader("Content-Type", "audio/amr");
        audio.setBody(new BinaryBody(AmrClip.BYTES));
        MimeMultipart multipart = new MimeMultipart();
        multipart.addBodyPart(audio);
        greeting.setBody(multipart);
        // The app's CNS_GREETINGS_ON flag must be stored on the server as the $CNS-Greeting-On
        // keyword when the message is appended.
        greeting.setFlag(Flag.CNS_GREETINGS_ON, true);

        greetings.appendMessages(new Message[] {greeting});

        List<Long> uids = mCarrier.imap.getUids(VoicemailImapServer.GREETINGS);
        assertEquals(1, uids.size());
        // After the append the local message carries the uid the server assigned.
        assertEquals(String.valueOf(uids.get(0)), greeting.getUid());
        assertTrue(mCarrier.imap.getFlags(VoicemailImapServer.GREETINGS, uids.get(0)).contains("$CNS-Greeting-On"));
        greetings.close(false);
    }

    @Test
    public void wrongPasswordFailsTheLoginAndAMissingFolderFailsTheSelect() throws Exception {
        Store store = Store.getInstance(mAccount, mContext);
        // The server has no Archive folder, so the SELECT on open fails.
        Folder missing = store.getFolder("Archive");
        try {
            missing.open(Folder.OpenMode.READ_WRITE);
            fail("SELECT of a folder the server does not have");
        } catch (Exception expected) {
            // Folder declares no checked exceptions: the MessagingException comes through unchecked
            assertTrue(expected instanceof MessagingException);
        }

        // Changing the password on the server after setUp makes the account's stored password
        // wrong.
        mCarrier.imap.setPassword("9999");
        // The cached store is dropped so that the next getInstance builds a new one, which logs in
        // again.
        Store.removeInstance(mAccount, mContext);
        try {
            Store.getInstance(mAccount, mContext).getFolder("INBOX").open(Folder.OpenMode.READ_WRITE);
            fail("LOGIN with the old password");
        } catch (Exception expected) {
            // The cast also checks the type, since any other exception fails here with a
            // ClassCastException.
            assertTrue(((MessagingException) expected).isAuthLoginFailedException());
        }
    }
}
