/*
 * Runs one entity-extraction request against a text service. Callers set the request fields
 * through the setters, and execute() then packs them into a Bundle and calls the provider through
 * the executor's ContentResolver. The reply's parallel lists, one slot per entity, become a list
 * of BasicEntity objects. The outcome goes to the inherited mSource, either as that list or as a
 * ResultException. Setters must be called before execute(), because it reads the fields directly.
 */
package com.samsung.android.sdk.scs.ai.text.entity;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.samsung.android.sdk.scs.ai.text.TextServiceExecutor;
import com.samsung.android.sdk.scs.base.ResultException;
import com.samsung.android.sdk.scs.base.tasks.TaskRunnable;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Limited to library use. It is driven as a TaskRunnable whose result type is the extracted entity
 * list.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class BasicEntityExtractRunnable extends TaskRunnable<List<BasicEntity>> {

    private static final String FEATURE_NAME = "FEATURE_TEXT_GET_ENTITY";

    private TextServiceExecutor textServiceExecutor;
    private String language;
    private String country;
    private String text;
    private ArrayList<String> entityTypeList;
    /**
     * This stays 0 unless setBaseTimeMillis is called, and it is sent to the provider unchanged
     * either way.
     */
    private long baseTimeMillis;

    public BasicEntityExtractRunnable(@NonNull TextServiceExecutor textServiceExecutor) {
        this.textServiceExecutor = textServiceExecutor;
    }

    @Override
    public void execute() {
        ContentResolver textResolver = textServiceExecutor.getTextContentResolver();

        Bundle bundle = new Bundle();
        bundle.putString("language", this.language);
        bundle.putString("country", this.country);
        bundle.putStringArrayList("entityTypeList", this.entityTypeList);
        bundle.putLong("baseTime", this.baseTimeMillis);
        bundle.putString("string", this.text);
        // This is a synchronous provider call. A null reply is reported as ResultException(5)
        // rather than left to fail later on a null Bundle.
        Bundle result = textResolver.call(Uri.parse("content://com.samsung.android.scs.ai.text"),
                "getBasicEntity", null, bundle);
        if (result == null) {
            Log.e("ScsApi@BasicEntityExtractRunnable", "BasicEntityExtractor.extract(). ContentResolver result is null!!");
            mSource.setException(new ResultException(5, "ContentResolver result is null"));
            return;
        }
        // getInt returns 0 for a missing key, so a reply without a code is reported as
        // ResultException(2000, "0").
        int resultCode = result.getInt("resultCode");
        if (resultCode != 1) {
            Log.e("ScsApi@BasicEntityExtractRunnable", "unexpected resultCode!!! resultCode: " + resultCode);
            // Code 500 is passed on unchanged. Any other code except 1 is wrapped as 2000, with
            // the original code as its message, for example 42 becomes ResultException(2000,
            // "42").
            if (resultCode == 500) {
                mSource.setException(new ResultException(500));
            } else {
                mSource.setException(new ResultException(2000, Integer.toString(resultCode)));
            }
            return;
        }

        // Each list is indexed by entity position. Only the type and text lists are required; the
        // others may be absent, and then the matching field is left unset.
        ArrayList<String> entityTypeList = result.getStringArrayList("entityTypeList");
        ArrayList<Integer> startIndexList = result.getIntegerArrayList("startIndexList");
        ArrayList<Integer> endIndexList = result.getIntegerArrayList("endtIndexList");
        ArrayList<String> textList = result.getStringArrayList("textList");
        // These values are read back from Serializable extras with unchecked casts, so a wrong
        // element type only fails when an element is used.
        ArrayList<Date> startDateTimeList = (ArrayList<Date>) result.getSerializable("startDateList");
        ArrayList<Date> endDateTimeList = (ArrayList<Date>) result.getSerializable("endDateList");
        ArrayList<Set<String>> unresolvedStartDateTimeUnitList = (ArrayList<Set<String>>) result.getSerializable("unresolvedStartDateTimeUnitList");
        ArrayList<Set<String>> unresolvedEndDateTimeUnitList = (ArrayList<Set<String>>) result.getSerializable("unresolvedEndDateTimeUnitList");
        ArrayList<String> repeatInfoList = result.getStringArrayList("repeatInfoList");

        if (entityTypeList == null || textList == null) {
            Log.e("ScsApi@BasicEntityExtractRunnable", "null!! entityTypeList: " + entityTypeList + ", textList: " + textList);
            mSource.setException(new ResultException(2000, "bundle content is null"));
            return;
        }

        int entityCount = entityTypeList.size();
        // Only the text list is checked against the type list. The optional lists are read with
        // get(i) unchecked, so each one present must hold at least entityCount items.
        if (entityCount != textList.size()) {
            Log.e("ScsApi@BasicEntityExtractRunnable", "unexpected size!!! : " + entityCount + " vs " + textList.size());
            mSource.setException(new ResultException(2000, "list size mismatched"));
            return;
        }

        List<BasicEntity> resultList = new java.util.ArrayList<BasicEntity>();
        for (int i = 0; i < entityCount; ++i) {
            BasicEntity basicEntity = new BasicEntity();
            // valueOf throws IllegalArgumentException for a type name the enum lacks. That
            // exception leaves execute() instead of going to mSource.
            basicEntity.setType(BasicEntityExtractor.EntityType.valueOf(entityTypeList.get(i)));
            basicEntity.setString(textList.get(i));
            if (startIndexList != null) {
                basicEntity.setStartIndex(startIndexList.get(i).intValue());
            }
            if (endIndexList != null) {
                basicEntity.setEndIndex(endIndexList.get(i).intValue());
            }
            if (startDateTimeList != null) {
                basicEntity.setStartDateTime(startDateTimeList.get(i));
            }
            if (endDateTimeList != null) {
                basicEntity.setEndDateTime(endDateTimeList.get(i));
            }
            if (unresolvedStartDateTimeUnitList != null) {
                // A null set leaves the unit field unset, while an empty set yields an empty
                // EnumSet. Each name goes through valueOf, so an unknown unit name throws.
                Set<String> stringSet = unresolvedStartDateTimeUnitList.get(i);
                if (stringSet != null) {
                    EnumSet<BasicEntityExtractor.DateTimeUnit> dateTimeUnitSet = EnumSet.noneOf(BasicEntityExtractor.DateTimeUnit.class);
                    Iterator<String> it = stringSet.iterator();
                    while (it.hasNext()) {
                        dateTimeUnitSet.add(BasicEntityExtractor.DateTimeUnit.valueOf(it.next()));
                    }
                    basicEntity.setUnresolvedStartDateTimeUnit(dateTimeUnitSet);
                }
            }
            if (unresolvedEndDateTimeUnitList != null) {
                // Same conversion as for the start units, applied to the end-time units.
                Set<String> stringSet2 = unresolvedEndDateTimeUnitList.get(i);
                if (stringSet2 != null) {
                    EnumSet<BasicEntityExtractor.DateTimeUnit> unresolvedEndDateTimeUnit = EnumSet.noneOf(BasicEntityExtractor.DateTimeUnit.class);
                    Iterator<String> it2 = stringSet2.iterator();
                    while (it2.hasNext()) {
                        unresolvedEndDateTimeUnit.add(BasicEntityExtractor.DateTimeUnit.valueOf(it2.next()));
                    }
                    basicEntity.setUnresolvedEndDateTimeUnit(unresolvedEndDateTimeUnit);
                }
            }
            if (repeatInfoList != null) {
                basicEntity.setRepeatInfo(repeatInfoList.get(i));
            }
            resultList.add(basicEntity);
        }
        // The list is published only after every entity is built. An empty reply, where both
        // required lists are empty, yields an empty result list.
        mSource.setResult(resultList);
    }

    @Override
    public String getFeatureName() {
        // Returns the constant feature key for this task.
        return FEATURE_NAME;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Stored as given and sent under the same key as the reply's type list. Null is not rejected
     * here.
     */
    public void setEntityTypeList(ArrayList<String> entityTypeList) {
        this.entityTypeList = entityTypeList;
    }

    public void setBaseTimeMillis(long baseTimeMillis) {
        this.baseTimeMillis = baseTimeMillis;
    }

    public void setText(String text) {
        this.text = text;
    }
}
