package com.samsung.android.sdk.scs.ai.text.category;

import androidx.annotation.RestrictTo;

/**
 * DocumentCategory is a Java class defining the result of the document category classification
 *
 * @see DocumentCategoryClassifier
 */
public class DocumentCategory {
    /**
     * These fields stay 0, null and 0.0 until the library setters run.
     */
    private long id;
    private String name;
    private double score;

    /**
     * Get the category Id code from the result of the document classification.
     *
     * @return the requested category id code.
     */
    public long getId() {
        return id;
    }

    /**
     * Get the category name from the result of the document classification.
     *
     * @return the requested category name.
     */
    public String getName() {
        return name;
    }

    /**
     * Get the category score from the result of the document classification.
     *
     * @return the requested category score.
     */
    public double getScore() {
        return score;
    }

    /**
     * @hide
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void setId(Long id) {
        // Takes a boxed Long but stores a primitive, so passing null throws NullPointerException
        // on unboxing.
        this.id = id;
    }

    /**
     * @hide
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @hide
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void setScore(double score) {
        this.score = score;
    }
}
