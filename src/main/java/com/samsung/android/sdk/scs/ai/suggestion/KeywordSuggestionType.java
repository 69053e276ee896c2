package com.samsung.android.sdk.scs.ai.suggestion;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Defines a set of constant types of keyword suggestion.
 */
public enum KeywordSuggestionType {
    /**
     * "gallery" is the type name sent with a request; getValue returns it, not the constant name.
     */
    MEDIA("gallery");

    private final String value;

    /**
     * @param value Type name for requesting KeywordSuggestion
     * @exclude
     */
    KeywordSuggestionType(String value) {
        this.value = value;
    }

    /**
     * @return Type name for requesting smart suggestions.
     * @exclude
     */
    String getValue() {
        return value;
    }

    /**
     * Maps each type name back to its constant. It is built once at class load and wrapped
     * read-only.
     */
    private static final Map<String, KeywordSuggestionType> valueMap;
    static {
        Map<String, KeywordSuggestionType> map = new ConcurrentHashMap<>();
        for (KeywordSuggestionType unit : KeywordSuggestionType.values())
            map.put(unit.getValue(), unit);
        valueMap = Collections.unmodifiableMap(map);
    }

}
