/*
 * Resolves a phone number to a name, phone book id and avatar, taken from the phone book or else
 * from caller name ID. ContactsCache holds one CdgContact per exact number string. The constructor
 * loads immediately. When READ_CONTACT permission exists at cache creation, a ContentObserver on
 * the phone book reloads every cached contact on change and notifies the static listeners of those
 * whose name, id or photo changed. Accessors synchronize on the contact, because load runs on the
 * main looper while other threads read.
 */
package com.samsung.vvm.carrier.vzw.volte.cdg.contacts;

import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.samsung.android.util.SemLog;
import com.samsung.vvm.CallerNameContact;
import com.samsung.vvm.CallerNameManager;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.contact.ContactInfo;
import com.samsung.vvm.contact.PhoneBook;
import com.samsung.vvm.permissions.EnumPermission;
import com.samsung.vvm.permissions.PermissionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A group member number with what the phone book, or else caller name ID, knows about it. Contacts
 * are shared through ContactsCache, one per number; two contacts are equal when their numbers have
 * the same digits.
 */
public class CdgContact {
    private static final String TAG = "UnifiedVVM_CdgContact";
    /**
     * A copy-on-write set lets listeners register or unregister while onContactsChanged iterates
     * it, and registering the same listener twice has no effect.
     */
    private static final Set<UpdateListener> sListeners = new CopyOnWriteArraySet<>();

    private final String mNumber;
    private String mName;
    private long mContactId;
    private byte[] mAvatarData;
    /**
     * True only when the name came from caller name ID rather than the phone book.
     */
    private boolean mExistsInCnid;

    public interface UpdateListener {
        void onUpdate(CdgContact updated);
    }

    private CdgContact(String number) {
        mNumber = number;
        // Loading in the constructor means the first get of a number performs the phone book
        // lookup on the calling thread.
        load();
    }

    /**
     * Creating the cache early registers the phone book observer before any contact is requested.
     */
    public static void init(Context context) {
        ContactsCache.getInstance(context);
    }

    public static CdgContact get(String number) {
        return ContactsCache.getInstance(Vmail.getAppContext()).get(number);
    }

    /**
     * Order is kept, and a repeated number yields the same cached object twice.
     */
    public static ContactList get(ArrayList<String> numbers) {
        ContactList list = new ContactList();
        for (String number : numbers) {
            list.add(get(number));
        }
        return list;
    }

    public static String getEmptyIfNull(String value) {
        return value == null ? "" : value;
    }

    public static void addListener(UpdateListener listener) {
        sListeners.add(listener);
    }

    public static void removeListener(UpdateListener listener) {
        sListeners.remove(listener);
    }

    /**
     * Drops the cached contacts, so the next get reads the number again.
     */
    public static void invalidateCache() {
        ContactsCache.getInstance(Vmail.getAppContext()).clear();
    }

    private static String digits(String number) {
        // Keeps only digits, e.g. "+1 (555) 010-0" gives "15550100"; null gives "".
        return number == null ? "" : number.replaceAll("[^\\d]", "");
    }

    /**
     * Reads the phone book entry for the number, else its caller name ID entry when that has a
     * name. Returns whether name, contact or photo changed.
     */
    private synchronized boolean load() {
        // The old values are kept so the return value can report whether this reload changed
        // anything.
        String oldName = mName;
        long oldContactId = mContactId;
        byte[] oldAvatar = mAvatarData;
        mName = null;
        mContactId = 0;
        mAvatarData = null;
        mExistsInCnid = false;
        if (TextUtils.isEmpty(mNumber)) {
            // With no number everything is cleared, and a change is reported only if something had
            // been set before.
            return oldName != null || oldContactId != 0 || oldAvatar != null;
        }
        ContactInfo info = PhoneBook.lookupContactInfo(Vmail.getAppContext(), mNumber);
        // A lookup without a positive contact id counts as absent and falls through to caller name
        // ID.
        if (info != null && info.mContactId > 0) {
            mName = info.mContactName;
            mContactId = info.mContactId;
            mAvatarData = info.mPhotoData;
        } else {
            CallerNameContact callerName = CallerNameManager.getContactFromCallerNameID(mNumber);
            // A caller name entry is used only when it has a name; its image is taken only in that
            // case.
            if (callerName != null && !TextUtils.isEmpty(callerName.getName())) {
                mExistsInCnid = true;
                mName = callerName.getName();
                mAvatarData = callerName.getImagedata();
            }
        }
        // Arrays.equals compares photo bytes, so re-reading an identical photo counts as
        // unchanged.
        return !TextUtils.equals(oldName, mName) || oldContactId != mContactId
                || !Arrays.equals(oldAvatar, mAvatarData);
    }

    public void reload() {
        load();
    }

    public String getNumber() {
        return mNumber;
    }

    /**
     * The contact's name, or the number when it has none.
     */
    public synchronized String getName() {
        return TextUtils.isEmpty(mName) ? mNumber : mName;
    }

    /**
     * The phone book contact's URI, or null when the number is not in the phone book.
     */
    public synchronized Uri getUri() {
        return mContactId > 0 ? ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, mContactId) : null;
    }

    public synchronized long getContactId() {
        return mContactId;
    }

    public synchronized boolean existsInDatabase() {
        return mContactId > 0;
    }

    public synchronized boolean existsInCNID() {
        return mExistsInCnid;
    }

    public synchronized boolean hasAvatarData() {
        return mAvatarData != null;
    }

    public synchronized Drawable getAvatar(Context context, Drawable defaultValue) {
        if (mAvatarData == null) {
            return defaultValue;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(mAvatarData, 0, mAvatarData.length);
        // Bytes that do not decode to a bitmap also give the default.
        return bitmap == null ? defaultValue : new BitmapDrawable(context.getResources(), bitmap);
    }

    @Override
    public boolean equals(Object obj) {
        // Numbers are compared by digits only, so "+15550100" equals "1-555-0100" and two numbers
        // with no digits are equal.
        return obj instanceof CdgContact && digits(mNumber).equals(digits(((CdgContact) obj).mNumber));
    }

    @Override
    public int hashCode() {
        return digits(mNumber).hashCode();
    }

    @Override
    public String toString() {
        return "CdgContact{number=" + mNumber + ", name=" + mName + ", contactId=" + mContactId
                + ", cnid=" + mExistsInCnid + "}";
    }

    /**
     * The contacts by number. While contacts may be read it watches the phone book, reloads the
     * cached contacts on a change and tells the listeners about each one that changed.
     */
    public static class ContactsCache {
        private static ContactsCache sInstance;

        private final Context mContext;
        private final Map<String, CdgContact> mContacts = new HashMap<>();
        private final ContentObserver mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                onContactsChanged();
            }
        };
        private boolean mObserving;

        private ContactsCache(Context context) {
            mContext = context.getApplicationContext();
            // Permission is checked only here; if it is granted later, no observer is registered
            // until destroy and a fresh getInstance.
            if (PermissionUtil.hasPermission(mContext, EnumPermission.PERMISSION_READ_CONTACT)) {
                mContext.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, mObserver);
                mObserving = true;
            }
        }

        public static synchronized ContactsCache getInstance(Context context) {
            if (sInstance == null) {
                sInstance = new ContactsCache(context);
            }
            return sInstance;
        }

        /**
         * The key is the raw string, so "+15550100" and "15550100" get separate cached objects
         * even though they are equal.
         */
        synchronized CdgContact get(String number) {
            CdgContact contact = mContacts.get(number);
            if (contact == null) {
                contact = new CdgContact(number);
                mContacts.put(number, contact);
            }
            return contact;
        }

        public synchronized void clear() {
            mContacts.clear();
        }

        public synchronized void dump() {
            SemLog.secD(TAG, "ContactsCache size=" + mContacts.size());
            for (CdgContact contact : mContacts.values()) {
                SemLog.secD(TAG, contact.toString());
            }
        }

        /**
         * Stops watching and drops this cache; the next getInstance builds a new one.
         */
        public void destroy() {
            // Locks the class, the same monitor as the static synchronized getInstance, so a
            // destroy and a new instance cannot interleave.
            synchronized (ContactsCache.class) {
                if (mObserving) {
                    mContext.getContentResolver().unregisterContentObserver(mObserver);
                    mObserving = false;
                }
                if (sInstance == this) {
                    sInstance = null;
                }
            }
            clear();
        }

        private void onContactsChanged() {
            ArrayList<CdgContact> contacts;
            synchronized (this) {
                // The snapshot lets the lookups and listener calls below run outside the cache
                // lock, so get is not blocked meanwhile.
                contacts = new ArrayList<>(mContacts.values());
            }
            for (CdgContact contact : contacts) {
                // This runs on the main looper thread, and listeners are called there only for
                // contacts whose data changed.
                if (contact.load()) {
                    for (UpdateListener listener : sListeners) {
                        listener.onUpdate(contact);
                    }
                }
            }
        }
    }
}
