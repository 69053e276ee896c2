/*
 * Runs on a background thread to ask one fixed voicemail package to fetch the audio for a single
 * voicemail URI, by sending the platform's ACTION_FETCH_VOICEMAIL broadcast with that URI as its
 * data.
 */
package com.samsung.vvm.carrier.googlefi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.VoicemailContract;
import android.text.TextUtils;

import com.samsung.vvm.Vmail;
import com.samsung.vvm.utils.Log;

public class FetchVoiceMailAsyncTask extends AsyncTask<Void, Void, Void> {
  public static String TAG = FetchVoiceMailAsyncTask.class.getSimpleName();
  private final Uri voicemailUri;

  public FetchVoiceMailAsyncTask(final Uri voicemailUri) {
    this.voicemailUri = voicemailUri;
  }

  @Override
  public Void doInBackground(final Void... voids) {
    Context context = Vmail.getAppContext();
    // Without an application context there is nothing to send the broadcast through, so the task
    // ends without broadcasting.
    if (context == null) {
      return null;
    }

    String voiceMailPackageName = "com.google.android.apps.tycho";
    Log.i(TAG, "Sending ACTION_FETCH_VOICEMAIL to " + voiceMailPackageName);
    sendFetchVoicemailRequest(voicemailUri, voiceMailPackageName);
    return null;
  }

  public void sendFetchVoicemailRequest(final Uri source, final String vvmPackageName) {
    Intent intent = new Intent(VoicemailContract.ACTION_FETCH_VOICEMAIL, source);
    // setPackage limits delivery to that one package; an empty or null name leaves the broadcast
    // open to any receiver of the action.
    if (!TextUtils.isEmpty(vvmPackageName)) {
      intent.setPackage(vvmPackageName);
    }
    Vmail.getAppContext().sendBroadcast(intent);
  }
}
