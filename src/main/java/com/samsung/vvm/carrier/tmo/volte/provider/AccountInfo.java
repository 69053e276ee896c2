/*
 * Holds the account record that getAccountInfo reads from row 1 of the accountinfo table, and
 * moves it between the content provider, ContentValues and Parcels. getAccountInfo loads the row
 * through VVMContent.restoreContentWithId, which builds the object and then calls restore. save
 * inserts the record the first time and updates it afterwards. Both restore and the Parcel
 * constructor end with splitEmailAddresses, so a combined address string from either source is
 * split the same way. Status codes drive isVVMCapable and isInitialized, and mSmsNumber travels
 * only through Parcels, never through the database columns.
 */
package com.samsung.vvm.carrier.tmo.volte.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.vvm.carrier.tmo.volte.service.TmoUtility;

public final class AccountInfo extends VVMContent implements VVMContent.AccountInfoColumns, Parcelable {
    /**
     * Each CONTENT_*_COLUMN value is a position in CONTENT_PROJECTION, and restore reads the same
     * positions as literals, so reordering the projection means changing both.
     */
    public static final int CONTENT_COS_COLUMN = 3;
    public static final int CONTENT_EMAIL_ADDR1_COLUMN = 7;
    public static final int CONTENT_EMAIL_ADDR2_COLUMN = 8;
    public static final int CONTENT_GREETING_MESSAGE_ID_COLUMN = 6;
    public static final int CONTENT_GREETING_TYPE_COLUMN = 5;
    public static final int CONTENT_ID_COLUMN = 0;
    public static final int CONTENT_LINE_NUMBER_COLUMN = 1;
    public static final int CONTENT_STATUS_COLUMN = 2;
    public static final int CONTENT_USER_AUTHENTICATED_COLUMN = 4;
    public static final Uri CONTENT_URI = Uri.parse(VVMContent.CONTENT_URI + "/accountinfo");
    public static final Creator<AccountInfo> CREATOR = new Creator<AccountInfo>() {

        @Override // android.os.Parcelable.Creator
        public AccountInfo createFromParcel(Parcel parcel) {
            return new AccountInfo(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }
    };
    /**
     * The order must match the CONTENT_*_COLUMN indices and the literal indices in restore, and
     * _id at position 0 is also what VVMContent.getContent reads.
     */
    public static final String[] CONTENT_PROJECTION = {"_id", "line_number", "status", "cos", "user_authenticated", "greeting_type", "greeting_message_id", "email_addr1", "email_addr2"};
    /**
     * These are the status codes kept in the status column: isVVMCapable rejects U, D and N, and
     * isInitialized also rejects UI and C.
     */
    public static final String CREATED = "C";
    public static final String DEACTIVATED = "D";
    public static final String INITIALIZED = "I";
    public static final String NOTFOUND = "N";
    public static final String TABLE_NAME = "AccountInfo";
    public static final String UNINITIALIZED = "UI";
    public static final String UNKNOWN = "U";
    public String mCos;
    public String mEmail1;
    public String mEmail2;
    public long mGreetingMessageId = -1;
    public int mGreetingType = 0;
    public String mLineNumber;
    public String mPassword;
    public int mSmsNumber;
    /**
     * Stays UNINITIALIZED until restore, a Parcel or setStatus replaces it.
     */
    private String status = UNINITIALIZED;
    /**
     * Stored as 1 when authenticated and 0 otherwise, and isUserAuthenticated treats every value
     * except 1 as false.
     */
    private int userAuthenticated;

    public AccountInfo() {
        this.mBaseUri = CONTENT_URI;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other shifts every later value.
     */
    public AccountInfo(Parcel source) {
        this.mBaseUri = CONTENT_URI;
        this.mId = source.readLong();
        this.mLineNumber = source.readString();
        this.mSmsNumber = source.readInt();
        this.mCos = source.readString();
        this.mGreetingType = source.readInt();
        this.mGreetingMessageId = source.readLong();
        this.mEmail1 = source.readString();
        this.mEmail2 = source.readString();
        this.status = source.readString();
        this.userAuthenticated = source.readInt();
        splitEmailAddresses();
    }

    // When only mEmail1 is set and holds a comma-separated pair, split it into mEmail1 and mEmail2.
    private void splitEmailAddresses() {
        String email2 = this.mEmail2;
        // Runs only when mEmail2 is null or empty and mEmail1 contains a comma, and splits at the
        // first comma: "a, b" has it at index 1, giving mEmail2 "b" and mEmail1 "a" with spaces
        // removed, while "a,b,c" gives mEmail2 "b,c".
        if ((email2 == null || email2.length() == 0) && this.mEmail1 != null && this.mEmail1.length() > 0 && this.mEmail1.contains(",")) {
            int last_index = this.mEmail1.indexOf(",");
            // With a trailing comma, as in "a,", nothing follows it, so mEmail2 keeps its null or
            // empty value.
            if (this.mEmail1.length() > last_index + 1) {
                String email1 = this.mEmail1;
                this.mEmail2 = email1.substring(last_index + 1, email1.length()).replace(" ", "");
            }
            // A leading comma at index 0 leaves mEmail1 as the empty string.
            if (last_index > 0) {
                this.mEmail1 = this.mEmail1.substring(0, last_index).replace(" ", "");
            } else {
                this.mEmail1 = "";
            }
        }
    }

    public boolean isUserAuthenticated() {
        return this.userAuthenticated == 1;
    }

    public void setUserAuthenticated(boolean authenticated) {
        this.userAuthenticated = authenticated ? 1 : 0;
    }

    public String getStatus() {
        return this.status;
    }

    public void setLineNumber(String number) {
        this.mLineNumber = number;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isInitialized() {
        // Only statuses other than UI, C, U, D and N count as initialized, for example I.
        return !this.status.equals(UNINITIALIZED) && !this.status.equals("C") && isVVMCapable();
    }

    public static void setAccountInfo(AccountInfo accountInfo, Bundle settings) {
    }

    public static boolean isNeedInitalSetup(Context mContext) {
        return false;
    }

    @Override // com.samsung.vvm.carrier.tmo.volte.provider.VVMContent
    public Uri save(Context ctx) {
        // An unsaved record is inserted by the base class; a saved one is updated in place, and
        // its row URI is returned only when exactly one row changed, otherwise null.
        if (!isSaved()) {
            return super.save(ctx);
        }
        if (update(ctx, toContentValues()) == 1) {
            return getUri();
        }
        return null;
    }

    @Override // com.samsung.vvm.carrier.tmo.volte.provider.VVMContent
    public void restore(Cursor cursor) {
        // Column positions follow CONTENT_PROJECTION, and mId is assigned again here even though
        // getContent already set it from column 0.
        this.mBaseUri = CONTENT_URI;
        this.mId = cursor.getLong(0);
        this.mCos = cursor.getString(3);
        this.status = cursor.getString(2);
        this.mGreetingType = cursor.getInt(5);
        this.mGreetingMessageId = cursor.getLong(6);
        this.mLineNumber = cursor.getString(1);
        this.mEmail1 = cursor.getString(7);
        this.mEmail2 = cursor.getString(8);
        this.userAuthenticated = cursor.getInt(4);
        // Splitting here too means a row stored with both addresses in email_addr1 comes back as
        // two fields.
        splitEmailAddresses();
    }

    @Override // com.samsung.vvm.carrier.tmo.volte.provider.VVMContent
    public ContentValues toContentValues() {
        // mId, mSmsNumber and mPassword are not written, so the row id comes only from the URI,
        // and the other two never reach the database.
        ContentValues values = new ContentValues();
        values.put("cos", this.mCos);
        values.put("status", this.status);
        values.put("greeting_type", Integer.valueOf(this.mGreetingType));
        values.put("greeting_message_id", Long.valueOf(this.mGreetingMessageId));
        values.put("line_number", this.mLineNumber);
        values.put("email_addr1", this.mEmail1);
        values.put("email_addr2", this.mEmail2);
        values.put("user_authenticated", Integer.valueOf(this.userAuthenticated));
        return values;
    }

    public static AccountInfo getAccountInfo(Context ctx) {
        AccountInfo ai = null;
        try {
            // Any failure, including the NullPointerException raised when the resolver returns no
            // cursor, is printed and treated like a missing row.
            ai = (AccountInfo) restoreContentWithId(ctx, AccountInfo.class, CONTENT_URI, CONTENT_PROJECTION, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Callers never get null: a missing row yields a fresh unsaved object with mId -1 and
        // status UI.
        if (ai == null) {
            return new AccountInfo();
        }
        return ai;
    }

    public boolean isVVMCapable() {
        return !this.status.equals(UNKNOWN) && !this.status.equals(DEACTIVATED) && !this.status.equals(NOTFOUND);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AccountInfo)) {
            return false;
        }
        AccountInfo acct = (AccountInfo) obj;
        // Compares SMS number, line number, COS, authentication flag, greeting type, greeting
        // message id and status; mId and both email fields are ignored.
        if (this.mSmsNumber == acct.mSmsNumber && TmoUtility.areStringsEqual(this.mLineNumber, acct.mLineNumber) && TmoUtility.areStringsEqual(this.mCos, acct.mCos) && this.userAuthenticated == acct.userAuthenticated && this.mGreetingType == acct.mGreetingType && this.mGreetingMessageId == acct.mGreetingMessageId && TmoUtility.areStringsEqual(this.status, acct.status)) {
            return true;
        }
        return false;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        // This order must mirror the Parcel constructor.
        dest.writeLong(this.mId);
        dest.writeString(this.mLineNumber);
        dest.writeInt(this.mSmsNumber);
        dest.writeString(this.mCos);
        dest.writeInt(this.mGreetingType);
        dest.writeLong(this.mGreetingMessageId);
        dest.writeString(this.mEmail1);
        dest.writeString(this.mEmail2);
        dest.writeString(this.status);
        dest.writeInt(this.userAuthenticated);
    }
}
