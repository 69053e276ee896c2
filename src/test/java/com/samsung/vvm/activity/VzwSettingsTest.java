package com.samsung.vvm.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.samsung.vvm.R;
import com.samsung.vvm.activity.setup.AccountSettings;
import com.samsung.vvm.carrier.vzw.volte.nut.LanguageSetup;
import com.samsung.vvm.carrier.vzw.volte.nut.PasswordSetup;
import com.samsung.vvm.carrier.vzw.volte.nut.PromptSetup;
import com.samsung.vvm.testing.Screens;
import com.samsung.vvm.testing.VzwCarrier;
import com.samsung.vvm.testing.VzwSim;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The VZW voicemail TUI settings, changed on the server: the language and prompt level from their
 * setup screens (opened for the line as the setup flow opens them; settings has no entry for
 * these two), and settings' entry to the password setup (the screen NUT's password step uses).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VzwSim.App.class)
public class VzwSettingsTest {
    @Rule
    public final VzwCarrier mCarrier = new VzwCarrier();
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void theTuiLanguageAndPromptLevelChangeOnTheServerAndSettingsOpenThePasswordSetup() {
        mCarrier.setUpPhone();
        AccountSettings settings = Screens.settingsFromLauncher();

        // the second row of each list: the other TUI language (code 6), then the other prompt level for it (code 2)
        LanguageSetup language = Screens.open(forLine(LanguageSetup.class));
        pickSecondRowAndConfirm(language, R.id.language_list);
        assertEquals(6, mCarrier.imap.getLanguage());

        PromptSetup prompt = Screens.open(forLine(PromptSetup.class));
        pickSecondRowAndConfirm(prompt, R.id.prompt_list);
        assertEquals(2, mCarrier.imap.getLanguage());

        settings.findViewById(R.id.change_password).performClick();
        Intent password = shadowOf(settings).getNextStartedActivity();
        assertEquals(PasswordSetup.class.getName(), password.getComponent().getClassName());
        assertEquals(VzwSim.SUB_ID, password.getIntExtra("SUBSCRIPTION_ID", -1));
    }

    private Intent forLine(Class<?> screen) {
        return new Intent(mApp, screen).putExtra("SLOT_INDEX", VzwSim.SLOT).putExtra("SUBSCRIPTION_ID", VzwSim.SUB_ID);
    }

    private void pickSecondRowAndConfirm(Activity screen, int listId) {
        ListView list = screen.findViewById(listId);
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        screen.findViewById(R.id.positiveButton).performClick();
        mCarrier.until(screen.getClass().getSimpleName() + " done", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
