/*
 * Keeps an in-memory map from phone number to Contact and answers display lookups: name, type
 * label, emails, and whether to offer add or view. A lazily created singleton loads the map from
 * stored contacts only when contact permission is granted, registering a ContactObserver on phone
 * contacts and a caller-name observer when one exists. Lookups go from retrieve to findContact: an
 * exact key match first, otherwise a key containing the last ten digits. On a miss, update passes
 * the number to PhoneBook on a background task. onPhoneBookContactChanged and remove edit the map,
 * while listeners live in ContactListener's static set.
 */
package com.samsung.vvm.contact;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.samsung.vvm.CallerNameDBObserver;
import com.samsung.vvm.CallerNameManager;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.vzw.volte.common.DeviceConfig;
import com.samsung.vvm.common.Device;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Contact;
import com.samsung.vvm.common.utility.VmailAsyncTask;
import com.samsung.vvm.permissions.EnumPermission;
import com.samsung.vvm.permissions.PermissionUtil;
import com.samsung.vvm.utils.Log;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class ContactCache
{
    private static final String TAG = "UnifiedVVM_" + ContactCache.class.getSimpleName();

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ContactCache instance = null;

    /**
     * Static so that the static fillNewContact can use it; set by the constructor.
     */
    private static Context appContext = null;

    /**
     * dump logs the map only when this is true.
     */
    private static boolean isEngBuild = Device.IS_BUILD_TYPE_ENG;

    /**
     * Keyed by mContactNumber, so a later put for the same number replaces the earlier contact.
     */
    private ConcurrentHashMap<String, Contact> contactMap = new ConcurrentHashMap<>();

    /**
     * Without permission the map stays empty and reload is skipped, so no observers are
     * registered. The instance is still kept, so reload must be called once permission is granted.
     */
    private ContactCache(Context context)
    {
        appContext = context;
        if (!PermissionUtil.hasPermission(context, EnumPermission.PERMISSION_READ_CONTACT))
        {
            Log.i(TAG, "ContactCache() : Contact permission not granted");
            contactMap.clear();
            return;
        }
        reload();
    }

    /**
     * Iterates over a snapshot copy. A case-insensitive exact key match returns at once; otherwise
     * the first key containing the last ten digits, in map iteration order, is kept as a fallback.
     * For example, a stored key with a country prefix matches a lookup whose last ten digits it
     * contains, unless another key matches exactly.
     */
    private Contact findContact(String remoteContactNumber)
    {
        final ConcurrentHashMap<String, Contact> map = new ConcurrentHashMap<>(contactMap);
        Contact foundContact = null;
        for (String mapKeyVal : map.keySet())
        {
            if (remoteContactNumber.equalsIgnoreCase(mapKeyVal))
            {
                return map.get(mapKeyVal);
            }
            else if ((foundContact == null) && (mapKeyVal.contains(VolteUtility.getLastTenDigitNumber(remoteContactNumber))))
            {
                foundContact = map.get(mapKeyVal);
            }
        }
        if (foundContact == null)
        {
            // On a miss, the fill is started asynchronously, so this call still returns null.
            update(remoteContactNumber, true);
        }
        return foundContact;
    }

    private static void fillNewContact(String newContactNumber)
    {
        final Contact newContact = new Contact(newContactNumber);
        PhoneBook.fillContact(appContext, newContact);
    }

    private void loadContacts()
    {
        // Clearing first makes a reload replace the map rather than merge into it.
        contactMap.clear();
        final Contact[] contacts = Contact.restoreContacts(appContext);
        if (contacts != null && contacts.length > 0)
        {
            for (Contact contact : contacts)
            {
                contactMap.put(contact.mContactNumber, contact);
            }
            // updateContactTable is called only when at least one contact was restored.
            PhoneBook.updateContactTable();
        }
        else
        {
            Log.e(TAG, "no contacts");
        }
        dump();
    }

    /**
     * Deletes rows whose contactId is -1 only when the device config asks for it and the
     * "clear_candid" flag is not yet set. Any result other than -1, including 0 deleted rows, sets
     * the flag, so the delete is not repeated.
     */
    public static void deleteCANIDContacts(Context context)
    {

        if (DeviceConfig.clearCanidContacts())
        {
            if (!Preference.getBoolean("clear_candid", -1L))
            {
                int res = context.getContentResolver().delete(Contact.CONTENT_URI, "contactId = -1", null);
                if (res != -1)
                {
                    Preference.putBoolean("clear_candid", true, -1L);
                }
            }
        }
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized ContactCache getInstance()
    {
        if (instance == null)
        {
            instance = new ContactCache(Vmail.getAppContext());
        }
        return instance;
    }

    public void addListener(IContactListener listener)
    {
        ContactListener.addListener(listener);
    }

    public void dump()
    {
        if (!isEngBuild)
        {
            return;
        }
        for (Contact contact : contactMap.values())
        {
            Log.i(TAG, contact.toString());
        }
    }

    /**
     * Builds a new list on each call, in map iteration order.
     */
    public ArrayList<Contact> getContactList()
    {
        final ArrayList<Contact> contactList = new ArrayList<>();
        for (String mapKeyVal : contactMap.keySet())
        {
            final Contact contact = contactMap.get(mapKeyVal);
            contactList.add(contact);
        }
        return contactList;
    }

    /**
     * A nonzero type is turned into a localized label through Phone.getTypeLabelResource, so type
     * 2 (TYPE_MOBILE) gives the mobile label. Type 0 returns the contact's custom label instead.
     */
    public String getContactType(String remoteNumber)
    {
        if (!PermissionUtil.hasPermission(appContext, EnumPermission.PERMISSION_READ_CONTACT))
        {
            Log.i(TAG, "getContactType(number) : Contact permission not granted");
            return null;
        }
        final Contact contact = retrieve(remoteNumber);
        if (contact != null)
        {
            final int type = contact.mContactType;
            if (type != 0)
            {
                return appContext.getString(ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(type));
            }
            else
            {
                return contact.mCustomType;
            }
        }
        return null;
    }

    /**
     * Runs two queries: a phone lookup whose first row gives the contact id, then the email rows
     * for that id. Returns null when a cursor is null or the number matches no contact. Otherwise
     * it returns every email, unless a primary one is found: with emails a, b (primary) and c, the
     * result is just [b]. A contact with no emails gives an empty array.
     */
    public String[] getEmailListFromNumber(String remoteNumber)
    {
        final ArrayList<String> emailList = new ArrayList<>();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(remoteNumber));
        String[] projection = new String[]{ContactsContract.Contacts._ID};

        try (Cursor cursor = appContext.getContentResolver().query(uri, projection,
                null,
                null,
                null, null))
        {
            if (cursor == null)
            {
                return null;
            }
            String contactId = "";
            if (cursor.getCount() == 0)
            {
                return null;
            }
            cursor.moveToFirst();
            contactId = cursor.getString(0);
            cursor.close();
            try (Cursor emailCursor = appContext.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                    new String[]{contactId},
                    null))
            {
                if (emailCursor == null)
                {
                    return null;
                }
                while (emailCursor.moveToNext())
                {
                    String email = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    int isPrimary = emailCursor.getInt(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.IS_PRIMARY));

                    emailList.add(email);
                    // If it is primary Email then break the loop
                    if (isPrimary != 0)
                    {
                        emailList.clear();
                        emailList.add(email);
                        break;
                    }
                }
            }
        }
        return emailList.toArray(new String[emailList.size()]);
    }

    /**
     * Returns the cached contact's name, not a reformatted number, or null when no contact
     * matched.
     */
    public String getFormattedContactNumber(String remoteContactNumber)
    {
        final Contact contact = retrieve(remoteContactNumber);
        if (contact != null)
        {
            return contact.mContactName;
        }
        else
        {
            return null;
        }
    }

    /**
     * Matching is case-insensitive, and null counts as unknown.
     */
    public boolean isUnknownSender(String contactNumber)
    {
        if (contactNumber == null || "Unknown".equalsIgnoreCase(contactNumber) ||
                "Private-Number".equalsIgnoreCase(contactNumber) || "Private number".equalsIgnoreCase(contactNumber)
                || "-1".equalsIgnoreCase(contactNumber))
        {
            return true;
        }
        return false;
    }

    /**
     * A non-null contact is stored under its number without notifying listeners; a null contact
     * notifies the listeners instead.
     */
    public void onPhoneBookContactChanged(Contact contact)
    {
        Log.i(TAG, "onPhoneBookContactChanged");
        if (contact != null)
        {
            contactMap.put(contact.mContactNumber, contact);
        }
        else
        {
            ContactListener.invokeListeners();
        }
        dump();
    }

    /**
     * Each call registers new observers before reloading the map.
     */
    public void reload()
    {
        ContentObserver contentObserver = new ContactObserver();
        appContext.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true,
                contentObserver);
        if (CallerNameManager.isCallerIdExists())
        {
            appContext.getContentResolver().registerContentObserver(CallerNameManager.LOOKUP_CONTENT_URI, true, new CallerNameDBObserver());
        }
        loadContacts();
    }

    /**
     * Removes only an exact key; a number differing in prefix stays in the map.
     */
    public void remove(String phoneNumber)
    {
        Log.i(TAG, "remove");
        if (TextUtils.isEmpty(phoneNumber))
        {
            return;
        }
        contactMap.remove(phoneNumber);
        dump();
    }

    public void removeListener(IContactListener listener)
    {
        ContactListener.removeListener(listener);
    }

    /**
     * A null or empty number returns null without a lookup or a background fill.
     */
    public Contact retrieve(String remoteContactNumber)
    {
        if (TextUtils.isEmpty(remoteContactNumber))
        {
            return null;
        }
        return findContact(remoteContactNumber);
    }

    /**
     * Both this and showViewContact return false for an unmatched number or an unknown sender.
     * Otherwise this returns true when mContactId is below 1, and showViewContact returns true
     * when it is above 0, so exactly one of them holds.
     */
    public boolean showAddContact(String contactNumber)
    {
        final Contact contact = retrieve(contactNumber);
        if (contact == null)
        {
            return false;
        }
        return (!isUnknownSender(contactNumber) && (contact.mContactId < 1));
    }

    public boolean showViewContact(String contactNumber)
    {
        final Contact contact = retrieve(contactNumber);
        if (contact == null)
        {
            return false;
        }
        return (!isUnknownSender(contactNumber) && (contact.mContactId > 0));
    }

    /**
     * Does nothing without permission, for an empty number, or when the number is already a key.
     * With async set, the fill runs on a parallel background task; otherwise it runs on the
     * caller's thread.
     */
    public void update(final String newContactNumber, boolean async)
    {
        if (!PermissionUtil.hasPermission(appContext, EnumPermission.PERMISSION_READ_CONTACT))
        {
            Log.i(TAG, "update(number) : Contact permission not granted");
            return;
        }

        if (TextUtils.isEmpty(newContactNumber))
        {
            return;
        }
        Contact contact = null;
        if (!contactMap.containsKey(newContactNumber))
        {
            if (async)
            {
                VmailAsyncTask.runAsyncParallel(() -> {
                    fillNewContact(newContactNumber);
                });
            }
            else
            {
                contact = new Contact(newContactNumber);
                PhoneBook.fillContact(appContext, contact);
            }
        }
    }
}
