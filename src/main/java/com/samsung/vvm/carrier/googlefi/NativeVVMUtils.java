package com.samsung.vvm.carrier.googlefi;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

public class NativeVVMUtils {
  public static final int SLOT_0_ACCOUNT_ID = -10;
  public static final int SLOT_1_ACCOUNT_ID = -20;

  public static final String ANDROID_PROVIDER_AUTHORITY = "com.android.voicemail";
  public static final Uri ANDROID_PROVIDER_URI = Uri.parse("content://" + ANDROID_PROVIDER_AUTHORITY);
  /**
   * Rows are addressed by appending a numeric id to this URI, as updateNativeVVM and
   * GoogleFiProtocolImpl.moveDeleteMessage do.
   */
  public static final Uri ANDROID_PROVIDER_CONTENT_URI = Uri.parse("content://" + ANDROID_PROVIDER_AUTHORITY + "/voicemail");

  public static void updateNativeVVM(final Context context, final long id, final ContentValues cv) {
    Uri nativeVVMUri = ContentUris.withAppendedId(ANDROID_PROVIDER_CONTENT_URI, id);
    context.getContentResolver().update(nativeVVMUri, cv, null, null);
  }

  /**
   * Column names used as ContentValues keys for that provider; FLAG_DELETED is the column
   * moveDeleteMessage sets to mark a voicemail deleted.
   */
  public static interface NativeVVMProviderColumns {
    public final static String ID = "_id";
    public final static String DATE = "date";
    public final static String NUMBER = "number";
    public final static String DURATION = "duration";
    public final static String DATA = "_data";
    public final static String FLAG_READ = "is_read";
    public final static String DISPLAY_NAME = "_display_name";
    public final static String TRANSCRIPTION = "transcription";
    public final static String URI = "voicemail_uri";
    public final static String HAS_CONTENT = "has_content";
    public final static String FLAG_DELETED = "deleted";
    public final static String ARCHIVED = "archived";
    public final static String SIM_ID = "sim_id";
  }
}
