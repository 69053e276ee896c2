/*
 * Fetches a map of document category names to ids from the text service's content provider as an
 * asynchronous task. Callers set the language and request type before execute() runs; both go in a
 * Bundle passed to ContentResolver.call with method "getCategoryInfo". A null reply, a resultCode
 * other than 1, missing lists or lists of unequal length each end the task with a ResultException.
 * Otherwise the parallel id and name lists are joined into the result map.
 */
package com.samsung.android.sdk.scs.ai.text.category;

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
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * @hide
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class CategoryInfoRunnable extends TaskRunnable<Map<String, Long>> {
    private static final String TAG = "ScsApi@CategoryInfoRunnable";
    /**
     * Supplies the ContentResolver that execute() uses to reach the provider.
     */
    private TextServiceExecutor textServiceExecutor;
    private String language;
    /**
     * Holds the enum constant's name rather than the enum, so it can be carried in the Bundle.
     */
    private String requestType;

    public CategoryInfoRunnable(@NonNull TextServiceExecutor executor) {
        this.textServiceExecutor = executor;
    }

    @Override
    public void execute() {
        ContentResolver cr = textServiceExecutor.getTextContentResolver();
        Bundle reqBundle = new Bundle();
        reqBundle.putString("language", language);
        reqBundle.putString("requestType", requestType);
        Bundle result = cr.call(Uri.parse("content://com.samsung.android.scs.ai.text"), "getCategoryInfo",
                null, reqBundle);
        if (result == null) {
            Log.e(TAG, "DocumentCategoryClassifier.isSimilar(). ContentResolver result is null!!");
            mSource.setException(new ResultException(5, "ContentResolver result is null"));
            return;
        }

        // getInt yields 0 when the key is absent, so a reply without a code fails with 2000 and
        // message "0".
        int resultCode = result.getInt("resultCode");
        if (resultCode != 1) {
            Log.e(TAG, "unexpected resultCode!!! resultCode: " + resultCode);
            // Code 500 keeps its own code; any other unexpected code becomes 2000 with the
            // original number as the message.
            if (resultCode == 500) {
                mSource.setException(new ResultException(500));
            } else {
                mSource.setException(new ResultException(2000, Integer.toString(resultCode)));
            }
            return;
        }

        long[] categoryIdList = result.getLongArray("categoryIdList");
        ArrayList<String> categoryNameList = result.getStringArrayList("categoryNameList");

        if (categoryIdList == null || categoryNameList == null) {
            Log.e(TAG, "null!! categoryIdArray: " + Arrays.toString(categoryIdList) + ", categoryNameList: "
                    + categoryNameList);
            mSource.setException(new ResultException(2000, "bundle content is null"));
            return;
        }

        int size = categoryIdList.length;
        if (size != categoryNameList.size()) {
            Log.e(TAG, "unexpected size!!! : " + size + " vs " + categoryNameList.size());
            mSource.setException(new ResultException(2000, "list size mismatched"));
            return;
        }

        // A repeated name keeps the id from the later index, e.g. names [a, a] with ids [1, 2]
        // give {a=2}.
        Map<String, Long> resultMap = new HashMap<>();
        for (int i = 0; i < size; i++) {
            resultMap.put(categoryNameList.get(i), categoryIdList[i]);
        }
        mSource.setResult(resultMap);
    }

    @Override
    public String getFeatureName() {
        return "FEATURE_TEXT_GET_DOCUMENT_CATEGORY";
    }

    /**
     * If never called, execute() sends null under "language".
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Call before execute(); a null type throws when name() is read.
     */
    public void setRequestType(DocumentCategoryClassifier.RequestType type) {
        requestType = type.name();
    }
}
