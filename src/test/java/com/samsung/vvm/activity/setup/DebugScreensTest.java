/*
 * Opens each debug and test screen from the place that launches it in practice, and checks each
 * opens without finishing at once. A config broadcast stores staging URLs and a debug MDN, then
 * opens the debug settings. From there a chain of clicks reaches other screens. Others come from a
 * panic notification, from a button on the manual setup, or from a plain intent. A second test
 * checks that the debug dump reaches other apps as content URIs. The helper next drains the main
 * looper before taking the started intent, and open checks the intent targets the expected class.
 */
package com.samsung.vvm.activity.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.samsung.vvm.DebugActivity;
import com.samsung.vvm.R;
import com.samsung.vvm.activity.NonDeviceOwnerActivity;
import com.samsung.vvm.activity.SimErrorActivity;
import com.samsung.vvm.activity.VmailVersion;
import com.samsung.vvm.carrier.AttLaunchActivity;
import com.samsung.vvm.carrier.vzw.volte.vmg.test.VmgTestActivity;
import com.samsung.vvm.common.Browser;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.dump.ServiceLogger;
import com.samsung.vvm.media.test.SecondPlayer;
import com.samsung.vvm.media.test.TestActivity;
import com.samsung.vvm.testing.Screens;
import com.samsung.vvm.testing.VzwSim;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** The debug and test screens, each opened from where the app or a test tool opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VzwSim.App.class)
public class DebugScreensTest {

    @Test
    public void eachDebugScreenOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        // The carrier's test-harness app: staging URLs, a debug MDN, and the debug settings
        app.sendBroadcast(new Intent("com.samsung.vvm3.CONFIG_URL").putExtra("spg_url", "https://spg.test.example/sp")
                .putExtra("vms_url", "https://vmg.test.example/vmg").putExtra("extra_info", "mdn=5551230000,debug"));
        // The broadcast receiver runs on the main looper, so it has to be drained before the
        // stored preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        // These preference reads use -1 as the account id.
        assertEquals("https://spg.test.example/sp", Preference.getString("stagingspgurl", -1L));
        assertEquals("https://vmg.test.example/vmg", Preference.getString("statgingvmgurl", -1L));
        assertEquals("5551230000", Preference.getString("debug_mdn", -1L));
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("debug", settings.getStringExtra("name"));
        AccountSettings debug = Screens.open(settings);
        // The settings screen opened by the broadcast must be hosting a DebugFragment.
        assertNotNull(debug.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DebugFragment).findFirst().orElse(null));

        debug.findViewById(R.id.nut_activities).performClick();
        LaunchActivity screens = open(next(debug), LaunchActivity.class);
        ListView list = screens.getListView();
        // Row 15 of the launch list is the entry that is expected to open AttLaunchActivity; no
        // view is passed, since only the position matters.
        list.performItemClick(null, 15, list.getItemIdAtPosition(15));
        open(next(screens), AttLaunchActivity.class);

        // The panic notification of the app's logger opens DebugActivity
        Debug.ENABLE_PANIC_NOTIFY = true;
        ServiceLogger.postNotification(app, "panic text", false, false);
        // Takes the first posted notification and the intent saved in its content PendingIntent,
        // which is what a tap would open.
        Intent tapped = shadowOf(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0)
                .contentIntent).getSavedIntent();
        open(tapped, DebugActivity.class);

        // Opened by name (adb or a test tool); the manual setup also opens the VMG test screen
        AccountSetupManual manual = open(new Intent(app, AccountSetupManual.class), AccountSetupManual.class);
        manual.findViewById(R.id.launch_vmg_activity).performClick();
        Intent vmg = next(manual);
        // The button's intent is resolved through the package manager, then given an explicit
        // component so open can check the class.
        ResolveInfo target = app.getPackageManager().resolveActivity(vmg, 0);
        open(vmg.setComponent(new ComponentName(app, target.activityInfo.name)), VmgTestActivity.class);

        TestActivity player = open(new Intent(app, TestActivity.class), TestActivity.class);
        player.findViewById(R.id.launchPlayer).performClick();
        open(next(player), SecondPlayer.class);

        // These screens have no launching screen here and are opened by a plain intent to the
        // class.
        for (Class<? extends Activity> screen : new Class[] {Browser.class, VmailVersion.class,
                NonDeviceOwnerActivity.class, SimErrorActivity.class}) {
            open(new Intent(app, screen), screen);
        }
    }

    @Test
    public void theDumpGoesToOtherAppsAsContentUris() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dump = new File(Environment.getExternalStorageDirectory(), "VisualVoiceMail/vmaildump.zip");
        dump.getParentFile().mkdirs();
        // A two-byte file is enough to make the dump exist, so the report list has an entry.
        Files.write(dump.toPath(), new byte[] {'P', 'K'});

        DebugActivity debug = open(new Intent(app, DebugActivity.class), DebugActivity.class);
        ListView list = debug.findViewById(R.id.debug_report_list);
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        // Clicking the first report is expected to start a viewer whose data uses the content
        // scheme.
        assertEquals("content", next(debug).getData().getScheme());

        debug.findViewById(R.id.debug_send_report).performClick();
        // The send button starts a chooser, and the mail intent with the attachments sits in its
        // EXTRA_INTENT.
        Intent mail = next(debug).getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> streams = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("content", streams.get(0).getScheme());
    }

    private static Intent next(Activity activity) {
        // Drains the main looper so any posted startActivity has run; getNextStartedActivity then
        // removes the intent it returns.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(activity.getClass().getSimpleName() + " opened nothing", next);
        return next;
    }

    private static <T extends Activity> T open(Intent intent, Class<T> cls) {
        // The intent must be explicit; a null component makes this throw before the screen is
        // opened.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Screens.open(intent);
        assertFalse(cls.getSimpleName() + " closed at once", activity.isFinishing());
        return activity;
    }
}
