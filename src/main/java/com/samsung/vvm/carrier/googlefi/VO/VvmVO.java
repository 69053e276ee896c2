/*
 * Holds one voicemail entry's fields as a plain mutable object. Each setter stores its argument as
 * given, with no checks, and each getter returns the stored field. Fields that are never set keep
 * Java defaults: 0, false or null.
 */
package com.samsung.vvm.carrier.googlefi.VO;

public class VvmVO {
    private boolean flagFavorite;
    private int _id;
    private long date;
    private String _display_name;
    private int duration;
    private String number;
    private int mailboxKey;
    private int accountId;
    /**
     * The archived state is kept as a String here, not as a number or flag, so callers must agree
     * on its text form.
     */
    private String archived;
    private String transcription;
    /**
     * Read and loaded states are ints rather than booleans, so any int a caller passes, not just 0
     * or 1, is kept unchanged.
     */
    private int isRead;
    private int isLoaded;

    public void set_id(int id) {
        this._id = id;
    }

    public void set_display_name(String _display_name) {
        this._display_name = _display_name;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Several accessor names differ from their fields: setIs_read and getIs_read use isRead,
     * setAccount_id and getAccount_id use accountId. When renaming a field, search by accessor.
     */
    public void setIs_read(int is_read) {
        this.isRead = is_read;
    }

    public void setAccount_id(int account_id) {
        this.accountId = account_id;
    }

    public void setMailboxKey(int mailboxKey) {
        this.mailboxKey = mailboxKey;
    }

    public void setFlagFavorite(boolean isFavorite) {
        this.flagFavorite = isFavorite;
    }

    public void setTranscription(String transcription) {
        this.transcription = transcription;
    }

    public void setArchived(String archived) {
        this.archived = archived;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Writes isLoaded, the field that getIs_loaded returns.
     */
    public void setIs_loaded(int isLoaded) {
        this.isLoaded = isLoaded;
    }

    public int get_id() {
        return _id;
    }

    public String get_display_name() {
        return _display_name;
    }

    public boolean isFlagFavorite() {
        return flagFavorite;
    }

    public long getDate() {
        return date;
    }

    public String getNumber() {
        return number;
    }

    public int getDuration() {
        return duration;
    }

    public int getIs_read() {
        return isRead;
    }

    public int getMailboxKey() {
        return mailboxKey;
    }

    public int getAccount_id() {
        return accountId;
    }

    public String getArchived() {
        return archived;
    }

    public String getTranscription() {
        return transcription;
    }

    public int getIs_loaded() {
        return isLoaded;
    }
}
