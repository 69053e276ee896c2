/*
 * Drives the caller group screens end to end against the VzwCarrier rule, which sets up the phone
 * and exposes mCarrier.imap's metadata. A premium line is bought and set up, the group list is
 * opened from settings, and a group with a name and two numbers is saved; the server metadata must
 * then hold both numbers. The list is reopened, the group is loaded and deleted, and then the
 * metadata and the occupied groups must be gone. The count helpers query CdgGroup rows: all rows
 * give the free slots, and isOccupied = 1 gives the used ones.
 */
package com.samsung.vvm.carrier.vzw.volte.cdg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import com.samsung.vvm.R;
import com.samsung.vvm.activity.setup.AccountSettings;
import com.samsung.vvm.carrier.vzw.volte.cdg.contacts.CdgAddContactsListActivity;
import com.samsung.vvm.common.provider.CdgGroup;
import com.samsung.vvm.testing.Screens;
import com.samsung.vvm.testing.VzwCarrier;
import com.samsung.vvm.testing.VzwSim;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Caller-dependent greeting groups of a premium VZW line, from the settings to the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VzwSim.App.class)
public class VzwCdgGroupTest {
    /**
     * The metadata key under which the saved group is expected; its value lists the group's
     * numbers.
     */
    private static final String MAILING_LIST = "/private/VVM/RetrieveMailingList_1";
    /**
     * Declared as a JUnit rule, so VzwCarrier can prepare its state around each test.
     */
    @Rule
    public final VzwCarrier mCarrier = new VzwCarrier();
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void groupWithTwoContactsIsCreatedSyncedWithSetMetadataAndDeleted() throws Exception {
        mCarrier.buyPremium();
        mCarrier.setUpPhone();
        AccountSettings settings = Screens.settingsFromLauncher();
        settings.findViewById(R.id.cdg).performClick();
        CdgList groups = Screens.open(shadowOf(settings).getNextStartedActivity());
        // the box's caller groups (GreetingTypesAllowed) become the free slots for new groups
        mCarrier.until("the caller groups", () -> groupSlots() == 3);

        // clickMenuItem returns false when the menu has no such item, so this also checks that the
        // add action exists.
        assertTrue(shadowOf(groups).clickMenuItem(R.id.action_add_cdg));
        CdgGroupInfo info = Screens.open(shadowOf(groups).getNextStartedActivity());
        ((EditText) info.findViewById(R.id.callerid_contactlist_group_editor)).setText("Family");
        // Tapping the member title opens the contact picker for a result.
        Screens.clickText(info, mApp.getString(R.string.cdg_contactlist_groupmember_title));
        CdgAddContactsListActivity members = Screens.openForResult(info, CdgAddContactsListActivity.class);
        // Each number is typed and added in turn; the server metadata later lists them in this
        // order.
        for (String number : new String[] {"5551230001", "5551230002"}) {
            ((EditText) members.findViewById(R.id.group_message_recipients_editor_to)).setText(number);
            members.findViewById(R.id.cdg_contacts_add_recipient_button).performClick();
        }
        members.findViewById(R.id.saveButton).performClick();
        // The picker's result is delivered back to the group screen by hand before saving.
        Screens.returnResult(info, members);
        Screens.clickText(info, mApp.getString(R.string.save_action));
        mCarrier.until("the group on the server", () -> mCarrier.imap.getMetadata(MAILING_LIST) != null);
        // The metadata is the numbers in square brackets, joined by a comma with no spaces.
        assertEquals("[5551230001,5551230002]", mCarrier.imap.getMetadata(MAILING_LIST));
        Screens.close(info);

        // Both screens are closed so the list is opened anew from settings.
        Screens.close(groups);
        settings.findViewById(R.id.cdg).performClick();
        CdgList reopened = Screens.open(shadowOf(settings).getNextStartedActivity());
        ListView list = reopened.findViewById(R.id.cdgListView);
        mCarrier.until("the group listed", () -> list.getCount() == 1);
        // Clicks the first row as a tap would, passing its view, position and id.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        CdgGroupInfo saved = Screens.open(shadowOf(reopened).getNextStartedActivity());
        EditText name = saved.findViewById(R.id.callerid_contactlist_group_editor);
        mCarrier.until("the group loaded", () -> "Family".contentEquals(name.getText()));
        shadowOf(saved).clickMenuItem(R.id.delete);
        // Confirms the delete dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        mCarrier.until("the group cleared on the server", () -> mCarrier.imap.getMetadata(MAILING_LIST) == null);
        assertEquals(0, occupiedGroups());
    }

    private int groupSlots() {
        return count(null);
    }

    private int occupiedGroups() {
        return count("isOccupied = 1");
    }

    /**
     * A null cursor counts as no rows, and a null selection matches every row.
     */
    private int count(String selection) {
        try (Cursor c = mApp.getContentResolver().query(CdgGroup.CONTENT_URI, CdgGroup.CONTENT_PROJECTION, selection, null, null)) {
            return c == null ? 0 : c.getCount();
        }
    }
}
