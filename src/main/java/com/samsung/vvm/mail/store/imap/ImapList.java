package com.samsung.vvm.mail.store.imap;

import java.util.ArrayList;

/**
 * A parenthesised (or bracketed) list of an IMAP response. The "OrEmpty"/"OrNone" getters never
 * return null.
 */
public class ImapList extends ImapElement {

    /**
     * Returned in place of a missing list. Nothing is ever added to it.
     */
    public static final ImapList EMPTY = new ImapList();

    private final ArrayList<ImapElement> mList = new ArrayList<>();

    void add(ImapElement element) {
        if (this == EMPTY) {
            throw new IllegalStateException("ImapList.EMPTY is read-only");
        }
        mList.add(element);
    }

    @Override
    public final boolean isList() {
        return true;
    }

    @Override
    public final boolean isString() {
        return false;
    }

    public int size() {
        return mList.size();
    }

    public boolean isEmpty() {
        return mList.isEmpty();
    }

    public ImapElement getElementOrNone(int index) {
        return (index >= 0 && index < mList.size()) ? mList.get(index) : ImapElement.NONE;
    }

    public ImapList getListOrEmpty(int index) {
        ImapElement element = getElementOrNone(index);
        return element.isList() ? (ImapList) element : EMPTY;
    }

    public ImapString getStringOrEmpty(int index) {
        ImapElement element = getElementOrNone(index);
        return element.isString() ? (ImapString) element : ImapString.EMPTY;
    }

    /**
     * True when the element at index is a string equal to s, ignoring case.
     */
    public boolean is(int index, String s) {
        return getStringOrEmpty(index).is(s);
    }

    /**
     * True when any string element of this list equals s, ignoring case.
     */
    public boolean contains(String s) {
        for (ImapElement element : mList) {
            if (element.isString() && ((ImapString) element).is(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * In a key/value list such as a FETCH response, returns the element after the first string
     * equal to key (or starting with it, when prefixMatch), or NONE.
     */
    public ImapElement getKeyedElementOrNone(String key, boolean prefixMatch) {
        for (int i = 0; i < mList.size() - 1; i++) {
            ImapString s = getStringOrEmpty(i);
            if (prefixMatch ? s.startsWith(key) : s.is(key)) {
                return mList.get(i + 1);
            }
        }
        return ImapElement.NONE;
    }

    public ImapList getKeyedListOrEmpty(String key) {
        ImapElement element = getKeyedElementOrNone(key, false);
        return element.isList() ? (ImapList) element : EMPTY;
    }

    public ImapString getKeyedStringOrEmpty(String key, boolean prefixMatch) {
        ImapElement element = getKeyedElementOrNone(key, prefixMatch);
        return element.isString() ? (ImapString) element : ImapString.EMPTY;
    }

    /**
     * The list as plain text: strings unquoted and separated by spaces, nested lists in
     * parentheses.
     */
    public String flatten() {
        StringBuilder sb = new StringBuilder();
        flatten(sb);
        return sb.toString();
    }

    private void flatten(StringBuilder sb) {
        sb.append('(');
        for (int i = 0; i < mList.size(); i++) {
            if (i > 0) {
                sb.append(' ');
            }
            ImapElement element = mList.get(i);
            if (element.isList()) {
                ((ImapList) element).flatten(sb);
            } else if (element.isString()) {
                sb.append(((ImapString) element).getString());
            }
        }
        sb.append(')');
    }

    @Override
    public void destroy() {
        for (ImapElement element : mList) {
            element.destroy();
        }
    }

    @Override
    public String toString() {
        return mList.toString();
    }
}
