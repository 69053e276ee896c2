/*
 * Walks the VZW first-time setup one screen at a time through the Screens helpers. open goes from
 * the launcher through the welcome screen and the account-check progress screen and returns the
 * NutController. acceptTerms, setPassword and complete each take that controller, open one child
 * screen of it for a result, press its positive button and hand the result back to it. So open
 * must run first, and the later steps run in setup order. Steps that wait on the carrier poll
 * through VzwCarrier.until, which answers the phone's STATUS requests while it waits.
 */
package com.samsung.vvm.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.samsung.vvm.R;
import com.samsung.vvm.carrier.att.volte.nut.SetupController;
import com.samsung.vvm.carrier.vzw.volte.nut.NutController;
import com.samsung.vvm.carrier.vzw.volte.nut.PasswordSetup;
import com.samsung.vvm.carrier.vzw.volte.nut.ProgressActivity;
import com.samsung.vvm.carrier.vzw.volte.nut.SetupComplete;
import com.samsung.vvm.carrier.vzw.volte.nut.VolteTermsAndCondition;
import com.samsung.vvm.carrier.vzw.volte.nut.WelcomeMessage;
import com.samsung.vvm.vvmapp.VVMApplication;

import org.robolectric.RuntimeEnvironment;

/** The steps of the VZW first-time setup (NUT) as the user takes them, from the launcher on. */
public final class VzwNut {
    private VzwNut() {
    }

    /** Launcher, welcome, then NUT's account check (STATUS SMS and gateway); returns NUT at its terms step. */
    public static NutController open(VzwCarrier carrier) {
        Activity launcher = Screens.open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), VVMApplication.class));
        // The launcher activity starts the setup flow, and its next started activity is opened
        // here as the SetupController.
        SetupController setup = Screens.open(shadowOf(launcher).getNextStartedActivity());
        WelcomeMessage welcome = Screens.openForResult(setup, WelcomeMessage.class);
        welcome.findViewById(R.id.positiveButton).performClick();
        Screens.returnResult(setup, welcome);
        NutController nut = Screens.openForResult(setup, NutController.class);
        ProgressActivity progress = Screens.openForResult(nut, ProgressActivity.class);
        // until answers any STATUS request the check sends while it polls, and gives up after 20
        // s; the progress screen finishes once the check ends.
        carrier.until("the account check", progress::isFinishing);
        // Hands the finished progress screen's result back to NUT, so NUT goes on to its terms
        // step.
        Screens.returnResult(nut, progress);
        return nut;
    }

    public static void acceptTerms(NutController nut) {
        VolteTermsAndCondition terms = Screens.openForResult(nut, VolteTermsAndCondition.class);
        terms.findViewById(R.id.positiveButton).performClick();
        Screens.returnResult(nut, terms);
    }

    /** The password step: the box and the phone then hold the new password. */
    public static void setPassword(NutController nut, VzwCarrier carrier, String password) {
        PasswordSetup screen = Screens.openForResult(nut, PasswordSetup.class);
        ((EditText) screen.findViewById(R.id.voicemail_password)).setText(password);
        ((EditText) screen.findViewById(R.id.voicemail_retype_password)).setText(password);
        screen.findViewById(R.id.positiveButton).performClick();
        // The screen finishes only after the password change has run, so the box and the phone
        // hold the new password once this wait ends.
        carrier.until("the password change", screen::isFinishing);
        Screens.returnResult(nut, screen);
    }

    /** The completion step: OK sends CLOSE_NUT. */
    public static void complete(NutController nut, VzwCarrier carrier) {
        SetupComplete done = Screens.openForResult(nut, SetupComplete.class);
        done.findViewById(R.id.positiveButton).performClick();
        carrier.until("CLOSE_NUT", done::isFinishing);
        // isNutClosed becomes true once CLOSE_NUT has reached the box; after that, statusSms
        // reports st=R.
        assertTrue(carrier.imap.isNutClosed());
        Screens.returnResult(nut, done);
    }
}
