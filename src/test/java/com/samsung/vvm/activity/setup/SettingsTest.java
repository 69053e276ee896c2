/*
 * Drives the settings screens end to end on a phone with two SIMs. A downloaded mailbox on slot 0
 * is marked as set up, so its inbox intent can open the inbox, whose menu then starts
 * AccountSettings. The test works four rows of that screen in turn: the data switch, the version
 * row, the first SIM's own settings and the legal row. Each row is checked through the activity it
 * starts or the fragment it shows. The preference is written before the SIM row is clicked, so the
 * SIM fragment is built after that value is in place.
 */
package com.samsung.vvm.activity.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Switch;
import android.widget.TextView;

import com.samsung.vvm.R;
import com.samsung.vvm.activity.VVMSimSpecificSettings;
import com.samsung.vvm.activity.VmailActivity;
import com.samsung.vvm.activity.VmailVersion;
import com.samsung.vvm.carrier.cct.volte.LegalInformationSettings;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.testing.DownloadedVoicemail;
import com.samsung.vvm.testing.FinishedSetup;
import com.samsung.vvm.testing.LoadedPhone;
import com.samsung.vvm.testing.Screens;
import com.samsung.vvm.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The settings screens on a dual-SIM phone with two CCT SIMs, reached from the inbox menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoadedPhone.TwoCctSims.class)
public class SettingsTest {
    @Test
    public void inboxMenuOpensSettingsWhichSaveTheDataSwitchAndOpenTheAboutSimAndLegalScreens() {
        Application app = RuntimeEnvironment.getApplication();
        DownloadedVoicemail box = new DownloadedVoicemail(0, 1, LoadedPhone.NUMBER + 0);
        // Records setup as done for slot 0 and this account before the inbox intent is used.
        FinishedSetup.mark(0, box.account.mId);
        VmailActivity inbox = Screens.open(Util.createOpenAccountInboxIntent(app, box.account.mId));

        // clickMenuItem returns true only when the activity handled the item, so this also proves
        // the inbox menu has a settings entry.
        assertTrue(shadowOf(inbox).clickMenuItem(R.id.account_settings));
        AccountSettings settings = Screens.open(shadowOf(inbox).getNextStartedActivity());

        Switch dataSwitch = settings.findViewById(R.id.dataswitch);
        // The switch starts off; one click turns it on and writes data_switching, read back under
        // the account key -1.
        assertFalse(dataSwitch.isChecked());
        dataSwitch.performClick();
        assertTrue(Preference.getBoolean("data_switching", -1L));

        settings.findViewById(R.id.others_app_version_layout).performClick();
        // The version row only starts an activity; its intent is checked without opening the
        // screen.
        assertEquals(VmailVersion.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // a basic line with no offer shows no plan row
        Preference.putInt("dev_t", 5, box.account.mId);
        settings.findViewById(R.id.sim_1_settings_layout).performClick();
        // Idling the main looper runs the pending fragment transaction, so the SIM fragment is in
        // the content slot before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof VVMSimSpecificSettings);
        // isShown is false for a view that is gone or that sits under a hidden parent, so none of
        // the five plan-change rows may be visible.
        for (int row : new int[] {R.id.basic_to_premium, R.id.basic_to_free_trial, R.id.free_trial_to_premium,
                R.id.premium_to_basic, R.id.end_free_trial}) {
            assertFalse(settings.findViewById(row).isShown());
        }

        settings.findViewById(R.id.others_legal_information_layout).performClick();
        Intent legal = shadowOf(settings).getNextStartedActivity();
        assertEquals(LegalInformationSettings.class.getName(), legal.getComponent().getClassName());
        // The legal screen is actually opened here, unlike the version screen, so that its terms
        // text can be read.
        LegalInformationSettings legalScreen = Screens.open(legal);
        assertEquals(app.getString(R.string.volte_terms_and_conditions),
                ((TextView) legalScreen.findViewById(R.id.terms_text)).getText().toString());
    }
}
