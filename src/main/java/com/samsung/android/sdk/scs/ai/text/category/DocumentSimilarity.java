package com.samsung.android.sdk.scs.ai.text.category;

import androidx.annotation.RestrictTo;

/**
 * DocumentSimilarity is a Java class defining the result of the document similarity calculation
 *
 * @see DocumentCategoryClassifier
 */
public class DocumentSimilarity {
    /**
     * The score and the flag are set separately, and nothing here ties the flag to the score. They
     * default to 0.0 and false.
     */
    private double score;
    private boolean similar;

    /**
     * Get the similarity score from the result of the document similarity calculation.
     *
     * @return the requested similarity score.
     */
    public double getScore() {
        return score;
    }

    /**
     * Get the similarity from the result of the document similarity calculation.
     *
     * @return the result of the document similarity calculation.
     */
    public boolean isSimilar() {
        return similar;
    }

    /**
     * @hide
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void setScore(double score) {
        this.score = score;
    }

    /**
     * @hide
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void setSimilarity(boolean similar) {
        this.similar = similar;
    }
}
