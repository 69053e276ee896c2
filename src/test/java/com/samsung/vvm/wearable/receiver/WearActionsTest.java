/*
 * Tests the phone's handling of watch actions on a line that holds two delivered voicemails. The
 * delete test feeds DataListenerService a hand-built changed-data event, as Play services would.
 * It then waits for the message row to leave the inbox and for the server copy to go. The other
 * test broadcasts each action intent directly with the extras DataListenerService adds, and checks
 * which activity, if any, it starts. The column helpers read single values from Message rows and
 * return -1 when no row matches.
 */
package com.samsung.vvm.wearable.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemAsset;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.stub.imap.VoicemailImapServer;
import com.samsung.vvm.testing.Poll;
import com.samsung.vvm.testing.VzwCarrier;
import com.samsung.vvm.testing.VzwSim;
import com.samsung.vvm.vvmapp.VVMApplication;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The phone side of the watch app: the watch puts an action on the data path /wearaction, Play
 * services hands it to DataListenerService, which broadcasts it to WearableReceiver.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VzwSim.App.class)
public class WearActionsTest {
    @Rule
    public final VzwCarrier mCarrier = new VzwCarrier();
    private long mAccountId;

    @Before
    public void setUp() {
        // Sets up the line, puts voicemails from 5550000001 (10:01) and 5550000002 (10:02) in the
        // box, and waits until both are Message rows.
        mAccountId = mCarrier.deliver(2);
    }

    @Test
    public void deleteFromTheWatchRemovesTheVoicemail() {
        // Gives -1 if no row has that displayName.
        long id = messageFrom("5550000002");
        long inbox = Mailbox.restoreMailboxOfType(RuntimeEnvironment.getApplication(), mAccountId, 0).mId;

        // The service is created through Robolectric's lifecycle, and onDataChanged is called
        // directly with the faked buffer.
        Robolectric.buildService(DataListenerService.class).create().get()
                .onDataChanged(watchAction("com.samsung.vvm.wearable.action.DELETE", id));

        // column gives -1 once the row itself is gone, and that also ends this wait.
        Poll.until("the row to leave the inbox", () -> column(id, "mailboxKey") != inbox);
        // The box held two messages; one is left once the delete reaches the server. The server
        // sync takes time, so the wait here is 20 s.
        Poll.until("the server copy to go", 20000, () -> mCarrier.imap.getUids(VoicemailImapServer.INBOX).size() == 1);
    }

    @Test
    public void theWatchsOtherActionsOpenWhatTheyName() {
        Application app = RuntimeEnvironment.getApplication();
        long id = messageFrom("5550000001");

        // LAUNCH needs no message, so it is sent with id -1.
        assertEquals(VVMApplication.class.getName(), opened(app, "LAUNCH", -1).getComponent().getClassName());
        Intent open = opened(app, "OPEN", id);
        // OPEN passes the message id on to the screen as MESSAGE_ID.
        assertEquals(id, open.getLongExtra("MESSAGE_ID", -1));
        assertTrue(opened(app, "PLAYALL", -1).getBooleanExtra("PLAY_ALL", false));
        // CALL dials the sender of message id, whose number was 5550000001 in the delivered
        // voicemail.
        assertEquals(Uri.parse("tel:5550000001"), opened(app, "CALL", id).getData());
        // Only the number at the end of the TEXT data is checked, not its scheme.
        assertTrue(opened(app, "TEXT", id).getData().toString().endsWith("5550000001"));

        // PAUSE and RESUME go on to the open player inside the app; BLOCK does nothing
        List<String> heard = new ArrayList<>();
        // The filter is registered for PAUSE only, so heard records only PAUSE broadcasts that the
        // app forwards locally.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter("com.samsung.vvm.wearable.action.PAUSE"));
        // Null means the action started no activity.
        assertNull(opened(app, "PAUSE", id));
        assertNull(opened(app, "BLOCK", id));
        // Exactly one PAUSE was heard, so BLOCK forwarded nothing that matched the filter.
        assertEquals(List.of("com.samsung.vvm.wearable.action.PAUSE"), heard);
    }

    /** Broadcasts the watch's action on the message as DataListenerService does; returns the screen it opened. */
    private static Intent opened(Application app, String action, long messageId) {
        // setPackage keeps the broadcast to the app's own receivers.
        app.sendBroadcast(new Intent("com.samsung.vvm.wearable.action." + action).setPackage(app.getPackageName())
                .putExtra("com.samsung.vvm.intent.extra.NEW_NOTIFICATION_MSG_ID", messageId)
                .putExtra("com.samsung.vvm.intent.extra.FROM_WEAR", true));
        // Idling the main looper runs the receiver before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity consumes the intent it returns and gives null when none is left.
        // So each call sees only what this action started, provided earlier ones were read.
        return shadowOf(app).getNextStartedActivity();
    }

    private static long messageFrom(String number) {
        return column("displayName=?", number, "_id");
    }

    private static long column(long id, String column) {
        return column("_id=?", String.valueOf(id), column);
    }

    private static long column(String selection, String arg, String column) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(VmailContent.Message.CONTENT_URI,
                null, selection, new String[] {arg}, null)) {
            // Returns -1 when no row matches. getColumnIndexOrThrow throws if the column name is
            // wrong.
            return c.moveToFirst() ? c.getLong(c.getColumnIndexOrThrow(column)) : -1;
        }
    }

    /** The data item the watch app puts for an action on a voicemail, as one changed-data event. */
    private static DataEventBuffer watchAction(String action, long messageId) {
        // Uses the data path and the keys actionintent, messageid and mtype as the watch app puts
        // them.
        PutDataMapRequest request = PutDataMapRequest.create("/wearaction");
        request.getDataMap().putString("actionintent", action);
        request.getDataMap().putLong("messageid", messageId);
        request.getDataMap().putLong("mtype", 0);
        PutDataRequest put = request.asPutDataRequest();
        // A minimal item that carries the request's URI and its serialized data map. setData is
        // ignored and there are no assets.
        DataItem item = new DataItem() {
            @Override public Uri getUri() { return put.getUri(); }
            @Override public byte[] getData() { return put.getData(); }
            @Override public DataItem setData(byte[] data) { return this; }
            @Override public Map<String, DataItemAsset> getAssets() { return Collections.emptyMap(); }
            @Override public DataItem freeze() { return this; }
            @Override public boolean isDataValid() { return true; }
        };
        DataEvent event = new DataEvent() {
            @Override public DataItem getDataItem() { return item; }
            @Override public int getType() { return DataEvent.TYPE_CHANGED; }
            @Override public DataEvent freeze() { return this; }
            @Override public boolean isDataValid() { return true; }
        };
        // The buffer wraps an empty DataHolder and overrides only iterator, so a for-each yields
        // the one event. Other buffer methods still see the empty holder.
        return new DataEventBuffer(DataHolder.empty(0)) {
            @Override
            public Iterator<DataEvent> iterator() {
                return Collections.singletonList(event).iterator();
            }
        };
    }
}
