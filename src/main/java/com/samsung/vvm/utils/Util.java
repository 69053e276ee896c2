package com.samsung.vvm.utils;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.activity.UiUtilities;
import com.samsung.vvm.carrier.att.volte.nut.SetupController;
import com.samsung.vvm.notification.NotificationConstants;

/**
 * App-wide helpers: single-row provider reads, parsing and media error texts.
 */
public class Util {
    private static final String TAG = "UnifiedVVM_Util";

    /**
     * Reads column {@code column} of the first row of the query as a long. Returns null when the
     * query gives no cursor or no row.
     */
    public static Long getFirstRowLong(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, int column) {
        return getFirstRowLong(context, uri, projection, selection, selectionArgs, sortOrder, column, null);
    }

    /**
     * Same as the seven-argument form, but returns defaultValue when there is no row.
     */
    public static Long getFirstRowLong(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, int column, Long defaultValue) {
        Cursor c = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        if (c == null) {
            return defaultValue;
        }
        try {
            if (c.moveToFirst()) {
                return c.getLong(column);
            }
        } finally {
            c.close();
        }
        return defaultValue;
    }

    /**
     * Returns the values of the given columns of row id under uri, as strings in the order asked
     * for, or null when there is no such row.
     */
    public static String[] getRowColumns(Context context, Uri uri, long id, String... columns) {
        Cursor c = context.getContentResolver().query(ContentUris.withAppendedId(uri, id), columns,
                null, null, null);
        if (c == null) {
            return null;
        }
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            String[] values = new String[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = c.getString(i);
            }
            return values;
        } finally {
            c.close();
        }
    }

    /**
     * Parses a decimal int, ignoring surrounding blanks. Text that is not a number gives -1.
     */
    public static int getIntFromString(String value) {
        if (value == null) {
            return -1;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            Log.e(TAG, "getIntFromString: not a number " + value);
            return -1;
        }
    }

    /**
     * Codes not listed here fall back to the generic player message.
     */
    public static String getDetailedMediaErrorMessage(int id, Context context) {
        String message = context.getResources().getString(R.string.media_error_generic_player);
        switch (id) {
            case -1:
                message = context.getResources().getString(R.string.media_error_file_not_found);
                break;

            case -1007:
                message = context.getResources().getString(R.string.media_error_file_malformed);
                break;

            case -1010:
                message = context.getResources().getString(
                        R.string.media_error_file_format_not_supported);
                break;

            case -2:
                message = context.getResources().getString(R.string.media_error_low_memory);
                break;

            case -3:
                message = context.getResources().getString(R.string.audio_resetting);
                break;
        }

        return message;
    }

    /**
     * Inbox of the given account; -1 opens the default account.
     */
    public static Intent createOpenAccountInboxIntent(Context context, long accountId) {
        return UiUtilities.createOpenAccountIntent(context, accountId);
    }

    public static Intent createOpenMessageIntent(Context context, long accountId, long mailboxId, long messageId) {
        return UiUtilities.createOpenMessageIntent(context, accountId, mailboxId, messageId);
    }

    /**
     * Inbox that plays the given message as soon as it is listed; isNewPlayEvent tells that the
     * tap came from a new-voicemail notification.
     */
    public static Intent createOpenAccountInboxPlayIntent(Context context, long accountId, long mailboxId,
            long messageId, boolean isNewPlayEvent) {
        Intent intent = UiUtilities.createOpenAccountPlayIntent(context, accountId, mailboxId, messageId);
        intent.putExtra(NotificationConstants.EXTRA_IS_PLAY_NOTI_CLICKED, isNewPlayEvent);
        return intent;
    }

    /**
     * Setup of the SIM in the given slot, through the "/simsetup?SLOT_INDEX=n" path that
     * SetupController reads.
     */
    public static Intent createLaunchSimSetupIntent(int slotIndex) {
        Intent intent = new Intent(Vmail.getAppContext(), SetupController.class);
        intent.setData(new Uri.Builder().path("/simsetup")
                .appendQueryParameter("SLOT_INDEX", String.valueOf(slotIndex)).build());
        return intent;
    }
}
