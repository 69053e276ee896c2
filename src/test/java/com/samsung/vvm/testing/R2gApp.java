package com.samsung.vvm.testing;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.samsung.vvm.carrier.att.volte.receiver.R2GReceiver;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The carrier's out-of-box (R2G) app: it queries the voicemail app with a token and the action of
 * its reply receiver, collects the replies, and opens the screen a reply names (launchSource).
 */
public final class R2gApp {
    public static final String RESPONSE_ACTION = "com.example.r2g.VVM_RESPONSE";
    public static final String TOKEN = "t-42";
    public final List<Intent> replies = new ArrayList<>();

    public R2gApp() {
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                replies.add(intent);
            }
        }, new IntentFilter(RESPONSE_ACTION), Context.RECEIVER_EXPORTED);
    }

    public void query() {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent().setComponent(new ComponentName(app, R2GReceiver.class))
                .putExtra("token", TOKEN).putExtra("responseReceiver", RESPONSE_ACTION).putExtra("launchType", "oobe"));
    }

    /** Waits for the next reply and takes it. */
    public Intent nextReply() {
        Poll.until("a reply to the R2G app", () -> !replies.isEmpty());
        return replies.remove(0);
    }

    /** Opens the screen the reply names, with the token. */
    public Activity launch(Intent reply) {
        return Screens.open(new Intent().setClassName(RuntimeEnvironment.getApplication(), reply.getStringExtra("launchSource"))
                .putExtra("token", TOKEN));
    }

    /** The footer button (setup-wizard layout) of an R2G-launched screen showing the text textId. */
    public static View footerButton(Activity screen, int textId) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }
}
