/*
 * Holds one caller's details for incoming messages: phone number, the contact provider's id,
 * display name, type, custom type and photo bytes. Rows are read with restore by the column order
 * of CONTENT_PROJECTION and written with toContentValues, and the same six fields travel as a
 * Parcel. The constructors and restore may strip the number to digits and '+' according to
 * VolteUtility's carrier checks, and isContactExists matches that stored string exactly. A Contact
 * built only from a number has id 0, so isPresentInContacts stays false until fromContactInfo
 * copies provider data in.
 */
package com.samsung.vvm.common.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.Utility;
import com.samsung.vvm.contact.ContactInfo;
import com.samsung.vvm.utils.Log;

import java.util.Arrays;

/**
 * Contact entity which will be stored for incoming messages
 */
@SuppressWarnings("unused")
public class Contact extends VmailContent implements VmailContent.ContactColumns, Parcelable {
    /**
     * Database table name.
     */
    public static final String TABLE_NAME = "Contact";

    /**
     * Content URI for contacts.
     */
    public static final Uri CONTENT_URI = Uri.parse(VmailContent.CONTENT_URI + "/contact");

    /**
     * Array of strings containing contact information.
     */
    public static final String[] CONTENT_PROJECTION = {
            "_id", "contactNumber", "contactId",
            "contactName", "contactType",
            "customType", "photoData"
    };

    /**
     * Each index is that column's position in CONTENT_PROJECTION and must change with it.
     */
    public static final int CONTENT_ID_COLUMN = 0;
    public static final int CONTENT_CONTACTNUMBER_COLUMN = 1;
    public static final int CONTENT_CONTACTID_COLUMN = 2;
    public static final int CONTENT_CONTACTNAME_COLUMN = 3;
    public static final int CONTENT_CONTACTTYPE_COLUMN = 4;
    public static final int CONTENT_CUSTOMTYPE_COLUMN = 5;
    public static final int CONTENT_PHOTODATA_COLUMN = 6;

    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
    /**
     * Phone number
     */
    public String mContactNumber = null;
    /**
     * ID provided by Contact Provider
     */
    public long mContactId = 0;
    /**
     * Contact alias either from Contact Provider or user-defined
     */
    public String mContactName = null;
    /**
     * Type of contact which is provided by Contact Provider
     */
    public int mContactType = 0;
    /**
     * User-defined type if contact type is unknown
     */
    public String mCustomType = null;
    /**
     * Image of a person in the contact
     */
    public byte[] mPhotoData = null;

    public Contact() {
        // Empty
    }

    /**
     * Reads in the order writeToParcel writes; mId is not part of the parcel. Under either
     * VolteUtility carrier check the number keeps only digits and '+', so "(555) 123-4567" becomes
     * "5551234567".
     */
    protected Contact(Parcel in) {
        mContactNumber = in.readString();
        Log.e("DOCOMO2",mContactName );
        if (VolteUtility.isGoogleFi() || VolteUtility.isDocomo()) {
            if (mContactNumber != null) {
                mContactNumber = mContactNumber.replaceAll("[^0-9+]", "");
            }
        }
        mContactId = in.readLong();
        mContactName = in.readString();
        mContactType = in.readInt();
        mCustomType = in.readString();
        mPhotoData = in.createByteArray();
    }

    /**
     * The stored number may be stripped, but mContactName is formatted from the number as passed
     * in, so the two can differ in punctuation.
     */
    public Contact(String number) {
        Log.e("DOCOMO1",mContactName );
        if (VolteUtility.isGoogleFi() || VolteUtility.isDocomo())
            mContactNumber = number.replaceAll("[^0-9+]", "");
        else
            mContactNumber = number;
        mContactId = 0;
        mContactName = Utility.getFormattedNumber(number);
        mContactType = 0;
        mCustomType = "";
        mPhotoData = null;
    }

    public static Contact restoreContactWithId(Context context, long id) {
        return restoreContentWithId(context, Contact.class, CONTENT_URI, CONTENT_PROJECTION, id);
    }

    /**
     * Overwrites all six data fields from the lookup result, including the number, so a stripped
     * number is replaced by whatever the info holds.
     */
    public void fromContactInfo(ContactInfo info) {
        mContactName = info.mContactName;
        mContactNumber = info.mContactNumber;
        mContactType = info.mContactType;
        mContactId = info.mContactId;
        mCustomType = info.mCustomType;
        mPhotoData = info.mPhotoData;
    }

    /**
     * Null on an empty table, a null or closed cursor, or an exception; otherwise the array holds
     * rows in cursor order. The finally block closes the cursor on each of these paths.
     */
    public static Contact[] restoreContacts(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION, null, null, null);
            if (cursor != null && !cursor.isClosed()) {
                if (cursor.getCount() > 0) {
                    Contact[] contactList = new Contact[cursor.getCount()];
                    int index = 0;
                    if (cursor.moveToFirst()) {
                        do {
                            contactList[index++] = getContent(cursor, Contact.class);
                        } while (cursor.moveToNext());
                        return contactList;
                    }
                } else
                    return null;
            }
        } catch (Exception e) {
            Log.e(TABLE_NAME, "IllegalStateException in restoreContacts(Context context)", e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Exact string match on the stored number, so a number formatted differently from how it was
     * saved is not found; false also when the query throws.
     */
    public static boolean isContactExists(Context context, String phoneNumber) {
        String selection = "contactNumber" + "=?";
        int count = 0;
        try (Cursor cursor = context.getContentResolver().query(CONTENT_URI, null, selection,
                new String[] { phoneNumber }, null)) {
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (count > 0);

    }

    /**
     * A provider id above 0 means the contact was linked to an address book entry; the number-only
     * constructor leaves it 0.
     */
    public boolean isPresentInContacts() {
        return mContactId > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the six data fields in the order Contact(Parcel) reads them; the byte array may
        // be null.
        dest.writeString(mContactNumber);
        dest.writeLong(mContactId);
        dest.writeString(mContactName);
        dest.writeInt(mContactType);
        dest.writeString(mCustomType);
        dest.writeByteArray(mPhotoData);
    }

    @Override
    public void restore(Cursor cursor) {
        mId = cursor.getLong(CONTENT_ID_COLUMN);
        // Only the first of the two carrier checks strips the number here, unlike the
        // constructors, which strip for either.
        mContactNumber = VolteUtility.isGoogleFi() ? cursor.getString(CONTENT_CONTACTNUMBER_COLUMN).replaceAll("[^0-9+]", "") : cursor.getString(CONTENT_CONTACTNUMBER_COLUMN);
        mContactId = cursor.getLong(CONTENT_CONTACTID_COLUMN);
        mContactName = cursor.getString(CONTENT_CONTACTNAME_COLUMN);
        mContactType = cursor.getInt(CONTENT_CONTACTTYPE_COLUMN);
        mCustomType = cursor.getString(CONTENT_CUSTOMTYPE_COLUMN);
        mPhotoData = cursor.getBlob(CONTENT_PHOTODATA_COLUMN);
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("contactNumber", mContactNumber);
        values.put("contactId", mContactId);
        // Fills an empty name with the formatted number, or the raw number if formatting yields
        // nothing. The fallback is stored in mContactName as well, so calling this changes the
        // object.
        if (TextUtils.isEmpty(mContactName)) {
            mContactName = Utility.getFormattedNumber(mContactNumber);
            if (TextUtils.isEmpty(mContactName))
                mContactName = mContactNumber;
        }
        values.put("contactName", mContactName);
        values.put("contactType", mContactType);
        values.put("customType", mCustomType);
        values.put("photoData", mPhotoData);
        return values;
    }

    @Override
    public String toString() {
        return "Contact{" +
                "mContactNumber='" + mContactNumber + '\'' +
                ", mContactId=" + mContactId +
                ", mContactName='" + mContactName + '\'' +
                ", mContactType=" + mContactType +
                ", mCustomType='" + mCustomType + '\'' +
                ", mPhotoData=" + Arrays.toString(mPhotoData) + '}';
    }
}
