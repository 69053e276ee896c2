/*
 * Configures a ProviderExecutor for keyword suggestion, passing the context, the values 1 and 1, a
 * 60-second duration and an unbounded LinkedBlockingDeque.
 */
package com.samsung.android.sdk.scs.ai.suggestion;

import android.content.Context;

import androidx.annotation.RestrictTo;

import com.samsung.android.sdk.scs.base.connection.ProviderExecutor;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class SuggestionProviderExecutor extends ProviderExecutor {
    public SuggestionProviderExecutor(Context context) {
        super(context, 1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingDeque<>());
    }
}
