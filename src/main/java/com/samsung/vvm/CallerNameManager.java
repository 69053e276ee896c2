/*
 * Looks up caller-name details for a phone number from an external content provider, but only when
 * the sales code is VZW, the protocol capability allows it and one of two provider packages is
 * installed. getContactFromCallerNameID checks isCallerIdExists first, then builds up to three
 * normalised forms of the number and passes them to queryCANID in turn until a result carries
 * enough location data. queryCANID queries the call lookup URI and falls back to the SMS lookup
 * URI. It copies the first row's columns, plus any logo bytes, into a CallerNameContact. It
 * returns that contact only when it has a name, or has image data with no name, city, state,
 * abbreviation or country.
 */
package com.samsung.vvm;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.dump.ServiceLogger;
import com.samsung.vvm.factory.ProtocolManager;
import com.samsung.vvm.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CallerNameManager {

    private static final String TAG = "UnifiedVVM_CallerNameManager";

    /**
     * Column names that queryCANID reads from the lookup cursor, one per CallerNameContact field.
     */
    public static final String CALLERID_DISPLAY_NAME = "cid_pDisplayName";
    public static final String CALLERID_DISPLAY_NUMBER = "cid_pNumber";
    public static final String CALLERID_NUMBER_CITY = "cid_pCityName";
    public static final String CALLERID_NUMBER_STATE = "cid_pStateName";
    public static final String CALLERID_NUMBER_STATE_ABBR = "cid_pStateAbbr";
    public static final String CALLERID_NUMBER_COUNTRY = "cid_pCountryName";
    public static final String CALLERID_IMAGE = "cid_pLogo";

    public static final Uri LOOKUP_CONTENT_URI = Uri.parse("content://com.cequint.ecid/external/lookup");
    /**
     * queryCANID queries this URI first; SMS_CONTENT_URI is used only when this one yields a null
     * or empty cursor.
     */
    public static final Uri PHONE_CONTENT_URI = Uri.parse("content://com.cequint.ecid/external/lookup/call");
    public static final Uri SMS_CONTENT_URI = Uri.parse("content://com.cequint.ecid/external/lookup/sms");
    /**
     * isCallerIdExists reports support when either package is installed; the order only decides
     * which one is checked first.
     */
    public static final String[] CALERID_PACKAGES = {"com.cequint.ecid", "com.vzw.ecid"};

    /**
     * Synchronized on the class, so concurrent lookups run one at a time. Returns null when the
     * feature check fails, when the normalised full number is null, or when every query misses.
     */
    public synchronized static CallerNameContact getContactFromCallerNameID(String inputNumber) {
        CallerNameContact contact = null;

        if (isCallerIdExists()) {
            String normNumber;
            // The last-ten-digits form is only queried on the +1 path below; elsewhere it is
            // computed and ignored.
            String normNumberLast10 = VolteUtility.getNormalisedNumber(VolteUtility
                    .getLastTenDigitNumber(inputNumber));
            String normNumberFull = VolteUtility.getNormalisedNumber(inputNumber);
            if (normNumberFull != null) {
                // Example: with a normalised full number of +15551234567, normNumber becomes
                // +5551234567. Long.parseLong in queryCANID accepts a leading plus, so all three
                // forms pass its numeric check.
                if ((normNumberFull.length() >= 2)
                        && normNumberFull.substring(0, 2).equals("+1")) { // Try the last ten digits, then
                    // "+" without the country code,
                    // then the full number
                    normNumber = "+" + normNumberFull.substring(2);
                    Log.d(TAG, "normNumber: " + normNumber);
                    Log.d(TAG, "normNumberLast10: " + normNumberLast10);
                    Log.d(TAG, "normNumberFull: " + normNumberFull);
                    ServiceLogger.logCanidDetails("normNumber: " + normNumber);
                    ServiceLogger.logCanidDetails("normNumberLast10: " + normNumberLast10);
                    ServiceLogger.logCanidDetails("normNumberFull: " + normNumberFull);

                    // The first hit is kept when it has a state, or has both a country and a state
                    // abbreviation; anything less moves on to the next form.
                    contact = queryCANID(normNumberLast10, inputNumber);

                    if (contact == null || (contact.getCountry() == null && contact.getState() == null)
                            || (contact.getState() == null && contact.getStateabbr() == null)) {
                        Log.d(TAG, "Callernamemanager canid returned null for " + normNumberLast10);
                        // The second form is accepted whenever it has a country. Only a miss or a
                        // null country leads to the full-number query, whose result is returned
                        // whatever it holds.
                        contact = queryCANID(normNumber, inputNumber);
                        if (contact == null || contact.getCountry() == null) {
                            Log.d(TAG, "Callernamemanager canid returned  null for " + normNumber);
                            contact = queryCANID(normNumberFull, inputNumber);
                            Log.d(TAG, "Callernamemanager queried for " + normNumberFull);
                        } else {
                            Log.d(TAG, "Callernamemanager canid returned not null for " + normNumber);
                        }
                    } else {
                        Log.d(TAG, "Callernamemanager canid returned not null for " + normNumberLast10);
                    }
                } else {
                    Log.d(TAG, "querying canid  for : " + normNumberFull);
                    // Numbers without a +1 prefix get one query with the full normalised form and
                    // no fallback.
                    contact = queryCANID(normNumberFull, inputNumber); // Query for other variants
                }
            } else {
                Log.d(TAG, "normnumfull is null : " + normNumberFull);
            }
        } else {
            ServiceLogger.logCanidDetails("Caller name ID not enabled");
        }

        return contact;
    }

    /**
     * Returns false at the first failing check: sales code, then protocol capability, then the
     * package scan.
     */
    public static boolean isCallerIdExists() {
        Log.i(TAG, "isCallerIdExists()");

        if (!VolteUtility.getSalesCode().equals("VZW")) {
            return false;
        }

        if (!ProtocolManager.getProtocol(-1L).getCapability(-1L).isCallerNameIdSupported()) {
            return false;
        }

        for (String caller_packageName : CALERID_PACKAGES) {
            if (VolteUtility.isPackageExists(caller_packageName)) {
                Log.i(TAG, "Caller Name ID app present");
                return true;
            }
        }

        Log.i(TAG, "Caller Name ID app not present");

        return false;
    }

    /**
     * inputNumber is only logged; number is the value sent to the provider. Returns null for a
     * non-numeric number, for a null or empty cursor from both URIs, for a row with no usable
     * fields, or for any exception while reading the row.
     */
    public static CallerNameContact queryCANID(String number, String inputNumber) {

        ServiceLogger.logCanidDetails("original number : " + inputNumber);
        ServiceLogger.logCanidDetails("Query Canid For : " + number);
        CallerNameContact contact = null;

        // Only purely numeric numbers are queried
        try {
            // Long.parseLong also throws NumberFormatException for null and for values outside the
            // long range, so those are rejected here too, as is any form containing a dash or
            // space.
            Long.parseLong(number);
        } catch (NumberFormatException nfe) {
            ServiceLogger.logCanidDetails("querying CANID DB with Invalid number Number: " + number);
            return null;
        }

        Cursor contactLookup = null;
        Context context = Vmail.getAppContext();
        ContentResolver resolver = context.getContentResolver();

        // querying with calllog
        contactLookup = resolver.query(PHONE_CONTENT_URI, null, number,
                new String[] {
                    "user"
                },
                null);

        // querying with sms lookup
        if (contactLookup == null || contactLookup.getCount() == 0) {
            // The empty call-lookup cursor is closed before the variable is reassigned, so it is
            // not left open.
            if (contactLookup != null) {
                contactLookup.close();
            }
            contactLookup = resolver.query(SMS_CONTENT_URI, null, number, new String[] {
                        "user"
                    }, null);
        }

        if (contactLookup == null || contactLookup.getCount() == 0) {
            ServiceLogger.logCanidDetails("Could not retrieve contact Details from CANID DB[][][]");
            if (contactLookup != null) {
                contactLookup.close();
            }

            return contact;
        }

        try {

            if (contactLookup.getCount() > 0) {
                // Only the first row is read; any further rows are ignored.
                contactLookup.moveToFirst();
                contact = new CallerNameContact();
                contact.setNumber(contactLookup.getString(contactLookup
                        .getColumnIndex(CALLERID_DISPLAY_NUMBER)));
                contact.setName(contactLookup.getString(contactLookup
                        .getColumnIndex(CALLERID_DISPLAY_NAME)));
                contact.setState(contactLookup.getString(contactLookup
                        .getColumnIndex(CALLERID_NUMBER_STATE)));
                Log.i(TAG, "state" + contact.getState());
                contact.setCity(contactLookup.getString(contactLookup
                        .getColumnIndex(CALLERID_NUMBER_CITY)));
                Log.i(TAG, "City" + contact.getCity());
                contact.setCountry(contactLookup.getString(contactLookup
                        .getColumnIndex(CALLERID_NUMBER_COUNTRY)));
                Log.i(TAG, "Country" + contact.getCountry());

                contact.setStateabbr(contactLookup.getString(contactLookup
                        .getColumnIndex(CALLERID_NUMBER_STATE_ABBR)));
                Log.i(TAG, "stateabbr" + contact.getStateabbr());

                String uri = contactLookup.getString(contactLookup
                        .getColumnIndex(CALLERID_IMAGE));
                Log.i(TAG, "imageUri" + uri);
                Log.i(TAG, "getImagedata 0" + contact.getImagedata());

                // The logo column holds a URI string; its content is read fully into memory in
                // 16384-byte chunks and stored as the image bytes.
                if (!TextUtils.isEmpty(uri)) {
                    try {
                        InputStream inputS = context.getContentResolver()
                                .openInputStream(Uri.parse(uri));
                        int bufferSize = 16384;
                        byte[] buffer = new byte[bufferSize];
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();

                        try {
                            while (true) {
                                int len = inputS.read(buffer);
                                // read returns -1 at end of stream; any other count, including
                                // zero, is appended as is.
                                if (len == -1) {
                                    break;
                                }
                                stream.write(buffer, 0, len);
                            }
                            byte[] imagedata = stream.toByteArray();
                            contact.setImagedata(imagedata);
                        } finally {
                            // Closing in finally releases the stream even when read or write
                            // throws; the IOException then reaches the catch below.
                            inputS.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed read leaves no image, which also rules out the image-only
                        // return below.
                        contact.setImagedata(null);
                    }
                }
                Log.i(TAG, "getImagedata 2" + contact.getImagedata());

                // A row whose text fields are all empty still counts as a hit when it carried
                // image data.
                if (TextUtils.isEmpty(contact.getName()) &&
                        TextUtils.isEmpty(contact.getCity()) &&
                        TextUtils.isEmpty(contact.getState()) &&
                        TextUtils.isEmpty(contact.getStateabbr()) &&
                        TextUtils.isEmpty(contact.getCountry()) &&
                        contact.getImagedata() != null) {
                    Log.d(TAG, "Freemium case");

                    return contact;
                }

                // Otherwise a non-empty name is required; a row with only location fields becomes
                // null, which the caller treats as a miss.
                if (!TextUtils.isEmpty(contact.getName())) {
                    ServiceLogger.logCanidDetails("Found entry from canid db");

                    return contact;
                }

                ServiceLogger.logCanidDetails("Could not get details from CANID DB");

                return null;
            }
            ServiceLogger.logCanidDetails("Could not find contact Details from CANID DB, cursor count = "
                    + contactLookup.getCount());

            return null;
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        } finally {
            // Closes the cursor on every path out of the try, including the early returns above.
            contactLookup.close();
        }

        return null;
    }
}
