/*
 * Shows one voicemail as horizontally paged cards. The voicemail is taken from the shared
 * repository list at the position given in the launching intent's "index" extra, and that index is
 * passed on to the card adapter. While the activity is open it is registered with the connection
 * manager, so a phone disconnect shows a long toast.
 */
package com.samsung.vvm;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.k_2;
import androidx.wear.widget.WearableRecyclerView;

import adapter.VoiceMailCardAdapter;

import connection.ConnectionListener;
import connection.WearConnectionManager;

import data.VoiceMail;
import data.VoiceMailRepository;

public class VoiceMailCard extends AppCompatActivity implements ConnectionListener {
    private static String tag = "UnifiedVVM_" + VoiceMailCard.class.getSimpleName();
    private VoiceMail voiceMail;
    private WearableRecyclerView voiceMailList;

    @Override
    public void onDisconnected() {
        Log.i(tag, "onDisconnected");
        Toast.makeText(this, this.getResources().getString(R.string.phone_disconnected), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onConnected() {
        Log.i(tag, "onConnected");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_mail_list);
        z().l();
        WearConnectionManager.getInstance(this).registerListener(this);
        // The index is the list position sent by VoiceMailListActivity.onItemClick; -1 is the
        // value used when the extra is absent.
        int index = getIntent().getIntExtra("index", -1);
        voiceMail = VoiceMailRepository.getInstance().getVoiceMails().get(index);
        voiceMailList = (WearableRecyclerView) this.findViewById(R.id.list_view_voice_mail_card);
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, so the cards scroll sideways.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, 0, false);
        voiceMailList.setLayoutManager(linearLayoutManager);
        new k_2().b(voiceMailList);
        voiceMailList.setAdapter(new VoiceMailCardAdapter(this, voiceMail, q(), index));
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops connection callbacks, such as the disconnect
        // toast, from reaching a destroyed activity.
        WearConnectionManager.getInstance(this).unregisterListener(this);
        super.onDestroy();
        Log.i(tag, "onDestroy");
    }
}
