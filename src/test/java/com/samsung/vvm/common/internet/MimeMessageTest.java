/*
 * Round-trips MIME voicemail messages through MimeMessage's parser and writer. One test parses a
 * fixed multipart voicemail with a quoted-printable text part and a base64 WAV attachment, checks
 * it, writes it out and parses it again, and then checks that a second write gives the same bytes.
 * The other test builds a message from parts, writes it and parses it back. assertVoicemail holds
 * the checks that both passes of the first test share.
 */
package com.samsung.vvm.common.internet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.samsung.vvm.common.mail.Multipart;
import com.samsung.vvm.common.mail.Part;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class MimeMessageTest {
    /** A RIFF/WAVE header with two silent samples. */
    private static final byte[] WAV = Base64.getDecoder().decode("UklGRigAAABXQVZFZm10IBAAAAABAAEAQB8AAIA+AAACABAAZGF0YQQAAAAAAAAA");

    /**
     * Lines end in CRLF, the boundary parameter is folded onto a continuation line, the subject is
     * an encoded word, and the text part has a quoted-printable soft break ('=' before CRLF), so
     * the parser must unfold and decode all of these for assertVoicemail to pass.
     */
    private static final String VOICEMAIL = "Date: Tue, 3 Dec 2024 10:01:00 +0000\r\n"
            + "From: 5550000001@vzw.example\r\n"
            + "To: 5559876543@vzw.example\r\n"
            + "Subject: =?UTF-8?B?Vm9pY2UgbWVzc2FnZSDigJMgMDo0?=\r\n"
            + "Message-Context: voice-message\r\n"
            + "Content-Duration: 4\r\n"
            + "MIME-Version: 1.0\r\n"
            + "Content-Type: multipart/mixed;\r\n boundary=\"b1\"\r\n\r\n"
            + "--b1\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Transfer-Encoding: quoted-printable\r\n\r\n"
            + "Caf=C3=A9 called=\r\n you\r\n"
            + "--b1\r\nContent-Type: audio/wav; name=\"vm.wav\"\r\nContent-Transfer-Encoding: base64\r\n"
            + "Content-Disposition: attachment; filename=\"vm.wav\"\r\n\r\n"
            + Base64.getMimeEncoder().encodeToString(WAV) + "\r\n--b1--\r\n";

    /**
     * Parses the whole message from an in-memory stream in the constructor.
     */
    private static MimeMessage parse(byte[] data) throws Exception {
        return new MimeMessage(new ByteArrayInputStream(data));
    }

    /**
     * The helper declares no throws clause, so writeTo as called here throws no checked exception.
     */
    private static byte[] write(MimeMessage message) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        message.writeTo(out);
        return out.toByteArray();
    }

    private static void assertVoicemail(MimeMessage message) throws Exception {
        assertEquals("Voice message \u2013 0:4", message.getHeader("Subject")[0]);
        assertEquals("voice-message", message.getHeader("Message-Context")[0]);
        assertEquals("multipart/mixed", message.getMimeType());
        ArrayList<Part> viewables = new ArrayList<>();
        ArrayList<Part> attachments = new ArrayList<>();
        // collectParts sorts the leaf parts into viewable text and attachments, and the WAV part
        // lands among the attachments.
        MimeUtility.collectParts(message, viewables, attachments);
        assertEquals(1, viewables.size());
        // The soft break joins "called" and " you" into one line; trim allows for whitespace left
        // around the decoded text.
        assertEquals("Caf\u00e9 called you", MimeUtility.getTextFromPart(viewables.get(0)).trim());
        assertEquals(1, attachments.size());
        Part audio = attachments.get(0);
        assertEquals("audio/wav", audio.getMimeType());
        // The filename is read from the Content-Disposition parameter, not from the name in
        // Content-Type.
        assertEquals("vm.wav", MimeUtility.getHeaderParameter(audio.getDisposition(), "filename"));
        // Decoding the base64 body must give back the original WAV bytes exactly.
        assertArrayEquals(WAV, IOUtils.toByteArray(audio.getBody().getInputStream()));
        // The IMAP part id a later attachment fetch asks for
        assertEquals("2", audio.getHeader("X-Android-Attachment-StoreData")[0]);
    }

    @Test
    public void voicemailWithWavAttachmentRoundTripsThroughParseWriteParse() throws Exception {
        // US-ASCII is enough because every non-ASCII character in the source is already encoded.
        MimeMessage first = parse(VOICEMAIL.getBytes(StandardCharsets.US_ASCII));
        assertVoicemail(first);
        byte[] written = write(first);
        // The written form must parse to the same content, the store-data header included.
        assertVoicemail(parse(written));
        // Written twice, the bytes stay the same
        assertArrayEquals(written, write(parse(written)));
    }

    @Test
    public void builtMessageWritesPartsThatParseBack() throws Exception {
        MimeMessage message = new MimeMessage();
        // A non-ASCII subject must come back unchanged; how it is encoded on the wire is left to
        // the writer.
        message.setHeader("Subject", "Gr\u00fc\u00dfe");
        MimeMultipart multipart = new MimeMultipart();
        MimeBodyPart text = new MimeBodyPart();
        text.setBody(new TextBody("Hello"));
        MimeBodyPart audio = new MimeBodyPart();
        audio.setHeader("Content-Type", "audio/amr; name=\"greeting.amr\"");
        // The WAV bytes serve as an arbitrary binary body despite the audio/amr type; only the
        // bytes and the declared type are checked.
        audio.setBody(new BinaryBody(WAV));
        multipart.addBodyPart(text);
        multipart.addBodyPart(audio);
        message.setBody(multipart);

        MimeMessage parsed = parse(write(message));
        assertEquals("Gr\u00fc\u00dfe", parsed.getHeader("Subject")[0]);
        Multipart body = (Multipart) parsed.getBody();
        // The parts come back in the order they were added: text first, audio second.
        assertEquals(2, body.getCount());
        assertEquals("Hello", MimeUtility.getTextFromPart(body.getBodyPart(0)));
        assertEquals("audio/amr", body.getBodyPart(1).getMimeType());
        assertArrayEquals(WAV, IOUtils.toByteArray(body.getBodyPart(1).getBody().getInputStream()));
    }
}
