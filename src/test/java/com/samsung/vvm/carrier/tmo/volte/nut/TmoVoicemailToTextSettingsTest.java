/*
 * Checks that two voicemail-to-text settings screens write their choices to TmoPhone's store
 * profile for the line and keep a local copy. EmailSetup takes an address and saves it both in the
 * profile's email_addr1 and on the account. TranslationLayout takes a language from its list and
 * saves it as v2t_language, while the list position is kept for the account. Each screen finishes
 * once its save is done, and the tests wait for that.
 */
package com.samsung.vvm.carrier.tmo.volte.nut;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.samsung.vvm.R;
import com.samsung.vvm.activity.setup.AccountSettings;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.testing.Poll;
import com.samsung.vvm.testing.TmoPhone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = TmoPhone.App.class)
public class TmoVoicemailToTextSettingsTest {
    private Application app;
    private long accountId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every test needs the account that setUp creates; its id goes into each screen's intent.
        accountId = TmoPhone.setUpAccount();
    }

    @Test
    public void emailSetupSavesTheAddressInTheStore() {
        EmailSetup screen = Robolectric.buildActivity(EmailSetup.class,
                new Intent(app, EmailSetup.class).putExtra("accountId", accountId)).setup().get();
        ((EditText) screen.findViewById(R.id.email1)).setText("pat@example.com");
        screen.findViewById(R.id.positiveButton).performClick();

        Poll.until("saved", screen::isFinishing);
        assertEquals("pat@example.com", TmoPhone.store().getProfile(TmoPhone.MSISDN).getAsString("email_addr1"));
        assertEquals("pat@example.com", Account.restoreAccountWithId(app, accountId).getEmailAddress());
    }

    @Test
    public void translationLayoutSavesTheLanguageInTheStore() {
        // The settings screen, which opens the language list, fills it.
        Robolectric.buildActivity(AccountSettings.class,
                AccountSettings.createAccountSettingsIntent(app, accountId, null)).setup();
        TranslationLayout screen = Robolectric.buildActivity(TranslationLayout.class,
                new Intent(app, TranslationLayout.class).putExtra("accountId", accountId)).setup().get();
        ListView list = screen.findViewById(R.id.language_list);
        int position = 0;
        // Items are map entries whose value is a language code. The loop stops at the first entry
        // holding es-US, so position ends as that entry's index.
        while (!"es-US".equals(((Map.Entry<?, ?>) list.getAdapter().getItem(position)).getValue())) {
            position++;
        }
        // performItemClick selects the row as a tap would, before the positive button saves the
        // choice.
        shadowOf(list).performItemClick(position);
        screen.findViewById(R.id.positiveButton).performClick();

        Poll.until("saved", screen::isFinishing);
        assertEquals("es-US", TmoPhone.store().getProfile(TmoPhone.MSISDN).getAsString("v2t_language"));
        // The stored translation type is the chosen entry's index in the list; for example, 3 if
        // es-US is the fourth item.
        assertEquals(position, TranslationLayout.getTransType(accountId));
    }
}
