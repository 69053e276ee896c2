/*
 * Feeds fixed server text to ImapResponseParser and reads it back one response at a time with
 * readResponse. The first test walks a transcript with an untagged OK carrying a response code, an
 * EXISTS count, a FETCH with nested lists, a quoted date and a literal, a LIST with escaped
 * quotes, a continuation request and a tagged NO with an alert; each readResponse consumes the
 * next of these in order. The second test checks failures: an expected BYE is returned, an
 * unexpected BYE or a cut-short literal throws IOException, and text that is not a response throws
 * MessagingException.
 */
package com.samsung.vvm.mail.store.imap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.samsung.vvm.common.MessagingException;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ImapResponseParserTest {
    private static ImapResponseParser parser(String text) {
        // ISO-8859-1 turns each char into one byte, so a literal's byte count equals its string
        // length; the second constructor argument is passed as null.
        return new ImapResponseParser(new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1)), null);
    }

    @Test
    public void readsAtomsQuotedLiteralsListsAndEachKindOfResponse() throws Exception {
        ImapResponseParser p = parser("* OK [UIDVALIDITY 3857529045] UIDs valid\r\n"
                + "* 2 EXISTS\r\n"
                + "* 1 FETCH (UID 7 FLAGS (\\Seen $CNS-Greeting-On) INTERNALDATE \"03-Dec-2024 10:01:00 +0000\""
                + " BODY[HEADER.FIELDS (DATE FROM)] {13}\r\nFrom: a@b\r\n\r\n X NIL)\r\n"
                + "* LIST (\\HasNoChildren) \"/\" \"say \\\"hi\\\"\"\r\n"
                + "+ Ready for literal\r\n"
                + "A7 NO [ALERT] Mailbox is full\r\n");

        ImapResponse ok = p.readResponse();
        assertFalse(ok.isTagged());
        assertTrue(ok.isOk());
        // The response code sits in the bracketed list at index 1: element 0 is its name and
        // element 1 its value.
        assertTrue(ok.getResponseCodeOrEmpty().is("UIDVALIDITY"));
        // 3857529045 exceeds Integer.MAX_VALUE, so the test reads the value as a string and parses
        // it as a long.
        assertEquals(3857529045L, Long.parseLong(ok.getListOrEmpty(1).getStringOrEmpty(1).getString()));
        assertEquals("UIDs valid", ok.getStatusResponseTextOrEmpty().getString());

        ImapResponse exists = p.readResponse();
        assertTrue(exists.isDataResponse(1, "EXISTS"));
        // In "* 2 EXISTS" element 0 is the number and element 1 the keyword, which
        // isDataResponse(1, ...) checks.
        assertEquals(2, exists.getStringOrEmpty(0).getNumberOrZero());

        ImapResponse fetch = p.readResponse();
        assertTrue(fetch.isDataResponse(1, "FETCH"));
        ImapList items = fetch.getListOrEmpty(2);
        assertEquals(7, items.getKeyedStringOrEmpty("UID", false).getNumberOrZero());
        // The check uses lowercase \seen, so contains must match the flag regardless of case.
        assertTrue(items.getKeyedListOrEmpty("FLAGS").contains("\\seen"));
        assertTrue(items.getKeyedListOrEmpty("FLAGS").contains("$CNS-Greeting-On"));
        assertEquals("03-Dec-2024 10:01:00 +0000", items.getKeyedStringOrEmpty("INTERNALDATE", false).getString());
        // With true, the key BODY[HEADER matches the item written BODY[HEADER.FIELDS (DATE FROM)],
        // whose value is the literal; with false, as for UID, the key must match exactly.
        ImapString header = items.getKeyedStringOrEmpty("BODY[HEADER", true);
        assertEquals("From: a@b\r\n\r\n", IOUtils.toString(header.getAsStream(), StandardCharsets.US_ASCII));
        // X is followed by NIL, which reads as an empty string.
        assertTrue(items.getKeyedStringOrEmpty("X", false).isEmpty());

        ImapResponse list = p.readResponse();
        assertTrue(list.isDataResponse(0, "LIST"));
        assertEquals("/", list.getStringOrEmpty(2).getString());
        // Backslash escapes inside the quoted string are removed, leaving the inner quotes.
        assertEquals("say \"hi\"", list.getStringOrEmpty(3).getString());

        ImapResponse continuation = p.readResponse();
        assertTrue(continuation.isContinuationRequest());
        // For a continuation, the text after "+ " is element 0.
        assertEquals("Ready for literal", continuation.getStringOrEmpty(0).getString());

        ImapResponse tagged = p.readResponse();
        assertTrue(tagged.isTagged());
        assertTrue(tagged.isNo());
        // The alert text is the status text that follows the [ALERT] code.
        assertEquals("Mailbox is full", tagged.getAlertTextOrEmpty().getString());
    }

    @Test
    public void byeAndBrokenInputFailAsTheConnectionExpects() throws Exception {
        // With true, readResponse returns a BYE instead of failing; is(0, "BYE") checks its first
        // element.
        assertTrue(parser("* BYE logging out\r\n").readResponse(true).is(0, "BYE"));
        try {
            parser("* BYE server shutting down\r\n").readResponse();
            fail("an unexpected BYE ends the connection");
        } catch (IOException expected) {
        }
        try {
            // The literal promises 10 bytes, but the stream ends after the 5 of "short".
            parser("* 1 FETCH (BODY[] {10}\r\nshort").readResponse();
            fail("a literal cut short");
        } catch (IOException expected) {
        }
        try {
            // Text starting with ')' fails with MessagingException rather than IOException.
            parser(")\r\n").readResponse();
            fail("not a response");
        } catch (MessagingException expected) {
        }
    }
}
