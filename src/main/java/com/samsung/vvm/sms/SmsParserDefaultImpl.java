/*
 * Wraps a parsed key-value map in a LegacyMessageImpl; a null text, or a null result from
 * parseKeyValues, makes parse return null instead of a message.
 */
package com.samsung.vvm.sms;

import java.util.Map;

public class SmsParserDefaultImpl implements ISmsParser {
    @Override
    public IOmtpMessage parse(String sms) {
        if (sms == null) {
            return null;
        }

        Map<String, String> keyValues = parseKeyValues(sms);
        if (keyValues == null) {
            return null;
        }
        return new LegacyMessageImpl(keyValues);
    }

    private Map<String, String> parseKeyValues(String sms) {
        return null;
    }

}
