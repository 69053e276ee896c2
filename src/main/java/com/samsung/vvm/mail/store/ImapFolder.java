/*
 * Works one IMAP mailbox over connections pooled by ImapStore. open borrows a connection and
 * SELECTs or EXAMINEs the mailbox; later message commands (search, append, copy, store, expunge,
 * fetch) run on that connection after checkOpen. exists, create, delete and getUnreadMessageCount
 * also work on a closed folder by borrowing a connection for one command and handing it back.
 * Parsed responses are dropped in a finally after each command. Any IOException passes through
 * ioExceptionHandler, which closes the failed connection and, when it is the folder's own, marks
 * the folder closed.
 */
package com.samsung.vvm.mail.store;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.internet.BinaryBody;
import com.samsung.vvm.common.internet.MimeBodyPart;
import com.samsung.vvm.common.internet.MimeMultipart;
import com.samsung.vvm.common.internet.MimeUtility;
import com.samsung.vvm.common.mail.FetchProfile;
import com.samsung.vvm.common.mail.Flag;
import com.samsung.vvm.common.mail.Folder;
import com.samsung.vvm.common.mail.Message;
import com.samsung.vvm.common.mail.Part;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.service.SearchParams;
import com.samsung.vvm.mail.store.ImapStore.FolderMessage;
import com.samsung.vvm.mail.store.ImapStore.ImapStatusException;
import com.samsung.vvm.mail.store.imap.ImapElement;
import com.samsung.vvm.mail.store.imap.ImapList;
import com.samsung.vvm.mail.store.imap.ImapResponse;
import com.samsung.vvm.mail.store.imap.ImapString;
import com.samsung.vvm.mail.store.imap.ImapUtility;
import com.samsung.vvm.mail.transport.CountingOutputStream;
import com.samsung.vvm.mail.transport.EOLConvertingOutputStream;
import com.samsung.vvm.utils.Log;

import org.apache.james.mime4j.codec.DecodeMonitor;
import org.apache.james.mime4j.codec.DecoderUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

/**
 * A mailbox on the IMAP server, worked through one connection of its ImapStore while open. The
 * Folder methods declare no checked exceptions, so server and network failures leave them as the
 * MessagingException they are, unchecked.
 */
class ImapFolder extends Folder {
    /**
     * 125 * 1024 = 128000 octets, sent as the partial fetch "BODY.PEEK[]<0.128000>" so that at
     * most that many bytes from the start are returned.
     */
    private static final int FETCH_BODY_SANE_SUGGESTED_SIZE = 125 * 1024;
    /**
     * Carries each part's IMAP part id. parseBodyStructure writes it, and fetchInternal reads it
     * to fetch one part.
     */
    private static final String HEADER_STORE_DATA = "X-Android-Attachment-StoreData";

    /**
     * Flags the server keeps for messages of this folder.
     */
    protected Flag[] PERMANENT_FLAGS = {Flag.DELETED, Flag.SEEN, Flag.FLAGGED, Flag.ANSWERED};

    /**
     * The header fetch item used for ENVELOPE.
     */
    protected String FETCH_FIELD_HEADERS =
            "BODY.PEEK[HEADER.FIELDS (date subject from content-type to cc message-id)]";

    /**
     * Store that supplies and takes back the connections.
     */
    protected final ImapStore mStore;
    protected final String mName;
    /**
     * Non-null while the folder holds a connection from open. It is replaced or cleared under the
     * instance lock, because ioExceptionHandler may clear it from a failing command.
     */
    protected ImapConnection mConnection;
    protected OpenMode mMode;
    /**
     * -1 means no SELECT result is held: before open, after close, or after the open connection
     * failed.
     */
    protected int mMessageCount = -1;
    /**
     * Set after a successful SELECT or STATUS and cleared after DELETE. A false value is never
     * cached, so exists() asks the server again.
     */
    protected boolean mExists;

    /**
     * Mailbox.getHashes() of the row as last saved; saveMailbox writes only when it changed.
     */
    Object hashes;
    /**
     * Provider row for this folder; when null, saveMailbox writes nothing.
     */
    Mailbox mailbox;

    ImapFolder(ImapStore store, String name) {
        mStore = store;
        mName = name;
    }

    /**
     * Encodes the name with the store's path prefix and quotes it; every mailbox command uses this
     * form.
     */
    private String quotedEncodedName() {
        return ImapUtility.imapQuoted(ImapStore.encodeFolderName(mName, mStore.pathPrefix));
    }

    /**
     * Writes the mailbox row when it is new or its fields changed since the last save.
     */
    void saveMailbox(Context context) {
        // Without a mailbox row there is nothing to save.
        if (mailbox == null) {
            return;
        }
        // A new row is inserted and its hashes recorded, so the next call compares against what
        // was saved.
        if (!mailbox.isSaved()) {
            mailbox.save(context);
            hashes = mailbox.getHashes();
        } else {
            Object current = mailbox.getHashes();
            // deepEquals compares array contents when the hashes are arrays, so equal values do
            // not trigger a rewrite.
            if (!Objects.deepEquals(hashes, current)) {
                mailbox.update(context, mailbox.toContentValues());
                hashes = current;
            }
        }
    }

    @Override
    public void open(OpenMode mode) {
        try {
            // Reopening in the same mode keeps the connection if NOOP succeeds. When NOOP fails,
            // the handler closes that connection and clears mConnection, and its exception is
            // discarded. Control then falls through to borrow a fresh connection and select again.
            if (isOpen()) {
                if (mMode == mode) {
                    // The pooled connection may have been dropped; NOOP finds out.
                    try {
                        mConnection.executeSimpleCommand("NOOP");
                        return;
                    } catch (IOException ioe) {
                        ioExceptionHandler(mConnection, ioe);
                    } finally {
                        destroyResponses();
                    }
                } else {
                    // A different mode needs a new SELECT or EXAMINE; the connection goes back to
                    // the pool first, without expunging.
                    close(false);
                }
            }
            // Assigned under the lock that connectionForCommand and ioExceptionHandler also take.
            synchronized (this) {
                mConnection = mStore.getConnection();
            }
            // Failure here is thrown; an IOException first closes the connection through the
            // handler.
            doSelect(mode);
        } catch (IOException ioe) {
            throw sneakyThrow(ioExceptionHandler(mConnection, ioe));
        } catch (MessagingException me) {
            throw sneakyThrow(me);
        } finally {
            destroyResponses();
        }
    }

    /**
     * SELECT (read-write) or EXAMINE (read-only); reads the message count from EXISTS and the
     * mode the server granted.
     */
    @Override
    public void doSelect(OpenMode mode) throws MessagingException, IOException {
        // READ_WRITE sends SELECT; any other mode sends the read-only EXAMINE.
        List<ImapResponse> responses = mConnection.executeSimpleCommand(
                (mode == OpenMode.READ_WRITE ? "SELECT " : "EXAMINE ") + quotedEncodedName());
        // The requested mode is set first and then overridden by the server's response code. For
        // example, a SELECT answered with "OK [READ-ONLY]" leaves mMode READ_ONLY.
        mMode = mode;
        int messageCount = -1;
        for (ImapResponse response : responses) {
            // "* 23 EXISTS" gives 23; when several EXISTS lines arrive, the last one wins.
            if (response.isDataResponse(1, "EXISTS")) {
                messageCount = response.getStringOrEmpty(0).getNumberOrZero();
            } else if (response.isOk()) {
                ImapString responseCode = response.getResponseCodeOrEmpty();
                if (responseCode.is("READ-ONLY")) {
                    mMode = OpenMode.READ_ONLY;
                } else if (responseCode.is("READ-WRITE")) {
                    mMode = OpenMode.READ_WRITE;
                }
            }
        }
        // Without EXISTS the select counts as failed, and mMessageCount and mExists keep their old
        // values.
        if (messageCount == -1) {
            throw new MessagingException("Did not find message count during select");
        }
        mMessageCount = messageCount;
        mExists = true;
    }

    @Override
    public OpenMode getMode() {
        return mMode;
    }

    @Override
    public String getName() {
        return mName;
    }

    /**
     * The open connection, or one taken from the store for a single command.
     */
    private synchronized ImapConnection connectionForCommand() {
        // Lets single commands run while the folder is closed.
        return (mConnection != null) ? mConnection : mStore.getConnection();
    }

    /**
     * Only a borrowed connection is returned to the pool; the folder keeps its own. Responses are
     * dropped in both cases.
     */
    private synchronized void releaseConnectionForCommand(ImapConnection connection) {
        connection.destroyResponses();
        if (connection != mConnection) {
            mStore.recycleConnection(connection);
        }
    }

    @Override
    public boolean exists() {
        // A cached true saves a round trip.
        if (mExists) {
            return true;
        }
        ImapConnection connection = connectionForCommand();
        try {
            // A server error status (ImapStatusException) is taken to mean the mailbox is missing,
            // and the method returns false. Other MessagingExceptions and IO failures are thrown.
            connection.executeSimpleCommand("STATUS " + quotedEncodedName() + " (UIDVALIDITY)");
            mExists = true;
            return true;
        } catch (ImapStatusException e) {
            return false;
        } catch (MessagingException me) {
            throw sneakyThrow(me);
        } catch (IOException ioe) {
            throw sneakyThrow(ioExceptionHandler(connection, ioe));
        } finally {
            releaseConnectionForCommand(connection);
        }
    }

    @Override
    public boolean canCreate(FolderType type) {
        // Always reports that any folder type can be created.
        return true;
    }

    @Override
    public boolean create(FolderType type) {
        ImapConnection connection = connectionForCommand();
        try {
            // A server error status returns false and is logged; a network failure is thrown.
            connection.executeSimpleCommand("CREATE " + quotedEncodedName());
            return true;
        } catch (ImapStatusException e) {
            Log.e(TAG, "create " + mName + " failed: " + e.getMessage());
            return false;
        } catch (MessagingException me) {
            throw sneakyThrow(me);
        } catch (IOException ioe) {
            throw sneakyThrow(ioExceptionHandler(connection, ioe));
        } finally {
            releaseConnectionForCommand(connection);
        }
    }

    @Override
    public void delete(boolean recurse) {
        ImapConnection connection = connectionForCommand();
        try {
            connection.executeSimpleCommand("DELETE " + quotedEncodedName());
            // Cleared so the next exists() asks the server.
            mExists = false;
        } catch (MessagingException me) {
            throw sneakyThrow(me);
        } catch (IOException ioe) {
            throw sneakyThrow(ioExceptionHandler(connection, ioe));
        } finally {
            releaseConnectionForCommand(connection);
        }
    }

    @Override
    public int getMessageCount() {
        // The count from the last SELECT or EXAMINE; it is -1 while none is held.
        return mMessageCount;
    }

    @Override
    public int getUnreadMessageCount() throws MessagingException {
        ImapConnection connection = connectionForCommand();
        try {
            int unreadMessageCount = 0;
            List<ImapResponse> responses =
                    connection.executeSimpleCommand("STATUS " + quotedEncodedName() + " (UNSEEN)");
            for (ImapResponse response : responses) {
                // "* STATUS name (UNSEEN 3)" gives 3. A missing or non-numeric value gives 0, as
                // does a reply without STATUS.
                if (response.isDataResponse(0, "STATUS")) {
                    unreadMessageCount = response.getListOrEmpty(2).getKeyedStringOrEmpty("UNSEEN", false)
                            .getNumberOrZero();
                }
            }
            return unreadMessageCount;
        } catch (IOException ioe) {
            // Thrown directly because this method declares MessagingException.
            throw ioExceptionHandler(connection, ioe);
        } finally {
            releaseConnectionForCommand(connection);
        }
    }

    @Override
    public boolean isOpen() {
        // A folder is open only when both the existence flag and the connection are set.
        return mExists && mConnection != null;
    }

    /**
     * Hands the connection back to the store's pool; with expunge, deleted messages are expunged
     * first.
     */
    @Override
    public void close(boolean expunge) {
        // Expunge only runs on an open folder. Its failure is logged, and the connection is still
        // handed back.
        if (expunge && isOpen()) {
            try {
                expunge();
            } catch (MessagingException e) {
                Log.e(TAG, "close: expunge failed " + e);
            }
        }
        // Clearing the count and connection makes isOpen false and getMessageCount -1.
        mMessageCount = -1;
        synchronized (this) {
            mStore.recycleConnection(mConnection);
            mConnection = null;
        }
    }

    /**
     * Guards every command that needs mConnection to hold a selected mailbox.
     */
    private void checkOpen() throws MessagingException {
        if (!isOpen()) {
            throw new MessagingException("Folder " + mName + " is not open.");
        }
    }

    private void destroyResponses() {
        // Read once into a local, so the null check and the call use the same connection even if
        // another thread clears the field.
        ImapConnection connection = mConnection;
        if (connection != null) {
            connection.destroyResponses();
        }
    }

    /**
     * The UIDs that UID SEARCH criteria finds; none when the server refuses the search.
     */
    private String[] searchForUids(String criteria) throws MessagingException {
        checkOpen();
        try {
            ArrayList<String> uids = new ArrayList<>();
            // "* SEARCH 4 9 12" gives ["4", "9", "12"]; element 0 is SEARCH, and empty items are
            // skipped.
            for (ImapResponse response : mConnection.executeSimpleCommand("UID SEARCH " + criteria)) {
                if (!response.isDataResponse(0, "SEARCH")) {
                    continue;
                }
                for (int i = 1; i < response.size(); i++) {
                    ImapString uid = response.getStringOrEmpty(i);
                    if (!uid.isEmpty()) {
                        uids.add(uid.getString());
                    }
                }
            }
            return uids.toArray(new String[0]);
        } catch (ImapStatusException e) {
            Log.e(TAG, "search failed: " + e.getMessage());
            return new String[0];
        } catch (IOException ioe) {
            throw ioExceptionHandler(mConnection, ioe);
        } finally {
            destroyResponses();
        }
    }

    @Override
    public Message getMessage(String uid) {
        try {
            // "UID SEARCH UID 42" returns 42 only if that message exists. Otherwise the loop finds
            // no match and the result is null.
            for (String found : searchForUids("UID " + uid)) {
                if (found.equals(uid)) {
                    return new FolderMessage(uid, this);
                }
            }
            return null;
        } catch (MessagingException me) {
            throw sneakyThrow(me);
        }
    }

    /**
     * The messages with sequence numbers start..end (1-based, inclusive) that are not deleted.
     */
    @Override
    public Message[] getMessages(int start, int end, MessageRetrievalListener listener)
            throws MessagingException {
        // Start 3 and end 7 give "3:7 NOT DELETED"; start 0, or end below start, is rejected
        // before any command is sent.
        if (start < 1 || end < start) {
            throw new MessagingException(String.format(Locale.US, "Invalid range: %d %d", start, end));
        }
        return getMessagesInternal(searchForUids(start + ":" + end + " NOT DELETED"), listener);
    }

    /**
     * The messages with the given UIDs, or all that are not deleted when uids is null.
     */
    @Override
    public Message[] getMessages(String[] uids, MessageRetrievalListener listener) {
        try {
            if (uids == null) {
                // A null list means all non-deleted messages, found with "1:* NOT DELETED".
                uids = searchForUids("1:* NOT DELETED");
            }
            return getMessagesInternal(uids, listener);
        } catch (MessagingException me) {
            throw sneakyThrow(me);
        }
    }

    /**
     * The messages whose text holds the search filter.
     */
    @Override
    public Message[] getMessages(SearchParams params, MessageRetrievalListener listener)
            throws MessagingException {
        String filter = params.mFilter;
        String criteria;
        if (TextUtils.isEmpty(filter)) {
            criteria = "1:* NOT DELETED";
        } else {
            // IMAP SEARCH assumes US-ASCII without CHARSET, so a filter with any char at or above
            // 0x80 adds "CHARSET UTF-8". For example, "hello" gives NOT DELETED TEXT "hello".
            boolean ascii = filter.chars().allMatch(c -> c < 0x80);
            criteria = (ascii ? "" : "CHARSET UTF-8 ") + "NOT DELETED TEXT " + ImapUtility.imapQuoted(filter);
        }
        return getMessagesInternal(searchForUids(criteria), listener);
    }

    /**
     * Makes one FolderMessage per UID without contacting the server, and reports each to the
     * listener in order.
     */
    private Message[] getMessagesInternal(String[] uids, MessageRetrievalListener listener) {
        Message[] messages = new Message[uids.length];
        for (int i = 0; i < uids.length; i++) {
            messages[i] = new FolderMessage(uids[i], this);
            if (listener != null) {
                listener.messageRetrieved(messages[i]);
            }
        }
        return messages;
    }

    @Override
    public Message createMessage(String uid) {
        return new FolderMessage(uid, this);
    }

    /**
     * Appends each message with APPEND and sets the UID the server gave it: from APPENDUID, or
     * else found again by its Message-ID (which is added when the message has none).
     */
    @Override
    public void appendMessages(Message[] messages) {
        try {
            checkOpen();
            for (Message message : messages) {
                // A Message-ID lets the fallback search find the message when the server returns
                // no APPENDUID.
                if (message.getHeader("Message-ID") == null) {
                    message.setMessageId("<" + UUID.randomUUID() + "@localhost>");
                }
                // The message is written once through the same EOL conversion to count its bytes,
                // because the literal length {n} must equal what is later sent. writeTo must
                // therefore produce identical output both times.
                CountingOutputStream counter = new CountingOutputStream();
                EOLConvertingOutputStream eolCounter = new EOLConvertingOutputStream(counter);
                message.writeTo(eolCounter);
                eolCounter.flush();

                String flagList = getAppendFlagList(message.getFlags());
                // For example, APPEND "INBOX" (\Seen) {1234}; with no server flags the list is
                // "()".
                mConnection.sendCommand(String.format(Locale.US, "APPEND %s (%s) {%d}",
                        quotedEncodedName(), flagList, counter.getCount()), false, false);
                ImapResponse response;
                // Responses are read until the tagged one. The "+" continuation triggers sending
                // the literal, and the following empty line ends the command. Other untagged
                // responses are skipped.
                do {
                    response = mConnection.readResponse(false);
                    if (response.isContinuationRequest()) {
                        EOLConvertingOutputStream eolOut =
                                new EOLConvertingOutputStream(mConnection.transport.getOutputStream());
                        message.writeTo(eolOut);
                        eolOut.flush();
                        mConnection.transport.writeLine("", null);
                    }
                } while (!response.isTagged());
                // A tagged NO or BAD stops the loop. Messages already appended in this call keep
                // the UIDs they were given.
                if (!response.isOk()) {
                    throw new MessagingException("APPEND failed: " + response.getStatusResponseTextOrEmpty().getString());
                }

                ImapList appendList = response.getListOrEmpty(1);
                // UIDPLUS response code, e.g. [APPENDUID 38505 3955]: element 0 is the keyword, 1
                // the UIDVALIDITY, and 2 the new UID.
                if (appendList.size() >= 3 && appendList.is(0, "APPENDUID")) {
                    String serverUid = appendList.getStringOrEmpty(2).getString();
                    if (!TextUtils.isEmpty(serverUid)) {
                        message.setUid(serverUid);
                        continue;
                    }
                }
                // Fallback: the first UID found for the Message-ID in this folder is used; when
                // none is found, the UID stays unchanged.
                String[] messageIds = message.getHeader("Message-ID");
                if (messageIds != null && !TextUtils.isEmpty(messageIds[0])) {
                    String[] uids = searchForUids("HEADER MESSAGE-ID " + ImapUtility.imapQuoted(messageIds[0]));
                    if (uids.length > 0) {
                        message.setUid(uids[0]);
                    }
                }
            }
        } catch (IOException ioe) {
            throw sneakyThrow(ioExceptionHandler(mConnection, ioe));
        } catch (MessagingException me) {
            throw sneakyThrow(me);
        } finally {
            destroyResponses();
        }
    }

    /**
     * UID COPY to folder. The new UIDs come from COPYUID; without it each message is looked up in
     * the target by its Message-ID.
     */
    @Override
    public void copyMessages(Message[] messages, Folder folder, MessageUpdateCallbacks callbacks)
            throws MessagingException {
        // Checked before the empty test, so a closed folder throws even for an empty array.
        checkOpen();
        if (messages.length == 0) {
            return;
        }
        String targetName = ImapUtility.imapQuoted(ImapStore.encodeFolderName(folder.getName(), mStore.pathPrefix));
        try {
            List<ImapResponse> responses = mConnection.executeSimpleCommand(
                    String.format(Locale.US, "UID COPY %s %s", ImapStore.joinUids(messages), targetName));
            // Maps source UIDs back to messages so that COPYUID pairs can be matched.
            HashMap<String, Message> messageMap = new HashMap<>();
            for (Message message : messages) {
                messageMap.put(message.getUid(), message);
            }
            boolean handled = false;
            for (ImapResponse response : responses) {
                ImapList copyResponse = response.getListOrEmpty(1);
                // COPYUID arrives in the tagged OK's response code, e.g. [COPYUID 38505
                // 304,319:320 3956:3958]. Element 2 is the source set and element 3 the
                // destination set.
                if (!response.isTagged() || !response.isOk() || !copyResponse.is(0, "COPYUID")) {
                    continue;
                }
                String[] srcUids = expandUidSet(copyResponse.getStringOrEmpty(2).getString());
                String[] dstUids = expandUidSet(copyResponse.getStringOrEmpty(3).getString());
                // The i-th source UID maps to the i-th destination UID. When the counts differ,
                // this response is ignored, and handled stays false.
                if (srcUids.length == dstUids.length) {
                    handled = true;
                    for (int i = 0; i < srcUids.length; i++) {
                        Message message = messageMap.get(srcUids[i]);
                        if (message != null && callbacks != null) {
                            callbacks.onMessageUidChange(message, dstUids[i]);
                        }
                    }
                }
            }
            // Fallback is only worth doing when someone gets the callbacks. EXAMINE points this
            // connection at the target so that searchForUids looks there. doSelect then returns to
            // this folder in its old mode and refreshes the message count.
            if (!handled && callbacks != null) {
                mConnection.executeSimpleCommand("EXAMINE " + targetName);
                for (Message message : messages) {
                    String[] messageIds = message.getHeader("Message-ID");
                    // A message without a Message-ID cannot be looked up and is reported as not
                    // found.
                    String[] uids = (messageIds == null || TextUtils.isEmpty(messageIds[0])) ? new String[0]
                            : searchForUids("HEADER MESSAGE-ID " + ImapUtility.imapQuoted(messageIds[0]));
                    if (uids.length > 0) {
                        callbacks.onMessageUidChange(message, uids[0]);
                    } else {
                        callbacks.onMessageNotFound(message);
                    }
                }
                doSelect(mMode);
            }
        } catch (IOException ioe) {
            throw ioExceptionHandler(mConnection, ioe);
        } finally {
            destroyResponses();
        }
    }

    /**
     * "304,319:321" gives 304, 319, 320, 321.
     */
    private static String[] expandUidSet(String set) {
        ArrayList<String> uids = new ArrayList<>();
        // An empty or null set gives no UIDs.
        if (TextUtils.isEmpty(set)) {
            return new String[0];
        }
        for (String item : set.split(",")) {
            int colon = item.indexOf(':');
            if (colon < 0) {
                // An item without ':' is added as written, without checking that it is a number.
                uids.add(item);
                continue;
            }
            try {
                long first = Long.parseLong(item.substring(0, colon));
                long last = Long.parseLong(item.substring(colon + 1));
                // "5:3" counts down to 5, 4, 3. "7:7" gives just 7, because the loop stops once
                // uid passes last by one step.
                long step = first <= last ? 1 : -1;
                for (long uid = first; uid != last + step; uid += step) {
                    uids.add(Long.toString(uid));
                }
            } catch (NumberFormatException e) {
                // A range that is not numeric empties the whole result; copyMessages then sees a
                // length mismatch.
                return new String[0];
            }
        }
        return uids.toArray(new String[0]);
    }

    @Override
    public void setFlags(Message[] messages, Flag[] flags, boolean value) {
        try {
            checkOpen();
            String flagList = flagsToImap(flags);
            // When no flag has an IMAP name, or no messages are given, no command is sent.
            if (flagList.isEmpty() || messages.length == 0) {
                return;
            }
            // For example, UID STORE 5,7 +FLAGS.SILENT (\Seen). SILENT asks the server not to send
            // untagged FETCH replies for the change.
            mConnection.executeSimpleCommand(String.format(Locale.US, "UID STORE %s %sFLAGS.SILENT (%s)",
                    ImapStore.joinUids(messages), value ? "+" : "-", flagList));
        } catch (IOException ioe) {
            throw sneakyThrow(ioExceptionHandler(mConnection, ioe));
        } catch (MessagingException me) {
            throw sneakyThrow(me);
        } finally {
            destroyResponses();
        }
    }

    /**
     * The IMAP names of the flags, separated by spaces; flags kept only on the device are left
     * out.
     */
    private static String flagsToImap(Flag[] flags) {
        // [SEEN, FLAGGED] gives "\Seen \Flagged"; a flag without an IMAP name adds nothing.
        StringBuilder sb = new StringBuilder();
        for (Flag flag : flags) {
            String imapFlag = toImapFlag(flag);
            if (imapFlag != null) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(imapFlag);
            }
        }
        return sb.toString();
    }

    /**
     * Flags not listed map to null. They are never sent, and fromImapFlag never yields them.
     */
    private static String toImapFlag(Flag flag) {
        switch (flag) {
            case DELETED:
                return "\\Deleted";
            case SEEN:
                return "\\Seen";
            case FLAGGED:
                return "\\Flagged";
            case ANSWERED:
                return "\\Answered";
            case CNS_GREETINGS_ON:
                return "$CNS-Greeting-On";
            case TUISKIPPED:
                return "$TUIskipped";
            default:
                return null;
        }
    }

    /**
     * Reverse lookup through toImapFlag, ignoring case. A server flag outside the table, such as
     * \Recent, gives null.
     */
    private static Flag fromImapFlag(String imapFlag) {
        for (Flag flag : Flag.values()) {
            String name = toImapFlag(flag);
            if (name != null && name.equalsIgnoreCase(imapFlag)) {
                return flag;
            }
        }
        return null;
    }

    @Override
    public String getAppendFlagList(Flag[] flags) {
        return flagsToImap(flags);
    }

    @Override
    public Message[] expunge() throws MessagingException {
        checkOpen();
        try {
            // Deleted messages are removed on the server; mMessageCount is not changed here.
            mConnection.executeSimpleCommand("EXPUNGE");
        } catch (IOException ioe) {
            throw ioExceptionHandler(mConnection, ioe);
        } finally {
            destroyResponses();
        }
        return new Message[0];
    }

    @Override
    public Flag[] getPermanentFlags() {
        // Returns the field's array itself.
        return PERMANENT_FLAGS;
    }

    /**
     * UID FETCH of what fp asks for: FLAGS; ENVELOPE (internal date, size and the header fields);
     * STRUCTURE (the part tree from BODYSTRUCTURE, each part knowing its IMAP part id); BODY_SANE
     * (the first part of the message) or BODY (all of it); or one Part, fetched by the part id in
     * its X-Android-Attachment-StoreData header and decoded into its body, with progress reported
     * against the part's size.
     */
    @Override
    public void fetch(Message[] messages, FetchProfile fp, MessageRetrievalListener listener) {
        try {
            fetchInternal(messages, fp, listener);
        } catch (MessagingException me) {
            throw sneakyThrow(me);
        }
    }

    private void fetchInternal(Message[] messages, FetchProfile fp, MessageRetrievalListener listener)
            throws MessagingException {
        // Null or empty input returns before the open check.
        if (messages == null || messages.length == 0) {
            return;
        }
        checkOpen();
        // Maps UIDs so that each FETCH response finds its message.
        HashMap<String, Message> messageMap = new HashMap<>();
        for (Message message : messages) {
            messageMap.put(message.getUid(), message);
        }

        // LinkedHashSet keeps insertion order and drops duplicates. UID is always first, so every
        // FETCH reply names its message. For example, FLAGS alone gives UID FETCH 5 (UID FLAGS).
        LinkedHashSet<String> fetchFields = new LinkedHashSet<>();
        fetchFields.add("UID");
        if (fp.contains(FetchProfile.Item.FLAGS)) {
            fetchFields.add("FLAGS");
        }
        if (fp.contains(FetchProfile.Item.ENVELOPE)) {
            fetchFields.add("INTERNALDATE");
            fetchFields.add("RFC822.SIZE");
            fetchFields.add(FETCH_FIELD_HEADERS);
        }
        if (fp.contains(FetchProfile.Item.STRUCTURE)) {
            fetchFields.add("BODYSTRUCTURE");
        }
        if (fp.contains(FetchProfile.Item.BODY_SANE)) {
            // PEEK fetches do not set \Seen on the server.
            fetchFields.add("BODY.PEEK[]<0." + FETCH_BODY_SANE_SUGGESTED_SIZE + ">");
        }
        if (fp.contains(FetchProfile.Item.BODY)) {
            fetchFields.add("BODY.PEEK[]");
        }
        // Only the profile's first part is fetched. Its stored id, e.g. "2.1", becomes
        // BODY.PEEK[2.1]; a part without that header is not fetched.
        Part fetchPart = fp.getFirstPart();
        String partId = null;
        if (fetchPart != null) {
            String[] partIds = fetchPart.getHeader(HEADER_STORE_DATA);
            if (partIds != null && !TextUtils.isEmpty(partIds[0])) {
                partId = partIds[0];
                fetchFields.add("BODY.PEEK[" + partId + "]");
            }
        }

        try {
            mConnection.sendCommand(String.format(Locale.US, "UID FETCH %s (%s)",
                    ImapStore.joinUids(messages), TextUtils.join(" ", fetchFields)), false, false);
            ImapResponse response;
            boolean ok = false;
            String statusText = null;
            // Reads until the tagged reply. The continue statements inside the try still run the
            // finally, so every response is dropped after use.
            do {
                response = mConnection.readResponse(false);
                try {
                    // The tagged status is kept, and failure is thrown only after every data
                    // response has been handled.
                    if (response.isTagged()) {
                        ok = response.isOk();
                        statusText = response.getStatusResponseTextOrEmpty().getString();
                    }
                    // "* 12 FETCH (UID 5 FLAGS (\Seen))": element 1 is FETCH, and the item list is
                    // element 2.
                    if (!response.isDataResponse(1, "FETCH")) {
                        continue;
                    }
                    ImapList fetchList = response.getListOrEmpty(2);
                    String uid = fetchList.getKeyedStringOrEmpty("UID", false).getString();
                    Message message = messageMap.get(uid);
                    // FETCH replies for UIDs not requested, such as unsolicited flag updates, are
                    // ignored.
                    if (message == null) {
                        continue;
                    }
                    if (fp.contains(FetchProfile.Item.FLAGS)) {
                        applyFlags(message, fetchList.getKeyedListOrEmpty("FLAGS"));
                    }
                    if (fp.contains(FetchProfile.Item.ENVELOPE)) {
                        message.setInternalDate(parseInternalDate(
                                fetchList.getKeyedStringOrEmpty("INTERNALDATE", false).getString()));
                        if (message instanceof FolderMessage) {
                            ((FolderMessage) message).updateSize(
                                    fetchList.getKeyedStringOrEmpty("RFC822.SIZE", false).getNumberOrZero());
                        }
                        // Matched by the prefix "BODY[HEADER", because the server echoes the field
                        // list after it.
                        ImapString header = fetchList.getKeyedStringOrEmpty("BODY[HEADER", true);
                        if (!header.isEmpty() && message instanceof FolderMessage) {
                            ((FolderMessage) message).parse(header.getAsStream());
                        }
                    }
                    if (fp.contains(FetchProfile.Item.STRUCTURE)) {
                        ImapList structure = fetchList.getKeyedListOrEmpty("BODYSTRUCTURE");
                        if (!structure.isEmpty()) {
                            parseBodyStructure(structure, message, "TEXT");
                        }
                    }
                    if (fp.contains(FetchProfile.Item.BODY) || fp.contains(FetchProfile.Item.BODY_SANE)) {
                        // The same key serves BODY and BODY_SANE; a partial fetch is echoed with
                        // an origin suffix after "BODY[]".
                        ImapString body = fetchList.getKeyedStringOrEmpty("BODY[]", true);
                        if (message instanceof FolderMessage) {
                            ((FolderMessage) message).parse(body.getAsStream());
                        }
                    }
                    if (partId != null) {
                        ImapElement body = fetchList.getKeyedElementOrNone("BODY[" + partId + "]", true);
                        // Only a string body is decoded; when the item is missing or is not a
                        // string, the part keeps its old body.
                        if (body.isString()) {
                            fetchPart.setBody(decodeBody(((ImapString) body).getAsStream(),
                                    fetchPart.getHeader("Content-Transfer-Encoding"), fetchPart.getSize(), listener));
                        }
                    }
                    if (listener != null) {
                        listener.messageRetrieved(message);
                    }
                } finally {
                    destroyResponses();
                }
            } while (!response.isTagged());
            // A tagged NO or BAD becomes an exception only after all data has been applied.
            if (!ok) {
                throw new MessagingException("FETCH failed: " + statusText);
            }
        } catch (IOException ioe) {
            throw ioExceptionHandler(mConnection, ioe);
        }
    }

    private static void applyFlags(Message message, ImapList flags) {
        // Only flags present in the list are set; flags already on the message are never cleared
        // here. Unknown names are skipped.
        for (int i = 0; i < flags.size(); i++) {
            Flag flag = fromImapFlag(flags.getStringOrEmpty(i).getString());
            if (flag == null) {
                continue;
            }
            if (message instanceof FolderMessage) {
                ((FolderMessage) message).applyFlagLocally(flag, true);
            } else {
                message.setFlag(flag, true);
            }
        }
    }

    /**
     * INTERNALDATE, e.g. "17-Jul-1996 02:44:25 -0700"; null when it does not parse.
     */
    private static Date parseInternalDate(String internalDate) {
        if (TextUtils.isEmpty(internalDate)) {
            return null;
        }
        try {
            // trim removes the space that pads a one-digit day, so " 7-Jul-1996 ..." also parses.
            return new SimpleDateFormat("d-MMM-yyyy HH:mm:ss Z", Locale.US).parse(internalDate.trim());
        } catch (ParseException e) {
            Log.e(TAG, "Invalid INTERNALDATE " + internalDate);
            return null;
        }
    }

    /**
     * Removes the transfer encoding, reporting progress (0-100) against expectedSize when it is
     * known.
     */
    private static BinaryBody decodeBody(InputStream in, String[] encoding, int expectedSize,
                                         MessageRetrievalListener listener) throws IOException {
        InputStream decoded = MimeUtility.getInputStreamForContentTransferEncoding(in,
                encoding != null ? encoding[0] : null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16 * 1024];
        int lastProgress = -1;
        int count;
        while ((count = decoded.read(buffer)) != -1) {
            out.write(buffer, 0, count);
            if (listener != null && expectedSize > 0) {
                // The 100L arithmetic is done in long, so large bodies cannot overflow int. For
                // example, 50000 of 200000 expected bytes gives 25. Output beyond the expected
                // size stays at 100, and the listener hears only when the percentage changes.
                int progress = (int) Math.min(100L, out.size() * 100L / expectedSize);
                if (progress != lastProgress) {
                    listener.loadAttachmentProgress(progress);
                    lastProgress = progress;
                }
            }
        }
        return new BinaryBody(out.toByteArray());
    }

    /**
     * Builds the part tree of a BODYSTRUCTURE onto part. Multipart parts are numbered 1, 2, ...
     * below the message and 2.1, 2.2, ... below part 2; a single-part message is "TEXT".
     */
    private void parseBodyStructure(ImapList bs, Part part, String id) throws MessagingException {
        // A list in position 0 marks a multipart, e.g. (("TEXT" ...)("AUDIO" ...) "MIXED"): child
        // lists come first, then the subtype string, which is lowercased to "mixed". The loop
        // stops at the first element that is not a list.
        if (bs.getElementOrNone(0).isList()) {
            MimeMultipart multipart = new MimeMultipart();
            for (int i = 0; i < bs.size(); i++) {
                ImapElement element = bs.getElementOrNone(i);
                if (element.isList()) {
                    MimeBodyPart bodyPart = new MimeBodyPart();
                    parseBodyStructure((ImapList) element, bodyPart,
                            "TEXT".equals(id) ? String.valueOf(i + 1) : id + "." + (i + 1));
                    multipart.addBodyPart(bodyPart);
                } else {
                    if (element.isString()) {
                        multipart.setSubType(((ImapString) element).getString().toLowerCase(Locale.US));
                    }
                    break;
                }
            }
            part.setBody(multipart);
            return;
        }

        // ("TEXT" "PLAIN" ("CHARSET" "US-ASCII") NIL NIL "7BIT" 1152 23) yields Content-Type
        // text/plain;\n charset="US-ASCII". Element 3 is the id, 5 the encoding, and 6 the size.
        String mimeType = (bs.getStringOrEmpty(0).getString() + "/" + bs.getStringOrEmpty(1).getString())
                .toLowerCase(Locale.US);
        StringBuilder contentType = new StringBuilder(mimeType);
        appendParameters(contentType, bs.getListOrEmpty(2));
        part.setHeader("Content-Type", contentType.toString());

        // Extension data (md5, disposition) follows the basic fields, which are longer for text
        // and message/rfc822 parts.
        int md5Index = mimeType.startsWith("text/") ? 8 : "message/rfc822".equals(mimeType) ? 10 : 7;
        // Text parts add a line count at 7, making md5 8; message/rfc822 adds envelope, body and
        // lines, making md5 10; other parts have md5 at 7. Disposition follows md5.
        ImapList disposition = bs.getListOrEmpty(md5Index + 1);
        String dispositionType = disposition.getStringOrEmpty(0).getString();
        if (!TextUtils.isEmpty(dispositionType)) {
            StringBuilder contentDisposition = new StringBuilder(dispositionType.toLowerCase(Locale.US));
            appendParameters(contentDisposition, disposition.getListOrEmpty(1));
            part.setHeader("Content-Disposition", contentDisposition.toString());
        }
        ImapString contentId = bs.getStringOrEmpty(3);
        if (!contentId.isEmpty()) {
            part.setHeader("Content-ID", contentId.getString());
        }
        // A zero or missing size is not recorded.
        int size = bs.getStringOrEmpty(6).getNumberOrZero();
        if (size > 0) {
            if (part instanceof FolderMessage) {
                ((FolderMessage) part).updateSize(size);
            } else if (part instanceof MimeBodyPart) {
                ((MimeBodyPart) part).setSize(size);
            }
        }
        ImapString encoding = bs.getStringOrEmpty(5);
        // A NIL encoding is recorded as 7bit, so decodeBody always finds a header.
        part.setHeader("Content-Transfer-Encoding", encoding.isEmpty() ? "7bit" : encoding.getString());
        // The id written here is what fetchInternal later places inside BODY.PEEK[...].
        part.setHeader(HEADER_STORE_DATA, id);
    }

    private static void appendParameters(StringBuilder sb, ImapList params) {
        // Pairs are read as name and value, and a trailing unpaired item is ignored. Names are
        // lowercased, and RFC 2047 encoded words in values are decoded.
        for (int i = 0; i + 1 < params.size(); i += 2) {
            sb.append(";\n ").append(params.getStringOrEmpty(i).getString().toLowerCase(Locale.US))
                    .append("=\"")
                    .append(DecoderUtil.decodeEncodedWords(params.getStringOrEmpty(i + 1).getString(), DecodeMonitor.SILENT))
                    .append('"');
        }
    }

    /**
     * Closes a connection whose stream failed and gives the failure as a MessagingException.
     */
    private MessagingException ioExceptionHandler(ImapConnection connection, IOException ioe) {
        // The exception is returned, not thrown, so each caller throws it or passes it through
        // sneakyThrow.
        Log.e(TAG, "IO Exception detected: " + ioe);
        if (connection != null) {
            connection.close();
        }
        synchronized (this) {
            // Only the folder's own connection marks the folder closed; a borrowed connection that
            // fails leaves the folder's state alone.
            if (connection == mConnection) {
                mConnection = null;
                mMessageCount = -1;
            }
        }
        return new MessagingException(MessagingException.getDetailedIoException(ioe), ioe.toString());
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
