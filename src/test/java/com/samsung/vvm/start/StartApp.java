package com.samsung.vvm.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.samsung.vvm.activity.bean.MessageBean;
import com.samsung.vvm.testing.AttSim;
import com.samsung.vvm.testing.GoogleFiPhone;
import com.samsung.vvm.testing.PhoneApp;
import com.samsung.vvm.testing.TmoPhone;
import com.samsung.vvm.testing.VzwCarrier;
import com.samsung.vvm.testing.VzwSim;
import com.samsung.vvm.vvmapp.VVMApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command: runs the app in its host here (Robolectric).
 * <pre>mvn -q test -Dtest=StartApp [-Dvvm.carrier=vzw|att|tmo|fi] [-Dvvm.voicemails=N]</pre>
 * The manifest's application (Vmail) is created on a phone of the chosen carrier (default vzw);
 * on vzw the carrier's IMAP stand-in then holds N voicemails (default 3; 0 for none), announced
 * by a STATUS SMS, the end of the SIM's setup and a SYNC SMS. The launcher activity is started
 * and followed to the screen it reaches, whose title and visible texts are printed; a picture of
 * it is saved as start-&lt;carrier&gt;.png in the build directory (target/).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.Phone.class, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static final String CARRIER = System.getProperty("vvm.carrier", "vzw");

    /** The app on a phone of the chosen carrier, set up before the app starts. */
    public static class Phone extends PhoneApp {
        public Phone() {
            super("att".equals(CARRIER) ? AttSim::insert : "tmo".equals(CARRIER) ? TmoPhone::insert
                    : "fi".equals(CARRIER) ? GoogleFiPhone::insert : VzwSim::insert);
        }
    }

    /** The VZW carrier's servers (started for every carrier; only vzw's line uses them). */
    @Rule
    public final VzwCarrier mVzw = new VzwCarrier();

    @Test
    public void start() throws IOException {
        int voicemails = "vzw".equals(CARRIER) ? Integer.getInteger("vvm.voicemails", 3) : 0;
        if (voicemails > 0) {
            mVzw.deliver(voicemails);
        }

        Activity screen = launch();
        List<String> texts = visibleTexts(screen.getWindow().getDecorView(), new ArrayList<>());
        System.out.println("Screen: " + screen.getClass().getName() + " \"" + screen.getTitle() + "\"");
        for (String text : texts) {
            System.out.println("  " + text);
        }
        System.out.println("Picture: " + savePicture(screen).getAbsolutePath());

        if (voicemails > 0) {
            assertEquals("com.samsung.vvm.activity.VmailActivity", screen.getClass().getName());
            List<String> listed = new ArrayList<>();
            ExpandableListAdapter rows = ((ExpandableListView) screen.findViewById(android.R.id.list)).getExpandableListAdapter();
            for (int i = 0; i < rows.getGroupCount(); i++) {
                listed.add(((MessageBean) rows.getGroup(i)).getDisplayName());
            }
            for (int i = 1; i <= voicemails; i++) {
                assertTrue("voicemail " + i + " listed", listed.contains(String.format("55500000%02d", i)));
            }
        }
    }

    /** Starts the launcher and follows each screen of the app that the last one starts. */
    private static Activity launch() {
        Activity activity = Robolectric.buildActivity(VVMApplication.class).setup().get();
        for (Intent next = nextStarted(activity); next != null; next = nextStarted(activity)) {
            System.out.println("Started: " + next);
            activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
        }
        return activity;
    }

    /** The app's activity the given one started (after a second of its time), or null. */
    private static Intent nextStarted(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next != null && next.getComponent() != null
                && activity.getPackageName().equals(next.getComponent().getPackageName()) ? next : null;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> visibleTexts(View view, List<String> out) {
        if (!view.isShown()) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private static File savePicture(Activity activity) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("vvm.build.dir", "target"), "start-" + CARRIER + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
