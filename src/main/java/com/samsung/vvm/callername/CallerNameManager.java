/*
 * Looks up a caller's display name and picture in an external caller-ID content provider and
 * returns them as a CallerNameContact. The lookup runs only when the carrier feature flag is on
 * and one of the listed packages is installed. The number is cut to its last ten digits and
 * queried against the call URI, with the SMS URI as the fallback. The name and image URI are then
 * read from the first row, and the image is re-encoded as PNG bytes.
 */
package com.samsung.vvm.callername;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.vzw.volte.common.DeviceConfig;
import com.samsung.vvm.carrier.vzw.volte.common.VolteUtility;
import com.samsung.vvm.dump.ServiceLogger;
import com.samsung.vvm.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;

public class CallerNameManager {
	private static final String TAG = "CallerNameManager";
	// --------------------------URIs------------------------------------
	public static final Uri LOOKUP_CONTENT_URI = Uri
			.parse("content://com.cequint.ecid/external/lookup");

	public static final Uri PHONE_CONTENT_URI = Uri
			.parse("content://com.cequint.ecid/external/lookup/call");
	public static final Uri SMS_CONTENT_URI = Uri
			.parse("content://com.cequint.ecid/external/lookup/sms");
	public static final Uri SUBSCRIPTION_CONTENT_URI = Uri
			.parse("content://com.cequint.ecid/external/info/subscribed");

	/**
	 * isCallerIdExists checks these in array order, and finding either package is enough.
	 */
	public static final String[] CALERID_PACKAGES = {"com.cequint.ecid", "com.vzw.ecid"};

	// ------------------column names-------------------
	public static final String CALLERID_DISPLAY_NAME = "cid_pDisplayName";
	public static final String CALLERID_IMAGE = "cid_pImage";

	/**
	 * Synchronized on the class, so concurrent lookups run one at a time. Returns null when the
	 * feature is off, no provider package is installed, the trimmed number is not numeric, both
	 * queries return null, or no row matches. Otherwise it returns a contact even if the name or
	 * image is missing.
	 */
	@SuppressWarnings("resource")
	public static synchronized CallerNameContact getContactFromCallerNameID(String number) {
		CallerNameContact contact = null;
		if (DeviceConfig.isVerizonFeature(Vmail.getAppContext()) && isCallerIdExists()) {
			Context context = Vmail.getAppContext();
			String lastTenDigitNumber = VolteUtility.getLastTenDigitNumber(number);
			// This is only a parse check. A trimmed value such as 12345abcde throws here and ends
			// the lookup with null before any query is made.
			try {
				Long.parseLong(lastTenDigitNumber);
			} catch (NumberFormatException e) {
				ServiceLogger.logCanidDetails("querying CANID DB with Invalid number");
				return contact;
			}
			// The trimmed digits are passed as the selection and "user" as its single argument;
			// the provider interprets both.
			Cursor cursor = context.getContentResolver().query(PHONE_CONTENT_URI, null,
					lastTenDigitNumber,
					new String[]{"user"}, null);
			// Only a null cursor from the call lookup falls back to the SMS lookup; an empty but
			// non-null cursor does not.
			if (cursor == null) {
				cursor = context.getContentResolver().query(SMS_CONTENT_URI, null,
						lastTenDigitNumber, new String[]{"user"}, null);
				if (cursor == null) {
					ServiceLogger.logCanidDetails("Could not retrieve contact Details from CANID DB");
					return contact;
				}
			}
			try {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();

					contact = new CallerNameContact();
					// The contact stores the normalized form of the full number that was passed
					// in, not the ten-digit lookup key.
					contact.setNumber(PhoneNumberUtils.normalizeNumber(number));
					String name = cursor.getString(cursor
							.getColumnIndex(CALLERID_DISPLAY_NAME));
					contact.setName(name);

					// The image column holds a URI string, which is opened read-only through the
					// content resolver.
					String imageUrl = cursor.getString(cursor.getColumnIndex(CALLERID_IMAGE));
					if (!TextUtils.isEmpty(imageUrl)) {
						try {
							ParcelFileDescriptor parcelFileDescriptor = context
									.getContentResolver()
									.openFileDescriptor(Uri.parse(imageUrl), "r");
							try {
								FileDescriptor fd = parcelFileDescriptor.getFileDescriptor();
								Bitmap image = BitmapFactory.decodeFileDescriptor(fd);
								ByteArrayOutputStream outStream = new ByteArrayOutputStream();
								// PNG is lossless, so the quality argument of 100 has no effect on
								// the stored bytes.
								image.compress(Bitmap.CompressFormat.PNG, 100, outStream);
								contact.setImagedata(outStream.toByteArray());
							} finally {
								parcelFileDescriptor.close();
							}
						} catch (IOException ioe) {
							ioe.printStackTrace();
							contact.setImagedata(null);
						}
					}
					if (TextUtils.isEmpty(contact.getName())) {
						ServiceLogger.logCanidDetails("Could not get contact Name from CANID DB");
					}
				} else {
					ServiceLogger.logCanidDetails("Could not find contact Details from CANID DB");
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception: " + e.getMessage());
			} finally {
				cursor.close();
			}
		} else {
			ServiceLogger.logCanidDetails("Caller name ID not enabled");
		}

		return contact;
	}

	@SuppressWarnings("unused")
	private static boolean isCallerNameSubscribed() {
		boolean result = false;
		Context context = Vmail.getAppContext();
		Cursor cursor = context.getContentResolver().query(SUBSCRIPTION_CONTENT_URI,
				null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			String string = cursor.getString(cursor.getColumnIndex("is_subscribed"));
			result = Boolean.valueOf(string);
			cursor.close();
		}
		return result;
	}
    /**
     * Returns true as soon as any listed package is found to be installed, and logs the outcome
     * either way.
     */
    public static boolean isCallerIdExists() {
        boolean isCallerApPresent = false;
        for(String packageName: CALERID_PACKAGES){
            if(VolteUtility.isPackageExists(packageName)) {
                Log.i(TAG,"Caller Name ID app present");
                isCallerApPresent = true;
                return isCallerApPresent;
            }
        }
        Log.i(TAG,"Caller Name ID app not present");
        return isCallerApPresent;
    }
}
