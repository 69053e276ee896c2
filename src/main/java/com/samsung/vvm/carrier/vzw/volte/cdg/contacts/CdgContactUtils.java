/*
 * Validates and normalizes recipient phone numbers and supplies shared preset contact pictures.
 * parseContactAddress is the main path. An input shaped like "Name <number>" is first cut down to
 * the bracketed part by extractNumber. stripToDigits then drops punctuation and rejects any Latin
 * letter. isValidContactAddress and isNumberCanAddToContact add length and content checks to that
 * result. The five preset drawables live in one static array, which is filled on first use under
 * the class lock and shared by every caller.
 */
package com.samsung.vvm.carrier.vzw.volte.cdg.contacts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.samsung.android.util.SemLog;
import com.samsung.vvm.R;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Account;

public class CdgContactUtils {
    private static Drawable[] contactImages;

    public static int getMaxRecipientLength() {
        return 15;
    }

    public static int getMinRecipientLength() {
        return 10;
    }

    /**
     * Returns 50 when there is no default account (id -1), otherwise the per-account
     * "mailing_list_length" preference.
     */
    public static int getRecipientLimit(final Context context) {
        long accountId = Account.getDefaultAccountId(context);
        if (accountId == -1L) {
            return 50;
        }
        return Preference.getInt("mailing_list_length", accountId);
    }

    /**
     * Keeps digits, and keeps a '+' only when it would be the first kept character: "+1 (555)
     * 010-0000" gives "+15550100000" and "1+2" gives "12". Any ASCII letter makes the result null,
     * as does null or empty input. Input made only of punctuation yields "".
     */
    private static String stripToDigits(String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        StringBuilder strippedNumber = new StringBuilder();
        char[] charArray;
        for (int length = (charArray = number.toCharArray()).length, i = 0; i < length; ++i) {
            final char c = charArray[i];
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                return null;
            }
            if ((c == '+' && strippedNumber.length() == 0) || Character.isDigit(c)) {
                strippedNumber.append(c);
            }
        }
        return strippedNumber.toString();
    }

    /**
     * Takes the text between the first '<' and the first '>'. With no '>' it runs from just after
     * '<' to the end, and with no '<' it takes the whole string, so "Ann <5550100000>" gives
     * "5550100000". When '>' comes before '<' the substring call throws; this is logged and "" is
     * returned.
     */
    public static String extractNumber(final String number) {
        String contactNumber = "";
        if (number == null) {
            return contactNumber;
        }
        try {
            if (number.length() == 0) {
                return contactNumber;
            }
            int pos1 = number.indexOf('<');
            final int pos2 = number.indexOf('>');
            if (pos1 < 0) {
                pos1 = 0;
            } else {
                ++pos1;
            }
            if (pos2 < 0) {
                contactNumber = number.substring(pos1, number.length());
            } else {
                contactNumber = number.substring(pos1, pos2);
            }
        } catch (StringIndexOutOfBoundsException e) {
            SemLog.e("UnifiedVVM_CdgContactUtils", "Illegal name and number format!");
            e.printStackTrace();
        }
        return contactNumber;
    }

    /**
     * Maps colorIndex onto the five presets by remainder, so 7 gives 2 and 5 gives 0. Zero and
     * negative values use slot 0. The images are loaded first, so callers need no separate init
     * call.
     */
    public static synchronized Drawable getContactImage(final Context context, final int colorIndex) {
        initContactImage(context);
        int index;
        if (colorIndex > 0) {
            index = colorIndex % 5;
        } else {
            index = 0;
        }
        return contactImages[index];
    }

    /**
     * True when " <" is present and the second search either finds nothing or lands after that
     * point. nameAddress must not be null.
     */
    public static boolean isNameAndNumber(final String nameAddress) {
        final int left = nameAddress.indexOf(" <");
        final int right = nameAddress.indexOf(62);
        return left != -1 && (right == -1 || right > left);
    }

    public static boolean isSpecialChar(final char c) {
        return c == '*' || c == '%' || c == '$';
    }

    /**
     * Rejects empty input and anything starting with '*', '%' or '$' before running the full
     * address validation.
     */
    public static boolean isNumberCanAddToContact(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        if (isSpecialChar(number.charAt(0))) {
            return false;
        }
        if (!isValidContactAddress(number)) {
            return false;
        }
        return true;
    }

    /**
     * Valid means the parsed value is 10 to 15 characters long and all digits. A leading '+' kept
     * by stripToDigits therefore fails, and so does "Ann <555-0100>", which parses to only 7
     * digits. address must not be null, because isNameAndNumber dereferences it.
     */
    public static boolean isValidContactAddress(String address) {
        address = parseContactAddress(address);
        return address != null && address.length() >= getMinRecipientLength() && address.length() <= getMaxRecipientLength() && TextUtils.isDigitsOnly(address);
    }

    /**
     * Returns null both when stripToDigits rejects the text (letters or empty input) and when no
     * digit or '+' remains. Callers therefore never receive "".
     */
    public static String parseContactAddress(final String address) {
        String parsed = address;
        if (isNameAndNumber(parsed)) {
            parsed = extractNumber(parsed);
        }
        parsed = stripToDigits(parsed);
        if ("".equals(parsed)) {
            return null;
        }
        if (parsed != null) {
            return parsed;
        }
        return null;
    }

    /**
     * Fills the shared array once, and later calls return at once. The method is synchronized so
     * two first callers cannot both build the array.
     */
    public static synchronized void initContactImage(final Context context) {
        if (contactImages == null) {
            (contactImages = new Drawable[5])[0] = context.getResources().getDrawable(R.drawable.contact_list_preset_crop_01, null);
            contactImages[1] = context.getResources().getDrawable(R.drawable.contact_list_preset_crop_02, null);
            contactImages[2] = context.getResources().getDrawable(R.drawable.contact_list_preset_crop_03, null);
            contactImages[3] = context.getResources().getDrawable(R.drawable.contact_list_preset_crop_04, null);
            contactImages[4] = context.getResources().getDrawable(R.drawable.contact_list_preset_crop_05, null);
        }
    }
}
