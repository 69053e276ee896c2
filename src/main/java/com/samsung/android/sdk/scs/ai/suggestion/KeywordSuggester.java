package com.samsung.android.sdk.scs.ai.suggestion;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.samsung.android.sdk.scs.base.tasks.Task;
import com.samsung.android.sdk.scs.base.tasks.TaskRunnable;

import java.util.List;

/**
 * An API to suggest some keywords on the input media content.
 */

public class KeywordSuggester {
    private Context context;

    private SuggestionProviderExecutor executor;

    /**
     * Creates a KeywordSuggester for {@code context}.
     *
     * @param context An application context.
     * @exclude
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public KeywordSuggester(@NonNull Context context) {
        this.context = context;
        // Each suggester creates its own executor, so requests made through one instance share a
        // single queue.
        this.executor = new SuggestionProviderExecutor(context);
    }

    /**
     * Suggests  some keywords on the media content.
     *
     * @param keywordSuggestionType type of KeywordSuggestionType
     * @param numberOfKeywords number of suggested keywords calculated from the media content.
     * @param withConfidence True if the returned query keyword package is with confidence score.
     * @return SCS task of a list of {@link Keyword}
     */
    public Task<List<Keyword>> suggest(@NonNull KeywordSuggestionType keywordSuggestionType,
                                       int numberOfKeywords, boolean withConfidence) {
        // numberOfKeywords and withConfidence are handed to the runnable unchecked. The task is
        // returned as soon as the runnable is queued, so it may still be pending when the caller
        // receives it.
        TaskRunnable<List<Keyword>> runnable = new KeywordSuggestionRunnable(context,
                keywordSuggestionType, numberOfKeywords, withConfidence);
        executor.execute(runnable);
        return runnable.getTask();
    }
}
