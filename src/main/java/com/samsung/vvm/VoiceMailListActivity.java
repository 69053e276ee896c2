/*
 * Main watch screen that lists voicemails from the shared repository and tracks the phone
 * connection. Data arrivals, timeouts and connection changes all become messages with codes 100 to
 * 103 on a main-thread handler. That handler stores data, refreshes the list, shows an error or
 * opens the setup screen. Tapping an item opens the card view, unless no node is connected or the
 * item is a fax.
 */
package com.samsung.vvm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.wear.widget.WearableRecyclerView;

import connection.ConnectionListener;
import connection.WearConnectionManager;

import data.VoiceMail;
import data.VoiceMailDataListener;
import data.VoiceMailRepository;

import util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class VoiceMailListActivity extends Activity implements VoiceMailListAdapter.OnItemClickListener, VoiceMailDataListener, ConnectionListener {
    private VoiceMailListAdapter adapter;
    private TextView headerText;
    private LinearLayout loadingLayout;
    private TextView introText;
    private ProgressBar progressBar;
    private WearableRecyclerView voiceMailList;
    private ImageView titleImage;
    private Context context;
    private WearConnectionManager serviceManager = null;
    /**
     * The handler runs on the main looper, so view updates requested from listener threads happen
     * on the UI thread. Code 100 stores the list and refreshes, 101 shows a no-response message
     * and stops, 102 only refreshes, and 103 is handled below; any other code is ignored.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (100 == msg.what) {
                VoiceMailRepository.getInstance().setVoiceMails(msg.obj);
            } else if (101 == msg.what) {
                AppUtils.showMessage(context, getString(R.string.error_noresponse));
                return;
            } else if (102 != msg.what) {
                if (103 != msg.what) {
                    return;
                }
                // For code 103 the list in msg.obj is not stored, so when no node is connected the
                // refresh shows the repository's existing data.
                if (WearConnectionManager.getInstance(context).isNodeConnected()) {
                    Intent intent = new Intent(VoiceMailListActivity.this, WearSetupActivity.class);
                    startActivity(intent);
                    return;
                }

            }
            refreshList();
        }
    };

    @Override
    public void onDataChanged(boolean connected, ArrayList<VoiceMail> arrayList) {
        Log.i("UnifiedVVM_VoiceMailListActivity", "onDataChanged");
        // Data has arrived, so a pending no-response message is dropped; a pending 102 refresh
        // stays queued.
        if (this.handler.hasMessages(101)) {
            this.handler.removeMessages(101);
        }

        Message msg = Message.obtain();
        // connected true maps to 103 and false maps to 100, so only the false case stores the list
        // in the repository.
        if (connected) {
            msg.what = 103;
        } else {
            msg.what = 100;
        }
        msg.obj = arrayList;
        handler.sendMessage(msg);
    }

    @Override
    public void onItemClick(int position) {
        // The setup screen is opened with status true, which makes it show the configure view and
        // keeps it from exiting the app on destroy.
        if (!WearConnectionManager.getInstance(context).isNodeConnected()) {
            Intent wearSetupIntent = new Intent(VoiceMailListActivity.this, WearSetupActivity.class).putExtra("status", true);
            startActivity(wearSetupIntent);
            return;
        }
        List<VoiceMail> voiceMailArrayList = VoiceMailRepository.getInstance().getVoiceMails();
        // Fax items are not opened on the watch; instead the toast points the user to the phone.
        if (voiceMailArrayList.get(position).isFax) {
            Toast.makeText(this, this.getResources().getString(R.string.fax_message_on_phone), Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("index", position);
        intent.setClass(this, VoiceMailCard.class);
        startActivity(intent);
    }

    @Override
    public void onDisconnected() {
        Log.i("UnifiedVVM_VoiceMailListActivity", "onDisconnected ()");
        // On disconnect the same scheduling runs as on connect: a delayed refresh if
        // canRequestData holds, otherwise an immediate no-response message.
        scheduleDataRequest();
        setConnectionState(false);
    }

    @Override
    public void onConnected() {
        Log.i("UnifiedVVM_VoiceMailListActivity", "onConnected()");
        sendConnectAction();
        scheduleDataRequest();
        setConnectionState(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.voicemail_listview);
        adapter = new VoiceMailListAdapter(this, this);
        adapter.registerDataListener(this);
        headerText = this.findViewById(R.id.header);
        titleImage = this.findViewById(R.id.title);
        loadingLayout = this.findViewById(R.id.loadingll);
        introText = this.findViewById(R.id.intro);
        progressBar = this.findViewById(R.id.connecting);
        voiceMailList = this.findViewById(R.id.listView1);
        if (adapter.getItemCount() == 0) {
            loadingLayout.setVisibility(View.VISIBLE);
            voiceMailList.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.GONE);
            voiceMailList.setVisibility(View.VISIBLE);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.C2(1);
        voiceMailList.setLayoutManager(linearLayoutManager);
        voiceMailList.setHasFixedSize(true);
        voiceMailList.setAdapter(adapter);
        serviceManager = WearConnectionManager.getInstance(context);
        serviceManager.registerListener(this);
        // Registering before connect lets callbacks raised by the connection reach this activity.
        serviceManager.connect();
    }

    @Override
    protected void onDestroy() {
        Log.i("UnifiedVVM_VoiceMailListActivity", "onDestroy ()");
        serviceManager.unregisterListener(this);
        adapter.unregisterDataListener(this);
        serviceManager.disconnect();
        // Passing null removes every pending message, including a delayed 102, so the handler
        // cannot touch views after destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void scheduleDataRequest() {
        // Refresh later if a reply can still come, otherwise report no response
        if (serviceManager.canRequestData()) {
            // Example: a call at time t posts code 102 for t+5000 ms; if onDataChanged runs first,
            // its own message refreshes sooner and the 102 refresh still follows.
            handler.sendEmptyMessageDelayed(102, 5000);
        } else {
            handler.sendEmptyMessage(101);
        }
    }

    private void sendConnectAction() {
        final String uri = "com.samsung.vvm.wearable.action.CONNECT";
        boolean status = serviceManager.sendMessage(uri);
        if (!status) {
            Log.e("UnifiedVVM_VoiceMailListActivity", "sending message is failed");
        }
    }

    private void setConnectionState(final boolean connected) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The update is posted with runOnUiThread so this method can be called from any
                // thread; the header shows the no-connection text only while disconnected.
                headerText.setText(connected ? "" : getString(R.string.no_connection));
                headerText.setVisibility(connected ? View.GONE : View.VISIBLE);
            }
        });
    }
    private void refreshList() {
        // Reattaching the adapter and notifying it redraws every row; the progress bar is then
        // hidden, and an empty adapter shows the no-voicemail text in place of the list.
        voiceMailList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
        if (adapter.getItemCount() == 0) {
            loadingLayout.setVisibility(View.VISIBLE);
            introText.setText(getResources().getString(R.string.no_voicemail_messages));
            introText.setVisibility(View.VISIBLE);
            voiceMailList.setVisibility(View.GONE);
        } else {
            introText.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            voiceMailList.setVisibility(View.VISIBLE);
        }
    }
}
