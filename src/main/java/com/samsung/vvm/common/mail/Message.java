package com.samsung.vvm.common.mail;

import java.util.Date;
import java.util.HashSet;

/**
 * A mail message held in memory: the server UID, flags and INTERNALDATE next to the Part content.
 * The stored row of a message is VmailContent.Message.
 */
public abstract class Message implements Part {

    public enum RecipientType {
        TO, CC, BCC
    }

    protected String mUid;

    protected Folder mFolder;

    protected Date mInternalDate;

    private final HashSet<Flag> mFlags = new HashSet<>();

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public Date getInternalDate() {
        return mInternalDate;
    }

    public void setInternalDate(Date internalDate) {
        mInternalDate = internalDate;
    }

    /**
     * The date held in header name, or null when it is missing or not a date.
     */
    public abstract Date getHeaderTypeDate(String name);

    public abstract void setMessageId(String messageId);

    /**
     * The addresses of the To, Cc or Bcc header; empty when there are none.
     */
    public abstract Address[] getRecipients(RecipientType type);

    public synchronized Flag[] getFlags() {
        return mFlags.toArray(new Flag[0]);
    }

    /**
     * Changes the flag on this object only; a folder's message may also send it to the server.
     */
    public synchronized void setFlag(Flag flag, boolean set) {
        if (set) {
            mFlags.add(flag);
        } else {
            mFlags.remove(flag);
        }
    }

    public synchronized boolean isSet(Flag flag) {
        return mFlags.contains(flag);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ':' + mUid;
    }
}
