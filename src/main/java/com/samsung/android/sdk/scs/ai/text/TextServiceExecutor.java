/*
 * Configures a ProviderExecutor with the same arguments as the suggestion executor and also hands
 * out the context's ContentResolver, which BasicNlpAnalyzerRunnable uses to call the text
 * provider.
 */
package com.samsung.android.sdk.scs.ai.text;

import android.content.ContentResolver;
import android.content.Context;

import androidx.annotation.RestrictTo;

import com.samsung.android.sdk.scs.base.connection.ProviderExecutor;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class TextServiceExecutor extends ProviderExecutor {
    private ContentResolver contentResolver;

    public TextServiceExecutor(Context context) {
        super(context, 1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingDeque<>());
        // Fetched once here, so every runnable sharing this executor calls through the same
        // resolver.
        this.contentResolver = context.getContentResolver();
    }

    public ContentResolver getTextContentResolver() {
        return contentResolver;
    }
}
