package com.samsung.vvm.common.mail;

import com.google.common.annotations.VisibleForTesting;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.service.SearchParams;

import java.io.IOException;

/**
 * Abstract mailbox folder. Subclasses supply the open, fetch, flag, copy and expunge operations.
 */
public abstract class Folder {
    public static String TAG = "UnifiedVVM_Folder";

    /**
     * There are two open modes: READ_WRITE To access all of a remote folder, READ_ONLY To access a remote
     * folder without marking its messages as read.
     */
    public enum OpenMode {
        READ_WRITE, READ_ONLY
    }

    /**
     * HOLDS_FOLDERS allows only subfolders to be created in this folder. HOLDS_MESSAGES allows only messages to be
     * created in this folder.
     */
    public enum FolderType {
        HOLDS_FOLDERS, HOLDS_MESSAGES
    }

    /**
     * INBOX, TRASH, etc, correspond to the system special folder types.
     */
    public enum FolderRole {
        INBOX, TRASH, SENT, DRAFTS, OUTBOX, OTHER, UNKNOWN
    }

    public abstract void open(final OpenMode mode);

    /**
     * Get the mode the folder was opened with.
     *
     * @return mode the folder was opened in
     */
    public abstract OpenMode getMode();

    public abstract String getName();

    public abstract boolean exists();

    public abstract boolean canCreate(final FolderType type);

    public abstract boolean create(final FolderType type);

    public abstract int getMessageCount();

    /**
     * Return the number of unread messages in this folder
     */
    public abstract int getUnreadMessageCount() throws MessagingException;

    /**
     * Check to see if the folder itself is open.
     *
     * @return Open or not
     */
    @VisibleForTesting
    public abstract boolean isOpen();

    /**
     * Close all resources allocated by this folder and expunge as indicated. No effect if folder is not currently open.
     *
     * @param expunge If true all deleted messages will be expunged
     */
    public abstract void close(final boolean expunge);

    public abstract Message getMessage(final String uid);

    public abstract Message[] getMessages(final int start, final int end,
            final MessageRetrievalListener listener) throws MessagingException;

    public abstract Message[] getMessages(final String[] uids,
            final MessageRetrievalListener listener);

    /**
     * Not abstract: a subclass that does not override this inherits a call that always throws
     * MessagingException.
     */
    public Message[] getMessages(final Flag[] requiredFlags, final Flag[] forbiddenFlags,
            final MessageRetrievalListener listener)
            throws MessagingException {
        throw new MessagingException("Not implemented");
    }

    public abstract Message[] getMessages(final SearchParams params,
            final MessageRetrievalListener listener)
            throws MessagingException;

    public abstract void appendMessages(final Message[] messages);

    public abstract void delete(final boolean recurse);

    /**
     * value true sets each given flag on every message, and false clears it.
     */
    public abstract void setFlags(final Message[] messages,
            final Flag[] flags, final boolean value);

    /**
     * Expunges all messages marked as deleted in the Folder and returns the expunged messages.
     *
     * @return An array of the expunged messages
     * @throws MessagingException
     */
    public abstract Message[] expunge() throws MessagingException;

    public abstract Flag[] getPermanentFlags();

    /**
     * callbacks receives UID changes and not-found messages for the copied messages.
     */
    public abstract void copyMessages(final Message[] msgs,
            final Folder folder,
            final MessageUpdateCallbacks callbacks)
            throws MessagingException;

    /**
     * The entries of fp choose what to download. They can be Item constants or a Part, which
     * FetchProfile.getFirstPart picks out.
     */
    public abstract void fetch(final Message[] messages, final FetchProfile fp,
            final MessageRetrievalListener listener);

    public abstract String getAppendFlagList(Flag[] flags);

    public abstract Message createMessage(String uid);

    @Override
    public String toString() {
        return getName();
    }

    /**
     * Unlike open, this declares MessagingException and IOException, so callers must handle both.
     */
    public abstract void doSelect(final OpenMode mode)
            throws MessagingException, IOException;


    /**
     * Defaults to UNKNOWN. Only subclasses that override this report a special role.
     */
    public FolderRole getRole() {
        return FolderRole.UNKNOWN;
    }

    /**
     * A listener for IMAP folder operations.
     */
    public interface MessageRetrievalListener {
        /**
         * Informs observer that a message exists and its basic metadata is available.
         *
         * @param message
         */
        void messageRetrieved(Message message);

        void loadAttachmentProgress(final int progress);
    }

    public interface MessageUpdateCallbacks {

        /**
         * Called when a message operation changed the UID of a message.
         *
         * @param message
         * @param newUid
         */
        void onMessageUidChange(final Message message, final String newUid);

        /**
         * Called by classes implementing "copy" semantics when the message was not found on the server.
         *
         * @param message
         */
        void onMessageNotFound(final Message message);
    }
}
