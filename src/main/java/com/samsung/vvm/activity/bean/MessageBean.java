/*
 * Holds one voicemail list row: database columns copied into fields through the setters, plus
 * UI-only state (playback position, media state, expand/select/header, animation markers) that the
 * list changes as the user acts. Derived answers such as urgency, sensitivity, fax and delivery
 * failure are bit tests on the stored flags and type integers, and the contact is looked up from
 * fromList when asked for. It implements Parcelable so it can be used where Android expects that
 * type.
 */
package com.samsung.vvm.activity.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.samsung.vvm.common.provider.Contact;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.contact.ContactCache;
import com.samsung.vvm.media.utils.MediaState;

/**
 * A message in the list is stored in this object. This bean maps database columns to bean fields.
 */

public class MessageBean implements Parcelable {

    /**
     * Starts at -1 until setId is called, so a bean that was never filled from a row carries a
     * negative id.
     */
    private long id                    = -1;
    private long mailboxKey;
    private long accountKey;
    private String displayName;
    private long timeStamp;
    private int flagRead;
    private int flagFavorite;
    private int flagAttachment;
    private String messageId;
    private String fromList;
    private long duration;
    private int type;
    private int flags;
    private String transcription;
    private String notesContent;

    private VmailContent.Attachment attachment;
    private boolean flagIsPlaying = false;

    /**
     * Playback state starts at IDLE, and both playback counters start at -1 until the player
     * reports values.
     */
    private MediaState state = MediaState.IDLE;
    private int currentPlaybackTime = -1;
    private int totalPlaybackDuration = -1;
    private boolean playbackCompleted = false;
    private boolean deleteAnimated = false;
    private boolean saveAnimated = false;
    private boolean expanded;
    private boolean selected;
    private boolean header;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {

    }

    public long getAccountKey() {
        return accountKey;
    }

    public VmailContent.Attachment getAttachment() {
        return attachment;
    }

    /**
     * Each call asks the shared ContactCache for fromList; the bean keeps no reference to the
     * result, so changes in the cache show up on the next call.
     */
    public Contact getContact() {
        return ContactCache.getInstance().retrieve(fromList);
    }

    public int getCurrentPlaybackTime() {
        return currentPlaybackTime;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getDuration() {
        return duration;
    }

    public int getFlagAttachment() {
        return flagAttachment;
    }

    public int getFlagFavorite() {
        return flagFavorite;
    }

    public boolean getFlagIsPlaying() {
        return flagIsPlaying;
    }

    public int getFlagRead() {
        return flagRead;
    }

    public int getFlags() {
        return flags;
    }

    public String getFromList() {
        return fromList;
    }

    public long getId() {
        return id;
    }

    public long getMailboxKey() {
        return mailboxKey;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getNotesContent() {
        return notesContent;
    }

    /**
     * Keeps only bits 3 to 5 of flags (mask 0x38), left in place rather than shifted down; for
     * example flags 0x2C (binary 101100) gives 0x28.
     */
    public int getSensitivity(){
        return (flags & 0x38);
    }


    public MediaState getState() {
        return state;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public int getTotalPlaybackDuration() {
        return totalPlaybackDuration;
    }

    public String getTranscription() {
        return transcription;
    }

    public int getType() {
        return type;
    }

    public boolean isDeleteAnimated() {
        return deleteAnimated;
    }


    /**
     * True when bit 5 (value 32) of type is set; for example type 48 has bits 4 and 5 set, so both
     * this and isFax return true.
     */
    public boolean isDeliveryFailed() {
        return (type & (0x01<<5))== (0x01<<5);
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Any non-zero flagFavorite counts as favourite, not just 1; isRead treats flagRead the same
     * way.
     */
    public boolean isFavourite() {
        return flagFavorite != 0;
    }

    /**
     * Tests bit 4 (value 16) of type, independent of the delivery-failure bit.
     */
    public boolean isFax() {
        return (type & (0x01<<4))== (0x01<<4);
    }

    public boolean isHeader() {
        return header;
    }
    
    /**
     * TextUtils.isEmpty is true for both null and "", so a bean whose notes were never set reports
     * no notes.
     */
    public boolean isNotesAttached(){
        return !TextUtils.isEmpty(notesContent);
    }

    public boolean isPlaybackCompleted() {
        return playbackCompleted;
    }

    public boolean isRead() {
        return flagRead != 0 ;
    }

    public boolean isSaveAnimated() {
        return saveAnimated;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isUrgent(){
        // Tests bit 2 (value 4) of flags; with flags 0x2C this is true, since 0x2C contains 4.
        return (flags & 4) == 4;
    }

    public void setAccountKey(long accountKey) {
        this.accountKey = accountKey;
    }

    public void setAttachment(VmailContent.Attachment attachment) {
        this.attachment = attachment;
    }

    public void setCurrentPlaybackTime(int currentPlaybackTime) {
        this.currentPlaybackTime = currentPlaybackTime;
    }

    public void setDeleteAnimated(boolean deleteAnimated) {
        this.deleteAnimated = deleteAnimated;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setFlagAttachment(int flagAttachment) {
        this.flagAttachment = flagAttachment;
    }

    public void setFlagFavorite(int flagFavorite) {
        this.flagFavorite = flagFavorite;
    }

    public void setFlagIsPlaying(boolean flagIsPlaying) {
        this.flagIsPlaying = flagIsPlaying;
    }

    public void setFlagRead(int flagRead) {
        this.flagRead = flagRead;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setFromList(String fromList) {
        this.fromList = fromList;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMailboxKey(long mailboxKey) {
        this.mailboxKey = mailboxKey;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setNotesContent(String notesContent) {
        this.notesContent = notesContent;
    }

    public void setPlaybackCompleted(boolean playbackCompleted) {
        this.playbackCompleted = playbackCompleted;
    }

    public void setSaveAnimated(boolean saveAnimated) {
        this.saveAnimated = saveAnimated;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setState(MediaState state) {
        this.state = state;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setTotalPlaybackDuration(int totalPlaybackDuration) {
        this.totalPlaybackDuration = totalPlaybackDuration;
    }

    public void setTranscription(String transcription) {
        this.transcription = transcription;
    }

    public void setType(int type) {
        this.type = type;
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public MessageBean createFromParcel(Parcel source) {
            return new MessageBean();
        }

        @Override
        public MessageBean[] newArray(int size) {
            return new MessageBean[size];
        }
    };

    @Override
    public String toString() {
        // Shows only a few fields (id, played flag, attachment, type, header), which is enough to
        // tell list rows apart in logs.
        return "ID : "+id+ "| IsPlayed: "+playbackCompleted+" | Attachment: "+attachment+" | Type: "+type+" | Header: "+header;
    }
}
