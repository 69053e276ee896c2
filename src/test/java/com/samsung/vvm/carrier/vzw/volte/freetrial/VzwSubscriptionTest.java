/*
 * Checks the subscription options in the account settings against mCarrier.vmg. After setup,
 * Controller.checkEligibility runs, and the test waits for the poeligible preference; the settings
 * then show which plan changes apply. subscribeToPremium follows the confirmation to a browser
 * intent and downloads the page it names. A basic line sees only the upgrade and is told that
 * payment is needed, and its plan stays basic. A paid line is offered the trial and reaches
 * premium; after a status SMS, its settings show the downgrade and the cdg entry.
 */
package com.samsung.vvm.carrier.vzw.volte.freetrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.samsung.vvm.Controller;
import com.samsung.vvm.R;
import com.samsung.vvm.activity.setup.AccountSettings;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.stub.vmg.VmgGateway;
import com.samsung.vvm.testing.Screens;
import com.samsung.vvm.testing.VzwCarrier;
import com.samsung.vvm.testing.VzwSim;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The VZW subscription screens against the carrier's billing gateway. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VzwSim.App.class)
public class VzwSubscriptionTest {
    /**
     * Each test gets its own VzwCarrier, which holds the vmg gateway used below.
     */
    @Rule
    public final VzwCarrier mCarrier = new VzwCarrier();
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void subscriptionScreensShowTheBasicPlanAsTheGatewayReportsIt() throws Exception {
        long accountId = mCarrier.setUpPhone();
        // setup stored the gateway's offers for the line, as NUT's check does
        Controller.getInstance(mApp).checkEligibility(accountId, true);
        // The presence of the poeligible key marks that the offers have been stored.
        mCarrier.until("the gateway's offers", () -> Preference.containsKey(accountId, "poeligible"));

        AccountSettings settings = openSettings();
        // For this line only the upgrade entry is shown.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.basic_to_premium).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.basic_to_free_trial).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.premium_to_basic).getVisibility());

        // The returned page must name BASIC as the plan and ask for payment, and the gateway keeps
        // the line on BASIC.
        String shown = subscribeToPremium(settings);
        assertTrue(shown, shown.contains(">" + VmgGateway.BASIC + "<") && shown.contains("Payment required"));
        assertEquals(VmgGateway.BASIC, mCarrier.vmg.getPlan(VzwSim.MDN));
    }

    @Test
    public void paidLineIsOfferedTheTrialAndGetsPremiumWhichTheNextStatusBrings() throws Exception {
        // The line is marked paid before setup, so the eligibility check sees it.
        mCarrier.vmg.setPaid(VzwSim.MDN, true);
        long accountId = mCarrier.setUpPhone();
        Controller.getInstance(mApp).checkEligibility(accountId, true);
        mCarrier.until("the gateway's offers", () -> Preference.containsKey(accountId, "poeligible"));
        AccountSettings settings = openSettings();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.basic_to_free_trial).getVisibility());
        // The cdg entry stays hidden until the line is premium.
        assertEquals(View.GONE, settings.findViewById(R.id.cdg).getVisibility());

        String shown = subscribeToPremium(settings);
        assertTrue(shown, shown.contains(">" + VmgGateway.PREMIUM + "<"));
        // the carrier tells the phone of its new plan in a STATUS SMS
        VzwCarrier.sms(mCarrier.statusSms());
        // dev_t becomes 6 once the status SMS has been handled; the settings are reopened
        // afterwards so they read the new value.
        mCarrier.until("the premium plan", () -> Preference.getInt("dev_t", accountId) == 6);
        settings = openSettings();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.premium_to_basic).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.cdg).getVisibility());
    }

    private AccountSettings openSettings() {
        // Closes every screen and drains the started-activity queue, so the next intent read
        // belongs to the new settings screen.
        Screens.closeAll();
        while (shadowOf(mApp).getNextStartedActivity() != null) {
            // the user leaves whatever the last steps opened
        }
        return Screens.settingsFromLauncher();
    }

    /** Subscribe to premium: the confirmation opens the carrier's plan page in the browser; returns the page. */
    private String subscribeToPremium(AccountSettings settings) throws Exception {
        settings.findViewById(R.id.basic_to_premium).performClick();
        // The premium entry starts SubscriptionController, which opens the confirmation for a
        // result.
        SubscriptionController controller = Screens.open(shadowOf(settings).getNextStartedActivity());
        SubscriptionConfirmation confirmation = Screens.openForResult(controller, SubscriptionConfirmation.class);
        // The confirmation finishes once it has started the browser, so that intent can be read
        // afterwards.
        mCarrier.until("the plan page", confirmation::isFinishing);
        Intent browser = shadowOf(confirmation).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        Uri page = browser.getData();
        // The page must lie under the gateway's SPG URL and carry the line's number and the
        // premium service as query parameters.
        assertTrue(page.toString(), page.toString().startsWith(mCarrier.vmg.getSpgUrl()));
        assertEquals(VzwSim.MDN, page.getQueryParameter("VZW_MDN"));
        assertEquals(VmgGateway.PREMIUM, page.getQueryParameter("VZW_SERVICE"));
        // The page is fetched from the URL itself and decoded as UTF-8, so the caller can search
        // its markup.
        try (InputStream in = new URL(page.toString()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
