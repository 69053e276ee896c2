package com.samsung.vvm.stub.imap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Talks raw IMAP to the voicemail IMAP stand-in over a loopback socket. */
public class VoicemailImapServerTest {
    private static final String VOICEMAIL = "Date: Tue, 3 Dec 2024 10:15:00 +0000\n"
            + "From: 5551234567@vzw.example\nTo: 5559876543@vzw.example\nSubject: voice mail\n"
            + "Message-Context: voice-message\nContent-Duration: 4\nMIME-Version: 1.0\n"
            + "Content-Type: multipart/mixed; boundary=\"b1\"\n\n"
            + "--b1\nContent-Type: text/plain\n\nYou have a new voice message\n"
            + "--b1\nContent-Type: audio/amr\nContent-Transfer-Encoding: base64\n"
            + "Content-Disposition: attachment; filename=\"vm.amr\"\n\nIyFBTVIKPJEXFr5meeHgAeev8AAAAIA=\n"
            + "--b1--\n";

    private VoicemailImapServer mServer;
    private Socket mSocket;
    private BufferedReader mIn;
    private OutputStream mOut;
    private int mTag;

    @Before
    public void setUp() throws IOException {
        mServer = new VoicemailImapServer("5559876543", "1111");
        mServer.addMessage(VoicemailImapServer.INBOX, VOICEMAIL.getBytes(StandardCharsets.ISO_8859_1));
        connect(mServer.start(0));
    }

    @After
    public void tearDown() throws IOException {
        mSocket.close();
        mServer.stop();
    }

    private void connect(int port) throws IOException {
        mSocket = new Socket("127.0.0.1", port);
        mIn = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), StandardCharsets.ISO_8859_1));
        mOut = mSocket.getOutputStream();
        assertTrue(mIn.readLine().startsWith("* OK"));
    }

    /** Sends one command; returns every line of the reply, the tagged one last. */
    private List<String> send(String command) throws IOException {
        String tag = "A" + (++mTag);
        mOut.write((tag + " " + command + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        List<String> lines = new ArrayList<>();
        String line;
        do {
            line = mIn.readLine();
            lines.add(line);
        } while (!line.startsWith(tag + " "));
        return lines;
    }

    private static String last(List<String> lines) {
        return lines.get(lines.size() - 1);
    }

    @Test
    public void syncDeleteAndPasswordChange() throws IOException {
        assertTrue(last(send("LOGIN 5559876543 \"0000\"")).endsWith("NO invalid password"));
        assertTrue(last(send("LOGIN 5559876543 \"1111\"")).contains("OK"));

        List<String> select = send("SELECT \"INBOX\"");
        assertTrue(select.contains("* 1 EXISTS"));
        assertTrue(last(select).contains("OK [READ-WRITE]"));

        long uid = mServer.getUids(VoicemailImapServer.INBOX).get(0);
        assertEquals("* SEARCH " + uid, send("UID SEARCH 1:* NOT DELETED").get(0));

        String info = send("UID FETCH 1:* (UID FLAGS RFC822.SIZE BODYSTRUCTURE)").get(0);
        assertTrue(info, info.startsWith("* 1 FETCH (UID " + uid + " FLAGS () RFC822.SIZE "));
        assertTrue(info, info.contains("(\"audio\" \"amr\" NIL NIL NIL \"BASE64\" 32 NIL (\"attachment\" (\"filename\" \"vm.amr\")) NIL NIL)"));

        List<String> audio = send("UID FETCH " + uid + " (UID BODY.PEEK[2])");
        assertEquals("* 1 FETCH (UID " + uid + " BODY[2] {32}", audio.get(0));
        assertEquals("IyFBTVIKPJEXFr5meeHgAeev8AAAAIA=)", audio.get(1));
        assertFalse(mServer.getFlags(VoicemailImapServer.INBOX, uid).contains("\\Seen"));

        List<String> headers = send("UID FETCH " + uid + " (BODY.PEEK[HEADER.FIELDS (subject content-duration)])");
        assertEquals("Subject: voice mail", headers.get(1));
        assertEquals("Content-Duration: 4", headers.get(2));

        assertEquals("* 1 FETCH (UID " + uid + " FLAGS (\\Deleted \\Seen))",
                send("UID STORE " + uid + " +FLAGS (\\Seen \\Deleted)").get(0));
        List<String> expunge = send("EXPUNGE");
        assertEquals("* 1 EXPUNGE", expunge.get(0));
        assertTrue(mServer.getUids(VoicemailImapServer.INBOX).isEmpty());
        assertNull(mServer.getMessage(VoicemailImapServer.INBOX, uid));

        assertTrue(last(send("CHANGE_TUI_PWD PWD=12 OLD_PWD=1111")).endsWith("NO password too short"));
        assertTrue(last(send("CHANGE_TUI_PWD PWD=2222 OLD_PWD=9999")).endsWith("NO old password mismatch"));
        assertTrue(last(send("CHANGE_TUI_PWD PWD=2222 OLD_PWD=1111")).contains("OK"));
        assertEquals("2222", mServer.getPassword());
        assertTrue(send("LOGOUT").get(0).startsWith("* BYE"));
        mSocket.close();

        connect(mServer.getPort());
        assertTrue(last(send("LOGIN 5559876543 \"1111\"")).endsWith("NO invalid password"));
        assertTrue(last(send("LOGIN 5559876543 \"2222\"")).contains("OK"));
    }

    @Test
    public void carrierCommands() throws IOException {
        assertTrue(last(send("LOGIN 5559876543 \"1111\"")).contains("OK"));
        assertTrue(last(send("CHANGE_VM_LANG Lang=5")).contains("OK"));
        assertEquals(5, mServer.getLanguage());
        assertTrue(last(send("CLOSE_NUT")).contains("OK"));
        assertTrue(mServer.isNutClosed());
        assertTrue(last(send("SETMETADATA \"\" (/private/VVM/ModifyMailingList_2 \"[5551112222]\")")).contains("OK"));
        assertEquals("* GETMETADATA \"\" (/private/VVM/RetrieveAllMailingLists \"MailingList2=[5551112222]\")",
                send("GETMETADATA \"\" /private/VVM/RetrieveAllMailingLists").get(0));
        List<String> quota = send("GETQUOTAROOT INBOX");
        assertEquals("* QUOTAROOT INBOX \"\"", quota.get(0));
        assertTrue(quota.get(1), quota.get(1).startsWith("* QUOTA \"\" (STORAGE 1 10240 MESSAGE 1 40 "));
    }
}
