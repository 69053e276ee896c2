package com.samsung.vvm.mail.store.imap;

/**
 * One IMAP response: tagged ("A1 OK ..."), untagged ("* 3 EXISTS") or a continuation request
 * ("+ ..."). The tag is kept apart, so element 0 is the first word after it. For a status
 * response (OK, NO, BAD, PREAUTH, BYE) element 1 is the bracketed response code as a list, when
 * there is one, and the rest of the line follows as a single string.
 */
public class ImapResponse extends ImapList {
    private final String mTag;
    private final boolean mIsContinuationRequest;

    ImapResponse(String tag, boolean isContinuationRequest) {
        mTag = tag;
        mIsContinuationRequest = isContinuationRequest;
    }

    public boolean isTagged() {
        return mTag != null;
    }

    public boolean isContinuationRequest() {
        return mIsContinuationRequest;
    }

    static boolean isStatusResponse(String word) {
        return "OK".equalsIgnoreCase(word) || "NO".equalsIgnoreCase(word)
                || "BAD".equalsIgnoreCase(word) || "PREAUTH".equalsIgnoreCase(word)
                || "BYE".equalsIgnoreCase(word);
    }

    private boolean isStatusResponse() {
        return !mIsContinuationRequest && isStatusResponse(getStringOrEmpty(0).getString());
    }

    public boolean isOk() {
        return is(0, "OK");
    }

    public boolean isNo() {
        return is(0, "NO");
    }

    public boolean isBad() {
        return is(0, "BAD");
    }

    /**
     * True for an untagged response whose element at index is the given keyword, e.g.
     * (1, "EXISTS") for "* 23 EXISTS" or (0, "LIST") for "* LIST ...".
     */
    public boolean isDataResponse(int index, String responseType) {
        return !isTagged() && !mIsContinuationRequest && is(index, responseType);
    }

    /**
     * The first word of the response code, e.g. READ-ONLY for "* OK [READ-ONLY] done".
     */
    public ImapString getResponseCodeOrEmpty() {
        if (!isStatusResponse()) {
            return ImapString.EMPTY;
        }
        return getListOrEmpty(1).getStringOrEmpty(0);
    }

    /**
     * The text of a status response whose code is ALERT, else empty.
     */
    public ImapString getAlertTextOrEmpty() {
        if (!getResponseCodeOrEmpty().is("ALERT")) {
            return ImapString.EMPTY;
        }
        return getStatusResponseTextOrEmpty();
    }

    /**
     * The human-readable text of a status response, after the response code if any.
     */
    public ImapString getStatusResponseTextOrEmpty() {
        if (!isStatusResponse()) {
            return ImapString.EMPTY;
        }
        return getStringOrEmpty(getElementOrNone(1).isList() ? 2 : 1);
    }

    @Override
    public String toString() {
        String prefix = mIsContinuationRequest ? "+" : (mTag != null ? mTag : "*");
        return "#" + prefix + "# " + super.toString();
    }
}
