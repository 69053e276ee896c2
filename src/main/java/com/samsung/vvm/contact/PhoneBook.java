/*
 * Resolves voicemail caller numbers against the device contacts provider and keeps the app's own
 * Contact table and ContactCache in step with it. fillContact fills one Contact from a PhoneLookup
 * query (lookupContactInfo, then loadContactPhoto), lets caller-name data replace the photo or
 * stand in when no phone book row matches, and then updates or inserts the row and notifies the
 * cache. updateContactTable starts a ContactSyncTask in the background; the task looks up every
 * cached Contact again and then updates, deletes or skips its row. The static syncBusy flag,
 * checked and set under the ContactSyncTask class lock, drops new sync requests while one is
 * running. The time of the last sync is kept in a preference.
 */
package com.samsung.vvm.contact;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.samsung.vvm.CallerNameContact;
import com.samsung.vvm.CallerNameManager;
import com.samsung.vvm.Controller;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.activity.UiUtilities;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.Utility;
import com.samsung.vvm.common.provider.Contact;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.common.utility.VmailAsyncTask;
import com.samsung.vvm.dump.DumpManager;
import com.samsung.vvm.dump.ServiceLogger;
import com.samsung.vvm.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class PhoneBook {
    private static final String LOG_TAG = "UnifiedVVM_PhoneBook";
    // PhoneLookup
    private static final String[] lookupColumns = {ContactsContract.PhoneLookup._ID,
            ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.TYPE,
            ContactsContract.PhoneLookup.LABEL, ContactsContract.PhoneLookup.NUMBER
    };

    /**
     * Indices into lookupColumns, in the same order: id, display name, type, label (stored as the
     * custom type) and number.
     */
    public static final int CONTENT_CONTACTID_COLUMN = 0;
    public static final int CONTENT_CONTACTNAME_COLUMN = 1;
    public static final int CONTENT_CONTACTTYPE_COLUMN = 2;
    public static final int CONTENT_CUSTOMTYPE_COLUMN = 3;
    public static final int CONTENT_CONTACTNUMBER_COLUMN = 4;

    /**
     * Set by updateContactTable and cleared on the sync task's thread at the end of run; volatile
     * makes the cleared value visible to later callers.
     */
    private static volatile boolean syncBusy = false;
    /**
     * Loaded from the preference by both delta queries and used in their selection argument and
     * log line.
     */
    private static long lastUpdateTime;
    /**
     * Each sync run with a non-empty cache records its start time, finish time and changed count
     * here, then dumps them.
     */
    public static DumpManager mDumpManager = new DumpManager(new DumpManager.PhoneBook());

    /**
     * First scans the cache for the same number. A cached entry with a contact id other than -1 is
     * already resolved, so nothing is done. An entry with id -1 (one filled from caller-name data)
     * lends its row id, so the later write updates that row instead of inserting a new one.
     */
    public static synchronized void fillContact(Context ctx, Contact contact) {
        boolean isexits = false;
        ArrayList<Contact> contactList = ContactCache.getInstance().getContactList();
        if (contactList != null && contactList.size() > 0) {
            for (Contact updatedContact : contactList) {
                if (updatedContact.mContactNumber.equals(contact.mContactNumber)) {
                    if (updatedContact.mContactId != -1) {
                        return;
                    }
                    contact.mId = updatedContact.mId;
                    isexits = true;
                    break;
                }
            }
        }
        // Null when the cursor is null or has no rows; then only caller-name data can fill the
        // contact.
        ContactInfo contactInfo = lookupContactInfo(ctx, contact.mContactNumber);
        if (contactInfo != null) {
            // The old cache key is dropped because the next line replaces the number with the
            // provider's normalized form, which can differ from the passed one.
            ContactCache.getInstance().remove(contact.mContactNumber);
            contact.mContactNumber = contactInfo.mContactNumber;
            contact.mContactName = contactInfo.mContactName;
            // A phone book row with no display name still gets a visible name: the formatted
            // number.
            if (TextUtils.isEmpty(contact.mContactName)) {
                contact.mContactName = UiUtilities.getFormattedNumber(contact.mContactNumber);
            }
            contact.mContactType = contactInfo.mContactType;
            contact.mContactId = contactInfo.mContactId;
            contact.mCustomType = contactInfo.mCustomType;

            // A caller-name image wins over the phone book photo, and the id -1 marks the entry as
            // caller-name sourced; syncContacts later deletes such entries when no caller-name
            // data is left for them.
            CallerNameContact callerNameContact = CallerNameManager.getContactFromCallerNameID(contact.mContactNumber);
            if (callerNameContact != null) {
                if (callerNameContact.getImagedata() != null) {
                    contact.mPhotoData = callerNameContact.getImagedata();
                    contact.mContactId = -1;
                } else {
                    contact.mPhotoData = contactInfo.mPhotoData;
                }
            } else {
                contact.mPhotoData = contactInfo.mPhotoData;
            }

            // If a row already exists for the number, it is updated and the cache notified only
            // when the row was found in the cache; otherwise the fields stay in the passed object.
            if (Contact.isContactExists(ctx, contact.mContactNumber)) {
                if (isexits) {
                    VmailContent.update(ctx, Contact.CONTENT_URI, contact.mId, contact.toContentValues());
                    // Each single-contact notification here is followed by a call with null, the
                    // same call syncContacts makes once after a batch of changes.
                    ContactCache.getInstance().onPhoneBookContactChanged(contact);
                    ContactCache.getInstance().onPhoneBookContactChanged(null);
                }
                return;
            }
            // The second path segment of the returned row URI is parsed as the new row id; a null
            // URI leaves mId unset and skips the cache notification.
            Uri rowUri = ctx.getContentResolver().insert(Contact.CONTENT_URI, contact.toContentValues());
            if (rowUri == null) {
                return;
            }
            contact.mId = Long.parseLong(rowUri.getPathSegments().get(1));
            ContactCache.getInstance().onPhoneBookContactChanged(contact);
            ContactCache.getInstance().onPhoneBookContactChanged(null);
        } else {
            // With no phone book match, caller-name data is used only when it has a name or an
            // image; otherwise the contact keeps its passed fields.
            CallerNameContact callerNameContact = CallerNameManager.getContactFromCallerNameID(contact.mContactNumber);
            if (callerNameContact != null) {
                if (!TextUtils.isEmpty(callerNameContact.getName()) || callerNameContact.getImagedata() != null) {
                    contact.mContactName = callerNameContact.getName();
                    contact.mPhotoData = callerNameContact.getImagedata();
                    contact.mContactId = -1;
                }
            }
            // Reuses the row borrowed from the cache when one was found, else inserts; this branch
            // notifies the cache once, with no following null call.
            if (isexits) {
                ServiceLogger.logCanidDetails("Update existing CANID info which was retrieve earlier from CANID DB");
                VmailContent.update(ctx, Contact.CONTENT_URI, contact.mId, contact.toContentValues());
            } else {
                Uri rowUri = ctx.getContentResolver().insert(Contact.CONTENT_URI, contact.toContentValues());
                if (rowUri == null) {
                    return;
                } else {
                    contact.mId = Long.parseLong(rowUri.getPathSegments().get(1));
                }
            }
            ContactCache.getInstance().onPhoneBookContactChanged(contact);
        }
    }

    /**
     * Number, contact id and type must match exactly. The name counts only when the stored name is
     * non-empty, so a stored empty name and a new "Ann" do not count as a change by themselves.
     * The custom type counts only when both sides are non-null. Photos are compared byte by byte,
     * and two nulls are equal.
     */
    private static boolean isContactChanged(Contact olDContact, ContactInfo newInfo) {
        if (olDContact.mContactNumber.equals(newInfo.mContactNumber) == false) {
            return true;
        }
        if (olDContact.mContactId != newInfo.mContactId) {
            return true;
        }
        if (!TextUtils.isEmpty(olDContact.mContactName) && (olDContact.mContactName.equals(newInfo.mContactName) == false)) {
            return true;
        }
        if (olDContact.mContactType != newInfo.mContactType) {
            return true;
        }
        if (olDContact.mCustomType != null && newInfo.mCustomType != null
                && (olDContact.mCustomType.equals(newInfo.mCustomType) == false)) {
            return true;
        }
        if (!Arrays.equals(olDContact.mPhotoData, newInfo.mPhotoData)) {
            return true;
        }
        return false;
    }

    /**
     * Reads column 1 of each row, strips separators and keeps only digits-only values, normalized,
     * in a set. "555-1234" becomes "5551234" and is kept, while "+1555" fails isDigitsOnly and is
     * dropped. A null or empty cursor gives null, and the finally block closes any non-null
     * cursor.
     */
    private static HashSet<String> collectNumbers(Cursor cursor) {
        try{
            if (cursor == null || cursor.getCount() == 0) {
                return null;
            }
            HashSet<String> numbers = new HashSet<String>();
            if (cursor.moveToFirst()) {
                do {
                    String number = cursor.getString(1);
                    number = PhoneNumberUtils.stripSeparators(number);
                    if (number != null && !number.isEmpty() && TextUtils.isDigitsOnly(number)) {
                        number = PhoneNumberUtils.normalizeNumber(number);
                        if (!numbers.contains(number)) {
                            numbers.add(number);
                        }
                    }
                } while (cursor.moveToNext());
            }
            return numbers;
        }
        finally{
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }


    /**
     * Because this returns false, both delta queries return null and the skip test in syncContacts
     * never fires, so every cached contact is looked up on each sync.
     */
    private static boolean isContactSyncEnabled() {
        return false;
    }

    /**
     * Column 1 of this projection is contact_id, so the returned set holds contact ids rather than
     * phone numbers. A NoClassDefFoundError from the query is posted to a notification and leaves
     * the result null.
     */
    private static HashSet<String> getDeletedContactNumbers(Context ctx) {
		boolean isContactSyncEnabled = isContactSyncEnabled();
        if (isContactSyncEnabled == false)
            return null;
        final String[] deletedContactLookup = {
                "contact_deleted_timestamp", "contact_id"
        };
        lastUpdateTime = getLastUpdateTime(ctx, "contact_last_update");
        final String where = "contact_deleted_timestamp > ?";
        final String[] selectionArgs = {
                lastUpdateTime + ""
        };
        HashSet<String> deletedContacts = null;
        try {
            Cursor contactCursor = ctx.getContentResolver().query(ContactsContract.DeletedContacts.CONTENT_URI,
                    deletedContactLookup, where, selectionArgs, null);
            deletedContacts = collectNumbers(contactCursor);
        } catch (NoClassDefFoundError ex) {
            ex.printStackTrace();
            ServiceLogger.postToNotification(ctx, ex.getMessage(), true);
        }
        if (deletedContacts != null) {
            Log.i(LOG_TAG, deletedContacts.size() + " Contact has been deleted since "
                    + Utility.formatDate(lastUpdateTime));
        }
        return deletedContacts;
    }


    /**
     * Queries the contacts data table for rows updated after the stored time, newest first; column
     * 1 is the phone number. An IllegalArgumentException is posted to a notification and gives
     * null.
     */
    private static HashSet<String> getModifiedContactNumbers(Context ctx) {
    	boolean isContactSyncEnabled = isContactSyncEnabled();
        if (isContactSyncEnabled == false)
            return null;
        final Uri ContactURI = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "data");
        final String[] contactDataLookup = {
                "contact_last_updated_timestamp", ContactsContract.CommonDataKinds.Phone.NUMBER
        };
        lastUpdateTime = getLastUpdateTime(ctx, "contact_last_update");
        final String where = "contact_last_updated_timestamp > ?";
        final String[] selectionArgs = {
                lastUpdateTime + ""
        };
        final String sortOrder = "contact_last_updated_timestamp desc, contact_id desc";
        HashSet<String> modifiedContacts = null;
        try {
            Cursor contactCursor = ctx.getContentResolver().query(ContactURI, contactDataLookup, where,
                    selectionArgs, sortOrder);
            modifiedContacts = collectNumbers(contactCursor);
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
            ServiceLogger.postToNotification(ctx, exception.getMessage(), true);
        }
        if (modifiedContacts != null) {
            Log.i(LOG_TAG, modifiedContacts.size()+" Contact has been modified since "+Utility.formatDate(lastUpdateTime));
        }
        return modifiedContacts;
    }

    /**
     * Queries PhoneLookup with the number shortened by getLastTenDigitNumber, so one query can
     * return several rows. The first row is taken. If its normalized number differs from the
     * input, the remaining rows are scanned for one that normalizes to exactly the input. For
     * example, a first row of "5551234567" and an input of "+15551234567" differ, so a later row
     * equal to "+15551234567" replaces the fields. If no row matches, the first row stays. Any
     * exception is logged, and whatever was built so far, possibly null, is returned.
     */
    public static synchronized ContactInfo lookupContactInfo(Context ctx, String phoneNumber) {
        ContactInfo contactInfo = null;
        String tenDigitphoneNumber = UiUtilities.getLastTenDigitNumber(phoneNumber);
        Uri phoneNumberUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(tenDigitphoneNumber));
        try(Cursor contactCursor = ctx.getContentResolver().query(phoneNumberUri, lookupColumns, null, null, null)) {
            if (contactCursor == null) {
                return null;
            }

            if (contactCursor.getCount() > 0) {
                contactCursor.moveToFirst();
                contactInfo = new ContactInfo();
                contactInfo.mContactNumber = PhoneNumberUtils
                        .normalizeNumber(contactCursor.getString(CONTENT_CONTACTNUMBER_COLUMN));
                contactInfo.mContactId = contactCursor.getLong(CONTENT_CONTACTID_COLUMN);
                contactInfo.mContactType = contactCursor.getInt(CONTENT_CONTACTTYPE_COLUMN);
                contactInfo.mContactName = contactCursor.getString(CONTENT_CONTACTNAME_COLUMN);
                contactInfo.mCustomType = contactCursor.getString(CONTENT_CUSTOMTYPE_COLUMN);
                // If the given number is not match with the phone number at
                // current row,
                // iterate to find the phone number.
                if (contactInfo.mContactNumber.equalsIgnoreCase(phoneNumber) == false) {
                    while (contactCursor.moveToNext()) {
                        String tempNumber = PhoneNumberUtils.normalizeNumber(contactCursor.getString(CONTENT_CONTACTNUMBER_COLUMN));
                        if (phoneNumber.equals(tempNumber)) {
                            contactInfo.mContactNumber = tempNumber;
                            contactInfo.mContactId = contactCursor.getLong(CONTENT_CONTACTID_COLUMN);
                            contactInfo.mContactType = contactCursor.getInt(CONTENT_CONTACTTYPE_COLUMN);
                            contactInfo.mContactName = contactCursor.getString(CONTENT_CONTACTNAME_COLUMN);
                            contactInfo.mCustomType = contactCursor.getString(CONTENT_CUSTOMTYPE_COLUMN);
                            break;
                        }
                    }
                }

                // The photo is loaded only when a row was found, using the chosen row's contact
                // id.
                loadContactPhoto(ctx, contactInfo);
            }
        } catch (Exception ex) {
            Log.e(LOG_TAG,"Exception: "+ex.getMessage());
        }
        return contactInfo;
    }

    /**
     * The label argument is not used; the "contact_last_update" preference is read, with -1 when
     * it is unset.
     */
    private static long getLastUpdateTime(Context ctx, String label) {
        return Preference.getLong("contact_last_update", -1L);
    }

    /**
     * Uses the contact id as the Contacts row id and skips id 0. It reads stream.available() bytes
     * in one read call and discards the buffer (sets it to null) when fewer bytes arrive.
     * mPhotoData is overwritten in every case past the id check, so a missing stream or failed
     * read leaves it null or partly filled.
     */
    private static void loadContactPhoto(Context ctx, ContactInfo contact) {
        if (contact == null) {
            Log.e(LOG_TAG,"Contact is null");
            return;
        }

        long photoId = contact.mContactId;
        if (photoId == 0) {
            Log.e(LOG_TAG,"ContactId is 0");
            return;
        }

        Uri photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, photoId);
        byte[] data = null;
        InputStream stream = ContactsContract.Contacts.openContactPhotoInputStream(ctx.getContentResolver(),
                photoUri);

        if (stream != null) {
            try {
                int dataLength = stream.available();
                data = new byte[dataLength];
                int readLength = stream.read(data, 0, dataLength);
                if (dataLength > readLength) {
                    data = null;
                    Log.w(LOG_TAG,"avatar stream reading failed,dataLength=" +dataLength+",readLength="+readLength);
                }
            } catch (IOException e) {
                Log.e(LOG_TAG, "Failed to read photo data : " + e.getMessage());
            } finally {
                try {
                    stream.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, e.getMessage());
                }
            }
        }
        contact.mPhotoData = data;
    }

    static class ContactSyncTask implements Runnable {
        /**
         * Does work only when the cache holds contacts; otherwise it just clears syncBusy. The
         * stored update time is replaced with the current time before syncContacts runs.
         */
        @Override
        public void run() {
            int totalContactChanged = 0;
            Context ctx = Vmail.getAppContext();
            mDumpManager.add(DumpManager.PHONEBOOK_QUERY_STARTED, String.valueOf(System.currentTimeMillis()));
            syncBusy = true;
            ArrayList<Contact> contactList = ContactCache.getInstance().getContactList();
            if (contactList != null && contactList.size() != 0) {
                setLastUpdateTime(ctx, System.currentTimeMillis());
                totalContactChanged = syncContacts(totalContactChanged, contactList, ctx);
                // After each sync with a non-empty cache, the wear message list is refreshed
                // whether or not anything changed.
                Controller.getInstance(Vmail.getAppContext()).updateWearMessageList();
                mDumpManager.add(DumpManager.PHONEBOOK_QUERY_FINISHED, String.valueOf(System.currentTimeMillis()));
                syncBusy = false;
                mDumpManager.add(DumpManager.PHONEBOOK_TOTAL_CHANGED, String.valueOf(totalContactChanged));
                mDumpManager.dump();
            } else {
                syncBusy = false;
            }
        }

        /**
         * For each cached contact, the provider is looked up again, and caller-name data either
         * builds the info (no phone book match) or overrides its photo, with id -1 in both cases.
         * A stored id -1 with no caller-name data left deletes the entry. No match deletes the
         * entry only if isPresentInContacts. A match updates the row only when isContactChanged
         * says so. The returned count includes updates only, not deletions.
         */
        private int syncContacts(int totalContactChanged, ArrayList<Contact> contactList, Context ctx) {
            boolean isAnyContactChanged= false; 
            HashSet<String> modifiedContactList = getModifiedContactNumbers(ctx);
            HashSet<String> deletedContactList = getDeletedContactNumbers(ctx);
            for (Contact contact : contactList) {
                // With delta filtering a contact would be skipped when neither set exists, or when
                // there are no deletions and its number is not in the modified set.
                if (isContactSyncEnabled() && ((modifiedContactList == null && deletedContactList == null)
                        || (deletedContactList == null 
                        && modifiedContactList.contains(contact.mContactNumber)== false))) {
                    continue;
                }
                ContactInfo contactInfo = lookupContactInfo(ctx, contact.mContactNumber);
                CallerNameContact callerNameContact = CallerNameManager
                        .getContactFromCallerNameID(contact.mContactNumber);
                if (callerNameContact != null
                        && (!TextUtils.isEmpty(callerNameContact.getName()) || callerNameContact.getImagedata() != null)) {
                    if (contactInfo == null) {
                        contactInfo = new ContactInfo(callerNameContact);
                        contactInfo.mContactId = -1;
                    } else if (callerNameContact.getImagedata() != null) {
                        contactInfo.mPhotoData = callerNameContact.getImagedata();
                        contactInfo.mContactId = -1;
                    }
                } else if (contact.mContactId == -1) {
                    // Remove an entry that came from caller name info
                    // when no valid caller name info is left for it.
                    ServiceLogger.logCanidDetails("Removing CANID info which was retrieve earlier from CANID DB");
                    // Deleting the row and removing the cache entry happen while holding this
                    // Contact's monitor, so code that locks the same object sees both or neither.
                    synchronized (contact) {
                        VmailContent.delete(ctx, Contact.CONTENT_URI, contact.mId);
                        ContactCache.getInstance().remove(contact.mContactNumber);
                    }
                    continue;
                }
                // Unmatched contacts are deleted only when isPresentInContacts holds, so entries
                // never matched to the phone book are left in place.
                if (contactInfo == null) {
                    if (contact.isPresentInContacts()) {
                        synchronized (contact) {
                            VmailContent.delete(ctx, Contact.CONTENT_URI, contact.mId);
                            ContactCache.getInstance().remove(contact.mContactNumber);
                        }
                    }
                } else {
                    if (!isContactChanged(contact, contactInfo)) {
                        continue;
                    }
                    synchronized (contact) {
                        // The entry is removed under its old number before fromContactInfo can
                        // replace that number, then the row is rewritten.
                        ContactCache.getInstance().remove(contact.mContactNumber);
                        contact.fromContactInfo(contactInfo);
                        VmailContent.update(ctx, Contact.CONTENT_URI, contact.mId, contact.toContentValues());
                    }
                    ContactCache.getInstance().onPhoneBookContactChanged(contact);
                    totalContactChanged++;
                }
                // Reached by every contact not skipped above, including unmatched ones that were
                // not deleted, so the closing null notification can fire without a real change.
                isAnyContactChanged= true;
            }
            if (isAnyContactChanged == true) {
                ContactCache.getInstance().onPhoneBookContactChanged(null);
            }
            return totalContactChanged;
        }
    }

    /**
     * Stored under the same preference key that getLastUpdateTime reads.
     */
    private static void setLastUpdateTime(Context ctx, long currentTimeMillis) {
        Preference.putLong("contact_last_update", currentTimeMillis, -1L);
    }

    /**
     * Starts the sync on VmailAsyncTask's parallel runner. The check and set of syncBusy happen
     * under the ContactSyncTask class lock, so two callers at the same time cannot both start a
     * task.
     */
    public static void updateContactTable() {
        // The flag is set here before the task starts, so a second request is dropped.
        synchronized (ContactSyncTask.class) {
            if (!syncBusy) {
                syncBusy = true;
                VmailAsyncTask.runAsyncParallel(new ContactSyncTask());
            } else {
                ServiceLogger.logContactCache("updateContactTable ignored since busy");
                Log.i(LOG_TAG,"UpdateContactTable is still Busy...");
            }
        }
    }
}
