package com.samsung.vvm.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.VoicemailContract;
import android.telephony.TelephonyManager;

import com.samsung.vvm.stub.calllog.CallLogProviderStub;
import com.samsung.vvm.stub.voicemail.VoicemailProviderStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * A Google Fi phone: the XAA build (ro.csc.sales_code), a SIM in slot 0 whose operator name is
 * "Google Fi", and the platform's voicemail provider and call log (the stand-ins).
 */
public final class GoogleFiPhone {
    public static final int SUB_ID = 1;
    /** A Google Fi MCCMNC outside the app's MCCMNC fallback list, so the operator name decides. */
    public static final String MCCMNC = "310120";

    private GoogleFiPhone() {
    }

    /** The app on such a phone: use with {@code @Config(application = GoogleFiPhone.App.class)}. */
    public static class App extends PhoneApp {
        public App() {
            super(GoogleFiPhone::insert);
        }
    }

    public static void insert() {
        ShadowSystemProperties.override("ro.csc.sales_code", "XAA");
        SimCard.insert(0, SUB_ID, MCCMNC, "XAA", "6505550100");
        TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(tm.createForSubscriptionId(SUB_ID)).setSimOperatorName("Google Fi");
        // the platform's providers; the voicemail provider enters each voicemail in the call log
        Robolectric.setupContentProvider(CallLogProviderStub.class, CallLogProviderStub.AUTHORITY);
        Robolectric.setupContentProvider(VoicemailProviderStub.class, VoicemailProviderStub.AUTHORITY);
    }

    /**
     * Stores a voicemail of slot 0 the way the carrier's voicemail app does: the row, then (if
     * withAudio) its recording in the file named by _data, marked has_content.
     */
    public static Uri insertVoicemail(String number, long date, boolean withAudio) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        File audio = new File(app.getFilesDir(), "vm-" + date + ".amr");
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("date", date);
        values.put("duration", 4);
        // The carrier's app writes a transcription, or "Transcript not available".
        values.put("transcription", "Call me back about Friday.");
        values.put("_data", audio.getPath());
        values.put("source_package", "com.google.android.apps.tycho");
        values.put("sim_id", 0);
        Uri uri = app.getContentResolver().insert(VoicemailProviderStub.CONTENT_URI, values);
        if (withAudio) {
            Files.write(audio.toPath(), AmrClip.BYTES);
            ContentValues loaded = new ContentValues();
            loaded.put("has_content", 1);
            app.getContentResolver().update(uri, loaded, null, null);
        }
        return uri;
    }

    /** The platform's NEW_VOICEMAIL broadcast for an inserted voicemail. */
    public static void announceNew(Uri voicemail) {
        ManifestReceivers.deliver(new Intent(VoicemailContract.ACTION_NEW_VOICEMAIL)
                .setDataAndType(voicemail, "vnd.android.cursor.item/voicemail"));
    }

    /** The platform's PROVIDER_CHANGED broadcast after another app changed the voicemail table. */
    public static void announceChanged() {
        ManifestReceivers.deliver(new Intent(Intent.ACTION_PROVIDER_CHANGED)
                .setDataAndType(VoicemailProviderStub.CONTENT_URI, "vnd.android.cursor.dir/voicemails")
                .putExtra(VoicemailContract.EXTRA_SELF_CHANGE, false));
    }
}
