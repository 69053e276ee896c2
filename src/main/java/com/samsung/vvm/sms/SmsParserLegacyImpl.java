package com.samsung.vvm.sms;

import com.samsung.vvm.utils.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Not safe to share across threads: the cursor fields are instance state reused by every parse
 * call.
 */
public class SmsParserLegacyImpl implements ISmsParser {
    private static final String NEW_MAIL_COUNT = "newMailCount";

    public SmsParserLegacyImpl() {
    }

    /** The current parsing cursor */
    private int beginIndex;

    /** The begin of currently parsed field */
    private int fieldBegin;

    /**
     * Both fields start at 0 and always move together. substring(fieldBegin, beginIndex + n)
     * therefore reads the next n characters.
     */
    private void advance(int len) {
        fieldBegin += len;
        beginIndex += len;
    }

    private void putErrorCode(Map<String, String> keyValuePairs, String input) {
        // Read error code sub-segment
        keyValuePairs.put(LegacyMessageImpl.ERROR, input.substring(fieldBegin, beginIndex + 3));
        advance(3);
    }

    private void putUrgencyAndHash(Map<String, String> keyValuePairs, String input) {
        // Read urgency flag sub-segment
        keyValuePairs.put(LegacyMessageImpl.URGENCY, input.substring(fieldBegin, beginIndex + 1));
        advance(1);

        // Read message-in-sms sub-segment
        keyValuePairs.put(LegacyMessageImpl.MESSAGE_IN_SMS, input.substring(fieldBegin, beginIndex + 1));
        advance(1);

        // Read MD5 hash sub-segment
        if (input.length() > beginIndex + 32) {
            keyValuePairs.put(LegacyMessageImpl.MD5_HASH, input.substring(fieldBegin, beginIndex + 32));
            advance(32);
        } else {
            Log.e("UnifiedVVM_SmsParserLegacyImpl", "MD5 is missing from SMS!!!");
        }
    }

    private Map<String, String> parseVvmSms(String input) {
        Log.i("UnifiedVVM_SmsParserLegacyImpl", "processAppDirectedSms");
        Map<String, String> keyValuePairs = new HashMap<String, String>();
        // Reset per message, because the same parser instance is reused.
        beginIndex = fieldBegin = 0;
        try {
            // Read device info sub-segment
            keyValuePairs.put(LegacyMessageImpl.DEVICE_INFO, input.substring(beginIndex, beginIndex + 3));
            advance(3);

            // Read number of unread messages; the error code value means an error sub-segment follows
            keyValuePairs.put(LegacyMessageImpl.UNREAD_COUNT, input.substring(fieldBegin, beginIndex + 3));
            keyValuePairs.put(NEW_MAIL_COUNT, input.substring(fieldBegin, beginIndex + 3));
            advance(3);

            // Unread count "999" switches to the error layout, and newMailCount is set to "999" as
            // well.
            if (LegacyMessageImpl.ERROR_CODE.equals(keyValuePairs.get(LegacyMessageImpl.UNREAD_COUNT))) {
                Log.e("UnifiedVVM_SmsParserLegacyImpl", "Error code encountered!!!");
                putErrorCode(keyValuePairs, input);
                keyValuePairs.put(NEW_MAIL_COUNT, LegacyMessageImpl.ERROR_CODE);
            } else {
                putUrgencyAndHash(keyValuePairs, input);
            }

            // Read length of the location sub-segment
            keyValuePairs.put(LegacyMessageImpl.LOCATION_STR_LENGTH, input.substring(fieldBegin, beginIndex + 3));
            advance(3);

            int len = 0;
            // Read location sub-segment
            String lenStr = keyValuePairs.get(LegacyMessageImpl.LOCATION_STR_LENGTH);
            try {
                // A non-numeric length leaves len 0, so the location is empty and the remainder
                // becomes extra info.
                len = Integer.parseInt(lenStr);
            } catch (NumberFormatException e) {
                Log.e("UnifiedVVM_SmsParserLegacyImpl", "Improper value for location length!!! ");
                e.printStackTrace();
            }
            keyValuePairs.put(LegacyMessageImpl.STR_LOCATION, input.substring(fieldBegin, beginIndex + len));
            advance(len);

            // read other parameters
            keyValuePairs.put(LegacyMessageImpl.EXTRA_INFO, input.substring(fieldBegin));

        } catch (IndexOutOfBoundsException e) {
            // Not a proper VVM sms
            Log.e("UnifiedVVM_SmsParserLegacyImpl", "Got an unexpected sms string:" + input);
            e.printStackTrace();
            // Any field running past the end of the text discards every field, and parse returns
            // null.
            keyValuePairs = null;
        }
        return keyValuePairs;
    }

    private Map<String, String> parseOtherSms(String input) {
        Log.i("UnifiedVVM_SmsParserLegacyImpl", "processOtherSmsFormat");
        Map<String, String> keyValuePairs = new HashMap<String, String>();
        // Unrecognised text still yields a message, with newMailCount "-1".
        keyValuePairs.put(NEW_MAIL_COUNT, "-1");
        return keyValuePairs;
    }

    // Parses a regular text notification carrying the unheard message count
    private Map<String, String> parseRegularSms(String input) {
        Log.i("UnifiedVVM_SmsParserLegacyImpl", "processRegularSms");
        Map<String, String> keyValuePairs = null;
        // Without "unheard" the map stays null, and parse returns null.
        if (input.contains("unheard")) {
            /* example string: "You have 1 new messages: 1 unheard." */
            keyValuePairs = new HashMap<String, String>();
            // Example: "You have 1 new messages: 1 unheard." splits into ["You","have","1","new
            // messages: 1 unheard."], giving count 1. A non-numeric third word throws
            // NumberFormatException out of parse.
            String[] tokens = input.split(" ", 4);
            final int count = Integer.parseInt(tokens[2]);
            keyValuePairs.put(LegacyMessageImpl.UNREAD_COUNT, "" + count);
            keyValuePairs.put(NEW_MAIL_COUNT, "" + count);
        }
        return keyValuePairs;
    }

    @Override
    public IOmtpMessage parse(String input) {
        if (input == null) {
            return null;
        }

        Map<String, String> keyValuePairs = null;
        if (input.startsWith("VVM")) {
            keyValuePairs = parseVvmSms(input);
        } else if (input.startsWith("You have")) {
            keyValuePairs = parseRegularSms(input);
        } else {
            keyValuePairs = parseOtherSms(input);
        }

        if (keyValuePairs != null) {
            return new LegacyMessageImpl(keyValuePairs);
        }
        return null;
    }
}
