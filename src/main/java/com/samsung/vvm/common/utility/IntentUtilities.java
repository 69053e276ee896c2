package com.samsung.vvm.common.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.samsung.vvm.BuildConfig;

/**
 * Builds and reads the intents that open the app's screens.
 */
public final class IntentUtilities {
    private static final String ACTIVITY_INTENT_SCHEME = "vvm";
    private static final String ACCOUNT_ID_PARAM = "ACCOUNT_ID";

    private IntentUtilities() {
    }

    /**
     * An intent that brings up activityClass in the app's task, dropping the screens that were
     * open above it.
     */
    public static Intent createRestartAppIntent(Context context, Class<? extends Activity> activityClass) {
        Intent i = new Intent(context, activityClass);
        i.setAction(Intent.ACTION_MAIN);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }

    /**
     * A builder for the data uri of an intent that opens the screen named by path.
     */
    public static Uri.Builder createActivityIntentUrlBuilder(String path) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(ACTIVITY_INTENT_SCHEME);
        builder.authority(BuildConfig.APPLICATION_ID);
        builder.path(path);
        return builder;
    }

    public static Uri.Builder setAccountId(Uri.Builder builder, long accountId) {
        if (accountId != -1) {
            builder.appendQueryParameter(ACCOUNT_ID_PARAM, Long.toString(accountId));
        }
        return builder;
    }

    /**
     * The account id carried by the intent's data uri or, failing that, by its ACCOUNT_ID extra;
     * -1 when it has neither.
     */
    public static long getAccountIdFromIntent(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null && uri.isHierarchical()) {
            String id = uri.getQueryParameter(ACCOUNT_ID_PARAM);
            if (!TextUtils.isEmpty(id)) {
                try {
                    return Long.parseLong(id);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return intent.getLongExtra(ACCOUNT_ID_PARAM, -1);
    }
}
