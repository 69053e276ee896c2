package com.samsung.android.sdk.scs.ai.text.bnlp;

import androidx.annotation.RestrictTo;

/**
 * Base class for text objects
 * such as {@link Sentence}, {@link Word}, {@link Token}
 */

public abstract class AbstractRawTextHolder {

    protected String rawText;

    /**
     * Gets the raw text
     *
     * @return <code>String</code> instance
     */
    public String getRawText() {
        return rawText;
    }

    /**
     * @exclude
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void setRawText(String rawText) {
        this.rawText = rawText;
    }


    /**
     * Gets sub string of the raw text
     * sub string lists from {@code beginIndex} to the end of this String.
     * The character at beginIndex is included and is equivalent to {@code rawText.substring(beginIndex)}
     *
     * @param beginIndex   int
     * @return <code>String</code> instance
     */
    public String subRawText(int beginIndex) {
        // Null raw text yields null instead of throwing. Out-of-range indexes still throw as
        // String.substring does.
        return rawText == null ? null : rawText.substring(beginIndex);
    }

    /**
     * Gets sub string of the raw text
     * sub string lists from {@code beginIndex} to {@code endIndex} - {@code 1}.
     * The character at {@code beginIndex} is included but the character at {@code endIndex} is not included.
     * Is equivalent to {@code rawText.substring(beginIndex, endIndex)}
     *
     * @param beginIndex   int
     * @param endIndex     int
     * @return <code>String</code> instance
     */
    public String subRawText(int beginIndex, int endIndex) {
        return rawText == null ? null : rawText.substring(beginIndex, endIndex);
    }


    /**
     * Start offset of the text. It is 0 when the constructor is not given one.
     */
    protected int position;

    /**
     * Gets the position of the text
     *
     * @return <code>int</code>
     */
    public int getPosition() {
        return position;
    }

    /**
     * @exclude
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void setPosition(int position) {
        this.position = position;
    }
    /**
     * Gets the last index of the last character + 1
     * Is equivalent to position + length
     *
     * @return <code>int</code>
     */
    public int endPosition() {
        // The end is exclusive: text "cat" at position 4 ends at 7. With null text it equals the
        // position.
        return position + length();
    }


    /**
     * Gets length of the text
     *
     * @return <code>int</code>
     */
    public int length() {
        // Null text counts as length 0, so endPosition never throws.
        return rawText == null ? 0 : rawText.length();
    }

    public AbstractRawTextHolder(String rawText) {
        this.rawText = rawText;
    }

    public AbstractRawTextHolder(String rawText, int position) {
        this.rawText = rawText;
        this.position = position;
    }

    public AbstractRawTextHolder() {
    }
}
