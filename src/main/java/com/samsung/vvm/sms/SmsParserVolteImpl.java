package com.samsung.vvm.sms;

import com.samsung.vvm.utils.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Parses "SYNC:" and "STATUS:" texts made of ";"-separated key=value pairs. Any other text yields
 * null.
 */
public class SmsParserVolteImpl implements ISmsParser{

    private Map<String, String> parseSync(String input) {
        String encodedInfo = input.substring("SYNC:".length());
        return splitPairs(encodedInfo, ";", "=");
    }

    private Map<String, String> parseStatus(String input) {
        String encodedInfo = input.substring("STATUS:".length());
        return splitPairs(encodedInfo, ";", "=");
    }

    /**
     * Splits input string into key-values pairs
     *
     * @param input string of key-value pairs
     * @param pairSeparator
     * @param keyValSeparator
     * @return map of key-values
     */
    private Map<String, String> splitPairs(String input,
                                           String pairSeparator,
                                           String keyValSeparator) {

        Map<String, String> result = new HashMap<>();
        // Separators are regular expressions. Example: "ev=NM;c=2" gives {ev=NM, c=2}, and "a=b=c"
        // keeps "b=c". Entries without "=" are logged and dropped, and a repeated key keeps its
        // last value.
        for (String keyval : input.split(pairSeparator)) {
            String[] keyval_ = keyval.split(keyValSeparator, 2);
            if (keyval_.length > 1 && !keyval_[1].isEmpty()) {
                result.put(keyval_[0].trim(), keyval_[1].trim());
            } else {
                Log.e("UnifiedVVM_SmsParserVolteImpl", "Cannot extract key-value from: " + keyval);
            }
        }

        return result;
    }

    @Override
    public IOmtpMessage parse(String input) {
        if(input == null) {
            return null;
        }

        if (input.startsWith("SYNC:")) {
            return new SyncMessageImpl(parseSync(input));
        } else if(input.startsWith("STATUS:")) {
            return new StatusMessageImpl(parseStatus(input));
        } else {
            return null;
        }
    }

}
