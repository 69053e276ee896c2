/*
 * Walks TmoSetupActivity screen by screen in Robolectric. Each activity is started from the intent
 * the previous one recorded, and results are fed back with receiveResult. The first test goes from
 * app launch through SetupController, WelcomeMessage and the terms screen to a waiting fragment,
 * PIN entry, completion and VmailActivity. It then checks the account preference and the store's
 * password and profile. The second test opens PIN-change mode directly: a wrong current PIN leaves
 * the store unchanged and shows its refusal, while the right one changes it.
 */
package com.samsung.vvm.carrier.tmo.volte.nut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.samsung.vvm.R;
import com.samsung.vvm.activity.VmailActivity;
import com.samsung.vvm.carrier.att.volte.nut.SetupController;
import com.samsung.vvm.carrier.vzw.volte.nut.WelcomeMessage;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.testing.Poll;
import com.samsung.vvm.testing.TmoPhone;
import com.samsung.vvm.vvmapp.VVMApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = TmoPhone.App.class)
public class TmoSetupFlowTest {

    /**
     * Returns whatever fragment currently fills the setup holder; pending fragment transactions
     * only show up after the main looper is idled.
     */
    private static Fragment shown(TmoSetupActivity setup) {
        return setup.getSupportFragmentManager().findFragmentById(R.id.setup_holder);
    }

    @Test
    public void setupRunsFromWelcomeThroughThePinToTheInbox() {
        Application app = RuntimeEnvironment.getApplication();
        // Launching VVMApplication records an intent to SetupController as the application's next
        // started activity.
        Robolectric.buildActivity(VVMApplication.class).setup();
        Intent toSetup = shadowOf(app).getNextStartedActivity();
        SetupController controller = Robolectric.buildActivity(SetupController.class, toSetup).setup().get();
        Intent toWelcome = shadowOf(controller).getNextStartedActivityForResult().intent;
        WelcomeMessage welcome = Robolectric.buildActivity(WelcomeMessage.class, toWelcome).setup().get();
        welcome.findViewById(R.id.positiveButton).performClick();
        // The welcome screen's result is handed back to the controller by hand, since each
        // activity here is built on its own.
        shadowOf(controller).receiveResult(toWelcome, shadowOf(welcome).getResultCode(), null);

        // After the welcome result, the controller asks for the next screen, which must be
        // TmoSetupActivity.
        Intent toTmo = shadowOf(controller).getNextStartedActivityForResult().intent;
        assertEquals(TmoSetupActivity.class.getName(), toTmo.getComponent().getClassName());
        TmoSetupActivity setup = Robolectric.buildActivity(TmoSetupActivity.class, toTmo).setup().get();
        // Idling the main looper runs the pending fragment transactions, so the holder shows the
        // welcome fragment.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(setup) instanceof TmoWelcomeFragment);

        // The welcome fragment starts the terms screen for a result by itself; accepting it and
        // returning the result moves setup on to the waiting fragment.
        Intent toTerms = shadowOf(setup).getNextStartedActivityForResult().intent;
        TmoTermsAndCondition terms = Robolectric.buildActivity(TmoTermsAndCondition.class, toTerms).setup().get();
        terms.findViewById(R.id.positiveButton).performClick();
        shadowOf(setup).receiveResult(toTerms, shadowOf(terms).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(setup) instanceof TmoSetupWaitingFragment);

        // The store's profile of a new line asks for first-use setup, so a PIN is asked for.
        Poll.until("PIN screen", () -> shown(setup) instanceof TmoEnterPasswordFragment);
        Fragment pin = shown(setup);
        ((EditText) pin.getView().findViewById(R.id.voicemail_password)).setText("7391");
        ((EditText) pin.getView().findViewById(R.id.voicemail_retype_password)).setText("7391");
        // Both PIN fields carry the same value before the positive button submits it.
        pin.getView().findViewById(R.id.positiveButton).performClick();

        Poll.until("complete screen", () -> shown(setup) instanceof TmoSetupCompleteFragment);
        Fragment complete = shown(setup);
        // The finish button becomes visible later than its fragment, so it is waited for before
        // the click.
        Poll.until("finish button", () -> complete.getView().findViewById(R.id.positiveButton).isShown());
        complete.getView().findViewById(R.id.positiveButton).performClick();

        Intent inbox = shadowOf(setup).getNextStartedActivity();
        assertEquals(VmailActivity.class.getName(), inbox.getComponent().getClassName());
        // close_nut_done is stored per account, so the account is looked up by the line number
        // first.
        long accountId = Account.restoreAccountInfoWithLineNumber(app, TmoPhone.MSISDN).mId;
        assertTrue(Preference.getBoolean("close_nut_done", accountId));
        assertEquals("7391", TmoPhone.store().getPassword(TmoPhone.MSISDN));
        // Once setup is done, the store's profile records nut as the string "false".
        assertEquals("false", TmoPhone.store().getProfile(TmoPhone.MSISDN).getAsString("nut"));
    }

    /**
     * Fills the change form's current, new and retyped PIN fields and submits it; the new PIN goes
     * into both new fields.
     */
    private static void typePin(Fragment pin, String current, String pinText) {
        ((EditText) pin.getView().findViewById(R.id.current_voicemail_password)).setText(current);
        ((EditText) pin.getView().findViewById(R.id.voicemail_password)).setText(pinText);
        ((EditText) pin.getView().findViewById(R.id.voicemail_retype_password)).setText(pinText);
        pin.getView().findViewById(R.id.positiveButton).performClick();
    }

    @Test
    public void aPinChangeFromSettingsShowsTheStoresRefusalUntilTheCurrentPinIsRight() {
        Application app = RuntimeEnvironment.getApplication();
        long accountId = TmoPhone.setUpAccount();
        // The intent the settings screen builds for a PIN change.
        Intent change = new Intent(app, TmoSetupActivity.class).putExtra("settings", true)
                .putExtra("accountId", accountId).putExtra("SLOT_INDEX", 0).putExtra("setup-type", 2);
        // With these extras the activity opens straight on TmoEnterPasswordFragment instead of the
        // welcome path.
        TmoSetupActivity setup = Robolectric.buildActivity(TmoSetupActivity.class, change).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment pin = shown(setup);
        assertTrue(pin instanceof TmoEnterPasswordFragment);

        // 0000 is not the current PIN; the store holds 0147, as checked below.
        typePin(pin, "0000", "7391");
        Poll.until("the store's refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "The current PIN is not correct.".equals(
                        String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The refused change leaves the stored password as it was.
        assertEquals("0147", TmoPhone.store().getPassword(TmoPhone.MSISDN));
        // The dialog is dismissed so that the same fragment can take the second attempt.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        typePin(pin, "0147", "7391");
        // A successful change finishes the activity, which is what the test waits for.
        Poll.until("changed", setup::isFinishing);
        assertEquals("7391", TmoPhone.store().getPassword(TmoPhone.MSISDN));
    }
}
