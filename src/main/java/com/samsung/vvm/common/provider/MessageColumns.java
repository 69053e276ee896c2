/*
 * Column names for the message table, kept as string constants so that queries and stored values
 * share one spelling.
 */
package com.samsung.vvm.common.provider;

public interface MessageColumns {
    public static final String ACCOUNT_KEY = "accountKey";
    public static final String ARCHIVED_PATH = "archivedPath";
    public static final String DISPLAY_NAME = "displayName";
    public static final String FILE_NAME = "fileName";
    /**
     * Several stored names differ from their constant names, such as "filepath", "duration" and
     * "type", so refer to columns through these constants rather than retyping the strings.
     */
    public static final String FILE_PATH = "filepath";
    public static final String FLAGS = "flags";
    public static final String FLAG_ATTACHMENT = "flagAttachment";
    public static final String FLAG_FAVORITE = "flagFavorite";
    public static final String FLAG_LOADED = "flagLoaded";
    public static final String FLAG_READ = "flagRead";
    public static final String FROM_LIST = "fromList";
    /**
     * "_id" follows the Android convention for a table's row id column.
     */
    public static final String ID = "_id";
    public static final String IS_ACTIVE = "is_active";
    public static final String MAILBOX_KEY = "mailboxKey";
    public static final String MESSAGE_DURATION = "duration";
    public static final String MESSAGE_ID = "messageId";
    public static final String MESSAGE_TYPE = "type";
    public static final String MIME_TYPE = "mimeType";
    public static final String NOTES_CONTENT = "notesContent";
    public static final String NOTES_DATE = "notesDate";
    public static final String SIZE = "size";
    public static final String SUBJECT = "subject";
    /**
     * IS_ACTIVE and SYNC_TYPE are stored in snake_case, while the other names are camelCase.
     */
    public static final String SYNC_TYPE = "sync_type";
    public static final String TIMESTAMP = "timeStamp";
    public static final String TO_LIST = "toList";
    public static final String TRANSCRIPTION = "transcription";
}
