/*
 * Lets the user build a list of phone numbers within a recipient limit, then finishes with
 * RESULT_OK and the list in the "mdn_list" extra, or with RESULT_CANCELED on back. Numbers come
 * from the launch intent or saved state, from the typed recipients editor, or from a contact
 * picker result. Typed and picked numbers all pass through addContactsFromString, which strips,
 * validates and adds each one and then shows at most one error dialog. contactList is the shared
 * state. After every change, refreshContactList rebuilds the row items, the adapter and the title
 * from it. onStart runs that rebuild before onResume notifies the adapter.
 */
package com.samsung.vvm.carrier.vzw.volte.cdg.contacts;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.samsung.vvm.R;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.permissions.BasePermissionActivity;
import com.samsung.vvm.permissions.EnumPermission;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.widget.RoundedCornerRecyclerView;

import java.util.ArrayList;

/**
 * Activity for managing list of recipients
 */

public class CdgAddContactsListActivity extends BasePermissionActivity implements CdgContact.UpdateListener,
        View.OnClickListener {

    private final static String TAG = "UnifiedVVM_CdgAddContactsListActivity";

    // Results of validateRecipient()
    private static final int VALID = 0;
    /**
     * Only the last failing number's code survives a batch, so for input where the first number is
     * a duplicate and the second is invalid, the invalid-number dialog is shown.
     */
    private static final int ERROR_EMPTY = 1;
    private static final int ERROR_TOO_MANY = 2;
    private static final int ERROR_DUPLICATE = 3;
    private static final int ERROR_INVALID = 4;

    /**
     * Splits the "mdn_list" extra and the saved-state string, while typed or picked input is split
     * on both comma and semicolon.
     */
    public static String CONTACT_SEPARATOR = ",";
    private String[] contactNumbers = { "" };
    /**
     * Holds the contacts the list contains, in order. Its size drives the title count, the
     * picker's remaining capacity and the limit check, and its numbers form the returned result.
     */
    private ContactList contactList = new ContactList();
    private CdgContactsListRecipientsEditor recipientsEditor;
    public LinearLayout mLayout;
    public ImageView mSelectContactButton;
    public ImageView mAddContactButton;
    private RoundedCornerRecyclerView recyclerView;
    private Context context;
    /**
     * The tag is the row position the adapter stored on the remove button. Removing it is followed
     * by a full rebuild, so later rows shift up and get their new positions as tags.
     */
    private final View.OnClickListener removeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Integer tag = (Integer) v.getTag(R.string.key_reci);

            if (tag != null) {
                contactList.remove(tag.intValue());

                refreshContactList();
                adapter.notifyDataSetChanged();
            }
        }
    };
    private CdgAddContactsListAdapter adapter;
    /**
     * Rebuilt from contactList on every refresh and handed to the adapter by reference.
     */
    ArrayList<CdgAddContactsListItem> items = new ArrayList<>();

    private void addContactsFromString(String contacts) {
        int result = VALID;
        // A string made only of separators, such as ",,", splits to an empty array because Java
        // drops trailing empty strings. An empty string splits to one empty element, which
        // validateRecipient then reports as empty.
        String[] numArray = contacts.split("[,;]");

        if (numArray.length == 0) {
            result = ERROR_EMPTY;
        } else {
            for (String number : numArray) {
                // Keeps digits only, so "+1 (555) 123-4567" becomes "15551234567", and a token
                // with no digits becomes empty.
                number = number.replaceAll("[^\\d]", "");
                int check = validateRecipient(number);

                if (check != VALID) {
                    // remember the error but keep adding the remaining numbers
                    result = check;
                } else {
                    CdgContact c = CdgContact.get(number);
                    // A second guard so the same contact is never added twice in one batch.
                    if (!contactList.contains(c)) {
                        contactList.add(c);
                    }
                }
            }
        }

        if (result == ERROR_TOO_MANY) {
            String message = getString(R.string.max_contacts_limit_exceed,
                    CdgContactUtils.getRecipientLimit(context));
            String title = getString(R.string.cdg_contactlist_groupmember_dialog_text);
            alertCdgContactsPopup(this,message,title);
        } else if (result == ERROR_DUPLICATE) {
            String message = getString(R.string.duplicated_cdg_contact_message);
            String title = getString(R.string.cdg_duplicate_contact_dialog_text);
            alertCdgContactsPopup(this,message,title);
        } else if (result == ERROR_INVALID || result == ERROR_EMPTY) {
            String message = getString(R.string.invalid_cdg_contact_message);
            String title = getString(R.string.cdg_duplicate_contact_dialog_text);
            alertCdgContactsPopup(this,message,title);
        }

        // Runs even when nothing was accepted, so the list and title are redrawn after every
        // attempt.
        refreshContactList();
    }

    /**
     * The check order sets which error wins. Empty is checked first, then duplicates, then invalid
     * format, then the limit. A number already in a full list therefore reports a duplicate rather
     * than too many, and an invalid number that loosely matches an existing one also reports a
     * duplicate.
     */
    private int validateRecipient(String number) {
        if (TextUtils.isEmpty(number)) {
            return ERROR_EMPTY;
        }

        boolean invalidAddress = number.length() < CdgContactUtils.getMinRecipientLength();
        // A maximum of -1 means there is no upper length bound.
        if (CdgContactUtils.getMaxRecipientLength() > -1 && number.length() > CdgContactUtils.getMaxRecipientLength()) {
            invalidAddress = true;
        }

        String strippedItem = number.replace(" ", "");
        if (strippedItem.indexOf('+') >= 0) {
            invalidAddress = true;
        }

        if (!CdgContactUtils.isValidContactAddress(strippedItem)) {
            invalidAddress = true;
        }

        for (CdgContact contact : contactList) {
            // PhoneNumberUtils.compare treats differently formatted forms of the same number as
            // equal. The exact, case-insensitive loop below catches plain string matches.
            if (PhoneNumberUtils.compare(strippedItem, contact.getNumber())) {
                return ERROR_DUPLICATE;
            }
        }

        for (CdgContact contact : contactList) {
            if (strippedItem.equalsIgnoreCase(contact.getNumber())) {
                return ERROR_DUPLICATE;
            }
        }

        if (invalidAddress) {
            return ERROR_INVALID;
        }

        int recipientLimit = CdgContactUtils.getRecipientLimit(context);
        // The limit is compared with the size before adding. With a limit of 10 and 10 entries,
        // the 11th number is rejected.
        if (contactList.size() >= recipientLimit) {
            return ERROR_TOO_MANY;
        }

        return VALID;
    }

    /**
     * Looks up views, so it must run after setContentView. The local adapter here serves the
     * editor and is separate from the adapter field behind the recipient list.
     */
    private void initRecipientsEditor() {
        Log.i(TAG, "initGroupMessagingRecipientsEditor()");

        recipientsEditor = (CdgContactsListRecipientsEditor) findViewById(R.id.group_message_recipients_editor_to);

        recipientsEditor.setComposer(this);

        CdgContactsListRecipientsAdapter adapter =
                new CdgContactsListRecipientsAdapter(this);
        recipientsEditor.setAdapter(adapter);
        recipientsEditor.setHint(R.string.cdg_select_contact_hint);
        recipientsEditor.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);

        mSelectContactButton = findViewById(R.id.cdg_contacts_select_recipient_button);
        mSelectContactButton.setOnClickListener(this);

        mAddContactButton = findViewById(R.id.cdg_contacts_add_recipient_button);
        mAddContactButton.setOnClickListener(this);
    }

    private void openContactPicker() {
        final Intent contentIntent = new Intent("intent.action.INTERACTION_TOPMENU");
        contentIntent.putExtra("additional", "phone-multi");
        // Tells the picker how many slots remain. With a limit of 10 and 3 listed, it passes 7.
        contentIntent.putExtra("maxRecipientCount", CdgContactUtils.getRecipientLimit(context) - contactList.size());
        try {
            // Request code 1 is the only code onActivityResult handles.
            startActivityForResult(contentIntent, 1);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(context, getString(R.string.activity_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.cdg_contactlist_groupmember_title);

        getSupportActionBar().setDisplayOptions(
                ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
    }

    /**
     * Rebuilds everything on each call: it reloads the contacts, creates fresh items, creates a
     * new adapter and reconfigures the RecyclerView. Any reference to the previous adapter
     * therefore goes stale.
     */
    private void refreshContactList() {
        contactList.reloadContactList();

        items.clear();
        for (int i = 0; i < contactList.size(); ++i) {
            items.add(new CdgAddContactsListItem(this, contactList.get(i).getNumber()));
        }

        adapter = new CdgAddContactsListAdapter(
                this, R.layout.cdg_contacts_list_item, items, removeListener);
        recyclerView = findViewById(R.id.group_message_recipient_list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        recyclerView.setRoundedCorners(15);
        recyclerView.setRoundedCornerColor(15, this.getColor(R.color.list_fill_color));
        recyclerView.setAdapter(adapter);
        updateTitle();
    }

    /**
     * The title reads like "Title (3/10)". The denominator comes from the default account's
     * "mailing_list_length" preference, not from getRecipientLimit.
     */
    private void updateTitle() {
        int orientation = getResources().getConfiguration().orientation;
        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            // Landscape hides the action bar and skips the title. onConfigurationChanged calls
            // this again, which shows the bar once the device is back in portrait.
            getSupportActionBar().hide();
            return;
        }

        long accountId = Account.getDefaultAccountId(context);
        // With no default account, the title keeps whatever text it already had.
        if (-1L == accountId) return;
        StringBuilder builder = new StringBuilder();
        builder.append(getResources().getString(R.string.cdg_contactlist_groupmember_title));
        builder.append(" (" + String.valueOf(contactList.size()) + "/"
                + String.valueOf(Preference.getInt("mailing_list_length", accountId)) + ")");
        getSupportActionBar().setTitle(builder);
        getSupportActionBar().show();
    }

    public void addContactFromContactSelections(ContactList contactsFromSelection) {
        // Picked contacts are turned back into a number string so they get the same stripping,
        // validation and dialogs as typed input.
        addContactsFromString(contactsFromSelection.getNumbers());
    }

    public void addNumberByRecipientEditor() {
        if (recipientsEditor == null) return;

        String contacts = recipientsEditor.getText().toString();
        if (TextUtils.isEmpty(contacts)) return;

        addContactsFromString(contacts);
        // The editor is cleared even when some numbers were rejected.
        recipientsEditor.setText("");
    }

    public void alertCdgContactsPopup(Context context, String message, String title) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);

        alertDialogBuilder.setPositiveButton(android.R.string.ok, null);
        alertDialogBuilder.show();
    }

    public void negativeButtonOnClick(View v) {
        onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
        if (requestCode == 1) {
            if (data != null && data.getExtras() != null) {
                ArrayList<String> contacts = data.getExtras().getStringArrayList("result");
                if (null != contacts) {
                    ContactList contactsList = CdgContact.get(contacts);
                    // Only a non-empty "result" list is added, so a cancelled or empty pick
                    // changes nothing.
                    if (contactsList.size() > 0) {
                        addContactFromContactSelections(contactsList);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view == mSelectContactButton) {
            openContactPicker();
        } else if (view == mAddContactButton) {
            addNumberByRecipientEditor();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateTitle();
    }

    @Override
    protected void onContactPermissionResult(EnumPermission enumPermission, boolean granted) {
    }

    /**
     * The editor and toolbar are set up before context is assigned. context is set before any code
     * that passes it to getRecipientLimit or getDefaultAccountId.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate()");

        setContentView(R.layout.cdg_contacts_list_activity);

        initRecipientsEditor();
        setupToolbar();

        context = this;
        CdgContact.init(this);

        mLayout = (LinearLayout) findViewById(R.id.group_message_recipients_field);
        Button btn = findViewById(R.id.saveButton);
        btn.setText(R.string.done_action);


        // Restored and launch numbers are added without validation. The saved-state branch returns
        // early and skips the permission request.
        if (savedInstanceState != null) {
            String numbers = savedInstanceState.getString("CdgAddContactsList", null);
            if (!TextUtils.isEmpty(numbers)) {
                contactNumbers = numbers.split(CONTACT_SEPARATOR);
                for (int i = 0; i < contactNumbers.length; i++) {
                    contactList.add(CdgContact.get(contactNumbers[i]));
                }
            }
            return;
        } else {
            String numbers = getIntent().getStringExtra("mdn_list");
            if (numbers != null && numbers.length() != 0) {
                contactNumbers = numbers.split(CONTACT_SEPARATOR);
                for (int i = 0; i < contactNumbers.length; i++) {
                    contactList.add(CdgContact.get(contactNumbers[i]));
                }
            }
        }

        checkAndRequestPermissions(EnumPermission.PERMISSION_READ_CONTACT);
    }

    @Override
    protected void onDestroy() {
        // Clears, dumps and destroys the shared contacts cache when the activity goes away.
        CdgContact.ContactsCache.getInstance(context).clear();
        CdgContact.ContactsCache.getInstance(context).dump();
        CdgContact.ContactsCache.getInstance(context).destroy();
        if (adapter != null) {
            adapter = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Depends on the adapter that onStart created through refreshContactList.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key that onCreate reads back, where it is split on CONTACT_SEPARATOR.
        outState.putString("CdgAddContactsList", contactList.getNumbers());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so updates arrive only while the activity is
        // started. The cache is invalidated before the rebuild so the rows reload contact data.
        CdgContact.addListener(this);
        CdgContact.invalidateCache();
        refreshContactList();
    }

    @Override
    protected void onStop() {
        CdgContact.removeListener(this);
        super.onStop();
    }

    @Override
    public void onUpdate(final CdgContact updated) {
        // Posted with runOnUiThread so a callback from any thread touches the adapter only on the
        // UI thread.
        this.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void positiveButtonOnClick(View v) {
        Intent returnIntent = new Intent();
        // Returns the list under the same "mdn_list" key the launch intent supplies.
        returnIntent.putExtra("mdn_list", contactList.getNumbers());
        setResult(RESULT_OK, returnIntent);
        finish();
    }

}
