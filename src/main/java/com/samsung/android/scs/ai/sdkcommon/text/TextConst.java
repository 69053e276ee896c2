/*
 * Holds only static constants, with no logic: the text content URI, protocol VERSION 7, and for
 * each of six methods its name and the version from which it is available. It then lists the
 * Bundle input keys, grouped by request type, client context, text input, source and target
 * strings, key phrase and entity. The output keys follow, grouped by method family, and the class
 * ends with the values allowed for entity types and date-time units. Every per-method version here
 * is 2, 3 or 5, so each is at most VERSION.
 */
package com.samsung.android.scs.ai.sdkcommon.text;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class TextConst {

    public static final String URI_STRING = "content://com.samsung.android.scs.ai.text";
    public static final int VERSION = 7;
    /**
     * Basic NLP and entity date from 2, key phrase from 3, and the three category methods from 5.
     */
    public static final int SINCE_METHOD_GET_BNLP = 2;
    public static final int SINCE_METHOD_GET_KEY_PHRASE = 3;
    public static final int SINCE_METHOD_GET_ENTITY = 2;
    public static final int SINCE_METHOD_GET_CATEGORY_INFO = 5;
    public static final int SINCE_METHOD_GET_CATEGORY_CLASSIFY = 5;
    public static final int SINCE_METHOD_GET_CATEGORY_SIMILARITY = 5;
    // method
    public static final String METHOD_GET_BNLP = "getBasicNlp";
    public static final String METHOD_GET_KEY_PHRASE = "getKeyPhrase";
    public static final String METHOD_GET_ENTITY = "getBasicEntity";
    public static final String METHOD_GET_CATEGORY_INFO = "getCategoryInfo";
    public static final String METHOD_GET_CATEGORY_CLASSIFY = "getCategoryClassify";
    public static final String METHOD_GET_CATEGORY_SIMILARITY = "getCategorySimilarity";
    // input parameter key
    // - req param
    public static final String KEY_PARAM_REQUEST_TYPE = "requestType";
    public static final String KEY_PARAM_ACTION_TYPE = "actionType";
    // - client context
    public static final String KEY_PARAM_BASE_TIME = "baseTime";
    public static final String KEY_PARAM_COUNTRY = "country";
    public static final String KEY_PARAM_LANGUAGE = "language";
    public static final String KEY_PARAM_EXTRA_INFO = "extraInfo";
    // - text string of get bnlp result api
    public static final String KEY_PARAM_STRING = "string";
    // - source and target strings
    public static final String KEY_PARAM_SOURCE_STRING = "sourceString";
    public static final String KEY_PARAM_TARGET_STRING_LIST = "targetStringList";
    // - key phrase part
    public static final String KEY_PARAM_USER_TAGS = "userTags";
    public static final String KEY_PARAM_TOP_K = "topK";
    // - entity part
    public static final String KEY_PARAM_ENTITY_TYPE_LIST = "entityTypeList";
    // output result key
    // - bnlp part
    public static final String KEY_RESULT_CODE = "resultCode";
    /**
     * Parallel per-sentence, per-token and per-word lists, with raw text and positions for each
     * level.
     */
    public static final String KEY_SENTENCE_RAW_TEXT_LIST = "sentenceRawTextList";
    public static final String KEY_TOKEN_RAW_TEXT_LIST = "tokenRawTextList";
    public static final String KEY_TOKEN_LEMMA_LIST = "tokenLemmaList";
    public static final String KEY_TOKEN_STEM_LIST = "tokenStemList";
    public static final String KEY_TOKEN_POS_TAG_LIST = "tokenPosTagList";
    public static final String KEY_TOKEN_MP_TAGS_LIST = "tokenMpTagsList";
    public static final String KEY_SENTENCE_POSITION_LIST = "sentencePositionList";
    public static final String KEY_TOKEN_POSITION_LIST = "tokenPositionList";
    public static final String KEY_WORD_RAW_TEXT_LIST = "wordRawTextList";
    public static final String KEY_WORD_POSITION_LIST = "wordPositionList";
    // - key phrase part
    public static final String KEY_TEXT_LIST = "textList";
    public static final String KEY_PHRASE_TEXT_LIST = "phraseTextList";
    public static final String KEY_PHRASE_SCORE_ARRAY = "phraseScoreArray";
    public static final String KEY_START_INDEX_LIST = "startIndexList";
    public static final String KEY_END_INDEX_LIST = "endtIndexList";
    // - entity part
    public static final String KEY_ENTITY_TYPE_LIST = "entityTypeList";
    /**
     * Entity results: date ranges, unresolved date-time units and repeat info, each as a list.
     */
    public static final String KEY_START_DATE_LIST = "startDateList";
    public static final String KEY_END_DATE_LIST = "endDateList";
    public static final String KEY_UNRESOLVED_START_DATE_TIME_UNIT_LIST = "unresolvedStartDateTimeUnitList";
    public static final String KEY_UNRESOLVED_END_DATE_TIME_UNIT_LIST = "unresolvedEndDateTimeUnitList";
    public static final String KEY_REPEAT_INFO_LIST = "repeatInfoList";
    // - category info part
    public static final String KEY_DOCUMENT_CATEGORY_NAME_LIST = "categoryNameList";
    // - category classify part
    public static final String KEY_DOCUMENT_CATEGORY_SCORE_ARRAY = "categoryScoreArray";
    public static final String KEY_DOCUMENT_CATEGORY_ID_ARRAY = "categoryIdList";
    // - category similarity part
    public static final String KEY_DOCUMENT_SIMILARITY_ARRAY = "similarityArray";
    public static final String KEY_DOCUMENT_SIMILARITY_SCORE_ARRAY = "similarityScoreArray";
    // entity type value
    public static final String ENTITY_TYPE_MAP_ADDRESS = "MAP_ADDRESS";
    public static final String ENTITY_TYPE_EMAIL_ADDRESS = "EMAIL_ADDRESS";
    public static final String ENTITY_TYPE_DATE_TIME = "DATE_TIME";
    public static final String ENTITY_TYPE_VERIFICATION_CODE = "VERIFICATION_CODE";
    public static final String ENTITY_TYPE_URL = "URL";
    // date time unit value
    public static final String DATE_TIME_UNIT_DATE = "DATE";
    public static final String DATE_TIME_UNIT_TIME = "TIME";
    public static final String DATE_TIME_UNIT_AMPM = "AMPM";

}
