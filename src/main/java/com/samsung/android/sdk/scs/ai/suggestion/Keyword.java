package com.samsung.android.sdk.scs.ai.suggestion;

/**
 * Holds a query string and its tag type. Both fields are private, have no setters, and are set
 * only by the constructor.
 */
public class Keyword {
    private String queryString;
    private String tagType;

    /**
     * @return queryString string of keyword.
     */
    public String getQueryString() {
        return queryString;
    }

    /**
     * @return tagType string of keyword.
     */
    public String getTagType() {
        return tagType;
    }

    /**
     * @param queryString string of keyword.
     * @param tagType string of keyword
     * @exclude
     */
    public Keyword(String queryString, String tagType) {
        this.queryString = queryString;
        this.tagType = tagType;
    }
}
