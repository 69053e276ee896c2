package com.samsung.vvm.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.samsung.vvm.R;
import com.samsung.vvm.activity.VmailActivity;
import com.samsung.vvm.activity.bean.MessageBean;
import com.samsung.vvm.activity.setup.AccountSettings;
import com.samsung.vvm.vvmapp.VVMApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Walks the app's screens as the platform does: opens the activity an intent names, takes the
 * screen an activity started for result, hands a finished screen's result back to its caller and
 * destroys the finished screen. {@link #closeAll} destroys what a test leaves open (call it in
 * {@code @After}), so no screen of one test keeps listening in the app's singletons in the next.
 */
public final class Screens {
    private static final Map<Activity, ActivityController<?>> sOpen = new LinkedHashMap<>();

    private Screens() {
    }

    /** Creates, starts and resumes the activity the intent names, then idles the main looper. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
            sOpen.put(controller.get(), controller);
            shadowOf(Looper.getMainLooper()).idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen caller started for result, which must be of class cls. */
    public static IntentForResult startedForResult(Activity caller, Class<? extends Activity> cls) {
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult next = shadowOf(caller).getNextStartedActivityForResult();
        assertNotNull(caller.getClass().getSimpleName() + " started nothing for result", next);
        assertEquals(cls.getName(), next.intent.getComponent().getClassName());
        return next;
    }

    /** Opens the screen caller started for result, which must be of class cls. */
    public static <T extends Activity> T openForResult(Activity caller, Class<T> cls) {
        return open(startedForResult(caller, cls).intent);
    }

    /** Hands the result of the finished screen back to the caller that started it, then destroys the finished screen. */
    public static void returnResult(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        close(finished);
    }

    /** From the launcher into the inbox and, through its menu, the settings (for a phone whose setup is done). */
    public static AccountSettings settingsFromLauncher() {
        Activity launcher = open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), VVMApplication.class));
        VmailActivity inbox = open(shadowOf(launcher).getNextStartedActivity());
        assertTrue(shadowOf(inbox).clickMenuItem(R.id.account_settings));
        return open(shadowOf(inbox).getNextStartedActivity());
    }

    /** Clicks the view of the screen that shows text (buttons and rows without an id). */
    public static void clickText(Activity screen, CharSequence text) {
        View view = findText(screen.getWindow().getDecorView(), text.toString());
        assertNotNull("no view shows '" + text + "'", view);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Pauses, stops and destroys the screen, as the platform does once it has finished. */
    public static void close(Activity activity) {
        ActivityController<?> controller = sOpen.remove(activity);
        if (controller != null) {
            controller.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Closes every screen still open, the newest first. */
    public static void closeAll() {
        List<Activity> open = new ArrayList<>(sOpen.keySet());
        Collections.reverse(open);
        for (Activity activity : open) {
            close(activity);
        }
    }

    /** The callers of the voicemails the inbox or archive list shows, top to bottom. */
    public static List<String> listed(VmailActivity activity) {
        List<String> out = new ArrayList<>();
        ExpandableListView list = activity.findViewById(android.R.id.list);
        for (int i = 0; list != null && list.getExpandableListAdapter() != null && i < list.getExpandableListAdapter().getGroupCount(); i++) {
            MessageBean bean = (MessageBean) list.getExpandableListAdapter().getGroup(i);
            if (!bean.isHeader()) out.add(bean.getDisplayName());
        }
        return out;
    }
}
