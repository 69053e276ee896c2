/*
 * Checks how broadcasts about the line and the device reach VVMService and change what the app
 * syncs. Each event is sent as a broadcast and the main looper is idled so the receiver runs; the
 * service start it recorded is then built and run by hand. The tests cover three cases: a
 * deactivated line stops store syncing and an activated one catches up; a service status change
 * must keep the primary line's voicemail; and a PROFILE notice from CloudMessageService updates
 * the account's class of service. TmbCscFeature is shadowed for all of them.
 */
package com.samsung.vvm.carrier.tmo.volte.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.samsung.vvm.carrier.tmo.volte.service.VVMService;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.testing.AmrClip;
import com.samsung.vvm.testing.Poll;
import com.samsung.vvm.testing.TmbCscFeature;
import com.samsung.vvm.testing.TmoPhone;
import com.sec.internal.ims.cmstore.CloudMessageProvider;
import com.sec.internal.ims.cmstore.CloudMessageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TmoPhone.App.class, shadows = TmbCscFeature.class,
        instrumentedPackages = "com.samsung.android.feature")
public class TmoLineEventsTest {
    /** Sends the line event and runs the service start it asks for, as the platform would. */
    private static void lineEvent(Application app, String action) {
        // The line is named by TmoPhone.MSISDN in the msisdn_list extra.
        event(app, new Intent(action).putExtra("msisdn_list", TmoPhone.MSISDN));
    }

    /**
     * Clears earlier service starts, so the one read back belongs to this broadcast, and fails if
     * the broadcast started no service or a different class. The service is then created and run
     * with start id 1, the id the wipe test later expects from stopSelf.
     */
    private static VVMService event(Application app, Intent event) {
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(event);
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(VVMService.class.getName(), start.getComponent().getClassName());
        return Robolectric.buildService(VVMService.class, start).create().startCommand(0, 1).get();
    }

    @Test
    public void deactivatedLineStopsSyncAndActivatedLineSyncsWhatCameMeanwhile() {
        Application app = RuntimeEnvironment.getApplication();
        long accountId = TmoPhone.setUpAccount();
        long inbox = Mailbox.findMailboxOfType(app, accountId, 0);

        lineEvent(app, "com.samsung.nsds.action.LINE_DEACTIVATED");
        // Waits for the store to report that it no longer syncs the line.
        Poll.until("sync stopped", () -> !TmoPhone.store().isSyncing(TmoPhone.MSISDN));
        TmoPhone.store().receiveVoicemail(TmoPhone.MSISDN, "tel:+12065550188", "Meanwhile", AmrClip.BYTES);
        // Idling lets any pending delivery run; the inbox must still be empty because syncing is
        // off.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, VmailContent.count(app, VmailContent.Message.CONTENT_URI, "mailboxKey=?",
                new String[] {String.valueOf(inbox)}));

        // On activation, the voicemail that arrived while the line was off must reach the inbox.
        lineEvent(app, "com.samsung.nsds.action.LINE_ACTIVATED");
        Poll.until("synced", () -> VmailContent.count(app, VmailContent.Message.CONTENT_URI, "mailboxKey=?",
                new String[] {String.valueOf(inbox)}) == 1);
    }

    @Test
    public void disabledServiceKeepsThePrimaryLinesVoicemailHereAndOnTheServer() {
        Application app = RuntimeEnvironment.getApplication();
        TmoPhone.setUpAccount();
        // receiveVoicemail returns the store's buffer id, which becomes the last segment of the
        // store row's URI.
        Uri stored = Uri.withAppendedPath(CloudMessageProvider.tableUri(CloudMessageProvider.VVM, TmoPhone.SLOT), String.valueOf(
                TmoPhone.store().receiveVoicemail(TmoPhone.MSISDN, "tel:+12065550188", "Kept", AmrClip.BYTES)));
        Poll.until("acknowledged", () -> appRowId(app, stored) != null);
        Long rowId = appRowId(app, stored);

        // Reports the service status going from "1" to "0", the disabled case this test is named
        // for.
        VVMService service = event(app, new Intent("com.samsung.nsds.action.DEVICE_CONFIG_CHANGED")
                .putExtra(VVMReceiver.NSDS_SERVICE_PREVIOUS_STATUS, "1").putExtra(VVMReceiver.NSDS_SERVICE_NEW_STATUS, "0"));
        // stopSelf with id 1 means the service has finished the single start it was given.
        Poll.until("wipe done", () -> shadowOf(service).getStopSelfId() == 1);
        // The store row must still point at the same app row, and that message must still exist.
        assertEquals(rowId, appRowId(app, stored));
        assertNotNull(VmailContent.Message.restoreMessageWithId(app, rowId));
    }

    @Test
    public void downloadedProfileUpdatesTheLinesAccount() {
        Application app = RuntimeEnvironment.getApplication();
        long accountId = TmoPhone.setUpAccount();
        ContentValues profile = new ContentValues();
        profile.put("linenum", TmoPhone.MSISDN);
        profile.put("syncaction", 1);
        profile.put("cos", "7");
        // The profile row is written into the slot's PROFILE table first, so the broadcast can
        // name it by row id.
        Uri row = app.getContentResolver().insert(CloudMessageProvider.tableUri(CloudMessageProvider.PROFILE, TmoPhone.SLOT), profile);
        // rowids is a JSON array of objects with an id, e.g. [{"id":5}] for row 5, and linenum
        // puts a tel:+ prefix before the line number.
        app.sendBroadcast(new Intent(CloudMessageService.ACTION_VVMDATA).addCategory(CloudMessageService.CATEGORY)
                .putExtra("msgtype", "PROFILE").putExtra("linenum", "tel:+" + TmoPhone.MSISDN)
                .putExtra("rowids", "[{\"id\":" + row.getLastPathSegment() + "}]"));
        Poll.until("the new class of service", () -> "7".equals(Account.restoreAccountWithId(app, accountId).mCos));
        // The profile must update the existing account rather than add one, so exactly one account
        // row remains.
        assertEquals(1, VmailContent.count(app, Account.CONTENT_URI, null, null));
    }

    /** The app's row id that the store holds for its voicemail once delivered, else null. */
    private static Long appRowId(Application app, Uri stored) {
        // Yields null both when the store row is missing and when its _id column is still null.
        try (Cursor c = app.getContentResolver().query(stored, new String[] {"_id"}, null, null, null)) {
            return c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : null;
        }
    }
}
