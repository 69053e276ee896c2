/*
 * Holds one server-settings row as a content object that moves between the database and Parcels.
 * Database rows go through restore and toContentValues, in the column order of CONTENT_PROJECTION;
 * Parcels go through writeToParcel and the Parcel constructor, in a second fixed order. setLogin
 * and setConnection share mFlags: setLogin changes only the FLAG_AUTHENTICATE bit, and
 * setConnection writes every other bit. dumpHostAuthInfo and toString give text for logs; the dump
 * masks the login and password outside eng builds, and toString leaves both out.
 */
package com.samsung.vvm.common.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.vvm.common.Device;

/**
 * The server settings of one direction (receive or send) of an account: protocol, server address
 * and port, security flags and login. Accounts point to their rows with hostAuthKeyRecv and
 * hostAuthKeySend.
 */
public final class HostAuth extends VmailContent implements VmailContent.HostAuthColumns, Parcelable {
    public static final String TABLE_NAME = "HostAuth";
    public static final Uri CONTENT_URI = Uri.parse(VmailContent.CONTENT_URI + "/hostauth");

    /**
     * Port value for a new object until setConnection or restore supplies one.
     */
    public static final int PORT_UNKNOWN = -1;

    // Bits of mFlags
    public static final int FLAG_NONE = 0x00;
    /**
     * mFlags is a bit set, so these combine with |, and SSL and TLS are separate bits.
     */
    public static final int FLAG_SSL = 0x01;
    public static final int FLAG_TLS = 0x02;
    /** A login is to be sent; set and cleared by setLogin. */
    public static final int FLAG_AUTHENTICATE = 0x04;
    public static final int FLAG_TRUST_ALL = 0x08;

    /**
     * The position of each column here is the index used by the CONTENT_*_COLUMN constants below,
     * so the two must change together.
     */
    public static final String[] CONTENT_PROJECTION = new String[] {
            HostAuthColumns.ID, HostAuthColumns.PROTOCOL, HostAuthColumns.ADDRESS,
            HostAuthColumns.PORT, HostAuthColumns.FLAGS, HostAuthColumns.LOGIN,
            HostAuthColumns.PASSWORD, HostAuthColumns.DOMAIN, HostAuthColumns.ACCOUNT_KEY,
            HostAuthColumns.CLIENT_CERT_ALIAS
    };
    public static final int CONTENT_ID_COLUMN = 0;
    public static final int CONTENT_PROTOCOL_COLUMN = 1;
    public static final int CONTENT_ADDRESS_COLUMN = 2;
    public static final int CONTENT_PORT_COLUMN = 3;
    public static final int CONTENT_FLAGS_COLUMN = 4;
    public static final int CONTENT_LOGIN_COLUMN = 5;
    public static final int CONTENT_PASSWORD_COLUMN = 6;
    public static final int CONTENT_DOMAIN_COLUMN = 7;
    public static final int CONTENT_ACCOUNT_KEY_COLUMN = 8;
    public static final int CONTENT_CLIENT_CERT_ALIAS_COLUMN = 9;

    /**
     * Lets Android rebuild HostAuth objects from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<HostAuth> CREATOR = new Parcelable.Creator<HostAuth>() {
        @Override
        public HostAuth createFromParcel(Parcel in) {
            return new HostAuth(in);
        }

        @Override
        public HostAuth[] newArray(int size) {
            return new HostAuth[size];
        }
    };

    public String mProtocol;
    public String mAddress;
    public int mPort;
    /**
     * Bit set of the FLAG_ values.
     */
    public int mFlags;
    public String mLogin;
    public String mPassword;
    /** For IMAP, the path prefix, stored with a leading '/'. */
    public String mDomain;
    public String mClientCertAlias;
    public long mAccountKey;

    /**
     * A new object points at the hostauth URI and has an unknown port; all other fields keep Java
     * defaults, so mFlags starts as FLAG_NONE.
     */
    public HostAuth() {
        mBaseUri = CONTENT_URI;
        mPort = PORT_UNKNOWN;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public HostAuth(Parcel in) {
        // mBaseUri is not parceled, so it is set here again.
        mBaseUri = CONTENT_URI;
        mId = in.readLong();
        mProtocol = in.readString();
        mAddress = in.readString();
        mPort = in.readInt();
        mFlags = in.readInt();
        mLogin = in.readString();
        mPassword = in.readString();
        mDomain = in.readString();
        mClientCertAlias = in.readString();
        mAccountKey = in.readLong();
    }

    public static HostAuth restoreHostAuthWithId(Context context, long id) {
        // Loads the row with this id using CONTENT_PROJECTION; restore then reads it by column
        // index.
        return restoreContentWithId(context, HostAuth.class, CONTENT_URI, CONTENT_PROJECTION, id);
    }

    /**
     * {login, password}, or null when no login is set.
     */
    public String[] getLogin() {
        // A password without a login counts as no login.
        if (mLogin == null) {
            return null;
        }
        return new String[] {mLogin, mPassword};
    }

    public String getPassword() {
        return mPassword;
    }

    /**
     * Sets the login; a null login clears both and FLAG_AUTHENTICATE.
     */
    public void setLogin(String login, String password) {
        mLogin = login;
        mPassword = password;
        // Example: with mFlags at 0x09 (SSL and TRUST_ALL), setLogin("u", "p") gives 0x0D, and
        // setLogin(null, null) gives 0x09 again.
        if (mLogin == null) {
            mFlags &= ~FLAG_AUTHENTICATE;
        } else {
            mFlags |= FLAG_AUTHENTICATE;
        }
    }

    /**
     * Sets protocol, server and security flags. FLAG_AUTHENTICATE belongs to setLogin, so it is
     * kept as it is whatever flags holds.
     */
    public void setConnection(String protocol, String address, int port, int flags) {
        mProtocol = protocol;
        mAddress = address;
        mPort = port;
        // Example: mFlags 0x04 with flags 0x01 gives 0x05, and mFlags 0 with flags 0x05 gives
        // 0x01, since the authenticate bit in flags is ignored.
        mFlags = (mFlags & FLAG_AUTHENTICATE) | (flags & ~FLAG_AUTHENTICATE);
    }

    public void setConnection(String protocol, String address, int port, int flags,
            String clientCertAlias, long accountKey) {
        // The four-argument form runs first, so the same flag rule applies here.
        setConnection(protocol, address, port, flags);
        mClientCertAlias = clientCertAlias;
        mAccountKey = accountKey;
    }

    public String dumpHostAuthInfo() {
        // The login and password are shown on eng builds only.
        boolean showPersonal = Device.IS_BUILD_TYPE_ENG;
        // Only the login and password are masked; every other field, including mDomain and
        // mClientCertAlias, is printed as it is.
        return new StringBuilder()
                .append("\nHostAuth details:")
                .append("\n mId=" + mId)
                .append(" mProtocol=" + mProtocol)
                .append(" mAddress=" + mAddress)
                .append(" mPort=" + mPort)
                .append("\n mFlags=" + mFlags)
                .append(" mLogin=" + (showPersonal ? mLogin : "****"))
                .append(" mPassword=" + (showPersonal ? mPassword : "****"))
                .append("\n mDomain=" + mDomain)
                .append(" mClientCertAlias=" + mClientCertAlias)
                .append(" mAccountKey=" + mAccountKey)
                .toString();
    }

    @Override
    public void restore(Cursor cursor) {
        // Reads by fixed index, so the cursor must come from a query that uses CONTENT_PROJECTION.
        mBaseUri = CONTENT_URI;
        mId = cursor.getLong(CONTENT_ID_COLUMN);
        mProtocol = cursor.getString(CONTENT_PROTOCOL_COLUMN);
        mAddress = cursor.getString(CONTENT_ADDRESS_COLUMN);
        mPort = cursor.getInt(CONTENT_PORT_COLUMN);
        mFlags = cursor.getInt(CONTENT_FLAGS_COLUMN);
        mLogin = cursor.getString(CONTENT_LOGIN_COLUMN);
        mPassword = cursor.getString(CONTENT_PASSWORD_COLUMN);
        mDomain = cursor.getString(CONTENT_DOMAIN_COLUMN);
        mAccountKey = cursor.getLong(CONTENT_ACCOUNT_KEY_COLUMN);
        mClientCertAlias = cursor.getString(CONTENT_CLIENT_CERT_ALIAS_COLUMN);
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // Every projected column except the id is written.
        values.put(HostAuthColumns.PROTOCOL, mProtocol);
        values.put(HostAuthColumns.ADDRESS, mAddress);
        values.put(HostAuthColumns.PORT, mPort);
        values.put(HostAuthColumns.FLAGS, mFlags);
        values.put(HostAuthColumns.LOGIN, mLogin);
        values.put(HostAuthColumns.PASSWORD, mPassword);
        values.put(HostAuthColumns.DOMAIN, mDomain);
        values.put(HostAuthColumns.ACCOUNT_KEY, mAccountKey);
        values.put(HostAuthColumns.CLIENT_CERT_ALIAS, mClientCertAlias);
        return values;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These writes must stay in the same order as the reads in HostAuth(Parcel), because
        // Parcel fields carry no names.
        dest.writeLong(mId);
        dest.writeString(mProtocol);
        dest.writeString(mAddress);
        dest.writeInt(mPort);
        dest.writeInt(mFlags);
        dest.writeString(mLogin);
        dest.writeString(mPassword);
        dest.writeString(mDomain);
        dest.writeString(mClientCertAlias);
        dest.writeLong(mAccountKey);
    }

    @Override
    public String toString() {
        // Leaves out the login and password.
        return "[HostAuth " + mId + ": " + mProtocol + "://" + mAddress + ":" + mPort + "]";
    }
}
