/*
 * Holds one extracted key phrase and its score; only library code sets the values.
 */
package com.samsung.android.sdk.scs.ai.text.phrase;

import androidx.annotation.RestrictTo;

public class KeyPhrase {
    private String phrase;
    private double score;

    /**
     * Returns 0.0 until setScore is called.
     */
    public double getScore() {
        return this.score;
    }

    public String getString() {
        return this.phrase;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void setString(String phrase) {
        this.phrase = phrase;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void setScore(double score) {
        this.score = score;
    }
}
